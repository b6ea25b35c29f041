// Stand-in for Forge 47's FML mod loading (net.minecraftforge.fml.ModLoader): finds the mods on the classpath and loads them like FML.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger("ModLoader");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<ModLoadingContext> LOADED = new ArrayList<>();

    private record ModClass(String className, String modId) {}

    private record Subscriber(String className, String modId, String bus, boolean client) {}

    /** Host: loads every mod whose class root (folder or jar) holds META-INF/mods.toml, as FML does on a client. */
    public static synchronized void loadMods() {
        if (!LOADED.isEmpty()) throw new IllegalStateException("Mods are already loaded");
        ClassLoader loader = Objects.requireNonNullElse(Thread.currentThread().getContextClassLoader(), ModLoader.class.getClassLoader());
        List<ModClass> mods = new ArrayList<>();
        List<Subscriber> subscribers = new ArrayList<>();
        try {
            // Mods are found only among classpath roots that hold META-INF/mods.toml; FML also
            // loads mod jars from the mods folder.
            for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) scanRoot(modsToml, mods, subscribers);
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the mods on the classpath", e);
        }
        // Mods are built in classpath resource order and one at a time, and the first failure
        // throws at once; FML sorts mods by their declared dependencies and gathers loading errors
        // before reporting them.
        for (ModClass mod : mods) { // construct each @Mod class inside its mod loading context
            ModLoadingContext ctx = ModLoadingContext.forMod(mod.modId);
            LOGGER.info("Loading mod {} ({})", mod.modId, mod.className);
            ModLoadingContext.setActive(ctx);
            try {
                Class.forName(mod.className, true, loader).getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.modId, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.modId, e);
            } finally {
                ModLoadingContext.setActive(null);
            }
            LOADED.add(ctx);
        }
        for (Subscriber s : subscribers) { // @Mod.EventBusSubscriber classes for the client
            if (!s.client) continue;
            ModLoadingContext ctx = ModLoadingContext.forMod(s.modId);
            if (!LOADED.contains(ctx)) {
                LOGGER.warn("Skipping event subscriber {} of unknown mod {}", s.className, s.modId);
                continue;
            }
            try {
                Class<?> cls = Class.forName(s.className, true, loader);
                ("MOD".equals(s.bus) ? ctx.getModEventBus() : MinecraftForge.EVENT_BUS).register(cls);
                LOGGER.debug("Registered {} on the {} bus", s.className, s.bus);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) postToMods(() -> new RegisterEvent(registry));
        for (ModLoadingContext ctx : LOADED) {
            for (ModConfig config : ctx.getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) continue; // server configs load with a world
                config.getSpec().load(config.getFullPath());
                post(ctx, new ModConfigEvent.Loading(config));
            }
        }
        postToMods(FMLCommonSetupEvent::new);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) postToMods(() -> new RegisterKeyMappingsEvent(mc.f_91066_));
        postToMods(FMLClientSetupEvent::new);
        postToMods(RegisterGuiOverlaysEvent::new);
        // RegisterClientCommandsEvent is posted once, here at load; Forge posts it when the client
        // receives the server's command tree on joining a world.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(ClientCommandHandler.getDispatcher()));
    }

    /** Host: re-reads the mods' config files into their specs and posts ModConfigEvent.Reloading. */
    public static synchronized void reloadConfigs() {
        for (ModLoadingContext ctx : LOADED) {
            for (ModConfig config : ctx.getConfigs()) {
                if (!config.getSpec().isLoaded()) continue;
                config.getSpec().reload();
                post(ctx, new ModConfigEvent.Reloading(config));
            }
        }
    }

    private static void postToMods(java.util.function.Supplier<Event> event) {
        for (ModLoadingContext ctx : LOADED) post(ctx, event.get());
    }

    private static void post(ModLoadingContext ctx, Event event) {
        ModLoadingContext.setActive(ctx);
        try {
            ctx.getModEventBus().post(event);
        } finally {
            ModLoadingContext.setActive(null);
        }
    }

    private static void scanRoot(URL modsToml, List<ModClass> mods, List<Subscriber> subscribers) throws Exception {
        String tomlModId = null;
        try (InputStreamReader in = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> declared = new TomlParser().parse(in).get("mods");
            // Only the first [[mods]] entry is read, and only to give event subscribers without a
            // modid their mod; FML reads every entry, since one mods.toml may declare several
            // mods.
            if (declared != null && !declared.isEmpty()) tomlModId = declared.get(0).get("modId");
        } catch (RuntimeException e) {
            LOGGER.warn("Could not read {}: {}", modsToml, e.getMessage());
        }
        List<ModClass> rootMods = new ArrayList<>();
        List<Subscriber> rootSubscribers = new ArrayList<>();
        if ("jar".equals(modsToml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            try (JarFile jar = new JarFile(new File(connection.getJarFileURL().toURI()))) {
                for (JarEntry entry : Collections.list(jar.entries()))
                    if (entry.getName().endsWith(".class")) scanClass(jar.getInputStream(entry).readAllBytes(), rootMods, rootSubscribers);
            }
        } else {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                    scanClass(Files.readAllBytes(file), rootMods, rootSubscribers);
            }
        }
        String defaultModId = tomlModId != null ? tomlModId : rootMods.isEmpty() ? "" : rootMods.get(0).modId;
        mods.addAll(rootMods);
        for (Subscriber s : rootSubscribers)
            subscribers.add(s.modId.isEmpty() ? new Subscriber(s.className, defaultModId, s.bus, s.client) : s);
    }

    /** Reads a class's @Mod and @Mod.EventBusSubscriber annotations with ASM, without loading it. */
    private static void scanClass(byte[] bytes, List<ModClass> mods, List<Subscriber> subscribers) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name)) mods.add(new ModClass(className, (String) value));
                    }
                };
                if (!SUBSCRIBER.equals(descriptor)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    String modId = "", bus = "FORGE";
                    List<String> dists; // null: the default, both sides

                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) modId = (String) value;
                    }

                    @Override
                    public void visitEnum(String name, String desc, String value) {
                        if ("bus".equals(name)) bus = value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        if (!"value".equals(name)) return null;
                        dists = new ArrayList<>();
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String desc, String value) { dists.add(value); }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        subscribers.add(new Subscriber(className, modId, bus, dists == null || dists.contains("CLIENT")));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
