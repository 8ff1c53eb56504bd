/*
 * Enumerates task session modes with integer codes and a reverse lookup by code.
 */
package tech.velvivan.headband_sdk

/// 任务模式
enum class CrimsonTaskSession(val value: Int) {
    /// 正常模式，不进入专注或深度放松阶段
    NORMAL(0),

    /// 专注阶段
    FOCUS(1),

    /// 深度放松阶段
    RELAX(2);

    companion object {
        /**
         * Throws NoSuchElementException when no constant carries the code, for example 3.
         */
        fun fromInt(value: Int): CrimsonTaskSession {
            return CrimsonTaskSession.values().first { it.value == value }
        }
    }
}
