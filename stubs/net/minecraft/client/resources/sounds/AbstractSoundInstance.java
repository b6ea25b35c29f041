// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.AbstractSoundInstance: a sound's settings as fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundSource f_119571_;       // source
    protected final ResourceLocation f_119572_;  // location
    protected float f_119573_ = 1.0f;             // volume (the mod sets it by reflection)
    protected float f_119574_ = 1.0f;             // pitch
    protected double f_119575_, f_119576_, f_119577_; // x, y, z
    protected boolean f_119578_;                  // looping
    protected int f_119579_;                      // delay
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;                  // relative
    protected final RandomSource f_119581_;       // random

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119572_ = location;
        this.f_119571_ = source;
        this.f_119581_ = random;
    }

    @Override public ResourceLocation m_7904_() { return f_119572_; }
    @Override public SoundSource m_8070_() { return f_119571_; }
    @Override public float m_7769_() { return f_119573_; }
    @Override public float m_7783_() { return f_119574_; }
    @Override public boolean m_7775_() { return f_119578_; }
    @Override public boolean m_7796_() { return f_119582_; }
    @Override public int m_7766_() { return f_119579_; }
    @Override public SoundInstance.Attenuation m_7438_() { return f_119580_; }
    @Override public double m_7772_() { return f_119575_; }
    @Override public double m_7780_() { return f_119576_; }
    @Override public double m_7778_() { return f_119577_; }
    @Override public String toString() { return "SoundInstance[" + f_119572_ + "]"; }
}
