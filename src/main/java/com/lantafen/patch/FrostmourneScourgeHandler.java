/*
 * Raises owned skeletons for a player holding a Frostmourne item, either when that player kills a
 * mob or on any interact action other than a left click. It also keeps those skeletons tagged,
 * unable to hurt their owner and free of drops. Every spawn goes through spawnScourge, which
 * refuses once countOwnedScourge reaches the cap and writes the NBT tags that isScourge,
 * isAnyRisen and ownerName read back in the other handlers. Skeleton AI, targeting and following
 * are handed by reflection to static methods of BotRKFixedHandler, and any failure there is
 * swallowed. While the holder blocks, the player tick handler applies an effect to the holder and,
 * every tenth tick, slows and damages nearby entities that are not the owner's.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Frostmourne scourge system.
 *
 * - Killing a mob, or right-clicking (costs one XP level outside creative), while holding
 *   Frostmourne raises a named skeleton owned by that player, up to a per-player cap.
 * - Owned skeletons never burn, give no XP, drop nothing and cannot hurt their owner.
 * - While blocking with Frostmourne the holder gains resistance and nearby enemies are slowed.
 */
public class FrostmourneScourgeHandler {

    /**
     * Boolean NBT flag that isScourge tests; only entities with it set count toward the cap, are
     * barred from hurting their owner and lose their drops.
     */
    private static final String SCOURGE_KEY = "AWScourgeSkeleton";
    /**
     * Owner name written by spawnScourge; ownerName reads it first and falls back to RISEN_OWNER
     * when it is empty.
     */
    private static final String OWNER_KEY = "AWScourgeOwner";
    /**
     * Second owner key, written with the same name; its presence alone makes isAnyRisen true, even
     * without SCOURGE_KEY.
     */
    private static final String RISEN_OWNER = "AW_RisenOwner";
    /**
     * With 25 owned skeletons counted in the spawning world, spawnScourge returns false, and
     * onInteract then neither charges a level nor cancels the event.
     */
    private static final int FROSTMOURNE_SKELETON_CAP = 25;

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        try {
            if (event == null || event.entityLiving == null) return;
            // Returns when the dying entity's world is null or has field_72995_K set, the same
            // condition under which spawnScourge refuses.
            if (event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
            // Deaths of any risen entity are skipped, so killing a raised skeleton never raises
            // another one.
            if (isAnyRisen(event.entityLiving)) return;
            Entity cause = trueSource(event.source);
            // Only a player cause counts; a kill whose resolved source is a mob or null raises
            // nothing.
            if (!(cause instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) cause;
            if (!holdingFrostmourne(player)) return;
            // The skeleton appears one block above the dead entity; if the cap is reached,
            // spawnScourge returns false and the death goes on unchanged.
            spawnScourge(event.entityLiving.field_70170_p, player,
                    event.entityLiving.field_70165_t,
                    event.entityLiving.field_70163_u + 1.0D,
                    event.entityLiving.field_70161_v);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent event) {
        try {
            if (event == null || event.entityPlayer == null || event.world == null || event.world.field_72995_K) return;
            EntityPlayer player = event.entityPlayer;
            if (!holdingFrostmourne(player)) return;
            // A null action becomes an empty string, which passes the left-click test, so only
            // actions whose name contains LEFT_CLICK are ignored.
            String action = event.action == null ? "" : event.action.toString();
            if (action.indexOf("LEFT_CLICK") >= 0) return;

            boolean creative = player.field_71075_bZ != null && player.field_71075_bZ.field_75098_d;
            // Outside creative, field_71068_ca must be at least 1 before spawning, so a player at
            // 0 gets nothing and the click is not cancelled.
            if (!creative && player.field_71068_ca < 1) return;

            // A clicked block (a face of 0 or more) gets the skeleton centred on top of it. For
            // example, block (10, 64, -3) gives (10.5, 65.25, -2.5). A click in the air (face -1,
            // block 0, 0, 0) spawns it one block above the player.
            double sx = event.face >= 0 ? event.x + 0.5D : player.field_70165_t;
            double sy = event.face >= 0 ? event.y + 1.25D : player.field_70163_u + 1.0D;
            double sz = event.face >= 0 ? event.z + 0.5D : player.field_70161_v;
            boolean spawned = spawnScourge(event.world, player, sx, sy, sz);
            // The level is charged only after a successful spawn; if func_82242_a(-1) throws, the
            // field is decremented directly and clamped at 0.
            if (spawned && !creative) {
                try {
                    player.func_82242_a(-1);
                } catch (Throwable ignored) {
                    player.field_71068_ca = Math.max(0, player.field_71068_ca - 1);
                }
            }
            // Cancelling only on success lets clicks that spawned nothing, such as at the cap, go
            // through their normal handling.
            if (spawned) {
                try {
                    player.func_71038_i();
                } catch (Throwable ignored) {
                }
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onTick(TickEvent.PlayerTickEvent event) {
        try {
            if (event == null || event.player == null) return;
            // A null phase is let through; otherwise only the END phase runs, so the effects apply
            // once per tick rather than twice.
            if (event.phase != null && event.phase != cpw.mods.fml.common.gameevent.TickEvent.Phase.END) return;
            EntityPlayer owner = event.player;
            World world = owner.field_70170_p;
            if (world == null) return;

            if (holdingFrostmourne(owner) && isBlocking(owner)) {
                try {
                    // The effect id comes from Potion.field_76429_m when that field is set, else
                    // the literal 11; with a duration of 2 it lapses soon after this line stops
                    // reapplying it each tick.
                    int slow = Potion.field_76429_m != null ? Potion.field_76429_m.field_76415_H : 11;
                    owner.func_70690_d(new PotionEffect(slow, 2, 1, true));
                } catch (Throwable ignored) {
                }
                // The area effect runs only when field_72995_K is false and field_70173_aa is a
                // multiple of 10, for example at 10, 20 and 30.
                if (!world.field_72995_K && (owner.field_70173_aa % 10) == 0) {
                    remorselessWinter(world, owner);
                }
                // Ring particles run on every tick when the flag is set, and otherwise only on
                // even values of field_70173_aa.
                if (world.field_72995_K || (owner.field_70173_aa % 2) == 0) {
                    winterParticles(world, owner);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onLiving(LivingEvent.LivingUpdateEvent event) {
        try {
            // Only skeletons carrying SCOURGE_KEY get the upkeep below; other risen-tagged
            // entities are left alone here.
            if (event == null || !(event.entityLiving instanceof EntitySkeleton)) return;
            EntitySkeleton skel = (EntitySkeleton) event.entityLiving;
            if (!isScourge(skel)) return;
            // These fields are zeroed on every update, not once at spawn, so any value set since
            // the previous update is undone.
            try { skel.func_70015_d(0); skel.field_70151_c = 0; } catch (Throwable ignored) {}
            try { skel.field_70728_aV = 0; } catch (Throwable ignored) {}
            installBotRkAI(skel);
            // The owner is looked up by stored name in the skeleton's own world; when no player is
            // found, the targeting and follow steps are skipped for this update.
            EntityPlayer owner = ownerPlayer(skel.field_70170_p, ownerName(skel));
            if (owner != null) {
                try {
                    EntityLivingBase t = skel.func_70638_az();
                    // A target equal to the owner or to any risen entity is cleared before the
                    // BotRK helpers run, so they start from an allowed target or none.
                    if (t == owner || isAnyRisen(t)) skel.func_70624_b(null);
                } catch (Throwable ignored) {}
                // The three helpers run in this fixed order on each update, and each one is
                // skipped silently if its method cannot be found.
                invokeBotRk("keepPetSafeTarget", new Class[]{EntitySkeleton.class, EntityPlayer.class}, new Object[]{skel, owner});
                invokeBotRk("ensureTarget", new Class[]{EntitySkeleton.class, EntityPlayer.class}, new Object[]{skel, owner});
                invokeBotRk("followOwner", new Class[]{EntitySkeleton.class, EntityPlayer.class}, new Object[]{skel, owner});
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        try {
            if (event == null) return;
            // Any hurt scourge has field_70728_aV zeroed, whoever the attacker is; the cast fails
            // quietly for an entity that is not an EntityLiving.
            if (isScourge(event.entityLiving)) {
                try { ((net.minecraft.entity.EntityLiving) event.entityLiving).field_70728_aV = 0; } catch (Throwable ignored) {}
            }
            Entity source = trueSource(event.source);
            // Damage to a player is zeroed and cancelled only when the resolved source passes
            // isOwnedScourge for that same player, so another player's scourge can still hurt
            // them.
            if (event.entityLiving instanceof EntityPlayer && isOwnedScourge(source, (EntityPlayer) event.entityLiving)) {
                event.ammount = 0.0F;
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        try {
            if (event == null || !isScourge(event.entityLiving)) return;
            // The drops are cleared and the event is also cancelled; field_70728_aV is zeroed here
            // as well as in onLiving and onHurt.
            if (event.drops != null) event.drops.clear();
            try { ((net.minecraft.entity.EntityLiving) event.entityLiving).field_70728_aV = 0; } catch (Throwable ignored) {}
            event.setCanceled(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds a 24 by 8 by 24 box centred on the owner and gives each living entity in it, other
     * than the owner and the owner's risen, the slow effect and a FrostmourneBlizzardCleanDamage
     * tick, then plays one burst at the owner.
     */
    private static void remorselessWinter(World world, EntityPlayer owner) {
        try {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    owner.field_70165_t - 12.0D, owner.field_70163_u - 4.0D, owner.field_70161_v - 12.0D,
                    owner.field_70165_t + 12.0D, owner.field_70163_u + 4.0D, owner.field_70161_v + 12.0D);
            List list = world.func_72872_a(EntityLivingBase.class, box);
            if (list != null) {
                for (Object o : list) {
                    if (!(o instanceof EntityLivingBase)) continue;
                    EntityLivingBase target = (EntityLivingBase) o;
                    if (target == owner) continue;
                    if (isOwnedScourge(target, owner)) continue;
                    // This wider check also spares entities tagged only with RISEN_OWNER or the
                    // display-name key when the owner name matches; risen entities of other
                    // players are still hit.
                    if (isAnyRisen(target) && ownerName(target).equals(owner.func_70005_c_())) continue;
                    // The box is square in plan, so this check trims its corners: a target 10
                    // blocks out on both horizontal axes gives 100 + 100 = 200 and is skipped.
                    if (target.func_70068_e(owner) > 144.0D) continue; // <=12 blocks
                    try {
                        // Falls back to the literal id 2 if Potion.field_76421_d is null; the
                        // 60-tick effect is renewed every 10 ticks while the owner keeps blocking,
                        // so it stays on targets in range.
                        int slow = Potion.field_76421_d != null ? Potion.field_76421_d.field_76415_H : 2;
                        target.func_70690_d(new PotionEffect(slow, 60, 1, true));
                    } catch (Throwable ignored) {}

                    // field_70737_aN is set to 0 right before each damage tick, on every pass.
                    try { target.field_70737_aN = 0; } catch (Throwable ignored) {}
                    FrostmourneBlizzardCleanDamage.tick(owner, target);
                }
            }
            spawnWinterBurst(world, owner.field_70165_t, owner.field_70163_u, owner.field_70161_v);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scatters 48 points at random angles, 0 to 12 blocks from the centre and 0.05 to 1.25 above
     * it; each gets a reddust particle, and even indices also get a snowballpoof, 24 in all.
     */
    private static void spawnWinterBurst(World world, double x, double y, double z) {
        if (world == null) return;
        for (int i = 0; i < 48; i++) {
            double angle = rnd(world) * Math.PI * 2.0D;
            double dist = rnd(world) * 12.0D;
            double px = x + Math.cos(angle) * dist;
            double pz = z + Math.sin(angle) * dist;
            double py = y + 0.05D + rnd(world) * 1.2D;
            spawnParticle(world, "reddust", px, py, pz, 0.95D, 0.95D, 0.95D);
            if ((i & 1) == 0) spawnParticle(world, "snowballpoof", px, py, pz, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Places 10 points per call in a ring 2 to 12 blocks from the owner and 0.05 to 1.55 above
     * field_70163_u, each with one snowballpoof and one reddust particle.
     */
    private static void winterParticles(World world, EntityPlayer owner) {
        for (int i = 0; i < 10; i++) {
            double angle = rnd(world) * Math.PI * 2.0D;
            double dist = 2.0D + rnd(world) * 10.0D;
            double px = owner.field_70165_t + Math.cos(angle) * dist;
            double pz = owner.field_70161_v + Math.sin(angle) * dist;
            double py = owner.field_70163_u + 0.05D + rnd(world) * 1.5D;
            spawnParticle(world, "snowballpoof", px, py, pz, 0.0D, 0.01D, 0.0D);
            spawnParticle(world, "reddust", px, py, pz, 0.85D, 0.95D, 1.0D);
        }
    }

    /**
     * Uses the world's field_73012_v random when present and Math.random otherwise, including when
     * reading it throws.
     */
    private static double rnd(World world) {
        try { return world.field_73012_v != null ? world.field_73012_v.nextDouble() : Math.random(); }
        catch (Throwable t) { return Math.random(); }
    }


    /**
     * Particle failures are swallowed so that one bad spawn never breaks out of the loops above.
     */
    private static void spawnParticle(World world, String type, double x, double y, double z, double vx, double vy, double vz) {
        try { ParticleCompat.spawn(world, type, x, y, z, vx, vy, vz); } catch (Throwable ignored) {}
    }

    /**
     * Returns true only when func_72838_d accepts the new skeleton; a world with field_72995_K
     * set, a reached cap or any exception gives false.
     */
    private static boolean spawnScourge(World world, EntityPlayer owner, double x, double y, double z) {
        try {
            if (world == null || owner == null || world.field_72995_K) return false;
            if (countOwnedScourge(world, owner) >= FROSTMOURNE_SKELETON_CAP) return false;
            EntitySkeleton skel = new EntitySkeleton(world);
            skel.func_70012_b(x, y, z, 0.0F, 0.0F);
            String name = owner.func_70005_c_() + "'s Risen Scourge Skeleton";
            try {
                skel.func_94058_c(name);
                skel.func_94061_f(true);
            } catch (Throwable t1) {
            }
            try {
                // If writing these tags fails, the skeleton still spawns but untagged, so none of
                // the handlers treat it as a scourge.
                NBTTagCompound nbt = skel.getEntityData();
                nbt.func_74757_a(SCOURGE_KEY, true);
                nbt.func_74778_a(OWNER_KEY, owner.func_70005_c_());
                nbt.func_74778_a(RISEN_OWNER, owner.func_70005_c_());
                nbt.func_74778_a("AW_RisenDisplayName", name);
            } catch (Throwable ignored) {}

            // Both attributes are set through trySetAttr; a failure leaves the skeleton's default
            // base value and is not reported.
            trySetAttr(skel, "net.minecraft.entity.ai.attributes.SharedMonsterAttributes", "field_111267_a", 20.0D);
            trySetAttr(skel, "net.minecraft.entity.ai.attributes.SharedMonsterAttributes", "field_111264_e", 4.0D);
            try { skel.func_70606_j(20.0F); } catch (Throwable ignored) {}
            // BotRK AI is installed both before and after func_72838_d, and the target is cleared
            // before ensureTarget picks one with the owner known.
            installBotRkAI(skel);

            boolean ok = world.func_72838_d(skel);
            installBotRkAI(skel);
            try { skel.func_70624_b(null); } catch (Throwable ignored) {}
            invokeBotRk("ensureTarget", new Class[]{EntitySkeleton.class, EntityPlayer.class}, new Object[]{skel, owner});
            return ok;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Stops at the cap on the loaded-entity path because callers only compare against it; the
     * box-scan fallback counts every match instead.
     */
    private static int countOwnedScourge(World world, EntityPlayer owner) {
        try {
            if (world == null || owner == null) return 0;
            String playerName = owner.func_70005_c_();
            int count = 0;

            // Prefer the world's loaded entity list; fall back to a box scan around the owner.
            try {
                // Reads the public field field_72996_f by reflection; if that read throws or the
                // value is not a List, counting falls through to the box scan.
                Object all = world.getClass().getField("field_72996_f").get(world);
                if (all instanceof java.util.List) {
                    for (Object o : (java.util.List) all) {
                        if (!(o instanceof Entity)) continue;
                        Entity e = (Entity) o;
                        if (!isScourge(e)) continue;
                        if (!playerName.equals(ownerName(e))) continue;
                        count++;
                        if (count >= FROSTMOURNE_SKELETON_CAP) return count;
                    }
                    return count;
                }
            } catch (Throwable ignored) {}

            // The fallback covers 512 blocks horizontally and 128 vertically around the owner and
            // looks only at EntitySkeleton, so skeletons farther out are not counted.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(owner.field_70165_t - 512.0D, owner.field_70163_u - 128.0D, owner.field_70161_v - 512.0D,
                    owner.field_70165_t + 512.0D, owner.field_70163_u + 128.0D, owner.field_70161_v + 512.0D);
            List list = world.func_72872_a(EntitySkeleton.class, box);
            if (list != null) {
                for (Object o : list) {
                    if (!(o instanceof Entity)) continue;
                    Entity e = (Entity) o;
                    if (!isScourge(e)) continue;
                    if (!playerName.equals(ownerName(e))) continue;
                    count++;
                }
            }
            return count;
        } catch (Throwable t) {
            return 0;
        }
    }

    private static void installBotRkAI(EntitySkeleton skel) {
        invokeBotRk("addDogStyleAI", new Class[]{EntitySkeleton.class}, new Object[]{skel});
    }

    /**
     * Looks up the static method on BotRKFixedHandler by exact name and parameter types on every
     * call, makes it accessible so non-public methods work, and returns its result; a missing
     * class or method, a mismatched signature or a thrown exception all give null.
     */
    private static Object invokeBotRk(String method, Class[] parameterTypes, Object[] args) {
        try {
            Class<?> handler = Class.forName("com.lantafen.patch.BotRKFixedHandler");
            Method m = handler.getDeclaredMethod(method, parameterTypes);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reads a static attribute object from the named class, passes it to the entity's public
     * func_110148_a to get the instance, then calls func_111128_a(value) on it; any missing class
     * or method, or a null along the way, ends the call silently.
     */
    private static void trySetAttr(EntityLivingBase entity, String ownerClass, String fieldName, double value) {
        try {
            Class<?> holder = Class.forName(ownerClass);
            java.lang.reflect.Field f = holder.getField(fieldName);
            Object attr = f.get(null);
            Method getAttrs = entity.getClass().getMethod("func_110148_a", Class.forName("net.minecraft.entity.ai.attributes.IAttribute"));
            Object inst = getAttrs.invoke(entity, attr);
            Method setBase = inst.getClass().getMethod("func_111128_a", double.class);
            setBase.invoke(inst, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls func_71045_bC first, and only if that yields null or throws does it ask the inventory
     * through func_70448_g.
     */
    private static boolean holdingFrostmourne(EntityPlayer player) {
        try {
            ItemStack held = null;
            try { held = player.func_71045_bC(); } catch (Throwable ignored) {}
            if (held == null) {
                try { held = player.field_71071_by.func_70448_g(); } catch (Throwable ignored) {}
            }
            return isFrostmourne(held);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Normalises both the item's func_77658_a string and the stack's func_82833_r name and joins
     * them, so a match in either one counts; for example, a name of Frost-Mourne becomes
     * frostmourne and matches.
     */
    private static boolean isFrostmourne(ItemStack stack) {
        try {
            if (stack == null || stack.func_77973_b() == null) return false;
            String unloc = stack.func_77973_b().func_77658_a();
            String name = "";
            try { name = stack.func_82833_r(); } catch (Throwable ignored) {}
            String key = norm(unloc) + norm(name);
            return key.indexOf("frostmourne") >= 0 || key.indexOf("frostmourne") >= 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Lower-cases the text and strips spaces, underscores, hyphens and dots; null input or a
     * failure gives an empty string.
     */
    private static String norm(String s) {
        try { return s == null ? "" : s.toLowerCase().replace(" ", "").replace("_", "").replace("-", "").replace(".", ""); }
        catch (Throwable t) { return ""; }
    }

    /**
     * func_70093_af is consulted only when func_71039_bw throws, not when it returns false.
     */
    private static boolean isBlocking(EntityPlayer player) {
        try { return player.func_71039_bw(); }
        catch (Throwable t) {
            try { return player.func_70093_af(); } catch (Throwable ignored) { return false; }
        }
    }

    /**
     * Returns func_76346_g when it is non-null, else func_76364_f; a null source makes both calls
     * throw, and the result is null.
     */
    private static Entity trueSource(DamageSource source) {
        try {
            Entity e = source.func_76346_g();
            if (e != null) return e;
        } catch (Throwable ignored) {}
        try { return source.func_76364_f(); } catch (Throwable t) { return null; }
    }

    /**
     * True only for the boolean SCOURGE_KEY tag set by spawnScourge; owner keys alone are not
     * enough.
     */
    private static boolean isScourge(Entity entity) {
        try { return entity != null && entity.getEntityData() != null && entity.getEntityData().func_74767_n(SCOURGE_KEY); }
        catch (Throwable t) { return false; }
    }

    /**
     * Broader than isScourge: the boolean flag, or the presence alone of RISEN_OWNER or the
     * display-name key, counts.
     */
    private static boolean isAnyRisen(Entity entity) {
        try {
            if (entity == null || entity.getEntityData() == null) return false;
            NBTTagCompound nbt = entity.getEntityData();
            return nbt.func_74767_n(SCOURGE_KEY) || nbt.func_74764_b(RISEN_OWNER) || nbt.func_74764_b("AW_RisenDisplayName");
        } catch (Throwable t) { return false; }
    }

    /**
     * A null entity or missing data throws inside the try and gives an empty string, which
     * ownerPlayer treats as no owner.
     */
    private static String ownerName(Entity entity) {
        try {
            NBTTagCompound nbt = entity.getEntityData();
            String s = nbt.func_74779_i(OWNER_KEY);
            if (s == null || s.length() == 0) s = nbt.func_74779_i(RISEN_OWNER);
            return s == null ? "" : s;
        } catch (Throwable t) { return ""; }
    }

    private static boolean isOwnedScourge(Entity attacker, EntityPlayer owner) {
        return attacker != null && owner != null && isScourge(attacker) && ownerName(attacker).equals(owner.func_70005_c_());
    }

    /**
     * Calls func_72924_a(String) on the world by reflection; an empty name, a non-player result or
     * any failure gives null.
     */
    private static EntityPlayer ownerPlayer(World world, String ownerName) {
        try {
            if (world == null || ownerName == null || ownerName.length() == 0) return null;
            Object p = world.getClass().getMethod("func_72924_a", String.class).invoke(world, ownerName);
            return p instanceof EntityPlayer ? (EntityPlayer) p : null;
        } catch (Throwable t) { return null; }
    }
}
