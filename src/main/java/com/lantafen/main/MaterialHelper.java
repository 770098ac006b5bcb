/*
 * Registers new tool and armor materials through Forge's EnumHelper, passing each argument through
 * unchanged except that tool durability is first multiplied by five.
 */
package com.lantafen.main;

import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraftforge.common.util.EnumHelper;

public class MaterialHelper {
    public static Item.ToolMaterial addToolMaterial(
            String materialName,
            int harvestLevel,
            int durability,
            float mining_speed,
            float damage,
            int cost) {

        // Widening to long before multiplying keeps the product exact; for example 500,000,000
        // gives 2,500,000,000, which the next line lowers to 2,147,483,647 instead of letting it
        // wrap to a negative int. A negative input stays negative.
        long safe = (long) durability * 5L; // durability times 5, clamped to the int range
        if (safe > Integer.MAX_VALUE) safe = Integer.MAX_VALUE;

        return EnumHelper.addToolMaterial(
                materialName,
                harvestLevel,
                (int) safe,
                mining_speed,
                damage,
                cost);
    }

    public static ItemArmor.ArmorMaterial addArmorMaterial(
            String materialName,
            String materialTextureName,
            int durability,
            int[] reductionAmounts,
            int enchantability) {
        return EnumHelper.addArmorMaterial(
                materialName,
                durability,
                reductionAmounts,
                enchantability);
    }
}
