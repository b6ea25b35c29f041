/*
 * Shows a centered popup over the screen that opened it, telling the user FFmpeg is needed, with
 * two clickable download links and a dismiss button. Each frame the drawing method draws the
 * parent screen, dims it, then lays out the box, text, a hand-drawn warning icon and the button
 * from a running y cursor. While drawing, it records in the hover flags which link or button is
 * under the mouse. The click handler reads those flags instead of retesting coordinates, so a
 * click acts on whatever was under the cursor in the last drawn frame. Dismissing through the
 * button or the close method marks the warning as shown in FfmpegWarningManager and switches back
 * to the parent screen.
 */
package com.alvalia.witherstormmusic.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Semi-transparent popup explaining how to set up FFmpeg.
 */
public class FfmpegSetupScreen extends Screen {
    /**
     * Screen drawn behind the popup when non-null, and the screen switched back to on dismissal.
     */
    private final Screen parentScreen;

    // Popup dimensions
    private static final int POPUP_WIDTH = 320;
    private static final int POPUP_HEIGHT = 220;

    // Color scheme
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int HIGHLIGHT_COLOR = 0xFFFFA0FF; // Pink highlights
    private static final int DIM_TEXT_COLOR = 0xFFCCCCCC;
    private static final int BACKGROUND_COLOR = 0xE8200040; // Semi-transparent background
    private static final int BORDER_COLOR = 0xFFFFA0FF; // Pink border/frame
    private static final int BORDER_SIZE = 2;
    private static final int OVERLAY_COLOR = 0xA0000000; // Semi-transparent
                                                         // overlay

    // Warning icon colors
    private static final int WARNING_ICON_COLOR = 0xFFFF6666; // Light red
    private static final int WARNING_ICON_BORDER = 0xFFCC4444; // Dark red

    // Button colors - transparent only
    private static final int BUTTON_BG = 0xE0400080; // Transparent background
    private static final int BUTTON_BG_HOVER = 0xE0600090; // Slightly lighter on
                                                           // hover
    private static final int BUTTON_BORDER = 0xFFFFA0FF; // Pink border

    // Download URLs
    private static final String FFMPEG_WINDOWS_URL = "https://www.gyan.dev/ffmpeg/builds/";
    private static final String FFMPEG_GENERAL_URL = "https://ffmpeg.org/download.html";

    // Link hover states
    private boolean hoveredWindowsLink = false;
    private boolean hoveredGeneralLink = false;
    private boolean hoveredButton = false;

    // Button position
    private int buttonX, buttonY;
    private int buttonWidth, buttonHeight;

    public FfmpegSetupScreen(Screen parentScreen) {
        super(Component.m_237113_("FFmpeg Setup"));
        this.parentScreen = parentScreen;
    }

