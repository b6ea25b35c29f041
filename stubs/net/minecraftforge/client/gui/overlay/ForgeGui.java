// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.ForgeGui: the HUD drawn as layers (vanilla's, then the registered overlays).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    /** render (ForgeGuiMixin injects at its RETURN) */
    @Override
    public void m_280421_(GuiGraphics g, float partialTick) {
        super.m_280421_(g, partialTick);
        int w = f_92986_.m_91268_().m_85445_(), h = f_92986_.m_91268_().m_85446_();
        for (IGuiOverlay overlay : RegisterGuiOverlaysEvent.OVERLAYS.values()) overlay.render(this, g, partialTick, w, h);
    }
}
