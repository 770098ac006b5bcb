// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.network;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.Action;

/**
 * The server's side of a player's connection: vanilla packets sent to the player are recorded,
 * and the player's input arrives here as the server handles it.
 */
public class NetHandlerPlayServer {
    public EntityPlayerMP field_147369_b;
    /** Vanilla packets sent to this player, oldest first. */
    public final List<Packet> sent = new ArrayList<Packet>();

    public NetHandlerPlayServer(EntityPlayerMP player) { this.field_147369_b = player; }

    public void func_147359_a(Packet packet) { sent.add(packet); }

    /** Right-click in the air: the interact event, then the held item's use; its result replaces the held stack. */
    public void rightClickAir() {
        EntityPlayerMP p = field_147369_b;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, 0, 0, 0, -1, p.field_70170_p))) return;
        useHeld();
    }

    /** Right-click on a block: the interact event, the held item's use on the block, else its use. */
    public void rightClickBlock(int x, int y, int z, int side) {
        EntityPlayerMP p = field_147369_b;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, x, y, z, side, p.field_70170_p))) return;
        ItemStack held = p.func_71045_bC();
        if (held != null && !held.func_77973_b().func_77648_a(held, p, p.field_70170_p, x, y, z, side, 0.5F, 0.5F, 0.5F)) useHeld();
    }

    /** Left-click on a block: the interact event only (no mining here). */
    public void leftClickBlock(int x, int y, int z, int side) {
        EntityPlayerMP p = field_147369_b;
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, x, y, z, side, p.field_70170_p));
    }

    /** Right-click on an entity: the held item's interaction with it. */
    public void rightClickEntity(Entity target) {
        ItemStack held = field_147369_b.func_71045_bC();
        if (held != null && target instanceof EntityLivingBase) held.func_77973_b().func_111207_a(held, field_147369_b, (EntityLivingBase) target);
    }

    /** Left-click on an entity: the swing, then the attack with the held item. */
    public void attack(Entity target) {
        field_147369_b.func_71038_i();
        field_147369_b.func_71059_n(target);
    }

    /**
     * Moves the stack of an inventory slot into the armour slot of an armour type (0 helmet to 3
     * boots), as the armour slot takes it only when the item answers isValidArmor; what was worn
     * there goes back to the inventory slot. False when refused.
     */
    public boolean wear(int slot, int armorType) {
        InventoryPlayer inv = field_147369_b.field_71071_by;
        ItemStack s = inv.field_70462_a[slot];
        if (s == null || !s.func_77973_b().isValidArmor(s, armorType, field_147369_b)) return false;
        inv.field_70462_a[slot] = inv.field_70460_b[3 - armorType];
        inv.field_70460_b[3 - armorType] = s;
        return true;
    }

    /** The player leaves: PlayerLoggedOutEvent, then the player is taken out of its world. */
    public void func_147231_a(net.minecraft.util.IChatComponent reason) {
        EntityPlayerMP p = field_147369_b;
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(p));
        p.field_70170_p.field_72996_f.remove(p);
        p.field_70170_p.field_73010_i.remove(p);
    }

    /** Crafting: the first matching recipe's result; the grid is used up by one of each and ItemCraftedEvent posted. */
    public ItemStack craft(InventoryCrafting grid) {
        ItemStack result = CraftingManager.func_77594_a().func_82787_a(grid, field_147369_b.field_70170_p);
        if (result == null) return null;
        FMLCommonHandler.instance().bus().post(new PlayerEvent.ItemCraftedEvent(field_147369_b, result, grid));
        for (int i = 0; i < grid.func_70302_i_(); i++) {
            ItemStack s = grid.func_70301_a(i);
            if (s != null && --s.field_77994_a <= 0) grid.func_70299_a(i, null);
        }
        return result;
    }

    private void useHeld() {
        EntityPlayerMP p = field_147369_b;
        ItemStack held = p.func_71045_bC();
        if (held == null) return;
        ItemStack result = held.func_77973_b().func_77659_a(held, p.field_70170_p, p);
        if (result != held || result.field_77994_a == 0) p.func_70062_b(0, result != null && result.field_77994_a == 0 ? null : result);
    }
}
