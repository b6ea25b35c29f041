// Stand-in for Minecraft 1.20.1's com.mojang.math.Axis: rotations about an axis (a small record instead of JOML's Quaternionf).
package com.mojang.math;

@FunctionalInterface
public interface Axis {
    record Rotation(float x, float y, float z, float radians) { }

    Axis f_252436_ = rad -> new Rotation(1, 0, 0, rad); // XP
    Axis f_252392_ = rad -> new Rotation(0, 1, 0, rad); // YP
    Axis f_252403_ = rad -> new Rotation(0, 0, 1, rad); // ZP

    Rotation m_252961_(float radians);                                                    // rotation
    default Rotation m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); } // rotationDegrees
}
