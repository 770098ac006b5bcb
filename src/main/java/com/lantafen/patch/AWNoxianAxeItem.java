/*
 * A sword item that also works as an axe. On each successful hit by a player it hands the target
 * to AWNoxianAxeHandler, which adds a bleed stack and spawns a red burst. A hit that leaves the
 * target at 0 health while the player was already enraged restarts the enrage. It breaks logs, and
 * any block whose class name contains "log" or "wood", at speed 6.0. It reports the axe tool class
 * at harvest level 2 and accepts three enchantments beyond those the parent allows.
 */
package com.lantafen.patch;

import com.lantafen.weapons.FWSword;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLog;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;

public class AWNoxianAxeItem extends FWSword {

    public static final String ID = "NoxianAxe";

    public AWNoxianAxeItem(Item.ToolMaterial mat) {
        super(mat);
        func_77656_e(2500);
        setDamage(6f);
    }

    /**
     * Writes ItemSword's field_150934_a by reflection; if the lookup or write fails, the value set
     * by the parent constructor stays.
     */
    private void setDamage(float v) {
        try {
            Field f = ItemSword.class.getDeclaredField("field_150934_a");
            f.setAccessible(true);
            f.setFloat(this, v);
        } catch (Throwable ignored) {}
    }

    @Override
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        if (list == null) return;
        AWLoreHelper.addLoreById(ID, list);
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        boolean ok = super.func_77644_a(stack, target, attacker);
        if (ok && target != null && attacker instanceof EntityPlayer && !attacker.field_70170_p.field_72995_K) {
            EntityPlayer player = (EntityPlayer) attacker;
            // Read before applyBleed, so the hit that reaches the cap still counts as a normal
            // stack; applyBleed itself then enrages the player.
            boolean enraged = AWNoxianAxeHandler.isEnraged(player);
            AWNoxianAxeHandler.applyBleed(target, player, enraged);
            AWNoxianAxeHandler.spawnRedBurst(target);
            // Uses the enraged value from before this hit, so a kill on the same hit that first
            // triggered enrage does not restart it.
            try { if (target.func_110143_aJ() <= 0f && enraged) AWNoxianAxeHandler.enrage(player); } catch (Throwable ignored) {}
        }
        return ok;
    }

    private static boolean isWood(Block b) {
        try {
            if (b == null) return false;
            if (b instanceof BlockLog) return true;
            String n = b.getClass().getName().toLowerCase();
            // Substring match on the lowercased class name, so a class with "Log" or "Wood"
            // anywhere in its name matches even if it is not a log.
            return n.indexOf("log") >= 0 || n.indexOf("wood") >= 0;
        } catch (Throwable ignored) {}
        return false;
    }

    @Override
    public float func_150893_a(ItemStack stack, Block block) {
        if (isWood(block)) return 6.0f;
        return super.func_150893_a(stack, block);
    }

    @Override
    public boolean func_150897_b(Block block) {
        return isWood(block) || super.func_150897_b(block);
    }

    @Override
    public int func_77619_b() { return 14; }

    @Override
    public boolean func_92089_a(ItemStack stack, Enchantment ench) {
        return ench == Enchantment.field_77349_p || ench == Enchantment.field_77346_s || ench == Enchantment.field_77348_q || super.func_92089_a(stack, ench);
    }

    @Override
    public Set getToolClasses(ItemStack stack) {
        Set s = new HashSet();
        s.add("axe");
        return s;
    }

    @Override
    public int getHarvestLevel(ItemStack stack, String toolClass) {
        if ("axe".equals(toolClass)) return 2;
        return super.getHarvestLevel(stack, toolClass);
    }
}
