package com.lantafen.patch;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntitySmallFireball;
import net.minecraft.entity.projectile.EntityWitherSkull;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Adds Remornia durability and right-click projectiles for two other swords through Forge events.
 * Items are matched by substrings of their normalized names, so any item whose name contains a
 * keyword gets that behavior.
 */
public class RemorniaDurabilityAndShotsHandler {


    /**
     * Keeps registration to one pass, because each extra registered instance would receive the
     * same events again.
     */
    private static boolean registered = false;
    // player identity hash -> ticksExisted of last use
    private static final Map<Integer, Integer> nythendraCd = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Uses the same key scheme as nythendraCd but is kept separate, so each sword has its own
     * cooldown.
     */
    private static final Map<Integer, Integer> chaosCd     = new ConcurrentHashMap<Integer, Integer>();

    /**
     * Every failure is swallowed, so init never throws. The registry pass runs first, so items are
     * still adjusted if bus registration fails.
     */
    public static void init() {
        if (registered) return;
        registered = true;

        // 1) Normalize item durability to Remornia max if we can find the item
        try { normalizeRegisteredRemornia(); } catch (Throwable ignored) {}

        // 2) Register this object on the Forge and FML event buses
        try {
            // One instance serves both buses.
            RemorniaDurabilityAndShotsHandler inst = new RemorniaDurabilityAndShotsHandler();
            MinecraftForge.EVENT_BUS.register(inst);            // for AttackEntityEvent / PlayerInteractEvent
            FMLCommonHandler.instance().bus().register(inst);   // for FML event bus hooks
        } catch (Throwable ignored) {}
    }

