package tech.velvivan.headband_sdk

import c8.a_2

/**
 * 用于存储当前连接的头环信息。
 */
object FlutterGlobalHeadband {
    /**
     * 当前绑定头环的唯一ID，若未绑定头环，则为""。
     */
    var id: String = ""
        internal set

    /**
     * 头环名称，如 HeadBand5_XXXX。
     */
    var name: String = ""
        internal set

    /**
     * 头环序列号，如 121e293ed5ad。
     */
    var serialNumber: String = ""
        internal set

    /**
     * 头环固件版本，如 1.2.1。
     */
    var firmwareRevision: String = ""
        internal set(value) {
            // Notifies headband listeners only after both serial number and firmware are known, so
            // set the serial number first.
            field = value
            if (serialNumber.isNotEmpty() && value.isNotEmpty()) {
                headbandSubject.a(this)
            }
        }

    /**
     * 头环类型。
     */
    var type = HeadbandType.NONE
        internal set(value) {
            // Notifies only once id and name are set; setting type before them sends nothing.
            field = value
            if (id.isNotEmpty() && name.isNotEmpty()) {
                headbandSubject.a(this)
            }
        }

    /**
     * 头环连接状态。
     */
    var state = HeadbandState.DISCONNECTED
        internal set(value) {
            // Stores before emitting, so a listener reading state sees the new value.
            field = value
            stateSubject.a(value)
        }

    /**
     * 头环电量。
     */
    var batteryLevel = -1
        internal set(value) {
            // Every assignment emits, even when the level is unchanged.
            field = value
            batteryLevelSubject.a(value)
        }

    private val headbandSubject: a_2<FlutterGlobalHeadband> = a_2.b()
    private val stateSubject: a_2<HeadbandState> = a_2.b()
    private val batteryLevelSubject: a_2<Int> = a_2.b()

    /**
     * 专注度广播。
     */
    private val attentionSubject: a_2<Double> = a_2.b()

    /**
     * 冥想度广播。
     */
    private val meditationSubject: a_2<Double> = a_2.b()


    /**
     * 头环社交敏感度广播。
     */
    private val socialEngagementSubject: a_2<Double> = a_2.b()

    /**
     * Listeners get the whole object, so they read current fields, not a snapshot.
     */
    fun onHeadbandChanged(): z7.a_2<FlutterGlobalHeadband> = headbandSubject

    fun onStateChanged(): z7.a_2<HeadbandState> = stateSubject

    fun onBatteryLevelChanged(): z7.a_2<Int> = batteryLevelSubject

    fun onAttention(): z7.a_2<Double> = attentionSubject

    fun onMeditation(): z7.a_2<Double> = meditationSubject

    fun onSocialEngagement(): z7.a_2<Double> = socialEngagementSubject

    /**
     * Attention, meditation and social engagement are only broadcast, never stored.
     */
    internal fun setAttention(attention: Double) = attentionSubject.a(attention)

    internal fun setMeditation(meditation: Double) = meditationSubject.a(meditation)

    internal fun setSocialEngagement(socialEngagement: Double) = socialEngagementSubject.a(socialEngagement)
}
