package com.alvalia.witherstormmusic;

import static com.alvalia.witherstormmusic.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.gui.SetupWizardScreen;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoader;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Logger;

import org.junit.jupiter.api.Test;

/** Job 8: the cloth-config screen, saving, and reloading the config file. */
class ConfigScreenTest {
    /** Clicks the entry's widget (the box drawn on the label's row, right of it) at the given fraction of its width. */
    private static void clickWidget(String label, double fraction) {
        // Finds the label's draw, then the box drawn 6 pixels above it and to its right.
        GuiGraphics.Draw name = mc.renderFrame().draws().stream().filter(d -> d.text() != null && d.text().contains(label))
            .findFirst().orElseThrow(() -> new AssertionError("No '" + label + "' on screen: " + mc.lastFrame().texts()));
        GuiGraphics.Draw box = mc.lastFrame().draws().stream()
            .filter(d -> d.text() == null && d.y1() == name.y1() - 6 && d.x1() > name.x2()).findFirst().orElseThrow();
        // Clicks inside a 1-pixel inset. For a box from x 100 to 202, fraction 0.8 clicks at 101 +
        // 100 × 0.8 = 181.
        mc.click(box.x1() + 1 + (box.x2() - box.x1() - 2) * fraction, box.y1() + 10);
    }

    @Test
    void savingWritesTheFileAndDownloadsAndReloadingReevaluatesTheMusic() throws Exception {
        String destroyer = serve("Destroyer Theme", 30);
        // Empty phase 4-5 URL and preemptive downloads on, so the URL typed on screen is what gets
        // fetched.
        start("[general]\npreemptiveDownloads = true\nfadeInTime = 0\nfadeOutTime = 0\n[phase1To3]\nenabled = false\n[phase4To5]\nurl = \"\"\n"
            + "[phase6To7]\nenabled = false\n[formidibomb]\nenabled = false\n[symbiont]\nenabled = false\n[bowels]\nenabled = false\n[commandBlock]\nenabled = false\n"
            + "[advanced]\ndebugMode = true\n");
        // Debug Mode in the loaded config turns on debug logging
        assertEquals(Level.DEBUG, ((Logger) WitherStormMusic.LOGGER).getLevel());
        Path toml = gameDir.resolve("config/witherstormmusic-client.toml");
        mc.joinWorld(OVERWORLD);
        tick(1);

        // A phase URL typed and the master volume slid to 80 %, then Save & Quit
        assertInstanceOf(ClothConfigScreen.class, ConfigScreenHandler.openConfigScreen("witherstormmusic"));
        clickWidget("Master Volume", 0.8);
        clickText("Phases");
        clickText("Phase 4-5");
        clickWidget("YouTube URL", 0.5);
        mc.typeText(destroyer);
        clickText("Save & Quit");
        // A null screen means Save & Quit closed the config screen.
        assertNull(mc.f_91080_);
        assertEquals(destroyer, MusicConfig.CLIENT.phase4To5Url.get());
        String saved = Files.readString(toml);
        assertTrue(saved.contains("url = \"" + destroyer + "\"") && saved.contains("defaultVolume = 0.8"), saved);

        // Metadata prefetch and the preemptive download fetch the song; nothing plays without a storm
        File downloads = gameDir.resolve("witherstormmusic/downloads").toFile();
        // Downloaded file names start with the type, as getMusicId puts the type first.
        tickUntil("the preemptive download", 60, () -> hits("Destroyer Theme") > 0
            && downloads.listFiles((dir, name) -> name.startsWith("phase4_5") && name.endsWith(".wav")).length > 0);
        assertNull(MusicManager.getCurrentMusicType());

        // Advanced > Debug & Tools: the "Open Setup Wizard" toggle
        ConfigScreenHandler.openConfigScreen("witherstormmusic");
        clickText("Advanced");
        clickText("Debug & Tools");
        clickWidget("Open Setup Wizard", 0.5);
        clickText("Save & Quit");
        // The wizard opens on a later tick, not during Save & Quit.
        tickUntil("the setup wizard", 30, () -> mc.f_91080_ instanceof SetupWizardScreen);
        mc.pressKey(InputConstants.KEY_ESCAPE);
        assertNull(mc.f_91080_);

        // Editing the file and reloading it re-evaluates the music at once
        storm(5, 10);
        tickUntil("phase 4-5 music", 30, () -> "phase4_5".equals(MusicManager.getCurrentMusicType()));
        Files.writeString(toml, Files.readString(toml).replace("enableMod = true", "enableMod = false"));
        ModLoader.reloadConfigs();
        assertFalse(MusicConfig.CLIENT.enableMod.get());
        // Checked without a tick in between: reloading the config stops the music at once.
        assertFalse(MusicManager.isPlayingMusic());
    }
}
