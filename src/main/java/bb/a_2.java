package bb;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * EEG data from the Focus1 native library: size doubles at data.
 */
public class a_2 extends Structure {
    public Pointer data;
    public int size;

    @Override
    public List getFieldOrder() {
        return Arrays.asList("data", "size");
    }

    public static class a_3 extends a_2 implements Structure.ByReference {
    }
}
