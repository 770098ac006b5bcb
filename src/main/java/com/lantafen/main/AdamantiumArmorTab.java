/*
 * Defines a creative tab whose icon, from both the named and the numbered icon method, is
 * LantaFen's static itemAdamantiumChest.
 */
package com.lantafen.main;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

class AdamantiumArmorTab extends CreativeTabs {
    AdamantiumArmorTab(String label) { super(label); }
    public Item getTabIconItem() {
        // Adamantium chest as the tab icon
        return LantaFen.itemAdamantiumChest;
    }
    @Override public Item func_78016_d() { return getTabIconItem(); }
}
