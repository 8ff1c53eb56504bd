/*
 * JNA mapping of the device-identity struct passed to fusi_device_create; its Java strings are
 * marshalled to native C strings.
 */
package tech.velvivan.headband_sdk.focus1;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class FusiDeviceInfo extends Structure {
    public String mac;
    public String name;
    public String ip;

    @Override
    public List getFieldOrder() {
        return Arrays.asList("mac", "name", "ip");
    }

    public static class ByReference extends FusiDeviceInfo implements Structure.ByReference {
    }

    public static class ByValue extends FusiDeviceInfo implements Structure.ByValue {
    }
}
