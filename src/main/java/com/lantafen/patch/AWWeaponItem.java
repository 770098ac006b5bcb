/*
 * Defines a weapon item whose stats come from a WeaponDef and whose special actions come from a
 * WeaponBehavior. The hooks for hit, held tick, use and entity right-click call the behavior
 * before the inherited logic or in place of it. The display name, the tooltip and, for
 * DuskAndDawnBehavior, the icon are chosen from def and behavior. Weapons whose def.id is in a
 * fixed axe list also mine wood, report the axe tool class and accept extra enchantments.
 * getBehavior exposes the behavior so that AWWeaponEventHandler can forward game events to it.
 */
package com.lantafen.patch;

import com.lantafen.items.LantaFenRarityConfig;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLog;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;

/**
 * Weapon item that routes attack and use events to its WeaponBehavior.
 */
public class AWWeaponItem extends AWNewWeaponItem {
    /**
     * Supplies damage, durability, display name and id. isAxeWeapon treats a null def as not an
     * axe.
     */
    protected final WeaponDef def;
    protected final WeaponBehavior behavior;
    /**
     * Set only during icon registration for DuskAndDawnBehavior. Otherwise it stays null, and
     * func_77650_f uses the inherited icon.
     */
    private IIcon duskIcon;

    public AWWeaponItem(Item.ToolMaterial material, WeaponDef def, WeaponBehavior behavior) {
        super(material, "", "", 0);
        this.def = def;
        this.behavior = behavior;
        try {
            // Writes def.damage into ItemSword's private field_150934_a through reflection,
            // replacing what the superclass constructor stored. If the write fails, the inherited
            // value remains.
            Field f = ItemSword.class.getDeclaredField("field_150934_a");
            f.setAccessible(true);
            f.setFloat(this, def.damage);
        } catch (Throwable ignored) {}
        // Durability comes from def. A failure here is ignored and leaves the inherited value.
        try { func_77656_e(def.durability); } catch (Throwable ignored) {}
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        try {
            // The name is passed through LantaFenRarityConfig.colorName. If that throws, the plain
            // def.displayName is shown.
            return LantaFenRarityConfig.colorName(this, def.displayName);
        } catch (Throwable t) {
            return def.displayName;
        }
    }

