// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: type, UUID, name, position, NBT saving and the tick.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float width = 0.6f, height = 1.8f;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() { return level; }           // level
    public UUID m_20148_() { return uuid; }             // getUUID
    public EntityType<?> m_6095_() { return type; }     // getType
    public Component m_7755_() { return type.m_20676_(); } // getName

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; } // setPos
    /** getBoundingBox */
    public AABB m_20191_() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    /** distanceTo */
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    /** distanceToSqr */
    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_213877_() { return false; }        // isRemoved
    public boolean m_6084_() { return true; }           // isAlive

    /** tick (EntityMixin injects at HEAD) */
    public void m_8119_() { }

    /** saveWithoutId: the entity's data as NBT. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        m_7380_(tag);
        return tag;
    }

    /** addAdditionalSaveData: what the entity itself saves; here, the data the host gave it. */
    protected void m_7380_(CompoundTag tag) { tag.m_128391_(persistentData); }

    /** Forge's getPersistentData; in the stand-in its values are saved at the top of the entity's tag (e.g. an int "Phase"). */
    public CompoundTag getPersistentData() { return persistentData; }

    /** Host: the level the entity is in. */
    public void setLevel(Level level) { this.level = level; }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + type + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
