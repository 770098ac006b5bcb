// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.client.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.Render;

public class RenderingRegistry {
    public static final Map<Class, Render> ENTITY_RENDERERS = new HashMap<Class, Render>();

    public static void registerEntityRenderingHandler(Class entityClass, Render renderer) { ENTITY_RENDERERS.put(entityClass, renderer); }
}
