package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * Error message of a Focus1 device.
 */
public interface FusiErrorCallback extends Callback {
    /**
     * JNA converts the native C string to a Java String with its default encoding.
     */
    void invoke(String id, String message);
}
