// Stand-in for Forge 1.16.5's event bus implementation: priority order, cancellation, results, generic filters.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private static final class Listener {
        volatile Class<?> type; // null until learned for a bare Consumer
        final Class<?> generic;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> call;
        final Object source;

        Listener(Class<?> type, Class<?> generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, Object source) {
            this.type = type;
            this.generic = generic;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
            this.source = source;
        }
    }

    private volatile List<Listener> listeners = new ArrayList<>();

    private synchronized void add(Listener listener) {
        List<Listener> next = new ArrayList<>(listeners);
        int at = next.size();
        while (at > 0 && next.get(at - 1).priority.ordinal() > listener.priority.ordinal()) {
            at--;
        }
        next.add(at, listener);
        listeners = next;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class;
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = statics ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                    methods.add(m);
                }
            }
            if (statics) break;
        }
        for (Method m : methods) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
            }
            m.setAccessible(true);
            SubscribeEvent info = m.getAnnotation(SubscribeEvent.class);
            Object receiver = statics ? null : target;
            add(new Listener(m.getParameterTypes()[0], genericFilter(m.getGenericParameterTypes()[0]), info.priority(),
                    info.receiveCanceled(), event -> invoke(m, receiver, event), target));
        }
    }

    private static Class<?> genericFilter(Type parameter) {
        if (!(parameter instanceof ParameterizedType p) || !GenericEvent.class.isAssignableFrom((Class<?>) p.getRawType())) {
            return null;
        }
        Type arg = p.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType pa) arg = pa.getRawType();
        return arg instanceof Class<?> c ? c : null;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out the event type from the consumer's generic signature when the listener
        // is added. This stub has no type yet, so the consumer receives every event until one
        // fails its entry cast, and the class named in that cast then becomes its type.
        add(new Listener(null, null, EventPriority.NORMAL, false, (Consumer<Event>) (Consumer<?>) consumer, consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, null, priority, receiveCanceled, (Consumer<Event>) (Consumer<?>) consumer, consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority,
            boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, genericClassFilter, priority, receiveCanceled, (Consumer<Event>) (Consumer<?>) consumer, consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.generic != null && !(event instanceof GenericEvent<?> g && g.getGenericType() == l.generic)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                l.call.accept(event);
                continue;
            }
            try {
                l.call.accept(event);
            } catch (ClassCastException e) {
                // Only a cast that fails at the consumer's entry counts: the target class is read
                // from the JDK's cast message. That event is then skipped for this listener, and
                // any other ClassCastException propagates.
                Class<?> wanted = castTarget(e, event, l.source);
                if (wanted == null) throw e;
                l.type = wanted;
            }
        }
        return event.isCanceled();
    }

    /** For a bare Consumer: the type it casts the event to, when the cast failed at its entry. */
    private static Class<?> castTarget(ClassCastException e, Event event, Object consumer) {
        String prefix = "class " + event.getClass().getName() + " cannot be cast to class ";
        String message = e.getMessage();
        StackTraceElement[] trace = e.getStackTrace();
        if (message == null || !message.startsWith(prefix) || trace.length == 0) return null;
        String top = trace[0].getClassName();
        if (!top.equals(EventBus.class.getName()) && !top.equals(consumer.getClass().getName())) return null;
        String name = message.substring(prefix.length()).split(" ", 2)[0];
        try {
            Class<?> wanted = Class.forName(name, false, consumer.getClass().getClassLoader());
            return wanted.isInstance(event) ? null : wanted;
        } catch (ClassNotFoundException notFound) {
            return null;
        }
    }
}
