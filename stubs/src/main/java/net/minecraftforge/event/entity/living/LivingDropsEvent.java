// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraftforge.event.entity.living;

import java.util.ArrayList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.util.DamageSource;

public class LivingDropsEvent extends LivingEvent {
    public final DamageSource source;
    public final ArrayList<EntityItem> drops;
    public final int lootingLevel;

    /**
     * Lacks Forge's recentlyHit and specialDropValue arguments and fields.
     */
    public LivingDropsEvent(EntityLivingBase entity, DamageSource source, ArrayList<EntityItem> drops, int lootingLevel) {
        super(entity);
        this.source = source; this.drops = drops; this.lootingLevel = lootingLevel;
    }
}
