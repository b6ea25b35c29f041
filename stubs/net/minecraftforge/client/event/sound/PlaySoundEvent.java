// Stand-in for Forge 47's net.minecraftforge.client.event.sound.PlaySoundEvent: a sound about to play; listeners may replace or drop it.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance newSound) { this.sound = newSound; }
}
