/*
 * Forwards each item hook first to BWCustomEffectsHelper and then to the Remornia hooks, each in
 * its own catch so one failing step never stops the next. The held-update path also runs a drain
 * on every tenth tick. It gathers living entities around the holder and keeps those inside a
 * forward cone. It damages each one with a custom damage source while putting its motion back,
 * sends a tether packet and repairs the stack when a hit kills. All game access goes through
 * reflection by member-name strings, and field lookups walk up the superclass chain.
 */
package com.lantafen.patch;

import com.lantafen.client.RemorniaAnimationHooks;
import com.lantafen.client.RemorniaPacketBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Custom hook implementations, reached through reflection so that a failing
 * behavior never breaks the caller.
 */
public class AWCustomEffectsHelper {

    private static final Random R = new Random();

    /**
     * The order is fixed: the shared helper runs first, then the packet bridge is initialised, and
     * only then does the drain run, so the drain can send tethers through a bound bridge.
     */
    public static void onHeldUpdate(Object stack, Object world, Object entity, String name) {
        try { BWCustomEffectsHelper.onHeldUpdate(stack, world, entity, name); } catch (Throwable ignored) {}
        // Bind Remornia's tether packet when its classes are available.
        try { RemorniaPacketBridge.init(); } catch (Throwable ignored) {}

        // Remornia: while right-click is held, drain enemies in front of the player.
        try { remorniaDrain(stack, world, entity, name); } catch (Throwable ignored) {}
    }

    public static void onRightClick(Object stack, Object world, Object entity, String name) {
        try { BWCustomEffectsHelper.onRightClick(stack, world, entity, name); } catch (Throwable ignored) {}
        try { RemorniaPacketBridge.init(); } catch (Throwable ignored) {}
    }

    public static void onHit(Object stack, Object target, Object attacker, String name, boolean killed) {
        try { BWCustomEffectsHelper.onHit(stack, target, attacker, name, killed); } catch (Throwable ignored) {}
        try { RemorniaAnimationHooks.onHit(stack, target, attacker, name, killed); } catch (Throwable ignored) {}
    }

    public static void onPlayerTick(Object player) {
        try { BWCustomEffectsHelper.onPlayerTick(player); } catch (Throwable ignored) {}
        try { RemorniaPacketBridge.init(); } catch (Throwable ignored) {}
    }

