// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox: a one-line text field with focus, cursor and typing.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field with no selection, clipboard shortcuts, responder, filter or editable
 * flag, unlike Minecraft's EditBox. Typing and the edit keys act only when it is visible and
 * focused. The cursor bar is drawn on every frame instead of blinking.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private int cursor;
    private int displayPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) { // setValue
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        m_94196_(value.length());
    }
    public String m_94155_() { return value; }                     // getValue
    public void m_94199_(int max) {                                 // setMaxLength
        maxLength = max;
        if (value.length() > max) { value = value.substring(0, max); m_94196_(Math.min(cursor, max)); }
    }
    public void m_94182_(boolean b) { bordered = b; }               // setBordered
    public void m_94194_(boolean v) { f_93624_ = v; }               // setVisible
    public void m_94202_(int color) { textColor = color; }          // setTextColor
    public void m_94196_(int pos) {                                 // setCursorPosition
        cursor = Math.max(0, Math.min(pos, value.length()));
        if (cursor < displayPos) displayPos = cursor;
        while (displayPos < cursor && font.m_92895_(value.substring(displayPos, cursor)) > innerWidth()) displayPos++;
    }

    /** insertText: at the cursor, as far as the max length allows. */
    public void m_94164_(String text) {
        String s = text.replaceAll("[\\p{Cntrl}§]", "");
        s = s.substring(0, Math.min(s.length(), maxLength - value.length()));
        value = value.substring(0, cursor) + s + value.substring(cursor);
        m_94196_(cursor + s.length());
    }

    private void deleteChars(int n) {
        int from = Math.min(cursor, cursor + n), to = Math.max(cursor, cursor + n);
        from = Math.max(0, from);
        to = Math.min(value.length(), to);
        if (from == to) return;
        value = value.substring(0, from) + value.substring(to);
        m_94196_(from);
    }

    private int innerWidth() { return bordered ? f_93618_ - 8 : f_93618_; }
    private boolean canConsumeInput() { return f_93624_ && m_93696_(); }

    @Override public void m_5716_(double mx, double my) { // onClick: the cursor goes where clicked
        int rel = (int) mx - m_252754_() - (bordered ? 4 : 0);
        m_94196_(displayPos + font.m_92834_(value.substring(displayPos), rel).length());
    }

    @Override public boolean m_5534_(char c, int modifiers) {
        if (!canConsumeInput() || Character.isISOControl(c) || c == '§') return false;
        m_94164_(Character.toString(c));
        return true;
    }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (key) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> m_94196_(cursor - 1);
            case InputConstants.KEY_RIGHT -> m_94196_(cursor + 1);
            case InputConstants.KEY_HOME -> m_94196_(0);
            // Home and End ignore Shift here, where in Minecraft Shift extends a selection.
            case InputConstants.KEY_END -> m_94196_(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        String shown = font.m_92834_(value.substring(Math.min(displayPos, value.length())), innerWidth());
        g.m_280056_(font, shown, tx, ty, textColor, true);
        if (m_93696_()) {
            int cx = tx + font.m_92895_(value.substring(Math.min(displayPos, cursor), cursor));
            g.m_280509_(cx, ty - 1, cx + 1, ty + 10, 0xFFD0D0D0);
        }
    }
}
