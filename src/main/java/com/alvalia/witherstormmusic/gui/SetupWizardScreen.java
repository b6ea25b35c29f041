/*
 * Draws and drives a five-step modal panel: a welcome prompt, two information pages, a page that
 * edits one music URL per phase, and a closing page. On each frame m_88315_ paints a dimmed
 * backdrop, the gradient panel and the progress dots, then switches on currentStep to one step
 * painter. m_6375_ switches on the same field to a matching click handler, which hit-tests the
 * same rectangles the painter drew and moves currentStep. The URL page shares one EditBox across
 * four phases: loadCurrentPhaseUrl fills it from MusicConfig.CLIENT and saveCurrentUrl writes it
 * back before configPhaseIndex changes. Leaving through the welcome decline or the final button
 * records the outcome with SetupWizardManager and then shows parentScreen again.
 */
package com.alvalia.witherstormmusic.gui;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.config.MusicConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A modern, semi-transparent setup wizard that guides users through configuring their music URLs.
 */
public class SetupWizardScreen extends Screen {
    /**
     * Handed unchanged to Minecraft.m_91087_().m_91152_ in m_7379_, so it decides what appears
     * once the wizard closes.
     */
    private final Screen parentScreen;
    /**
     * Holds one of the STEP_ constants. Both switch dispatches lack a default branch, so a value
     * outside 0 to 4 would paint only the frame and ignore clicks.
     */
    private int currentStep = STEP_WELCOME;
    
    // Steps
    private static final int STEP_WELCOME = 0;
    /**
     * The numeric order of these constants is the page order. handleNavClick moves by ++ and --,
     * and drawStepIndicator uses the value as a dot index: dot n sits n times dotSpacing from the
     * start, and turns green once currentStep passes n.
     */
    private static final int STEP_DOWNLOAD_INFO = 1;
    private static final int STEP_FFMPEG_INFO = 2;
    private static final int STEP_URL_CONFIG = 3;
    private static final int STEP_COMPLETE = 4;
    
    // URL input
    private EditBox urlInputField;
    
    // Modern color palette
    private static final int BG_GRADIENT_TOP = 0xF0180028;
    /**
     * Colors are ARGB ints. The F0 alpha leaves the panel slightly see-through over the DD-alpha
     * black backdrop drawn first in m_88315_.
     */
    private static final int BG_GRADIENT_BOTTOM = 0xF0100018;
    private static final int ACCENT_PRIMARY = 0xFFE040FB;      // Soft magenta
    private static final int ACCENT_SUCCESS = 0xFF00E676;      // Bright green
    private static final int ACCENT_WARNING = 0xFFFFAB00;      // Amber
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int BUTTON_NORMAL = 0xFF2A1F4E;
    private static final int BUTTON_HOVER = 0xFF3D2D6B;
    private static final int BUTTON_SUCCESS = 0xFF1B4332;
    
    // Layout
    private static final int POPUP_WIDTH = 420;
    /**
     * Fixed panel size in GUI pixels; every layout is an offset from popupX and popupY. On a
     * screen narrower than 420, m_7856_ gives a negative popupX and the panel runs past the left
     * edge.
     */
    private static final int POPUP_HEIGHT = 320;
    /**
     * Set only in m_7856_ and read by both painters and click handlers, so hit rectangles always
     * line up with what was drawn.
     */
    private int popupX, popupY;
    
    /**
     * Only stores the parent. All layout waits for m_7856_, which reads f_96543_ and f_96544_.
     */
    public SetupWizardScreen(Screen parent) {
        super(Component.m_237113_("Wither Storm Music Setup"));
        this.parentScreen = parent;
    }
    
