// Stand-in for the Flutter engine's BinaryMessenger (a host program, not served here). It joins
// channels by name inside this process, with no codec: the plug-in's channels register their
// handlers here, and the engine's side (the example, the tests) plays Dart through send, listen,
// cancel and onDart.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    public boolean hasHandler(String channel) {
        return methodHandlers.containsKey(channel) || streamHandlers.containsKey(channel);
    }

    /**
     * Dart's call on a channel; a handler that throws fails the call, as the engine does.
     */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            // Flutter reports e.getMessage() as the message; this stub gives String.valueOf(e),
            // which also names the exception class, and no details.
            reply.error("error", String.valueOf(e), null);
        }
        return reply;
    }

    public void listen(String channel, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(null, events);
    }

    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel(null);
    }

    /**
     * Dart's handler for the calls that the plug-in makes with invokeMethod on this channel.
     */
    public void onDart(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /**
     * What a Result received: success with its value, error with its code and message, or
     * notImplemented.
     */
    public static class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return value == null ? kind : kind + " " + value;
        }
    }
}
