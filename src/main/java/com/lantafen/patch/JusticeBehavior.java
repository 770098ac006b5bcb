/*
 * Justice weapon behavior whose hit acts only when onAttack is reached from
 * AWWeaponItem.func_111207_a, which it finds by scanning the current stack trace. On such a hit,
 * if the target's health is at or below the threshold from AWAbilityDamageHooks, it sends every
 * player in the world a reflectively built S2CPacketSpawnGlobalEntity at the target, plays a
 * thunder sound and deals true damage of 1.75 times max health. Right-click and the qualifying hit
 * both call func_71008_a with 72000.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public final class JusticeBehavior extends BaseWeaponBehavior {
    public JusticeBehavior() {
        super(WeaponDefs.JUSTICE);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        try {
            if (!fromRightClickEntityHook()){
                // Any other caller gets false and no effect; past this check the method returns
                // true on every path, including a null player or target.
                return false;
            }
            if (player != null) player.func_71008_a(stack, 72000);
            if (player == null || target == null) return true;
            World world = player.field_70170_p;
            // Skips the execution when field_72995_K is set, though func_71008_a has already been
            // called.
            if (world == null || world.field_72995_K) return true;

            float hp = target.func_110143_aJ();
            float maxHp = target.func_110138_aP();
            if (hp <= AWAbilityDamageHooks.justiceThresholdDamage(maxHp)) {
                fakeLightning(world, target.field_70165_t, target.field_70163_u, target.field_70161_v, target.func_145782_y());
                try {
                    SoundEffectModule.play(world, target, "ambient.weather.thunder", 1.5F, 1.0F);
                } catch (Throwable ignored) {
                }
                // For maxHp 20 the true damage is 35, well above the target's full health.
                TrueDamageEffect.deal(player, target, "justice", maxHp * 1.75F);
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        try {
            if (player != null) player.func_71008_a(stack, 72000);
        } catch (Throwable ignored) {
        }
        return true;
    }

    // true only when called from the weapon item's right-click-on-entity method
    private static boolean fromRightClickEntityHook() {
        try {
            // Matching only on class and method name means any path through that method, at any
            // depth, counts.
            StackTraceElement[] elems = Thread.currentThread().getStackTrace();
            for (int i = 0; i < elems.length; i++) {
                if ("com.lantafen.patch.AWWeaponItem".equals(elems[i].getClassName())
                        && "func_111207_a".equals(elems[i].getMethodName())) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void fakeLightning(World world, double x, double y, double z, int entityId) {
        try {
            // Loads the packet class by name and builds it with its no-argument constructor; if
            // either step fails, nothing is sent.
            Class<?> packetClass = Class.forName("net.minecraft.network.play.server.S2CPacketSpawnGlobalEntity");
            Object packet = packetClass.newInstance();
            setInt(packetClass, packet, "field_149059_a", entityId);
            setInt(packetClass, packet, "field_149057_b", floorToPacket(x));
            setInt(packetClass, packet, "field_149058_c", floorToPacket(y));
            setInt(packetClass, packet, "field_149055_d", floorToPacket(z));
            setInt(packetClass, packet, "field_149056_e", 1);
            sendPacketToWorldPlayers(world, packet);
        } catch (Throwable ignored) {
        }
    }

    private static void sendPacketToWorldPlayers(World world, Object packet) {
        try {
            // Each entry in world.field_73010_i is handled in its own try, so an entry lacking the
            // public field_71135_a or a one-argument func_147359_a does not stop delivery to the
            // rest.
            List<?> players = world.field_73010_i;
            for (int i = 0; i < players.size(); i++) {
                Object player = players.get(i);
                try {
                    Object connection = player.getClass().getField("field_71135_a").get(player);
                    Method send = null;
                    Method[] methods = connection.getClass().getMethods();
                    for (int j = 0; j < methods.length; j++) {
                        if ("func_147359_a".equals(methods[j].getName())
                                && methods[j].getParameterTypes().length == 1) {
                            send = methods[j];
                            break;
                        }
                    }
                    if (send != null) send.invoke(connection, packet);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static int floorToPacket(double value) {
        // Scales by 32 and floors, so 10.3 becomes 329 and -0.5 becomes -16 rather than 0.
        return (int)Math.floor(value * 32.0D);
    }

    private static void setInt(Class<?> cls, Object obj, String fieldName, int value) throws Exception {
        // getDeclaredField finds only fields declared on cls itself; its exception reaches
        // fakeLightning, which then drops the packet.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.setInt(obj, value);
    }

    @Override
    public String[] getAbilities() {
        // The percentage text is read from AWAbilityDamageConfig each time this is called.
        return new String[]{"~Can execute enemies below " + AWAbilityDamageConfig.justiceExecutionPercentText() + "% of their max health"};
    }
}