    /**
     * Centers the panel, rebuilds the URL field and fills it. It runs again on a resize, which is
     * why the text already typed is carried over.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Example: with f_96543_ 854 and f_96544_ 480, popupX = (854 - 420) / 2 = 217 and popupY =
        // (480 - 320) / 2 = 80.
        popupX = (this.f_96543_ - POPUP_WIDTH) / 2;
        popupY = (this.f_96544_ - POPUP_HEIGHT) / 2;
        
        // Create URL input field (will be positioned during render)
        int fieldWidth = 360;
        int fieldX = popupX + 30;
        // Matches the spot renderUrlConfigStep computes, popupY + 45 + 25 + 20 + 55 + 20 = popupY
        // + 165, so the field starts where it will be drawn. That method re-applies the position
        // on every frame regardless.
        int fieldY = popupY + 165;
        
        // A resize calls init again: keep what was typed
        String typedUrl = this.urlInputField != null ? this.urlInputField.m_94155_() : null;
        // A fresh EditBox replaces any earlier one each time, so text survives only through
        // typedUrl. The width of 360 leaves a 30-pixel margin on each side of the 420-pixel panel.
        this.urlInputField = new EditBox(this.f_96547_, fieldX, fieldY, fieldWidth, 20, 
                Component.m_237113_("Enter URL"));
        this.urlInputField.m_94199_(512);
        this.urlInputField.m_94182_(true);
        // Starts hidden. m_88315_ sets this every frame from whether currentStep is
        // STEP_URL_CONFIG.
        this.urlInputField.m_94194_(false);
        this.urlInputField.m_94202_(TEXT_WHITE);
        this.m_142416_(this.urlInputField);
        
        // Load current URLs from config
        loadCurrentPhaseUrl();
        // This restore has to come after loadCurrentPhaseUrl. Otherwise the stored config value
        // for configPhaseIndex would overwrite unsaved typing.
        if (typedUrl != null) {
            this.urlInputField.m_94144_(typedUrl);
        }
        
        // Mark that we've shown the wizard this session
        SetupWizardManager.markAsShownThisSession();
    }
    
    // Phase URL configuration
    private int configPhaseIndex = 0;
    /**
     * PHASE_NAMES, PHASE_DESCRIPTIONS and PHASE_COLORS are parallel arrays indexed by
     * configPhaseIndex, from 0 to 3. Index n must describe the same config entry that case n
     * selects in loadCurrentPhaseUrl and saveCurrentUrl. PHASE_NAMES.length also sets the "(n/4)"
     * counter and the point where Next becomes Finish.
     */
    private static final String[] PHASE_NAMES = {
        "Phase 1-3",
        "Phase 4-5", 
        "Phase 6-7",
        "Bowels Dimension"
    };
    
    private static final String[] PHASE_DESCRIPTIONS = {
        "The Hunchback - Early wither storm growth",
        "The Destroyer - Evolved wither storm growth",
        "The World Eater - Final form",
        "Inside the wither storm's body"
    };
    
    // Phase colors
    private static final int[] PHASE_COLORS = {
        0xFF4FC3F7,  // Phase 1-3: Light blue
        0xFFFF7043,  // Phase 4-5: Orange
        0xFFE53935,  // Phase 6-7: Red
        0xFF7E57C2   // Bowels: Purple
    };
    
    /**
     * Copies the stored URL for configPhaseIndex into the field and writes an empty string when
     * the config returns null. An index outside 0 to 3 also yields an empty field. It does nothing
     * until m_7856_ has built the field, which is why m_7856_ calls it only after creating one.
     */
    private void loadCurrentPhaseUrl() {
        String currentUrl = "";
        switch (configPhaseIndex) {
            case 0 -> currentUrl = MusicConfig.CLIENT.phase1To3Url.get();
            case 1 -> currentUrl = MusicConfig.CLIENT.phase4To5Url.get();
            case 2 -> currentUrl = MusicConfig.CLIENT.phase6To7Url.get();
            case 3 -> currentUrl = MusicConfig.CLIENT.bowelsUrl.get();
        }
        if (urlInputField != null) {
            urlInputField.m_94144_(currentUrl != null ? currentUrl : "");
        }
    }
    
    /**
     * Paints back to front: full-screen dim, gradient panel, border, progress dots, the current
     * step's content, and finally the base m_88315_.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent backdrop
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xDD000000);
        
        // Draw main popup with gradient background
        drawGradientRect(guiGraphics, popupX, popupY, popupX + POPUP_WIDTH, popupY + POPUP_HEIGHT,
                BG_GRADIENT_TOP, BG_GRADIENT_BOTTOM);
        
        // Purple glow border effect
        drawGlowBorder(guiGraphics, popupX, popupY, POPUP_WIDTH, POPUP_HEIGHT, ACCENT_PRIMARY);
        
        // Step indicator at top
        drawStepIndicator(guiGraphics);
        
        // Render based on current step
        switch (currentStep) {
            case STEP_WELCOME -> renderWelcomeStep(guiGraphics, mouseX, mouseY);
            case STEP_DOWNLOAD_INFO -> renderDownloadInfoStep(guiGraphics, mouseX, mouseY);
            case STEP_FFMPEG_INFO -> renderFfmpegInfoStep(guiGraphics, mouseX, mouseY);
            case STEP_URL_CONFIG -> renderUrlConfigStep(guiGraphics, mouseX, mouseY);
            case STEP_COMPLETE -> renderCompleteStep(guiGraphics, mouseX, mouseY);
        }
        
        // Only show URL field during URL config step
        this.urlInputField.m_94194_(currentStep == STEP_URL_CONFIG);
        
        // Called last, so whatever the base class draws lands on top of the custom panel.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Vertical gradient from colorTop at y1 to colorBottom at y2, passed straight through to
     * m_280024_.
     */
    private void drawGradientRect(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        guiGraphics.m_280024_(x1, y1, x2, y2, colorTop, colorBottom);
    }
    
