/*
 * Tests the crimson channel. setCallback adds or removes a callback in CrimsonNative's per-pointer
 * maps for the device address. The test then invokes that callback directly and checks what
 * arrives on the crimson event channels after the main looper idles. Each event is a list of the
 * address as a Long and a payload. It also covers log lines sent to Dart, contact state pushed on
 * enable, the lead-off mapping, and that buffers are copied before a callback returns.
 */
package tech.velvivan.headband_sdk.crimson

import com.sun.jna.Memory
import com.sun.jna.Pointer
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.velvivan.crimsonjna.bridge.Point3D
import tech.velvivan.crimsonsdk.BrainWave
import tech.velvivan.crimsonsdk.CrimsonNative
import tech.velvivan.crimsonsdk.EEGData
import tech.velvivan.crimsonsdk.EulerAngles
import tech.velvivan.crimsonsdk.IMUData
import tech.velvivan.crimsonsdk.IMUSamples
import tech.velvivan.headband_sdk.AttachedPlugin
import tech.velvivan.headband_sdk.CRIMSON
import tech.velvivan.headband_sdk.CrimsonLogLevel

class CrimsonPluginTest : AttachedPlugin() {
    /**
     * CrimsonNative's maps are keyed by Pointer(0x10), which JNA compares by address, so handle
     * finds what setCallback stored.
     */
    private val address = 0x10L
    private val handle = Pointer(address)

    // Dart sends the device address as an int when it fits, and gets it back as a long.
    private fun setCallback(label: String, enabled: Boolean = true) =
        send(CRIMSON, "setCallback", mapOf("label" to label, "enabled" to enabled, "devicePointer" to address.toInt()))

    /**
     * Replaces Dart's handler on the crimson channel, so only one recorder is active per test; it
     * keeps the arguments of calls with the given method name.
     */
    private fun calls(method: String) = mutableListOf<Any?>().also { calls ->
        messenger.onDart(CRIMSON, MethodCallHandler { call, _ -> if (call.method == method) calls += call.arguments })
    }

    /**
     * Allocates 4 bytes per float, e.g. 12 bytes for three floats, and copies the values in.
     */
    private fun floats(vararg values: Float) = Memory(4L * values.size).apply { write(0, values, 0, values.size) }

    /**
     * Builds a contiguous JNA array of Point3D from x, y, z triples, e.g. six floats give two
     * points. Each point is written to native memory. IMUSamples gets the first point and the
     * count, and reaches the rest through the shared memory.
     */
    private fun samples(sequence: Int, vararg xyz: Float): IMUSamples {
        val points = Point3D().toArray(xyz.size / 3)
        points.forEachIndexed { i, point ->
            (point as Point3D).apply { x = xyz[3 * i]; y = xyz[3 * i + 1]; z = xyz[3 * i + 2] }.write()
        }
        return IMUSamples(sequence, points.size, points[0] as Point3D)
    }

    @Test
    fun setLogLevelDecidesWhichSdkLinesReachDart() {
        // Idling first runs anything posted during attach before the recorder is installed.
        idle()
        val logs = calls("crimson_log")
        assertEquals(true, send(CRIMSON, "setLogLevel", CrimsonLogLevel.WARN.value).value)
        setCallback("onAttention")
        idle()
        // At WARN, the SDK's INFO lines are not passed to Dart.
        assertEquals(emptyList<Any?>(), logs)

        assertEquals(true, send(CRIMSON, "setLogLevel", CrimsonLogLevel.INFO.value).value)
        setCallback("onAttention", false)
        idle()
        // At INFO, both the level change and the callback removal reach Dart; the removal shows a
        // null callback.
        assertEquals(listOf("[INFO] cmsn_set_log_level(1)", "[INFO] cmsn_set_attention_callback(native@0x10, null)"), logs)
        // Level 5 is not a CrimsonLogLevel and is answered false.
        assertEquals(false, send(CRIMSON, "setLogLevel", 5).value)
    }

    @Test
    fun scalarReadingsReachDartWithTheAddress() {
        val attention = events("crimson_attention")
        val meditation = events("crimson_meditation")
        val social = events("crimson_social_engagement")
        val orientation = events("crimson_orientation")
        listOf("onAttention", "onMeditation", "onSocialEngagement", "onOrientationChange")
            .forEach { assertEquals(true, setCallback(it).value) }
        // The callbacks take Float values, and Dart receives them as Double, e.g. 61f arrives as
        // 61.0; orientation stays an Int.
        CrimsonNative.attentionCallbacks[handle]!!("dev-1", 61f)
        CrimsonNative.meditationCallbacks[handle]!!("dev-1", 40.5f)
        CrimsonNative.socialEngagementCallbacks[handle]!!("dev-1", 12.25f)
        CrimsonNative.orientationChangeCallbacks[handle]!!("dev-1", 2)
        idle()

        // Each event pairs the Long address with the reading, one event per callback call.
        assertEquals(listOf(listOf(address, 61.0)), attention)
        assertEquals(listOf(listOf(address, 40.5)), meditation)
        assertEquals(listOf(listOf(address, 12.25)), social)
        assertEquals(listOf(listOf<Any>(address, 2)), orientation)
    }

