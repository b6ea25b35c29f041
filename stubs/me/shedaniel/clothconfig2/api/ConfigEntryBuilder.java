// Stand-in for cloth-config's me.shedaniel.clothconfig2.api.ConfigEntryBuilder: starts the builders of the entry kinds.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry.Kind;
import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    public static ConfigEntryBuilder create() { return new ConfigEntryBuilder(); }

    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(Kind.TOGGLE, name, value, null, null);
    }

    public FieldBuilder<Integer> startIntSlider(Component name, int value, int min, int max) {
        return new FieldBuilder<>(Kind.SLIDER, name, value, min, max);
    }

    public FieldBuilder<Integer> startIntField(Component name, int value) {
        return new FieldBuilder<>(Kind.INT_FIELD, name, value, null, null);
    }

    public FieldBuilder<String> startStrField(Component name, String value) {
        return new FieldBuilder<>(Kind.TEXT_FIELD, name, value, null, null);
    }

    public SubCategoryBuilder startSubCategory(Component name) {
        return new SubCategoryBuilder(name);
    }
}
