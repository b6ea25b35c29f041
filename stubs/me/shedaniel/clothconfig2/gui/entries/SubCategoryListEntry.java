// Stand-in for cloth-config's me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry: a collapsible group of entries.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryListEntry extends AbstractConfigListEntry<List<AbstractConfigListEntry<?>>> {
    private boolean expanded;

    public SubCategoryListEntry(Component name, List<AbstractConfigListEntry<?>> entries, boolean expanded) {
        super(Kind.SUB_CATEGORY, name, List.copyOf(entries), null, null, null, null, null, null);
        this.expanded = expanded;
    }

    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    @Override
    public boolean isEdited() { return value.stream().anyMatch(AbstractConfigListEntry::isEdited); }
}
