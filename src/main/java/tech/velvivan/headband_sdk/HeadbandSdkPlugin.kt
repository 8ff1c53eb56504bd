/*
 * Receives calls from Dart on one method channel and stores each value into FlutterGlobalHeadband,
 * or passes feedback text to HeadbandConfig.feedbackCallback, replying with an empty string or
 * notImplemented. On attach it builds the Focus1 and Crimson sub-plugins once per instance and
 * forwards every engine attach and detach to them. The channel handler is set on attach and
 * cleared on detach.
 */
package tech.velvivan.headband_sdk

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import tech.velvivan.headband_sdk.crimson.CrimsonPlugin
import tech.velvivan.headband_sdk.focus1.Focus1Plugin

class HeadbandSdkPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// Its handler is set when the plugin is attached to the Flutter Engine and cleared
  /// when the plugin is detached from it
  companion object {
    /**
     * Held in the companion, so every instance shares it and each attach replaces it; reading it
     * before the first attach throws.
     */
    lateinit var channel : MethodChannel
  }

  private lateinit var crimsonPlugin: CrimsonPlugin
  private lateinit var focus1Plugin: Focus1Plugin
  /**
   * Filled only on the first attach; the order focus1 then crimson is the order of attach and
   * detach forwarding.
   */
  private val plugins: MutableList<FlutterPlugin> = mutableListOf()

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tech.velvivan.flutter_headband_sdk/headband")
    channel.setMethodCallHandler(this)

    // Keeps a re-attach of the same instance from adding the sub-plugins twice.
    if (plugins.isEmpty()) {
      if (!::focus1Plugin.isInitialized) {
        focus1Plugin = Focus1Plugin()
      }
      if (!::crimsonPlugin.isInitialized) {
        crimsonPlugin = CrimsonPlugin()
      }


      plugins.addAll(
        listOf(
          focus1Plugin,
          crimsonPlugin,
        )
      )

    }

    plugins.forEach {
      it.onAttachedToEngine(flutterPluginBinding)
    }
  }


  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    // The list is not cleared, so a later attach reuses the same sub-plugin objects.
    plugins.forEach {
      it.onDetachedFromEngine(binding)
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    println(call.method)
    println(call.arguments)

    when (call.method) {
      "setMeditation" -> {
        // The argument must arrive as a Double or the cast throws before any result is sent; the
        // same holds for the other casts.
        FlutterGlobalHeadband.setMeditation(call.arguments as Double)
        result.success("")
      }
      "setSocialEngagement" -> {
        FlutterGlobalHeadband.setSocialEngagement(call.arguments as Double)
        result.success("")
      }
      "setAttention" -> {
        FlutterGlobalHeadband.setAttention(call.arguments as Double)
        result.success("")
      }
      "setBatteryLevel" -> {
        FlutterGlobalHeadband.batteryLevel = call.arguments as Int
        result.success("")
      }
      "setState" -> {
        // fromInt throws for a code with no matching state, such as 7.
        FlutterGlobalHeadband.state = HeadbandState.fromInt(call.arguments as Int)
        result.success("")
      }
      "setId" -> {
        FlutterGlobalHeadband.id = call.arguments as String
        result.success("")
      }
      "setSerialNumber" -> {
        FlutterGlobalHeadband.serialNumber = call.arguments as String
        result.success("")
      }
      "setName" -> {
        FlutterGlobalHeadband.name = call.arguments as String
        result.success("")
      }
      "setType" -> {
        FlutterGlobalHeadband.type = HeadbandType.fromInt(call.arguments as Int)
        result.success("")
      }
      "setFirmwareRevision" -> {
        FlutterGlobalHeadband.firmwareRevision = call.arguments as String
        result.success("")
      }
      "submitFeedback" -> {
        // Passes the feedback text to HeadbandConfig.feedbackCallback.
        HeadbandConfig.feedbackCallback(call.arguments as String)
        result.success("")
      }
      else -> result.notImplemented()
    }
  }

}
