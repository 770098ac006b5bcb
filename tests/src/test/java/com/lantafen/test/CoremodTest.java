/*
 * Checks that HeroRenderProp is loaded by LaunchClassLoader, where the coremod's transformer runs.
 * Its isActive must answer false when the condition returns null and when it throws, both for a
 * null entity and for a real player.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fiskmods.heroes.client.render.hero.property.HeroRenderProp;
import java.util.function.Function;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The coremod's transformer makes HeroRenderProp's condition null-safe. */
@RunWith(LaunchRunner.class)
public class CoremodTest {
    private static final Function<Object, Object> NO_ANSWER = o -> null;
    private static final Function<Object, Object> THROWS = o -> { throw new IllegalStateException("script error"); };

    @Test
    public void patchedConditionAnswersFalse() throws Exception {
        // Only a class loaded through LaunchClassLoader passes through the transformer, so any
        // other loader would make the checks below meaningless.
        assertEquals("net.minecraft.launchwrapper.LaunchClassLoader", HeroRenderProp.class.getClassLoader().getClass().getName());
        for (Function f : new Function[]{NO_ANSWER, THROWS}) {
            HeroRenderProp prop = new HeroRenderProp();
            prop.setCondition(f);
            assertFalse(prop.isActive(null));
            assertFalse(prop.isActive(new Game().player));
        }
    }
}
