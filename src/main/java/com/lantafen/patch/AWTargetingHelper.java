/*
 * Returns the living entity the player points at within range, through
 * AWReplacementUtil.pointedLiving, but only when the target's func_70685_l(player) is true; any
 * failure gives null.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public final class AWTargetingHelper {
    private AWTargetingHelper() {
    }

    public static EntityLivingBase pointedLiving(EntityPlayer player, double range) {
        try {
            EntityLivingBase target = AWReplacementUtil.pointedLiving(player, range);
            if (target == null) {
                return null;
            }
            try {
                return target.func_70685_l(player) ? target : null;
            } catch (Throwable ignored) {
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }
}
