/*
 * Gives a weapon held-item potion effects and a swim boost that applies only in water, plus bubble
 * and splash particles and a sound on hit. onHeldTick runs only on the server. It always applies
 * one effect, and when func_70090_H reports true it adds four more and calls boostSwim. Each
 * effect sits in its own try block, so a failure in one still lets the rest run. onAttack skips
 * calls routed through the AW event attack or through AWWeaponItem.func_111207_a, which
 * fromRightClickEntityHook finds by walking the stack.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class CrueleramBehavior extends AWNewBaseBehavior {

    CrueleramBehavior(WeaponDef d) {

        super(d);

    }

    @Override
    public void onHeldTick(ItemStack s, World w, EntityPlayer p) {

        if (!server(w) || p == null)
            return;

        try {

            potion(p, 13, 240, 0);

        } catch (Throwable ignored) {
        }

        boolean inWater = false;
        try {

            inWater = p.func_70090_H();

        } catch (Throwable ignored) {
        }

        if (inWater) {

            try {

                potion(p, 3, 300, 2);

            } catch (Throwable ignored) {
            }

            try {

                potion(p, 1, 100, 2);

            } catch (Throwable ignored) {
            }

            try {

                potion(p, 5, 5, 0);

            } catch (Throwable ignored) {
            }

            try {

                potion(p, 16, 200, 0);

            } catch (Throwable ignored) {
            }

            try {

                boostSwim(p);

            } catch (Throwable ignored) {
            }

        }

    }

    /**
     * Raises horizontal speed toward a cap while keeping its direction. With the multiplier of 3,
     * the cap is 0.38 * 3 = 1.14 and each tick adds 0.12, so 0.5 becomes 0.62 and 1.1 is clamped
     * to 1.14. Speeds at or under 0.01 are left alone, which also avoids dividing by a near-zero
     * length.
     */
    private static void boostSwim(EntityPlayer p) {

        try {

            double mult = configSwimMult();

            double base = 0.38D;
            // Math.max keeps the cap at no less than base even if the multiplier falls below 1.
            double cap = base * Math.max(1.0D, mult);

            double vx = p.field_70159_w;
            double vz = p.field_70179_y;
            double sp = Math.sqrt(vx * vx + vz * vz);

            if (sp > 0.01D && sp < cap) {

                double boost = 0.04D * mult;
                double ns = Math.min(cap, sp + boost);

                // Dividing each component by sp gives a unit direction, which is then scaled up to
                // the new speed ns.
                p.field_70159_w = (vx / sp) * ns;
                p.field_70179_y = (vz / sp) * ns;

            }

        } catch (Throwable ignored) {
        }

    }

    /**
     * Fixed at 3.0, and boostSwim takes both its cap and its per-tick boost from it.
     */
    private static double configSwimMult() {

        return 3.0D;

    }

    @Override
    public boolean onAttack(ItemStack s, EntityPlayer p, EntityLivingBase t) {
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;

        if (fromRightClickEntityHook())
            return false;

        if (p == null || t == null)
            return false;

        World w = p.field_70170_p;
        if (w == null || w.field_72995_K)
            return false;

        try {

            // Heights use Math.max(1.0F, field_70131_O), so a short target still gets particles
            // spread over at least 1.0 above the base offset.
            for (int i = 0; i < 32; i++)
                ParticleCompat.spawn(
                        w,
                        "bubble",
                        t.field_70165_t + (w.field_73012_v.nextDouble() - 0.5D) * 0.9D,
                        t.field_70163_u + 0.2D + w.field_73012_v.nextDouble() * Math.max(1.0F, t.field_70131_O),
                        t.field_70161_v + (w.field_73012_v.nextDouble() - 0.5D) * 0.9D,
                        0,
                        0.08D,
                        0);

            for (int i = 0; i < 10; i++)
                ParticleCompat.spawn(
                        w,
                        "splash",
                        t.field_70165_t + (w.field_73012_v.nextDouble() - 0.5D) * 0.8D,
                        t.field_70163_u + 0.2D + w.field_73012_v.nextDouble() * Math.max(1.0F, t.field_70131_O),
                        t.field_70161_v + (w.field_73012_v.nextDouble() - 0.5D) * 0.8D,
                        0,
                        0.03D,
                        0);

            SoundEffectModule.play(w, t, "liquid.splash", 0.8F, 1.0F);

        } catch (Throwable ignored) {
        }

        return false;

    }

    private static boolean fromRightClickEntityHook() {

        try {

            StackTraceElement[] e = Thread.currentThread().getStackTrace();
            // Matches a frame of AWWeaponItem.func_111207_a anywhere on the stack; any failure
            // reads as false.
            for (int i = 0; i < e.length; i++)
                if ("com.lantafen.patch.AWWeaponItem".equals(e[i].getClassName())
                        && "func_111207_a".equals(e[i].getMethodName()))
                    return true;

        } catch (Throwable ignored) {
        }

        return false;

    }

}
