package com.lantafen.patch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/**
 * Right-click summons a ring of smoke at the wielder's feet for Shadow_Dagger_TP_Timer seconds.
 * While the ring lasts, a wielder standing inside it gains speed, jump boost and strength, and
 * right-click dashes instead of summoning. A new ring can be summoned Shadow_Dagger_Cooldown
 * seconds after the last one ends.
 */
class ShadowDaggerBehavior extends AWNewBaseBehavior {
    /**
     * Keyed by player name. A ring is {x, y, z, end tick}; a cooldown is the tick a new ring is
     * allowed. Times are world total time.
     */
    private static final Map<String, double[]> rings = new HashMap<String, double[]>();
    private static final Map<String, Long> ready = new HashMap<String, Long>();

    private static final double RADIUS = 4.0D;

    ShadowDaggerBehavior() {super(AWUserNewWeaponsBootstrap.SHADOW_DAGGER);}

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (!server(world) || player == null) return;
        String key = player.func_70005_c_();
        double[] ring = rings.get(key);
        if (ring == null) return;
        if (world.func_82737_E() >= ring[3]) {
            rings.remove(key);
            return;
        }
        // Smoke rises from random points on the ring's edge while the dagger is held.
        for (int i = 0; i < 8; i++) {
            double a = world.field_73012_v.nextDouble() * Math.PI * 2.0D;
            ParticleCompat.spawn(world, "largesmoke", ring[0] + Math.cos(a) * RADIUS, ring[1] + 0.1D, ring[2] + Math.sin(a) * RADIUS, 0.0D, 0.02D, 0.0D);
        }
        // Short effects, renewed every held tick, so they lapse soon after leaving the ring.
        if (inside(player, ring)) {
            potion(player, 1, 10, 1);
            potion(player, 8, 10, 1);
            potion(player, 5, 10, 0);
        }
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (player == null) return false;
        if (!server(world)) return true;
        String key = player.func_70005_c_();
        long now = world.func_82737_E();
        double[] ring = rings.get(key);
        if (ring != null && now < ring[3]) {
            // Same ground rule as the Energy Blade and Psi-Blade dashes, so the dash cannot be
            // chained in the air.
            if (inside(player, ring) && player.field_70122_E) {
                RyuDashEffect.dash(player, EffectMath.dirX(player.field_70177_z), EffectMath.dirZ(player.field_70177_z));
            }
            return true;
        }
        Long until = ready.get(key);
        if (until != null && now < until) {
            try {
                player.func_145747_a(new ChatComponentText("Shadow Dagger has " + ((until - now + 19L) / 20L) + " seconds cooldown remaining."));
            } catch (Throwable ignored) {}
            return true;
        }
        // Both settings are in seconds; negatives become 0. The cooldown starts when the ring ends.
        long end = now + Math.max(0, AWBatchWeaponsBootstrap.cfgInt("Shadow_Dagger_TP_Timer", 5)) * 20L;
        rings.put(key, new double[] { player.field_70165_t, player.field_70163_u, player.field_70161_v, end });
        ready.put(key, end + Math.max(0, AWBatchWeaponsBootstrap.cfgInt("Shadow_Dagger_Cooldown", 10)) * 20L);
        return true;
    }

    /**
     * Within RADIUS horizontally of the ring's centre and within 3 blocks of its height.
     */
    private static boolean inside(EntityPlayer player, double[] ring) {
        double dx = player.field_70165_t - ring[0];
        double dz = player.field_70161_v - ring[2];
        return dx * dx + dz * dz <= RADIUS * RADIUS && Math.abs(player.field_70163_u - ring[1]) <= 3.0D;
    }
}
