/*
 * Gives the player holding this weapon a set of quiet potion effects and sets TrueInvisibility
 * while any block in their body space looks like foliage, and stops TrueInvisibility otherwise.
 * onHeldTick drives this on each held tick using isBush, which samples the blocks around the
 * player and classifies each one with isFoliage. applySilent builds ambient PotionEffects by
 * reflection, with layered fallbacks. The public static helpers report whether a player holds this
 * weapon and whether they are truly invisible.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

public final class BushStalkerBehavior extends BaseWeaponBehavior {
    public BushStalkerBehavior() { super(WeaponDefs.BUSH); }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null) return;

        boolean bush = isBush(world, player);

        // Effects and TrueInvisibility change only when field_72995_K is false; otherwise the
        // method ends after the bush check.
        if (world.field_72995_K) return;

        if (bush) {
            // Durations are 60, except 10 for id 14, with amplifiers 1, 1, 0 and 4; they are
            // reapplied on every held tick while the player stays in foliage.
            applySilent(player, 5, 60, 1);
            applySilent(player, 1, 60, 1);
            applySilent(player, 14, 10, 0);
            applySilent(player, 8, 60, 4);
            TrueInvisibility.set(player, true);
        } else {
            // This runs on every tick spent outside foliage, not only when the player first leaves
            // it.
            TrueInvisibility.stop(player);
        }
    }

    public static boolean isHoldingBushStalker(EntityPlayer player) {
        return isHoldingBush(player);
    }

    public static boolean isTrulyInvisible(EntityPlayer player) {
        return TrueInvisibility.isTrueInvisible(player);
    }

    /**
     * First tries the four-argument constructor by reflection with the last flag set to true. If
     * that constructor is missing, it builds a three-argument effect and sets the ambient flag
     * through field reflection. If applying fails entirely, PotionEffectModule.apply is tried with
     * the same values, and its errors are swallowed.
     */
    private static void applySilent(EntityPlayer player, int potionId, int duration, int amplifier) {
        try {
            PotionEffect eff;
            try {
                eff = PotionEffect.class
                        .getConstructor(new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE})
                        .newInstance(new Object[]{potionId, duration, amplifier, Boolean.TRUE});
            } catch (Throwable ignored) {
                eff = new PotionEffect(potionId, duration, amplifier);
                trySetAmbient(eff);
            }
            player.func_70690_d(eff);
        } catch (Throwable ignored) {
            try { PotionEffectModule.apply(player, potionId, duration, amplifier); } catch (Throwable ignored2) {}
        }
    }

    private static void trySetAmbient(PotionEffect eff) {
        try {
            // The name field_82724_e is tried first, then isAmbient; if neither exists, the effect
            // stays as built.
            Field f = PotionEffect.class.getDeclaredField("field_82724_e");
            f.setAccessible(true);
            f.setBoolean(eff, true);
        } catch (Throwable a) {
            try {
                Field f = PotionEffect.class.getDeclaredField("isAmbient");
                f.setAccessible(true);
                f.setBoolean(eff, true);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Checks only the stack from func_70694_bm, which counts only when its item is an AWWeaponItem
     * whose behavior is a BushStalkerBehavior.
     */
    private static boolean isHoldingBush(EntityPlayer player) {
        try {
            ItemStack s = player.func_70694_bm();
            if (s == null || !(s.func_77973_b() instanceof AWWeaponItem)) return false;
            AWWeaponItem w = (AWWeaponItem) s.func_77973_b();
            return w.getBehavior() instanceof BushStalkerBehavior;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Scans the blocks under a 0.7-wide footprint from the feet to 1.6 above them. For example, x
     * = 10.2 gives columns 9 and 10 and y = 64.5 gives layers 64 to 66, so at most 2*3*2 = 12
     * blocks are tested, and the first foliage hit returns true.
     */
    public static boolean isBush(World world, EntityPlayer player) {
        try {
            int minX = MathHelper.func_76128_c(player.field_70165_t - 0.35D);
            int maxX = MathHelper.func_76128_c(player.field_70165_t + 0.35D);
            int minY = MathHelper.func_76128_c(player.field_70163_u);
            int maxY = MathHelper.func_76128_c(player.field_70163_u + 1.6D);
            int minZ = MathHelper.func_76128_c(player.field_70161_v - 0.35D);
            int maxZ = MathHelper.func_76128_c(player.field_70161_v + 0.35D);
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        if (isFoliage(world, x, y, z)) return true;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private static boolean isFoliage(World world, int x, int y, int z) {
        try {
            Block b = world.func_147439_a(x, y, z);
            if (b == null) return false;
            // These three Blocks constants match without further checks.
            if (b == Blocks.field_150329_H || b == Blocks.field_150398_cm || b == Blocks.field_150436_aH) return true;

            Object material = null;
            // Looks up the material getter by reflection under two names; when neither is found,
            // material stays null and only the name checks below apply.
            try { material = b.getClass().getMethod("func_149688_o").invoke(b); } catch (Throwable ignored) {
                try { material = b.getClass().getMethod("getMaterial").invoke(b); } catch (Throwable ignored2) {}
            }
            if (material != null && containsFoliageWord(String.valueOf(material).toLowerCase())) return true;

            String cls = String.valueOf(b.getClass().getName()).toLowerCase();
            String unloc = String.valueOf(b.func_149739_a()).toLowerCase();
            // A class name or func_149739_a value containing a foliage word also counts, e.g. a
            // class name ending in "BlockVine" lowercases to contain "vine".
            return containsFoliageWord(cls) || containsFoliageWord(unloc);
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * These are plain substring tests, so longer words such as "planter" or "hurricane" also
     * match.
     */
    private static boolean containsFoliageWord(String s) {
        if (s == null) return false;
        return s.indexOf("bush") >= 0 || s.indexOf("vine") >= 0 || s.indexOf("flower") >= 0
                || s.indexOf("reed") >= 0 || s.indexOf("cane") >= 0 || s.indexOf("plant") >= 0;
    }
}
