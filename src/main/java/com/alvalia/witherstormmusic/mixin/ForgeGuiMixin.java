package com.alvalia.witherstormmusic.mixin;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.detection.PhaseDetector;
import com.alvalia.witherstormmusic.gui.NowPlayingOverlay;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into ForgeGui to render our overlay in the right place
 */
@Mixin(ForgeGui.class)
public class ForgeGuiMixin {

    private static long lastMixinRender = 0;
    private static final long LOGGING_INTERVAL = 10000; // Log once every 10 seconds

    /**
     * Render the Now Playing overlay at the end of the GUI render method
     */
    @Inject(
            method = "render",
            at = @At("RETURN")
    )
    private void onRenderGui(GuiGraphics guiGraphics, float partialTick, CallbackInfo ci) {
        try {
            // Only render the overlay if it's set to be shown or the game state forces it
            if (NowPlayingOverlay.isShowing() || shouldForceRenderOverlay()) {
                // Get the current ForgeGui instance
                ForgeGui gui = (ForgeGui)(Object)this;

                // Get screen dimensions for positioning
                int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
                int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

                // Render our overlay directly
                NowPlayingOverlay.render(gui, guiGraphics, partialTick, screenWidth, screenHeight);

                // Periodic logging to confirm it's working
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastMixinRender > LOGGING_INTERVAL) {
                    lastMixinRender = currentTime;
                    WitherStormMusic.LOGGER.debug("ForgeGuiMixin rendered Now Playing overlay");
                }
            }
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Error rendering Now Playing overlay", e);
        }
    }

    /**
     * Check if we should force render the overlay based on game state
     */
    private boolean shouldForceRenderOverlay() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) return false;

        // Don't render over any open screen
        Screen currentScreen = minecraft.f_91080_;
        if (currentScreen != null) return false;

        try {
            // PRIORITY CHECK: If music is actively playing, always show the overlay
            Class<?> mmClass = Class.forName("com.alvalia.witherstormmusic.audio.MusicManager");
            java.lang.reflect.Method isPlayingMethod = mmClass.getMethod("isPlayingMusic");
            boolean isPlaying = (Boolean) isPlayingMethod.invoke(null);

            if (isPlaying) {
                // Music is playing - check that a music type is set
                java.lang.reflect.Method getCurrentTypeMethod = mmClass.getMethod("getCurrentMusicType");
                String musicType = (String) getCurrentTypeMethod.invoke(null);

                if (musicType != null && !musicType.isEmpty()) {
                    return true;
                }
            }

            // FALLBACK CHECK: Only show when in bowels AND bowels overlay is enabled
            if (!PhaseDetector.isInBowels()) {
                return false;
            }

            // Check if the bowels overlay feature is enabled in config
            Class<?> configClass = Class.forName("com.alvalia.witherstormmusic.config.MusicConfig");
            Object clientConfig = configClass.getField("CLIENT").get(null);
            Class<?> clientClass = clientConfig.getClass();
            Object bowelsEnabled = clientClass.getField("bowelsEnabled").get(clientConfig);
            java.lang.reflect.Method getMethod = bowelsEnabled.getClass().getMethod("get");
            Boolean enabled = (Boolean) getMethod.invoke(bowelsEnabled);

            if (!enabled) return false;

            return true;
        } catch (Exception e) {
            // If config or PhaseDetector isn't available, don't show
            return false;
        }
    }
}
