/*
 * Drives one client session through a phase 4-5 fight that plays a 60-long manual track. It checks
 * three things: the volume rises over the fade-in, it drops as the storm nears the edge of its
 * range, and the track picks up near where it stopped once the storm comes back. The volume is
 * read from the Volume line of MusicManager's debug text, and each step relies on the state the
 * one before it left.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MinecraftSoundBridge;
import com.alvalia.witherstormmusic.audio.MusicManager;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Job 4: fade-in, distance fading near the range's edge, and resuming a stopped track where it stopped. */
class FadeTest {
    @Test
    void musicFadesInFadesWithDistanceAndResumes() throws Exception {
        // Only phase4To5 is enabled, and its URL is empty, so the manual track written next is
        // what plays; fadeInTime 40 sets the pace that the two volume checks below expect.
        start("[general]\npreemptiveDownloads = false\ndefaultVolume = 1.0\nfadeInTime = 40\nfadeOutTime = 10\n"
            + "resumeMusic = true\nenableDistanceFading = true\nfadeStartDistance = 0.5\n"
            + "[phase1To3]\nenabled = false\n[phase4To5]\nurl = \"\"\nvolume = 1.0\nrange = 100\n[phase6To7]\nenabled = false\n"
            + "[formidibomb]\nenabled = false\n[symbiont]\nenabled = false\n[bowels]\nenabled = false\n[commandBlock]\nenabled = false\n");
        manual("phase4-5", "Long Storm Manual Track", 60);
        LivingEntity storm = joinWithStorm(OVERWORLD, 5, 20);

        tickUntil("phase 4-5 music", 20, MusicManager::isPlayingMusic);
        assertTrue(volume() < 0.1, "starts quiet: " + volume());
        tick(20);
        // This is about 20 ticks into a 40-tick fade-in; the 0.15 tolerance absorbs the ticks
        // already spent waiting for playback to start.
        assertEquals(0.5, volume(), 0.15, "half way through the fade-in");
        tick(25);
        // 45 ticks have passed since the half-way check, which is past the end of the 40-tick
        // fade.
        assertEquals(1.0, volume(), 0.01, "faded in");

        storm.m_6034_(90, 64, 0);
        // With fadeStartDistance 0.5 of range 100, 0.2 matches a linear fade from 50 to 100
        // blocks: (100 − 90) / 50 = 0.2.
        tickUntil("distance fading to 0.2 at 90 of 100 blocks", 5, () -> Math.abs(volume() - 0.2) < 0.01);

        String id = MusicManager.getCurrentMusicId();
        long stoppedNear = MinecraftSoundBridge.getCurrentPosition(id);
        storm.m_6034_(400, 64, 0);
        tickUntil("music stops out of range", 10, () -> !MusicManager.isPlayingMusic());
        tick(20);
        storm.m_6034_(20, 64, 0);
        tickUntil("music again in range", 10, MusicManager::isPlayingMusic);
        assertEquals(id, MusicManager.getCurrentMusicId());
        long resumedAt = MinecraftSoundBridge.getCurrentPosition(id);
        // The saved position must be more than two seconds in, so a restart from zero cannot pass,
        // and the resumed position must fall within two seconds after it.
        assertTrue(stoppedNear > 2000 && resumedAt >= stoppedNear && resumedAt < stoppedNear + 2000,
            "stopped near " + stoppedNear + " ms, resumed at " + resumedAt + " ms");
    }

    /**
     * Throws NoSuchElementException when no line starts with "Volume: "; substring(8) skips that
     * 8-character prefix before parsing.
     */
    private static double volume() {
        return MusicManager.getDebugInfo().lines().filter(l -> l.startsWith("Volume: "))
            .mapToDouble(l -> Double.parseDouble(l.substring(8))).findFirst().orElseThrow();
    }
}
