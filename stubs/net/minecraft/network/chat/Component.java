// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: chat/GUI text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** translatable: the stand-in has no language files, so the text is the key. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key); }

    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }
}
