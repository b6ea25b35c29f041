package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MinecraftSoundBridge;
import com.alvalia.witherstormmusic.audio.MusicManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 12: the /wsmusic client commands, typed in chat. */
class CommandsTest {
    private static final String EMPTY_EVENTS = "[phase1To3]\nurl = \"\"\n[phase6To7]\nurl = \"\"\n[formidibomb]\nurl = \"\"\n"
        + "[symbiont]\nurl = \"\"\n[bowels]\nurl = \"\"\n[commandBlock]\nurl = \"\"\n";

    private static String lastChat() {
        List<String> chat = chat();
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    @Test
    void commandsForcePlayStopReloadAndReport() throws Exception {
        String destroyer = serve("Destroyer Theme", 30);
        String custom = serve("Custom Song Title", 30);
        start("[general]\npreemptiveDownloads = false\nfadeInTime = 0\nfadeOutTime = 0\n[phase4To5]\nurl = \"" + destroyer + "\"\n" + EMPTY_EVENTS);
        mc.joinWorld(OVERWORLD);
        tick(1);

        mc.sendChat("/wsmusic help");
        for (String line : List.of("/wsmusic play <url>", "/wsmusic stop", "/wsmusic phase <0-7>", "/wsmusic force <type>",
                "/wsmusic reload", "/wsmusic debug")) {
            assertTrue(chat().stream().anyMatch(l -> l.startsWith(line)), line + " in " + chat());
        }

        // force: that type's track plays without any storm
        mc.sendChat("/wsmusic force phase4_5");
        assertEquals("Forced music: phase4_5", lastChat());
        tickUntil("forced phase4_5 music", 60, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        String id = MusicManager.getCurrentMusicId();
        assertTrue(MinecraftSoundBridge.isSoundPlaying(id));

        mc.sendChat("/wsmusic debug");
        String debug = lastChat();
        assertTrue(debug.startsWith("Music Debug Info:") && debug.contains("Type: phase4_5 (forced)") && debug.contains("Id: " + id), debug);

        mc.sendChat("/wsmusic stop");
        assertEquals("Stopped all music", lastChat());
        assertNull(MusicManager.getCurrentMusicType());
        assertFalse(MinecraftSoundBridge.isSoundPlaying(id));

        // phase: forcing phase 5 makes phase 4-5 music start by itself
        mc.sendChat("/wsmusic phase 5");
        assertEquals("Forced phase: 5", lastChat());
        tickUntil("phase music for forced phase 5", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));

        mc.sendChat("/wsmusic phase x");
        assertEquals("Invalid phase: x", lastChat());
        assertEquals("phase4_5", MusicManager.getCurrentMusicType());

        // play <url>: the URL plays as "custom"
        mc.sendChat("/wsmusic play " + custom);
        assertEquals("Playing music from URL: " + custom, lastChat());
        tickUntil("custom music", 60, () -> "custom".equals(MusicManager.getCurrentMusicType()));
        assertTrue(hits("Custom Song Title") > 0);

        // reload: stops the custom track at once, then the phase music is chosen again
        mc.sendChat("/wsmusic reload");
        assertEquals("Music reloaded", lastChat());
        assertNotEquals("custom", MusicManager.getCurrentMusicType());
        tickUntil("phase music after reload", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));

        int before = chat().size();
        mc.sendChat("/wsmusic dance");
        assertEquals(before + 1, chat().size());
        assertTrue(lastChat().contains("command"), lastChat());
        assertEquals("phase4_5", MusicManager.getCurrentMusicType());
    }
}
