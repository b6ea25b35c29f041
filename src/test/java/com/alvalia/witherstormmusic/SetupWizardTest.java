/*
 * Walks the setup wizard from the title prompt, through its info and FFmpeg pages, to four URL
 * steps; each URL is entered by clicking below its label and typing. At the end the four URLs must
 * be in both the live config and the saved TOML, the completion flag must exist, and the prompt
 * must not come back.
 */
package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.gui.SetupWizardPrompt;
import com.alvalia.witherstormmusic.gui.SetupWizardScreen;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

/** Job 10: the first-run setup wizard, from the title screen's prompt to the saved URLs. */
class SetupWizardTest {
    @Test
    void wizardWalksTheStepsAndSavesFourUrlsAndTheCompletionFlag() throws Exception {
        // Every type's URL starts empty, so the saved values can only come from the wizard.
        start("[general]\npreemptiveDownloads = false\n[phase1To3]\nurl = \"\"\n[phase4To5]\nurl = \"\"\n[phase6To7]\nurl = \"\"\n"
            + "[formidibomb]\nurl = \"\"\n[symbiont]\nurl = \"\"\n[bowels]\nurl = \"\"\n[commandBlock]\nurl = \"\"\n");
        tickUntil("the setup wizard prompt", 10, () -> mc.f_91080_ instanceof SetupWizardPrompt);

        clickText("Yes, Let's Go!");
        assertInstanceOf(SetupWizardScreen.class, mc.f_91080_);
        // The wizard's first page has a button with the same label as the prompt's.
        clickText("Yes, Let's Go!");
        assertTrue(screenText().contains("How Music Downloads Work"), screenText().toString());
        clickText("Next");
        assertTrue(screenText().contains("FFmpeg is installed!"), screenText().toString());
        clickText("Next");

        List<String> urls = List.of("http://127.0.0.1:9/hunchback.wav", "http://127.0.0.1:9/destroyer.wav",
            "http://127.0.0.1:9/world-eater.wav", "http://127.0.0.1:9/bowels.wav");
        for (int i = 0; i < 4; i++) {
            assertTrue(screenText().contains("(" + (i + 1) + "/4)"), screenText().toString());
            GuiGraphics.Draw label = mc.renderFrame().draws().stream()
                .filter(d -> d.text() != null && d.text().startsWith("Enter YouTube URL")).findFirst().orElseThrow();
            // The text field is clicked 30 pixels below the step's label and 40 pixels to the
            // right of its left edge.
            mc.click(label.x1() + 40, label.y1() + 30);
            mc.typeText(urls.get(i));
            // The fourth step ends with Finish instead of Next.
            clickText(i < 3 ? "Next" : "Finish");
        }
        assertTrue(screenText().contains("Setup Complete!"), screenText().toString());
        clickText("Start Playing!");
        assertInstanceOf(TitleScreen.class, mc.f_91080_);

        MusicConfig.ClientConfig c = MusicConfig.CLIENT;
        // The four steps fill phase1To3, phase4To5, phase6To7 and bowels, in that order; the
        // wizard does not ask for the other types.
        assertEquals(urls, List.of(c.phase1To3Url.get(), c.phase4To5Url.get(), c.phase6To7Url.get(), c.bowelsUrl.get()));
        String toml = Files.readString(gameDir.resolve("config/witherstormmusic-client.toml"));
        urls.forEach(url -> assertTrue(toml.contains("url = \"" + url + "\""), toml));
        assertTrue(Files.exists(gameDir.resolve("witherstormmusic/setup_complete.flag")));

        tick(10); // no prompt again this session
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
    }
}
