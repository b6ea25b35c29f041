// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: a dimension holding entities, answering entity queries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public static final ResourceLocation DIMENSION_REGISTRY = new ResourceLocation("minecraft", "dimension");
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /** Host: the key of a dimension id. */
    public static ResourceKey<Level> dimensionKey(ResourceLocation id) { return ResourceKey.create(DIMENSION_REGISTRY, id); }

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    public boolean m_5776_() { return clientSide; }            // isClientSide

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** getEntitiesOfClass(type, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && predicate.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** Host: adds an entity, after Forge's EntityJoinLevelEvent. */
    public void addEntity(Entity entity) {
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        entity.setLevel(this);
        entities.add(entity);
    }

    /** Host: takes an entity out of the level. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Host: ticks every entity (Entity.m_8119_). */
    public void tickEntities() {
        for (Entity e : entities) e.m_8119_();
    }
}
