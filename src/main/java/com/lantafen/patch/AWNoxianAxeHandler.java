/*
 * Keeps a damage-over-time bleed on living entities hit with the Noxian Axe, and a timed enrage
 * state on the players who apply it. AWNoxianAxeItem calls applyBleed on each hit. That call
 * refreshes the bleed to 100 ticks, adds a stack up to the configured cap, and enrages the player
 * once the cap is reached. onLivingUpdate, run per entity update once the class is registered on
 * an event bus, counts both timers down, deals damage equal to the stack count every 20 updates,
 * and spawns red dust. Both maps are synchronized WeakHashMaps, so an entry can drop once its
 * entity is no longer referenced elsewhere.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingEvent;

public class AWNoxianAxeHandler {

    /**
     * owner is the last player to apply it; ticks is the remaining life, pulse counts up to the
     * next damage, and stacks is the damage dealt per pulse.
     */
    private static class Bleed {
        EntityPlayer owner;
        int ticks;
        int pulse;
        int stacks;
    }

    private static final Map<EntityLivingBase, Bleed> BLEEDS = Collections.synchronizedMap(new WeakHashMap<EntityLivingBase, Bleed>());
    /**
     * Maps each player to the number of updates of enrage left.
     */
    private static final Map<EntityPlayer, Integer> ENRAGE = Collections.synchronizedMap(new WeakHashMap<EntityPlayer, Integer>());
    /**
     * -1 means not yet read. getBleedCap only ever stores values of 1 or more, so the first
     * successful read is cached.
     */
    private static int cap = -1;
    private static final DamageSource BLEED_SOURCE = new DamageSource("noxianBleed");

    /**
     * Reads Noxian_Axe_Enrage_Bleed from config/LantaFen.cfg. Values below 1 become 1. A
     * non-numeric value or an IO error gives 5.
     */
    public static int getBleedCap() {
        // Once cached, the file is not read again, so edits take effect only after a restart.
        if (cap > 0) return cap;
        // Set to the default first, so a throw anywhere below still leaves 5.
        cap = 5;
        try {
            File dir = new File("config"); if (!dir.exists()) dir.mkdirs();
            File f = new File(dir, "LantaFen.cfg");
            Properties p = new Properties();
            if (f.exists()) { FileInputStream in = new FileInputStream(f); try { p.load(in); } finally { try { in.close(); } catch (Throwable ignored) {} } }
            // A missing key is written back with its default, so the option appears in the file.
            // The whole file is rewritten from the properties just loaded.
            if (!p.containsKey("Noxian_Axe_Enrage_Bleed")) { p.setProperty("Noxian_Axe_Enrage_Bleed", "5"); FileOutputStream out = new FileOutputStream(f); try { p.store(out, "LantaFen"); } finally { try { out.close(); } catch (Throwable ignored) {} } }
            cap = Integer.parseInt(p.getProperty("Noxian_Axe_Enrage_Bleed", "5").trim());
            if (cap < 1) cap = 1;
        } catch (Throwable ignored) {
            cap = 5;
        }
        return cap;
    }

    public static boolean isEnraged(EntityPlayer player) {
        Integer v = ENRAGE.get(player);
        return v != null && v.intValue() > 0;
    }

    public static void enrage(EntityPlayer player) {
        // Returns when the world's field_72995_K flag is set, the same check the item's hit method
        // and onLivingUpdate make.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        // A repeat call resets the timer to 100 rather than adding to it. The two potion effects
        // also last 100 ticks.
        ENRAGE.put(player, Integer.valueOf(100));
        try {
            player.func_70690_d(new PotionEffect(5, 100, 1));
            player.func_70690_d(new PotionEffect(1, 100, 0));
        } catch (Throwable ignored) {}
    }

    /**
     * With the default cap of 5, normal hits raise stacks 1, 2, 3, 4, 5, and the fifth enrages. A
     * hit while enraged jumps straight to 5. Every hit resets ticks to 100 but leaves pulse alone,
     * so hitting again does not delay the next damage pulse.
     */
    public static void applyBleed(EntityLivingBase target, EntityPlayer player, boolean enraged) {
        if (target == null || player == null) return;
        int need = getBleedCap();
        Bleed b = BLEEDS.get(target);
        if (b == null) {
            b = new Bleed();
            BLEEDS.put(target, b);
        }
        b.owner = player;
        b.ticks = 100;
        if (enraged) {
            b.stacks = need;
        } else if (b.stacks < need) {
            b.stacks++;
        }
        // stacks stays at need once it gets there, so every later hit on that target re-enrages
        // the player while the bleed lasts.
        if (b.stacks >= need) enrage(player);
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase e = event.entityLiving;
        if (e == null || e.field_70170_p == null || e.field_70170_p.field_72995_K) return;
        Bleed b = BLEEDS.get(e);
        if (b != null) {
            // Trace of a fresh bleed left alone: damage lands at updates 20, 40, 60 and 80. On
            // update 100, ticks reaches 0 and the entry is removed before a fifth pulse. So 5
            // stacks deal 20 in total.
            b.ticks--;
            b.pulse++;
            if (b.ticks <= 0) {
                BLEEDS.remove(e);
            } else {
                if (b.pulse >= 20) {
                    b.pulse = 0;
                    damage(e, b.stacks);
                }
                spawnRedTrail(e);
            }
        }
        if (e instanceof EntityPlayer) {
            EntityPlayer p = (EntityPlayer) e;
            Integer left = ENRAGE.get(p);
            if (left != null && left.intValue() > 0) {
                // Counts down once per update of the player; the entry is removed when it reaches
                // 0, and a red trail shows each update while the player is enraged.
                int n = left.intValue() - 1;
                if (n <= 0) ENRAGE.remove(p); else ENRAGE.put(p, Integer.valueOf(n));
                spawnRedTrail(p);
            }
        }
    }

    // Applies bleed damage past hurt invulnerability, then restores the entity's hurt timers and motion.
    private static void damage(EntityLivingBase e, int amount) {
        if (e == null || amount <= 0) return;
        float dmg = (float)amount;
        // Saved so the finally block can put them back. Each is read by name up the class chain,
        // falling back to 0 when no name resolves.
        int oldHurtResistant = getIntCompat(e, "field_70172_ad", "hurtResistantTime");
        float oldLastDamage = 0f;
        float oldL = getFloatCompat(e, "field_110153_bc", "lastDamage", "field_70141_P");
        oldLastDamage = oldL;
        int oldHurtTime = 0, oldHurtFlash = 0;
        boolean oldImmunity = false;
        double ox = 0, oy = 0, oz = 0;
        float before = getHealthCompat(e);
        try { oldHurtTime = e.field_70738_aO; oldHurtFlash = e.field_70737_aN; } catch (Throwable ignored) {}
        try { oldImmunity = e.field_70133_I; } catch (Throwable ignored) {}
        try { ox = e.field_70159_w; oy = e.field_70181_x; oz = e.field_70179_y; } catch (Throwable ignored) {}
        try {
            e.field_70737_aN = 0;
            e.field_70738_aO = 0;
            setIntCompat(e, 0, "field_70172_ad", "hurtResistantTime");
            setFloatCompat(e, 0f, "field_110153_bc", "lastDamage", "field_70141_P");
            e.func_70097_a(BLEED_SOURCE, dmg);
            float after = getHealthCompat(e);
            // If health did not drop, it is set directly. For example, health 10 with 3 stacks
            // becomes 7. An entity already at 0 is left as is.
            if (before > 0 && after >= before) setHealthCompat(e, Math.max(0, before - dmg));
        } catch (Throwable t) {
            // A throw from the hit still lowers health by the same amount, clamped at 0.
            try { setHealthCompat(e, Math.max(0, before - dmg)); } catch (Throwable ignored) {}
        } finally {
            // The restores run even if the hit threw, so the bleed leaves the saved timers, motion
            // and flag as they were before it.
            try { e.field_70737_aN = oldHurtFlash; } catch (Throwable ignored) {}
            try { e.field_70738_aO = oldHurtTime; } catch (Throwable ignored) {}
            setIntCompat(e, oldHurtResistant, "field_70172_ad", "hurtResistantTime");
            setFloatCompat(e, oldLastDamage, "field_110153_bc", "lastDamage", "field_70141_P");
            try { e.field_70159_w = ox; e.field_70181_x = oy; e.field_70179_y = oz; } catch (Throwable ignored) {}
            try { e.field_70133_I = oldImmunity; } catch (Throwable ignored) {}
        }
    }

    private static float getHealthCompat(EntityLivingBase e) {
        try { return e.func_110143_aJ(); } catch (Throwable ignored) {}
        return 0f;
    }
    private static void setHealthCompat(EntityLivingBase e, float hp) {
        try { e.func_70606_j(hp); } catch (Throwable ignored) {}
    }
    private static int getIntCompat(Object obj, String... names) {
        for (int i=0;i<names.length;i++) {
            // Names are tried in order and the first field found wins. An exception on one name
            // moves on to the next.
            try { Field f = findField(obj.getClass(), names[i]); if (f == null) continue; f.setAccessible(true); return f.getInt(obj); } catch (Throwable ignored) {}
        }
        return 0;
    }
    private static void setIntCompat(Object obj, int v, String... names) {
        for (int i=0;i<names.length;i++) {
            // Stops after the first successful write; if no name resolves, nothing is written.
            try { Field f = findField(obj.getClass(), names[i]); if (f == null) continue; f.setAccessible(true); f.setInt(obj, v); return; } catch (Throwable ignored) {}
        }
    }
    private static float getFloatCompat(Object obj, String... names) {
        for (int i=0;i<names.length;i++) {
            try { Field f = findField(obj.getClass(), names[i]); if (f == null) continue; f.setAccessible(true); return f.getFloat(obj); } catch (Throwable ignored) {}
        }
        return 0f;
    }
    private static void setFloatCompat(Object obj, float v, String... names) {
        for (int i=0;i<names.length;i++) {
            try { Field f = findField(obj.getClass(), names[i]); if (f == null) continue; f.setAccessible(true); f.setFloat(obj, v); return; } catch (Throwable ignored) {}
        }
    }
    private static Field findField(Class c, String name) {
        // Walks up superclasses because getDeclaredField only sees fields declared on that exact
        // class.
        while (c != null) { try { return c.getDeclaredField(name); } catch (Throwable ignored) { c = c.getSuperclass(); } }
        return null;
    }

    /**
     * The burst uses 12 particles with wider spread; the trail uses 2.
     */
    public static void spawnRedBurst(EntityLivingBase e) { spawn(e, 12, 0.45, 0.80); }
    private static void spawnRedTrail(EntityLivingBase e) { spawn(e, 2, 0.25, 0.55); }

    private static void spawn(Entity e, int count, double xz, double y) {
        try {
            World w = e.field_70170_p;
            // Spawns only in a WorldServer. The height is the entity's height times y, so a 1.8
            // tall entity with the trail's 0.55 gets particles about 0.99 above its position.
            if (w instanceof WorldServer) ((WorldServer) w).func_147487_a("reddust", e.field_70165_t, e.field_70163_u + e.field_70131_O * y, e.field_70161_v, count, xz, y, xz, 0.0);
        } catch (Throwable ignored) {}
    }
}
