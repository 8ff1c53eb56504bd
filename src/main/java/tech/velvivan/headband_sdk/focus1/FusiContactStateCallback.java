package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * Contact state of a Focus1 device, as a HeadbandContactState ordinal.
 */
public interface FusiContactStateCallback extends Callback {
    /**
     * Reordering HeadbandContactState's constants would shift the meaning of every reported state.
     */
    void invoke(String id, int state);
}
