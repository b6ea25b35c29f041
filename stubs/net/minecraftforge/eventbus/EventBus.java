// Stand-in for Forge's eventbus net.minecraftforge.eventbus.EventBus: listeners by event type, called in registration order.
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Entry(Object owner, Class<?> type, Consumer<Event> handler) {}

    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        if (entries.stream().anyMatch(e -> e.owner == target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            Object receiver = isClass ? null : target;
            entries.add(new Entry(target, m.getParameterTypes()[0], event -> invoke(m, receiver, event)));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Listener<T> listener) {
        addListener(eventTypeOf(listener), listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        entries.add(new Entry(listener, eventType, event -> ((Consumer<Event>) listener).accept(event)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(Listener<T> listener) {
        try { // lambdas and method references: the instantiated type of accept, e.g. (Lpkg/SomeEvent;)V
            Method writeReplace = listener.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            String desc = ((SerializedLambda) writeReplace.invoke(listener)).getInstantiatedMethodType();
            String name = desc.substring(2, desc.indexOf(';')).replace('/', '.');
            return (Class<T>) Class.forName(name, false, listener.getClass().getClassLoader());
        } catch (ReflectiveOperationException | RuntimeException notALambda) {
            for (Method m : listener.getClass().getMethods()) // a class implementing Listener<SomeEvent>
                if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1
                        && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    return (Class<T>) m.getParameterTypes()[0];
            throw new IllegalArgumentException("Cannot find the event type of listener " + listener, notALambda);
        }
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order only; Forge sorts them by EventPriority first.
        for (Entry e : entries) {
            // Every matching listener runs here, even after the event is canceled; Forge skips
            // canceled events for listeners that do not receive them.
            if (e.type.isInstance(event)) e.handler.accept(event);
        }
        // Always false in this stub; Forge returns true when a cancelable event was canceled.
        return false;
    }
}
