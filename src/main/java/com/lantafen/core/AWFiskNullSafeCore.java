/*
 * Registers as an FML loading plugin whose only class transformer is AWFiskNullSafeTransformer,
 * with no mod container, setup class or access transformer. AWAbilityDamageConfig.ensure() is
 * called both when the plugin is constructed and when data is injected, and any Throwable is
 * discarded so loading continues.
 */
package com.lantafen.core;

import com.lantafen.patch.AWAbilityDamageConfig;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

public class AWFiskNullSafeCore implements IFMLLoadingPlugin
{
    public AWFiskNullSafeCore()
    {
        try
        {
            AWAbilityDamageConfig.ensure();
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public String[] getASMTransformerClass()
    {
        return new String[]{"com.lantafen.core.AWFiskNullSafeTransformer"};
    }

    @Override
    public String getModContainerClass()
    {
        return null;
    }

    @Override
    public String getSetupClass()
    {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data)
    {
        try
        {
            AWAbilityDamageConfig.ensure();
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public String getAccessTransformerClass()
    {
        return null;
    }
}
