// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack: a count of an item.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Item.of("minecraft:air"), 0); // EMPTY
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) { this(item, 1); }

    public boolean m_41619_() { return this == f_41583_ || count <= 0 || item == f_41583_.item; } // isEmpty
    public Item m_41720_() { return m_41619_() ? f_41583_.item : item; }  // getItem
    @Override public String toString() { return count + " " + item; }
}
