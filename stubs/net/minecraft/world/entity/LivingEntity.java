// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: an entity with health.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float maxHealth = 20.0f;
    private float health = 20.0f;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float m_21223_() { return health; }    // getHealth
    public float m_21233_() { return maxHealth; } // getMaxHealth
    public void m_21153_(float h) { health = Math.max(0, Math.min(h, maxHealth)); } // setHealth
    /** Host: the max health attribute; health is set to it. */
    public void setMaxHealth(float max) { maxHealth = max; health = max; }

    /**
     * Checks health only; Minecraft also returns false once removed.
     */
    @Override public boolean m_6084_() { return health > 0; }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        super.m_7380_(tag);
    }
}
