// Stand-in for Minecraft 1.20.1's net.minecraft.util.valueproviders.ConstantFloat: always the same float.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class ConstantFloat implements SampledFloat {
    private final float value;

    private ConstantFloat(float value) { this.value = value; }

    /** of */
    public static ConstantFloat m_146458_(float value) { return new ConstantFloat(value); }
    public float m_146473_() { return value; } // getValue
    @Override public float m_214084_(RandomSource random) { return value; }
    @Override public String toString() { return Float.toString(value); }
}
