package com.alvalia.witherstormmusic.example;

import com.alvalia.witherstormmusic.audio.MusicManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The host's part, and no more: starts the stand-in client, loads the mod, shows the title screen,
 * joins a world with a Wither Storm and runs the game loop, printing once a second what the screen shows.
 * Arguments: phase distance seconds [gameDir]. Lines typed on stdin that begin with "/" are sent as commands.
 */
public class ExampleClient {
    public static void main(String[] args) throws Exception {
        // With no arguments this means phase 5, 100 blocks, 60 seconds and the game dir "run"
        // under the working directory; a non-numeric argument throws before the client starts.
        int phase = args.length > 0 ? Integer.parseInt(args[0]) : 5;
        double distance = args.length > 1 ? Double.parseDouble(args[1]) : 100;
        int seconds = args.length > 2 ? Integer.parseInt(args[2]) : 60;
        Path gameDir = Path.of(args.length > 3 ? args[3] : "run").toAbsolutePath();

        Minecraft mc = Minecraft.start(gameDir);
        for (int frame = 0; frame < 10; frame++) {
            mc.renderFrame();
        }
        System.out.println("[title screen] " + mc.f_91080_.getClass().getSimpleName() + " " + mc.lastFrame().texts());

        mc.joinWorld(new ResourceLocation("minecraft", "overworld"));
        // joinWorld puts the player at (0, 64, 0) and the storm gets (distance, 64, 0), so it sits
        // distance blocks off along x at the same height.
        LivingEntity storm = new LivingEntity(EntityType.of("witherstormmod:wither_storm"), mc.f_91073_);
        storm.getPersistentData().m_128405_("Phase", phase);
        storm.m_6034_(distance, 64, 0);
        mc.f_91073_.addEntity(storm);
        System.out.println("[world] Wither Storm at phase " + phase + ", " + distance + " blocks away");

        ConcurrentLinkedQueue<String> commands = new ConcurrentLinkedQueue<>();
        // The reader runs on its own thread, so the concurrent queue hands lines to the game loop,
        // which runs each command on the main thread between ticks.
        Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines()
            .filter(line -> line.startsWith("/")).forEach(commands::add));
        input.setDaemon(true);
        input.start();

        int chatShown = 0;
        for (int tick = 1; tick <= seconds * 20; tick++) {
            // The deadline is taken before the tick's work; if that work passes 50 ms, the sleep
            // is clamped to 0 and the loop runs late rather than skipping ticks.
            long next = System.currentTimeMillis() + 50;
            for (String command; (command = commands.poll()) != null; ) {
                System.out.println("> " + command);
                mc.sendChat(command);
            }
            mc.tick();
            mc.renderFrame();
            if (tick % 20 == 0) {
                List<Component> chat = mc.f_91065_.m_93076_().messages();
                System.out.println("[" + tick / 20 + "s] music: " + MusicManager.getCurrentMusicType() + " " + MusicManager.getCurrentMusicId());
                System.out.println("  screen: " + (mc.f_91080_ != null ? mc.f_91080_.getClass().getSimpleName() + " " : "") + mc.lastFrame().texts());
                System.out.println("  toasts: " + mc.m_91300_().visible());
                // chatShown counts the lines already printed, so only new ones appear; this relies
                // on the message list never shrinking between reports.
                chat.subList(chatShown, chat.size()).forEach(line -> System.out.println("  chat: " + line.getString()));
                chatShown = chat.size();
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        mc.leaveWorld();
        System.exit(0);
    }
}
