/*
 * Full-screen editor for per-phase music settings that draws its own panel, buttons, slider and
 * playlist from plain rectangles and text, and hit-tests clicks by recomputing the same
 * coordinates. Init reads persisted state from MusicHubManager and registers two text fields. Each
 * render redraws everything from the manager's current data, so click handlers only change that
 * data and the next frame shows the result. Render also moves the URL field for each mode, so the
 * click-handler offsets must stay in step with the draw methods' y arithmetic. Done saves, syncs
 * and returns to the screen that opened this one.
 */
package com.alvalia.witherstormmusic.gui.hub;

import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.audio.MusicManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Keeps only layout and selection state locally; song data lives in the data object owned by
 * MusicHubManager.
 */
public class MusicHubScreen extends Screen {
    
    /**
     * Screen restored when this one closes; passed in by the caller and never replaced.
     */
    private final Screen parentScreen;
    /**
     * Colours are packed ARGB ints; the leading byte is alpha, so 0xE0 makes the panel slightly
     * translucent while the 0xFF entries are opaque.
     */
    private static final int BACKGROUND_COLOR = 0xE0101020;
    private static final int BORDER_COLOR = 0xFFFF69B4;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int SECONDARY_COLOR = 0xFFAAAAAA;
    private static final int HIGHLIGHT_COLOR = 0xFFFFA0FF;
    private static final int BUTTON_COLOR = 0xFF303050;
    private static final int BUTTON_HOVER = 0xFF404070;
    private static final int INPUT_BG = 0xFF202035;
    
    /**
     * Mirrors the persisted advanced flag; it is loaded in init and written back on every
     * mode-button click, so the two stay equal.
     */
    private boolean advancedMode = false;
    /**
     * Index into both MusicHubData.PHASE_TYPES and PHASE_DISPLAY_NAMES, so those arrays must have
     * the same length; the arrow handler keeps it in range with modular arithmetic.
     */
    private int selectedPhaseIndex = 0;
    /**
     * Added to the row index both when drawing and when deleting playlist entries, so a visible
     * row maps to the same song in both places.
     */
    private int scrollOffset = 0;
    
    private EditBox urlInputField;
    private EditBox searchField;
    
    /**
     * Panel rectangle in screen pixels, computed in init and shared by every draw and hit-test
     * method.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    
    public MusicHubScreen(Screen parent) {
        super(Component.m_237113_("Music Hub"));
        this.parentScreen = parent;
    }
    
    /**
     * Runs before the first render; reloads manager data, recomputes the centred panel and
     * rebuilds both text fields, so layout values read elsewhere are valid only after this.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Ensure MusicHubManager is initialized
        MusicHubManager.init();
        
        MusicHubData data = MusicHubManager.getData();
        this.advancedMode = data.isAdvancedMode();
        
        // Panel dimensions
        this.panelWidth = Math.min(450, this.f_96543_ - 40);
        // The panel is capped at 450x350 and otherwise leaves a 20-pixel margin on each side.
        this.panelHeight = Math.min(350, this.f_96544_ - 40);
        // Centres the panel; for example an 800x600 screen gives a 450x350 panel at (175, 125).
        this.panelX = (this.f_96543_ - panelWidth) / 2;
        this.panelY = (this.f_96544_ - panelHeight) / 2;
        
        // URL input field
        int fieldWidth = panelWidth - 40;
        // Starting y only; each render moves the field to the current mode's row, so this offset
        // is overwritten before the field is first seen.
        int fieldY = panelY + 145;
        urlInputField = new EditBox(this.f_96547_, panelX + 20, fieldY, fieldWidth, 18, Component.m_237113_("YouTube URL"));
        // The 256 here and the 100 below bound how much text each field accepts.
        urlInputField.m_94199_(256);
        // Prefills the URL field with the selected phase's current song, the same lookup
        // updateUrlFieldForPhase repeats when the phase changes; a missing or empty playlist
        // leaves it blank.
        String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
        MusicHubData.PhasePlaylist playlist = data.getPlaylist(currentPhase);
        if (playlist != null && !playlist.isEmpty()) {
            MusicHubData.PlaylistEntry entry = playlist.getCurrentSong();
            if (entry != null && entry.getUrl() != null) {
                urlInputField.m_94144_(entry.getUrl());
            }
        }
        // Registering the field lets the base screen draw it and route input to it.
        m_142416_(urlInputField);
        
        // Search field (advanced mode only)
        searchField = new EditBox(this.f_96547_, panelX + 20, panelY + panelHeight - 80, fieldWidth - 70, 18, Component.m_237113_("Search YouTube"));
        searchField.m_94199_(100);
        // Hidden unless the persisted mode is advanced; the mode buttons toggle this same flag.
        searchField.m_94194_(advancedMode);
        m_142416_(searchField);
    }
    
    /**
     * Draws back to front: dim backdrop, panel, header, mode content, footer; the base call comes
     * last so the registered text fields appear above the hand-drawn panel.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        
        // Main panel
        drawPanel(guiGraphics);
        
        // Header
        drawHeader(guiGraphics, mouseX, mouseY);
        
        // Content based on mode
        if (advancedMode) {
            drawAdvancedMode(guiGraphics, mouseX, mouseY);
        } else {
            drawSimpleMode(guiGraphics, mouseX, mouseY);
        }
        
        // Bottom buttons
        drawFooter(guiGraphics, mouseX, mouseY);
        
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Fills the panel, then overlays four 2-pixel strips as the border; each rectangle is given as
     * its left, top, right and bottom edges.
     */
    private void drawPanel(GuiGraphics guiGraphics) {
        // Background
        guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, BACKGROUND_COLOR);
        
