/*
 * Sends a plain text chat message to a player by reflection. It builds a ChatComponentText from
 * the text and invokes func_145747_a with an IChatComponent parameter. If that lookup or call
 * fails, it retries with the net.minecraft.util.chat.IChatComponent type. Any other failure,
 * including a null player, is swallowed, so no message is sent and nothing is thrown.
 */
package com.lantafen.patch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class StaffWinterMsgReflect {

    private StaffWinterMsgReflect() {
    }

    public static void msg(Object player, String text) {
        try {
            Class<?> chatComponentTextClass = Class.forName("net.minecraft.util.ChatComponentText");
            Constructor<?> constructor = chatComponentTextClass.getConstructor(String.class);
            Object component = constructor.newInstance(text);

            Class<?> iChatComponentClass = Class.forName("net.minecraft.util.IChatComponent");

            try {
                Method addChatMessage = player.getClass().getMethod("func_145747_a", iChatComponentClass);
                addChatMessage.invoke(player, component);
            } catch (Throwable ignored) {
                // The component built above is still passed here, so this branch works only if
                // that object is also an instance of this alternative type.
                Class<?> altChatComponentClass = Class.forName("net.minecraft.util.chat.IChatComponent");
                Method altAddChatMessage = player.getClass().getMethod("func_145747_a", altChatComponentClass);
                altAddChatMessage.invoke(player, component);
            }
        } catch (Throwable ignored) {
        }
    }

}
