// Stand-in for the Flutter engine's MethodChannel (a host program, not served here), on the
// stand-in BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.methodHandlers.remove(name);
        } else {
            messenger.methodHandlers.put(name, handler);
        }
    }

    /**
     * A call to Dart; it is dropped when Dart has no handler on this channel.
     */
    public void invokeMethod(String method, Object arguments) {
        MethodCallHandler dart = messenger.dartHandlers.get(name);
        if (dart != null) {
            // Arguments reach Dart unencoded here; Flutter encodes them with the channel's codec.
            dart.onMethodCall(new MethodCall(method, arguments), new BinaryMessenger.Reply());
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
