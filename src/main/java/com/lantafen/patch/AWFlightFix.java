package com.lantafen.patch;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;

public final class AWFlightFix
{
    /**
     * Holds keys such as "server:<uuid>" or "client:<uuid>"; the side prefix keeps client and
     * server entries apart, so one side removing its entry never hides the other side's state.
     */
    private static final Set<String> TOUCHED = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Guards init against registering a second handler instance, which would run every event
     * handler twice.
     */
    private static boolean registered = false;

    public static void init()
    {
        if (registered) return;
        registered = true;
        AWFlightFix fix = new AWFlightFix();
        // Tick events arrive on the FML bus and LivingFallEvent on the Forge bus, so the same
        // instance goes on both; separate try blocks let one registration fail without skipping
        // the other.
        try { FMLCommonHandler.instance().bus().register(fix); } catch (Throwable t) {}
        try { MinecraftForge.EVENT_BUS.register(fix); } catch (Throwable t) {}
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        try
        {
            // Player ticks fire in a START and an END phase, so filtering to END applies the state
            // once per tick.
            if (event == null || event.player == null || event.phase != TickEvent.Phase.END) return;
            applyFlightState(event.player);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Decides the flight state from the held item and the game mode, then writes the capability
     * fields. Creative players keep their flight flags untouched either way.
     */
    public static void applyFlightState(EntityPlayer player)
    {
        if (player == null) return;

        try
        {
            Object caps = getCapabilities(player);
            if (caps == null) return;

            // A missing or non-boolean field reads as false, so an unreadable game mode is handled
            // as survival.
            boolean creative = getBool(caps, "field_75098_d", "isCreativeMode");
            Object stack = getHeldStack(player);
            boolean flightWeapon = isFlightWeapon(stack);
            boolean remote = isRemote(player);
            // Falls back to the string "null" when no id or name can be read, in which case all
            // such players share one key.
            String key = (remote ? "client:" : "server:") + playerKey(player);

            if (flightWeapon)
            {
                if (!creative)
                {
                    setBool(caps, true, "field_75101_c", "allowFlying");
                    // Flight is granted without damage immunity, so disableDamage is forced off
                    // even while allowed to fly.
                    setBool(caps, false, "field_75102_a", "disableDamage");
                    if (getBool(caps, "field_75100_b", "isFlying"))
                    {
                        // Zeroing fall distance on every flying tick means landing after flight
                        // never deals the damage built up while airborne.
                        setFloat(player, 0.0F, "field_70143_R", "fallDistance");
                    }
                }

                // Added even for creative players, so switching away later still counts as a
                // release.
                TOUCHED.add(key);
                if (isZeusWeapon(stack) && !remote)
                {
                    applyZeusSaturation(player);
                }
                if (!remote)
                {
                    // Ability changes are pushed to the client from the server side only, once per
                    // tick while the weapon is held.
                    sync(player);
                }
                return;
            }

            // True only on the first tick after a flight weapon was held on this side, since the
            // entry is removed here.
            boolean had = TOUCHED.remove(key);
            if (!creative)
            {
                // Runs on every tick a non-creative player holds no flight weapon, so these three
                // flags are cleared whatever set them.
                setBool(caps, false, "field_75100_b", "isFlying");
                setBool(caps, false, "field_75101_c", "allowFlying");
                setBool(caps, false, "field_75102_a", "disableDamage");
                if (had)
                {
                    clearWeaponResistance(player);
                }
                if (!remote)
                {
                    sync(player);
                }
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Cancels fall damage for a flying player holding a flight weapon; any other non-creative
     * player has disableDamage cleared as they land.
     */
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event)
    {
        try
        {
            if (event == null) return;

            // The entity is read by field name, trying entityLiving and then entity, rather than
            // through a typed accessor.
            Object entity = getEventEntity(event);
            if (!(entity instanceof EntityPlayer)) return;

            EntityPlayer player = (EntityPlayer)entity;
            Object caps = getCapabilities(player);
            boolean flightWeapon = isFlightWeapon(getHeldStack(player));
            boolean flying = caps != null && getBool(caps, "field_75100_b", "isFlying");

            if (flightWeapon && flying)
            {
                event.setCanceled(true);
                setFloat(player, 0.0F, "field_70143_R", "fallDistance");
            }
            else if (caps != null && !getBool(caps, "field_75098_d", "isCreativeMode"))
            {
                setBool(caps, false, "field_75102_a", "disableDamage");
            }
        }
        catch (Throwable t)
        {
        }
    }

    private static void applyZeusSaturation(EntityPlayer player)
    {
        try
        {
            // The effect lasts only 2 ticks, so it stays active just as long as the server tick
            // keeps reapplying it while the weapon is held.
            player.func_70690_d(new PotionEffect(23, 2, 1));
        }
        catch (Throwable t)
        {
        }
    }

    private static Object getEventEntity(Object event)
    {
        Object entity = getFieldValue(event, "entityLiving");
        if (entity == null)
        {
            entity = getFieldValue(event, "entity");
        }
        return entity;
    }

    /**
     * With no readable world the player counts as server side, which lets the server-only branches
     * run.
     */
    private static boolean isRemote(Object player)
    {
        Object world = getFieldValue(player, "field_70170_p", "worldObj");
        return world != null && getBool(world, "field_72995_K", "isRemote");
    }

    private static Object getCapabilities(Object player)
    {
        return getFieldValue(player, "field_71075_bZ", "capabilities");
    }

    /**
     * Tries the player's held-item methods, then the inventory's current-item methods; null means
     * nothing is held or no lookup worked.
     */
    private static Object getHeldStack(Object player)
    {
        Object stack = call(player, "func_71045_bC");
        if (stack == null)
        {
            stack = call(player, "getHeldItem");
        }
        if (stack == null)
        {
            Object inventory = getFieldValue(player, "field_71071_by", "inventory");
            if (inventory != null)
            {
                stack = call(inventory, "func_70448_g");
            }
            if (stack == null && inventory != null)
            {
                stack = call(inventory, "getCurrentItem");
            }
        }
        return stack;
    }

    private static void clearWeaponResistance(Object player)
    {
        try
        {
            // Both names are tried; whichever the runtime lacks makes call return null without
            // effect.
            call(player, "func_82170_o", 11);
        }
        catch (Throwable t)
        {
        }
        try
        {
            call(player, "removePotionEffect", 11);
        }
        catch (Throwable t)
        {
        }
    }

    private static void sync(Object player)
    {
        try
        {
            call(player, "func_71016_p");
        }
        catch (Throwable t)
        {
        }
        try
        {
            call(player, "sendPlayerAbilities");
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Matches against the normalized text from describeStack; for example a display name "Zeus's
     * Thunder" becomes "zeussthunder". Every stack that isZeusWeapon accepts is also accepted
     * here.
     */
    public static boolean isFlightWeapon(Object stack)
    {
        if (stack == null) return false;
        String s = describeStack(stack);
        return s.contains("heartofheaven")
            || s.contains("heartoftheheaven")
            || s.contains("zeussthunder")
            || s.contains("zeusthunder")
            || (s.contains("zeus") && s.contains("thunder"));
    }

    private static boolean isZeusWeapon(Object stack)
    {
        if (stack == null) return false;
        String s = describeStack(stack);
        return s.contains("zeussthunder")
            || s.contains("zeusthunder")
            || (s.contains("zeus") && s.contains("thunder"));
    }

    /**
     * Joins the stack's and item's strings, lowercases them and strips every non-alphanumeric
     * character, so "Heart of Heaven" becomes "heartofheaven". Text from different sources runs
     * together, so "zeus" and "thunder" may come from separate parts.
     */
    private static String describeStack(Object stack)
    {
        StringBuilder sb = new StringBuilder();
        Object item = call(stack, "func_77973_b");
        if (item == null)
        {
            item = call(stack, "getItem");
        }
        append(sb, stack);
        append(sb, call(stack, "func_82833_r"));
        append(sb, call(stack, "getDisplayName"));
        append(sb, call(stack, "func_77977_a"));
        append(sb, call(stack, "getUnlocalizedName"));
        if (item != null)
        {
            append(sb, item.getClass().getName());
            append(sb, call(item, "func_77658_a"));
            append(sb, call(item, "getUnlocalizedName"));
            append(sb, item.toString());
        }
        // Locale.ROOT keeps the lowercasing independent of the system language.
        return sb.toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static void append(StringBuilder sb, Object value)
    {
        if (value != null)
        {
            sb.append(' ').append(String.valueOf(value));
        }
    }

    private static String playerKey(Object player)
    {
        Object key = call(player, "func_110124_au");
        if (key == null)
        {
            key = call(player, "getUniqueID");
        }
        if (key == null)
        {
            key = call(player, "func_70005_c_");
        }
        if (key == null)
        {
            key = call(player, "getCommandSenderName");
        }
        return String.valueOf(key);
    }

    /**
     * Walks from the runtime class up through superclasses and takes the first declared method
     * with this name and argument count; argument types are not checked, and boxed values such as
     * 11 are unboxed by invoke. A missing method, a thrown exception and a void or null result all
     * return null.
     */
    private static Object call(Object target, String name, Object... args)
    {
        if (target == null || name == null) return null;
        try
        {
            Class<?> cls = target.getClass();
            Method found = null;
            while (cls != null && found == null)
            {
                for (Method method : cls.getDeclaredMethods())
                {
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
                    {
                        found = method;
                        break;
                    }
                }
                cls = cls.getSuperclass();
            }
            if (found == null) return null;
            found.setAccessible(true);
            return found.invoke(target, args);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * Tries each name in order, searching the class chain for a declared field. The first field
     * found is returned even if its value is null, so later names are then not tried.
     */
    private static Object getFieldValue(Object target, String... names)
    {
        if (target == null) return null;
        for (String name : names)
        {
            try
            {
                Class<?> cls = target.getClass();
                while (cls != null)
                {
                    try
                    {
                        Field field = cls.getDeclaredField(name);
                        field.setAccessible(true);
                        return field.get(target);
                    }
                    catch (Throwable ignored)
                    {
                        cls = cls.getSuperclass();
                    }
                }
            }
            catch (Throwable ignored)
            {
            }
        }
        return null;
    }

    /**
     * True only for a field holding Boolean true; missing fields and other types give false.
     */
    private static boolean getBool(Object target, String... names)
    {
        Object value = getFieldValue(target, names);
        return value instanceof Boolean && ((Boolean)value).booleanValue();
    }

    /**
     * Writes the value into the first field found under the given names whose type is boolean or
     * Boolean.
     */
    private static void setBool(Object target, boolean value, String... names)
    {
        if (target == null) return;
        for (String name : names)
        {
            try
            {
                Class<?> cls = target.getClass();
                while (cls != null)
                {
                    try
                    {
                        Field field = cls.getDeclaredField(name);
                        field.setAccessible(true);
                        if (field.getType() == Boolean.TYPE)
                        {
                            field.setBoolean(target, value);
                            return;
                        }
                        if (field.getType() == Boolean.class)
                        {
                            field.set(target, Boolean.valueOf(value));
                            return;
                        }
                    }
                    catch (Throwable ignored)
                    {
                        cls = cls.getSuperclass();
                    }
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Writes the value into the first field found under the given names whose type is float or
     * Float.
     */
    private static void setFloat(Object target, float value, String... names)
    {
        if (target == null) return;
        for (String name : names)
        {
            try
            {
                Class<?> cls = target.getClass();
                while (cls != null)
                {
                    try
                    {
                        Field field = cls.getDeclaredField(name);
                        field.setAccessible(true);
                        if (field.getType() == Float.TYPE)
                        {
                            field.setFloat(target, value);
                            return;
                        }
                        if (field.getType() == Float.class)
                        {
                            field.set(target, Float.valueOf(value));
                            return;
                        }
                    }
                    catch (Throwable ignored)
                    {
                        cls = cls.getSuperclass();
                    }
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }
}
