/*
 * Listens for hurt events to add flat extra damage for one weapon, and at startup sets up related
 * handlers and overrides the damage values of two swords. On each LivingHurtEvent whose source
 * entity is a player, the held item's name is lowercased and stripped of underscores and spaces.
 * If the name contains "deletedw13x", the target loses 8 health directly through func_70606_j
 * while the APPLYING flag is set. The event's own amount is left unchanged, so this loss comes on
 * top of it.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class TrueDamageHandler {

    // Guards against re-entering the handler while health is being changed directly.
    private static final ThreadLocal<Boolean> APPLYING = new ThreadLocal();

    public static void init() {
        // A fresh instance is registered so that onLivingHurt receives events; the other handlers'
        // init calls follow in this order.
        MinecraftForge.EVENT_BUS.register(new TrueDamageHandler());
        LindwormProjectileHandler.init();
        // Overwrites the damage field of static items on LantaFen; missing fields or
        // non-sword values are skipped silently.
        forceDamage("itemDeletedW13X", 1.0F);
        forceDamage("itemLindworm", AWBaseDamageConfig.get("PenetratingShadow", 0.0F));
        BotRKRegister.init();
        NythendraProjectileHandler.init();
    }


    /**
     * Reads the named static field of LantaFen, and if it holds an ItemSword, writes damage into
     * the sword's damage field, trying field_150934_a before attackDamage.
     */
    private static void forceDamage(String fieldName, float damage) {
        try {
            Field f = Class.forName("com.lantafen.main.LantaFen").getDeclaredField(fieldName);
            f.setAccessible(true);
            Object o = f.get(null);

            if (o instanceof ItemSword) {
                Field d;
                try {
                    d = ItemSword.class.getDeclaredField("field_150934_a");
                } catch (Throwable ignore) {
                    d = ItemSword.class.getDeclaredField("attackDamage");
                }
                d.setAccessible(true);
                d.setFloat(o, damage);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null) {
            return;
        }

        // Skips hurt events fired while the health change below is still running.
        if (Boolean.TRUE.equals(APPLYING.get())) {
            return;
        }

        if (event.source == null) {
            return;
        }

        Entity attacker = event.source.func_76346_g();
        if (!(attacker instanceof EntityPlayer)) {
            return;
        }

        EntityPlayer player = (EntityPlayer) attacker;
        // An empty name, as for an empty hand, ends handling here.
        String weapon = weaponName(player.func_70694_bm());
        if (weapon.length() == 0) {
            return;
        }

        float extra = 0.0F;

        // Example: a name such as "item.Deleted_W13X" becomes "item.deletedw13x" and matches.
        if (contains(weapon, "deletedw13x")) {
            extra = 8.0F;
        }

        if (extra <= 0.0F) {
            return;
        }

        // The flag is set before the health write and reset in finally, so it is cleared even if
        // the write throws.
        APPLYING.set(Boolean.TRUE);
        try {
            EntityLivingBase target = event.entityLiving;
            // Health drops directly, clamped at 0: 5 health minus 8 gives 0, and the hurt's own
            // death check then runs the death once.
            float health = target.func_110143_aJ() - extra;
            if (health < 0.0F) {
                health = 0.0F;
            }

            target.func_70606_j(health);
        } finally {
            APPLYING.set(Boolean.FALSE);
        }
    }

    /**
     * Falls back to the stack's string form when the item name is empty or could not be read. The
     * result is lowercased and stripped of underscores and spaces, so "Deleted_W13X" becomes
     * "deletedw13x".
     */
    private static String weaponName(ItemStack stack) {
        String out = "";
        try {
            if (stack == null) {
                return out;
            }

            Item item = stack.func_77973_b();
            if (item != null) {
                out = String.valueOf(item.func_77658_a());
            }
        } catch (Throwable ignored) {
        }

        try {
            if (out == null || out.length() == 0) {
                out = String.valueOf(stack);
            }
        } catch (Throwable ignored) {
        }

        if (out == null) {
            out = "";
        }

        return out.toLowerCase().replace("_", "").replace(" ", "");
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.indexOf(needle) >= 0;
    }
}
