/*
 * Shows a centered modal asking whether to run the setup wizard, drawn over a dimmed copy of the
 * parent screen. m_7856_ sizes the buttons and calls SetupWizardManager.markAsShownThisSession.
 * Each m_88315_ call then repaints the parent, overlay, panel, feature list and question,
 * recomputes both button rectangles and stores which one the mouse is over. On a left click,
 * m_6375_ acts on those stored hover flags: it opens SetupWizardScreen, or records a decline and
 * returns to the parent. Closing through m_7379_ also records a decline. Clicks therefore depend
 * on a render having run first.
 */
package com.alvalia.witherstormmusic.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * First-time setup wizard prompt
 * Shows a fancy popup asking if user wants to run the setup wizard
 */
public class SetupWizardPrompt extends Screen {

    /**
     * Drawn underneath the popup, restored on decline or close, and handed on to SetupWizardScreen
     * on accept. It may be null, in which case render draws only the overlay and popup.
     */
    private final Screen parentScreen;

    // Dimensions
    private static final int POPUP_WIDTH = 320;
    /**
     * The panel is centered, so its top-left corner is the center minus half of these sizes; with
     * a center of (200, 120) it spans x 40..360 and y 30..210.
     */
    private static final int POPUP_HEIGHT = 180;

    // Colors
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int HIGHLIGHT_COLOR = 0xFFFFA0FF;  // Pink
    private static final int DIM_TEXT_COLOR = 0xFFCCCCCC;
    private static final int BACKGROUND_COLOR = 0xE8200040;
    private static final int BORDER_COLOR = 0xFFFFA0FF;  // Pink
    private static final int BORDER_SIZE = 2;
    private static final int OVERLAY_COLOR = 0xA0000000;

    // "?" icon colors
    private static final int QUESTION_ICON_COLOR = 0xFF66DDFF;  // Light blue
    private static final int QUESTION_ICON_BORDER = 0xFF44AACC;  // Darker blue

    // Info box colors
    private static final int FEATURE_BOX_BG = 0x30FFFFFF;  // Subtle white tint
    private static final int FEATURE_ACCENT = 0xFF66DDFF;  // Light blue accent
    private static final int CHECKMARK_COLOR = 0xFF90FF90;  // Light green

    // Button colors
    private static final int BUTTON_YES_BG = 0xE0205030;   // Green tint
    private static final int BUTTON_YES_HOVER = 0xE0306040;
    private static final int BUTTON_NO_BG = 0xE0400080;    // Purple tint
    private static final int BUTTON_NO_HOVER = 0xE0600090;
    private static final int BUTTON_BORDER = 0xFFFFA0FF;

    /**
     * Hover flags and button rectangles are written on each render and read by the click handler,
     * so a click is judged against the layout and mouse position of the last frame drawn.
     */
    private boolean hoveredYes = false;
    private boolean hoveredNo = false;
    private int yesButtonX, yesButtonY;
    private int noButtonX, noButtonY;
    private int buttonWidth, buttonHeight;