    /**
     * Lowercases with Locale.ROOT and keeps only a-z and 0-9, so "Remornia Mk 2!" becomes
     * "remorniamk2". Null gives "", which contains no keyword.
     */
    private static String norm(String s) {
        if (s == null) return "";
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    // Find every registered item named "Remornia" and set its max damage to 7500
    private static void normalizeRegisteredRemornia() {
        try {
            // The registry is read by reflection; if it is not Iterable, nothing changes.
            Object registry = Item.class.getField("field_150901_e").get(null);
            if (registry instanceof Iterable) {
                for (Object o : (Iterable<?>) registry) {
                    if (!(o instanceof Item)) continue;
                    Item it = (Item) o;
                    String un = "";
                    try { un = it.func_77658_a(); } catch (Throwable ignored) {}
                    if (norm(un).indexOf("remornia") >= 0) {
                        // setMaxDamage acts on the Item, so every stack of that item shares the
                        // 7500 limit.
                        it.func_77656_e(7500);
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    // ---- Helpers ----

    private static String stackName(ItemStack s) {
        // Returns the first non-empty name: the display name, then the item's
        // unlocalized name. Returns "" for a null stack or when every lookup fails.
        if (s == null) return "";
        try {
            String cs = s.func_82833_r();
            if (cs != null && cs.length() > 0) return cs;
        } catch (Throwable ignored) {}
        try {
            Item it = s.func_77973_b();
            if (it != null) return it.func_77658_a();
        } catch (Throwable ignored) {}
        return "";
    }

    private static boolean isRemornia(ItemStack s) {
        return norm(stackName(s)).indexOf("remornia") >= 0;
    }

    private static boolean isNythendra(ItemStack s) {
        String n = norm(stackName(s));
        return n.indexOf("nythendra") >= 0 || n.indexOf("plaguebringer") >= 0;
    }

    private static boolean isChaos(ItemStack s) {
        String n = norm(stackName(s));
        return n.indexOf("deletedw08x") >= 0 || n.indexOf("chaossword") >= 0;
    }

    /**
     * Returns the first non-null result of the two getters, or null for an empty hand.
     */
    private static ItemStack held(EntityPlayer p) {
        try { ItemStack s = p.func_70694_bm(); if (s != null) return s; } catch (Throwable ignored) {}
        try { return p.func_71045_bC(); } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Runs on every swing and right click, so the 7500 limit holds even if the registry pass
     * missed the item.
     */
    private static void normalizeRemorniaMax(ItemStack s) {
    if (!isRemornia(s)) return;
    try {
        Item it = s.func_77973_b();
        if (it != null) {
            it.func_77656_e(7500);
        }
    } catch (Throwable ignored) {}
}


    // ---- Remornia durability on swing (server) ----

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent e) {
        try {
            EntityPlayer p = e.entityPlayer;
            if (p == null) return;
            ItemStack hand = held(p);
            if (!isRemornia(hand)) return;

            // Normalizing happens before the side check, so client and server see the same
            // maximum.
            normalizeRemorniaMax(hand);

            World w = p.field_70170_p;
            // Only the server applies wear. With no other wear, a fresh stack lasts 7500 / 5 =
            // 1500 swings.
            if (w != null && w.field_72995_K) return;

            // 5 damage per swing REMORNIA
            hand.func_77972_a(5, p);
        } catch (Throwable ignored) {}
    }

    // ---- Nythendra Plaguebringer & Chaos Sword right click ----

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent e) {
        try {
            if (e == null || e.entityPlayer == null) return;
            // Left clicks and all other actions pass through untouched.
            if (e.action != PlayerInteractEvent.Action.RIGHT_CLICK_AIR
                    && e.action != PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK) return;

            EntityPlayer p = e.entityPlayer;
            ItemStack hand = held(p);

            // keep Remornia's max damage normalized
            normalizeRemorniaMax(hand);

            // Resolve world (event, then player)
            World w = (e.world != null) ? e.world : p.field_70170_p;
            if (w == null) return;

            // Nythendra is checked first, so a name matching both keyword sets fires only the
            // fireball.
            if (isNythendra(hand)) {
                int now = p.field_70173_aa;
                Integer last = nythendraCd.get(System.identityHashCode(p));
                // Cooldown is 8 ticks: a shot at tick 100 allows the next at 108. The time is
                // stored before shootProjectile, which spawns nothing on the client.
                if (last != null && now - last < 8) return;
                nythendraCd.put(System.identityHashCode(p), now);

                // spawn small fireball
                shootProjectile(w, p, /*isWither=*/false);

                    try { p.func_71038_i(); } catch (Throwable ignored) {}
                return;
            }

            if (isChaos(hand)) {
                int now = p.field_70173_aa;
                Integer last = chaosCd.get(System.identityHashCode(p));
                // Cooldown is 5 ticks: a shot at tick 100 allows the next at 105.
                if (last != null && now - last < 5) return;
                chaosCd.put(System.identityHashCode(p), now);

                // spawn wither skull
                shootProjectile(w, p, /*isWither=*/true);

                    try { p.func_71038_i(); } catch (Throwable ignored) {}
                return;
            }

        } catch (Throwable ignored) {}
    }

    /**
     * Spawn an EntitySmallFireball or EntityWitherSkull towards where the player is looking.
     * Falls back between MCP and SRG field names.
     */
    private static void shootProjectile(World world, EntityPlayer owner, boolean isWither) {
        try {
            if (world.field_72995_K) return; // server-only: skip on client
            // Compute look vector via func_70040_Z
            Vec3 look = null;
                try { look = owner.func_70040_Z(); } catch (Throwable ignored) {}
            // Aims straight along +Z when no look vector can be read.
            double lx = 0.0D, ly = 0.0D, lz = 1.0D;
            if (look != null) {
                try { lx = readDouble(look, "xCoord", "field_72450_a", 0.0); } catch (Throwable ignored) {}
                try { ly = readDouble(look, "yCoord", "field_72448_b", 0.0); } catch (Throwable ignored) {}
                try { lz = readDouble(look, "zCoord", "field_72449_c", 1.0); } catch (Throwable ignored) {}
            }

            // The constructor's acceleration is overwritten below with 0.1 times the look vector;
            // a level look along +Z gives accelerationZ 0.1.
            Object projectile;
            if (isWither) {
                // EntityWitherSkull constructor: (World, EntityLivingBase, double,double,double)
                projectile = new EntityWitherSkull(world, owner, lx, ly, lz);
            } else {
                // EntitySmallFireball constructor: (World, EntityLivingBase, double,double,double)
                projectile = new EntitySmallFireball(world, owner, lx, ly, lz);
            }

            // position projectile in front of player's eyes
            double spawnX = owner.field_70165_t;
            double spawnY = owner.field_70163_u;
            double spawnZ = owner.field_70161_v;
            // The spawn point is 1.2 blocks along the look vector from eye level. A player at y 64
            // looking level, with eye height 1.62, spawns it at y 65.62.
            float eye = 1.62F;
            try { eye = owner.func_70047_e(); } catch (Throwable ignored) {}
            // setPosition
                try {
                    ((Entity) projectile).func_70107_b(spawnX + (lx * 1.2D), spawnY + eye + (ly * 1.2D), spawnZ + (lz * 1.2D));
                } catch (Throwable ignored2) {}

            // set acceleration via reflection if the fields are available
            writeDouble(projectile, "accelerationX", "field_70232_b", lx * 0.1D);
            writeDouble(projectile, "accelerationY", "field_70233_c", ly * 0.1D);
            writeDouble(projectile, "accelerationZ", "field_70230_d", lz * 0.1D);

            // spawn into world
            try { 
                    world.func_72838_d((Entity)projectile);
            } catch (Throwable ignored) {}

            // play a shooting sound
            try {
                String soundEvent = isWither ? "mob.wither.shoot" : "mob.ghast.fireball";
                    try { world.func_72956_a(owner, soundEvent, 0.7F, 1.0F); } catch (Throwable ignored) {}
            } catch (Throwable ignored) {}

        } catch (Throwable ignored) {}
    }

    // ---- small reflection helpers ----

    private static double readDouble(Object obj, String name1, String name2, double def) {
        // Reads public fields only: the MCP name first, then SRG, otherwise def. A null object
        // gives def.
        if (obj == null) return def;
        try {
            java.lang.reflect.Field f = obj.getClass().getField(name1);
            return f.getDouble(obj);
        } catch (Throwable ignored) {}
        try {
            java.lang.reflect.Field f2 = obj.getClass().getField(name2);
            return f2.getDouble(obj);
        } catch (Throwable ignored) {}
        return def;
    }

    /**
     * Tries both names independently, so whichever one exists gets set and a missing one is
     * skipped.
     */
    private static void writeDouble(Object obj, String name1, String name2, double value) {
        if (obj == null) return;
        try { obj.getClass().getField(name1).setDouble(obj, value); } catch (Throwable ignored) {}
        try { obj.getClass().getField(name2).setDouble(obj, value); } catch (Throwable ignored) {}
    }
}
