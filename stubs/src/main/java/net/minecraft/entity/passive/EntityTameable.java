// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IEntityOwnable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public abstract class EntityTameable extends EntityCreature implements IEntityOwnable {
    private boolean tamed;
    private String ownerId = "";

    public EntityTameable(World world) { super(world); }

    public boolean func_70909_n() { return tamed; }

    /** The owner among the world's players, by UUID. */
    public EntityLivingBase func_70902_q() {
        for (Object o : field_70170_p.field_73010_i) {
            if (((EntityPlayer) o).func_110124_au().toString().equals(ownerId)) return (EntityLivingBase) o;
        }
        return null;
    }
}
