/*
 * Registers a client-side /wsmusic command tree with Brigadier when Forge fires the client command
 * registration event, and answers each subcommand with a colored chat message. Most subcommands
 * hand straight off to static MusicManager methods. The phase subcommand also calls PhaseDetector.
 * No state is kept in this class. For phase, PhaseDetector.forcePhase runs before
 * MusicManager.forceUpdate, so the update sees the newly forced phase.
 */
package com.alvalia.witherstormmusic.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.alvalia.witherstormmusic.audio.MusicManager;
import com.alvalia.witherstormmusic.detection.PhaseDetector;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes the static handlers to the Forge event bus on the physical client only, so a
 * dedicated server never registers these commands.
 */
@Mod.EventBusSubscriber(modid = "witherstormmusic", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class MusicCommands {

    @SubscribeEvent
    public static void registerCommands(RegisterClientCommandsEvent event) {
        // The dispatcher comes from the client command event, so the whole tree runs locally and
        // needs no server-side command.
        registerMusicCommand(event.getDispatcher());
    }

    /**
     * Builds every branch inside one register call. Each executes block returns 1 as its Brigadier
     * result, including the phase branch after a parse failure.
     */
    private static void registerMusicCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("wsmusic")
            .then(Commands.m_82127_("play")
                .then(Commands.m_82129_("url", StringArgumentType.greedyString())
                    .executes(context -> {
                        String url = StringArgumentType.getString(context, "url");
                        // The fixed type name "custom" is passed alongside the URL instead of one
                        // of the force names below.
                        MusicManager.forcePlayFromUrl("custom", url);
                        context.getSource().m_288197_(() -> Component.m_237113_("Playing music from URL: " + url).m_130940_(ChatFormatting.GREEN), false);
                        return 1;
                    })))
            .then(Commands.m_82127_("stop")
                .executes(context -> {
                    MusicManager.stopAllMusic();
                    context.getSource().m_288197_(() -> Component.m_237113_("Stopped all music").m_130940_(ChatFormatting.GREEN), false);
                    return 1;
                }))
            .then(Commands.m_82127_("phase")
                .then(Commands.m_82129_("phase", StringArgumentType.word())
                    .executes(context -> {
                        String phaseStr = StringArgumentType.getString(context, "phase");
                        try {
                            // No range check happens here. The help text says 0-7, but a value
                            // such as 42 or -1 still goes to forcePhase.
                            int phase = Integer.parseInt(phaseStr);
                            PhaseDetector.forcePhase(phase);
                            MusicManager.forceUpdate();
                            context.getSource().m_288197_(() -> Component.m_237113_("Forced phase: " + phase).m_130940_(ChatFormatting.GREEN), false);
                        } catch (NumberFormatException e) {
                            context.getSource().m_81352_(Component.m_237113_("Invalid phase: " + phaseStr).m_130940_(ChatFormatting.RED));
                        }
                        return 1;
                    })))
            .then(Commands.m_82127_("force")
                .then(Commands.m_82127_("phase1_3")
                    .executes(context -> forceMusic(context.getSource(), "phase1_3")))
                .then(Commands.m_82127_("phase4_5")
                    .executes(context -> forceMusic(context.getSource(), "phase4_5")))
                .then(Commands.m_82127_("phase6_7")
                    .executes(context -> forceMusic(context.getSource(), "phase6_7")))
                .then(Commands.m_82127_("formidibomb")
                    .executes(context -> forceMusic(context.getSource(), "formidibomb")))
                .then(Commands.m_82127_("symbiont")
                    .executes(context -> forceMusic(context.getSource(), "symbiont")))
                .then(Commands.m_82127_("bowels")
                    .executes(context -> forceMusic(context.getSource(), "bowels")))
                .then(Commands.m_82127_("command_block")
                    .executes(context -> forceMusic(context.getSource(), "command_block")))
                .then(Commands.m_82127_("revival")
                    .executes(context -> forceMusic(context.getSource(), "revival"))))
            .then(Commands.m_82127_("reload")
                .executes(context -> {
                    context.getSource().m_288197_(() -> Component.m_237113_("Reloading music...").m_130940_(ChatFormatting.YELLOW), false);
                    // The green message below is sent only after reload returns. If reload throws,
                    // the player sees just the yellow line.
                    MusicManager.reload();
                    context.getSource().m_288197_(() -> Component.m_237113_("Music reloaded").m_130940_(ChatFormatting.GREEN), false);
                    return 1;
                }))
            .then(Commands.m_82127_("debug")
                .executes(context -> {
                    String status = MusicManager.getDebugInfo();
                    // The debug text starts on its own line after the header, and the whole block
                    // is colored aqua.
                    context.getSource().m_288197_(() -> Component.m_237113_("Music Debug Info:\n" + status).m_130940_(ChatFormatting.AQUA), false);
                    return 1;
                }))
            .then(Commands.m_82127_("help")
                .executes(context -> {
                    // These help lines are written out by hand and are not generated from the
                    // tree, so they must be edited whenever a subcommand changes.
                    context.getSource().m_288197_(() -> Component.m_237113_("Wither Storm Music Commands:").m_130940_(ChatFormatting.GOLD), false);
                    context.getSource().m_288197_(() -> Component.m_237113_("/wsmusic play <url> - Play music from URL").m_130940_(ChatFormatting.YELLOW), false);
                    context.getSource().m_288197_(() -> Component.m_237113_("/wsmusic stop - Stop all music").m_130940_(ChatFormatting.YELLOW), false);
                    context.getSource().m_288197_(() -> Component.m_237113_("/wsmusic phase <0-7> - Force a specific phase").m_130940_(ChatFormatting.YELLOW), false);
                    context.getSource().m_288197_(() -> Component.m_237113_("/wsmusic force <type> - Force play specific music").m_130940_(ChatFormatting.YELLOW), false);
                    context.getSource().m_288197_(() -> Component.m_237113_("/wsmusic reload - Reload music files").m_130940_(ChatFormatting.YELLOW), false);
                    context.getSource().m_288197_(() -> Component.m_237113_("/wsmusic debug - Show debug information").m_130940_(ChatFormatting.YELLOW), false);
                    return 1;
                }))
            .executes(context -> {
                context.getSource().m_288197_(() -> Component.m_237113_("Wither Storm Music Mod").m_130940_(ChatFormatting.GOLD), false);
                context.getSource().m_288197_(() -> Component.m_237113_("Use /wsmusic help for commands").m_130940_(ChatFormatting.YELLOW), false);
                return 1;
            }));
    }
    
    /**
     * Shared by every force literal. It starts the named music through MusicManager, echoes the
     * type name in green and returns 1.
     */
    private static int forceMusic(CommandSourceStack source, String musicType) {
        MusicManager.startSpecificMusic(musicType);
        source.m_288197_(() -> Component.m_237113_("Forced music: " + musicType).m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }
}
