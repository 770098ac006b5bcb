/*
 * Connects weapon behaviors to game events. The constructor registers this object on an
 * event-driven network channel named AWRYU. Each handler finds the WeaponBehavior of the player's
 * func_70694_bm stack through behavior() and returns early when that stack is not an AWWeaponItem.
 * Attack and left-click interact events are canceled when the behavior reports that it handled
 * them. Packets on AWRYU trigger onLeftClick only for RyuIchimonjiBehavior, and LivingAttackEvent
 * goes to onProjectileAttack when the attacked entity is a player. Event, packet and handler
 * fields are read by name with reflection helpers that search superclasses.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Forwards attack, interact and packet events to the behavior of the held weapon.
 */
public class AWWeaponEventHandler {

    /**
     * NetworkRegistry is reached through reflection, and this object is registered on the AWRYU
     * channel so that onRyuPacket receives its packets. Any failure, including an absent class, is
     * swallowed, and the handler then gets no packet events.
     */
    public AWWeaponEventHandler() {
        try {
            Class<?> reg = Class.forName("cpw.mods.fml.common.network.NetworkRegistry");
            Object instance = reg.getField("INSTANCE").get(null);
            Object channel = reg.getMethod("newEventDrivenChannel", String.class).invoke(instance, "AWRYU");
            Method register = channel.getClass().getMethod("register", Object.class);
            register.invoke(channel, this);
        } catch (Throwable t) {
            // Direct Item hooks still cover most behavior when the event bus is unavailable.
        }
    }

    /**
     * Returns null for a null stack, for an item that is not an AWWeaponItem, or when any step
     * throws, so every caller treats null as "not a weapon" and returns.
     */
    private static WeaponBehavior behavior(ItemStack stack) {
        try {
            if (stack == null) return null;
            Item item = stack.func_77973_b();
            if (!(item instanceof AWWeaponItem)) return null;
            return ((AWWeaponItem) item).getBehavior();
        } catch (Throwable ignored) {
            return null;
        }
    }

    @SubscribeEvent
    public void attack(AttackEntityEvent event) {
        if (event == null || event.entityPlayer == null) return;
        ItemStack stack = event.entityPlayer.func_70694_bm();
        WeaponBehavior behavior = behavior(stack);
        if (behavior == null) return;
        EntityLivingBase target = null;
        // The target stays null when the attacked entity is not living, and onAttack then receives
        // null.
        try { if (event.target instanceof EntityLivingBase) target = (EntityLivingBase) event.target; } catch (Throwable ignored) {}
        boolean handled = false;
        // The event is canceled only when onAttack returns true. A behavior that throws counts as
        // not handled, and the attack goes ahead.
        try { handled = behavior.onAttack(stack, event.entityPlayer, target); } catch (Throwable ignored) {}
        if (handled) event.setCanceled(true);
    }

    @SubscribeEvent
    public void interact(PlayerInteractEvent event) {
        if (event == null || event.entityPlayer == null) return;
        ItemStack stack = event.entityPlayer.func_70694_bm();
        WeaponBehavior behavior = behavior(stack);
        if (behavior == null) return;
        String action = "";
        // The action is read by field name and compared as text, so any constant whose name
        // contains LEFT_CLICK matches. If the field can't be read, action stays empty and nothing
        // runs.
        try { action = String.valueOf(getField(event, "action")); } catch (Throwable ignored) {}
        if (action.indexOf("LEFT_CLICK") >= 0) {
            boolean handled = false;
            try { handled = behavior.onLeftClick(stack, event.entityPlayer); } catch (Throwable ignored) {}
            if (handled) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRyuPacket(FMLNetworkEvent.ServerCustomPacketEvent event) {
        try {
            Object packet = getField(event, "packet");
            // packetChannel returns an empty string when it finds no channel name, and that never
            // equals AWRYU, so such packets are ignored.
            if (!"AWRYU".equals(packetChannel(packet))) return;
            Object handler = getField(event, "handler");
            Object playerObj;
            // The player is read from the handler's field_147369_b, falling back to playerEntity
            // when that field is missing. A value that is not a player ends handling.
            try { playerObj = getField(handler, "field_147369_b"); } catch (Throwable ignored) { playerObj = getField(handler, "playerEntity"); }
            if (!(playerObj instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) playerObj;
            ItemStack stack = player.func_70694_bm();
            WeaponBehavior behavior = behavior(stack);
            // Only RyuIchimonjiBehavior acts on this packet, by running its left-click path for
            // the sender's stack.
            if (behavior instanceof RyuIchimonjiBehavior) behavior.onLeftClick(stack, player);
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        if (event == null || event.entityLiving == null) return;
        // Runs only when the entity being attacked is a player, and it uses that player's stack,
        // not the attacker's.
        if (!(event.entityLiving instanceof EntityPlayer)) return;
        ItemStack stack = ((EntityPlayer) event.entityLiving).func_70694_bm();
        WeaponBehavior behavior = behavior(stack);
        if (behavior == null) return;
        try { behavior.onProjectileAttack(stack, event); } catch (Throwable ignored) {}
    }

    /**
     * The field is made accessible before it is read, so private event and packet fields can be
     * used. This throws when findField finds nothing.
     */
    private static Object getField(Object obj, String name) throws Exception {
        Field f = findField(obj.getClass(), name);
        f.setAccessible(true);
        return f.get(obj);
    }

    /**
     * Checks declared fields from the runtime class up through every superclass. Only when none
     * matches does it try getField, which throws NoSuchFieldException if the field is still not
     * found.
     */
    private static Field findField(Class<?> start, String name) throws Exception {
        Class<?> cur = start;
        while (cur != null) {
            try { return cur.getDeclaredField(name); } catch (Throwable ignored) {}
            cur = cur.getSuperclass();
        }
        return start.getField(name);
    }

    private static String packetChannel(Object packet) {
        try {
            // Returns an empty string for a null packet or when every lookup fails.
            if (packet == null) return "";

            // Try the channel-name fields first, then the accessor methods.
            try {
                Object channelName = getField(packet, "field_149172_a");
                if (channelName != null) return String.valueOf(channelName);
            } catch (Throwable ignored) {}

            try {
                Object channelName = getField(packet, "channel");
                if (channelName != null) return String.valueOf(channelName);
            } catch (Throwable ignored) {}

            try {
                Object o = packet.getClass().getMethod("func_149169_c").invoke(packet);
                if (o != null) return String.valueOf(o);
            } catch (Throwable ignored) {}

            // Last fallback. Its exceptions fall to the outer catch, which returns an empty
            // string.
            Object o = packet.getClass().getMethod("getChannelName").invoke(packet);
            return o == null ? "" : String.valueOf(o);
        } catch (Throwable ignored) {
            return "";
        }
    }
}
