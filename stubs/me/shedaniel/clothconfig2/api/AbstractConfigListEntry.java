// Stand-in for cloth-config's me.shedaniel.clothconfig2.api.AbstractConfigListEntry: one entry of a config screen and its value.
package me.shedaniel.clothconfig2.api;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

/**
 * One concrete class covers every kind of entry here, chosen by Kind, whereas in cloth-config this
 * class is abstract and toggles, sliders, number fields, text fields and sub-categories are
 * separate subclasses.
 */
public class AbstractConfigListEntry<T> {
    public enum Kind { TOGGLE, SLIDER, INT_FIELD, TEXT_FIELD, SUB_CATEGORY }

    private final Kind kind;
    private final Component fieldName;
    private final T original;
    private final T defaultValue;
    private final Integer min, max;
    private final Component[] tooltip;
    private final Function<T, Component> textGetter;
    private final Consumer<T> saveConsumer;
    protected T value;
    private String text; // what a field shows while it is typed into

    public AbstractConfigListEntry(Kind kind, Component fieldName, T value, T defaultValue, Integer min, Integer max,
                                   Component[] tooltip, Function<T, Component> textGetter, Consumer<T> saveConsumer) {
        this.kind = kind;
        this.fieldName = fieldName;
        this.original = value;
        this.value = value;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.tooltip = tooltip == null ? new Component[0] : tooltip;
        this.textGetter = textGetter;
        this.saveConsumer = saveConsumer;
        this.text = String.valueOf(value);
    }

    public Kind getKind() { return kind; }
    public Component getFieldName() { return fieldName; }
    public T getValue() { return value; }
    public Optional<T> getDefaultValue() { return Optional.ofNullable(defaultValue); }
    public Integer getMin() { return min; }
    public Integer getMax() { return max; }
    public Component[] getTooltip() { return tooltip; }
    public String getText() { return text; }
    public boolean isEdited() { return !Objects.equals(value, original) || getError().isPresent(); }

    /** Host: sets the value as if the user had entered it (a Number for int entries). */
    @SuppressWarnings("unchecked")
    public void setValue(Object newValue) {
        if (kind == Kind.SLIDER && newValue instanceof Number n) newValue = Math.max(min, Math.min(max, n.intValue()));
        else if (kind == Kind.INT_FIELD && newValue instanceof Number n) newValue = n.intValue();
        value = (T) newValue;
        text = String.valueOf(newValue);
    }

    /** A field's text as typed; an int field takes its value from it when it is a valid number. */
    @SuppressWarnings("unchecked")
    public void setText(String newText) {
        text = newText;
        if (kind == Kind.TEXT_FIELD) value = (T) newText;
        else if (kind == Kind.INT_FIELD) {
            try {
                value = (T) Integer.valueOf(newText);
            } catch (NumberFormatException ignored) {
                // getError() reports it
            }
        }
    }

    public void resetToDefault() {
        if (defaultValue != null) setValue(defaultValue);
    }

    public Optional<String> getError() {
        if (kind != Kind.INT_FIELD) return Optional.empty();
        try {
            int v = Integer.parseInt(text);
            if (min != null && v < min) return Optional.of("Value too small! Minimum: " + min);
            if (max != null && v > max) return Optional.of("Value too large! Maximum: " + max);
            return Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.of("Not a valid number!");
        }
    }

    /** What the entry's widget shows. */
    public String getDisplayText() {
        if (textGetter != null) return textGetter.apply(value).getString();
        if (kind == Kind.TOGGLE) return Boolean.TRUE.equals(value) ? "Yes" : "No";
        if (kind == Kind.SLIDER) return "Value: " + value;
        return text;
    }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
