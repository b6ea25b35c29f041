// Stand-in for cloth-config's entry builders (me.shedaniel.clothconfig2.impl.builders: BooleanToggleBuilder, IntSliderBuilder, IntFieldBuilder, TextFieldBuilder) in one class.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry.Kind;
import net.minecraft.network.chat.Component;

public class FieldBuilder<T> {
    private final Kind kind;
    private final Component name;
    private final T value;
    private T defaultValue;
    private Integer min, max;
    private Component[] tooltip;
    private Function<T, Component> textGetter;
    private Consumer<T> saveConsumer;

    public FieldBuilder(Kind kind, Component name, T value, Integer min, Integer max) {
        this.kind = kind;
        this.name = name;
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setTextGetter(Function<T, Component> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /**
     * Here setMin and setMax work on every kind; in cloth-config only the int slider and int field
     * builders have them.
     */
    public FieldBuilder<T> setMin(int min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T> setMax(int max) {
        this.max = max;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(kind, name, value, defaultValue, min, max, tooltip, textGetter, saveConsumer);
    }
}
