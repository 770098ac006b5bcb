// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import net.minecraft.entity.ai.attributes.BaseAttributeMap;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Health, equipment, potions and the Forge attack, hurt, death, drop and fall events in roughly
 * vanilla order; a tick runs func_70030_z for fire and suffocation, then func_70636_d for potions,
 * timers and motion.
 */
public abstract class EntityLivingBase extends Entity {
    private BaseAttributeMap attributeMap;
    public final HashMap<Integer, PotionEffect> field_70713_bf = new HashMap<Integer, PotionEffect>();
    private final ItemStack[] equipment = new ItemStack[5];
    public int field_70737_aN, field_70738_aO, field_70725_aQ, field_70771_an = 20;
    public float field_70726_aT;
    public float field_110153_bc;
    public float field_70761_aq, field_70760_ar;
    public boolean field_82175_bq, field_70703_bu;
    public int field_110158_av;
    protected int field_70718_bc;
    private EntityLivingBase revengeTarget;
    private float absorption;
    /** Drops gathered while dying, for LivingDropsEvent. */
    public ArrayList<EntityItem> capturedDrops = new ArrayList<EntityItem>();
    public boolean captureDrops;

    public EntityLivingBase(World world) {
        super(world);
        func_110147_ax();
        func_70606_j(func_110138_aP());
    }

    protected void func_70088_a() {}
    protected void func_70037_a(NBTTagCompound nbt) {}
    protected void func_70014_b(NBTTagCompound nbt) {}

