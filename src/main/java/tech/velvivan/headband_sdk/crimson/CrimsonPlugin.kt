/*
 * Bridges a native headband SDK, reached through JNA as CrimsonNative, to Flutter. One method
 * channel takes commands from Dart, and nine event channels stream device data back to it. Dart
 * first listens on an event channel, which stores that channel's sink in a field. It then calls
 * setCallback with a label, a device address and an enabled flag to register or clear the matching
 * native callback for that device. Native callbacks hand every send to runOnMainThread, because
 * Flutter channels must be used on the main thread, which is also where the sink fields are set
 * and cleared.
 */
package tech.velvivan.headband_sdk.crimson

import android.os.Handler
import android.os.Looper
import com.sun.jna.Pointer

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import tech.velvivan.crimsonjna.bridge.Point3D
import tech.velvivan.crimsonsdk.CrimsonNative
import tech.velvivan.headband_sdk.CrimsonLogLevel
import timber.log.Timber

/**
 * Created on first use and shared by every post; it is bound to the main looper, so posted actions
 * run in order on the Android main thread.
 */
private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

fun log(msg: String) {
  Timber.d(msg)
}

/**
 * Returns at once; the action runs later on the main thread, after the calling native callback has
 * returned, so anything the action reads is read at that later time.
 */
fun runOnMainThread(action: () -> Unit) {
  mainHandler.post { action() }
}

class CrimsonPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel
  /**
   * Each sink field holds one event channel's sink between onListen and onCancel and is null
   * otherwise; senders use ?. so an event sent with no listener is dropped.
   */
  private var attentionEventSink: EventSink? = null
  private var meditationEventSink: EventSink? = null
  private var socialEventSink: EventSink? = null
  private var eegEventSink: EventSink? = null
  private var brainWaveEventSink: EventSink? = null
  private var imuEventSink: EventSink? = null
  private var contactStateEventSink: EventSink? = null
  private var leadOffEventSink: EventSink? = null
  private var orientationEventSink: EventSink? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val binaryMessenger = flutterPluginBinding.binaryMessenger
    // The channel name must match the one used on the Dart side; the channel is assigned before
    // the log callback below is registered, because that callback reads it.
    channel = MethodChannel(binaryMessenger, "tech.velvivan.headband_sdk/crimson")
    channel.setMethodCallHandler(this)

    // Native log messages are forwarded to Dart as a crimson_log method call, posted to the main
    // thread because invokeMethod must run there.
    CrimsonNative.cmsn_set_log_callback {
      runOnMainThread { channel.invokeMethod("crimson_log", it) }
    }

    // Each event channel's name is the one Dart listens on; the handler only swaps the sink field,
    // so listening again replaces the earlier sink.
    EventChannel(binaryMessenger, "crimson_attention").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { attentionEventSink = events }
      override fun onCancel(arguments: Any?) { attentionEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_meditation").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { meditationEventSink = events }
      override fun onCancel(arguments: Any?) { meditationEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_social_engagement").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { socialEventSink = events }
      override fun onCancel(arguments: Any?) { socialEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_eeg_data").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { eegEventSink = events }
      override fun onCancel(arguments: Any?) { eegEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_brain_wave").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { brainWaveEventSink = events }
      override fun onCancel(arguments: Any?) { brainWaveEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_imu_data").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { imuEventSink = events }
      override fun onCancel(arguments: Any?) { imuEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_contact").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { contactStateEventSink = events }
      override fun onCancel(arguments: Any?) { contactStateEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_lead_off").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { leadOffEventSink = events }
      override fun onCancel(arguments: Any?) { leadOffEventSink = null }
    })
    EventChannel(binaryMessenger, "crimson_orientation").setStreamHandler(object : StreamHandler {
      override fun onListen(arguments: Any?, events: EventSink) { orientationEventSink = events }
      override fun onCancel(arguments: Any?) { orientationEventSink = null }
    })
  }

  /**
   * Accepts an address as Int or Long, widening Int, and wraps it in a JNA Pointer; any other
   * value, including null, gives null. For example, 4096 as an Int becomes Pointer(4096L).
   */
  private fun toPointer(o: Any?): Pointer? {
    val location = when (o) {
      is Int -> o.toLong()
      is Long -> o
      else -> null
    }
    return location?.let { Pointer(it) }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "setLogLevel" -> {
        // The cast throws if the argument is not an Int, so a level of another type fails the call
        // instead of answering false.
        val level = call.arguments as Int
        // Every level from DEBUG to NONE, both included, is forwarded; any other value answers false.
        if (level >= CrimsonLogLevel.DEBUG.value && level <= CrimsonLogLevel.NONE.value) {
          CrimsonNative.cmsn_set_log_level(level)
          result.success(true)
        } else {
          result.success(false)
        }
      }
      "setCallback" -> {
        // The !! operators make enabled, devicePointer and label required; if one is missing, the
        // call throws before anything is registered.
        val enabled = call.argument<Boolean>("enabled")!!
        val devicePointer = call.argument<Any>("devicePointer")!!
        // Dart ints may arrive as Int or Long; events always carry the address as Long
        val address = when (devicePointer) {
          is Int -> devicePointer.toLong()
          is Long -> devicePointer
          else -> null
        }
        // handler is null only when devicePointer was neither Int nor Long, and in that case no
        // native callback is touched.
        val handler = toPointer(address)
        if (handler != null) {
          // Each label maps to one native setter; enabling passes a Kotlin lambda and disabling
          // passes null for the same device. An unknown label matches no branch and does nothing.
          when (call.argument<String>("label")!!) {
            "onEEGData" -> {
              if (enabled) {
                // Each EEG event is [address, {sequence_num, eeg_data}], where eeg_data holds
                // eeg_size floats read from the native pointer.
                CrimsonNative.cmsn_set_eeg_data_callback(handler) { _, eeg ->
                  // The samples are copied before the callback returns, as the SDK then reuses the
                  // native buffer.
                  val eeg_data = eeg.eeg_data.getFloatArray(0, eeg.eeg_size)
                  runOnMainThread {
                    eegEventSink?.success(
                      listOf(address, mapOf(
                        "sequence_num" to eeg.sequence_num,
                        "eeg_data" to eeg_data,
                      ))
                    )
                  }
                }
              } else {
                CrimsonNative.cmsn_set_eeg_data_callback(handler, null)
              }
            }
            "onSignalQualityWarning" -> {
              if (enabled) {
                // Unlike the other labels, this one sends no event; it asks Dart, over the method
                // channel, to run getLeadOffStatus for the reporting device id.
                CrimsonNative.cmsn_set_signal_quality_warning_callback(handler) { devid, severity ->
                  runOnMainThread { channel.invokeMethod("getLeadOffStatus", devid) }
                }
              } else {
                CrimsonNative.cmsn_set_signal_quality_warning_callback(handler, null)
              }
            }
            "onSocialEngagement" -> {
              if (enabled) {
                // The value is widened to Double so Dart receives a double; the meditation and
                // attention branches do the same.
                CrimsonNative.cmsn_set_social_engagement_callback(handler) { _, value ->
                  runOnMainThread { socialEventSink?.success(listOf(address, value.toDouble())) }
                }
              } else {
                CrimsonNative.cmsn_set_social_engagement_callback(handler, null)
              }
            }
            "onMeditation" -> {
              if (enabled) {
                CrimsonNative.cmsn_set_meditation_callback(handler) { _, value ->
                  runOnMainThread { meditationEventSink?.success(listOf(address, value.toDouble())) }
                }
              } else {
                CrimsonNative.cmsn_set_meditation_callback(handler, null)
              }
            }
            "onBrainWave" -> {
              if (enabled) {
                // Brain-wave events come from the SDK's EEG statistics callback and carry the six
                // values alpha, theta, delta, gamma, lowBeta and highBeta under keys of the same
                // names.
                CrimsonNative.cmsn_set_eeg_stats_callback(handler) { _, bws ->
                  runOnMainThread {
                    brainWaveEventSink?.success(
                      listOf(address, mapOf(
                        "alpha" to bws.alpha,
                        "theta" to bws.theta,
                        "delta" to bws.delta,
                        "gamma" to bws.gamma,
                        "lowBeta" to bws.lowBeta,
                        "highBeta" to bws.highBeta,
                      ))
                    )
                  }
                }
              } else {
                CrimsonNative.cmsn_set_eeg_stats_callback(handler, null)
              }
            }
            "onOrientationChange" -> {
              if (enabled) {
                // The orientation value is sent as the SDK gives it, without conversion.
                CrimsonNative.cmsn_set_orientation_change_callback(handler) { _, o ->
                  runOnMainThread { orientationEventSink?.success(listOf(address, o)) }
                }
              } else {
                CrimsonNative.cmsn_set_orientation_change_callback(handler, null)
              }
            }
            "onLeadOff" -> {
              if (enabled) {
                // Only the middle and right readings are sent, as center and side, and the log
                // line prints the same two.
                CrimsonNative.cmsn_set_lead_off_status_callback(handler) { devid, left, middle, right ->
                  log("[$devid], center=$middle, side=$right")
                  runOnMainThread {
                    leadOffEventSink?.success(listOf(address, mapOf(
                      "side" to right,
                      "center" to middle,
                    )))
                  }
                }
              } else {
                CrimsonNative.cmsn_set_lead_off_status_callback(handler, null)
              }
            }
            "onAttention" -> {
              if (enabled) {
                // The log line runs on the thread that called the callback; only the send is
                // posted.
                CrimsonNative.cmsn_set_attention_callback(handler) { deviceId, attention ->
                  log("[${deviceId}] attention=$attention")
                  runOnMainThread { attentionEventSink?.success(listOf(address, attention.toDouble())) }
                }
              } else {
                CrimsonNative.cmsn_set_attention_callback(handler, null)
              }
            }
            "onIMUData" -> {
              if (enabled) {
                CrimsonNative.cmsn_set_imu_data_callback(h = handler) { _, imu ->
                  // acc
                  val acc = imu.acc_data
                  // The IMU data is read here, before the callback returns and the SDK reuses the
                  // native buffers; only the send is posted to the main thread.
                  val acc_array = imu.acc_data.data.toArray(acc.size)
                  // Splits the points into per-axis lists of equal length: points (1,2,3) and
                  // (4,5,6) give x=[1,4], y=[2,5] and z=[3,6]. The cast is needed because toArray
                  // returns the base Structure type.
                  val ax = acc_array.map{ (it as Point3D).x }
                  val ay = acc_array.map{ (it as Point3D).y }
                  val az = acc_array.map{ (it as Point3D).z }
                  // gyro
                  val gyro = imu.gyro_data
                  val gyro_array = imu.gyro_data.data.toArray(gyro.size)
                  val gx = gyro_array.map{ (it as Point3D).x }
                  val gy = gyro_array.map{ (it as Point3D).y }
                  val gz = gyro_array.map{ (it as Point3D).z }
                  // euler
                  imu.euler_angle_data?.let {
                    // Yaw, pitch and roll each hold size floats and are copied before posting,
                    // like the axis lists.
                    val yaw = it.yaw.getFloatArray(0, it.size)
                    val pitch = it.pitch.getFloatArray(0, it.size)
                    val roll = it.roll.getFloatArray(0, it.size)

                    // runOnMainThread returns Unit, so let yields a non-null value and the
                    // fallback after ?: runs only when euler_angle_data is null. That event has
                    // the same shape but no eulerAngle entry.
                    runOnMainThread {
                      // Both event shapes take sequence_num from the accelerometer block.
                      imuEventSink?.success(
                        listOf(address, mapOf(
                          "sequence_num" to imu.acc_data.sequence_num,
                          "acc" to mapOf(
                            "x" to ax,
                            "y" to ay,
                            "z" to az,
                          ),
                          "gyro" to mapOf(
                            "x" to gx,
                            "y" to gy,
                            "z" to gz,
                          ),
                          "eulerAngle" to mapOf(
                            "yaw" to yaw,
                            "pitch" to pitch,
                            "roll" to roll,
                          ),
                        ))
                      )
                    }
                  } ?: runOnMainThread {
                    imuEventSink?.success(
                      listOf(address, mapOf(
                        "sequence_num" to imu.acc_data.sequence_num,
                        "acc" to mapOf(
                          "x" to ax,
                          "y" to ay,
                          "z" to az,
                        ),
                        "gyro" to mapOf(
                          "x" to gx,
                          "y" to gy,
                          "z" to gz,
                        ),
                      ))
                    )
                  }
                }
              } else {
                CrimsonNative.cmsn_set_imu_data_callback(h = handler, callback = null)
              }
            }
            "onContactStateChange" -> {
              if (enabled) {
                // Enabling first posts the current contact state, queried on the main thread when
                // the post runs, so a listener gets a value before any change arrives; the change
                // callback is registered right after.
                runOnMainThread {
                  contactStateEventSink?.success(
                    listOf(address,
                        CrimsonNative.cmsn_get_contact_state(handle = handler))
                  )
                }
                // In this branch the log line also runs on the main thread, inside the post.
                CrimsonNative.cmsn_set_contact_state_change_callback(handler) { devid, state ->
                  runOnMainThread {
                    log("[${devid}] state=${state}")
                    contactStateEventSink?.success(listOf(address, state))
                  }
                }
              } else {
                // Disabling clears the callback and sends nothing to the listener.
                CrimsonNative.cmsn_set_contact_state_change_callback(handler, null)
              }
            }
          }
        }
        // Answers true for every setCallback that got past the argument reads, whether or not a
        // label matched or the address was usable.
        result.success(true)
      }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The method handler and the log callback are removed; the event channel handlers and the
    // device callbacks registered above stay in place.
    channel.setMethodCallHandler(null)
    CrimsonNative.cmsn_set_log_callback(null)
  }
}