    public SetupWizardPrompt(Screen parentScreen) {
        super(Component.m_237113_("Setup Wizard"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // Button width and height are set only here; render reuses them both for drawing and for
        // hit-testing.
        buttonWidth = 100;
        buttonHeight = 20;
        int buttonGap = 15;

        // These positions use a gap of 15 / 2 = 7 on each side; render overwrites them every frame
        // with 8 on each side, so the values stored here hold only until the first frame.
        yesButtonX = centerX - buttonWidth - buttonGap / 2;
        yesButtonY = centerY + POPUP_HEIGHT / 2 - 35;
        noButtonX = centerX + buttonGap / 2;
        noButtonY = yesButtonY;

        // Mark that we've shown the prompt this session
        SetupWizardManager.markAsShownThisSession();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (parentScreen != null) {
            // Passing -1, -1 as the mouse position keeps the parent from showing hover highlights
            // for the real cursor; it is drawn first so the overlay and popup cover it.
            parentScreen.m_88315_(guiGraphics, -1, -1, partialTick);
        }

        PoseStack poseStack = guiGraphics.m_280168_();
        // This push is matched by the pop at the end of the method; blending is enabled so the
        // translucent alpha in the overlay, panel and box colors mixes with what lies beneath.
        poseStack.m_85836_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Darkened background
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, OVERLAY_COLOR);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int popupX = centerX - POPUP_WIDTH / 2;
        int popupY = centerY - POPUP_HEIGHT / 2;

        // Main popup background
        guiGraphics.m_280509_(popupX, popupY, popupX + POPUP_WIDTH, popupY + POPUP_HEIGHT, BACKGROUND_COLOR);

        // Border
        guiGraphics.m_280509_(popupX, popupY, popupX + POPUP_WIDTH, popupY + BORDER_SIZE, BORDER_COLOR);
        guiGraphics.m_280509_(popupX, popupY + POPUP_HEIGHT - BORDER_SIZE, popupX + POPUP_WIDTH, popupY + POPUP_HEIGHT, BORDER_COLOR);
        // Top and bottom strips span the full width, while the side strips start and stop
        // BORDER_SIZE inside, so the four strips never overlap at the corners.
        guiGraphics.m_280509_(popupX, popupY + BORDER_SIZE, popupX + BORDER_SIZE, popupY + POPUP_HEIGHT - BORDER_SIZE, BORDER_COLOR);
        guiGraphics.m_280509_(popupX + POPUP_WIDTH - BORDER_SIZE, popupY + BORDER_SIZE, popupX + POPUP_WIDTH, popupY + POPUP_HEIGHT - BORDER_SIZE, BORDER_COLOR);

        // "Wither Storm Music" title with shadow effect
        String title = "Wither Storm Music";
        int titleWidth = this.f_96547_.m_92895_(title);
        // Centering subtracts half the measured width; for example, a 110-pixel title at centerX
        // 200 starts at x 145.
        int titleX = centerX - titleWidth / 2;
        // The shadow copy is drawn one pixel to the right before the main copy, so the main text
        // lands on top; swapping the order would bury it.
        int titleY = popupY + 30;

        // Shadow
        guiGraphics.m_280056_(this.f_96547_, title, titleX + 1, titleY, 0xFF803080, false);
        // Main text
        guiGraphics.m_280056_(this.f_96547_, title, titleX, titleY, BORDER_COLOR, false);

        // Info box with features
        int boxX = popupX + 25;
        // The box spans popupY+46 to +88; the three feature lines sit at +51, +62 and +73, 11
        // pixels apart, which fits them inside its 42-pixel height.
        int boxY = popupY + 46;
        int boxWidth = POPUP_WIDTH - 50;
        int boxHeight = 42;

        guiGraphics.m_280509_(boxX, boxY, boxX + boxWidth, boxY + boxHeight, FEATURE_BOX_BG);
        // This 3-pixel accent strip is drawn over the box's left edge after the tinted fill.
        guiGraphics.m_280509_(boxX, boxY, boxX + 3, boxY + boxHeight, FEATURE_ACCENT);

        // Features list
        int featureY = boxY + 5;
        int featureX = boxX + 10;

        guiGraphics.m_280056_(this.f_96547_, ">", featureX, featureY, CHECKMARK_COLOR, false);
        guiGraphics.m_280056_(this.f_96547_, "Custom music for each phase", featureX + 12, featureY, TEXT_COLOR, false);

        featureY += 11;
        guiGraphics.m_280056_(this.f_96547_, ">", featureX, featureY, CHECKMARK_COLOR, false);
        guiGraphics.m_280056_(this.f_96547_, "Automatic phase detection", featureX + 12, featureY, TEXT_COLOR, false);

        featureY += 11;
        guiGraphics.m_280056_(this.f_96547_, ">", featureX, featureY, CHECKMARK_COLOR, false);
        guiGraphics.m_280056_(this.f_96547_, "YouTube URL support", featureX + 12, featureY, TEXT_COLOR, false);

        // Question text with emphasis
        int textY = popupY + 96;
        String questionPart1 = "Would you like to run the ";
        String questionPart2 = "Setup Wizard";
        String questionPart3 = "?";

        // Calculate total width for centering
        int part1Width = this.f_96547_.m_92895_(questionPart1);
        int part2Width = this.f_96547_.m_92895_(questionPart2);
        int part3Width = this.f_96547_.m_92895_(questionPart3);
        int totalWidth = part1Width + part2Width + part3Width;
        // The three parts are measured together so the whole sentence is centered while each part
        // keeps its own color; each part then starts at startX plus the widths of the parts before
        // it.
        int startX = centerX - totalWidth / 2;

        // Draw colored parts
        guiGraphics.m_280056_(this.f_96547_, questionPart1, startX, textY, TEXT_COLOR, false);
        guiGraphics.m_280056_(this.f_96547_, questionPart2, startX + part1Width + 1, textY, 0xFF803080, false); // Shadow
        guiGraphics.m_280056_(this.f_96547_, questionPart2, startX + part1Width, textY, HIGHLIGHT_COLOR, false); // Main
        guiGraphics.m_280056_(this.f_96547_, questionPart3, startX + part1Width + part2Width, textY, TEXT_COLOR, false);

        // Subtitle
        textY += 14;
        drawCenteredText(guiGraphics, "Configure your custom music settings", centerX, textY, DIM_TEXT_COLOR);

        // Buttons at bottom
        yesButtonX = centerX - buttonWidth - 8;
        // Buttons are recomputed from the popup top each frame: with centerX 200 and popupY 30,
        // Yes spans x 92..192 and No spans 208..308, both at y 175..195, leaving 15 pixels below
        // them inside the panel.
        yesButtonY = popupY + POPUP_HEIGHT - 35;
        noButtonX = centerX + 8;
        noButtonY = yesButtonY;

        // Check hover
        hoveredYes = mouseX >= yesButtonX && mouseX <= yesButtonX + buttonWidth &&
                     mouseY >= yesButtonY && mouseY <= yesButtonY + buttonHeight;
        // Both tests include the far edges, so a button at x 208 with width 100 counts the mouse
        // as hovering from 208 through 308.
        hoveredNo = mouseX >= noButtonX && mouseX <= noButtonX + buttonWidth &&
                    mouseY >= noButtonY && mouseY <= noButtonY + buttonHeight;

        // Draw buttons
        drawCustomButton(guiGraphics, "Yes, Let's Go!", yesButtonX, yesButtonY, buttonWidth, buttonHeight,
                         hoveredYes, hoveredYes ? BUTTON_YES_HOVER : BUTTON_YES_BG);
        drawCustomButton(guiGraphics, "No Thanks", noButtonX, noButtonY, buttonWidth, buttonHeight,
                         hoveredNo, hoveredNo ? BUTTON_NO_HOVER : BUTTON_NO_BG);

        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    private void drawCenteredText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        int width = this.f_96547_.m_92895_(text);
        guiGraphics.m_280056_(this.f_96547_, text, centerX - width / 2, y, color, false);
    }

    /**
     * Draws a filled button with a one-pixel border built from four non-overlapping strips, then
     * centers the label inside it.
     */
    private void drawCustomButton(GuiGraphics guiGraphics, String text, int x, int y, int width, int height, boolean hovered, int bgColor) {
        // Background
        guiGraphics.m_280509_(x, y, x + width, y + height, bgColor);

        // Border
        guiGraphics.m_280509_(x, y, x + width, y + 1, BUTTON_BORDER);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, BUTTON_BORDER);
        guiGraphics.m_280509_(x, y + 1, x + 1, y + height - 1, BUTTON_BORDER);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, BUTTON_BORDER);

