// Stand-in for the Crimson SDK's JNA bridge (the headband maker's own code, not to be had): one
// IMU sample; Structure.toArray(size) on the first gives the samples that follow it in memory.
package tech.velvivan.crimsonjna.bridge

import com.sun.jna.Structure

@Structure.FieldOrder("x", "y", "z")
class Point3D : Structure() {
    @JvmField var x = 0f
    @JvmField var y = 0f
    @JvmField var z = 0f
}
