/*
 * Upgrades one enchantment on a single item through crafting: the grid must hold exactly one
 * non-essence stack plus at least one essence, and the output is a one-item copy of that stack
 * whose enchantId level rises by the essence count. findItemAndEssenceCount gates both the match
 * check and the output, findTarget then fetches the item to copy, and increaseEnchant edits its
 * "ench" NBT list before ensureRestrictions fills "restrictions" for every level up to the new
 * one.
 */
package com.lantafen.items;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;

/**
 * Shapeless crafting recipe:
 * weapon + N essences -> same weapon with enchantment level +N.
 */
public class EssenceUpgradeRecipe implements IRecipe
{
    private final Item essence;
    private final int enchantId;

    public EssenceUpgradeRecipe(Item essence, int enchantId)
    {
        this.essence = essence;
        this.enchantId = enchantId;
    }

    public boolean func_77569_a(InventoryCrafting inv, World world)
    {
        return findItemAndEssenceCount(inv) > 0;
    }

    public ItemStack func_77572_b(InventoryCrafting inv)
    {
        // Both lookups rescan the grid; findTarget alone would accept two non-essence items, so
        // the 0 from findItemAndEssenceCount is what rejects that grid.
        int essenceCount = findItemAndEssenceCount(inv);
        ItemStack target = findTarget(inv);
        if (target == null || essenceCount <= 0) return null;

        ItemStack result = target.func_77946_l();
        // Size is forced to 1 so a stacked input still yields a single upgraded item.
        result.field_77994_a = 1;
        increaseEnchant(result, enchantId, essenceCount);
        return result;
    }

    public int func_77570_a()
    {
        return 10;
    }

    public ItemStack func_77571_b()
    {
        return null;
    }

    /**
     * Each essence slot adds one whatever its stack size, and a second non-essence stack returns 0
     * at once. Example: a sword plus three essence slots gives 3; a sword alone, or two swords
     * plus an essence, gives 0.
     */
    private int findItemAndEssenceCount(InventoryCrafting inv)
    {
        ItemStack target = null;
        int count = 0;
        int size = inv.func_70302_i_();
        for (int slot = 0; slot < size; slot++)
        {
            ItemStack stack = inv.func_70301_a(slot);
            if (stack == null) continue;

            if (stack.func_77973_b() == essence)
            {
                count++;
            }
            else
            {
                if (target != null) return 0;
                target = stack;
            }
        }
        return target != null && count > 0 ? count : 0;
    }

    private ItemStack findTarget(InventoryCrafting inv)
    {
        int size = inv.func_70302_i_();
        for (int slot = 0; slot < size; slot++)
        {
            ItemStack stack = inv.func_70301_a(slot);
            if (stack != null && stack.func_77973_b() != essence) return stack;
        }
        return null;
    }

    private static void increaseEnchant(ItemStack stack, int enchantId, int add)
    {
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null)
        {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }

        // The list is read as compounds (type 10) and attached to the tag when absent, before any
        // entry is appended.
        NBTTagList ench = tag.func_74764_b("ench") ? tag.func_150295_c("ench", 10) : new NBTTagList();
        if (!tag.func_74764_b("ench")) tag.func_74782_a("ench", ench);

        for (int index = 0; index < ench.func_74745_c(); index++)
        {
            NBTTagCompound entry = ench.func_150305_b(index);
            // Ids and levels are stored as shorts; masking with 0xFFFF reads them as unsigned
            // values.
            if ((entry.func_74765_d("id") & 0xFFFF) != enchantId) continue;

            // Example: level 5 plus 3 essences gives 8; level 32760 plus 10 would reach 32770 and
            // is clamped to 32767, the largest value a short holds.
            int level = (entry.func_74765_d("lvl") & 0xFFFF) + add;
            if (level > 32767) level = 32767;
            entry.func_74777_a("lvl", (short) level);
            ensureRestrictions(tag, enchantId, level);
            return;
        }

        // No entry for enchantId exists yet, so a new one starts at the essence count.
        NBTTagCompound ne = new NBTTagCompound();
        ne.func_74777_a("id", (short) enchantId);
        ne.func_74777_a("lvl", (short) add);
        ench.func_74742_a(ne);
        ensureRestrictions(tag, enchantId, add);
    }

    private static void ensureRestrictions(NBTTagCompound tag, int enchantId, int level)
    {
        NBTTagList list = tag.func_74764_b("restrictions")
                ? tag.func_150295_c("restrictions", 10) : new NBTTagList();
        if (!tag.func_74764_b("restrictions")) tag.func_74782_a("restrictions", list);

        // Every level from 0 through the new level gets an entry for enchantId, skipping pairs
        // already present, so repeated upgrades add no duplicates; level 3 ensures entries for 0,
        // 1, 2 and 3.
        for (int i = 0; i <= level; i++)
        {
            if (!containsRestriction(list, enchantId, i))
            {
                AWCacheEnchantCopy.addRestriction(list, enchantId, i);
            }
        }
    }

    private static boolean containsRestriction(NBTTagList list, int enchantId, int level)
    {
        for (int index = 0; index < list.func_74745_c(); index++)
        {
            NBTTagCompound r = list.func_150305_b(index);
            if ((r.func_74765_d("id") & 0xFFFF) == enchantId
                    && (r.func_74765_d("lvl") & 0xFFFF) == level)
            {
                return true;
            }
        }
        return false;
    }
}
