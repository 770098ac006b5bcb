/*
 * Generic stack-of-64 item whose ids, name and tooltip text come from the constructor. The name
 * gets a formatting-code prefix. The tooltip is split into two lines at the first " item to " in
 * the text, otherwise added as one line.
 */
package com.lantafen.items;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class EssenceItem extends Item {
    private final String displayName;
    private final String comment;

    public EssenceItem(String unlocalizedName, String displayName, String comment) {
        this.displayName = displayName;
        this.comment = comment;
        func_77655_b(unlocalizedName);
        func_111206_d("lantafen:" + unlocalizedName);
        func_77625_d(64);
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        // The stack is ignored, and every instance shows its constructor name with the prefix.
        return "\u00a7e" + displayName;
    }

    @Override
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        String c = "\u00a7b";
        if (comment != null) {
            // Split the tooltip into two lines after " item".
            int idx = comment.indexOf(" item to ");
            if (idx >= 0) {
                // With "Combine with an item to fully repair it." the first line ends at " item",
                // giving "Combine with an item", and the second starts after " item ", giving "to
                // fully repair it.".
                list.add(c + comment.substring(0, idx + " item".length()));
                list.add(c + comment.substring(idx + " item ".length()));
                return;
            }
        }
        // Reached when the marker is absent; a null comment adds no tooltip line at all.
        if (comment != null) {
            list.add(c + comment);
        }
    }
}
