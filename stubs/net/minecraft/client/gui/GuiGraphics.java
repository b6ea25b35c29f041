// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: records what a frame draws (rectangles, strings, textures).
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One draw: kind "fill", "gradient", "blit" or "text"; box in GUI units; colour (ARGB); text (plain) or texture id; visible = not clipped away. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text, boolean visible) { }

    private final List<Draw> draws = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; } // pose

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { record("fill", x1, y1, x2, y2, color, null); }
    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { record("gradient", x1, y1, x2, y2, colorFrom, null); }
    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        record("blit", x, y, x + width, y + height, 0xFFFFFFFF, texture.toString());
    }

    /** drawString(font, text, x, y, colour, shadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        int w = font.m_92895_(text);
        record("text", x, y, x + w, y + font.f_92710_, color, ChatFormatting.m_126649_(text));
        return x + w + (shadow ? 1 : 0);
    }
    /** drawString with shadow */
    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }
    /** drawCenteredString */
    public void m_280137_(Font font, String text, int centerX, int y, int color) { m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, color); }

    private static Window window() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null ? mc.m_91268_() : new Window();
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        int tx = (int) pose.x(), ty = (int) pose.y();
        x1 += tx; x2 += tx; y1 += ty; y2 += ty;
        boolean visible = true;
        int[] sc = RenderSystem.scissor();
        if (sc != null) { // the scissor box is in window pixels, y from the bottom
            double s = window().m_85449_(), h = window().m_85442_();
            double cx1 = sc[0] / s, cx2 = (sc[0] + sc[2]) / s, cy1 = (h - sc[1] - sc[3]) / s, cy2 = (h - sc[1]) / s;
            visible = x1 < cx2 && x2 > cx1 && y1 < cy2 && y2 > cy1;
        }
        draws.add(new Draw(kind, x1, y1, x2, y2, color, text, visible));
    }

    /** Host: every draw of the frame, in order. */
    public List<Draw> draws() { return draws; }

    /** Host: the text the frame shows (not clipped away), in drawing order. */
    public List<String> texts() {
        return draws.stream().filter(d -> d.kind.equals("text") && d.visible && !d.text.isBlank()).map(Draw::text).toList();
    }
}
