/*
 * Drives a three-phase orbit animation for players wearing a Remornia chest piece and supplies the
 * reflective game-access helpers around it. startAnimation records a start time per entity key in
 * STARTS, and pose turns the elapsed time into an offset and two angles that applyRenderTransform
 * feeds to GL11 and spawnChestTrail uses to place red dust. Hit, defended-hit, tick and
 * spin-damage calls are passed on to RemorniaSpinAttackSlashSync. Loading the class registers
 * RemorniaHitEventHooks on the Forge event bus and, where present, the FML bus. Most helpers try a
 * func_ member name first, then a readable name, and turn any failure into a neutral result.
 */
package com.lantafen.client;

import com.lantafen.patch.AWWeaponHitVisuals;
import com.lantafen.patch.RemorniaChestFixHelper;
import com.lantafen.patch.RemorniaEnchantSlash;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemorniaAnimationHooks {

    /**
     * Entity key to animation start time in milliseconds; pose removes an entry lazily once its
     * animation has run out.
     */
    private static final Map<String, Long> STARTS = new ConcurrentHashMap<String, Long>();
    /**
     * Written together with STARTS in startAnimation, keeping the player and target of each
     * started animation.
     */
    private static final Map<String, AttackData> ATTACKS = new ConcurrentHashMap<String, AttackData>();

    /**
     * Length of the outward phase; pose assumes OUT_MS + SPIN_MS + BACK_MS equals TOTAL_MS, so
     * changing one of these alone shortens or cuts the return phase.
     */
    private static final long OUT_MS = 800L;
    private static final long SPIN_MS = 800L;
    private static final long BACK_MS = 800L;
    /**
     * Full animation length, also used as the restart cooldown in startAnimation.
     */
    private static final long TOTAL_MS = 2_400L;
    private static final long DAMAGE_MS = 1_200L;

    /**
     * Set only after the Forge bus registration succeeds, so a failed attempt leaves it false.
     */
    private static boolean eventRegistered = false;

    static {
        // Runs once when the class is first loaded, so the hit hooks are registered before any
        // animation call.
        registerHitEventHook();
    }

    /**
     * Looks up the Forge bus by name, so the class still loads where Forge is absent; that case,
     * like any other failure, is swallowed.
     */
    private static void registerHitEventHook() {
        if (eventRegistered) {
            return;
        }

        try {
            RemorniaHitEventHooks hooks = new RemorniaHitEventHooks();
            Class<?> forgeClass = Class.forName("net.minecraftforge.common.MinecraftForge");
            Object forgeBus = forgeClass.getField("EVENT_BUS").get(null);
            forgeBus.getClass().getMethod("register", Object.class).invoke(forgeBus, hooks);

            // The FML bus registration has its own try, so its failure still counts the Forge
            // registration as done.
            try {
                Class<?> fmlHandlerClass = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
                Object fmlHandler = fmlHandlerClass.getMethod("instance").invoke(null);
                Object fmlBus = fmlHandlerClass.getMethod("bus").invoke(fmlHandler);
                fmlBus.getClass().getMethod("register", Object.class).invoke(fmlBus, hooks);
            } catch (Throwable ignored) {
            }

            eventRegistered = true;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Passes straight to RemorniaSpinAttackSlashSync; target and source are not read here.
     */
    public static void onHit(Object player, Object target, Object weapon, String source, boolean actualImpact) {
        RemorniaSpinAttackSlashSync.onHit(player, target, weapon, source, actualImpact);
    }

    public static void onDefendedHit(Object target, Object attackerEntity) {
        RemorniaSpinAttackSlashSync.onDefendedHit(target, attackerEntity);
    }

    /**
     * Ignores a start while the previous one for the same key is under TOTAL_MS old, so a running
     * animation is never restarted midway; for example, a start at 1000 blocks further starts
     * until 3400.
     */
    private static void startAnimation(Object player, Object target) {
        try {
            String key = key(player);
            long now = System.currentTimeMillis();
            Long old = STARTS.get(key);
            if (old != null && now - old < TOTAL_MS) return;
            STARTS.put(key, now);
            ATTACKS.put(key, new AttackData(now, player, target));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies translate, then yaw about Y, then a tilt about Z of -45 plus zRotExtra, so the piece
     * rests at -45 degrees and reaches -135 during the spin. Errors are rethrown unchecked to the
     * caller rather than swallowed.
     */
    public static void applyRenderTransform(Object player, float partialTicks, float p2) {
        try {
            Pose p = pose(player, partialTicks);
            // Adds the vertical offset from RemorniaPacketBridge on top of the pose height.
            double extraYOffset = RemorniaPacketBridge.remoteChestYOffset(player);
            glTranslatef((float) p.x, (float) p.y + (float) extraYOffset, (float) p.z);
            glRotatef(p.yawRot, 0.0F, 1.0F, 0.0F);
            glRotatef(-45.0F + p.zRotExtra, 0.0F, 0.0F, 1.0F);
        } catch (Throwable t) {
            throw RemorniaAnimationHooks.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Rotates the pose's x/z offset by the yaw angle into world axes before adding the base
     * position. For example, yaw 90 maps a pose offset (0, -4) to world offset (4, 0).
     */
    public static void spawnChestTrail(Object world, Object player, double rx, double ry, double rz, float partialTicks, float yaw) {
        try {
            Pose p = pose(player, partialTicks);
            double rad = Math.toRadians(yaw);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            double wx = rx + p.x * cos - p.z * sin;
            double wy = ry + p.y + RemorniaPacketBridge.remoteChestYOffset(player);
            double wz = rz + p.x * sin + p.z * cos;
            spawnRedDustColumn(world, wx, wy, wz, 0.0D, 0.0D);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rest pose is (0, bob, -1) with no rotation. Elapsed time then picks one of three 800 ms
     * phases, each eased with smoother, and each phase ends on the values the next one starts
     * from, so the motion has no jumps.
     */
    private static Pose pose(Object player, float partialTicks) {
        float bob = idleBob(player, partialTicks);
        String key = key(player);
        Long startObj = STARTS.get(key);
        if (startObj == null) return new Pose(0.0D, bob, -1.0D, 0.0F, 0.0F);

        long elapsed = System.currentTimeMillis() - startObj;
        // A negative elapsed time, from the clock moving backwards, is treated like an expired
        // animation, and the entry is dropped.
        if (elapsed < 0 || elapsed >= TOTAL_MS) {
            STARTS.remove(key);
            return new Pose(0.0D, bob, -1.0D, 0.0F, 0.0F);
        }

        // Outward phase, moving z from -1 to -4, fading the bob to 0 and tilting to -75. At 400
        // ms, e is 0.5, giving z -2.5 and a tilt of -37.5.
        if (elapsed < OUT_MS) {
            double e = smoother(elapsed / (double) OUT_MS);
            return new Pose(0.0D, bob * (1.0D - e), -(1.0D + 3.0D * e), 0.0F, (float) (-75.0D * e));
        }

        // Spin phase, orbiting radius 4 from angle 0, at (0, -4) where the outward phase ended, to
        // a full turn. At e 0.5 the angle is pi, so the position is about (0, 4) and yawRot is
        // 180.
        if (elapsed < OUT_MS + SPIN_MS) {
            double t = (elapsed - OUT_MS) / (double) SPIN_MS;
            double e = smoother(t);
            double a = e * Math.PI * 2.0D;
            double orbitRadius = 4.0D;
            double px = -Math.sin(a) * orbitRadius;
            double pz = -Math.cos(a) * orbitRadius;

            float zRot;
            // The first and last eighth of the eased turn blend the tilt between -75 and -90, so
            // it matches the neighbouring phases at both ends.
            if (e <= 0.125D) {
                double local = e / 0.125D;
                zRot = (float) (-75.0D - 15.0D * smoother(local));
            } else if (e >= 0.875D) {
                double local = (e - 0.875D) / 0.125D;
                zRot = (float) (-90.0D + 15.0D * smoother(local));
            } else {
                zRot = -90.0F;
            }

            return new Pose(px, 0.0D, pz, (float) Math.toDegrees(a), zRot);
        }

        // Return phase, the outward phase reversed: z from -4 back to -1, bob from 0 back to full,
        // tilt from -75 back to 0.
        double t = (elapsed - OUT_MS - SPIN_MS) / (double) BACK_MS;
        double e = smoother(t);
        return new Pose(0.0D, bob * e, -(4.0D - 3.0D * e), 0.0F, (float) (-75.0D * (1.0D - e)));
    }

    /**
     * Clamps t to 0..1, then evaluates 6t^5 - 15t^4 + 10t^3, which has zero slope at both ends;
     * smoother(0.5) is 0.5.
     */
    private static double smoother(double t) {
        if (t <= 0.0D) return 0.0D;
        if (t >= 1.0D) return 1.0D;
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }

    /**
     * Sine of the field_70173_aa value plus partialTicks, shifted and scaled into the range 0 to
     * 0.5. An unreadable field gives 0.
     */
    private static float idleBob(Object player, float partialTicks) {
        try {
            float age = ((Number) getField(player, "field_70173_aa")).floatValue();
            return (float) ((Math.sin((age + partialTicks) * 0.09D) + 1.0D) * 0.25D);
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }


    public static void tickDamage(Object player) {
        RemorniaSpinAttackSlashSync.tickDamage(player);
    }

    /**
     * Stops at the first failed step in this order: Remornia chest check, held item test by
     * RemorniaChestFixHelper, chest stack, its attribute modifiers, the player's attribute map,
     * and the removal call. Each lookup tries a second member name before giving up.
     */
    private static void clearRemorniaGhostAttack(Object player) {
        try {
            if (!hasRemorniaChest(player)) return;

            // The held item decides whether the chest attribute cleanup is skipped.
            Object held = null;
            try { held = player.getClass().getMethod("func_70694_bm").invoke(player); } catch (Throwable ignored) {}
            if (held == null) {
                try { held = player.getClass().getMethod("func_71045_bC").invoke(player); } catch (Throwable ignored) {}
            }
            if (RemorniaChestFixHelper.shouldSkipChestCleanup(held)) {
                return;
            }

            Object chest = getRemorniaChestStack(player);
            if (chest == null) return;

            Object attrs = null;
            try { attrs = chest.getClass().getMethod("func_111283_C").invoke(chest); } catch (Throwable ignored) {}
            if (attrs == null) {
                try {
                    Object item = chest.getClass().getMethod("func_77973_b").invoke(chest);
                    attrs = item.getClass().getMethod("func_111205_h").invoke(item);
                } catch (Throwable ignored) {}
            }
            if (attrs == null) return;

            Object map = null;
            try { map = player.getClass().getMethod("func_110140_aT").invoke(player); } catch (Throwable ignored) {}
            if (map == null) {
                try { map = player.getClass().getMethod("getAttributeMap").invoke(player); } catch (Throwable ignored) {}
            }
            if (map == null) return;

            try {
                Class<?> multimap = Class.forName("com.google.common.collect.Multimap");
                // The removal method takes a Guava Multimap, so its parameter type is loaded by
                // name for the lookup.
                map.getClass().getMethod("func_111148_a", multimap).invoke(map, attrs);
            } catch (Throwable exact) {
                try {
                    Class<?> multimap = Class.forName("com.google.common.collect.Multimap");
                    map.getClass().getMethod("removeAttributeModifiers", multimap).invoke(map, attrs);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {
        }
    }

    private static void dealSpinDamage(Object player, Object primary) {
        RemorniaSpinAttackSlashSync.dealSpinDamage(player, primary);
    }

    /**
     * Deals computed damage with a player damage source, trying func_70097_a and then
     * attackEntityFrom. If both fail, the enchant slash and visuals are skipped; a visuals failure
     * alone does not undo the damage.
     */
    private static void damageEntity(Object source, Object target) {
        try {
            float damage = computeAttackDamage(source, target);
            Object damageSource = makePlayerDamageSource(source);
            try {
                target.getClass()
                        .getMethod("func_70097_a", Class.forName("net.minecraft.util.DamageSource"), float.class)
                        .invoke(target, damageSource, damage);
            } catch (Throwable obf) {
                target.getClass()
                        .getMethod("attackEntityFrom", Class.forName("net.minecraft.util.DamageSource"), float.class)
                        .invoke(target, damageSource, damage);
            }
            RemorniaEnchantSlash.apply(source, target);
            try {
                AWWeaponHitVisuals.onHit(target, "remornia", true);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Base 8 plus the enchantment bonus of the chest stack against the target's creature
     * attribute, raised to at least 1. For example, a bonus of 2.5 gives 10.5, and a failed bonus
     * lookup leaves 8.
     */
    private static float computeAttackDamage(Object player, Object target) {
        float damage = 8.0F;
        try {
            Object stack = getRemorniaChestStack(player);
            if (stack != null && target != null) {
                Object creatureAttribute = target.getClass().getMethod("func_70668_bt").invoke(target);
                Class<?> enchantClass = Class.forName("net.minecraft.enchantment.EnchantmentHelper");
                damage += ((Number) enchantClass.getMethod("func_152377_a", Class.forName("net.minecraft.item.ItemStack"), Class.forName("net.minecraft.entity.EnumCreatureAttribute"))
                        .invoke(null, stack, creatureAttribute)).floatValue();
            }
        } catch (Throwable ignored) {
        }
        return damage < 1.0F ? 1.0F : damage;
    }

    /**
     * Tries two player factory methods, then reads the static field field_76377_j. It throws only
     * if the class or all three lookups fail.
     */
    private static Object makePlayerDamageSource(Object player) throws Exception {
        Class<?> damageSourceClass = Class.forName("net.minecraft.util.DamageSource");
        try {
            return damageSourceClass.getMethod("func_76365_a", Class.forName("net.minecraft.entity.player.EntityPlayer")).invoke(null, player);
        } catch (Throwable m1) {
            try {
                return damageSourceClass.getMethod("causePlayerDamage", Class.forName("net.minecraft.entity.player.EntityPlayer")).invoke(null, player);
            } catch (Throwable m2) {
                return damageSourceClass.getField("field_76377_j").get(null);
            }
        }
    }

    /**
     * Tries four accessors in a fixed order and returns the first that resolves. A null source, or
     * no matching accessor, gives null.
     */
    public static Object getDamageSourceEntity(Object source) {
        if (source == null) return null;
        try {
            return source.getClass().getMethod("func_76346_g").invoke(source);
        } catch (Throwable e1) {
            try {
                return source.getClass().getMethod("getEntity").invoke(source);
            } catch (Throwable e2) {
                try {
                    return source.getClass().getMethod("func_76364_f").invoke(source);
                } catch (Throwable ignored) {
                    try {
                        return source.getClass().getMethod("getSourceOfDamage").invoke(source);
                    } catch (Throwable e3) {
                        return null;
                    }
                }
            }
        }
    }

    public static boolean hasRemorniaChestPublic(Object player) {
        return hasRemorniaChest(player);
    }

    private static boolean hasRemorniaChest(Object player) {
        try {
            return isRemorniaStack(getRemorniaChestStack(player));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Checks armour slot 3 through func_71124_b first, then indices 2 and 3 of the inventory's
     * field_70460_b array. It returns only a stack that passes isRemorniaStack, otherwise null.
     */
    private static Object getRemorniaChestStack(Object player) {
        try {
            Object armor3 = player.getClass().getMethod("func_71124_b", int.class).invoke(player, 3);
            if (isRemorniaStack(armor3)) return armor3;
        } catch (Throwable ignored) {
        }
        try {
            Object inv = getField(player, "field_71071_by");
            Object armor = getField(inv, "field_70460_b");
            if (!(armor instanceof Object[])) return null;
            Object[] a = (Object[]) armor;
            if (a.length > 2 && isRemorniaStack(a[2])) return a[2];
            if (a.length > 3 && isRemorniaStack(a[3])) return a[3];
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Case-insensitive substring test for remornia, against the item's toString, func_77658_a,
     * getUnlocalizedName, and finally the stack's own toString. The first match wins; if none
     * match, the result is false.
     */
    private static boolean isRemorniaStack(Object stack) {
        if (stack == null) return false;
        try {
            Object item = stack.getClass().getMethod("func_77973_b").invoke(stack);
            if (item != null) {
                try {
                    if (item.toString().toLowerCase().contains("remornia")) return true;
                } catch (Throwable ignored) {
                }
                try {
                    Object name = item.getClass().getMethod("func_77658_a").invoke(item);
                    if (String.valueOf(name).toLowerCase().contains("remornia")) return true;
                } catch (Throwable ignored) {
                }
                try {
                    Object name = item.getClass().getMethod("getUnlocalizedName").invoke(item);
                    if (String.valueOf(name).toLowerCase().contains("remornia")) return true;
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            return stack.toString().toLowerCase().contains("remornia");
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isHostileMob(Object entity) {
        try {
            Class<?> imob = Class.forName("net.minecraft.entity.monster.IMob");
            return imob.isInstance(entity);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Only a Boolean true in field_72995_K counts; a missing world or field gives false.
     */
    private static boolean isRemoteWorld(Object entity) {
        try {
            Object world = getField(entity, "field_70170_p");
            Object remote = getField(world, "field_72995_K");
            return Boolean.TRUE.equals(remote);
        } catch (Throwable e) {
            return false;
        }
    }

    private static Object makeAABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) throws Exception {
        Class<?> aabb = Class.forName("net.minecraft.util.AxisAlignedBB");
        try {
            return aabb.getMethod("func_72330_a", double.class, double.class, double.class, double.class, double.class, double.class)
                    .invoke(null, minX, minY, minZ, maxX, maxY, maxZ);
        } catch (Throwable e) {
            return aabb.getMethod("getBoundingBox", double.class, double.class, double.class, double.class, double.class, double.class)
                    .invoke(null, minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    /**
     * Match order: same reference, equal field_145783_c ints, equal field_70157_k ints, then equal
     * keys. A null on either side is never a match.
     */
    private static boolean sameEntity(Object a, Object b) {
        if (a == null || b == null) return false;
        if (a == b) return true;
        try {
            Object ea = getField(a, "field_145783_c");
            Object eb = getField(b, "field_145783_c");
            if (ea instanceof Number && eb instanceof Number && ((Number) ea).intValue() == ((Number) eb).intValue()) return true;
        } catch (Throwable ignored) {
        }
        try {
            Object ea = getField(a, "field_70157_k");
            Object eb = getField(b, "field_70157_k");
            if (ea instanceof Number && eb instanceof Number && ((Number) ea).intValue() == ((Number) eb).intValue()) return true;
        } catch (Throwable ignored) {
        }
        try {
            return key(a).equals(key(b));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * UUID from func_110124_au, then the func_70005_c_ name, then class name plus identity hash.
     * Every null entity shares the key null.
     */
    private static String key(Object entity) {
        if (entity == null) return "null";
        try {
            Object uuid = entity.getClass().getMethod("func_110124_au").invoke(entity);
            if (uuid != null) return uuid.toString();
        } catch (Throwable ignored) {
        }
        try {
            Object name = entity.getClass().getMethod("func_70005_c_").invoke(entity);
            if (name != null) return name.toString();
        } catch (Throwable ignored) {
        }
        return entity.getClass().getName() + "@" + System.identityHashCode(entity);
    }

    private static double getDoubleField(Object object, String name) throws Exception {
        Object value = getField(object, name);
        // A missing or non-numeric field reads as 0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    /**
     * Walks from the runtime class up through the superclasses and reads the first declared field
     * with this name. Only NoSuchFieldException is caught per class, so access errors reach the
     * caller; a null object or an unknown name gives null.
     */
    private static Object getField(Object object, String name) throws Exception {
        if (object == null) return null;
        Class<?> current = object.getClass();
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Stacks five particles from y + 0.35 to y + 1.63 in 0.32 steps, each jittered by up to half
     * of (0.35 + dx) on x and (0.35 + dy) on z. A failure stops the rest of the column.
     */
    private static void spawnRedDustColumn(Object world, double x, double y, double z, double dx, double dy) {
        try {
            for (int i = 0; i < 5; i++) {
                double py = y + 0.35D + i * 0.32D;
                double px = x + (Math.random() - 0.5D) * (0.35D + dx);
                double pz = z + (Math.random() - 0.5D) * (0.35D + dy);
                try {
                    world.getClass().getMethod("func_72869_a", String.class, double.class, double.class, double.class, double.class, double.class, double.class)
                            .invoke(world, "reddust", px, py, pz, 1.0D, 0.0D, 0.0D);
                } catch (Throwable obf) {
                    world.getClass().getMethod("spawnParticle", String.class, double.class, double.class, double.class, double.class, double.class, double.class)
                            .invoke(world, "reddust", px, py, pz, 1.0D, 0.0D, 0.0D);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Looks up GL11 by name on every call, so this class loads without LWJGL present.
     */
    private static void glTranslatef(float x, float y, float z) throws Exception {
        Class.forName("org.lwjgl.opengl.GL11").getMethod("glTranslatef", float.class, float.class, float.class).invoke(null, x, y, z);
    }

    private static void glRotatef(float a, float x, float y, float z) throws Exception {
        Class.forName("org.lwjgl.opengl.GL11").getMethod("glRotatef", float.class, float.class, float.class, float.class).invoke(null, a, x, y, z);
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Snapshot of one started animation: start time, player and target as given to startAnimation.
     */
    private static class AttackData {
        final long start;
        final Object player;
        final Object specialTarget;
        boolean damageDone;

        AttackData(long start, Object player, Object specialTarget) {
            this.start = start;
            this.player = player;
            this.specialTarget = specialTarget;
        }
    }

    /**
     * Offsets in render units and angles in degrees, produced by pose for applyRenderTransform and
     * spawnChestTrail.
     */
    public static class Pose {
        public final double x;
        public final double y;
        public final double z;
        public final float yawRot;
        public final float zRotExtra;

        public Pose(double x, double y, double z, float yawRot, float zRotExtra) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yawRot = yawRot;
            this.zRotExtra = zRotExtra;
        }
    }
}
