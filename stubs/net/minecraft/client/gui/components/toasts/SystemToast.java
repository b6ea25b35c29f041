// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.SystemToast: a titled text toast, one per id.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Fills a dark box and draws the title and the message on one line each, where Minecraft's
 * SystemToast draws its texture and wraps a long message over several lines.
 */
public class SystemToast implements Toast {
    public enum SystemToastIds {
        TUTORIAL_HINT, NARRATOR_TOGGLE, WORLD_BACKUP, PACK_LOAD_FAILURE, WORLD_ACCESS_FAILURE, PACK_COPY_FAILURE,
        PERIODIC_NOTIFICATION(10000L), UNSECURE_SERVER_WARNING(10000L);

        final long displayTime;

        SystemToastIds(long displayTime) { this.displayTime = displayTime; }
        SystemToastIds() { this(5000L); }
    }

    private final SystemToastIds id;
    private Component title;
    private Component message;
    private long lastChanged;
    private boolean changed = true;

    public SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** add */
    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        toasts.m_94922_(new SystemToast(id, title, message));
    }

    /** addOrUpdate: updates the shown toast with that id, else adds one. */
    public static void m_94869_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        SystemToast toast = toasts.m_94926_(SystemToast.class, id);
        if (toast == null) m_94855_(toasts, id, title, message);
        else toast.m_94832_(title, message);
    }

    /** reset: new text, and the toast's time starts again. */
    public void m_94832_(Component title, Component message) {
        this.title = title;
        this.message = message;
        this.changed = true;
    }

    @Override public Object m_7283_() { return id; }

    @Override
    public Visibility m_7172_(GuiGraphics g, ToastComponent toasts, long time) {
        if (changed) {
            lastChanged = time;
            changed = false;
        }
        var font = toasts.m_94929_().f_91062_;
        g.m_280509_(0, 0, m_7828_(), m_94899_(), 0xFF202020);
        g.m_280056_(font, title.getString(), 18, 7, 0xFFFFFF00, false);
        g.m_280056_(font, message.getString(), 18, 18, 0xFFFFFFFF, false);
        return time - lastChanged < id.displayTime ? Visibility.SHOW : Visibility.HIDE;
    }

    /** Host: the title and message. */
    public Component title() { return title; }
    public Component message() { return message; }
    @Override public String toString() { return "SystemToast[" + title.getString() + " | " + message.getString() + "]"; }
}
