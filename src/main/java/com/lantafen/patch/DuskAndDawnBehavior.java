/*
 * Gives a weapon two forms, Dusk and Dawn, stored as a boolean under FORM_KEY in the item's NBT
 * tag. While the weapon is held on the server, the current form picks one potion effect and a
 * particle trail. onAttack returns false, so the hit effects come from applyPostReplacementEffects
 * instead. That method applies the current form's effects and then flips the stored form, so
 * successive hits alternate. The Dawn branch also calls dawnAoe, which deals half of
 * AshbringerBehavior.currentDamage to other living entities near the target.
 */
package com.lantafen.patch;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

class DuskAndDawnBehavior extends AWNewBaseBehavior {

    /**
     * A missing tag or missing key reads as Dawn; true means Dusk.
     */
    static final String FORM_KEY = "AWDuskAndDawnDusk";

    DuskAndDawnBehavior(WeaponDef def) {

        super(def);

    }

    @Override
    public String getLore() {

        return "A blade caught between sunrise and shadow.";

    }

    @Override
    public String[] getAbilities() {

        return new String[] {

                "~Alternates between Dawn fire damage and Dusk magic damage on each successful hit."

        };

    }

    public static boolean isDusk(ItemStack s) {

        try {

            return s != null && s.func_77942_o() && s.func_77978_p() != null && s.func_77978_p().func_74767_n(FORM_KEY);

        } catch (Throwable ignored) {
        }

        return false;

    }

    public static boolean isDuskAndDawn(ItemStack s) {

        try {

            if (s == null || s.func_77973_b() == null)
                return false;

            // Looks for the case-insensitive substring "duskanddawn" in func_77658_a's result
            // first, then in the stack's toString.
            String n = s.func_77973_b().func_77658_a();
            if (n != null && n.toLowerCase().contains("duskanddawn"))
                return true;

            String full = s.toString();
            return full != null && full.toLowerCase().contains("duskanddawn");

        } catch (Throwable ignored) {
        }

        return false;

    }

    public static void toggleForm(ItemStack s) {

        try {

            if (s == null)
                return;

            NBTTagCompound t = s.func_77978_p();
            // Creates and attaches a tag when the stack has none, so the first toggle on a fresh
            // stack stores true.
            if (t == null) {

                t = new NBTTagCompound();
                s.func_77982_d(t);

            }

            // Reads the current form through isDusk before writing its opposite.
            t.func_74757_a(FORM_KEY, !isDusk(s));

        } catch (Throwable ignored) {
        }

    }

    @Override
    public void onHeldTick(ItemStack s, World w, EntityPlayer p) {

        if (p == null || w == null || w.field_72995_K)
            return;

        try {

            // Each form re-applies its own effect every tick, which refreshes its 200- or 100-tick
            // duration while the weapon is held.
            if (isDusk(s)) {

                p.func_70690_d(new PotionEffect(16, 200, 0));
                spawnDuskTrail(w, p);

            } else {

                p.func_70690_d(new PotionEffect(12, 100, 0));
                spawnDawnFeetTrail(w, p);

            }

        } catch (Throwable ignored) {
        }

    }

    @Override
    public boolean onAttack(ItemStack s, EntityPlayer p, EntityLivingBase t) {

        return false;

    }

    @Override
    public boolean onRightClick(ItemStack s, World w, EntityPlayer p) {

        try {

            if (p != null && s != null)
                p.func_71008_a(s, 72000);

        } catch (Throwable ignored) {
        }

        return false;

    }

    /**
     * Takes the world from the target, or from the player if the target's world is null, and runs
     * only on the server. It checks the stack from func_71045_bC first and falls back to
     * func_70694_bm when that is not a Dusk and Dawn item. For example, a fresh stack reads as
     * Dawn, so the first hit runs the Dawn branch and the toggle stores Dusk for the next hit.
     */
    public static void applyPostReplacementEffects(EntityPlayer p, EntityLivingBase t, float finalDamage) {

        try {

            if (p == null || t == null)
                return;

            World w = t.field_70170_p != null ? t.field_70170_p : p.field_70170_p;
            if (w == null || w.field_72995_K)
                return;

            ItemStack held = p.func_71045_bC();
            if (!isDuskAndDawn(held))
                held = p.func_70694_bm();

            if (isDusk(held)) {

                spawnWitchHit(w, t);
                // Dusk hits grant the wielder a short resistance effect.
                p.func_70690_d(new PotionEffect(11, 60, 0));

            } else {

                spawnDawnFireHit(w, t);
                t.func_70015_d(5);
                p.func_70690_d(new PotionEffect(5, 60, 0));
                dawnAoe(w, p, t, held);

            }

            // An exception in either branch above skips this toggle, which leaves the form
            // unchanged for the next hit.
            toggleForm(held);

        } catch (Throwable ignored) {
        }

    }

