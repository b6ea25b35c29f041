package com.alvalia.witherstormmusic.gui.hub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.config.MusicConfig;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Manager for Music Hub data persistence and operations.
 * Handles loading, saving, and syncing with the config system.
 */
public class MusicHubManager {

    private static final String DATA_FILE = "music_hub.json";
    
    private static MusicHubData data = null;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static boolean initialized = false;

    /**
     * Initialize the Music Hub manager.
     * Loads data from disk and syncs with config.
     */
    public static void init() {
        if (initialized) return;
        // Must run before syncFromConfig, which dereferences data without a null check.
        loadData();
        syncFromConfig();
        // Set only after loading and syncing, so a later init call cannot repeat the config
        // migration.
        initialized = true;
        WitherStormMusic.LOGGER.debug("MusicHubManager initialized");
    }

    /**
     * Get the current Music Hub data.
     */
    public static MusicHubData getData() {
        // Data is only null before the first init, because loadData always assigns a non-null
        // value.
        if (data == null) init();
        return data;
    }

    /**
     * Load Music Hub data from disk.
     */
    public static void loadData() {
        Path dataFile = getDataFilePath();
        
        if (Files.exists(dataFile)) {
            try (Reader reader = Files.newBufferedReader(dataFile)) {
                data = GSON.fromJson(reader, MusicHubData.class);
                WitherStormMusic.LOGGER.debug("Loaded Music Hub data from {}", dataFile);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.error("Failed to load Music Hub data", e);
                data = new MusicHubData();
            }
            // An empty file deserializes to null
            if (data == null) {
                data = new MusicHubData();
            }
        } else {
            data = new MusicHubData();
            WitherStormMusic.LOGGER.debug("Created new Music Hub data");
        }
        
        // Ensure all phase types exist
        for (String phaseType : MusicHubData.PHASE_TYPES) {
            if (data.getPlaylist(phaseType) == null) {
                data.getAllPlaylists().put(phaseType, new MusicHubData.PhasePlaylist(phaseType));
            }
        }
    }

    /**
     * Save Music Hub data to disk.
     */
    public static void saveData() {
        // Without this, saving before any load would write a null document over the file.
        if (data == null) return;
        
        Path dataFile = getDataFilePath();
        try {
            // On the first save the witherstormmusic folder under the game directory may not exist
            // yet.
            Files.createDirectories(dataFile.getParent());
            
            try (Writer writer = Files.newBufferedWriter(dataFile)) {
                GSON.toJson(data, writer);
            }
            WitherStormMusic.LOGGER.debug("Saved Music Hub data to {}", dataFile);
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to save Music Hub data", e);
        }
    }

    /**
     * Sync config values into Music Hub data.
     * Called on init to migrate existing config data.
     */
    private static void syncFromConfig() {
        try {
            syncPhaseFromConfig("phase1_3", MusicConfig.CLIENT.phase1To3Url.get());
            syncPhaseFromConfig("phase4_5", MusicConfig.CLIENT.phase4To5Url.get());
            syncPhaseFromConfig("phase6_7", MusicConfig.CLIENT.phase6To7Url.get());
            syncPhaseFromConfig("formidibomb", MusicConfig.CLIENT.formidibombUrl.get());
            syncPhaseFromConfig("symbiont", MusicConfig.CLIENT.symbiontUrl.get());
            syncPhaseFromConfig("bowels", MusicConfig.CLIENT.bowelsUrl.get());
            syncPhaseFromConfig("command_block", MusicConfig.CLIENT.commandBlockUrl.get());
            
            // Sync global volume
            if (data.getGlobalVolume() == 0.5f) { // Only if not already customized
                data.setGlobalVolume(MusicConfig.CLIENT.defaultVolume.get().floatValue());
            }
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to sync from config", e);
        }
    }

    /**
     * Sync a single phase from config.
     */
    private static void syncPhaseFromConfig(String phaseType, String url) {
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(phaseType);
        // Only empty playlists are seeded, so playlists already edited in the hub win over config
        // URLs. The placeholder title stays until something else sets it, since no metadata fetch
        // is started here.
        if (playlist != null && playlist.isEmpty() && url != null && !url.isEmpty()) {
            MusicHubData.PlaylistEntry entry = new MusicHubData.PlaylistEntry(url, "Loading...");
            playlist.addSong(entry);
            WitherStormMusic.LOGGER.debug("Synced {} from config: {}", phaseType, url);
        }
    }

