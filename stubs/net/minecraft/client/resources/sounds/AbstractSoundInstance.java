// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.AbstractSoundInstance: a sound's settings as fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundSource f_119571_;       // source
    protected final ResourceLocation f_119572_;  // location
    protected float f_119573_ = 1.0f;             // volume (the mod sets it by reflection)

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source) {
        this.f_119572_ = location;
        this.f_119571_ = source;
    }

    @Override public ResourceLocation m_7904_() { return f_119572_; }
    @Override public SoundSource m_8070_() { return f_119571_; }
    @Override public String toString() { return "SoundInstance[" + f_119572_ + "]"; }
}
