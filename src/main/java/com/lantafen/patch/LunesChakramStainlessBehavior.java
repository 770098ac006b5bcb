/*
 * Fire variant of the chakram. While held, it applies the same potion effect, damage rewrite and
 * jump levitation, delegating the last two to LunesChakramBehavior. A right click fires a small
 * fireball at most once per 200 ms per player name. LunesChakramEventHandler calls onHeldTick at
 * each player tick end and onRightClick on right clicks; this item has no strike action.
 */
package com.lantafen.patch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntitySmallFireball;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class LunesChakramStainlessBehavior {

    /**
     * A separate map from the plain item's, so firing one does not delay the other.
     */
    private static final Map<String, Long> lastRight = new HashMap<String, Long>();

    public static final String LORE = "Feel the embrace of fire!";
    public static final String ABILITY = "~Wield the power of fire, user can levitate by holding space.";

    private LunesChakramStainlessBehavior() {}

    /**
     * Matches exactly the names that LunesChakramBehavior.isName excludes for containing
     * Stainless.
     */
    public static boolean isName(String unlocalized) {
        return unlocalized != null && unlocalized.indexOf("LunesChakramStainless") >= 0;
    }

    public static void onHeldTick(World world, EntityLivingBase holder) {
        if (world == null || holder == null) return;
        // potion id 8: jump boost
        try { holder.func_70690_d(new PotionEffect(8, 12, 4)); } catch (Throwable ignored) {}
        LunesChakramBehavior.forceHeldItemDamage(holder, 4.0f);
        LunesChakramBehavior.levitateIfJumpHeld(holder);
    }

    /**
     * Same spacing rule as the plain right click: 200 ms apart fires and 199 does not, and the
     * time is stored before firing.
     */
    public static void onRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null) return;
        if (world.field_72995_K) return;
        String key = player.func_70005_c_();
        long now = System.currentTimeMillis();
        Long last = lastRight.get(key);
        if (last != null && now - last < 200L) return;
        lastRight.put(key, now);
        shootSmallFireball(world, player);
        stack.func_77972_a(1, player);
    }

    /**
     * Compared with the large fireball, the sound volume is 0.5 and field_92057_e is left unset;
     * the spawn offset and the 0.1 scaling of the look vector are the same.
     */
    private static void shootSmallFireball(World world, EntityPlayer player) {
        try { world.func_72956_a(player, "mob.ghast.fireball", 0.5F, 0.8F); } catch (Throwable ignored) {}
        Vec3 look = player.func_70040_Z();
        EntitySmallFireball fb = new EntitySmallFireball(world, player, look.field_72450_a, look.field_72448_b, look.field_72449_c);
        double yaw = Math.toRadians(player.field_70177_z);
        double pitch = Math.toRadians(player.field_70125_A);
        double dx = -Math.sin(yaw), dy = Math.cos(pitch) * 1.2D, dz = Math.cos(yaw);
        fb.func_70107_b(player.field_70165_t + dx, player.field_70163_u + dy, player.field_70161_v + dz);
        fb.field_70232_b = look.field_72450_a * 0.1D;
        fb.field_70233_c = look.field_72448_b * 0.1D;
        fb.field_70230_d = look.field_72449_c * 0.1D;
        world.func_72838_d(fb);
    }
}
