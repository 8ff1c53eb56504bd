package bb;

import com.sun.jna.Callback;

/**
 * EEG data of a Focus1 device.
 */
public interface g_2 extends Callback {
    void invoke(String id, a_2.a_3 data);
}
