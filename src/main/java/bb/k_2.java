package bb;

import com.sun.jna.Callback;

/**
 * Power-band noise warning of a Focus1 device.
 */
public interface k_2 extends Callback {
    void invoke(String id);
}
