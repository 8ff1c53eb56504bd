package bb;

import com.sun.jna.Callback;

/**
 * Connectivity of a Focus1 device, as a HeadbandConnectivity ordinal.
 */
public interface e_2 extends Callback {
    void invoke(String id, int state);
}
