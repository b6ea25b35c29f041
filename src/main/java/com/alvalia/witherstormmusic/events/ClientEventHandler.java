package com.alvalia.witherstormmusic.events;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.config.ConfigScreen;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.detection.PhaseDetector;
import com.alvalia.witherstormmusic.gui.NowPlayingOverlay;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;

@OnlyIn(Dist.CLIENT)
public class ClientEventHandler {
    // Time-related constants
    private static final long OVERLAY_UPDATE_INTERVAL = 5000;
    private static final int DETECTION_UPDATE_INTERVAL = 10;   // Update detection every 10 ticks
    /**
     * This interval is in ticks and is converted at 50 ms a tick: 1200 × 50 = 60,000 ms, so one
     * status log a minute.
     */
    private static final int STATUS_LOG_INTERVAL = 1200;
    private static final int OVERLAY_FORCE_UPDATE_INTERVAL = 10000; // Force display update every 10 seconds

    // Tick counters and state
    public static int tickCounter = 0;
    private static boolean isWorldLoaded = false;
    private static boolean overlayRegistered = false;
    private static String lastLoggedEntityId = null; // To track entity we've already logged
    /**
     * Keys are the entity type plus "_" plus the lowercased name. The set is cleared on login,
     * logout and client level unload.
     */
    private static final Set<String> processedEntityTypes = ConcurrentHashMap.newKeySet(); // Track processed entity types
    private static long lastOverlayUpdateTime = 0;
    private static long lastStatusLogTime = 0;

    // Music title cache
    private static final Map<String, String> musicDisplayTitleCache = new ConcurrentHashMap<>();

