package com.alvalia.witherstormmusic.gui;

import com.alvalia.witherstormmusic.WitherStormMusic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Manages the FFmpeg warning system - tracks if FFmpeg is available and if the warning has been shown.
 */
public class FfmpegWarningManager {

    private static final String WARNING_SHOWN_FILE = "ffmpeg_warning_shown.flag";

    private static boolean warningShown = false;
    private static boolean ffmpegAvailable = false;

    /**
     * Checks if FFmpeg is available
     */
    public static boolean isFfmpegAvailable() {
        return ffmpegAvailable;
    }

    /**
     * Sets whether FFmpeg is available
     */
    public static void setFfmpegAvailable(boolean available) {
        ffmpegAvailable = available;
    }

    /**
     * Checks if the warning should be shown
     */
    public static boolean shouldShowWarning() {
        // If FFmpeg is available, never show warning
        if (ffmpegAvailable) {
            return false;
        }

        // If already shown this session, don't show again
        if (warningShown) {
            return false;
        }

        // Check if warning was shown permanently
        Path flagFile = getFlagFilePath();
        if (Files.exists(flagFile)) {
            warningShown = true;
            return false;
        }

        return true;
    }

    /**
     * Marks the warning as shown (permanently)
     */
    public static void markAsShown() {
        warningShown = true;

        Path flagFile = getFlagFilePath();
        try {
            Files.createDirectories(flagFile.getParent());
            Files.createFile(flagFile);
            WitherStormMusic.LOGGER.debug("Created FFmpeg warning flag file");
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to create FFmpeg warning flag file", e);
        }
    }

    /**
     * Resets the warning
     */
    public static void resetWarning() {
        warningShown = false;

        Path flagFile = getFlagFilePath();
        try {
            if (Files.exists(flagFile)) {
                Files.delete(flagFile);
                WitherStormMusic.LOGGER.debug("Deleted FFmpeg warning flag file");
            }
        } catch (IOException e) {
            WitherStormMusic.LOGGER.error("Failed to delete FFmpeg warning flag file", e);
        }
    }

    private static Path getFlagFilePath() {
        return FMLPaths.GAMEDIR.get().resolve("witherstormmusic").resolve(WARNING_SHOWN_FILE);
    }
}
