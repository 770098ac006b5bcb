/*
 * Fire scythe behavior configured solely by the frost scythe definition.
 */
package com.lantafen.patch;

public class FrostfireScytheOfEluneBehavior extends SimpleFireScytheBehavior {

    public FrostfireScytheOfEluneBehavior() {
        super(ScythesOfEluneDefs.FROST);
    }
}
