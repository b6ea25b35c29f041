/*
 * Registers extra sound events after the sound manager reloads. Every .wav or .ogg file directly
 * inside the game directory's witherstormmusic/resources/assets/witherstormmusic/sounds folder
 * becomes an event keyed witherstormmusic:<name>_music in the shadowed f_120348_ map. onReload
 * calls refreshSoundRegistry, which lists the folder and passes each matching path to
 * registerSoundFile. That method builds a one-entry WeighedSoundEvents and puts it into the map
 * unless the key is already present.
 */
package com.alvalia.witherstormmusic.mixin;

import com.alvalia.witherstormmusic.WitherStormMusic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.util.valueproviders.SampledFloat;
import net.minecraftforge.fml.loading.FMLPaths;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundManager.class)
public abstract class SoundManagerMixin {
    /**
     * Shadowed from SoundManager, so the put in registerSoundFile changes the manager's own map.
     */
    @Shadow private Map<ResourceLocation, WeighedSoundEvents> f_120348_; // soundsBySound

    // Inject at the end of the reload method
    @Inject(method = "reload", at = @At("RETURN"))
    private void onReload(CallbackInfo ci) {
        // Add a debug message to confirm this method is being called
        WitherStormMusic.LOGGER.debug("SoundManager reload detected, ensuring sounds are registered");

        // Re-register our sounds when the sound manager reloads
        refreshSoundRegistry();
    }

    private void refreshSoundRegistry() {
        try {
            // Get the witherstormmusic sounds directory
            Path resourcesDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/resources/assets/witherstormmusic/sounds");

            // A missing folder is a normal case: the method returns without logging and leaves the
            // map unchanged.
            if (!Files.exists(resourcesDir)) {
                return;
            }

            // Find all audio files
            try (Stream<Path> files = Files.list(resourcesDir)) {
                // Files.list is not recursive, so files in subfolders are ignored; the
                // try-with-resources closes the directory stream once forEach finishes.
                files
                        .filter(path -> {
                            // The whole path is lowercased only for the suffix test, so Theme.OGG
                            // also matches while the name passed on keeps its case.
                            String name = path.toString().toLowerCase();
                            return name.endsWith(".wav") || name.endsWith(".ogg");
                        })
                        .forEach(this::registerSoundFile);
            }

        } catch (Exception e) {
            // A failure while listing the folder is logged and swallowed, so the reload that
            // triggered this still returns normally.
            WitherStormMusic.LOGGER.error("Error refreshing sound registry", e);
        }
    }

    private void registerSoundFile(Path soundFile) {
        try {
            String fileName = soundFile.getFileName().toString();
            // The filter guarantees a dot, so this strips the extension: theme.ogg gives theme.
            String soundName = fileName.substring(0, fileName.lastIndexOf('.'));

            // Create resource location
            ResourceLocation soundLocation = new ResourceLocation("witherstormmusic", soundName);
            ResourceLocation musicLocation = new ResourceLocation("witherstormmusic", soundName + "_music");

            // Check if already registered
            if (f_120348_.containsKey(musicLocation)) {
                WitherStormMusic.LOGGER.debug("Sound already registered: {}", musicLocation);
                // An entry already under this key is left as it is, so running this again never
                // replaces it.
                return;
            }

            WitherStormMusic.LOGGER.debug("Registering dynamic sound: {}", musicLocation);

            // Create the Sound with all constructor parameters
            SampledFloat volume = ConstantFloat.m_146458_(1.0f);
            SampledFloat pitch = ConstantFloat.m_146458_(1.0f);

            // For theme.ogg the event key is witherstormmusic:theme_music, while this Sound points
            // at witherstormmusic:theme.
            Sound sound = new Sound(
                    "witherstormmusic:" + soundName,
                    volume,
                    pitch,
                    1,                    // weight
                    Sound.Type.FILE,      // type
                    true,                 // stream
                    false,                // preload
                    16                    // attenuationDistance
            );

            // Create WeighedSoundEvents for the music location
            WeighedSoundEvents soundEvents = new WeighedSoundEvents(musicLocation, null);

            // Add our sound to it
            soundEvents.m_120451_(sound);

            // Register it
            f_120348_.put(musicLocation, soundEvents);

            WitherStormMusic.LOGGER.debug("Successfully registered dynamic sound: {}", musicLocation);

        } catch (Exception e) {
            // Each file has its own catch: a file that fails is logged and forEach moves on to the
            // next one.
            WitherStormMusic.LOGGER.error("Error registering sound file: {}", soundFile, e);
        }
    }
}
