package com.alvalia.witherstormmusic;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Test helper: the stand-in client on a fresh game directory, a local server of generated WAVs
 * standing in for YouTube, and the user's inputs.
 */
public final class TestClient {
    public static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");
    public static final ResourceLocation BOWELS = new ResourceLocation("witherstormmod", "bowels");

    /**
     * Keyed by the decoded file name the handler takes from the request path.
     */
    private static final Map<String, byte[]> SONGS = new ConcurrentHashMap<>();
    /**
     * Counts every request by name, including names the server does not have.
     */
    private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    /**
     * Set once by the first serve(); that one server outlives every start() in the JVM.
     */
    private static String base;

    public static Path gameDir;
    public static Minecraft mc;

    private TestClient() {}

    /** Starts the client on a new game directory whose config file holds the given TOML first. */
    public static Minecraft start(String toml) throws Exception {
        // A new temporary directory per start, so files and flags from an earlier start never
        // carry over.
        gameDir = Files.createTempDirectory("wsmusic");
        Files.createDirectories(gameDir.resolve("config"));
        // Written before the client starts, so the first config load reads these values.
        Files.writeString(gameDir.resolve("config/witherstormmusic-client.toml"), toml);
        mc = Minecraft.start(gameDir);
        return mc;
    }

    /** Serves a generated WAV of the given length under the title; returns its URL. */
    public static synchronized String serve(String title, double seconds) throws Exception {
        if (base == null) {
            // Port 0 takes any free port; the real one is read back into base.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // getPath() is already decoded, so "%20" arrives as a space and matches the key in
                // SONGS.
                String name = exchange.getRequestURI().getPath().substring(1);
                HITS.computeIfAbsent(name, n -> new AtomicInteger()).incrementAndGet();
                byte[] data = SONGS.get(name);
                // A length of -1 sends no body, which is what the 404 needs.
                exchange.sendResponseHeaders(data != null ? 200 : 404, data != null ? data.length : -1);
                if (data != null) exchange.getResponseBody().write(data);
                exchange.close();
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        String name = title + ".wav";
        SONGS.put(name, wav(seconds));
        return url(name);
    }

    /** The URL of a file the server does not have (it answers 404). */
    public static String missing(String name) throws Exception {
        // Only makes sure the server runs and base is set; the unused song is never asked for.
        serve("unused", 0.1);
        return url(name);
    }

    private static String url(String name) {
        // URLEncoder writes spaces as "+", which a path does not decode; "Lost Storm Song.wav"
        // becomes Lost%20Storm%20Song.wav.
        return base + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** How often the server was asked for the song with this title. */
    public static int hits(String title) {
        AtomicInteger hits = HITS.get(title + ".wav");
        return hits != null ? hits.get() : 0;
    }

    /** A 44.1 kHz 16-bit stereo sine wave as WAV bytes. */
    public static byte[] wav(double seconds) throws Exception {
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        // 4 bytes a frame (2 channels × 16 bits): 0.5 s gives 22050 frames and 88200 PCM bytes.
        int frames = (int) (seconds * 44100);
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            // A 440 Hz tone at amplitude 8000 of a 32767 maximum, so it never clips.
            short s = (short) (Math.sin(2 * Math.PI * 440 * i / 44100.0) * 8000);
            for (int c = 0; c < 2; c++) {
                // Little-endian as the format declares: low byte, then high byte, for the left
                // then the right channel.
                pcm[i * 4 + c * 2] = (byte) s;
                pcm[i * 4 + c * 2 + 1] = (byte) (s >> 8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // AudioSystem wraps the raw PCM in a WAVE header.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** Puts a WAV into witherstormmusic/manual/<folder>. */
    public static Path manual(String folder, String title, double seconds) throws Exception {
        // The folder must already exist, since Files.write creates no directories; loading the mod
        // creates the manual folders.
        Path file = gameDir.resolve("witherstormmusic/manual/" + folder + "/" + title + ".wav");
        Files.write(file, wav(seconds));
        return file;
    }

    /** Runs the game loop at 20 ticks a second until the condition holds; fails after the timeout. */
    public static void tickUntil(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // Real time, not tick count, so a slow tick still counts against the limit.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Checked before each tick, so a condition already true costs no tick.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for: " + what);
            tick(1);
        }
    }

    /** Runs the given number of ticks in real time, a frame after each. */
    public static void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            mc.renderFrame();
            // 50 ms a tick gives 20 per second and lets downloads and playback run in real time.
            Thread.sleep(50);
        }
    }

    /** Joins a world holding a Wither Storm at the given phase and distance from the player. */
    public static LivingEntity joinWithStorm(ResourceLocation dimension, int phase, double distance) {
        mc.joinWorld(dimension);
        return storm(phase, distance);
    }

    public static LivingEntity storm(int phase, double distance) {
        LivingEntity storm = new LivingEntity(EntityType.of("witherstormmod:wither_storm"), mc.f_91073_);
        // Later phase changes in the tests are made on this same persistent data.
        storm.getPersistentData().m_128405_("Phase", phase);
        // Only x varies, so the distance lies along the x axis.
        storm.m_6034_(distance, 64, 0);
        mc.f_91073_.addEntity(storm);
        return storm;
    }

    /** What the last frame drew as text. */
    public static List<String> screenText() {
        // Each call renders a new frame, so the text reflects the state at that moment.
        GuiGraphics frame = mc.renderFrame();
        return frame.texts();
    }

    /** Clicks the middle of the first text drawn that contains the label, as a user would. */
    public static void clickText(String label) {
        GuiGraphics.Draw draw = mc.renderFrame().draws().stream()
            .filter(d -> d.visible() && d.text() != null && d.text().contains(label)).findFirst()
            .orElseThrow(() -> new AssertionError("No '" + label + "' on screen: " + mc.lastFrame().texts()));
        mc.click((draw.x1() + draw.x2()) / 2.0, (draw.y1() + draw.y2()) / 2.0);
    }

    /** Titles and messages of every toast shown so far. */
    public static List<String> toasts() {
        return mc.m_91300_().history().stream().map(t -> t instanceof SystemToast s
            ? s.title().getString() + ": " + (s.message() != null ? s.message().getString() : "") : t.toString()).toList();
    }

    public static List<String> chat() {
        return mc.f_91065_.m_93076_().messages().stream().map(Component::getString).toList();
    }
}
