/*
 * Copies the "ench" list and the "restrictions" list from one item stack to another, and rebuilds
 * restrictions from ench when the source has none. Any exception is swallowed, leaving dst with
 * whatever was written before it.
 */
package com.lantafen.items;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Utility: copy enchantments from a source stack to target stack.
 * Copied keys: ench, restrictions.
 */
public final class AWCacheEnchantCopy {
    private AWCacheEnchantCopy() {
    }

    public static void copyEnchantments(ItemStack src, ItemStack dst) {
        try {
            if (src == null || dst == null) return;
            NBTTagCompound srcTag = src.func_77978_p();
            if (srcTag == null) return;

            NBTBase ench = srcTag.func_74781_a("ench");
            // Without an ench tag nothing is copied, not even an existing restrictions tag.
            if (ench == null) return;
            dst.func_77983_a("ench", ench.func_74737_b());

            NBTBase restr = srcTag.func_74781_a("restrictions");
            if (restr != null) {
                dst.func_77983_a("restrictions", restr.func_74737_b());
            } else {
                // If ench exists but restrictions are missing, rebuild them from ench.
                if (ench instanceof NBTTagList) {
                    NBTTagList tmp = buildRestrictions((NBTTagList) ench);
                    dst.func_77983_a("restrictions", tmp);
                }
            }
        } catch (Throwable t) {
            // never crash
        }
    }

    /**
     * Walks every enchant entry and emits restriction entries for it. If an entry fails partway,
     * the list built so far is returned.
     */
    static NBTTagList buildRestrictions(NBTTagList ench) {
        NBTTagList out = new NBTTagList();
        try {
            for (int i = 0; i < ench.func_74745_c(); i++) {
                NBTTagCompound e = ench.func_150305_b(i);
                // The mask reads the stored short as unsigned: a stored −1 becomes 65535, and for
                // lvl that would loop 65536 times.
                int id = e.func_74765_d("id") & 0xFFFF;
                int lvl = e.func_74765_d("lvl") & 0xFFFF;
                // one restriction entry for every level from 0 up to the enchant level
                for (int k = 0; k <= lvl; k++) {
                    addRestriction(out, id, k);
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return out;
    }

    static void addRestriction(NBTTagList list, int id, int lvl) {
        NBTTagCompound c = new NBTTagCompound();
        c.func_74777_a("id", (short) id);
        c.func_74777_a("lvl", (short) lvl);
        c.func_74778_a("player", "LantaFen");
        list.func_74742_a(c);
    }
}
