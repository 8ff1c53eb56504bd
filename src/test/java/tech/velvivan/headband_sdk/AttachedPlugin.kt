/*
 * Base class for Robolectric tests. It attaches a fresh HeadbandSdkPlugin before each test and
 * detaches it after. It also gives helpers to send calls, collect events and idle the main looper.
 */
package tech.velvivan.headband_sdk

import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val HEADBAND = "tech.velvivan.flutter_headband_sdk/headband"
const val FOCUS1 = "tech.velvivan.flutter_headband_sdk/focus1"
const val CRIMSON = "tech.velvivan.headband_sdk/crimson"

/**
 * HeadbandSdkPlugin attached to the stand-in engine for each test, as the Flutter engine does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AttachedPlugin {
    /**
     * This is a var because attachToANewEngine replaces it, so subclasses must read it again after
     * that call.
     */
    protected var messenger = BinaryMessenger()
    private var binding = FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
    private var plugin = HeadbandSdkPlugin()

    @Before
    fun attach() = plugin.onAttachedToEngine(binding)

    @After
    fun detach() = plugin.onDetachedFromEngine(binding)

    /** The engine goes, and a new one attaches a new plugin instance, as when Flutter restarts. */
    protected fun attachToANewEngine() {
        // The old plugin is detached before the swap; the @After detach then acts on the new
        // plugin and binding.
        detach()
        messenger = BinaryMessenger()
        binding = FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
        plugin = HeadbandSdkPlugin()
        attach()
    }

    protected fun send(channel: String, method: String, arguments: Any? = null) = messenger.send(channel, method, arguments)

    /**
     * Returns a list that grows as events arrive. BinaryMessenger.listen throws if the channel has
     * no stream handler.
     */
    protected fun events(channel: String) = mutableListOf<Any?>().also { events -> messenger.listen(channel) { events += it } }

    /**
     * Runs everything posted to the main looper, which is where readings are delivered.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
