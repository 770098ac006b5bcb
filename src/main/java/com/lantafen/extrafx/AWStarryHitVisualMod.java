package com.lantafen.extrafx;

import com.lantafen.patch.AWStarryNightDamageFix;
import com.lantafen.patch.ParticleCompat;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Starry Night: a hit that lands sets off a starry explosion around the struck target, and a
 * right-click fires a star bolt along the look that strikes the first living entity in its path
 * and bursts where it stops. Damage goes through AWStarryNightDamageFix.
 */
public class AWStarryHitVisualMod {
    /**
     * The baseDone handed to dealAoe: 4 or more selects StarryNight_On_Hit_Explosion, less
     * StarryNight_Projectile_Explosion.
     */
    private static final float ON_HIT = 4.0F;
    private static final float PROJECTILE = 1.0F;
    private static final double RADIUS = 3.0D;
    private static final double RANGE = 32.0D;

    public void init(FMLPreInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(this);
    }

    // The ability damage has no attacking entity, so the explosions never set off another one.
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            Entity attacker = event.source.func_76346_g();
            EntityLivingBase target = event.entityLiving;
            if (!(attacker instanceof EntityPlayer) || target.field_70170_p.field_72995_K) return;
            if (!isStarry(((EntityPlayer) attacker).func_71045_bC())) return;
            burst(target.field_70170_p, (EntityPlayer) attacker, target, target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v, ON_HIT);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent event) {
        try {
            EntityPlayer player = event.entityPlayer;
            if (event.action == PlayerInteractEvent.Action.LEFT_CLICK_BLOCK || player.field_70170_p.field_72995_K) return;
            if (isStarry(player.func_71045_bC())) shoot(player.field_70170_p, player);
        } catch (Throwable ignored) {
        }
    }

    private static boolean isStarry(ItemStack stack) {
        return stack != null && stack.func_77973_b().func_77658_a().indexOf("StarryNight") >= 0;
    }

    // The bolt stops at the first block or at RANGE; the nearest living entity before that is struck.
    private static void shoot(World world, EntityPlayer player) {
        Vec3 look = player.func_70040_Z();
        Vec3 from = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
        Vec3 to = from.func_72441_c(look.field_72450_a * RANGE, look.field_72448_b * RANGE, look.field_72449_c * RANGE);
        MovingObjectPosition block = world.func_72933_a(from, to);
        if (block != null) to = block.field_72307_f;
        AxisAlignedBB path = AxisAlignedBB.func_72330_a(Math.min(from.field_72450_a, to.field_72450_a), Math.min(from.field_72448_b, to.field_72448_b), Math.min(from.field_72449_c, to.field_72449_c),
                Math.max(from.field_72450_a, to.field_72450_a), Math.max(from.field_72448_b, to.field_72448_b), Math.max(from.field_72449_c, to.field_72449_c)).func_72314_b(1.0D, 1.0D, 1.0D);
        EntityLivingBase struck = null;
        double best = from.func_72438_d(to);
        for (Object o : world.func_72872_a(EntityLivingBase.class, path)) {
            if (o == player) continue;
            MovingObjectPosition m = ((Entity) o).field_70121_D.func_72314_b(0.3D, 0.3D, 0.3D).func_72327_a(from, to);
            if (m != null && from.func_72438_d(m.field_72307_f) < best) {
                best = from.func_72438_d(m.field_72307_f);
                struck = (EntityLivingBase) o;
            }
        }
        Vec3 end = from.func_72441_c(look.field_72450_a * best, look.field_72448_b * best, look.field_72449_c * best);
        for (double d = 0.0D; d < best; d += 0.5D) {
            ParticleCompat.spawn(world, "reddust", from.field_72450_a + look.field_72450_a * d, from.field_72448_b + look.field_72448_b * d, from.field_72449_c + look.field_72449_c * d, 0.35D, 0.8D, 1.0D);
        }
        if (struck != null) AWStarryNightDamageFix.dealDirect(struck, player, PROJECTILE);
        burst(world, player, struck, end.field_72450_a, end.field_72448_b, end.field_72449_c, PROJECTILE);
    }

    // Star sparks at the point, and explosion damage to every living entity within RADIUS but the
    // player and the entity already struck.
    private static void burst(World world, EntityPlayer player, Entity skip, double x, double y, double z, float baseDone) {
        for (int i = 0; i < 30; i++) {
            ParticleCompat.spawn(world, "fireworksSpark", x, y, z, (world.field_73012_v.nextDouble() - 0.5D) * 0.4D, (world.field_73012_v.nextDouble() - 0.5D) * 0.4D, (world.field_73012_v.nextDouble() - 0.5D) * 0.4D);
        }
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - RADIUS, y - RADIUS, z - RADIUS, x + RADIUS, y + RADIUS, z + RADIUS);
        for (Object o : world.func_72872_a(EntityLivingBase.class, box)) {
            EntityLivingBase e = (EntityLivingBase) o;
            if (e != player && e != skip && e.func_70011_f(x, y, z) <= RADIUS) AWStarryNightDamageFix.dealAoe(e, player, baseDone);
        }
    }
}
