/*
 * Builds per-player hit stacks for a weapon. Each server-side melee hit reached through
 * AWWeaponItem.func_77644_a adds one stack, capped at MAX_STACKS. It also re-applies a potion
 * effect and lowers the target's field_70172_ad as stacks grow. Stacks and last-hit times live in
 * two static maps keyed by player name, and both are guarded by the stacks lock. onHeldTick drops
 * both entries once 8000 ms pass without a hit and, while stacks remain, emits reddust at the
 * player's feet through spawn.
 */
package com.lantafen.patch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class DragonCallBehavior extends BaseWeaponBehavior {

    /**
     * Last counted hit time in milliseconds per player key; it is read and written only under the
     * stacks lock.
     */
    private static final Map<String, Long> last = new HashMap<>();

    private static final Map<String, Integer> stacks = new HashMap<>();

    private static final long STACK_MS = 8000L;

    private static final int MAX_STACKS = 20;

    private static final int SPEED_TICKS = 160;

    public DragonCallBehavior() {

        super(AWUserNewWeaponsBootstrap.DRAGON_CALL);

    }

    /**
     * Uses func_70005_c_ and falls back to String.valueOf(p) if that throws, so a null player maps
     * to the key "null".
     */
    private String playerKey(EntityPlayer p) {

        try {

            return p.func_70005_c_();

        } catch (Throwable ignored) {

        }

        return String.valueOf(p);

    }

    @Override
    public void onHeldTick(ItemStack s, World w, EntityPlayer p) {

        String key = playerKey(p);
        boolean has;

        synchronized (stacks) {

            Long lastTime = last.get(key);
            long now = System.currentTimeMillis();

            // Expiry is checked only here, while the weapon is held. For example, after a hit at
            // 1000 ms, a held tick at 9001 ms clears the player's stacks, while a tick at 9000 ms
            // keeps them.
            if (lastTime != null && now - lastTime > STACK_MS) {

                stacks.remove(key);
                last.remove(key);

            }

            has = stacks.containsKey(key);

        }

        if (!has || w == null || w.field_72995_K)
            return;

        for (int i = 0; i < 4; i++)
            spawn(
                    w,
                    "reddust",
                    p.field_70165_t + Math.random() - 0.5,
                    p.field_70163_u + 0.05,
                    p.field_70161_v + Math.random() - 0.5,
                    0.25,
                    0.85,
                    1.0,
                    1.0,
                    0);

    }

    @Override
    public boolean onAttack(ItemStack s, EntityPlayer p, EntityLivingBase t) {

        if (p == null || t == null)
            return false;

        World w = p.field_70170_p;
        if (w != null && w.field_72995_K)
            return false;

        // This check comes after the side check, so client-side calls return before the stack
        // walk.
        if (!calledFromHitEntity())
            return false;

        String key = playerKey(p);

        int n = 1;
        synchronized (stacks) {
            Integer prev = stacks.get(key);
            // A player with no entry starts at 1. For example, 19 becomes 20, and 20 stays 20
            // through the clamp below.
            if (prev != null)
                n = prev.intValue() + 1;

            if (n > MAX_STACKS)
                n = MAX_STACKS;

            stacks.put(key, n);
            // Every counted hit refreshes the timestamp, so the 8000 ms window restarts from the
            // latest hit.
            last.put(key, System.currentTimeMillis());
        }

        try {

            p.func_70690_d(new PotionEffect(Potion.field_76424_c.field_76415_H, SPEED_TICKS, 0, true));

        } catch (Throwable ignored) {
        }

        try {

            // One stack leaves 19 ticks and 20 stacks leave 0.
            int iframes = Math.max(0, 20 - n);
            // For example, with 12 stacks the target's field_70172_ad becomes 8.
            t.field_70172_ad = iframes;

        } catch (Throwable ignored) {
        }

        return false;

    }

    /**
     * The body is empty, so projectile hits add no stacks and trigger nothing here.
     */
    @Override
    public void onProjectileAttack(ItemStack s, LivingAttackEvent e) {
    }

    private static boolean calledFromHitEntity() {
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();

            for (int i = 0; i < st.length; i++) {
                if ("com.lantafen.patch.AWWeaponItem".equals(st[i].getClassName())
                        && "func_77644_a".equals(st[i].getMethodName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Does nothing on a null or client world. On a WorldServer it invokes func_147487_a by
     * reflection, with the arguments reordered to (name, x, y, z, count, dx, dy, dz, speed), and
     * returns. If the world is not a WorldServer or that call throws, it falls back to
     * func_72869_a, which takes no count or speed.
     */
    static void spawn(
            World w,
            String particle,
            double x,
            double y,
            double z,
            double dx,
            double dy,
            double dz,
            double speed,
            int count) {

        if (w == null || w.field_72995_K)
            return;

        try {

            Class<?> cls = Class.forName("net.minecraft.world.WorldServer");
            if (cls.isInstance(w)) {
                cls.getMethod("func_147487_a",
                        new Class[]{
                                String.class,
                                Double.TYPE,
                                Double.TYPE,
                                Double.TYPE,
                                Integer.TYPE,
                                Double.TYPE,
                                Double.TYPE,
                                Double.TYPE,
                                Double.TYPE })
                        .invoke(
                                w,
                                new Object[]{

                                        particle,
                                        Double.valueOf(x),
                                        Double.valueOf(y),
                                        Double.valueOf(z),
                                        Integer.valueOf(count),
                                        Double.valueOf(dx),
                                        Double.valueOf(dy),
                                        Double.valueOf(dz),
                                        Double.valueOf(speed)

                                });

                return;

            }

        } catch (Throwable ignored) {
        }

        try {

            w.func_72869_a(particle, x, y, z, dx, dy, dz);

        } catch (Throwable ignored) {
        }

    }

}
