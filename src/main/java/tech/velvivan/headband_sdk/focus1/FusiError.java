/*
 * JNA mapping of a native error struct holding a numeric code and a message string, with
 * by-reference and by-value variants.
 */
package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

class FusiError extends Structure {
    public int code;
    public String message;

    @Override
    public List getFieldOrder() {
        return Arrays.asList("code", "message");
    }

    public static class ByReference extends FusiError implements Structure.ByReference {
    }

    public static class ByValue extends FusiError implements Structure.ByValue {
    }
}
