/*
 * Starts the client with an empty config and checks what loading the mod leaves behind: the mod's
 * folders and note icon, and a client config holding its defaults. It also checks the Music Hub
 * key mapping, eight registered sound names including one for phase4_5, FFmpeg found, and a ready
 * toast after the first tick.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.events.RegistryEvents;
import com.alvalia.witherstormmusic.gui.FfmpegWarningManager;
import com.alvalia.witherstormmusic.gui.hub.MusicHubKeyHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    @Test
    void loadingTheModPreparesFoldersConfigKeyAndTools() throws Exception {
        // An empty config makes every value fall back to its default, which the config checks
        // below depend on.
        start("");
        Path mod = gameDir.resolve("witherstormmusic");
        for (String folder : List.of("downloads", "bin", "manual/phase1-3", "manual/phase4-5", "manual/phase6-7",
                "manual/formidibomb", "manual/symbiont", "manual/bowels", "manual/command_block",
                "resources/assets/witherstormmusic/sounds", "resources/assets/witherstormmusic/textures/gui")) {
            assertTrue(Files.isDirectory(mod.resolve(folder)), folder);
        }
        assertTrue(Files.size(mod.resolve("resources/assets/witherstormmusic/textures/gui/note_icon.png")) > 0);

        String config = Files.readString(gameDir.resolve("config/witherstormmusic-client.toml"));
        assertTrue(config.contains("enableMod = true"), config);
        assertTrue(config.contains("fadeInTime = 60"), config);

        assertTrue(mc.f_91066_.keyMappings.contains(MusicHubKeyHandler.OPEN_MUSIC_HUB));
        assertEquals(8, RegistryEvents.getRegisteredSoundNames().size());
        assertTrue(RegistryEvents.getSoundEventForMusicType("phase4_5").isPresent());
        assertTrue(FfmpegWarningManager.isFfmpegAvailable());

        // The ready toast is looked for only after one tick has run.
        tick(1);
        assertTrue(toasts().contains("Wither Storm Music Mod: Ready to play music for Wither Storm phases"), toasts().toString());
    }
}
