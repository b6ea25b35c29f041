// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: an item kind, registered by id in ForgeRegistries.ITEMS.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private static final Map<ResourceLocation, Item> BY_ID = new ConcurrentHashMap<>();
    private final ResourceLocation id;

    private Item(ResourceLocation id) {
        this.id = id;
    }

    /** Host: the item with that id, created and registered the first time. */
    public static Item of(String id) {
        return BY_ID.computeIfAbsent(new ResourceLocation(id), rl -> {
            Item item = new Item(rl);
            ForgeRegistries.ITEMS.register(rl, item);
            return item;
        });
    }

    @Override public String toString() { return id.m_135815_(); }
}
