/*
 * Holds the connected headband's details as process-wide mutable state and rebroadcasts changes
 * through RxJava PublishSubjects. Only this module can write the fields. Writes to state or
 * batteryLevel emit the new value each time, and the attention, meditation and social engagement
 * setters feed their own streams. The headband stream emits only from the firmwareRevision and
 * type setters, and only once the other identifying fields are filled. So serialNumber must be set
 * before firmwareRevision, and id and name before type, or those writes send nothing. Subscribers
 * get only values emitted after they subscribe, since PublishSubject replays nothing.
 */
package tech.velvivan.headband_sdk

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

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
            field = value
            // Emits only when the serial number and the new revision are both non-empty; otherwise
            // the field changes silently.
            if (serialNumber.isNotEmpty() && value.isNotEmpty()) {
                headbandSubject.onNext(this)
            }
        }

    /**
     * 头环类型。
     */
    var type = HeadbandType.NONE
        internal set(value) {
            field = value
            // Emits the whole object, not the new type, and only if id and name are already set.
            if (id.isNotEmpty() && name.isNotEmpty()) {
                headbandSubject.onNext(this)
            }
        }

    /**
     * 头环连接状态。
     */
    var state = HeadbandState.DISCONNECTED
        internal set(value) {
            field = value
            // Emits on every write, even when the value is unchanged.
            stateSubject.onNext(value)
        }

    /**
     * 头环电量。
     */
    var batteryLevel = -1
        /**
         * Starts at -1 until the first write; each write is pushed to subscribers.
         */
        internal set(value) {
            field = value
            batteryLevelSubject.onNext(value)
        }

    private val headbandSubject: PublishSubject<FlutterGlobalHeadband> = PublishSubject.create()
    private val stateSubject: PublishSubject<HeadbandState> = PublishSubject.create()
    private val batteryLevelSubject: PublishSubject<Int> = PublishSubject.create()

    /**
     * 专注度广播。
     */
    private val attentionSubject: PublishSubject<Double> = PublishSubject.create()

    /**
     * 冥想度广播。
     */
    private val meditationSubject: PublishSubject<Double> = PublishSubject.create()


    /**
     * 头环社交敏感度广播。
     */
    private val socialEngagementSubject: PublishSubject<Double> = PublishSubject.create()

    /**
     * The subjects are returned as plain Observables so callers can subscribe but cannot push
     * values.
     */
    fun onHeadbandChanged(): Observable<FlutterGlobalHeadband> = headbandSubject

    fun onStateChanged(): Observable<HeadbandState> = stateSubject

    fun onBatteryLevelChanged(): Observable<Int> = batteryLevelSubject

    fun onAttention(): Observable<Double> = attentionSubject

    fun onMeditation(): Observable<Double> = meditationSubject

    fun onSocialEngagement(): Observable<Double> = socialEngagementSubject

    internal fun setAttention(attention: Double) = attentionSubject.onNext(attention)

    internal fun setMeditation(meditation: Double) = meditationSubject.onNext(meditation)

    internal fun setSocialEngagement(socialEngagement: Double) = socialEngagementSubject.onNext(socialEngagement)
}

/**
 * 是否有已绑定的头环。
 */
val hasBondHeadband: Boolean
    get() = FlutterGlobalHeadband.id.isNotEmpty()
