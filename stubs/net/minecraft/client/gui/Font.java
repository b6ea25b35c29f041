// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: text measuring, 6 GUI units a character, 9 a line.
package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9; // lineHeight

    /** width: formatting codes take no room. */
    public int m_92895_(String text) { return text == null ? 0 : ChatFormatting.m_126649_(text).length() * CHAR_WIDTH; }

    /** plainSubstrByWidth: the longest start of the text that fits in the width. */
    public String m_92834_(String text, int width) {
        int n = 0;
        while (n < text.length() && m_92895_(text.substring(0, n + 1)) <= width) n++;
        return text.substring(0, n);
    }
}
