/*
 * Applies one tick of ability damage from a player to a target through reflection, then may spawn
 * a summon at the target's position when that hit kills it. tick derives the damage from
 * AshbringerBehavior.currentDamage on the held item and scales it by a configured multiplier;
 * damageAbilityDirect then runs the attack with the int field field_70172_ad zeroed and the three
 * motion fields written back afterwards. A kill is judged by comparing isAlive before the hit with
 * isDeadOrDying after it. A boolean flag in the target's entity data limits summons to one per
 * target, and every step swallows its own failures.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class FrostmourneBlizzard {
    /**
     * Fallback base, used both as the default passed to currentDamage and when that call returns
     * zero or less.
     */
    private static final float FROSTMOURNE_BASE_DAMAGE = 10.0F;

    private FrostmourneBlizzard() {
    }

    /**
     * Returns silently on null arguments or non-positive scaled damage, and the outer catch keeps
     * any reflective failure from reaching the caller.
     */
    public static void tick(Object player, Object target) {
        if (player == null || target == null) {
            return;
        }
        try {
            float base = AshbringerBehavior.currentDamage(heldItem(player), player, FROSTMOURNE_BASE_DAMAGE);
            if (base <= 0.0F) {
                base = FROSTMOURNE_BASE_DAMAGE;
            }
            // Example: a currentDamage of 0 is replaced by 10, and a multiplier of 2 gives 20; a
            // multiplier of 0 gives 0, so nothing is dealt.
            float damage = base * AWAbilityDamageConfig.multFrostmourneBlizzard();
            if (damage <= 0.0F) {
                return;
            }

            // Sampled before the hit, so a target that was already dead or dying does not count as
            // a kill and cannot trigger a summon.
            boolean wasAlive = isAlive(target);
            damageAbilityDirect(player, target, damage, true);
            if (wasAlive && isDeadOrDying(target)) {
                trySummonScourgeFromBlizzard(player, target);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object heldItem(Object player) {
        try {
            // Tries func_71045_bC first, then getHeldItem; any failure yields null, which is still
            // passed on to currentDamage.
            return invoke(player, new String[]{"func_71045_bC", "getHeldItem"}, new Class<?>[0]);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Deals damage ignoring hurt-resistance frames, optionally keeping the target's motion unchanged.
    private static void damageAbilityDirect(Object attacker, Object target, float damage, boolean restoreMotion) {
        if (target == null || damage <= 0.0F) {
            return;
        }
        // The attack is skipped when the target's world has field_72995_K set to true; a world
        // that cannot be read does not stop it.
        try {
            Object world = getField(target, "field_70170_p");
            if (world != null && Boolean.TRUE.equals(getField(world, "field_72995_K"))) {
                return;
            }
        } catch (Throwable ignored) {
        }

        Object source = abilitySource(attacker);
        // Without field_70172_ad there is nothing to zero or restore, so the attack runs plainly
        // and motion is left as the attack sets it.
        if (!hasField(target, "field_70172_ad")) {
            invokeAttack(target, source, damage);
            return;
        }

        // Each read has its own catch, so a failed read leaves that value at zero, and zero is
        // what gets written back later.
        int oldHurtTime = 0;
        double oldX = 0.0D;
        double oldY = 0.0D;
        double oldZ = 0.0D;
        try {
            oldHurtTime = ((Integer) getField(target, "field_70172_ad"));
        } catch (Throwable ignored) {
        }
        try {
            oldX = ((Double) getField(target, "field_70159_w"));
        } catch (Throwable ignored) {
        }
        try {
            oldY = ((Double) getField(target, "field_70181_x"));
        } catch (Throwable ignored) {
        }
        try {
            oldZ = ((Double) getField(target, "field_70179_y"));
        } catch (Throwable ignored) {
        }

        // The attack runs with field_70172_ad at zero, and the saved value is written back even if
        // the attack throws, so the field keeps its old value after this hit.
        try {
            setField(target, "field_70172_ad", 0);
        } catch (Throwable ignored) {
        }
        try {
            invokeAttack(target, source, damage);
        } catch (Throwable ignored) {
        }
        try {
            setField(target, "field_70172_ad", oldHurtTime);
        } catch (Throwable ignored) {
        }
        // Writing back field_70159_w, field_70181_x and field_70179_y undoes any change the attack
        // made to them; tick always passes true.
        if (restoreMotion) {
            try {
                setField(target, "field_70159_w", oldX);
            } catch (Throwable ignored) {
            }
            try {
                setField(target, "field_70181_x", oldY);
            } catch (Throwable ignored) {
            }
            try {
                setField(target, "field_70179_y", oldZ);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Uses AWAbilityDamageSource.create when the attacker is an EntityPlayer; otherwise, or if
     * that fails, uses the static field_76377_j of DamageSource, and returns null if that fails
     * too.
     */
    private static Object abilitySource(Object attacker) {
        try {
            Class<?> entityPlayerClass = Class.forName("net.minecraft.entity.player.EntityPlayer");
            if (entityPlayerClass.isInstance(attacker)) {
                Class<?> sourceClass = Class.forName("com.lantafen.patch.AWAbilityDamageSource");
                return sourceClass.getMethod("create", entityPlayerClass).invoke(null, attacker);
            }
        } catch (Throwable ignored) {
        }
        try {
            return Class.forName("net.minecraft.util.DamageSource").getField("field_76377_j").get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Leans toward true: only a field_70128_L of true or a Float health at or below zero means not
     * alive, while a missing health method or a non-Float result counts as alive.
     */
    private static boolean isAlive(Object target) {
        if (target == null) {
            return false;
        }
        try {
            Object dead = getField(target, "field_70128_L");
            if (Boolean.TRUE.equals(dead)) {
                return false;
            }
        } catch (Throwable ignored) {
        }
        try {
            Object health = invoke(target, new String[]{"func_110143_aJ", "getHealth"}, new Class<?>[0]);
            if (!(health instanceof Float)) {
                return true;
            }
            return ((Float) health) > 0.0F;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Leans toward false: true only when field_70128_L is true, field_70725_aQ is a positive
     * Integer, or health is a Float at or below zero.
     */
    private static boolean isDeadOrDying(Object target) {
        if (target == null) {
            return false;
        }
        try {
            if (Boolean.TRUE.equals(getField(target, "field_70128_L"))) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Object deathTime = getField(target, "field_70725_aQ");
            if (deathTime instanceof Integer && ((Integer) deathTime) > 0) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Object health = invoke(target, new String[]{"func_110143_aJ", "getHealth"}, new Class<?>[0]);
            return health instanceof Float && ((Float) health) <= 0.0F;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void trySummonScourgeFromBlizzard(Object player, Object target) {
        try {
            Class<?> entityPlayerClass = Class.forName("net.minecraft.entity.player.EntityPlayer");
            if (!entityPlayerClass.isInstance(player)) {
                return;
            }
            // Each target may trigger a summon only once.
            if (alreadyMarked(target)) {
                return;
            }
            // The mark is written before the world checks, so a target that fails them still uses
            // up its one summon.
            markSummoned(target);

            Object world = getField(target, "field_70170_p");
            if (world == null) {
                return;
            }
            if (Boolean.TRUE.equals(getField(world, "field_72995_K"))) {
                return;
            }
            // Unboxing throws if a coordinate is missing or not a Double, and the catch below
            // turns that into no summon.
            double x = (Double) getField(target, "field_70165_t");
            double y = (Double) getField(target, "field_70163_u");
            double z = (Double) getField(target, "field_70161_v");

            Class<?> worldClass = Class.forName("net.minecraft.world.World");
            Class<?> handlerClass = Class.forName("com.lantafen.patch.FrostmourneScourgeHandler");
            // getDeclaredMethod with setAccessible lets a non-public spawnScourge be called; the
            // parameter types must match exactly or the lookup throws.
            Method spawnScourge = handlerClass.getDeclaredMethod(
                    "spawnScourge",
                    worldClass,
                    entityPlayerClass,
                    double.class,
                    double.class,
                    double.class
            );
            spawnScourge.setAccessible(true);
            spawnScourge.invoke(null, world, player, x, y, z);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the flag from the object returned by getEntityData; any failure reads as not marked,
     * so a target whose data cannot be read is never blocked.
     */
    private static boolean alreadyMarked(Object target) {
        try {
            Object data = invoke(target, new String[]{"getEntityData"}, new Class<?>[0]);
            Object value = invoke(data, new String[]{"func_74767_n", "getBoolean"}, new Class<?>[]{String.class},
                    "AWFrostmourneBlizzardSummoned");
            return Boolean.TRUE.equals(value);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Writes the flag under the same key alreadyMarked reads; failures are ignored and leave the
     * target unmarked.
     */
    private static void markSummoned(Object target) {
        try {
            Object data = invoke(target, new String[]{"getEntityData"}, new Class<?>[0]);
            invoke(data, new String[]{"func_74757_a", "setBoolean"}, new Class<?>[]{String.class, boolean.class},
                    "AWFrostmourneBlizzardSummoned", true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from the runtime class up through its superclasses, trying each name with
     * getDeclaredMethod so private and inherited methods are found; the getMethod pass then covers
     * public interface methods. Exceptions thrown by the called method come out wrapped in
     * InvocationTargetException, and NoSuchMethodException names the first alias when nothing
     * matches.
     */
    private static Object invoke(Object target, String[] names, Class<?>[] types, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = c.getDeclaredMethod(name, types);
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        for (String name : names) {
            try {
                Method method = target.getClass().getMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(names[0]);
    }

    /**
     * Same superclass walk as invoke; the final getField call throws NoSuchFieldException when
     * nothing in the chain has the name.
     */
    private static Object getField(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        Field field = target.getClass().getField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Mirrors the lookup in getField without reading the value, returning false instead of
     * throwing.
     */
    private static boolean hasField(Object target, String name) {
        if (target == null) {
            return false;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                c.getDeclaredField(name);
                return true;
            } catch (NoSuchFieldException ignored) {
            }
        }
        try {
            target.getClass().getField(name);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same lookup as getField; set throws if the value cannot be assigned to the field's type, for
     * example a Double given to an int field.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        Field field = target.getClass().getField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Calls func_70097_a or attackEntityFrom with the exact (DamageSource, float) signature; any
     * failure is swallowed, so callers cannot tell whether damage landed.
     */
    private static void invokeAttack(Object target, Object source, float damage) {
        try {
            Class<?> damageSource = Class.forName("net.minecraft.util.DamageSource");
            invoke(target, new String[]{"func_70097_a", "attackEntityFrom"}, new Class<?>[]{damageSource, float.class},
                    source, damage);
        } catch (Throwable ignored) {
        }
    }
}
