/*
 * Gives a held weapon its behaviour: each server tick while held it draws a rotating particle
 * trail, runs a heal-or-damage aura around the given coordinates and drives any active
 * consecration zone. A melee hit empowers the holder for 80 ticks, marks the target hostile, adds
 * bonus damage to undead and splashes nearby enemies. Right-click strikes the living entity found
 * within 20 blocks and starts a 200-tick zone at its position. All timing lives in static maps
 * that hold expiry or last-use ticks, keyed by player name or by the player-and-entity key from
 * AWReplacementUtil.key. isFriendly reads these maps to choose heal or damage, and every damage
 * figure starts from weaponDamage.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/**
 * Instances hold no state of their own; every map is static and keyed by player name, so all
 * copies of this behaviour share one empowerment timer, aura cooldown and zone per player name.
 */
public class AshbringerBehavior extends BaseWeaponBehavior {
    /**
     * DEF.damage is read back by weaponDamage as its starting value.
     */
    public static final WeaponDef DEF = new WeaponDef("TheAshbringer", "TheAshbringer", "The Ashbringer", "Put your faith in the Light.", new String[]{"~The sword is imbued with pure light, dealing double damage to undead. The blade radiates a crusader's aura, passively healing all nearby friendly targets while burning enemies, gaining a great boost of power in combat. Right clicking nearby a nearby target smites them and consecrates the ground around them."}, 2500, 8.0F, 0, 0);

    /**
     * Player name to the tick until which the holder is empowered; onAttack writes now + 80.
     */
    private static final Map EMPOWER = new HashMap();
    /**
     * Holder-and-attacker key to expiry tick, written by onProjectileAttack with now + 200.
     */
    private static final Map ATTACKED_BY = new HashMap();
    /**
     * Holder-and-target key to expiry tick: now + 600 after a melee hit, now + 200 after a
     * right-click strike.
     */
    private static final Map ATTACKED_TARGET = new HashMap();
    private static final Map LAST_AURA = new HashMap();
    /**
     * Player name to that player's single active Zone.
     */
    private static final Map ZONES = new HashMap();
    private static final Map LAST_UNDEAD_BONUS = new HashMap();
    /**
     * Keyed by Zone object. Zone does not override equals, so each zone gets its own entry, which
     * is removed when the zone expires or is replaced.
     */
    private static Map LIGHTNING_DONE = new HashMap();

