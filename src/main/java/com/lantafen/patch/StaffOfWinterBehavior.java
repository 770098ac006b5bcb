/*
 * Implements the Staff of Winter on the server: left click fires a frost bolt, shift-left a cone
 * of frost, right click a blizzard at the block or entity looked at, and shift-right an ice
 * enclosure. Casts add entries to static maps keyed by player name (the cone damages at once), and
 * tickWorld advances bolts, blizzards, enclosures and slows once per dimension per world time,
 * reached from onHeldTick and from FMLHandler through access$1600. ForgeHandler protects enclosed
 * players, routes right clicks on blocks to the same casts and drops a world's entries when it
 * unloads.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.passive.EntityTameable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.S2APacketParticles;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.WorldEvent;

/*
 * Staff of Winter: frost bolt, cone of frost, blizzard and ice block.
 * Projectile and blizzard visuals are particle packets only.
 */
public class StaffOfWinterBehavior extends BaseWeaponBehavior
{
    /**
     * Weapon definition passed to the base class; DEF.damage is the base value weaponDamage hands
     * to AshbringerBehavior.currentDamage.
     */
    public static final WeaponDef DEF = new WeaponDef("StaffOfWinter", "StaffOfWinter", "Staff of Winter",
            "Winter is a gentle mistress, till she chooses otherwise.",
            new String[] {
                "~ Wield the staff of winter, allowing user to cast a frost bolt on left click, cast a cone of frost on shift left click, and summon a blizzard on right click. Shift right click will temporarily encase user in an ice block, putting them in stasis and giving them immunity.",
                ""
            }, 2500, 8.0F, 0, 0);

    /**
     * Travel budget of a bolt in blocks; each tick subtracts the speed of 2.2, so a bolt that hits
     * nothing is removed on its 103rd step (225 / 2.2 is about 102.3).
     */
    private static final int PROJECTILE_RANGE = 225;
    /**
     * Maximum ray length that findGroundTarget marches when picking a blizzard target.
     */
    private static final double BLIZZARD_RANGE = 225.0D;
    private static final int SLOW_TICKS = 80; // 4 sec
    /**
     * World time of each player's last accepted bolt; launchProjectile refuses another within 6
     * ticks of it.
     */
    private static final Map<String, Long> LAST_PROJECTILE = new HashMap<String, Long>();
    /**
     * Live bolts by id, removed on a block or entity hit, when their range runs out, when the
     * owner is not found in their world, or when their world unloads.
     */
    private static final Map<Integer, ProjectileInfo> PROJECTILES = new HashMap<Integer, ProjectileInfo>();
    /**
     * One blizzard per owner key; both right-click paths refuse a new cast while an entry for that
     * owner exists.
     */
    private static final Map<String, Blizzard> BLIZZARDS = new HashMap<String, Blizzard>();
    /**
     * Weak keys, so the map does not by itself keep entities reachable; each SlowState tracks five
     * slow sources separately.
     */
    private static final Map<EntityLivingBase, SlowState> SLOWS = new WeakHashMap<EntityLivingBase, SlowState>();
    /**
     * Active ice enclosures by owner key; a key being present is what ForgeHandler checks to
     * cancel attacks, hurts and deaths.
     */
    private static final Map<String, IceState> ICE = new HashMap<String, IceState>();
    /**
     * World time until which Ice Block stays on cooldown for each owner; written by clearIce when
     * an enclosure ends with a cooldown.
     */
    private static final Map<String, Long> ICE_CD = new HashMap<String, Long>();
    /**
     * Last world time processed per dimension id, the guard that makes tickWorld run its updates
     * once per tick however many callers reach it.
     */
    private static final Map<Integer, Long> LAST_WORLD_TICK = new HashMap<Integer, Long>();
    /**
     * Swing state seen on the previous call of detectLeftClickAir, used to spot the tick a new
     * swing starts.
     */
    private static final Map<String, Boolean> WAS_SWINGING = new HashMap<String, Boolean>();
    /**
     * World time until which a starting swing is not read as a left click; right clicks and
     * attacks set it to now + 4.
     */
    private static final Map<String, Long> SUPPRESS_SWING_UNTIL = new HashMap<String, Long>();
    /**
     * World time of each player's last cone, so the cone fires once per tick even when several
     * input paths call it for one click.
     */
    private static final Map<String, Long> LAST_CONE = new HashMap<String, Long>();

    private static boolean registered = false;
    /**
     * Defaults in ticks at 20 per second (160 is 8 s, 100 is 5 s, 240 is 12 s); loadConfig
     * overwrites them from the config file.
     */
    private static int blizzardDurationTicks = 160;
    private static int iceDurationTicks = 100;
    private static int iceCooldownTicks = 240;
    /**
     * Cone length in blocks; cone hits reach one block beyond it and spawnCone draws particles up
     * to it.
     */
    private static double coneRange = 7.0D;
    private static int nextProjectileId = 1;
    private static final boolean STAFF_DEBUG = true;

    /**
     * Every instance calls register and loadConfig; register's static flag limits bus setup to the
     * first call, while loadConfig rereads and rewrites the file each time.
     */
    public StaffOfWinterBehavior()
    {
        super(DEF);
        register();
        loadConfig();
    }

    private static void register()
    {
        if (registered) return;
        // The flag is set before any registration, so a failed registration is not retried; each
        // step below sits in its own try so one failure does not block the next.
        registered = true;
        try { MinecraftForge.EVENT_BUS.register(new ForgeHandler()); } catch (Throwable ignored) {}
        // FMLHandler and the ice lock's TickHook are registered on the FML bus via reflection.
        try
        {
            // FMLCommonHandler's bus is reached through reflection; FMLHandler on it keeps
            // tickWorld running every world tick even while nobody holds the staff.
            Class<?> fmlClass = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object handler = fmlClass.getMethod("instance").invoke(null);
            Object bus = fmlClass.getMethod("bus").invoke(handler);
            bus.getClass().getMethod("register", Object.class).invoke(bus, new FMLHandler());
            bus.getClass().getMethod("register", Object.class).invoke(bus, new StaffWinterIceLockHelper.TickHook());
        } catch (Throwable ignored) {}

        // Both network helpers are initialised here; failures are swallowed and later sends are
        // each wrapped in their own try.
        try { StaffBlizzardNet.init(); } catch (Throwable ignored) {}
        try { StaffProjectileNet.init(); } catch (Throwable ignored) {}
    }

    private static void loadConfig()
    {
        try
        {
            // Relative to the working directory; the config folder is created if absent.
            File dir = new File("config");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, "LantaFen.cfg");
            Properties p = new Properties();
            if (file.exists())
            {
                FileInputStream in = new FileInputStream(file);
                try { p.load(in); } finally { in.close(); }
            }
            // Missing keys are added with defaults and the whole file is written back before any
            // value is parsed, so the file always lists the key after this pass succeeds.
            if (!p.containsKey("StaffOfWinter_Cone_Range")) p.setProperty("StaffOfWinter_Cone_Range", "7");
            FileOutputStream out = new FileOutputStream(file);
            try { p.store(out, "Staff of Winter config"); } finally { out.close(); }
            // Cone range is floored at 1 block; an unreadable file or unparsable value resets it
            // to 7.
            coneRange = Math.max(1.0D, Double.parseDouble(p.getProperty("StaffOfWinter_Cone_Range", "7")));
        }
        catch (Throwable ignored) { coneRange = 7.0D; }

