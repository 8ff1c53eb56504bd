package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * Connectivity of a Focus1 device, as a HeadbandConnectivity ordinal.
 */
public interface FusiConnectivityCallback extends Callback {
    /**
     * Reordering HeadbandConnectivity changes what each state number means.
     */
    void invoke(String id, int state);
}
