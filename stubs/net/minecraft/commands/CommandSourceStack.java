// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: who runs a client command; its replies go to the chat.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { chat(message.get()); }

    /** sendFailure: shown in red */
    public void m_81352_(Component message) {
        chat(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    private static void chat(Component c) { Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(c); }
}
