/*
 * Subscribes one handler to the Forge and FML event buses. This lets the Windlord dagger state
 * held in WindlordDaggerBehavior's static maps be expired on each player tick and wiped when a
 * player dies or logs out. clear removes the player's current key and also any key left under the
 * same name by an earlier player object.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public final class WindlordStackEventHandler
{
    /**
     * The flag is set before registering, so a failed registration is not retried.
     */
    private static boolean registered;

    public static void ensureRegistered()
    {
        if (registered)
        {
            return;
        }

        registered = true;
        WindlordStackEventHandler handler = new WindlordStackEventHandler();

        try
        {
            // LivingDeathEvent is posted on MinecraftForge.EVENT_BUS, and the FML PlayerEvent and
            // TickEvent types are posted on the FML bus. Each registration is tried separately, so
            // one failing leaves the other in place.
            MinecraftForge.EVENT_BUS.register(handler);
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            FMLCommonHandler.instance().bus().register(handler);
        }
        catch (Throwable ignored)
        {
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event)
    {
        try
        {
            EntityLivingBase entity = event.entityLiving;

            // Only player deaths are handled, since every map is keyed by player.
            if (entity instanceof EntityPlayer)
            {
                clear((EntityPlayer) entity);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        try
        {
            if (event.player != null)
            {
                clear(event.player);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        try
        {
            // PlayerTickEvent fires in both START and END phases; filtering on END runs the expiry
            // check once per player tick.
            if (event != null && event.player != null && event.phase == TickEvent.Phase.END)
            {
                WindlordDaggerBehavior.tickPlayer(event.player);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private static boolean isHoldingWindlord(EntityPlayer player)
    {
        try
        {
            ItemStack stack = player.func_71045_bC();

            if (stack == null)
            {
                return false;
            }

            Item item = stack.func_77973_b();

            if (item == null)
            {
                return false;
            }

            String unlocalized = String.valueOf(item.getClass().getMethod("func_77658_a").invoke(item)).toLowerCase();

            return unlocalized.indexOf("windlord") >= 0 || unlocalized.indexOf("windlordsdagger") >= 0;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    public static void clear(EntityPlayer player)
    {
        if (player == null)
        {
            return;
        }

        String key = null;
        String name = null;

        try
        {
            key = WindlordDaggerBehavior.key(player);
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            name = player.func_70005_c_();
        }
        catch (Throwable ignored)
        {
        }

        // When func_70005_c_ throws, name stays null and only these exact-key removals run.
        if (key != null)
        {
            try
            {
                WindlordDaggerBehavior.STACKS.remove(key);
            }
            catch (Throwable ignored)
            {
            }

            try
            {
                WindlordDaggerBehavior.LAST_STACK_TICK.remove(key);
            }
            catch (Throwable ignored)
            {
            }

            try
            {
                WindlordDaggerBehavior.LAST_LIGHTNING_TICK.remove(key);
            }
            catch (Throwable ignored)
            {
            }
        }

        // For a player named "Ann", the prefix "Ann@" matches "Ann@123" and hit keys such as
        // "Ann@123:456" from any player object under that name. The '@' keeps keys such as
        // "Ann2@789" untouched.
        if (name != null && name.length() != 0)
        {
            String atPrefix = name + "@";
            String colonPrefix = name + ":";
            removeMatching(WindlordDaggerBehavior.STACKS, atPrefix, colonPrefix, name);
            removeMatching(WindlordDaggerBehavior.LAST_STACK_TICK, atPrefix, colonPrefix, name);
            removeMatching(WindlordDaggerBehavior.LAST_LIGHTNING_TICK, atPrefix, colonPrefix, name);
            removeMatching(WindlordDaggerBehavior.LAST_HIT_TICK, atPrefix, colonPrefix, name + ":");
        }
    }

    /**
     * Removing through the key-set iterator drops the mapping from the backing map without a
     * ConcurrentModificationException. Non-String keys are skipped, and any exception ends the
     * sweep for that map.
     */
    private static void removeMatching(Map m, String atPrefix, String colonPrefix, String exact)
    {
        try
        {
            Iterator it = m.keySet().iterator();

            while (it.hasNext())
            {
                Object o = it.next();

                if (!(o instanceof String))
                {
                    continue;
                }

                String key = (String) o;

                if (key.equals(exact) || key.startsWith(atPrefix) || key.startsWith(colonPrefix))
                {
                    it.remove();
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }
}
