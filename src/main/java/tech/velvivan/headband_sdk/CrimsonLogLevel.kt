/*
 * Defines log levels ranked by value from DEBUG 0 to NONE 4, with fromInt as the reverse lookup
 * from an integer code.
 */
package tech.velvivan.headband_sdk

/** 钧舵日志等级 */
enum class CrimsonLogLevel(val value: Int) {
    /**
     * 详细，钧舵内部使用。
     */
    DEBUG(0),

    /**
     * 普通信息。
     */
    INFO(1),

    /**
     * 警告信息。
     */
    WARN(2),

    /**
     * 不可接受的错误。
     */
    ERROR(3),

    /**
     * 不打印钧舵任何日志。
     */
    NONE(4),
    /**
     * The lone semicolon ends the constant list so the companion object can follow.
     */
    ;

    companion object {
        /**
         * A code with no matching constant, such as 5, throws NoSuchElementException.
         */
        fun fromInt(value: Int): CrimsonLogLevel {
            return CrimsonLogLevel.values().first { it.value == value }
        }
    }
}
