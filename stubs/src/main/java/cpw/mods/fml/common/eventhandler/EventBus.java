// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * register files the public {@code @SubscribeEvent} methods of an object that take one Event;
 * post calls those whose parameter type the event is an instance of, HIGHEST to LOWEST priority
 * and in registration order within one priority. An exception from a handler ends the post and
 * is thrown on to the poster.
 */
public class EventBus {
    /** Copy-on-write, so a handler may register while a post is running. */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final List<Object> targets = new CopyOnWriteArrayList<Object>();

    /** An object registered a second time, or one without handlers, adds nothing. */
    public void register(Object target) {
        for (Object known : targets) {
            if (known == target) return;
        }
        List<Listener> found = new ArrayList<Listener>();
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            }
            m.setAccessible(true); // public methods of non-public classes
            found.add(new Listener(target, m, params[0], sub.priority(), sub.receiveCanceled()));
        }
        if (found.isEmpty()) return;
        targets.add(target);
        listeners.addAll(found);
    }

    /** Returns whether the event was cancelled. */
    public boolean post(Event event) {
        List<Listener> snapshot = listeners;
        for (EventPriority priority : EventPriority.values()) {
            for (Listener l : snapshot) {
                if (l.priority != priority || !l.type.isInstance(event)) continue;
                if (event.isCanceled() && !l.receiveCanceled) continue;
                l.invoke(event);
            }
        }
        return event.isCanceled();
    }

    /** The registered objects that have handlers, in registration order. */
    public List<Object> listeners() {
        return Collections.unmodifiableList(new ArrayList<Object>(targets));
    }

    /** "Class#method(EventClass)" for every handler, in registration order. */
    public List<String> handlerNames() {
        List<String> out = new ArrayList<String>();
        for (Listener l : listeners) {
            out.add(l.target.getClass().getName() + "#" + l.method.getName() + "(" + l.type.getSimpleName() + ")");
        }
        return out;
    }

    private static final class Listener {
        final Object target;
        final Method method;
        final Class<?> type;
        final EventPriority priority;
        final boolean receiveCanceled;

        Listener(Object target, Method method, Class<?> type, EventPriority priority, boolean receiveCanceled) {
            this.target = target;
            this.method = method;
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
        }

        void invoke(Event event) {
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
