// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: mods register HUD overlays (kept in order).
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    /** Every overlay registered by any mod, by id, in drawing order. */
    public static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        OVERLAYS.put(id, overlay);
    }
}
