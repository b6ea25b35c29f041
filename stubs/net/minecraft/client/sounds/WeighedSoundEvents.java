// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.WeighedSoundEvents: the sounds registered under one sound id.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final String subtitle;
    private final List<Sound> list = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    /** addSound */
    public void m_120451_(Sound sound) { list.add(sound); }
    /** getWeight */
    public int m_7789_() { return list.stream().mapToInt(Sound::m_7789_).sum(); }

    /** Host: the sounds added, and the id. */
    public List<Sound> sounds() { return list; }
    public ResourceLocation location() { return location; }
    public String subtitle() { return subtitle; }
}