    @Override
    public void func_94581_a(IIconRegister reg) {
        super.func_94581_a(reg);
        try {
            if (behavior instanceof DuskAndDawnBehavior && reg != null) {
                // This extra texture is registered after the inherited icons, and only for
                // DuskAndDawnBehavior.
                duskIcon = reg.func_94245_a("lantafen:DuskTest");
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public IIcon func_77650_f(ItemStack stack) {
        try {
            // The dusk icon is used only when all three conditions hold: the behavior is
            // DuskAndDawnBehavior, isDusk(stack) is true, and the icon was registered. Any throw
            // falls back to the inherited icon.
            if (behavior instanceof DuskAndDawnBehavior && DuskAndDawnBehavior.isDusk(stack) && duskIcon != null) return duskIcon;
        } catch (Throwable ignored) {}
        return super.func_77650_f(stack);
    }
    @Override
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean held) {
        super.func_77663_a(stack, world, entity, slot, held);
        // The behavior tick runs after the inherited update, and only while the held flag is true
        // and the holder is a player.
        if (held && entity instanceof EntityPlayer && behavior != null) behavior.onHeldTick(stack, world, (EntityPlayer) entity);
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The inherited result is computed first and returned unchanged, and onAttack's return
        // value is ignored here. AWWeaponEventHandler.attack also calls onAttack for the held
        // weapon.
        boolean base = super.func_77644_a(stack, target, attacker);
        try { if (behavior != null && attacker instanceof EntityPlayer) behavior.onAttack(stack, (EntityPlayer) attacker, target); } catch (Throwable ignored) {}
        return base;
    }

    @Override
    public boolean func_111207_a(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        try {
            if (behavior != null) {
                // Each weapon group decides whether right-clicking an entity triggers its
                // special, the normal entity interaction, or both.
                if ((behavior instanceof BlueLightSaberBehavior
                        || behavior instanceof GreenLightSaberBehavior
                        || behavior instanceof RedLightSaberBehavior
                        || behavior instanceof PurpleLightSaberBehavior
                        || behavior instanceof NythendraThePlaguedNightmareBehavior
                        || behavior instanceof DuskAndDawnBehavior
                        || behavior instanceof MaellumBehavior)) {
                    // When onRightClick returns false, control leaves the chain and reaches the
                    // inherited interaction at the end.
                    if (behavior.onRightClick(stack, player.field_70170_p, player)) return true;
                } else if (behavior instanceof RyuIchimonjiBehavior
                        || behavior instanceof HammerOfTheNaruuBehavior
                        || behavior instanceof CrueleramBehavior) {
                    // This group and the WindlordDagger group below never call their behavior on
                    // an entity right-click.
                    return super.func_111207_a(stack, player, target);
                } else if (behavior instanceof PsiBladeBehavior || behavior instanceof WhalingHarpoonBehavior) {
                    // The special runs first, and the inherited interaction runs only when the
                    // special returns false.
                    if (behavior.onRightClick(stack, player.field_70170_p, player)) return true;
                    return super.func_111207_a(stack, player, target);
                } else if (behavior instanceof WindlordDaggerBehavior || behavior instanceof CrowBarBehavior
                        || behavior instanceof VoidReaperBehavior || behavior instanceof FieryWarAxeBehavior) {
                    return super.func_111207_a(stack, player, target);
                } else if (behavior.onAttack(stack, player, target)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        // Reached when behavior is null, when a special did not handle the click, or when a
        // behavior call threw.
        return super.func_111207_a(stack, player, target);
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // When the behavior handles the use, the same stack is returned and the inherited use
        // logic is skipped.
        if (behavior != null && behavior.onRightClick(stack, world, player)) return stack;
        return super.func_77659_a(stack, world, player);
    }

    @Override
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean shift) {
        // Tooltip lines come from AWLoreHelper, else from the behaviour; super is not called.
        int before = lines.size();
        AWLoreHelper.addLore(this, lines);
        // AWLoreHelper counts as handling the tooltip if it appended any line. The behavior text
        // is used only when it added none.
        if (lines.size() > before || behavior == null) return;
        String lore = behavior.getLore();
        String[] abilities = behavior.getAbilities();
        TooltipHelper.addLore(lines, lore);
        // A spacer goes between lore and abilities only when the lore is non-empty and there is at
        // least one ability.
        if (lore != null && lore.length() > 0 && abilities != null && abilities.length > 0) TooltipHelper.addSpacer(lines);
        if (abilities != null) for (String ability : abilities) TooltipHelper.addAbility(lines, ability);
    }

    public WeaponBehavior getBehavior() { return behavior; }

    private boolean isAxeWeapon() {
        try {
            // Matching is exact and case-sensitive on def.id. For example, BattleAxe matches but
            // battleaxe does not.
            String id = def == null ? "" : def.id;
            return "FieryWarAxe".equals(id) || "BattleAxe".equals(id) || "FieryBattleAxe".equals(id)
                    || "RunicGreatAxe".equals(id) || "RunicScourgeAxe".equals(id) || "RunicScourageAxe".equals(id);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isWood(Block block) {
        try {
            if (block == null) return false;
            if (block instanceof BlockLog) return true;
            // Blocks that are not logs also count as wood when their lower-cased class name
            // contains log or wood. For example, a class named BlockWoodPlanks becomes
            // blockwoodplanks and matches.
            String cls = block.getClass().getName().toLowerCase();
            return cls.indexOf("log") >= 0 || cls.indexOf("wood") >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Axe weapons harvest wood and logs like an axe.
    @Override
    public float func_150893_a(ItemStack stack, Block block) {
        if (isAxeWeapon() && isWood(block)) return 6.0F;
        return super.func_150893_a(stack, block);
    }

    @Override
    public boolean func_150897_b(Block block) {
        // Axe weapons report that they can harvest any block isWood accepts. Other combinations
        // use the inherited check.
        if (isAxeWeapon() && isWood(block)) return true;
        return super.func_150897_b(block);
    }

    @Override
    public int func_77619_b() {
        // Axe weapons return a fixed 14 in place of the inherited value.
        return isAxeWeapon() ? 14 : super.func_77619_b();
    }

    @Override
    public boolean func_92089_a(ItemStack stack, Enchantment enchantment) {
        // Axe weapons also accept these three enchantments. Every other case goes through the
        // inherited check.
        if (isAxeWeapon() && (enchantment == Enchantment.field_77349_p || enchantment == Enchantment.field_77346_s || enchantment == Enchantment.field_77348_q)) return true;
        return super.func_92089_a(stack, enchantment);
    }

    @Override
    public Set getToolClasses(ItemStack stack) {
        if (isAxeWeapon()) {
            // For axe weapons, a new set holding only axe replaces the inherited tool classes.
            HashSet<String> tools = new HashSet<String>();
            tools.add("axe");
            return tools;
        }
        return super.getToolClasses(stack);
    }

    @Override
    public int getHarvestLevel(ItemStack stack, String toolClass) {
        // Level 2 applies only to the axe class. Any other class gets the inherited level.
        if (isAxeWeapon() && "axe".equals(toolClass)) return 2;
        return super.getHarvestLevel(stack, toolClass);
    }
}
