/*
 * Checks the first-run prompt on the title screen when FFmpeg is present. No Thanks writes the
 * setup-complete flag and returns to the title screen for good, and after resetWizard, Escape does
 * the same.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.gui.SetupWizardManager;
import com.alvalia.witherstormmusic.gui.SetupWizardPrompt;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

/** Job 9b: FFmpeg found, first run -> the setup wizard prompt on the title screen; No Thanks / Escape decline it. */
class SetupPromptTest {
    @Test
    void firstRunAsksForSetupWizardAndRemembersNo() throws Exception {
        start("[general]\npreemptiveDownloads = false\n");
        // Five frames let the title screen replace itself with the prompt.
        for (int i = 0; i < 5; i++) mc.renderFrame();
        assertInstanceOf(SetupWizardPrompt.class, mc.f_91080_);
        assertTrue(screenText().contains("Configure your custom music settings"), screenText().toString());

        Path flag = gameDir.resolve("witherstormmusic/setup_complete.flag");
        assertFalse(Files.exists(flag));
        clickText("No Thanks");
        assertTrue(Files.exists(flag));
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
        // More frames must not bring the prompt back once the flag exists.
        for (int i = 0; i < 5; i++) mc.renderFrame();
        assertInstanceOf(TitleScreen.class, mc.f_91080_, "asked once");

        // Escape declines too (its own branch, onClose)
        SetupWizardManager.resetWizard();
        // The prompt is opened over the current title screen, which Escape should return to.
        mc.m_91152_(new SetupWizardPrompt(mc.f_91080_));
        mc.renderFrame();
        mc.pressKey(InputConstants.KEY_ESCAPE);
        assertTrue(Files.exists(flag));
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
    }
}
