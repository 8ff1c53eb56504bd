package bb;

import com.sun.jna.Callback;

/**
 * Contact state of a Focus1 device, as a HeadbandContactState ordinal.
 */
public interface f_2 extends Callback {
    void invoke(String id, int state);
}
