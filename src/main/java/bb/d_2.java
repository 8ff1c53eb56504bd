package bb;

import com.sun.jna.Callback;

/**
 * Attention value of a Focus1 device.
 */
public interface d_2 extends Callback {
    void invoke(String id, double value);
}
