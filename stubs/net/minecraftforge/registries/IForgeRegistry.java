// Stand-in for Forge 47's net.minecraftforge.registries.IForgeRegistry: ids to game objects and back.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    void register(ResourceLocation key, V value);

    /** The id of a registered value, or null when it is not registered. */
    ResourceLocation getKey(V value);

    /** The value registered under an id, or null. */
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();
}
