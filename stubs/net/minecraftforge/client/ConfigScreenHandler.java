// Stand-in for Forge 47's net.minecraftforge.client.ConfigScreenHandler: the config screen a mod offers to Forge's Mods list.
package net.minecraftforge.client;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;

public class ConfigScreenHandler {
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) implements IExtensionPoint<ConfigScreenFactory> {
        public ConfigScreenFactory(Function<Screen, Screen> screenFunction) {
            this((mc, modListScreen) -> screenFunction.apply(modListScreen));
        }
    }

    /** Host: the config screen factory a mod registered, as the Mods list's "Config" button finds it. */
    public static Optional<BiFunction<Minecraft, Screen, Screen>> getScreenFactoryFor(String modId) {
        return ModLoadingContext.forMod(modId).getExtensionPoint(ConfigScreenFactory.class).map(ConfigScreenFactory::screenFunction);
    }

    /** Host: opens a mod's config screen over the current screen, as the Mods list's "Config" button does; returns it. */
    public static Screen openConfigScreen(String modId) {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = getScreenFactoryFor(modId).orElseThrow(() -> new IllegalStateException(modId + " has no config screen"))
                .apply(mc, mc.f_91080_);
        mc.m_91152_(screen);
        return screen;
    }
}
