package bb;

import com.sun.jna.Callback;

/**
 * Error message of a Focus1 device.
 */
public interface i_2 extends Callback {
    void invoke(String id, String message);
}
