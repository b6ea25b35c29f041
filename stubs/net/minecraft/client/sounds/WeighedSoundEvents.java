// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.WeighedSoundEvents: the sounds registered under one sound id.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    public WeighedSoundEvents(ResourceLocation location, String subtitle) { }

    /** addSound */
    public void m_120451_(Sound sound) { }
}
