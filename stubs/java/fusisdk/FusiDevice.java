// Device side of the libfusisdk.so stand-in (stubs/fusisdk.c): what a Focus1 headband would do,
// for the example and the tests. Each call acts on the newest device created for that MAC.
package fusisdk;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface FusiDevice extends Library {
    FusiDevice headband = Native.load("fusisdk", FusiDevice.class);

    void device_set_battery_level(String mac, double level);

    void device_set_firmware_version(String mac, String version);

    void device_send_contact_state(String mac, int state);

    void device_send_attention(String mac, double value);

    void device_send_meditation(String mac, double value);

    void device_send_eeg_data(String mac, double[] data, int size);

    void device_send_eeg_stats(String mac, double alpha, double theta, double delta, double gamma,
                               double lowBeta, double highBeta);

    void device_send_powerband_noise(String mac);

    int device_led_color(String mac);

    int device_impedance_test_enabled(String mac);
}
