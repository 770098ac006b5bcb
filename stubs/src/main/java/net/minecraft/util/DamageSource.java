// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public class DamageSource {
    public static final DamageSource field_76372_a = new DamageSource("inFire").func_76361_j();
    public static final DamageSource field_76370_b = new DamageSource("onFire").func_76348_h().func_76361_j();
    public static final DamageSource field_76368_d = new DamageSource("inWall").func_76348_h();
    public static final DamageSource field_76379_h = new DamageSource("fall").func_76348_h();
    public static final DamageSource field_76377_j = new DamageSource("generic").func_76348_h();
    public static final DamageSource field_76376_m = new DamageSource("magic").func_76348_h().func_82726_p();

    public final String field_76373_n;
    private boolean unblockable, fire, projectile, absolute;

    public DamageSource(String type) { this.field_76373_n = type; }

    public static DamageSource func_76358_a(EntityLivingBase mob) { return new EntityDamageSource("mob", mob); }
    public static DamageSource func_94539_a(net.minecraft.world.Explosion ex) {
        return (ex != null && ex.field_77283_e instanceof EntityLivingBase ? new EntityDamageSource("explosion.player", ex.field_77283_e) : new DamageSource("explosion")).func_94540_d();
    }
    public static DamageSource func_76362_a(Entity fireball, Entity shooter) {
        return new EntityDamageSourceIndirect(shooter == null ? "onFire" : "fireball", fireball, shooter == null ? fireball : shooter).func_76361_j().func_76349_b();
    }
    public static DamageSource func_76365_a(EntityPlayer player) { return new EntityDamageSource("player", player); }

    public Entity func_76346_g() { return null; }
    public Entity func_76364_f() { return func_76346_g(); }
    public String func_76355_l() { return field_76373_n; }

    public DamageSource func_76348_h() { unblockable = true; return this; }
    public DamageSource func_76361_j() { fire = true; return this; }
    public DamageSource func_76349_b() { projectile = true; return this; }
    /**
     * Minecraft marks the source as magic damage here; this stub keeps no such flag and only
     * returns this.
     */
    public DamageSource func_82726_p() { return this; }
    /**
     * Minecraft marks the source as explosion damage here; this stub records nothing and only
     * returns this.
     */
    public DamageSource func_94540_d() { return this; }
    public boolean func_76363_c() { return unblockable; }
    public boolean func_76347_k() { return fire; }
    public boolean func_76352_a() { return projectile; }
    public boolean func_151517_h() { return absolute; }

    public String toString() { return "DamageSource(" + field_76373_n + ")"; }
}
