/*
 * Tests the focus1 channel against the native device calls in FusiDevice. bind stores the headband
 * in Focus1Manager.shared, and autoConnect creates and connects the native device. Readings pushed
 * through FusiDevice reach the focus1 event channels once the main looper idles.
 * Focus1Manager.shared keeps the headband beyond one plugin instance, so every test ends with
 * unbind.
 */
package tech.velvivan.headband_sdk.focus1

import fusisdk.FusiDevice
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tech.velvivan.headband_sdk.AttachedPlugin
import tech.velvivan.headband_sdk.FOCUS1

class Focus1PluginTest : AttachedPlugin() {
    private val mac = "AA:BB:CC:DD:EE:F1"
    private val device = FusiDevice.headband

    private fun event(name: String) = "tech.velvivan.flutter_headband_sdk/focus1_${name}_event"

    private fun bind() = send(FOCUS1, "bind", mapOf("mac" to mac, "name" to "HeadBand5_00F1", "ip" to "127.0.0.1"))

    /**
     * The listener is set before bind so that autoConnect's CONNECTED event is caught; the idle
     * delivers it.
     */
    private fun connect(): List<Any?> {
        val connectivity = events(event("connectivity"))
        bind()
        send(FOCUS1, "autoConnect")
        idle()
        return connectivity
    }

    @After
    fun unbind() {
        send(FOCUS1, "unbind")
        idle()
    }

    @Test
    fun bindKeepsTheHeadbandAndUnbindAfterAConnectReportsDisconnected() {
        assertEquals(true, bind().value)
        val headband = Focus1Manager.shared.headband!!
        assertEquals(listOf(mac, "HeadBand5_00F1", "127.0.0.1"), listOf(headband.mac, headband.name, headband.ip))

        val connectivity = connect()
        assertEquals(true, send(FOCUS1, "unbind").value)
        idle()
        // Connectivity events are HeadbandConnectivity ordinals, and unbind after a connect adds
        // DISCONNECTED.
        assertEquals(listOf(HeadbandConnectivity.CONNECTED.ordinal, HeadbandConnectivity.DISCONNECTED.ordinal), connectivity)
        assertNull(Focus1Manager.shared.headband)
    }

    @Test
    fun unbindBeforeAnyConnectDropsTheHeadband() {
        bind()
        // With no connect, unbind still replies true and clears the headband.
        assertEquals(true, send(FOCUS1, "unbind").value)
        assertNull(Focus1Manager.shared.headband)
    }

    @Test
    fun theSameHeadbandBoundFromANewEngineReportsThere() {
        connect()
        // The device connected earlier stays in the native library, and rebinding the same MAC
        // sends its readings to the new engine's channels.
        attachToANewEngine()
        val attention = events(event("attention"))
        bind()
        device.device_send_attention(mac, 55.0)
        idle()
        assertEquals(listOf(55.0), attention)
    }

    @Test
    fun autoConnectCreatesAndConnectsTheDevice() {
        assertEquals(listOf(HeadbandConnectivity.CONNECTED.ordinal), connect())
        // autoConnect also turns on the impedance test, which the device reports as 1.
        assertEquals(1, device.device_impedance_test_enabled(mac))
    }

    @Test
    fun deviceReadingsReachDart() {
        connect()
        val contact = events(event("contact_state"))
        val attention = events(event("attention"))
        val meditation = events(event("meditation"))
        val eegData = events(event("eeg_data"))
        val eegStats = events(event("eeg_stats"))
        val signalQuality = events(event("signal_quality"))
        device.device_send_contact_state(mac, HeadbandContactState.CONTACT.ordinal)
        device.device_send_attention(mac, 55.0)
        device.device_send_meditation(mac, 40.5)
        // Each EEG send is its own event with its own DoubleArray, so the second send does not
        // overwrite the first.
        device.device_send_eeg_data(mac, doubleArrayOf(1.5, -2.0, 3.25), 3)
        device.device_send_eeg_data(mac, doubleArrayOf(4.0, 5.0, 6.0), 3)
        device.device_send_eeg_stats(mac, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0)
        // A power-band noise warning arrives on signal_quality as true.
        device.device_send_powerband_noise(mac)
        idle()

        assertEquals(listOf(HeadbandContactState.CONTACT.ordinal), contact)
        assertEquals(listOf(55.0), attention)
        assertEquals(listOf(40.5), meditation)
        assertArrayEquals(doubleArrayOf(1.5, -2.0, 3.25), (eegData[0] as Map<*, *>)["eeg_data"] as DoubleArray, 0.0)
        assertArrayEquals(doubleArrayOf(4.0, 5.0, 6.0), (eegData[1] as Map<*, *>)["eeg_data"] as DoubleArray, 0.0)
        assertEquals(listOf(mapOf("alpha" to 1.0, "theta" to 2.0, "delta" to 3.0, "gamma" to 4.0, "lowBeta" to 5.0, "highBeta" to 6.0)), eegStats)
        assertEquals(listOf(true), signalQuality)
    }

    @Test
    fun batteryLevelAndFirmwareVersionComeFromTheDevice() {
        connect()
        device.device_set_battery_level(mac, 87.0)
        device.device_set_firmware_version(mac, "1.2.1")
        // Battery level and firmware are read from the connected device on each call, not cached
        // at connect.
        assertEquals(87.0, send(FOCUS1, "batteryLevel").value)
        assertEquals("1.2.1", send(FOCUS1, "getFirmwareVersion").value)
    }

    @Test
    fun setLEDColorSendsRedGreenBlueInTheUpperBytes() {
        connect()
        // For 0xFF336699, the alpha byte is dropped and red, green and blue move up one byte,
        // giving 0x33669900.
        assertEquals(true, send(FOCUS1, "setLEDColor", 0xFF336699.toInt()).value)
        assertEquals(0x33669900, device.device_led_color(mac))
        // Dart's codec sends a color with the top bit set as a Long.
        assertEquals(true, send(FOCUS1, "setLEDColor", 0xFF112233L).value)
        assertEquals(0x11223300, device.device_led_color(mac))
    }

    @Test
    fun withNoBoundHeadbandTheDeviceCallsAnswerTheirDefaults() {
        // With no headband bound, batteryLevel answers -1.0, getFirmwareVersion an empty string,
        // and setLEDColor false.
        assertEquals(-1.0, send(FOCUS1, "batteryLevel").value)
        assertEquals("", send(FOCUS1, "getFirmwareVersion").value)
        assertEquals(false, send(FOCUS1, "setLEDColor", 0xFF336699.toInt()).value)
    }

    @Test
    fun aBindWithoutIpFails() {
        // Without an ip, the call fails and no headband is kept.
        assertEquals("error", send(FOCUS1, "bind", mapOf("mac" to mac, "name" to "HeadBand5_00F1")).kind)
        assertNull(Focus1Manager.shared.headband)
    }
}
