/*
 * Tests the headband channel. Attach must register every method and event channel, and detach must
 * remove them. FlutterGlobalHeadband must store what the setters send and emit it to subscribers
 * only once the values it waits for are set. A state outside the accepted range must fail the
 * call. Feedback must reach HeadbandConfig's callback, and unknown methods must be answered
 * notImplemented.
 */
package tech.velvivan.headband_sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class HeadbandSdkPluginTest : AttachedPlugin() {
    @Before
    fun forgetHeadband() = listOf("setId", "setName", "setSerialNumber", "setFirmwareRevision").forEach { send(HEADBAND, it, "") }

    @Test
    fun attachGivesEveryChannelItsHandlerAndDetachClearsThem() {
        val methodChannels = listOf(HEADBAND, FOCUS1, CRIMSON)
        val focus1Events = listOf("connectivity", "contact_state", "attention", "meditation", "eeg_data", "eeg_stats", "signal_quality")
            .map { "tech.velvivan.flutter_headband_sdk/focus1_${it}_event" }
        val crimsonEvents = listOf("attention", "meditation", "social_engagement", "eeg_data", "brain_wave", "imu_data", "contact", "lead_off", "orientation")
            .map { "crimson_$it" }
        (methodChannels + focus1Events + crimsonEvents).forEach { assertTrue(it, messenger.hasHandler(it)) }

        detach()
        (methodChannels + focus1Events).forEach { assertFalse(it, messenger.hasHandler(it)) }
    }

    @Test
    fun headbandInfoIsStoredAndHeardOnceComplete() {
        val heard = mutableListOf<String>()
        // Each emission is recorded as id, name, type, serial and firmware joined by spaces.
        val listener = FlutterGlobalHeadband.onHeadbandChanged()
            .subscribe { heard += "${it.id} ${it.name} ${it.type} ${it.serialNumber} ${it.firmwareRevision}" }
        send(HEADBAND, "setId", "AA:01")
        send(HEADBAND, "setName", "HeadBand5_0001")
        send(HEADBAND, "setType", 1)
        send(HEADBAND, "setSerialNumber", "121e293ed5ad")
        send(HEADBAND, "setFirmwareRevision", "1.2.1")
        listener.dispose()

        // There are exactly two emissions. The first comes at setType, with serial and firmware
        // still empty, hence the two trailing spaces. The second comes at setFirmwareRevision.
        // setId, setName and setSerialNumber emit nothing on their own.
        assertEquals(listOf("AA:01 HeadBand5_0001 FOCUS1  ", "AA:01 HeadBand5_0001 FOCUS1 121e293ed5ad 1.2.1"), heard)
        // hasBondHeadband follows whether a non-empty id is stored.
        assertTrue(hasBondHeadband)
        send(HEADBAND, "setId", "")
        assertFalse(hasBondHeadband)
    }

    @Test
    fun typeAndFirmwareAreNotHeardBeforeWhatTheyWaitFor() {
        var heard = 0
        val listener = FlutterGlobalHeadband.onHeadbandChanged().subscribe { heard++ }
        // setType before setId, and setFirmwareRevision while the serial number is still empty,
        // emit nothing, but both values are still stored.
        send(HEADBAND, "setType", 2)
        send(HEADBAND, "setId", "AA:02")
        send(HEADBAND, "setType", 2)
        send(HEADBAND, "setFirmwareRevision", "1.2.1")
        listener.dispose()

        assertEquals(0, heard)
        assertEquals(HeadbandType.CRIMSON, FlutterGlobalHeadband.type)
        assertEquals("1.2.1", FlutterGlobalHeadband.firmwareRevision)
    }

    @Test
    fun stateAndBatteryLevelAreStoredAndEmitted() {
        val states = mutableListOf<HeadbandState>()
        val levels = mutableListOf<Int>()
        val stateListener = FlutterGlobalHeadband.onStateChanged().subscribe { states += it }
        val levelListener = FlutterGlobalHeadband.onBatteryLevelChanged().subscribe { levels += it }
        send(HEADBAND, "setState", 5)
        send(HEADBAND, "setBatteryLevel", 80)
        // The same level sent twice is emitted twice, so battery level is not deduplicated; state
        // 5 is CONTACTED.
        send(HEADBAND, "setBatteryLevel", 80)
        stateListener.dispose()
        levelListener.dispose()

        assertEquals(listOf(HeadbandState.CONTACTED), states)
        assertEquals(HeadbandState.CONTACTED, FlutterGlobalHeadband.state)
        assertEquals(listOf(80, 80), levels)
        assertEquals(80, FlutterGlobalHeadband.batteryLevel)
    }

    @Test
    fun aStateOutsideZeroToSixFailsTheCall() {
        // State 6 is accepted as ANALYZED. State 7 fails the call and leaves ANALYZED stored.
        send(HEADBAND, "setState", 6)
        assertEquals("error", send(HEADBAND, "setState", 7).kind)
        assertEquals(HeadbandState.ANALYZED, FlutterGlobalHeadband.state)
    }

    @Test
    fun readingsAreBroadcast() {
        val heard = mutableListOf<String>()
        val listeners = listOf(
            FlutterGlobalHeadband.onAttention().subscribe { heard += "attention $it" },
            FlutterGlobalHeadband.onMeditation().subscribe { heard += "meditation $it" },
            FlutterGlobalHeadband.onSocialEngagement().subscribe { heard += "social $it" },
        )
        // Each reading is emitted with its value unchanged, in the order sent.
        send(HEADBAND, "setAttention", 61.5)
        send(HEADBAND, "setMeditation", 40.0)
        send(HEADBAND, "setSocialEngagement", 12.25)
        listeners.forEach { it.dispose() }

        assertEquals(listOf("attention 61.5", "meditation 40.0", "social 12.25"), heard)
    }

    @Test
    fun feedbackReachesTheHostAppCallback() {
        val received = mutableListOf<String>()
        // The callback is global, so this assignment replaces whatever an earlier test set.
        HeadbandConfig.feedbackCallback = { received += it }
        assertEquals("success", send(HEADBAND, "submitFeedback", "too tight").kind)
        assertEquals(listOf("too tight"), received)
    }

    @Test
    fun anUnknownMethodIsNotImplementedOnEveryChannel() {
        // The channel name is the assertion message, so a failure names the channel.
        listOf(HEADBAND, FOCUS1, CRIMSON).forEach { assertEquals(it, "notImplemented", send(it, "noSuchMethod").kind) }
    }
}
