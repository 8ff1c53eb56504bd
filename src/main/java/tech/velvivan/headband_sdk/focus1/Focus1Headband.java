/*
 * Wraps one native headband handle from the fusisdk library behind connect, disconnect and query
 * calls, and passes native events on to a Focus1HeadbandDelegate on the main thread. connect
 * creates or reuses a handle from a static map keyed by MAC, installs the Java callbacks through
 * setDelegate, then starts the native connection. disconnect clears those callbacks and drops the
 * map entry. The queries and setters reach the device only while its MAC is in that map; before
 * that they just log. The connectivity field changes only through the connection callback, which
 * native code, connect and disconnect all invoke.
 */
package tech.velvivan.headband_sdk.focus1;

import android.util.Log;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Map;

public class Focus1Headband {
    /**
     * Static, so every instance with the same MAC shares one native handle; the entry lives from
     * the first connect until disconnect removes it.
     */
    private static final Map<String, Pointer> devicesMap = new HashMap<>();

    final String mac;
    final String name;
    final String ip;
    Focus1HeadbandDelegate delegate;

    /**
     * Starts as DISCONNECTED so the first connect goes ahead; afterwards it is written only by the
     * connection callback.
     */
    private HeadbandConnectivity connectivity = HeadbandConnectivity.DISCONNECTED;
    private HeadbandContactState contactState = HeadbandContactState.NO_CONTACT;

    /**
     * JNA callbacks handed to native code must stay reachable from Java, so they are kept in
     * fields rather than locals and live as long as this object.
     */
    private FusiAttentionCallback onAttentionNativeCallback;
    private FusiConnectivityCallback onConnectionChangeNativeCallback;
    private FusiContactStateCallback onContactStateChangeNativeCallback;
    private FusiEEGDataCallback onEEGDataCallback;
    private FusiEEGStatsCallback onEEGStatsCallback;
    private FusiErrorCallback onErrorNativeCallback;
    private FusiMeditationCallback onMeditationNativeCallback;
    private FusiPowerbandNoiseCallback onSignalQualityWarningNativeCallback;

    Focus1Headband(String mac, String name, String ip, Focus1HeadbandDelegate delegate) {
        this.mac = mac;
        this.name = name;
        this.ip = ip;
        this.delegate = delegate;
    }

    void connect() {
        if (connectivity != HeadbandConnectivity.DISCONNECTED) {
            Log.i("Focus1", "Device already connected");
            // Re-reports the current state to the delegate; the callback is set here because
            // connectivity can only leave DISCONNECTED through it, and setDelegate creates it.
            onConnectionChangeNativeCallback.invoke(mac, connectivity.ordinal());
            return;
        }
        Pointer device;

        if (devicesMap.containsKey(mac)) {
            device = devicesMap.get(mac);
        } else {
            FusiDeviceInfo.ByValue fusiDeviceInfo = new FusiDeviceInfo.ByValue();
            fusiDeviceInfo.mac = mac;
            fusiDeviceInfo.name = name;
            fusiDeviceInfo.ip = ip;
            device = FusiSDK.shared.fusi_device_create(fusiDeviceInfo);
            devicesMap.put(mac, device);
            // This must follow the put, because setImpedanceTestEnabled looks the handle up in the
            // map and would only log otherwise.
            setImpedanceTestEnabled(true);
        }
        // Callbacks are installed before fusi_connect so early events reach the delegate; the
        // connection callback itself is handed to fusi_connect rather than registered by
        // setDelegate.
        setDelegate(device);
        Log.i("Focus1", "connecting...");
        FusiSDK.shared.fusi_connect(device, onConnectionChangeNativeCallback, 1);
    }

    void disconnect() {
        if (connectivity == HeadbandConnectivity.DISCONNECTED) {
            Log.i("Focus1", "Device is already disconnected...");
            // The callback exists only once connect has run.
            if (onConnectionChangeNativeCallback != null) {
                onConnectionChangeNativeCallback.invoke(mac, connectivity.ordinal());
            }
            return;
        }
        Log.i("Focus1", "disconnecting...");
        Pointer device = null;
        if (devicesMap.containsKey(mac)) {
            device = devicesMap.get(mac);
            FusiSDK.shared.fusi_disconnect(device);
        } else {
            Log.i("Focus1", "devicePointerMap already cleared this device");
        }
        // The state is set locally and reported at once, so the delegate sees DISCONNECTED without
        // waiting for native code to report it.
        connectivity = HeadbandConnectivity.DISCONNECTED;
        onConnectionChangeNativeCallback.invoke(mac, connectivity.ordinal());
        if (device != null) {
            removeDelegate(device);
        }
        // Dropping the entry makes the next connect create a fresh handle and enable the impedance
        // test again.
        devicesMap.remove(mac);
    }

    /**
     * Returns -1.0 when no handle is registered for this MAC, so callers can tell "not connected"
     * apart from a reading.
     */
    Double getBatteryLevel() {
        if (devicesMap.containsKey(mac)) {
            Pointer device = devicesMap.get(mac);
            double batteryLevel = FusiSDK.shared.get_battery_level(device);
            Log.i("Focus1", "getBatteryLevel=" + batteryLevel);
            return batteryLevel;
        } else {
            Log.i("Focus1", "FusiHeadband:Calling getBatteryLevel before connect");
            return -1.0;
        }
    }

