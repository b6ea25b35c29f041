// Stand-in for Forge's eventbus net.minecraftforge.eventbus.api.IEventBus: register listeners and post events.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is read from the lambda or method reference itself (it is serializable for that). */
    <T extends Event> void addListener(Listener<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Calls every listener whose event type matches; returns whether the event was cancelled. */
    boolean post(Event event);

    /** A Consumer whose lambdas and method references keep their parameter type (through SerializedLambda). */
    interface Listener<T> extends Consumer<T>, Serializable {
    }
}
