package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Callback;

/**
 * Meditation value of a Focus1 device.
 */
public interface FusiMeditationCallback extends Callback {
    /**
     * A value of 40.5 from the device reaches Dart as 40.5.
     */
    void invoke(String id, double value);
}
