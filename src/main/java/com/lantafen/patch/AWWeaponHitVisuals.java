/*
 * Spawns hit visuals on a struck entity, chosen by the weapon's item name and only when siegePhase
 * is true. onHit normalizes the name and picks one effect. The Scythe of the Unmaker hands off to
 * its behavior, three blades get dust bursts in a fixed color, and Taeshalach sets the target on
 * fire with flame and smoke. Dust is spawned through ServerFxBridge in the target's world, and
 * also in the client world when that is a different object. Fields and methods are found by
 * walking the class hierarchy, and any failure ends in onHit's catch.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

/** Per-weapon hit visuals: colored dust, fire and smoke on the target. */
public final class AWWeaponHitVisuals {
    /**
     * One shared generator for dust offsets; the fire effect uses the world's own Random instead.
     */
    private static final Random RAND = new Random();

    private AWWeaponHitVisuals() {}

    public static void onHit(Object target, String itemName, boolean siegePhase) {
        try {
            if (!siegePhase || target == null || itemName == null) return;
            // norm lowercases and strips everything but a-z and 0-9, so "Blade of the Ruined King"
            // becomes "bladeoftheruinedking" and the checks below ignore spaces and punctuation.
            String n = norm(itemName);
            // The Scythe of the Unmaker draws its own hit visual.
            if (n.indexOf("scytheoftheunmaker") >= 0 || n.indexOf("unmaker") >= 0) {
                // Checked first and returns, so a name containing unmaker never reaches the color
                // branches.
                ScytheOfTheUnmakerBehavior.onHitVisual(target);
                return;
            }

            // Only the first matching branch runs. The three numbers are passed as the last three
            // arguments of each dust spawn: white, then light blue, then red. A name that matches
            // none of these gets no visual.
            if (n.indexOf("frostmourne") >= 0) dustOnTarget(target, 1.0, 1.0, 1.0);
            else if (n.indexOf("bladeoftheruinedking") >= 0 || n.indexOf("botrk") >= 0) dustOnTarget(target, 0.35, 0.85, 1.0);
            else if (n.indexOf("remornia") >= 0) dustOnTarget(target, 1.0, 0.0, 0.0);

            else if (n.indexOf("taeshalach") >= 0) taeshalachFireOnTarget(target);
        } catch (Throwable ignored) {}
    }

    private static String norm(String s) {
        // toLowerCase uses the default locale, and non-ASCII letters are removed along with
        // spaces.
        return s.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /** Taeshalach: flames + smoke + 5s burn (setFire), server-side entity state. */
    private static void taeshalachFireOnTarget(Object target) throws Exception {
        Object w = field(target, "field_70170_p");
        // Returns without any effect when field_72995_K is true, so the burn and particles happen
        // only in a world where that flag is false.
        if (w == null || getBool(w, "field_72995_K")) return;
        // If no class in the hierarchy declares func_70015_d(int), call returns null and the
        // particles still spawn.
        call(target, "func_70015_d", new Class[] { int.class }, new Object[] { 5 });
        Random r = (Random) field(w, "field_73012_v");
        double cx = getD(target, "field_70165_t");
        double cy = getD(target, "field_70163_u");
        double cz = getD(target, "field_70161_v");
        float h = getF(target, "field_70131_O");
        // 20 flames, then 8 large smoke puffs. Each lands within 0.5 of the center on x and z and
        // between 0.2 and 0.2 plus height above the base y, drifting upward at 0.05 and 0.02.
        for (int i = 0; i < 20; i++) {
            ParticleCompat.spawn(w, "flame",
                cx + (r.nextDouble() - 0.5), cy + 0.2 + r.nextDouble() * h, cz + (r.nextDouble() - 0.5),
                0.0, 0.05, 0.0);
        }
        for (int i = 0; i < 8; i++) {
            ParticleCompat.spawn(w, "largesmoke",
                cx + (r.nextDouble() - 0.5), cy + 0.2 + r.nextDouble() * h, cz + (r.nextDouble() - 0.5),
                0.0, 0.02, 0.0);
        }
    }

    private static void dustOnTarget(Object target, double r, double g, double b) throws Exception {
        Object w = null;
        try { w = field(target, "field_70170_p"); } catch (Throwable ignored) {}
        Object cw = getClientWorld();
        // The target's world goes first. The client world is added only when it is a different
        // object, so a shared world gets one burst, not two.
        if (w != null) spawnDustInWorld(w, target, r, g, b);
        if (cw != null && cw != w) spawnDustInWorld(cw, target, r, g, b);
    }

    /**
     * Returns null when the Minecraft client class cannot be loaded or its instance is null.
     */
    private static Object getClientWorld() {
        try {
            Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
            Object inst = mc.getMethod("func_71410_x").invoke(null);
            if (inst == null) return null;
            try {
                return field(inst, "field_71441_e");
            } catch (Throwable ignored) {
                // Fallback reads the public field theWorld by name.
                return mc.getField("theWorld").get(inst);
            }
        } catch (Throwable t) {
            return null;
        }
    }

    private static void spawnDustInWorld(Object w, Object target, double pr, double pg, double pb) {
        try {
            double tx = getD(target, "field_70165_t");
            // The center sits 60% of field_70131_O above the entity's y; with y 64 and a value of
            // 1.8 that is 65.08.
            double ty = getD(target, "field_70163_u") + getF(target, "field_70131_O") * 0.6;
            double tz = getD(target, "field_70161_v");
            // 45 particles, each offset on every axis by rand(1.25), which is within 0.625 either
            // side of the center.
            for (int i = 0; i < 45; i++) {
                ServerFxBridge.spawn(w, "reddust", tx + rand(1.25), ty + rand(1.25), tz + rand(1.25), pr, pg, pb);
            }
        } catch (Throwable ignored) {}
    }

    private static double rand(double spread) {
        // nextDouble lies in [0, 1), so the result lies in [-spread/2, spread/2).
        return (RAND.nextDouble() - 0.5) * spread;
    }

    // --- generic reflective field access ---
    private static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        // Walks from the runtime class up through each superclass using getDeclaredField, so
        // private and inherited fields are reachable. A failure reading a found field also moves
        // on to the superclass.
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (Throwable ignored) {}
            c = c.getSuperclass();
        }
        // Thrown once no class in the chain yields the field; onHit's catch absorbs it.
        throw new NoSuchFieldException(name);
    }

    private static boolean getBool(Object o, String name) throws Exception {
        // Throws on a null or non-Boolean value, as getD and getF do for values that are not
        // Numbers.
        return ((Boolean) field(o, name));
    }

    private static double getD(Object o, String name) throws Exception {
        return ((Number) field(o, name)).doubleValue();
    }

    private static float getF(Object o, String name) throws Exception {
        return ((Number) field(o, name)).floatValue();
    }

    private static Object call(Object o, String name, Class<?>[] sig, Object[] args) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                // Methods are matched by exact parameter types, such as int.class for the fire
                // call. An exception thrown by the invoked method is also caught, and the search
                // continues in the superclass.
                Method m = c.getDeclaredMethod(name, sig);
                m.setAccessible(true);
                return m.invoke(o, args);
            } catch (Throwable ignored) {}
            c = c.getSuperclass();
        }
        // null means either that no method was found or that it returned null; callers cannot tell
        // these apart.
        return null;
    }
}
