// Stand-in for cloth-config's me.shedaniel.clothconfig2.api.ConfigBuilder: collects categories and builds the config screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilder {
    private Screen parent;
    private Component title = Component.m_237113_("Config");
    private Runnable savingRunnable = () -> {};
    private final List<ConfigCategory> categories = new ArrayList<>();

    public static ConfigBuilder create() { return new ConfigBuilder(); }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() { return ConfigEntryBuilder.create(); }

    /**
     * Categories match by their shown text here, while cloth-config keys them by the Component
     * itself, so names with equal text but different styling count as one category.
     */
    public ConfigCategory getOrCreateCategory(Component name) {
        for (ConfigCategory c : categories) if (c.getCategoryKey().getString().equals(name.getString())) return c;
        ConfigCategory category = new ConfigCategory(name);
        categories.add(category);
        return category;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public Screen build() {
        if (categories.isEmpty()) throw new IllegalStateException("Config screen without categories");
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
