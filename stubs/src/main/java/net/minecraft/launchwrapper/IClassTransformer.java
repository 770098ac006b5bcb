// Stand-in for the host (LaunchWrapper): not the real class.
package net.minecraft.launchwrapper;

/** Gets the bytes of every class the launch class loader defines, and returns the bytes to define. */
public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
