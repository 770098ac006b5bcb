/*
 * Computes damage for direct and area hits from the attacker's held item, applies it to the target
 * and then pushes the target away. dealDirect and dealAoe multiply weaponDamage by a multiplier
 * from AWAbilityDamageConfig and pass the result to damageAbility. damageAbility skips client
 * worlds, builds a damage source and calls the target's func_70097_a by reflection. Knockback is
 * added only when that call reports success. All entity access goes through getField, setField and
 * invoke, which look up names given as strings along the class hierarchy. The public methods catch
 * Throwable and return false instead of throwing.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AWStarryNightDamageFix {
    /**
     * Fallback damage, used when the weapon lookup fails or gives a non-positive value; it is also
     * passed to currentDamage as its third argument.
     */
    private static final float STARRY_BASE_DAMAGE = 8.0F;

    private AWStarryNightDamageFix() {
    }

    private static float weaponDamage(Object attacker) {
        try {
            // A result of 0 or below, NaN, or any exception falls back to 8, so weaponDamage is
            // always positive.
            float dmg = AshbringerBehavior.currentDamage(heldItem(attacker), attacker, STARRY_BASE_DAMAGE);
            return dmg > 0.0F ? dmg : STARRY_BASE_DAMAGE;
        } catch (Throwable t) {
        }
        return STARRY_BASE_DAMAGE;
    }

    /**
     * The damage is weaponDamage times the main multiplier; for example, 10 × 1.5 gives 15. A
     * multiplier of 0 or less turns the hit off and returns false.
     */
    public static boolean dealDirect(Object target, Object attacker, float baseDone) {
        try {
            float dmg = weaponDamage(attacker) * AWAbilityDamageConfig.multStarryNightProjectileMain();
            if (dmg <= 0.0F) {
                return false;
            }

            boolean ok = damageAbility(target, attacker, dmg);
            if (ok) {
                // The push follows the attacker's look direction with a horizontal force of 0.42
                // and raises vertical motion to at least 0.08.
                applyProjectileKnockback(target, attacker, 0.42D, 0.08D);
            }
            return ok;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * baseDone chooses the multiplier: 4 or more selects the on-hit explosion value, anything
     * lower selects the projectile explosion value. The same threshold sets the push strength in
     * applyExplosionKnockback.
     */
    public static boolean dealAoe(Object target, Object attacker, float baseDone) {
        try {
            float mul = baseDone >= 4.0F
                ? AWAbilityDamageConfig.multStarryNightOnHitExplosion()
                : AWAbilityDamageConfig.multStarryNightProjectileExplosion();
            float dmg = weaponDamage(attacker) * mul;
            if (dmg <= 0.0F) {
                return false;
            }

            boolean ok = damageAbility(target, attacker, dmg);
            if (ok) {
                applyExplosionKnockback(target, attacker, baseDone);
            }
            return ok;
        } catch (Throwable t) {
        }
        return false;
    }

    private static boolean damageAbility(Object target, Object attacker, float damage) {
        // A null target or non-positive damage is rejected before any reflection is done.
        if (target == null || damage <= 0.0F) {
            return false;
        }
        // Damage is only applied on the server side.
        try {
            Object world = getField(target, "field_70170_p");
            // A missing world or a failed read does not block damage; only a flag equal to TRUE
            // does.
            if (world != null && Boolean.TRUE.equals(getField(world, "field_72995_K"))) {
                return false;
            }
        } catch (Throwable t) {
        }

        Object source = abilitySource(attacker);
        if (source == null) {
            return false;
        }
        return invokeAttack(target, source, damage);
    }

    /**
     * Players get a source from AWAbilityDamageSource.create, looked up by reflection. If that
     * fails, or the attacker is some other entity, an EntityDamageSource named "AW_Ability_Dmg" is
     * built. A null or non-entity attacker gives null, which makes damageAbility return false.
     */
    private static Object abilitySource(Object attacker) {
        try {
            Class epCls = Class.forName("net.minecraft.entity.player.EntityPlayer");
            if (attacker != null && epCls.isInstance(attacker)) {
                Class sourceCls = Class.forName("com.lantafen.patch.AWAbilityDamageSource");
                Method m = sourceCls.getMethod("create", epCls);
                return m.invoke(null, attacker);
            }
        } catch (Throwable ignored) {
        }

        try {
            Class entityCls = Class.forName("net.minecraft.entity.Entity");
            if (attacker == null || !entityCls.isInstance(attacker)) {
                return null;
            }
            Class sourceCls = Class.forName("net.minecraft.util.EntityDamageSource");
            java.lang.reflect.Constructor ctor = sourceCls.getConstructor(new Class<?>[]{String.class, entityCls});
            return ctor.newInstance(new Object[]{"AW_Ability_Dmg", attacker});
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The direction is the horizontal part of the attacker's look vector. Without one it is the
     * offset from attacker to target. With neither it stays zero, so addKnock does nothing.
     */
    private static void applyProjectileKnockback(Object target, Object attacker, double horizontalForce, double upForce) {
        try {
            if (target == null) {
                return;
            }
            double dx = 0.0D;
            double dz = 0.0D;
            Object look = null;
            try {
                look = invoke(attacker, new String[]{"func_70040_Z", "getLookVec"}, new Class<?>[0], new Object[0]);
            } catch (Throwable ignored) {
            }
            if (look != null) {
                dx = ((Double) getField(look, "field_72450_a")).doubleValue();
                dz = ((Double) getField(look, "field_72449_c")).doubleValue();
            } else if (attacker != null) {
                dx = ((Double) getField(target, "field_70165_t")).doubleValue() - ((Double) getField(attacker, "field_70165_t")).doubleValue();
                dz = ((Double) getField(target, "field_70161_v")).doubleValue() - ((Double) getField(attacker, "field_70161_v")).doubleValue();
            }
            addKnock(target, dx, dz, horizontalForce, upForce);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Pushes the target sideways, away from the attacker's line of sight, falling back to straight
     * away from the attacker.
     */
    private static void applyExplosionKnockback(Object target, Object attacker, float baseDone) {
        try {
            if (target == null) {
                return;
            }
            double tx = ((Double) getField(target, "field_70165_t")).doubleValue();
            double tz = ((Double) getField(target, "field_70161_v")).doubleValue();
            double dx = 0.0D;
            double dz = 0.0D;
            boolean perpendicularOk = false;
            if (attacker != null) {
                try {
                    // Push away from the attacker's line of sight.
                    Object look = invoke(attacker, new String[]{"func_70040_Z", "getLookVec"}, new Class<?>[0], new Object[0]);
                    double ex = ((Double) getField(attacker, "field_70165_t")).doubleValue();
                    double ey = ((Double) getField(attacker, "field_70163_u")).doubleValue() + 1.0D;
                    double ez = ((Double) getField(attacker, "field_70161_v")).doubleValue();
                    double lx = ((Double) getField(look, "field_72450_a")).doubleValue();
                    double ly = ((Double) getField(look, "field_72448_b")).doubleValue();
                    double lz = ((Double) getField(look, "field_72449_c")).doubleValue();
                    // The target is taken at its position plus 0.5 and the attacker's eye at its
                    // position plus 1. t is the dot product with the look vector, clamped at 0 so
                    // that targets behind the attacker measure from the eye. Example: attacker at
                    // x=0, z=0 looking along +x, target at x=5, z=2. Then t=5, the nearest point
                    // is (5, 0) and the push is along +z.
                    double vx = tx - ex;
                    double vy = ((Double) getField(target, "field_70163_u")).doubleValue() + 0.5D - ey;
                    double vz = tz - ez;
                    double t = vx * lx + vy * ly + vz * lz;
                    if (t < 0.0D) {
                        t = 0.0D;
                    }
                    double px = ex + lx * t;
                    double pz = ez + lz * t;
                    dx = tx - px;
                    dz = tz - pz;
                    perpendicularOk = true;
                } catch (Throwable ignored) {
                }
            }
            // A failed projection, or a target within 0.01 of the line (0.0001 squared), falls
            // back to pushing straight away from the attacker.
            if (!perpendicularOk || (dx * dx + dz * dz) < 0.0001D) {
                if (attacker != null) {
                    dx = tx - ((Double) getField(attacker, "field_70165_t")).doubleValue();
                    dz = tz - ((Double) getField(attacker, "field_70161_v")).doubleValue();
                }
            }
            // Area hits with baseDone of 4 or more push at 0.45 and others at 0.35; vertical
            // motion is raised to at least 0.1.
            double horizontal = baseDone >= 4.0F ? 0.45D : 0.35D;
            addKnock(target, dx, dz, horizontal, 0.1D);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Normalizes (dx, dz) so the force alone sets the push size, adds it to mx and mz, and raises
     * my to upForce without lowering a larger value. Example: dx=3, dz=4 and force 0.45 give len
     * 5, adding 0.27 and 0.36.
     */
    private static void addKnock(Object target, double dx, double dz, double horizontalForce, double upForce) throws Exception {
        double len = Math.sqrt(dx * dx + dz * dz);
        // A zero direction leaves motion unchanged and avoids dividing by zero.
        if (len < 0.0001D) {
            return;
        }
        dx /= len;
        dz /= len;
        double mx = ((Double) getField(target, "field_70159_w")).doubleValue();
        double my = ((Double) getField(target, "field_70181_x")).doubleValue();
        double mz = ((Double) getField(target, "field_70179_y")).doubleValue();
        setField(target, "field_70159_w", mx + dx * horizontalForce);
        setField(target, "field_70181_x", Math.max(my, upForce));
        setField(target, "field_70179_y", mz + dz * horizontalForce);
    }

    private static Object heldItem(Object entity) {
        if (entity == null) {
            return null;
        }
        try {
            // Tries each name in turn on the entity's class chain; null is returned if none works.
            return invoke(entity, new String[]{"func_71045_bC", "getHeldItem", "func_70694_bm"}, new Class<?>[0], new Object[0]);
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean invokeAttack(Object target, Object source, float damage) {
        if (target == null || source == null) {
            return false;
        }
        try {
            Class dsCls = Class.forName("net.minecraft.util.DamageSource");
            Method m = target.getClass().getMethod("func_70097_a", new Class<?>[]{dsCls, Float.TYPE});
            Object ok = m.invoke(target, new Object[]{source, Float.valueOf(damage)});
            // A non-Boolean result, including null, counts as success; false suppresses the
            // knockback in the callers.
            return !(ok instanceof Boolean) || ((Boolean) ok).booleanValue();
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static Object getField(Object target, String name) throws Exception {
        // Throws NoSuchFieldException if no class in the chain declares the name, and a null
        // target throws too; callers catch both.
        Field f = findField(target.getClass(), name);
        return f.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = findField(target.getClass(), name);
        f.set(target, value);
    }

    /**
     * Walks from the runtime class up to Object and returns the first declared match, made
     * accessible so that private fields in superclasses can be read.
     */
    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        Class<?> c = cls;
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * For each name in order, searches the class chain for a declared method with exactly these
     * parameter types. An exception thrown by the called method is caught like a lookup failure,
     * and the search goes on up the chain and through later names. If nothing succeeds, the last
     * Exception is rethrown. NoSuchMethodException is thrown instead when the last failure was an
     * Error or names is empty.
     */
    private static Object invoke(Object target, String[] names, Class<?>[] paramTypes, Object[] args) throws Exception {
        Throwable last = null;
        for (String name : names) {
            Class<?> c = target.getClass();
            while (c != null) {
                try {
                    Method m = c.getDeclaredMethod(name, paramTypes);
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (Throwable t) {
                    last = t;
                    c = c.getSuperclass();
                }
            }
        }
        if (last instanceof Exception) {
            throw (Exception) last;
        }
        throw new NoSuchMethodException(names.length > 0 ? names[0] : "");
    }
}
