// Stand-in for the Crimson SDK (tech.velvivan.crimsonsdk.CrimsonNative: the headband maker's own
// code, not to be had), with only the members that CrimsonPlugin calls. It keeps, per device
// handle, the callback that each setter is given, and writes a line through the log callback for
// each call it takes when the level set lets INFO lines through. Its device side, the kept
// callbacks and contactStates, lets the example and the tests send values as a headband would.
package tech.velvivan.crimsonsdk

import com.sun.jna.Pointer
import tech.velvivan.crimsonjna.bridge.Point3D

class EEGData(val sequence_num: Int, val eeg_data: Pointer, val eeg_size: Int)

class BrainWave(
    val alpha: Float, val theta: Float, val delta: Float,
    val gamma: Float, val lowBeta: Float, val highBeta: Float,
)

class IMUSamples(val sequence_num: Int, val size: Int, val data: Point3D)

class EulerAngles(val size: Int, val yaw: Pointer, val pitch: Pointer, val roll: Pointer)

class IMUData(val acc_data: IMUSamples, val gyro_data: IMUSamples, val euler_angle_data: EulerAngles?)

object CrimsonNative {
    private const val INFO = 1

    val eegDataCallbacks = HashMap<Pointer, (String, EEGData) -> Unit>()
    val eegStatsCallbacks = HashMap<Pointer, (String, BrainWave) -> Unit>()
    val attentionCallbacks = HashMap<Pointer, (String, Float) -> Unit>()
    val meditationCallbacks = HashMap<Pointer, (String, Float) -> Unit>()
    val socialEngagementCallbacks = HashMap<Pointer, (String, Float) -> Unit>()
    val imuDataCallbacks = HashMap<Pointer, (String, IMUData) -> Unit>()
    val contactStateChangeCallbacks = HashMap<Pointer, (String, Int) -> Unit>()
    val orientationChangeCallbacks = HashMap<Pointer, (String, Int) -> Unit>()
    val leadOffStatusCallbacks = HashMap<Pointer, (String, Int, Int, Int) -> Unit>()
    val signalQualityWarningCallbacks = HashMap<Pointer, (String, Int) -> Unit>()
    val contactStates = HashMap<Pointer, Int>()

    private var logCallback: ((String) -> Unit)? = null
    private var logLevel = INFO

    private fun log(line: String) {
        if (logLevel <= INFO) logCallback?.invoke("[INFO] $line")
    }

    private fun <T> keep(callbacks: HashMap<Pointer, T>, h: Pointer, callback: T?, name: String) {
        if (callback == null) callbacks.remove(h) else callbacks[h] = callback
        log("$name($h, ${if (callback == null) "null" else "callback"})")
    }

    fun cmsn_set_log_callback(callback: ((String) -> Unit)?) {
        logCallback = callback
        log("cmsn_set_log_callback")
    }

    fun cmsn_set_log_level(level: Int) {
        logLevel = level
        log("cmsn_set_log_level($level)")
    }

    fun cmsn_get_contact_state(handle: Pointer): Int {
        log("cmsn_get_contact_state($handle)")
        return contactStates[handle] ?: 0
    }

    fun cmsn_set_eeg_data_callback(h: Pointer, callback: ((String, EEGData) -> Unit)?) =
        keep(eegDataCallbacks, h, callback, "cmsn_set_eeg_data_callback")

    fun cmsn_set_eeg_stats_callback(h: Pointer, callback: ((String, BrainWave) -> Unit)?) =
        keep(eegStatsCallbacks, h, callback, "cmsn_set_eeg_stats_callback")

    fun cmsn_set_attention_callback(h: Pointer, callback: ((String, Float) -> Unit)?) =
        keep(attentionCallbacks, h, callback, "cmsn_set_attention_callback")

    fun cmsn_set_meditation_callback(h: Pointer, callback: ((String, Float) -> Unit)?) =
        keep(meditationCallbacks, h, callback, "cmsn_set_meditation_callback")

    fun cmsn_set_social_engagement_callback(h: Pointer, callback: ((String, Float) -> Unit)?) =
        keep(socialEngagementCallbacks, h, callback, "cmsn_set_social_engagement_callback")

    fun cmsn_set_imu_data_callback(h: Pointer, callback: ((String, IMUData) -> Unit)?) =
        keep(imuDataCallbacks, h, callback, "cmsn_set_imu_data_callback")

    fun cmsn_set_contact_state_change_callback(h: Pointer, callback: ((String, Int) -> Unit)?) =
        keep(contactStateChangeCallbacks, h, callback, "cmsn_set_contact_state_change_callback")

    fun cmsn_set_orientation_change_callback(h: Pointer, callback: ((String, Int) -> Unit)?) =
        keep(orientationChangeCallbacks, h, callback, "cmsn_set_orientation_change_callback")

    fun cmsn_set_lead_off_status_callback(h: Pointer, callback: ((String, Int, Int, Int) -> Unit)?) =
        keep(leadOffStatusCallbacks, h, callback, "cmsn_set_lead_off_status_callback")

    fun cmsn_set_signal_quality_warning_callback(h: Pointer, callback: ((String, Int) -> Unit)?) =
        keep(signalQualityWarningCallbacks, h, callback, "cmsn_set_signal_quality_warning_callback")
}
