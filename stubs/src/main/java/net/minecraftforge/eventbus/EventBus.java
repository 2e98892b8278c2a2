// Stand-in for Forge's EventBus: the bus behind IEventBus (annotation and listener subscribe, priorities, post, cancel).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type; // null: taken from the lambda at the first post it accepts
        final Consumer<Event> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this.owner = owner; this.priority = priority; this.receiveCanceled = receiveCanceled; this.type = type; this.call = call;
        }
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) { this.name = name; }

    @Override
    public void register(Object target) {
        // A target (object or class) registered again adds nothing.
        for (Listener l : listeners) if (l.owner == target) return;
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
                }
                m.setAccessible(true);
                Object self = statics ? null : target;
                listeners.add(new Listener(target, sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, self, e)));
            }
        }
    }

    private static void invoke(Method m, Object self, Event e) {
        try {
            m.invoke(self, e);
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException r) throw r;
            if (t instanceof Error err) throw err;
            throw new RuntimeException(t);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // This stub does not read the event type from the lambda. At the first post of each event
        // class it tries the call: a ClassCastException thrown at the call itself caches false for
        // that class in accepts, and a call that returns caches true. Forge's EventBus instead
        // works out the type from the lambda's generic signature when the listener is added.
        listeners.add(new Listener(consumer, priority, false, null, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(consumer, priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> order = new ArrayList<>(listeners);
        order.sort((a, b) -> a.priority.compareTo(b.priority));
        for (Listener l : order) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.call.accept(event);
                continue;
            }
            Boolean ok = l.accepts.get(event.getClass());
            if (Boolean.FALSE.equals(ok)) continue;
            try {
                l.call.accept(event);
                l.accepts.put(event.getClass(), true);
            } catch (ClassCastException ex) {
                // An erased lambda listener casts its argument first: a cast failing right at this
                // call means the lambda takes another event type.
                StackTraceElement[] st = ex.getStackTrace();
                boolean atEntry = ok == null && st.length > 0 && isDispatch(st[0]);
                if (!atEntry) throw ex;
                l.accepts.put(event.getClass(), false);
            }
        }
        return event.isCanceled();
    }

    private static boolean isDispatch(StackTraceElement top) {
        String c = top.getClassName();
        return c.equals(EventBus.class.getName()) || c.contains("$$Lambda");
    }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }
}
