/*
 * Drives a spear weapon whose hits chain damage through nearby living entities. onAttack
 * rate-limits each player-and-target pair, then calls chain. chain hops from the struck entity to
 * the nearest unhit candidate, up to 24 times, zapping each one. After at least one hop it spawns
 * a lightning bolt at the last victim and clears Blocks.field_150480_ab around it, repeating that
 * clearing through queued tasks for a short time. One instance is also registered on the Forge
 * event bus to cancel fire-type damage for players with an unexpired FIRE_RESIST entry, and to run
 * the queued clearing. All shared state lives in static collections read and written by every
 * instance.
 */
package com.lantafen.patch;

import com.lantafen.energyblade.EntityAWLightningCast;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class StaticSpearBehavior extends BaseWeaponBehavior {

    /**
     * Half the side of the cube searched around each link, in blocks along each axis.
     */
    private static final double CHAIN_RADIUS = 4.5D;
    /**
     * Upper bound on hops per chain; the first target is not counted, so up to 24 further entities
     * are zapped.
     */
    private static final int MAX_CHAIN_TARGETS = 24;
    private static final float CHAIN_DAMAGE_MULT = 0.30F;

    /**
     * Guards against registering more than one listener; it is set before the register call so the
     * nested constructor below returns early.
     */
    private static boolean EVENT_REGISTERED = false;
    /**
     * Maps a player name to a func_82737_E value; hasFireResist treats the player as covered while
     * world time is at or below it.
     */
    private static final Map FIRE_RESIST = new HashMap();
    /**
     * Maps "playerName:entityId" to the func_82737_E value of the last chain allowed for that
     * pair.
     */
    private static final Map CHAIN_GATE = new HashMap();
    /**
     * Holds double[4] entries of x, y, z and expiry, added by scheduleFireCleanup and consumed by
     * cleanupFireTasks.
     */
    private static final List FIRE_CLEANUPS = new ArrayList();

    /**
     * Every construction tries to register; only the first succeeds, and the instance it registers
     * is itself built through this constructor.
     */
    public StaticSpearBehavior() {
        super(AWUserNewWeaponsBootstrap.STATIC_SPEAR);
        registerEventHook();
    }

    private static void registerEventHook() {
        try {
            if (EVENT_REGISTERED) {
                return;
            }

            EVENT_REGISTERED = true;
            MinecraftForge.EVENT_BUS.register(new StaticSpearBehavior());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Server only: every held tick also advances queued fire clearing before drawing the trail.
     */
    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null || world.field_72995_K) {
            return;
        }

        cleanupFireTasks(world);
        spawnYellowLightningTrail(world, player);
        spawnYellowDustTrail(world, player);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        if (target == null || player == null) {
            return false;
        }

        // A target whose field_70172_ad is zero or below ends the attack here, so no chain starts.
        if (target.field_70172_ad <= 0) {
            return false;
        }

        try {
            World world = getWorld(player);

            if (world != null && !world.field_72995_K) {
                markFireResist(player, world);

                long now = world.func_82737_E();
                // Example key "p1:42"; it ties the cooldown to one player hitting one specific
                // entity, so other targets are not blocked.
                String key = player.func_70005_c_() + ":" + target.func_145782_y();
                Long last = (Long)CHAIN_GATE.get(key);

                // With the last chain at 100, a hit at 105 is rejected and leaves the stored time
                // at 100, while a hit at 110 passes because 10 is not below 10.
                if (last != null && now - last.longValue() < 10L) {
                    return false;
                }

                CHAIN_GATE.put(key, Long.valueOf(now));

                // Clearing everything bounds the map's size, but it also resets every pair's
                // cooldown at once.
                if (CHAIN_GATE.size() > 256) {
                    CHAIN_GATE.clear();
                }
            }

            // Always returns false afterwards, whatever happened in the chain.
            chain(player, target);
        } catch (Throwable ignored) {
        }

        return false;
    }

    void chain(EntityPlayer player, EntityLivingBase first) {
        World world = getWorld(player);

        if (world == null || world.field_72995_K || player == null || first == null) {
            return;
        }

        spawnYellowLightningFlash(world, first);
        spawnYellowHitBurst(world, first);

        // The first target and the player start in hit, so neither can be picked by nearest; the
        // first target gets only visual effects here, not zap damage.
        Set hit = new HashSet();
        hit.add(first);
        hit.add(player);

        EntityLivingBase current = first;
        EntityLivingBase last = null;
        int count = 0;

        // Each hop searches around the entity just zapped. For example, A is struck, B is 3 blocks
        // from A and C is 4 from B: B is zapped, then C, and the bolt falls at C.
        while (current != null && count < MAX_CHAIN_TARGETS) {
            EntityLivingBase next = nearest(world, player, current, hit);

            if (next == null || !next.func_70089_S()) {
                break;
            }

            hit.add(next);
            zap(world, player, next);

            last = next;
            current = next;
            count++;
        }

        // The bolt requires at least one zapped entity; a lone first target gets no lightning.
        if (count > 0 && last != null) {
            strikeLuckyLightning(world, last, player);
        }
    }

    World getWorld(Entity entity) {
        try {
            return entity.field_70170_p;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Picks the candidate with the smallest func_70068_e value from the given entity. Entities
     * that are the origin, the player, already in hit, failing func_70089_S, or for which
     * player.func_142014_c returns true are skipped. Returns null when nothing qualifies or when
     * the search throws.
     */
    EntityLivingBase nearest(World world, EntityPlayer player, EntityLivingBase from, Set hit) {
        EntityLivingBase best = null;
        // Starting bound: a candidate is taken only if its func_70068_e value is strictly below
        // this.
        double bestDist = 999.0D;

        try {
            double radius = CHAIN_RADIUS;

            // The search area is an axis-aligned cube, so a candidate near a corner can be farther
            // than 4.5 blocks in a straight line.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    from.field_70165_t - radius,
                    from.field_70163_u - radius,
                    from.field_70161_v - radius,
                    from.field_70165_t + radius,
                    from.field_70163_u + radius,
                    from.field_70161_v + radius
            );

            List list = world.func_72872_a(EntityLivingBase.class, box);

            if (list == null) {
                return null;
            }

            for (Object object : list) {
                if (!(object instanceof EntityLivingBase)) {
                    continue;
                }

                EntityLivingBase cand = (EntityLivingBase)object;

                if (cand == from) {
                    continue;
                }

                if (cand == player) {
                    continue;
                }

                if (hit.contains(cand)) {
                    continue;
                }

                if (!cand.func_70089_S()) {
                    continue;
                }

                // If the func_142014_c check throws, the candidate is kept rather than skipped.
                try {
                    if (player.func_142014_c(cand)) {
                        continue;
                    }
                } catch (Throwable ignored) {
                }

                double dist = from.func_70068_e(cand);

                if (dist < bestDist) {
                    bestDist = dist;
                    best = cand;
                }
            }
        } catch (Throwable ignored) {
        }

        return best;
    }

    /**
     * Damage comes from AWAbilityDamageHooks.staticSpearChainDamage; zero or below skips the hit
     * and its effects.
     */
    void zap(World world, EntityPlayer player, EntityLivingBase living) {
        try {
            if (living == player) {
                return;
            }

            float dmg = AWAbilityDamageHooks.staticSpearChainDamage(player, living);

            if (dmg <= 0.0F) {
                return;
            }

            // Zeroing field_70172_ad lets the zap land even if the entity was just hit.
            living.field_70172_ad = 0;

            DamageSource source = makeExplosiveSource();

            living.func_70097_a(source, dmg);

            spawnYellowLightningFlash(world, living);
            spawnYellowHitBurst(world, living);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the EnchantmentHelper.func_152377_a bonus for the held stack against the target to
     * def.damage. If that throws, it uses TrueDamageEffect.weaponDamage, and if that also throws
     * it returns the base value.
     */
    float currentWeaponDamage(EntityPlayer player, EntityLivingBase target) {
        float base = this.def.damage;

        try {
            ItemStack stack = player.func_70694_bm();

            if (stack != null && target != null) {
                base += EnchantmentHelper.func_152377_a(stack, target.func_70668_bt());
            }

            return base;
        } catch (Throwable ignored) {
            try {
                return TrueDamageEffect.weaponDamage(player, target);
            } catch (Throwable ignored2) {
                return base;
            }
        }
    }

    /**
     * Falls back to a plain "explosion" source if the func_94540_d call throws.
     */
    DamageSource makeExplosiveSource() {
        try {
            return new DamageSource("explosion").func_94540_d();
        } catch (Throwable ignored) {
            return new DamageSource("explosion");
        }
    }

    void strikeLuckyLightning(World world, EntityLivingBase last, EntityPlayer player) {
        try {
            // The bolt is centred on the block under the entity and raised by one: position (10.7,
            // 64.2, -3.4) gives (10.5, 65.0, -3.5).
            double x = Math.floor(last.field_70165_t) + 0.5D;
            double y = Math.floor(last.field_70163_u) + 1.0D;
            double z = Math.floor(last.field_70161_v) + 0.5D;

            // The cleanup task is queued before the bolt is added, so later ticks keep clearing
            // this spot after the immediate clear below.
            scheduleFireCleanup(world, x, y, z);

            EntityLightningBolt vanillaBolt = new EntityLightningBolt(world, x, y, z);
            world.func_72942_c(vanillaBolt);

            clearFireAround(world, x, y, z);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies a potion effect of Potion.field_76426_n with duration 20 and amplifier 0; the world
     * argument is not read.
     */
    static void markFireResist(EntityPlayer player, World world) {
        player.func_70690_d(
                new PotionEffect(
                        Potion.field_76426_n.field_76415_H,
                        20,
                        0,
                        false
                )
        );
    }

    static boolean hasFireResist(EntityPlayer player) {
        try {
            if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
                return false;
            }

            String key = player.func_70005_c_();
            Long until = (Long)FIRE_RESIST.get(key);

            if (until == null) {
                return false;
            }

            // The stored value is inclusive; once world time passes it, the entry is removed and
            // false is returned.
            if (player.field_70170_p.func_82737_E() <= until.longValue()) {
                return true;
            }

            FIRE_RESIST.remove(key);
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    static boolean isFireDamage(DamageSource source) {
        try {
            String type = source == null ? "" : source.func_76355_l();

            if (type == null) {
                type = "";
            }

            // Case-sensitive substring match on func_76355_l; a null source or null type yields ""
            // and so false.
            return type.indexOf("Fire") >= 0
                    || type.indexOf("fire") >= 0
                    || type.indexOf("lava") >= 0
                    || type.indexOf("onFire") >= 0
                    || type.indexOf("inFire") >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        try {
            if (event == null) {
                return;
            }

            if (!(event.entityLiving instanceof EntityPlayer)) {
                return;
            }

            EntityPlayer player = (EntityPlayer)event.entityLiving;

            if (!hasFireResist(player)) {
                return;
            }

            // Cancelling stops the damage, and the two lines after it also reset field_70151_c and
            // call func_70066_B on the player.
            if (isFireDamage(event.source)) {
                event.setCanceled(true);
                player.field_70151_c = 0;
                player.func_70066_B();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same check as onLivingAttack, applied again at the hurt stage.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            if (event == null) {
                return;
            }

            if (!(event.entityLiving instanceof EntityPlayer)) {
                return;
            }

            EntityPlayer player = (EntityPlayer)event.entityLiving;

            if (!hasFireResist(player)) {
                return;
            }

            if (isFireDamage(event.source)) {
                event.setCanceled(true);
                player.field_70151_c = 0;
                player.func_70066_B();
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        try {
            if (event == null || event.entityLiving == null) {
                return;
            }

            World world = event.entityLiving.field_70170_p;

            if (world != null && !world.field_72995_K) {
                // Runs on every server-side living update, not only the player's, so queued
                // clearing continues while the spear is not held.
                cleanupFireTasks(world);
            }

            if (!(event.entityLiving instanceof EntityPlayer)) {
                return;
            }

            EntityPlayer player = (EntityPlayer)event.entityLiving;

            // Covered players have field_70151_c reset on every update, not only when hurt.
            if (!hasFireResist(player)) {
                return;
            }

            player.field_70151_c = 0;
            player.func_70066_B();
        } catch (Throwable ignored) {
        }
    }

    static void scheduleFireCleanup(World world, double x, double y, double z) {
        try {
            if (world == null) {
                return;
            }

            // Queued at world time 500, the task runs on each cleanup pass until a pass at 509 or
            // later removes it.
            long expires = world.func_82737_E() + 8L;
            FIRE_CLEANUPS.add(new double[] {x, y, z, expires});

            // Going past 64 entries drops every pending task, including the one just added.
            if (FIRE_CLEANUPS.size() > 64) {
                FIRE_CLEANUPS.clear();
            }
        } catch (Throwable ignored) {
        }
    }

    static void cleanupFireTasks(World world) {
        try {
            if (world == null || world.field_72995_K) {
                return;
            }

            long now = world.func_82737_E();
            Iterator iterator = FIRE_CLEANUPS.iterator();

            while (iterator.hasNext()) {
                double[] task = (double[])iterator.next();
                clearFireAround(world, task[0], task[1], task[2]);

                // Each task clears its area on every pass, even on the pass that finally removes
                // it.
                if (now > task[3]) {
                    iterator.remove();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    static void clearFireAround(World world, double x, double y, double z) {
        try {
            int cx = (int)Math.floor(x);
            int cy = (int)Math.floor(y);
            int cz = (int)Math.floor(z);

            // Scans the 5×5×5 cube of 125 blocks centred on the floored point, setting each block
            // equal to Blocks.field_150480_ab with func_147468_f.
            for (int dx = cx - 2; dx <= cx + 2; dx++) {
                for (int dy = cy - 2; dy <= cy + 2; dy++) {
                    for (int dz = cz - 2; dz <= cz + 2; dz++) {
                        try {
                            if (world.func_147439_a(dx, dy, dz) == Blocks.field_150480_ab) {
                                world.func_147468_f(dx, dy, dz);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    static void spawnYellowLightningTrail(World world, EntityLivingBase living) {
        try {
            Random random = world.field_73012_v;

            // Uniform theta plus uniform y in [-1, 1] with ring = sqrt(1 - y²) gives a uniform
            // direction on a sphere.
            double theta = random.nextDouble() * Math.PI * 2.0D;
            double y = random.nextDouble() * 2.0D - 1.0D;
            double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            float sizeMultiplier = 0.95F;
            // With the 0.95 factor, the radius falls between 0.399 and 0.57, around a centre 1.15
            // above field_70163_u.
            double radius = (0.42D + random.nextDouble() * 0.18D) * sizeMultiplier;

            double px = living.field_70165_t + Math.cos(theta) * ring * radius;
            double py = living.field_70163_u + 1.15D + y * radius;
            double pz = living.field_70161_v + Math.sin(theta) * ring * radius;

            Vec3 arcDir = Vec3.func_72443_a(1.0D, 1.0D, 0.0D);
            EntityAWLightningCast arc = new EntityAWLightningCast(
                    world,
                    px,
                    py,
                    pz,
                    arcDir,
                    2,
                    sizeMultiplier,
                    0.52F,
                    2,
                    living.func_145782_y()
            );

            world.func_72838_d(arc);
        } catch (Throwable ignored) {
        }
    }

    static void spawnYellowLightningFlash(World world, EntityLivingBase living) {
        try {
            Vec3 arcDir = Vec3.func_72443_a(1.0D, 1.0D, 0.0D);

            for (int i = 0; i < 3; i++) {
                // Three arcs stacked at 0.45, 0.90 and 1.35 above field_70163_u.
                double y = living.field_70163_u + 0.45D + i * 0.45D;
                EntityAWLightningCast arc = new EntityAWLightningCast(
                        world,
                        living.field_70165_t,
                        y,
                        living.field_70161_v,
                        arcDir,
                        3,
                        1.15F,
                        0.70F,
                        3,
                        living.func_145782_y()
                );

                world.func_72838_d(arc);
            }
        } catch (Throwable ignored) {
        }
    }

    static void spawnYellowHitBurst(World world, EntityLivingBase living) {
        try {
            if (!(world instanceof WorldServer)) {
                return;
            }

            WorldServer server = (WorldServer)world;
            Random random = world.field_73012_v;

            double x = living.field_70165_t;
            // The burst centre is half of field_70131_O above the feet, but at least 0.60; a value
            // of 1.8 gives +0.9 with a vertical spread of ±0.9.
            double y = living.field_70163_u + Math.max(0.60D, living.field_70131_O * 0.50D);
            double z = living.field_70161_v;

            for (int i = 0; i < 18; i++) {
                double ox = (random.nextDouble() - 0.5D) * 0.90D;
                double oy = (random.nextDouble() - 0.5D) * Math.max(0.80D, living.field_70131_O);
                double oz = (random.nextDouble() - 0.5D) * 0.90D;

                server.func_147487_a(
                        "reddust",
                        x + ox,
                        y + oy,
                        z + oz,
                        0,
                        1.0D,
                        0.92D,
                        0.02D,
                        1.0D
                );
            }

            server.func_147487_a(
                    "explode",
                    x,
                    y,
                    z,
                    2,
                    0.25D,
                    0.25D,
                    0.25D,
                    0.02D
            );
        } catch (Throwable ignored) {
        }
    }

    static void spawnYellowDustTrail(World world, EntityLivingBase living) {
        try {
            if (!(world instanceof WorldServer)) {
                return;
            }

            WorldServer server = (WorldServer)world;
            Random random = world.field_73012_v;

            // Two particles per held tick, scattered ±0.325 horizontally and from 0.15 below to
            // 0.60 above field_70163_u.
            for (int i = 0; i < 2; i++) {
                server.func_147487_a(
                        "reddust",
                        living.field_70165_t + (random.nextDouble() - 0.5D) * 0.65D,
                        living.field_70163_u - 0.15D + random.nextDouble() * 0.75D,
                        living.field_70161_v + (random.nextDouble() - 0.5D) * 0.65D,
                        0,
                        1.0D,
                        0.92D,
                        0.02D,
                        1.0D
                );
            }
        } catch (Throwable ignored) {
        }
    }

}
