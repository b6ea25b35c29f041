/*
 * Builds a client-side Forge configuration spec with general settings, one section per music
 * context and an advanced section, and exposes the typed value handles and the finished spec as
 * static singletons. The static initializer runs the ClientConfig constructor once against a fresh
 * builder, so CLIENT's handles and CLIENT_SPEC always describe the same keys. loadConfig can bind
 * a spec to a file on disk, creating parent directories and writing the file when it is absent.
 * Two mod-bus handlers act only on events for CLIENT_SPEC: loading refreshes the log level, and
 * reloading forces a MusicManager update.
 */
package com.alvalia.witherstormmusic.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.audio.MusicManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration handler for Wither Storm Music Mod
 * All config values go in ClientConfig class below
 */
@Mod.EventBusSubscriber(modid = "witherstormmusic", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MusicConfig {
    
    /**
     * Holds the value handles; reading one returns whatever the config bound to CLIENT_SPEC
     * currently contains for that key.
     */
    public static final ClientConfig CLIENT;
    /**
     * The spec used to register, bind, save and identify this configuration; the event handlers
     * below compare against it by reference.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    
    static {
        // configure passes the builder to the ClientConfig constructor and then builds the spec,
        // so the handles (left) are created by the same push/define calls that shape the spec
        // (right); creating them on separate builders would leave the handles tied to a different
        // spec.
        final Pair<ClientConfig, ForgeConfigSpec> clientPair = new ForgeConfigSpec.Builder().configure(ClientConfig::new);
        CLIENT = clientPair.getLeft();
        CLIENT_SPEC = clientPair.getRight();
    }
    
    /**
     * Every field is assigned exactly once in the constructor. Sections reuse the key names
     * enabled, url, volume and range, so a value is identified by its section path, for example
     * phase1To3.url versus phase4To5.url.
     */
    public static class ClientConfig {
        // General settings
        public final ForgeConfigSpec.BooleanValue enableMod;
        public final ForgeConfigSpec.BooleanValue showToasts;
        public final ForgeConfigSpec.DoubleValue defaultVolume;
        public final ForgeConfigSpec.IntValue fadeInTime;
        public final ForgeConfigSpec.IntValue fadeOutTime;
        public final ForgeConfigSpec.BooleanValue resumeMusic;
        public final ForgeConfigSpec.BooleanValue disableVanillaMusic;
        public final ForgeConfigSpec.BooleanValue showNowPlayingOverlay;
        public final ForgeConfigSpec.BooleanValue preemptiveDownloads;
        public final ForgeConfigSpec.BooleanValue enableDistanceFading;
        public final ForgeConfigSpec.DoubleValue fadeStartDistance;
        
        // Phase 1-3 config
        public final ForgeConfigSpec.BooleanValue phase1To3Enabled;
        /**
         * define with a String default yields an untyped-range ConfigValue, so any string is
         * accepted and nothing here checks that it is a URL.
         */
        public final ForgeConfigSpec.ConfigValue<String> phase1To3Url;
        public final ForgeConfigSpec.DoubleValue phase1To3Volume;
        /**
         * Range handles exist only for the three phase sections; the formidibomb, symbiont, bowels
         * and commandBlock sections define no range key.
         */
        public final ForgeConfigSpec.IntValue phase1To3Range;
        
        // Phase 4-5 config
        public final ForgeConfigSpec.BooleanValue phase4To5Enabled;
        public final ForgeConfigSpec.ConfigValue<String> phase4To5Url;
        public final ForgeConfigSpec.DoubleValue phase4To5Volume;
        public final ForgeConfigSpec.IntValue phase4To5Range;
        
        // Phase 6-7 config
        public final ForgeConfigSpec.BooleanValue phase6To7Enabled;
        public final ForgeConfigSpec.ConfigValue<String> phase6To7Url;
        public final ForgeConfigSpec.DoubleValue phase6To7Volume;
        public final ForgeConfigSpec.IntValue phase6To7Range;
        
        // Formidibomb config
        public final ForgeConfigSpec.BooleanValue formidibombEnabled;
        public final ForgeConfigSpec.ConfigValue<String> formidibombUrl;
        public final ForgeConfigSpec.DoubleValue formidibombVolume;
        
        // Symbiont config
        public final ForgeConfigSpec.BooleanValue symbiontEnabled;
        public final ForgeConfigSpec.ConfigValue<String> symbiontUrl;
        public final ForgeConfigSpec.DoubleValue symbiontVolume;
        
        // Bowels config
        public final ForgeConfigSpec.BooleanValue bowelsEnabled;
        public final ForgeConfigSpec.ConfigValue<String> bowelsUrl;
        public final ForgeConfigSpec.DoubleValue bowelsVolume;
        
        // Command Block config
        public final ForgeConfigSpec.BooleanValue commandBlockEnabled;
        public final ForgeConfigSpec.ConfigValue<String> commandBlockUrl;
        public final ForgeConfigSpec.DoubleValue commandBlockVolume;
        
        // Advanced options
        public final ForgeConfigSpec.BooleanValue useYtDlp;
        public final ForgeConfigSpec.IntValue downloadTimeout;
        public final ForgeConfigSpec.BooleanValue checkManualFiles;
        public final ForgeConfigSpec.BooleanValue debugMode;
        public final ForgeConfigSpec.BooleanValue useDirectAudio;
        
        /**
         * The order of calls sets the file layout: push opens a section, each pop().push(...)
         * closes the current one and opens the next, and the final pop returns to the root. Adding
         * a section means adding it to this chain.
         */
        public ClientConfig(ForgeConfigSpec.Builder builder) {
            builder.comment("Wither Storm Music Mod Settings").push("general");
            
            enableMod = builder
                .comment("Enable the Wither Storm Music mod")
                .define("enableMod", true);
                
            showToasts = builder
                .comment("Show toast notifications for music changes and downloads")
                .define("showToasts", true);
                
            showNowPlayingOverlay = builder
                .comment("Show a GUI overlay indicating what music is currently playing")
                .define("showNowPlayingOverlay", true);
                
            // defineInRange stores the bounds in the spec, so a stored value outside 0.0 to 1.0 is
            // not accepted as valid for this key.
            defaultVolume = builder
                .comment("Default music volume (0.0 to 1.0)")
                .defineInRange("defaultVolume", 0.5, 0.0, 1.0);
                
            // Bounds 0 to 200 ticks allow at most 10 seconds; the default 60 ticks is 3 seconds,
            // and 0 is allowed.
            fadeInTime = builder
                .comment("Time in ticks for music to fade in (20 ticks = 1 second)")
                .defineInRange("fadeInTime", 60, 0, 200);
                
            // The default 40 ticks is 2 seconds, shorter than the default fade-in.
            fadeOutTime = builder
                .comment("Time in ticks for music to fade out (20 ticks = 1 second)")
                .defineInRange("fadeOutTime", 40, 0, 200);
                
            resumeMusic = builder
                .comment("Resume music from the same point when re-entering the Wither Storm's range")
                .define("resumeMusic", true);
                
            disableVanillaMusic = builder
                .comment("Disable vanilla music when Wither Storm music is playing")
                .define("disableVanillaMusic", true);
                
            preemptiveDownloads = builder
                .comment("Download all music files in the background when Minecraft starts to avoid lag spikes")
                .define("preemptiveDownloads", true);
                
            enableDistanceFading = builder
                .comment("Enable distance-based volume fading when approaching the edge of detection range")
                .define("enableDistanceFading", true);
                
            // The lower bound 0.5 means fading cannot be set to begin before half of a range.
            // Following the key's description, a phase1To3 range of 100 blocks with the default
            // 0.85 begins fading at 85 blocks.
            fadeStartDistance = builder
                .comment("Percentage of max range where fading begins (0.0-1.0, 0.9 = fade begins at 90% of max range)")
                .defineInRange("fadeStartDistance", 0.85, 0.5, 1.0);
            
            // pop closes general and push opens phase1To3, so the keys below are stored as
            // phase1To3.enabled, phase1To3.url and so on.
            builder.pop().push("phase1To3");
            
            phase1To3Enabled = builder
                .comment("Enable custom music for Phases 0-3 (Hunchback)")
                .define("enabled", true);
                
            phase1To3Url = builder
                .comment("YouTube URL for Phases 0-3 music (Hunchback)")
                .define("url", "https://www.youtube.com/watch?v=W0yfu0ksVpY");
                
            phase1To3Volume = builder
                .comment("Volume for Phases 0-3 music (0.0 to 1.0)")
                .defineInRange("volume", 0.5, 0.0, 1.0);
                
            // Each phase widens its bounds: 10 to 500 here, 50 to 1000 for phase4To5 and 100 to
            // 2000 for phase6To7, with defaults 100, 250 and 350.
            phase1To3Range = builder
                .comment("Detection range in blocks for Phases 0-3 music")
                .defineInRange("range", 100, 10, 500);
            
            builder.pop().push("phase4To5");
            
            phase4To5Enabled = builder
                .comment("Enable custom music for Phases 4-5 (Destroyer)")
                .define("enabled", true);
                
            phase4To5Url = builder
                .comment("YouTube URL for Phases 4-5 music (Destroyer)")
                .define("url", "https://www.youtube.com/watch?v=5pmKj_JnNWM");
                
            phase4To5Volume = builder
                .comment("Volume for Phases 4-5 music (0.0 to 1.0)")
                .defineInRange("volume", 0.6, 0.0, 1.0);
                
            phase4To5Range = builder
                .comment("Detection range in blocks for Phases 4-5 music")
                .defineInRange("range", 250, 50, 1000);
            
            builder.pop().push("phase6To7");
            
            phase6To7Enabled = builder
                .comment("Enable custom music for Phases 6-7 (World Eater)")
                .define("enabled", true);
                
            phase6To7Url = builder
                .comment("YouTube URL for Phases 6-7 music (World Eater)")
                .define("url", "https://www.youtube.com/watch?v=APl68CiRgvA");
                
            phase6To7Volume = builder
                .comment("Volume for Phases 6-7 music (0.0 to 1.0)")
                .defineInRange("volume", 0.7, 0.0, 1.0);
                
            phase6To7Range = builder
                .comment("Detection range in blocks for Phases 6-7 music")
                .defineInRange("range", 350, 100, 2000);
            
            // From here on each section defines only enabled, url and volume.
            builder.pop().push("formidibomb");
            
            formidibombEnabled = builder
                .comment("Enable custom music for Formidibomb approach")
                .define("enabled", true);
                
            formidibombUrl = builder
                .comment("YouTube URL for Formidibomb approach music")
                .define("url", "https://www.youtube.com/watch?v=V6Ua3VEyh1c");
                
            formidibombVolume = builder
                .comment("Volume for Formidibomb approach music (0.0 to 1.0)")
                .defineInRange("volume", 0.6, 0.0, 1.0);
            
            builder.pop().push("symbiont");
            
            symbiontEnabled = builder
                .comment("Enable custom music for Symbiont battle")
                .define("enabled", true);
                
            symbiontUrl = builder
                .comment("YouTube URL for Symbiont battle music")
                .define("url", "https://www.youtube.com/watch?v=SRw_j5HRdQM");
                
            symbiontVolume = builder
                .comment("Volume for Symbiont battle music (0.0 to 1.0)")
                .defineInRange("volume", 0.6, 0.0, 1.0);
            
            builder.pop().push("bowels");
            
            bowelsEnabled = builder
                .comment("Enable custom music for the Bowels dimension")
                .define("enabled", true);
                
            bowelsUrl = builder
                .comment("YouTube URL for Bowels dimension music")
                .define("url", "https://www.youtube.com/watch?v=_KT9O2F4d8M");
                
            bowelsVolume = builder
                .comment("Volume for Bowels dimension music (0.0 to 1.0)")
                .defineInRange("volume", 0.5, 0.0, 1.0);
            
            builder.pop().push("commandBlock");
            
            commandBlockEnabled = builder
                .comment("Enable custom music for Command Block fight")
                .define("enabled", true);
                
            commandBlockUrl = builder
                .comment("YouTube URL for Command Block fight music")
                .define("url", "https://www.youtube.com/watch?v=Y15_yVLcXnE");
                
            commandBlockVolume = builder
                .comment("Volume for Command Block fight music (0.0 to 1.0)")
                .defineInRange("volume", 0.7, 0.0, 1.0);
            
            // The advanced section holds download and playback options rather than per-context
            // music.
            builder.pop().push("advanced");
            
            useYtDlp = builder
                .comment("Use YT-DLP for downloading music (disable to use only manual files)")
                .define("useYtDlp", true);
            
            // Measured in seconds, not ticks like the fade times; bounds are 10 to 300 with a
            // default of 60.
            downloadTimeout = builder
                .comment("Timeout in seconds for downloading music")
                .defineInRange("downloadTimeout", 60, 10, 300);
            
            checkManualFiles = builder
                .comment("Check for manually added WAV files if download fails")
                .define("checkManualFiles", true);
            
            debugMode = builder
                .comment("Enable debug mode for troubleshooting")
                .define("debugMode", false);
                
            useDirectAudio = builder
                .comment("Use direct audio playback instead of Minecraft sound system")
                .define("useDirectAudio", true);
                
            // Balances the last push so the builder is back at the root when configure builds the
            // spec.
            builder.pop();
        }
    }
    
    /**
     * Binds the spec to the file at path and never throws: each failure is logged and the method
     * continues or returns. The two branches call the same loader and differ only in the extra
     * save when the file did not exist, which writes the spec's contents to the new file.
     */
    public static void loadConfig(ForgeConfigSpec spec, Path path) {
        WitherStormMusic.LOGGER.debug("Loading config file: {}", path);
        
        try {
            // If path has no parent, createDirectories receives null and the resulting exception
            // is logged here like any other failure before the load is attempted.
            Files.createDirectories(path.getParent());
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to create parent directories for config file", e);
        }
        
        // The check only decides whether a save follows the load; an existing file is not
        // rewritten here.
        if (Files.exists(path)) {
            try {
                spec.setConfig(ConfigFileHelper.loadConfigData(path));
                WitherStormMusic.LOGGER.debug("Config loaded successfully: {}", path);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Failed to load config file", e);
            }
        } else {
            WitherStormMusic.LOGGER.debug("Config file not found, creating default config: {}", path);
            try {
                // The spec must be bound to the file-backed config before save, because save
                // writes through the config that setConfig installed.
                spec.setConfig(ConfigFileHelper.loadConfigData(path));
                spec.save();
                WitherStormMusic.LOGGER.debug("Default config created: {}", path);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Failed to create default config file", e);
            }
        }
    }
    
    /**
     * Creates the file-backed config object that loadConfig hands to the spec.
     */
    private static class ConfigFileHelper {
        public static CommentedConfig loadConfigData(Path path) {
            // sync makes writes happen on the calling thread, autosave writes the file after
            // changes, and REPLACE overwrites the whole file on each write instead of appending to
            // it.
            CommentedFileConfig configData = CommentedFileConfig.builder(path)
                    .sync()
                    .autosave()
                    .writingMode(WritingMode.REPLACE)
                    .build();
            // Reads the file contents into the object before it is returned; the returned object
            // is the CommentedFileConfig itself, so it stays linked to the file for later saves.
            configData.load();
            return configData;
        }
    }
    
    @SubscribeEvent
    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        // Config events on the mod bus arrive for each config of the mod, so the reference check
        // restricts the refresh to this spec.
        if (event.getConfig().getSpec() == CLIENT_SPEC) {
            WitherStormMusic.LOGGER.debug("Reloading Wither Storm Music configuration");
            try {
                // Forces the music state to be recomputed so changed values take effect without
                // waiting; any exception is logged so a failed refresh does not escape event
                // dispatch.
                MusicManager.forceUpdate();
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Error forcing music update after config reload", e);
            }
        }
    }
    
    @SubscribeEvent
    public static void onConfigLoading(final ModConfigEvent.Loading event) {
        // Same reference filter as the reload handler.
        if (event.getConfig().getSpec() == CLIENT_SPEC) {
            WitherStormMusic.LOGGER.debug("Configuration loaded, refreshing settings");
            // On the first load only the log level is refreshed; no music update is forced here,
            // unlike on reload.
            WitherStormMusic.updateLogLevel();
        }
    }
}
