package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * EEG data of a Focus1 device.
 */
public interface FusiEEGDataCallback extends Callback {
    /**
     * ByReference makes JNA read the struct through a pointer, not by value.
     */
    void invoke(String id, FusiEEGData.ByReference data);
}
