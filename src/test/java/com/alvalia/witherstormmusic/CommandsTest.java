/*
 * Drives the /wsmusic chat commands against one served phase 4-5 song and checks each reply and
 * MusicManager's state. EMPTY_EVENTS disables every other type, so the storm can only call for
 * phase4_5 music. The steps share MusicManager's static state and depend on their order: the stop
 * hold, the forced replay of the prepared id and the one-shot URL each build on the step before.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MinecraftSoundBridge;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.detection.PhaseDetector;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Job 12: the /wsmusic client commands, typed in chat. */
class CommandsTest {
    private static final String EMPTY_EVENTS = "[phase1To3]\nenabled = false\n[phase6To7]\nenabled = false\n[formidibomb]\nenabled = false\n"
        + "[symbiont]\nenabled = false\n[bowels]\nenabled = false\n[commandBlock]\nenabled = false\n";

    /**
     * Returns "" on an empty chat, so a missing reply fails the assertion instead of throwing.
     */
    private static String lastChat() {
        List<String> chat = chat();
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    @Test
    void commandsForcePlayStopReloadAndReport() throws Exception {
        String destroyer = serve("Destroyer Theme", 30);
        String custom = serve("Custom Song Title", 3);
        // With zero fade times, update stops a replaced track in the same tick and starts the next
        // at full volume.
        start("[general]\npreemptiveDownloads = false\nfadeInTime = 0\nfadeOutTime = 0\n[phase4To5]\nurl = \"" + destroyer + "\"\n" + EMPTY_EVENTS);
        LivingEntity storm = joinWithStorm(OVERWORLD, 5, 100);
        tick(1);

        mc.sendChat("/wsmusic help");
        for (String line : List.of("/wsmusic play <url>", "/wsmusic stop", "/wsmusic phase <0-7>", "/wsmusic force <type>",
                "/wsmusic reload", "/wsmusic debug")) {
            assertTrue(chat().stream().anyMatch(l -> l.startsWith(line)), line + " in " + chat());
        }
        // update only takes a track whose background preparation has finished (getNow), hence the
        // wait.
        tickUntil("phase 4-5 music near the storm", 60, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        String id = MusicManager.getCurrentMusicId();

        // stop: nothing starts by itself while the storm calls for the same music
        mc.sendChat("/wsmusic stop");
        assertEquals("Stopped all music", lastChat());
        assertNull(MusicManager.getCurrentMusicType());
        assertFalse(MinecraftSoundBridge.isSoundPlaying(id));
        // stopAllMusic records this world and the wanted "phase4_5|url" key; while both stay the
        // same, update wants nothing.
        assertSilentFor(80);

        // force: that type's track plays at once
        mc.sendChat("/wsmusic force phase4_5");
        assertEquals("Forced music: phase4_5", lastChat());
        tickUntil("forced phase4_5 music", 60, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        // startSpecificMusic clears the hold, and the key matches the future already in the tracks
        // map, so the same id plays without preparing again.
        assertTrue(MinecraftSoundBridge.isSoundPlaying(id));

        mc.sendChat("/wsmusic debug");
        String debug = lastChat();
        assertTrue(debug.startsWith("Music Debug Info:") && debug.contains("Type: phase4_5 (forced)") && debug.contains("Id: " + id), debug);

        // The storm out of range and back after a stop: its music plays again
        mc.sendChat("/wsmusic stop");
        assertSilentFor(40);
        storm.m_6034_(1000, 64, 0);
        tickUntil("the storm out of range", 10, () -> PhaseDetector.getDistanceToWitherStorm() > 250);
        // The extra tick lets an update see the storm out of range, so the wanted key differs from
        // the held one and the hold is dropped; that is why its return plays music.
        tick(1);
        storm.m_6034_(100, 64, 0);
        tickUntil("phase music again", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));

        mc.sendChat("/wsmusic phase 5");
        assertEquals("Forced phase: 5", lastChat());
        mc.sendChat("/wsmusic phase x");
        assertEquals("Invalid phase: x", lastChat());
        assertEquals("phase4_5", MusicManager.getCurrentMusicType());

        // play <url>: the URL plays once as "custom", then the storm's music again
        mc.sendChat("/wsmusic play " + custom);
        assertEquals("Playing music from URL: " + custom, lastChat());
        tickUntil("custom music", 60, () -> "custom".equals(MusicManager.getCurrentMusicType()));
        assertTrue(hits("Custom Song Title") > 0);
        // When update sees the short custom song end with forcedUrl set, it clears both forced
        // fields instead of looping.
        tickUntil("phase music after the custom song", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));

        // reload: stops the track at once, then the phase music is chosen again
        mc.sendChat("/wsmusic reload");
        assertEquals("Music reloaded", lastChat());
        // reload also empties the tracks map and clears the hold, so the song is prepared again.
        tickUntil("phase music after reload", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));

        // A stop does not outlive the world: leaving and joining again near the storm plays its music
        mc.sendChat("/wsmusic stop");
        mc.leaveWorld();
        // The new level no longer equals heldLevel, so the earlier stop does not silence it.
        joinWithStorm(OVERWORLD, 5, 100);
        tickUntil("phase music in the new world", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));

        int before = chat().size();
        mc.sendChat("/wsmusic dance");
        assertEquals(before + 1, chat().size());
        assertTrue(lastChat().contains("command"), lastChat());
        assertEquals("phase4_5", MusicManager.getCurrentMusicType());
    }

    /**
     * Checks after each tick rather than once at the end, so music that starts and stops within
     * the span is caught.
     */
    private static void assertSilentFor(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            tick(1);
            assertFalse(MusicManager.isPlayingMusic(), "music started by itself after /wsmusic stop");
        }
    }
}
