/*
 * Makes marked skeletons fight for and follow their owning player on the server. onOwnerAttack
 * records the id of the last entity a player hurt in that player's entity NBT under LAST. On each
 * pet update, onPetUpdate finds the owner by the name stored in the pet's NBT, reads that id back
 * and either attacks the recorded target or walks back to the owner. That player NBT integer is
 * the only state the two handlers share, so the pets' target follows whatever the owner hurt last.
 * Game methods and fields are reached by reflection under two names each, and every failure is
 * swallowed.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class PetSkeletonCommandHandler {
    /**
     * Pet NBT key holding the owner's name; "AWScourgeOwner" is read as a fallback.
     */
    private static final String OWNER = "AW_RisenOwner";
    /**
     * Player NBT key holding the entity id of the owner's latest victim.
     */
    private static final String LAST = "AW_PetTargetId";

    @SubscribeEvent
    public void onOwnerAttack(LivingHurtEvent event) {
        try {
            if (event == null || event.entityLiving == null || event.source == null) return;
            Entity attacker = getDamageSourceEntity(event.source);
            if (!(attacker instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) attacker;
            EntityLivingBase target = event.entityLiving;
            // Hurting oneself or a marked pet leaves the stored id unchanged, so a pet is never
            // recorded as a target.
            if (target == player || isOurPet(target)) return;
            // Overwrites any earlier id; the newest victim wins even if the old one is still
            // alive.
            player.getEntityData().func_74768_a(LAST, target.func_145782_y());
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onPetUpdate(LivingEvent.LivingUpdateEvent event) {
        try {
            if (event == null || event.entityLiving == null) return;
            EntityLivingBase pet = event.entityLiving;
            // Everything but marked skeletons is filtered out before any world work, since this
            // runs on every living entity's update.
            if (!isOurPet(pet)) return;
            World world = pet.field_70170_p;
            // Steering runs only where world.field_72995_K is false.
            if (world == null || world.field_72995_K) return;

            EntityPlayer owner = findOwner(world, pet);
            if (owner == null) return;
            EntityLivingBase target = findTargetByOwner(world, owner);
            // Owner and target are looked up again on every update; nothing is cached on the pet.
            if (validTarget(owner, target)) {
                setAttackTarget(pet, target);
                moveToward(pet, target);
                meleeIfClose(pet, target);
            } else {
                // Whenever the recorded target is missing, flagged, too far or a pet, the attack
                // target is cleared and the pet heads for its owner.
                setAttackTarget(pet, null);
                followOwner(pet, owner);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isOurPet(Entity entity) {
        try {
            if (entity == null) return false;
            String name = entity.getClass().getName();
            // Matches by substring of the runtime class name, so any class whose name contains
            // EntitySkeleton qualifies.
            if (name == null || name.indexOf("EntitySkeleton") < 0) return false;
            NBTTagCompound nbt = entity.getEntityData();
            if (nbt == null) return false;
            // Any one of three markers is enough: a non-empty OWNER string, the AWScourgeSkeleton
            // flag or a non-empty AWScourgeOwner string.
            if (nbt.func_74779_i(OWNER).length() > 0) return true;
            if (nbt.func_74767_n("AWScourgeSkeleton")) return true;
            if (nbt.func_74779_i("AWScourgeOwner").length() > 0) return true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static EntityPlayer findOwner(World world, Entity pet) {
        try {
            NBTTagCompound nbt = pet.getEntityData();
            String ownerName = nbt.func_74779_i(OWNER);
            // Pets marked only by AWScourgeOwner still find an owner through this fallback; a pet
            // marked only by the flag has no name and gets null.
            if (ownerName == null || ownerName.length() == 0) ownerName = nbt.func_74779_i("AWScourgeOwner");
            List players = getList(world, "playerEntities", "field_73010_i");
            if (players == null || ownerName == null || ownerName.length() == 0) return null;
            for (Object o : players) {
                if (o instanceof EntityPlayer) {
                    EntityPlayer p = (EntityPlayer) o;
                    // Names compare ignoring case; the first matching player in the world's list
                    // wins.
                    if (ownerName.equalsIgnoreCase(p.func_70005_c_())) return p;
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static EntityLivingBase findTargetByOwner(World world, EntityPlayer owner) {
        try {
            int id = owner.getEntityData().func_74762_e(LAST);
            // Ids of 0 or below mean there is no target.
            if (id <= 0) return null;
            List entities = getList(world, "loadedEntityList", "field_72996_f");
            if (entities == null) return null;
            for (Object o : entities) {
                // A linear scan of the loaded entity list on each pet update; only living entities
                // can match.
                if (o instanceof EntityLivingBase && ((EntityLivingBase) o).func_145782_y() == id) return (EntityLivingBase) o;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean validTarget(EntityPlayer owner, EntityLivingBase target) {
        try {
            if (target == null || target.field_70128_L || target == owner || isOurPet(target)) return false;
            // Distance is measured from the owner, not the pet. For example, a target 30 blocks
            // east and 40 north gives 900 + 1600 = 2500, which is not below 2500, so it is
            // rejected.
            double dx = target.field_70165_t - owner.field_70165_t;
            double dy = target.field_70163_u - owner.field_70163_u;
            double dz = target.field_70161_v - owner.field_70161_v;
            // Target must be within 50 blocks of the owner
            return dx * dx + dy * dy + dz * dz < 2500.0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void setAttackTarget(EntityLivingBase pet, EntityLivingBase target) {
        try {
            // Passing null clears the target; getDeclaredMethod needs the exact EntityLivingBase
            // parameter type to find the method.
            invoke(pet, new String[] { "func_70624_b", "setAttackTarget" }, new Class[] { EntityLivingBase.class }, new Object[] { target });
        } catch (Throwable ignored) {
        }
    }

    private static void moveToward(EntityLivingBase pet, EntityLivingBase target) {
        try {
            Object nav = invoke(pet, new String[] { "func_70661_as", "getNavigator" }, new Class[0], new Object[0]);
            // Speed 1.25 toward a target, against 1.15 when following the owner.
            if (nav != null) invoke(nav, new String[] { "func_75497_a", "tryMoveToEntityLiving" }, new Class[] { Entity.class, Double.TYPE }, new Object[] { target, Double.valueOf(1.25D) });
        } catch (Throwable ignored) {
        }
    }

    private static void followOwner(EntityLivingBase pet, EntityPlayer owner) {
        try {
            double dx = pet.field_70165_t - owner.field_70165_t;
            double dy = pet.field_70163_u - owner.field_70163_u;
            double dz = pet.field_70161_v - owner.field_70161_v;
            // 16.0 is 4 blocks squared: within 4 blocks of the owner no path is requested; beyond
            // that the pet paths back.
            if (dx * dx + dy * dy + dz * dz < 16.0) return;
            Object nav = invoke(pet, new String[] { "func_70661_as", "getNavigator" }, new Class[0], new Object[0]);
            if (nav != null) invoke(nav, new String[] { "func_75497_a", "tryMoveToEntityLiving" }, new Class[] { Entity.class, Double.TYPE }, new Object[] { owner, Double.valueOf(1.15D) });
        } catch (Throwable ignored) {
        }
    }

    private static void meleeIfClose(EntityLivingBase pet, EntityLivingBase target) {
        try {
            double dx = pet.field_70165_t - target.field_70165_t;
            double dy = pet.field_70163_u - target.field_70163_u;
            double dz = pet.field_70161_v - target.field_70161_v;
            // 6.25 is 2.5 blocks squared; targets farther away are not struck.
            if (dx * dx + dy * dy + dz * dz > 6.25D) return;
            // Gated on the pet's own field_70173_aa counter, so it strikes at most once per 20 of
            // its ticks.
            if ((pet.field_70173_aa % 20) != 0) return;
            DamageSource source = mobDamage(pet);
            target.field_70172_ad = 0;
            // Each strike deals a fixed 3.0 with a source built from the pet by mobDamage.
            target.func_70097_a(source, 3.0F);
        } catch (Throwable ignored) {
        }
    }

    private static DamageSource mobDamage(EntityLivingBase pet) {
        try {
            // A reflective call is tried first and a direct call second; null comes back only if
            // the direct call also throws.
            Method method = DamageSource.class.getDeclaredMethod("func_76358_a", new Class[] { EntityLivingBase.class });
            method.setAccessible(true);
            Object result = method.invoke(null, new Object[] { pet });
            if (result instanceof DamageSource) return (DamageSource) result;
        } catch (Throwable ignored) {
        }
        try {
            return DamageSource.func_76358_a(pet);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Entity getDamageSourceEntity(DamageSource source) {
        try {
            // Looked up under both names by invoke; returns null when neither exists or the call
            // fails.
            return (Entity) invoke(source, new String[] { "func_76346_g", "getEntity" }, new Class[0], new Object[0]);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Four attempts in order: a public field by the first name, then by the second, then a
     * non-public field declared on the exact runtime class by each name; null if all fail.
     * getField also finds inherited public fields, while getDeclaredField sees only the runtime
     * class.
     */
    private static List getList(Object owner, String seobfName, String mcpName) {
        try {
            return (List) owner.getClass().getField(seobfName).get(owner);
        } catch (Throwable ignored) {
        }
        try {
            return (List) owner.getClass().getField(mcpName).get(owner);
        } catch (Throwable ignored) {
        }
        try {
            Field field = owner.getClass().getDeclaredField(seobfName);
            field.setAccessible(true);
            return (List) field.get(owner);
        } catch (Throwable ignored) {
        }
        try {
            Field field = owner.getClass().getDeclaredField(mcpName);
            field.setAccessible(true);
            return (List) field.get(owner);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the runtime class up through each superclass, trying every name with the exact
     * parameter types at each level; the first match is invoked, so a subclass declaration wins.
     * Only NoSuchMethodException is skipped, so an exception thrown by the called method reaches
     * the caller, and NoSuchMethodException with the first name is thrown when nothing matches.
     */
    private static Object invoke(Object owner, String[] names, Class[] types, Object[] args) throws Exception {
        Class cls = owner.getClass();
        while (cls != null) {
            for (int i = 0; i < names.length; i++) {
                try {
                    Method method = cls.getDeclaredMethod(names[i], types);
                    method.setAccessible(true);
                    return method.invoke(owner, args);
                } catch (NoSuchMethodException ignored) {
                }
            }
            cls = cls.getSuperclass();
        }
        throw new NoSuchMethodException(names[0]);
    }
}
