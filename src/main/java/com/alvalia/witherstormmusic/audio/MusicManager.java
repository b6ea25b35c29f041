package com.alvalia.witherstormmusic.audio;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.detection.PhaseDetector;
import com.alvalia.witherstormmusic.gui.NowPlayingOverlay;
import com.alvalia.witherstormmusic.gui.hub.MusicHubData;
import com.alvalia.witherstormmusic.gui.hub.MusicHubManager;
import com.alvalia.witherstormmusic.util.ToastManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Chooses the music for the Wither Storm's phase or the current event, gets it
 * (download or manual WAV), and plays it with fades through MinecraftSoundBridge.
 * Downloads, metadata and sound registration run in the background; the tick
 * only picks up finished results.
 */
public class MusicManager {

    // A type's config: manual folder, enabled, URL, volume and (phases only) range
    private record TypeConfig(String folder, ForgeConfigSpec.BooleanValue enabled, ForgeConfigSpec.ConfigValue<String> url,
                              ForgeConfigSpec.DoubleValue volume, ForgeConfigSpec.IntValue range) {}

    // A track ready to play: its WAV is registered with the sound bridge under id
    private record Track(String key, String type, String url, String id, String title) {}

    /**
     * Daemon threads, so an unfinished download never keeps the game process alive at exit. A
     * cached pool gives each concurrent prepare its own thread when none is idle.
     */
    private static final ExecutorService PREPARER = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "WSMusic-Prepare");
        thread.setDaemon(true);
        return thread;
    });

    // Tracks by "type|url"; a result of null means no source was found
    private static final Map<String, CompletableFuture<Track>> tracks = new ConcurrentHashMap<>();
    // Resume positions by music id
    private static final Map<String, Long> positions = new HashMap<>();
    // Playlist songs that replaced a type's config URL, by "type|config url"
    private static final Map<String, String> playlistUrls = new HashMap<>();

    /**
     * Volatile because the getters read it without the lock. They copy it into a local first, so
     * the null check and the field read see the same track.
     */
    private static volatile Track current = null;
    /**
     * Multiplier from 0 to 1 on the target volume. It moves by 1/fadeTime per tick.
     */
    private static float fade = 0;
    /**
     * The last volume sent to the sound bridge. setVolume compares against it.
     */
    private static float volume = 0;
    /**
     * If the position falls below this, the sound has restarted, and update treats the track as
     * ended.
     */
    private static long lastPosition = 0;
    /**
     * Overrides pickType. forcedUrl also skips the enabled check in getWantedType.
     */
    private static String forcedType = null;
    private static String forcedUrl = null;
    // After stopAllMusic: the world and the "type|url" wanted then; it does not start by itself until either changes
    private static ClientLevel heldLevel = null;
    private static String heldKey = null;

    public static void init() {
        WitherStormMusic.LOGGER.debug("Music manager initialized");
        if (MusicConfig.CLIENT.preemptiveDownloads.get()) {
            startPreemptiveDownloads();
        }
    }

    /**
     * Called every client tick: pick the wanted music, fade, start, stop and loop tracks.
     */
    public static synchronized void update() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        // The key is type plus source URL. A playlist step or a forced URL therefore counts as
        // different music, even for the same type.
        String type = getWantedType();
        String url = type == null ? null : forcedUrl != null ? forcedUrl : getSourceUrl(type);
        String key = type == null ? null : type + "|" + url;
        // While held, nothing is wanted, so current fades out and nothing starts. Any other world
        // object or wanted key ends the hold for good. Rejoining gives a new level object, which
        // is why a stop does not outlive the world.
        if (heldLevel == Minecraft.m_91087_().f_91073_ && Objects.equals(key, heldKey)) {
            type = key = null;
        } else {
            heldLevel = null;
        }
        // getNow never blocks the tick. Wanted stays null until loadTrack finishes. A failed
        // source also stays null until reload clears tracks.
        Track wanted = type == null ? null : prepare(type, url).getNow(null);

        // Fade out a track that is no longer wanted, then stop it
        if (current != null && !current.key.equals(key)) {
            int fadeOutTime = MusicConfig.CLIENT.fadeOutTime.get();
            // Fades out from wherever fade is. With fadeOutTime 10 and fade 1, it goes 0.9, 0.8, …
            // and stops on the 10th tick. A fade-in cut halfway stops after about 5 ticks. With 0,
            // the track stops on this tick.
            fade = fadeOutTime > 0 ? fade - 1f / fadeOutTime : 0;
            if (fade > 0) {
                setVolume(getTargetVolume(current) * fade);
                return;
            }
            // Keeps the position, so this track can resume later.
            stopCurrent(true);
        }

        if (current == null) {
            // Starts only after the old track is fully stopped, so two tracks never overlap.
            if (wanted != null) start(player, wanted);
            return;
        }

        // The track ended: the playlist's next song, else the same track again
        long position = MinecraftSoundBridge.getCurrentPosition(current.id);
        long duration = MinecraftSoundBridge.getMusicDuration(current.id);
        // Three signs of an end: the sound stopped, the position went backwards, or it reached a
        // known duration. A duration of 0 or less counts as unknown.
        if (!MinecraftSoundBridge.isSoundPlaying(current.id) || position < lastPosition || (duration > 0 && position >= duration)) {
            // A URL played on demand plays once, then the music the storm and events call for
            if (forcedUrl != null) {
                forcedType = null;
                forcedUrl = null;
                // Position is dropped. The next tick starts whatever is wanted, with no fade-out,
                // since nothing is current.
                stopCurrent(false);
                return;
            }
            String next = MusicHubManager.nextSongForPhase(current.type);
            if (next != null) {
                // Keyed by the config URL, which is what getSourceUrl looks up. The next tick's
                // key then names the new song, which is prepared and started.
                playlistUrls.put(current.type + "|" + getConfigUrl(current.type), next);
                stopCurrent(false);
                return;
            }
            positions.remove(current.id);
            // Restarts at the present volume, so the loop has no jump in loudness.
            MinecraftSoundBridge.playSound(player, current.id, volume, 1.0f, 0);
            position = 0;
        }
        lastPosition = position;

        int fadeInTime = MusicConfig.CLIENT.fadeInTime.get();
        // With fadeInTime 40, fade rises 0.025 per tick: about 0.5 after 20 ticks and 1 after 40.
        fade = fadeInTime > 0 ? Math.min(1, fade + 1f / fadeInTime) : 1;
        setVolume(getTargetVolume(current) * fade);
    }

    /**
     * Re-evaluate the music at once (config reload, new entity, forced phase).
     */
    public static void forceUpdate() {
        update();
    }

    /**
     * Play a type's music until stopAllMusic, reload or the next force.
     */
    public static synchronized void startSpecificMusic(String musicType) {
        // Clears the hold, so a force works right after a stop.
        forcedType = musicType;
        forcedUrl = null;
        heldLevel = null;
        update();
    }

    /**
     * Play music from a URL once, or until stopAllMusic, reload or the next force.
     */
    public static synchronized void forcePlayFromUrl(String musicType, String url) {
        forcedType = musicType;
        forcedUrl = url;
        heldLevel = null;
        update();
    }

    public static synchronized void stopAllMusic() {
        stopCurrent(true);
        MinecraftSoundBridge.stopAllSounds();
        forcedType = null;
        forcedUrl = null;
        volume = 0;
        NowPlayingOverlay.hide();
        // Nothing starts by itself until the wanted music changes
        String type = getWantedType();
        heldLevel = Minecraft.m_91087_().f_91073_;
        heldKey = type == null ? null : type + "|" + getSourceUrl(type);
    }

    public static synchronized void reload() {
        WitherStormMusic.LOGGER.info("Reloading music");
        stopAllMusic();
        // stopAllMusic just set a hold. Clearing it lets reload choose music again at once.
        heldLevel = null;
        AudioDownloader.clearMetadataCache(null);
        // Drops cached failures (null) as well, so every source is tried again.
        tracks.clear();
        update();
    }

    /**
     * Download every enabled type's music in the background, without playing it.
     */
    public static synchronized void startPreemptiveDownloads() {
        for (String type : MusicHubData.PHASE_TYPES) {
            // Types with no URL are left to first play, since their manual WAV needs no download.
            // Using the same source URL as update means the cached future is reused.
            if (isEnabled(type) && getConfigUrl(type) != null) {
                prepare(type, getSourceUrl(type));
            }
        }
    }

    public static boolean isPlayingMusic() {
        return current != null;
    }

    public static String getCurrentMusicType() {
        Track track = current;
        return track != null ? track.type : null;
    }

    public static String getCurrentMusicId() {
        Track track = current;
        return track != null ? track.id : null;
    }

    public static synchronized String getDebugInfo() {
        Track track = current;
        return String.join("\n",
            "Phase: " + PhaseDetector.getCurrentPhase(),
            "Distance: " + String.format(Locale.ROOT, "%.1f", PhaseDetector.getDistanceToWitherStorm()),
            "Bowels: " + PhaseDetector.isInBowels() + ", Symbiont: " + PhaseDetector.isNearSymbiont()
                + ", Formidibomb: " + PhaseDetector.hasFormidibomb() + ", Command block fight: " + PhaseDetector.isCommandBlockFight(),
            "Post-Bowels cooldown: " + PhaseDetector.isInPostBowelsCooldown(),
            "Type: " + (track != null ? track.type : "none") + (forcedType != null ? " (forced)" : ""),
            "Id: " + (track != null ? track.id : "none"),
            "URL: " + (track != null ? track.url : "none"),
            "Volume: " + String.format(Locale.ROOT, "%.2f", volume),
            MinecraftSoundBridge.listPlayingSounds().trim());
    }

    private static TypeConfig getConfig(String type) {
        MusicConfig.ClientConfig c = MusicConfig.CLIENT;
        return switch (type) {
            case "phase1_3" -> new TypeConfig("phase1-3", c.phase1To3Enabled, c.phase1To3Url, c.phase1To3Volume, c.phase1To3Range);
            case "phase4_5" -> new TypeConfig("phase4-5", c.phase4To5Enabled, c.phase4To5Url, c.phase4To5Volume, c.phase4To5Range);
            case "phase6_7" -> new TypeConfig("phase6-7", c.phase6To7Enabled, c.phase6To7Url, c.phase6To7Volume, c.phase6To7Range);
            case "formidibomb" -> new TypeConfig("formidibomb", c.formidibombEnabled, c.formidibombUrl, c.formidibombVolume, null);
            case "symbiont" -> new TypeConfig("symbiont", c.symbiontEnabled, c.symbiontUrl, c.symbiontVolume, null);
            case "bowels" -> new TypeConfig("bowels", c.bowelsEnabled, c.bowelsUrl, c.bowelsVolume, null);
            case "command_block" -> new TypeConfig("command_block", c.commandBlockEnabled, c.commandBlockUrl, c.commandBlockVolume, null);
            // Such types count as enabled, play at volume 1, never distance-fade, and have no
            // manual folder.
            default -> null; // revival, custom
        };
    }

    private static boolean isEnabled(String type) {
        TypeConfig config = getConfig(type);
        return config == null || config.enabled.get();
    }

    /**
     * The type's URL; an empty URL stands for the type's default.
     */
    private static String getConfigUrl(String type) {
        TypeConfig config = getConfig(type);
        String url = config != null ? config.url.get().trim() : "";
        // A blank or whitespace URL falls back to the default. If the default is empty too, the
        // result is null and only a manual WAV can play.
        if (url.isEmpty() && config != null) url = config.url.getDefault();
        return url.isEmpty() ? null : url;
    }

    private static String getSourceUrl(String type) {
        String url = getConfigUrl(type);
        return playlistUrls.getOrDefault(type + "|" + url, url);
    }

    /**
     * The forced type, else the picked one; null when the mod is off or the type disabled.
     */
    private static String getWantedType() {
        String type = !MusicConfig.CLIENT.enableMod.get() ? null : forcedType != null ? forcedType : pickType();
        // A disabled type gives silence rather than the next type in priority. A disabled Symbiont
        // mutes even a held formidibomb.
        return type != null && forcedUrl == null && !isEnabled(type) ? null : type;
    }

    /**
     * Command block fight > Bowels > Symbiont > formidibomb > the storm's phase within its range.
     */
    private static String pickType() {
        if (PhaseDetector.isCommandBlockFight()) return "command_block";
        if (PhaseDetector.isInBowels()) return "bowels";
        if (PhaseDetector.isNearSymbiont()) return "symbiont";
        if (PhaseDetector.hasFormidibomb()) return "formidibomb";

        int phase = PhaseDetector.getCurrentPhase();
        // A phase forced during the post-Bowels cooldown plays nothing
        if (phase < 0 || PhaseDetector.isInPostBowelsCooldown()) return null;
        // Phase 0 counts as phase1_3. Anything above 5 counts as phase6_7.
        String type = phase <= 3 ? "phase1_3" : phase <= 5 ? "phase4_5" : "phase6_7";
        // These three types always have a range, so neither getConfig nor range is null here.
        return PhaseDetector.getDistanceToWitherStorm() <= getConfig(type).range.get() ? type : null;
    }

    /**
     * defaultVolume x the type's volume x the distance factor (phase music with distance fading).
     */
    private static float getTargetVolume(Track track) {
        TypeConfig config = getConfig(track.type);
        double target = MusicConfig.CLIENT.defaultVolume.get() * (config != null ? config.volume.get() : 1.0);

        // Only phase types have a range, and forced music never fades with distance.
        if (config != null && config.range != null && forcedType == null && MusicConfig.CLIENT.enableDistanceFading.get()) {
            double distance = PhaseDetector.getDistanceToWitherStorm();
            double range = config.range.get();
            double fadeStart = range * MusicConfig.CLIENT.fadeStartDistance.get();
            if (distance > fadeStart) {
                // Range 100 with fadeStartDistance 0.5 gives fadeStart 50. At 90 blocks the factor
                // is (100-90)/(100-50) = 0.2. Beyond the range it clamps to 0.
                target *= Math.max(0, (range - distance) / (range - fadeStart));
            }
        }
        return (float) target;
    }

    private static void setVolume(float newVolume) {
        // Skips changes under 0.001, so a steady volume is not resent every tick. current must be
        // set.
        if (Math.abs(newVolume - volume) > 0.001f) {
            volume = newVolume;
            MinecraftSoundBridge.setSoundVolume(current.id, newVolume);
        }
    }

    private static void start(LocalPlayer player, Track track) {
        // Positions are kept by id, so the same source resumes even after other music played in
        // between.
        long startMs = MusicConfig.CLIENT.resumeMusic.get() ? positions.getOrDefault(track.id, 0L) : 0;
        fade = MusicConfig.CLIENT.fadeInTime.get() > 0 ? 0 : 1;
        volume = getTargetVolume(track) * fade;

        MinecraftSoundBridge.playSound(player, track.id, volume, 1.0f, startMs);
        if (!MinecraftSoundBridge.isSoundPlaying(track.id)) {
            WitherStormMusic.LOGGER.error("Could not play {} music ({})", track.type, track.id);
            // Caches the failure, so the track is not retried every tick. Only reload clears it.
            tracks.put(track.key, CompletableFuture.completedFuture(null));
            return;
        }
        current = track;
        // A resumed track must not look like it went backwards on the next tick.
        lastPosition = startMs;
        WitherStormMusic.LOGGER.info("Playing {} music: {} ({}) from {} ms", track.type, track.title, track.id, startMs);

        NowPlayingOverlay.hide();
        NowPlayingOverlay.setDisplayInfo(track.title, track.type);
        NowPlayingOverlay.setMusicDuration(MinecraftSoundBridge.getMusicDuration(track.id));
        ToastManager.showMusicToast("Now Playing", track.title);
    }

    private static void stopCurrent(boolean keepPosition) {
        if (current == null) return;

        long position = MinecraftSoundBridge.getCurrentPosition(current.id);
        // A position of 0 or less saves nothing and drops any older entry.
        if (keepPosition && position > 0 && MusicConfig.CLIENT.resumeMusic.get()) {
            positions.put(current.id, position);
        } else {
            positions.remove(current.id);
        }
        MinecraftSoundBridge.stopSound(current.id);
        WitherStormMusic.LOGGER.debug("Stopped {} music at {} ms", current.type, position);
        current = null;
        fade = 0;
    }

    private static CompletableFuture<Track> prepare(String type, String url) {
        // One future per key: every tick and the preemptive downloads share a single load. A
        // thrown error is cached as null, like a missing source.
        return tracks.computeIfAbsent(type + "|" + url,
            key -> CompletableFuture.supplyAsync(() -> loadTrack(key, type, url), PREPARER).exceptionally(e -> {
                WitherStormMusic.LOGGER.error("Failed to prepare {} music", type, e);
                return null;
            }));
    }

    /**
     * In the background: download the URL (or reuse its file), else the first manual WAV,
     * then register it with the sound bridge.
     */
    private static Track loadTrack(String key, String type, String url) {
        File file = null;
        String id = null;
        String title = null;

        if (url != null) {
            try {
                id = getMusicId(type, url);
                // Blocks only this preparer thread, never the tick.
                file = AudioDownloader.downloadAudio(url, id).get();
                title = AudioDownloader.getVideoTitle(url);
            } catch (Exception e) {
                WitherStormMusic.LOGGER.warn("Could not download {} music from {}: {}", type, url, e.getMessage());
            }
        }

        TypeConfig config = getConfig(type);
        // Manual files are used only when the URL gave no file.
        if (file == null && config != null && MusicConfig.CLIENT.checkManualFiles.get()) {
            File[] wavs = FMLPaths.GAMEDIR.get().resolve("witherstormmusic/manual/" + config.folder).toFile()
                .listFiles((dir, name) -> name.toLowerCase().endsWith(".wav"));
            if (wavs != null && wavs.length > 0) {
                // Sorted so the choice is stable. The first WAV in path order wins.
                Arrays.sort(wavs);
                file = wavs[0];
                // Ids come from the file name here, so they differ from URL-based ids. The track
                // still keeps the config URL, so its key matches.
                id = getMusicId(type, file.getName());
                // Drops ".wav": "Theme.wav" becomes "Theme".
                title = file.getName().substring(0, file.getName().length() - 4);
                WitherStormMusic.LOGGER.info("Using manual file for {} music: {}", type, file);
            }
        }

        if (file == null) {
            WitherStormMusic.LOGGER.error("No music source for {}", type);
            ToastManager.showErrorToast("No music for " + type
                + (config != null ? ": add a .wav file to witherstormmusic/manual/" + config.folder : ""));
            return null;
        }

        // A failed registration is cached as null, with no toast.
        if (MinecraftSoundBridge.registerWavFile(file, id) == null) {
            return null;
        }
        return new Track(key, type, url, id, title);
    }

    /**
     * The type plus a short hash of the source, sanitised to [a-z0-9/._-].
     */
    private static String getMusicId(String type, String source) {
        // For example, type phase4_5 and a source hashing to 0x1a2b give "phase4_5_1a2b".
        // Lowercasing runs first, so only characters outside the set are dropped.
        return (type + "_" + Integer.toHexString(source.hashCode())).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "");
    }
}
