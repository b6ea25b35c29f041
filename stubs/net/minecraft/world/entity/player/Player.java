// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: a living entity with an inventory.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final String profileName;

    /**
     * Takes only a profile name, unlike Minecraft's Player, which takes a position, rotation and
     * GameProfile.
     */
    public Player(Level level, String profileName) {
        super(EntityType.f_20532_, level);
        this.profileName = profileName;
    }

    public Inventory m_150109_() { return inventory; } // getInventory
    @Override public Component m_7755_() { return Component.m_237113_(profileName); }
}
