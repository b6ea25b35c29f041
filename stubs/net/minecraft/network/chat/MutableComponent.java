// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent: text with styles and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> styles = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) { styles.add(format); return this; }
    /** append */
    public MutableComponent m_7220_(Component other) { siblings.add(other); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /** Host: the colour the text is drawn in (the last colour style), or null. */
    public ChatFormatting color() {
        ChatFormatting c = null;
        for (ChatFormatting f : styles) if (f.m_126664_()) c = f;
        return c;
    }

    @Override public String toString() { return getString(); }
}
