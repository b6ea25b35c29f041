// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.ToastComponent: keeps and draws the toasts shown.
package net.minecraft.client.gui.components.toasts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private static final int SLOTS = 5; // toasts shown at once; the others wait their turn
    private static final class Shown {
        final Toast toast;
        long since = -1; // when it came on screen

        Shown(Toast toast) { this.toast = toast; }
    }

    private final Minecraft minecraft;
    private final List<Shown> shown = new CopyOnWriteArrayList<>();
    private final List<Toast> history = new CopyOnWriteArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft m_94929_() { return minecraft; } // getMinecraft

    /** addToast */
    public void m_94922_(Toast toast) {
        shown.add(new Shown(toast));
        history.add(toast);
    }

    /** getToast: the shown or waiting toast of that class with that token, or null. */
    public <T extends Toast> T m_94926_(Class<? extends T> type, Object token) {
        for (Shown s : shown) if (type.isInstance(s.toast) && token.equals(s.toast.m_7283_())) return type.cast(s.toast);
        return null;
    }

    /** Host: draws the first five toasts down the top-right corner; the ones whose time is over go away. */
    public void render(GuiGraphics g) {
        int y = 0, n = 0;
        for (Shown s : shown) {
            if (n++ >= SLOTS) break;
            if (s.since < 0) s.since = System.currentTimeMillis();
            Toast t = s.toast;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(minecraft.m_91268_().m_85445_() - t.m_7828_(), y, 0);
            Toast.Visibility v = t.m_7172_(g, this, System.currentTimeMillis() - s.since);
            g.m_280168_().m_85849_();
            if (v == Toast.Visibility.HIDE) shown.remove(s);
            else y += t.m_94899_();
        }
    }

    /** Host: the toasts on screen now (drops the expired ones; waiting ones are not listed). */
    public List<Toast> visible() {
        render(new GuiGraphics());
        return shown.stream().limit(SLOTS).map(s -> s.toast).toList();
    }

    /** Host: every toast ever added, in order. */
    public List<Toast> history() { return List.copyOf(history); }
}
