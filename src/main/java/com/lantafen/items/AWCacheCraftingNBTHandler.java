/*
 * Copies enchantments onto an upgraded cache when a player crafts it from the tier below: a rare
 * cache from a common satchel, an epic cache from a rare one, and a legendary cache from an epic
 * one. onCrafted picks the expected input item from the result's item, scans the crafting grid
 * through the reflective getSize and getStack helpers, and passes the first matching input and the
 * result to AWCacheEnchantCopy. Any other result, and any failure, leaves the crafted stack
 * unchanged.
 */
package com.lantafen.items;

import java.lang.reflect.Method;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** Carries generated weapon-bag enchant state through satchel -> cache crafting. */
public final class AWCacheCraftingNBTHandler
{
    /**
     * Only the first matching input slot is copied from, even when the grid holds several of that
     * item; the gladiator cache and all other results return before the scan.
     */
    @SubscribeEvent
    public void onCrafted(PlayerEvent.ItemCraftedEvent event)
    {
        try
        {
            if (event == null || event.crafting == null || event.craftMatrix == null)
            {
                return;
            }

            ItemStack result = event.crafting;
            Item resultItem = result.func_77973_b();
            Item inputItem = null;
            if (resultItem == AwesomeItemsBootstrap.rareWeaponCache)
            {
                inputItem = AwesomeItemsBootstrap.commonWeaponSatchel;
            }
            else if (resultItem == AwesomeItemsBootstrap.epicWeaponCache)
            {
                inputItem = AwesomeItemsBootstrap.rareWeaponCache;
            }
            else if (resultItem == AwesomeItemsBootstrap.legendaryWeaponCache)
            {
                inputItem = AwesomeItemsBootstrap.epicWeaponCache;
            }
            else
            {
                return;
            }

            IInventory inv = event.craftMatrix;
            // Size and slots are reached by reflection, so the same code works whether the
            // inventory class exposes the func_ method names or the readable ones.
            int size = getSize(inv);
            for (int i = 0; i < size; i++)
            {
                Object obj = getStack(inv, i);
                if (obj instanceof ItemStack)
                {
                    ItemStack input = (ItemStack)obj;
                    if (input != null && input.func_77973_b() == inputItem)
                    {
                        AWCacheEnchantCopy.copyEnchantments(input, result);
                        return;
                    }
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Tries func_70302_i_ first and falls back to getSizeInventory only when that method is
     * absent; other reflection errors propagate to onCrafted, which swallows them.
     */
    private static int getSize(Object inv) throws Exception
    {
        try
        {
            Method m = inv.getClass().getMethod("func_70302_i_");
            return ((Integer)m.invoke(inv)).intValue();
        }
        catch (NoSuchMethodException ignored)
        {
        }

        Method m = inv.getClass().getMethod("getSizeInventory");
        return ((Integer)m.invoke(inv)).intValue();
    }

    /**
     * Uses the same lookup order for slot access, passing the slot as an int; the caller checks
     * the returned object with instanceof.
     */
    private static Object getStack(Object inv, int slot) throws Exception
    {
        try
        {
            Method m = inv.getClass().getMethod("func_70301_a", new Class[]{Integer.TYPE});
            return m.invoke(inv, new Object[]{Integer.valueOf(slot)});
        }
        catch (NoSuchMethodException ignored)
        {
        }

        Method m = inv.getClass().getMethod("getStackInSlot", new Class[]{Integer.TYPE});
        return m.invoke(inv, new Object[]{Integer.valueOf(slot)});
    }
}
