// Stand-in for Forge 47's net.minecraftforge.client.settings.KeyConflictContext: universal, in a GUI, or in game (no screen open).
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    @Override
    public boolean isActive() {
        if (this == UNIVERSAL) return true;
        Minecraft mc = Minecraft.m_91087_();
        boolean screenOpen = mc != null && mc.f_91080_ != null;
        return this == GUI ? screenOpen : !screenOpen;
    }
}
