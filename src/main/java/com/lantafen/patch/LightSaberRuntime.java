/*
 * Shared, color-keyed logic for the four light saber items: per-tick upkeep while held,
 * right-click blocking or force leap, and cancelling incoming projectile hits while blocking.
 * Per-player state lives in four groups of maps, one map per color in each group, picked by cdMap,
 * msgMap, blockAtMap and suppressMap, and any color other than Green, Red or Purple falls through
 * to the Blue map. Players are weak keys, so their entries go away with the player object. Items
 * are matched by their name text rather than by class, and most engine calls sit in try blocks
 * that swallow any Throwable.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

final class LightSaberRuntime {
    static final long BLOCK_AFTER_LEAP = 20L;

    /**
     * Tick at which each player's force leap cooldown ends; forceLeap writes it and rightClick
     * reads it.
     */
    static final Map BLUE_CD = new WeakHashMap();
    static final Map GREEN_CD = new WeakHashMap();
    static final Map RED_CD = new WeakHashMap();
    static final Map PURPLE_CD = new WeakHashMap();

    /**
     * World tick of the last cooldown chat message per player; maybeMessage uses it to throttle
     * and forceLeap clears it.
     */
    static final Map BLUE_MSG = new WeakHashMap();
    static final Map GREEN_MSG = new WeakHashMap();
    static final Map RED_MSG = new WeakHashMap();
    static final Map PURPLE_MSG = new WeakHashMap();

    /**
     * Pending tick at which heldTick should start blocking for a player; unlike the cooldown and
     * message maps, these are synchronized.
     */
    static final Map BLUE_BLOCK_AT = Collections.synchronizedMap(new WeakHashMap());
    static final Map GREEN_BLOCK_AT = Collections.synchronizedMap(new WeakHashMap());
    static final Map RED_BLOCK_AT = Collections.synchronizedMap(new WeakHashMap());
    static final Map PURPLE_BLOCK_AT = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Holds a tick three ticks after each right-click, written by rightClick.
     */
    static final Map BLUE_RIGHT_CLICK_SUPPRESS = Collections.synchronizedMap(new WeakHashMap());
    static final Map GREEN_RIGHT_CLICK_SUPPRESS = Collections.synchronizedMap(new WeakHashMap());
    static final Map RED_RIGHT_CLICK_SUPPRESS = Collections.synchronizedMap(new WeakHashMap());
    static final Map PURPLE_RIGHT_CLICK_SUPPRESS = Collections.synchronizedMap(new WeakHashMap());

    static final float DAMAGE = 8.0F;
    static final double DEFLECT_RADIUS = 4.0D;
    static final double DASH_FORWARD = 1.65D;
    static final double DASH_UP = 2.10D;

    private LightSaberRuntime() {}

    /**
     * Runs each tick while the item is held. A pending block time in blockAtMap is consumed once
     * it is reached, whatever field_72995_K says. Past that check, two 40-tick potion effects are
     * reapplied on every tick, so they stay active while the item is held, and nearby projectiles
     * are deflected if the player is blocking.
     */
    static void heldTick(ItemStack stack, World world, EntityPlayer player, String color) {
        if (world == null || player == null) return;
        long now = getWorldTime(world);
        Object blockAt = blockAtMap(color).get(player);
        if (blockAt != null && now >= longValue(blockAt)) {
            blockAtMap(color).remove(player);
            startBlock(stack, player);
        }
        if (world.field_72995_K) return;

        try {
            player.func_70690_d(new PotionEffect(Potion.field_76424_c.field_76415_H, 40, 0));
            player.func_70690_d(new PotionEffect(Potion.field_76430_j.field_76415_H, 40, 0));
        } catch (Throwable ignored) {}

        if (isBlocking(player, color)) scanAndDeflect(stack, world, player);
    }

    /**
     * Returns true only when a force leap fires, and the suppression tick is recorded first on
     * every path. Without func_70093_af() the click just starts blocking. Otherwise, past the
     * field_72995_K check, an active cooldown sends a throttled message and starts blocking, and a
     * false func_70122_E also falls back to blocking.
     */
    static boolean rightClick(ItemStack stack, World world, EntityPlayer player, String color) {
        if (player == null || world == null) return false;
        long now = getWorldTime(world);
        suppressMap(color).put(player, now + 3L);
        if (!player.func_70093_af()) {
            startBlock(stack, player);
            return false;
        }
        if (world.field_72995_K) return false;
        long until = longValue(cdMap(color).get(player));
        if (until > now) {
            // Remaining ticks round up to whole seconds: until - now = 45 gives ceil(2.25) = 3.
            maybeMessage(player, (int) Math.ceil((until - now) / 20.0D), now, color);
            startBlock(stack, player);
            return false;
        }
        if (!player.field_70122_E) {
            startBlock(stack, player);
            return false;
        }
        forceLeap(stack, world, player, now, color);
        return true;
    }

    static boolean attack(ItemStack stack, EntityPlayer player, EntityLivingBase target, String color) {
        return false;
    }

    /**
     * Cancels an attack on a player who holds or uses this color's saber and is blocking, provided
     * the damage source yields a projectile-named entity other than the player; that entity is
     * then deflected and its velocity marked changed.
     */
    static void projectileAttack(ItemStack stack, LivingAttackEvent event, String color) {
        try {
            if (event == null || !(event.entityLiving instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            if (!isLightSaberItem(stack, color) && !isHeldOrUsing(player, color)) return;
            if (!isBlocking(player, color)) return;
            Entity projectile = getProjectileSourceEntity(event.source);
            if (projectile == null || projectile == player) return;
            event.setCanceled(true);
            ProjectileDeflectEffect.deflect(player, projectile);
            markVelocityChanged(projectile);
        } catch (Throwable ignored) {}
    }

    /**
     * Begins using the stack with a duration of 72000 ticks; a null stack or player does nothing.
     */
    static void startBlock(ItemStack stack, EntityPlayer player) {
        if (stack == null || player == null) return;
        try { player.func_71008_a(stack, 72000); } catch (Throwable ignored) {}
    }

    /**
     * Launches the player along their yaw with fx = -sin(yaw) and fz = cos(yaw). Yaw 0 gives fx 0
     * and fz 1, so field_70159_w, field_70181_x and field_70179_y receive 0, 2.10 and 1.65.
     * field_70143_R is zeroed and field_70160_al is set.
     */
    static void forceLeap(ItemStack stack, World world, EntityPlayer player, long now, String color) {
        try {
            double yaw = Math.toRadians(player.field_70177_z);
            double fx = -Math.sin(yaw);
            double fz = Math.cos(yaw);
            player.field_70159_w = fx * DASH_FORWARD;
            player.field_70179_y = fz * DASH_FORWARD;
            player.field_70181_x = DASH_UP;
            player.field_70143_R = 0.0F;
            player.field_70160_al = true;
            markVelocityChanged(player);
        } catch (Throwable ignored) {}

        // The cooldown is set even if the motion step threw, and clearing the message stamp lets
        // the next cooldown message show at once.
        cdMap(color).put(player, now + cooldownTicks(color));
        msgMap(color).remove(player);

        try {
            world.func_72956_a(player, "mob.enderdragon.wings", 0.8F, 1.6F);
        } catch (Throwable ignored) {}
    }

    /**
     * True when func_71039_bw() reports item use and this color's saber is held or in use;
     * otherwise the answer comes from isUsingThisSaber alone.
     */
    static boolean isBlocking(EntityPlayer player, String color) {
        if (player == null) return false;
        try {
            if (player.func_71039_bw() && isHeldOrUsing(player, color)) return true;
        } catch (Throwable ignored) {}
        return isUsingThisSaber(player, color);
    }

    /**
     * Probes by reflection in three steps: a non-positive duration from func_71052_bv returns
     * false at once, then the active item from func_71011_bu is checked, then the field itemInUse.
     * getMethod finds only public methods and getDeclaredField looks only at the player's own
     * runtime class, so a probe may throw and fall through to the next one; if none matches, the
     * result is false.
     */
    static boolean isUsingThisSaber(EntityPlayer player, String color) {
        if (player == null) return false;
        try {
            Object duration = player.getClass().getMethod("func_71052_bv").invoke(player);
            if (duration instanceof Number && ((Number) duration).intValue() <= 0) return false;
        } catch (Throwable ignored) {}
        try {
            Object active = player.getClass().getMethod("func_71011_bu").invoke(player);
            if (isLightSaberItem(active, color)) return true;
        } catch (Throwable ignored) {}
        try {
            Field f = player.getClass().getDeclaredField("itemInUse");
            f.setAccessible(true);
            return isLightSaberItem(f.get(player), color);
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Checks the two held-item getters in turn, then falls back to the in-use probes.
     */
    static boolean isHeldOrUsing(EntityPlayer player, String color) {
        if (player == null) return false;
        try { if (isLightSaberItem(player.func_71045_bC(), color)) return true; } catch (Throwable ignored) {}
        try { if (isLightSaberItem(player.func_70694_bm(), color)) return true; } catch (Throwable ignored) {}
        return isUsingThisSaber(player, color);
    }

    /**
     * Deflects each entity whose class name passes isProjectileName inside the player's box grown
     * by DEFLECT_RADIUS (4 blocks) on every axis, skipping the player and entities with
     * field_70128_L set. A reddust particle with values 0.20, 0.70 and 1.0 is spawned at each one.
     * Any failure ends the whole scan.
     */
    static void scanAndDeflect(ItemStack stack, World world, EntityPlayer player) {
        try {
            List list = world.func_72839_b(player, player.field_70121_D.func_72314_b(DEFLECT_RADIUS, DEFLECT_RADIUS, DEFLECT_RADIUS));
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (!(o instanceof Entity)) continue;
                Entity e = (Entity) o;
                if (e == player || e.field_70128_L || !isProjectileName(e)) continue;
                ProjectileDeflectEffect.deflect(player, e);
                markVelocityChanged(e);
                ParticleCompat.spawn(world, "reddust", e.field_70165_t, e.field_70163_u + 0.5D, e.field_70161_v, 0.20D, 0.70D, 1.0D);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Tries func_76346_g and then getSourceOfDamage by reflection; the first result that is an
     * Entity passing isProjectileName wins, otherwise null.
     */
    static Entity getProjectileSourceEntity(DamageSource source) {
        if (source == null) return null;
        try {
            Object direct = source.getClass().getMethod("func_76346_g").invoke(source);
            if (direct instanceof Entity && isProjectileName((Entity) direct)) return (Entity) direct;
        } catch (Throwable ignored) {}
        try {
            Object indirect = source.getClass().getMethod("getSourceOfDamage").invoke(source);
            if (indirect instanceof Entity && isProjectileName((Entity) indirect)) return (Entity) indirect;
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Matches substrings of the lowercased full class name, so EntityArrow matches through
     * "arrow"; any class whose name contains one of these words counts.
     */
    static boolean isProjectileName(Entity entity) {
        if (entity == null) return false;
        String n = entity.getClass().getName().toLowerCase();
        return n.indexOf("arrow") >= 0 || n.indexOf("fireball") >= 0 || n.indexOf("projectile") >= 0
            || n.indexOf("throwable") >= 0 || n.indexOf("snowball") >= 0 || n.indexOf("egg") >= 0
            || n.indexOf("dart") >= 0 || n.indexOf("bolt") >= 0 || n.indexOf("bullet") >= 0;
    }

    /**
     * Sends at most one cooldown message per player every 10 ticks: after a message at tick 100,
     * the next one can come at tick 110. A stored 0 counts as never sent.
     */
    static void maybeMessage(EntityPlayer player, int seconds, long now, String color) {
        Map msg = msgMap(color);
        long last = longValue(msg.get(player));
        if (last != 0L && now - last < 10L) return;
        msg.put(player, now);
        try { player.func_145747_a((IChatComponent) new ChatComponentText(colorCode(color) + "You have to wait " + seconds + " more seconds before using force leap.")); } catch (Throwable ignored) {}
    }

    /**
     * Sets the flag directly and then again by reflection under both names; all failures are
     * ignored.
     */
    static void markVelocityChanged(Entity entity) {
        if (entity == null) return;
        try { entity.field_70133_I = true; } catch (Throwable ignored) {}
        setBooleanField(entity, "field_70133_I", true);
        setBooleanField(entity, "velocityChanged", true);
    }

    /**
     * Tries a public field, inherited ones included, then a field declared on the runtime class
     * made accessible; failures are ignored.
     */
    static void setBooleanField(Object owner, String name, boolean value) {
        if (owner == null) return;
        try { owner.getClass().getField(name).setBoolean(owner, value); return; } catch (Throwable ignored) {}
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(owner, value);
        } catch (Throwable ignored) {}
    }

    /**
     * Falls back from func_82737_E to a reflective func_72820_D call, and to 0 if both fail.
     */
    static long getWorldTime(World world) {
        try { return world.func_82737_E(); } catch (Throwable ignored) {}
        try { return ((Number) world.getClass().getMethod("func_72820_D").invoke(world)).longValue(); } catch (Throwable ignored) {}
        return 0L;
    }

    /**
     * Treats null or non-number values, such as a missing map entry, as 0.
     */
    static long longValue(Object o) { return o instanceof Number ? ((Number) o).longValue() : 0L; }

    /**
     * Reads the cooldown from the color's config class; an unknown color or any failure gives 200
     * ticks.
     */
    static long cooldownTicks(String color) {
        try {
            if ("Blue".equals(color)) return BlueLightSaberConfig.getForceLeapCooldownTicks();
            if ("Green".equals(color)) return GreenLightSaberConfig.getForceLeapCooldownTicks();
            if ("Red".equals(color)) return RedLightSaberConfig.getForceLeapCooldownTicks();
            if ("Purple".equals(color)) return PurpleLightSaberConfig.getForceLeapCooldownTicks();
        } catch (Throwable ignored) {}
        return 200L;
    }

    /**
     * Each selector maps Green, Red and Purple to their own entry and any other string, null
     * included, to the Blue one.
     */
    static Map cdMap(String color) { return "Green".equals(color) ? GREEN_CD : ("Red".equals(color) ? RED_CD : ("Purple".equals(color) ? PURPLE_CD : BLUE_CD)); }
    static Map msgMap(String color) { return "Green".equals(color) ? GREEN_MSG : ("Red".equals(color) ? RED_MSG : ("Purple".equals(color) ? PURPLE_MSG : BLUE_MSG)); }
    static Map blockAtMap(String color) { return "Green".equals(color) ? GREEN_BLOCK_AT : ("Red".equals(color) ? RED_BLOCK_AT : ("Purple".equals(color) ? PURPLE_BLOCK_AT : BLUE_BLOCK_AT)); }
    static Map suppressMap(String color) { return "Green".equals(color) ? GREEN_RIGHT_CLICK_SUPPRESS : ("Red".equals(color) ? RED_RIGHT_CLICK_SUPPRESS : ("Purple".equals(color) ? PURPLE_RIGHT_CLICK_SUPPRESS : BLUE_RIGHT_CLICK_SUPPRESS)); }
    static String colorCode(String color) { return "Green".equals(color) ? "§a" : ("Red".equals(color) ? "§c" : ("Purple".equals(color) ? "§5" : "§b")); }

    /**
     * Reduces a stack to its item, then builds one lowercased string from the item's toString and
     * two name getters and looks for the color followed by "lightsaber" or " light saber". For Red
     * that is "redlightsaber" or "red light saber". color must not be null.
     */
    static boolean isLightSaberItem(Object itemOrStack, String color) {
        if (itemOrStack == null) return false;
        Object item = itemOrStack;
        try { if (itemOrStack instanceof ItemStack) item = ((ItemStack) itemOrStack).func_77973_b(); } catch (Throwable ignored) {}
        if (item == null) return false;
        String s = "" + item;
        try { s += " " + item.getClass().getMethod("func_77658_a").invoke(item); } catch (Throwable ignored) {}
        try { s += " " + item.getClass().getMethod("getUnlocalizedName").invoke(item); } catch (Throwable ignored) {}
        s = s.toLowerCase();
        String c = color.toLowerCase();
        return s.indexOf(c + "lightsaber") >= 0 || s.indexOf(c + " light saber") >= 0;
    }

    /**
     * Returns a damage source named "lava" passed through func_76361_j, or the plain source if
     * that call fails.
     */
    static DamageSource makeLavaDamage() {
        try { return (new DamageSource("lava")).func_76361_j(); } catch (Throwable ignored) {}
        return new DamageSource("lava");
    }

    /**
     * Spawns 20 flame and 8 largesmoke particles around the target's mid-height: flames within
     * 0.45 horizontally and smoke within 0.40, both within half the target's height vertically.
     * Returns early when field_72995_K is set.
     */
    static void spawnFieryHit(World world, EntityLivingBase target) {
        if (world == null || target == null || world.field_72995_K) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.5D;
        double z = target.field_70161_v;
        for (int i = 0; i < 20; i++) {
            ParticleCompat.spawn(world, "flame",
                x + (Math.random() - 0.5D) * 0.90D,
                y + (Math.random() - 0.5D) * target.field_70131_O,
                z + (Math.random() - 0.5D) * 0.90D,
                0.0D, 0.05D, 0.0D);
        }
        for (int i = 0; i < 8; i++) {
            ParticleCompat.spawn(world, "largesmoke",
                x + (Math.random() - 0.5D) * 0.80D,
                y + (Math.random() - 0.5D) * target.field_70131_O,
                z + (Math.random() - 0.5D) * 0.80D,
                0.0D, 0.02D, 0.0D);
        }
    }
}
