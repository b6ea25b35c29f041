package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.config.MusicConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

/** Job 5: preemptive downloads, progress and error toasts, manual fallback, reuse of downloads; showToasts off; empty URL. */
class SourcesTest {
    /**
     * Set by the test before toml() runs, which builds the config from them.
     */
    private static String missingUrl, stormUrl, disabledUrl;

    private static String toml(boolean showToasts) {
        // Phase 6-7 is disabled yet still given a URL, so the hit count can show a disabled type
        // is never downloaded.
        return "[general]\nshowToasts = " + showToasts + "\npreemptiveDownloads = true\nfadeInTime = 5\nfadeOutTime = 5\n"
            + "[phase1To3]\nurl = \"" + missingUrl + "\"\n[phase4To5]\nurl = \"" + stormUrl + "\"\n"
            + "[phase6To7]\nenabled = false\nurl = \"" + disabledUrl + "\"\n"
            + "[formidibomb]\nenabled = false\n[symbiont]\nenabled = false\n[bowels]\nenabled = false\n[commandBlock]\nenabled = false\n";
    }

    @Test
    void musicComesFromDownloadsOrManualFilesWithToasts() throws Exception {
        // Nothing is served under this name, so the server answers 404.
        missingUrl = missing("Lost Storm Song.wav");
        stormUrl = serve("Storm Approach Song", 30);
        disabledUrl = serve("Disabled Type Song", 5);
        start(toml(true));
        Path downloads = gameDir.resolve("witherstormmusic/downloads");

        // Preemptive downloads: the enabled URLs are fetched before any world (progress toast); the 404 one has no source yet
        tickUntil("preemptive downloads done", 90, () -> toasts().contains("Download complete: Storm Approach Song")
            && toasts().stream().anyMatch(t -> t.contains("No music for phase1_3")));
        // Only the phase 4-5 song is on disk: phase 1-3 got 404 and phase 6-7 is disabled.
        assertEquals(1, wavs(downloads).length);
        assertFalse(MusicManager.isPlayingMusic());
        assertEquals(0, hits("Disabled Type Song"), "a disabled type is not downloaded");
        File downloaded = wavs(downloads)[0];
        // Kept to compare later: an unchanged time shows the file was reused, not rewritten.
        long written = downloaded.lastModified();

        // A failed download falls back to the manual WAV, titled by its name
        manual("phase1-3", "Manual Fallback Song", 30);
        // Reloaded after the manual file is written, so the fallback can find it.
        MusicManager.reload();
        LivingEntity storm = joinWithStorm(OVERWORLD, 2, 50);
        tickUntil("manual phase 1-3 music", 30, () -> "phase1_3".equals(MusicManager.getCurrentMusicType()));
        tickUntil("overlay titled by the manual file", 10, () -> screenText().contains("Manual Fallback Song"));
        tickUntil("Now Playing toast", 5, () -> toasts().contains("Now Playing: Manual Fallback Song"));

        // The downloaded file is reused, not fetched again
        storm.getPersistentData().m_128405_("Phase", 5);
        tickUntil("phase 4-5 music", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        assertEquals(written, downloaded.lastModified(), "yt-dlp --force-overwrites would rewrite it");
        tickUntil("its Now Playing toast", 5, () -> toasts().contains("Now Playing: Storm Approach Song"));

        // showToasts = false: no toast when music starts
        Files.writeString(gameDir.resolve("config/witherstormmusic-client.toml"), toml(false));
        ModLoader.reloadConfigs();
        // Counted after the reload, so toasts shown before it are left out.
        int shown = toasts().size();
        storm.getPersistentData().m_128405_("Phase", 1);
        tickUntil("phase 1-3 music again", 30, () -> "phase1_3".equals(MusicManager.getCurrentMusicType()));
        tick(5);
        assertEquals(shown, toasts().size(), toasts().toString());

        // An empty URL stands for the type's default; its download fails here, so the manual WAV plays
        manual("phase4-5", "Falling Skies Manual Song", 30);
        // Only the phase 4-5 URL is blanked; every other value stays the same.
        Files.writeString(gameDir.resolve("config/witherstormmusic-client.toml"), toml(false).replace(stormUrl, ""));
        ModLoader.reloadConfigs();
        storm.getPersistentData().m_128405_("Phase", 5);
        tickUntil("the manual phase 4-5 music", 30, () -> screenText().contains("Falling Skies Manual Song"));
        String debug = MusicManager.getDebugInfo();
        // The blank URL shows in the debug info as the type's default.
        assertTrue(debug.contains("URL: " + MusicConfig.CLIENT.phase4To5Url.getDefault()), debug);

        // A server that never answers: the download's title is looked up off the game thread, which keeps ticking
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            MusicManager.forcePlayFromUrl("custom", "http://127.0.0.1:" + silent.getLocalPort() + "/Silent%20Song.wav");
            long begin = System.currentTimeMillis();
            tick(40);
            // 40 ticks with their 50 ms sleeps take about 2 s; reaching 10 s means a tick blocked
            // on the request.
            assertTrue(System.currentTimeMillis() - begin < 10000, "the game froze for " + (System.currentTimeMillis() - begin) + " ms");
        }
    }

    private static File[] wavs(Path dir) {
        // listFiles returns null for a missing folder, so callers then fail on .length.
        return dir.toFile().listFiles((d, name) -> name.endsWith(".wav"));
    }
}
