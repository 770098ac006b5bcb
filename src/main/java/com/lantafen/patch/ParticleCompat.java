/*
 * Spawns particles on either side through reflection, so callers can pass any world object. spawn
 * drops null or non-finite input, reads field_72995_K to pick the side, and on the server shifts
 * the height by caller and particle before sending through func_147487_a, with one reddust trail
 * from spawnColoredTrail sent three times at one-unit spacing. On the client, calls from a fixed
 * set of callers are dropped and the rest go through func_72869_a, which is also the fallback when
 * the server call fails. Caller checks scan the whole current stack, so any method in the call
 * chain can match.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Compatibility glue for particle calls.
 *
 * - on server worlds, spawn packet-based particles through world.func_147487_a(...)
 * - on client worlds, call world.func_72869_a(...)
 */
public final class ParticleCompat {
    private ParticleCompat() {
    }

    public static void spawn(Object rawWorld,
                             String particle,
                             double x,
                             double y,
                             double z,
                             double xSpeed,
                             double ySpeed,
                             double zSpeed) {
        if (rawWorld == null || particle == null) {
            return;
        }

        // NaN or infinite coordinates or speeds are dropped before any reflection.
        if (!finite(x) || !finite(y) || !finite(z) || !finite(xSpeed) || !finite(ySpeed) || !finite(zSpeed)) {
            return;
        }

        // World.isRemote: true on the client, false on the server.
        boolean remote = false;
        // If the field cannot be found or read, remote stays false, so the server path is tried
        // first and spawnClient runs only if it reports failure.
        try {
            Field remoteField = findField(rawWorld.getClass(), "field_72995_K");
            if (remoteField != null) {
                remoteField.setAccessible(true);
                remote = remoteField.getBoolean(rawWorld);
            }
        } catch (Throwable ignored) {
        }

        if (!remote) {
            // The check runs before y changes, and adjustedServerY adds 1 for this case, so the
            // three copies land at y, y+1 and y+2 relative to the incoming y.
            boolean starryTrail = isStarryHeldTrail(particle, xSpeed, ySpeed, zSpeed);
            y = adjustedServerY(particle, y, xSpeed, ySpeed, zSpeed);

            if (starryTrail) {
                // Starry held trail: spawn at the adjusted height and one block below and above.
                boolean center = spawnServer(rawWorld, particle, x, y, z, xSpeed, ySpeed, zSpeed);
                boolean lower = spawnServer(rawWorld, particle, x, y - 1.0D, z, xSpeed, ySpeed, zSpeed);
                boolean upper = spawnServer(rawWorld, particle, x, y + 1.0D, z, xSpeed, ySpeed, zSpeed);

                // If all three sends fail, execution falls through to the client call.
                if (center || lower || upper) {
                    return;
                }
            } else if (spawnServer(rawWorld, particle, x, y, z, xSpeed, ySpeed, zSpeed)) {
                return;
            }
        } else if (calledFrom("com.lantafen.weapons.FWSword", "spawnColoredTrail")
                || calledFrom("com.lantafen.weapons.FWSword", "spawnNormalParticle")
                || calledFrom("com.lantafen.patch.BWCustomEffectsHelper", "onHeldUpdate")
                || calledFrom("com.lantafen.patch.AWCustomEffectsHelper", "onHeldUpdate")) {
            // On the client, particles from these callers are not spawned locally.
            return;
        }

        // Reached on the client for callers not listed above, and on the server whenever
        // spawnServer failed.
        spawnClient(rawWorld, particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    private static boolean finite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * Matches only reddust sent from spawnColoredTrail with speed triples (1,1,1) or (0.35,0.8,1),
     * each compared within 1e-6.
     */
    private static boolean isStarryHeldTrail(String particle,
                                             double xSpeed,
                                             double ySpeed,
                                             double zSpeed) {
        if (!calledFrom("com.lantafen.weapons.FWSword", "spawnColoredTrail")) {
            return false;
        }
        if (!"reddust".equals(particle)) {
            return false;
        }

        if (close(xSpeed, 1.0D) && close(ySpeed, 1.0D) && close(zSpeed, 1.0D)) {
            return true;
        }
        if (close(xSpeed, 0.35D) && close(ySpeed, 0.8D) && close(zSpeed, 1.0D)) {
            return true;
        }

        return false;
    }

    /**
     * Checks callers in a fixed order and returns at the first match, so a stack containing
     * several listed methods gets the offset of the earliest rule. Example: reddust from
     * spawnColoredTrail with (1, 0.02, 0.02) gets +1, with (1, 0.25, 0.75) gets +2.
     */
    private static double adjustedServerY(String particle,
                                          double y,
                                          double xSpeed,
                                          double ySpeed,
                                          double zSpeed) {
        if (calledFrom("com.lantafen.weapons.FWSword", "spawnColoredTrail")) {
            if (isStarryHeldTrail(particle, xSpeed, ySpeed, zSpeed)) {
                return y + 1.0D;
            }

            if ("reddust".equals(particle)
                    && ((close(xSpeed, 0.02D) && close(ySpeed, 0.04D) && close(zSpeed, 0.55D))
                    || (close(xSpeed, 1.0D) && close(ySpeed, 0.02D) && close(zSpeed, 0.02D))
                    || (close(xSpeed, 1.0D) && close(ySpeed, 0.35D) && close(zSpeed, 0.02D))
                    || (close(xSpeed, 1.0D) && close(ySpeed, 0.95D) && close(zSpeed, 0.02D)))) {
                return y + 1.0D; // blue, red, orange and yellow streaks
            }

            if ("reddust".equals(particle)
                    && close(xSpeed, 1.0D) && close(ySpeed, 0.25D) && close(zSpeed, 0.75D)) {
                return y + 2.0D; // pink streaks
            }

            // Any other spawnColoredTrail particle also gets +2, so the check just above returns
            // the same value as this default.
            return y + 2.0D;
        }

        if (calledFrom("com.lantafen.weapons.FWSword", "spawnNormalParticle")) {
            if ("heart".equals(particle)) {
                return y + 2.5D;
            }
            
            return y + 2.0D;
        }

        if (calledFrom("com.lantafen.weapons.FWSword", "shootFlames")) {
            return y + 2.0D;
        }

        if (calledFrom("com.lantafen.patch.BWCustomEffectsHelper", "onHeldUpdate")
                || calledFrom("com.lantafen.patch.AWCustomEffectsHelper", "onHeldUpdate")) {
            if ("heart".equals(particle)) {
                return y + 1.5D;
            }
            if ("fireworksSpark".equals(particle)) {
                return y + 1.0D;
            }

            // reddust from these helpers with an unmatched triple falls through to the later rules
            // and ends with y unchanged.
            if ("reddust".equals(particle)) {
                if (close(xSpeed, 0.20D) && close(ySpeed, 0.0D) && close(zSpeed, 0.0D)) {
                    return y + 2.0D;
                }

                if (close(xSpeed, 0.25D) && close(ySpeed, 0.75D) && close(zSpeed, 1.0D)) {
                    return y + 1.0D; // blue sparkle
                }

                if (close(xSpeed, 1.0D) && close(ySpeed, 0.90D) && close(zSpeed, 0.05D)) {
                    return y + 1.0D; // yellow sparkle
                }

                if (close(xSpeed, 1.0D) && close(ySpeed, 0.18D) && close(zSpeed, 0.85D)) {
                    return y + 2.0D; // pink sparkle
                }

                if (close(xSpeed, 0.0D) && close(ySpeed, 0.0D) && close(zSpeed, 0.0D)) {
                    return y + 2.0D;
                }
            }
        }

        // flame and smoke from the blazing helpers are raised by 2; other particles from them keep
        // y.
        if (("flame".equals(particle) || "smoke".equals(particle))
                && (calledFrom("com.lantafen.weapons.AWBlazingAoeParticles", "spawn")
                || calledFrom("com.lantafen.weapons.AWBlazingAoeParticles", "spawnOne")
                || calledFrom("com.lantafen.weapons.AWBlazingPatchHelper", "spawnWide")
                || calledFrom("com.lantafen.weapons.AWBlazingPatchHelper", "spawnOne"))) {
            return y + 2.0D;
        }

        return y;
    }

    private static boolean close(double value, double expected) {
        return Math.abs(value - expected) < 1.0E-6D;
    }

    /**
     * Takes a fresh stack trace on every call and compares every frame, not only the immediate
     * caller; one spawn can trigger several such scans.
     */
    private static boolean calledFrom(String className, String methodName) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            StackTraceElement element = stack[i];
            if (className.equals(element.getClassName()) && methodName.equals(element.getMethodName())) {
                return true;
            }
        }
        return false;
    }

