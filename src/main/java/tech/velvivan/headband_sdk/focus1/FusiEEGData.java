package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * EEG data from the Focus1 native library: size doubles at data.
 */
public class FusiEEGData extends Structure {
    public Pointer data;
    public int size;

    @Override
    public List getFieldOrder() {
        // JNA lays the fields out in this order, which must match the native struct.
        return Arrays.asList("data", "size");
    }

    public static class ByReference extends FusiEEGData implements Structure.ByReference {
    }
}
