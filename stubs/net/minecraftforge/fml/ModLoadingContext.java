// Stand-in for Forge 47's net.minecraftforge.fml.ModLoadingContext: one per mod (its id, mod bus, configs, extension points).
package net.minecraftforge.fml;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final Map<String, ModLoadingContext> MODS = new ConcurrentHashMap<>();
    private static final ThreadLocal<ModLoadingContext> ACTIVE = new ThreadLocal<>();
    private static volatile ModLoadingContext lastLoaded;

    private final String modId;
    private final IEventBus modEventBus = new EventBus();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    /** The context of the mod being loaded on this thread; outside loading, the last mod loaded. */
    public static ModLoadingContext get() {
        ModLoadingContext active = ACTIVE.get();
        if (active != null) return active;
        if (lastLoaded == null) throw new IllegalStateException("No mod has been loaded (call ModLoader.loadMods())");
        return lastLoaded;
    }

    /** Host: the context of a mod, made on first use. */
    public static ModLoadingContext forMod(String modId) {
        return MODS.computeIfAbsent(modId, ModLoadingContext::new);
    }

    static void setActive(ModLoadingContext context) {
        if (context != null) lastLoaded = context;
        ACTIVE.set(context);
    }

    public IEventBus getModEventBus() { return modEventBus; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** Host: what the mod registered for an extension point (e.g. ConfigScreenHandler.ConfigScreenFactory). */
    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        return Optional.ofNullable(extensionPoints.get(point)).map(s -> point.cast(s.get()));
    }
}
