/*
 * Gives a held weapon whose item or stack text contains "penetratingshadow" two server-side
 * effects. One handler instance, registered once by init() on both the Forge and FML event buses,
 * reacts to player ticks and living-hurt events. While a matching item is held, each player tick
 * reapplies two short potion effects, spawns portal particles and triggers purple lightning
 * through classes looked up by reflection. When such a player hurts a living entity, extra health
 * is removed and a burst of reddust particles appears. Each handler body catches any Throwable, so
 * failures inside it do not reach the event bus.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class PenetratingShadowBehavior {
    /**
     * Set before registering, so repeated init() calls add no second listener even if a
     * registration throws.
     */
    private static boolean registered = false;
    /**
     * Lightning style object and the reflected spawn method, filled by spawnPurpleLightning and
     * reused by every later call while PURPLE_STYLE is non-null.
     */
    private static Object PURPLE_STYLE = null;
    private static Method SPAWN_STYLED = null;

    public static void init() {
        if (registered) return;
        registered = true;
        PenetratingShadowBehavior behavior = new PenetratingShadowBehavior();
        // Each bus registration has its own try, so a failure on one still lets the other go
        // ahead.
        try { MinecraftForge.EVENT_BUS.register(behavior); } catch (Throwable ignored) { }
        try { FMLCommonHandler.instance().bus().register(behavior); } catch (Throwable ignored) { }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            if (event == null || event.player == null) return;
            // Player ticks arrive in two phases; acting only at END runs the effects once per
            // tick.
            if (event.phase != TickEvent.Phase.END) return;
            EntityPlayer player = event.player;
            World world = player.field_70170_p;
            // Effects run only where world.field_72995_K is false.
            if (world == null || world.field_72995_K) return;
            if (!isPenetrating(player.func_71045_bC())) return;

            // Both effects are reapplied on every tick while the item is held, so they lapse soon
            // after it is put away.
            AWBatchWeaponsBootstrap.potion(player, 16, 200, 0);
            AWBatchWeaponsBootstrap.potion(player, 14, 1, 0);
            for (int i = 0; i < 4; i++) {
                // Each horizontal offset is Math.random() minus 0.5, so particles land within half
                // a block of the player sideways and 0.8 to 1.8 blocks above its position.
                ParticleCompat.spawn(world, "portal", player.field_70165_t + Math.random() - 0.5, player.field_70163_u + 0.8 + Math.random(), player.field_70161_v + Math.random() - 0.5, 0.0, 0.0, 0.0);
            }
            spawnPurpleLightning(world, player);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            if (event == null || event.entityLiving == null || event.source == null) return;
            World world = event.entityLiving.field_70170_p;
            // A null world is let through here; only a world with field_72995_K set returns early.
            if (world != null && world.field_72995_K) return;
            Entity attacker = event.source.func_76346_g();
            if (!(attacker instanceof EntityPlayer)) return;
            // Checks the attacker's func_70694_bm() stack, while the tick handler checks
            // func_71045_bC().
            if (!isPenetrating(((EntityPlayer) attacker).func_70694_bm())) return;

            EntityLivingBase target = event.entityLiving;
            // Extra damage equal to 5% of the target's max health, bypassing armor
            float damage = Math.max(0.0F, target.func_110138_aP() * 0.05F);
            // For example, a target with max health 20 loses a further 1.0, clamped so health
            // never goes below 0. At 0 the hurt's own death check runs the death once, with the
            // original damage source, so the kill keeps its attacker.
            if (damage > 0.0F) {
                float health = target.func_110143_aJ() - damage;
                if (health < 0.0F) health = 0.0F;
                target.func_70606_j(health);
            }
            // 90 particles are scattered over a 1.45-wide square around the target, from 0.1 above
            // its position up to field_70131_O higher; the last three arguments are the fixed
            // values 0.55, 0.0 and 1.0.
            for (int i = 0; i < 90; i++) {
                double ox = (Math.random() - 0.5) * 1.45;
                double oy = Math.random() * target.field_70131_O;
                double oz = (Math.random() - 0.5) * 1.45;
                ParticleCompat.spawn(world, "reddust", target.field_70165_t + ox, target.field_70163_u + 0.1 + oy, target.field_70161_v + oz, 0.55, 0.0, 1.0);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isPenetrating(ItemStack stack) {
        try {
            if (stack == null) return false;
            Item item = stack.func_77973_b();
            // The item's func_77658_a() text is tried first, then the stack's string form, so a
            // marker in either one is enough.
            if (item != null && has(item.func_77658_a(), "penetratingshadow")) return true;
            return has(String.valueOf(stack), "penetratingshadow");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean has(String s, String needle) {
        // Lowercases and strips underscores and spaces before searching, so "Penetrating_Shadow"
        // and "penetrating shadow" both become "penetratingshadow" and match; a null string never
        // matches.
        return s != null && s.toLowerCase().replace("_", "").replace(" ", "").contains(needle);
    }

    private static void spawnPurpleLightning(World world, EntityLivingBase center) {
        try {
            // Style and method are built by reflection on the first call and reused after; the
            // style values are fixed. Any lookup or invoke failure is swallowed and no lightning
            // appears for that call.
            if (PURPLE_STYLE == null) {
                Class styleClass = Class.forName("com.lantafen.energyblade.AWLightningStyle");
                Constructor ctor = styleClass.getDeclaredConstructor(Vec3.class, int.class, float.class, float.class, int.class);
                ctor.setAccessible(true);
                PURPLE_STYLE = ctor.newInstance(Vec3.func_72443_a(0.62D, 0.0D, 1.0D), Integer.valueOf(2), Float.valueOf(1.425F), Float.valueOf(0.54F), Integer.valueOf(2));
                SPAWN_STYLED = Class.forName("com.lantafen.energyblade.AWStandaloneLightningServerSync").getDeclaredMethod("spawnStyled", new Class[] { World.class, EntityLivingBase.class, styleClass });
                SPAWN_STYLED.setAccessible(true);
            }
            // spawnStyled is static, hence the null receiver.
            SPAWN_STYLED.invoke(null, new Object[] { world, center, PURPLE_STYLE });
        } catch (Throwable ignored) {
        }
    }
}
