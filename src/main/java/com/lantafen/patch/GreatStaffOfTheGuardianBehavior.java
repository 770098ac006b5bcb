/*
 * Rains fireballs and lightning at random points around a player who keeps using the staff.
 * onRightClick starts the use, and on the server onHeldTick counts using ticks per player in the
 * weak map. Every twentieth using tick it spawns 2 to 4 fireballs, each followed by three
 * lightning strikes, at points from randomStrikePos. Each spawn and effect sits in its own try, so
 * one failure does not stop the rest.
 */
package com.lantafen.patch;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityLargeFireball;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/** Great Staff of the Guardian: holding RMB for ~1s random fireball/lightning. */
public final class GreatStaffOfTheGuardianBehavior extends BaseWeaponBehavior {
    /**
     * Holds a tick counter per player, and the weak keys let an entry go once its player object is
     * no longer referenced elsewhere. onHeldTick does not clear the counter when use stops, so
     * progress carries into the next use.
     */
    private final Map ticks = new WeakHashMap();
    private static final Random rand = new Random();

    public GreatStaffOfTheGuardianBehavior() { super(WeaponDefs.GUARDIAN); }

    @Override public boolean onRightClick(ItemStack stack, World worldObj, EntityPlayer player) {
        try { player.func_71008_a(stack, 72000); } catch (Throwable ignored) {}
        return true;
    }

    @Override public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || world.field_72995_K) return;
        boolean using = false;
        try { using = player.func_71039_bw(); } catch (Throwable ignored) {}
        if (!using) return;
        Integer ti = (Integer) ticks.get(player);
        int t = ti == null ? 1 : ti.intValue() + 1;
        // Ticks 1 to 19 only store the count. The 20th resets it to 0, so the next volley needs
        // another 20 using ticks, and one volley makes 2 to 4 fireballs and 6 to 12 strikes.
        if (t < 20) { ticks.put(player, Integer.valueOf(t)); return; }
        ticks.put(player, Integer.valueOf(0));
        int count = 2 + rand.nextInt(3); // 2-4 fireballs
        for (int i = 0; i < count; i++) {
            strikeFireball(world, player);
            for (int j = 0; j < 3; j++) strikeLightning(world, player);
        }
    }

    private static double[] randomStrikePos(EntityPlayer p) {
        double ang = rand.nextDouble() * Math.PI * 2.0D;
        // The offset runs from 4 up to, but not including, 100 blocks in a uniformly random
        // direction. Only X and Z are returned, and callers choose the height.
        double dist = 4D + rand.nextDouble() * 96D;
        return new double[] { p.field_70165_t + Math.cos(ang) * dist, p.field_70161_v + Math.sin(ang) * dist };
    }

    private static void strikeLightning(World world, EntityPlayer player) {
        double[] pos = randomStrikePos(player);
        double x = pos[0], y = player.field_70163_u, z = pos[1];
        try {
            EntityLightningBolt bolt = new EntityLightningBolt(world, x, y, z);
            // If the first spawn call throws, the bolt is added through the general spawn call
            // that fireballs also use.
            try { world.func_72942_c(bolt); } catch (Throwable t) { world.func_72838_d(bolt); }
        } catch (Throwable ignored) {}
        try {
            if (world instanceof WorldServer) ((WorldServer) world).func_147487_a("hugeexplosion", x, player.field_70163_u + 1.0D, z, 1, 0D, 0D, 0D, 0D);
        } catch (Throwable ignored) {}
        try { SoundEffectModule.play(world, player, "ambient.weather.thunder", 1.5F, 1.0F); } catch (Throwable ignored) {}
    }

    private static void strikeFireball(World world, EntityPlayer player) {
        double[] pos = randomStrikePos(player);
        // Fireballs start 65 above the player's height. Each field assignment below has its own
        // try, so one failed assignment does not cancel the spawn.
        double x = pos[0], y = player.field_70163_u + 65D, z = pos[1];
        try {
            EntityLargeFireball fb = new EntityLargeFireball(world);
            fb.func_70107_b(x, y, z);
            try { fb.field_92057_e = 2; } catch (Throwable ignored) {}
            try { fb.field_70232_b = 0.0D; } catch (Throwable ignored) {}
            try { fb.field_70233_c = -0.10D; } catch (Throwable ignored) {}
            try { fb.field_70230_d = 0.0D; } catch (Throwable ignored) {}
            try { fb.field_70159_w = 0.0D; } catch (Throwable ignored) {}
            try { fb.field_70181_x = -1.0D; } catch (Throwable ignored) {}
            try { fb.field_70179_y = 0.0D; } catch (Throwable ignored) {}
            world.func_72838_d(fb);
        } catch (Throwable ignored) {
            try { ServerDustEffect.dust(world, x, player.field_70163_u + 5D, z, 1D, 0.25D, 0D); } catch (Throwable t2) {}
        }
    }
}