        try
        {
            // Second pass over the same file for the duration and cooldown keys, repeating the
            // load, fill-defaults and store steps.
            File dir = new File("config");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, "LantaFen.cfg");
            Properties p = new Properties();
            if (file.exists())
            {
                FileInputStream in = new FileInputStream(file);
                try { p.load(in); } finally { in.close(); }
            }
            if (!p.containsKey("Blizzard_Duration_Seconds")) p.setProperty("Blizzard_Duration_Seconds", "8");
            if (!p.containsKey("Ice_Block_Duration_Seconds")) p.setProperty("Ice_Block_Duration_Seconds", "5");
            if (!p.containsKey("Ice_Block_Cooldown_Seconds")) p.setProperty("Ice_Block_Cooldown_Seconds", "12");
            FileOutputStream out = new FileOutputStream(file);
            try { p.store(out, "Staff of Winter config"); } finally { out.close(); }
            // Seconds become ticks by times 20, truncated: 2.5 gives 50 and 0.04 gives 0, raised
            // to the floor of 20. Durations never drop below 20 ticks, the cooldown never below 0;
            // a parse failure keeps earlier values for this and later keys.
            blizzardDurationTicks = Math.max(20, (int) (Float.parseFloat(p.getProperty("Blizzard_Duration_Seconds", "8")) * 20.0F));
            iceDurationTicks = Math.max(20, (int) (Float.parseFloat(p.getProperty("Ice_Block_Duration_Seconds", "5")) * 20.0F));
            iceCooldownTicks = Math.max(0, (int) (Float.parseFloat(p.getProperty("Ice_Block_Cooldown_Seconds", "12")) * 20.0F));
        }
        catch (Throwable ignored) {}
    }

    public void onHeldTick(ItemStack stack, World world, EntityPlayer player)
    {
        // Server only; calling tickWorld here as well as from FMLHandler is harmless because
        // tickWorld skips a second run within one world time.
        if (world == null || world.field_72995_K || player == null) return;
        tickWorld(world);
        frostTrail(world, player);
        // Per-tick held behaviour continues in StaffWinterHeldHelper after the shared tick and the
        // particle trail.
        StaffWinterHeldHelper.held(stack, world, player);

    }

    public boolean onLeftClick(ItemStack stack, EntityPlayer player)
    {
        // Returns false on every path; input is ignored on the client and while the player is
        // frozen.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        if (StaffWinterIceLockHelper.isFrozen(player)) return false;
        // Sneaking selects the cone; otherwise a bolt, subject to launchProjectile's 6-tick
        // cooldown.
        if (isSneaking(player)) cone(stack, player, null);
        else launchProjectile(stack, player);
        return false;
    }

    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target)
    {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        // While frozen the attack is consumed (true) with no effect.
        if (StaffWinterIceLockHelper.isFrozen(player)) return true;
        long now = player.field_70170_p.func_82737_E();
        // Opens a 4-tick window so the swing caused by this attack is not read again by the swing
        // detector as a separate left click.
        SUPPRESS_SWING_UNTIL.put(key(player), now + 4L);
        // Without sneaking the attack proceeds normally (false); with sneaking only the cone runs
        // and true is returned.
        if (!isSneaking(player)) return false;
        cone(stack, player, null);
        return true; // shift-left: cone only
    }

    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player)
    {
        if (world == null || player == null) return false;
        // Puts the staff in use for 72000 ticks on client and server alike, before the client
        // returns true.
        try { player.func_71008_a(stack, 72000); } catch (Throwable ignored) {}
        if (world.field_72995_K) return true;
        if (StaffWinterIceLockHelper.isFrozen(player)) return true;
        // A 4-tick window in which a starting swing is not treated as a left click, since using an
        // item also animates the arm.
        SUPPRESS_SWING_UNTIL.put(key(player), world.func_82737_E() + 4L);
        // Brings state up to date first, so a blizzard that expired this tick no longer blocks the
        // new cast below.
        tickWorld(world);

        if (isSneaking(player))
        {
            // Shift-right encases the player; castIceBlock handles its own cooldown and duplicate
            // checks.
            castIceBlock(world, player);
            return true;
        }

        String owner = key(player);
        if (BLIZZARDS.containsKey(owner))
        {
            dbg(player, "Blizzard blocked: active blizzard already exists");
            return true;
        }

        // Ray reaches 225 blocks; a miss here gives only a message, unlike the block-click path in
        // ForgeHandler.
        int[] target = findGroundTarget(world, player, BLIZZARD_RANGE);
        if (target == null)
        {
            dbg(player, "Blizzard not created: no target");
            msg(player, "§bBlizzard could not find a target block or entity.");
            return true;
        }

        // Registered before durability and the client packet, so a failure in either still leaves
        // the blizzard active; pulse damage is current weapon damage times the blizzard multiplier
        // applied in Blizzard's constructor.
        BLIZZARDS.put(owner, new Blizzard(world, owner, target[0], target[1], target[2], blizzardDurationTicks, weaponDamage(stack, player, null), stack));
        try
        {
            // A blizzard costs 5 durability.
            stack.func_77972_a(5, player);
            StaffBlizzardNet.send(world, target[0], target[1], target[2], blizzardDurationTicks);
            dbg(player, "Blizzard packet sent at " + target[0] + "," + target[1] + "," + target[2]);
        }
        catch (Throwable t)
        {
            dbg(player, "Blizzard packet failed: " + t.getClass().getName());
        }
        // Sound and burst are centred on the top face of the target block, half a block in on x
        // and z.
        play(world, target[0] + 0.5D, target[1] + 1.0D, target[2] + 0.5D, "ambient.weather.thunder", 0.55F, 1.8F);
        spawnParticleFar(world, "snowshovel", target[0] + 0.5D, target[1] + 1.0D, target[2] + 0.5D, 80, 2.5, 2.0, 2.5, 0.08);
        return true;
    }

    public void onProjectileAttack(ItemStack stack, LivingAttackEvent event)
    {
    }

    private static void launchProjectile(ItemStack stack, EntityPlayer player)
    {
        World world = player.field_70170_p;
        // Repeats the client and sneaking checks so callers other than onLeftClick get the same
        // rules.
        if (world == null || world.field_72995_K || isSneaking(player)) return; // shift-left is cone only, never projectile

        long now = world.func_82737_E();
        String owner = key(player);
        Long last = LAST_PROJECTILE.get(owner);
        // Cooldown of 6 ticks: after a bolt at time 100, bolts at 101 to 105 are refused and one
        // at 106 is allowed.
        if (last != null && now - last.longValue() < 6L)
        {
            dbg(player, "Projectile blocked cooldown");
            return;
        }
        // The cooldown starts as soon as the bolt is accepted, before it is built.
        LAST_PROJECTILE.put(owner, Long.valueOf(now));

        // look returns a unit vector, so the bolt starts one block ahead of the eye (0.15 below
        // it) and 2.2 is its speed in blocks per tick.
        double[] dir = look(player);
        ProjectileInfo info = new ProjectileInfo();
        info.id = nextProjectileId(world);
        info.world = world;
        info.dim = dimension(world);
        info.owner = owner;
        info.ownerName = player.func_70005_c_();
        info.x = player.field_70165_t + dir[0] * 1.00D;
        info.y = player.field_70163_u + player.func_70047_e() - 0.15D + dir[1] * 1.00D;
        info.z = player.field_70161_v + dir[2] * 1.00D;
        info.sx = info.x; info.sy = info.y; info.sz = info.z;
        info.vx = dir[0] * 2.20D;
        info.vy = dir[1] * 2.20D;
        info.vz = dir[2] * 2.20D;
        info.remaining = PROJECTILE_RANGE;
        info.stack = stack;
        // Bolt damage comes from AWAbilityDamageRuntimeFix rather than weaponDamage; impact uses
        // this stored value unchanged.
        info.damage = AWAbilityDamageRuntimeFix.staffWinterProjectileDamage(stack, player, null);

        PROJECTILES.put(Integer.valueOf(info.id), info);
        // Each bolt costs 1 durability.
        stack.func_77972_a(1, player);
        dbg(player, "Projectile launched manual id=" + info.id + " damage=" + info.damage + " range=" + PROJECTILE_RANGE);
        play(world, info.x, info.y, info.z, "random.bow", 0.55F, 1.55F);
    }

    private static int nextProjectileId(World world)
    {
        // Id from world time and current bolt count, masked to a non-negative int: at time 1000
        // with 2 live bolts it is 31000 + 34 = 31034.
        return (int) (((world.func_82737_E() * 31L) + PROJECTILES.size() * 17L) & 0x7fffffffL);
    }

    private static void cone(ItemStack stack, EntityPlayer player, EntityLivingBase primary)
    {
        World world = player.field_70170_p;
        if (world == null || world.field_72995_K) return;
        long now = world.func_82737_E();
        String owner = key(player);
        Long last = LAST_CONE.get(owner);
        // One cone per player per world time, since onAttack and the swing detector can both call
        // here for one click.
        if (last != null && last.longValue() == now) return;
        LAST_CONE.put(owner, Long.valueOf(now));
        // Damage is weapon damage times the cone multiplier; it is the same for every target hit.
        float damage = weaponDamage(stack, player, null) * AWAbilityDamageConfig.multStaffOfWinterConeOfFrost();
        Vec3 look = player.func_70040_Z();
        double lx = look.field_72450_a, ly = look.field_72448_b, lz = look.field_72449_c;
        double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
        if (len < 0.001D) return;
        lx /= len; ly /= len; lz /= len;
        // Hits reach one block beyond the configured range: with the default 7, entities up to 8
        // blocks away count.
        double range = coneRange + 1.0D;
        AxisAlignedBB box = player.field_70121_D.func_72314_b(range, range, range);
        List<?> list = world.func_72872_a(EntityLivingBase.class, box);
        for (Object o : list)
        {
            if (!(o instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            // The wielder, dead entities and the wielder's own tamed pets are never hit.
            if (e == player || e.field_70128_L || isPetOf(e, player)) continue;
            double dx = e.field_70165_t - player.field_70165_t;
            // Measured from the target's mid-height to three quarters of the player's eye height,
            // so a target slightly below eye level still lines up with a level look.
            double dy = (e.field_70163_u + e.field_70131_O * 0.5D) - (player.field_70163_u + player.func_70047_e() * 0.75D);
            double dz = e.field_70161_v - player.field_70161_v;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist > range || dist < 0.001D) continue;
            double dot = (dx / dist) * lx + (dy / dist) * ly + (dz / dist) * lz;
            // A dot product of at least 0.5 keeps targets within 60 degrees of the look direction,
            // a 120-degree cone.
            if (dot < 0.50D) continue;
            damageNoKnock(player, e, damage, false);
            // Each hit sets slow sources 1 and 2, so a cone alone gives at least two live sources
            // and slowness amplifier 1.
            applySlow(e, new int[] {1,2}, world.func_82737_E());
        }
        // The 3 durability is charged even when nothing is hit.
        stack.func_77972_a(3, player);
        spawnCone(world, player);
    }

    private static int[] findGroundTarget(World world, EntityPlayer player, double range)
    {
        Vec3 look = player.func_70040_Z();
        double dx = look.field_72450_a, dy = look.field_72448_b, dz = look.field_72449_c;
        double len = Math.sqrt(dx*dx + dy*dy + dz*dz);
        // A zero look vector gives no target.
        if (len < 0.001D) return null;
        dx /= len; dy /= len; dz /= len;
        double ox = player.field_70165_t;
        double oy = player.field_70163_u + player.func_70047_e();
        double oz = player.field_70161_v;
        // Sentinel values so the first sample counts as a new cell.
        int lastX = 999999, lastY = 999999, lastZ = 999999;
        // Samples the look ray from 0.7 blocks out in 0.15 steps, about 1496 samples for range
        // 225; each block cell is looked up once, but entities are searched at every sample.
        for (double step = 0.7D; step <= range; step += 0.15D)
        {
            double x = ox + dx * step;
            double y = oy + dy * step;
            double z = oz + dz * step;

            int bx = floor(x);
            int by = floor(y);
            int bz = floor(z);
            if (bx != lastX || by != lastY || bz != lastZ)
            {
                lastX = bx; lastY = by; lastZ = bz;
                Block block = world.func_147439_a(bx, by, bz);
                // The first non-air block wins, liquids included; at the same sample a block is
                // checked before entities.
                if (block != null && block != Blocks.field_150350_a)
                {
                    dbg(player, "Blizzard target block at " + bx + "," + by + "," + bz + " d=" + (int)step);
                    return new int[] { bx, by, bz };
                }
            }

            // A 0.9-block cube around the sample point catches living entities near the ray; the
            // first acceptable one becomes the target.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - 0.45D, y - 0.45D, z - 0.45D, x + 0.45D, y + 0.45D, z + 0.45D);
            List<?> list = world.func_72872_a(EntityLivingBase.class, box);
            for (Object o : list)
            {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase e = (EntityLivingBase) o;
                if (e == player || e.field_70128_L || isPetOf(e, player)) continue;
                int ex = floor(e.field_70165_t);
                // Feet cell taken 0.05 below the entity's position, so a mob standing at y = 64.0
                // yields block 63 under it.
                int ey = floor(e.field_70163_u - 0.05D);
                int ez = floor(e.field_70161_v);
                dbg(player, "Blizzard target entity at " + ex + "," + ey + "," + ez + " d=" + (int)step);
                return new int[] { ex, ey, ez };
            }
        }
        dbg(player, "Blizzard failed: no entity/block in 150 block ray");
        return null;
    }

    private static void castIceBlock(World world, EntityPlayer player)
    {
        String owner = key(player);
        long now = world.func_82737_E();
        Long cd = ICE_CD.get(owner);
        // Remaining cooldown rounds up to whole seconds: 41 ticks left shows 3 seconds.
        if (cd != null && cd.longValue() > now)
        {
            int sec = (int) Math.ceil((cd.longValue() - now) / 20.0D);
            msg(player, "§bIce Block is on cooldown for " + sec + " seconds.");
            return;
        }
        // A player already enclosed cannot start a second enclosure.
        if (ICE.containsKey(owner)) return;
        int px = floor(player.field_70165_t);
        int pz = floor(player.field_70161_v);

        /*
         * When the player is falling and clearly above the block floor,
         * the enclosure is placed one block lower.
         */
        int py = floor(player.field_70163_u);
        double footerY = player.field_70163_u;
        double floorY = py;
        // All three must hold: falling faster than 0.08 per tick, not on the ground, and feet more
        // than 0.18 above the block floor; feet at y = 70.5 while falling then give py = 69 rather
        // than 70.
        boolean airborne = player.field_70181_x < -0.08D
                && !player.field_70122_E && (footerY - floorY) > 0.18D;
        if (airborne) py -= 1;

        ArrayList<int[]> blocks = new ArrayList<int[]>();
        // This builds a 2x2x2 cube, filling only the cells that are air.
        for (int x = px; x < px + 2; x++)
            for (int y = py; y < py + 2; y++)
                for (int z = pz; z < pz + 2; z++)
                {
                    // Only air cells become ice and only those are recorded, so clearIce and the
                    // break handler touch no block that was already there.
                    if (!world.func_147437_c(x, y, z)) continue;
                    world.func_147465_d(x, y, z, Blocks.field_150432_aD, 0, 3);
                    blocks.add(new int[]{x,y,z});
                }

        // The shared corner of the four columns at px + 1, pz + 1 is the centre of the 2x2
        // footprint; the player stands 0.1 above its floor.
        double tx = px + 1.0D;
        double ty = py + 0.10D;
        double tz = pz + 1.0D;
        // Falls back to a plain position set if the updating teleport throws.
        try { player.func_70634_a(tx,ty,tz); } catch (Throwable t) { player.func_70107_b(tx,ty,tz); }
        // Harmful potion effects are stripped on entry and again every tick by tickIce.
        clearBad(player);
        // IceState's constructor records the player's health at this moment as the floor kept
        // during stasis.
        ICE.put(owner, new IceState(world, owner, player, blocks, tx, ty, tz, iceDurationTicks));
        play(world, tx, ty + 1.0D, tz, "random.glass", 1.0F, 0.65F);
    }

    private static void tickWorld(World world)
    {
        if (world == null || world.field_72995_K) return;
        long now = world.func_82737_E();
        int dim = dimension(world);
        Long last = LAST_WORLD_TICK.get(dim);
        // Once per dimension per world time: a second caller in the same tick returns here.
        if (last != null && last.longValue() == now) return;
        LAST_WORLD_TICK.put(dim, Long.valueOf(now));
        // Bolts move first, then blizzards pulse and enclosures update; slows are checked last so
        // those applied by this tick's hits are counted.
        tickProjectiles(world, now);
        tickBlizzards(world, now);
        tickIce(world, now);
        tickSlows(now);
    }

    private static void tickProjectiles(World world, long now)
    {
        Iterator<Map.Entry<Integer, ProjectileInfo>> it = PROJECTILES.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Integer, ProjectileInfo> entry = it.next();
            ProjectileInfo p = entry.getValue();
            // Bolts of another world wait for that world's tick; a bolt with a null world would be
            // processed by whichever world ticks.
            if (p.world != null && (p.world != world || p.dim != dimension(world))) continue;

            // The owner must be a player in this world; otherwise the bolt is dropped with no
            // impact effects.
            EntityPlayer player = findPlayer(world, p.ownerName != null ? p.ownerName : p.owner);
            if (player == null)
            {
                it.remove();
                continue;
            }

            double lastX = p.x, lastY = p.y, lastZ = p.z;
            p.x += p.vx;
            p.y += p.vy;
            p.z += p.vz;
            p.ticks++;
            // Each step spends its length from the remaining range; see PROJECTILE_RANGE for the
            // resulting lifetime.
            p.remaining -= Math.sqrt(p.vx * p.vx + p.vy * p.vy + p.vz * p.vz);

            spawnIceBall(world, p.x, p.y, p.z, p.ticks);
            // Each step sends both the server particle packet and a StaffProjectileNet update
            // carrying the step count.
            try { StaffProjectileNet.send(world, p.x, p.y, p.z, p.ticks); } catch (Throwable ignored) {}

            int bx = floor(p.x), by = floor(p.y), bz = floor(p.z);
            Block block = world.func_147439_a(bx, by, bz);
            // A solid block at the new position ends the bolt before any entity check, so an
            // entity behind the block is not hit this step.
            if (isProjectileSolidBlock(world, block, bx, by, bz))
            {
                dbg(player, "Projectile hit block at " + bx + "," + by + "," + bz);
                impact(world, p, p.x, p.y, p.z, null);
                it.remove();
                continue;
            }

            // The search box spans the whole move from the previous to the new position plus 0.5
            // on each side, so a bolt covering 2.2 blocks per tick does not pass over a small
            // entity between samples.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(Math.min(lastX,p.x)-0.5, Math.min(lastY,p.y)-0.5, Math.min(lastZ,p.z)-0.5,
                    Math.max(lastX,p.x)+0.5, Math.max(lastY,p.y)+0.5, Math.max(lastZ,p.z)+0.5);
            List<?> list = world.func_72872_a(EntityLivingBase.class, box);
            boolean hit = false;
            for (Object o : list)
            {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase e = (EntityLivingBase) o;
                if (e == player || e.field_70128_L || isPetOf(e, player)) continue;
                float damage = p.damage;
                dbg(player, "Projectile hit entity id=" + e.func_145782_y() + " for " + damage);
                damageNoKnock(player, e, damage, false);
                // A bolt hit sets slow source 0, giving slowness amplifier 0 on a target with no
                // other live sources.
                applySlow(e, new int[] {0}, now);
                impact(world, p, e.field_70165_t, e.field_70163_u + e.field_70131_O * 0.5D, e.field_70161_v, e);
                hit = true;
                // Only the first acceptable entity in the list is hit; the bolt then ends.
                break;
            }

            // A bolt whose range reaches zero is removed after its last step, which still checked
            // blocks and entities.
            if (hit || p.remaining <= 0.0D) it.remove();
        }
    }

    private static void impact(World world, ProjectileInfo p, double x, double y, double z, EntityLivingBase target)
    {
        // Snow and cloud bursts plus a glass sound at the impact point; the entity argument is not
        // used by the effects.
        spawnParticle(world, "snowshovel", x, y, z, 35, 0.50D, 0.50D, 0.50D, 0.08D);
        spawnParticle(world, "cloud", x, y, z, 12, 0.25D, 0.25D, 0.25D, 0.05D);
        play(world, x, y, z, "random.glass", 0.8F, 1.4F);
        killVisual(world, p);
    }

    private static void killVisual(World world, ProjectileInfo p)
    {
    }

    private static void spawnIceBall(World world, double x, double y, double z, int tick)
    {
        // Spinning ring of six particles around the center, plus one cloud puff.
        double phase = tick * 1.70D;
        // The ring angle advances 1.7 radians per tick with radius 0.18; even-indexed particles
        // sit 0.1 higher and odd ones 0.1 lower.
        for (int i = 0; i < 6; i++)
        {
            double a = phase + i * Math.PI * 2.0D / 6.0D;
            double yy = (i % 2 == 0) ? 0.10D : -0.10D;
            spawnParticleFar(world, "snowshovel", x + Math.cos(a) * 0.18D, y + Math.sin(a * 1.37D) * 0.18D + yy,
                    z + Math.sin(a) * 0.18D, 1, 0.015D, 0.015D, 0.015D, 0.0D);
        }
        spawnParticleFar(world, "cloud", x, y, z, 1, 0.035D, 0.035D, 0.035D, 0.0D);
    }

    private static void tickBlizzards(World world, long now)
    {
        Iterator<Map.Entry<String, Blizzard>> it = BLIZZARDS.entrySet().iterator();
        while (it.hasNext())
        {
            Blizzard b = it.next().getValue();
            // A blizzard ages only during its own world's tick.
            if (b.world != world) continue;
            // Decremented before the check, so a 160-tick blizzard is removed on the tick its
            // counter reaches 0, after 159 active ticks.
            b.ticks--;
            if (b.ticks <= 0)
            {
                it.remove();
                continue;
            }
            // The client packet is resent every 40 remaining ticks: for the default duration at
            // 120, 80 and 40.
            if (b.ticks % 40 == 0)
            {
                try { StaffBlizzardNet.send(world, b.x, b.y, b.z, b.ticks); } catch (Throwable ignored) {}
            }
            Random r = world.field_73012_v;
            // 24 snow particles per tick, spread 9 blocks wide around the block centre and from 3
            // below to 8 above the block.
            for (int i = 0; i < 24; i++)
            {
                spawnParticleFar(world, "snowshovel", b.x + 0.5D + (r.nextDouble() - 0.5D) * 9.0D, b.y - 3.0D + r.nextDouble() * 11.0D, b.z + 0.5D + (r.nextDouble() - 0.5D) * 9.0D, 1, 0.12D, 0.35D, 0.12D, 0.02D);
            }
            // Damage pulses when remaining ticks are a multiple of 10, 15 pulses for the default
            // 160; an absent owner ends the blizzard at the next pulse.
            if (b.ticks % 10 == 0)
            {
                EntityPlayer owner = findPlayer(world, b.owner);
                if (owner == null)
                {
                    it.remove();
                    continue;
                }
                // The hit box runs 4 before to 5 after the block on x and z, 9 wide like the
                // particle spread, and 3 below to 8 above it.
                AxisAlignedBB box = AxisAlignedBB.func_72330_a(b.x-4.0D,b.y-3.0D,b.z-4.0D,b.x+5.0D,b.y+8.0D,b.z+5.0D);
                List<?> list = world.func_72872_a(EntityLivingBase.class, box);
                for (Object o : list)
                {
                    if (!(o instanceof EntityLivingBase)) continue;
                    EntityLivingBase e = (EntityLivingBase) o;
                    if (e == owner || e.field_70128_L || isPetOf(e, owner)) continue;
                    // Each pulse damages with the magic flag set; the per-entity hit count then
                    // adds slow source 3 on the first pulse and source 4 on the fifth.
                    damageNoKnock(owner, e, b.damage, true);
                    Integer old = b.hits.get(Integer.valueOf(e.func_145782_y()));
                    int count = old == null ? 1 : old.intValue() + 1;
                    b.hits.put(Integer.valueOf(e.func_145782_y()), Integer.valueOf(count));
                    if (count == 1) applySlow(e, new int[] {3}, now);
                    if (count == 5) applySlow(e, new int[] {4}, now);
                }
            }
        }
    }

    private static void tickIce(World world, long now)
    {
        Iterator<Map.Entry<String, IceState>> it = ICE.entrySet().iterator();
        while (it.hasNext())
        {
            IceState st = it.next().getValue();
            if (st.world != world) continue;

            EntityPlayer p = findPlayer(world, st.key);
            // The enclosure ends with a cooldown if the owner is missing, dead, or in another
            // dimension than at cast time.
            if (p == null || p.field_70128_L || p.field_71093_bK != st.dim)
            {
                clearIce(st, true);
                it.remove();
                continue;
            }

            // The reference is refreshed each tick because clearIce and the lock helper work on
            // st.player.
            st.player = p;

            /*
             * Keep the player locked while any of the placed ice blocks remains;
             * once all of them are gone, release the player.
             */
            int aliveBlocks = 0;
            for (int[] b : st.blocks)
            {
                if (world.func_147439_a(b[0], b[1], b[2]) == Blocks.field_150432_aD) aliveBlocks++;
            }
            if (aliveBlocks == 0)
            {
                clearIce(st, true);
                it.remove();
                continue;
            }
            // Duration counts down only while some recorded ice remains; the default 100 ticks end
            // stasis after 5 seconds and start the cooldown.
            st.ticks--;
            if (st.ticks <= 0)
            {
                clearIce(st, true);
                it.remove();
                continue;
            }

            // Harmful effects applied during stasis are removed again each tick.
            clearBad(p);
            try
            {
                p.field_70145_X = false;
            }
            catch (Throwable ignored) {}

            /* Allow healing to go up, but prevent frozen damage from reducing HP. */
            try
            {
                float hp = p.func_110143_aJ();
                if (hp < st.health) p.func_70606_j(st.health);
                else if (hp > st.health) st.health = hp;
            }
            catch (Throwable ignored) {}
            // Motion and fall distance are zeroed before the lock helper pins the player to the
            // enclosure centre, so no momentum or fall distance builds up while frozen.
            p.field_70159_w = 0.0D;
            p.field_70181_x = 0.0D;
            p.field_70179_y = 0.0D;
            p.field_70143_R = 0.0F;
            // The potion at index 11 is also reapplied every tick with amplifier 4 for 5 ticks, so
            // it lapses shortly after the enclosure ends.
            StaffWinterIceLockHelper.lockPlayer(p, st.x, st.y, st.z);
            ((EntityLivingBase)p).func_70690_d(new PotionEffect(Potion.field_76425_a[11].field_76415_H, 5, 4));
        }
    }

    private static void tickSlows(long now)
    {
        // Removals are collected and done after the loop, since removing from SLOWS while
        // iterating its entry set would throw.
        ArrayList<EntityLivingBase> remove = new ArrayList<EntityLivingBase>();
        for (Map.Entry<EntityLivingBase, SlowState> e : SLOWS.entrySet())
        {
            EntityLivingBase el = e.getKey();
            SlowState s = e.getValue();
            // Dead entities leave the map without further changes to their effects.
            if (el == null || el.field_70128_L)
            {
                remove.add(el);
                continue;
            }
            // Amplifier is the number of unexpired sources minus one: three live sources give
            // amplifier 2.
            int active = 0;
            for (int i = 0; i < 5; i++)
                if (s.expire[i] > now) active++;
            if (active <= 0)
            {
                // Once every source has expired, slowness is removed outright, including slowness
                // from any other origin.
                try { el.func_82170_o(Potion.field_76421_d.field_76415_H); } catch (Throwable ignored) {}
                remove.add(el);
                continue;
            }
            // Reapplied for 25 ticks on each tick, so the effect outlasts tickWorld's runs by
            // about a second at most once they stop.
            el.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, 25, active - 1));
        }
        for (EntityLivingBase el : remove) SLOWS.remove(el);
    }

    private static void applySlow(EntityLivingBase e, int[] ids, long now)
    {
        SlowState s = SLOWS.get(e);
        if (s == null)
        {
            s = new SlowState();
            SLOWS.put(e, s);
        }
        for (int id : ids)
            if (id >= 0 && id < 5) s.expire[id] = now + SLOW_TICKS;
        // Every still-live source is pushed to now + 80, so any new hit refreshes all stacks: a
        // target with sources 0 and 3 hit by source 1 ends with three sources, each lasting 4 more
        // seconds.
        for (int i = 0; i < 5; i++) if (s.expire[i] > now) s.expire[i] = now + SLOW_TICKS;
        int active = 0;
        for (int i = 0; i < 5; i++)
            if (s.expire[i] > now) active++;
        // Applied at once for 85 ticks with amplifier active - 1, without waiting for the next
        // tickSlows.
        if (active > 0)
            e.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, 85, active - 1));
    }

    /**
     * Treats the start of a new arm swing as a left click: cone when sneaking,
     * otherwise a projectile unless a melee target is in reach.
     */
    private static void detectLeftClickAir(ItemStack stack, EntityPlayer player)
    {
        // Client worlds and frozen players return before the swing state is stored.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (StaffWinterIceLockHelper.isFrozen(player)) return;
        boolean swinging = isSwinging(player);
        String owner = key(player);
        boolean wasSwing = Boolean.TRUE.equals(WAS_SWINGING.get(owner));
        // Acts only on the tick a swing starts (false on the last call, true now), so a swing
        // lasting several ticks triggers once.
        if (swinging && !wasSwing)
        {
            Long suppressed = SUPPRESS_SWING_UNTIL.get(owner);
            // Swings starting at or before the suppression time are ignored: a right click at time
            // 200 stores 204, so swings starting at 200 through 204 do nothing.
            if (suppressed != null && suppressed.longValue() >= player.field_70170_p.func_82737_E())
            {
                // Right-click/air-use animation recently fired; do not interpret as left-click.
            }
            else if (isSneaking(player))
            {
                // Shift-left-click is cone-only.
                dbg(player, "Cone input: shift-left swing");
                cone(stack, player, null);
            }
            else
            {
                // A living target within 5 blocks and about 23 degrees of the look direction
                // counts as melee.
                EntityLivingBase melee = findMeleeLookTarget(player, 5.0D);
                if (melee != null)
                {
                    // Melee intent: do not launch a projectile.
                    dbg(player, "Projectile suppressed: melee target in reach");
                    // A melee target gets slow source 0 instead of a bolt.
                    applySlow(melee, new int[] {0}, player.field_70170_p.func_82737_E());
                }
                else
                {
                    dbg(player, "Projectile input: normal-left swing");
                    launchProjectile(stack, player);
                }
            }
        }
        // Stored after the frozen check on every call, so the next call can compare against it.
        WAS_SWINGING.put(owner, Boolean.valueOf(swinging));
    }

    private static boolean isSwinging(EntityPlayer player)
    {
        try
        {
            // Tries two field names on the player's superclass, then on EntityLivingBase; a field
            // missing or not readable as a boolean moves on to the next attempt.
            Field f = player.getClass().getSuperclass().getDeclaredField("field_82175_bq");
            f.setAccessible(true);
            return f.getBoolean(player);
        }
        catch (Throwable ignored) {}
        try
        {
            Field f = player.getClass().getSuperclass().getDeclaredField("field_110158_av");
            f.setAccessible(true);
            return f.getBoolean(player);
        }
        catch (Throwable ignored) {}
        try
        {
            Field f = EntityLivingBase.class.getDeclaredField("field_82175_bq");
            f.setAccessible(true);
            return f.getBoolean(player);
        }
        catch (Throwable ignored) {}
        try
        {
            Field f = EntityLivingBase.class.getDeclaredField("field_110158_av");
            f.setAccessible(true);
            return f.getBoolean(player);
        }
        catch (Throwable ignored) {}
        // False when none of the four lookups succeeds.
        return false;
    }

    private static void frostTrail(World world, EntityPlayer player)
    {
        if (StaffWinterIceLockHelper.isFrozen(player)) return;
        // Only even player ticks produce particles.
        if ((player.field_70173_aa & 1) != 0) return; // lower frequency

        // Each even tick spawns two particles at one random point in a 0.7-wide box from 0.4 to
        // 1.2 above the feet; ticks divisible by 4 add one more there.
        Random r = world.field_73012_v;

        // Frost particles around the wielder while held.
        double x = player.field_70165_t + (r.nextDouble() - 0.5D) * 0.70D;
        double y = player.field_70163_u + 0.40D + r.nextDouble() * 0.80D;
        double z = player.field_70161_v + (r.nextDouble() - 0.5D) * 0.70D;
        spawnParticle(world, "snowshovel", x, y, z, 2, 0.08D, 0.08D, 0.08D, 0.01D);
        if ((player.field_70173_aa & 3) == 0) spawnParticle(world, "snowshovel", x, y, z, 1, 0.04D, 0.04D, 0.04D, 0.02D);
    }

    private static void frostWalk(World world, EntityPlayer player)
    {
        // Works on the layer one block below the feet.
        int cx = floor(player.field_70165_t);
        int cy = floor(player.field_70163_u - 1.0D);
        int cz = floor(player.field_70161_v);
        int r = 2;
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++)
            {
                double dx = (x + 0.5D - player.field_70165_t);
                double dz = (z + 0.5D - player.field_70161_v);
                // Cells count when their centre lies within 2 blocks horizontally of the player;
                // only still or flowing water there becomes ice.
                if (dx*dx + dz*dz > r*r) continue;
                Block b = world.func_147439_a(x, cy, z);
                if (b == Blocks.field_150355_j || b == Blocks.field_150358_i)
                    world.func_147465_d(x, cy, z, Blocks.field_150432_aD, 0, 3);
            }
    }

    private static EntityLivingBase findMeleeLookTarget(EntityPlayer player, double range)
    {
        try
        {
            World world = player.field_70170_p;
            Vec3 look = player.func_70040_Z();
            double dx = look.field_72450_a, dy = look.field_72448_b, dz = look.field_72449_c;
            // A zero look vector gives no target.
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.001D) return null;
            dx /= len; dy /= len; dz /= len;
            double ox = player.field_70165_t, oy = player.field_70163_u + player.func_70047_e(), oz = player.field_70161_v;
            AxisAlignedBB box = player.field_70121_D.func_72314_b(range, range, range);
            List<?> list = world.func_72872_a(EntityLivingBase.class, box);
            EntityLivingBase best = null;
            // Starts one past the range so any entity within range can become the best.
            double bestDist = range + 1.0D;
            for (Object obj : list)
            {
                if (!(obj instanceof EntityLivingBase)) continue;
                EntityLivingBase e = (EntityLivingBase)obj;
                if (e == player || e.field_70128_L || isPetOf(e, player)) continue;
                double ex = e.field_70165_t - ox;
                double ey = (e.field_70163_u + e.field_70131_O * 0.5D) - oy;
                double ez = e.field_70161_v - oz;
                double dist = Math.sqrt(ex * ex + ey * ey + ez * ez);
                if (dist > range || dist < 0.001D) continue;
                // Dot at least 0.92 keeps targets within about 23 degrees of the look; among those
                // the nearest to the eye wins, and any exception gives null.
                if ((ex / dist) * dx + (ey / dist) * dy + (ez / dist) * dz < 0.92D) continue;
                if (dist < bestDist)
                {
                    bestDist = dist;
                    best = e;
                }
            }
            return best;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    private static void spawnCone(World world, EntityPlayer player)
    {
        Vec3 look = player.func_70040_Z();
        double lx = look.field_72450_a, ly = look.field_72448_b, lz = look.field_72449_c;
        double len = Math.sqrt(lx*lx + ly*ly + lz*lz);
        if (len < 0.001D) return;
        lx /= len; ly /= len; lz /= len;
        double ox = player.field_70165_t, oy = player.field_70163_u + player.func_70047_e() - 0.10D, oz = player.field_70161_v;
        // Builds a frame around the look vector: right is look cross world up, up is right cross
        // look.
        double wx = 0.0D, wy = 1.0D, wz = 0.0D;
        double rx = ly*wz - lz*wy, ry = lz*wx - lx*wz, rz = lx*wy - ly*wx;
        double rlen = Math.sqrt(rx*rx + ry*ry + rz*rz);
        // Looking almost straight up or down makes the cross product vanish, so right falls back
        // to +x.
        if (rlen < 0.01D) { rx = 1.0D; ry = 0.0D; rz = 0.0D; }
        else { rx /= rlen; ry /= rlen; rz /= rlen; }
        double ux = ry*lz - rz*ly, uy = rz*lx - rx*lz, uz = rx*ly - ry*lx;
        double ulen = Math.sqrt(ux*ux + uy*uy + uz*uz);
        if (ulen > 0.001D) { ux /= ulen; uy /= ulen; uz /= ulen; }
        // Rings every 0.35 blocks from 0.7 to the cone range, radius 0.58 times the distance
        // (about 30 degrees half-angle).
        for (double t = 0.70D; t <= coneRange; t += 0.35D)
        {
            double radius = t * 0.58D;
            for (int i = 0; i < 8; i++)
            {
                // Adding t rotates each ring, so consecutive rings twist; points 0 and 4 of each
                // ring also get a cloud.
                double a = Math.PI * 2.0D * i / 8.0D + t;
                double px = ox + lx * t + (Math.cos(a) * rx + Math.sin(a) * ux) * radius;
                double py = oy + ly * t + (Math.cos(a) * ry + Math.sin(a) * uy) * radius;
                double pz = oz + lz * t + (Math.cos(a) * rz + Math.sin(a) * uz) * radius;
                spawnParticle(world, "snowshovel", px, py, pz, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                if ((i & 3) == 0) spawnParticle(world, "cloud", px, py, pz, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }
    }

    private static double[] look(EntityPlayer player)
    {
        // Converts yaw and pitch in degrees to a unit direction: yaw 0, pitch 0 gives (0, 0, 1)
        // and pitch 90 gives (0, -1, 0).
        double yaw = Math.toRadians(player.field_70177_z);
        double pitch = Math.toRadians(player.field_70125_A);
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(pitch);
        double z = Math.cos(yaw) * Math.cos(pitch);
        return new double[] {x,y,z};
    }

    private static float weaponDamage(ItemStack stack, EntityPlayer player, EntityLivingBase target)
    {
        // Damage is what AshbringerBehavior.currentDamage returns for this stack and player with
        // DEF.damage as the base.
        return AshbringerBehavior.currentDamage(stack, player, DEF.damage);
    }

    private static boolean isProjectileSolidBlock(World world, Block block, int x, int y, int z)
    {
        try
        {
            // Air, still and flowing water, and still and flowing lava let a bolt pass.
            if (block == null || block == Blocks.field_150350_a) return false;
            if (block == Blocks.field_150355_j || block == Blocks.field_150358_i) return false;
            if (block == Blocks.field_150353_l || block == Blocks.field_150356_k) return false;
        }
        catch (Throwable ignored) {}

        try
        {
            // Any block whose lowercase class name contains vine, tallgrass, plant, water, lava or
            // liquid also lets a bolt pass.
            String cn = String.valueOf(block.getClass().getName()).toLowerCase();
            if (cn.indexOf("vine") >= 0 || cn.indexOf("tallgrass") >= 0 || cn.indexOf("plant") >= 0
                    || cn.indexOf("water") >= 0 || cn.indexOf("lava") >= 0 || cn.indexOf("liquid") >= 0) return false;
        }
        catch (Throwable ignored) {}

        try
        {
            // A null collision box at this position lets the bolt pass; if the reflective call
            // throws, this check is skipped.
            Object box = block.getClass().getMethod("func_149668_a", World.class, int.class, int.class, int.class)
                    .invoke(block, world, Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(z));
            if (box == null) return false;
        }
        catch (Throwable ignored) {}

        try
        {
            // An opaque cube is solid.
            Object has = block.getClass().getMethod("func_149662_c").invoke(block);
            if (has instanceof Boolean && ((Boolean)has).booleanValue()) return true;
        }
        catch (Throwable ignored) {}

        try
        {
            block.getClass().getMethod("func_149686_d").invoke(block);
        }
        catch (Throwable ignored) {}

        // Anything not let through above counts as solid.
        return true;
    }

    private static void damageNoKnock(EntityPlayer player, EntityLivingBase target, float damage, boolean magic)
    {
        // All staff damage goes through StaffWinterRegularDamageHelper; in this class the magic
        // flag is true only for blizzard pulses.
        StaffWinterRegularDamageHelper.damage(player, target, damage, magic);
    }

    private static void clearBad(EntityLivingBase e)
    {
        try
        {
            for (Potion p : Potion.field_76425_a)
            {
                // Removes each active effect flagged as bad; beneficial effects stay.
                if (p != null && p.func_76398_f() && e.func_70644_a(p)) e.func_82170_o(p.field_76415_H);
            }
        } catch (Throwable ignored) {}
    }

    private static boolean isPetOf(EntityLivingBase e, EntityPlayer player)
    {
        try
        {
            // Only a tamed EntityTameable owned by this exact player is excluded; other players'
            // pets are hit like any mob.
            if (e instanceof EntityTameable && ((EntityTameable)e).func_70909_n())
                return ((EntityTameable)e).func_70902_q() == player;
        } catch (Throwable ignored) {}
        return false;
    }

    private static boolean isSneaking(EntityPlayer player)
    {
        try { return player.func_70093_af(); } catch (Throwable t) { return false; }
    }

    private static int floor(double d) { return MathHelper.func_76128_c(d); }
    private static String key(EntityPlayer player)
    {
        // The player name keys every per-player map; if reading it throws, the entity id as text
        // is used.
        try { return player.func_70005_c_(); } catch (Throwable t) { return String.valueOf(player.func_145782_y()); }
    }

    private static void msg(EntityPlayer player, String msg) { StaffWinterMsgReflect.msg(player, msg); }

    private static void dbg(EntityPlayer player, String msg)
    {
        // Staff debug is disabled; keep call sites quiet.
    }

    private static void play(World world, double x, double y, double z, String sound, float vol, float pitch)
    {
        try { world.func_72908_a(x,y,z,sound,vol,pitch); } catch (Throwable ignored) {}
    }

    private static int dimension(World world)
    {
        // Dimension id, or 0 when it cannot be read.
        try { return world.field_73011_w.field_76574_g; } catch (Throwable t) { return 0; }
    }

    private static void spawnParticle(World world, String name, double x, double y, double z, int count, double sx, double sy, double sz, double speed)
    {
        try
        {
            // Does nothing outside a WorldServer.
            if (world instanceof WorldServer)
                ((WorldServer)world).func_147487_a(name, x, y, z, count, sx, sy, sz, speed);
        }
        catch (Throwable ignored) {}
    }

    /**
     * Sends the particle packet directly to each player in the same dimension within 225 blocks,
     * falling back to WorldServer particles if the direct send fails.
     */
    private static void spawnParticleFar(World world, String name, double x, double y, double z, int count, double sx, double sy, double sz, double speed)
    {
        try
        {
            if (!(world instanceof WorldServer)) return;
            // Position, spread and speed are narrowed to float for the packet.
            S2APacketParticles packet = new S2APacketParticles(name, (float)x, (float)y, (float)z, (float)sx, (float)sy, (float)sz, (float)speed, count);
            int dim = dimension(world);
            for (Object o : world.field_73010_i)
            {
                if (!(o instanceof EntityPlayer)) continue;
                EntityPlayer ep = (EntityPlayer)o;
                // Players in another dimension are skipped; if the dimension cannot be read, the
                // player is still considered.
                try { if (ep.field_71093_bK != dim) continue; } catch (Throwable ignored) {}
                double dx = ep.field_70165_t - x, dy = ep.field_70163_u - y, dz = ep.field_70161_v - z;
                // Squared distance is compared with 225 squared (50625), avoiding a square root.
                if (dx*dx + dy*dy + dz*dz > 225.0D * 225.0D) continue;
                try
                {
                    // Sends the packet through each player's connection by reflection.
                    Object conn = ep.getClass().getField("field_71135_a").get(ep);
                    conn.getClass().getMethod("func_147359_a", Class.forName("net.minecraft.network.Packet")).invoke(conn, packet);
                }
                catch (Throwable t)
                {
                    // If the direct send to one player fails, the world particle call runs
                    // instead, once per such player.
                    try { ((WorldServer)world).func_147487_a(name, x, y, z, count, sx, sy, sz, speed); } catch (Throwable ignored) {}
                }
            }
        }
        catch (Throwable t) { spawnParticle(world, name, x, y, z, count, sx, sy, sz, speed); }
    }

    private static void lockPlayerPosition(EntityPlayer player, double x, double y, double z)
    {
        try
        {
            float yaw = player.field_70177_z;
            float pitch = player.field_70125_A;
            // Motion is zeroed before and after moving, and current and previous coordinates are
            // set to the same point, so no interpolated movement remains between them.
            player.field_70145_X = false;
            player.field_70159_w = 0.0D; player.field_70181_x = 0.0D; player.field_70179_y = 0.0D;
            player.field_70143_R = 0.0F;
            player.func_70107_b(x,y,z);
            player.field_70165_t = x; player.field_70163_u = y; player.field_70161_v = z;
            player.field_70169_q = x; player.field_70167_r = y; player.field_70166_s = z;
            player.field_70159_w = 0.0D; player.field_70181_x = 0.0D; player.field_70179_y = 0.0D;
        } catch (Throwable ignored) {}
    }

    private static Entity findEntity(World world, int id)
    {
        try
        {
            // Negative ids and any exception give null; otherwise a linear scan of the loaded
            // entity list by id.
            if (id < 0) return null;
            Iterator<?> it = world.field_72996_f.iterator();
            while (it.hasNext())
            {
                Object obj = it.next();
                if (!(obj instanceof Entity)) continue;
                Entity e = (Entity) obj;
                if (e.func_145782_y() == id) return e;
            }
        }
        catch (Throwable ignored) {}
        return null;
    }

    private static EntityPlayer findPlayer(World world, String key)
    {
        try
        {
            Iterator<?> it = world.field_73010_i.iterator();
            while (it.hasNext())
            {
                Object obj = it.next();
                if (!(obj instanceof EntityPlayer)) continue;
                EntityPlayer p = (EntityPlayer) obj;
                // Compares by key, so only a player of this world with that name is found.
                if (key(p).equals(key)) return p;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static boolean isIceBlockCoord(int x, int y, int z)
    {
        Iterator<IceState> it = ICE.values().iterator();
        while (it.hasNext())
        {
            IceState st = it.next();
            // Scans the recorded cells of every active enclosure.
            for (int[] b : st.blocks)
                if (b[0] == x && b[1] == y && b[2] == z) return true;
        }
        return false;
    }

    private static boolean isStaffStack(ItemStack stack)
    {
        try
        {
            if (stack == null || stack.func_77973_b() == null) return false;
            String u = stack.func_77973_b().func_77658_a();
            // The staff is recognised by its unlocalized name containing StaffOfWinter.
            return u != null && u.indexOf("StaffOfWinter") >= 0;
        }
        catch (Throwable ignored) { return false; }
    }

    private static void clearIce(IceState st, boolean startCooldown)
    {
        try
        {
            // Only cells still holding ice are set to air, so a block placed after the ice was
            // broken stays.
            for (int[] b : st.blocks)
                if (st.world.func_147439_a(b[0], b[1], b[2]) == Blocks.field_150432_aD)
                    st.world.func_147465_d(b[0], b[1], b[2], Blocks.field_150350_a, 0, 3);
            // Collision is restored on the stored reference before the final lock call.
            if (st.player != null) st.player.field_70145_X = false;
            // The cooldown counts from the world time of release: 240 ticks, 12 seconds, by
            // default.
            if (startCooldown) ICE_CD.put(st.key, Long.valueOf(st.world.func_82737_E() + iceCooldownTicks));
            StaffWinterIceLockHelper.lockPlayer(st.player, st.x, st.y + 0.4D, st.z);
        }
        catch (Throwable ignored) {}
    }

    // Looked up by name through reflection from FMLHandler.
    static void access$1600(World world)
    {
        tickWorld(world);
    }

    /**
     * Mutable state of one bolt, advanced in place by tickProjectiles; launchProjectile fills a
     * blank instance, while the second constructor copies the start into the current position and
     * range into remaining.
     */
    private static class ProjectileInfo
    {
        int id;
        World world;
        String owner;
        String ownerName;
        ItemStack stack;
        double sx, sy, sz;
        double x, y, z;
        double vx, vy, vz;
        /**
         * Blocks of travel left; the bolt is removed once it reaches zero or below.
         */
        double remaining;
        float damage;
        int range;
        int ticks;
        int dim;
        int visualId;
        ProjectileInfo() {}
        ProjectileInfo(String owner, double sx, double sy, double sz, double vx, double vy, double vz, float damage, int range, int visualId)
        {
            this.owner = owner;
            this.ownerName = owner;
            this.sx = sx; this.sy = sy; this.sz = sz;
            this.x = sx; this.y = sy; this.z = sz;
            this.vx = vx; this.vy = vy; this.vz = vz;
            this.damage = damage;
            this.range = range;
            this.remaining = range;
            this.visualId = visualId;
        }
    }

    private static class SlowState
    {
        /**
         * Expiry world time per slow source: 0 for bolt hits and melee-intent swings, 1 and 2 for
         * the cone, 3 for the first blizzard pulse, 4 for the fifth.
         */
        long[] expire = new long[5];
    }

    private static class IceState
    {
        World world;
        String key;
        EntityPlayer player;
        ArrayList<int[]> blocks;
        double x,y,z;
        int ticks;
        int dim;
        /**
         * Health floor during stasis: tickIce raises it with healing and restores it after damage.
         */
        float health;
        IceState(World world, String key, EntityPlayer player, ArrayList<int[]> blocks, double x, double y, double z, int ticks)
        {
            this.world = world; this.key = key; this.player = player; this.blocks = blocks; this.x = x; this.y = y; this.z = z; this.ticks = ticks;
            // Dimension at cast time; tickIce ends the enclosure if the player is found elsewhere.
            this.dim = player.field_71093_bK;
            // Falls back to 1 if health cannot be read.
            try { this.health = player.func_110143_aJ(); } catch (Throwable ignored) { this.health = 1.0F; }
        }
    }

    /**
     * Forge listener registered once by register; its handlers read and change the same static
     * maps as the casts and ticks.
     */
    public static class ForgeHandler
    {
        /**
         * Highest priority, so attacks on enclosed players are cancelled before listeners of lower
         * priority run.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void livingAttack(LivingAttackEvent event)
        {
            try
            {
                if (event == null || event.entityLiving == null) return;
                if (event.entityLiving instanceof EntityPlayer && ICE.containsKey(StaffOfWinterBehavior.key((EntityPlayer) event.entityLiving)))
                {
                    event.setCanceled(true);
                    return;
                }
            } catch (Throwable ignored) {}
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void livingHurt(LivingHurtEvent event)
        {
            try
            {
                if (event == null || !(event.entityLiving instanceof EntityPlayer)) return;
                EntityPlayer player = (EntityPlayer) event.entityLiving;
                // Hurts on an enclosed player are cancelled and health is reset to the stored
                // floor.
                if (ICE.containsKey(StaffOfWinterBehavior.key(player)))
                {
                    event.setCanceled(true);
                    IceState st = ICE.get(StaffOfWinterBehavior.key(player));
                    if (st != null) player.func_70606_j(st.health);
                }
            } catch (Throwable ignored) {}
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void livingDeath(LivingDeathEvent event)
        {
            try
            {
                if (event == null || !(event.entityLiving instanceof EntityPlayer)) return;
                EntityPlayer player = (EntityPlayer) event.entityLiving;
                if (ICE.containsKey(StaffOfWinterBehavior.key(player)))
                {
                    event.setCanceled(true);
                    IceState st = ICE.get(StaffOfWinterBehavior.key(player));
                    // A death while enclosed is cancelled and health set to the floor, at least 1
                    // so the player is not left at zero.
                    if (st != null) player.func_70606_j(Math.max(1.0F, st.health));
                }
            } catch (Throwable ignored) {}
        }

        /**
         * Right clicks on a block with the staff take this path; the event is cancelled on every
         * outcome past the staff check, so the block's own use does not run.
         */
        @SubscribeEvent
        public void playerInteract(PlayerInteractEvent event)
        {
            try
            {
                if (event == null || event.world == null || event.entityPlayer == null || event.world.field_72995_K) return;
                if (event.action != PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK) return;
                ItemStack held = event.entityPlayer.func_71045_bC();
                if (!StaffOfWinterBehavior.isStaffStack(held)) return;
                // A frozen player's block click is cancelled with no cast.
                if (StaffWinterIceLockHelper.isFrozen(event.entityPlayer)) { event.setCanceled(true); return; }
                // Mirrors onRightClick: puts the staff in use and opens the 4-tick swing
                // suppression window.
                event.entityPlayer.func_71008_a(held, 72000);
                SUPPRESS_SWING_UNTIL.put(StaffOfWinterBehavior.key(event.entityPlayer), event.world.func_82737_E() + 4L);

                if (StaffOfWinterBehavior.isSneaking(event.entityPlayer))
                {
                    StaffOfWinterBehavior.castIceBlock(event.world, event.entityPlayer);
                    event.setCanceled(true);
                    return;
                }

                String owner = StaffOfWinterBehavior.key(event.entityPlayer);
                if (BLIZZARDS.containsKey(owner))
                {
                    dbg(event.entityPlayer, "Blizzard block-click blocked: active");
                    event.setCanceled(true);
                    return;
                }

                // Unlike onRightClick, a missed ray falls back to the clicked block, so a target
                // is always found here.
                int[] blockTarget = StaffOfWinterBehavior.findGroundTarget(event.world, event.entityPlayer, BLIZZARD_RANGE);
                int bx = blockTarget == null ? event.x : blockTarget[0];
                int by = blockTarget == null ? event.y : blockTarget[1];
                int bz = blockTarget == null ? event.z : blockTarget[2];
                dbg(event.entityPlayer, "Blizzard block-click create at " + bx + "," + by + "," + bz);

                // Same blizzard construction as onRightClick, with the held stack's current
                // damage.
                BLIZZARDS.put(owner, new Blizzard(event.world, owner, bx, by, bz, blizzardDurationTicks, weaponDamage(held, event.entityPlayer, null), held));
                try { StaffBlizzardNet.send(event.world, bx, by, bz, blizzardDurationTicks); } catch (Throwable ignored) {}
                play(event.world, bx + 0.5D, by + 1.0D, bz + 0.5D, "ambient.weather.thunder", 0.55F, 1.8F);
                spawnParticleFar(event.world, "snowshovel", bx + 0.5D, by + 1.0D, bz + 0.5D, 80, 2.5, 2.0, 2.5, 0.08);
                event.setCanceled(true);
            } catch (Throwable ignored) {}
        }

        @SubscribeEvent
        public void blockBreak(BlockEvent.BreakEvent event)
        {
            try
            {
                if (event == null || event.world == null) return;
                // Breaking a recorded ice cell is cancelled and the cell set to air directly, so
                // the block becomes air; tickIce then counts one fewer live block.
                if (StaffOfWinterBehavior.isIceBlockCoord(event.x, event.y, event.z))
                {
                    event.setCanceled(true);
                    event.world.func_147465_d(event.x, event.y, event.z, Blocks.field_150350_a, 0, 3);
                }
            } catch (Throwable ignored) {}
        }

        /**
         * On unload, that world's enclosures end without a cooldown and its blizzards and bolts
         * are dropped.
         */
        @SubscribeEvent
        public void unload(WorldEvent.Unload event)
        {
            try
            {
                // Copies the values first because the loop removes entries from ICE.
                ArrayList<IceState> list = new ArrayList<IceState>(ICE.values());
                for (IceState st : list)
                    if (st.world == event.world) { clearIce(st, false); ICE.remove(st.key); }
                // Blizzards and bolts are removed through their iterators while iterating.
                Iterator<Blizzard> bi = BLIZZARDS.values().iterator();
                while (bi.hasNext()) if (bi.next().world == event.world) bi.remove();
                Iterator<ProjectileInfo> pi = PROJECTILES.values().iterator();
                while (pi.hasNext()) if (pi.next().world == event.world) pi.remove();
            } catch (Throwable ignored) {}
        }
    }
}