    /**
     * Any exception thrown here reaches the catch in onHeldUpdate, so a failure partway through
     * the target loop skips the remaining targets and the final call on the holder.
     */
    private static void remorniaDrain(Object stack, Object world, Object entity, String name) throws Exception {
        if (stack == null || world == null || entity == null || name == null) return;

        // Underscores and spaces are stripped and case is folded, so "Remornia_Edge" becomes
        // "remorniaedge" and matches.
        String wanted = name.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
        if (wanted.indexOf("remornia") < 0) return;
        // The holder must be a player, its boolean method must return true, and the stack it
        // returns must be this exact instance (identity, not equality), or nothing happens.
        if (!isPlayer(entity) || !callBool(entity, "func_71039_bw")) return;
        if (call(entity, "func_71045_bC") != stack) return;
        if (getBool(world, "field_72995_K")) return;

        // Every 10 ticks.
        if ((getInt(entity, "field_70173_aa") % 10) != 0) return;

        // The three look components must form a unit vector, because the cone test below divides
        // only by the target distance.
        Object look = call(entity, "func_70040_Z");
        double lx = getDouble(look, "field_72450_a");
        double ly = getDouble(look, "field_72448_b");
        double lz = getDouble(look, "field_72449_c");

        double px = getDouble(entity, "field_70165_t");
        double py = getDouble(entity, "field_70163_u");
        double pz = getDouble(entity, "field_70161_v");

        // The box is 22.5 blocks wide on x and z and 8 high, larger than the 9.75 distance cut
        // below, so the box only narrows the search and the distance check decides.
        double range = 11.25D;
        Object box = aabb(px - range, py - 4.0D, pz - range, px + range, py + 4.0D, pz + range);
        // A result that is not a List ends the pulse silently.
        Object listObj = call(world, "func_72839_b", new Class[]{Class.forName("net.minecraft.entity.Entity"), Class.forName("net.minecraft.util.AxisAlignedBB")}, new Object[]{entity, box});
        if (!(listObj instanceof List)) return;

        boolean any = false;
        for (Object o : (List) listObj) {
            // The holder itself, non-living entities and anything isPetOf accepts are never
            // drained.
            if (o == null || o == entity || !isLiving(o) || isPetOf(o, entity)) continue;

            double dx = getDouble(o, "field_70165_t") - px;
            // The vertical offset runs from 0.2 above the holder's y to the target's y plus half
            // of its float field.
            double dy = (getDouble(o, "field_70163_u") + (getFloat(o, "field_70131_O") * 0.5F)) - (py + 0.2D);
            double dz = getDouble(o, "field_70161_v") - pz;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Only targets in range and within a 60-degree cone of the look direction.
            if (len < 0.2D || len > 9.75D) continue;
            // This is the cosine between the look vector and the target direction. With look
            // (1,0,0) and a target at dx=3, dy=0, dz=4, len is 5 and dot is 0.6, so it passes.
            double dot = ((dx * lx) + (dy * ly) + (dz * lz)) / len;
            if (dot <= 0.5D) continue;

            // Health is read before the hit so a repair is granted only when the target had health
            // and is dead or at zero afterwards; unreadable health gives 0 and blocks the repair.
            float before = getHealth(o);
            if (attackNeutralNoKnockback(o, 2.0F)) {
                RemorniaPacketBridge.serverDrainTether(entity, o);
                any = true;
                if (before > 0.0F && isDeadOrZero(o)) {
                    repairPercent(stack, 4);
                }
            }
        }

        // Runs once per pulse with 1.0F, however many targets were hit.
        if (any) call(entity, "func_70691_i", new Class[]{float.class}, new Object[]{Float.valueOf(1.0F)});
    }

    /**
     * Motion is saved before the attack and written back afterwards whether the attack succeeds or
     * throws. A motion field that cannot be read saves 0.0, so that axis is zeroed. Returns false
     * on any reflection failure.
     */
    private static boolean attackNeutralNoKnockback(Object target, float amount) {
        if (target == null) return false;
        double mx = getDoubleSafe(target, "field_70159_w");
        double my = getDoubleSafe(target, "field_70181_x");
        double mz = getDoubleSafe(target, "field_70179_y");
        boolean hit = false;
        try {
            Class<?> dsClass = Class.forName("net.minecraft.util.DamageSource");
            // A fresh damage source named "remorniaDrain" is built on each hit; a failure in the
            // modifier call is ignored and the source is still used.
            Object ds = dsClass.getConstructor(String.class).newInstance("remorniaDrain");
            try { call(ds, "func_76348_h"); } catch (Throwable ignored) {}
            // getMethod finds public methods, including inherited ones, so subclasses of the
            // target are covered.
            Method attack = target.getClass().getMethod("func_70097_a", dsClass, Float.TYPE);
            attack.setAccessible(true);
            hit = ((Boolean) attack.invoke(target, ds, Float.valueOf(amount))).booleanValue();
        } catch (Throwable ignored) {
        }
        // Restore motion so the hit causes no knockback.
        setDoubleSafe(target, "field_70159_w", mx);
        setDoubleSafe(target, "field_70181_x", my);
        setDoubleSafe(target, "field_70179_y", mz);
        setBoolSafe(target, "field_70133_I", false);
        return hit;
    }

    private static boolean isPlayer(Object o) { return hasClass(o, "net.minecraft.entity.player.EntityPlayer"); }
    private static boolean isLiving(Object o) { return hasClass(o, "net.minecraft.entity.EntityLivingBase"); }

