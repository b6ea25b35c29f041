package com.alvalia.witherstormmusic.gui.hub;

import com.mojang.blaze3d.platform.InputConstants;
import com.alvalia.witherstormmusic.WitherStormMusic;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Key binding handler for opening the Global Music Hub
 */
@OnlyIn(Dist.CLIENT)
public class MusicHubKeyHandler {

    // Key binding for opening the Music Hub (using M key)
    public static final KeyMapping OPEN_MUSIC_HUB = new KeyMapping(
            "key.witherstormmusic.open_music_hub",  // Translation key
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            77,  // M for Music
            "key.categories.witherstormmusic"  // Category
    );

    private static boolean keyWasPressed = false;

    /**
     * Register the key mapping - must be called from mod event bus
     */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MUSIC_HUB);
        WitherStormMusic.LOGGER.debug("Registered Music Hub key mapping");
    }

    /**
     * Handle key press during game ticks
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        // Only handle keys when in-game and not in a menu
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            keyWasPressed = false;
            return;
        }

        // Check if the key is pressed
        boolean isPressed = OPEN_MUSIC_HUB.m_90857_();

        // Only trigger on key press (not hold)
        if (isPressed && !keyWasPressed) {
            openMusicHub();
        }

        keyWasPressed = isPressed;
    }

    /**
     * Open the Music Hub screen
     */
    public static void openMusicHub() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null) {
            mc.m_91152_(new MusicHubScreen(null));
            WitherStormMusic.LOGGER.debug("Opened Music Hub via hotkey");
        }
    }
}
