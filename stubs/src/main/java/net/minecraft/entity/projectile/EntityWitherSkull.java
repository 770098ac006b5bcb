// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.projectile;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

public class EntityWitherSkull extends EntityFireball {
    public EntityWitherSkull(World world, EntityLivingBase shooter, double ax, double ay, double az) {
        super(world, shooter, ax, ay, az);
        func_70105_a(0.3125F, 0.3125F);
    }

    protected void func_70227_a(MovingObjectPosition hit) {
        if (field_70170_p.field_72995_K) return;
        if (hit.field_72308_g != null) {
            DamageSource src = field_70235_a != null ? new EntityDamageSource("wither", field_70235_a) : DamageSource.field_76376_m;
            // No shooter healing on a kill, and 200 ticks at every difficulty, unlike the real
            // skull.
            if (hit.field_72308_g.func_70097_a(src, field_70235_a != null ? 8.0F : 5.0F) && hit.field_72308_g instanceof EntityLivingBase) {
                ((EntityLivingBase) hit.field_72308_g).func_70690_d(new PotionEffect(20, 200, 1));
            }
        }
        field_70170_p.func_72885_a(this, field_70165_t, field_70163_u, field_70161_v, 1.0F, false, false);
        func_70106_y();
    }
}
