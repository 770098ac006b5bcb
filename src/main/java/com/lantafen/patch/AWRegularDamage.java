/*
 * Deals damage to a living entity on behalf of the closest player, so the hit counts as
 * player-caused, while leaving the target's hurt time and motion as they were before the call.
 * apply saves those values, zeroes the hurt time and passes a source built by makePlayerSource,
 * which asks nearestPlayer for the player nearest in the horizontal plane within the target's box
 * grown by 32, 16 and 32. nearestPlayer reaches the world, box and positions through reflection,
 * trying each of two field or method names in turn, and any failure on that path yields the static
 * source DamageSource.field_76377_j instead.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

/**
 * Applies ordinary player-owned damage without relying on addon DamageSource fields.
 */
public final class AWRegularDamage {
    public static void apply(EntityLivingBase target, float amount) {
        // Null targets and amounts of zero or below return before any state is touched, so nothing
        // needs restoring.
        if (target == null || amount <= 0.0F) return;

        // Clear i-frames for this hit, then restore them and the motion afterwards.
        int savedHurtTime = target.field_70172_ad;
        double savedMotionX = target.field_70159_w;
        double savedMotionY = target.field_70181_x;
        double savedMotionZ = target.field_70179_y;

        try {
            // Zeroing the hurt time lets this hit land even if the target was struck moments
            // before.
            target.field_70172_ad = 0;
            target.func_70097_a(makePlayerSource(target), amount);
        } catch (Throwable ignored) {
            try {
                // If building the source or dealing damage throws, the same amount is tried once
                // more with the static source; a second failure is dropped, so the target may end
                // up undamaged.
                target.func_70097_a(DamageSource.field_76377_j, amount);
            } catch (Throwable ignored2) { }
        } finally {
            // Restoring runs whether or not damage went through, so any motion change caused by
            // the hit is undone and the hurt time returns to its value from before the call rather
            // than the one this hit set.
            try { target.field_70172_ad = savedHurtTime; } catch (Throwable ignored) { }
            try {
                target.field_70159_w = savedMotionX;
                target.field_70181_x = savedMotionY;
                target.field_70179_y = savedMotionZ;
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Returns a source attributed to the nearest player, or the static source when no player is
     * found or the lookup throws.
     */
    private static DamageSource makePlayerSource(EntityLivingBase target) {
        try {
            EntityPlayer player = nearestPlayer(target);
            if (player != null) return DamageSource.func_76365_a(player);
        } catch (Throwable ignored) { }
        return DamageSource.field_76377_j;
    }

    private static EntityPlayer nearestPlayer(EntityLivingBase target) {
        try {
            // Each lookup tries the first name and then the second, so the code runs under
            // whichever field naming the runtime uses.
            Object world = getFieldAny(target, "field_70170_p", "worldObj");
            Object box = getFieldAny(target, "field_70121_D", "boundingBox");
            if (world == null || box == null) return null;
            // The target's box is expanded by 32 on x and z and 16 on y; the world query then
            // lists the players inside it.
            Object searched = invokeFirst(box.getClass(), box,
                new String[] {"func_72314_b", "expand"},
                new Class[] {double.class, double.class, double.class},
                new Object[] {32.0D, 16.0D, 32.0D});
            Object listObj = invokeFirst(world.getClass(), world,
                new String[] {"func_72872_a", "getEntitiesWithinAABB"},
                new Class[] {Class.class, box.getClass()},
                new Object[] {EntityPlayer.class, searched});
            if (!(listObj instanceof List)) return null;
            EntityPlayer best = null;
            double bestDistance = Double.MAX_VALUE;
            double mx = getDoubleField(target, "field_70165_t", "posX");
            double mz = getDoubleField(target, "field_70161_v", "posZ");
            for (Object value : (List) listObj) {
                if (!(value instanceof EntityPlayer)) continue;
                EntityPlayer player = (EntityPlayer) value;
                double dx = getDoubleField(player, "field_70165_t", "posX") - mx;
                double dz = getDoubleField(player, "field_70161_v", "posZ") - mz;
                // Squared distance on x and z only; height is ignored and no square root is needed
                // to compare. Example: a player 3 east and 4 north scores 25 and beats one 6 east
                // and 0 north scoring 36.
                double distance = dx * dx + dz * dz;
                // Strict less-than keeps the earlier player in the list on a tie.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = player;
                }
            }
            return best;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Walks from the runtime class up through its superclasses, trying the first name and then the
     * second at each level; returns null when neither is found anywhere.
     */
    private static Object getFieldAny(Object self, String srgName, String mcpName) throws Exception {
        Class<?> c = self.getClass();
        while (c != null) {
            try { Field f = c.getDeclaredField(srgName); f.setAccessible(true); return f.get(self); } catch (Throwable ignored) { }
            try { Field f = c.getDeclaredField(mcpName); f.setAccessible(true); return f.get(self); } catch (Throwable ignored) { }
            c = c.getSuperclass();
        }
        return null;
    }

    private static double getDoubleField(Object self, String srgName, String mcpName) throws Exception {
        Class<?> c = self.getClass();
        while (c != null) {
            try { Field f = c.getDeclaredField(srgName); f.setAccessible(true); return f.getDouble(self); } catch (Throwable ignored) { }
            try { Field f = c.getDeclaredField(mcpName); f.setAccessible(true); return f.getDouble(self); } catch (Throwable ignored) { }
            c = c.getSuperclass();
        }
        // When neither name exists the coordinate counts as 0 rather than failing.
        return 0.0D;
    }

    /**
     * For each name in order, tries the method declared on c itself and then any public one with
     * the exact parameter types; an exception thrown by the invoked method also moves on to the
     * next try, and if nothing succeeds a NoSuchMethodException listing all names is thrown.
     */
    private static Object invokeFirst(Class<?> c, Object self, String[] names, Class[] sig, Object[] args) throws Exception {
        for (String name : names) {
            try {
                Method m = c.getDeclaredMethod(name, sig);
                m.setAccessible(true);
                return m.invoke(self, args);
            } catch (Throwable ignored) { }
            try {
                Method m = c.getMethod(name, sig);
                m.setAccessible(true);
                return m.invoke(self, args);
            } catch (Throwable ignored) { }
        }
        throw new NoSuchMethodException(Arrays.toString(names));
    }
}
