package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * Power-band noise warning of a Focus1 device.
 */
public interface FusiPowerbandNoiseCallback extends Callback {
    /**
     * This carries no value; the signal_quality stream gets true for each call.
     */
    void invoke(String id);
}
