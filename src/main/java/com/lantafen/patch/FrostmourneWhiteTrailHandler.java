/*
 * Gives skeletons recognised as Frostmourne scourge a trail of reddust particles on even values of
 * field_70173_aa during their living updates. isFrostmourneSkeleton accepts an entity whose class
 * name contains EntitySkeleton and that either carries the scourge NBT tags or has a name
 * containing one of two scourge phrases, taken from safeName. Unlike FrostmourneScourgeHandler, it
 * never checks the world's field_72995_K flag.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;

public class FrostmourneWhiteTrailHandler {

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        try {
            if (event == null || event.entityLiving == null) return;
            EntityLivingBase mob = event.entityLiving;
            if (!isFrostmourneSkeleton(mob)) return;
            World world = mob.field_70170_p;
            if (world == null) return;
            // Emit only on every second tick.
            if (((mob.field_70173_aa) & 1) != 0) return;
            for (int i = 0; i < 2; i++) {
                double angle = random(world) * Math.PI * 2.0D;
                // Each of the two particles sits 0.18 to 0.60 blocks from the centre at a random
                // angle, and between 0.10 and 0.10 plus the height above field_70163_u.
                double radius = 0.18D + random(world) * 0.42D;
                double ox = Math.cos(angle) * radius;
                double oz = Math.sin(angle) * radius;
                double y = mob.field_70163_u;
                // A non-positive field_70131_O falls back to 1.8.
                double height = mob.field_70131_O > 0.0F ? mob.field_70131_O : 1.8F;
                ParticleCompat.spawn(world, "reddust", mob.field_70165_t + ox, y + 0.10D + random(world) * height, mob.field_70161_v + oz, 0.95D, 0.95D, 0.95D);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isFrostmourneSkeleton(Entity entity) {
        try {
            if (entity == null) return false;
            String cls = entity.getClass().getName();
            // Matching on the class name accepts any class whose name contains EntitySkeleton.
            if (cls == null || cls.indexOf("EntitySkeleton") < 0) return false;
            NBTTagCompound data = entity.getEntityData();
            if (data != null) {
                // These literals must stay equal to SCOURGE_KEY and OWNER_KEY in
                // FrostmourneScourgeHandler for tagged skeletons to be found.
                try { if (data.func_74767_n("AWScourgeSkeleton")) return true; } catch (Throwable ignored) {}
                try { if (data.func_74779_i("AWScourgeOwner").length() > 0) return true; } catch (Throwable ignored) {}
            }
            // Name matching lets an untagged skeleton qualify too; the name that spawnScourge sets
            // contains both phrases.
            String name = safeName(entity).toLowerCase();
            return name.indexOf("risen scourge") >= 0 || name.indexOf("scourge skeleton") >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String safeName(Entity entity) {
        try {
            // func_95999_t is called by reflection; a null or failing result falls back to
            // func_70005_c_, and then to an empty string.
            Object customName = entity.getClass().getMethod("func_95999_t").invoke(entity);
            if (customName != null) return String.valueOf(customName);
        } catch (Throwable ignored) {}
        try { return entity.func_70005_c_(); } catch (Throwable ignored) { return ""; }
    }

    private static double random(World world) {
        try { return world.field_73012_v != null ? world.field_73012_v.nextDouble() : Math.random(); } catch (Throwable ignored) { return Math.random(); }
    }
}
