/*
 * Connection and contact states keyed by integer code; fromInt throws for a code with no match.
 */
package tech.velvivan.headband_sdk

enum class HeadbandState(val value: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    NO_CONTACT(2),
    CONTACTING(3),
    CONTACT_UPSIDE_DOWN(4),
    CONTACTED(5),
    ANALYZED(6);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
