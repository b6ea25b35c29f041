// Stand-in for Minecraft 1.20.1's com.mojang.math.Axis: rotations about an axis, as JOML's Quaternionf.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad); // ZP

    Quaternionf m_252961_(float radians);                                                    // rotation
    default Quaternionf m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); } // rotationDegrees
}
