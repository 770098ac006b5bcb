// Stand-in for a class of another mod (not this project, not the real class).
package com.fiskmods.heroes.client.render.hero.property;

import com.fiskmods.heroes.pack.accessor.entity.JSEntity;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.entity.Entity;

/** A render property shown only while its script condition holds for the entity. */
public class HeroRenderProp {
    private Predicate<Entity> condition;

    public void setCondition(Function<JSEntity, Object> script) {
        condition = entity -> (Boolean) script.apply(JSEntity.wrap(entity));
    }

    public boolean isActive(Entity entity) { return condition == null || condition.test(entity); }
}