    public AshbringerBehavior() {
        super(DEF);
        AshbringerParticleNet.init();
    }
    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        // Only the server side applies any effect.
        if (!AWReplacementUtil.server(world)) return;
        long now = AWReplacementUtil.time(world);
        // Computed once per tick so the trail and the aura agree on the empowered state.
        boolean empowered = isEmpowered(player, now);
        passiveTrailLower(world, player, empowered);
        tickAura(stack, world, player, now, empowered, player.field_70165_t, player.field_70163_u, player.field_70161_v);
        tickZones(stack, world, player, now);
    }
    /**
     * Uses a strict comparison. An attack at tick 100 stores 180, so the holder is empowered
     * through tick 179 and not at 180.
     */
    private static boolean isEmpowered(EntityPlayer player, long now) {
        Long until = (Long) EMPOWER.get(AWReplacementUtil.name(player));
        return until != null && until.longValue() > now;
    }

    /**
     * Takes the largest of DEF.damage, the attack amount found in the item's attribute modifiers,
     * the item's damage method and its damage field, then lets currentDamage raise it by NBT
     * modifiers and add enchantment bonus. Each reflective block has its own try, so a failure
     * keeps whatever maximum was already reached. Example: DEF 8, attributes 7, item method 10
     * gives 10; NBT 12 then raises it to 12, and enchantment level 2 adds 2.5, giving 14.5.
     */
    private static float weaponDamage(ItemStack stack, EntityPlayer player) {
        float damage = DEF.damage;
        ItemStack held = stack;
        try {
            // A null stack falls back to the item returned by the player's func_71045_bC.
            if (held == null && player != null) held = player.func_71045_bC();
            // invokeAny throws when no name resolves or when held is null; the surrounding catch
            // then leaves damage unchanged.
            Object attrs = invokeAny(held, new String[]{"func_111283_C", "getAttributeModifiers"}, new Class[0], new Object[0]);
            float attr = extractAttackDamageFromAttributes(attrs);
            if (attr > damage) damage = attr;
        } catch (Throwable ignored) {}
        try {
            Object item = held != null ? held.func_77973_b() : null;
            if (item != null) {
                Object val = invokeAny(item, new String[]{"func_150931_i", "getDamageVsEntity"}, new Class[0], new Object[0]);
                if (val instanceof Number) damage = Math.max(damage, ((Number)val).floatValue());
                Field f = findField(item.getClass(), new String[]{"field_150934_a", "weaponDamage", "damageVsEntity"});
                if (f != null) {
                    f.setAccessible(true);
                    Object fv = f.get(item);
                    if (fv instanceof Number) damage = Math.max(damage, ((Number)fv).floatValue());
                }
            }
        } catch (Throwable ignored) {}
        if (damage <= 0.0F) damage = DEF.damage;
        // Passes the resolved held item so currentDamage does not need to look it up again.
        return currentDamage(held, player, damage);
    }

    /**
     * Accepts a Map (walking its entries), any Iterable, or an object with a values() or entries()
     * method. For each entry it checks every modifier and returns the largest attack amount. If an
     * exception stops the loop, the best value found so far is still returned; otherwise the
     * result is 0.
     */
    private static float extractAttackDamageFromAttributes(Object attrs) {
        float best = 0.0F;
        if (attrs == null) return best;
        try {
            Iterable entries = null;
            if (attrs instanceof Map) entries = ((Map)attrs).entrySet();
            else if (attrs instanceof Iterable) entries = (Iterable)attrs;
            else {
                Object v = invokeAny(attrs, new String[]{"values", "entries"}, new Class[0], new Object[0]);
                if (v instanceof Iterable) entries = (Iterable)v;
            }
            if (entries == null) return best;
            for (Object entry : entries) {
                Object name = null; Object mods = entry;
                // Bare iterable elements leave name null, which extractModifierAmountIfAttack
                // treats as an attack modifier.
                try { if (entry instanceof Map.Entry) { name = ((Map.Entry)entry).getKey(); mods = ((Map.Entry)entry).getValue(); } } catch (Throwable ignored) {}
                if (mods instanceof Iterable) {
                    for (Object m : (Iterable)mods) best = Math.max(best, extractModifierAmountIfAttack(name, m));
                } else {
                    best = Math.max(best, extractModifierAmountIfAttack(name, mods));
                }
            }
        } catch (Throwable ignored) { }
        return best;
    }

    /**
     * Treats the modifier as attack damage when the attribute name is null or when the name or the
     * modifier's string form contains "attack" or "damage", ignoring case. It reads the amount
     * through a method first and then through a field. Non-attack modifiers, missing amounts and
     * errors all yield 0.
     */
    private static float extractModifierAmountIfAttack(Object attrName, Object modifier) {
        try {
            String n = String.valueOf(attrName).toLowerCase();
            String text = String.valueOf(modifier).toLowerCase();
            // The explicit null test is needed because String.valueOf(null) gives "null", which
            // would match neither word.
            boolean attack = attrName == null || n.indexOf("attack") >= 0 || n.indexOf("damage") >= 0 || text.indexOf("attack") >= 0 || text.indexOf("damage") >= 0;
            if (!attack) return 0.0F;
            Object amount = invokeAny(modifier, new String[]{"func_111164_d", "getAmount"}, new Class[0], new Object[0]);
            if (amount instanceof Number) return ((Number)amount).floatValue();
            Field f = findField(modifier.getClass(), new String[]{"field_111174_a", "amount"});
            if (f == null) return 0.0F;
            f.setAccessible(true);
            Object av = f.get(modifier);
            if (av instanceof Number) return ((Number)av).floatValue();
        } catch (Throwable ignored) {}
        return 0.0F;
    }

    /**
     * Walks the class and then each superclass. At every level it tries the names in order, first
     * as declared fields and then as public fields. It returns the first match, or null when
     * nothing matches up to Object.
     */
    private static Field findField(Class c, String[] names) {
        Class cur = c;
        while (cur != null) {
            for (String n : names) {
                try { Field f = cur.getDeclaredField(n); return f; } catch (Throwable ignored) {}
                try { Field f = cur.getField(n); return f; } catch (Throwable ignored2) {}
            }
            cur = cur.getSuperclass();
        }
        return null;
    }

    /**
     * A Class target means a static call with a null instance. The search order is the same as in
     * findField. Any throwable, including one thrown by the invoked method itself, makes it move
     * on to the next candidate. If nothing succeeds it throws NoSuchMethodException listing the
     * names.
     */
    private static Object invokeAny(Object target, String[] names, Class[] types, Object[] args) throws Exception {
        Class c = target instanceof Class ? (Class)target : target.getClass();
        Object inst = target instanceof Class ? null : target;
        Class cur = c;
        while (cur != null) {
            for (String n : names) {
                try {
                    Method m = cur.getDeclaredMethod(n, types);
                    m.setAccessible(true);
                    return m.invoke(inst, args);
                } catch (Throwable ignored) {}
                try {
                    Method m = cur.getMethod(n, types);
                    m.setAccessible(true);
                    return m.invoke(inst, args);
                } catch (Throwable ignored2) {}
            }
            cur = cur.getSuperclass();
        }
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    /**
     * Pulses at most once per 60 ticks per player; the first call pulses at once because nothing
     * is stored yet. Between pulses it only draws particles: a filled disc every 10 ticks when
     * empowered, otherwise a ring every 20 ticks. A pulse heals 2 when empowered and 1 otherwise,
     * and scales weaponDamage by the matching config multiplier.
     */
    private static void tickAura(ItemStack stack, World world, EntityPlayer player, long now, boolean empowered, double x, double y, double z) {
        String key = AWReplacementUtil.name(player) + "@aura";
        Long last = (Long) LAST_AURA.get(key);
        // On pulse ticks no particles are drawn here, because applyHolyPulse draws its own ring or
        // disc.
        if (last != null && now - last.longValue() < 60L) {
            if (empowered && now % 10L == 0L) filled(world, x, y, z, 5.0D);
            else if (now % 20L == 0L) ring(world, x, y, z, 5.0D);
            return;
        }
        LAST_AURA.put(key, now);
        applyHolyPulse(world, player, x, y, z, 5.0D, empowered ? 2.0F : 1.0F, weaponDamage(stack, player) * (empowered ? AWAbilityDamageConfig.multTheAshbringerCombatEmpoweredAura() : AWAbilityDamageConfig.multTheAshbringerAura()), empowered);
    }

    /**
     * The zone stays active while until >= now. Because onRightClick sets until to now + 200, the
     * one-time lightning condition now >= until - 193 fires 7 ticks after creation. Every 10 ticks
     * it draws a radius-6 disc, and every 30 ticks it pulses with heal 1 and a consecration disc.
     * This all depends on the holder keeping the weapon held, since only onHeldTick calls it.
     */
    private static void tickZones(ItemStack stack, World world, EntityPlayer player, long now) {
        String key = AWReplacementUtil.name(player);
        Zone z = (Zone) ZONES.get(key);
        if (z == null) return;
        if (z.until < now) {
            // Both entries are dropped together so LIGHTNING_DONE does not keep expired zones.
            ZONES.remove(key);
            LIGHTNING_DONE.remove(z);
            return;
        }
        if (!LIGHTNING_DONE.containsKey(z) && now >= z.until - 193L) {
            LIGHTNING_DONE.put(z, Long.valueOf(now));
            try {
                fakeLightning(world, z.x, z.y, z.z, player.func_145782_y());
                SoundEffectModule.play(world, player, "ambient.weather.thunder", 1.5F, 1.0F);
            } catch (Throwable ignored) {}
        }
        AshbringerConsecrationNet.broadcastOnce(world, z.x, z.y, z.z, z.until);
        if (now % 10L == 0L) filled(world, z.x, z.y, z.z, 6.0D);
        // lastPulse starts at 0, so the first call pulses at once when world time is at least 30.
        // A zone made at tick 1000 and ticked every tick pulses at 1000, 1030, and so on up to
        // 1200.
        if (now - z.lastPulse >= 30L) {
            z.lastPulse = now;
            float wd = weaponDamage(stack, player);
            applyHolyPulse(world, player, z.x, z.y, z.z, 6.0D, 1.0F, wd * AWAbilityDamageConfig.multTheAshbringerConsecrationAura(), true);
        }
    }

    /**
     * Always returns false. State is recorded before the damage calls so isFriendly already sees
     * the target as hostile during this hit.
     */
    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (player == null || target == null) return false;
        if (!AWReplacementUtil.server(player.field_70170_p)) return false;
        long now = AWReplacementUtil.time(player.field_70170_p);
        // Each hit restarts the 80-tick empowerment rather than extending it.
        EMPOWER.put(AWReplacementUtil.name(player), Long.valueOf(now + 80L));
        // The 600-tick mark makes isFriendly treat the target as an enemy, even if it is a player.
        ATTACKED_TARGET.put(AWReplacementUtil.key(player, target), Long.valueOf(now + 600L));
        if (AWReplacementUtil.undead(target)) {
            // This is an extra hit on top of the normal attack, throttled by damageUndeadBonus to
            // once per 10 ticks per pair.
            damageUndeadBonus(player, target, now, weaponDamage(stack, player));
        }
        onHitAoe(player.field_70170_p, player, target, stack);
        // The three colour values match those used by every other particle call here.
        AWReplacementUtil.burstDust(player.field_70170_p, target, 1.0D, 0.97D, 0.32D, 24, 0.9D);
        return false;
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        // Runs on both sides before the server check.
        if (player != null) player.func_71008_a(stack, 72000);
        if (!AWReplacementUtil.server(world)) return true;
        long now = AWReplacementUtil.time(world);
        String key = AWReplacementUtil.name(player);
        Zone existing = (Zone) ZONES.get(key);
        // Matches the expiry test in tickZones: at now == until the zone still counts, so
        // right-click does nothing.
        if (existing != null && existing.until >= now) return true;
        // An expired zone may still be stored if tickZones never ran after it ended, for example
        // when the weapon was not held; it is cleared here.
        if (existing != null) {
            ZONES.remove(key);
            LIGHTNING_DONE.remove(existing);
        }
        EntityLivingBase target = directPointedLiving(player, 20.0D);
        // Without a target no zone is created and the cooldown state is unchanged.
        if (target == null) return true;
        ATTACKED_TARGET.put(AWReplacementUtil.key(player, target), Long.valueOf(now + 200L));
        try {
            AWAbilityDamageRuntimeFix.ashInitialDamage(player, target, weaponDamage(stack, player));
            // knockUp with strength 1.0 raises field_70181_x to at least 0.5.
            knockUp(target, 1.0D);
        } catch (Throwable ignored) {}
        try {
            AWReplacementUtil.burstDust(world, target, 1.0D, 0.97D, 0.32D, 36, 1.2D);
        } catch (Throwable ignored) {}
        try {
            world.func_72908_a(target.field_70165_t, target.field_70163_u, target.field_70161_v, "ambient.weather.thunder", 0.7F, 1.4F);
        } catch (Throwable ignored) {}
        // Each earlier effect has its own try, so the zone is still created when the damage or
        // sound steps throw.
        ZONES.put(key, new Zone(target.field_70165_t, target.field_70163_u, target.field_70161_v, now + 200L));
        try {
            stack.func_77972_a(1, player);
            fakeLightningNoop(world, target.field_70165_t, target.field_70163_u, target.field_70161_v, target.func_145782_y());
            soundNoop(world, target.field_70165_t, target.field_70163_u, target.field_70161_v, "ambient.weather.thunder", 1.5F, 1.0F, false);
        } catch (Throwable ignored) {}
        return true;
    }

    /**
     * Returns whatever GlobalTargetingSystem reports within range; null leaves onRightClick
     * without a target.
     */
    private static EntityLivingBase directPointedLiving(EntityPlayer player, double range) {
        return GlobalTargetingSystem.findLookTarget(player.field_70170_p, player, range);
    }
    @Override
    public void onProjectileAttack(ItemStack stack, LivingAttackEvent event) {
        try {
            // Any exception in this handler is swallowed, so a failure here never interrupts the
            // event.
            if (event == null || event.entityLiving == null || event.source == null) return;
            Entity attacker = event.source.func_76346_g();
            // Records for 200 ticks which living entity attacked the holder, keyed as isFriendly
            // reads it.
            if (attacker instanceof EntityLivingBase && event.entityLiving instanceof EntityPlayer) {
                EntityLivingBase living = (EntityLivingBase) attacker;
                ATTACKED_BY.put(AWReplacementUtil.key((EntityPlayer) event.entityLiving, living), Long.valueOf(AWReplacementUtil.time(event.entityLiving.field_70170_p) + 200L));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Hits every living entity near the main target except the holder, the main target, entities
     * with field_70128_L set and friendlies. Example: weaponDamage 10 with a multiplier of 0.5
     * deals 5, or 10 to undead.
     */
    private static void onHitAoe(World world, final EntityPlayer player, EntityLivingBase main, ItemStack stack) {
        List list = AWReplacementUtil.nearbyLiving(world, main.field_70165_t, main.field_70163_u, main.field_70161_v, 3.0D, 1.5D);
        long now = AWReplacementUtil.time(world);
        float dmg = weaponDamage(stack, player) * AWAbilityDamageConfig.multTheAshbringerAura();
        for (Object o : list) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase le = (EntityLivingBase) o;
            if (le == player || le == main || le.field_70128_L) continue;
            if (isFriendly(player, le, now)) continue;
            damageNoKnockbackNoIframe(player, le, AWReplacementUtil.undead(le) ? dmg * 2.0F : dmg);
        }
    }

    /**
     * Candidates come from nearbyLiving, then are trimmed to a circle on the first and third
     * coordinates. With radius 5, an entity at dx 4, dz 4 gives 32 > 25 and is skipped. The holder
     * and friendlies are healed; everyone else takes damage, doubled for undead. Afterwards it
     * draws a filled disc or only a ring, depending on consecration.
     */
    private static void applyHolyPulse(World world, final EntityPlayer player, double cx, double cy, double cz, double radius, float heal, float damage, boolean consecration) {
        long now = AWReplacementUtil.time(world);
        for (Object o : AWReplacementUtil.nearbyLiving(world, cx, cy, cz, radius, 2.5D)) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase le = (EntityLivingBase) o;
            if (le.field_70128_L) continue;
            double dx = le.field_70165_t - cx;
            double dz = le.field_70161_v - cz;
            if (dx * dx + dz * dz > radius * radius) continue;
            if (le == player || isFriendly(player, le, now)) {
                AWReplacementUtil.heal(le, heal);
            } else {
                damageNoKnockbackNoIframe(player, le, AWReplacementUtil.undead(le) ? damage * 2.0F : damage);
            }
        }
        if (consecration) filled(world, cx, cy, cz, radius);
        else ring(world, cx, cy, cz, radius);
    }

    /**
     * Places count particles evenly around a circle at height offset 0.55. The angle advances 0.35
     * rad per tick, so the pattern rotates. When empowered, 3 points at radius 0.75 sit at offsets
     * 0, 2π/3 and 4π/3; otherwise 2 points at radius 0.55 sit opposite each other.
     */
    private static void passiveTrailLower(World world, EntityPlayer player, boolean empowered) {
        if (world == null || player == null) return;
        double y = player.field_70163_u + 0.55D;
        double r = empowered ? 0.75D : 0.55D;
        int count = empowered ? 3 : 2;
        long now = AWReplacementUtil.time(world);
        for (int i = 0; i < count; i++) {
            double ang = now * 0.35D + Math.PI * 2.0D * (double)i / (double)count;
            AWReplacementUtil.redDust(world, player.field_70165_t + Math.cos(ang) * r, y, player.field_70161_v + Math.sin(ang) * r, 1.0D, 0.97D, 0.32D);
        }
    }

    /**
     * Allows one bonus hit per holder-and-target pair every 10 ticks. After the hit it raises
     * field_70172_ad to at least 20, because damageNoKnockbackNoIframe restores the old value.
     */
    private static void damageUndeadBonus(EntityPlayer player, EntityLivingBase target, long now, float damage) {
        if (player == null || target == null || damage <= 0.0F) return;
        String key = AWReplacementUtil.key(player, target) + "@undeadBonus";
        Long last = (Long) LAST_UNDEAD_BONUS.get(key);
        if (last != null && now - last.longValue() < 10L) return;
        LAST_UNDEAD_BONUS.put(key, Long.valueOf(now));
        damageNoKnockbackNoIframe(player, target, damage);
        if (target.field_70172_ad < 20) target.field_70172_ad = 20;
    }

    private static void damageRespectFrames(EntityPlayer player, EntityLivingBase target, float damage) {
        if (player == null || target == null || damage <= 0.0F) return;
        if (target.field_70172_ad > 0) return;
        damageNoKnockbackNoIframe(player, target, damage);
        if (target.field_70172_ad < 20) target.field_70172_ad = 20;
    }

    // Deals damage ignoring hurt-resistance time, then restores the target's previous hurt time and motion.
    private static void damageNoKnockbackNoIframe(EntityPlayer player, EntityLivingBase target, float damage) {
        if (target == null || damage <= 0.0F) return;
        int oldHurt = target.field_70172_ad;
        double oldX = target.field_70159_w;
        double oldY = target.field_70181_x;
        double oldZ = target.field_70179_y;
        try {
            target.field_70172_ad = 0;
            target.func_70097_a(AWAbilityDamageSource.create(player), damage);
        } catch (Throwable ignored) {
            try { AWRegularDamage.apply(target, damage); } catch (Throwable ignored2) {}
        } finally {
            // Restoring the saved value means frequent pulses do not give targets new immunity;
            // callers that want immunity set it afterward.
            try { target.field_70172_ad = oldHurt; } catch (Throwable ignored2) {}
            try { target.field_70159_w = oldX; target.field_70181_x = oldY; target.field_70179_y = oldZ; } catch (Throwable ignored2) {}
        }
    }

    /**
     * Only ever raises field_70181_x to strength * 0.5 and never lowers it, so a target already
     * moving faster keeps its speed.
     */
    private static void knockUp(EntityLivingBase target, double strength) {
        if (target == null) return;
        double up = strength * 0.5D;
        if (target.field_70181_x < up) target.field_70181_x = up;
    }

    /**
     * A null target counts as friendly, so it is never damaged. A player is friendly unless either
     * map holds a current record for the pair. Other entities are hostile if recorded, if their
     * attack target is the holder, or if they are EntityMob instances. Any other creature is
     * healed by pulses.
     */
    private static boolean isFriendly(EntityPlayer player, EntityLivingBase target, long now) {
        if (target == null) return true;
        if (target instanceof EntityPlayer) {
            return !isCurrent(ATTACKED_BY, AWReplacementUtil.key(player, target), now) && !isCurrent(ATTACKED_TARGET, AWReplacementUtil.key(player, target), now);
        }
        if (isCurrent(ATTACKED_BY, AWReplacementUtil.key(player, target), now) || isCurrent(ATTACKED_TARGET, AWReplacementUtil.key(player, target), now)) return false;
        if (AWReplacementUtil.getAttackTarget(target) == player) return false;
        if (target instanceof EntityMob) return false;
        return true;
    }

    /**
     * Uses strict >, so a record expires on exactly its stored tick.
     */
    private static boolean isCurrent(Map map, String key, long now) {
        Long until = (Long) map.get(key);
        return until != null && until.longValue() > now;
    }

    /**
     * Draws 24 points 15 degrees apart on radius r, lifted 0.12.
     */
    private static void ring(World world, double x, double y, double z, double r) {
        for (int i = 0; i < 24; i++) {
            double ang = Math.PI * 2.0D * (double)i / 24.0D;
            AshbringerParticleNet.redDust(world, x + Math.cos(ang) * r, y + 0.12D, z + Math.sin(ang) * r, 1.0D, 0.97D, 0.32D);
        }
    }

    /**
     * Adds 70 inner points to the ring. Point i sits at angle i/70 of a turn and radius r *
     * sqrt((i % 17 + 1) / 17), so i = 0 lands near 0.24r and i = 16 reaches r. The square root
     * keeps the points from crowding the centre.
     */
    private static void filled(World world, double x, double y, double z, double r) {
        ring(world, x, y, z, r);
        for (int i = 0; i < 70; i++) {
            double ang = Math.PI * 2.0D * (double)i / 70.0D;
            double rr = r * Math.sqrt((double)((i % 17) + 1) / 17.0D);
            AshbringerParticleNet.redDust(world, x + Math.cos(ang) * rr, y + 0.08D, z + Math.sin(ang) * rr, 1.0D, 0.97D, 0.32D);
        }
    }

    /**
     * Builds the packet by reflection, which requires a no-arg constructor, and fills in the
     * entity id, the fixed-point coordinates and the value 1. It then sends the packet to every
     * player in the world. Any failure silently means no lightning is shown.
     */
    private static void fakeLightning(World world, double x, double y, double z, int entityId) {
        try {
            Class c = Class.forName("net.minecraft.network.play.server.S2CPacketSpawnGlobalEntity");
            Object packet = c.newInstance();
            setInt(c, packet, "field_149059_a", entityId);
            setInt(c, packet, "field_149057_b", floorToPacket(x));
            setInt(c, packet, "field_149058_c", floorToPacket(y));
            setInt(c, packet, "field_149055_d", floorToPacket(z));
            setInt(c, packet, "field_149056_e", 1);
            sendPacketToWorldPlayers(world, packet);
        } catch (Throwable ignored) {}
    }

    // Packet coordinates are fixed-point in 1/32 block units.
    private static int floorToPacket(double v) {
        // Example: 10.3 * 32 = 329.6, which floors to 329; -0.5 gives -16.
        return (int) Math.floor(v * 32.0D);
    }

    /**
     * Only looks at fields declared directly on c, not on its superclasses.
     */
    private static void setInt(Class c, Object target, String name, int value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(target, value);
    }

    /**
     * Reads the public field field_71135_a from each entry of world.field_73010_i and calls its
     * func_147359_a with the packet. A failure for one entry is skipped so the rest still receive
     * it.
     */
    private static void sendPacketToWorldPlayers(World world, Object packet) {
        try {
            List players = world.field_73010_i;
            if (players == null) return;
            for (Object p : players) {
                try {
                    Field connField = p.getClass().getField("field_71135_a");
                    Object conn = connField.get(p);
                    Method send = conn.getClass().getMethod("func_147359_a", Class.forName("net.minecraft.network.Packet"));
                    send.invoke(conn, packet);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Position and expiry are fixed at creation. Only lastPulse changes, updated by tickZones.
     */
    static final class Zone {
        final double x, y, z; final long until; long lastPulse;
        Zone(double x, double y, double z, long until) { this.x = x; this.y = y; this.z = z; this.until = until; this.lastPulse = 0L; }
    }


    /**
     * Starts from baseDamage, raises it to the largest attack or damage amount in the stack's NBT
     * AttributeModifiers, then adds enchantBonus. The result falls back to baseDamage only if it
     * is not positive. Example: base 10, NBT 12, level 2 gives 12 + 2.5 = 14.5.
     */
    public static float currentDamage(Object stack, Object player, float baseDamage) {
        float damage = baseDamage;
        Object held = stack;
        try {
            if (held == null && player != null) {
                held = invoke(player, new String[]{"func_71045_bC", "getHeldItem"}, new Class[0], new Object[0]);
            }
            float attrDamage = nbtAttackDamage(held);
            if (attrDamage > damage) damage = attrDamage;
        } catch (Throwable ignored) {}
        try {
            damage += enchantBonus(held);
        } catch (Throwable ignored) {}
        return damage > 0.0F ? damage : baseDamage;
    }


    /**
     * Reads the "ench" list, or "StoredEnchantments" when that is null. Each entry with id 16 and
     * a positive level adds 1.25 per level, so level 3 adds 3.75. When both lists are null, invoke
     * returns null for the count, intValue gives 0, and the bonus is 0.
     */
    private static float enchantBonus(Object stack) throws Exception {
        Object tag = tag(stack);
        if (tag == null) return 0.0F;
        Object enchants = invoke(tag, new String[]{"func_150295_c", "getTagList"}, new Class[]{String.class, Integer.TYPE}, new Object[]{"ench", Integer.valueOf(10)});
        if (enchants == null) enchants = invoke(tag, new String[]{"func_150295_c", "getTagList"}, new Class[]{String.class, Integer.TYPE}, new Object[]{"StoredEnchantments", Integer.valueOf(10)});
        int count = intValue(invoke(enchants, new String[]{"func_74745_c", "tagCount"}, new Class[0], new Object[0]));
        float bonus = 0.0F;
        for (int i = 0; i < count; i++) {
            Object ench = invoke(enchants, new String[]{"func_150305_b", "getCompoundTagAt"}, new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(i)});
            int id = shortValue(invoke(ench, new String[]{"func_74765_d", "getShort"}, new Class[]{String.class}, new Object[]{"id"}));
            int lvl = shortValue(invoke(ench, new String[]{"func_74765_d", "getShort"}, new Class[]{String.class}, new Object[]{"lvl"}));
            if (lvl > 0 && id == 16) bonus += 1.25F * lvl;
        }
        return bonus;
    }


    /**
     * Returns the largest positive Amount among modifiers whose name contains "attack" or
     * "damage"; since best starts at 0, negative amounts never count. It returns 0 when the tag or
     * the list is missing.
     */
    private static float nbtAttackDamage(Object stack) throws Exception {
        Object tag = tag(stack);
        if (tag == null) return 0.0F;
        Object mods = invoke(tag, new String[]{"func_150295_c", "getTagList"}, new Class[]{String.class, Integer.TYPE}, new Object[]{"AttributeModifiers", Integer.valueOf(10)});
        if (mods == null) return 0.0F;
        int count = intValue(invoke(mods, new String[]{"func_74745_c", "tagCount"}, new Class[0], new Object[0]));
        float best = 0.0F;
        for (int i = 0; i < count; i++) {
            Object mod = invoke(mods, new String[]{"func_150305_b", "getCompoundTagAt"}, new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(i)});
            String name = stringValue(invoke(mod, new String[]{"func_74779_i", "getString"}, new Class[]{String.class}, new Object[]{"AttributeName"}));
            // Falls back to "Name" when "AttributeName" is missing or empty. If both are missing,
            // n becomes "null", which matches neither word.
            if (name == null || name.length() == 0) name = stringValue(invoke(mod, new String[]{"func_74779_i", "getString"}, new Class[]{String.class}, new Object[]{"Name"}));
            String n = String.valueOf(name).toLowerCase();
            if (n.indexOf("attack") >= 0 || n.indexOf("damage") >= 0) {
                double amount = doubleValue(invoke(mod, new String[]{"func_74769_h", "getDouble"}, new Class[]{String.class}, new Object[]{"Amount"}));
                if (amount > best) best = (float)amount;
            }
        }
        return best;
    }

    private static Object tag(Object stack) throws Exception {
        if (stack == null) return null;
        return invoke(stack, new String[]{"func_77978_p", "getTagCompound"}, new Class[0], new Object[0]);
    }

    /**
     * Searches the same way as invokeAny, but a null target or an unresolved name returns null
     * instead of throwing. This lets the NBT helpers chain calls and end at 0 through intValue and
     * doubleValue.
     */
    private static Object invoke(Object target, String[] obf, Class[] params, Object[] args) throws Exception {
        if (target == null) return null;
        Class c = target instanceof Class ? (Class)target : target.getClass();
        Object inst = target instanceof Class ? null : target;
        Class cur = c;
        while (cur != null) {
            for (int i = 0; i < obf.length; i++) {
                try {
                    Method m = cur.getDeclaredMethod(obf[i], params);
                    m.setAccessible(true);
                    return m.invoke(inst, args);
                } catch (Throwable ignored) {}
                try {
                    Method m = cur.getMethod(obf[i], params);
                    m.setAccessible(true);
                    return m.invoke(inst, args);
                } catch (Throwable ignored) {}
            }
            cur = cur.getSuperclass();
        }
        return null;
    }

    /**
     * Null or any non-Number becomes 0.
     */
    private static int intValue(Object o) {
        return o instanceof Number ? ((Number)o).intValue() : 0;
    }

    private static int shortValue(Object o) {
        return o instanceof Number ? ((Number)o).intValue() : 0;
    }

    /**
     * A missing Amount reads as 0.0, which never beats the running best.
     */
    private static double doubleValue(Object o) {
        return o instanceof Number ? ((Number)o).doubleValue() : 0.0D;
    }

    /**
     * Keeps null as null rather than "null", so the empty-name check in nbtAttackDamage can see
     * it.
     */
    private static String stringValue(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static void fakeLightningNoop(World world, double x, double y, double z, int entityId) { }

    private static void soundNoop(World world, double x, double y, double z, String sound, float volume, float pitch, boolean distance) { }

}
