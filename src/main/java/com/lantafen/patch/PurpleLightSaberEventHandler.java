/*
 * Forge listeners that spare a player holding the purple saber from falls and from some attacks.
 * The two fall handlers cancel a fall, or a fall-type hurt, at or under 30.5 and zero
 * field_70143_R. The attack handler repeats that check for fall attacks. Then, while the player
 * blocks, it deflects an entity source through ProjectileDeflectEffect or cancels hits traced to a
 * light saber. Each handler catches every throwable, and lookups try several member names by
 * reflection.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class PurpleLightSaberEventHandler
{
    /**
     * Cancels any fall of distance 30.5 or less: 20 is cancelled, while 31 passes to normal
     * handling. field_70143_R is also zeroed, so the hurt and attack handlers below read 0.
     */
    @SubscribeEvent
    public void onPurpleLightSaberFall(LivingFallEvent event)
    {
        try
        {
            if (!(event.entityLiving instanceof EntityPlayer))
            {
                return;
            }
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            if (!playerHasPurpleSaber(player))
            {
                return;
            }
            if (event.distance <= 30.5F)
            {
                event.setCanceled(true);
                player.field_70143_R = 0.0F;
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Catches fall damage that got past the fall event. It cancels when either field_70143_R or
     * ammount is at most 30.5. With field_70143_R at 40 and ammount at 20 the hurt is still
     * cancelled; both must exceed 30.5 for damage to land.
     */
    @SubscribeEvent
    public void onPurpleLightSaberFallHurt(LivingHurtEvent event)
    {
        try
        {
            if (!(event.entityLiving instanceof EntityPlayer))
            {
                return;
            }
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            if (!playerHasPurpleSaber(player))
            {
                return;
            }
            if (!isFallSource(event.source))
            {
                return;
            }
            if (player.field_70143_R <= 30.5F || event.ammount <= 30.5F)
            {
                event.setCanceled(true);
                event.ammount = 0.0F;
                player.field_70143_R = 0.0F;
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Runs in a fixed order. Fall protection comes first, whether or not the player blocks. Then,
     * only while blocking, an entity source is deflected. Last comes a cancel for hits identified
     * as coming from a light saber.
     */
    @SubscribeEvent
    public void onPurpleLightSaberBlocked(LivingAttackEvent event)
    {
        try
        {
            if (!(event.entityLiving instanceof EntityPlayer))
            {
                return;
            }
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            if (!playerHasPurpleSaber(player))
            {
                return;
            }
            if (isFallSource(event.source))
            {
                // Read by reflection under either spelling. If neither public field exists, a is
                // 0, which passes the 30.5 test and cancels the fall attack.
                float a = getFloatField(event, "ammount", "amount");
                if (player.field_70143_R <= 30.5F || a <= 30.5F)
                {
                    event.setCanceled(true);
                    player.field_70143_R = 0.0F;
                    return;
                }
            }
            if (!PurpleLightSaberBehavior.isPurpleSaberBlockingNow(player))
            {
                return;
            }
            Entity proj = getProjectileFromSource(event.source);
            // A living source is not deflected. It goes on to the name checks below.
            if (proj instanceof EntityLivingBase)
            {
                proj = null;
            }
            if (proj != null && proj != player)
            {
                event.setCanceled(true);
                // markVelocityChanged runs after deflect on the same entity, and the return skips
                // the saber-name checks.
                ProjectileDeflectEffect.deflect(player, proj);
                markVelocityChanged(proj);
                return;
            }

            // Reached when no accessor returned a non-living Entity. The source's string form is
            // checked for saber names.
            boolean isSaber = false;
            String s0 = String.valueOf(event.source).toLowerCase();
            if (s0.indexOf("lightsaber") >= 0 || s0.indexOf("light_saber") >= 0 || s0.indexOf("light saber") >= 0 || s0.indexOf("purplelightsaber") >= 0)
            {
                isSaber = true;
            }
            if (!isSaber)
            {
                // Fall back to checking the item held by the attacking player
                try
                {
                    // func_76346_g is looked up on the source's runtime class. A non-player
                    // result, an empty hand or any failure leaves isSaber false.
                    Object t = event.source.getClass().getMethod("func_76346_g").invoke(event.source);
                    if (t instanceof EntityPlayer)
                    {
                        ItemStack h = ((EntityPlayer) t).func_71045_bC();
                        if (h != null)
                        {
                            String nm = String.valueOf(h.func_77973_b()).toLowerCase();
                            if (nm.indexOf("lightsaber") >= 0 || nm.indexOf("light_saber") >= 0 || nm.indexOf("light saber") >= 0 || nm.indexOf("purplelightsaber") >= 0)
                            {
                                isSaber = true;
                            }
                        }
                    }
                }
                catch (Throwable t2)
                {
                }
            }
            // Only a saber match cancels here; other attacks on a blocking player go through
            // unchanged.
            if (isSaber)
            {
                event.setCanceled(true);
            }
        }
        catch (Throwable t3)
        {
        }
    }

    /**
     * Three tests, and the first match wins: the lowercased string form containing "fall"
     * anywhere, then func_76355_l, then getDamageType returning exactly "fall". The first test is
     * the loosest, so a source whose string form merely contains "fall" also counts.
     */
    private static boolean isFallSource(DamageSource src)
    {
        if (src == null)
        {
            return false;
        }

        try
        {
            String s = String.valueOf(src).toLowerCase();
            if (s.indexOf("fall") >= 0)
            {
                return true;
            }
        }
        catch (Throwable t)
        {
        }

        try
        {
            String name = String.valueOf(src.getClass().getMethod("func_76355_l").invoke(src));
            if ("fall".equals(name))
            {
                return true;
            }
        }
        catch (Throwable t)
        {
        }

        try
        {
            String name = String.valueOf(src.getClass().getMethod("getDamageType").invoke(src));
            if ("fall".equals(name))
            {
                return true;
            }
        }
        catch (Throwable t)
        {
        }

        return false;
    }

    /**
     * Only public fields are seen, because getField is used. name1 is tried before name2, and 0
     * comes back when neither can be read.
     */
    private static float getFloatField(Object obj, String name1, String name2)
    {
        try
        {
            Field f = obj.getClass().getField(name1);
            return f.getFloat(obj);
        }
        catch (Throwable t)
        {
        }
        try
        {
            Field f2 = obj.getClass().getField(name2);
            return f2.getFloat(obj);
        }
        catch (Throwable t2)
        {
        }
        return 0.0F;
    }

    /**
     * Sets field_70133_I directly, then sets a field named velocityChanged by reflection.
     * getDeclaredField searches only the entity's own class, so a field declared in a superclass
     * is not found there. Each attempt fails on its own.
     */
    private static void markVelocityChanged(Entity e)
    {
        if (e == null)
        {
            return;
        }
        try
        {
            e.field_70133_I = true;
        }
        catch (Throwable t)
        {
        }
        try
        {
            Field f = e.getClass().getDeclaredField("velocityChanged");
            f.setAccessible(true);
            f.setBoolean(e, true);
        }
        catch (Throwable t2)
        {
        }
    }

    /**
     * Returns the first accessor result that is an Entity. A missing method, a thrown call or a
     * non-Entity result moves on to the next name, and null comes back when all four fail.
     */
    private static Entity getProjectileFromSource(DamageSource src)
    {
        if (src == null)
        {
            return null;
        }
        // Try both obfuscated and deobfuscated accessor names
        String[] m = new String[] { "func_76364_f", "func_76346_g", "getSourceOfDamage", "getEntity" };
        for (int i = 0; i < m.length; i++)
        {
            try
            {
                Object o = src.getClass().getMethod(m[i]).invoke(src);
                if (o instanceof Entity)
                {
                    return (Entity) o;
                }
            }
            catch (Throwable t)
            {
            }
        }
        return null;
    }

    /**
     * Tries func_71045_bC, then func_70694_bm, then the mainInventory slot at index currentItem,
     * read by reflection. It returns true on the first that holds the purple saber. A null
     * inventory, a non-array mainInventory or an index outside 0 to length-1 yields false.
     */
    private static boolean playerHasPurpleSaber(EntityPlayer p)
    {
        if (p == null)
        {
            return false;
        }
        try
        {
            if (PurpleLightSaberBehavior.isPurpleLightSaberItem(p.func_71045_bC()))
            {
                return true;
            }
        }
        catch (Throwable t)
        {
        }
        try
        {
            if (PurpleLightSaberBehavior.isPurpleLightSaberItem(p.func_70694_bm()))
            {
                return true;
            }
        }
        catch (Throwable t2)
        {
        }
        try
        {
            Field invField = p.getClass().getField("field_71071_by");
            Object inv = invField.get(p);
            if (inv == null)
            {
                return false;
            }
            try
            {
                int sel = inv.getClass().getField("currentItem").getInt(inv);
                Object main = inv.getClass().getField("mainInventory").get(inv);
                if (!(main instanceof Object[]))
                {
                    return false;
                }
                Object[] arr = (Object[]) main;
                if (sel < 0 || sel >= arr.length)
                {
                    return false;
                }
                return PurpleLightSaberBehavior.isPurpleLightSaberItem(arr[sel]);
            }
            catch (Throwable t3)
            {
                return false;
            }
        }
        catch (Throwable t4)
        {
        }
        return false;
    }
}
