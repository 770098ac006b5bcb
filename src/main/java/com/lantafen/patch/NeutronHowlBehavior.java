package com.lantafen.patch;

import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Neutron Howl status-only ability: the weapon grants ambient buffs while held.
 */
class NeutronHowlBehavior extends AWNewBaseBehavior {
	NeutronHowlBehavior(WeaponDef def) {
		super(def);
	}

	/**
	 * Effects last 40 ticks, or 240 for night vision, and are refreshed every tick. They lapse
	 * soon after the weapon leaves the hand. Client worlds skip this.
	 */
	public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
		if (world == null || world.field_72995_K || player == null) return;

		// Ambient status effects, reapplied every tick while held.
		potion(player, 13, 40, 0); // Water Breathing
		potion(player, 1, 40, 0);  // Speed
		potion(player, 8, 40, 0);  // Jump Boost
		potion(player, 16, 240, 0); // Night Vision

		// Small mixed-color aura around the holder: purple, dark green, blue, orange.
		Random r = world.field_73012_v;
		double x = player.field_70165_t;
		double y = player.field_70163_u - 0.2D;
		double z = player.field_70161_v;
		// Four particles per tick, one per colour, within ±0.4 horizontally, starting 0.2 below
		// the player's y.
		for (int i = 0; i < 4; i++) {
			double ox = (r.nextDouble() - 0.5D) * 0.8D;
			double oy = r.nextDouble() * 1.0D;
			double oz = (r.nextDouble() - 0.5D) * 0.8D;
			if (i == 0) dust(world, x + ox, y + oy, z + oz, 0.38D, 0.0D, 0.70D);
			else if (i == 1) dust(world, x + ox, y + oy, z + oz, 0.0D, 0.22D, 0.0D);
			else if (i == 2) dust(world, x + ox, y + oy, z + oz, 0.0D, 0.20D, 1.0D);
			else dust(world, x + ox, y + oy, z + oz, 1.0D, 0.42D, 0.0D);
		}
	}
}
