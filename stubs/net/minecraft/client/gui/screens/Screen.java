// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: a full-window GUI with widgets, input and closing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class Screen {
    protected final Component f_96539_;                    // title
    public final List<Renderable> f_169369_ = new ArrayList<>(); // renderables (public: TitleScreenMixin reads it)
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    protected Minecraft f_96541_;                          // minecraft
    protected Font f_96547_;                               // font
    public int f_96543_;                                   // width
    public int f_96544_;                                   // height

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(minecraft, width, height): sets the fields, clears the widgets, then init(). */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() { } // init

    /** render: draws the renderables (widgets). */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(f_169369_)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground: darkens the world in game, dirt on the menus. */
    public void m_280273_(GuiGraphics g) {
        if (f_96541_ != null && f_96541_.f_91073_ != null) g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
        else g.m_280163_(new ResourceLocation("minecraft", "textures/gui/options_background.png"), 0, 0, 0, 0, f_96543_, f_96544_, 32, 32);
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) { // addRenderableWidget
        f_169369_.add(widget);
        return m_7787_(widget);
    }
    protected <T extends AbstractWidget> T m_7787_(T widget) { children.add(widget); return widget; } // addWidget
    protected void m_169413_() { f_169369_.clear(); children.clear(); focused = null; }             // clearWidgets
    public void m_7522_(AbstractWidget w) {                                                       // setFocused
        if (focused != null && focused != w) focused.m_93692_(false);
        focused = w;
        if (w != null) w.m_93692_(true);
    }

    /** mouseClicked: the first widget that takes the click gets the focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : List.copyOf(children)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                m_7522_(w);
                return true;
            }
        }
        return false;
    }

    /** keyPressed: Escape closes (when allowed), other keys go to the focused widget. */
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == InputConstants.KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    /** charTyped: to the focused widget */
    public boolean m_5534_(char c, int modifiers) { return focused != null && focused.m_5534_(c, modifiers); }

    public void m_86600_() { }                            // tick
    public boolean m_6913_() { return true; }             // shouldCloseOnEsc
    public boolean m_7043_() { return true; }             // isPauseScreen
    public void m_7379_() { f_96541_.m_91152_(null); }    // onClose
    public void m_7861_() { }                             // removed
}
