// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.item;

import com.google.common.collect.Multimap;
import java.util.Random;
import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.IIcon;

public final class ItemStack {
    public int field_77994_a;
    public NBTTagCompound field_77990_d;
    private int field_77991_e;
    private Item field_151002_e;

    public ItemStack(Block block) { this(block, 1); }
    public ItemStack(Block block, int size) { this(block, size, 0); }
    public ItemStack(Block block, int size, int damage) { this(Item.func_150898_a(block), size, damage); }
    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int size) { this(item, size, 0); }
    public ItemStack(Item item, int size, int damage) {
        this.field_151002_e = item;
        this.field_77994_a = size;
        this.field_77991_e = damage < 0 ? 0 : damage;
    }

    public Item func_77973_b() { return field_151002_e; }
    public int func_77960_j() { return field_77991_e; }
    public int func_77952_i() { return field_77991_e; }
    public void func_77964_b(int damage) { field_77991_e = damage < 0 ? 0 : damage; }
    public int func_77958_k() { return field_151002_e.func_77612_l(); }
    public boolean func_77984_f() { return field_151002_e.func_77645_m(); }
    public int func_77976_d() { return field_151002_e.func_77639_j(); }
    /**
     * Any damageable item counts as unstackable, unlike Minecraft, which stacks it while it is
     * still undamaged.
     */
    public boolean func_77985_e() { return func_77976_d() > 1 && !func_77984_f(); }

    /** Damages the stack; when it breaks it loses one item. Creative players take no wear. */
    public void func_77972_a(int amount, EntityLivingBase entity) {
        // When the item breaks, this plays no break effect and counts no statistic, unlike
        // Minecraft, which does both.
        if (entity instanceof EntityPlayer && ((EntityPlayer) entity).field_71075_bZ.field_75098_d) return;
        if (!func_77984_f()) return;
        int unbreaking = net.minecraft.enchantment.EnchantmentHelper.func_77506_a(34, this);
        Random rand = new Random();
        int taken = 0;
        for (int i = 0; i < amount; i++) if (unbreaking <= 0 || rand.nextInt(unbreaking + 1) == 0) taken++;
        field_77991_e += taken;
        if (field_77991_e > func_77958_k()) {
            field_77994_a--;
            if (field_77994_a < 0) field_77994_a = 0;
            field_77991_e = 0;
        }
    }

    public boolean func_77942_o() { return field_77990_d != null; }
    public NBTTagCompound func_77978_p() { return field_77990_d; }
    public void func_77982_d(NBTTagCompound tag) { field_77990_d = tag; }
    public void func_77983_a(String key, NBTBase tag) {
        if (field_77990_d == null) field_77990_d = new NBTTagCompound();
        field_77990_d.func_74782_a(key, tag);
    }

    /**
     * Returns null when there is no "ench" key, unlike Minecraft, which returns an empty list
     * whenever the stack has a tag.
     */
    public NBTTagList func_77986_q() {
        return field_77990_d == null ? null : (NBTTagList) field_77990_d.func_74781_a("ench");
    }
    public boolean func_77948_v() { return func_77986_q() != null && func_77986_q().func_74745_c() > 0; }
    public void func_77966_a(Enchantment ench, int level) {
        if (field_77990_d == null) field_77990_d = new NBTTagCompound();
        if (!field_77990_d.func_74764_b("ench")) field_77990_d.func_74782_a("ench", new NBTTagList());
        NBTTagCompound e = new NBTTagCompound();
        e.func_74777_a("id", (short) ench.field_77352_x);
        e.func_74777_a("lvl", (short) level);
        ((NBTTagList) field_77990_d.func_74781_a("ench")).func_74742_a(e);
    }

    public String func_82833_r() {
        NBTTagCompound display = field_77990_d == null ? null : field_77990_d.func_74775_l("display");
        if (display != null && display.func_74764_b("Name")) return display.func_74779_i("Name");
        return field_151002_e.func_77653_i(this);
    }
    public ItemStack func_151001_c(String name) {
        if (field_77990_d == null) field_77990_d = new NBTTagCompound();
        if (!field_77990_d.func_74764_b("display")) field_77990_d.func_74782_a("display", new NBTTagCompound());
        field_77990_d.func_74775_l("display").func_74778_a("Name", name);
        return this;
    }
    public String func_77977_a() { return field_151002_e.func_77667_c(this); }
    public IIcon func_77954_c() { return field_151002_e.func_77650_f(this); }
    public Multimap func_111283_C() { return field_151002_e.getAttributeModifiers(this); }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(field_151002_e, field_77994_a, field_77991_e);
        if (field_77990_d != null) copy.field_77990_d = (NBTTagCompound) field_77990_d.func_74737_b();
        return copy;
    }
    public boolean func_77969_a(ItemStack other) {
        return other != null && field_151002_e == other.field_151002_e && field_77991_e == other.field_77991_e;
    }
    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return a.field_77994_a == b.field_77994_a && a.func_77969_a(b)
                && String.valueOf(a.field_77990_d).equals(String.valueOf(b.field_77990_d));
    }

    public String toString() { return field_77994_a + "x" + field_151002_e.func_77658_a() + "@" + field_77991_e; }
}
