/*
 * Gives the plain chakram item its behaviour. On each tick while it is held, it applies a potion
 * effect, rewrites the held item's damage field to 4 and stops descent while the jump flag is set.
 * A right click fires a large fireball, and a look-directed strike drops lightning at the targeted
 * point. LunesChakramEventHandler decides when onHeldTick, onRightClick and strikeLook run.
 * LunesChakramStainlessBehavior reuses forceHeldItemDamage and levitateIfJumpHeld. Two static maps
 * keyed by the name from func_70005_c_ hold the last click time in milliseconds, spacing fireballs
 * at least 200 ms apart and strikes at least 150 ms apart.
 */
package com.lantafen.patch;

import com.lantafen.weapons.AWLightningHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityLargeFireball;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class LunesChakramBehavior {

    /**
     * Last fireball time per player name, in System.currentTimeMillis units; entries stay for
     * every player that has fired.
     */
    private static final Map<String, Long> lastRight = new HashMap<String, Long>();

    public static final String LORE =
        "The elements dance!";
    public static final String ABILITY =
        "~Wield the wrath of nature, user can levitate by holding space.";

    private LunesChakramBehavior() {}

    /**
     * Matches any name containing LunesChakram but not Stainless, so the stainless item (whose
     * name contains both) falls only to LunesChakramStainlessBehavior.isName; null gives false.
     */
    public static boolean isName(String unlocalized) {
        return unlocalized != null && unlocalized.indexOf("LunesChakram") >= 0
            && unlocalized.indexOf("Stainless") < 0;
    }

    /**
     * The effect lasts 12 ticks at amplifier 4, so re-applying it every tick keeps it running only
     * while the item is held. The three steps each swallow their own failures, so one failing does
     * not stop the next.
     */
    public static void onHeldTick(World world, EntityLivingBase holder) {
        if (world == null || holder == null) return;
        // potion id 8: jump boost
        try { holder.func_70690_d(new PotionEffect(8, 12, 4)); } catch (Throwable ignored) {}
        // Rewriting the value every tick undoes any change made to the field in between; the value
        // lives on the Item, which every stack of that item shares.
        forceHeldItemDamage(holder, 4.0f);
        levitateIfJumpHeld(holder);
    }

    // Overwrites the held item's damage field, searching up the class hierarchy.
    static void forceHeldItemDamage(EntityLivingBase holder, float amount) {
        try {
            // Only players are handled; other living entities and an empty hand return at once.
            if (!(holder instanceof EntityPlayer)) return;
            ItemStack held = ((EntityPlayer) holder).func_71045_bC();
            if (held == null || held.func_77973_b() == null) return;
            Item item = held.func_77973_b();
            Class<?> cls = item.getClass();
            java.lang.reflect.Field f = null;
            // Walks from the item's runtime class up until getSuperclass returns null; the first
            // class declaring field_150934_a wins, so a subclass field of that name shadows a
            // parent's.
            while (cls != null) {
                try { f = cls.getDeclaredField("field_150934_a"); break; }
                catch (NoSuchFieldException nsfe) { cls = cls.getSuperclass(); }
            }
            if (f == null) return;
            f.setAccessible(true);
            // Any failure here, such as a field of another type, reaches the outer catch and
            // leaves the item unchanged.
            f.setFloat(item, amount);
        } catch (Throwable ignored) {}
    }

    /**
     * Fires one large fireball and takes 1 damage from the stack via func_77972_a, at most once
     * per 200 ms per player name, and does nothing while field_72995_K is set. Example: clicks at
     * 1000 and 1150 ms give one fireball; a third at 1200 fires, since 200 is not below 200.
     */
    public static void onRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null) return;
        if (world.field_72995_K) return;
        String key = player.func_70005_c_();
        long now = System.currentTimeMillis();
        Long last = lastRight.get(key);
        if (last != null && now - last < 200L) return;
        // The time is stored before firing, so a throw inside shootLargeFireball still starts the
        // wait.
        lastRight.put(key, now);
        shootLargeFireball(world, player);
        stack.func_77972_a(1, player);
    }

    /**
     * Strikes lightning where the player looks, at most once per 150 ms per player name, then
     * takes 1 damage from the held stack.
     */
    public static void strikeLook(World world, EntityPlayer player) {
        if (world == null || player == null) return;
        if (world.field_72995_K) return;
        String key = player.func_70005_c_();
        long now = System.currentTimeMillis();
        Long last = lastLeft.get(key);
        if (last != null && now - last < 150L) return;
        lastLeft.put(key, now);

        double maxDist = 100.0D;
        MovingObjectPosition mop = raycast(world, player, maxDist);
        double x, y, z;
        // An entity result, as raycast builds from hitEnt, carries field_72308_g; the strike lands
        // at that entity's coordinates.
        if (mop != null && mop.field_72308_g != null) {
            x = mop.field_72308_g.field_70165_t;
            y = mop.field_72308_g.field_70163_u;
            z = mop.field_72308_g.field_70161_v;
        } else if (mop != null) {
            // A block result uses its integer coordinates plus 0.5, 1.0 and 0.5, for example 10,
            // 64, -3 becomes 10.5, 65, -2.5.
            x = mop.field_72311_b + 0.5D;
            y = mop.field_72312_c + 1.0D;
            z = mop.field_72309_d + 0.5D;
        } else {
            // With no hit in range, the point is measured from one block above the feet, not from
            // the 1.62 eye height that raycast uses.
            Vec3 look = player.func_70040_Z();
            x = player.field_70165_t + look.field_72450_a * maxDist;
            y = player.field_70163_u + 1.0D + look.field_72448_b * maxDist;
            z = player.field_70161_v + look.field_72449_c * maxDist;
        }

        strikeAt(world, x, y, z);
        player.func_71045_bC().func_77972_a(1, player);
    }

    /**
     * Last strike time per player name, used only by strikeLook.
     */
    private static final Map<String, Long> lastLeft = new HashMap<String, Long>();

    /**
     * Tries AWLightningHelper first; if that throws anything, a fresh bolt is added directly with
     * func_72838_d, and a second failure is ignored. Nothing happens while field_72995_K is set.
     */
    public static void strikeAt(World world, double x, double y, double z) {
        if (world == null || world.field_72995_K) return;
        try {
            AWLightningHelper.spawnLightning(world, new EntityLightningBolt(world, x, y, z));
        } catch (Throwable t) {
            try { world.func_72838_d(new EntityLightningBolt(world, x, y, z)); } catch (Throwable ignored) {}
        }
    }
    /**
     * Plays the ghast fireball sound, then builds an EntityLargeFireball with the player as
     * shooter.
     */
    private static void shootLargeFireball(World world, EntityPlayer player) {
        try { world.func_72956_a(player, "mob.ghast.fireball", 1.0F, 0.8F); } catch (Throwable ignored) {}
        Vec3 look = player.func_70040_Z();
        EntityLargeFireball fb = new EntityLargeFireball(world, player, look.field_72450_a, look.field_72448_b, look.field_72449_c);
        double yaw = Math.toRadians(player.field_70177_z);
        double pitch = Math.toRadians(player.field_70125_A);
        // The spawn offset takes its horizontal direction from yaw and its height from pitch. Yaw
        // 0 gives x 0 and z 1, yaw 90 gives x -1 and z about 0, pitch 0 gives height 1.2 and pitch
        // 90 gives height 0.
        double dx = -Math.sin(yaw), dy = Math.cos(pitch) * 1.2D, dz = Math.cos(yaw);
        fb.func_70107_b(player.field_70165_t + dx, player.field_70163_u + dy, player.field_70161_v + dz);
        // The constructor's values in these three fields are replaced with the look vector times
        // 0.1, so looking straight down (0, -1, 0) gives (0, -0.1, 0).
        fb.field_70232_b = look.field_72450_a * 0.1D;
        fb.field_70233_c = look.field_72448_b * 0.1D;
        fb.field_70230_d = look.field_72449_c * 0.1D;
        // field_92057_e is set to 2 here; the stainless small fireball leaves it at the
        // constructor's value.
        fb.field_92057_e = 2;
        world.func_72838_d(fb);
    }

    // Block raycast from eye height, then the closest collidable entity near the look line wins if nearer.
    static MovingObjectPosition raycast(World world, EntityPlayer player, double distance) {
        // The ray starts 1.62 above the entity's y and runs distance along the look vector;
        // comparing t against distance below treats that vector as unit length.
        Vec3 start = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + 1.62D, player.field_70161_v);
        Vec3 look = player.func_70040_Z();
        Vec3 end = start.func_72441_c(look.field_72450_a * distance, look.field_72448_b * distance, look.field_72449_c * distance);

        MovingObjectPosition best = null;
        try {
            // Any throw leaves best null, so only the entity scan can produce a result.
            best = world.func_147447_a(start, end, false, true, false);
        } catch (Throwable ignored) {}

        // With no block hit, the entity limit is the full distance squared, so 100 gives 10000.
        // With a block hit, it is the squared distance to field_72307_f, so entities behind the
        // block are skipped.
        double bestDistSq = distance * distance;
        if (best != null && best.field_72307_f != null) {
            bestDistSq = start.func_72436_e(best.field_72307_f);
        }

        Entity hitEnt = null;
        try {
            // Candidates come from the box spanning start and end, grown by 1.5 on each axis; the
            // per-entity line test below filters out those far from the ray.
            List<?> ents = world.func_72839_b(player, AxisAlignedBB.func_72330_a(
                    Math.min(start.field_72450_a, end.field_72450_a),
                    Math.min(start.field_72448_b, end.field_72448_b),
                    Math.min(start.field_72449_c, end.field_72449_c),
                    Math.max(start.field_72450_a, end.field_72450_a),
                    Math.max(start.field_72448_b, end.field_72448_b),
                    Math.max(start.field_72449_c, end.field_72449_c)).func_72314_b(1.5D, 1.5D, 1.5D));
            if (ents != null) {
                for (int i = 0; i < ents.size(); i++) {
                    Object o = ents.get(i);
                    if (!(o instanceof Entity)) continue;
                    Entity e = (Entity) o;
                    // Skips entities whose func_70067_L is false, and the player itself.
                    if (!e.func_70067_L() || e == player) continue;
                    double cx = e.field_70165_t;
                    // The aim point is the entity's position raised by half of field_70131_O, but
                    // by at least 0.5.
                    double cy = e.field_70163_u + Math.max(0.5D, e.field_70131_O * 0.5D);
                    double cz = e.field_70161_v;
                    double dx = cx - start.field_72450_a;
                    double dy = cy - start.field_72448_b;
                    double dz = cz - start.field_72449_c;
                    // t projects the offset onto the look vector, giving the distance along the
                    // ray to the point nearest the aim point; points behind the eye or past range
                    // are rejected.
                    double t = dx * look.field_72450_a + dy * look.field_72448_b + dz * look.field_72449_c;
                    if (t < 0 || t > distance) continue;
                    double px = start.field_72450_a + look.field_72450_a * t;
                    double py = start.field_72448_b + look.field_72448_b * t;
                    double pz = start.field_72449_c + look.field_72449_c * t;
                    double distSqToLine = (cx - px) * (cx - px) + (cy - py) * (cy - py) + (cz - pz) * (cz - pz);
                    // The hit radius is 0.75 of field_70130_N but never below 1, so width 0.6
                    // gives 1.0 and width 2 gives 1.5. The t*t test keeps the nearest entity along
                    // the ray that is also closer than the block.
                    double radius = Math.max(1.0D, e.field_70130_N * 0.75D);
                    if (distSqToLine <= radius * radius && t * t < bestDistSq) {
                        bestDistSq = t * t;
                        hitEnt = e;
                    }
                }
            }
        } catch (Throwable ignored) {}

        // An entity result replaces the block result because it already passed the
        // nearer-than-block test.
        if (hitEnt != null) {
            return new MovingObjectPosition(hitEnt);
        }
        return best;
    }

    /**
     * Reads the jump flag under two field names and ORs them; if neither can be read, the method
     * does nothing.
     */
    static void levitateIfJumpHeld(EntityLivingBase entity) {
        boolean jumping = false;
        try {
            java.lang.reflect.Field jumpField = EntityLivingBase.class.getDeclaredField("field_70703_bu");
            jumpField.setAccessible(true);
            jumping = jumpField.getBoolean(entity);
        } catch (Throwable ignored) {}
        try {
            java.lang.reflect.Field isJumpingField = EntityLivingBase.class.getDeclaredField("isJumping");
            isJumpingField.setAccessible(true);
            jumping = jumping || isJumpingField.getBoolean(entity);
        } catch (Throwable ignored) {}
        if (!jumping) return;
        // Only downward field_70181_x is clamped to zero, so holding jump stops descent while
        // upward motion is kept.
        if (entity.field_70181_x < 0.0D) {
            entity.field_70181_x = 0.0D;
        }
        // Resetting field_70143_R every tick keeps the built-up fall distance at zero while
        // hovering.
        entity.field_70143_R = 0.0F;
        try { entity.field_70133_I = true; } catch (Throwable ignored) {}
    }
}