        // Border
        guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 2, BORDER_COLOR);
        guiGraphics.m_280509_(panelX, panelY + panelHeight - 2, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);
        guiGraphics.m_280509_(panelX, panelY, panelX + 2, panelY + panelHeight, BORDER_COLOR);
        guiGraphics.m_280509_(panelX + panelWidth - 2, panelY, panelX + panelWidth, panelY + panelHeight, BORDER_COLOR);
    }
    
    /**
     * The title sits at panelY + 12 and the mode buttons at panelY + 32; m_6375_ uses that 32
     * directly, so moving either row here needs the same change there.
     */
    private void drawHeader(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int y = panelY + 12;
        
        // Title
        String title = "♪ Music Hub";
        int titleWidth = this.f_96547_.m_92895_(title);
        // Centres the title by halving the leftover width; integer division can shift it left by
        // one pixel.
        guiGraphics.m_280056_(this.f_96547_, title, panelX + (panelWidth - titleWidth) / 2, y, HIGHLIGHT_COLOR, true);
        
        // Mode buttons
        y += 20;
        int buttonWidth = 90;
        int buttonHeight = 18;
        
        // Simple button
        int simpleX = panelX + panelWidth / 2 - buttonWidth - 5;
        // The two 90-pixel buttons sit 10 pixels apart around the panel centre; with panelX 175
        // and width 450, Simple spans 305 to 395 and Advanced 405 to 495.
        boolean simpleHovered = isMouseOver(mouseX, mouseY, simpleX, y, buttonWidth, buttonHeight);
        // The active mode is always highlighted; only the inactive button reacts to hover.
        int simpleColor = !advancedMode ? HIGHLIGHT_COLOR : (simpleHovered ? BUTTON_HOVER : BUTTON_COLOR);
        guiGraphics.m_280509_(simpleX, y, simpleX + buttonWidth, y + buttonHeight, simpleColor);
        String simpleText = "Simple";
        int simpleTextX = simpleX + (buttonWidth - this.f_96547_.m_92895_(simpleText)) / 2;
        guiGraphics.m_280056_(this.f_96547_, simpleText, simpleTextX, y + 5, TEXT_COLOR, false);
        
        // Advanced button
        int advancedX = panelX + panelWidth / 2 + 5;
        boolean advancedHovered = isMouseOver(mouseX, mouseY, advancedX, y, buttonWidth, buttonHeight);
        int advColor = advancedMode ? HIGHLIGHT_COLOR : (advancedHovered ? BUTTON_HOVER : BUTTON_COLOR);
        guiGraphics.m_280509_(advancedX, y, advancedX + buttonWidth, y + buttonHeight, advColor);
        String advText = "Advanced";
        int advTextX = advancedX + (buttonWidth - this.f_96547_.m_92895_(advText)) / 2;
        guiGraphics.m_280056_(this.f_96547_, advText, advTextX, y + 5, TEXT_COLOR, false);
    }
    
    /**
     * Simple-mode rows stack down from panelY + 60 in fixed steps of 25, 14, 25, 45 and 35;
     * m_6375_ adds up the same steps to find Apply, Preview and the slider, so the two must agree.
     */
    private void drawSimpleMode(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int y = panelY + 60;
        
        // Phase selector
        guiGraphics.m_280056_(this.f_96547_, "Phase:", panelX + 20, y, TEXT_COLOR, false);
        int phaseTextX = panelX + 70;
        String phaseName = MusicHubData.PHASE_DISPLAY_NAMES[selectedPhaseIndex];
        
        // Left arrow
        boolean leftHovered = isMouseOver(mouseX, mouseY, phaseTextX - 15, y - 2, 12, 14);
        guiGraphics.m_280056_(this.f_96547_, "<", phaseTextX - 12, y, leftHovered ? HIGHLIGHT_COLOR : TEXT_COLOR, false);
        guiGraphics.m_280056_(this.f_96547_, phaseName, phaseTextX, y, HIGHLIGHT_COLOR, false);
        
        // Right arrow
        int rightX = phaseTextX + this.f_96547_.m_92895_(phaseName) + 5;
        boolean rightHovered = isMouseOver(mouseX, mouseY, rightX, y - 2, 12, 14);
        guiGraphics.m_280056_(this.f_96547_, ">", rightX, y, rightHovered ? HIGHLIGHT_COLOR : TEXT_COLOR, false);
        
        y += 25;
        
        // Current song display
        guiGraphics.m_280056_(this.f_96547_, "Current Song:", panelX + 20, y, SECONDARY_COLOR, false);
        y += 14;
        
        String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
        MusicHubData.PhasePlaylist playlist = MusicHubManager.getData().getPlaylist(currentPhase);
        // Fallback shown when the phase has no playlist, an empty one, or no current entry.
        String songTitle = "No song configured";
        if (playlist != null && !playlist.isEmpty()) {
            MusicHubData.PlaylistEntry entry = playlist.getCurrentSong();
            if (entry != null) {
                songTitle = entry.getDisplayString();
            }
        }
        
        // Truncate if too long
        int maxWidth = panelWidth - 60;
        // Trims one character at a time until the text plus an ellipsis fits, but never below
        // three characters, so a very narrow panel can still overflow; text that already fits is
        // drawn unchanged.
        if (this.f_96547_.m_92895_(songTitle) > maxWidth) {
            while (this.f_96547_.m_92895_(songTitle + "...") > maxWidth && songTitle.length() > 3) {
                songTitle = songTitle.substring(0, songTitle.length() - 1);
            }
            songTitle = songTitle + "...";
        }
        guiGraphics.m_280056_(this.f_96547_, songTitle, panelX + 30, y, TEXT_COLOR, false);
        y += 25;
        
        // URL input label
        guiGraphics.m_280056_(this.f_96547_, "YouTube URL:", panelX + 20, y, SECONDARY_COLOR, false);
        // The URL field's row is set here each frame, 14 pixels below its label, so it follows the
        // simple layout.
        urlInputField.m_253211_(y + 14);
        y += 45;
        
        // Apply button
        int applyWidth = 80;
        int applyX = panelX + panelWidth - applyWidth - 20;
        boolean applyHovered = isMouseOver(mouseX, mouseY, applyX, y, applyWidth, 20);
        drawButton(guiGraphics, "Apply", applyX, y, applyWidth, 20, applyHovered);
        
        // Preview button
        int previewX = applyX - 85;
        boolean previewHovered = isMouseOver(mouseX, mouseY, previewX, y, 80, 20);
        drawButton(guiGraphics, "Preview", previewX, y, 80, 20, previewHovered);
        
        y += 35;
        
        // Volume slider
        guiGraphics.m_280056_(this.f_96547_, "Volume:", panelX + 20, y, SECONDARY_COLOR, false);
        int sliderX = panelX + 80;
        int sliderWidth = panelWidth - 140;
        int sliderY = y - 2;
        
        // Slider track
        float volume = MusicHubManager.getData().getGlobalVolume();
        int fillWidth = (int) (sliderWidth * volume);
        guiGraphics.m_280509_(sliderX, sliderY, sliderX + sliderWidth, sliderY + 10, INPUT_BG);
        guiGraphics.m_280509_(sliderX, sliderY, sliderX + fillWidth, sliderY + 10, HIGHLIGHT_COLOR);
        // Slider border
        guiGraphics.m_280509_(sliderX, sliderY, sliderX + sliderWidth, sliderY + 1, BORDER_COLOR);
        guiGraphics.m_280509_(sliderX, sliderY + 9, sliderX + sliderWidth, sliderY + 10, BORDER_COLOR);
        
        // The cast truncates, so 0.999 reads 99%.
        String volText = (int)(volume * 100) + "%";
        guiGraphics.m_280056_(this.f_96547_, volText, sliderX + sliderWidth + 5, y, TEXT_COLOR, false);
    }
    
    /**
     * Advanced layout: phase row with a shuffle toggle, an 80-pixel playlist box of 16-pixel rows,
     * the URL field, the Add button and the search field; the click handler repeats this
     * arithmetic.
     */
    private void drawAdvancedMode(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int y = panelY + 60;
        
        // Phase selector with shuffle toggle
        guiGraphics.m_280056_(this.f_96547_, "Phase:", panelX + 20, y, TEXT_COLOR, false);
        int phaseTextX = panelX + 70;
        String phaseName = MusicHubData.PHASE_DISPLAY_NAMES[selectedPhaseIndex];
        
        // Left arrow
        boolean leftHovered = isMouseOver(mouseX, mouseY, phaseTextX - 15, y - 2, 12, 14);
        guiGraphics.m_280056_(this.f_96547_, "<", phaseTextX - 12, y, leftHovered ? HIGHLIGHT_COLOR : TEXT_COLOR, false);
        guiGraphics.m_280056_(this.f_96547_, phaseName, phaseTextX, y, HIGHLIGHT_COLOR, false);
        
        // Right arrow
        int rightX = phaseTextX + this.f_96547_.m_92895_(phaseName) + 5;
        boolean rightHovered = isMouseOver(mouseX, mouseY, rightX, y - 2, 12, 14);
        guiGraphics.m_280056_(this.f_96547_, ">", rightX, y, rightHovered ? HIGHLIGHT_COLOR : TEXT_COLOR, false);
        
        String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
        MusicHubData.PhasePlaylist playlist = MusicHubManager.getData().getPlaylist(currentPhase);
        
        // Shuffle checkbox
        boolean shuffle = playlist != null && playlist.isShuffle();
        int shuffleX = panelX + panelWidth - 90;
        boolean shuffleHovered = isMouseOver(mouseX, mouseY, shuffleX, y - 2, 70, 14);
        String shuffleText = shuffle ? "[✓] Shuffle" : "[ ] Shuffle";
        guiGraphics.m_280056_(this.f_96547_, shuffleText, shuffleX, y, shuffleHovered ? HIGHLIGHT_COLOR : SECONDARY_COLOR, false);
        
        y += 25;
        
        // Playlist header
        guiGraphics.m_280056_(this.f_96547_, "Playlist:", panelX + 20, y, SECONDARY_COLOR, false);
        y += 14;
        
        // Playlist entries
        int listHeight = 80;
        int entryHeight = 16;
        // The list box is filled even when empty, so the placeholder text has a backdrop.
        guiGraphics.m_280509_(panelX + 20, y, panelX + panelWidth - 20, y + listHeight, INPUT_BG);
        
        if (playlist != null && !playlist.isEmpty()) {
            List<MusicHubData.PlaylistEntry> songs = playlist.getSongs();
            // 80 / 16 gives five visible rows; the loop also stops early once scrollOffset plus
            // the row index passes the last song.
            int visibleEntries = listHeight / entryHeight;
            
            for (int i = 0; i < Math.min(visibleEntries, songs.size()); i++) {
                int idx = i + scrollOffset;
                if (idx >= songs.size()) break;
                
                MusicHubData.PlaylistEntry entry = songs.get(idx);
                // The +2 insets text inside its row; the delete hit box starts 2 pixels higher,
                // which lines it up with the row top.
                int entryY = y + i * entryHeight + 2;
                
                // Order number
                guiGraphics.m_280056_(this.f_96547_, (idx + 1) + ".", panelX + 25, entryY, SECONDARY_COLOR, false);
                
                // Song name
                String title = entry.getDisplayString();
                // Leaves room for the order number on the left and the delete mark on the right;
                // trimmed the same way as the simple-mode title.
                int maxTitleWidth = panelWidth - 120;
                if (this.f_96547_.m_92895_(title) > maxTitleWidth) {
                    while (this.f_96547_.m_92895_(title + "...") > maxTitleWidth && title.length() > 3) {
                        title = title.substring(0, title.length() - 1);
                    }
                    title = title + "...";
                }
                guiGraphics.m_280056_(this.f_96547_, title, panelX + 45, entryY, TEXT_COLOR, false);
                
                // Delete button
                int deleteX = panelX + panelWidth - 35;
                boolean deleteHovered = isMouseOver(mouseX, mouseY, deleteX, entryY - 2, 12, 14);
                // The delete mark turns red on hover; clicking it removes the song at that row's
                // index.
                guiGraphics.m_280056_(this.f_96547_, "×", deleteX, entryY, deleteHovered ? 0xFFFF4444 : SECONDARY_COLOR, false);
            }
        } else {
            guiGraphics.m_280056_(this.f_96547_, "No songs in playlist", panelX + 30, y + 30, SECONDARY_COLOR, false);
        }
        
        y += listHeight + 10;
        
        // URL input
        urlInputField.m_253211_(y);
        y += 25;
        
        // Add button
        int addWidth = 60;
        int addX = panelX + panelWidth - addWidth - 20;
        boolean addHovered = isMouseOver(mouseX, mouseY, addX, y, addWidth, 18);
        drawButton(guiGraphics, "+ Add", addX, y, addWidth, 18, addHovered);
        
        // Search field at bottom
        searchField.m_94194_(true);
        searchField.m_253211_(panelY + panelHeight - 80);
    }
    
    /**
     * Done is centred horizontally 35 pixels above the panel's bottom edge; the click handler
     * tests the same rectangle.
     */
    private void drawFooter(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int buttonWidth = 80;
        int buttonHeight = 22;
        int buttonX = panelX + (panelWidth - buttonWidth) / 2;
        int buttonY = panelY + panelHeight - 35;
        
        boolean hovered = isMouseOver(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight);
        drawButton(guiGraphics, "Done", buttonX, buttonY, buttonWidth, buttonHeight, hovered);
    }
    
    /**
     * Fills the button, draws a 1-pixel border that takes the highlight colour on hover, and
     * centres the label; textY assumes text about 8 pixels tall.
     */
    private void drawButton(GuiGraphics guiGraphics, String text, int x, int y, int width, int height, boolean hovered) {
        int bgColor = hovered ? BUTTON_HOVER : BUTTON_COLOR;
        int borderColor = hovered ? HIGHLIGHT_COLOR : 0xFF505070;
        
        guiGraphics.m_280509_(x, y, x + width, y + height, bgColor);
        guiGraphics.m_280509_(x, y, x + width, y + 1, borderColor);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, borderColor);
        guiGraphics.m_280509_(x, y, x + 1, y + height, borderColor);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, borderColor);
        
        int textWidth = this.f_96547_.m_92895_(text);
        int textX = x + (width - textWidth) / 2;
        int textY = y + (height - 8) / 2;
        guiGraphics.m_280056_(this.f_96547_, text, textX, textY, TEXT_COLOR, false);
    }
    
    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not,
     * so boxes that touch never both match.
     */
    private boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
    
    /**
     * Handles only left clicks, checking hit boxes in order and returning true at the first match,
     * so one click triggers at most one action; other buttons and misses go to the base screen so
     * the text fields can take focus.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Mode toggle buttons
            int y = panelY + 32;
            int buttonWidth = 90;
            int buttonHeight = 18;
            
            int simpleX = panelX + panelWidth / 2 - buttonWidth - 5;
            int advancedX = panelX + panelWidth / 2 + 5;
            
            if (isMouseOver((int) mouseX, (int) mouseY, simpleX, y, buttonWidth, buttonHeight)) {
                advancedMode = false;
                MusicHubManager.getData().setAdvancedMode(false);
                // Hides the search field at once; drawAdvancedMode would otherwise keep showing
                // it.
                searchField.m_94194_(false);
                return true;
            }
            if (isMouseOver((int) mouseX, (int) mouseY, advancedX, y, buttonWidth, buttonHeight)) {
                advancedMode = true;
                MusicHubManager.getData().setAdvancedMode(true);
                searchField.m_94194_(true);
                return true;
            }
            
            // Phase selector arrows
            y = panelY + 60;
            int phaseTextX = panelX + 70;
            String phaseName = MusicHubData.PHASE_DISPLAY_NAMES[selectedPhaseIndex];
            
            if (isMouseOver((int) mouseX, (int) mouseY, phaseTextX - 15, y - 2, 12, 14)) {
                // Adding the array length before the modulo keeps the index non-negative; with a
                // 4-element array, index 0 wraps to 3.
                selectedPhaseIndex = (selectedPhaseIndex - 1 + MusicHubData.PHASE_TYPES.length) % MusicHubData.PHASE_TYPES.length;
                // Reloads the URL field so it shows the newly selected phase's song instead of
                // text typed for the old one.
                updateUrlFieldForPhase();
                return true;
            }
            
            // Uses the name from before the index changes, the same width the last render used to
            // place the arrow.
            int rightX = phaseTextX + this.f_96547_.m_92895_(phaseName) + 5;
            if (isMouseOver((int) mouseX, (int) mouseY, rightX, y - 2, 12, 14)) {
                selectedPhaseIndex = (selectedPhaseIndex + 1) % MusicHubData.PHASE_TYPES.length;
                updateUrlFieldForPhase();
                return true;
            }
            
            if (!advancedMode) {
                // Simple mode buttons
                y = panelY + 60 + 25 + 14 + 25 + 45;
                
                // Apply button
                int applyWidth = 80;
                int applyX = panelX + panelWidth - applyWidth - 20;
                if (isMouseOver((int) mouseX, (int) mouseY, applyX, y, applyWidth, 20)) {
                    applyUrl();
                    return true;
                }
                
                // Preview button
                int previewX = applyX - 85;
                if (isMouseOver((int) mouseX, (int) mouseY, previewX, y, 80, 20)) {
                    previewCurrentSong();
                    return true;
                }
                
                // Volume slider
                y += 35;
                int sliderX = panelX + 80;
                int sliderWidth = panelWidth - 140;
                if (isMouseOver((int) mouseX, (int) mouseY, sliderX, y - 2, sliderWidth, 14)) {
                    // Maps the click's x offset linearly onto 0 to 1; 155 pixels into a 310-pixel
                    // track gives 0.5, which is clamped to 0 to 1 before saving.
                    float newVolume = (float)(mouseX - sliderX) / sliderWidth;
                    newVolume = Math.max(0.0f, Math.min(1.0f, newVolume));
                    MusicHubManager.getData().setGlobalVolume(newVolume);
                    return true;
                }
            }
            
            // Reached only when no earlier control matched; y still holds panelY + 60 because the
            // simple branch was skipped, and that is the phase row the shuffle toggle sits on.
            if (advancedMode) {
                // Shuffle toggle
                int shuffleX = panelX + panelWidth - 90;
                if (isMouseOver((int) mouseX, (int) mouseY, shuffleX, y - 2, 70, 14)) {
                    String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
                    MusicHubData.PhasePlaylist playlist = MusicHubManager.getData().getPlaylist(currentPhase);
                    if (playlist != null) {
                        // Flips the flag on the shared playlist object; the next render reads it
                        // back for the checkbox.
                        playlist.setShuffle(!playlist.isShuffle());
                    }
                    return true;
                }
                
                // Playlist delete buttons
                String phase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
                MusicHubData.PhasePlaylist playlist = MusicHubManager.getData().getPlaylist(phase);
                // Rows are limited to five, minus scrollOffset, as in drawing; each row's hit box
                // top, panelY + 99 + i * 16, equals its drawn mark's, and the removed index adds
                // scrollOffset back.
                for (int i = 0; playlist != null && i < Math.min(80 / 16, playlist.getSongs().size() - scrollOffset); i++) {
                    if (isMouseOver((int) mouseX, (int) mouseY, panelX + panelWidth - 35, panelY + 60 + 25 + 14 + i * 16, 12, 14)) {
                        MusicHubManager.removeSongFromPhase(phase, i + scrollOffset);
                        return true;
                    }
                }
                
                // Add button
                y = panelY + 60 + 25 + 14 + 80 + 10 + 25;
                int addWidth = 60;
                int addX = panelX + panelWidth - addWidth - 20;
                if (isMouseOver((int) mouseX, (int) mouseY, addX, y, addWidth, 18)) {
                    addSongToPlaylist();
                    return true;
                }
            }
            
            // Done button
            int doneWidth = 80;
            int doneHeight = 22;
            int doneX = panelX + (panelWidth - doneWidth) / 2;
            int doneY = panelY + panelHeight - 35;
            if (isMouseOver((int) mouseX, (int) mouseY, doneX, doneY, doneWidth, doneHeight)) {
                saveAndClose();
                return true;
            }
        }
        
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    /**
     * Shows the phase's current song URL, or clears the field when the phase has no playlist, no
     * songs or no URL.
     */
    private void updateUrlFieldForPhase() {
        String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
        MusicHubData.PhasePlaylist playlist = MusicHubManager.getData().getPlaylist(currentPhase);
        if (playlist != null && !playlist.isEmpty()) {
            MusicHubData.PlaylistEntry entry = playlist.getCurrentSong();
            if (entry != null && entry.getUrl() != null) {
                urlInputField.m_94144_(entry.getUrl());
                return;
            }
        }
        urlInputField.m_94144_("");
    }
    
    /**
     * Ignores blank input after trimming; otherwise stores the URL for the selected phase through
     * the manager and leaves the field text in place.
     */
    private void applyUrl() {
        String url = urlInputField.m_94155_().trim();
        if (!url.isEmpty()) {
            String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
            MusicHubManager.setPhaseUrl(currentPhase, url);
            WitherStormMusic.LOGGER.info("Applied URL {} for phase {}", url, currentPhase);
        }
    }
    
    /**
     * Unlike Apply, this appends to the phase playlist and clears the field so the next URL can be
     * typed.
     */
    private void addSongToPlaylist() {
        String url = urlInputField.m_94155_().trim();
        if (!url.isEmpty()) {
            String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
            MusicHubManager.addSongToPhase(currentPhase, url);
            urlInputField.m_94144_("");
            WitherStormMusic.LOGGER.info("Added URL {} to phase {} playlist", url, currentPhase);
        }
    }
    
    /**
     * Plays the URL the manager reports as current for the phase, not the unsaved text in the
     * field; does nothing when the manager returns null.
     */
    private void previewCurrentSong() {
        String currentPhase = MusicHubData.PHASE_TYPES[selectedPhaseIndex];
        String url = MusicHubManager.getCurrentUrlForPhase(currentPhase);
        if (url != null) {
            WitherStormMusic.LOGGER.info("Preview requested for: {}", url);
            MusicManager.forcePlayFromUrl(currentPhase, url);
        }
    }
    
    /**
     * Persists data and pushes it to the config, then closes; closing saves once more before going
     * back.
     */
    private void saveAndClose() {
        MusicHubManager.saveData();
        MusicHubManager.syncToConfig();
        this.m_7379_();
    }
    
    /**
     * Saves the hub data before switching back to the parent screen, so leaving by this route also
     * keeps edits.
     */
    @Override
    public void m_7379_() {
        MusicHubManager.saveData();
        Minecraft.m_91087_().m_91152_(parentScreen);
    }
    
    /**
     * Returns a fixed false for this base-screen query.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
    
    /**
     * Replaces the default backdrop with a flat full-screen fill of black at 0xC0 alpha behind the
     * panel.
     */
    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0000000);
    }
}
