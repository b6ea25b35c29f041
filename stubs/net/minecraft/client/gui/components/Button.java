// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button: a labelled button that runs an action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws two filled rectangles with a centred label, the border white when hovered, where
 * Minecraft's Button draws its widget texture; this constructor is public and takes no narration
 * argument, unlike Minecraft's protected one.
 */
public class Button extends AbstractWidget {
    public interface OnPress { void m_93750_(Button button); } // onPress

    private final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void m_5691_() { onPress.m_93750_(this); } // onPress
    @Override public void m_5716_(double mx, double my) { m_5691_(); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, f_93622_ ? 0xFFFFFFFF : 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        g.m_280137_(Minecraft.m_91087_().f_91062_, m_6035_().getString(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }            // pos
        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; } // size
        public Builder m_252987_(int x, int y, int w, int h) { return m_252794_(x, y).m_253046_(w, h); } // bounds
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }   // build
    }
}
