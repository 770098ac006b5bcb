/*
 * Replaces hurt events caused by a player holding an energy blade, a light saber or a
 * dusk-and-dawn weapon with a damage call of its own. Attack events go only to MaellumBehavior.
 * Hurt events also go to MaellumBehavior first, and the weapon path runs only when it declines
 * them. The weapon path cancels the original event, records the world time for the target in a
 * shared map to enforce a 10-tick cooldown, and deals the amount again through a weapon-specific
 * damage source. A second shared set marks targets whose replacement damage is in progress, so
 * hurt events raised for them during that call pass through unchanged.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class ExtraWeaponsEventHandler {

    /**
     * Identity hash codes of targets that are currently receiving replacement damage. An entry is
     * added just before the damage call and removed in a finally block, so a hurt event for the
     * same target raised inside that call returns early instead of being replaced again.
     */
    private static final Set<Integer> TRUE_DAMAGE_ACTIVE = new HashSet<Integer>();
    /**
     * World time of the last replaced hit for each target identity hash code, shared by all three
     * weapon kinds despite the name. It is read for the cooldown check and trimmed by
     * pruneOldHits.
     */
    private static final Map<Integer, Long> ENERGY_BLADE_LAST_HIT = new HashMap<Integer, Long>();
    private static final long ENERGY_BLADE_IFRAME_TICKS = 10L;

    /**
     * Any throwable from MaellumBehavior is swallowed, so a failure there never reaches the event
     * bus.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        try {
            MaellumBehavior.handleIncomingAttack(event);
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            // A true result means MaellumBehavior has dealt with the event, so no weapon
            // replacement follows.
            if (MaellumBehavior.handleIncomingHurt(event)) {
                return;
            }

            if (event == null || event.entityLiving == null || event.source == null) {
                return;
            }

            // Only damage whose source reports a player entity is considered; any other source
            // leaves the event untouched.
            Entity attackerEntity = event.source.func_76346_g();
            if (!(attackerEntity instanceof EntityPlayer)) {
                return;
            }

            EntityPlayer player = (EntityPlayer) attackerEntity;

            // All three checks read the same held stack. When more than one matches, the energy
            // blade branch wins, then the light saber.
            boolean energyBlade = isEnergyBlade(player);
            boolean lightSaber = isLightSaber(player);
            boolean duskAndDawn = isDuskAndDawn(player);
            if (!energyBlade && !lightSaber && !duskAndDawn) {
                return;
            }

            EntityLivingBase target = event.entityLiving;
            // Targets are keyed by identity hash code, not by entity id, in both the guard set and
            // the cooldown map.
            int targetId = System.identityHashCode(target);

            // This hurt event was raised by the replacement damage call below, so it is left alone
            // and the new damage lands.
            if (TRUE_DAMAGE_ACTIVE.contains(Integer.valueOf(targetId))) {
                return;
            }

            // currentTime stays 0 when neither entity has a world or reading the time throws;
            // pruneOldHits then does nothing.
            long currentTime = 0L;
            World effectWorld = null;
            try {
                effectWorld = target.field_70170_p != null ? target.field_70170_p : player.field_70170_p;
                if (effectWorld != null) {
                    currentTime = effectWorld.func_82737_E();
                }
            } catch (Throwable ignored) {}

            Long lastHitTime = ENERGY_BLADE_LAST_HIT.get(Integer.valueOf(targetId));
            if (lastHitTime != null) {
                long elapsed = currentTime - lastHitTime.longValue();
                // A hit goes through when the clock reads earlier than the stored time. Example:
                // stored 1000 and now 1005 gives elapsed 5, so the hit is cancelled with zero
                // damage; now 1010 gives 10, which is not below 10, so the hit is replaced; now
                // 900 also passes.
                if (currentTime >= lastHitTime.longValue() && elapsed < ENERGY_BLADE_IFRAME_TICKS) {
                    event.setCanceled(true);
                    event.ammount = 0.0F;
                    return;
                }
            }

            // A zero or negative incoming amount becomes a flat 8, so the replacement still deals
            // damage.
            float baseDamage = event.ammount;
            if (baseDamage <= 0.0F) {
                baseDamage = 8.0F;
            }

            // The original event is cancelled and zeroed before the time is recorded and the
            // damage is dealt again, so only the replacement call inflicts damage.
            event.setCanceled(true);
            event.ammount = 0.0F;

            ENERGY_BLADE_LAST_HIT.put(Integer.valueOf(targetId), Long.valueOf(currentTime));
            pruneOldHits(currentTime);

            TRUE_DAMAGE_ACTIVE.add(Integer.valueOf(targetId));
            // field_70172_ad, which FireUtil saves and restores as invulnerability ticks, is
            // zeroed so the replacement call is not turned away by them.
            target.field_70172_ad = 0;

            DamageSource damageSource;
            if (energyBlade) {
                // An energy blade uses a player-attributed source with func_76348_h applied to it.
                damageSource = DamageSource.func_76365_a(player).func_76348_h();
            } else if (lightSaber) {
                // A light saber uses the lava-type source from LightSaberRuntime and spawns fire
                // particles; a failure while spawning them does not stop the damage.
                damageSource = LightSaberRuntime.makeLavaDamage();
                try {
                    LightSaberRuntime.spawnFieryHit(target.field_70170_p, target);
                } catch (Throwable ignored) {}
            } else {
                // For dusk-and-dawn, the held stack selects DamageSource.field_76376_m for dusk
                // and otherwise the lava source. Post-replacement effects run with baseDamage
                // before the damage is dealt.
                if (DuskAndDawnBehavior.isDusk(held(player))) {
                    damageSource = DamageSource.field_76376_m;
                } else {
                    damageSource = LightSaberRuntime.makeLavaDamage();
                }
                DuskAndDawnBehavior.applyPostReplacementEffects(player, target, baseDamage);
            }

            try {
                // The guard entry is removed in the finally block even if the damage call throws;
                // otherwise every later hit on that target would be skipped.
                target.func_70097_a(damageSource, baseDamage);
            } finally {
                TRUE_DAMAGE_ACTIVE.remove(Integer.valueOf(targetId));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Trims the cooldown map only once it holds at least 128 entries and the time is positive,
     * removing null entries and entries more than 40 ticks old. Example: at time 500, an entry
     * from 455 (45 ticks old) goes and one from 470 stays. With a 10-tick cooldown, a removed
     * entry could no longer block a hit anyway.
     */
    private static void pruneOldHits(long currentTime) {
        try {
            if (currentTime <= 0L || ENERGY_BLADE_LAST_HIT.size() < 128) {
                return;
            }

            Iterator<Map.Entry<Integer, Long>> iterator = ENERGY_BLADE_LAST_HIT.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Long> entry = iterator.next();
                Long value = entry.getValue();
                if (value == null || (currentTime - value.longValue()) > 40L) {
                    iterator.remove();
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the stack from func_71045_bC when it is non-null, otherwise the stack from
     * func_70694_bm, otherwise null; a throw at either step falls through to the next.
     */
    private static ItemStack held(EntityPlayer player) {
        try {
            ItemStack held = player.func_71045_bC();
            if (held != null) {
                return held;
            }
        } catch (Throwable ignored) {}

        try {
            return player.func_70694_bm();
        } catch (Throwable ignored) {}

        return null;
    }

    private static boolean isEnergyBlade(EntityPlayer player) {
        return isEnergyBlade(held(player));
    }

    /**
     * Matches "energyblade" case-insensitively, first in the item's func_77658_a name and then in
     * the stack's toString text. A null stack or item, or any throw, gives false.
     */
    private static boolean isEnergyBlade(ItemStack stack) {
        try {
            if (stack == null) {
                return false;
            }
            Item item = stack.func_77973_b();
            if (item == null) {
                return false;
            }

            String unlocalizedName = item.func_77658_a();
            if (unlocalizedName != null
                    && unlocalizedName.toLowerCase().contains("energyblade")) {
                return true;
            }

            String stackText = stack.toString();
            return stackText != null
                    && stackText.toLowerCase().contains("energyblade");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isLightSaber(EntityPlayer player) {
        return isLightSaber(held(player));
    }

    /**
     * Runs the same two-stage test as isEnergyBlade, accepting any of "lightsaber", "light_saber"
     * and "light saber".
     */
    private static boolean isLightSaber(ItemStack stack) {
        try {
            if (stack == null) {
                return false;
            }
            Item item = stack.func_77973_b();
            if (item == null) {
                return false;
            }

            String unlocalizedName = item.func_77658_a();
            if (unlocalizedName != null) {
                String lower = unlocalizedName.toLowerCase();
                if (lower.contains("lightsaber")
                        || lower.contains("light_saber")
                        || lower.contains("light saber")) {
                    return true;
                }
            }

            String stackText = stack.toString();
            if (stackText == null) {
                return false;
            }
            stackText = stackText.toLowerCase();
            return stackText.contains("lightsaber")
                    || stackText.contains("light_saber")
                    || stackText.contains("light saber");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The match is left entirely to DuskAndDawnBehavior, using the same held stack.
     */
    private static boolean isDuskAndDawn(EntityPlayer player) {
        return DuskAndDawnBehavior.isDuskAndDawn(held(player));
    }
}
