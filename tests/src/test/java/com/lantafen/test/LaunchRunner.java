package com.lantafen.test;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.minecraft.launchwrapper.Launch;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs a test class inside a fresh start of the mod: deletes ./config (the working directory is
 * a scratch directory under target/), starts the mod jar named by the system property
 * {@code lantafen.jar} as a client with Launch.boot, and runs the test class as loaded by the
 * launch class loader, so the test sees the same stand-in and mod classes as the started mod.
 */
public class LaunchRunner extends BlockJUnit4ClassRunner {
    private final ClassLoader launchLoader;

    public LaunchRunner(Class<?> testClass) throws InitializationError {
        this(testClass, freshStart());
    }

    private LaunchRunner(Class<?> testClass, ClassLoader launchLoader) throws InitializationError {
        super(load(testClass, launchLoader));
        this.launchLoader = launchLoader;
    }

    /**
     * Starts the mod once more in the same working directory (config/ is kept) and returns the
     * new launch class loader; reach into it by reflection.
     */
    public static ClassLoader restart() throws Exception {
        String jar = System.getProperty("lantafen.jar");
        if (jar == null) throw new IllegalStateException("system property lantafen.jar is not set");
        return Launch.boot(new File(jar), true);
    }

    /** Restarts the mod (see restart) and calls the named public static method of the test class as the new start loaded it. */
    public static Object callAfterRestart(Class<?> testClass, String method, Object... args) throws Exception {
        for (Method m : restart().loadClass(testClass.getName()).getMethods()) {
            if (m.getName().equals(method)) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(method);
    }

    /** The text of config/name in the working directory. */
    public static String readConfig(String name) throws Exception {
        return new String(Files.readAllBytes(new File("config", name).toPath()), StandardCharsets.UTF_8);
    }

    /** Writes config/name in the working directory, as a player edits a settings file. */
    public static void writeConfig(String name, String text) throws Exception {
        Files.write(new File("config", name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void run(RunNotifier notifier) {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        thread.setContextClassLoader(launchLoader);
        try {
            super.run(notifier);
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    private static ClassLoader freshStart() throws InitializationError {
        try {
            delete(new File("config"));
            return restart();
        } catch (Throwable t) {
            throw new InitializationError(t);
        }
    }

    private static Class<?> load(Class<?> testClass, ClassLoader launchLoader) throws InitializationError {
        try {
            return Class.forName(testClass.getName(), true, launchLoader);
        } catch (Throwable t) {
            throw new InitializationError(t);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        if (f.exists() && !f.delete()) throw new IllegalStateException("cannot delete " + f.getAbsolutePath());
    }
}
