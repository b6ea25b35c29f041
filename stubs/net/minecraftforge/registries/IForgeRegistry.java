// Stand-in for Forge 47's net.minecraftforge.registries.IForgeRegistry: ids to game objects and back.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    /** The id of a registered value, or null when it is not registered. */
    ResourceLocation getKey(V value);
}