    @Test
    fun eegDataAndBrainWaveReachDart() {
        val eeg = events("crimson_eeg_data")
        val brainWave = events("crimson_brain_wave")
        setCallback("onEEGData")
        setCallback("onBrainWave")
        val buffer = floats(1f, 2.5f, -3f)
        CrimsonNative.eegDataCallbacks[handle]!!("dev-1", EEGData(7, buffer, 3))
        buffer.clear() // the SDK reuses its buffer once the callback returns
        CrimsonNative.eegStatsCallbacks[handle]!!("dev-1", BrainWave(1f, 2f, 3f, 4f, 5f, 6f))
        idle()

        // The event still holds 1, 2.5 and -3 after the buffer was cleared, so the floats were
        // copied while the callback ran.
        val (eegAddress, eegPayload) = eeg.single() as List<*>
        assertEquals(address, eegAddress)
        assertEquals(7, (eegPayload as Map<*, *>)["sequence_num"])
        assertArrayEquals(floatArrayOf(1f, 2.5f, -3f), eegPayload["eeg_data"] as FloatArray, 0f)
        // BrainWave's six floats map by position to these band names.
        val bands = mapOf("alpha" to 1f, "theta" to 2f, "delta" to 3f, "gamma" to 4f, "lowBeta" to 5f, "highBeta" to 6f)
        assertEquals(listOf(listOf(address, bands)), brainWave)
    }

    @Test
    fun imuDataReachesDartWithAndWithoutEulerAngles() {
        val imu = events("crimson_imu_data")
        setCallback("onIMUData")
        val acc = samples(3, 1f, 2f, 3f, 4f, 5f, 6f)
        val gyro = samples(3, 7f, 8f, 9f, 10f, 11f, 12f)
        val euler = EulerAngles(2, floats(0.5f, 1f), floats(1.5f, 2f), floats(2.5f, 3f))
        CrimsonNative.imuDataCallbacks[handle]!!("dev-1", IMUData(acc, gyro, euler))
        // With null EulerAngles, the payload omits the eulerAngle key instead of carrying null.
        CrimsonNative.imuDataCallbacks[handle]!!("dev-1", IMUData(acc, gyro, null))
        (euler.yaw as Memory).clear() // the SDK reuses its buffers once the callback returns
        // Clears both acc points: the struct size times the sample count of 2.
        acc.data.pointer.clear(acc.data.size().toLong() * acc.size)
        idle()

        val (withEuler, withoutEuler) = imu.map { (it as List<*>)[1] as Map<*, *> }
        assertEquals(3, withEuler["sequence_num"])
        // Samples are regrouped by axis: points (1,2,3) and (4,5,6) become x [1,4], y [2,5] and z
        // [3,6].
        assertEquals(mapOf("x" to listOf(1f, 4f), "y" to listOf(2f, 5f), "z" to listOf(3f, 6f)), withEuler["acc"])
        assertEquals(mapOf("x" to listOf(7f, 10f), "y" to listOf(8f, 11f), "z" to listOf(9f, 12f)), withEuler["gyro"])
        val angles = withEuler["eulerAngle"] as Map<*, *>
        assertArrayEquals(floatArrayOf(0.5f, 1f), angles["yaw"] as FloatArray, 0f)
        assertArrayEquals(floatArrayOf(1.5f, 2f), angles["pitch"] as FloatArray, 0f)
        assertArrayEquals(floatArrayOf(2.5f, 3f), angles["roll"] as FloatArray, 0f)
        // Apart from the angles, both payloads are equal, so acc and gyro survived the clears
        // above.
        assertEquals(withEuler - "eulerAngle", withoutEuler)
        assertEquals(address, (imu[1] as List<*>)[0])
    }

    @Test
    fun contactStateIsPushedOnEnableThenOnEachChange() {
        val contact = events("crimson_contact")
        // A stored contact state is read and sent as soon as the callback is enabled, before any
        // change arrives.
        CrimsonNative.contactStates[handle] = 2
        setCallback("onContactStateChange")
        idle()
        CrimsonNative.contactStateChangeCallbacks[handle]!!("dev-1", 0)
        idle()
        // The enable push comes first with 2, then the change with 0.
        assertEquals(listOf(listOf<Any>(address, 2), listOf<Any>(address, 0)), contact)
    }

    @Test
    fun leadOffReachesDartAndASignalQualityWarningAsksForIt() {
        val leadOff = events("crimson_lead_off")
        val asked = calls("getLeadOffStatus")
        setCallback("onLeadOff")
        setCallback("onSignalQualityWarning")
        // Of the three lead-off values 1, 2, 3, the second goes out as center and the third as
        // side; the first is not sent.
        CrimsonNative.leadOffStatusCallbacks[handle]!!("dev-1", 1, 2, 3)
        CrimsonNative.signalQualityWarningCallbacks[handle]!!("dev-1", 2)
        idle()

        assertEquals(listOf(listOf(address, mapOf("side" to 3, "center" to 2))), leadOff)
        // A signal quality warning makes the plug-in call getLeadOffStatus on Dart with the device
        // id.
        assertEquals(listOf("dev-1"), asked)
    }

    @Test
    fun disablingALabelStopsItsEvents() {
        val labels = listOf("onEEGData", "onBrainWave", "onAttention", "onMeditation", "onSocialEngagement", "onIMUData",
            "onContactStateChange", "onLeadOff", "onOrientationChange", "onSignalQualityWarning")
        val kept = with(CrimsonNative) {
            listOf(eegDataCallbacks, eegStatsCallbacks, attentionCallbacks, meditationCallbacks, socialEngagementCallbacks,
                imuDataCallbacks, contactStateChangeCallbacks, leadOffStatusCallbacks, orientationChangeCallbacks,
                signalQualityWarningCallbacks)
        }
        labels.forEach { setCallback(it) }
        // Each label fills one of these ten maps in order; onBrainWave uses eegStatsCallbacks.
        // Disabling removes the handle from all ten.
        assertTrue(kept.all { handle in it })
        labels.forEach { setCallback(it, false) }
        assertTrue(kept.none { handle in it })
    }
}
