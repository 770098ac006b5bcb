/*
 * Overwrites the hurt amount of any event whose source isSulfurasMeteor accepts with the bridge's
 * meteor damage, replacing whatever amount was computed.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class AWMeteorDamageHandler {
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            if (event == null)
                return;
            if (!AWNewWeaponEffects.isSulfurasMeteor(event.source))
                return;
            event.ammount = AWMeteorDamageBridge.getMeteorDamage(event.source);
        } catch (Throwable t) {
        }
    }
}
