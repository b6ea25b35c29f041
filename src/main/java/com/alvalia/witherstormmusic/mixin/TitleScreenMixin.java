/*
 * Shows at most one popup from the title screen and changes the title screen's widgets while a
 * popup screen is current. On the fifth render call, onRenderStart picks the FFmpeg setup screen
 * if FfmpegWarningManager asks for it, otherwise the setup wizard prompt if SetupWizardManager
 * asks for it. It passes the chosen screen, built with the title screen, to minecraft.m_91152_.
 * The other two injections bracket the inner Screen.render call: they clear f_93624_ on each
 * AbstractWidget before it and set it again afterward, but only while isPopupActive reports one of
 * the three popup screens.
 */
package com.alvalia.witherstormmusic.mixin;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.gui.FfmpegSetupScreen;
import com.alvalia.witherstormmusic.gui.FfmpegWarningManager;
import com.alvalia.witherstormmusic.gui.SetupWizardManager;
import com.alvalia.witherstormmusic.gui.SetupWizardPrompt;
import com.alvalia.witherstormmusic.gui.SetupWizardScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to show popup on the title screen.
 * Uses render HEAD injection to inject popup when ready.
 */
@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    /**
     * Static, so it is shared by every TitleScreen instance and stays true for the rest of the
     * session once set; later visits to the title screen never show a popup.
     */
    @Unique
    private static boolean witherstormmusic$popupTriggered = false;

    /**
     * Counts render calls across all TitleScreen instances and stops increasing once the popup
     * flag is set.
     */
    @Unique
    private static int witherstormmusic$renderCount = 0;

    @Unique
    private static final int TRIGGER_AFTER_FRAMES = 5;

    /**
     * Inject at HEAD to trigger popup after a few frames.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderStart(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Only trigger once
        if (witherstormmusic$popupTriggered) {
            return;
        }

        witherstormmusic$renderCount++;
        // Calls 1 to 4 return here; the checks first run when the count reaches 5.
        if (witherstormmusic$renderCount < TRIGGER_AFTER_FRAMES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        TitleScreen titleScreen = (TitleScreen) (Object) this;

        // Check for FFmpeg popup first
        if (FfmpegWarningManager.shouldShowWarning()) {
            // The FFmpeg screen takes precedence: when both managers would ask, only this screen
            // is shown and the wizard check is never reached.
            WitherStormMusic.LOGGER.info("[Mixin] Showing FFmpeg setup popup (frame {})", witherstormmusic$renderCount);
            witherstormmusic$popupTriggered = true;
            minecraft.m_91152_(new FfmpegSetupScreen(titleScreen));
            return;
        }

        // Then check for first-time setup wizard prompt
        if (SetupWizardManager.shouldShowWizard()) {
            WitherStormMusic.LOGGER.info("[Mixin] Showing first-time setup wizard prompt (frame {})", witherstormmusic$renderCount);
            witherstormmusic$popupTriggered = true;
            // Only this branch calls markAsShownThisSession; the FFmpeg branch leaves
            // SetupWizardManager untouched.
            SetupWizardManager.markAsShownThisSession();
            minecraft.m_91152_(new SetupWizardPrompt(titleScreen));
            return;
        }

        // No popup needed, mark as done so we don't keep checking
        witherstormmusic$popupTriggered = true;
    }

    /**
     * Hide widgets before they render while a popup is active.
     */
    @Inject(method = "render", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/Screen;render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
            shift = At.Shift.BEFORE
    ))
    private void beforeRenderWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (isPopupActive()) {
            Screen screen = (Screen) (Object) this;
            // toList snapshots the matching widgets before their flags change; entries in
            // f_169369_ that are not AbstractWidget are left alone.
            screen.f_169369_.stream()
                    .filter(r -> r instanceof AbstractWidget)
                    .map(r -> (AbstractWidget) r)
                    .toList()
                    .forEach(widget -> widget.f_93624_ = false);
        }
    }

    /**
     * Make widgets visible again after render.
     */
    @Inject(method = "render", at = @At("RETURN"))
    private void afterRender(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (isPopupActive()) {
            Screen screen = (Screen) (Object) this;
            // Sets f_93624_ to true on the same AbstractWidget entries, undoing the earlier
            // injection within the same render call.
            screen.f_169369_.stream()
                    .filter(r -> r instanceof AbstractWidget)
                    .map(r -> (AbstractWidget) r)
                    .toList()
                    .forEach(widget -> widget.f_93624_ = true);
        }
    }

    @Unique
    private boolean isPopupActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        Screen currentScreen = minecraft.f_91080_;
        // Reads minecraft.f_91080_ on every call instead of a stored flag, so both bracket
        // injections act exactly while one of these screen types is current.
        return currentScreen instanceof FfmpegSetupScreen ||
               currentScreen instanceof SetupWizardPrompt ||
               currentScreen instanceof SetupWizardScreen;
    }
}
