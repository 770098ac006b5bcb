/*
 * Gives callers particle and sound calls that take the world as a plain Object. spawn forwards
 * directly to ParticleCompat. sound looks up func_72908_a by name and invokes it with position,
 * key, volume and pitch.
 */
package com.lantafen.patch;

import java.lang.reflect.Method;

/**
 * Reflective bridge for particle and sound calls on a world object, so callers
 * need no compile-time dependency on the world class.
 */
public final class ServerFxBridge {
    private ServerFxBridge() {}

    public static void spawn(Object w, String particle, double x, double y, double z, double vx, double vy, double vz) {
        ParticleCompat.spawn(w, particle, x, y, z, vx, vy, vz);
    }

    /**
     * A null world or key does nothing. The public lookup also finds inherited methods. If it
     * fails, the method declared on the runtime class itself is tried with access forced, and any
     * failure there is ignored.
     */
    public static void sound(Object w, double x, double y, double z, String key, float volume, float pitch) {
        if (w == null || key == null) return;
        try {
            w.getClass()
                .getMethod("func_72908_a", new Class[]{double.class, double.class, double.class, String.class, float.class, float.class})
                .invoke(w, new Object[]{Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), key, Float.valueOf(volume), Float.valueOf(pitch)});
            return;
        } catch (Throwable ignored) {}
        try {
            Method m = w.getClass()
                .getDeclaredMethod("func_72908_a", new Class[]{double.class, double.class, double.class, String.class, float.class, float.class});
            m.setAccessible(true);
            m.invoke(w, new Object[]{Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), key, Float.valueOf(volume), Float.valueOf(pitch)});
        } catch (Throwable ignored) {}
    }
}
