/*
 * Works out a player's held-weapon damage and applies it through a new DamageSource built from a
 * death message. weaponDamage uses the AWWeaponItem definition's damage, or reads ItemSword's
 * field_150934_a by reflection for other items. The two-argument form adds the EnchantmentHelper
 * bonus for the target, and dealWeapon passes that total to deal.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.DamageSource;

public final class TrueDamageEffect {
    private TrueDamageEffect() {}

    public static float weaponDamage(EntityPlayer player) {
        // 8 is returned for an empty hand, for an AWWeaponItem whose def is null, and for an item
        // that is not an ItemSword, because reading the field then throws and is caught.
        float damage = 8.0F;
        try {
            ItemStack stack = player.func_70694_bm();
            if (stack == null || stack.func_77973_b() == null) return damage;

            Item item = stack.func_77973_b();
            if (item instanceof AWWeaponItem) {
                AWWeaponItem weapon = (AWWeaponItem) item;
                if (weapon.def != null) damage = weapon.def.damage;
            } else {
                Field field = ItemSword.class.getDeclaredField("field_150934_a");
                field.setAccessible(true);
                damage = field.getFloat(item);
            }
        } catch (Throwable ignored) {}
        return damage;
    }

    public static float weaponDamage(EntityPlayer player, EntityLivingBase target) {
        float baseDamage = weaponDamage(player);
        try {
            ItemStack stack = player.func_70694_bm();
            // Adds the enchantment bonus for the target's field_70668_bt.
            if (stack != null && target != null)
                return baseDamage + EnchantmentHelper.func_152377_a(stack, target.func_70668_bt());
        } catch (Throwable ignored) {
        }
        return baseDamage;
    }

    public static void deal(EntityPlayer player, EntityLivingBase target, String deathMessage, float amount) {
        try {
            // The new source goes through func_76348_h before the hit, and any exception from the
            // hit is swallowed.
            target.func_70097_a(new DamageSource(deathMessage).func_76348_h(), amount);
        } catch (Throwable ignored) {}
    }

    public static void dealWeapon(EntityPlayer player, EntityLivingBase target, String deathMessage) {
        deal(player, target, deathMessage, weaponDamage(player, target));
    }
}
