/*
 * Fire scythe behavior configured solely by the fel scythe definition.
 */
package com.lantafen.patch;

public class FelfireScytheOfEluneBehavior extends SimpleFireScytheBehavior {

    public FelfireScytheOfEluneBehavior() {
        super(ScythesOfEluneDefs.FEL);
    }
}
