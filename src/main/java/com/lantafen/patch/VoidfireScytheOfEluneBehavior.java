/*
 * Binds SimpleFireScytheBehavior to the ScythesOfEluneDefs.VOID definition through a no-argument
 * constructor.
 */
package com.lantafen.patch;

public class VoidfireScytheOfEluneBehavior extends SimpleFireScytheBehavior
{
    public VoidfireScytheOfEluneBehavior()
    {
        super(ScythesOfEluneDefs.VOID);
    }
}
