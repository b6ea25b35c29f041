// Stand-in for cloth-config's me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder: collects the entries of a sub-category.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryBuilder {
    private final Component name;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
    private boolean expanded;

    public SubCategoryBuilder(Component name) {
        this.name = name;
    }

    public boolean add(AbstractConfigListEntry<?> entry) {
        return entries.add(entry);
    }

    public SubCategoryBuilder setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public SubCategoryListEntry build() {
        return new SubCategoryListEntry(name, entries, expanded);
    }
}
