// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity;

/** An entity that a player owns. */
public interface IEntityOwnable {
    /** The owner, or null. */
    Entity func_70902_q();
}
