// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLog;
import net.minecraft.block.material.Material;

public class Blocks {
    /**
     * Each is a plain Block with only its material, unlike the real table, where each is its own
     * subclass with its behavior; only log uses one here.
     */
    public static final Block field_150350_a = reg("air", new Block(Material.field_151579_a));
    public static final Block field_150348_b = reg("stone", new Block(Material.field_151576_e));
    public static final Block field_150349_c = reg("grass", new Block(Material.field_151577_b));
    public static final Block field_150346_d = reg("dirt", new Block(Material.field_151578_c));
    public static final Block field_150347_e = reg("cobblestone", new Block(Material.field_151576_e));
    public static final Block field_150358_i = reg("flowing_water", new Block(Material.field_151586_h));
    public static final Block field_150355_j = reg("water", new Block(Material.field_151586_h));
    public static final Block field_150356_k = reg("flowing_lava", new Block(Material.field_151587_i));
    public static final Block field_150353_l = reg("lava", new Block(Material.field_151587_i));
    public static final Block field_150352_o = reg("gold_ore", new Block(Material.field_151576_e));
    public static final Block field_150366_p = reg("iron_ore", new Block(Material.field_151576_e));
    public static final Block field_150365_q = reg("coal_ore", new Block(Material.field_151576_e));
    public static final Block field_150364_r = reg("log", new BlockLog());
    public static final Block field_150369_x = reg("lapis_ore", new Block(Material.field_151576_e));
    public static final Block field_150368_y = reg("lapis_block", new Block(Material.field_151573_f));
    public static final Block field_150340_R = reg("gold_block", new Block(Material.field_151573_f));
    public static final Block field_150339_S = reg("iron_block", new Block(Material.field_151573_f));
    public static final Block field_150362_t = reg("leaves", new Block(Material.field_151584_j));
    public static final Block field_150321_G = reg("web", new Block(Material.field_151569_G));
    public static final Block field_150329_H = reg("tallgrass", new Block(Material.field_151585_k));
    public static final Block field_150482_ag = reg("diamond_ore", new Block(Material.field_151576_e));
    public static final Block field_150484_ah = reg("diamond_block", new Block(Material.field_151573_f));
    public static final Block field_150450_ax = reg("redstone_ore", new Block(Material.field_151576_e));
    public static final Block field_150411_aY = reg("iron_bars", new Block(Material.field_151573_f));
    public static final Block field_150412_bA = reg("emerald_ore", new Block(Material.field_151576_e));
    public static final Block field_150343_Z = reg("obsidian", new Block(Material.field_151576_e));
    public static final Block field_150480_ab = reg("fire", new Block(Material.field_151581_o));
    public static final Block field_150432_aD = reg("ice", new Block(Material.field_151588_w));
    public static final Block field_150436_aH = reg("reeds", new Block(Material.field_151585_k));
    public static final Block field_150398_cm = reg("double_plant", new Block(Material.field_151585_k));

    /**
     * Creates and files each block under "minecraft:" plus its name; the real table instead looks
     * each up in the block registry.
     */
    private static Block reg(String name, Block block) {
        Block.REGISTRY.put("minecraft:" + name, block.func_149663_c(name));
        return block;
    }
}
