/*
 * Fire scythe behavior configured solely by the fiery scythe definition.
 */
package com.lantafen.patch;

public class FieryScytheOfEluneBehavior extends SimpleFireScytheBehavior {

    public FieryScytheOfEluneBehavior() {
        super(ScythesOfEluneDefs.FIERY);
    }
}
