// Stand-in for the host (LaunchWrapper): not the real class.
package net.minecraft.launchwrapper;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * The start: {@code java -jar minecraft-standin.jar path/to/mod.jar [--side client|server]}.
 * Builds a LaunchClassLoader over the class path, the stand-in and the mod jar, sets up the mod
 * jar's coremod (FMLCorePlugin) and its transformers, then runs cpw.mods.fml.common.Loader.load
 * inside that loader.
 */
public class Launch {
    /**
     * Takes a mod jar and a side, unlike LaunchWrapper's Launch, which reads tweak classes from
     * its arguments and runs the launch target that they name.
     */
    public static void main(String[] args) throws Exception {
        File modJar = null;
        boolean client = true;
        for (int i = 0; i < args.length; i++) {
            if ("--side".equals(args[i]) && i + 1 < args.length) {
                String side = args[++i];
                if (!"client".equalsIgnoreCase(side) && !"server".equalsIgnoreCase(side)) usage();
                client = "client".equalsIgnoreCase(side);
            } else if (modJar == null && !args[i].startsWith("--")) {
                modJar = new File(args[i]);
            } else {
                usage();
            }
        }
        if (modJar == null) usage();
        boot(modJar, client);
    }

    private static void usage() {
        System.err.println("usage: java -jar minecraft-standin.jar path/to/mod.jar [--side client|server]");
        System.exit(2);
    }

    /** Starts the mod in a new launch class loader and returns that loader. */
    public static ClassLoader boot(File modJar, boolean client) throws Exception {
        if (!modJar.isFile()) throw new IllegalArgumentException("no mod jar at " + modJar.getAbsolutePath());
        String corePlugin;
        JarFile jar = new JarFile(modJar);
        try {
            corePlugin = jar.getManifest() == null ? null
                    : jar.getManifest().getMainAttributes().getValue(new Attributes.Name("FMLCorePlugin"));
        } finally {
            jar.close();
        }

        Map<String, URL> urls = new LinkedHashMap<String, URL>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) add(urls, new File(entry).toURI().toURL());
        }
        CodeSource own = Launch.class.getProtectionDomain().getCodeSource();
        if (own != null && own.getLocation() != null) add(urls, own.getLocation());
        add(urls, modJar.toURI().toURL());
        LaunchClassLoader loader = new LaunchClassLoader(urls.values().toArray(new URL[0]), Launch.class.getClassLoader());

        // Sets up the coremod named in the mod jar's manifest here; with Forge, FML's own tweaker
        // does this during launch, not Launch.
        if (corePlugin != null) {
            IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) Class.forName(corePlugin.trim(), true, loader)
                    .getDeclaredConstructor().newInstance();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("mcLocation", new File("."));
            data.put("coremodLocation", modJar);
            plugin.injectData(data);
            String[] transformers = plugin.getASMTransformerClass();
            if (transformers != null) {
                for (String t : transformers) loader.registerTransformer(t);
            }
        }

        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("cpw.mods.fml.common.Loader", true, loader)
                    .getMethod("load", File.class, boolean.class).invoke(null, modJar, client);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw e;
        }
        return loader;
    }

    private static void add(Map<String, URL> urls, URL url) {
        String key = url.toString();
        if (key.endsWith("/")) key = key.substring(0, key.length() - 1);
        if (!urls.containsKey(key)) urls.put(key, url);
    }
}
