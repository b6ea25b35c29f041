// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.SoundInstance: a sound to be played.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    ResourceLocation m_7904_();  // getLocation
    SoundSource m_8070_();       // getSource
    float m_7769_();             // getVolume
    float m_7783_();             // getPitch
    boolean m_7775_();           // isLooping
    boolean m_7796_();           // isRelative
    int m_7766_();               // getDelay
    Attenuation m_7438_();       // getAttenuation
    double m_7772_();            // getX
    double m_7780_();            // getY
    double m_7778_();            // getZ

    /** createUnseededRandom */
    static RandomSource m_235150_() { return RandomSource.m_216327_(); }
}
