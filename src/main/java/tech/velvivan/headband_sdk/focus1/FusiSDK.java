/*
 * Binds the native fusisdk library through JNA: each method calls the C function with the same
 * name. Device functions take the opaque Pointer that fusi_device_create returns, and callback
 * setters take Java callback objects.
 */
package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface FusiSDK extends Library {
    /**
     * Loaded once when the interface is first used; a missing native library fails here and
     * prevents every call.
     */
    FusiSDK shared = Native.load("fusisdk", FusiSDK.class);

    Pointer fusi_device_create(FusiDeviceInfo.ByValue deviceInfo);

    int fusi_connect(Pointer device, FusiConnectivityCallback callback, int ms);

    int fusi_disconnect(Pointer device);

    String get_firmware_info(Pointer device);

    String get_firmware_version(Pointer device);

    double get_battery_level(Pointer device);

    int is_charging(Pointer device);

    int get_device_mode(Pointer device);

    double get_alpha_peak(Pointer device);

    int get_device_orientation(Pointer device);

    int get_device_contact_state(Pointer device);

    void set_impedance_test_enabled(Pointer device, int isEnabled);

    int is_impedance_test_enabled(Pointer device);

    /**
     * Passing null for the callback unregisters it, which is how removeDelegate detaches a device.
     */
    int set_device_connection_callback(Pointer device, FusiConnectivityCallback callback);

    int set_device_contact_state_callback(Pointer device, FusiContactStateCallback callback);

    int set_attention_callback(Pointer device, FusiAttentionCallback callback);

    int set_meditation_callback(Pointer device, FusiMeditationCallback callback);

    int set_eeg_data_callback(Pointer device, FusiEEGDataCallback callback);

    int set_eeg_stats_callback(Pointer device, FusiEEGStatsCallback callback);

    int set_powerband_noise_callback(Pointer device, FusiPowerbandNoiseCallback callback);

    int set_error_callback(Pointer device, FusiErrorCallback callback);

    int fusi_set_forehead_led_color(Pointer device, int rgb);
}