        // Text
        int textWidth = this.f_96547_.m_92895_(text);
        int textX = x + (width - textWidth) / 2;
        // Vertical centering uses the font's f_92710_ plus one pixel; for a value of 9 in a
        // 20-high button, the text sits 6 pixels below the top.
        int textY = y + (height - this.f_96547_.f_92710_) / 2 + 1;
        // Use green text for the Yes button and the border color for the No button
        int textColor = hovered ? TEXT_COLOR : (text.contains("Yes") ? CHECKMARK_COLOR : BUTTON_BORDER);
        // A hovered button always shows white text; otherwise the color depends on whether the
        // label contains "Yes".
        guiGraphics.m_280056_(this.f_96547_, text, textX, textY, textColor, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled, and only when the last render marked a button as hovered;
        // every other click falls through to the superclass.
        if (button == 0) {
            if (hoveredYes) {
                // Open the setup wizard, keeping the original parent screen
                this.f_96541_.m_91152_(new SetupWizardScreen(parentScreen));
                return true;
            } else if (hoveredNo) {
                // Mark as declined and go back to the parent screen
                SetupWizardManager.markAsDeclined();
                // The decline is recorded before switching back, the same as when closing through
                // m_7379_.
                this.f_96541_.m_91152_(parentScreen);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // If closed without choosing, mark as declined
        SetupWizardManager.markAsDeclined();
        this.f_96541_.m_91152_(parentScreen);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        // Empty - the dark overlay is drawn in the render method
    }
}
