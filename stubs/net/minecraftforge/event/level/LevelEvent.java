// Stand-in for Forge 47's net.minecraftforge.event.level.LevelEvent: level unload events.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    /**
     * Forge's LevelEvent holds and returns a LevelAccessor, not a Level.
     */
    private final Level level;

    public LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    public static class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
