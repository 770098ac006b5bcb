// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common.registry;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityRegistry {
    /** Registered mod entities: "modid.name" to class. */
    public static final Map<String, Class> ENTITIES = new LinkedHashMap<String, Class>();

    public static void registerModEntity(Class entityClass, String name, int id, Object mod, int trackingRange, int updateFrequency, boolean sendsVelocityUpdates) {
        ENTITIES.put(cpw.mods.fml.common.Loader.activeModId + "." + name, entityClass);
    }
}
