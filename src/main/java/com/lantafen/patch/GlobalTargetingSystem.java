/*
 * Picks the living entity a player is aiming at, for server-side use. The look overloads take the
 * eye position from the player and hand fixed flags to the nine-argument findTarget. That method
 * gathers living entities in a cube around the eye and projects each one's centre onto the look
 * ray. It keeps the nearest one that lies ahead, within range and within 1.25 of the ray, and that
 * is not behind cover unless obstructions are ignored. isBlocked finds cover by walking the ray in
 * quarter-block steps, asking blocksTargeting about each cell that floor computes, and any
 * exception yields null or not-blocked rather than propagating.
 */
package com.lantafen.patch;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Global Targeting System: server-side line-of-sight target search along a look vector.
 * Only finds the target; callers decide how to damage or communicate.
 */
public final class GlobalTargetingSystem {

    public static final boolean DEBUG_RED_DUST_TRAIL = false;

    private GlobalTargetingSystem() {}

    public static EntityLivingBase findLookTarget(World world, EntityPlayer player, double maxRange) {
        return findLookTarget(world, player, maxRange, false, false);
    }

    /**
     * Eye height is added only to Y, while X and Z are the player's position as read. Returns null
     * for a null world or player, when the world field tested first is true, or when the player
     * yields no direction.
     */
    public static EntityLivingBase findLookTarget(World world, EntityPlayer player, double maxRange, boolean ignoreObstructions, boolean lineOfSightCloak) {
        if (world == null || player == null || world.field_72995_K) return null;
        Vec3 look = player.func_70040_Z();
        if (look == null) return null;
        double eyeX = player.field_70165_t;
        double eyeY = player.field_70163_u + (double) player.func_70047_e();
        double eyeZ = player.field_70161_v;
        return findTarget(world, player, look, eyeX, eyeY, eyeZ, maxRange, ignoreObstructions, lineOfSightCloak);
    }

    public static EntityLivingBase findTarget(World world,
                                              EntityPlayer shooter,
                                              Vec3 look,
                                              double eyeX,
                                              double eyeY,
                                              double eyeZ,
                                              double maxRange) {
        return findTarget(world, shooter, look, eyeX, eyeY, eyeZ, maxRange, false, false);
    }

    public static EntityLivingBase findTarget(World world,
                                              EntityPlayer shooter,
                                              Vec3 look,
                                              double eyeX,
                                              double eyeY,
                                              double eyeZ,
                                              double maxRange,
                                              boolean ignoreObstructions,
                                              boolean lineOfSightCloak) {
        try {
            if (world == null || shooter == null || look == null || maxRange <= 0D) return null;

            double r = maxRange;
            // The cube has half-side maxRange, so its corners reach about 1.73 times the range.
            // The axial test below trims candidates back to maxRange along the ray.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(eyeX - r, eyeY - r, eyeZ - r, eyeX + r, eyeY + r, eyeZ + r);
            List ents = world.func_72872_a(EntityLivingBase.class, box);
            if (ents == null) return null;

            EntityLivingBase best = null;
            // Starting one past maxRange means the first candidate that survives the axial range
            // test always replaces it.
            double bestAxial = maxRange + 1.0D;
            // The off-axis limit, the same for every candidate
            double hitRadius = 1.25D;

            for (Object o : ents) {
                if (!(o instanceof EntityLivingBase)) continue;
                if (o == shooter) continue;
                EntityLivingBase ent = (EntityLivingBase) o;
                if (ent.field_70128_L) continue;
                try { if (!ent.func_70089_S()) continue; } catch (Throwable ignored) {}

                double dx = ent.field_70165_t - eyeX;
                double dy = (ent.field_70163_u + ent.field_70131_O * 0.5D) - eyeY;
                double dz = ent.field_70161_v - eyeZ;
                // This dot product equals the distance along the ray only when look has unit
                // length. Example: eye (0,64,0), look (0,0,1) and entity centre (1,64,5) give
                // axial 5.
                double axial = (dx * look.field_72450_a + dy * look.field_72448_b + dz * look.field_72449_c);
                if (axial < 0D || axial > maxRange) continue;
                // A new pick must be nearer along the ray and, below, within hitRadius of it, so the
                // nearest candidate in range wins whatever the list order.
                if (axial >= bestAxial) continue;

                // The block walk runs before the off-axis test, and a candidate must pass both.
                // With lineOfSightCloak set, blocksTargeting treats more blocks as cover.
                if (!ignoreObstructions && isBlocked(world, eyeX, eyeY, eyeZ, look, axial, lineOfSightCloak)) continue;

                double px = eyeX + look.field_72450_a * axial;
                double py = eyeY + look.field_72448_b * axial;
                double pz = eyeZ + look.field_72449_c * axial;
                double ddx = ent.field_70165_t - px;
                double ddy = (ent.field_70163_u + ent.field_70131_O * 0.5D) - py;
                double ddz = ent.field_70161_v - pz;
                // This is the perpendicular distance from the centre to its projection. In the
                // example above the projection is (0,64,5) and dist is 1, so the entity is
                // accepted.
                double dist = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
                if (!(dist <= hitRadius)) continue;

                bestAxial = axial;
                best = ent;
            }
            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Samples at t = 0.25, 0.5 and so on, strictly below maxDist. The eye's own cell is never
     * tested, and a target at axial 0.25 or less is never blocked. The boolean passes straight to
     * blocksTargeting, and an exception reports not blocked.
     */
    private static boolean isBlocked(World world, double eyeX, double eyeY, double eyeZ, Vec3 look, double maxDist, boolean placeholderAlpha) {
        try {
            double stepSize = 0.25D;
            for (double t = stepSize; t < maxDist; t += stepSize) {
                int bx = floor(eyeX + look.field_72450_a * t);
                int by = floor(eyeY + look.field_72448_b * t);
                int bz = floor(eyeZ + look.field_72449_c * t);
                Block block = world.func_147439_a(bx, by, bz);
                if (blocksTargeting(block, placeholderAlpha)) return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A null block never blocks, and the first block test decides on its own. Only with the flag
     * set does the material test apply. If reading the material throws, a second block method
     * decides instead, and a failure there means not blocked.
     */
    private static boolean blocksTargeting(Block block, boolean placeholderAlpha) {
        if (block == null) return false;
        try {
            if (block.func_149662_c()) return true;
        } catch (Throwable ignored) {}
        if (placeholderAlpha) {
            try {
                Material material = block.func_149688_o();
                return material != null && material.func_76220_a();
            } catch (Throwable primaryFailure) {
                try {
                    return block.func_149686_d();
                } catch (Throwable ignored) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Rounds toward negative infinity: the cast truncates toward zero, so a negative value with a
     * fraction is lowered by one. Examples: 2.7 gives 2, -0.5 gives -1, and -3.0 stays -3.
     */
    private static int floor(double v) {
        int i = (int) v;
        return v < (double) i ? i - 1 : i;
    }
}