    /**
     * Layout step: recomputes only the button rectangle; the popup itself is re-centered every
     * frame while drawing.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Position button
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // Custom button size and position
        buttonWidth = 80;
        buttonHeight = 20;
        buttonX = centerX - buttonWidth / 2;
        // Puts the button 32 pixels above the popup's bottom edge. On a 400x300 screen: centerX
        // 200, centerY 150, buttonX 160, buttonY 150+110-32 = 228, so the button ends at 248 and
        // the popup at 260.
        buttonY = centerY + (POPUP_HEIGHT / 2) - 32;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Render the parent screen behind the popup
        if (this.parentScreen != null) {
            // Passes an off-screen mouse position so the parent is drawn as if the cursor were not
            // over any of its widgets.
            this.parentScreen.m_88315_(guiGraphics, -1, -1, partialTick);
        }

        // Smooth transparency
        PoseStack poseStack = guiGraphics.m_280168_();
        // Matched by the pop at the end of this method, so the pose stack is left balanced for the
        // next frame.
        poseStack.m_85836_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Draw semi-transparent overlay to dim the background
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, OVERLAY_COLOR);

        // Calculate popup position (centered)
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        // Example: a 480x270 screen gives centerX 240, centerY 135, popupX 80, popupY 25.
        int popupX = centerX - POPUP_WIDTH / 2;
        int popupY = centerY - POPUP_HEIGHT / 2;

        // Draw popup background (semi-transparent)
        guiGraphics.m_280509_(popupX, popupY, popupX + POPUP_WIDTH, popupY + POPUP_HEIGHT, BACKGROUND_COLOR);

        // Draw border
        guiGraphics.m_280509_(popupX, popupY, popupX + POPUP_WIDTH, popupY + BORDER_SIZE, BORDER_COLOR);
        // Top and bottom strips span the full width; the side strips run only between them, so the
        // corners are not painted twice.
        guiGraphics.m_280509_(popupX, popupY + POPUP_HEIGHT - BORDER_SIZE, popupX + POPUP_WIDTH,
                popupY + POPUP_HEIGHT, BORDER_COLOR);
        guiGraphics.m_280509_(popupX, popupY + BORDER_SIZE, popupX + BORDER_SIZE, popupY + POPUP_HEIGHT - BORDER_SIZE,
                BORDER_COLOR);
        guiGraphics.m_280509_(popupX + POPUP_WIDTH - BORDER_SIZE, popupY + BORDER_SIZE, popupX + POPUP_WIDTH,
                popupY + POPUP_HEIGHT - BORDER_SIZE, BORDER_COLOR);

        // Running cursor: every block below draws at currentY, then advances it by its own height
        // plus spacing.
        int currentY = popupY + 12;

        // Warning icon
        int iconX = centerX - 8;
        drawWarningIcon(guiGraphics, iconX, currentY);
        currentY += 20;

        // Title with shadow
        String title = "FFmpeg Required";
        // Title width is measured so it can be centered and its shadow drawn at the same position.
        int titleWidth = f_96547_.m_92895_(title);
        int titleX = centerX - titleWidth / 2;
        // Draw shadow
        guiGraphics.m_280056_(f_96547_, title, titleX + 1, currentY, 0xFF803080, false);
        // Draw main text
        guiGraphics.m_280056_(f_96547_, title, titleX, currentY, BORDER_COLOR, false);
        currentY += 18;

        // Description lines
        int lineHeight = f_96547_.f_92710_ + 2;

        drawCenteredText(guiGraphics, "The Wither Storm Music mod needs FFmpeg", centerX, currentY, HIGHLIGHT_COLOR);
        currentY += lineHeight;

        drawCenteredText(guiGraphics, "to convert YouTube audio for playback.", centerX, currentY, DIM_TEXT_COLOR);
        currentY += lineHeight + 4;

        drawCenteredText(guiGraphics, "Without FFmpeg, downloads will fail!", centerX, currentY, WARNING_ICON_COLOR);
        currentY += lineHeight + 8;

        // Links section
        drawCenteredText(guiGraphics, "Download FFmpeg:", centerX, currentY, TEXT_COLOR);
        currentY += lineHeight + 2;

        // Windows link, lighter when hovered
        String windowsLinkText = "→ Windows: gyan.dev/ffmpeg";
        int windowsLinkWidth = f_96547_.m_92895_(windowsLinkText);
        int windowsLinkX = centerX - windowsLinkWidth / 2;
        // Inclusive bounds over the text width and one full line step, so the clickable area is
        // slightly taller than the glyphs.
        hoveredWindowsLink = mouseX >= windowsLinkX && mouseX <= windowsLinkX + windowsLinkWidth && mouseY >= currentY
                && mouseY <= currentY + lineHeight;
        int windowsLinkColor = hoveredWindowsLink ? 0xFF99CCFF : 0xFF6699FF;
        guiGraphics.m_280056_(f_96547_, windowsLinkText, windowsLinkX, currentY, windowsLinkColor, false);
        if (hoveredWindowsLink) {
            // Underline when hovered
            guiGraphics.m_280509_(windowsLinkX, currentY + lineHeight - 2, windowsLinkX + windowsLinkWidth, currentY + lineHeight - 1,
                    windowsLinkColor);
        }
        currentY += lineHeight;

        // General link, lighter when hovered
        String generalLinkText = "→ Other: ffmpeg.org/download";
        int generalLinkWidth = f_96547_.m_92895_(generalLinkText);
        int generalLinkX = centerX - generalLinkWidth / 2;
        // Same hover test as the first link; the two links sit on different lines, so their areas
        // never overlap.
        hoveredGeneralLink = mouseX >= generalLinkX && mouseX <= generalLinkX + generalLinkWidth && mouseY >= currentY
                && mouseY <= currentY + lineHeight;
        int generalLinkColor = hoveredGeneralLink ? 0xFF99CCFF : 0xFF6699FF;
        guiGraphics.m_280056_(f_96547_, generalLinkText, generalLinkX, currentY, generalLinkColor, false);
        if (hoveredGeneralLink) {
            // Underline when hovered
            guiGraphics.m_280509_(generalLinkX, currentY + lineHeight - 2, generalLinkX + generalLinkWidth, currentY + lineHeight - 1,
                    generalLinkColor);
        }
        currentY += lineHeight + 4;

        // Help text
        drawCenteredText(guiGraphics, "Extract FFmpeg, then copy ALL files from", centerX, currentY, 0xFF888888);
        currentY += lineHeight;

        drawCenteredText(guiGraphics, "FFmpeg's bin folder (ffmpeg.exe + DLLs)", centerX, currentY, 0xFFAAAA00);
        currentY += lineHeight;

        drawCenteredText(guiGraphics, "to: .minecraft/witherstormmusic/bin/", centerX, currentY, 0xFF888888);

        // Custom button
        hoveredButton = mouseX >= buttonX && mouseX <= buttonX + buttonWidth && mouseY >= buttonY
                && mouseY <= buttonY + buttonHeight;

        // Drawn last, on top of everything else in the popup.
        drawCustomButton(guiGraphics, "Got It!", buttonX, buttonY, buttonWidth, buttonHeight, hoveredButton);

        // Restore blend state
        RenderSystem.disableBlend();

        poseStack.m_85849_();
        // Don't call super.render since we handled background manually
    }

    /**
     * Centers by subtracting half the measured width; an odd width rounds down, shifting the text
     * half a pixel left.
     */
    private void drawCenteredText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        int width = f_96547_.m_92895_(text);
        guiGraphics.m_280056_(f_96547_, text, centerX - width / 2, y, color, false);
    }

    private void drawWarningIcon(GuiGraphics guiGraphics, int x, int y) {
        // Warning triangle built from alternating border and fill rows
        guiGraphics.m_280509_(x + 7, y, x + 9, y + 1, WARNING_ICON_BORDER);
        guiGraphics.m_280509_(x + 7, y + 1, x + 9, y + 2, WARNING_ICON_COLOR);
        guiGraphics.m_280509_(x + 6, y + 2, x + 10, y + 3, WARNING_ICON_BORDER);
        guiGraphics.m_280509_(x + 6, y + 3, x + 10, y + 4, WARNING_ICON_COLOR);
        guiGraphics.m_280509_(x + 5, y + 4, x + 11, y + 5, WARNING_ICON_BORDER);
        guiGraphics.m_280509_(x + 5, y + 5, x + 11, y + 6, WARNING_ICON_COLOR);
        guiGraphics.m_280509_(x + 4, y + 6, x + 12, y + 7, WARNING_ICON_BORDER);
        guiGraphics.m_280509_(x + 4, y + 7, x + 12, y + 8, WARNING_ICON_COLOR);
        // Exclamation mark
        guiGraphics.m_280509_(x + 7, y + 4, x + 9, y + 8, 0xFF200000);
        guiGraphics.m_280509_(x + 3, y + 8, x + 13, y + 9, WARNING_ICON_BORDER);
        guiGraphics.m_280509_(x + 3, y + 9, x + 13, y + 10, WARNING_ICON_COLOR);
        guiGraphics.m_280509_(x + 7, y + 8, x + 9, y + 9, 0xFF200000);
        guiGraphics.m_280509_(x + 2, y + 10, x + 14, y + 11, WARNING_ICON_BORDER);
        guiGraphics.m_280509_(x + 2, y + 11, x + 14, y + 12, WARNING_ICON_COLOR);
        guiGraphics.m_280509_(x + 7, y + 10, x + 9, y + 11, 0xFF200000);
        guiGraphics.m_280509_(x + 1, y + 12, x + 15, y + 13, WARNING_ICON_BORDER);
        guiGraphics.m_280509_(x + 1, y + 13, x + 15, y + 14, WARNING_ICON_COLOR);
        guiGraphics.m_280509_(x, y + 14, x + 16, y + 15, WARNING_ICON_BORDER);
    }

    private void drawCustomButton(GuiGraphics guiGraphics, String text, int x, int y, int width, int height,
            boolean hovered) {
        // Transparent background with pink border
        int bgColor = hovered ? BUTTON_BG_HOVER : BUTTON_BG;

        // Background (transparent)
        guiGraphics.m_280509_(x, y, x + width, y + height, bgColor);

        // Border
        guiGraphics.m_280509_(x, y, x + width, y + 1, BUTTON_BORDER);
        // Bottom border row; the side strips run from y+1 to height-1 so they fit between the top
        // and bottom rows.
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, BUTTON_BORDER);
        guiGraphics.m_280509_(x, y + 1, x + 1, y + height - 1, BUTTON_BORDER);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, BUTTON_BORDER);

        // Centered text
        int textWidth = f_96547_.m_92895_(text);
        // Example: width 80 and text width 40 give textX = x+20; with a font height of 9, textY =
        // y + (20-9)/2 + 1 = y+6.
        int textX = x + (width - textWidth) / 2;
        int textY = y + (height - f_96547_.f_92710_) / 2 + 1;

        // Hovering swaps the label to white, on top of the lighter background.
        int textColor = hovered ? TEXT_COLOR : BORDER_COLOR;
        guiGraphics.m_280056_(f_96547_, text, textX, textY, textColor, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) { // Left click
            // Only the flags from the last frame decide the action, so a click lands on what was
            // drawn under the cursor.
            if (hoveredButton) {
                // Got it! - mark as shown and return
                FfmpegWarningManager.markAsShown();
                // Writing the flag first makes later checks in FfmpegWarningManager report that
                // the warning no longer needs showing, in this session and in later ones.
                this.f_96541_.m_91152_(parentScreen);
                return true;
            } else if (hoveredWindowsLink) {
                // Opens the link with the platform's default handler and keeps the popup open.
                Util.m_137581_().m_137646_(FFMPEG_WINDOWS_URL);
                return true;
            } else if (hoveredGeneralLink) {
                Util.m_137581_().m_137646_(FFMPEG_GENERAL_URL);
                return true;
            }
        }
        // Other mouse buttons, and left clicks outside the links and button, go to the base screen
        // handling.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // ESC key - mark as shown too
        FfmpegWarningManager.markAsShown();
        this.f_96541_.m_91152_(parentScreen);
    }

    @Override
    public boolean m_7043_() {
        return false; // Don't pause the game
    }

    // Override background rendering to avoid double background
    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        // Do nothing - we handle background manually in render()
    }
}
