/*
 * Gives the holder of this weapon a set of repeating potion effects each tick, and strikes
 * whatever the player looks at on right-click. onHeldTick resets the stack, reapplies four effects
 * every tick, tops up effect 10 through hasPotion, and calls AWFlightFix. onRightClick calls
 * safeBlock, then finds a target with GlobalTargetingSystem and passes it to execute. execute
 * chains a reflective call into JusticeBehavior, a thunder sound and TrueDamageEffect. Each step
 * sits in its own catch, so one failing step never stops the ones after it.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class ZeusThunderBehavior extends AWNewBaseBehavior {

    public ZeusThunderBehavior(WeaponDef def) {
        super(def);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {

        // Every effect below runs only when world.field_72995_K is false.
        if (world == null || world.field_72995_K || player == null) return;

        // Stop durability damage while held
        try {
            if (stack != null) stack.func_77964_b(0);
        } catch (Throwable ignored) {}

        // Resistance + Night Vision + Fire Resistance + Water Breathing (potion ids 11, 16, 12, 13)
        try {
            // These are safe to spam; it keeps them "infinite-ish" while held.
            potion(player, 11, 40, 4);
            potion(player, 16, 240, 0);
            potion(player, 12, 40, 0);
            potion(player, 13, 40, 0);
        } catch (Throwable ignored) {}

        // Regeneration (potion id 10) is not refreshed every tick:
        // only every 40 ticks or when it is missing or about to run out.
        try {
            // The modulo test refreshes the effect on every fortieth count of field_70173_aa.
            // hasPotion adds a refresh on ticks where the effect is missing or has 20 or fewer
            // ticks left. With a 100-tick duration renewed every 40, the hasPotion branch mostly
            // fires on the first held tick.
            if ((player.field_70173_aa % 40) == 0 || !hasPotion(player, 10, 20)) {
                player.func_70690_d(new PotionEffect(10, 100, 3));
            }
        } catch (Throwable ignored) {}

        // Flight state refresh (AWFlightFix)
        try {
            AWFlightFix.applyFlightState(player);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns false when the Potion array is null, the id is out of range, the slot is empty, the
     * effect is absent, or any call throws. The remaining-time test is strict, so 20 ticks left
     * with minTicksRemaining 20 gives false.
     */
    static boolean hasPotion(EntityLivingBase e, int potionId, int minTicksRemaining) {
        try {
            if (Potion.field_76425_a == null || potionId < 0 || potionId >= Potion.field_76425_a.length) return false;
            Potion p = Potion.field_76425_a[potionId];
            if (p == null) return false;
            PotionEffect pe = e.func_70660_b(p);
            return pe != null && pe.func_76459_b() > minTicksRemaining;
        } catch (Throwable ignored) { return false; }
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // The melee hook does nothing and reports false.
        return false;
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        // safeBlock runs before the side check, so it runs whenever player is non-null, whatever
        // world.field_72995_K is.
        try { if (player != null) safeBlock(player, stack); } catch (Throwable ignored) {}

        if (world == null || world.field_72995_K || player == null) return true;

        // Strikes the looked-at target: justice lightning + 50x of target's max HP
        try {
            // The search reaches 225.0 and returns null when nothing is found, and then the click
            // has no effect beyond safeBlock.
            EntityLivingBase target = com.lantafen.patch.GlobalTargetingSystem.findLookTarget(world, player, 225.0D);
            if (target != null) execute(world, player, target);
        } catch (Throwable ignored) {}

        return true;
    }

    static void safeBlock(EntityPlayer player, ItemStack stack) {
        try {
            player.func_71008_a(stack, 72000);
        } catch (Throwable ignored) {}
    }

    static void execute(World world, EntityPlayer player, EntityLivingBase target) {
        if (world == null || world.field_72995_K || player == null || target == null) return;

        // Lightning (Justice visual)
        try { justiceLightning(world, target); } catch (Throwable ignored) {}

        // Instant thunder sound
        try { SoundEffectModule.play(world, target, "ambient.weather.thunder", 1.5f, 1.0f); } catch (Throwable ignored) {}

        try {
            float max = target.func_110138_aP();
            // Clamping NaN or sub-1 values to 1 keeps the damage at least 50.
            if (Float.isNaN(max) || max < 1.0F) max = 1.0F;

            float dmg = max * 50.0F;
            // Example: max 20 gives 1000. Max 3.0E7 gives 1.5E9, which is capped to 1.0E9, as is
            // an infinite product.
            if (Float.isInfinite(dmg) || Float.isNaN(dmg) || dmg > 1.0E9F) dmg = 1.0E9F;

            TrueDamageEffect.deal(player, target, "zeus_thunder", dmg);
        } catch (Throwable ignored) {}
    }

    static void justiceLightning(World world, EntityLivingBase hit) {
        try {
            // The method is looked up on every call and invoked with a null receiver, so it has to
            // be static. A missing, non-static or failing method is swallowed and shows nothing.
            Method m = com.lantafen.patch.JusticeBehavior.class.getDeclaredMethod(
            "fakeLightning", World.class, double.class, double.class, double.class, int.class);
            m.setAccessible(true);
            double cx = hit.field_70165_t;
            // Aims at the entity's middle: its Y plus half of field_70131_O.
            double cy = hit.field_70163_u + (hit.field_70131_O * 0.5);
            double cz = hit.field_70161_v;
            m.invoke(null, world, cx, cy, cz, hit.func_145782_y());
        } catch (Throwable ignored) {}
    }

    /** Flight tick handler; the tick hook currently does nothing. */
    public static class FlightTicker {
        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        }
    }
}
