/*
 * Computes ability damage as the holder's weapon damage times a multiplier from
 * AWAbilityDamageConfig and applies it, reaching TrueDamageEffect, AWAbilityDamageSource,
 * AWNewWeaponEffects and game classes through reflection. Each reflective step swallows exceptions
 * and turns them into 0 damage, null, false or no action. Sulfuras meteors are tracked in
 * SULFURAS_METEOR_DAMAGE: markSulfurasMeteor stores the damage at launch, and
 * handleSulfurasMeteorHurt later looks it up and overwrites the hurt event's amount.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the configurable damage multipliers used by ability hooks.
 */
public final class AWAbilityDamageHooks {

    private AWAbilityDamageHooks() {}

    public static float staticSpearChainDamage(Object player, Object held) {
        return weaponDamage(player, held) * AWAbilityDamageConfig.multStaticSpearChainLightning();
    }

    public static void scytheUnmakerRipReality(Object world, Object target, int playerID32) {
        // The player is matched by entity id in the world's field_73010_i list. With no match,
        // weaponDamage yields 0 for the null player and nothing is dealt.
        Object player = findPlayerById(world, playerID32);
        float dmg = weaponDamage(player, target) * AWAbilityDamageConfig.multScytheOfTheUnmakerRipReality();
        if (player != null && dmg > 0.0F) dealTrue(player, target, "scythe_unmaker", dmg);
    }

    public static float sulfurasOnHitDamage(Object held, Object holder, Object target) {
        return weaponDamage(holder, target) * AWAbilityDamageConfig.multSulfurasOnHitAOE();
    }

    public static float taeshalachFireDamage(Object player, Object target) {
        return weaponDamage(player, target) * AWAbilityDamageConfig.multTaeshalachFire();
    }

    public static float justiceThresholdDamage(float maxHealth) {
        // Example: 40 max health with the default 35 percent gives a threshold of 14.
        return maxHealth * AWAbilityDamageConfig.justiceExecutionFraction();
    }

    public static void markSulfurasMeteor(Object projectile, Object shooter) {
        try {
            Object held = getHeldItem(shooter);
            // Measured against the shooter itself, since weaponDamage substitutes the player for a
            // null target; nothing is stored when the damage comes out as 0.
            float dmg = weaponDamage(shooter, null) * AWAbilityDamageConfig.multSulfurasMeteor();
            if (dmg > 0.0F) SULFURAS_METEOR_DAMAGE.put(projectile, Float.valueOf(dmg));

            // Also registers the projectile in AWNewWeaponEffects.METEORS.
            Class fx = Class.forName("com.lantafen.patch.AWNewWeaponEffects");
            Field f = fx.getDeclaredField("METEORS");
            f.setAccessible(true);
            Object map = f.get(null);
            if (map instanceof Map) ((Map) map).put(projectile, Boolean.TRUE);
        } catch (Throwable ignored) {
        }
    }

