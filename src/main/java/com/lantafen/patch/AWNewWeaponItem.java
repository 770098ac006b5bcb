/*
 * A sword item whose mode selects its behaviour: 1 sends held ticks and use actions to
 * ScytheOfTheUnmakerBehavior, 2 sends them to AWNewWeaponEffects for Sulfuras, and 0 leaves
 * everything to FWSword. Modes 1 and 2 also set a base damage of 8 at construction. Tooltips come
 * from AWLoreHelper, and the constructor's flavor and ability strings are used only as a fallback.
 */
package com.lantafen.patch;

import com.lantafen.weapons.FWSword;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

/**
 * Custom sword item for the Scythe of the Unmaker and Sulfuras; with mode 0 it acts as a normal sword.
 */
public class AWNewWeaponItem extends FWSword {
    private final String fallbackFlavor;
    private final String fallbackAbility;
    private final int mode; // 0 normal, 1 Scythe, 2 Sulfuras

    /**
     * The boolean form yields only mode 2 or mode 0; mode 1 requires the int constructor.
     */
    public AWNewWeaponItem(Item.ToolMaterial material, String flavor, String ability, boolean sulfuras) {
        this(material, flavor, ability, sulfuras ? 2 : 0);
    }

    public AWNewWeaponItem(Item.ToolMaterial material, String flavor, String ability, int mode) {
        super(material);
        this.fallbackFlavor = flavor;
        this.fallbackAbility = ability;
        this.mode = mode;
        if (mode == 1 || mode == 2) {
            setBaseDamage8();
        }
    }

    /**
     * Writes ItemSword's private field_150934_a by reflection; if that fails, the value stays as
     * the superclass constructor left it.
     */
    private void setBaseDamage8() {
        try {
            Field field = ItemSword.class.getDeclaredField("field_150934_a");
            field.setAccessible(true);
            field.setFloat(this, 8.0F);
        } catch (Throwable ignored) {}
    }

    /**
     * Fallback lines are added only when AWLoreHelper added nothing; a null list receives nothing.
     * A blank line separates flavor and ability only when both are non-empty.
     */
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        int before = list == null ? 0 : list.size();
        AWLoreHelper.addLore(this, list);
        if (list != null && list.size() == before) {
            if (fallbackFlavor != null && fallbackFlavor.length() > 0) list.add("\u00a7e\u00a7o" + fallbackFlavor);
            if (fallbackAbility != null && fallbackAbility.length() > 0) {
                if (fallbackFlavor != null && fallbackFlavor.length() > 0) list.add("");
                list.add("\u00a7b" + fallbackAbility);
            }
        }
    }

    /**
     * Effects run only when held is true and the entity's func_70694_bm returns this exact stack
     * instance; if that check throws, the effects still run.
     */
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean held) {
        super.func_77663_a(stack, world, entity, slot, held);
        if (!held || !(entity instanceof EntityLivingBase)) return;
        EntityLivingBase living = (EntityLivingBase) entity;
        try {
            if (living.func_70694_bm() != stack) return;
        } catch (Throwable ignored) {}
        if (mode == 1) ScytheOfTheUnmakerBehavior.onHeldTick(world, living);
        else if (mode == 2) {
            AWNewWeaponEffects.sulfurasHeld(world, living);
            // Short Fire Resistance, refreshed every tick while the sword is held.
            giveFireResistance(living);
        }
    }

    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        boolean hit = super.func_77644_a(stack, target, attacker);
        if (hit && mode == 2) AWNewWeaponEffects.sulfurasHit(stack, target, attacker);
        return hit;
    }

    /**
     * Sulfuras loses 5 durability only when a meteor actually spawned. Both casting modes then
     * call func_71008_a with func_77626_a whatever the cast result, and return the same stack.
     */
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (mode == 2) {
            try {
                boolean shot = AWNewWeaponEffects.castSulfurasMeteor(world, player);
                if (shot && world != null && !world.field_72995_K && stack != null) stack.func_77972_a(5, player);
            } catch (Throwable ignored) {}
            try { player.func_71008_a(stack, this.func_77626_a(stack)); } catch (Throwable ignored) {}
            return stack;
        }
        if (mode == 1) {
            try { ScytheOfTheUnmakerBehavior.castCorruption(world, player); } catch (Throwable ignored) {}
            try { player.func_71008_a(stack, this.func_77626_a(stack)); } catch (Throwable ignored) {}
            return stack;
        }
        return super.func_77659_a(stack, world, player);
    }

    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
        if (mode == 1) {
            try {
                ScytheOfTheUnmakerBehavior.castCorruption(world, player);
                player.func_71008_a(stack, this.func_77626_a(stack));
            } catch (Throwable ignored) {}
            // Returns true after the cast whether or not it succeeded.
            return true;
        }
        return super.func_77648_a(stack, player, world, x, y, z, side, hitX, hitY, hitZ);
    }

    /**
     * Returns false even after casting, unlike func_77648_a, which returns true.
     */
    public boolean func_111207_a(ItemStack stack, EntityPlayer player, EntityLivingBase entity) {
        if (mode == 1) {
            try {
                ScytheOfTheUnmakerBehavior.castCorruption(player.field_70170_p, player);
                player.func_71008_a(stack, this.func_77626_a(stack));
            } catch (Throwable ignored) {}
            return false;
        }
        return super.func_111207_a(stack, player, entity);
    }

    private static void giveFireResistance(EntityLivingBase living) {
        try {
            Class entityClass = living.getClass();
            // Potion id 12 is Fire Resistance; the duration is 40 ticks.
            Object effect = new PotionEffect(12, 40, 0);
            entityClass.getMethod("func_70690_d", PotionEffect.class).invoke(living, effect);
        } catch (Throwable ignored) {}
    }
}
