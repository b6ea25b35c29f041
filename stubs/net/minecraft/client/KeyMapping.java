// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping (with Forge's conflict context): a named key and whether it is down.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext context;
    private final InputConstants.Type type;
    private final int key;
    private boolean down;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.type = type;
        this.key = key;
    }

    /** isDown: held, and its conflict context is active (e.g. in game: no screen open). */
    public boolean m_90857_() { return down && context.isActive(); }
    public void m_7249_(boolean down) { this.down = down; } // setDown

    /** Host: the GLFW key code and input type. */
    public int getKeyCode() { return key; }
    public InputConstants.Type getType() { return type; }
    @Override public String toString() { return name + " (" + key + ")"; }
}
