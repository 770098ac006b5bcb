/*
 * Raises a named skeleton for a player who kills a living entity while holding an item matched as
 * the Blade of the Ruined King, and then steers that skeleton. onHurt passes each victim of such a
 * player a PotionEffect and stamps the player's name and the world time into the victim's entity
 * NBT. onDeath credits the killer either directly or through that stamp, then calls spawnRisen.
 * Spawned skeletons carry the owner's name both in NBT and in their custom name, and isRisen and
 * ownerOf read it back from either place. onLivingUpdate periodically aims each soldier at the
 * nearest non-owner entity, and onLivingAttack cancels its attacks on its owner.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class BotRKRisenSoldierHandler {
    /**
     * NBT key holding the owner's name on a spawned skeleton; a non-empty value is what isRisen
     * checks first.
     */
    private static final String KEY = "AW_RisenOwner";
    /**
     * Victim NBT key holding the name of the last player who hit it while holding the blade;
     * onHurt writes it and onDeath reads it.
     */
    private static final String LAST = "AW_BotRKLastHit";
    /**
     * World time of that hit, which onDeath compares against the current time.
     */
    private static final String LAST_TIME = "AW_BotRKLastHitTime";

    public static void init() {
        TrueDamageHandler.init();
        BotRKRisenSoldierHandler h = new BotRKRisenSoldierHandler();
        MinecraftForge.EVENT_BUS.register(h);
        FMLCommonHandler.instance().bus().register(h);
    }

    /**
     * Tries three strings in turn, each normalized: func_82833_r of the stack, func_77658_a of its
     * item, and the item's class name. Any one containing "bladeoftheruinedking" is enough, and a
     * throw in one check just moves on to the next.
     */
    private static boolean isBotRK(ItemStack s) {
        if (s == null) return false;
        try { if (norm(s.func_82833_r()).indexOf("bladeoftheruinedking") >= 0) return true; } catch (Throwable ignored) {}
        try { Item i = s.func_77973_b(); if (i != null && norm(i.func_77658_a()).indexOf("bladeoftheruinedking") >= 0) return true; } catch (Throwable ignored) {}
        try { Item i = s.func_77973_b(); return i != null && norm(i.getClass().getName()).indexOf("bladeoftheruinedking") >= 0; } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Lowercases the text and drops every character outside a-z and 0-9, e.g. "Blade of the Ruined
     * King" becomes "bladeoftheruinedking"; null becomes the empty string.
     */
    private static String norm(String s) { return s == null ? "" : s.toLowerCase().replaceAll("[^a-z0-9]", ""); }

    /**
     * Only skeletons qualify; the NBT owner key is checked first and the "'s Risen Soldier" text
     * in func_70005_c_ second, so either marker alone is enough.
     */
    private static boolean isRisen(Entity e) {
        if (!(e instanceof EntitySkeleton)) return false;
        try { if (e.getEntityData() != null && e.getEntityData().func_74779_i(KEY).length() > 0) return true; } catch (Throwable ignored) {}
        try { return e.func_70005_c_() != null && e.func_70005_c_().indexOf("'s Risen Soldier") >= 0; } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Prefers the NBT owner key; otherwise takes the text before "'s Risen Soldier", e.g. "Name's
     * Risen Soldier" gives "Name". A missing suffix (index -1) or one at the very start (index 0)
     * yields "", which never matches a player in onLivingAttack.
     */
    private static String ownerOf(Entity e) {
        try { String s = e.getEntityData().func_74779_i(KEY); if (s != null && s.length() > 0) return s; } catch (Throwable ignored) {}
        try { String n = e.func_70005_c_(); int i = n.indexOf("'s Risen Soldier"); return i <= 0 ? "" : n.substring(0, i); } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Uses func_76346_g first and, if that is null or throws, calls func_76364_f by reflection,
     * keeping the result only when it is an Entity.
     */
    private static Entity damageEntity(DamageSource src) {
        if (src == null) return null;
        try { Entity a = src.func_76346_g(); if (a != null) return a; } catch (Throwable ignored) {}
        try { Object o = src.getClass().getMethod("func_76364_f").invoke(src); return (o instanceof Entity) ? (Entity) o : null; } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Checks the stack from func_71045_bC, then the one from func_70694_bm, so the blade found in
     * either counts.
     */
    private static boolean holdingBotRK(EntityPlayer p) {
        if (p == null) return false;
        try { if (isBotRK(p.func_71045_bC())) return true; } catch (Throwable ignored) {}
        try { return isBotRK(p.func_70694_bm()); } catch (Throwable ignored) {}
        return false;
    }

    @SubscribeEvent
    public void onHurt(LivingHurtEvent e) {
        if (e == null || e.entityLiving == null || e.source == null) return;
        Entity src = damageEntity(e.source);
        if (!(src instanceof EntityPlayer)) return;
        EntityPlayer p = (EntityPlayer) src;
        if (!holdingBotRK(p)) return;
        // Risen soldiers are never stamped, so killing one cannot raise another.
        if (isRisen(e.entityLiving)) return;
        try { e.entityLiving.func_70690_d(new PotionEffect(2, 100, 0, true)); } catch (Throwable ignored) {}
        try {
            NBTTagCompound data = e.entityLiving.getEntityData();
            if (data != null) {
                // The name stamp lets onDeath credit the player even when the killing blow comes
                // from some other source.
                data.func_74778_a(LAST, p.func_70005_c_());
                data.func_74772_a(LAST_TIME, e.entityLiving.field_70170_p.func_82737_E());
            }
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        if (e == null || e.entityLiving == null) return;
        // A dying risen soldier spawns nothing.
        if (isRisen(e.entityLiving)) return;
        EntityPlayer owner = null;
        try {
            Entity src = damageEntity(e.source);
            // Direct credit needs the damage source's entity to be a player who is still holding
            // the blade at death.
            if (src instanceof EntityPlayer && holdingBotRK((EntityPlayer) src)) owner = (EntityPlayer) src;
        } catch (Throwable ignored) {}
        if (owner == null) {
            // Fall back to the last BotRK hit recorded on the victim within the last 80 ticks
            try {
                NBTTagCompound data = e.entityLiving.getEntityData();
                String name = data.func_74779_i(LAST);
                long t = data.func_74763_f(LAST_TIME);
                long now = e.entityLiving.field_70170_p.func_82737_E();
                // Example: a hit stamped at time 1000 counts for a death at 1080 but not for one
                // at 1081.
                if (name != null && name.length() > 0 && now - t <= 80L) {
                    // The stamped name is looked up again through func_72924_a, and that player
                    // must still be holding the blade.
                    EntityPlayer p = e.entityLiving.field_70170_p.func_72924_a(name);
                    if (p instanceof EntityPlayer && holdingBotRK(p)) owner = p;
                }
            } catch (Throwable ignored) {}
        }
        if (owner == null) return;
        World w = owner.field_70170_p;
        // Nothing is spawned when the owner's world has field_72995_K set.
        if (w == null || w.field_72995_K) return;
        try { spawnRisen(w, owner, e.entityLiving); } catch (Throwable ignored) {}
    }

    private static void spawnRisen(World w, EntityPlayer owner, EntityLivingBase ref) {
        EntitySkeleton s = new EntitySkeleton(w);
        // Places the skeleton one block above the victim's position, facing the owner's yaw with a
        // pitch of 0.
        s.func_70012_b(ref.field_70165_t, ref.field_70163_u + 1.0, ref.field_70161_v, owner.field_70177_z, 0.0F);
        s.func_94058_c(owner.func_70005_c_() + "'s Risen Soldier");
        s.func_94061_f(true);
        NBTTagCompound data = s.getEntityData();
        // Writing the owner into NBT lets isRisen and ownerOf work even if the custom name later
        // changes.
        if (data != null) data.func_74778_a(KEY, owner.func_70005_c_());
        setAttr(s, SharedMonsterAttributes.field_111267_a, 20.0D);
        setAttr(s, SharedMonsterAttributes.field_111263_d, 0.35D);
        s.func_70606_j(20.0F);
        w.func_72838_d(s);
        // Spawns 28 particles in a column above the victim. (i % 5) * 0.18 cycles through the
        // offsets 0, 0.18, 0.36, 0.54 and 0.72, so the lower three heights get six particles each
        // and the top two get five.
        for (int i = 0; i < 28; i++) ParticleCompat.spawn(w, "reddust", ref.field_70165_t, ref.field_70163_u + 1.0 + (i % 5) * 0.18, ref.field_70161_v, 0.35, 0.85, 1.0);
    }

    /**
     * Looks up the attribute instance on e and sets its value; a null instance or any throw leaves
     * the entity unchanged.
     */
    private static void setAttr(EntityLivingBase e, Object att, double v) {
        try { IAttributeInstance i = e.func_110148_a((net.minecraft.entity.ai.attributes.IAttribute) att); if (i != null) i.func_111128_a(v); } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent e) {
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent e) {
        if (e == null || e.entityLiving == null || !isRisen(e.entityLiving)) return;
        EntityLivingBase s = e.entityLiving;
        World w = s.field_70170_p;
        if (w == null) return;
        // On a world with field_72995_K set, the soldier only emits particles; targeting runs only
        // when that flag is clear.
        if (w.field_72995_K) { ghostParticles(w, s); return; }
        // Retarget only every 16 ticks
        if ((s.field_70173_aa & 15) != 0) return;
        try {
            EntityLivingBase target = nearestEnemy(s, ownerOf(s));
            // The cast holds because isRisen only accepts EntitySkeleton; when no enemy is found,
            // the previous target stays.
            if (target != null) ((net.minecraft.entity.EntityLiving) s).func_70624_b(target);
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent e) {
        if (e == null || e.entityLiving == null || e.source == null) return;
        Entity src = damageEntity(e.source);
        // Only hits where the attacker is a risen soldier and the victim is a player are
        // considered.
        if (!isRisen(src) || !(e.entityLiving instanceof EntityPlayer)) return;
        String owner = ownerOf(src);
        // Cancelling on a name match stops a soldier from damaging its owner; other players can
        // still be hit.
        try { if (owner.length() > 0 && owner.equals(((EntityPlayer) e.entityLiving).func_70005_c_())) e.setCanceled(true); } catch (Throwable ignored) {}
    }

    /**
     * Scans what func_72839_b returns for a box reaching 16 out on x and z and 6 on y around s. It
     * skips non-living entries, s itself, entities whose field_70128_L is set, other risen
     * soldiers and the player named owner.
     */
    private static EntityLivingBase nearestEnemy(EntityLivingBase s, String owner) {
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(s.field_70165_t - 16, s.field_70163_u - 6, s.field_70161_v - 16, s.field_70165_t + 16, s.field_70163_u + 6, s.field_70161_v + 16);
        List l = s.field_70170_p.func_72839_b(s, box);
        if (l == null) return null;
        EntityLivingBase best = null;
        double bestD = 999999.0;
        for (Object o : l) {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            if (e == s || e.field_70128_L || isRisen(e)) continue;
            if (e instanceof EntityPlayer) {
                try { if (((EntityPlayer) e).func_70005_c_().equals(owner)) continue; } catch (Throwable ignored) {}
            }
            double dx = e.field_70165_t - s.field_70165_t;
            double dy = e.field_70163_u - s.field_70163_u;
            double dz = e.field_70161_v - s.field_70161_v;
            // Squared distance is enough for ranking. Any entity inside the box lies at most
            // 16*16+6*6+16*16 = 548 away in squared terms, far below the 999999 starting value.
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestD) { bestD = d; best = e; }
        }
        // Returns null when nothing qualifies.
        return best;
    }

    private static void starryTrail(World w, EntityLivingBase s) {
        for (int i = 0; i < 2; i++) ParticleCompat.spawn(w, "reddust", s.field_70165_t + (Math.random() - 0.5) * 0.7, s.field_70163_u - 0.8 + Math.random() * 1.4, s.field_70161_v + (Math.random() - 0.5) * 0.7, 0.35, 0.85, 1.0);
    }

    /**
     * Spawns three particles per call at random points within 0.4 of the soldier horizontally and
     * from 0.2 to 1.8 above its y.
     */
    private static void ghostParticles(World w, EntityLivingBase s) {
        for (int i = 0; i < 3; i++) ParticleCompat.spawn(w, "reddust", s.field_70165_t + (Math.random() - 0.5) * 0.8, s.field_70163_u + 0.2 + Math.random() * 1.6, s.field_70161_v + (Math.random() - 0.5) * 0.8, 0.35, 0.85, 1.0);
    }
}
