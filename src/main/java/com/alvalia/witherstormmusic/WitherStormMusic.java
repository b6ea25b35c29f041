package com.alvalia.witherstormmusic;

import com.alvalia.witherstormmusic.audio.AudioDownloader;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.detection.PhaseDetector;
import com.alvalia.witherstormmusic.events.ClientEventHandler;
import com.alvalia.witherstormmusic.events.RegistryEvents;
import com.alvalia.witherstormmusic.gui.hub.MusicHubKeyHandler;
import com.alvalia.witherstormmusic.gui.hub.MusicHubManager;
import com.alvalia.witherstormmusic.util.ResourcePackManager;
import com.alvalia.witherstormmusic.util.ToastManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry point that Forge constructs once while loading mods. Other code reads the static flags
 * below through the getters, and each flag stays false until its setup step succeeds.
 */
@Mod("witherstormmusic")
public class WitherStormMusic {
    // Mod information
    public static final String MODID = "witherstormmusic";
    public static final Logger LOGGER = LogManager.getLogger(MODID);
    
    // Static fields
    private static boolean isWitherStormModPresent = false;
    private static boolean loggedWitherStormModStatus = false;
    private static boolean overlayRegistered = false;
    private static boolean resourcesInitialized = false;

    private static ClientEventHandler clientEventHandler;
    
    public WitherStormMusic() {
        LOGGER.info("Initializing Wither Storm Music Mod");
        
        // Check if Wither Storm Mod is present
        try {
            // Try multiple possible locations of this class
            String[] possibleClassPaths = {
                "nonamecrackers2.witherstormmod.WitherStormMod",
                "witherstormmod.WitherStormMod",
                "nonamecrackers2.witherstormmod.common.WitherStormMod"
            };
            
            // Any one of the candidate class names is enough. Class.forName also initializes the
            // class it finds, so detection runs that class's static setup.
            boolean found = false;
            for (String classPath : possibleClassPaths) {
                try {
                    Class.forName(classPath);
                    found = true;
                    break;
                } catch (ClassNotFoundException ignored) {
                    // Try next class path
                }
            }
            
            // If none of the names resolve, the mod is treated as absent. That only changes the
            // log message and the toast text; everything else is still set up.
            isWitherStormModPresent = found;
            
            if (isWitherStormModPresent) {
                LOGGER.info("Detected Cracker's Wither Storm Mod!");
            } else {
                LOGGER.warn("Cracker's Wither Storm Mod not found. The music mod will still work but won't detect Wither Storm phases correctly.");
            }
        } catch (Exception e) {
            LOGGER.warn("Error checking for Wither Storm Mod", e);
            isWitherStormModPresent = false;
        }
        
        // Get mod event bus
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Register configs
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, MusicConfig.CLIENT_SPEC);
        
        // Register setup event handlers
        modEventBus.addListener(this::commonSetup);
        // Forge fires commonSetup on both sides but clientSetup only on the physical client, so
        // client-only classes are referenced only there.
        modEventBus.addListener(this::clientSetup);
        
        // Register registry events
        RegistryEvents.register(modEventBus);
        // Registering the Class object subscribes only its static event methods.
        modEventBus.register(RegistryEvents.class);
        
        // Register for game events
        MinecraftForge.EVENT_BUS.register(this);
        
