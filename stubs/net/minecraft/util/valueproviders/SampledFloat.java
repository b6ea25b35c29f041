// Stand-in for Minecraft 1.20.1's net.minecraft.util.valueproviders.SampledFloat: a float drawn from a random source.
package net.minecraft.util.valueproviders;

public interface SampledFloat {
}
