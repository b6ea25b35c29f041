package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.gui.hub.MusicHubData;
import com.alvalia.witherstormmusic.gui.hub.MusicHubManager;
import com.alvalia.witherstormmusic.gui.hub.MusicHubScreen;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

/** Job 11 and mends 2-4: the Music Hub (key M) used with the mouse and keyboard. */
class MusicHubTest {
    /**
     * Renders a fresh frame and needs the text to equal the label exactly, unlike clickText, which
     * matches a substring.
     */
    private static GuiGraphics.Draw text(String label) {
        return mc.renderFrame().draws().stream().filter(d -> label.equals(d.text())).findFirst()
            .orElseThrow(() -> new AssertionError("No '" + label + "' on screen: " + mc.lastFrame().texts()));
    }

    /** Clicks into the URL field drawn dy pixels below the label, and types. */
    private static void typeBelow(String label, int dy, String value) {
        GuiGraphics.Draw d = text(label);
        // x is 30 px right of the label's left edge; dy reaches the field, 23 for the URL field
        // and 113 for the playlist field in the calls below.
        mc.click(d.x1() + 30, d.y1() + dy);
        mc.typeText(value);
    }

    private static List<String> songs(String phase) {
        return MusicHubManager.getData().getPlaylist(phase).getSongs().stream().map(MusicHubData.PlaylistEntry::getUrl).toList();
    }

    @Test
    void hubEditsPlaylistsVolumeAndPreviewsThenSavesAndSyncsTheConfig() throws Exception {
        String destroyer = serve("Destroyer Theme", 30);
        String first = serve("World Eater First", 5);
        String second = serve("World Eater Second", 5);
        // Fades at 0 so previews switch at once; phases 4-5 and 6-7 stay enabled with empty URLs,
        // so only songs set through the hub exist.
        start("[general]\npreemptiveDownloads = false\nfadeInTime = 0\nfadeOutTime = 0\ndefaultVolume = 0.5\n"
            + "[phase1To3]\nenabled = false\n[phase4To5]\nurl = \"\"\n[phase6To7]\nurl = \"\"\n[formidibomb]\nenabled = false\n"
            + "[symbiont]\nenabled = false\n[bowels]\nenabled = false\n[commandBlock]\nenabled = false\n");
        Path json = gameDir.resolve("witherstormmusic/music_hub.json");
        Path toml = gameDir.resolve("config/witherstormmusic-client.toml");
        mc.joinWorld(OVERWORLD);
        tick(1);

        mc.pressKey(InputConstants.KEY_M);
        tick(1);
        assertInstanceOf(MusicHubScreen.class, mc.f_91080_);

        // Simple mode: "<" wraps to the last phase, ">" twice lands on Phase 4-5
        clickText("<");
        assertTrue(screenText().contains("Command Block Fight"), screenText().toString());
        clickText(">");
        clickText(">");
        assertTrue(screenText().contains("Phase 4-5 (Destroyer)"), screenText().toString());

        typeBelow("YouTube URL:", 23, destroyer);
        clickText("Apply");
        assertEquals(List.of(destroyer), songs("phase4_5"));
        assertTrue(Files.readString(json).contains(destroyer));
        // Apply alone writes both the hub JSON and the TOML.
        assertEquals(destroyer, MusicConfig.CLIENT.phase4To5Url.get());
        assertTrue(Files.readString(toml).contains(destroyer));

        clickText("Preview");
        tickUntil("the previewed phase 4-5 song", 60, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        // The server was asked for the song, so Preview fetched it rather than playing something
        // already on disk.
        assertTrue(hits("Destroyer Theme") > 0);

        // Advanced mode: two songs added to Phase 6-7, then the first one's × removes it
        clickText("Advanced");
        clickText(">");
        assertTrue(screenText().contains("Phase 6-7 (World Eater)"), screenText().toString());
        typeBelow("Playlist:", 113, first);
        clickText("+ Add");
        typeBelow("Playlist:", 113, second);
        clickText("+ Add");
        assertEquals(List.of(first, second), songs("phase6_7"));
        // The first × drawn belongs to the first song in the list.
        clickText("×");
        assertEquals(List.of(second), songs("phase6_7"));
        // The config URL now follows the song that is left.
        assertEquals(second, MusicConfig.CLIENT.phase6To7Url.get());

        // Simple mode's volume slider: a click a quarter into the drawn track sets 25 %
        clickText("Simple");
        GuiGraphics.Draw label = text("Volume:");
        GuiGraphics.Draw track = mc.lastFrame().draws().stream()
            .filter(d -> d.text() == null && d.y1() == label.y1() - 2 && d.x1() > label.x2()).findFirst().orElseThrow();
        // With a track from x 100 to 300 the click lands at 150, a quarter in; y + 5 falls inside
        // its height.
        mc.click(track.x1() + (track.x2() - track.x1()) * 0.25, track.y1() + 5);
        assertEquals(0.25f, MusicHubManager.getData().getGlobalVolume(), 0.001);
        assertTrue(screenText().contains("25%"), screenText().toString());
        // The config keeps 0.5 until Done, so moving the slider alone does not sync it.
        assertEquals(0.5, MusicConfig.CLIENT.defaultVolume.get(), 0.001);

        // Done saves the hub and syncs the config, and closes
        clickText("Done");
        assertNull(mc.f_91080_);
        String saved = Files.readString(json);
        // The JSON must be written with a space after the colon; another format breaks this text
        // check.
        assertTrue(saved.contains("\"globalVolume\": 0.25") && saved.contains(second) && !saved.contains(first), saved);
        assertEquals(0.25, MusicConfig.CLIENT.defaultVolume.get(), 0.001);
        assertTrue(Files.readString(toml).contains("defaultVolume = 0.25"));

        // Apply gives a playlist that had moved on to its second song one song, which Preview plays
        MusicHubManager.addSongToPhase("phase4_5", first);
        // The playlist now holds destroyer and first and has moved on to first.
        MusicHubManager.nextSongForPhase("phase4_5");
        mc.pressKey(InputConstants.KEY_M);
        tick(1);
        clickText(">");
        typeBelow("YouTube URL:", 23, "");
        // The field shows the current song, first, so End and then one Backspace per character of
        // it clear it.
        mc.pressKey(InputConstants.KEY_END);
        first.chars().forEach(c -> mc.pressKey(InputConstants.KEY_BACKSPACE));
        mc.typeText(second);
        clickText("Apply");
        clickText("Preview");
        // The debug info names the URL playing, so this proves Preview took the song just applied.
        tickUntil("the applied song previewed", 60, () -> MusicManager.getDebugInfo().contains("URL: " + second));

        // Removing a phase's last song empties its config URL, so the next start does not bring the song back
        clickText("Advanced");
        clickText(">");
        clickText("×");
        assertEquals(List.of(), songs("phase6_7"));
        assertEquals("", MusicConfig.CLIENT.phase6To7Url.get());
    }
}
