/*
 * Plays the Flutter engine's part inside one Robolectric test. It attaches HeadbandSdkPlugin to a
 * BinaryMessenger, subscribes native listeners, and listens on event channels as Dart would. It
 * then sends calls on the headband, focus1 and crimson channels and prints each reply and event.
 * Focus1 readings are pushed through FusiDevice, and a Crimson reading is pushed by invoking the
 * callback that CrimsonNative keeps for pointer 16. The main looper is idled after steps whose
 * output is posted to the main thread, and the plugin is detached at the end.
 */
import android.os.Looper
import com.sun.jna.Pointer
import fusisdk.FusiDevice
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.velvivan.crimsonsdk.CrimsonNative
import tech.velvivan.headband_sdk.FlutterGlobalHeadband
import tech.velvivan.headband_sdk.HeadbandConfig
import tech.velvivan.headband_sdk.HeadbandSdkPlugin

/**
 * The start: does the Flutter engine's part. It attaches the plug-in, listens as Dart would, sends
 * Dart's calls and prints every reply, event and call to Dart. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class HeadbandExample {
    /**
     * One messenger carries both the plug-in's channel handlers and this class's send, listen and
     * onDart calls.
     */
    private val messenger = BinaryMessenger()

    /**
     * Prints the text after the last slash of the channel name, the call, and the Reply, whose
     * toString shows its kind and any value, e.g. "success true".
     */
    private fun send(channel: String, method: String, arguments: Any?) =
        println("Dart -> ${channel.substringAfterLast('/')}.$method($arguments): ${messenger.send(channel, method, arguments)}")

    /**
     * listen looks up the channel's stream handler, so the channel must have been registered by
     * onAttachedToEngine first.
     */
    private fun listen(channel: String) = messenger.listen(channel) { event ->
        println("event on ${channel.substringAfterLast('/')}: ${if (event is List<*>) event.toString() else event}")
    }

    @Test
    fun run() {
        val headband = "tech.velvivan.flutter_headband_sdk/headband"
        val focus1 = "tech.velvivan.flutter_headband_sdk/focus1"
        val crimson = "tech.velvivan.headband_sdk/crimson"
        val plugin = HeadbandSdkPlugin()
        val binding = FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
        // Attaching must come first, because every later send and listen looks up the handlers it
        // registers.
        plugin.onAttachedToEngine(binding)

        // These native listeners see the values that the headband channel calls below set.
        HeadbandConfig.feedbackCallback = { println("host app got feedback: $it") }
        FlutterGlobalHeadband.onHeadbandChanged().subscribe { println("native listener: headband ${it.id} ${it.name} ${it.type}") }
        FlutterGlobalHeadband.onStateChanged().subscribe { println("native listener: state $it") }
        FlutterGlobalHeadband.onAttention().subscribe { println("native listener: attention $it") }
        // Receives the plug-in's invokeMethod calls toward Dart on the crimson channel, such as
        // its log lines.
        messenger.onDart(crimson, MethodCallHandler { call, _ -> println("to Dart: ${call.method}(${call.arguments})") })
        listen("tech.velvivan.flutter_headband_sdk/focus1_connectivity_event")
        listen("tech.velvivan.flutter_headband_sdk/focus1_attention_event")
        listen("crimson_attention")

        // Type 1 is read as FOCUS1 and state 5 as CONTACTED.
        send(headband, "setId", "AA:BB:CC:DD:EE:01")
        send(headband, "setName", "HeadBand5_0001")
        send(headband, "setType", 1)
        send(headband, "setState", 5)
        send(headband, "setAttention", 61.5)
        send(headband, "submitFeedback", "the band sits well")

        // The same MAC is used for bind and for the FusiDevice calls, which act on the device
        // created for that MAC.
        val mac = "AA:BB:CC:DD:EE:01"
        send(focus1, "bind", mapOf("mac" to mac, "name" to "HeadBand5_0001", "ip" to "127.0.0.1"))
        // autoConnect creates and connects the native device, and the device readings below need
        // it connected.
        send(focus1, "autoConnect", null)
        FusiDevice.headband.device_set_battery_level(mac, 87.0)
        FusiDevice.headband.device_send_attention(mac, 72.0)
        send(focus1, "batteryLevel", null)
        // 0xFF336699 is a Long here; the plug-in accepts it as well as an Int and gives the device
        // 0x33669900.
        send(focus1, "setLEDColor", 0xFF336699)

        send(crimson, "setLogLevel", 1)
        // Enables onAttention for device address 16, so CrimsonNative keeps a callback under
        // Pointer(16), which the next line invokes.
        send(crimson, "setCallback", mapOf("label" to "onAttention", "enabled" to true, "devicePointer" to 16))
        CrimsonNative.attentionCallbacks[Pointer(16)]?.invoke("crimson-16", 64f)
        // Readings are posted to the main thread, and idling the looper delivers them, e.g. [16,
        // 64.0] on crimson_attention.
        shadowOf(Looper.getMainLooper()).idle()

        // Unbind's DISCONNECTED event is delivered by the idle that follows; detaching then
        // removes the channel handlers.
        send(focus1, "unbind", null)
        shadowOf(Looper.getMainLooper()).idle()
        plugin.onDetachedFromEngine(binding)
    }
}
