// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent: a named sound with its range.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
        this.newSystem = newSystem;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, 16.0f, false); }
    /** createFixedRangeEvent */
    public static SoundEvent m_262856_(ResourceLocation location, float range) { return new SoundEvent(location, range, true); }

    public ResourceLocation m_11660_() { return location; } // getLocation
    public float m_215668_(float volume) { return newSystem ? range : (volume > 1.0f ? 16.0f * volume : 16.0f); } // getRange
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