    String getFirmwareVersion() {
        if (devicesMap.containsKey(mac)) {
            Pointer device = devicesMap.get(mac);
            return FusiSDK.shared.get_firmware_version(device);
        } else {
            Log.i("Focus1", "FusiHeadband:Calling getFirmwareVersion before connect");
            // An empty string signals that no handle is registered.
            return "";
        }
    }

    /**
     * Passing null unregisters every callback, including the connection callback that setDelegate
     * never registers itself.
     */
    void removeDelegate(Pointer device) {
        FusiSDK sdk = FusiSDK.shared;
        sdk.set_device_connection_callback(device, null);
        sdk.set_device_contact_state_callback(device, null);
        sdk.set_attention_callback(device, null);
        sdk.set_meditation_callback(device, null);
        sdk.set_eeg_data_callback(device, null);
        sdk.set_eeg_stats_callback(device, null);
        sdk.set_powerband_noise_callback(device, null);
        sdk.set_error_callback(device, null);
    }

    void setDelegate(Pointer device) {
        onConnectionChangeNativeCallback = (id, eHeadbandConnectivity) -> {
            // The native integer indexes the enum by declaration order, e.g. 1 maps to CONNECTED;
            // a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            connectivity = HeadbandConnectivity.values()[eHeadbandConnectivity];
            Log.i("Focus1", "OnConnectivityCallback=" + connectivity.name());
            if (delegate != null) {
                MainThreadHandler.run(() -> delegate.onConnectivityChanged(connectivity));
            }
        };

        onContactStateChangeNativeCallback = (id, eDeviceContactState) -> {
            // Same mapping by declaration order, e.g. 0 maps to CONTACT.
            contactState = HeadbandContactState.values()[eDeviceContactState];
            Log.i("Focus1", "OnContactStateCallback=" + contactState.name());
            if (delegate != null) {
                MainThreadHandler.run(() -> delegate.onContactStateChange(contactState));
            }
        };

        onAttentionNativeCallback = (id, value) -> {
            Log.i("Focus1", "OnAttentionCallback=" + value);
            if (delegate != null) {
                MainThreadHandler.run(() -> delegate.onAttention(value));
            }
        };

        onMeditationNativeCallback = (id, value) -> {
            Log.i("Focus1", "OnMeditationCallback=" + value);
            if (delegate != null) {
                MainThreadHandler.run(() -> delegate.onMeditation(value));
            }
        };

        onEEGDataCallback = (id, value) -> {
            Log.i("Focus1", "onEEGDataCallback");
            // The SDK reuses its buffer once this returns, so the samples are copied first.
            FusiEEGData.ByReference samples = new FusiEEGData.ByReference();
            samples.size = value.size;
            // JNA's Memory rejects a size of zero, so an empty batch still allocates one double; a
            // batch of 256 samples allocates 2048 bytes.
            samples.data = new Memory(Math.max(value.size, 1) * Double.BYTES);
            samples.data.write(0, value.data.getDoubleArray(0, value.size), 0, value.size);
            MainThreadHandler.run(() -> delegate.onEEGData(samples));
        };

        onEEGStatsCallback =
                (id, value) -> {
                    Log.i("Focus1", "onEEGStatsCallback");
                    MainThreadHandler.run(() -> delegate.onEEGStats(value));
        };

        onSignalQualityWarningNativeCallback = (id) -> {
            Log.i("Focus1", "OnSignalQualityWarningCallback");
            MainThreadHandler.run(delegate::onSignalQualityWarning);
        };

        // Errors are only logged and never forwarded to the delegate.
        onErrorNativeCallback = (id, error) -> {
            Log.i("Focus1", "OnErrorCallback=" + error);
        };

        FusiSDK sdk = FusiSDK.shared;
        sdk.set_device_contact_state_callback(device, onContactStateChangeNativeCallback);
        sdk.set_attention_callback(device, onAttentionNativeCallback);
        sdk.set_meditation_callback(device, onMeditationNativeCallback);
        sdk.set_eeg_data_callback(device, onEEGDataCallback);
        sdk.set_eeg_stats_callback(device, onEEGStatsCallback);
        sdk.set_powerband_noise_callback(device, onSignalQualityWarningNativeCallback);
        sdk.set_error_callback(device, onErrorNativeCallback);
    }

    public void setImpedanceTestEnabled(boolean isEnabled) {
        if (devicesMap.containsKey(mac)) {
            Pointer device = devicesMap.get(mac);
            FusiSDK.shared.set_impedance_test_enabled(device, isEnabled ? 1 : 0);
        } else {
            Log.i("Focus1", "FusiHeadband:Calling setImpedanceTestEnabled before connect");
        }
    }

    void setLEDColor(int r, int g, int b) {
        if (devicesMap.containsKey(mac)) {
            Log.d("Focus1", "setLEDColor");
            Pointer device = devicesMap.get(mac);
            // r, g, b go into the upper three bytes; the lowest byte stays zero
            int rgbValue = r << 24 | g << 16 | b << 8;
            // For example, r=1, g=2, b=3 packs to 0x01020300.
            FusiSDK.shared.fusi_set_forehead_led_color(device, rgbValue);
        } else {
            Log.i("Focus1", "setLEDColor, devicePointerMap not found device");
        }
    }
}
