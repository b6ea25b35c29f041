// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.Sound: one sound file (or event) of a sounds.json entry.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    public enum Type { FILE, SOUND_EVENT }

    private final ResourceLocation location;

    public Sound(String location, SampledFloat volume, SampledFloat pitch, int weight, Type type,
                 boolean stream, boolean preload, int attenuationDistance) {
        this.location = new ResourceLocation(location);
    }

    @Override public String toString() { return "Sound[" + location + "]"; }
}
