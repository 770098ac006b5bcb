/*
 * Tracks per-player hit stacks for a dagger and triggers lightning once enough stacks build up,
 * all with world.field_72995_K clear. Static maps keyed by key(player) hold the stack count with
 * its expiry tick, the last stacking tick and the last lightning tick; LAST_HIT_TICK adds the
 * target's identity hash to the key. onAttack grows the stack, and tickPlayer drops it once it has
 * expired; tickPlayer is called here and from WindlordStackEventHandler. onHeldTick also runs the
 * fire cleanups that onAttack queues after each bolt. All of this state is static and shared by
 * every instance.
 */
package com.lantafen.patch;

import com.lantafen.energyblade.AWStandaloneLightningServerSync;
import com.lantafen.weapons.AWLightningHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class WindlordDaggerBehavior extends BaseWeaponBehavior
{
    /**
     * Each value is {count, expiry tick}, where the expiry is player.field_70173_aa +
     * STACK_EXPIRE_TICKS at the time of the last stack.
     */
    static final Map<String, int[]> STACKS = new HashMap();
    static final Map<String, Long> LAST_HIT_TICK = new HashMap();
    static final Map<String, Long> LAST_STACK_TICK = new HashMap();
    static final Map<String, Long> LAST_LIGHTNING_TICK = new HashMap();
    static final List<FireCleanup> FIRE_CLEANUPS = new ArrayList();

    private static final int STACK_EXPIRE_TICKS = 160;
    private static final long STACK_COOLDOWN_TICKS = 10L;
    private static final long LIGHTNING_COOLDOWN_TICKS = 10L;

    /**
     * Both the class initializer and the constructor request registration; ensureRegistered
     * ignores repeat calls, so the handler is registered at most once.
     */
    static
    {
        try
        {
            WindlordStackEventHandler.ensureRegistered();
        }
        catch (Throwable ignored)
        {
        }
    }

    public WindlordDaggerBehavior(WeaponDef def)
    {
        super(def);

        try
        {
            WindlordStackEventHandler.ensureRegistered();
        }
        catch (Throwable ignored)
        {
        }
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player)
    {
        if (world == null || world.field_72995_K || player == null)
        {
            return;
        }

        // Cleanups advance from this hook, one step per call for each entry in this world.
        tickFireCleanups(world);

        AWBatchWeaponsBootstrap.potion(player, 8, 8, 0);
        player.field_70143_R = 0.0F;

        tickPlayer(player);

        // tickPlayer has just removed any expired entry, so the trail particle appears only while
        // an unexpired stack above zero exists.
        int[] data = STACKS.get(key(player));

        if (data != null && data.length > 1 && data[0] > 0)
        {
            ParticleCompat.spawn(world, "reddust", player.field_70165_t, player.field_70163_u + 0.08D, player.field_70161_v, 0.35D, 0.85D, 1.0D);
        }

        try
        {
            if (player.field_70173_aa % 1 == 0)
            {
                AWStandaloneLightningServerSync.spawnBlueLightning(world, player);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target)
    {
        if (AWBatchWeaponsBootstrap.fromRightClickEntityHook())
        {
            return false;
        }

        if (player == null || target == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
        {
            return false;
        }

        World world = player.field_70170_p;
        String key = key(player);
        long now = (long) player.field_70173_aa;
        // identityHashCode tells target objects apart, so the same player hitting the same entity
        // twice within one tick counts once, while a different target in that tick still passes
        // this check.
        String hitKey = key + ":" + System.identityHashCode(target);
        Long lastHit = LAST_HIT_TICK.get(hitKey);

        if (lastHit != null && lastHit == now)
        {
            return false;
        }

        LAST_HIT_TICK.put(hitKey, now);
        tickPlayer(player);

        Long lastStack = LAST_STACK_TICK.get(key);

        // At most one stack is added per 10 ticks: a hit at tick 105 after one that stacked at 100
        // returns without change.
        if (lastStack != null && now - lastStack < STACK_COOLDOWN_TICKS)
        {
            return false;
        }

        LAST_STACK_TICK.put(key, now);

        AWBatchWeaponsBootstrap.spawnDust(world, target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v, 0.35D, 0.85D, 1.0D, 16);

        int max = AWBatchWeaponsBootstrap.cfgInt("Windlord_Dagger_MaxStack", 8);

        if (max < 1)
        {
            max = 1;
        }

        int[] data = STACKS.get(key);
        // The stored count is first clamped into [0, max], so lowering Windlord_Dagger_MaxStack
        // shrinks an existing stack on its next hit.
        int count = data == null ? 0 : data[0];

        if (count < 0 || count > max)
        {
            count = Math.max(0, Math.min(max, count));
        }

        int next = Math.min(max, count + 1);
        STACKS.put(key, new int[]
        {
            next, player.field_70173_aa + STACK_EXPIRE_TICKS
        });
        // The last argument rises with the stack: the first stack passes 0 and the eighth passes
        // 7.
        AWBatchWeaponsBootstrap.potion(player, 1, 160, Math.max(0, next - 1));

        // The threshold is max / 2 + 1 with integer division. For the default of 8, the fifth
        // stack onward qualifies; for a max of 1, every stack does.
        if (next >= Math.max(1, max / 2 + 1))
        {
            Long lastLightning = LAST_LIGHTNING_TICK.get(key);

            if (lastLightning == null || now - lastLightning >= LIGHTNING_COOLDOWN_TICKS)
            {
                LAST_LIGHTNING_TICK.put(key, now);

                try
                {
                    AWBatchWeaponsBootstrap.potion(player, 12, 15, 0);
                    EntityLightningBolt bolt = new EntityLightningBolt(world, target.field_70165_t, target.field_70163_u, target.field_70161_v);
                    AWLightningHelper.spawnLightning(world, bolt);
                    // func_147480_a is applied at the bolt's floored block after 2 cleanup ticks,
                    // if that block is fire.
                    scheduleFireCleanup(world, target.field_70165_t, target.field_70163_u, target.field_70161_v);
                }
                catch (Throwable ignored)
                {
                }
            }
        }

        return false;
    }

    /**
     * Called from onHeldTick, onAttack and the player-tick handler. Once data[1] is at or below
     * the player's field_70173_aa, the stack and both cooldowns for that key are dropped together,
     * so the next hit starts again from one with no cooldown.
     */
    public static void tickPlayer(EntityPlayer player)
    {
        if (player == null)
        {
            return;
        }

        try
        {
            String key = key(player);
            int[] data = STACKS.get(key);

            if (data != null && data.length > 1 && data[1] <= player.field_70173_aa)
            {
                STACKS.remove(key);
                LAST_STACK_TICK.remove(key);
                LAST_LIGHTNING_TICK.remove(key);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Combines the name with the object's identity hash, so a new player object under the same
     * name gets a different key; clear removes such leftovers by name prefix. If func_70005_c_
     * throws, String.valueOf(player) is used in place of the name.
     */
    static String key(EntityPlayer player)
    {
        try
        {
            String name = player.func_70005_c_();
            return name + "@" + System.identityHashCode(player);
        }
        catch (Throwable ignored)
        {
            return String.valueOf(player) + "@" + System.identityHashCode(player);
        }
    }

    static void scheduleFireCleanup(World world, double x, double y, double z)
    {
        // Coordinates are floored, so x = -0.3 maps to block -1 rather than 0, and the countdown
        // starts at 2.
        FIRE_CLEANUPS.add(new FireCleanup(world, (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z), 2));
    }

    static void tickFireCleanups(World world)
    {
        try
        {
            Iterator<FireCleanup> it = FIRE_CLEANUPS.iterator();

            while (it.hasNext())
            {
                FireCleanup entry = it.next();

                if (entry == null || entry.world != world)
                {
                    continue;
                }

                entry.ticks -= 1;

                if (entry.ticks <= 0)
                {
                    try
                    {
                        if (entry.world.func_147439_a(entry.x, entry.y, entry.z) == Blocks.field_150480_ab)
                        {
                            entry.world.func_147480_a(entry.x, entry.y, entry.z, false);
                        }
                    }
                    catch (Throwable ignored)
                    {
                    }

                    // The entry is removed after the check whether or not fire was found or the
                    // check threw, so each entry is checked at most once.
                    it.remove();
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    static class FireCleanup
    {
        World world;
        int x;
        int y;
        int z;
        int ticks;

        FireCleanup(World world, int x, int y, int z, int ticks)
        {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.ticks = ticks;
        }
    }
}
