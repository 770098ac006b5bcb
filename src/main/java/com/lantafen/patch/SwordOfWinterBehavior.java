/*
 * Gives a weapon snow particles and at most one snowball shot per block. Holding it spawns two
 * snowshovel particles around the player each server tick, and clears a boolean flag in the
 * stack's NBT whenever the player is not blocking. Hitting spawns twenty particles around the
 * target. Right-click passes the stack and 72000 to func_71008_a, and on the server fires a
 * snowball only if markShotIfReady can set that flag, so another shot needs onHeldTick to clear
 * the flag first. NBT and player checks go through reflection on named methods, and every failure
 * is swallowed.
 */
package com.lantafen.patch;

import java.lang.reflect.Constructor;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class SwordOfWinterBehavior extends AWNewBaseBehavior {
    // Set once a snowball is fired during a block; cleared when the player stops blocking.
    private static final String SHOT_TAG = "AW_SwordOfWinter_BlockShotUsed";

    SwordOfWinterBehavior(WeaponDef def) { super(def); }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (!server(world) || player == null) return;
        // Runs before the particles so the flag is cleared on the first server tick without
        // blocking, which lets the next right-click fire again.
        resetIfNotBlocking(stack, player);
        try {
            for (int i = 0; i < 2; i++) {
                // Particles land up to 0.35 blocks off horizontally and 0.2 to 1.4 blocks above
                // the player's field_70163_u.
                ParticleCompat.spawn(world, "snowshovel",
                        player.field_70165_t + (world.field_73012_v.nextDouble() - 0.5D) * 0.7D,
                        player.field_70163_u + 0.2D + world.field_73012_v.nextDouble() * 1.2D,
                        player.field_70161_v + (world.field_73012_v.nextDouble() - 0.5D) * 0.7D,
                        0.0D, 0.02D, 0.0D);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (player == null || target == null) return false;
        World world = player.field_70170_p;
        if (!server(world)) return false;
        try {
            for (int i = 0; i < 20; i++) {
                // The height spread is max(1.0, field_70131_O), so a target with a smaller
                // field_70131_O still gets a one-block column.
                ParticleCompat.spawn(world, "snowshovel",
                        target.field_70165_t + (world.field_73012_v.nextDouble() - 0.5D) * 0.8D,
                        target.field_70163_u + 0.2D + world.field_73012_v.nextDouble() * Math.max(1.0F, target.field_70131_O),
                        target.field_70161_v + (world.field_73012_v.nextDouble() - 0.5D) * 0.8D,
                        0.0D, 0.03D, 0.0D);
            }
        } catch (Throwable ignored) {}
        return false;
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        try {
            // Runs before the server check, so the client also makes this call even when no
            // snowball is fired.
            if (player != null) player.func_71008_a(stack, 72000);
        } catch (Throwable ignored) {}

        // Returns true on every path, including when the shot was already used or spawning failed.
        if (!server(world) || player == null) return true;
        try {
            // Checks and sets the flag in one call, so a second right-click before the flag is
            // cleared returns here.
            if (!markShotIfReady(stack)) return true;
            Object snowball = createSnowball(world, player);
            // If createSnowball throws, the flag stays set and no snowball, sound or durability
            // loss happens until the flag is cleared.
            if (snowball instanceof Entity) {
                world.func_72838_d((Entity) snowball);
                try {
                    // Pitch is 0.4 divided by a random value in [0.8, 1.2), which gives about 0.33
                    // to 0.5.
                    world.func_72956_a(player, "random.bow", 0.5F, 0.4F / (world.field_73012_v.nextFloat() * 0.4F + 0.8F));
                } catch (Throwable ignored) {}
                damageStack(stack, player);
            }
        } catch (Throwable ignored) {}
        return true;
    }

    /**
     * Tries four constructors in order: public then declared (World, EntityLivingBase), then
     * public then declared (World, EntityPlayer); only the last lookup's failure propagates, and
     * onRightClick catches it.
     */
    private static Object createSnowball(World world, EntityPlayer player) throws Exception {
        Class<?> cls = Class.forName("net.minecraft.entity.projectile.EntitySnowball");
        Constructor<?> ctor;
        try {
            ctor = cls.getConstructor(new Class<?>[]{World.class, EntityLivingBase.class});
        } catch (Throwable ignored) {
            try {
                ctor = cls.getDeclaredConstructor(new Class<?>[]{World.class, EntityLivingBase.class});
            } catch (Throwable ignored2) {
                try {
                    ctor = cls.getConstructor(new Class<?>[]{World.class, EntityPlayer.class});
                } catch (Throwable ignored3) {
                    ctor = cls.getDeclaredConstructor(new Class<?>[]{World.class, EntityPlayer.class});
                }
            }
        }
        ctor.setAccessible(true);
        return ctor.newInstance(new Object[]{world, player});
    }

    private static void damageStack(ItemStack stack, EntityPlayer player) {
        if (stack == null) return;
        try {
            stack.func_77972_a(1, player);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns true only when the flag was unset and has now been written, and false when it was
     * already set. A reflection failure also returns true, so the shot is then allowed without
     * writing the flag.
     */
    private static boolean markShotIfReady(ItemStack stack) {
        if (stack == null) return false;
        try {
            Object tag = getOrCreateTag(stack);
            boolean used = (Boolean) tag.getClass().getMethod("func_74767_n", new Class<?>[]{String.class}).invoke(tag, new Object[]{SHOT_TAG});
            if (used) return false;
            tag.getClass().getMethod("func_74757_a", new Class<?>[]{String.class, boolean.class}).invoke(tag, new Object[]{SHOT_TAG, Boolean.TRUE});
            return true;
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static void resetIfNotBlocking(ItemStack stack, EntityPlayer player) {
        if (stack == null || player == null) return;
        try {
            // Clears nothing while blocking, or when the stack has no tag to clear.
            boolean blocking = ((Boolean) player.getClass().getMethod("func_71039_bw").invoke(player)).booleanValue();
            if (blocking) return;
            boolean hasTag = ((Boolean) stack.getClass().getMethod("func_77942_o").invoke(stack)).booleanValue();
            if (!hasTag) return;
            Object tag = stack.getClass().getMethod("func_77978_p").invoke(stack);
            if (tag != null) {
                tag.getClass().getMethod("func_82580_o", new Class<?>[]{String.class}).invoke(tag, new Object[]{SHOT_TAG});
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the stack's existing tag, or builds a new NBTTagCompound and attaches it with
     * func_77982_d. Callers write into the returned object, so the flag lands on the stack itself.
     */
    private static Object getOrCreateTag(ItemStack stack) throws Exception {
        boolean has = ((Boolean) stack.getClass().getMethod("func_77942_o").invoke(stack)).booleanValue();
        if (has) {
            Object tag = stack.getClass().getMethod("func_77978_p").invoke(stack);
            if (tag != null) return tag;
        }
        Class<?> cls = Class.forName("net.minecraft.nbt.NBTTagCompound");
        Object tag = cls.newInstance();
        stack.getClass().getMethod("func_77982_d", new Class<?>[]{cls}).invoke(stack, new Object[]{tag});
        return tag;
    }
}
