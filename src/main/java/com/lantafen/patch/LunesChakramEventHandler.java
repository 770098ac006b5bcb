/*
 * Routes game events to the two chakram behaviours by the held item's unlocalized name. The two
 * isName checks never both match, because the plain one rejects names containing Stainless. At
 * each player tick end, holding either item runs its onHeldTick and records a 40-tick hover window
 * while jumping; the plain item also turns the start of each swing into lightning. Fall events are
 * cancelled while holding either item or inside that window. Three synchronized maps keyed by
 * player name carry state between events: last tick's swing flag, the world time of the last real
 * hit, and the hover deadline.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class LunesChakramEventHandler {
    /**
     * Swing flag from the previous tick, so lightning fires only on the swing's rising edge.
     */
    private static final Map<String, Boolean> swingHeld = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * World time of the last attack or left-click on a block with the plain chakram; it stops the
     * tick handler's own strike for that swing.
     */
    private static final Map<String, Long> physicalHitTick = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * World time up to which falls are cancelled, so a fall just after switching away from the
     * chakram is still covered.
     */
    private static final Map<String, Long> recentHoverUntil = Collections.synchronizedMap(new HashMap<String, Long>());

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so each player tick is handled once.
        if (event == null || event.phase != TickEvent.Phase.END || event.player == null) return;
        EntityPlayer player = event.player;
        ItemStack held = player.func_71045_bC();
        String name = name(held);
        boolean isStainless = LunesChakramStainlessBehavior.isName(name);
        boolean isNormal = LunesChakramBehavior.isName(name);
        if (isStainless) {
            LunesChakramStainlessBehavior.onHeldTick(player.field_70170_p, player);
            rememberHoverIfJumping(player);
        } else if (isNormal) {
            LunesChakramBehavior.onHeldTick(player.field_70170_p, player);
            rememberHoverIfJumping(player);
            tickLeftSwingLightning(player);
        } else {
            // Dropping the entry means a swing already under way when the chakram is selected
            // again counts as a new one.
            try { swingHeld.remove(player.func_70005_c_()); } catch (Throwable ignored) {}
        }
    }

    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        try {
            if (event == null) return;
            if (!(event.entityLiving instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            String name = name(player.func_71045_bC());
            boolean holdingChakram = LunesChakramBehavior.isName(name) || LunesChakramStainlessBehavior.isName(name);
            boolean recentlyHovering = false;
            try {
                Long until = recentHoverUntil.get(player.func_70005_c_());
                // A null world gives time 0, so any stored deadline counts as still active.
                long now = player.field_70170_p == null ? 0L : player.field_70170_p.func_82737_E();
                recentlyHovering = until != null && until.longValue() >= now;
            } catch (Throwable ignored) {}
            if (!holdingChakram && !recentlyHovering) return;
            // Distance is zeroed as well as cancelling the event.
            event.distance = 0.0F;
            player.field_70143_R = 0.0F;
            if (player.field_70181_x < 0.0D) player.field_70181_x = 0.0D;
            player.field_70133_I = true;
            // If setCanceled throws, the zeroed distance and motion changes already made still
            // stand.
            try { event.setCanceled(true); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent event) {
        if (event == null || event.entityPlayer == null) return;
        EntityPlayer player = event.entityPlayer;
        ItemStack held = player.func_71045_bC();
        String name = name(held);

        // The stainless item has no left-click action; the return keeps the plain branch from
        // running.
        if (LunesChakramStainlessBehavior.isName(name)) {
            if (event.action == PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK || event.action == PlayerInteractEvent.Action.RIGHT_CLICK_AIR) {
                LunesChakramStainlessBehavior.onRightClick(held, player.field_70170_p, player);
                // Item use starts even when onRightClick skipped the fireball for being too soon.
                startBlocking(player, held);
            }
            return;
        }

        if (LunesChakramBehavior.isName(name)) {
            if (event.action == PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK || event.action == PlayerInteractEvent.Action.RIGHT_CLICK_AIR) {
                LunesChakramBehavior.onRightClick(held, player.field_70170_p, player);
                startBlocking(player, held);
            } else if (event.action == PlayerInteractEvent.Action.LEFT_CLICK_BLOCK) {
                LunesChakramBehavior.strikeLook(player.field_70170_p, player);
                // Recorded like an entity hit, so the tick handler strikes no second time for this
                // swing.
                if (player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
                    physicalHitTick.put(player.func_70005_c_(), player.field_70170_p.func_82737_E());
                }
            }
        }
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        if (event == null) return;
        EntityPlayer player = event.entityPlayer;
        if (player == null) return;
        ItemStack held = player.func_71045_bC();
        // Only the plain chakram records hits, since only it has swing lightning.
        if (!LunesChakramBehavior.isName(name(held))) return;
        try {
            physicalHitTick.put(player.func_70005_c_(), player.field_70170_p.func_82737_E());
        } catch (Throwable ignored) {}
    }

    // While jumping, cancels downward motion and keeps fall damage suppressed for 40 ticks.
    private static void rememberHoverIfJumping(EntityPlayer player) {
        // Example: jumping at world time 1000 stores 1040, so falls through tick 1040 inclusive
        // are cancelled.
        try {
            if (player == null || !isJumping(player)) return;
            player.field_70143_R = 0.0F;
            if (player.field_70181_x < 0.0D) player.field_70181_x = 0.0D;
            player.field_70133_I = true;
            long now = player.field_70170_p == null ? 0L : player.field_70170_p.func_82737_E();
            recentHoverUntil.put(player.func_70005_c_(), Long.valueOf(now + 40L));
        } catch (Throwable ignored) {}
    }

    /**
     * Same two-name read as LunesChakramBehavior.levitateIfJumpHeld, looked up on EntityLivingBase
     * only; returns false when neither field reads.
     */
    private static boolean isJumping(EntityLivingBase entity) {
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
        return jumping;
    }

    // Strikes lightning on the start of a swing, unless the swing just hit an entity.
    private static void tickLeftSwingLightning(EntityPlayer player) {
        // A strike needs a rising edge: current is true and previous is missing or false. A hit
        // recorded at 499 and seen at 500 differs by 1, not over 1, so no strike; one from 498
        // differs by 2 and strikes.
        try {
            if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
            String key = player.func_70005_c_();
            boolean current = isSwinging(player);
            Boolean previous = swingHeld.get(key);
            if (current && (previous == null || !previous.booleanValue())) {
                long now = player.field_70170_p.func_82737_E();
                Long hitTick = physicalHitTick.get(key);
                if (hitTick == null || now - hitTick.longValue() > 1L) {
                    LunesChakramBehavior.strikeLook(player.field_70170_p, player);
                }
            }
            // The flag is saved every call, so a swing lasting several ticks strikes only once.
            swingHeld.put(key, current);
        } catch (Throwable ignored) {}
    }

    /**
     * Tries field_82175_bq, then isSwingInProgress, each searched from the runtime class upward;
     * the first field found decides, and the result is false if neither exists.
     */
    private static boolean isSwinging(EntityPlayer player) {
        try {
            for (Class<?> cls = player.getClass(); cls != null; cls = cls.getSuperclass()) {
                try {
                    java.lang.reflect.Field field = cls.getDeclaredField("field_82175_bq");
                    field.setAccessible(true);
                    return field.getBoolean(player);
                } catch (NoSuchFieldException ignored) {}
            }
        } catch (Throwable ignored) {}
        try {
            for (Class<?> cls = player.getClass(); cls != null; cls = cls.getSuperclass()) {
                try {
                    java.lang.reflect.Field field = cls.getDeclaredField("isSwingInProgress");
                    field.setAccessible(true);
                    return field.getBoolean(player);
                } catch (NoSuchFieldException ignored) {}
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Starts item use with func_71008_a for the item's own func_77626_a duration; a null stack or
     * item does nothing, and errors are swallowed.
     */
    static void startBlocking(EntityPlayer player, ItemStack stack) {
        try {
            if (player == null || stack == null) return;
            Item item = stack.func_77973_b();
            if (item == null) return;
            int max = item.func_77626_a(stack);
            player.func_71008_a(stack, max);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns null for an empty hand or any failure, which every isName treats as no match.
     */
    static String name(ItemStack stack) {
        try { return stack == null ? null : stack.func_77973_b().func_77658_a(); } catch (Throwable t) { return null; }
    }
}
