// Small working replacement of AndroidEventBus (org.simple.eventbus): register() finds the @Subscriber
// methods (any visibility, superclasses too); post(event, tag) calls those of that tag whose parameter
// takes the event (a boxed primitive fits its primitive; a method without parameter takes any), on the
// main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber == null || subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length < 2) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event, tag);
                }
            });
            return;
        }
        List<Object[]> calls = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, List<Method>> e : subscribers.entrySet()) {
                for (Method m : e.getValue()) {
                    if (m.getAnnotation(Subscriber.class).tag().equals(tag) && accepts(m, event)) {
                        calls.add(new Object[]{e.getKey(), m});
                    }
                }
            }
        }
        for (Object[] call : calls) {
            Method m = (Method) call[1];
            try {
                if (m.getParameterTypes().length == 0) {
                    m.invoke(call[0]);
                } else {
                    m.invoke(call[0], event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean accepts(Method m, Object event) {
        if (m.getParameterTypes().length == 0) {
            return true;
        }
        Class<?> p = m.getParameterTypes()[0];
        if (event == null) {
            return !p.isPrimitive();
        }
        // Boxed type of a primitive parameter: the class of a new one-element array's default value.
        return (p.isPrimitive() ? Array.get(Array.newInstance(p, 1), 0).getClass() : p).isInstance(event);
    }
}
