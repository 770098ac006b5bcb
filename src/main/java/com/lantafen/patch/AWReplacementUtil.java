/*
 * Static helpers shared by replacement weapon code: naming and keying entities, testing for the
 * server side, spawning reddust particles in colored patterns, applying potion, heal and damage
 * calls, and finding nearby or pointed-at living entities. Most calls are wrapped so that an
 * exception is swallowed and a neutral value such as an empty string, 0, false, null or an empty
 * list comes back. The particle helpers route through dust, which only acts on a WorldServer on
 * the server side, and the damage helpers zero the target's hurt time first so a recent hit does
 * not block the new one.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Compatibility helpers used by replacement weapon implementations.
 */
public final class AWReplacementUtil {
    private AWReplacementUtil() {}

    public static final float BASE_DAMAGE = 8.0F;

    public static String name(Entity entity) {
        // A null entity gives an empty string; if the name call throws, the identity hash as text
        // is used instead, which stays distinct per object.
        try { return entity == null ? "" : entity.func_70005_c_(); } catch (Throwable ignored) { return entity == null ? "" : String.valueOf(System.identityHashCode(entity)); }
    }

    public static String key(EntityPlayer player, EntityLivingBase target) {
        // Joins both names with ">", so different pairs with the same names share a key; a null
        // side contributes an empty string, e.g. names P and Z give "P>Z" and P with a null target
        // gives "P>".
        return name(player) + ">" + name(target);
    }

    public static boolean server(World world) {
        // True only for a non-null world whose field_72995_K flag is false.
        return world != null && !world.field_72995_K;
    }

    public static long time(World world) {
        // A null world throws inside the call and yields 0.
        try { return world.func_82737_E(); } catch (Throwable ignored) { return 0L; }
    }

    public static void dust(World world, String name, double x, double y, double z, int count, double ox, double oy, double oz, double speed) {
        if (!server(world)) return;
        try {
            // Worlds that are not a WorldServer are ignored without error.
            if (world instanceof WorldServer) ((WorldServer) world).func_147487_a(name, x, y, z, count, ox, oy, oz, speed);
        } catch (Throwable ignored) { }
    }

    public static void redDust(World world, double x, double y, double z, double r, double g, double b) {
        // The colour is passed through the offset fields with a count of 0.
        dust(world, "reddust", x, y, z, 0, r, g, b, 1.0D);
    }

    public static void burstDust(World world, EntityLivingBase target, double r, double g, double b, int count, double spread) {
        if (!server(world) || target == null) return;
        // Falls back to a fresh Random when the world's own is null.
        Random rand = world.field_73012_v == null ? new Random() : world.field_73012_v;
        double cx = target.field_70165_t;
        // Centre y is the target's y plus half of field_70131_O.
        double cy = target.field_70163_u + target.field_70131_O * 0.5D;
        double cz = target.field_70161_v;
        for (int i = 0; i < count; i++) {
            double px = cx + (rand.nextDouble() - 0.5D) * spread;
            // Vertical scatter spans field_70131_O but never less than 1, while x and z scatter
            // span spread, all centred on the target; e.g. spread 2 gives x and z offsets in [-1,
            // 1).
            double py = cy + (rand.nextDouble() - 0.5D) * Math.max(1.0D, target.field_70131_O);
            double pz = cz + (rand.nextDouble() - 0.5D) * spread;
            redDust(world, px, py, pz, r, g, b);
        }
    }

    public static void skyBlueFeetTrail(World world, EntityPlayer player) {
        if (!server(world) || player == null) return;
        Random rand = world.field_73012_v == null ? new Random() : world.field_73012_v;
        // Two particles per call, within 0.4 of the player on x and z and 0.05 to 0.17 above its
        // y.
        for (int i = 0; i < 2; i++) {
            double px = player.field_70165_t + (rand.nextDouble() - 0.5D) * 0.8D;
            double py = player.field_70163_u + 0.05D + rand.nextDouble() * 0.12D;
            double pz = player.field_70161_v + (rand.nextDouble() - 0.5D) * 0.8D;
            redDust(world, px, py, pz, 0.35D, 0.95D, 1.0D);
        }
    }

    public static void yellowTrail(World world, EntityPlayer player, boolean spin) {
        if (!server(world) || player == null) return;
        Random rand = world.field_73012_v == null ? new Random() : world.field_73012_v;
        for (int i = 0; i < 3; i++) {
            double px = player.field_70165_t + (rand.nextDouble() - 0.5D) * 0.85D;
            double py = player.field_70163_u + 0.75D + rand.nextDouble() * 0.9D;
            double pz = player.field_70161_v + (rand.nextDouble() - 0.5D) * 0.85D;
            redDust(world, px, py, pz, 1.0D, 0.92D, 0.20D);
        }
        // The ring is drawn on every third value of field_70173_aa and its base angle grows 0.65
        // radians per unit, so successive rings appear rotated. Six points sit 60 degrees apart at
        // radius 1, at heights 0.4, 0.85 and 1.3 above y, repeating for i from 3 to 5.
        if (spin && player.field_70173_aa % 3 == 0) {
            double base = player.field_70173_aa * 0.65D;
            for (int i = 0; i < 6; i++) {
                double a = base + (Math.PI * 2.0D * i / 6.0D);
                double px = player.field_70165_t + Math.cos(a) * 1.0D;
                double py = player.field_70163_u + 0.4D + (i % 3) * 0.45D;
                double pz = player.field_70161_v + Math.sin(a) * 1.0D;
                redDust(world, px, py, pz, 1.0D, 0.96D, 0.35D);
            }
        }
    }

