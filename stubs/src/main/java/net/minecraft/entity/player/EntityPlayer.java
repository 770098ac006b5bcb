// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.player;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.EnumAction;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer();
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public int field_71068_ca;
    private ItemStack field_71074_e;
    private int field_71072_f;
    private final String name;
    /** Chat the player has received, oldest first. */
    public final List<IChatComponent> chat = new ArrayList<IChatComponent>();

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
        // The id of an offline profile: by name, so a player's server and client entities share it.
        this.field_96093_i = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        func_70105_a(0.6F, 1.8F);
    }

    protected void func_110147_ax() {
        super.func_110147_ax();
        func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e).func_111128_a(1.0D);
    }

    public String func_70005_c_() { return name; }
    public float func_70047_e() { return 1.62F; }
    public void func_145747_a(IChatComponent message) { chat.add(message); }

    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }
    public ItemStack func_71045_bC() { return field_71071_by.func_70448_g(); }
    public ItemStack func_71124_b(int slot) { return slot == 0 ? field_71071_by.func_70448_g() : field_71071_by.field_70460_b[slot - 1]; }
    public void func_70062_b(int slot, ItemStack stack) {
        if (slot == 0) field_71071_by.field_70462_a[field_71071_by.field_70461_c] = stack;
        else field_71071_by.field_70460_b[slot - 1] = stack;
    }

    // Item use (right-click held)
    public void func_71008_a(ItemStack stack, int duration) {
        // Posts no item-use start event; in Forge, handlers may change the duration or cancel with
        // zero or less.
        if (stack != field_71074_e) {
            field_71074_e = stack;
            field_71072_f = duration;
        }
    }
    public ItemStack func_71011_bu() { return field_71074_e; }
    public int func_71052_bv() { return field_71072_f; }
    public boolean func_71039_bw() { return field_71074_e != null; }
    public void func_71034_by() {
        if (field_71074_e != null) field_71074_e.func_77973_b().func_77615_a(field_71074_e, field_70170_p, this, field_71072_f);
        func_71041_bz();
    }
    public void func_71041_bz() { field_71074_e = null; field_71072_f = 0; }
    public boolean func_70632_aY() { return func_71039_bw() && field_71074_e.func_77973_b().func_77661_b(field_71074_e) == EnumAction.block; }

    public void func_82242_a(int levels) { field_71068_ca = Math.max(0, field_71068_ca + levels); }
    public void func_71009_b(Entity target) {}
    public void func_71047_c(Entity target) {}
    public void func_71016_p() {}

    /**
     * Ignores randomly: the stack drops 0.3 below the eyes with no throw, spread or pickup delay,
     * unlike the real player.
     */
    public EntityItem func_71019_a(ItemStack stack, boolean randomly) { return func_70099_a(stack, func_70047_e() - 0.3F); }

    public boolean func_70097_a(DamageSource source, float amount) {
        // Only this flag is checked; the real player also scales difficulty-scaled damage by
        // difficulty.
        if (field_71075_bZ.field_75102_a && !source.func_151517_h()) return false;
        return super.func_70097_a(source, amount);
    }

    /** A player's hit: AttackEntityEvent, the weapon's damage, then the item's hit hook. */
    public void func_71059_n(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        ItemStack held = func_71045_bC();
        // Adds item attack modifiers to the base by amount whatever their operation; the real
        // player reads the attribute's full value.
        double damage = func_110148_a(SharedMonsterAttributes.field_111264_e).func_111125_b();
        if (held != null) {
            for (Object m : held.func_111283_C().get(SharedMonsterAttributes.field_111264_e.func_111108_a())) {
                damage += ((AttributeModifier) m).func_111164_d();
            }
        }
        float extra = target instanceof EntityLivingBase ? EnchantmentHelper.func_152377_a(held, ((EntityLivingBase) target).func_70668_bt()) : 0.0F;
        boolean crit = field_70143_R > 0.0F && !field_70122_E && target instanceof EntityLivingBase;
        if (crit) damage *= 1.5D;
        if (target.func_70097_a(DamageSource.func_76365_a(this), (float) damage + extra)) {
            if (crit) func_71009_b(target);
            if (held != null && target instanceof EntityLivingBase) {
                held.func_77973_b().func_77644_a(held, (EntityLivingBase) target, this);
                if (held.field_77994_a <= 0) func_70062_b(0, null);
            }
        }
    }

    /** A player tick: PlayerTickEvent START, item use, the living update, then PlayerTickEvent END. */
    public void func_70071_h_() {
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        if (field_71074_e != null) {
            // Runs out by clearing, unlike the real player, which finishes the use and calls the
            // item's eaten hook.
            if (field_71074_e != field_71071_by.func_70448_g()) func_71041_bz();
            else if (--field_71072_f <= 0) func_71041_bz();
        }
        super.func_70071_h_();
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    public void func_70636_d() {
        for (int i = 0; i < field_71071_by.field_70462_a.length; i++) {
            ItemStack s = field_71071_by.field_70462_a[i];
            if (s != null) s.func_77973_b().func_77663_a(s, field_70170_p, this, i, i == field_71071_by.field_70461_c);
        }
        super.func_70636_d();
    }
}
