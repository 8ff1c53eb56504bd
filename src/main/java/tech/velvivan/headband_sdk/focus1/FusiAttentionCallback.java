package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * Attention value of a Focus1 device.
 */
public interface FusiAttentionCallback extends Callback {
    /**
     * Parameter types must match the native callback's, since JNA maps them by position.
     */
    void invoke(String id, double value);
}
