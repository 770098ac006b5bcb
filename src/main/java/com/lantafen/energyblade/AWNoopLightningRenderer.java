/*
 * Draws nothing for any entity it is given: the render method has an empty body and func_110775_a
 * returns null.
 */
package com.lantafen.energyblade;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public final class AWNoopLightningRenderer extends Render
{
    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks)
    {
    }

    protected ResourceLocation func_110775_a(Entity entity)
    {
        return null;
    }
}
