/*
 * Registered on the Forge event bus through init, it reacts to every living update. When
 * field_72995_K is false, a player holding a stack whose names contain "penetratingshadow" gets
 * potions 16 and 14 reapplied. When field_72995_K is true, an entity marked as a scourge in its
 * entity NBT gets a particle trail. findTarget and spawnPurpleProjectileTrail pick the nearest
 * entity along a ray and lay particles along a ray.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class LindwormProjectileHandler {
    private static final double RANGE = 100.0D;

    public static void init() { MinecraftForge.EVENT_BUS.register(new LindwormProjectileHandler()); }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent event) {}

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event == null || event.entityLiving == null) return;
        EntityLivingBase living = event.entityLiving;
        World world = living.field_70170_p;
        if (world == null) return;
        // Durations of 220 and 80 ticks are renewed on every update while the item is held, which
        // keeps both effects running.
        if (living instanceof EntityPlayer && isLindworm(((EntityPlayer) living).func_70694_bm()) && !world.field_72995_K) {
            living.func_70690_d(new PotionEffect(16, 220, 0, true));
            living.func_70690_d(new PotionEffect(14, 80, 0, true));
        }
        if (isFrostmourneScourge(living) && world.field_72995_K) whiteScourgeTrail(world, living);
    }

    /**
     * Joins func_82833_r with the item's func_77658_a, lowercases the result and strips everything
     * but letters and digits, so text such as "Penetrating Shadow" matches. A failing getter just
     * adds nothing.
     */
    private static boolean isLindworm(ItemStack stack) {
        if (stack == null) return false;
        String joined = "";
        try { joined += stack.func_82833_r(); } catch (Throwable ignored) {}
        try {
            Item item = stack.func_77973_b();
            if (item != null) joined += " " + item.func_77658_a();
        } catch (Throwable ignored) {}
        joined = joined.toLowerCase().replaceAll("[^a-z0-9]", "");
        return joined.indexOf("penetratingshadow") >= 0;
    }

    /**
     * Marked when the entity data has the boolean AWScourgeSkeleton or an AW_RisenDisplayName
     * containing scourge or lich; any exception, a null entity included, gives false.
     */
    private static boolean isFrostmourneScourge(Entity entity) {
        try {
            NBTTagCompound e = entity.getEntityData();
            if (e == null) return false;
            if (e.func_74767_n("AWScourgeSkeleton")) return true;
            String n = e.func_74779_i("AW_RisenDisplayName");
            n = n == null ? "" : n.toLowerCase();
            return n.indexOf("scourge") >= 0 || n.indexOf("lich") >= 0;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Spawns four reddust particles per update with values 0.95, 0.95, 0.95, placed in a ring of
     * radius 0.25 to 0.70 around the entity at a random height from 0.1 up to the larger of 1.4
     * and its height.
     */
    private static void whiteScourgeTrail(World world, EntityLivingBase living) {
        try {
            for (int i = 0; i < 4; i++) {
                double a = rnd(world) * Math.PI * 2.0D;
                double r = 0.25D + rnd(world) * 0.45D;
                ParticleCompat.spawn(world, "reddust", living.field_70165_t + Math.cos(a) * r, living.field_70163_u + 0.1D + rnd(world) * Math.max(1.4D, living.field_70131_O), living.field_70161_v + Math.sin(a) * r, 0.95D, 0.95D, 0.95D);
            }
        } catch (Throwable ignored) {}
    }

    private static void shootPurpleRay(World world, EntityPlayer player) {}

    /**
     * Scans living entities within range on each axis and picks the one nearest along dir whose
     * centre lies within 1.25 blocks of the ray; dir must be unit length for distances to be in
     * blocks. A winner lowers both bestDist and maxCorridor, so a later candidate must be nearer
     * along the ray and no farther off it. If A, at along 10 and offset 1.0, is chosen first, then
     * B, at along 5 and offset 1.1, is rejected.
     */
    private static EntityLivingBase findTarget(World world, EntityPlayer player, Vec3 dir, double sx, double sy, double sz, double range) {
        try {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(sx - range, sy - range, sz - range, sx + range, sy + range, sz + range);
            List list = world.func_72872_a(EntityLivingBase.class, box);
            if (list == null) return null;
            EntityLivingBase best = null;
            double bestDist = range + 1.0D;
            double maxCorridor = 1.25D;
            for (Object o : list) {
                if (!(o instanceof EntityLivingBase) || o == player) continue;
                EntityLivingBase target = (EntityLivingBase) o;
                if (target.field_70128_L) continue;
                double rx = target.field_70165_t - sx;
                double ry = (target.field_70163_u + target.field_70131_O * 0.5D) - sy;
                double rz = target.field_70161_v - sz;
                // along projects the target's centre offset onto dir; a negative value means the
                // target is behind the start point.
                double along = rx * dir.field_72450_a + ry * dir.field_72448_b + rz * dir.field_72449_c;
                if (along < 0.0D || along > range || along >= bestDist) continue;
                double px = sx + dir.field_72450_a * along;
                double py = sy + dir.field_72448_b * along;
                double pz = sz + dir.field_72449_c * along;
                double ex = target.field_70165_t - px;
                double ey = (target.field_70163_u + target.field_70131_O * 0.5D) - py;
                double ez = target.field_70161_v - pz;
                double dist = Math.sqrt(ex * ex + ey * ey + ez * ez);
                if (dist <= maxCorridor) { maxCorridor = dist; bestDist = along; best = target; }
            }
            return best;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Places points every 0.75 blocks, with count clamped to 1..140. Distance 30 gives 40 steps
     * and 41 points from 0 to 30 blocks, while any distance past 105 stops at 105. Portal
     * particles go on even steps only.
     */
    private static void spawnPurpleProjectileTrail(World world, double sx, double sy, double sz, Vec3 dir, double distance) {
        try {
            double step = 0.75D;
            int count = (int) Math.min(140.0D, Math.max(1.0D, distance / step));
            for (int i = 0; i <= count; i++) {
                double d = i * step;
                double x = sx + dir.field_72450_a * d;
                double y = sy + dir.field_72448_b * d;
                double z = sz + dir.field_72449_c * d;
                ParticleCompat.spawn(world, "reddust", x, y, z, 0.55D, 0.0D, 0.95D);
                if ((i & 1) == 0) ParticleCompat.spawn(world, "portal", x, y, z, 0.0D, 0.0D, 0.0D);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Uses the world's field_73012_v when present and Math.random otherwise.
     */
    private static double rnd(World world) { try { return world.field_73012_v != null ? world.field_73012_v.nextDouble() : Math.random(); } catch (Throwable ignored) { return Math.random(); } }
}