    public ClientEventHandler() {
        // Register the config screen factory
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(ConfigScreen::create)
        );
        WitherStormMusic.LOGGER.debug("ClientEventHandler initialized");
    }

    /**
     * Method to manually initialize the Now Playing overlay
     */
    public void initOverlay() {
        WitherStormMusic.LOGGER.debug("Initializing Now Playing overlay");
        overlayRegistered = true;
        // Zero makes the next tick's elapsed-time check exceed the interval, so the overlay
        // refresh runs at once.
        lastOverlayUpdateTime = 0; // Force immediate update
    }

    // Now Playing overlay renderer
    private static final IGuiOverlay NOW_PLAYING_OVERLAY = NowPlayingOverlay::render;

    /**
     * Register the Now Playing overlay
     */
    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        WitherStormMusic.LOGGER.debug("Registering Now Playing overlay");

        try {
            // Draw above all other overlays
            event.registerAboveAll("now_playing_overlay", NOW_PLAYING_OVERLAY);
            overlayRegistered = true;
            WitherStormMusic.LOGGER.debug("Now Playing overlay registration complete");
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to register overlay", e);
        }
    }

    /**
     * This is an instance method, so it fires only when an instance of this class is registered on
     * the event bus. The static onRegisterGuiOverlays needs the class itself registered.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only process at the end of the client tick
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing below runs, and tickCounter does not advance, while there is no player or level.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return; // Early return to reduce nesting
        }

        // World is loaded - perform one-time setup
        if (!isWorldLoaded) {
            WitherStormMusic.LOGGER.debug("World loaded, starting music detection");
            isWorldLoaded = true;
        }

        tickCounter++;

        // Update phase detection at a fixed tick interval
        if (tickCounter % DETECTION_UPDATE_INTERVAL == 0) {
            // 10 ticks at 20 ticks a second gives a phase update every half second.
            PhaseDetector.update();
        }

        // Music manager should be updated every tick
        MusicManager.update();

        // Handle overlay updates less frequently
        long currentTime = System.currentTimeMillis();
        // This uses wall-clock milliseconds, not ticks, so the refresh runs once more than 10,000
        // ms have passed, whatever the tick rate.
        if (currentTime - lastOverlayUpdateTime > OVERLAY_FORCE_UPDATE_INTERVAL) {
            handlePeriodicOverlayUpdate();
            lastOverlayUpdateTime = currentTime;
        }

        // Log status periodically
        if (currentTime - lastStatusLogTime > STATUS_LOG_INTERVAL * 50L) { // 50 ms a tick
            // The 50L keeps the product in long arithmetic.
            handlePeriodicStatusLog();
            lastStatusLogTime = currentTime;
        }
    }

    /**
     * Handle periodic overlay updates to ensure the overlay appears
     */
    private void handlePeriodicOverlayUpdate() {
        // If music is playing and overlay should be visible, refresh its display info
        if (MusicManager.isPlayingMusic() && MusicConfig.CLIENT.showNowPlayingOverlay.get()) {
            String currentMusic = MusicManager.getCurrentMusicType();
            if (currentMusic != null) {
                // Get display title for current music
                String title = getMusicDisplayTitle(currentMusic);
                NowPlayingOverlay.setDisplayInfo(title, currentMusic);

                // setDisplayInfo above runs on every refresh; this check only decides whether to
                // log.
                if (!NowPlayingOverlay.isShowing()) {
                    // Log when the overlay still isn't showing
                    WitherStormMusic.LOGGER.debug("Forcing periodic overlay update for: {}", currentMusic);
                }
            }
        }
    }

    /**
     * Handle periodic status logging
     */
    private void handlePeriodicStatusLog() {
        // Check if debug logging is enabled before constructing potentially expensive log messages
        if (WitherStormMusic.LOGGER.isDebugEnabled()) {
            // These reads happen only with debug enabled; the overlay repair below runs either
            // way.
            int phase = PhaseDetector.getCurrentPhase();
            boolean inBowels = PhaseDetector.isInBowels();
            boolean nearSymbiont = PhaseDetector.isNearSymbiont();
            boolean hasFormidibomb = PhaseDetector.hasFormidibomb();
            boolean isCommandBlockFight = PhaseDetector.isCommandBlockFight();
            boolean overlayVisible = NowPlayingOverlay.isShowing();

            WitherStormMusic.LOGGER.debug(
                    "Status - Phase: {}, Events: [Bowels:{}, Symbiont:{}, Formidibomb:{}, CBFight:{}], Overlay: {}/{}",
                    phase, inBowels, nearSymbiont, hasFormidibomb, isCommandBlockFight,
                    overlayVisible, overlayRegistered
            );
        }

        // Check if overlay is missing but should be showing
        if (MusicManager.isPlayingMusic() && !NowPlayingOverlay.isShowing() &&
                MusicConfig.CLIENT.showNowPlayingOverlay.get()) {
            String currentMusic = MusicManager.getCurrentMusicType();
            if (currentMusic != null) {
                // Fix the missing overlay
                String title = getMusicDisplayTitle(currentMusic);
                NowPlayingOverlay.setDisplayInfo(title, currentMusic);
                WitherStormMusic.LOGGER.debug("Fixed missing overlay for: {}", currentMusic);
            }
        }
    }

    /**
     * Get the display title for a music type, using cache when possible
     */
    private String getMusicDisplayTitle(String musicType) {
        // The fallback title for null is returned without being cached.
        if (musicType == null) return "Unknown Music";

        // Try to get from cache first
        String cached = musicDisplayTitleCache.get(musicType);
        if (cached != null) return cached;

        // Generate display title based on music type
        String title = generateMusicDisplayTitle(musicType);

        // Cache for future use (limit cache size)
        if (musicDisplayTitleCache.size() < 20) {
            // Once 20 entries are stored, new types get a fresh title on each call but are not
            // stored. The map is emptied on login, logout and level unload.
            musicDisplayTitleCache.put(musicType, title);
        }

        return title;
    }

    /**
     * Generate appropriate display title for music type
     */
    private String generateMusicDisplayTitle(String musicType) {
        return switch (musicType) {
            case "phase1_3" -> "Phase 0-3 (Hunchback)";
            case "phase4_5" -> "Phase 4-5 (Destroyer)";
            case "phase6_7" -> "Phase 6-7 (World Eater)";
            case "formidibomb" -> "Formidibomb Approach";
            case "symbiont" -> "Symbiont Battle";
            case "bowels" -> "The Bowels";
            case "command_block" -> "Command Block Fight";
            // musicType must be non-empty here, since substring(0, 1) throws on an empty string.
            // Example: "boss_theme" becomes "Boss theme".
            default -> musicType.substring(0, 1).toUpperCase() + musicType.substring(1).replace('_', ' ');
        };
    }

    /**
     * Prevent vanilla music from playing while custom music plays
     */
    @SubscribeEvent
    public void onPlaySound(PlaySoundEvent event) {
        // Early return for common cases
        if (!MusicManager.isPlayingMusic()) return;
        if (!MusicConfig.CLIENT.disableVanillaMusic.get()) return;

        SoundInstance sound = event.getSound();
        // Sounds outside the MUSIC source, and a sound already set to null, are left alone.
        if (sound == null || sound.m_8070_() != SoundSource.MUSIC) return;

        // Only cancel non-mod music
        String soundLocation = sound.m_7904_().toString();
        // The location string has the form namespace:path, so this prefix matches every sound in
        // the witherstormmusic namespace.
        if (soundLocation.startsWith("witherstormmusic:")) {
            return; // Allow our music to play
        }

        // Cancel vanilla music
        event.setSound(null);
        // The gate uses the tick count, not a count of cancellations. Only sounds arriving on a
        // tick that is a multiple of 100 are logged.
        if (tickCounter % 100 == 0) { // Only log occasionally
            WitherStormMusic.LOGGER.debug("Cancelled vanilla sound: {}", soundLocation);
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        WitherStormMusic.LOGGER.debug("Player joined world, resetting state");
        // This is set here as well as in onClientTick, so onEntityJoin accepts entities from the
        // start of the session. Resetting tickCounter restarts the 10-tick detection cadence, and
        // the zeroed timestamps make both periodic handlers run on the first tick.
        isWorldLoaded = true;
        tickCounter = 0;
        lastLoggedEntityId = null;
        processedEntityTypes.clear();
        musicDisplayTitleCache.clear();
        lastOverlayUpdateTime = 0; // Force immediate overlay update
        lastStatusLogTime = 0; // Force immediate status log
    }

    @SubscribeEvent
    public void onPlayerLeave(ClientPlayerNetworkEvent.LoggingOut event) {
        WitherStormMusic.LOGGER.debug("Player left world, stopping music");
        MusicManager.stopAllMusic();
        // tickCounter and the timestamps are left as they are; onPlayerJoin resets them on the
        // next login.
        isWorldLoaded = false;
        lastLoggedEntityId = null;
        processedEntityTypes.clear();
        musicDisplayTitleCache.clear();
        NowPlayingOverlay.hide();
    }

    /**
     * Helper method to check if an entity is relevant for music detection
     */
    private boolean isRelevantEntity(String entityType, String entityName) {
        // Both strings arrive lowercased. "wither storm" must match the whole name, while the
        // other names match as substrings.
        return entityType.contains("wither_storm") ||
                entityName.equals("wither storm") ||
                entityType.contains("symbiont") ||
                entityName.contains("symbiont") ||
                entityType.contains("command_block") ||
                entityName.contains("command block") ||
                entityType.contains("formidibomb") ||
                entityName.contains("formidibomb");
    }

    /**
     * Special handling when Wither Storm or related entities are detected
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Early return if not client side or world not loaded
        if (!event.getLevel().m_5776_() || !isWorldLoaded) return;

        // Get the entity
        Entity entity = event.getEntity();
        if (entity == null) return;

        // Get entity details once
        String entityType = entity.m_6095_().toString().toLowerCase();
        String entityName = entity.m_7755_().getString().toLowerCase();
        String entityId = entity.m_20148_().toString();

        // Check if the entity is important for music detection
        if (!isRelevantEntity(entityType, entityName)) return;

        // Don't process the same entity type repeatedly
        String entityTypeKey = entityType + "_" + entityName;
        // Once a type and name pair is recorded, later joins of it skip the forced update below as
        // well as the log, until the set is cleared.
        if (processedEntityTypes.contains(entityTypeKey)) {
            return;
        }

        // Log each new entity only once
        if (!entityId.equals(lastLoggedEntityId)) {
            WitherStormMusic.LOGGER.debug("Detected important entity: {} ({}) [{}]",
                    entity.m_7755_().getString(), entityType, entityId);
            lastLoggedEntityId = entityId;
            processedEntityTypes.add(entityTypeKey);
        }

        // Force immediate update on newly joined relevant entity
        PhaseDetector.update();
        MusicManager.forceUpdate();
    }

    @SubscribeEvent
    public void onWorldUnload(LevelEvent.Unload event) {
        // This is the same side test as onEntityJoin, and the reset mirrors onPlayerLeave.
        if (event.getLevel().m_5776_()) {
            WitherStormMusic.LOGGER.debug("World unloaded, stopping music");
            MusicManager.stopAllMusic();
            isWorldLoaded = false;
            lastLoggedEntityId = null;
            processedEntityTypes.clear();
            musicDisplayTitleCache.clear();
            NowPlayingOverlay.hide();
        }
    }

    /**
     * Decides whether a sound should be cancelled while custom music plays
     */
    private boolean shouldCancelSound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();

        // Early return if sound is null
        if (sound == null) return false;

        // Only cancel background music when we're playing custom tracks
        if (sound.m_8070_() == SoundSource.MUSIC && MusicManager.isPlayingMusic()) {
            // Never cancel our own music
            String soundLocation = sound.m_7904_().toString();
            if (soundLocation.startsWith("witherstormmusic:")) {
                return false;
            }

            // Otherwise follow config setting
            return MusicConfig.CLIENT.disableVanillaMusic.get();
        }

        return false;
    }

    /**
     * Check if the Now Playing overlay is registered
     * @return True if overlay is registered
     */
    public static boolean isOverlayRegistered() {
        // This is true after initOverlay, or after a registerAboveAll call that did not throw.
        return overlayRegistered;
    }
}
