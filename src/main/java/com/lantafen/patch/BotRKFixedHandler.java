/*
 * Raises a skeleton "soldier" when a player holding the blade kills something on the server, then
 * drives each soldier on its living events: it keeps the soldier from burning, installs extra AI
 * tasks once, checks or picks an attack target, forces melee hits and pulls it back to its owner.
 * Ownership is the owner's player name stored in the skeleton's entity data under OWNER_KEY, and
 * isRisen and ownerName read it back. When the owner hurts something with the blade, that target
 * is remembered per owner name for 15 seconds and handed to every owned soldier in range. Hits
 * dealt by soldiers are rewritten to a fixed damage, and they are voided against their owner or
 * soldiers of the same owner. Most reflective steps swallow any Throwable and fall back to null,
 * false or doing nothing.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

// Blade of the Ruined King: kills made with the blade raise a skeleton
// ally that follows its owner and fights the owner's targets.
public class BotRKFixedHandler {

    /**
     * Entity-data key holding the owner's player name. A non-empty value is what isRisen checks
     * first, and getOwnerPlayer looks the player up by it.
     */
    private static final String OWNER_KEY = "AW_RisenOwner";
    private static final String AI_KEY = "AW_RisenAIInstalled";
    /**
     * Appended to the owner's name to form the custom name. isRisen also accepts any skeleton
     * whose name contains it, so a skeleton without the data key still counts as a soldier, though
     * with an empty owner name.
     */
    private static final String RISEN_SUFFIX = "'s Risen Soldier";
    private static final String BOTRK = "bladeoftheruinedking";
    /**
     * One fixed amount serves both the soldier's forced hits and the overwrite of any hurt amount
     * a soldier deals in onRisenHurt.
     */
    private static final float RISEN_DAMAGE = 4.0F;
    /**
     * Lifetime of a remembered owner target, compared against wall-clock milliseconds rather than
     * game ticks.
     */
    private static final long OWNER_TARGET_MS = 15000L;

    /**
     * Keyed by owner name. The value is the entity id of the last target the owner hit with the
     * blade, and it pairs with LAST_TARGET_TIME under the same key. Both are written together by
     * rememberOwnerTarget.
     */
    private static final Map LAST_TARGET_ID = new HashMap();
    private static final Map LAST_TARGET_TIME = new HashMap();
    /**
     * Keyed by the soldier's Integer entity id. It holds the time of its last forced hit, which
     * canRisenHit uses for a 900 ms cooldown.
     */
    private static final Map RISEN_ATTACK_TIME = new HashMap();
    /**
     * Keys are the skeleton objects themselves, held weakly, so a skeleton loaded again as a new
     * object has no entry and gets its tasks installed again.
     */
    private static final Map AI_INSTALLED = new WeakHashMap();

    // LOW, so BotRKRisenSoldierHandler.onDeath raises its soldier first and alreadySpawned sees it.
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onDeath(LivingDeathEvent e) {
        if (e == null || e.entityLiving == null) return;
        EntityLivingBase victim = e.entityLiving;
        // A dying soldier never raises another one, so killing soldiers cannot chain into more
        // soldiers.
        if (isRisen(victim)) return;

        // The kill is credited to whatever trueDamageEntity resolves. Only a player who still
        // holds the blade at the moment of death raises a soldier.
        Entity trueAtk = trueDamageEntity(e.source);
        if (!(trueAtk instanceof EntityPlayer)) return;
        EntityPlayer owner = (EntityPlayer) trueAtk;
        if (!holdingBotRK(owner)) return;

        World world = victim.field_70170_p;
        if (world == null || world.field_72995_K) return;

        // Summon one risen soldier, unless one already rose for this kill.
        if (!alreadySpawned(world, owner, victim)) spawnRisen(world, owner, victim);
    }


    /**
     * The calls below work in order. keepPetSafeTarget drops a target that is no longer valid,
     * ensureTarget fills the slot again, forcePetCombat acts on the result, and followOwner only
     * paths to the owner when no target is left.
     */
    @SubscribeEvent
    public void onRisenLiving(LivingEvent e) {
        if (e == null || e.entityLiving == null) return;
        if (!(e.entityLiving instanceof EntitySkeleton)) return;
        EntitySkeleton z = (EntitySkeleton) e.entityLiving;
        if (!isRisen(z)) return;

        World world = z.field_70170_p;
        if (world == null || world.field_72995_K) return;

        // These run before the owner check, so a soldier whose owner is absent still stops burning
        // and still gets its AI. The in-memory install mark makes repeat calls cheap.
        extinguish(z);
        addDogStyleAI(z);

        EntityPlayer owner = getOwnerPlayer(world, z);
        // If no player with the stored name is found in this world, or the owner has the checked
        // flag set, the soldier runs on its installed AI tasks alone.
        if (owner == null || owner.field_70128_L) {
            return;
        }

        keepPetSafeTarget(z, owner);
        ensureTarget(z, owner);
        forcePetCombat(z, owner);
        followOwner(z, owner);
    }

    @SubscribeEvent
    public void onOwnerAttack(LivingHurtEvent e) {
        if (e == null || e.entityLiving == null || e.source == null) return;
        Entity attacker = trueDamageEntity(e.source);
        if (!(attacker instanceof EntityPlayer)) return;
        EntityPlayer owner = (EntityPlayer) attacker;
        if (!holdingBotRK(owner)) return;

        EntityLivingBase hurt = e.entityLiving;
        if (!isValidOwnerTarget(owner, hurt, true)) return;

        rememberOwnerTarget(owner, hurt);
        commandOwnedRisen(owner, hurt);
    }

    @SubscribeEvent
    public void onRisenHurt(LivingHurtEvent e) {
        if (e == null || e.entityLiving == null || e.source == null) return;

        Entity trueAtk = trueDamageEntity(e.source);
        Entity direct = directDamageEntity(e.source);
        boolean directIsRisen = isRisen(direct);
        boolean trueIsRisen = isRisen(trueAtk);
        if (!directIsRisen && !trueIsRisen) return;

        String ownerName = ownerName(trueIsRisen ? trueAtk : direct);
        // A soldier known only by its name suffix has an empty owner name. It skips both friendly
        // checks, so its hits land at the full RISEN_DAMAGE on anyone.
        if (ownerName.length() > 0) {
            if (e.entityLiving instanceof EntityPlayer
                    && ownerName.equals(((EntityPlayer) e.entityLiving).func_70005_c_())) {
                // The amount is zeroed as well as cancelled, so nothing gets through even if the
                // reflective cancel fails.
                setHurtAmount(e, 0.0F);
                cancel(e);
                return;
            }
            if (isRisen(e.entityLiving) && ownerName.equals(ownerName(e.entityLiving))) {
                setHurtAmount(e, 0.0F);
                cancel(e);
                return;
            }
        }

        setHurtAmount(e, RISEN_DAMAGE);
    }

    /**
     * Both this method and trueDamageEntity ask func_76346_g first, so they usually agree. They
     * differ only when that call gives null or throws: this method then returns null, while
     * trueDamageEntity tries func_76364_f.
     */
    private static Entity directDamageEntity(DamageSource source) {
        try {
            if (source == null) return null;
            Entity entity = source.func_76346_g();
            return entity == null ? null : entity;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Any throw or non-Entity result from func_76346_g falls back to func_76364_f, the entity
     * that dealt the damage directly.
     */
    private static Entity trueDamageEntity(DamageSource source) {
        try {
            if (source == null) return null;
            try {
                Object owner = source.getClass().getMethod("func_76346_g").invoke(source);
                if (owner instanceof Entity) return (Entity) owner;
            } catch (Throwable ignored) {}
            Entity entity = source.func_76364_f();
            return entity == null ? null : entity;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Two item-stack accessors are checked, each in its own try, so a throw from the first one
     * still lets the second be tested.
     */
    private static boolean holdingBotRK(EntityPlayer player) {
        try {
            if (player == null) return false;
            try { if (isBotRK(player.func_71045_bC())) return true; } catch (Throwable ignored) {}
            try { if (isBotRK(player.func_70694_bm())) return true; } catch (Throwable ignored) {}
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Three strings are tried in turn after normalizing: the stack's name, the item's name, then
     * the item's class name. A match on any of them is enough. For example, a stack named
     * "Blade_of the Ruined-King!" normalizes to bladeoftheruinedking and matches.
     */
    private static boolean isBotRK(ItemStack stack) {
        try {
            if (stack == null) return false;
            try { if (norm(stack.func_82833_r()).indexOf(BOTRK) >= 0) return true; } catch (Throwable ignored) {}
            Item item = stack.func_77973_b();
            try { if (item != null && norm(item.func_77658_a()).indexOf(BOTRK) >= 0) return true; } catch (Throwable ignored) {}
            try { if (item != null && norm(item.getClass().getName()).indexOf(BOTRK) >= 0) return true; } catch (Throwable ignored) {}
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Lowercases the text and strips everything except ASCII letters and digits, so spacing,
     * punctuation and case never matter. Null becomes the empty string, which contains BOTRK
     * nowhere.
     */
    private static String norm(String text) {
        if (text == null) return "";
        return text.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /**
     * Only skeletons qualify. A null entity fails the instanceof test and returns false.
     */
    private static boolean isRisen(Entity entity) {
        try {
            if (!(entity instanceof EntitySkeleton)) return false;
            try { if (ownerName(entity).length() > 0) return true; } catch (Throwable ignored) {}
            try {
                String name = entity.func_70005_c_();
                return name != null && name.indexOf(RISEN_SUFFIX) >= 0;
            } catch (Throwable ignored) {}
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A null entity, missing data or any throw gives the empty string, which every caller reads as
     * "no owner".
     */
    private static String ownerName(Entity entity) {
        try {
            NBTTagCompound c = entity.getEntityData();
            String s = c == null ? "" : c.func_74779_i(OWNER_KEY);
            return s == null ? "" : s;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The box spans 4 blocks on both horizontal axes, from 1 below to 3 above the victim. Any
     * soldier in it whose field_70173_aa is still 0 counts as the one raised for this kill. A
     * failed query returns false, so a spawn goes ahead.
     */
    private static boolean alreadySpawned(World world, EntityPlayer owner, EntityLivingBase victim) {
        try {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    victim.field_70165_t - 2.0, victim.field_70163_u - 1.0, victim.field_70161_v - 2.0,
                    victim.field_70165_t + 2.0, victim.field_70163_u + 3.0, victim.field_70161_v + 2.0);
            List list = world.func_72872_a(EntitySkeleton.class, box);
            if (list == null) return false;
            for (Object o : list) {
                if (!(o instanceof Entity)) continue;
                if (isRisen((Entity) o) && ((Entity) o).field_70173_aa == 0) return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The owner mark and the name are set before the entity is added, so isRisen is already true
     * for the soldier's first event. The soldier starts one block above the victim and takes the
     * owner's yaw.
     */
    private static void spawnRisen(World world, EntityPlayer owner, EntityLivingBase victim) {
        EntitySkeleton z = new EntitySkeleton(world);
        z.func_70012_b(victim.field_70165_t, victim.field_70163_u + 1.0D, victim.field_70161_v, owner.field_70177_z, 0.0F);
        String name = owner.func_70005_c_() + RISEN_SUFFIX;
        try {
            z.func_94058_c(name);
            z.func_94061_f(true);
        } catch (Throwable ignored) {}
        try {
            NBTTagCompound c = z.getEntityData();
            if (c != null) c.func_74778_a(OWNER_KEY, owner.func_70005_c_());
        } catch (Throwable ignored) {}
        try { writeBool(z, "field_82179_bU", true); } catch (Throwable ignored) {}

        // If the world rejects the entity, nothing further runs: no health set and no AI or
        // target.
        if (!world.func_72838_d(z)) return;

        try { z.func_70606_j(20.0F); } catch (Throwable ignored) {}
        extinguish(z);
        addDogStyleAI(z);
        // A remembered or nearby target is picked right away instead of waiting for the next
        // living event.
        ensureTarget(z, owner);

        // Spawn particles are disabled: the loop runs zero times.
        int particles = 0;
        for (int i = 0; i < particles; i++) {
            try {
                ParticleCompat.spawn(world, "reddust", victim.field_70165_t, victim.field_70163_u + 1.0D + ((i % 5) * 0.18D),
                        victim.field_70161_v, 0.35D, 0.85D, 1.0D);
            } catch (Throwable ignored) {}
        }
    }

    // Installs swim, leap and melee tasks plus hurt-by and nearest-target
    // target tasks once per loaded skeleton, marked in memory since tasks are not saved.
    private static void addDogStyleAI(EntitySkeleton z) {
        try {
            NBTTagCompound c = z.getEntityData();
            // The install mark is set last. A throw before it leaves the skeleton unmarked, and the
            // whole install runs again on the next event.
            if (AI_INSTALLED.containsKey(z)) return;

            // If the tasks field is missing, findField throws into the outer catch before the
            // install mark is set, so the whole install is retried on the next event.
            Object tasks = readField(z, "field_70714_bg");
            Object targetTasks = readField(z, "field_70715_bh");
            if (tasks == null) return;

            // Constructor lookup needs the exact declared parameter types, so these base classes
            // are loaded by name rather than taken from the skeleton's class.
            Class<?> entityLivingClass = Class.forName("net.minecraft.entity.EntityLiving");
            Class<?> entityCreatureClass = Class.forName("net.minecraft.entity.EntityCreature");
            Class<?> aiBaseClass = Class.forName("net.minecraft.entity.ai.EntityAIBase");
            Method addTaskMethod = tasks.getClass().getMethod("func_75776_a", new Class[]{int.class, aiBaseClass});

            // Each task sits in its own try. A missing class or constructor skips only that task,
            // the mark is still set at the end, and the task is not tried again for this skeleton
            // object.
            try {
                Class<?> swim = Class.forName("net.minecraft.entity.ai.EntityAISwimming");
                Object ai = swim.getConstructor(new Class[]{entityLivingClass}).newInstance(new Object[]{z});
                addTaskMethod.invoke(tasks, new Object[]{Integer.valueOf(0), ai});
            } catch (Throwable ignored) {}
            try {
                Class<?> leap = Class.forName("net.minecraft.entity.ai.EntityAILeapAtTarget");
                Object ai = leap.getConstructor(new Class[]{entityLivingClass, float.class}).newInstance(new Object[]{z, Float.valueOf(0.4F)});
                addTaskMethod.invoke(tasks, new Object[]{Integer.valueOf(1), ai});
            } catch (Throwable ignored) {}
            try {
                Class<?> attack = Class.forName("net.minecraft.entity.ai.EntityAIAttackOnCollide");
                Object ai = attack.getConstructor(new Class[]{entityCreatureClass, double.class, boolean.class})
                        .newInstance(new Object[]{z, Double.valueOf(1.25D), Boolean.TRUE});
                addTaskMethod.invoke(tasks, new Object[]{Integer.valueOf(2), ai});
            } catch (Throwable ignored) {}
            // Owner following is handled by followOwner().

            if (targetTasks != null) {
                Method addTargetMethod = targetTasks.getClass().getMethod("func_75776_a", new Class[]{int.class, aiBaseClass});
                try {
                    Class<?> hurt = Class.forName("net.minecraft.entity.ai.EntityAIHurtByTarget");
                    Object ai = hurt.getConstructor(new Class[]{entityCreatureClass, boolean.class})
                            .newInstance(new Object[]{z, Boolean.TRUE});
                    addTargetMethod.invoke(targetTasks, new Object[]{Integer.valueOf(3), ai});
                } catch (Throwable ignored) {}
                try {
                    Class<?> nearest = Class.forName("net.minecraft.entity.ai.DISABLEDNearestAttackableTarget");
                    Class<?> monster = Class.forName("net.minecraft.entity.monster.EntityMob");
                    Object ai = nearest.getConstructor(new Class[]{entityCreatureClass, Class.class, int.class, boolean.class})
                            .newInstance(new Object[]{z, monster, Integer.valueOf(0), Boolean.TRUE});
                    addTargetMethod.invoke(targetTasks, new Object[]{Integer.valueOf(4), ai});
                } catch (Throwable ignored) {}
            }

            try {
                Object nav = z.getClass().getMethod("func_70661_as").invoke(z);
                if (nav != null) {
                    nav.getClass().getMethod("func_75491_a", new Class[]{boolean.class}).invoke(nav, new Object[]{Boolean.TRUE});
                }
            } catch (Throwable ignored) {}

            if (c != null) c.func_74778_a(AI_KEY, "1");
            AI_INSTALLED.put(z, Boolean.TRUE);
        } catch (Throwable ignored) {}
    }

    /**
     * Finds the field on the target's class or any superclass and reads it even if it is private.
     * A missing field throws.
     */
    private static Object readField(Object target, String fieldName) throws Exception {
        Field f = findField(target.getClass(), fieldName);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * An empty owner name returns null without touching the world. Otherwise the world's
     * func_72924_a looks the player up by exact name, and anything other than a player gives null.
     */
    private static EntityPlayer getOwnerPlayer(World world, Entity entity) {
        String ownerName = ownerName(entity);
        if (ownerName.length() == 0) return null;
        try {
            Method m = world.getClass().getMethod("func_72924_a", new Class[]{String.class});
            Object owner = m.invoke(world, new Object[]{ownerName});
            return owner instanceof EntityPlayer ? (EntityPlayer) owner : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Both attempts run on their own, so if the method call fails the field is still zeroed. This
     * runs on every soldier event, not only at spawn.
     */
    private static void extinguish(Entity e) {
        try { Entity.class.getMethod("func_70066_B").invoke(e); } catch (Throwable ignored) {}
        try { writeInt(e, "field_70151_c", 0); } catch (Throwable ignored) {}
    }

    /**
     * A player target is kept only while it is the owner's remembered target. Any other player,
     * the owner, another soldier or a target with the checked flag set is cleared.
     */
    private static void keepPetSafeTarget(EntitySkeleton z, EntityPlayer owner) {
        EntityLivingBase target = getAttackTarget(z);
        if (target == null) return;
        if (!isValidOwnerTarget(owner, target, isRememberedOwnerTarget(owner, target))) {
            setAttackTarget(z, null);
        }
    }

    /**
     * Targets are chosen in three steps: keep a valid current one, else take the owner's fresh
     * remembered target, else scan a 32×12×32 box for the nearest hostile mob. Players are never
     * picked by the scan, because allowPlayer is false there.
     */
    private static void ensureTarget(EntitySkeleton z, EntityPlayer owner) {
        EntityLivingBase current = getAttackTarget(z);
        if (current != null && isValidOwnerTarget(owner, current, isRememberedOwnerTarget(owner, current))) return;
        if (current != null) setAttackTarget(z, null);

        EntityLivingBase remembered = getRememberedOwnerTarget(owner);
        if (remembered != null && isValidOwnerTarget(owner, remembered, true)) {
            setAttackTarget(z, remembered);
            return;
        }

        try {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    z.field_70165_t - 16.0, z.field_70163_u - 6.0, z.field_70161_v - 16.0,
                    z.field_70165_t + 16.0, z.field_70163_u + 6.0, z.field_70161_v + 16.0);
            List list = z.field_70170_p.func_72872_a(EntityLivingBase.class, box);
            EntityLivingBase best = null;
            // The largest squared distance inside the box is 16²+6²+16² = 548, so this start value
            // lets the first valid candidate win. Example: a zombie at offset (3,0,4) gives 25 and
            // a spider at (6,0,0) gives 36, so the zombie is chosen.
            double bestDist = 999999.0D;
            if (list != null) {
                for (Object o : list) {
                    if (!(o instanceof EntityLivingBase)) continue;
                    EntityLivingBase candidate = (EntityLivingBase) o;
                    if (!isValidOwnerTarget(owner, candidate, false)) continue;
                    if (!isHostileMob(candidate)) continue;
                    double dx = candidate.field_70165_t - z.field_70165_t;
                    double dy = candidate.field_70163_u - z.field_70163_u;
                    double dz = candidate.field_70161_v - z.field_70161_v;
                    double d = dx * dx + dy * dy + dz * dz;
                    if (d < bestDist) { bestDist = d; best = candidate; }
                }
            }
            if (best != null) setAttackTarget(z, best);
        } catch (Throwable ignored) {}
    }

    /**
     * Players are compared by name as well as by identity, so a different player object with the
     * owner's name is still refused.
     */
    private static boolean isValidOwnerTarget(EntityPlayer owner, EntityLivingBase target, boolean allowPlayer) {
        if (owner == null || target == null) return false;
        if (target == owner || target.field_70128_L) return false;
        if (isRisen(target)) return false;
        if (target instanceof EntityPlayer && !allowPlayer) return false;
        if (target instanceof EntityPlayer && owner.func_70005_c_().equals(((EntityPlayer) target).func_70005_c_())) return false;
        return true;
    }

    /**
     * One slot per owner name. A new hit replaces the old target and restarts the 15-second
     * window.
     */
    private static void rememberOwnerTarget(EntityPlayer owner, EntityLivingBase target) {
        try {
            String key = owner.func_70005_c_();
            LAST_TARGET_ID.put(key, Integer.valueOf(target.func_145782_y()));
            LAST_TARGET_TIME.put(key, Long.valueOf(System.currentTimeMillis()));
        } catch (Throwable ignored) {}
    }

    /**
     * Identity comparison works here because getRememberedOwnerTarget returns the live object
     * found by id in the world.
     */
    private static boolean isRememberedOwnerTarget(EntityPlayer owner, EntityLivingBase target) {
        EntityLivingBase remembered = getRememberedOwnerTarget(owner);
        return remembered != null && remembered == target;
    }

    /**
     * The test is strictly greater than. A hit at time t is still valid at t+15000 and expires at
     * t+15001. The id is looked up in the owner's current world, so a target not found there gives
     * null.
     */
    private static EntityLivingBase getRememberedOwnerTarget(EntityPlayer owner) {
        try {
            String key = owner.func_70005_c_();
            Long time = (Long) LAST_TARGET_TIME.get(key);
            if (time == null || System.currentTimeMillis() - time.longValue() > OWNER_TARGET_MS) return null;
            Integer id = (Integer) LAST_TARGET_ID.get(key);
            if (id == null || owner.field_70170_p == null) return null;
            Object e = owner.field_70170_p.getClass().getMethod("func_73045_a", new Class[]{int.class}).invoke(owner.field_70170_p, new Object[]{id});
            return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Chase the attack target and land a melee hit when within 2.5 blocks,
    // at most once every 900 ms.
    private static void forcePetCombat(EntitySkeleton z, EntityPlayer owner) {
        try {
            EntityLivingBase target = getAttackTarget(z);
            if (target == null) return;
            if (!isValidOwnerTarget(owner, target, isRememberedOwnerTarget(owner, target))) return;

            double dx = target.field_70165_t - z.field_70165_t;
            double dy = target.field_70163_u - z.field_70163_u;
            double dz = target.field_70161_v - z.field_70161_v;
            double dist = dx * dx + dy * dy + dz * dz;

            try {
                Object nav = z.getClass().getMethod("func_70661_as").invoke(z);
                if (nav != null) {
                    nav.getClass().getMethod("func_75497_a", new Class[]{Entity.class, double.class})
                            .invoke(nav, new Object[]{target, Double.valueOf(1.25D)});
                }
            } catch (Throwable ignored) {}

            if (dist <= 6.25D && Math.abs(dy) <= 3.0D && canRisenHit(z)) {
                try { faceEntity(z, target); } catch (Throwable ignored) {}
                try { z.getClass().getMethod("func_71038_i").invoke(z); } catch (Throwable ignored) {}
                applyRisenDamage(z, target, RISEN_DAMAGE);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * An allowed call also records the current time, so checking and starting the cooldown are one
     * step. Example: a hit at 1000 ms, then a call at 1800 is refused and a call at 1900 is
     * allowed. If this throws, the hit is allowed.
     */
    private static boolean canRisenHit(EntitySkeleton z) {
        try {
            Object key = Integer.valueOf(z.func_145782_y());
            Long last = (Long) RISEN_ATTACK_TIME.get(key);
            long now = System.currentTimeMillis();
            if (last != null && now - last.longValue() < 900L) return false;
            RISEN_ATTACK_TIME.put(key, Long.valueOf(now));
            return true;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * The damage source comes from func_76358_a with the soldier, falling back to the static
     * field_76377_j. If neither gives a DamageSource, no damage is dealt.
     */
    private static void applyRisenDamage(EntitySkeleton z, EntityLivingBase target, float amount) {
        try {
            DamageSource source = null;
            try {
                Object o = DamageSource.class.getMethod("func_76358_a", new Class[]{EntityLivingBase.class}).invoke(null, new Object[]{z});
                if (o instanceof DamageSource) source = (DamageSource) o;
            } catch (Throwable ignored) {}
            if (source == null) {
                try {
                    Object o = DamageSource.class.getField("field_76377_j").get(null);
                    if (o instanceof DamageSource) source = (DamageSource) o;
                } catch (Throwable ignored) {}
            }
            if (source == null) return;
            target.getClass().getMethod("func_70097_a", new Class[]{DamageSource.class, float.class})
                    .invoke(target, new Object[]{source, Float.valueOf(amount)});
        } catch (Throwable ignored) {}
    }

    /**
     * Sets only the yaw, from atan2 of the horizontal offset minus 90. Example: a target straight
     * along +z gives atan2(1,0) = 90° and a yaw of 0, while one along +x gives -90.
     */
    private static void faceEntity(Entity self, Entity target) {
        double dx = target.field_70165_t - self.field_70165_t;
        double dz = target.field_70161_v - self.field_70161_v;
        self.field_70177_z = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
    }

    /**
     * A mob counts as hostile if it implements IMob, or if its fully qualified class name contains
     * "monster", "mob" or "hostile" in any case. Because of this, any class in a package path
     * containing "monster" also passes.
     */
    private static boolean isHostileMob(EntityLivingBase e) {
        try {
            if (e == null) return false;
            try { if (Class.forName("net.minecraft.entity.monster.IMob").isInstance(e)) return true; } catch (Throwable ignored) {}
            String n = e.getClass().getName().toLowerCase();
            return n.indexOf("monster") >= 0 || n.indexOf("mob") >= 0 || n.indexOf("hostile") >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The search box reaches 48 blocks on each horizontal axis and 24 vertically around the owner.
     * Ownership must match the stored name exactly, so soldiers known only by their suffix are
     * never ordered. Each owned soldier's current target is overwritten.
     */
    private static void commandOwnedRisen(EntityPlayer owner, EntityLivingBase target) {
        try {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    owner.field_70165_t - 48.0, owner.field_70163_u - 24.0, owner.field_70161_v - 48.0,
                    owner.field_70165_t + 48.0, owner.field_70163_u + 24.0, owner.field_70161_v + 48.0);
            List list = owner.field_70170_p.func_72872_a(EntitySkeleton.class, box);
            if (list == null) return;
            String ownerName = owner.func_70005_c_();
            for (Object o : list) {
                if (!(o instanceof EntitySkeleton)) continue;
                EntitySkeleton pet = (EntitySkeleton) o;
                if (!isRisen(pet)) continue;
                if (!ownerName.equals(ownerName(pet))) continue;
                setAttackTarget(pet, target);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Squared distances again: above 256, which is beyond 16 blocks, the soldier is teleported
     * next to the owner even mid-fight. Between 4 and 16 blocks it paths to the owner at speed
     * 1.15, but only when it has no target. Within 4 blocks nothing happens.
     */
    private static void followOwner(EntitySkeleton z, EntityPlayer owner) {
        try {
            double dx = owner.field_70165_t - z.field_70165_t;
            double dy = owner.field_70163_u - z.field_70163_u;
            double dz = owner.field_70161_v - z.field_70161_v;
            double d = dx * dx + dy * dy + dz * dz;
            if (d > 256.0D) {
                z.func_70012_b(owner.field_70165_t + 1.0D, owner.field_70163_u, owner.field_70161_v + 1.0D, owner.field_70177_z, 0.0F);
                return;
            }
            if (d > 16.0D && getAttackTarget(z) == null) {
                Object nav = z.getClass().getMethod("func_70661_as").invoke(z);
                if (nav != null) nav.getClass().getMethod("func_75497_a", new Class[]{Entity.class, double.class}).invoke(nav, new Object[]{owner, Double.valueOf(1.15D)});
            }
        } catch (Throwable ignored) {}
    }

    private static EntityLivingBase getAttackTarget(EntitySkeleton z) {
        try {
            Object e = z.getClass().getMethod("func_70638_az").invoke(z);
            return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Passing null clears the target, which is how keepPetSafeTarget and ensureTarget drop an
     * invalid one.
     */
    private static void setAttackTarget(EntitySkeleton z, EntityLivingBase target) {
        try { z.getClass().getMethod("func_70624_b", new Class[]{EntityLivingBase.class}).invoke(z, new Object[]{target}); } catch (Throwable ignored) {}
    }

    /**
     * Three independent writes, each in its own try, so the amount is set whichever public field
     * name the event class has.
     */
    private static void setHurtAmount(LivingHurtEvent e, float value) {
        try { e.ammount = value; } catch (Throwable ignored) {}
        try { e.getClass().getField("ammount").setFloat(e, value); } catch (Throwable ignored) {}
        try { e.getClass().getField("amount").setFloat(e, value); } catch (Throwable ignored) {}
    }

    /**
     * Any failure, such as an event class without setCanceled, is swallowed. For that reason
     * callers zero the amount before cancelling.
     */
    private static void cancel(Object event) {
        try { event.getClass().getMethod("setCanceled", new Class[]{boolean.class}).invoke(event, new Object[]{Boolean.TRUE}); } catch (Throwable ignored) {}
    }

    private static void writeInt(Object owner, String mappedFieldName, int value) throws Exception {
        Field f = findField(owner.getClass(), mappedFieldName);
        f.setAccessible(true);
        f.setInt(owner, value);
    }

    private static void writeBool(Object owner, String mappedFieldName, boolean value) throws Exception {
        Field f = findField(owner.getClass(), mappedFieldName);
        f.setAccessible(true);
        f.setBoolean(owner, value);
    }

    /**
     * Climbs the class chain up to Object until some class declares the field. If none does, it
     * throws NoSuchFieldException naming the field, which every caller here catches.
     */
    private static Field findField(Class owner, String mappedFieldName) throws Exception {
        Class c = owner;
        while (c != null) {
            try { return c.getDeclaredField(mappedFieldName); } catch (NoSuchFieldException ignored) { c = c.getSuperclass(); }
        }
        throw new NoSuchFieldException(mappedFieldName);
    }
}
