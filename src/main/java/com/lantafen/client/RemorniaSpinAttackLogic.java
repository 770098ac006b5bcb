/*
 * Runs the server-side spin attack for wearers of the Remornia chest, reaching into
 * RemorniaAnimationHooks by reflection for its private helpers and its static ATTACKS map. A hit
 * dealt or received records the other entity in MEMORY and starts the slash. tickDamage looks up
 * the wearer's attack and, once that attack is between 1200 and 2400 ms old, runs dealSpinDamage a
 * single time, guarded by damageDone. dealSpinDamage strikes living entities within distance 6
 * that are hostile, are targeting the wearer, or were remembered in the last 30 seconds. Each hit
 * wears the chest by one point, and a kill gives a small repair. Almost every step catches all
 * throwables and returns quietly.
 */
package com.lantafen.client;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemorniaSpinAttackLogic {

    /**
     * How long a remembered target stays eligible after its last recorded contact: 30000 ms, or 30
     * seconds.
     */
    private static final long MEMORY_MS = 30000L;
    private static final double RADIUS = 6.0D;
    /**
     * Squared, so dealSpinDamage can compare squared distances against 36 without taking a square
     * root.
     */
    private static final double RADIUS_SQ = RADIUS * RADIUS;
    /**
     * Keyed by the string from RemorniaAnimationHooks.key for each player. Each inner map goes
     * from an entity id to its expiry time in epoch milliseconds. Both levels are
     * ConcurrentHashMap.
     */
    private static final Map<String, Map<Integer, Long>> MEMORY = new ConcurrentHashMap<String, Map<Integer, Long>>();

    public static void onHit(Object evt, Object target, Object actor, String side, boolean server) {
        try {
            // Acts only on the server path and only when the actor wears the chest. evt and side
            // are not read.
            if (!server || actor == null || target == null) return;
            if (!hasChest(actor)) return;
            remember(actor, target);
            start(actor, target);
        } catch (Throwable ignored) {}
    }

    public static void onDefendedHit(Object player, Object attacker) {
        try {
            if (player == null || attacker == null) return;
            if (!hasChest(player)) return;
            // Remembering the attacker keeps it a valid spin target for 30 s, even if it is not
            // hostile.
            remember(player, attacker);
            start(player, attacker);
        } catch (Throwable ignored) {}
    }

    public static void tickDamage(Object player) {
        try {
            // isRemoteWorld returns false when its reflective call fails, so such a player is
            // handled as server-side.
            if (player == null || isRemoteWorld(player)) return;

            invokePrivateVoid("clearRemorniaGhostAttack", new Class[] { Object.class }, new Object[] { player });

            // Sneaking while wearing the chest starts the animation again, with no target, on
            // every tick.
            if (hasChest(player) && isSneaking(player)) start(player, null);

            // Expired memory entries are purged on every tick before any damage is considered.
            cleanup(player);
            String key = key(player);
            Object attacks = getStaticField("ATTACKS");
            Map map = attacks instanceof Map ? (Map) attacks : null;
            if (map == null) return;
            Object atk = map.get(key);
            if (atk == null) return;

            long start = getLongField(atk, "start");
            // Example: with start 10000 and now 11500, age is 1500. That is past 1200, so damage
            // fires if it has not fired yet. At an age of 2400 or more, or a negative age from the
            // clock going backwards, the attack entry is removed.
            long age = System.currentTimeMillis() - start;
            if (age < 0L || age >= 2400L) {
                map.remove(key);
                return;
            }
            // damageDone is set before damage is dealt, which keeps it to one round per attack
            // even if the damage pass fails partway.
            if (getBooleanField(atk, "damageDone") || age < 1200L) return;
            setBooleanField(atk, "damageDone", true);
            dealSpinDamage(player, getFieldAny(atk, "specialTarget"));
        } catch (Throwable ignored) {}
    }

    public static void dealSpinDamage(Object player, Object specialTarget) {
        try {
            Object world = getFieldAny(player, "field_70170_p");
            if (world == null) return;
            // This is null when the armor slot holds no Remornia item. Durability steps are then
            // skipped, but targets still take damage.
            Object chest = getRemorniaChestStack(player);

            double px = getDoubleField(player, "field_70165_t");
            double py = getDoubleField(player, "field_70163_u");
            double pz = getDoubleField(player, "field_70161_v");

            // The box reaches 6 horizontally and 4 vertically, and the distance check below trims
            // it further. Example: an entity 5 above the player is outside the box. One at offset
            // (5, 0, 5) is inside the box but about 7.07 away, so it is rejected.
            Object box = makeAABB(px - RADIUS, py - 4.0D, pz - RADIUS, px + RADIUS, py + 4.0D, pz + RADIUS);
            List living = getLivingInBox(world, box);
            if (living == null) return;

            // The set compares by identity, so an entity listed twice is damaged only once,
            // whatever its equals method does.
            Set hit = Collections.newSetFromMap(new IdentityHashMap());
            for (Object e : living) {
                if (e == null || sameEntity(e, player)) continue;
                double dx = getDoubleField(e, "field_70165_t") - px;
                double dy = getDoubleField(e, "field_70163_u") - py;
                double dz = getDoubleField(e, "field_70161_v") - pz;
                // Offsets are measured between the position fields of the entity and the player,
                // so the check is a sphere of radius 6 centred on the player.
                if (dx * dx + dy * dy + dz * dz > RADIUS_SQ) continue;
                if (!isValidTarget(player, e)) continue;
                if (!hit.add(e)) continue;

                // Health is read before the hit, so a kill counts only if the entity was alive
                // beforehand. getHealth reports 1 when health cannot be read.
                float before = getHealth(e);
                damage(player, e);
                if (chest != null) damageStack(chest, 1, player);
                // With percent 0, repairPercent still removes 1 point of damage, because its step
                // is never below 1.
                if (before > 0.0f && isDeadOrZero(e) && chest != null) repairPercent(chest, 0);
                // Remembering each hit entity renews its 30 s eligibility.
                remember(player, e);
            }
        } catch (Throwable ignored) {}
    }

    public static void remember(Object player, Object target) {
        try {
            // Null entities and the player itself are ignored. Entities whose id cannot be read
            // are never stored.
            if (player == null || target == null || sameEntity(player, target)) return;
            String key = key(player);
            int id = entityId(target);
            if (id == Integer.MIN_VALUE) return;
            Map map = MEMORY.get(key);
            if (map == null) {
                map = new ConcurrentHashMap();
                MEMORY.put(key, map);
            }
            // Stores the expiry time, now plus 30000, replacing any earlier expiry for the same
            // id.
            map.put(Integer.valueOf(id), Long.valueOf(System.currentTimeMillis() + MEMORY_MS));
        } catch (Throwable ignored) {}
    }

    /**
     * Checks in order: hostile, then targeting the player, then remembered. Any failure along the
     * way counts as not a valid target.
     */
    private static boolean isValidTarget(Object player, Object target) {
        try {
            if (isHostile(target)) return true;
            if (isTargeting(target, player)) return true;
            if (isRemembered(player, target)) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    private static boolean isRemembered(Object player, Object target) {
        try {
            // Purging first means an expired entry never counts, even if tickDamage has not run
            // since it expired.
            cleanup(player);
            Map map = MEMORY.get(key(player));
            if (map == null) return false;
            int id = entityId(target);
            return id != Integer.MIN_VALUE && map.containsKey(Integer.valueOf(id));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void cleanup(Object player) {
        try {
            Map map = MEMORY.get(key(player));
            if (map == null) return;
            long now = System.currentTimeMillis();
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Entries that expire before now are removed. One expiring exactly at now survives
                // this pass.
                if (((Long) entry.getValue()).longValue() < now) it.remove();
            }
        } catch (Throwable ignored) {}
    }

    private static boolean hasChest(Object player) throws Exception {
        // A null or non-Boolean result throws, and callers treat that as failure through their
        // catch blocks.
        Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
        Method m = c.getMethod("hasRemorniaChestPublic", new Class[] { Object.class });
        Object r = m.invoke(null, new Object[] { player });
        return ((Boolean) r).booleanValue();
    }

    /**
     * The broadcast comes first, so if broadcastSlash throws, startAnimation is not called and the
     * exception reaches the caller's catch.
     */
    private static void start(Object player, Object target) throws Exception {
        RemorniaPacketBridge.broadcastSlash(player, target);
        Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
        Method m = c.getDeclaredMethod("startAnimation", new Class[] { Object.class, Object.class });
        m.setAccessible(true);
        m.invoke(null, new Object[] { player, target });
    }

    private static void damage(Object player, Object target) throws Exception {
        // The dust effect is sent before the damage call. If it throws, damageEntity is skipped
        // for that entity and the rest of the loop is abandoned.
        RemorniaPacketBridge.slashHitDust(player, target);
        Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
        Method m = c.getDeclaredMethod("damageEntity", new Class[] { Object.class, Object.class });
        m.setAccessible(true);
        m.invoke(null, new Object[] { player, target });
    }

    private static boolean isHostile(Object target) {
        try {
            Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
            Method m = c.getDeclaredMethod("isHostileMob", new Class[] { Object.class });
            m.setAccessible(true);
            return ((Boolean) m.invoke(null, new Object[] { target })).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean sameEntity(Object a, Object b) {
        try {
            Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
            Method m = c.getDeclaredMethod("sameEntity", new Class[] { Object.class, Object.class });
            m.setAccessible(true);
            return ((Boolean) m.invoke(null, new Object[] { a, b })).booleanValue();
        } catch (Throwable ignored) {
            // When the helper cannot be called, this falls back to comparing references.
            return a == b;
        }
    }

    private static Object makeAABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) throws Exception {
        Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
        Method m = c.getDeclaredMethod("makeAABB", new Class[] { double.class, double.class, double.class, double.class, double.class, double.class });
        m.setAccessible(true);
        return m.invoke(null, new Object[] { minX, minY, minZ, maxX, maxY, maxZ });
    }

    private static boolean isRemoteWorld(Object player) {
        try {
            Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
            Method m = c.getDeclaredMethod("isRemoteWorld", new Class[] { Object.class });
            m.setAccessible(true);
            return ((Boolean) m.invoke(null, new Object[] { player })).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String key(Object player) throws Exception {
        Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
        Method m = c.getDeclaredMethod("key", new Class[] { Object.class });
        m.setAccessible(true);
        return String.valueOf(m.invoke(null, new Object[] { player }));
    }

    /**
     * The name func_72872_a is tried first, then getEntitiesWithinAABB, both looked up with
     * getMethod using parameters (Class, AxisAlignedBB). Only a failure of the second attempt
     * propagates.
     */
    private static List getLivingInBox(Object world, Object box) throws Exception {
        Class one = Class.forName("net.minecraft.entity.EntityLivingBase");
        Class two = Class.forName("net.minecraft.util.AxisAlignedBB");
        try {
            Method m = world.getClass().getMethod("func_72872_a", new Class[] { Class.class, two });
            return (List) m.invoke(world, new Object[] { one, box });
        } catch (Throwable ignored) {}
        Method m2 = world.getClass().getMethod("getEntitiesWithinAABB", new Class[] { Class.class, two });
        return (List) m2.invoke(world, new Object[] { one, box });
    }

    private static boolean isTargeting(Object entity, Object target) {
        Object at = null;
        // Tries getAttackTarget, then func_70638_az. An entity that has neither method is never
        // counted as targeting.
        try { at = entity.getClass().getMethod("getAttackTarget", new Class[0]).invoke(entity, new Object[0]); } catch (Throwable ignored) {}
        if (at == null) {
            try { at = entity.getClass().getMethod("func_70638_az", new Class[0]).invoke(entity, new Object[0]); } catch (Throwable ignored) {}
        }
        return at != null && sameEntity(at, target);
    }

    private static boolean isSneaking(Object player) {
        try {
            Object r = player.getClass().getMethod("isSneaking", new Class[0]).invoke(player, new Object[0]);
            return ((Boolean) r).booleanValue();
        } catch (Throwable ignored) {}
        try {
            Object r = player.getClass().getMethod("func_70093_af", new Class[0]).invoke(player, new Object[0]);
            return ((Boolean) r).booleanValue();
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Tries two method names, then the field field_70157_k. Integer.MIN_VALUE marks an id that
     * could not be read, and callers skip such entities.
     */
    private static int entityId(Object target) {
        try {
            Object v = target.getClass().getMethod("getEntityId", new Class[0]).invoke(target, new Object[0]);
            return ((Integer) v).intValue();
        } catch (Throwable ignored) {}
        try {
            Object v = target.getClass().getMethod("func_145782_y", new Class[0]).invoke(target, new Object[0]);
            return ((Integer) v).intValue();
        } catch (Throwable ignored) {}
        try {
            Object v = getFieldAny(target, "field_70157_k");
            return ((Integer) v).intValue();
        } catch (Throwable ignored) {}
        return Integer.MIN_VALUE;
    }

    private static Object getStaticField(String name) throws Exception {
        Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Walks up the superclasses until one declares the field, throwing NoSuchFieldException if
     * none does. A stored value of another boxed type makes the typed getters below throw
     * ClassCastException.
     */
    private static Object getFieldAny(Object obj, String name) throws Exception {
        Field f = null;
        Class c = obj.getClass();
        while (c != null) {
            try {
                f = c.getDeclaredField(name);
                break;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        if (f == null) throw new NoSuchFieldException(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    private static double getDoubleField(Object obj, String name) throws Exception {
        return ((Double) getFieldAny(obj, name)).doubleValue();
    }

    private static long getLongField(Object obj, String name) throws Exception {
        return ((Long) getFieldAny(obj, name)).longValue();
    }

    private static boolean getBooleanField(Object obj, String name) throws Exception {
        return ((Boolean) getFieldAny(obj, name)).booleanValue();
    }

    private static void setBooleanField(Object obj, String name, boolean value) throws Exception {
        // The lookup uses the runtime class's own declared fields only and does not walk
        // superclasses.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setBoolean(obj, value);
    }

    private static void invokePrivateVoid(String name, Class[] types, Object[] args) throws Exception {
        Class c = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(null, args);
    }

    /**
     * Reads the inventory and its armor array by field name and takes index 2. Any failure, or a
     * non-Remornia item in that slot, yields null.
     */
    private static Object getRemorniaChestStack(Object player) {
        try {
            Object inv = getFieldAny(player, "field_71071_by");
            Object armor = getFieldAny(inv, "field_70460_b");
            Object stack = Array.get(armor, 2);
            return isRemorniaStack(stack) ? stack : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isRemorniaStack(Object stack) {
        try {
            if (stack == null) return false;
            Object item = stack.getClass().getMethod("func_77973_b", new Class[0]).invoke(stack, new Object[0]);
            Object name = item.getClass().getMethod("func_77658_a", new Class[0]).invoke(item, new Object[0]);
            // The match is a substring test for "Remornia" in the value returned by func_77658_a.
            return name != null && String.valueOf(name).indexOf("Remornia") >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void damageStack(Object stack, int amount, Object player) {
        try {
            // Calls func_77972_a with the amount and the player as the EntityLivingBase argument.
            // Failures are ignored.
            stack.getClass()
                .getMethod("func_77972_a", new Class[] { int.class, Class.forName("net.minecraft.entity.EntityLivingBase") })
                .invoke(stack, new Object[] { Integer.valueOf(amount), player });
        } catch (Throwable ignored) {}
    }

    private static float getHealth(Object entity) {
        try {
            Object v = entity.getClass().getMethod("func_110143_aJ", new Class[0]).invoke(entity, new Object[0]);
            return ((Float) v).floatValue();
        } catch (Throwable ignored) {}
        // Health that cannot be read is reported as 1, so the entity counts as alive before a hit.
        return 1.0f;
    }

    private static boolean isDeadOrZero(Object entity) {
        try {
            Object dead = getFieldAny(entity, "field_70128_L");
            if (dead instanceof Boolean && ((Boolean) dead).booleanValue()) return true;
        } catch (Throwable ignored) {}
        // When the field_70128_L flag is unset or cannot be read, this falls back to checking for
        // health at or below zero.
        return getHealth(entity) <= 0.0f;
    }

    private static int getItemDamage(Object stack) {
        try {
            Object v = stack.getClass().getMethod("func_77952_i", new Class[0]).invoke(stack, new Object[0]);
            return ((Integer) v).intValue();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int getMaxDamage(Object stack) {
        try {
            Object v = stack.getClass().getMethod("func_77958_k", new Class[0]).invoke(stack, new Object[0]);
            return ((Integer) v).intValue();
        } catch (Throwable ignored) {
            // When the maximum cannot be read, 2500 is used.
            return 2500;
        }
    }

    private static void setItemDamage(Object stack, int dmg) {
        try {
            stack.getClass().getMethod("func_77964_b", new Class[] { int.class }).invoke(stack, new Object[] { Integer.valueOf(dmg) });
        } catch (Throwable ignored) {}
    }

    private static void repairPercent(Object chest, int percent) {
        try {
            // The step is percent of the maximum, floored by integer division, and never below 1.
            // With max 2500, percent 0 gives a step of 1 and percent 10 gives 250. A current
            // damage of 100 minus 250 is then clamped to 0.
            int max = Math.max(1, (getMaxDamage(chest) * percent) / 100);
            int next = getItemDamage(chest) - max;
            if (next < 0) next = 0;
            setItemDamage(chest, next);
        } catch (Throwable ignored) {}
    }
}
