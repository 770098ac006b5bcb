/*
 * Supplies a weapon behavior whose static DEF holds the weapon's texts and numbers and is passed
 * to the base class. Each held tick first spawns particles around the player, then replaces
 * matching blocks in a 5 by 5 layer under the player's feet, and each hit applies a potion effect
 * to the target. isShadowmorne and giveSoulStrength are static so that outside code, such as a
 * death handler, can test a held stack and grant the kill effect. The effect code runs inside try
 * blocks that swallow any Throwable, so a failure skips only that effect.
 */
package com.lantafen.patch;

import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

public class ShadowmorneBehavior extends BaseWeaponBehavior {

    public static final WeaponDef DEF = new WeaponDef(
            "Shadowmorne", "Shadowmorne", "Shadowmorne",
            "Forged from the dying embers of a thousand souls.",
            new String[] {
                    "~Attacks slow your enemies, consume a soul on killing an enemy, giving you strength for 20 seconds."
            },
            2500, 8.0F, 0, 0
    );

    public ShadowmorneBehavior() {
        super(DEF);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        spawnFrostmourneStyleTrail(world, player);
        freezeNearby(world, player);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        try {
            if (target != null) {
                // Duration is 100 ticks, which is 5 seconds at 20 ticks per second, with amplifier
                // 1, the effect's second level; a null target gets nothing.
                target.func_70690_d(new PotionEffect(2, 100, 1));
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Gets the stack's item through func_77973_b and that item's name through func_77658_a, both
     * by reflection. It matches when the name contains "Shadowmorne" anywhere, case-sensitive. A
     * null stack, a null item or any lookup failure gives false.
     */
    public static boolean isShadowmorne(ItemStack stack) {
        try {
            if (stack == null) return false;

            Object item = stack.getClass()
                    .getMethod("func_77973_b")
                    .invoke(stack);

            if (item == null) return false;

            Object unlocalizedNameObj = item.getClass()
                    .getMethod("func_77658_a")
                    .invoke(item);

            // String.valueOf turns a null name into "null", which does not match, so no separate
            // null check is needed.
            String unlocalizedName =
                    String.valueOf(unlocalizedNameObj);

            return unlocalizedName.indexOf("Shadowmorne") >= 0;

        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Applies a 400-tick effect, which is 20 seconds at 20 ticks per second and matches the
     * tooltip, with amplifier 0; a null entity is ignored.
     */
    public static void giveSoulStrength(EntityLivingBase player) {
        try {
            if (player == null) return;

            player.func_70690_d(
                    new PotionEffect(5, 400, 0)
            );
        } catch (Throwable ignored) {
        }
    }

    private static void freezeNearby(World world, EntityLivingBase owner) {
        try {
            if (world == null || owner == null || world.field_72995_K) return;

            final int centerX = MathHelper.func_76128_c(owner.field_70165_t);
            // Floors the owner's coordinates after taking one block off field_70163_u, so both
            // 64.0 and 64.7 give layer 63.
            final int centerY = MathHelper.func_76128_c(owner.field_70163_u - 1.0D);
            final int centerZ = MathHelper.func_76128_c(owner.field_70161_v);

            // x and z each run from center-2 to center+2 inclusive, 25 positions on that one
            // layer; only blocks equal to Blocks.field_150355_j are replaced, with metadata 0 and
            // flag 3.
            for (int x = centerX - 2; x <= centerX + 2; x++) {
                for (int z = centerZ - 2; z <= centerZ + 2; z++) {
                    if (world.func_147439_a(x, centerY, z) == Blocks.field_150355_j) {
                        world.func_147465_d(x, centerY, z, Blocks.field_150432_aD, 0, 3);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void spawnFrostmourneStyleTrail(World world, EntityLivingBase owner) {
        try {
            if (world == null || owner == null || world.field_72995_K) return;
            // Returns on odd values of owner.field_70173_aa, so if that counter rises by one per
            // tick, particles appear every other tick.
            if ((owner.field_70173_aa & 1) != 0) return;

            // Each of the two passes picks one random point and spawns both particle types there:
            // angle 0 to 2π and radius 0.18 to 0.60, so a draw of 0.5 gives radius 0.39.
            for (int i = 0; i < 2; i++) {
                double angle = rnd(world) * Math.PI * 2.0D;
                double radius = 0.18D + rnd(world) * 0.42D;
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;
                // Uses a height of 1.8 when owner.field_70131_O is zero or negative; y then ranges
                // from 0.10 above the owner's base up to 0.10 plus that height.
                double height = owner.field_70131_O > 0.0F ? owner.field_70131_O : 1.8D;
                double y = owner.field_70163_u + 0.10D + rnd(world) * height;
                ParticleCompat.spawnServer(world, "snowshovel", owner.field_70165_t + offsetX, y, owner.field_70161_v + offsetZ, 0.0D, 0.010D, 0.0D);
                ParticleCompat.spawnServer(world, "reddust", owner.field_70165_t + offsetX, y, owner.field_70161_v + offsetZ, 0.95D, 0.95D, 0.95D);
            }
        } catch (Throwable ignored) {
        }
    }

    private static double rnd(World world) {
        try {
            Random random = world.field_73012_v;
            return random == null ? Math.random() : random.nextDouble();
        } catch (Throwable ignored) {
            return Math.random();
        }
    }
}
