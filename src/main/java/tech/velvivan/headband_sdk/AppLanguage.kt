/*
 * Maps integer codes to app languages; fromInt throws NoSuchElementException for any unknown code.
 */
package tech.velvivan.headband_sdk

/// 语言
enum class AppLanguage(val value: Int) {
    ZhCN(0),
    EN(1),
    ES(2);

    companion object {
        fun fromInt(value: Int): AppLanguage {
            return AppLanguage.values().first { it.value == value }
        }
    }
}
