// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistry: a plain thread-safe registry of game objects by id.
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    /**
     * This takes entries at any time, unlike Forge, which rejects them once the registry is
     * frozen.
     */
    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        byKey.put(key, value);
        keyOf.put(value, key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) { return keyOf.get(value); }
}
