// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.relauncher.Side;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraftforge.common.MinecraftForge;

/**
 * The mod loading, run by Launch inside the launch class loader: finds the {@code @Mod} classes
 * of the mod jar, constructs them, sets their {@code @Mod.Instance} fields, calls their
 * {@code @Mod.EventHandler} methods with FMLPreInitializationEvent, then FMLInitializationEvent,
 * and prints what got registered.
 */
public class Loader {
    /** The modid of the mod whose code is running now (GameRegistry files items under it); null outside loading. */
    public static volatile String activeModId;

    private static final Map<String, Object> MODS = new LinkedHashMap<String, Object>();

    public static void load(File modJar, boolean client) throws Exception {
        FMLCommonHandler.instance().setSide(client ? Side.CLIENT : Side.SERVER);
        ClassLoader loader = Loader.class.getClassLoader();
        // The game's bootstrap: the vanilla blocks and items exist before any mod loads.
        Class.forName("net.minecraft.init.Blocks", true, loader);
        Class.forName("net.minecraft.init.Items", true, loader);

        List<Class<?>> modClasses = new ArrayList<Class<?>>();
        JarFile jar = new JarFile(modJar);
        try {
            Manifest mf = jar.getManifest();
            boolean coreOnly = mf != null && mf.getMainAttributes().getValue("FMLCorePlugin") != null
                    && !"true".equalsIgnoreCase(String.valueOf(mf.getMainAttributes().getValue("FMLCorePluginContainsFMLMod")).trim());
            if (!coreOnly) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = e.nextElement();
                    String path = entry.getName();
                    if (!path.endsWith(".class") || path.endsWith("module-info.class")) continue;
                    String name = path.substring(0, path.length() - 6).replace('/', '.');
                    Class<?> c = Class.forName(name, false, loader);
                    if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
                }
            }
        } finally {
            jar.close();
        }

        // Mods are constructed and called here in the jar's entry order, whereas FML first sorts
        // them by their declared dependencies.
        for (Class<?> c : modClasses) {
            String modid = c.getAnnotation(Mod.class).modid();
            activeModId = modid;
            try {
                java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object mod = ctor.newInstance();
                MODS.put(modid, mod);
                for (Field f : c.getDeclaredFields()) {
                    Mod.Instance inst = f.getAnnotation(Mod.Instance.class);
                    if (inst == null || !Modifier.isStatic(f.getModifiers())) continue;
                    if (inst.value().isEmpty() || inst.value().equals(modid)) {
                        f.setAccessible(true);
                        f.set(null, mod);
                    }
                }
            } catch (InvocationTargetException e) {
                throw rethrow(e);
            } finally {
                activeModId = null;
            }
        }
        // Only these two phases run here, whereas FML also posts a construction event before them
        // and post-initialization and load-complete events after them.
        callHandlers(new FMLPreInitializationEvent());
        callHandlers(new FMLInitializationEvent());

        printReport(System.out);
    }

    private static void callHandlers(Object event) throws Exception {
        for (Map.Entry<String, Object> mod : MODS.entrySet()) {
            activeModId = mod.getKey();
            try {
                for (Method m : mod.getValue().getClass().getDeclaredMethods()) {
                    if (!m.isAnnotationPresent(Mod.EventHandler.class)) continue;
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length != 1 || params[0] != event.getClass()) continue;
                    m.setAccessible(true);
                    m.invoke(mod.getValue(), event);
                }
            } catch (InvocationTargetException e) {
                throw rethrow(e);
            } finally {
                activeModId = null;
            }
        }
    }

    /** Prints the side, the mods, the transformers, the items, the handlers per bus and the channels. */
    public static void printReport(PrintStream out) {
        out.println("[stand-in] side: " + FMLCommonHandler.instance().getSide());
        out.println("[stand-in] mods (" + MODS.size() + "):");
        for (Map.Entry<String, Object> mod : MODS.entrySet()) {
            out.println("  " + mod.getKey() + " -> " + mod.getValue().getClass().getName());
        }
        ClassLoader loader = Loader.class.getClassLoader();
        if (loader instanceof LaunchClassLoader) {
            List<?> transformers = ((LaunchClassLoader) loader).getTransformers();
            out.println("[stand-in] transformers (" + transformers.size() + "):");
            for (Object t : transformers) out.println("  " + t.getClass().getName());
        }
        Collection<String> items = GameRegistry.itemNames();
        out.println("[stand-in] items (" + items.size() + "):");
        for (String item : items) out.println("  " + item);
        printBus(out, "FML bus", FMLCommonHandler.instance().bus());
        printBus(out, "Forge bus", MinecraftForge.EVENT_BUS);
        Map<String, FMLEventChannel> channels = NetworkRegistry.INSTANCE.channels();
        out.println("[stand-in] network channels (" + channels.size() + "):");
        for (FMLEventChannel channel : channels.values()) {
            out.println("  " + channel.name() + " -> " + classNames(channel.bus().listeners()));
        }
    }

    private static void printBus(PrintStream out, String title, EventBus bus) {
        List<String> handlers = bus.handlerNames();
        out.println("[stand-in] " + title + ": " + bus.listeners().size() + " listeners, " + handlers.size() + " handlers:");
        for (String h : handlers) out.println("  " + h);
    }

    private static List<String> classNames(List<Object> objects) {
        List<String> names = new ArrayList<String>();
        for (Object o : objects) names.add(o.getClass().getName());
        return names;
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
        if (cause instanceof Error) throw (Error) cause;
        throw new RuntimeException(cause);
    }
}
