package com.lantafen.test;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.WorldServer;

/** A game on the stand-in for tests: a server world with a player, its client, and ticks. */
public class Game {
    public final WorldServer world = new WorldServer();
    public final WorldClient client = new WorldClient();
    public final EntityPlayerMP player;

    public Game() {
        this("Steve");
    }

    /** A game whose player has its own name (players with one name share state keyed by it). */
    public Game(String name) {
        player = new EntityPlayerMP(world, name);
        world.func_72838_d(player);
        NetworkRegistry.serverPlayer = player;
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71441_e = client;
        mc.field_71439_g = new EntityClientPlayerMP(client, name);
        mc.field_71439_g.func_145769_d(player.func_145782_y());
        client.func_72838_d(mc.field_71439_g);
    }

    public static Item item(String name) {
        Item item = GameRegistry.findItem("lantafen", name);
        if (item == null) throw new AssertionError("lantafen:" + name + " is not registered");
        return item;
    }

    /** The player holds one of the named item. */
    public ItemStack hold(String name) {
        ItemStack stack = new ItemStack(item(name));
        player.field_71071_by.field_70462_a[player.field_71071_by.field_70461_c] = stack;
        return stack;
    }

    public <T extends Entity> T spawn(T e, double x, double y, double z) {
        e.func_70107_b(x, y, z);
        e.field_70170_p.func_72838_d(e);
        return e;
    }

    /** How many of the entities in the server world are of the type. */
    public int count(Class<?> type) {
        int n = 0;
        for (Object o : world.field_72996_f) if (type.isInstance(o)) n++;
        return n;
    }

    /** How many particles of the name with these three arguments the server world sent to clients. */
    public int particles(String name, double a, double b, double c) {
        int n = 0;
        for (Object[] p : world.sentParticles) {
            if (p[0].equals(name) && (Double) p[5] == a && (Double) p[6] == b && (Double) p[7] == c) n++;
        }
        return n;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) world.func_72835_b();
    }
}
