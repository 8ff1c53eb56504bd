/*
 * Bridges Flutter and the shared `Focus1Manager`: the plugin opens one method channel for commands
 * and seven event channels for headband data, and registers itself as the manager's delegate. Each
 * event channel's stream handler stores the Dart-side sink on listen and clears it on cancel.
 * Delegate callbacks push values through whichever sink is currently set and drop them when none
 * is. Method calls read or act on `Focus1Manager.shared.headband` and answer with fallback values
 * when no headband is bound. `onAttachedToEngine` must run before any other member, since every
 * channel field is `lateinit`.
 */
package tech.velvivan.headband_sdk.focus1

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import timber.log.Timber

/**
 * Implements three roles that meet here: plugin lifecycle, the Dart command handler and the
 * receiver of headband callbacks from the manager.
 */
class Focus1Plugin: FlutterPlugin, MethodChannel.MethodCallHandler, Focus1HeadbandDelegate {

    private lateinit var context: Context

    /**
     * These are assigned only in `onAttachedToEngine`, so calling `onDetachedFromEngine` or
     * `onMethodCall` first throws `UninitializedPropertyAccessException`.
     */
    private lateinit var focus1MethodChannel: MethodChannel
    private lateinit var connectivityChannel: EventChannel
    private lateinit var contactStateChannel: EventChannel
    private lateinit var attentionEventChannel: EventChannel
    private lateinit var meditationEventChannel: EventChannel
    private lateinit var eegDataEventChannel: EventChannel
    private lateinit var eegStatsEventChannel: EventChannel
    private lateinit var signalQualityEventChannel: EventChannel

    /**
     * A null sink means no Dart listener is subscribed, and the matching delegate callback then
     * sends nothing; events are not buffered for later listeners.
     */
    private var connectivityEventSink: EventChannel.EventSink? = null
    private var contactStateEventSink: EventChannel.EventSink? = null
    private var attentionEventSink: EventChannel.EventSink? = null
    private var meditationEventSink: EventChannel.EventSink? = null
    private var eegDataEventSink: EventChannel.EventSink? = null
    private var eegStatsEventSink: EventChannel.EventSink? = null
    private var signalQualityEventSink: EventChannel.EventSink? = null


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext

        // The manager has one delegate slot, so the most recently attached plugin instance
        // receives all headband callbacks.
        Focus1Manager.shared.delegate = this
        val messenger = flutterPluginBinding.binaryMessenger
        focus1MethodChannel = MethodChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1")
        focus1MethodChannel.setMethodCallHandler(this)

        connectivityChannel = EventChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1_connectivity_event")
        contactStateChannel = EventChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1_contact_state_event")
        attentionEventChannel = EventChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1_attention_event")
        meditationEventChannel = EventChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1_meditation_event")
        eegDataEventChannel = EventChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1_eeg_data_event")
        eegStatsEventChannel = EventChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1_eeg_stats_event")
        signalQualityEventChannel = EventChannel(messenger, "tech.velvivan.flutter_headband_sdk/focus1_signal_quality_event")

