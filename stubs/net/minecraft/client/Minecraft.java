// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (SRG names): the client, its game loop and the host's input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogManager.getLogger("Minecraft");
    private static Minecraft instance;

    public Screen f_91080_;                              // screen
    public LocalPlayer f_91074_;                         // player
    public ClientLevel f_91073_;                         // level
    public final Font f_91062_ = new Font();             // font
    public final Options f_91066_ = new Options();       // options
    public final Gui f_91065_;                           // gui (Forge's ForgeGui)
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ToastComponent toasts;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<KeyMapping> tapped = new ArrayList<>();
    private double mouseX, mouseY;
    private GuiGraphics lastFrame = new GuiGraphics();

    private Minecraft() {
        instance = this;
        f_91065_ = new ForgeGui(this);
        toasts = new ToastComponent(this);
    }

    public static Minecraft m_91087_() { return instance; }  // getInstance
    public SoundManager m_91106_() { return soundManager; }  // getSoundManager
    public Window m_91268_() { return window; }              // getWindow
    public ToastComponent m_91300_() { return toasts; }      // getToasts
    /** execute: queued from any thread, run at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** setScreen: the old screen is removed, the new one initialised at the GUI-scaled size; no screen and no world means the title screen. */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        Screen old = f_91080_;
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            f_91066_.keyMappings.forEach(k -> k.m_7249_(false));
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    // ---- the host ----

    /** Host: sets the game dir, builds the client, loads the mods like FML, then shows the title screen. */
    public static Minecraft start(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        Minecraft mc = new Minecraft();
        LOGGER.info("Starting the stand-in Minecraft 1.20.1 client in {}", FMLPaths.GAMEDIR.get());
        ModLoader.loadMods();
        mc.m_91152_(new TitleScreen());
        return mc;
    }

    /** Host: one game tick (1/20 s): queued tasks, ClientTickEvent START, screen and entities, ClientTickEvent END. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        ((Gui) f_91065_).tick();
        if (f_91073_ != null) f_91073_.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        tapped.forEach(k -> k.m_7249_(false));
        tapped.clear();
    }

    /** Host: one frame: the open screen at the mouse position, else the HUD in game; the toasts on top. */
    public GuiGraphics renderFrame() {
        GuiGraphics g = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, 0);
        else if (f_91074_ != null) f_91065_.m_280421_(g, 0);
        toasts.render(g);
        lastFrame = g;
        return g;
    }

    /** Host: what the last frame drew. */
    public GuiGraphics lastFrame() { return lastFrame; }

    /** Host: joins a world in that dimension (e.g. witherstormmod:bowels): a level, the player at (0, 64, 0), LoggingIn. */
    public void joinWorld(ResourceLocation dimension) {
        if (f_91073_ != null) leaveWorld();
        ClientLevel level = new ClientLevel(dimension);
        LocalPlayer player = new LocalPlayer(level, "Player");
        player.m_6034_(0, 64, 0);
        f_91073_ = level;
        f_91074_ = player;
        level.addEntity(player);
        m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        LOGGER.info("Joined world in {}", dimension);
    }

    /** Host: the player moves to another dimension (a new level; the old one is unloaded). */
    public void changeDimension(ResourceLocation dimension) {
        ClientLevel old = f_91073_;
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(old));
        ClientLevel level = new ClientLevel(dimension);
        old.removeEntity(f_91074_);
        f_91073_ = level;
        level.addEntity(f_91074_);
        LOGGER.info("Moved to {}", dimension);
    }

    /** Host: leaves the world: LevelEvent.Unload, LoggingOut, then the title screen. */
    public void leaveWorld() {
        if (f_91073_ == null) return;
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        f_91073_ = null;
        f_91074_ = null;
        m_91152_(null);
        LOGGER.info("Left the world");
    }

    /** Host: moves the mouse (GUI units). */
    public void mouseMove(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Host: a left click: a frame at that position first (screens keep hover state from their last render), then the screen's mouseClicked. */
    public boolean click(double x, double y) {
        mouseMove(x, y);
        renderFrame();
        return f_91080_ != null && f_91080_.m_6375_(x, y, 0);
    }

    /** Host: a key press (GLFW code): to the open screen (Escape closes it), else it taps the key mappings of that key for the next tick. */
    public void pressKey(int key) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(key, 0, 0);
            return;
        }
        for (KeyMapping k : f_91066_.keyMappings) {
            if (k.getType() == InputConstants.Type.KEYSYM && k.getKeyCode() == key) {
                k.m_7249_(true);
                tapped.add(k);
            }
        }
    }

    /** Host: types text into the open screen (its focused EditBox). */
    public void typeText(String text) {
        for (char c : text.toCharArray()) if (f_91080_ != null) f_91080_.m_5534_(c, 0);
    }

    /** Host: a chat line "/...": runs the client command. */
    public void sendChat(String line) { ClientCommandHandler.runCommand(line); }
}
