/*
 * A JNA structure that the Focus1 native library fills with six EEG band values as doubles.
 */
package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * EEG band statistics from the Focus1 native library.
 */
public class FusiEEGStats extends Structure {
    public double alpha;
    public double theta;
    public double delta;
    public double gamma;
    public double lowBeta;
    public double highBeta;

    @Override
    public List getFieldOrder() {
        // The order must match the native struct, because JNA lays out fields in exactly this
        // order.
        return Arrays.asList("alpha", "theta", "delta", "gamma", "lowBeta", "highBeta");
    }

    public static class ByReference extends FusiEEGStats implements Structure.ByReference {
    }
}
