package bb;

import com.sun.jna.Callback;

/**
 * Meditation value of a Focus1 device.
 */
public interface j_2 extends Callback {
    void invoke(String id, double value);
}
