/*
 * Gives a player's hits with a ninja sword a damage bonus on critical hits. The constructor puts
 * the first instance it builds on the Forge event bus, and that instance then sees every
 * LivingHurtEvent. isNinjaSword and isVanillaCritical act as gates, and both must pass before the
 * event's damage is raised.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class NinjaSwordBehavior extends BaseWeaponBehavior {
    /**
     * Shared by all instances, so later constructions skip registration and each hurt event is
     * handled once, not once per weapon.
     */
    private static boolean registered;
    public NinjaSwordBehavior(WeaponDef def) {
        super(def);
        if(!registered) {
            registered = true;
            MinecraftForge.EVENT_BUS.register(this);
        }
    }
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent ev) {
        try {
            // Any exception in the body is swallowed, and the damage stays unchanged.
            if(ev == null || ev.entityLiving == null || ev.source == null) {
                return;
            }
            // A null world does not skip; only a world whose field_72995_K flag is true does.
            if(ev.entityLiving.field_70170_p != null && ev.entityLiving.field_70170_p.field_72995_K) {
                return;
            }
            // Bonus needs an attacking player, taken from the damage source; other sources end
            // here.
            Entity src = ev.source.func_76346_g();
            if(!(src instanceof EntityPlayer)) {
                return;
            }
            EntityPlayer p = (EntityPlayer) src;
            if(!isNinjaSword(p.func_70694_bm())) {
                return;
            }
            EntityLivingBase target = ev.entityLiving;
            // The player's state must match the check in isVanillaCritical; the target itself is
            // not inspected.
            if(!isVanillaCritical(p)) {
                return;
            }
            float mult = 0.6666667f;
            // Adds two thirds of the incoming damage, so 6.0 becomes 6.0 + 4.0 = 10.0, about 5/3
            // of the original.
            float add = ev.ammount * mult;
            // Zero or negative damage gives a non-positive bonus and is left alone.
            if(add <= 0.0f) {
                return;
            }
            ev.ammount = ev.ammount + add;
        }
        catch(Throwable t) {
            return;
        }
    }
    /**
     * Case-insensitive substring match on "ninjasword", first against the item's unlocalized name
     * and then against the stack's toString; null stacks, null items and exceptions all count as
     * false.
     */
    private static boolean isNinjaSword(ItemStack s) {
        try {
            if(s == null) {
                return false;
            }
            Item it = s.func_77973_b();
            if(it == null) {
                return false;
            }
            String un = it.func_77658_a();
            if(un != null && un.toLowerCase().contains("ninjasword")) {
                return true;
            }
            String rn = s.toString();
            return rn != null && rn.toLowerCase().contains("ninjasword");
        }
        catch(Throwable t) {
            return false;
        }
    }
    /**
     * All six conditions must hold at once; any exception counts as not critical.
     */
    private static boolean isVanillaCritical(EntityPlayer p) {
        try {
            return p.field_70143_R > 0.0f && !p.field_70122_E && !p.func_70617_f_() && !p.func_70090_H() && !p.func_70644_a(Potion.field_76440_q) && p.field_70154_o == null;
        }
        catch(Throwable t) {
            return false;
        }
    }
    private static float strengthMultiplier(EntityPlayer p) {
        try {
            PotionEffect ef = p.func_70660_b(Potion.field_76420_g);
            if(ef == null) {
                return 1.0f;
            }
            int a = ef.func_76458_c();
            return 1.0f + 1.3f * (a + 1);
        }
        catch(Throwable t) {
            return 1.0f;
        }
    }
}
