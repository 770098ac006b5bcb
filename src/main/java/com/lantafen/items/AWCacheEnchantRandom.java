/*
 * Rolls a random level for each of five fixed enchant ids and writes the levels that come out
 * above zero to a stack's "ench" list, with matching "restrictions" entries in the same format
 * AWCacheEnchantCopy rebuilds. A failure is swallowed and the stack is returned as it is.
 */
package com.lantafen.items;

import java.util.Random;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Common enchantment RNG applied to chest loot / drops.
 */
public final class AWCacheEnchantRandom {
    /**
     * IDS and BOUNDS are paired by index. BOUNDS[0] is never read, because index 0 uses its own
     * weighted table.
     */
    private static final int[] IDS = {16, 19, 20, 21, 34};
    private static final int[] BOUNDS = {0, 3, 3, 4, 4};

    private AWCacheEnchantRandom() {
    }

    public static ItemStack apply(ItemStack stack, Random rand) {
        if (stack == null) {
            return stack;
        }
        if (rand == null) {
            rand = new Random();
        }

        try {
            NBTTagList ench = new NBTTagList();
            NBTTagList rest = new NBTTagList();
            int count = 0;

            for (int i = 0; i < IDS.length; i++) {
                int lvl;
                if (i == 0) {
                    // r in 0–49 gives level 0 (50%), 50–84 gives level 1 (35%) and 85–99 gives
                    // level 2 (15%).
                    int r = rand.nextInt(100);
                    if (r < 50) lvl = 0;
                    else if (r < 85) lvl = 1;
                    else lvl = 2;
                } else {
                    // nextInt(3) gives 0–2 and nextInt(4) gives 0–3, so each of these enchants is
                    // skipped a third or a quarter of the time.
                    lvl = rand.nextInt(BOUNDS[i]);
                }

                if (lvl <= 0) {
                    continue;
                }

                // restriction format: one entry for every level from 0 up to the enchant level
                addEnchant(ench, IDS[i], lvl);
                for (int k = 0; k <= lvl; k++) {
                    addRestriction(rest, IDS[i], k);
                }
                count++;
            }

            // When every roll is 0, the stack's tags are left untouched. Otherwise the two lists
            // replace any existing tags of those names.
            if (count > 0) {
                stack.func_77983_a("ench", ench);
                stack.func_77983_a("restrictions", rest);
            }
        } catch (Throwable t) {
            // swallow: RNG should never crash game
        }

        return stack;
    }

    private static void addEnchant(NBTTagList list, int id, int lvl) {
        NBTTagCompound e = new NBTTagCompound();
        e.func_74777_a("id", (short) id);
        e.func_74777_a("lvl", (short) lvl);
        list.func_74742_a(e);
    }

    private static void addRestriction(NBTTagList list, int id, int lvl) {
        NBTTagCompound c = new NBTTagCompound();
        c.func_74777_a("id", (short) id);
        c.func_74777_a("lvl", (short) lvl);
        c.func_74778_a("player", "LantaFen");
        list.func_74742_a(c);
    }
}
