/*
 * Serves a 30-long track from a local URL, configures phase 4-5 with it and a range of 250, and
 * joins a world with a storm. It waits for the download and for playback, and checks the title on
 * the HUD. It then moves the storm far off to stop the music, brings it back, and leaves the
 * world; after that nothing may still play or show.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MinecraftSoundBridge;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.gui.NowPlayingOverlay;

import java.nio.file.Files;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Job 2 (phase music downloaded, played, titled on the HUD) and job 4's stops (out of range, leaving the world). */
class PhaseMusicTest {
    @Test
    void stormInRangePlaysItsPhaseTrackUntilItLeavesRangeOrThePlayerLeaves() throws Exception {
        String url = serve("Storm Rising Anthem", 30);
        start("[general]\npreemptiveDownloads = false\nfadeInTime = 10\nfadeOutTime = 10\n"
            + "[phase1To3]\nenabled = false\n[phase4To5]\nurl = \"" + url + "\"\nrange = 250\n[phase6To7]\nenabled = false\n"
            + "[formidibomb]\nenabled = false\n[symbiont]\nenabled = false\n[bowels]\nenabled = false\n[commandBlock]\nenabled = false\n");
        LivingEntity storm = joinWithStorm(OVERWORLD, 5, 100);

        tickUntil("phase 4-5 music", 60, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        String id = MusicManager.getCurrentMusicId();
        // The downloaded file is named after the current music id.
        assertTrue(Files.isRegularFile(gameDir.resolve("witherstormmusic/downloads/" + id + ".wav")), id);
        assertTrue(MinecraftSoundBridge.isSoundPlaying(id));
        tickUntil("Now Playing on the HUD", 10, () -> screenText().contains("Now Playing")
            && screenText().stream().anyMatch(t -> t.contains("Storm Rising Anthem")));
        tick(20);
        // Prints the debug text to the test output for inspection; nothing is asserted on it.
        System.out.println("[PhaseMusicTest] debug info:\n" + MusicManager.getDebugInfo());

        storm.m_6034_(400, 64, 0);
        tickUntil("music stops out of range", 10, () -> !MusicManager.isPlayingMusic());
        assertFalse(MinecraftSoundBridge.isSoundPlaying(id));

        storm.m_6034_(100, 64, 0);
        tickUntil("music again in range", 10, MusicManager::isPlayingMusic);
        // No tick runs after leaving, so stopping playback and hiding the overlay must happen
        // within leaveWorld itself.
        mc.leaveWorld();
        assertFalse(MusicManager.isPlayingMusic());
        assertFalse(MinecraftSoundBridge.isSoundPlaying(id));
        assertFalse(NowPlayingOverlay.isShowing());
    }
}
