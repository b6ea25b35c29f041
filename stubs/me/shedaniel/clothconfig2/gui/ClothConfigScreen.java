// Stand-in for cloth-config's me.shedaniel.clothconfig2.gui.ClothConfigScreen: draws the categories and entries, edits them as a user would, saves.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry.Kind;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private static final int TAB_Y = 22, LIST_Y = 46, ROW = 24, WIDGET_W = 160, RESET_W = 46;
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private int selected;
    private AbstractConfigListEntry<?> focused;

    private record Row(AbstractConfigListEntry<?> entry, int x, int y) {}

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    // ---- layout (shared by drawing and clicking) ----
    private int left() { return f_96543_ / 2 - 220; }
    private int widgetX() { return f_96543_ / 2 + 4; }
    private int resetX() { return widgetX() + WIDGET_W + 10; }
    private int buttonsY() { return f_96544_ - 28; }
    private int listBottom() { return buttonsY() - 16; }

    private int tabX(int index) {
        int total = 0;
        for (ConfigCategory c : categories) total += tabWidth(c) + 4;
        int x = f_96543_ / 2 - total / 2;
        for (int i = 0; i < index; i++) x += tabWidth(categories.get(i)) + 4;
        return x;
    }

    private int tabWidth(ConfigCategory c) { return f_96547_.m_92895_(c.getCategoryKey().getString()) + 12; }

    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        int y = LIST_Y;
        for (AbstractConfigListEntry<?> e : categories.get(selected).getEntries()) y = addRows(rows, e, 0, y);
        return rows;
    }

    private int addRows(List<Row> rows, AbstractConfigListEntry<?> e, int indent, int y) {
        // Rows that would reach past the list bottom are dropped, so they can be neither seen nor
        // clicked; cloth-config's list scrolls instead.
        if (y + 20 <= listBottom()) rows.add(new Row(e, left() + indent, y));
        y += ROW;
        if (e instanceof SubCategoryListEntry sub && sub.isExpanded())
            for (AbstractConfigListEntry<?> child : sub.getValue()) y = addRows(rows, child, indent + 12, y);
        return y;
    }

    // ---- drawing ----
    private void centered(GuiGraphics g, String s, int cx, int y, int color) {
        g.m_280056_(f_96547_, s, cx - f_96547_.m_92895_(s) / 2, y, color, true);
    }

    private void box(GuiGraphics g, int x, int y, int w, int border, int inside) {
        g.m_280509_(x, y, x + w, y + 20, border);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 19, inside);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        centered(g, f_96539_.getString(), f_96543_ / 2, 8, 0xFFFFFF);
        for (int i = 0; i < categories.size(); i++) {
            int x = tabX(i), w = tabWidth(categories.get(i));
            g.m_280509_(x, TAB_Y, x + w, TAB_Y + 16, i == selected ? 0xFF707070 : 0xFF303030);
            g.m_280056_(f_96547_, categories.get(i).getCategoryKey().getString(), x + 6, TAB_Y + 4, i == selected ? 0xFFFFFF : 0xA0A0A0, true);
        }
        Component[] tooltip = null;
        for (Row row : rows()) {
            AbstractConfigListEntry<?> e = row.entry;
            boolean hovered = mouseY >= row.y && mouseY < row.y + 20 && mouseX >= row.x && mouseX < resetX() + RESET_W;
            if (hovered && e.getTooltip().length > 0) tooltip = e.getTooltip();
            if (e instanceof SubCategoryListEntry sub) {
                g.m_280509_(row.x, row.y, resetX() + RESET_W, row.y + 20, 0x40FFFFFF);
                g.m_280056_(f_96547_, (sub.isExpanded() ? "v " : "> ") + e.getFieldName().getString(), row.x + 4, row.y + 6, 0xFFFFFF, true);
                continue;
            }
            boolean error = e.getError().isPresent();
            g.m_280056_(f_96547_, e.getFieldName().getString(), row.x, row.y + 6, error ? 0xFF5555 : e.isEdited() ? 0xFFFF55 : 0xFFFFFF, true);
            int x = widgetX();
            box(g, x, row.y, WIDGET_W, e == focused ? 0xFFFFFFFF : 0xFFA0A0A0, 0xFF000000);
            if (e.getKind() == Kind.SLIDER) {
                int w = (int) ((WIDGET_W - 2) * (((Integer) e.getValue()) - e.getMin()) / (double) Math.max(1, e.getMax() - e.getMin()));
                g.m_280509_(x + 1, row.y + 1, x + 1 + w, row.y + 19, 0xFF3C6E9B);
            }
            String shown = e.getDisplayText() + (e == focused ? "_" : "");
            int color = error ? 0xFF5555 : e.getKind() == Kind.TOGGLE ? (Boolean.TRUE.equals(e.getValue()) ? 0x55FF55 : 0xFF5555) : 0xE0E0E0;
            if (e.getKind() == Kind.INT_FIELD || e.getKind() == Kind.TEXT_FIELD) {
                String visible = shown;
                while (visible.length() > 1 && f_96547_.m_92895_(visible) > WIDGET_W - 8) visible = visible.substring(1);
                g.m_280056_(f_96547_, visible, x + 4, row.y + 6, color, true);
            } else {
                centered(g, shown, x + WIDGET_W / 2, row.y + 6, color);
            }
            boolean canReset = e.getDefaultValue().isPresent() && !e.getDefaultValue().get().equals(e.getValue());
            box(g, resetX(), row.y, RESET_W, canReset ? 0xFFA0A0A0 : 0xFF505050, canReset ? 0xFF606060 : 0xFF303030);
            centered(g, "Reset", resetX() + RESET_W / 2, row.y + 6, canReset ? 0xFFFFFF : 0x808080);
        }
        firstError().ifPresent(err -> centered(g, err, f_96543_ / 2, buttonsY() - 12, 0xFF5555));
        box(g, f_96543_ / 2 - 154, buttonsY(), 150, 0xFFA0A0A0, 0xFF505050);
        centered(g, isEdited() ? "Cancel" : "Back", f_96543_ / 2 - 79, buttonsY() + 6, 0xFFFFFF);
        boolean canSave = canSave();
        box(g, f_96543_ / 2 + 4, buttonsY(), 150, canSave ? 0xFFA0A0A0 : 0xFF505050, canSave ? 0xFF505050 : 0xFF303030);
        centered(g, "Save & Quit", f_96543_ / 2 + 79, buttonsY() + 6, canSave ? 0xFFFFFF : 0x808080);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (tooltip != null) {
            int w = Arrays.stream(tooltip).mapToInt(c -> f_96547_.m_92895_(c.getString())).max().orElse(0);
            int x = mouseX + 12, y = mouseY - 12;
            g.m_280509_(x - 3, y - 3, x + w + 3, y + tooltip.length * 10 + 1, 0xF0100010);
            for (int i = 0; i < tooltip.length; i++) g.m_280056_(f_96547_, tooltip[i].getString(), x, y + i * 10, 0xFFFFFF, true);
        }
    }

    // ---- input ----
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        focused = null;
        for (int i = 0; i < categories.size(); i++) {
            if (mouseY >= TAB_Y && mouseY < TAB_Y + 16 && mouseX >= tabX(i) && mouseX < tabX(i) + tabWidth(categories.get(i))) {
                selected = i;
                return true;
            }
        }
        if (mouseY >= buttonsY() && mouseY < buttonsY() + 20) {
            if (mouseX >= f_96543_ / 2 - 154 && mouseX < f_96543_ / 2 - 4) {
                cancel();
                return true;
            }
            if (mouseX >= f_96543_ / 2 + 4 && mouseX < f_96543_ / 2 + 154 && canSave()) {
                save();
                return true;
            }
        }
        for (Row row : rows()) {
            if (mouseY < row.y || mouseY >= row.y + 20) continue;
            AbstractConfigListEntry<?> e = row.entry;
            if (e instanceof SubCategoryListEntry sub) {
                if (mouseX < row.x || mouseX >= resetX() + RESET_W) return false;
                sub.setExpanded(!sub.isExpanded());
                return true;
            }
            if (mouseX >= resetX() && mouseX < resetX() + RESET_W) {
                e.resetToDefault();
                return true;
            }
            int x = widgetX();
            if (mouseX < x || mouseX >= x + WIDGET_W) return false;
            switch (e.getKind()) {
                case TOGGLE -> e.setValue(!Boolean.TRUE.equals(e.getValue()));
                // Only a click moves the slider here, so dragging does nothing, unlike
                // cloth-config's slider, which follows the mouse while dragged.
                case SLIDER -> e.setValue(e.getMin() + (int) Math.round((mouseX - x - 1) / (WIDGET_W - 2) * (e.getMax() - e.getMin())));
                default -> focused = e;
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (focused != null) {
            String text = focused.getText();
            // Only backspace, enter and tab are handled, so a field has no cursor, arrow keys,
            // delete or paste as Minecraft's edit box does, and text can only be added or removed
            // at its end.
            switch (keyCode) {
                case 259 -> { // backspace
                    if (!text.isEmpty()) focused.setText(text.substring(0, text.length() - 1));
                    return true;
                }
                case 257, 335, 258 -> { // enter, keypad enter, tab
                    focused = null;
                    return true;
                }
                default -> { }
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (focused == null || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (focused.getKind() == Kind.INT_FIELD && !(Character.isDigit(c) || c == '-')) return false;
        focused.setText(focused.getText() + c);
        return true;
    }

    @Override
    public void m_7379_() {
        // Closing returns straight to the parent and drops unsaved edits; cloth-config first asks
        // whether to quit when something was edited.
        f_96541_.m_91152_(parent);
    }

    // ---- state ----
    private List<AbstractConfigListEntry<?>> allEntries() {
        List<AbstractConfigListEntry<?>> all = new ArrayList<>();
        for (ConfigCategory c : categories) c.getEntries().forEach(e -> collect(e, all));
        return all;
    }

    private static void collect(AbstractConfigListEntry<?> e, List<AbstractConfigListEntry<?>> out) {
        out.add(e);
        if (e instanceof SubCategoryListEntry sub) sub.getValue().forEach(child -> collect(child, out));
    }

    private Optional<String> firstError() {
        return allEntries().stream().filter(e -> !(e instanceof SubCategoryListEntry) && e.getError().isPresent())
                .map(e -> e.getFieldName().getString() + ": " + e.getError().get()).findFirst();
    }

    public boolean isEdited() { return allEntries().stream().anyMatch(AbstractConfigListEntry::isEdited); }

    /** As cloth: Save is active when something was changed and nothing is in error. */
    public boolean canSave() { return isEdited() && firstError().isEmpty(); }

    /** Saves every entry (its save consumer), then runs the saving runnable, and returns to the parent screen. */
    public void save() {
        allEntries().stream().filter(e -> !(e instanceof SubCategoryListEntry)).forEach(AbstractConfigListEntry::save);
        savingRunnable.run();
        f_96541_.m_91152_(parent);
    }

    public void cancel() { m_7379_(); }
}
