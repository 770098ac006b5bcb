/*
 * Defines a pickaxe-class hammer item with harvest level 0 that returns a fixed name and a
 * one-line tooltip, and adds a flat 2.0 attribute modifier under a constant UUID. The dig-speed
 * override and the harvest test both check the block's material against the same three materials.
 * Harvesting also filters on the block's lowercased unlocalized name, and canHarvestBlock simply
 * delegates to that filter.
 */
package com.lantafen.items;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class BlacksmithHammerItem extends Item {
    /**
     * Constant id, so every map built by func_111205_h carries a modifier with the same identity
     * rather than a new one per call.
     */
    private static final UUID DAMAGE_UUID = UUID.fromString("4a190f2b-0b4b-472f-845d-88a2c0c8bdaa");

    /**
     * Both strings are fixed literals; the constructor never sets them and every stack shows the
     * same text.
     */
    private final String displayName = "Blacksmith Hammer";
    private final String comment = "Combine with an item to fully repair it.";

    public BlacksmithHammerItem() {
        func_77655_b("BlacksmithHammer");
        func_111206_d("lantafen:BlacksmithHammer");
        func_77625_d(64);
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        return this.displayName;
    }

    @Override
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        if (this.comment != null && this.comment.length() > 0) {
            // Adds a formatting-code prefix ahead of the tooltip text.
            list.add("\u00a77" + this.comment);
        }
    }

    // Mines rock, iron and anvil materials faster, like a basic pickaxe.
    @Override
    public float func_150893_a(ItemStack stack, Block block) {
        Material m = block.func_149688_o();
        if (m == Material.field_151576_e || m == Material.field_151573_f || m == Material.field_151574_g) {
            return 2.0F;
        }
        // Any block outside the three listed materials digs at the unmodified rate.
        return 1.0F;
    }

    @Override
    public boolean func_150897_b(Block block) {
        // Rock/stone pickaxe-class blocks, but not obsidian or valuable ores/blocks.
        Material m = block.func_149688_o();
        // The material check runs first, so blocks of other materials are rejected without reading
        // their name.
        if (m != Material.field_151576_e && m != Material.field_151573_f && m != Material.field_151574_g) {
            return false;
        }
        String name = "";
        // Any exception while reading the name leaves it empty, and an empty name passes every
        // substring test below, so such a block of an accepted material returns true.
        try {
            name = block.func_149739_a();
        } catch (Throwable ignored) {
        }
        if (name == null) name = "";
        // Lowercasing makes the tests case-insensitive: a name such as "tile.oreGold" becomes
        // "tile.oregold", contains "gold", and is rejected.
        String s = name.toLowerCase();
        if (s.indexOf("obsidian") >= 0) return false;
        if (s.indexOf("diamond") >= 0) return false;
        if (s.indexOf("emerald") >= 0) return false;
        if (s.indexOf("gold") >= 0) return false;
        if (s.indexOf("redstone") >= 0) return false;
        // Iron alone is allowed and is rejected only together with "ore" or "block", so "ironbars"
        // passes while "blockiron" fails.
        if (s.indexOf("iron") >= 0 && (s.indexOf("ore") >= 0 || s.indexOf("block") >= 0)) return false;
        if (s.indexOf("lapis") >= 0) return false;
        return true;
    }

    @Override
    public int getHarvestLevel(ItemStack stack, String toolClass) {
        // Pickaxe gets level 0, and any other class gets -1.
        return "pickaxe".equals(toolClass) ? 0 : -1;
    }

    @Override
    public Set getToolClasses(ItemStack stack) {
        return Collections.singleton("pickaxe");
    }

    @Override
    public boolean canHarvestBlock(Block block, ItemStack stack) {
        // Harvesting uses the same material and name filter as func_150897_b.
        return func_150897_b(block);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Multimap func_111205_h() {
        Multimap multimap = HashMultimap.create();
        // A new map is built on each call, with one entry keyed by the attribute name from
        // func_111108_a: amount 2.0, operation 0, under DAMAGE_UUID.
        multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), new AttributeModifier(DAMAGE_UUID, "Tool modifier", 2.0, 0));
        return multimap;
    }

    @Override
    public boolean func_77662_d() {
        return true;
    }

    @Override
    public boolean func_77629_n_() {
        return true;
    }
}
