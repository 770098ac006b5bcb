/*
 * Runs the startup hooks from one entry point that may be called with several different event
 * objects. Every call ensures both config files. The first call also runs a fixed sequence of
 * static init methods, an event-bus registration and constructAndInit calls, each loaded by class
 * name and wrapped so that a failing or absent class does not stop the rest. The river and cache
 * setups wait for an event whose class is FMLInitializationEvent and have their own flags, so they
 * may run on a later call than the first.
 */
package com.lantafen.patch;

import java.lang.reflect.Method;

public final class AWUnifiedBootstrap {
    /**
     * done, cacheDone and riverDone are set before the work they guard, so a step that fails
     * counts as done and is not retried.
     */
    private static boolean done;
    private static boolean cacheDone;
    private static boolean riverDone;

    private AWUnifiedBootstrap() {
    }

    public static void init(Object event) {
        try {
            // These two ensure calls run on every call, not only the first.
            AWMainConfigEnsure.ensure();
        } catch (Throwable ignored) {
        }
        try {
            AWAbilityDamageConfig.ensure();
        } catch (Throwable ignored) {
        }
        if (!done) {
            done = true;
            try {
                callStatic("com.lantafen.energyblade.AWStandaloneLightningBootstrap", "init");
            } catch (Throwable ignored) {
            }
            try {
                callStatic("com.lantafen.patch.AWFlightFix", "init");
            } catch (Throwable ignored) {
            }
            try {
                registerFmlBus("com.lantafen.extrafx.AWExtraCombatEffects$PlayerTicks");
            } catch (Throwable ignored) {
            }
            try {
                constructAndInit("com.lantafen.extrafx.AWExtraCombatEffects", event);
            } catch (Throwable ignored) {
            }
            try {
                constructAndInit("com.lantafen.extrafx.AWStarryHitVisualMod", event);
            } catch (Throwable ignored) {
            }
            try {
                // initRiverIfInitEvent constructs this class once, and only for the initialization
                // event.
                initRiverIfInitEvent(event);
            } catch (Throwable ignored) {
            }
            try {
                callStatic("com.lantafen.patch.AWNewWeaponsBootstrap", "init");
            } catch (Throwable ignored) {
            }
            try {
                callStatic("com.lantafen.patch.AWExtraWeaponsBootstrap", "init");
            } catch (Throwable ignored) {
            }
            try {
                callStatic("com.lantafen.items.AwesomeItemsBootstrap", "init");
            } catch (Throwable ignored) {
            }
            try {
                PenetratingShadowBehavior.init();
            } catch (Throwable ignored) {
            }
        }

        // Repeated outside the once-only block so that an initialization event on a later call
        // still triggers the river setup when the first call carried another event; once it has
        // run, riverDone makes this a no-op.
        initRiverIfInitEvent(event);
        initCacheSystemsIfInitEvent(event);
    }

    private static void initRiverIfInitEvent(Object event) {
        if (riverDone || event == null) {
            return;
        }
        try {
            // The class is compared by name, so this class does not link against FML; a subclass
            // with another name does not match.
            if (!"cpw.mods.fml.common.event.FMLInitializationEvent".equals(event.getClass().getName())) {
                return;
            }
            riverDone = true;
            constructAndInit("com.lantafen.waterstream.RiversSongWaterStreamMod", event);
        } catch (Throwable ignored) {
        }
    }

    private static void initCacheSystemsIfInitEvent(Object event) {
        if (cacheDone || event == null) {
            return;
        }
        try {
            if (!"cpw.mods.fml.common.event.FMLInitializationEvent".equals(event.getClass().getName())) {
                return;
            }
            cacheDone = true;
            try {
                constructAndInit("com.lantafen.items.AWCacheDropMod", event);
            } catch (Throwable ignored) {
            }
            try {
                constructAndInit("com.lantafen.items.AWCacheUpgradeRecipeMod", event);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gets FMLCommonHandler.instance().bus() by reflection and registers a new instance made with
     * the public no-argument constructor.
     */
    private static void registerFmlBus(String className) throws Exception {
        Class<?> bus = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
        Object handler = bus.getMethod("instance").invoke(null);
        Object target = bus.getMethod("bus").invoke(handler);
        Class<?> cls = Class.forName(className);
        Object obj = cls.getConstructor(new Class<?>[0]).newInstance(new Object[0]);
        target.getClass().getMethod("register", new Class<?>[]{Object.class}).invoke(target, new Object[]{obj});
    }

    // Instantiates the class and calls its first public one-argument init method with the event.
    private static void constructAndInit(String className, Object event) throws Exception {
        Class<?> cls = Class.forName(className);
        Object instance = cls.getConstructor(new Class<?>[0]).newInstance(new Object[0]);
        Method m = null;
        // getMethods returns methods in no particular order, so with several one-argument init
        // overloads the one chosen is arbitrary. With none, the instance is still constructed and
        // then dropped.
        Method[] methods = cls.getMethods();
        int count = methods.length;
        int index = 0;
        while (index < count) {
            Method candidate = methods[index];
            if ("init".equals(candidate.getName()) && candidate.getParameterTypes().length == 1) {
                m = candidate;
                break;
            }
            ++index;
        }
        if (m != null) {
            m.invoke(instance, new Object[]{event});
        }
    }

    /**
     * The method must be public and take no arguments; invoking an instance method with a null
     * receiver fails and throws to the caller.
     */
    private static void callStatic(String className, String methodName) throws Exception {
        Class.forName(className).getMethod(methodName, new Class<?>[0]).invoke(null, new Object[0]);
    }
}
