package bb;

import com.sun.jna.Callback;

/**
 * EEG band statistics of a Focus1 device.
 */
public interface h_2 extends Callback {
    void invoke(String id, b_2.a_2 stats);
}