    public static void handleSulfurasMeteorHurt(Object hurtEvent) {
        try {
            Object src = hurtEvent.getClass().getField("source").get(hurtEvent);
            Class fx = Class.forName("com.lantafen.patch.AWNewWeaponEffects");
            Object isMeteor = fx.getMethod("isSulfurasMeteor", Object.class).invoke(null, src);
            // Hurt events from any other source return here untouched.
            if (!Boolean.TRUE.equals(isMeteor)) return;

            Float dmg = lookupMeteorDamage(src);
            // A meteor with no recorded damage, such as one launched while weaponDamage returned
            // 0, gets 15.
            if (dmg == null) dmg = Float.valueOf(15.0F);
            // The event field is written by name, so a class without a public float ammount throws
            // here and the event keeps its original amount.
            hurtEvent.getClass().getField("ammount").setFloat(hurtEvent, dmg.floatValue());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries the source itself as the key, then the object returned by its func_76364_f. Returns
     * null if neither is stored or reflection fails.
     */
    private static Float lookupMeteorDamage(Object source) {
        try {
            Float f = SULFURAS_METEOR_DAMAGE.get(source);
            if (f != null) return f;
            Object immediate = source.getClass().getMethod("func_76364_f").invoke(source);
            return SULFURAS_METEOR_DAMAGE.get(immediate);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Weak keys let entries disappear once a projectile is no longer referenced elsewhere; the
     * synchronized wrapper serialises every access to the WeakHashMap.
     */
    private static final Map<Object, Float> SULFURAS_METEOR_DAMAGE = Collections.synchronizedMap(new WeakHashMap<Object, Float>());

    public static Object abilityDamageSource(Object shooter) {
        try {
            Class ep = Class.forName("net.minecraft.entity.player.EntityPlayer");
            Class util = Class.forName("com.lantafen.patch.AWAbilityDamageSource");
            // Returns null if the class or its create method cannot be resolved, which makes
            // dealAbility report false.
            return util.getMethod("create", ep).invoke(null, shooter);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean dealSulfurasOnHit(Object target, Object player) {
        return dealAbility(target, player, weaponDamage(player, target) * AWAbilityDamageConfig.multSulfurasOnHitAOE());
    }

    public static boolean dealTaeshalachFire(Object target, Object player) {
        return dealFire(target, player, weaponDamage(player, target) * AWAbilityDamageConfig.multTaeshalachFire());
    }

    /**
     * Returns true once func_70097_a has been invoked, whatever boolean it returned; returns false
     * on a null source or any exception.
     */
    public static boolean dealAbility(Object target, Object attacker, float amount) {
        try {
            Object source = abilityDamageSource(attacker);
            if (source == null) return false;
            Class ds = Class.forName("net.minecraft.util.DamageSource");
            target.getClass().getMethod("func_70097_a", ds, float.class).invoke(target, source, Float.valueOf(amount));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean dealFire(Object target, Object shooter, float amount) {
        try {
            Class ds = Class.forName("net.minecraft.util.DamageSource");
            // Uses the static DamageSource.field_76372_a instance and, like dealAbility, returns
            // true whenever the invoke completes.
            Object source = ds.getField("field_76372_a").get(null);
            target.getClass().getMethod("func_70097_a", ds, float.class).invoke(target, source, Float.valueOf(amount));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns 0 for a null player or any reflection failure; a null target is replaced by the
     * player before TrueDamageEffect.weaponDamage is called.
     */
    private static float weaponDamage(Object player, Object target) {
        try {
            if (player == null) return 0.0F;
            Class ep = Class.forName("net.minecraft.entity.player.EntityPlayer");
            Class elb = Class.forName("net.minecraft.entity.EntityLivingBase");
            Class util = Class.forName("com.lantafen.patch.TrueDamageEffect");
            Object t = target != null ? target : player;
            return ((Number) util.getMethod("weaponDamage", ep, elb).invoke(null, player, t)).floatValue();
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * Any failure is swallowed and no damage is applied; reason is passed through as given.
     */
    private static void dealTrue(Object caster, Object target, String reason, float amount) {
        try {
            Class ep = Class.forName("net.minecraft.entity.player.EntityPlayer");
            Class elb = Class.forName("net.minecraft.entity.EntityLivingBase");
            Class util = Class.forName("com.lantafen.patch.TrueDamageEffect");
            util.getMethod("deal", ep, elb, String.class, float.class).invoke(null, caster, target, reason, Float.valueOf(amount));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Linear scan returning the first match, or null when the field is missing or not a List.
     */
    private static Object findPlayerById(Object world, int id) {
        try {
            Object list = world.getClass().getField("field_73010_i").get(world);
            if (!(list instanceof List)) return null;
            for (Object obj : (List) list) {
                if (entityId(obj) == id) return obj;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static int entityId(Object entity) {
        try {
            return ((Number) entity.getClass().getMethod("func_145782_y").invoke(entity)).intValue();
        } catch (Throwable ignored) {
            // -1 marks a failed lookup, so findPlayerById matches such an entity only when asked
            // for id -1.
            return -1;
        }
    }

    private static Object getHeldItem(Object player) {
        try {
            return player.getClass().getMethod("func_71045_bC").invoke(player);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
