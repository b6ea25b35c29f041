// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Gui: the in-game HUD (here: the chat lines of the last 10 seconds).
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.MutableComponent;

public class Gui {
    protected final Minecraft f_92986_; // minecraft
    private final ChatComponent chat = new ChatComponent();
    protected int f_92989_;             // tickCount

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    public ChatComponent m_93076_() { return chat; } // getChat

    /** tick */
    public void tick() { chat.setTick(++f_92989_); }

    /** render: the chat lines younger than 200 ticks, newest at the bottom-left. */
    public void m_280421_(GuiGraphics g, float partialTick) {
        if (f_92986_.f_91066_.f_92062_) return;
        int y = f_92986_.m_91268_().m_85446_() - 40;
        List<ChatComponent.Line> lines = chat.lines();
        for (int i = lines.size() - 1; i >= 0 && y > 0; i--) {
            ChatComponent.Line line = lines.get(i);
            if (f_92989_ - line.addedTime() >= 200) break;
            Integer rgb = line.message() instanceof MutableComponent m && m.color() != null ? m.color().m_126665_() : 0xFFFFFF;
            String[] parts = line.message().getString().split("\n");
            for (int p = parts.length - 1; p >= 0; p--, y -= 9) g.m_280056_(f_92986_.f_91062_, parts[p], 4, y, 0xFF000000 | rgb, true);
        }
    }
}
