// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.Toast: a notification in the top-right corner.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Object f_94893_ = new Object(); // NO_TOKEN

    enum Visibility { SHOW, HIDE }

    /** render at (0,0) of the pose; time is how long it has been shown, in ms. */
    Visibility m_7172_(GuiGraphics g, ToastComponent toasts, long time);

    default Object m_7283_() { return f_94893_; } // getToken
    default int m_7828_() { return 160; }         // width
    default int m_94899_() { return 32; }         // height
}
