/*
 * Turns the held RiversSong item into a continuous water stream while it is being used. init
 * registers one Handler on both the Forge and FML buses, because the interact event and the player
 * tick event are posted on different buses. A right-click starts using the item, and each later
 * END-phase player tick calls shootWater while use continues. shootWater draws a particle fan when
 * world.field_72995_K is true. Otherwise it damages living entities in a forward cone on every
 * tenth tick. Damage starts at 4 plus any sword bonus, then passes through AshbringerBehavior and
 * AWAbilityDamageConfig.
 */
package com.lantafen.waterstream;

import com.lantafen.patch.AWAbilityDamageConfig;
import com.lantafen.patch.AWAbilityDamageSource;
import com.lantafen.patch.AshbringerBehavior;
import com.lantafen.patch.ParticleCompat;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.List;
import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class RiversSongWaterStreamMod {
    /**
     * init carries no event annotation, so its owner has to call it for the handler to be
     * registered at all.
     */
    public void init(FMLInitializationEvent event) {
        Handler handler = new Handler();
        MinecraftForge.EVENT_BUS.register(handler);
        FMLCommonHandler.instance().bus().register(handler);
    }

    public static class Handler {
        @SubscribeEvent
        public void onInteract(PlayerInteractEvent event) {
            if (event == null || event.entityPlayer == null) return;
            // Left-clicks and any other action leave the item alone.
            if (event.action != PlayerInteractEvent.Action.RIGHT_CLICK_AIR
                    && event.action != PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK) return;
            EntityPlayer player = event.entityPlayer;
            ItemStack stack = player.func_71045_bC();
            if (!isRiversSong(stack)) return;
            // Start using the item so the stream fires on each player tick.
            player.func_71008_a(stack, 72000);
        }

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Skipping START means shootWater runs once per tick, in the END phase.
            if (event == null || event.player == null || event.phase == TickEvent.Phase.START) return;
            EntityPlayer player = event.player;
            if (!isRiversSong(player.func_71045_bC())) return;
            // Stops the stream as soon as the use begun in onInteract ends.
            if (!player.func_71039_bw()) return;
            shootWater(player.field_70170_p, player);
        }
    }


    private static final Random RAND = new Random();

    /**
     * The check is a case-sensitive substring match anywhere in the func_77658_a name. A null
     * stack, item or name gives false.
     */
    public static boolean isRiversSong(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return false;
        String name = stack.func_77973_b().func_77658_a();
        return name != null && name.indexOf("RiversSong") >= 0;
    }

    /**
     * Example: an ItemSword with func_150931_i of 7 gives 11 before the two scaling calls. A null
     * player still passes 4 with a null stack.
     */
    private static float abilityDamage(EntityPlayer player) {
        ItemStack held = player != null ? player.func_71045_bC() : null;
        float damage = 4.0F;
        if (held != null && held.func_77973_b() instanceof ItemSword) {
            ItemSword sword = (ItemSword) held.func_77973_b();
            damage += sword.func_150931_i();
        }
        return AWAbilityDamageConfig.mulRiverSongWater(AshbringerBehavior.currentDamage(held, player, damage));
    }

    public static void shootWater(World world, EntityPlayer player) {
        if (world == null || player == null) return;
        Vec3 look = player.func_70040_Z();
        if (look == null) return;
        // The origin is 0.55 ahead on the horizontal look axes, and 0.15 below the player's Y plus
        // a quarter of the look's vertical part.
        double centerX = player.field_70165_t + look.field_72450_a * 0.55D;
        double centerY = player.field_70163_u - 0.15D + look.field_72448_b * 0.25D;
        double centerZ = player.field_70161_v + look.field_72449_c * 0.55D;

        if (world.field_72995_K) {
            float baseAngle = (float) Math.atan2(look.field_72449_c, look.field_72450_a);
            int count=52;
            // Fan of particles spread over 120 degrees around the look direction
            for (int i = 0; i < count; i++) {
                // Dividing by count-1 puts the ends exactly at ±60 degrees. Example: i=0 gives
                // -0.5×2π/3 = -60°, i=51 gives +60°, and i=25 gives about -1.2°.
                double offset = (i / (double) (count-1) - 0.5D) * (2.0D * Math.PI / 3.0D);
                double angle = baseAngle + offset;
                double speed =0.35+RAND.nextDouble()*0.45;
                double mx = Math.cos(angle) * speed;
                double mz = Math.sin(angle) * speed;
                double my = look.field_72448_b * 0.16D + (RAND.nextDouble() - 0.5D) * 0.07D;
                // The random spread of up to 6.5 matches the 6.5 damage radius on the other
                // branch.
                double dist =RAND.nextDouble()*6.5D;
                double px = centerX + Math.cos(angle) * dist;
                double py = centerY;
                double pz = centerZ + Math.sin(angle) * dist;
                ParticleCompat.spawn(world,"splash", px, py, pz, mx, my, mz);
                // Even indices add a second, slower splash (26 of 52), and every fourth adds an
                // ambient particle (13 of 52). That makes 143 spawns per tick in total.
                if((i&1)==0)ParticleCompat.spawn(world,"splash",px+Math.cos(angle)*0.12D,py+0.05D,pz+Math.sin(angle)*0.12D,mx*0.65D,my*0.65D,mz*0.65D);
                ParticleCompat.spawn(world,"mobSpell",px,py+0.03D,pz,0.0D,0.25D,1.0D);
                if((i&3)==0)ParticleCompat.spawn(world,"mobSpellAmbient",px+Math.cos(angle)*0.18D,py+0.08D,pz+Math.sin(angle)*0.18D,0.0D,0.35D,1.0D);
            }
            return;
        }

        // The search box is 15 wide, 8 tall and 15 deep, centred on the player; distance and cone
        // tests narrow it further.
        List nearby = world.func_72839_b(player, net.minecraft.util.AxisAlignedBB.func_72330_a(
                player.field_70165_t - 7.5D,
                player.field_70163_u - 4.0D,
                player.field_70161_v - 7.5D,
                player.field_70165_t + 7.5D,
                player.field_70163_u + 4.0D,
                player.field_70161_v + 7.5D));
        if (nearby == null) return;

        // The damage is worked out once per call, before the loop, whether or not anything gets
        // hit.
        float damage = abilityDamage(player);

        for (Object object : nearby) {
            if (!(object instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) object;
            if (living == player) continue;

            double dx = living.field_70165_t - player.field_70165_t;
            // Measures from the player's Y plus 0.35 to the target's mid-height.
            double dy = (living.field_70163_u + living.field_70131_O * 0.5D) - (player.field_70163_u + 0.35D);
            double dz = living.field_70161_v - player.field_70161_v;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The 0.35 lower bound also keeps the division by dist on the next line away from
            // zero.
            if (dist < 0.35D || dist > 6.5D) continue;

            // Only hit entities inside the cone in front of the player, every 10 ticks
            double dot = (dx * look.field_72450_a + dy * look.field_72448_b + dz * look.field_72449_c) / dist;
            // A normalised dot above 0.5 means within 60 degrees of the look direction, the same
            // half-width as the particle fan. A target straight ahead scores 1, and one at 90
            // degrees scores 0. The modulo limits hits to every tenth tick, while particles spawn
            // every tick.
            if (dot > 0.50D && player.field_70173_aa % 10 == 0) {
                living.func_70097_a(new AWAbilityDamageSource(player), damage);
            }
        }
    }
}