    /**
     * Sync Music Hub data back to config.
     */
    public static void syncToConfig() {
        try {
            syncPhaseToConfig("phase1_3", MusicConfig.CLIENT.phase1To3Url);
            syncPhaseToConfig("phase4_5", MusicConfig.CLIENT.phase4To5Url);
            syncPhaseToConfig("phase6_7", MusicConfig.CLIENT.phase6To7Url);
            syncPhaseToConfig("formidibomb", MusicConfig.CLIENT.formidibombUrl);
            syncPhaseToConfig("symbiont", MusicConfig.CLIENT.symbiontUrl);
            syncPhaseToConfig("bowels", MusicConfig.CLIENT.bowelsUrl);
            syncPhaseToConfig("command_block", MusicConfig.CLIENT.commandBlockUrl);
            
            // Sync global volume
            MusicConfig.CLIENT.defaultVolume.set((double) data.getGlobalVolume());
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to sync to config", e);
        }
    }

    /**
     * Sync a single phase to config (uses first song in playlist).
     */
    private static void syncPhaseToConfig(String phaseType, net.minecraftforge.common.ForgeConfigSpec.ConfigValue<String> configValue) {
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(phaseType);
        // Config holds one URL per phase, so only the first song is written. An empty playlist
        // clears the config value, while an unknown phase leaves it unchanged.
        if (playlist != null && !playlist.isEmpty()) {
            MusicHubData.PlaylistEntry firstSong = playlist.getSongs().get(0);
            if (firstSong != null && firstSong.getUrl() != null) {
                configValue.set(firstSong.getUrl());
            }
        } else if (playlist != null) {
            configValue.set("");
        }
    }

    /**
     * Get the data file path.
     */
    private static Path getDataFilePath() {
        // Resolves to <game dir>/witherstormmusic/music_hub.json.
        return FMLPaths.GAMEDIR.get().resolve("witherstormmusic").resolve(DATA_FILE);
    }

    /**
     * Add a song to a phase playlist from the Music Hub.
     */
    public static void addSongToPhase(String phaseType, String url) {
        if (data == null) init();
        
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(phaseType);
        if (playlist != null) {
            MusicHubData.PlaylistEntry entry = new MusicHubData.PlaylistEntry(url);
            playlist.addSong(entry);
            
            // Fetch metadata in background
            fetchMetadataAsync(entry);
            
            saveData();
            syncToConfig();
        }
    }

    /**
     * Remove a song from a phase playlist.
     */
    public static void removeSongFromPhase(String phaseType, int index) {
        // Before init there is nothing to remove, so this does not load from disk.
        if (data == null) return;
        
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(phaseType);
        if (playlist != null) {
            playlist.removeSong(index);
            saveData();
            syncToConfig();
        }
    }

    /**
     * Set the URL for a specific phase (single URL, not playlist).
     */
    public static void setPhaseUrl(String phaseType, String url) {
        if (data == null) init();
        
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(phaseType);
        if (playlist != null) {
            // Clear existing and add single URL
            playlist.getSongs().clear();
            playlist.setCurrentIndex(0);
            if (url != null && !url.isEmpty()) {
                MusicHubData.PlaylistEntry entry = new MusicHubData.PlaylistEntry(url);
                playlist.addSong(entry);
                fetchMetadataAsync(entry);
            }
            saveData();
            syncToConfig();
        }
    }

    /**
     * Fetch metadata for an entry asynchronously.
     */
    private static void fetchMetadataAsync(MusicHubData.PlaylistEntry entry) {
        // Runs on the common pool. On failure the entry keeps whatever title it was created with,
        // and the error is only logged at debug level.
        CompletableFuture.runAsync(() -> {
            try {
                com.alvalia.witherstormmusic.audio.AudioDownloader.VideoMetadata metadata = 
                    com.alvalia.witherstormmusic.audio.AudioDownloader.getVideoMetadata(entry.getUrl());
                if (metadata != null) {
                    // Edited and saved on the client thread, like every other change to the playlists
                    Minecraft.m_91087_().execute(() -> {
                        entry.setTitle(metadata.title);
                        entry.setUploader(metadata.uploader);
                        entry.setDuration(metadata.duration);
                        saveData();
                    });
                }
            } catch (Exception e) {
                WitherStormMusic.LOGGER.debug("Failed to fetch metadata for {}", entry.getUrl());
            }
        });
    }

    /**
     * Get the current song URL for a phase.
     */
    public static String getCurrentUrlForPhase(String phaseType) {
        if (data == null) init();
        
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(phaseType);
        // Both an unknown phase and an empty playlist give null.
        if (playlist == null || playlist.isEmpty()) return null;
        
        MusicHubData.PlaylistEntry current = playlist.getCurrentSong();
        return current != null ? current.getUrl() : null;
    }

    /**
     * Get the next song URL for a phase and advance the playlist.
     * Returns null unless the playlist has more than one song.
     */
    public static String nextSongForPhase(String phaseType) {
        // Unlike the getters, this does not trigger init.
        if (data == null) return null;
        
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(phaseType);
        // With zero or one song there is nothing to advance to, so null is returned rather than
        // the same URL again.
        if (playlist == null || playlist.getSongs().size() <= 1) return null;
        
        MusicHubData.PlaylistEntry next = playlist.nextSong();
        return next != null ? next.getUrl() : null;
    }
}
