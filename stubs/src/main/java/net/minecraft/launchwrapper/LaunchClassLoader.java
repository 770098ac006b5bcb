// Stand-in for the host (LaunchWrapper): not the real class.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Child first: defines every class found on its own URLs itself, after passing the bytes through
 * every registered transformer, except the names below, which come from the parent (and so are
 * shared with the code that started the launch).
 */
public class LaunchClassLoader extends URLClassLoader {
    /**
     * A fixed list, unlike LaunchWrapper's loader, which keeps exclusion lists that callers extend
     * through addClassLoaderExclusion and addTransformerExclusion.
     */
    private static final String[] PARENT_PREFIXES = {
        "java.", "javax.", "sun.", "jdk.", "com.sun.", "org.lwjgl.", "io.netty.", "com.google.",
        "org.junit.", "junit.", "org.hamcrest.", "org.apache.maven.",
        "net.minecraft.launchwrapper.", "cpw.mods.fml.relauncher.", "com.lantafen.test.LaunchRunner",
    };

    private final List<IClassTransformer> transformers = new CopyOnWriteArrayList<IClassTransformer>();

    public LaunchClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /** Loads the named class through this loader, constructs it and adds it to the transformers. */
    public void registerTransformer(String className) {
        try {
            // Throws on failure, unlike LaunchWrapper, which logs the error and goes on without
            // the transformer.
            transformers.add((IClassTransformer) loadClass(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("cannot register transformer " + className, e);
        }
    }

    public List<IClassTransformer> getTransformers() {
        return Collections.unmodifiableList(transformers);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_PREFIXES) {
            if (name.startsWith(prefix)) return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                String path = name.replace('.', '/') + ".class";
                URL url = findResource(path);
                if (url == null) return super.loadClass(name, resolve); // not on our URLs: the parent's
                c = define(name, path, url);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name, String path, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = read(url.openStream());
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        for (IClassTransformer t : transformers) {
            // Passes the same name twice, unlike LaunchWrapper, which gives a transformed name
            // from its registered name transformer.
            bytes = t.transform(name, name, bytes);
            if (bytes == null) throw new ClassNotFoundException(name + " (dropped by " + t.getClass().getName() + ")");
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && getPackage(name.substring(0, dot)) == null) {
            try {
                definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // defined meanwhile
            }
        }
        CodeSource source;
        try {
            String s = url.toString();
            URL base = s.startsWith("jar:") ? new URL(s.substring(4, s.indexOf("!/")))
                    : new URL(s.substring(0, s.length() - path.length()));
            source = new CodeSource(base, (CodeSigner[]) null);
        } catch (IOException e) {
            source = null;
        }
        return defineClass(name, bytes, 0, bytes.length, source);
    }

    /** The whole stream, closed afterwards. */
    public static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
