/*
 * Listens to two server-side events and has RemorniaPacketBridge broadcast slash animations when a
 * Remornia chest piece is worn. onAttack handles a player's attack and onLivingHurt handles damage
 * whose source resolves to an entity, both skipping client worlds; both send the attacker's slash
 * through sendOffense, and onLivingHurt also broadcasts for a wearing victim. Wearing is checked
 * by hasRemorniaChest through three routes in order, and all field and method access goes through
 * reflective helpers that return null or false instead of throwing.
 */
package com.lantafen.patch;

import com.lantafen.client.RemorniaAnimationHooks;
import com.lantafen.client.RemorniaPacketBridge;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * Server-side event fallback for Remornia slash sync.
 *
 * The slash packet is sent for the attacker, not the target.
 */
public final class AWRemorniaSlashSyncHandler {
    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        try {
            Object attacker = getField(event, "entityPlayer");
            Object target = getField(event, "target");
            // Event fields are read reflectively by name, so a missing field gives null and the
            // handler quietly returns.
            if (attacker == null || target == null) return;
            Object world = getField(attacker, "field_70170_p");
            // isRemote reports false when its flag can't be read, so in that case the handler
            // carries on as it would on a server.
            if (world == null || isRemote(world)) return;
            if (!hasRemorniaChest(attacker)) return;
            sendOffense(attacker, target);
        } catch (Throwable ignored) { }
    }

    /**
     * Sends a slash for a Remornia-wearing attacker, and a self slash for a Remornia-wearing victim.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            Object living = getField(event, "entityLiving");
            Object source = getField(event, "source");
            if (living == null || source == null) return;
            Object world = getField(living, "field_70170_p");
            if (world == null || isRemote(world)) return;

            Object attacker = RemorniaAnimationHooks.getDamageSourceEntity(source);
            // Self-inflicted damage is treated as having no attacker, so a wearer hurting
            // themselves gets only the victim broadcast below, not an offense slash too.
            if (attacker == living) attacker = null;
            if (attacker != null && hasRemorniaChest(attacker)) sendOffense(attacker, living);
            // Runs independently of the attacker check, so when both sides wear the chest one hit
            // produces both broadcasts; the attacker passed here may be null.
            if (hasRemorniaChest(living)) RemorniaPacketBridge.broadcastSlash(living, attacker);
        } catch (Throwable ignored) { }
    }

    private static void sendOffense(Object attacker, Object target) {
        try {
            // Broadcast the attacker's slash once with the target and once without.
            RemorniaPacketBridge.broadcastSlash(attacker, target);
            RemorniaPacketBridge.broadcastSlash(attacker, null);
        } catch (Throwable ignored) { }
    }

    /**
     * Checks in order: the hook's own test, the stack returned by calling func_71124_b with 3,
     * then every entry of the array reached through field_71071_by and field_70460_b; the first
     * positive answer wins and each failure falls through to the next route.
     */
    private static boolean hasRemorniaChest(Object living) {
        try { if (RemorniaAnimationHooks.hasRemorniaChestPublic(living)) return true; } catch (Throwable ignored) { }
        try { if (isRemorniaStack(call(living, "func_71124_b", new Class[] {int.class}, new Object[] {Integer.valueOf(3)}))) return true; } catch (Throwable ignored) { }
        try {
            Object inv = getField(living, "field_71071_by");
            Object armor = getField(inv, "field_70460_b");
            if (armor instanceof Object[]) {
                Object[] arr = (Object[]) armor;
                for (Object item : arr) {
                    if (isRemorniaStack(item)) return true;
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * Matches when "remornia" appears, case-insensitively, in the item's func_77658_a result, its
     * string form or its class name, checked in that order; a null stack or any exception gives
     * false.
     */
    private static boolean isRemorniaStack(Object stack) {
        try {
            if (stack == null) return false;
            Object item = call(stack, "func_77973_b");
            // String.valueOf turns a null result into the text "null", which never matches.
            String a = String.valueOf(call(item, "func_77658_a")).toLowerCase(Locale.ROOT);
            if (a.indexOf("remornia") >= 0) return true;
            String b = String.valueOf(item).toLowerCase(Locale.ROOT);
            if (b.indexOf("remornia") >= 0) return true;
            String c = item.getClass().getName().toLowerCase(Locale.ROOT);
            return c.indexOf("remornia") >= 0;
        } catch (Throwable ignored) { return false; }
    }

    private static boolean isRemote(Object world) {
        try { Field f = findField(world.getClass(), "field_72995_K"); f.setAccessible(true); return f.getBoolean(world); } catch (Throwable ignored) { return false; }
    }

    /**
     * Returns null for a null receiver or any lookup or access failure, which lets callers chain
     * lookups without checks.
     */
    private static Object getField(Object self, String name) {
        try { if (self == null) return null; Field f = findField(self.getClass(), name); f.setAccessible(true); return f.get(self); } catch (Throwable ignored) { return null; }
    }

    private static Object call(Object self, String name) { return call(self, name, new Class[0], new Object[0]); }
    private static Object call(Object self, String name, Class[] sig, Object[] args) {
        try { if (self == null) return null; Method m = findMethod(self.getClass(), name, sig); m.setAccessible(true); return m.invoke(self, args); } catch (Throwable ignored) { return null; }
    }

    /**
     * Searches c and then its superclasses for a declared field of any visibility; findMethod
     * below does the same for methods with an exact parameter list.
     */
    private static Field findField(Class<?> c, String name) throws Exception {
        while (c != null) { try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) { c = c.getSuperclass(); } }
        throw new NoSuchFieldException(name);
    }
    private static Method findMethod(Class<?> c, String name, Class[] sig) throws Exception {
        while (c != null) { try { return c.getDeclaredMethod(name, sig); } catch (NoSuchMethodException ignored) { c = c.getSuperclass(); } }
        throw new NoSuchMethodException(name);
    }
}