        LOGGER.info("Wither Storm Music Mod initialized");
    }
    
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Wither Storm Music mod is initializing common setup...");
        
        // Directories are created before the init calls so the folders already exist when those
        // calls run. createDirectories catches its own errors, so a failure there does not stop
        // the init calls.
        try {
            // Ensure folders exist for storing assets
            createDirectories();

            // Set up phase detection system
            PhaseDetector.init();
            
            // Init audio download system
            AudioDownloader.init();
            
            // Initialize resource pack manager
            ResourcePackManager.init();
            
            // This is reached only if all three init calls return without throwing. Any exception
            // leaves the flag false and is only logged.
            resourcesInitialized = true;
            
            LOGGER.info("Common setup completed successfully");
        } catch (Exception e) {
            LOGGER.error("Error during common setup", e);
        }
    }
    
    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("Wither Storm Music mod is initializing client setup...");
        
        try {
            // Initialize client side handler
            clientEventHandler = new ClientEventHandler();
            // The instance is kept in a static field so the same handler is used for initOverlay
            // below.
            MinecraftForge.EVENT_BUS.register(clientEventHandler);
            
            // Register key handler
            MinecraftForge.EVENT_BUS.register(new MusicHubKeyHandler());
            
            // Register GUI overlay directly during setup
            clientEventHandler.initOverlay();
            
            // Initialize toast manager
            ToastManager.init();
            
            // Initialize music manager
            MusicManager.init();
            
            // Initialize music hub manager
            MusicHubManager.init();
            
            // Show Wither Storm integration status
            if (!loggedWitherStormModStatus) {
                // loggedWitherStormModStatus limits this toast to one per game process.
                if (isWitherStormModPresent) {
                    ToastManager.showMusicToast("Wither Storm Music Mod", "Ready to play music for Wither Storm phases");
                } else {
                    ToastManager.showMusicToast("Wither Storm Music Mod", "Running in standalone mode (Wither Storm mod not detected)");
                }
                loggedWitherStormModStatus = true;
            }
            
            // Set overlay registration status flag
            overlayRegistered = true;
            // overlayRegistered records only that setup got this far without an exception. The
            // handler's own flag is logged next so the two can be compared.
            LOGGER.debug("Wither Storm Music client setup complete, overlay registered: {}", overlayRegistered);
            LOGGER.debug("ClientEventHandler overlay registration status: {}", ClientEventHandler.isOverlayRegistered());
        } catch (Exception e) {
            LOGGER.error("Error during client setup", e);
        }
    }
    
    /**
     * The cast needs the log4j core implementation. With any other backend it throws, and the
     * error is logged and the level left unchanged. This only affects this mod's logger.
     */
    public static void updateLogLevel() {
        // Set log level based on debug mode config
        try {
            if (MusicConfig.CLIENT.debugMode.get()) {
                ((org.apache.logging.log4j.core.Logger)LOGGER).setLevel(Level.DEBUG);
                LOGGER.info("Debug logging enabled");
            } else {
                ((org.apache.logging.log4j.core.Logger)LOGGER).setLevel(Level.INFO);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to update log level", e);
        }
    }
    
    private void createDirectories() {
        try {
            // Base folder of the mod in the game directory
            Path musicDir = FMLPaths.GAMEDIR.get().resolve("witherstormmusic");
            // Files.createDirectories also creates missing parents and does nothing if the folder
            // already exists, so repeated launches are harmless.
            Files.createDirectories(musicDir);
            
            Path downloadsDir = musicDir.resolve("downloads");
            Path manualDir = musicDir.resolve("manual");
            Path binDir = musicDir.resolve("bin");
            
            // Create directories
            Files.createDirectories(downloadsDir);
            Files.createDirectories(manualDir);
            Files.createDirectories(binDir);
            
            // Resources structure for sounds and GUI textures
            Path resourcesDir = musicDir.resolve("resources");
            // This mirrors the resource pack layout assets/<modid>/..., so files placed here
            // resolve under the witherstormmusic namespace.
            Path soundsDir = resourcesDir.resolve("assets").resolve("witherstormmusic").resolve("sounds");
            Path texturesDir = resourcesDir.resolve("assets").resolve("witherstormmusic").resolve("textures").resolve("gui");
            
            Files.createDirectories(resourcesDir);
            Files.createDirectories(soundsDir);
            Files.createDirectories(texturesDir);
            
            // Create main phase folders for organization
            Files.createDirectories(manualDir.resolve("phase1-3"));
            Files.createDirectories(manualDir.resolve("phase4-5"));
            Files.createDirectories(manualDir.resolve("phase6-7"));
            Files.createDirectories(manualDir.resolve("formidibomb"));
            Files.createDirectories(manualDir.resolve("symbiont"));
            Files.createDirectories(manualDir.resolve("bowels"));
            Files.createDirectories(manualDir.resolve("command_block"));
            
            // Extract note_icon.png if it doesn't exist
            extractNoteIcon(texturesDir);
            
            LOGGER.debug("Created necessary directories for Wither Storm Music mod");
        } catch (Exception e) {
            LOGGER.error("Failed to create directories for Wither Storm Music mod", e);
        }
    }
    
    /**
     * An existing note_icon.png is never overwritten. The fallback is written only when the
     * bundled resource is missing or the copy throws.
     */
    private void extractNoteIcon(Path texturesDir) {
        try {
            Path noteIconPath = texturesDir.resolve("note_icon.png");
            
            // Only extract if it doesn't already exist
            if (!Files.exists(noteIconPath)) {
                // Try to extract from resources
                try (java.io.InputStream is = getClass().getResourceAsStream("/assets/witherstormmusic/textures/gui/note_icon.png")) {
                    if (is != null) {
                        Files.copy(is, noteIconPath);
                        LOGGER.debug("Extracted note icon to {}", noteIconPath);
                    } else {
                        LOGGER.warn("Note icon resource not found, overlay may not display properly");
                        // Create a simple fallback icon
                        createFallbackIcon(noteIconPath.toFile());
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to extract note icon", e);
                    // A failed copy may leave a partial file behind. The fallback write below
                    // truncates it.
                    createFallbackIcon(noteIconPath.toFile());
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error setting up note icon", e);
        }
    }
    
    /**
     * Writes a fixed byte array as the icon. Errors are logged and never rethrown, so a missing
     * icon never aborts setup.
     */
    private void createFallbackIcon(java.io.File iconFile) {
        try {
            // Create a tiny 16x16 fallback PNG
            byte[] simplePngData = new byte[] {
                // Simple PNG signature
                (byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A,
                // IHDR chunk
                0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
                // Image dimensions (16x16)
                0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x10,
                // Other IHDR data
                (byte)0x08, (byte)0x06, 0x00, 0x00, 0x00, (byte)0x1F, (byte)0xF3, (byte)0xFF, 0x61,
                // IDAT chunk (image data)
                0x00, 0x00, 0x00, 0x12, 0x49, 0x44, 0x41, 0x54,
                // Compressed image data
                0x78, (byte)0xDA, 0x63, 0x60, 0x18, 0x05, (byte)0xA3, 0x60, 0x14, (byte)0x8C, 0x02, 0x08,
                0x00, 0x00, 0x04, 0x10, 0x00, 0x01, (byte)0xAF, 0x45, (byte)0x88, 0x2C, 0x00, 0x00, 0x00, 0x00,
                // IEND chunk
                0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82
            };
            
            // FileOutputStream creates the file, or truncates an existing one, before writing.
            java.io.FileOutputStream fos = new java.io.FileOutputStream(iconFile);
            fos.write(simplePngData);
            fos.close();
            
            LOGGER.debug("Created fallback note icon at {}", iconFile.getAbsolutePath());
        } catch (Exception e) {
            LOGGER.error("Failed to create fallback icon", e);
        }
    }

    
    // Getters
    public static boolean isWitherStormModPresent() {
        return isWitherStormModPresent;
    }
    
    public static boolean isOverlayRegistered() {
        return overlayRegistered;
    }
    
    public static boolean areResourcesInitialized() {
        return resourcesInitialized;
    }
}
