// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.ChatComponent: the chat log.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.chat.Component;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChatComponent {
    private static final Logger LOGGER = LogManager.getLogger("Chat");
    /** A chat line and the GUI tick it arrived at. */
    public record Line(Component message, int addedTime) { }

    private final List<Line> lines = new CopyOnWriteArrayList<>();
    private int tick;

    /** addMessage */
    public void m_93785_(Component message) {
        lines.add(new Line(message, tick));
        LOGGER.info("[CHAT] {}", message.getString());
    }

    /** Host: every message, oldest first; lines with their arrival tick; the GUI tick count (advanced by Gui). */
    public List<Component> messages() { return lines.stream().map(Line::message).toList(); }
    public List<Line> lines() { return List.copyOf(lines); }
    public void setTick(int tick) { this.tick = tick; }
}
