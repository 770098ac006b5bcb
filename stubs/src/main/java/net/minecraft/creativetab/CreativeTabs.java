// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.creativetab;

import java.util.List;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public abstract class CreativeTabs {
    public CreativeTabs(String label) {}

    public abstract Item func_78016_d();

    /** Lists the tab's items: every registered item whose tab is this one. */
    public void func_78018_a(List list) {
        for (Item item : Item.field_150901_e.values()) if (item.func_77640_w() == this) list.add(new ItemStack(item, 1, 0));
    }
}
