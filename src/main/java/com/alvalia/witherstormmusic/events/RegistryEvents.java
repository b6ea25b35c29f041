package com.alvalia.witherstormmusic.events;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.gui.hub.MusicHubKeyHandler;
import com.alvalia.witherstormmusic.util.ResourcePackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RegistryEvents {

    // DeferredRegister for the static sound events
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS, "witherstormmusic");

    // Hardcoded sound events
    public static final RegistryObject<SoundEvent> PHASE_1_3_MUSIC = registerSoundEvent("phase_1_3_music");
    public static final RegistryObject<SoundEvent> PHASE_4_5_MUSIC = registerSoundEvent("phase_4_5_music");
    public static final RegistryObject<SoundEvent> PHASE_6_7_MUSIC = registerSoundEvent("phase_6_7_music");
    public static final RegistryObject<SoundEvent> FORMIDIBOMB_MUSIC = registerSoundEvent("formidibomb_music");
    public static final RegistryObject<SoundEvent> SYMBIONT_MUSIC = registerSoundEvent("symbiont_music");
    public static final RegistryObject<SoundEvent> BOWELS_MUSIC = registerSoundEvent("bowels_music");
    public static final RegistryObject<SoundEvent> COMMAND_BLOCK_MUSIC = registerSoundEvent("command_block_music");
    public static final RegistryObject<SoundEvent> REVIVAL_MUSIC = registerSoundEvent("revival_music");

    // Dynamic sound events
    private static final Map<String, RegistryObject<SoundEvent>> DYNAMIC_SOUND_EVENTS = new HashMap<>();

    // Map to connect music types to standard sound events
    private static final Map<String, RegistryObject<SoundEvent>> MUSIC_TYPE_TO_SOUND = new HashMap<>();

    static {
        // Build the mapping between music types and sound events
        MUSIC_TYPE_TO_SOUND.put("phase1_3", PHASE_1_3_MUSIC);
        MUSIC_TYPE_TO_SOUND.put("phase4_5", PHASE_4_5_MUSIC);
        MUSIC_TYPE_TO_SOUND.put("phase6_7", PHASE_6_7_MUSIC);
        MUSIC_TYPE_TO_SOUND.put("formidibomb", FORMIDIBOMB_MUSIC);
        MUSIC_TYPE_TO_SOUND.put("symbiont", SYMBIONT_MUSIC);
        MUSIC_TYPE_TO_SOUND.put("bowels", BOWELS_MUSIC);
        MUSIC_TYPE_TO_SOUND.put("command_block", COMMAND_BLOCK_MUSIC);
        MUSIC_TYPE_TO_SOUND.put("revival", REVIVAL_MUSIC);
    }

    private static RegistryObject<SoundEvent> registerSoundEvent(String name) {
        ResourceLocation resourceLocation = new ResourceLocation("witherstormmusic", name);
        WitherStormMusic.LOGGER.debug("Registering sound event: {}", resourceLocation);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262856_(resourceLocation, 16.0f));
    }

    /**
     * Gets the standard sound event for a specific music type
     */
    public static RegistryObject<SoundEvent> getSoundEventForMusicType(String musicType) {
        return MUSIC_TYPE_TO_SOUND.get(musicType);
    }

    /**
     * Gets the correct sound location for a music type, either from the pack
     * manager or fallback to direct resource lookup
     */
    public static ResourceLocation getSoundLocation(String musicType) {
        // First try to get dynamic sound location from pack
        ResourceLocation dynamicLocation = ResourcePackManager.getSoundLocation(musicType);

        // If it's valid, use it
        if (dynamicLocation != null && isValidSoundEvent(dynamicLocation)) {
            WitherStormMusic.LOGGER.debug("Using dynamic sound location: {}", dynamicLocation);
            return dynamicLocation;
        }

        // Next try the mapped standard sound event location
        RegistryObject<SoundEvent> soundEvent = getSoundEventForMusicType(musicType);
        if (soundEvent != null && soundEvent.isPresent()) {
            WitherStormMusic.LOGGER.debug("Found sound event for {}: {}", musicType, soundEvent.getId());
            return soundEvent.getId();
        }

        // Last resort: construct direct location
        ResourceLocation directLocation = new ResourceLocation("witherstormmusic", musicType + "_music");
        WitherStormMusic.LOGGER.debug("Falling back to direct location: {}", directLocation);
        return directLocation;
    }

    /**
     * Checks if a sound event with the given location is known to the sound
     * manager
     */
    private static boolean isValidSoundEvent(ResourceLocation location) {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null || minecraft.m_91106_() == null) {
                return false;
            }

            return minecraft.m_91106_().m_120384_(location) != null;
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Error checking sound event: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Returns a list of all registered sound event names for debugging
     * purposes
     */
    public static List<String> getRegisteredSoundNames() {
        List<String> result = new ArrayList<>();

        // Add static sound events
        for (Map.Entry<String, RegistryObject<SoundEvent>> entry : MUSIC_TYPE_TO_SOUND.entrySet()) {
            result.add(entry.getKey() + ": " + entry.getValue().getId());
        }

        // Add dynamic sound events
        for (Map.Entry<String, RegistryObject<SoundEvent>> entry : DYNAMIC_SOUND_EVENTS.entrySet()) {
            result.add(entry.getKey() + " (dynamic): " + entry.getValue().getId());
        }

        return result;
    }

    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
        WitherStormMusic.LOGGER.debug("Registered sound events to event bus");
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Register our key mappings here
        MusicHubKeyHandler.registerKeyMappings(event);
    }
}
