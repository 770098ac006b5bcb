/*
 * Gives a weapon two effects: on each server tick while it is held, the holder gets potion(player,
 * 11, 5, 1), and each direct attack calls potion on the target with id 2 and a last argument that
 * grows with repeated hits. Hit stacks live in two static maps keyed by attacker name and target
 * id, shared by all instances and pruned on each attack.
 */
package com.lantafen.patch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class GlacierBehavior extends AWNewBaseBehavior {
    /**
     * Last hit time per attacker:target key, taken from world.func_82737_E(); entries more than
     * 100 old are pruned along with their stacks.
     */
    private static final Map<String, Long> time = new HashMap<String, Long>();
    /**
     * Stack count per key, from 1 to 3, always written together with time.
     */
    private static final Map<String, Integer> stacks = new HashMap<String, Integer>();

    GlacierBehavior(WeaponDef def) {super(def);}

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (server(world) && player != null) potion(player, 11, 5, 1);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // Attacks reported through the AW event path are ignored here and return false.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        try {
            World world = player.field_70170_p;
            if (!server(world)) return false;
            String key = player.func_70005_c_() + ":" + target.func_145782_y();
            long now = world.func_82737_E();
            // Pruning runs on every attack and removes expired keys from both maps.
            Iterator<Map.Entry<String, Long>> it = time.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> e = it.next();
                if (now - e.getValue() > 100L) {
                    stacks.remove(e.getKey());
                    it.remove();
                }
            }
            // Hits at times 0, 40 and 90 give counts 1, 2 and 3, and a fourth at 150 stays at 3; a
            // hit at 260 finds the entry pruned (260 - 150 > 100) and restarts at 1, because the
            // window runs from the last hit, not the first.
            int stackCount = time.containsKey(key) && stacks.containsKey(key) && now - time.get(key) <= 100L
                    ? Math.min(3, stacks.get(key) + 1) : 1;
            stacks.put(key, stackCount);
            time.put(key, now);
            // The last argument is stackCount - 1, so it is 0, 1 or 2.
            potion(target, 2, 100, Math.max(0, stackCount - 1));
            // Twelve dust points within half a block of the target on each horizontal axis, from
            // 0.4 up to 0.4 plus field_70131_O above field_70163_u.
            for (int i = 0; i < 12; i++) {
                dust(world, target.field_70165_t + (world.field_73012_v.nextDouble() - 0.5D), target.field_70163_u + 0.4D + world.field_73012_v.nextDouble() * target.field_70131_O,
                        target.field_70161_v + (world.field_73012_v.nextDouble() - 0.5D), 0.50D, 0.90D, 1.0D);
            }
        } catch (Throwable ignored) {}
        return false; // no extra damage
    }
}
