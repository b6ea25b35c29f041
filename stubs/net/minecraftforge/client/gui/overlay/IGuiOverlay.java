// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.IGuiOverlay: a HUD layer drawn by ForgeGui.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
