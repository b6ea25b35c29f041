package com.alvalia.witherstormmusic.util;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.config.MusicConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/**
 * Shows the mod's notifications as Minecraft system toasts.
 * Toasts are added on the client thread and only when showToasts is on.
 */
public class ToastManager {

    // Toast ids: a download's progress keeps updating its one toast
    private static final SystemToast.SystemToastIds MUSIC_TOAST = SystemToast.SystemToastIds.PERIODIC_NOTIFICATION;
    private static final SystemToast.SystemToastIds ERROR_TOAST = SystemToast.SystemToastIds.PACK_LOAD_FAILURE;
    private static final SystemToast.SystemToastIds DOWNLOAD_TOAST = SystemToast.SystemToastIds.WORLD_BACKUP;

    public static void init() {
        WitherStormMusic.LOGGER.debug("Toast manager initialized");
    }

    /**
     * Show a music notification, e.g. "Now Playing".
     */
    public static void showMusicToast(String title, String message) {
        show(MUSIC_TOAST, title, message, false);
    }

    /**
     * Show an error notification.
     */
    public static void showErrorToast(String message) {
        show(ERROR_TOAST, "Wither Storm Music Error", message, false);
    }

    /**
     * Show or update the download progress toast.
     */
    public static void showDownloadToast(String title, int percent) {
        show(DOWNLOAD_TOAST, percent >= 100 ? "Download complete" : "Downloading music: " + percent + "%", title, true);
    }

    private static void show(SystemToast.SystemToastIds id, String title, String message, boolean update) {
        if (!MusicConfig.CLIENT.showToasts.get()) return;

        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.execute(() -> {
            Component titleComponent = Component.m_237113_(String.valueOf(title));
            Component messageComponent = Component.m_237113_(String.valueOf(message));
            if (update) {
                SystemToast.m_94869_(minecraft.m_91300_(), id, titleComponent, messageComponent);
            } else {
                SystemToast.m_94855_(minecraft.m_91300_(), id, titleComponent, messageComponent);
            }
        });
    }
}
