// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.TitleScreen: the main menu (TitleScreenMixin injects into its render).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Title Screen"));
    }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 100, y = f_96544_ / 4 + 48;
        // Singleplayer joins the overworld directly in this stub; Minecraft opens world selection.
        m_142416_(Button.m_253074_(Component.m_237113_("Singleplayer"), b -> f_96541_.joinWorld(new ResourceLocation("minecraft", "overworld")))
                .m_252987_(x, y, 200, 20).m_253136_());
        // These buttons do nothing here; Minecraft opens their screens or quits.
        m_142416_(Button.m_253074_(Component.m_237113_("Multiplayer"), b -> { }).m_252987_(x, y + 24, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Minecraft Realms"), b -> { }).m_252987_(x, y + 48, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Mods"), b -> { }).m_252987_(x + 102, y + 48, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Options..."), b -> { }).m_252987_(x, y + 84, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Quit Game"), b -> { }).m_252987_(x + 102, y + 84, 98, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Minecraft draws a rotating panorama, not one still image.
        g.m_280163_(new ResourceLocation("minecraft", "textures/gui/title/background/panorama_0.png"), 0, 0, 0, 0, f_96543_, f_96544_, f_96543_, f_96544_);
        g.m_280163_(new ResourceLocation("minecraft", "textures/gui/title/minecraft.png"), f_96543_ / 2 - 137, 30, 0, 0, 274, 44, 274, 44);
        g.m_280056_(f_96547_, "Minecraft 1.20.1 (Forge)", 2, f_96544_ - 10, 0xFFFFFF, true);
        String copyright = "Copyright Mojang AB. Do not distribute!";
        g.m_280056_(f_96547_, copyright, f_96543_ - f_96547_.m_92895_(copyright) - 2, f_96544_ - 10, 0xFFFFFF, true);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_6913_() { return false; }
}
