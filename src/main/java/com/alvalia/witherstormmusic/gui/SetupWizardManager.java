/*
 * Decides whether a first-run setup wizard should appear, and records completion as an empty flag
 * file in the game directory's witherstormmusic folder. Two static booleans hold per-session
 * state: once the wizard is shown or declined, or the flag is found, shouldShowWizard returns
 * false until openWizard or resetWizard clears them. An active FFmpeg warning is checked first and
 * suppresses the wizard. openWizard opens the screen on the client thread after a short delay.
 */
package com.alvalia.witherstormmusic.gui;

import com.alvalia.witherstormmusic.WitherStormMusic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.loading.FMLPaths;

public class SetupWizardManager {

    private static final String SETUP_COMPLETE_FILE = "setup_complete.flag";
    /**
     * This is static, so it lasts for the JVM's lifetime rather than per world.
     */
    private static boolean wizardShownThisSession = false;
    private static boolean userDeclinedWizard = false;

    public static boolean shouldShowWizard() {
        WitherStormMusic.LOGGER.info("SetupWizard: Checking if wizard should show...");

        if (FfmpegWarningManager.shouldShowWarning()) {
            WitherStormMusic.LOGGER.info("SetupWizard: FFmpeg warning takes priority - NOT showing wizard");
            return false;
        }

        if (wizardShownThisSession) {
            WitherStormMusic.LOGGER.debug("SetupWizard: Already shown this session");
            return false;
        }

        if (userDeclinedWizard) {
            WitherStormMusic.LOGGER.debug("SetupWizard: User declined");
            return false;
        }

        Path flagFile = getFlagFilePath();
        WitherStormMusic.LOGGER.info("SetupWizard: Checking flag file at: {}", flagFile);

        if (Files.exists(flagFile)) {
            WitherStormMusic.LOGGER.info("SetupWizard: Flag file EXISTS - NOT showing wizard");
            // Caching this lets later calls return at the in-memory check without touching the
            // file system.
            wizardShownThisSession = true;
            return false;
        }

        WitherStormMusic.LOGGER.info("SetupWizard: ✓ SHOULD SHOW WIZARD (first time user)");
        return true;
    }

    public static void markAsShownThisSession() {
        wizardShownThisSession = true;
    }

    public static void markAsDeclined() {
        userDeclinedWizard = true;
        wizardShownThisSession = true;
        // Declining writes the same flag as completing, so the wizard stays hidden in later
        // launches too.
        markAsCompleted();
    }

    public static void markAsCompleted() {
        wizardShownThisSession = true;

        Path flagFile = getFlagFilePath();
        try {
            // An I/O failure is only logged, and the session flag stays set. The wizard is then
            // hidden for this session but may reappear on the next launch.
            Files.createDirectories(flagFile.getParent());
            // Checking first avoids FileAlreadyExistsException when completion is marked twice.
            if (!Files.exists(flagFile)) {
                Files.createFile(flagFile);
            }
            WitherStormMusic.LOGGER.debug("Created setup wizard completion flag file");
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to create setup wizard flag file", e);
        }
    }

    public static boolean isSetupCompleted() {
        return Files.exists(getFlagFilePath());
    }

    /**
     * After this, shouldShowWizard returns true again unless the FFmpeg warning applies.
     */
    public static void resetWizard() {
        wizardShownThisSession = false;
        userDeclinedWizard = false;

        Path flagFile = getFlagFilePath();
        try {
            if (Files.exists(flagFile)) {
                Files.delete(flagFile);
                WitherStormMusic.LOGGER.debug("Deleted setup wizard flag file");
            }
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to delete setup wizard flag file", e);
        }
    }

    private static Path getFlagFilePath() {
        return FMLPaths.GAMEDIR.get()
                .resolve("witherstormmusic")
                .resolve(SETUP_COMPLETE_FILE);
    }

    public static void openWizard() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            // Clearing the state lets a manual open proceed even after the wizard was declined or
            // completed.
            wizardShownThisSession = false;
            userDeclinedWizard = false;

            WitherStormMusic.LOGGER.info("Opening Setup Wizard...");

            // The background thread waits about 100 ms, then passes the work to minecraft.execute
            // so the screen is built on the client thread. If interrupted, it restores the
            // interrupt status and skips opening.
            new Thread(() -> {
                try {
                    Thread.sleep(100);

                    minecraft.execute(() -> {
                        try {
                            // The screen current when the task runs, possibly null, becomes the
                            // wizard's parent.
                            Screen currentScreen = minecraft.f_91080_;
                            WitherStormMusic.LOGGER.info("Creating SetupWizardScreen with parent: {}",
                                    currentScreen != null ? currentScreen.getClass().getSimpleName() : "null");

                            minecraft.m_91152_(new SetupWizardScreen(currentScreen));
                        } catch (Exception e) {
                            WitherStormMusic.LOGGER.error("Failed to open Setup Wizard screen", e);
                        }
                    });
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }).start();
        }
    }
}
