/*
 * Psi blade behavior that acts on the server. While held it spawns particles each tick; when
 * blocking it also adds lightning, short potion effects and an applyKB call, and otherwise it
 * calls removeKB. Hits feed a per-player counter in the static hitState map that grants potion 22
 * after every countNeeded counted hits, and right-click dashes the player horizontally before
 * calling func_71008_a. hitState is shared by all instances and keyed by the player's class name
 * and entity id.
 */
package com.lantafen.patch;

import com.lantafen.energyblade.AWStandaloneLightningServerSync;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

class PsiBladeBehavior extends BaseWeaponBehavior {
    /**
     * Maps "class:id" keys to four-int arrays.
     */
    private static final Map hitState = new HashMap();

    PsiBladeBehavior(WeaponDef def) {
        super(def);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || world.field_72995_K) return;
        ParticleCompat.spawn(world, "enchantmenttable", player.field_70165_t + Math.random() - 0.5, player.field_70163_u + 0.7 + Math.random(), player.field_70161_v + Math.random() - 0.5, 0.0, 0.0, 0.0);
        // Blocking means holding the PSI_BLADE with func_110139_bj() above zero; the same value
        // gates the dash in onRightClick.
        boolean blocking = player != null && AWBatchWeaponsBootstrap.holding(player, AWBatchWeaponsBootstrap.PSI_BLADE) && player.func_110139_bj() > 0.0F;
        if (blocking) {
            try {
                if ((player.field_70173_aa % 1) == 0) AWStandaloneLightningServerSync.spawnBlueLightning(world, player);
            } catch (Throwable ignored) { }
            // These last 8 ticks and are reapplied each tick while blocking, so they lapse shortly
            // after blocking stops.
            AWBatchWeaponsBootstrap.potion(player, 1, 8, 0);
            AWBatchWeaponsBootstrap.potion(player, 8, 8, 0);
            AWBatchWeaponsBootstrap.potion(player, 11, 8, 1);
            BatchEventHandler.applyKB(player);
        } else {
            BatchEventHandler.removeKB(player);
        }
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // Attacks routed through the right-click-entity hook leave the counter untouched.
        if (AWBatchWeaponsBootstrap.fromRightClickEntityHook()) return false;
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        int now = player.field_70173_aa;
        int activeWindowTicks = 360;
        // Config value with default 3, raised to 1 if lower.
        int countNeeded = AWBatchWeaponsBootstrap.cfgInt("PsiBlade_Shield_Reset", 3);
        if (countNeeded < 1) countNeeded = 1;
        String key = player.getClass().getName() + ":" + player.func_145782_y();
        // Per-player state: { hit count, last activity tick, last hit tick, last counted hit tick }
        int[] data = (int[]) hitState.get(key);
        int count;
        int lastResetTime;
        int lastHitTick;
        int lastEmbedTick;
        // The state starts over when it is missing, malformed or idle for more than 360 ticks, or
        // when now is earlier than the stored tick. A fresh state starts count at countNeeded, so
        // the first counted hit grants the effect at once.
        if (data == null || data.length < 4 || now - data[1] > activeWindowTicks || now < data[1]) {
            count = countNeeded;
            lastResetTime = now;
            lastHitTick = -999999;
            lastEmbedTick = -999999;
        } else {
            count = data[0];
            lastResetTime = data[1];
            lastHitTick = data[2];
            lastEmbedTick = data[3];
        }
        // Several attack calls in the same tick count as one hit.
        if (lastHitTick != now) {
            // A hit counts only if 10 or more ticks have passed since the last counted one, or if
            // the stored tick lies ahead. With countNeeded 3 after a reset: a hit at 100 counts
            // (count 4, effect granted, count 0), 105 is ignored, and hits at 112, 125 and 140
            // bring count to 3 and grant it again.
            boolean canEmbed = now >= lastEmbedTick && now - lastEmbedTick < 10 ? false : true;
            if (canEmbed) {
                count++;
                lastEmbedTick = now;
                if (count >= countNeeded) {
                    AWBatchWeaponsBootstrap.potion(player, 22, 120, 0);
                    count = 0;
                }
            }
            lastHitTick = now;
        }
        // Every attack, counted or not, refreshes the idle timer.
        lastResetTime = now;
        hitState.put(key, new int[] { count, lastResetTime, lastHitTick, lastEmbedTick });
        return false;
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (player == null) return false;
        try {
            if (world != null && !world.field_72995_K && player.func_110139_bj() > 0.0F && player.field_70122_E) {
                double x = 0.0;
                double z = 0.0;
                try {
                    Vec3 look = player.func_70040_Z();
                    if (look != null) {
                        x = look.field_72450_a;
                        z = look.field_72449_c;
                    }
                } catch (Throwable ignored) { }
                // Only the horizontal part of the look vector is used.
                double len = Math.sqrt(x * x + z * z);
                // Looking almost straight up or down leaves no horizontal direction, so the yaw
                // supplies one instead.
                if (len < 0.0001) {
                    double yaw = Math.toRadians(player.field_70177_z);
                    x = -Math.sin(yaw);
                    z = Math.cos(yaw);
                    len = Math.sqrt(x * x + z * z);
                }
                if (len > 0.0001) {
                    x /= len;
                    z /= len;
                    // For example, look (0.6, -0.8, 0) normalizes to (1, 0) and sets the
                    // horizontal velocity to (1.85, 0).
                    player.field_70159_w = x * 1.85;
                    player.field_70179_y = z * 1.85;
                    // Upward velocity is raised to at least 0.2, then field_70143_R is zeroed and
                    // field_70133_I set.
                    if (player.field_70181_x < 0.2) player.field_70181_x = 0.2;
                    player.field_70143_R = 0.0F;
                    player.field_70133_I = true;
                    BatchEventHandler.applyKB(player);
                }
            }
        } catch (Throwable ignored) {
        }
        // Runs whether or not the dash happened, and the method returns true on every path past
        // the null check.
        try { player.func_71008_a(stack, 72000); } catch (Throwable ignored) { }
        return true;
    }
}