    protected void func_110147_ax() {
        func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111267_a);
        func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111266_c);
        func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111263_d);
    }
    public BaseAttributeMap func_110140_aT() {
        if (attributeMap == null) attributeMap = new BaseAttributeMap();
        return attributeMap;
    }
    public IAttributeInstance func_110148_a(IAttribute attribute) { return func_110140_aT().func_111151_a(attribute); }

    private float health;
    public float func_110143_aJ() { return health; }
    public float func_110138_aP() { return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).func_111126_e(); }
    public void func_70606_j(float h) { health = MathHelper.func_76131_a(h, 0.0F, func_110138_aP()); }
    public void func_70691_i(float amount) { if (health > 0.0F) func_70606_j(health + amount); }
    public float func_110139_bj() { return absorption; }
    public void func_110149_m(float a) { absorption = a < 0.0F ? 0.0F : a; }
    public boolean func_70089_S() { return !field_70128_L && health > 0.0F; }
    public boolean func_70067_L() { return !field_70128_L; }

    public EnumCreatureAttribute func_70668_bt() { return EnumCreatureAttribute.UNDEFINED; }
    /**
     * Never on a ladder here; vanilla checks the block at the feet.
     */
    public boolean func_70617_f_() { return false; }
    public float func_70047_e() { return field_70131_O * 0.85F; }

    // Equipment: 0 the held item, 1-4 armour from the boots up.
    public ItemStack func_70694_bm() { return func_71124_b(0); }
    public ItemStack func_71124_b(int slot) { return equipment[slot]; }
    public void func_70062_b(int slot, ItemStack stack) { equipment[slot] = stack; }
    /** Armour points of the worn armour. */
    public int func_70658_aO() {
        int points = 0;
        for (int i = 1; i < 5; i++) {
            ItemStack s = func_71124_b(i);
            if (s != null && s.func_77973_b() instanceof net.minecraft.item.ItemArmor) points += ((net.minecraft.item.ItemArmor) s.func_77973_b()).field_77879_b;
        }
        return points;
    }

    // Potions
    public boolean func_82165_m(int id) { return field_70713_bf.containsKey(id); }
    public boolean func_70644_a(Potion p) { return field_70713_bf.containsKey(p.field_76415_H); }
    public PotionEffect func_70660_b(Potion p) { return field_70713_bf.get(p.field_76415_H); }
    /**
     * Vanilla first refuses effects the entity is immune to, such as Poison on undead; none are
     * refused here.
     */
    public void func_70690_d(PotionEffect effect) {
        PotionEffect old = field_70713_bf.get(effect.func_76456_a());
        if (old != null) old.func_76452_a(effect);
        else { field_70713_bf.put(effect.func_76456_a(), new PotionEffect(effect)); absorb(effect, 1); }
    }
    public void func_82170_o(int id) { absorb(field_70713_bf.remove(id), -1); }
    /** Absorption (22) gives 4 per level while it lasts, as vanilla's absorption potion. */
    private void absorb(PotionEffect e, int sign) { if (e != null && e.func_76456_a() == 22) func_110149_m(absorption + sign * 4 * (e.func_76458_c() + 1)); }

    public EntityLivingBase func_70643_av() { return revengeTarget; }
    public void func_70604_c(EntityLivingBase target) { revengeTarget = target; }
    public boolean func_142014_c(EntityLivingBase other) { return false; }

    public boolean func_70685_l(Entity e) {
        return field_70170_p.func_72933_a(Vec3.func_72443_a(field_70165_t, field_70163_u + func_70047_e(), field_70161_v),
                Vec3.func_72443_a(e.field_70165_t, e.field_70163_u + e.func_70047_e(), e.field_70161_v)) == null;
    }

    public void func_70634_a(double x, double y, double z) { func_70012_b(x, y, z, field_70177_z, field_70125_A); }

    /** Vanilla's onEntityUpdate: one point of suffocation a tick while the eyes are in a normal cube. */
    public void func_70030_z() {
        super.func_70030_z();
        if (func_70089_S() && func_70094_T()) func_70097_a(DamageSource.field_76368_d, 1.0F);
    }

    public void func_71038_i() {
        // Vanilla first lets the held item's swing hook cancel the swing; that is skipped here.
        if (!field_82175_bq || field_110158_av >= 3 || field_110158_av < 0) {
            field_110158_av = -1;
            field_82175_bq = true;
        }
    }

    /** Forge: LivingAttackEvent, the hurt-resistance window, then the damage; a kill runs the death. */
    public boolean func_70097_a(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (field_70170_p.field_72995_K || health <= 0.0F) return false;
        if (source.func_76347_k() && func_70644_a(Potion.field_76426_n)) return false;
        boolean fresh = true;
        if (field_70172_ad > field_70771_an / 2.0F) {
            if (amount <= field_110153_bc) return false;
            func_70665_d(source, amount - field_110153_bc);
            field_110153_bc = amount;
            fresh = false;
        } else {
            field_110153_bc = amount;
            field_70172_ad = field_70771_an;
            func_70665_d(source, amount);
            field_70737_aN = field_70738_aO = 10;
        }
        Entity attacker = source.func_76346_g();
        if (attacker != null) {
            if (attacker instanceof EntityLivingBase) func_70604_c((EntityLivingBase) attacker);
            if (attacker instanceof EntityPlayer) field_70718_bc = 100;
            if (fresh) {
                double dx = attacker.field_70165_t - field_70165_t, dz = attacker.field_70161_v - field_70161_v;
                while (dx * dx + dz * dz < 1.0E-4D) { dx = (Math.random() - Math.random()) * 0.01D; dz = (Math.random() - Math.random()) * 0.01D; }
                func_70653_a(attacker, amount, dx, dz);
            }
        }
        if (health <= 0.0F) func_70645_a(source);
        return true;
    }

    /** Forge: LivingHurtEvent may change or cancel the amount; armour cuts what it can block; absorption is used up first. */
    protected void func_70665_d(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.ammount <= 0.0F) return;
        amount = event.ammount;
        // Armour takes no wear, and Resistance and protection enchantments reduce nothing here,
        // unlike vanilla.
        if (!source.func_76363_c()) amount = amount * (25 - func_70658_aO()) / 25.0F;
        float left = Math.max(amount - absorption, 0.0F);
        func_110149_m(absorption - (amount - left));
        if (left != 0.0F) func_70606_j(health - left);
    }

    public void func_70645_a(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        Entity killer = source.func_76346_g();
        if (!field_70170_p.field_72995_K) {
            captureDrops = true;
            capturedDrops.clear();
            // Looting is always 0 here; vanilla takes it from a killing player's weapon and also
            // drops equipment and rare items.
            func_70628_a(field_70718_bc > 0, 0);
            captureDrops = false;
            LivingDropsEvent drops = new LivingDropsEvent(this, source, capturedDrops, 0);
            if (!MinecraftForge.EVENT_BUS.post(drops)) for (EntityItem item : capturedDrops) field_70170_p.func_72838_d(item);
        }
        field_70170_p.func_72960_a(this, (byte) 3);
    }

    /** What the entity drops on death; nothing by default. */
    protected void func_70628_a(boolean recentlyHit, int looting) {}

    public EntityItem func_70099_a(ItemStack stack, float yOffset) {
        if (!captureDrops) return super.func_70099_a(stack, yOffset);
        if (stack == null || stack.field_77994_a == 0) return null;
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u + yOffset, field_70161_v, stack);
        capturedDrops.add(item);
        return item;
    }

    /** Pushes the entity away from the direction (dx, dz), less by its knockback resistance. */
    public void func_70653_a(Entity attacker, float strength, double dx, double dz) {
        if (field_70146_Z.nextDouble() < func_110148_a(SharedMonsterAttributes.field_111266_c).func_111126_e()) return;
        field_70160_al = true;
        double len = Math.sqrt(dx * dx + dz * dz);
        double f = 0.4D;
        field_70159_w /= 2.0D; field_70181_x /= 2.0D; field_70179_y /= 2.0D;
        field_70159_w -= dx / len * f;
        field_70181_x += f;
        field_70179_y -= dz / len * f;
        if (field_70181_x > 0.4D) field_70181_x = 0.4D;
    }

    protected void func_70069_a(float distance) {
        LivingFallEvent event = new LivingFallEvent(this, distance);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // Floor, not vanilla's ceiling, and Jump Boost is ignored: a 3.5-block fall deals 0 here
        // but 1 in vanilla.
        int damage = MathHelper.func_76141_d(event.distance - 3.0F);
        if (damage > 0) func_70097_a(DamageSource.field_76379_h, damage);
    }

    public void func_70071_h_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) return;
        super.func_70071_h_();
        func_70636_d();
    }

    /** Living update: potions, hurt timers, death, swing, then the motion. */
    public void func_70636_d() {
        // Effects count down only on the server here; vanilla ticks them on the client too,
        // removing them only on the server.
        if (!field_70170_p.field_72995_K) {
            Iterator<PotionEffect> it = field_70713_bf.values().iterator();
            while (it.hasNext()) {
                PotionEffect e = it.next();
                if (!e.func_76455_a()) { it.remove(); absorb(e, -1); }
            }
        }
        if (field_70737_aN > 0) field_70737_aN--;
        if (field_70172_ad > 0) field_70172_ad--;
        if (field_70718_bc > 0) field_70718_bc--;
        // No experience is dropped when the body is removed, unlike vanilla.
        if (health <= 0.0F && ++field_70725_aQ >= 20) func_70106_y();
        if (field_82175_bq && ++field_110158_av >= 6) { field_110158_av = 0; field_82175_bq = false; }
        field_70760_ar = field_70761_aq;
        func_70091_d(field_70159_w, field_70181_x, field_70179_y);
        // Horizontal drag is 0.91 even on the ground; vanilla also multiplies by the block's
        // slipperiness there, 0.6 on most blocks, for 0.546.
        field_70159_w *= 0.91D; field_70181_x = field_70122_E ? 0.0D : (field_70181_x - 0.08D) * 0.98D; field_70179_y *= 0.91D;
    }
}
