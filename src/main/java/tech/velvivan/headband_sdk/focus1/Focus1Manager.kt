package tech.velvivan.headband_sdk.focus1

class Focus1Manager {
    var delegate: Focus1HeadbandDelegate? = null

    var headband: Focus1Headband? = null

    companion object {
        private var instance: Focus1Manager? = null
            get() {
                if (field == null) {
                    field = Focus1Manager()
                }

                return field
            }
        /**
         * Evaluated once when the companion initializes, so every access returns that same
         * instance.
         */
        val shared = instance!!
    }

    fun bind(mac: String, name: String, ip: String) {
        // With the same mac and ip the existing headband is kept, and a new name is ignored; it
        // reports to the current delegate, which a newly attached plugin replaces.
        if (headband?.mac == mac && headband?.ip == ip) {
            headband!!.delegate = delegate!!
            return
        }

        // The delegate must be set before binding, or the !! throws NullPointerException.
        headband = Focus1Headband(mac, name, ip, delegate!!)
    }

    fun unbind() {
        // Does nothing when no headband is bound.
        headband?.let {
            it.disconnect()
            headband = null
        }
    }
}
