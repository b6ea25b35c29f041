// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterKeyMappingsEvent: adds mods' key mappings to the options.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        if (!options.keyMappings.contains(key)) options.keyMappings.add(key);
    }
}
