/*
 * Draws a "now playing" panel in the bottom-right corner of the screen, with a music title, a
 * spinning disc icon, faint spectrum bars, an edge-faded marquee and a progress bar.
 * setDisplayInfo filters incoming titles and locks the first accepted one per music type. hide
 * clears that state. render runs every frame and does nothing until showing is true. All timing,
 * animation, scroll and progress state lives in static fields that these entry points share.
 * render slides the panel in over 500 ms, starts scrolling long titles after 2 s, and fades the
 * panel out near 60 s unless locked music is still playing.
 */
package com.alvalia.witherstormmusic.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.alvalia.witherstormmusic.WitherStormMusic;
import com.alvalia.witherstormmusic.audio.AudioSpectrumAnalyzer;
import com.alvalia.witherstormmusic.audio.MinecraftSoundBridge;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.config.MusicConfig;
import com.alvalia.witherstormmusic.detection.PhaseDetector;

import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class NowPlayingOverlay {

    private static String musicTitle = null;
    private static String musicType = null;
    /**
     * Reference time for the 60 s lifetime, the 2 s quick-hide and the 2 s scroll delay.
     */
    private static long displayStartTime = 0;
    /**
     * With a 1000 ms fade, alpha starts dropping at 59000 ms and reaches zero at 60000 ms.
     */
    private static final long DISPLAY_DURATION = 60000;
    private static final long FADE_DURATION = 1000;
    private static boolean showing = false;
    /**
     * While true, further titles for lockedMusicType are ignored until the type changes, hide runs
     * or the fade-out ends.
     */
    private static boolean titleLocked = false;
    private static String lockedMusicType = null;

    private static final int ANIMATION_TIME = 500;
    private static long animationStartTime = 0;
    private static float animationProgress = 0;
    private static boolean animationCompleted = false;

    /**
     * Degrees, advanced by a fixed step each rendered frame, so the spin speed follows the frame
     * rate.
     */
    private static float discRotation = 0;
    private static final float DISC_ROTATION_SPEED = 0.5f;

    private static final long SCROLL_START_DELAY = 2000;
    private static final float SCROLL_SPEED = 30.0f;
    private static final int SCROLL_GAP = 25;
    private static float scrollOffset = 0;
    private static long lastScrollUpdateTime = 0;
    /**
     * Zero means "not yet measured"; render measures the title once and caches the width here.
     */
    private static int textWidth = 0;
    private static boolean needsScrolling = false;
    private static boolean scrollingInitialized = false;

    /**
     * Must match the whole title, so "Wither Storm - Phase 3" is blocked but a title that only
     * contains that text elsewhere is not.
     */
    private static final Pattern DEFAULT_TITLE_PATTERN =
            Pattern.compile("Wither Storm - (Phase|The Bowels|Symbiont|Formidibomb|Command Block).*");

    private static final int BORDER_SIZE = 1;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int HIGHLIGHT_COLOR = 0xFFFFA0FF;
    private static final int DIM_TEXT_COLOR = 0xFFCCCCCC;
    /**
     * Colors are ARGB ints; this background is drawn at alpha 0xD8 and is also the base for the
     * text edge fades.
     */
    private static final int BACKGROUND_COLOR = 0xD8200040;
    private static final int PROGRESS_BAR_BG = 0x80000000;
    private static final int PROGRESS_BAR_FILL = 0xFFFFA0FF;
    private static final int PROGRESS_MARKER_COLOR = 0xFFFF4444;

    private static long lastRenderTime = 0;

    private static final int BOX_WIDTH = 200;
    private static final int BOX_HEIGHT = 58;
    private static final int MARGIN = 10;
    /**
     * 145 px of the 200 px box is left for the title after the icon and padding.
     */
    private static final int TEXT_AREA_WIDTH = BOX_WIDTH - 55;
    private static final int PROGRESS_BAR_HEIGHT = 4;
    private static final int PROGRESS_BAR_MARGIN = 8;

    private static long currentMusicDuration = 0;
    private static long lastProgressUpdate = 0;
    /**
     * Last position read from the sound bridge, refreshed at most once per 100 ms by
     * drawProgressBar.
     */
    private static long cachedPosition = 0;

    /**
     * Filters run in order: null, default pattern, URL, placeholder words, then length. For
     * example, "Lullaby" (7 chars) is rejected by the length check, which counts the untrimmed
     * title.
     */
    public static void setDisplayInfo(String title, String type) {
        if (title == null || type == null) return;

        if (DEFAULT_TITLE_PATTERN.matcher(title).matches()) {
            WitherStormMusic.LOGGER.debug("Blocking mod default title: {}", title);
            return;
        }

        if (title.startsWith("http") || title.contains("youtube.com") || title.contains("youtu.be")) {
            WitherStormMusic.LOGGER.debug("Blocking URL as title: {}", title);
            return;
        }

        String lowerTitle = title.toLowerCase().trim();
        if (lowerTitle.equals("unknown") ||
                lowerTitle.equals("unknown music") ||
                lowerTitle.equals("default") ||
                lowerTitle.isEmpty() ||
                lowerTitle.startsWith("phase ") ||
                lowerTitle.contains("hunchback") ||
                lowerTitle.contains("destroyer") ||
                lowerTitle.contains("world eater") ||
                lowerTitle.contains("wither storm -")) {
            WitherStormMusic.LOGGER.debug("Blocking placeholder-like title: {}", title);
            return;
        }

        if (title.length() < 10) {
            WitherStormMusic.LOGGER.debug("Blocking too-short title: {}", title);
            return;
        }

        // A null lock counts as a change, so the first accepted title after hide or the fade
        // always gets through.
        boolean musicTypeChanged = lockedMusicType == null || !lockedMusicType.equals(type);

        if (titleLocked && !musicTypeChanged) {
            WitherStormMusic.LOGGER.debug("Title locked for {}, ignoring update to: {}", lockedMusicType, title);
            return;
        }

        long currentTime = System.currentTimeMillis();
        boolean wasShowing = showing;

        titleLocked = true;
        lockedMusicType = type;

        musicTitle = title;
        musicType = type;

        WitherStormMusic.LOGGER.info("Now Playing: {} - {} (locked)", type, title);

        // A hidden panel or a new type restarts timing, slide-in and scroll. Resetting textWidth
        // to 0 forces the new title to be re-measured.
        if (!wasShowing || musicTypeChanged) {
            displayStartTime = currentTime;
            animationStartTime = currentTime;
            animationProgress = 0;
            animationCompleted = false;
            scrollOffset = 0;
            scrollingInitialized = false;
            lastScrollUpdateTime = currentTime;
            textWidth = 0;
            needsScrolling = false;
        }
        showing = true;
    }

    /**
     * Only a fallback, because drawProgressBar overwrites it whenever the bridge reports a
     * positive duration.
     */
    public static void setMusicDuration(long duration) {
        currentMusicDuration = duration;
    }

    /**
     * textWidth is left as it is; the next accepted title resets it, because showing is false by
     * then.
     */
    public static void hide() {
        showing = false;
        musicTitle = null;
        musicType = null;
        scrollOffset = 0;
        currentMusicDuration = 0;
        titleLocked = false;
        lockedMusicType = null;
        scrollingInitialized = false;
    }

    public static void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        lastRenderTime = System.currentTimeMillis();

        // Every early return sits before the pose push further down, so the push and pop stay
        // balanced.
        if (!showing || !MusicConfig.CLIENT.showNowPlayingOverlay.get()) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91066_.f_92062_) return;

        boolean musicPlaying = MusicManager.isPlayingMusic();
        boolean inSpecialDimension = PhaseDetector.isInBowels();

        // With no music, not in the bowels and no lock, the panel closes 2 s after it started
        // instead of waiting for the fade.
        if (!musicPlaying && !inSpecialDimension && !titleLocked) {
            long timeSinceStart = System.currentTimeMillis() - displayStartTime;
            if (timeSinceStart > 2000) {
                showing = false;
                return;
            }
        }

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - displayStartTime;

        // Linear progress from 0 to 1; for example, 250 ms after the start, progress is 0.5.
        if (!animationCompleted) {
            long animationElapsedTime = currentTime - animationStartTime;
            if (animationElapsedTime < ANIMATION_TIME) {
                animationProgress = animationElapsedTime / (float) ANIMATION_TIME;
            } else {
                animationProgress = 1.0f;
                animationCompleted = true;
            }
        }

        float alpha = 1.0f;

        boolean shouldFadeOut = elapsedTime > (DISPLAY_DURATION - FADE_DURATION);
        // While locked music is playing, the panel stays at full alpha past 60 s. Otherwise, at
        // 59500 ms alpha is 1 - 500/1000 = 0.5, and at 60000 ms it hits 0, which hides and unlocks
        // the panel.
        if (shouldFadeOut && (!MusicManager.isPlayingMusic() || !titleLocked)) {
            alpha = 1.0f - (float)(elapsedTime - (DISPLAY_DURATION - FADE_DURATION)) / FADE_DURATION;
            if (alpha <= 0) {
                showing = false;
                titleLocked = false;
                lockedMusicType = null;
                return;
            }
        }

        discRotation += DISC_ROTATION_SPEED;
        if (discRotation >= 360) {
            discRotation -= 360;
        }

        PoseStack poseStack = guiGraphics.m_280168_();

        // The box is 200x58, anchored 10 px from the right and bottom edges.
        int baseX = screenWidth - BOX_WIDTH - MARGIN;
        int baseY = screenHeight - BOX_HEIGHT - MARGIN;

        int animatedX = baseX;
        if (!animationCompleted) {
            // The panel starts a full box width to the right and slides left; at progress 0.5, x
            // is baseX + 100.
            animatedX = baseX + (int)((1.0f - animationProgress) * BOX_WIDTH);
        }

        poseStack.m_85836_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader alpha applies the fade to everything drawn until it is reset at the end.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);

        // Background first, then the spectrum, then the border, so the border sits on top of the
        // bars.
        guiGraphics.m_280509_(animatedX, baseY, animatedX + BOX_WIDTH, baseY + BOX_HEIGHT, BACKGROUND_COLOR);

        drawSpectrumVisualizer(guiGraphics, animatedX, baseY, BOX_WIDTH, BOX_HEIGHT, alpha, partialTick);

        // Four 1 px strips along the edges. The side strips are inset by BORDER_SIZE vertically so
        // they don't overlap the top and bottom strips.
        guiGraphics.m_280509_(animatedX, baseY, animatedX + BOX_WIDTH, baseY + BORDER_SIZE, HIGHLIGHT_COLOR);
        guiGraphics.m_280509_(animatedX, baseY + BOX_HEIGHT - BORDER_SIZE, animatedX + BOX_WIDTH, baseY + BOX_HEIGHT, HIGHLIGHT_COLOR);
        guiGraphics.m_280509_(animatedX, baseY + BORDER_SIZE, animatedX + BORDER_SIZE, baseY + BOX_HEIGHT - BORDER_SIZE, HIGHLIGHT_COLOR);
        guiGraphics.m_280509_(animatedX + BOX_WIDTH - BORDER_SIZE, baseY + BORDER_SIZE,
                animatedX + BOX_WIDTH, baseY + BOX_HEIGHT - BORDER_SIZE, HIGHLIGHT_COLOR);

        int iconSize = 20;
        int iconX = animatedX + 8;
        int iconY = baseY + 8;

        drawRotatingDisc(guiGraphics, poseStack, iconX, iconY, iconSize, discRotation);

        // Text starts after an 8 px pad, the 20 px icon and an 8 px gap, at animatedX + 36.
        int textX = animatedX + 8 + iconSize + 8;

        guiGraphics.m_280056_(minecraft.f_91062_, "Now Playing", textX, baseY + 8, TEXT_COLOR, true);

        if (musicTitle != null) {
            if (textWidth == 0) {
                textWidth = minecraft.f_91062_.m_92895_(musicTitle);
                needsScrolling = textWidth > TEXT_AREA_WIDTH;
            }

            // The title line sits one font line plus 5 px below the "Now Playing" label.
            int textY = baseY + 8 + minecraft.f_91062_.f_92710_ + 5;

            // Scissor values are in framebuffer pixels, so they are scaled by the GUI scale, and Y
            // is measured from the bottom. At scale 2 and textX 100, scissorX is 200 and the width
            // is 290.
            float guiScale = (float) minecraft.m_91268_().m_85449_();
            int scissorX = (int) (textX * guiScale);
            int scissorY = (int) ((screenHeight - (textY + minecraft.f_91062_.f_92710_)) * guiScale);
            int scissorWidth = (int) (TEXT_AREA_WIDTH * guiScale);
            int scissorHeight = (int) (minecraft.f_91062_.f_92710_ * guiScale);

            RenderSystem.enableScissor(scissorX, scissorY, scissorWidth, scissorHeight);

            // Scrolling waits for the slide-in to finish and for 2 s after display start.
            if (needsScrolling && animationCompleted) {
                long timeSinceDisplay = currentTime - displayStartTime;

                if (timeSinceDisplay > SCROLL_START_DELAY) {
                    // Resetting the clock on the first scrolling frame keeps the 2 s wait from
                    // counting as one large delta.
                    if (!scrollingInitialized) {
                        lastScrollUpdateTime = currentTime;
                        scrollingInitialized = true;
                        WitherStormMusic.LOGGER.debug("Scrolling initialized for: {}", musicTitle);
                    }

                    long deltaTime = currentTime - lastScrollUpdateTime;
                    lastScrollUpdateTime = currentTime;

                    // A stall of any length advances the text by at most 30 × 0.1 = 3 px.
                    deltaTime = Math.min(deltaTime, 100);

                    // 30 px per second; a 16 ms frame adds 0.48 px.
                    float scrollIncrement = SCROLL_SPEED * deltaTime / 1000.0f;
                    scrollOffset += scrollIncrement;

                    int cycleWidth = textWidth + SCROLL_GAP;

                    // The modulo keeps the fractional part. For example, a 200 px title gives a
                    // 225 px cycle, and an offset of 226.5 becomes 1.5.
                    if (scrollOffset >= cycleWidth) {
                        scrollOffset = scrollOffset % cycleWidth;
                    }
                }

                int cycleWidth = textWidth + SCROLL_GAP;
                // Two copies are drawn one cycle apart, so the second copy fills the area as the
                // first one leaves on the left; the scissor clips both to 145 px.
                int drawX1 = textX - (int) scrollOffset;
                int drawX2 = drawX1 + cycleWidth;

                guiGraphics.m_280056_(minecraft.f_91062_, musicTitle, drawX1, textY, HIGHLIGHT_COLOR, true);
                guiGraphics.m_280056_(minecraft.f_91062_, musicTitle, drawX2, textY, HIGHLIGHT_COLOR, true);

            } else {
                guiGraphics.m_280056_(minecraft.f_91062_, musicTitle, textX, textY, HIGHLIGHT_COLOR, true);
            }

            RenderSystem.disableScissor();

            // Edge fades are drawn after the scissor is off, for any overflowing title, even
            // before scrolling starts.
            if (needsScrolling) {
                drawTextEdgeFade(guiGraphics, textX, textY, TEXT_AREA_WIDTH, minecraft.f_91062_.f_92710_);
            }
        }

        int progressBarX = animatedX + 8;
        // The bar is 4 px tall, 8 px above the box bottom (baseY + 46) and inset 8 px on each side
        // (184 px wide).
        int progressBarY = baseY + BOX_HEIGHT - PROGRESS_BAR_HEIGHT - PROGRESS_BAR_MARGIN;
        int progressBarWidth = BOX_WIDTH - 16;

        drawProgressBar(guiGraphics, minecraft, progressBarX, progressBarY, progressBarWidth, alpha);

        // Restores shader color and blend so later HUD drawing is not faded.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    /**
     * Translating to the center, rotating, then translating back makes the spin pivot on the icon
     * center. For size 20 the loops cover a 21x21 grid and keep the 1 px cells whose distance d
     * satisfies 2 < d <= 9.5, which gives a ring.
     */
    private static void drawRotatingDisc(GuiGraphics guiGraphics, PoseStack poseStack, int x, int y, int size, float rotation) {
        float centerX = x + size / 2.0f;
        float centerY = y + size / 2.0f;

        poseStack.m_85836_();
        poseStack.m_252880_(centerX, centerY, 0);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));
        poseStack.m_252880_(-centerX, -centerY, 0);

        float halfSize = size / 2.0f;
        float centerHoleSize = size / 10.0f;
        float outerRadius = halfSize - 0.5f;

        for (int dy = -(int)halfSize; dy <= (int)halfSize; dy++) {
            for (int dx = -(int)halfSize; dx <= (int)halfSize; dx++) {
                double distFromCenter = Math.sqrt(dx * dx + dy * dy);

                if (distFromCenter <= outerRadius && distFromCenter > centerHoleSize) {
                    guiGraphics.m_280509_((int)(centerX + dx), (int)(centerY + dy),
                            (int)(centerX + dx + 1), (int)(centerY + dy + 1), HIGHLIGHT_COLOR);
                }
            }
        }

        poseStack.m_85849_();
    }

    /**
     * The left ten columns go from 1.0 to 0.1 of 0.8 × the background alpha; the right side
     * mirrors that, rising toward the edge. The leftmost column gets int(216 × 0.8) = 172. Each
     * column extends 1 px above and below the text line.
     */
    private static void drawTextEdgeFade(GuiGraphics guiGraphics, int textX, int textY, int width, int height) {
        int fadeWidth = 10;

        for (int i = 0; i < fadeWidth; i++) {
            float fadeAlpha = (float)(fadeWidth - i) / fadeWidth;
            int fadeColor = applyAlpha(BACKGROUND_COLOR, fadeAlpha * 0.8f);
            guiGraphics.m_280509_(textX + i, textY - 1, textX + i + 1, textY + height + 1, fadeColor);
        }

        for (int i = 0; i < fadeWidth; i++) {
            float fadeAlpha = (float)(i + 1) / fadeWidth;
            int fadeColor = applyAlpha(BACKGROUND_COLOR, fadeAlpha * 0.8f);
            guiGraphics.m_280509_(textX + width - fadeWidth + i, textY - 1,
                    textX + width - fadeWidth + i + 1, textY + height + 1, fadeColor);
        }
    }

    /**
     * With no current music id, position stays 0, so the bar is empty and neither the marker nor
     * the time is drawn.
     */
    private static void drawProgressBar(GuiGraphics guiGraphics, Minecraft minecraft, int x, int y, int width, float alpha) {
        String currentMusicId = MusicManager.getCurrentMusicId();

        long position = 0;

        if (currentMusicId != null) {
            long currentTime = System.currentTimeMillis();
            // The bridge is queried at most every 100 ms; frames in between reuse cachedPosition.
            if (currentTime - lastProgressUpdate > 100) {
                cachedPosition = MinecraftSoundBridge.getCurrentPosition(currentMusicId);

                long actualDuration = MinecraftSoundBridge.getMusicDuration(currentMusicId);
                if (actualDuration > 0) {
                    currentMusicDuration = actualDuration;
                }

                lastProgressUpdate = currentTime;
            }
            position = cachedPosition;
        }

        // With no known duration, 300000 ms (5 min) is assumed.
        long duration = currentMusicDuration > 0 ? currentMusicDuration : 300000;

        float progress = 0;
        if (position > 0 && duration > 0) {
            // Clamped to 1. For example, 90000 / 180000 = 0.5, which fills 92 of 184 px.
            progress = Math.min(1.0f, (float)position / duration);
        }

        int bgColor = applyAlpha(PROGRESS_BAR_BG, alpha);
        guiGraphics.m_280509_(x, y, x + width, y + PROGRESS_BAR_HEIGHT, bgColor);

        int fillWidth = (int)(width * progress);
        if (fillWidth > 0) {
            int fillColor = applyAlpha(PROGRESS_BAR_FILL, alpha);
            guiGraphics.m_280509_(x, y, x + fillWidth, y + PROGRESS_BAR_HEIGHT, fillColor);
        }

        int borderColor = applyAlpha(HIGHLIGHT_COLOR, alpha * 0.5f);
        guiGraphics.m_280509_(x, y, x + width, y + 1, borderColor);
        guiGraphics.m_280509_(x, y + PROGRESS_BAR_HEIGHT - 1, x + width, y + PROGRESS_BAR_HEIGHT, borderColor);
        guiGraphics.m_280509_(x, y, x + 1, y + PROGRESS_BAR_HEIGHT, borderColor);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + PROGRESS_BAR_HEIGHT, borderColor);

        // The marker is 2 px wide and 10 px tall, centered on the fill edge; markerY = y - 3 puts
        // it 3 px above and below the 4 px bar. It appears only past 1% progress.
        if (progress > 0.01f && position > 0) {
            int markerX = x + fillWidth;
            int markerHeight = 10;
            int markerWidth = 2;
            int markerY = y - (markerHeight - PROGRESS_BAR_HEIGHT) / 2;

            int markerColor = applyAlpha(PROGRESS_MARKER_COLOR, alpha);
            guiGraphics.m_280509_(markerX - markerWidth/2, markerY,
                    markerX + markerWidth/2, markerY + markerHeight, markerColor);
        }

        if (position > 0) {
            // Drawn 12 px above the bar, dimmed, without shadow.
            String timeText = formatTime(position);
            int timeColor = applyAlpha(DIM_TEXT_COLOR, alpha * 0.7f);
            guiGraphics.m_280056_(minecraft.f_91062_, timeText, x, y - 12, timeColor, false);
        }
    }

    /**
     * Truncates to whole seconds, and minutes never roll into hours: 125000 gives "2:05", 3725000
     * gives "62:05".
     */
    private static String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Only the alpha channel is scaled and truncated; RGB is kept. The & 0xFF after the shift
     * strips sign extension. For example, 0x80 × 0.5 gives 0x40.
     */
    private static int applyAlpha(int color, float alpha) {
        int a = (int)(((color >> 24) & 0xFF) * alpha);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Can be true while render still draws nothing, because render also checks the config flag and
     * another client setting.
     */
    public static boolean isShowing() {
        return showing;
    }

    /**
     * The analyzer is updated every frame, with volume 0 when nothing plays, but bars are drawn
     * only while music plays.
     */
    private static void drawSpectrumVisualizer(GuiGraphics guiGraphics, int x, int y, int width, int height, float alpha, float partialTick) {
        boolean isPlaying = MusicManager.isPlayingMusic();
        float volume = isPlaying ? MusicConfig.CLIENT.defaultVolume.get().floatValue() : 0.0f;

        AudioSpectrumAnalyzer.update(isPlaying, volume, partialTick);

        if (!isPlaying) {
            return;
        }

        float[] barHeights = AudioSpectrumAnalyzer.getBarHeights();
        int barCount = barHeights.length;
        int barSpacing = 2;
        int edgeMargin = 2;

        int totalSpacing = (barCount - 1) * barSpacing;
        int availableWidth = width - (edgeMargin * 2);
        // With 16 bars: spacing 30, available width 196, barWidth (196 - 30) / 16 = 10. The
        // leftover 6 px is split, so the bars start at x + 5.
        int barWidth = (availableWidth - totalSpacing) / barCount;

        int actualBarsWidth = barCount * barWidth + totalSpacing;
        int startX = x + edgeMargin + (availableWidth - actualBarsWidth) / 2;

        int barAreaTop = y + 4;
        int barAreaBottom = y + height - 2;
        // 58 - 4 - 2 gives bars up to 52 px tall.
        int maxBarHeight = barAreaBottom - barAreaTop;

        float backdropAlpha = 0.15f * alpha;

        for (int i = 0; i < barCount; i++) {
            float barHeight = barHeights[i];

            int pixelHeight = (int)(barHeight * maxBarHeight);

            // A floor of 2 px keeps silent bars visible.
            if (pixelHeight < 2) pixelHeight = 2;

            int barX = startX + i * (barWidth + barSpacing);
            int barY = barAreaBottom - pixelHeight;

            // 1.0 at the center bar and 0.7 at the edges, so the blend ratio runs from 0 (pure
            // highlight) to 0.3 toward the orange-purple color.
            float gradientFactor = 1.0f - (Math.abs(i - barCount / 2.0f) / (barCount / 2.0f)) * 0.3f;

            int barColor = applyAlpha(blendColor(HIGHLIGHT_COLOR, 0xFF8040FF, 1.0f - gradientFactor), backdropAlpha);

            guiGraphics.m_280509_(barX, barY, barX + barWidth, barAreaBottom, barColor);

            // Bars use 15% of the panel alpha, and their 1 px white top uses 6%, so they stay a
            // faint backdrop behind the text.
            int highlightColor = applyAlpha(0xFFFFFFFF, backdropAlpha * 0.4f);
            guiGraphics.m_280509_(barX, barY, barX + barWidth, barY + 1, highlightColor);
        }
    }

    /**
     * Linear per-channel mix: ratio 0 returns color1, ratio 1 returns color2, and each channel is
     * truncated.
     */
    private static int blendColor(int color1, int color2, float ratio) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int a = (int)(a1 * (1 - ratio) + a2 * ratio);
        int r = (int)(r1 * (1 - ratio) + r2 * ratio);
        int g = (int)(g1 * (1 - ratio) + g2 * ratio);
        int b = (int)(b1 * (1 - ratio) + b2 * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
