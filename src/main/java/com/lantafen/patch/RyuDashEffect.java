/*
 * Applies the forward lunge that ends a Ryu slash. The given direction is scaled by 1.85 into
 * field_70159_w and field_70179_y, and field_70181_x is raised to at least 0.20 but never lowered.
 * Two boolean flags are then set by reflection: field_70160_al, falling back to velocityChanged,
 * and then field_70133_I. Every failure is swallowed.
 */
package com.lantafen.patch;

import net.minecraft.entity.player.EntityPlayer;

public final class RyuDashEffect {
    private RyuDashEffect() {}
    public static void dash(EntityPlayer player, double dx, double dz){
        if (player == null) return;
        try {
            player.field_70159_w = dx * 1.85D;
            player.field_70179_y = dz * 1.85D;
            if (player.field_70181_x < 0.20D) player.field_70181_x = 0.20D;
            try { player.getClass().getField("field_70160_al").setBoolean(player, true); } catch (Throwable ignored) { try { player.getClass().getField("velocityChanged").setBoolean(player, true); } catch (Throwable ignored2) {} }
            try { player.getClass().getField("field_70133_I").setBoolean(player, true); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }
}
