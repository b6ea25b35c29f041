// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType: an entity kind, registered by id in ForgeRegistries.ENTITY_TYPES.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new ConcurrentHashMap<>();
    public static final EntityType<?> f_20532_ = of("minecraft:player"); // PLAYER
    private final ResourceLocation id;

    private EntityType(ResourceLocation id) {
        this.id = id;
    }

    /** Host: the entity type with that id, created and registered the first time. */
    public static EntityType<?> of(String id) {
        return BY_ID.computeIfAbsent(new ResourceLocation(id), rl -> {
            EntityType<?> type = new EntityType<>(rl);
            ForgeRegistries.ENTITY_TYPES.register(rl, type);
            return type;
        });
    }

    /** getDescriptionId: entity.<ns>.<path> */
    public String m_20675_() { return "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'); }

    /** getDescription: the English name as the lang file would give it ("wither_storm" -> "Wither Storm"). */
    public Component m_20676_() {
        // Gives literal English text, where Minecraft gives a translatable component of the
        // description id.
        StringBuilder sb = new StringBuilder();
        for (String w : id.m_135815_().split("[_/]")) if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.m_237113_(sb.toString());
    }

    @Override public String toString() { return m_20675_(); }
}
