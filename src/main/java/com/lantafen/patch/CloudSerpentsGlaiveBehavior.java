/*
 * Defines a weapon whose held tick leaves a feet trail through AWReplacementUtil and whose melee
 * hit launches the target upward. The launch runs only when onAttack is reached through
 * AWWeaponItem.func_77644_a, which calledFrom checks by walking the current thread's stack. Any
 * other caller gets false at once with no effect.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class CloudSerpentsGlaiveBehavior extends BaseWeaponBehavior {

    /**
     * The constructor passes this to super, and its ability line describes the launch done in
     * onAttack.
     */
    public static final WeaponDef DEF = new WeaponDef(
            "CloudSerpentsGlaive",
            "CloudSerpentsGlaive",
            "Cloud Serpent's Glaive",
            "To fly amongst the serpents.",
            new String[] { "~Knocks up enemies hit" },
            2500,
            8.0f,
            0,
            0);

    public CloudSerpentsGlaiveBehavior() {

        super(DEF);

    }

    @Override
    public void onHeldTick(ItemStack s, World w, EntityPlayer p) {

        AWReplacementUtil.skyBlueFeetTrail(w, p);

    }

    @Override
    public boolean onAttack(ItemStack s, EntityPlayer p, EntityLivingBase t) {

        if (!calledFrom("com.lantafen.patch.AWWeaponItem", "func_77644_a"))
            return false;

        if (t != null)
            try {

                // Sets field_70181_x to 1.35 and zeroes field_70143_R; the catch stops a failing
                // write from breaking the attack.
                t.field_70181_x = 1.35;
                t.field_70143_R = 0;
                t.field_70133_I = true;

            } catch (Throwable ignored) {
            }

        // The result is false whether or not the launch ran.
        return false;

    }

    private static boolean calledFrom(String cls, String mtd) {

        try {

            StackTraceElement[] e = Thread.currentThread().getStackTrace();
            // Scans every frame, including this method's own, and both names must match on the
            // same frame; any exception reads as false.
            for (int i = 0; i < e.length; i++)
                if (cls.equals(e[i].getClassName()) && mtd.equals(e[i].getMethodName()))
                    return true;

        } catch (Throwable ignored) {
        }

        return false;

    }

}
