/*
 * Checks the FFmpeg setup popup on the title screen: marking FFmpeg unavailable makes it cover the
 * title menu, and its Windows link opens the build page. Both Got It! and Escape write the
 * warning-shown flag and return to the title screen with its buttons.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.gui.FfmpegSetupScreen;
import com.alvalia.witherstormmusic.gui.FfmpegWarningManager;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

/** Job 9a: FFmpeg missing -> the title screen's popup (TitleScreenMixin), its links, Got It! and Escape. */
class FfmpegPopupTest {
    @Test
    void missingFfmpegShowsSetupPopupOnTitleScreen() throws Exception {
        start("[general]\npreemptiveDownloads = false\n");
        FfmpegWarningManager.setFfmpegAvailable(false); // as after a search that found none
        // A few frames give the title screen time to open the popup in its place.
        for (int i = 0; i < 5; i++) mc.renderFrame();
        assertInstanceOf(FfmpegSetupScreen.class, mc.f_91080_);
        assertTrue(screenText().contains("FFmpeg Required"), screenText().toString());
        assertFalse(screenText().contains("Singleplayer"), "title buttons hidden behind the popup");

        clickText("Windows: gyan.dev/ffmpeg");
        // Only the most recently opened URI is checked, which is the last entry of
        // Util.openedUris().
        assertEquals("https://www.gyan.dev/ffmpeg/builds/", Util.openedUris().get(Util.openedUris().size() - 1));

        Path flag = gameDir.resolve("witherstormmusic/ffmpeg_warning_shown.flag");
        assertFalse(Files.exists(flag));
        clickText("Got It!");
        assertTrue(Files.exists(flag));
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
        assertTrue(screenText().contains("Singleplayer"), "title buttons shown again");

        // Escape closes the popup the same way (its own branch, onClose)
        FfmpegWarningManager.resetWarning();
        // After resetWarning the popup is opened directly over the current title screen, so
        // Escape's path is tested apart from the button's.
        mc.m_91152_(new FfmpegSetupScreen(mc.f_91080_));
        mc.renderFrame();
        mc.pressKey(InputConstants.KEY_ESCAPE);
        assertTrue(Files.exists(flag));
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
    }
}