    /**
     * A class that cannot be loaded counts as no match, not an error.
     */
    private static boolean hasClass(Object o, String cls) {
        try { return o != null && Class.forName(cls).isInstance(o); }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Identity with the owner method's result wins first. Otherwise a name prefix match counts:
     * owner "P1" matches an entity named "P1's hound". String.valueOf turns a null result into
     * "null", so the null checks never fail.
     */
    private static boolean isPetOf(Object entity, Object player) {
        try { if (call(entity, "func_70902_q") == player) return true; } catch (Throwable ignored) {}
        try {
            String name = String.valueOf(call(entity, "func_70005_c_"));
            String owner = String.valueOf(call(player, "func_70005_c_"));
            return name != null && owner != null && name.startsWith(owner + "'s");
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Builds the box through the class's static factory method.
     */
    private static Object aabb(double x0,double y0,double z0,double x1,double y1,double z1) throws Exception {
        Class<?> c = Class.forName("net.minecraft.util.AxisAlignedBB");
        Method m = c.getMethod("func_72330_a", Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
        return m.invoke(null, Double.valueOf(x0), Double.valueOf(y0), Double.valueOf(z0), Double.valueOf(x1), Double.valueOf(y1), Double.valueOf(z1));
    }

    private static class RayHit { Object entity; double x,y,z,dist; }

    /**
     * A missing method, a null result or a non-Float result all give 0.0F.
     */
    private static float getHealth(Object o) { try { return ((Float)call(o,"func_110143_aJ")).floatValue(); } catch (Throwable e) { return 0.0F; } }
    private static boolean isDeadOrZero(Object o) { try { return getBool(o,"field_70128_L") || getHealth(o) <= 0.0F; } catch (Throwable e) { return false; } }
    /**
     * The bridge class is looked up by name on each call, and any failure, including a missing
     * class, leaves the stack unchanged.
     */
    private static void repairPercent(Object stack, int percent) {
        try {
            Class.forName("com.lantafen.client.RemorniaRepairBridge")
                .getDeclaredMethod("repairPercent", Object.class, Integer.TYPE)
                .invoke(null, stack, Integer.valueOf(percent));
        } catch (Throwable ignored) {}
    }

    /**
     * Only public no-argument methods are found; a missing one throws NoSuchMethodException to the
     * caller.
     */
    private static Object call(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }

    private static Object call(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        return target.getClass().getMethod(name, types).invoke(target, args);
    }

    /**
     * A missing method, a thrown exception or a null result all give false.
     */
    private static boolean callBool(Object target, String name) {
        try { return ((Boolean)call(target, name)).booleanValue(); }
        catch (Throwable e) { return false; }
    }

    /**
     * These getters throw to the caller, while the Safe variants below fall back to 0.0 or do
     * nothing.
     */
    private static boolean getBool(Object o, String field) throws Exception { return field(o.getClass(), field).getBoolean(o); }
    private static int getInt(Object o, String field) throws Exception { return field(o.getClass(), field).getInt(o); }
    private static double getDouble(Object o, String field) throws Exception { return field(o.getClass(), field).getDouble(o); }
    private static float getFloat(Object o, String field) throws Exception { return field(o.getClass(), field).getFloat(o); }
    private static double getDoubleSafe(Object o, String field) { try { return getDouble(o, field); } catch (Throwable e) { return 0.0D; } }
    private static void setDoubleSafe(Object o, String field, double value) { try { field(o.getClass(), field).setDouble(o, value); } catch (Throwable ignored) {} }
    private static void setBoolSafe(Object o, String field, boolean value) { try { field(o.getClass(), field).setBoolean(o, value); } catch (Throwable ignored) {} }

    /**
     * getDeclaredField is tried on each class up the chain so private inherited fields are found.
     * Nothing is cached, so each read repeats the walk.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Class<?> current = c;
        while (current != null) {
            try {
                Field f = current.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {}
            current = current.getSuperclass();
        }
        throw new NoSuchFieldException(name);
    }
}