        // All seven handlers follow the same pattern: subscribing replaces the stored sink, and
        // cancelling nulls it so later events are skipped.
        connectivityChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                connectivityEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                connectivityEventSink = null
            }
        })
        contactStateChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                contactStateEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                contactStateEventSink = null
            }
        })
        attentionEventChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                attentionEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                attentionEventSink = null
            }
        })

        meditationEventChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                meditationEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                meditationEventSink = null
            }
        })

        eegStatsEventChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eegStatsEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                eegStatsEventSink = null
            }
        })

        eegDataEventChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eegDataEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                eegDataEventSink = null
            }
        })

        signalQualityEventChannel.setStreamHandler(object: EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                signalQualityEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                signalQualityEventSink = null
            }
        })

    }

    /**
     * The stream handlers are removed here but the sink fields keep their last values until
     * `onCancel` runs.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        focus1MethodChannel.setMethodCallHandler(null)

        connectivityChannel.setStreamHandler(null)
        contactStateChannel.setStreamHandler(null)
        attentionEventChannel.setStreamHandler(null)
        meditationEventChannel.setStreamHandler(null)
        eegDataEventChannel.setStreamHandler(null)
        eegStatsEventChannel.setStreamHandler(null)
        signalQualityEventChannel.setStreamHandler(null)

        // Once this is cleared, manager callbacks stop reaching this plugin, so the retained sinks
        // receive nothing further.
        Focus1Manager.shared.delegate = null
    }

    // region Focus1HeadbandDelegate

    override fun onConnectivityChanged(connectivity: HeadbandConnectivity) {
        // The enum ordinal is sent as an Int, so reordering `HeadbandConnectivity` constants
        // changes the numbers the Dart side decodes.
        connectivityEventSink?.success(connectivity.ordinal)
    }

    override fun onContactStateChange(contactState: HeadbandContactState) {
        // The same ordinal encoding applies: the Dart side must list `HeadbandContactState` values
        // in the same order.
        contactStateEventSink?.success(contactState.ordinal)
    }

    override fun onSignalQualityWarning() {
        // This carries no payload; each warning is a constant `true` pulse.
        signalQualityEventSink?.success(true)
    }

    override fun onAttention(d: Double) {
        attentionEventSink?.success(d)
    }

    override fun onMeditation(d: Double) {
        meditationEventSink?.success(d)
    }

    override fun onEEGStats(stats: FusiEEGStats.ByReference) {
        // These map keys form the contract with the Dart decoder, and renaming any of them breaks
        // the stats stream there.
        eegStatsEventSink?.success(mapOf(
            "alpha" to stats.alpha, "theta" to stats.theta, "delta" to stats.delta,
            "gamma" to stats.gamma, "lowBeta" to stats.lowBeta, "highBeta" to stats.highBeta
        ))
    }

    override fun onEEGData(eeg: FusiEEGData.ByReference) {
        // This copies `eeg.size` doubles from the start of the data pointer into a fresh array,
        // which the Flutter codec sends as a list of doubles.
        eegDataEventSink?.success(mapOf("eeg_data" to eeg.data.getDoubleArray(0L, eeg.size)))
    }

    // endregion

    // region MethodCallHandler

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each recognised method replies exactly once; names not listed fall through to
        // `notImplemented`.
        when (call.method) {
            "getFirmwareVersion" -> {
                if (Focus1Manager.shared.headband == null) {
                    // An empty string stands in for the firmware version when no headband is
                    // bound.
                    result.success("")
                } else {
                    result.success(Focus1Manager.shared.headband!!.firmwareVersion)
                }
            }
            "batteryLevel" -> {
                if (Focus1Manager.shared.headband == null) {
                    // `-1.0` marks the case where no headband is bound, so callers must treat
                    // negative values as unknown rather than as a real battery level.
                    result.success(-1.0)
                } else {
                    result.success(Focus1Manager.shared.headband!!.batteryLevel)
                }
            }
            "bind" -> {
                // Each of the three arguments must be present and non-null; otherwise `!!` throws
                // before `bind` is reached.
                val mac = call.argument<String>("mac")!!
                val name = call.argument<String>("name")!!
                val ip = call.argument<String>("ip")!!
                Focus1Manager.shared.bind(mac, name, ip)
                // The reply is `true` regardless of what `bind` does, since its outcome is not
                // inspected.
                result.success(true)
            }
            "unbind" -> {
                Focus1Manager.shared.unbind()
                result.success(true)
            }
            "autoConnect" -> {
                // With no headband, the safe call skips `connect()`, yet the caller still receives
                // `true`.
                Focus1Manager.shared.headband?.connect()
                result.success(true)
            }
            "setLEDColor" -> {
                if (Focus1Manager.shared.headband == null) {
                    // Unlike `autoConnect`, this reports `false` when no headband is bound.
                    result.success(false)
                } else {
                    // The argument is a packed color, an Int or, with the top bit set, a Long. Because
                    // `and` and `shr` are infix calls evaluated left to right, each mask applies
                    // before its shift. For example, 0xFF336699 gives r=0x33, g=0x66, b=0x99, and
                    // the top byte is ignored.
                    val colorValue = (call.arguments as Number).toInt()
                    val r = (colorValue and 0x00FFFFFF shr 16)
                    val g = (colorValue and 0x0000FFFF shr 8)
                    val b = colorValue and 0x000000FF
                    // `toString(16)` does not zero-pad, so a channel value of 0x05 is logged as
                    // "5".
                    Timber.d("set led color " + r.toString(16) + " " + g.toString(16) + " " + b.toString(16))
                    // The headband is read again here rather than captured after the null check,
                    // so it must not be unbound between the check and this call.
                    Focus1Manager.shared.headband!!.setLEDColor(r, g, b)
                    result.success(true)
                }
            }
            else -> {
                // This lets the Dart side get a `MissingPluginException` for any method name not
                // handled above.
                result.notImplemented()
            }
        }
    }

    // endregion

}
