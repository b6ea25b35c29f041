// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries: the registries the mod and the host use.
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(new ResourceLocation("minecraft", "sound_event"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"));
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"));

    /** Host: every registry, in the order FML fires their RegisterEvents. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(SOUND_EVENTS, ENTITY_TYPES, ITEMS);
    }
}
