// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory: the player's 36 item slots.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_)); // items

    /** add: puts the stack in the first empty slot; false when full. */
    public boolean m_36054_(ItemStack stack) {
        int slot = f_35974_.indexOf(ItemStack.f_41583_);
        for (int i = 0; slot < 0 && i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) slot = i;
        if (slot < 0 || stack.m_41619_()) return false;
        f_35974_.set(slot, stack);
        return true;
    }
}
