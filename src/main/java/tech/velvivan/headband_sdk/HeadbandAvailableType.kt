package tech.velvivan.headband_sdk

/// 头环类型
enum class HeadbandAvailableType(val value: Int) {
    /// 支持所有类型包括Indie， Pro， Focus1
    ALL(0),
    /// 钧舵 Indie 或 Pro
    CRIMSON(1),
    /// 头环Focus1
    FOCUS1(2),
    ;

    companion object {
        /**
         * Throws NoSuchElementException unless the value is 0, 1 or 2.
         */
        fun fromInt(value: Int): HeadbandAvailableType {
            return HeadbandAvailableType.values().first { it.value == value }
        }
    }
}
