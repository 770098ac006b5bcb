/*
 * Reacts to attacks, damage and player ticks that involve an entity for which
 * RemorniaAnimationHooks.hasRemorniaChestPublic returns true. When the field_72995_K flag on the
 * entity's world is true, it starts the animation locally by reflection; otherwise it broadcasts a
 * slash through RemorniaPacketBridge and passes the hit to RemorniaAnimationHooks. Event data and
 * world state are read reflectively through field, which walks the class hierarchy. Every handler
 * catches all throwables, so a failure never reaches the event bus.
 */
package com.lantafen.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public class RemorniaHitEventHooks {

    /**
     * Shared by all players and handler instances. It is set on the first tick with the chest and
     * cleared on any tick where the ticking player lacks it.
     */
    private static boolean normalized = false;

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        try {
            if (event == null) return;
            // Event fields are read by name, so a missing field yields null and the handler
            // returns quietly.
            Object player = field(event, "entityPlayer");
            Object target = field(event, "target");
            if (player == null || target == null) return;

            if (!RemorniaAnimationHooks.hasRemorniaChestPublic(player)) return;

            // isClientWorld returns false on any reflection failure, so an unreadable world takes
            // the server branch.
            if (isClientWorld(player)) {
                // Client only: start local animation.
                localStart(player, target);
            } else {
                // Server: broadcast the slash and run the hit logic.
                RemorniaPacketBridge.broadcastSlash(player, target);
                // The event argument is passed as null and the server flag as true.
                RemorniaAnimationHooks.onHit(null, target, player, "remornia_attack_event", true);
            }
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            if (event == null) return;
            Object victim = field(event, "entityLiving");
            Object source = field(event, "source");
            if (victim == null) return;

            // Remornia defends and counters when it takes a hit.
            if (RemorniaAnimationHooks.hasRemorniaChestPublic(victim)) {
                Object attacker = null;
                try { attacker = source != null ? RemorniaAnimationHooks.getDamageSourceEntity(source) : null; }
                catch (Throwable ignored) { attacker = null; }
                // A self-inflicted source counts as having no attacker, so the counter slash is
                // not aimed at the wearer.
                if (attacker == victim) attacker = null;

                try {
                    if (isClientWorld(victim)) localStart(victim, attacker);
                    else RemorniaPacketBridge.broadcastSlash(victim, attacker);
                } catch (Throwable ignored) {}
                // This runs in its own try, so a failure while starting or broadcasting the slash
                // does not skip the defended-hit logic.
                try { RemorniaAnimationHooks.onDefendedHit(victim, attacker); } catch (Throwable ignored) {}
            }

            // Offensive path: the Remornia wearer dealt the hit.
            try {
                // This is checked apart from the defensive branch, so when both victim and
                // attacker wear the chest, one event runs both the counter and the attack hit.
                if (source != null) {
                    Object attacker = RemorniaAnimationHooks.getDamageSourceEntity(source);
                    if (attacker != null && attacker != victim && RemorniaAnimationHooks.hasRemorniaChestPublic(attacker)) {
                        RemorniaAnimationHooks.onHit(null, victim, attacker, "remornia_hurt_attack", true);
                    }
                }
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            if (event == null) return;
            // Only the END phase passes, so damage ticks run once per player tick rather than once
            // per phase.
            if (field(event, "phase") != TickEvent.Phase.END) return;
            Object player = field(event, "player");
            if (player == null) return;

            if (!RemorniaAnimationHooks.hasRemorniaChestPublic(player)) {
                normalized = false;
                return;
            }

            RemorniaAnimationHooks.tickDamage(player);
            normalizeWeaponDurability();
        } catch (Throwable ignored) {}
    }

    private static void localStart(Object player, Object target) {
        try {
            Class<?> c = RemorniaAnimationHooks.class;
            // getDeclaredMethod with setAccessible reaches startAnimation even when it is not
            // public. target may be null, as it is on the counter path.
            Method m = c.getDeclaredMethod("startAnimation", Object.class, Object.class);
            m.setAccessible(true);
            m.invoke(null, player, target);
        } catch (Throwable ignored) {}
    }

    private static boolean isClientWorld(Object entity) {
        try {
            Object world = field(entity, "field_70170_p");
            // True only when the field named field_72995_K holds Boolean.TRUE. A missing world or
            // a non-Boolean value gives false.
            return world != null && getBool(world, "field_72995_K");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean getBool(Object obj, String name) throws Exception {
        Object value = field(obj, name);
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    /**
     * Declared fields are searched from the runtime class upward, so private inherited fields are
     * found. A null target returns null.
     */
    private static Object field(Object target, String name) throws Exception {
        if (target == null) return null;
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        // Reached only when no class in the chain declares the name; getField also searches public
        // interface fields. If that fails too, null is returned.
        try {
            Field f = target.getClass().getField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable ignored) {}
        return null;
    }

    private static void normalizeWeaponDurability() {
        if (normalized) return;
        normalized = true;
    }
}
