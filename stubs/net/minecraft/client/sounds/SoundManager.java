// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager: plays sounds (after Forge's PlaySoundEvent) and keeps the sound registry.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogManager.getLogger("SoundManager");
    /** registry: sounds by sound id (SoundManagerMixin shadows and fills it) */
    private Map<ResourceLocation, WeighedSoundEvents> f_120348_ = new ConcurrentHashMap<>();
    private final List<SoundInstance> active = new CopyOnWriteArrayList<>();

    /** play: Forge's PlaySoundEvent may replace or drop the sound first. */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance toPlay = event.getSound();
        if (toPlay == null) {
            LOGGER.debug("Sound {} dropped by PlaySoundEvent", sound.m_7904_());
            return;
        }
        active.add(toPlay);
    }

    public boolean m_120403_(SoundInstance sound) { return active.contains(sound); } // isActive
    public void m_120399_(SoundInstance sound) { active.remove(sound); }             // stop
    public WeighedSoundEvents m_120384_(ResourceLocation id) { return f_120348_.get(id); } // getSoundEvent

    /** reload: restarts the sound engine (stops what plays); SoundManagerMixin injects at its RETURN. */
    public void m_120407_() {
        active.clear();
        LOGGER.info("Sound engine reloaded ({} sound ids registered)", f_120348_.size());
    }

    /** Host: the sounds playing now. */
    public List<SoundInstance> active() { return new ArrayList<>(active); }
}
