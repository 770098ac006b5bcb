package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.fiskmods.heroes.client.render.hero.property.HeroRenderProp;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Function;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The coremod's transformer makes HeroRenderProp's condition null-safe; unpatched, it throws. */
@RunWith(LaunchRunner.class)
public class CoremodTest {
    private static final Function<Object, Object> NO_ANSWER = o -> null;
    private static final Function<Object, Object> THROWS = o -> { throw new IllegalStateException("script error"); };

    @Test
    public void patchedConditionAnswersFalse() throws Exception {
        assertEquals("net.minecraft.launchwrapper.LaunchClassLoader", HeroRenderProp.class.getClassLoader().getClass().getName());
        for (Function f : new Function[]{NO_ANSWER, THROWS}) {
            HeroRenderProp prop = new HeroRenderProp();
            prop.setCondition(f);
            assertFalse(prop.isActive(null));
            assertFalse(prop.isActive(new Game().player));
        }
    }

    @Test
    public void unpatchedConditionThrows() throws Exception {
        URL standin = HeroRenderProp.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader plain = new URLClassLoader(new URL[]{standin}, null)) {
            Class<?> type = plain.loadClass(HeroRenderProp.class.getName());
            for (Function f : new Function[]{NO_ANSWER, THROWS}) {
                Object prop = type.getConstructor().newInstance();
                type.getMethod("setCondition", Function.class).invoke(prop, f);
                Method isActive = type.getMethod("isActive", plain.loadClass("net.minecraft.entity.Entity"));
                try {
                    isActive.invoke(prop, new Object[]{null});
                    fail("unpatched condition answered");
                } catch (InvocationTargetException expected) {
                }
            }
        }
    }
}
