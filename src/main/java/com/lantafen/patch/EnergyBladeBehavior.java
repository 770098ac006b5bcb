/*
 * While the weapon is held on the server, it re-applies two 4-tick potion effects at amplifier 1
 * each tick and calls AWStandaloneLightningServerSync.spawnBlueLightning. A right-click on the
 * server while field_70122_E is true launches the player horizontally along the look direction.
 * Every right-click with a non-null player then starts the item-use action and returns true. Each
 * step sits in its own try block, so one failure does not stop the rest.
 */
package com.lantafen.patch;

import com.lantafen.energyblade.AWStandaloneLightningServerSync;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class EnergyBladeBehavior extends BaseWeaponBehavior {

    public EnergyBladeBehavior() {

        super(ExtraWeaponDefs.ENERGY_BLADE);

    }

    @Override
    public void onHeldTick(ItemStack s, World w, EntityPlayer p) {

        if (w == null || p == null || w.field_72995_K)
            return;

        try {

            p.func_70690_d(new PotionEffect(Potion.field_76424_c.field_76415_H, 4, 1));

        } catch (Throwable ignored) {
        }

        try {

            p.func_70690_d(new PotionEffect(Potion.field_76430_j.field_76415_H, 4, 1));

        } catch (Throwable ignored) {
        }

        try {

            AWStandaloneLightningServerSync.spawnBlueLightning(w, p);

        } catch (Throwable ignored) {
        }

    }

    @Override
    public boolean onAttack(ItemStack s, EntityPlayer p, EntityLivingBase t) {

        return false;

    }

    @Override
    public boolean onRightClick(ItemStack s, World w, EntityPlayer p) {

        if (p == null)
            return false;

        try {

            if (w != null && !w.field_72995_K && p.field_70122_E) {

                double dx = 0.0D;
                double dz = 0.0D;

                try {

                    Vec3 look = p.func_70040_Z();
                    if (look != null) {

                        dx = look.field_72450_a;
                        dz = look.field_72449_c;

                    }

                } catch (Throwable ignored) {
                }

                // Uses only the horizontal part of the look vector. If its length is near zero,
                // the fallback below builds the direction as -sin and cos of field_70177_z in
                // radians.
                double len = Math.sqrt(dx * dx + dz * dz);

                if (len < 0.0001D) {

                    double yaw = Math.toRadians(p.field_70177_z);
                    dx = -Math.sin(yaw);
                    dz = Math.cos(yaw);
                    len = Math.sqrt(dx * dx + dz * dz);

                }

                if (len > 0.0001D) {

                    dx /= len;
                    dz /= len;

                    // A look of (0.6, y, 0.8) gives horizontal speeds of 1.11 and 1.48.
                    double speed = 1.85D;

                    p.field_70159_w = dx * speed;
                    p.field_70179_y = dz * speed;

                    // Raises the vertical value to at least 0.20 but keeps a larger one.
                    if (p.field_70181_x < 0.20D)
                        p.field_70181_x = 0.20D;

                    p.field_70143_R = 0F;
                    p.field_70133_I = true;

                }

            }

        } catch (Throwable ignored) {
        }

        try {

            // Runs even when the launch was skipped, so clicks on the client or off the ground
            // still start the use action.
            p.func_71008_a(s, 72000);

        } catch (Throwable ignored) {
        }

        return true;

    }

}
