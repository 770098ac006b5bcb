/*
 * Adds on-hit enchantment effects when the animation hooks return a stack for the attacker. apply
 * resolves that stack, runs the enchantment helper's post-hit call, sets the target on fire and
 * knocks it back by the stack's two enchantment levels, then applies further effects read from an
 * optional enchantments class if it loads. Every game class and member is reached by reflection,
 * each lookup trying one name and then a fallback. Any failure is swallowed, so a hit never
 * throws. Leech healing keeps per-attacker state in two weak maps.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

public final class RemorniaEnchantSlash {

    /**
     * Ids passed to getEnchantmentLevel; the level found for each scales the fire duration and the
     * knockback power.
     */
    private static final int ENCH_KNOCKBACK = 19;
    private static final int ENCH_FIRE_ASPECT = 20;

    private RemorniaEnchantSlash() {}

    public static void apply(Object attacker, Object target) {
        try {
            if (attacker == null || target == null) return;

            // Null when the hooks class or method cannot be found, or when the method itself
            // returns null; in each case nothing below runs.
            final Object stack = getRemorniaStack(attacker);
            if (stack == null) return;

            // Runs before any level checks and receives only attacker and target, so it fires for
            // every hit with a stack, whatever that stack is enchanted with.
            callEnchantPostHit(attacker, target);

            int fire = getEnchantmentLevel(ENCH_FIRE_ASPECT, stack);
            if (fire > 0) {
                // Four per level, so level 2 passes 8 to setFire.
                setFire(target, fire * 4);
            }

            int kb = getEnchantmentLevel(ENCH_KNOCKBACK, stack);
            if (kb > 0) {
                applyKnockback(attacker, target, kb);
            }

            applyMoreEnchantments(attacker, target, stack);

        } catch (Throwable ignored) {}
    }

    private static Object getRemorniaStack(Object attacker) {
        try {
            // getDeclaredMethod with setAccessible reaches the method even if it is not public;
            // the null receiver in invoke only works for a static method, and otherwise the
            // exception yields null.
            Class<?> clazz = Class.forName("com.lantafen.client.RemorniaAnimationHooks");
            Method m = clazz.getDeclaredMethod("getRemorniaChestStack", Object.class);
            m.setAccessible(true);
            return m.invoke(null, attacker);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void callEnchantPostHit(Object attacker, Object target) {
        try {
            Class<?> helper = Class.forName("net.minecraft.enchantment.EnchantmentHelper");
            Class<?> livingClass = Class.forName("net.minecraft.entity.EntityLivingBase");
            Class<?> entityClass = Class.forName("net.minecraft.entity.Entity");

            // The first name that resolves with the (EntityLivingBase, Entity) signature is
            // invoked and the method returns. A failure in either lookup or invocation falls
            // through to the next name.
            String[] names = new String[] {"func_151385_b", "applyArthropodEnchantments"};
            for (String name : names) {
                try {
                    Method m = helper.getMethod(name, livingClass, entityClass);
                    m.invoke(null, attacker, target);
                    return;
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    private static int getEnchantmentLevel(int id, Object stack) {
        try {
            Class<?> helper = Class.forName("net.minecraft.enchantment.EnchantmentHelper");
            Class<?> stackClass = Class.forName("net.minecraft.item.ItemStack");

            // Same fallback pattern; 0 comes back when neither name resolves, so an unknown id
            // such as -1 from getMEEnchantId reads as not enchanted.
            String[] names = new String[] {"func_77506_a", "getEnchantmentLevel"};
            for (String name : names) {
                try {
                    Method m = helper.getMethod(name, int.class, stackClass);
                    return ((Number) m.invoke(null, id, stack)).intValue();
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return 0;
    }

    private static void setFire(Object target, int seconds) {
        try {
            // getMethod on the runtime class also finds inherited public methods, so target can be
            // any subclass.
            Method m = target.getClass().getMethod("func_70015_d", int.class);
            m.invoke(target, seconds);
        } catch (Throwable ignored) {
            try {
                Method m = target.getClass().getMethod("setFire", int.class);
                m.invoke(target, seconds);
            } catch (Throwable ignored2) {}
        }
    }

    private static void applyKnockback(Object attacker, Object target, int level) {
        try {
            // getField walks superclasses; if either entity lacks both names, the exception
            // reaches the outer catch and no knockback is applied.
            double ax = ((Number) getField(attacker, "field_70165_t", "posX")).doubleValue();
            double az = ((Number) getField(attacker, "field_70161_v", "posZ")).doubleValue();
            double tx = ((Number) getField(target, "field_70165_t", "posX")).doubleValue();
            double tz = ((Number) getField(target, "field_70161_v", "posZ")).doubleValue();

            // Horizontal vector from the target toward the attacker; height is ignored.
            double dx = ax - tx;
            double dz = az - tz;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Entities at the same x and z would divide by zero, so knockback is skipped.
            if (dist < 0.0001) return;

            dx /= dist;
            dz /= dist;
            // Power is 0.5 per level. With the attacker at (0,0) and the target at (3,4), dist is
            // 5, the direction is (-0.6, -0.8), and level 2 gives power 1.0.
            double power = 0.5D * level;

            try {
                // power is cast to float to match the float parameter in the looked-up signature.
                Method m = target.getClass().getMethod("func_70653_a", Class.forName("net.minecraft.entity.Entity"), float.class, double.class, double.class);
                m.invoke(target, attacker, (float) power, dx, dz);
                return;
            } catch (Throwable ignored) {}

            try {
                Method m = target.getClass().getMethod("knockBack", Class.forName("net.minecraft.entity.Entity"), float.class, double.class, double.class);
                m.invoke(target, attacker, (float) power, dx, dz);
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    private static void applyMoreEnchantments(Object attacker, Object target, Object stack) {
        try {
            // Probes for the optional enchantments class; when it is absent, all the effects below
            // are skipped.
            Class.forName("com.lithial.me.enchantments.Enchantments");
        } catch (Throwable ignored) {
            return;
        }

        try {
            // Each aspect sits in its own try, so a failure in one still lets the later effects
            // run.
            applyMEAspect(target, stack, "allowLethargy", "slowAspect", "slowAspectTimer", "field_76421_d");
        } catch (Throwable ignored) {}

        try {
            applyMEAspect(target, stack, "allowPoisonAspect", "poisonAspect", "poisonAspectTimer", "field_76436_u");
        } catch (Throwable ignored) {}

        try {
            applyMEAspect(target, stack, "allowWitherAspect", "witherAspect", "witherAspectTimer", "field_82731_v");
        } catch (Throwable ignored) {}

        try {
            if (getMEBoolean("allowVertically")) {
                // getMEEnchantId throws when the class or field is missing, which the surrounding
                // catch absorbs.
                int level = getEnchantmentLevel(getMEEnchantId("verticallity"), stack);
                if (level > 0) {
                    // Falls back to 0.5 per level when the config field is unreadable; level 3
                    // then passes 1.5 as the second argument of func_70091_d.
                    double bonus = getMEDouble("verticallitybonus", 0.5D) * level;
                    target.getClass().getMethod("func_70091_d", double.class, double.class, double.class)
                            .invoke(target, 0.0D, bonus, 0.0D);
                }
            }
        } catch (Throwable ignored) {}

        try {
            if (getMEBoolean("allowLeech")) {
                int level = getEnchantmentLevel(getMEEnchantId("leech"), stack);
                // The cap is checked only after a positive leech level, so unenchanted hits never
                // advance the counter.
                if (level > 0 && canLeechOneMoreHp(attacker)) {
                    heal(attacker, 1.0F);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Weak keys let an attacker's entries disappear once nothing else holds the attacker. The maps
     * are not synchronized.
     */
    private static final WeakHashMap<Object, Long> LEECH_TICK = new WeakHashMap<Object, Long>();
    private static final WeakHashMap<Object, Integer> LEECH_COUNT = new WeakHashMap<Object, Integer>();

    /**
     * Allows three heals per attacker per world tick. At tick 100 the first hit stores count 1,
     * the second and third raise it to 2 and 3, and the fourth sees 3 and is refused; a new tick
     * resets it. Any failure returns true, so no cap applies then.
     */
    private static boolean canLeechOneMoreHp(Object attacker) {
        try {
            long tick = getWorldTime(attacker);
            Long lastTick = LEECH_TICK.get(attacker);
            Integer count = LEECH_COUNT.get(attacker);

            if (lastTick == null || lastTick.longValue() != tick) {
                LEECH_TICK.put(attacker, tick);
                LEECH_COUNT.put(attacker, 1);
                return true;
            }

            int used = count == null ? 0 : count.intValue();
            if (used >= 3) return false;

            LEECH_COUNT.put(attacker, used + 1);
            return true;

        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Reads the entity's world field, then the total world time by either method name; when both
     * fail, the exception reaches canLeechOneMoreHp.
     */
    private static long getWorldTime(Object entity) throws Exception {
        Object world = getField(entity, "field_70170_p", "worldObj");
        try {
            return ((Number) world.getClass().getMethod("func_82737_E").invoke(world)).longValue();
        } catch (Throwable ignored) {
            return ((Number) world.getClass().getMethod("getTotalWorldTime").invoke(world)).longValue();
        }
    }

    private static void heal(Object entity, float amount) {
        try {
            entity.getClass().getMethod("func_70691_i", float.class).invoke(entity, amount);
        } catch (Throwable ignored) {
            try {
                entity.getClass().getMethod("heal", float.class).invoke(entity, amount);
            } catch (Throwable ignored2) {}
        }
    }

    private static void applyMEAspect(Object target, Object stack, String allowField, String enchField, String timerField, String potionField) {
        try {
            if (!getMEBoolean(allowField)) return;

            int enchId = getMEEnchantId(enchField);
            int level = getEnchantmentLevel(enchId, stack);
            if (level <= 0) return;

            // Seconds default to 3 and are multiplied by 20 below, so 3 becomes 60 ticks.
            int seconds = getMEInt(timerField, 3);
            int potionId = getPotionId(potionField);

            try {
                Class<?> enchants = Class.forName("com.lithial.me.enchantments.EffectManager");
                Class<?> livingClass = Class.forName("net.minecraft.entity.EntityLiving");
                Class<?> stackClass = Class.forName("net.minecraft.item.ItemStack");

                // The effect manager path is used only for instances of EntityLiving. Other
                // targets, or any failure there, fall through to a plain PotionEffect built from
                // the potion id, duration in ticks and enchantment level.
                if (livingClass.isInstance(target)) {
                    Method m = enchants.getMethod("Arrow", livingClass, stackClass, int.class, int.class, int.class);
                    m.invoke(null, target, stack, potionId, seconds * 20, level);
                    return;
                }
            } catch (Throwable ignored) {}

            try {
                Class<?> effectClass = Class.forName("net.minecraft.potion.PotionEffect");
                Object effect = effectClass.getConstructor(int.class, int.class, int.class)
                        .newInstance(potionId, seconds * 20, level);
                target.getClass().getMethod("func_70690_d", effectClass).invoke(target, effect);
            } catch (Throwable ignored) {}

        } catch (Throwable ignored) {}
    }

    /**
     * Returns -1 when the static enchantment field is null; getField throws if the enchantment has
     * neither id field.
     */
    private static int getMEEnchantId(String fieldName) throws Exception {
        Class<?> enchants = Class.forName("com.lithial.me.enchantments.Enchantments");
        Object enchantment = getStaticField(enchants, fieldName);
        if (enchantment == null) return -1;
        return ((Number) getField(enchantment, "field_77352_x", "effectId")).intValue();
    }

    /**
     * Boolean.TRUE.equals gives false for null, a non-Boolean value or any lookup failure, so a
     * missing flag disables its effect.
     */
    private static boolean getMEBoolean(String fieldName) {
        try {
            Class<?> enchants = Class.forName("com.lithial.me.enchantments.Enchantments");
            Object value = getStaticField(enchants, fieldName);
            return Boolean.TRUE.equals(value);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A missing field, a null value (NullPointerException) or a non-number (ClassCastException)
     * all yield def.
     */
    private static int getMEInt(String fieldName, int def) {
        try {
            Class<?> enchants = Class.forName("com.lithial.me.enchantments.Enchantments");
            Object value = getStaticField(enchants, fieldName);
            return ((Number) value).intValue();
        } catch (Throwable ignored) {
            return def;
        }
    }

    private static double getMEDouble(String fieldName, double def) {
        try {
            Class<?> enchants = Class.forName("com.lithial.me.enchantments.Enchantments");
            Object value = getStaticField(enchants, fieldName);
            return ((Number) value).doubleValue();
        } catch (Throwable ignored) {
            return def;
        }
    }

    /**
     * A null potion field makes getField throw, which ends that aspect without an effect.
     */
    private static int getPotionId(String potionField) throws Exception {
        Class<?> potion = Class.forName("net.minecraft.potion.Potion");
        Object p = getStaticField(potion, potionField);
        return ((Number) getField(p, "field_76415_H", "id")).intValue();
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses; setAccessible allows
     * private fields.
     */
    private static Object getStaticField(Class<?> clazz, String name) throws Exception {
        Field f = clazz.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * At each class level tries the first name, then the second, then moves to the superclass.
     * NoSuchFieldException names both once the hierarchy runs out; a null obj throws
     * NullPointerException.
     */
    private static Object getField(Object obj, String srg, String mcp) throws Exception {
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field f = clazz.getDeclaredField(srg);
                f.setAccessible(true);
                return f.get(obj);
            } catch (Throwable ignored) {}

            try {
                Field f = clazz.getDeclaredField(mcp);
                f.setAccessible(true);
                return f.get(obj);
            } catch (Throwable ignored) {}

            clazz = clazz.getSuperclass();
        }
        throw new NoSuchFieldException(srg + "/" + mcp);
    }
}
