/*
 * Drives the lightning effects on the server each player tick. It folds the held item's names into
 * one lowercase string, matches substrings of it to pick particle trails and a lightning style,
 * and spawns EntityAWLightningCast entities near the player for clients to render. A style stored
 * on the stack wins over one chosen by name. The public spawn methods let other code cast the same
 * lightning on demand, falling back to a default blue god style. Every spawn path swallows
 * failures, so a bad item or a missing method only skips that effect.
 */
package com.lantafen.energyblade;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Method;
import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class AWStandaloneLightningServerSync {
    /**
     * Shared by all spawn paths for positions and particle jitter.
     */
    private static final Random RAND = new Random();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player per tick, only at the end phase. Each tick a matching item is held
        // spawns new entities and particles.
        if (event == null || event.phase != TickEvent.Phase.END || event.player == null) return;

        EntityPlayer player = event.player;
        World world = player.field_70170_p;
        if (world == null || world.field_72995_K) return; // server only

        ItemStack stack = player.func_71045_bC();
        if (stack == null) return;

        // A display name such as "Edge of Night" ends up as "edgeofnight" inside this string,
        // which is what the has checks below match against.
        String fullName = allNames(stack);

        if (has(fullName, "disabledpenshadow") || has(fullName, "edgeofnight")) {
            spawnPortalTrail(world, player);
        }

        if (has(fullName, "deletedw01xxxxxxxxx") || has(fullName, "scytheoftheunmaker") || has(fullName, "unmaker")) {
            spawnPureBlueRedDustTrail(world, player);
        }

        AWLightningStyle style = AWLightningStyle.get(stack);
        if (style == null) style = styleFor(fullName); // fall back to styles for recognized weapon names
        // No cast spawns when neither the stack nor the name yields a style.
        if (style != null) spawnStyled(world, player, style);
    }

    /**
     * Casts for any living caster. Only a player's held item can pick a weapon color; every other
     * case, including a name with no match, gets the god style in the default blue.
     */
    public static void spawnBlueLightning(World world, EntityLivingBase caster) {
        if (world == null || caster == null || world.field_72995_K) return;
        AWLightningStyle style = null;
        try {
            if (caster instanceof EntityPlayer) {
                ItemStack stack = ((EntityPlayer) caster).func_71045_bC();
                if (stack != null) style = styleForActiveWeapon(allNames(stack));
            }
        } catch (Throwable ignored) {}
        if (style == null) style = AWLightningStyle.god(Vec3.func_72443_a(0.0D, 0.45D, 1.0D));
        spawnStyled(world, caster, style);
    }

    /**
     * Alias of spawnBlueLightning with the same behaviour.
     */
    public static void spawnLightning(World world, EntityLivingBase caster) {
        spawnBlueLightning(world, caster);
    }

    /**
     * One cast of the default blue god style at the given point, with no caster.
     */
    public static void spawnBlueLightningAt(World world, double x, double y, double z) {
        if (world == null || world.field_72995_K) return;
        AWLightningStyle s = AWLightningStyle.god(Vec3.func_72443_a(0.0D, 0.45D, 1.0D));
        // Owner id -1 marks a cast with no caster entity, the same value getEntityId returns when
        // it fails.
        world.func_72838_d(new EntityAWLightningCast(world, x, y, z, s.color, s.count, s.scale, s.alpha, s.intensity, -1));
    }

    // Picks a weapon-specific color for the held item; null falls back to the default blue style.
    private static AWLightningStyle styleForActiveWeapon(String c) {
        if (has(c, "voidreaper")) return zeusLike(Vec3.func_72443_a(0.62D, 0.00D, 1.00D));
        if (has(c, "windlordsdagger") || has(c, "windlorddagger") || has(c, "windlord")) return zeusLike(Vec3.func_72443_a(0.35D, 0.85D, 1.00D));
        if (has(c, "psiblade") || has(c, "psiblades")) return zeusLike(Vec3.func_72443_a(0.45D, 0.20D, 1.00D));
        return null;
    }

    /**
     * Shared shape for the weapon colors: count 2, scale 1.425, alpha 0.54 and intensity 2, which
     * spawnStyled turns into one entity per cast.
     */
    private static AWLightningStyle zeusLike(Vec3 color) {
        return custom(color, 2, 1.425f, 0.54f, 2);
    }

    /**
     * Checks run in order and the first match wins, so a name containing several keys gets the
     * earliest style listed.
     */
    private static AWLightningStyle styleFor(String c) {
        try {
            if (has(c, "deletedw10xxxxxxx")) return AWLightningStyle.god(Vec3.func_72443_a(1.0D, 1.0D, 1.0D));
            if (has(c, "energyblade") || has(c, "deletedw13x")) return AWLightningStyle.normal(Vec3.func_72443_a(0.0D, 0.85D, 1.0D));
            if (has(c, "zeussthunder")) return zeusLike(Vec3.func_72443_a(1.0D, 1.0D, 0.0D));
            if (has(c, "scytheoftheunmaker") || has(c, "unmaker")) return custom(Vec3.func_72443_a(0.0D, 0.45D, 1.0D), 2, 1.425f, 0.62f, 2);
            if (has(c, "quelserrar")) return AWLightningStyle.normal(Vec3.func_72443_a(0.0D, 1.0D, 0.0D));
            if (has(c, "cataclysmicworldsplitter") || has(c, "deletedw12xxxxxxxxxxxx") || has(c, "skysplitter")) return AWLightningStyle.normal(Vec3.func_72443_a(1.0D, 0.0D, 0.0D));
            if (has(c, "disabledpenshadow")) return custom(Vec3.func_72443_a(0.62D, 0.0D, 1.0D), 2, 0.95f, 0.72f, 2);
            if (has(c, "edgeofnight")) return custom(Vec3.func_72443_a(0.38D, 0.38D, 0.38D), 2, 0.95f, 0.95f, 2);
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Calls AWLightningStyle.custom through reflection with access forced. If the lookup or the
     * call fails, normal(color) is returned and the given count, scale, alpha and intensity are
     * dropped.
     */
    private static AWLightningStyle custom(Vec3 color, int count, float scale, float alpha, int intensity) {
        try {
            Method m = AWLightningStyle.class.getDeclaredMethod("custom", Vec3.class, int.class, float.class, float.class, int.class);
            m.setAccessible(true);
            return (AWLightningStyle) m.invoke(null, color, Integer.valueOf(count), Float.valueOf(scale), Float.valueOf(alpha), Integer.valueOf(intensity));
        } catch (Throwable t) {
            return AWLightningStyle.normal(color);
        }
    }

    private static void spawnStyled(World world, EntityLivingBase caster, AWLightningStyle style) {
        try {
            Vec3 c = style.color;
            // Intensity 3 or more doubles the entities per cast. zeusLike styles, at intensity 2,
            // spawn one.
            int spawns = style.intensity >= 3 ? 2 : 1;
            for (int i = 0; i < spawns; i++) {
                // u is an angle around the vertical axis and v a height on a unit sphere, with s
                // its horizontal radius, so (cos u·s, v, sin u·s) lands on the sphere's surface.
                double u = RAND.nextDouble() * Math.PI * 2.0D;
                double v = RAND.nextDouble() * 2.0D - 1.0D;
                double s = Math.sqrt(Math.max(0.0D, 1.0D - v * v));
                // The radius runs from 0.42 to 0.60 times the style scale, for example 0.5985 to
                // 0.855 for scale 1.425, centred 1.15 above the caster's position.
                double r = (0.42D + RAND.nextDouble() * 0.18D) * style.scale;
                double x = caster.field_70165_t + Math.cos(u) * s * r;
                double y = caster.field_70163_u + 1.15D + v * r;
                double z = caster.field_70161_v + Math.sin(u) * s * r;
                world.func_72838_d(new EntityAWLightningCast(world, x, y, z, c, style.count, style.scale, style.alpha, style.intensity, getEntityId(caster)));
            }
        } catch (Throwable ignored) {}
    }

    private static void spawnPortalTrail(World world, EntityLivingBase caster) {
        try {
            // Particles are sent through WorldServer, so a client world is skipped.
            if (!(world instanceof WorldServer)) return;
            WorldServer server = (WorldServer) world;
            for (int i = 0; i < 5; i++) {
                // Five portal particles per call, within ±0.375 of the caster horizontally and
                // 0.15 to 1.4 above, each with a random spread of up to ±0.06 per axis.
                double ox = (RAND.nextDouble() - 0.5D) * 0.75D;
                double oy = 0.15D + RAND.nextDouble() * 1.25D;
                double oz = (RAND.nextDouble() - 0.5D) * 0.75D;
                server.func_147487_a("portal", caster.field_70165_t + ox, caster.field_70163_u + oy, caster.field_70161_v + oz, 0,
                        (RAND.nextDouble() - 0.5D) * 0.12D,
                        (RAND.nextDouble() - 0.5D) * 0.12D,
                        (RAND.nextDouble() - 0.5D) * 0.12D,
                        1.0D);
            }
        } catch (Throwable ignored) {}
    }

    private static void spawnPureBlueRedDustTrail(World world, EntityLivingBase caster) {
        try {
            if (!(world instanceof WorldServer)) return;
            WorldServer server = (WorldServer) world;
            // reddust with count 0 reads the offsets as an RGB color
            for (int i = 0; i < 8; i++) {
                double ox = (RAND.nextDouble() - 0.5D) * 0.75D;
                double oy = 0.35D + RAND.nextDouble() * 1.00D;
                double oz = (RAND.nextDouble() - 0.5D) * 0.75D;
                server.func_147487_a("reddust", caster.field_70165_t + ox, caster.field_70163_u + oy, caster.field_70161_v + oz, 0,
                        0.20D, 0.59D, 0.87D, 1.0D);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Joins the display name, the string from the item's func_77658_a and the item's toString,
     * each followed by a space. Any part that throws is left out, and the rest still count.
     */
    private static String allNames(ItemStack stack) {
        StringBuilder b = new StringBuilder();
        try { b.append(stack.func_82833_r()).append(' '); } catch (Throwable ignored) {}
        try {
            Object item = stack.func_77973_b();
            if (item != null) {
                try { b.append(String.valueOf(item.getClass().getMethod("func_77658_a").invoke(item))).append(' '); } catch (Throwable ignored) {}
                b.append(String.valueOf(item)).append(' ');
            }
        } catch (Throwable ignored) {}
        return norm(b.toString());
    }

    /**
     * Lowercases the text and strips spaces, underscores, dots, apostrophes, commas, hyphens and
     * colons, so "Wind-Lord's Dagger" becomes "windlordsdagger". A null input yields an empty
     * string.
     */
    private static String norm(String in) {
        if (in == null) return "";
        return in.toLowerCase().replace(" ", "").replace("_", "").replace(".", "").replace("'", "").replace(",", "").replace("-", "").replace(":", "");
    }

    /**
     * Plain substring test; a null string never matches.
     */
    private static boolean has(String c, String part) {
        return c != null && c.indexOf(part) >= 0;
    }

    /**
     * Returns -1 when the id cannot be read, so the cast is treated as having no owner.
     */
    private static int getEntityId(EntityLivingBase e) {
        try { return e.func_145782_y(); } catch (Throwable ignored) { return -1; }
    }
}
