package tech.velvivan.headband_sdk

/**
 * 动态配置头环SDK行为。
 */
object HeadbandConfig {
    /**
     * 头环反馈回调。
     */
    lateinit var feedbackCallback: (text: String) -> Unit
}
