/*
 * A short-lived, non-colliding entity that carries one lightning cast's color, count, scale,
 * alpha, intensity and owner from server to client. The values are stored as ints in watched slots
 * 20 to 27, with color, scale and alpha scaled by 100. The server writes them in pushWatcher, and
 * the client reads them back in pullWatcher each tick and then calls the client FX once. The
 * entity removes itself after a few ticks and also saves its values to NBT.
 */
package com.lantafen.energyblade;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class EntityAWLightningCast extends Entity {
    /**
     * Watched slot ids. Each is registered in func_70088_a and must match between pushWatcher and
     * pullWatcher.
     */
    private static final int DW_R = 20;
    private static final int DW_G = 21;
    private static final int DW_B = 22;
    private static final int DW_COUNT = 23;
    private static final int DW_SCALE = 24;
    private static final int DW_ALPHA = 25;
    private static final int DW_INTENSITY = 26;
    private static final int DW_OWNER = 27;

    private double red = 0.70D;
    private double green = 0.00D;
    private double blue = 1.00D;
    /**
     * Lifetime in ticks: the entity is removed once field_70173_aa exceeds this value.
     */
    private int life = 3;
    private int count = 2;
    private float scale = 1.0F;
    private float alpha = 0.90F;
    private int intensity = 1;
    private int ownerId = -1;
    /**
     * Keeps the client effect to one spawn per entity even though pullWatcher runs every tick.
     */
    private boolean visualSpawned;

    public EntityAWLightningCast(World world) {
        super(world);
        this.field_70145_X = true;
        this.func_70105_a(0.0F, 0.0F);
    }

    public EntityAWLightningCast(World world, double x, double y, double z, Vec3 color, int countIn, float scaleIn, float alphaIn, int intensityIn, int ownerIdIn) {
        this(world);
        this.func_70107_b(x, y, z);
        if (color != null) {
            this.red = color.field_72450_a;
            this.green = color.field_72448_b;
            this.blue = color.field_72449_c;
        }
        // Clamps to at least count 1, scale 0.1, alpha 0.05 and intensity 1 before writing the
        // watched values, so this path never sends smaller ones.
        this.count = Math.max(1, countIn);
        this.scale = Math.max(0.1F, scaleIn);
        this.alpha = Math.max(0.05F, alphaIn);
        this.intensity = Math.max(1, intensityIn);
        this.ownerId = ownerIdIn;
        pushWatcher();
    }

    @Override
    protected void func_70088_a() {
        // Defaults mirror the field defaults times 100: red 0.70 becomes 70, scale 1.0 becomes 100
        // and alpha 0.90 becomes 90.
        this.field_70180_af.func_75682_a(DW_R, 70);
        this.field_70180_af.func_75682_a(DW_G, 0);
        this.field_70180_af.func_75682_a(DW_B, 100);
        this.field_70180_af.func_75682_a(DW_COUNT, 2);
        this.field_70180_af.func_75682_a(DW_SCALE, 100);
        this.field_70180_af.func_75682_a(DW_ALPHA, 90);
        this.field_70180_af.func_75682_a(DW_INTENSITY, 1);
        this.field_70180_af.func_75682_a(DW_OWNER, -1);
    }

    private void pushWatcher() {
        try {
            // Multiplying by 100 and casting truncates. A scale of 1.425 is sent as 142 and read
            // back as 1.42, and color keeps two decimals.
            this.field_70180_af.func_75692_b(DW_R, (int)(this.red * 100.0D));
            this.field_70180_af.func_75692_b(DW_G, (int)(this.green * 100.0D));
            this.field_70180_af.func_75692_b(DW_B, (int)(this.blue * 100.0D));
            this.field_70180_af.func_75692_b(DW_COUNT, this.count);
            this.field_70180_af.func_75692_b(DW_SCALE, (int)(this.scale * 100.0F));
            this.field_70180_af.func_75692_b(DW_ALPHA, (int)(this.alpha * 100.0F));
            this.field_70180_af.func_75692_b(DW_INTENSITY, this.intensity);
            this.field_70180_af.func_75692_b(DW_OWNER, this.ownerId);
        } catch (Throwable ignored) {}
    }

    private void pullWatcher() {
        try {
            this.red = this.field_70180_af.func_75679_c(DW_R) / 100.0D;
            this.green = this.field_70180_af.func_75679_c(DW_G) / 100.0D;
            this.blue = this.field_70180_af.func_75679_c(DW_B) / 100.0D;
            // Clamps again on the client with the same minimums as the constructor, which also
            // covers values restored from NBT without clamping.
            this.count = Math.max(1, this.field_70180_af.func_75679_c(DW_COUNT));
            this.scale = Math.max(0.1F, this.field_70180_af.func_75679_c(DW_SCALE) / 100.0F);
            this.alpha = Math.max(0.05F, this.field_70180_af.func_75679_c(DW_ALPHA) / 100.0F);
            this.intensity = Math.max(1, this.field_70180_af.func_75679_c(DW_INTENSITY));
            this.ownerId = this.field_70180_af.func_75679_c(DW_OWNER);
        } catch (Throwable ignored) {}
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // Only the client reads the watched values and spawns visuals; the server copy just ages
        // out.
        if (this.field_70170_p != null && this.field_70170_p.field_72995_K) {
            pullWatcher();
            if (!this.visualSpawned) {
                this.visualSpawned = true;
                spawnVisual();
            }
        }
        if (this.field_70173_aa > this.life) this.func_70106_y();
    }

    private void spawnVisual() {
        try {
            // The FX class is resolved by name at runtime, so this entity class has no direct link
            // to it. Any failure leaves the cast invisible.
            Class<?> fx = Class.forName("com.lantafen.energyblade.AWClientLightningFX");
            fx.getMethod("spawn", double.class, double.class, double.class, double.class, double.class, double.class, int.class, float.class, float.class, int.class, int.class)
                .invoke(null, this.field_70165_t, this.field_70163_u, this.field_70161_v, this.red, this.green, this.blue, this.count, this.scale, this.alpha, this.intensity, this.ownerId);
        } catch (Throwable ignored) {}
    }

    @Override
    protected void func_70037_a(NBTTagCompound nbt) {
        // Values are read without clamping and pushed to the watched slots. The clamp in
        // pullWatcher applies when the client reads them.
        this.red = nbt.func_74769_h("r");
        this.green = nbt.func_74769_h("g");
        this.blue = nbt.func_74769_h("b");
        this.count = nbt.func_74762_e("c");
        this.scale = (float)nbt.func_74769_h("s");
        this.alpha = (float)nbt.func_74769_h("a");
        this.intensity = nbt.func_74762_e("i");
        this.ownerId = nbt.func_74762_e("o");
        pushWatcher();
    }

    @Override
    protected void func_70014_b(NBTTagCompound nbt) {
        nbt.func_74780_a("r", this.red);
        nbt.func_74780_a("g", this.green);
        nbt.func_74780_a("b", this.blue);
        nbt.func_74768_a("c", this.count);
        // Scale and alpha are widened to double here and cast back to float when read.
        nbt.func_74780_a("s", this.scale);
        nbt.func_74780_a("a", this.alpha);
        nbt.func_74768_a("i", this.intensity);
        nbt.func_74768_a("o", this.ownerId);
    }

    @Override
    public boolean func_70112_a(double distance) {
        // Returns true for any argument below 65536.
        return distance < 65536.0D;
    }

    @Override
    public boolean func_70067_L() {
        // Reports the entity as not collidable.
        return false;
    }
}