    public static void applySlowness(EntityLivingBase target, int ticks, int amplifier) {
        try { target.func_70690_d(new PotionEffect(2, ticks, amplifier)); } catch (Throwable ignored) { }
    }

    public static void removeSlowness(EntityLivingBase target) {
        try { target.func_82170_o(2); } catch (Throwable ignored) { }
    }

    public static void heal(EntityLivingBase entity, float amount) {
        // Only heals an entity whose func_110143_aJ result is above 0; a null entity throws and is
        // ignored.
        try { if (entity.func_110143_aJ() > 0.0F) entity.func_70691_i(amount); } catch (Throwable ignored) { }
    }

    public static boolean undead(EntityLivingBase target) {
        if (target == null) return false;
        try {
            Object type = target.func_70668_bt();
            String s = type == null ? "" : String.valueOf(type).toLowerCase();
            if (s.contains("undead")) return true;
        } catch (Throwable ignored) { }
        // Class-name matching is by substring, so any class whose name contains zombie, skeleton
        // or wither counts, whatever the type check said.
        String cls = target.getClass().getName().toLowerCase();
        return cls.contains("zombie") || cls.contains("skeleton") || cls.contains("wither") || cls.contains("pigzombie");
    }

    public static boolean isVanillaCrit(EntityPlayer player) {
        try {
            // Looks the public field up on Entity and reads it from the player; true when it is
            // above 0, false if the field cannot be found or read.
            Field f = Entity.class.getField("field_70143_R");
            return f.getFloat(player) > 0.0F;
        } catch (Throwable ignored) { return false; }
    }

    public static void damageNoIframe(EntityPlayer attacker, EntityLivingBase target, float damage) {
        if (attacker == null || target == null || damage <= 0.0F) return;
        // The saved hurt time is put back in finally, so the hit bypasses it without changing the
        // target's state for later hits.
        int old = target.field_70172_ad;
        try {
            target.field_70172_ad = 0;
            target.func_70097_a(DamageSource.func_76365_a(attacker), damage);
        } catch (Throwable ignored) {
        } finally {
            target.field_70172_ad = old;
        }
    }

    /**
     * Unlike damageNoIframe, the hurt time is not restored but set to 10 afterwards, even when the
     * damage call throws.
     */
    public static void damageNoIframeSetHalf(EntityPlayer attacker, EntityLivingBase target, float damage) {
        if (attacker == null || target == null || damage <= 0.0F) return;
        try {
            target.field_70172_ad = 0;
            target.func_70097_a(DamageSource.func_76365_a(attacker), damage);
        } catch (Throwable ignored) { }
        try { target.field_70172_ad = 10; } catch (Throwable ignored) { }
    }

    /**
     * Returns true when the current call stack passes through AWWeaponEventHandler.attack.
     */
    public static boolean calledFromAWEventAttack() {
        // Scans every frame of the current thread's stack trace, so the cost grows with stack
        // depth; any failure counts as not called from there.
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                if ("com.lantafen.patch.AWWeaponEventHandler".equals(stack[i].getClassName())
                    && "attack".equals(stack[i].getMethodName())) return true;
            }
        } catch (Throwable ignored) { }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static java.util.List nearbyLiving(World world, double x, double y, double z, double horizontal, double vertical) {
        try {
            // The box is centred on the point, reaching horizontal each way on x and z and
            // vertical each way on y; e.g. horizontal 3 and vertical 1 at (0, 64, 0) spans (-3,
            // 63, -3) to (3, 65, 3).
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - horizontal, y - vertical, z - horizontal,
                                                           x + horizontal, y + vertical, z + horizontal);
            return world.func_72872_a(EntityLivingBase.class, box);
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }

    public static EntityLivingBase getAttackTarget(EntityLivingBase entity) {
        try {
            // getMethod sees only public methods, so a method that isn't public gives null, as
            // does a result that isn't a living entity.
            Object target = entity.getClass().getMethod("func_70638_az").invoke(entity);
            return target instanceof EntityLivingBase ? (EntityLivingBase) target : null;
        } catch (Throwable ignored) { return null; }
    }

    public static EntityLivingBase pointedLiving(EntityPlayer player, double range) {
        if (player == null || player.field_70170_p == null) return null;
        // The search box is centred 1 above the player's y and spans range on every axis; the loop
        // below then measures only horizontal distance.
        java.util.List found = nearbyLiving(player.field_70170_p, player.field_70165_t, player.field_70163_u + 1.0D, player.field_70161_v, range, range);
        double yaw = Math.toRadians(player.field_70177_z);
        // Forward unit vector from the yaw: 0 degrees points to +z and 90 degrees to -x.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        EntityLivingBase best = null;
        double bestDot = -1.0D;
        for (Object o : found) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) o;
            if (target == player || target.field_70128_L) continue;
            double dx = target.field_70165_t - player.field_70165_t;
            double dz = target.field_70161_v - player.field_70161_v;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Targets under 0.001 away horizontally are skipped so the division below never uses
            // zero, and anything beyond range is dropped, trimming the square box to a circle.
            if (dist < 0.001D || dist > range) continue;
            dx /= dist; dz /= dist;
            double dot = dx * fx + dz * fz;
            // For unit vectors the dot product is the cosine of the angle between them, so only
            // targets within about 8.1 degrees of straight ahead qualify, and among them the most
            // aligned wins.
            if (dot > 0.99D && dot > bestDot) { best = target; bestDot = dot; }
        }
        return best;
    }

    public static void realLightning(World world, double x, double y, double z) {
        if (!server(world)) return;
        // Adds a new bolt entity through func_72942_c only on the server; exceptions are dropped.
        try { world.func_72942_c(new EntityLightningBolt(world, x, y, z)); } catch (Throwable ignored) { }
    }
}
