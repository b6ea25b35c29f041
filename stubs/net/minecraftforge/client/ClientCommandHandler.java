// Stand-in for Forge 47's net.minecraftforge.client.ClientCommandHandler: the client-side command dispatcher and running chat commands.
package net.minecraftforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientCommandHandler {
    private static final Logger LOGGER = LogManager.getLogger("ClientCommandHandler");
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    public static CommandDispatcher<CommandSourceStack> getDispatcher() {
        return DISPATCHER;
    }

    /** Host: runs a chat command line ("/..."); errors go to the chat as a failure. Returns whether it ran without error. */
    public static boolean runCommand(String line) {
        String command = line.substring(1);
        CommandSourceStack source = new CommandSourceStack();
        try {
            DISPATCHER.execute(command, source);
            return true;
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return false;
    }
}
