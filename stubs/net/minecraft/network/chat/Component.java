// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: chat/GUI text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
}
