// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common.event;

/** Handed to the {@code @Mod.EventHandler} methods that take it, after pre-initialization. */
public class FMLInitializationEvent {
}