    /**
     * Two witchMagic particles per call, within 0.35 either side horizontally and from -0.1 to 1.1
     * above the entity's field_70163_u.
     */
    static void spawnDuskTrail(World w, EntityLivingBase p) {

        try {

            for (int i = 0; i < 2; i++)
                ParticleCompat.spawn(
                        w,
                        "witchMagic",
                        p.field_70165_t + (w.field_73012_v.nextDouble() - 0.5D) * 0.7D,
                        p.field_70163_u + -0.1D + w.field_73012_v.nextDouble() * 1.2D,
                        p.field_70161_v + (w.field_73012_v.nextDouble() - 0.5D) * 0.7D,
                        0,
                        0.02D,
                        0);

        } catch (Throwable ignored) {
        }

    }

    static void spawnDawnFeetTrail(World w, EntityLivingBase p) {

        try {

            for (int i = 0; i < 2; i++)
                ParticleCompat.spawn(
                        w,
                        "flame",
                        p.field_70165_t + (w.field_73012_v.nextDouble() - 0.5D) * 0.7D,
                        p.field_70163_u + 0.05D,
                        p.field_70161_v + (w.field_73012_v.nextDouble() - 0.5D) * 0.7D,
                        0,
                        0.02D,
                        0);

        } catch (Throwable ignored) {
        }

    }

    static void spawnWitchHit(World w, EntityLivingBase t) {

        try {

            for (int i = 0; i < 24; i++)
                ParticleCompat.spawn(
                        w,
                        "witchMagic",
                        t.field_70165_t + (w.field_73012_v.nextDouble() - 0.5D) * 1.0D,
                        t.field_70163_u + 0.2D + w.field_73012_v.nextDouble() * Math.max(1.0F, t.field_70131_O),
                        t.field_70161_v + (w.field_73012_v.nextDouble() - 0.5D) * 1.0D,
                        0,
                        0.05D,
                        0);

        } catch (Throwable ignored) {
        }

    }

    /**
     * 30 flame particles within 0.6 either side horizontally, starting 0.1 above the target and
     * spread over at least 1.0 in height.
     */
    static void spawnDawnFireHit(World w, EntityLivingBase t) {

        try {

            for (int i = 0; i < 30; i++)
                ParticleCompat.spawn(
                        w,
                        "flame",
                        t.field_70165_t + (w.field_73012_v.nextDouble() - 0.5D) * 1.2D,
                        t.field_70163_u + 0.1D + w.field_73012_v.nextDouble() * Math.max(1.0F, t.field_70131_O),
                        t.field_70161_v + (w.field_73012_v.nextDouble() - 0.5D) * 1.2D,
                        0,
                        0.04D,
                        0);

        } catch (Throwable ignored) {
        }

    }

    static void dawnAoe(World w, EntityPlayer p, EntityLivingBase primary, ItemStack s) {

        try {

            // Half of the value from AshbringerBehavior.currentDamage, called with 8.0F as its
            // third argument. If that returns 8.0, each neighbour takes 4.0.
            float aoeDamage = AshbringerBehavior.currentDamage(s, p, 8.0F) * 0.50F;
            // Searches a box grown by 3.0 on X and Z and by 1.5 on Y around the primary target's
            // field_70121_D.
            List near = w.func_72872_a(
                    EntityLivingBase.class,
                    primary.field_70121_D.func_72314_b(3.0D, 1.5D, 3.0D));

            if (near == null)
                return;

            for (Object o : near) {

                if (!(o instanceof EntityLivingBase))
                    continue;

                EntityLivingBase e = (EntityLivingBase) o;
                // Skips the wielder, the primary target and any entity with field_70128_L set.
                if (e == p || e == primary || e.field_70128_L)
                    continue;

                // Sets field_70172_ad to 0 before func_70097_a; this is the same field that
                // DragonCallBehavior lowers on hit.
                e.field_70172_ad = 0;
                e.func_70097_a(LightSaberRuntime.makeLavaDamage(), aoeDamage);
                e.func_70015_d(3);

            }

        } catch (Throwable ignored) {
        }

    }

}
