// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: the level the client shows.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceLocation dimension) {
        super(Level.dimensionKey(dimension), true);
    }
}
