// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.Sound: one sound file (or event) of a sounds.json entry.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    public enum Type { FILE, SOUND_EVENT }

    private final ResourceLocation location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final Type type;
    private final boolean stream;
    private final boolean preload;
    private final int attenuationDistance;

    public Sound(String location, SampledFloat volume, SampledFloat pitch, int weight, Type type,
                 boolean stream, boolean preload, int attenuationDistance) {
        this.location = new ResourceLocation(location);
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.preload = preload;
        this.attenuationDistance = attenuationDistance;
    }

    public ResourceLocation m_119787_() { return location; } // getLocation
    public int m_7789_() { return weight; }                 // getWeight
    /** Host: the rest of what was given. */
    public Type type() { return type; }
    public boolean stream() { return stream; }
    public SampledFloat volume() { return volume; }
    public SampledFloat pitch() { return pitch; }
    public boolean preload() { return preload; }
    public int attenuationDistance() { return attenuationDistance; }
    @Override public String toString() { return "Sound[" + location + "]"; }
}
