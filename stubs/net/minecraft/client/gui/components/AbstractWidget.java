// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget: a positioned, clickable, focusable GUI element.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable {
    private int x, y;
    protected int f_93618_, f_93619_; // width, height
    protected boolean f_93622_;       // isHovered
    public boolean f_93623_ = true;   // active
    public boolean f_93624_ = true;   // visible
    private boolean focused;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }            // getX
    public int m_252907_() { return y; }            // getY
    public void m_252865_(int x) { this.x = x; }    // setX
    public void m_253211_(int y) { this.y = y; }    // setY
    public void m_93674_(int w) { f_93618_ = w; }   // setWidth
    public Component m_6035_() { return message; }  // getMessage
    public boolean m_93696_() { return focused; }   // isFocused
    public void m_93692_(boolean f) { focused = f; } // setFocused

    /** render: updates the hover state, then draws the widget when visible. */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = m_5953_(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** isMouseOver */
    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    /** mouseClicked: a left click inside an active, visible widget calls onClick. */
    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    public void m_5716_(double mx, double my) { }                          // onClick
    public boolean m_7933_(int key, int scanCode, int modifiers) { return false; } // keyPressed
    public boolean m_5534_(char c, int modifiers) { return false; }        // charTyped
}