    // Server packet particle spawn method: WorldServer.func_147487_a(...)
    public static boolean spawnServer(Object rawWorld,
                                      String particle,
                                      double x,
                                      double y,
                                      double z,
                                      double xSpeed,
                                      double ySpeed,
                                      double zSpeed) {
        // Looks up func_147487_a with the nine-parameter signature on the world class or a
        // superclass; returns false when it is absent or throws, so spawn can fall back to the
        // client path.
        try {
            Method method = findMethod(rawWorld.getClass(), "func_147487_a",
                    String.class, double.class, double.class, double.class,
                    int.class, double.class, double.class, double.class, double.class);

            if (method == null) {
                return false;
            }

            method.setAccessible(true);

            method.invoke(
                    rawWorld,
                    particle,
                    x,
                    y,
                    z,
                    0,        // particle count
                    xSpeed,
                    ySpeed,
                    zSpeed,
                    1.0D      // particle speed
            );
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Local client particle spawn path: World.func_72869_a(...)
    public static void spawnClient(Object rawWorld,
                                   String particle,
                                   double x,
                                   double y,
                                   double z,
                                   double xSpeed,
                                   double ySpeed,
                                   double zSpeed) {
        // Does nothing when func_72869_a cannot be found or the call throws.
        try {
            Method method = findMethod(rawWorld.getClass(), "func_72869_a",
                    String.class, double.class, double.class, double.class,
                    double.class, double.class, double.class);

            if (method == null) {
                return;
            }

            method.setAccessible(true);

            method.invoke(
                    rawWorld,
                    particle,
                    x,
                    y,
                    z,
                    xSpeed,
                    ySpeed,
                    zSpeed
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from the given class up through its superclasses and returns the first declared match,
     * so non-public superclass methods are found; returns null when no class declares it.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        Class<?> cursor = type;

        while (cursor != null) {
            try {
                return cursor.getDeclaredMethod(name, params);
            } catch (Throwable ignored) {
                cursor = cursor.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Same upward search as findMethod, for declared fields; returns null when no class in the
     * chain declares the name.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> cursor = type;

        while (cursor != null) {
            try {
                return cursor.getDeclaredField(name);
            } catch (Throwable ignored) {
                cursor = cursor.getSuperclass();
            }
        }

        return null;
    }
}