    /**
     * The 2-pixel frame sits inside the panel rectangle, while the corner accents sit outside it.
     * Each corner gets a 3-pixel-thick L whose arms reach 12 pixels back along the edges. Top-left
     * example: one bar from (x-3, y-3) to (x+12, y) and one from (x-3, y-3) to (x, y+12), which
     * overlap in the 3x3 square just outside the corner.
     */
    private void drawGlowBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        int borderSize = 2;
        
        // Main border
        guiGraphics.m_280509_(x, y, x + width, y + borderSize, color);
        guiGraphics.m_280509_(x, y + height - borderSize, x + width, y + height, color);
        guiGraphics.m_280509_(x, y, x + borderSize, y + height, color);
        guiGraphics.m_280509_(x + width - borderSize, y, x + width, y + height, color);
        
        // Corner accents
        int cornerLength = 12;
        int cornerThickness = 3;
        
        // Top-left corner
        guiGraphics.m_280509_(x - cornerThickness, y - cornerThickness, x + cornerLength, y, color);
        guiGraphics.m_280509_(x - cornerThickness, y - cornerThickness, x, y + cornerLength, color);
        
        // Top-right corner
        guiGraphics.m_280509_(x + width - cornerLength, y - cornerThickness, x + width + cornerThickness, y, color);
        guiGraphics.m_280509_(x + width, y - cornerThickness, x + width + cornerThickness, y + cornerLength, color);
        
        // Bottom-left corner
        guiGraphics.m_280509_(x - cornerThickness, y + height, x + cornerLength, y + height + cornerThickness, color);
        guiGraphics.m_280509_(x - cornerThickness, y + height - cornerLength, x, y + height + cornerThickness, color);
        
