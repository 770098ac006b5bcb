// Stand-in for a class of another mod (not this project, not the real class).
package com.fiskmods.heroes.pack.accessor.entity;

import net.minecraft.entity.Entity;

/** An entity as a hero pack's script sees it. */
public class JSEntity {
    private JSEntity() {}

    public static JSEntity wrap(Entity entity) { return new JSEntity(); }
}
