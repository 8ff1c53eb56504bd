package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * EEG band statistics of a Focus1 device.
 */
public interface FusiEEGStatsCallback extends Callback {
    /**
     * ByReference: the native side passes a pointer to the stats struct.
     */
    void invoke(String id, FusiEEGStats.ByReference stats);
}