        // Bottom-right corner
        guiGraphics.m_280509_(x + width - cornerLength, y + height, x + width + cornerThickness, y + height + cornerThickness, color);
        guiGraphics.m_280509_(x + width, y + height - cornerLength, x + width + cornerThickness, y + height + cornerThickness, color);
    }
    
    /**
     * Lays five dots along a 200-pixel span centered in the panel: startX = popupX + 110 and
     * dotSpacing = 200 / 4 = 50, so dot i is centered at startX + 50i. totalSteps has to equal the
     * number of STEP_ constants, because currentStep is used as a dot index.
     */
    private void drawStepIndicator(GuiGraphics guiGraphics) {
        int totalSteps = 5;
        int indicatorWidth = 200;
        int startX = popupX + (POPUP_WIDTH - indicatorWidth) / 2;
        int barY = popupY + 18;
        int barHeight = 4;
        int dotSize = 10;
        int currentDotSize = 14;
        
        int dotSpacing = indicatorWidth / (totalSteps - 1);
        
        // Draw track (background line)
        int lastDotX = startX + (totalSteps - 1) * dotSpacing;
        // The grey track runs from the first dot's center to 5 pixels past the last dot's center,
        // that is from startX to startX + 205.
        guiGraphics.m_280509_(startX, barY, lastDotX + dotSize / 2, barY + barHeight, 0xFF404060);
        
        // Draw filled progress (green line to current position)
        if (currentStep > 0) {
            // Example with currentStep 2: this green bar ends at startX + 50 + 5 = startX + 55.
            // The next bar then covers startX + 55 to startX + 100, the center of the current dot.
            int completedEndX = startX + (currentStep - 1) * dotSpacing + dotSize / 2;
            guiGraphics.m_280509_(startX, barY, completedEndX, barY + barHeight, ACCENT_SUCCESS);
        }
        
        // Draw connecting line from previous dot to current dot
        if (currentStep > 0) {
            // Starts exactly where the first bar ends, so together the two bars form one green
            // line from startX to the current dot's center. On step 1 the first bar ends at startX
            // + 5 and this one supplies the rest.
            int currentDotCenterX = startX + currentStep * dotSpacing;
            int prevDotCenterX = startX + (currentStep - 1) * dotSpacing + dotSize / 2;
            guiGraphics.m_280509_(prevDotCenterX, barY, currentDotCenterX, barY + barHeight, ACCENT_SUCCESS);
        }
        
        // Draw step dots on top of the line
        for (int i = 0; i < totalSteps; i++) {
            int dotCenterX = startX + i * dotSpacing;
            boolean isCurrent = (i == currentStep);
            boolean isPast = (i < currentStep);
            
            int size = isCurrent ? currentDotSize : dotSize;
            // Centers each square on the 4-pixel bar. The 14-pixel current dot gets dotY = barY +
            // 2 - 7 = barY - 5, and a 10-pixel dot gets barY - 3.
            int dotY = barY + barHeight / 2 - size / 2;
            int dotX = dotCenterX - size / 2;
            
            int color;
            if (isPast) {
                color = ACCENT_SUCCESS;
            } else if (isCurrent) {
                color = ACCENT_PRIMARY;
            } else {
                color = 0xFF606080;
            }
            
            // Glow behind the current dot
            if (isCurrent) {
                // Drawn before the dot itself, so the translucent halo shows only as a 2-pixel
                // ring around it.
                guiGraphics.m_280509_(dotX - 2, dotY - 2, dotX + size + 2, dotY + size + 2, 0x40E040FB);
            }
            guiGraphics.m_280509_(dotX, dotY, dotX + size, dotY + size, color);
        }
    }
    
    /**
     * Only paints. handleWelcomeClick repeats the button geometry (120 by 28, gap 20, y = popupY +
     * 265), so changing one without the other makes clicks miss the drawn buttons.
     */
    private void renderWelcomeStep(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int centerX = popupX + POPUP_WIDTH / 2;
        int y = popupY + 50;
        
        // Title
        drawCenteredString(guiGraphics, "§dWelcome to", centerX, y);
        y += 18;
        drawCenteredString(guiGraphics, "§5Wither Storm Music", centerX, y);
        
        // Divider
        y += 30;
        int lineWidth = 150;
        guiGraphics.m_280509_(centerX - lineWidth / 2, y, centerX + lineWidth / 2, y + 1, ACCENT_PRIMARY);
        
        y += 20;
        drawCenteredString(guiGraphics, "§fWould you like a quick guided setup?", centerX, y);
        
        y += 20;
        drawCenteredString(guiGraphics, "§7This will help you configure custom music", centerX, y);
        y += 12;
        drawCenteredString(guiGraphics, "§7for each Wither Storm phase.", centerX, y);
        
        // Settings hint box
        y += 30;
        int boxX = popupX + 40;
        int boxWidth = POPUP_WIDTH - 80;
        guiGraphics.m_280509_(boxX, y, boxX + boxWidth, y + 40, 0x30FFFFFF);
        
        drawCenteredString(guiGraphics, "§8You can always change settings later in:", centerX, y + 8);
        drawCenteredString(guiGraphics, "§eMod Options §8> §eWither Storm Music", centerX, y + 22);
        
        // Buttons
        int buttonY = popupY + POPUP_HEIGHT - 55;
        int buttonWidth = 120;
        int buttonHeight = 28;
        int gap = 20;
        
        // Example: centerX = popupX + 210, so Yes spans popupX + 80 to popupX + 200 and No spans
        // popupX + 220 to popupX + 340, with the 20-pixel gap centered between them.
        int yesX = centerX - buttonWidth - gap / 2;
        int noX = centerX + gap / 2;
        
        boolean yesHover = isHovered(mouseX, mouseY, yesX, buttonY, buttonWidth, buttonHeight);
        boolean noHover = isHovered(mouseX, mouseY, noX, buttonY, buttonWidth, buttonHeight);
        
        drawButton(guiGraphics, "§aYes, Let's Go!", yesX, buttonY, buttonWidth, buttonHeight, 
                yesHover, BUTTON_SUCCESS);
        drawButton(guiGraphics, "§7No Thanks", noX, buttonY, buttonWidth, buttonHeight, 
                noHover, BUTTON_NORMAL);
    }
    
    /**
     * Static text in a column at popupX + 35, then a boxed list with an amber stripe on its left
     * edge. Back and Next come from renderNavigationButtons, and handleNavClick handles their
     * clicks.
     */
    private void renderDownloadInfoStep(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int centerX = popupX + POPUP_WIDTH / 2;
        int y = popupY + 45;
        
        // Title
        drawCenteredString(guiGraphics, "§dHow Music Downloads Work", centerX, y);
        
        y += 30;
        int textX = popupX + 35;
        
        // Explanation
        drawString(guiGraphics, "§e▶ §fMusic is downloaded from §bYouTube", textX, y);
        y += 18;
        drawString(guiGraphics, "§e▶ §fDownloads happen §ain the background", textX, y);
        y += 18;
        drawString(guiGraphics, "§e▶ §fNo interruption to gameplay", textX, y);
        
        // Download timing box
        y += 28;
        
        int boxX = popupX + 30;
        int boxWidth = POPUP_WIDTH - 60;
        
        guiGraphics.m_280509_(boxX, y, boxX + boxWidth, y + 70, 0x20FFFFFF);
        guiGraphics.m_280509_(boxX, y, boxX + 3, y + 70, ACCENT_WARNING);
        
        y += 8;
        drawString(guiGraphics, "§6§lWhen downloads happen:", boxX + 12, y);
        
        y += 16;
        drawString(guiGraphics, "  §7• When Minecraft starts", boxX + 12, y);
        y += 12;
        drawString(guiGraphics, "  §7• When entering a new phase", boxX + 12, y);
        y += 12;
        drawString(guiGraphics, "  §7• When you change a music URL", boxX + 12, y);
        
        renderNavigationButtons(guiGraphics, mouseX, mouseY);
    }
    
    /**
     * Picks one of two layouts from FfmpegWarningManager.isFfmpegAvailable(). The call is made on
     * every frame, so the page follows whatever it returns while the page is open.
     */
    private void renderFfmpegInfoStep(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int centerX = popupX + POPUP_WIDTH / 2;
        int y = popupY + 45;
        
        // Title
        drawCenteredString(guiGraphics, "§dFFmpeg Installation", centerX, y);
        
        y += 25;
        
        boolean ffmpegAvailable = FfmpegWarningManager.isFfmpegAvailable();
        
        if (ffmpegAvailable) {
            // FFmpeg detected - show success state
            int boxX = popupX + 50;
            int boxWidth = POPUP_WIDTH - 100;
            
            guiGraphics.m_280509_(boxX, y, boxX + boxWidth, y + 50, 0x3000E676);
            guiGraphics.m_280509_(boxX, y, boxX + 3, y + 50, ACCENT_SUCCESS);
            
            drawCenteredString(guiGraphics, "§a§lFFmpeg is installed!", centerX, y + 12);
            drawCenteredString(guiGraphics, "§7You're all set for music downloads.", centerX, y + 28);
        } else {
            // FFmpeg not detected - show instructions
            int boxX = popupX + 30;
            int boxWidth = POPUP_WIDTH - 60;
            
            guiGraphics.m_280509_(boxX, y, boxX + boxWidth, y + 40, 0x30FF5722);
            guiGraphics.m_280509_(boxX, y, boxX + 3, y + 40, 0xFFFF5722);
            
            drawString(guiGraphics, "§c§lFFmpeg not found", boxX + 12, y + 8);
            drawString(guiGraphics, "§7Required for downloading music from YouTube", boxX + 12, y + 22);
            
            // Moves past the 40-pixel warning box plus a 10-pixel gap before listing the install
            // steps.
            y += 50;
            
            int textX = popupX + 35;
            
            drawString(guiGraphics, "§f§lTo install:", textX, y);
            y += 16;
            drawString(guiGraphics, "§71. Download from §b§nffmpeg.org", textX, y);
            y += 14;
            drawString(guiGraphics, "§72. Extract the ZIP file", textX, y);
            y += 14;
            drawString(guiGraphics, "§73. Copy §ethe contents of /bin §7to:", textX, y);
            y += 14;
            drawString(guiGraphics, "   §e.minecraft/witherstormmusic/bin/", textX, y);
        }
        
        renderNavigationButtons(guiGraphics, mouseX, mouseY);
    }
    
    /**
     * Draws the header for the phase at configPhaseIndex and places the shared field under the
     * label. Its bottom row differs from renderNavigationButtons because it adds a Skip All
     * button.
     */
    private void renderUrlConfigStep(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int centerX = popupX + POPUP_WIDTH / 2;
        int y = popupY + 45;
        
        // Title
        drawCenteredString(guiGraphics, "§dConfigure Music URLs", centerX, y);
        
        y += 25;
        
        // Phase indicator with color
        int phaseColor = PHASE_COLORS[configPhaseIndex];
        // One-based counter; for example, configPhaseIndex 1 shows "(2/4)".
        String phaseNum = "§7(" + (configPhaseIndex + 1) + "/" + PHASE_NAMES.length + ")";
        drawCenteredString(guiGraphics, phaseNum, centerX, y);
        
        y += 20;
        
        // Phase name with color header
        int boxX = popupX + 50;
        int boxWidth = POPUP_WIDTH - 100;
        
        guiGraphics.m_280509_(boxX, y, boxX + boxWidth, y + 45, 0x30FFFFFF);
        guiGraphics.m_280509_(boxX, y, boxX + 4, y + 45, phaseColor);
        
        String phaseName = "§l" + PHASE_NAMES[configPhaseIndex];
        drawCenteredString(guiGraphics, phaseName, centerX, y + 10, phaseColor);
        drawCenteredString(guiGraphics, "§7" + PHASE_DESCRIPTIONS[configPhaseIndex], centerX, y + 26);
        
        y += 55;
        
        // URL input label
        drawString(guiGraphics, "§fEnter YouTube URL §7(or leave empty for default):", popupX + 30, y);
        
        // URL input field position
        y += 20;
        // Repositioned on every frame so the field follows popupX and popupY. y ends at popupY +
        // 165, the same spot m_7856_ uses.
        if (urlInputField != null) {
            urlInputField.m_252865_(popupX + 30);
            urlInputField.m_253211_(y);
            urlInputField.m_93674_(360);
        }
        
        // Navigation
        int buttonY = popupY + POPUP_HEIGHT - 50;
        int buttonWidth = 90;
        int buttonHeight = 26;
        
        // Back button
        boolean backHover = isHovered(mouseX, mouseY, popupX + 20, buttonY, buttonWidth, buttonHeight);
        drawButton(guiGraphics, "§7Back", popupX + 20, buttonY, buttonWidth, buttonHeight, 
                backHover, BUTTON_NORMAL);
        
        // Skip All button in middle
        int skipX = centerX - buttonWidth / 2;
        boolean skipHover = isHovered(mouseX, mouseY, skipX, buttonY, buttonWidth, buttonHeight);
        drawButton(guiGraphics, "§eSkip All", skipX, buttonY, buttonWidth, buttonHeight, 
                skipHover, BUTTON_NORMAL);
        
        // Next/Finish button
        String nextText = (configPhaseIndex < PHASE_NAMES.length - 1) ? "§aNext §7▶" : "§aFinish";
        int nextX = popupX + POPUP_WIDTH - 20 - buttonWidth;
        boolean nextHover = isHovered(mouseX, mouseY, nextX, buttonY, buttonWidth, buttonHeight);
        drawButton(guiGraphics, nextText, nextX, buttonY, buttonWidth, buttonHeight, 
                nextHover, BUTTON_SUCCESS);
    }
    
    /**
     * Success page. The check image comes from textures/tick.png in the witherstormmusic namespace
     * and is drawn 40 by 40, inset 5 pixels inside a 50-pixel tinted square.
     */
    private void renderCompleteStep(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int centerX = popupX + POPUP_WIDTH / 2;
        int y = popupY + 55;
        
        drawCenteredString(guiGraphics, "§aSetup Complete!", centerX, y);
        
        y += 35;
        
        // Success icon
        int checkSize = 50;
        int checkX = centerX - checkSize / 2;
        int checkY = y;
        
        // Two translucent green squares: an outer one 5 pixels larger on every side, then the
        // 50-pixel inner one.
        guiGraphics.m_280509_(checkX - 5, checkY - 5, checkX + checkSize + 5, checkY + checkSize + 5, 0x3000E676);
        guiGraphics.m_280509_(checkX, checkY, checkX + checkSize, checkY + checkSize, 0x5000E676);
        
        // Draw checkmark
        ResourceLocation tickTexture = new ResourceLocation("witherstormmusic", "textures/tick.png");
        guiGraphics.m_280163_(tickTexture, checkX + 5, checkY + 5, 0.0F, 0.0F, checkSize - 10, checkSize - 10, 
                checkSize - 10, checkSize - 10);
        
        y += checkSize + 25;
        
        drawCenteredString(guiGraphics, "§aYou're all set!", centerX, y);
        y += 14;
        drawCenteredString(guiGraphics, "§7Music will play automatically when you", centerX, y);
        y += 12;
        drawCenteredString(guiGraphics, "§7encounter the Wither Storm in-game.", centerX, y);
        
        // Done button
        int buttonWidth = 140;
        int buttonHeight = 32;
        int buttonX = centerX - buttonWidth / 2;
        int buttonY = popupY + POPUP_HEIGHT - 55;
        
        boolean doneHover = isHovered(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight);
        drawButton(guiGraphics, "§aStart Playing!", buttonX, buttonY, buttonWidth, buttonHeight, 
                doneHover, BUTTON_SUCCESS);
    }
    
    /**
     * Shared by the download and FFmpeg pages. Back sits at popupX + 25 and Next at popupX + 295
     * (420 - 25 - 100), both 100 by 26 at popupY + 270, and handleNavClick mirrors these values.
     */
    private void renderNavigationButtons(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int buttonY = popupY + POPUP_HEIGHT - 50;
        int buttonWidth = 100;
        int buttonHeight = 26;
        
        // Back button
        boolean backHover = isHovered(mouseX, mouseY, popupX + 25, buttonY, buttonWidth, buttonHeight);
        drawButton(guiGraphics, "§7◀ Back", popupX + 25, buttonY, buttonWidth, buttonHeight, 
                backHover, BUTTON_NORMAL);
        
        // Next button
        int nextX = popupX + POPUP_WIDTH - 25 - buttonWidth;
        boolean nextHover = isHovered(mouseX, mouseY, nextX, buttonY, buttonWidth, buttonHeight);
        drawButton(guiGraphics, "§aNext §7▶", nextX, buttonY, buttonWidth, buttonHeight, 
                nextHover, BUTTON_SUCCESS);
    }
    
    /**
     * Hovering swaps both the fill and the border color and adds a 1-pixel highlight just under
     * the top border. The base color shows only when the button is not hovered, so every button
     * shares BUTTON_HOVER.
     */
    private void drawButton(GuiGraphics guiGraphics, String text, int x, int y, int width, int height, 
                           boolean hovered, int baseColor) {
        int bgColor = hovered ? BUTTON_HOVER : baseColor;
        int borderColor = hovered ? ACCENT_PRIMARY : 0xFF4A3A6A;
        
        // Button background
        guiGraphics.m_280509_(x, y, x + width, y + height, bgColor);
        
        // Border
        guiGraphics.m_280509_(x, y, x + width, y + 1, borderColor);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, borderColor);
        guiGraphics.m_280509_(x, y, x + 1, y + height, borderColor);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, borderColor);
        
        // Hover glow
        if (hovered) {
            guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + 2, 0x40FFFFFF);
        }
        
        // Button text
        int textWidth = this.f_96547_.m_92895_(text.replaceAll("§.", ""));
        int textX = x + (width - textWidth) / 2;
        // Treats text as 8 pixels tall; for a 26-pixel button the text starts 9 pixels down.
        int textY = y + (height - 8) / 2;
        
        guiGraphics.m_280056_(this.f_96547_, text, textX, textY, TEXT_WHITE, false);
    }
    
    /**
     * Centers on centerX using the width without the § codes, and passes TEXT_WHITE as the color.
     */
    private void drawCenteredString(GuiGraphics guiGraphics, String text, int centerX, int y) {
        int width = this.f_96547_.m_92895_(text.replaceAll("§.", ""));
        guiGraphics.m_280056_(this.f_96547_, text, centerX - width / 2, y, TEXT_WHITE, false);
    }
    
    /**
     * Same centering, but with a color chosen by the caller. The phase header uses it, and its
     * only code is bold, so the PHASE_COLORS entry is what decides its color.
     */
    private void drawCenteredString(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        int width = this.f_96547_.m_92895_(text.replaceAll("§.", ""));
        guiGraphics.m_280056_(this.f_96547_, text, centerX - width / 2, y, color, false);
    }
    
    private void drawString(GuiGraphics guiGraphics, String text, int x, int y) {
        guiGraphics.m_280056_(this.f_96547_, text, x, y, TEXT_WHITE, false);
    }
    
    /**
     * Half-open test: a button at x = 100 with width 120 matches 100 through 219 but not 220, so
     * rectangles that touch never both match.
     */
    private boolean isHovered(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
    
    /**
     * Only button 0 reaches the step handlers, which are chosen by the step current when the click
     * arrives. A click that changes currentStep is therefore not re-tested against the new page's
     * buttons. Every click still ends in the base m_6375_, whose result is returned.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        
        int mx = (int) mouseX;
        int my = (int) mouseY;
        
        switch (currentStep) {
            case STEP_WELCOME -> handleWelcomeClick(mx, my);
            case STEP_DOWNLOAD_INFO, STEP_FFMPEG_INFO -> handleNavClick(mx, my);
            case STEP_URL_CONFIG -> handleUrlConfigClick(mx, my);
            case STEP_COMPLETE -> handleCompleteClick(mx, my);
        }
        
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    /**
     * Yes only moves to STEP_DOWNLOAD_INFO. No calls markAsDeclined before m_7379_, so the refusal
     * is recorded before the parent screen is shown.
     */
    private void handleWelcomeClick(int mouseX, int mouseY) {
        int centerX = popupX + POPUP_WIDTH / 2;
        int buttonY = popupY + POPUP_HEIGHT - 55;
        int buttonWidth = 120;
        int buttonHeight = 28;
        int gap = 20;
        
        int yesX = centerX - buttonWidth - gap / 2;
        int noX = centerX + gap / 2;
        
        if (isHovered(mouseX, mouseY, yesX, buttonY, buttonWidth, buttonHeight)) {
            currentStep = STEP_DOWNLOAD_INFO;
        } else if (isHovered(mouseX, mouseY, noX, buttonY, buttonWidth, buttonHeight)) {
            SetupWizardManager.markAsDeclined();
            this.m_7379_();
        }
    }
    
    /**
     * Serves both info pages. Back from STEP_DOWNLOAD_INFO lands on STEP_WELCOME. Next goes from
     * STEP_DOWNLOAD_INFO to STEP_FFMPEG_INFO, and from there into the URL page.
     */
    private void handleNavClick(int mouseX, int mouseY) {
        int buttonY = popupY + POPUP_HEIGHT - 50;
        int buttonWidth = 100;
        int buttonHeight = 26;
        
        // Back button
        if (isHovered(mouseX, mouseY, popupX + 25, buttonY, buttonWidth, buttonHeight)) {
            if (currentStep > 0) {
                currentStep--;
            }
        }
        
        // Next button
        int nextX = popupX + POPUP_WIDTH - 25 - buttonWidth;
        if (isHovered(mouseX, mouseY, nextX, buttonY, buttonWidth, buttonHeight)) {
            currentStep++;
            
            // If moving to URL config, reset to first phase
            if (currentStep == STEP_URL_CONFIG) {
                // Entering the URL page always restarts at the first phase and reloads its stored
                // value, replacing whatever text the field still held.
                configPhaseIndex = 0;
                loadCurrentPhaseUrl();
            }
        }
    }
    
    /**
     * The three rectangles don't overlap, so at most one branch fires per click. Back and Next
     * call saveCurrentUrl before changing configPhaseIndex, because the index decides which config
     * entry is written; the field is then refilled for the new phase.
     */
    private void handleUrlConfigClick(int mouseX, int mouseY) {
        int buttonY = popupY + POPUP_HEIGHT - 50;
        int buttonWidth = 90;
        int buttonHeight = 26;
        int centerX = popupX + POPUP_WIDTH / 2;
        
        // Back button
        if (isHovered(mouseX, mouseY, popupX + 20, buttonY, buttonWidth, buttonHeight)) {
            saveCurrentUrl();
            if (configPhaseIndex > 0) {
                configPhaseIndex--;
                loadCurrentPhaseUrl();
            } else {
                // Back on the first phase returns to STEP_FFMPEG_INFO, after the save above has
                // already kept that phase's value.
                currentStep = STEP_FFMPEG_INFO;
            }
        }
        
        // Skip All button
        int skipX = centerX - buttonWidth / 2;
        if (isHovered(mouseX, mouseY, skipX, buttonY, buttonWidth, buttonHeight)) {
            // Jumps to STEP_COMPLETE without calling saveCurrentUrl, so text typed for the phase
            // on screen is not stored. Phases saved earlier through Next or Back stay saved.
            currentStep = STEP_COMPLETE;
        }
        
        // Next/Finish button
        int nextX = popupX + POPUP_WIDTH - 20 - buttonWidth;
        if (isHovered(mouseX, mouseY, nextX, buttonY, buttonWidth, buttonHeight)) {
            saveCurrentUrl();
            
            if (configPhaseIndex < PHASE_NAMES.length - 1) {
                configPhaseIndex++;
                loadCurrentPhaseUrl();
            } else {
                currentStep = STEP_COMPLETE;
            }
        }
    }
    
    /**
     * Only the Start Playing rectangle reacts. It records completion with SetupWizardManager
     * before m_7379_ returns to parentScreen.
     */
    private void handleCompleteClick(int mouseX, int mouseY) {
        int centerX = popupX + POPUP_WIDTH / 2;
        int buttonWidth = 140;
        int buttonHeight = 32;
        int buttonX = centerX - buttonWidth / 2;
        int buttonY = popupY + POPUP_HEIGHT - 55;
        
        if (isHovered(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight)) {
            SetupWizardManager.markAsCompleted();
            this.m_7379_();
        }
    }
    
    /**
     * Trims the field text and writes it to the config entry chosen by configPhaseIndex, using the
     * same case order as loadCurrentPhaseUrl. A blank field is stored as an empty string, which
     * the URL page label describes as keeping the default.
     */
    private void saveCurrentUrl() {
        if (urlInputField == null) return;
        
        String url = urlInputField.m_94155_().trim();
        
        // Any exception from the config write is logged and not rethrown, so a failed save never
        // blocks the navigation that follows it.
        try {
            switch (configPhaseIndex) {
                case 0 -> MusicConfig.CLIENT.phase1To3Url.set(url);
                case 1 -> MusicConfig.CLIENT.phase4To5Url.set(url);
                case 2 -> MusicConfig.CLIENT.phase6To7Url.set(url);
                case 3 -> MusicConfig.CLIENT.bowelsUrl.set(url);
            }
            
            WitherStormMusic.LOGGER.debug("Saved URL for {}: {}", PHASE_NAMES[configPhaseIndex], url);
        } catch (Exception e) {
            WitherStormMusic.LOGGER.error("Failed to save URL", e);
        }
    }
    
    /**
     * Both exits, declined and completed, pass through here. It only shows parentScreen and
     * changes no wizard state, so each caller records the outcome with SetupWizardManager first.
     */
    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parentScreen);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
