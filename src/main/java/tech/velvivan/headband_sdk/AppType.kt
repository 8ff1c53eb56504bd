/*
 * Enumerates app types with integer codes, and fromInt turns a code back into its constant by
 * scanning all values.
 */
package tech.velvivan.headband_sdk

/**
 * 应用类型。
 */
enum class AppType(val value: Int) {
    /**
     * 禅+。
     */
    ZEN(0),

    /**
     * 老师 rui。
     */
    TEACHER_RUI(1),

    /**
     * 心静。
     */
    CALM(2),

    /**
     * 心界。
     */
    WORLD(3),

    /**
     * 神经发育。
     */
    COURSE(4);

    companion object {
        /**
         * Any code outside 0 to 4 finds no match, so first throws NoSuchElementException.
         */
        fun fromInt(value: Int): AppType {
            return AppType.values().first { it.value == value }
        }
    }
}
