/*
 * Sets up the mod's entry point: a creative tab listing the mod's items, the tool materials,
 * static fields holding the swords, and the two lifecycle handlers. During pre-initialization
 * initWeapons builds each sword through reg, which skips names the delete blacklist rejects. For
 * every other name, reg sets the name and texture, places the item in tabWeapons and hands it to
 * the base damage config. The tab looks items up by registry name whenever its list is filled, so
 * its order follows the rarity config and then the default list. The item fields are shared static
 * state that is filled in preInit and is null until then.
 */
package com.lantafen.main;

import com.lantafen.client.RemorniaOrbitRenderer;
import com.lantafen.client.RemorniaPacketBridge;
import com.lantafen.items.AwesomeItemsBootstrap;
import com.lantafen.items.LantaFenRarityConfig;
import com.lantafen.patch.AWUnifiedBootstrap;
import com.lantafen.patch.AWUserNewWeaponsBootstrap;
import com.lantafen.patch.AshbringerConsecrationNet;
import com.lantafen.patch.BotRKRisenSoldierHandler;
import com.lantafen.patch.NythendraProjectileNet;
import com.lantafen.patch.RemorniaDurabilityAndShotsHandler;
import com.lantafen.weapons.FWSword;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;

import java.util.List;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * FML reads this annotation to load the class as a mod, taking the id and version from the
 * constants below so the annotation and the lookups share one id.
 */
@Mod(modid = LantaFen.MODID, name = "LantaFen", version = LantaFen.VERSION)
public class LantaFen {

    /**
     * The tab code spells out "lantafen" as a literal, so changing MODID means changing
     * those strings as well.
     */
    public static final String MODID = "lantafen";
    public static final String VERSION = "1.0.0";

    /**
     * FML fills this with the loaded mod instance for the id MODID.
     */
    @Mod.Instance(MODID)
    public static LantaFen instance;

    
    /**
     * Built during class initialization before the static block and the materials, because Java
     * runs static initializers in textual order; reg reads this field for every item it sets up.
     */
    public static CreativeTabs tabWeapons = new CreativeTabs("tabLantaFen") {
        // Each lookup catches any Throwable, so a failing or missing entry falls through to the
        // next choice. If both lookups miss, the result is itemFourSword2, which is null before
        // preInit runs or when reg skipped QuelSerrar through the blacklist.
        public Item getTabIconItem() {
            // Prefer The Ashbringer; else Lightforged Tempest; else Quel'Serrar
            Item it = null;
            try { it = GameRegistry.findItem(MODID, "TheAshbringer"); } catch (Throwable t) {}
            if (it != null) return it;
            try { it = GameRegistry.findItem(MODID, "LightforgedTempest"); } catch (Throwable t) {}
            if (it != null) return it;
            return itemFourSword2;
        }
        // Delegates, so both icon methods give the same item.
        @Override
        public Item func_78016_d() { return getTabIconItem(); }

        // Fills the tab list from LantaFenRarityConfig.orderedIds first and then DEFAULT_WEAPONS,
        // sharing one seen-set so an id in both lists appears once, at its earlier position. For
        // example, ordered ids A, B and defaults B, C give A, B, C when all three are found.
        @Override
        public void func_78018_a(List list) {
            // Rarity config order first, then the built-in default list
            java.util.HashSet<String> seen = new java.util.HashSet<String>();

            java.util.List<String> ids = LantaFenRarityConfig.orderedIds();
            for (int i = 0; i < ids.size(); i++) {
                addById(list, seen, ids.get(i));
            }

            for (String id : LantaFenRarityConfig.DEFAULT_WEAPONS) {
                addById(list, seen, id);
            }
        }

        // Null and already-seen ids are skipped. The id is marked seen before the lookup, so an id
        // whose item is missing, or whose lookup throws, is not tried again from the second list.
        // Each found item goes in as a stack of one.
        private void addById(List list, java.util.HashSet<String> seen, String id) {
            if (id == null || seen.contains(id)) return;
            seen.add(id);
            try {
                Item it = GameRegistry.findItem(MODID, id);
                if (it != null) list.add(new ItemStack(it, 1));
            } catch (Throwable ignored) {}
        }
    };

    // Init the custom tab BEFORE anything gets registered
    static {
        // By textual order this runs after tabWeapons exists and before any tool material below is
        // created.
        AwesomeItemsBootstrap.createTab();
    }

    // ===== Tool materials =====
     public static Item.ToolMaterial MAT_KINGDOM_KEY = MaterialHelper.addToolMaterial("KINGDOM_KEY", 2, 512, 6.0F, 3.0F, 14);
     /**
      * Each material is created once during class initialization, in this order, by passing its
      * name and numbers straight to MaterialHelper.addToolMaterial; all of them exist before
      * preInit, an instance method, can run.
      */
     public static Item.ToolMaterial MAT_ETHEREAL = MaterialHelper.addToolMaterial("ETHEREAL", 3, 800, 7.0F, 4.0F, 16);
     public static Item.ToolMaterial MAT_CHAOS = MaterialHelper.addToolMaterial("CHAOS", 3, 700, 6.0F, 5.0F, 10);
     public static Item.ToolMaterial MAT_ENERGY_SWORD = MaterialHelper.addToolMaterial("ENERGY_SWORD", 3, 300, 8.0F, 6.0F, 20);
     public static Item.ToolMaterial MAT_FOUR_SWORD = MaterialHelper.addToolMaterial("FOUR_SWORD", 2, 600, 6.0F, 4.0F, 18);
     public static Item.ToolMaterial MAT_LIGHTSABER = MaterialHelper.addToolMaterial("LIGHTSABER", 3, 1000, 8.0F, 6.0F, 22);
     public static Item.ToolMaterial MAT_MASTER_SWORD = MaterialHelper.addToolMaterial("MASTER_SWORD", 3, 1000, 8.0F, 6.0F, 20);
     public static Item.ToolMaterial MAT_WOOD = MaterialHelper.addToolMaterial("WOOD_CLUB", 0, 59, 2.0F, 1.0F, 5);
     public static Item.ToolMaterial MAT_BONE = MaterialHelper.addToolMaterial("BONE_CLUB", 1, 131, 4.0F, 2.0F, 5);
     public static Item.ToolMaterial MAT_BUSTER = MaterialHelper.addToolMaterial("BUSTER_SWORD", 3, 1561, 7.0F, 7.0F, 10);
     public static Item.ToolMaterial MAT_ULTIMA = MaterialHelper.addToolMaterial("ULTIMA", 3, 1561, 8.0F, 8.0F, 22);
     public static Item.ToolMaterial MAT_ONE_WINGED = MaterialHelper.addToolMaterial("ONE_WINGED", 3, 1200, 8.0F, 7.0F, 14);
     public static Item.ToolMaterial MAT_MASAMUNE = MaterialHelper.addToolMaterial("MASAMUNE", 3, 1600, 9.0F, 8.0F, 18);

     public static Item.ToolMaterial MAT_ORICHULUM = MaterialHelper.addToolMaterial("ORICHULUM", 4, 1800, 9.0F, 8.0F, 18);
     public static Item.ToolMaterial MAT_MYTHRIL = MaterialHelper.addToolMaterial("MYTHRIL", 3, 1400, 8.0F, 7.0F, 18);
     public static Item.ToolMaterial MAT_ERIDIUM = MaterialHelper.addToolMaterial("ERIDIUM", 3, 1200, 8.0F, 6.0F, 14);
     public static Item.ToolMaterial MAT_ADAMANTIUM = MaterialHelper.addToolMaterial("ADAMANTIUM", 4, 2000, 10.0F, 9.0F, 20);
     public static Item.ToolMaterial MAT_UNOBTAINIUM = MaterialHelper.addToolMaterial("UNOBTAINIUM", 5, 3000, 12.0F, 12.0F, 30);
     public static Item.ToolMaterial MAT_DARKSTEEL = MaterialHelper.addToolMaterial("DARKSTEEL", 4, 1800, 9.0F, 8.0F, 16);

     public static Item.ToolMaterial MAT_GLASS = MaterialHelper.addToolMaterial("GLASS_SWORD", 3, 1, 8.0F, 10.0F, 0);

    // Generic sword material shared by most swords
    public static Item.ToolMaterial MAT_GENERIC_SWORD =
            MaterialHelper.addToolMaterial("GENERIC_SWORD", 3, 512, 6.0F, 4.0F, 14);

    // ===== Weapons =====
    public static Item itemKingdomKey, itemKingdomKeyD, itemEtherealBlade;
    /**
     * Field names often differ from the registry names given to reg; for example, itemIcebrand is
     * registered as Frostmourne and itemFourSword2 as QuelSerrar, so lookups by name must use the
     * registry name. Each field is null until initWeapons runs and stays null if its name is
     * blacklisted.
     */
    public static Item itemRiversSong, itemChakram, itemFoudre, itemGracefulDahlia, itemLindworm,
            itemLunatic, itemOblivion, itemSkySplitter, itemJungleKing, itemDestinyEmbrace;
    public static Item itemOneWingedAngel, itemUltima, itemBusterSword, itemAquaHelixSword,
            itemMagmaHelixSword, itemRocketHelixSword, itemRangerHelixSword, itemChaosSword,
            itemDeoxSword, itemDeletedW13X, itemFourSword, itemFourSword2, itemHonedgeSword,
            itemLightsaberBlue, itemLightsaberRed, itemLightsaberGreen, itemLightsaberPurple,
            itemMasterSword, itemLegendMasterSword, itemDeletedW11X, itemMasamune, itemTwoByFour,
            itemNailedTwoByFour, itemEnderSword, itemWoodClub, itemBoneClub, itemFishHead,
            itemSnowmanOnAStick, itemFeatherSword, itemDeathByFlower, itemBlazefireSaber,
            itemVampireSword, itemGlassSword, itemCrawlerMaul;

    public static Item itemDwarvenSword, itemElvenSword;
    public static Item itemOrichulumSword, itemMythrilSword, itemAdamantiumSword,
            itemDeletedW15XXXXX, itemUnobtainiumSword, itemDarkSteelSword, itemQuincy,
            itemTaeshalach, itemIcebrand, itemKikuichimonji, itemRagnarok, itemEridiumSword, itemDesfangSword;

    // Armor
    public static Item itemOrichulumHelm, itemOrichulumChest, itemOrichulumLegs, itemOrichulumBoots,
            itemMythrilHelm, itemMythrilChest, itemMythrilLegs, itemMythrilBoots,
            itemEridiumHelm, itemEridiumChest, itemEridiumLegs, itemEridiumBoots,
            itemAdamantiumHelm, itemAdamantiumChest, itemAdamantiumLegs, itemAdamantiumBoots,
            itemUnobtainiumHelm, itemUnobtainiumChest, itemUnobtainiumLegs, itemUnobtainiumBoots,
            itemDarkSteelHelm, itemDarkSteelChest, itemDarkSteelLegs, itemDarkSteelBoots;

    public static Item itemHylianHelm, itemHylianChest, itemHylianLegs, itemHylianBoots;
    public static Item itemInvisibilityCloak;
    public static Item itemPowerHelmet, itemPowerSuit, itemPowerBoots, itemRocketBoots;
    public static Item itemXcomHelm, itemXcomChest, itemXcomLegs, itemXcomBoots;

    // =========================================================
    // STARTUP
    // =========================================================
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent e) {
        // The packet bridge starts first, then the base swords, then the user-defined weapons, so
        // the base swords are already set up when the later bootstraps and the closing config
        // check run.
        RemorniaPacketBridge.init();

        // Register the base weapons
        initWeapons();
        // Additional user-defined weapons
        AWUserNewWeaponsBootstrap.init();
        
        // Receives the pre-initialization event here; init passes the initialization event to the
        // same method.
        AWUnifiedBootstrap.init(e);
        
        AwesomeItemsBootstrap.init();

        // Ashbringer network registration
        AshbringerConsecrationNet.init();
        
        NythendraProjectileNet.init();
        
        // Runs last in pre-initialization, after all item set-up above.
        com.lantafen.patch.AWMainConfigEnsure.ensure();
        
        
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent e) {
    	
    	// Initialization-phase set-up; by now every item from preInit has been built.
    	RemorniaPacketBridge.init();
    	BotRKRisenSoldierHandler.init();
    	RemorniaOrbitRenderer.init();
    	
        RemorniaDurabilityAndShotsHandler.init();
        
        AWUnifiedBootstrap.init(e);
        

        com.lantafen.patch.AshbringerConsecrationNet.init();

        
        com.lantafen.client.AshbringerGroundRender.init();
        
        // === Nythendra projectile net ===
        com.lantafen.patch.NythendraProjectileNet.init();
        
    }

    
    /**
     * Builds each sword with its material and passes it to reg, storing the result in the matching
     * field. The second argument is the registry name, which is used for the unlocalized name, the
     * texture path and the tab's lookups.
     */
    private void initWeapons() {
        itemKingdomKey = reg(new FWSword(MAT_KINGDOM_KEY), "KingdomsHeart", "Kingdom's Heart");
        itemKingdomKeyD = reg(new FWSword(MAT_KINGDOM_KEY), "GoldenKingdomsHeart", "Golden Kingdom's Heart");

        itemEtherealBlade = reg(new FWSword(MAT_ETHEREAL), "PopsicleStick", "Popsicle Stick");

        itemRiversSong = reg(new FWSword(MAT_GENERIC_SWORD), "RiversSong", "RiversSong");
        itemGracefulDahlia = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW01XXXXXXXXX", "Removed01XXXXXXXXXXXX");
        itemLindworm = reg(new FWSword(MAT_GENERIC_SWORD), "PenetratingShadow", "Penetrating Shadow");
        itemLunatic = reg(new FWSword(MAT_GENERIC_SWORD), "StarryNight", "Starry Night");
        itemOblivion = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW02XXXXXXXXXXXX", "Removed02XXXXXXXXXXXXXXXXX");
        itemJungleKing = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW03XXXXXXXXXXXXXXX", "Removed03XXXXXXXXXXXXXXXXXXXX");
        itemDestinyEmbrace = reg(new FWSword(MAT_GENERIC_SWORD), "HeartOfHeaven", "Heart of Heaven");

        itemOneWingedAngel = reg(new FWSword(MAT_ONE_WINGED), "DeletedW04XXXX", "Removed04XXXXXXX");
        itemUltima = reg(new FWSword(MAT_ULTIMA), "DeletedW05", "Removed05XX");

        itemBusterSword = reg(new FWSword(MAT_BUSTER), "ObsidianCleaver", "Obsidian Cleaver");
        itemMasamune = reg(new FWSword(MAT_MASAMUNE), "PirateCutlass", "Pirate Cutlass");

        itemQuincy = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW06XXXXXXXXXXX", "Removed06XXXXXXXXXXXXXXX");
        itemTaeshalach = reg(new FWSword(MAT_GENERIC_SWORD), "Taeshalach", "Taeshalach");
        itemIcebrand = reg(new FWSword(MAT_GENERIC_SWORD), "Frostmourne", "Frostmourne");
        itemKikuichimonji = reg(new FWSword(MAT_GENERIC_SWORD), "PharaohsLongBlade", "Pharaoh's Long Blade");
        itemRagnarok = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW07XXXX", "Removed07XXXXXX");
        itemDesfangSword = reg(new FWSword(MAT_GENERIC_SWORD), "EdgeOfNight", "Edge of Night");

        // The helix swords share MAT_ERIDIUM with the eridium sword. Their field names and
        // registry names cross over; for example, itemRocketHelixSword is registered as
        // HelixSwordMagma.
        itemAquaHelixSword = reg(new FWSword(MAT_ERIDIUM), "HelixSwordAqua", "Helix Sword (Aqua)");
        itemMagmaHelixSword = reg(new FWSword(MAT_ERIDIUM), "HelixSwordFestive", "Helix Sword (Festive)");
        itemRocketHelixSword = reg(new FWSword(MAT_ERIDIUM), "HelixSwordMagma", "Helix Sword (Magma)");
        itemRangerHelixSword = reg(new FWSword(MAT_ERIDIUM), "HelixSwordJoker", "Helix Sword (Joker)");

        itemEridiumSword = reg(new FWSword(MAT_ERIDIUM), "EridiumSword", "Eridium Sword");

        itemChaosSword = reg(new FWSword(MAT_CHAOS), "DeletedW08X", "Removed08XXX");
        itemDeoxSword = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW09X", "Removed09XXX");

        itemHonedgeSword = reg(new FWSword(MAT_GENERIC_SWORD), "SweetToothTheHoniedCompeller", "Sweet Tooth, the Honied Compeller");
        itemFourSword = reg(new FWSword(MAT_FOUR_SWORD), "HeartfulGreatSword", "Heartful Great Sword");
        // This field is the last fallback icon for tabWeapons.
        itemFourSword2 = reg(new FWSword(MAT_FOUR_SWORD), "QuelSerrar", "Quel'Serrar");

        itemMasterSword = reg(new FWSword(MAT_MASTER_SWORD), "DeletedW10XXXXXXX", "Removed10XXXXXXXXXXX");
        itemLegendMasterSword = reg(new FWSword(MAT_MASTER_SWORD), "DeletedW10XXXXXXX", "Removed10XXXXXXXXXXX");

        itemDeletedW11X = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW11X", "Removed11XXX");
        itemFoudre = reg(new FWSword(MAT_GENERIC_SWORD), "BladeOfLivingKings", "Blade of Living Kings");
        itemSkySplitter = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW12XXXXXXXXXXXX", "Removed12XXXXXXXXXXXXXXX");
        itemChakram = reg(new FWSword(MAT_GENERIC_SWORD), "LunesChakram", "Lune's Chakram");

        // These four fields are set to null with no item, so any code that reads them must handle
        // null.
        itemLightsaberBlue = null;
        itemLightsaberRed = null;
        itemLightsaberGreen = null;
        itemLightsaberPurple = null;

        itemDeletedW13X = reg(new FWSword(MAT_ENERGY_SWORD), "DeletedW13X", "Removed13XXX");

        // The clubs, the fish head and the snowman all use the low MAT_WOOD material.
        itemTwoByFour = reg(new FWSword(MAT_WOOD), "Club", "Club");
        itemNailedTwoByFour = reg(new FWSword(MAT_WOOD), "NailedClub", "Nailed Club");

        itemEnderSword = reg(new FWSword(MAT_GENERIC_SWORD), "EnderSword", "Ender Sword");

        itemWoodClub = reg(new FWSword(MAT_WOOD), "WoodenClub", "Wooden Club");
        itemBoneClub = reg(new FWSword(MAT_BONE), "BoneClub", "Bone Club");

        itemFishHead = reg(new FWSword(MAT_WOOD), "FishHead", "Fish Head");

        itemSnowmanOnAStick = reg(new FWSword(MAT_WOOD), "SnowmanOnAStick", "Snowman On A Stick");

        itemFeatherSword = reg(new FWSword(MAT_GENERIC_SWORD), "FeatherSword", "Feather Sword");
        itemDeathByFlower = reg(new FWSword(MAT_GENERIC_SWORD), "DeathByFlower", "Death By Flower");
        itemBlazefireSaber = reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW14XX", "Removed14XXXX");
        itemVampireSword = reg(new FWSword(MAT_GENERIC_SWORD), "VampiricSword", "Vampiric Sword");

        itemGlassSword = reg(new FWSword(MAT_GLASS), "GlassSword", "Glass Sword");

        itemCrawlerMaul = reg(new FWSword(MAT_GENERIC_SWORD), "FleshMace", "Flesh Mace");
        itemDwarvenSword = reg(new FWSword(MAT_GENERIC_SWORD), "AngelicBronzeGreatBlade", "Angelic Bronze Great Blade");
        itemElvenSword = reg(new FWSword(MAT_GENERIC_SWORD), "ElvenKatana", "Elven Katana");

        itemOrichulumSword = reg(new FWSword(MAT_ORICHULUM), "OrichulumSword", "Orichulum Sword");
        itemMythrilSword = reg(new FWSword(MAT_MYTHRIL), "MythrilSword", "Mythril Sword");
        itemAdamantiumSword = reg(new FWSword(MAT_ADAMANTIUM), "AdamantiumSword", "Adamantium Sword");
        itemDeletedW15XXXXX = reg(new FWSword(MAT_ADAMANTIUM), "DeletedW15XXXXX", "Removed15XXXXXXX");
        itemUnobtainiumSword = reg(new FWSword(MAT_UNOBTAINIUM), "UnobtainiumSword", "Unobtainium Sword");
        itemDarkSteelSword = reg(new FWSword(MAT_DARKSTEEL), "DarksteelSword", "Darksteel Sword");

        // ===== Swords registered without a static field =====
        reg(new FWSword(MAT_GENERIC_SWORD), "BladeOfTheRuinedKing", "Blade of the Ruined King");
        // These swords are not stored in a field, so this class keeps no reference to them and
        // other code finds them by registry name, as the tab's findItem lookups do.
        reg(new FWSword(MAT_GENERIC_SWORD), "Remornia", "Remornia");
        reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW16XXXX", "Removed16XXXXXX");
reg(new FWSword(MAT_GENERIC_SWORD), "ElectricSurvivalDagger", "Electric Survival Dagger");
reg(new FWSword(MAT_GENERIC_SWORD), "Remembrance", "Remembrance");
reg(new FWSword(MAT_GENERIC_SWORD), "Conqueror", "Conqueror");
reg(new FWSword(MAT_GENERIC_SWORD), "ElectricGuitar", "Electric Guitar");
reg(new FWSword(MAT_GENERIC_SWORD), "BladeShapedCoolant", "Blade Shaped Coolant");
reg(new FWSword(MAT_GENERIC_SWORD), "FuturisticSabre", "Futuristic Sabre");

        reg(new FWSword(MAT_GENERIC_SWORD), "SteelKatana", "Steel Katana");
        reg(new FWSword(MAT_GENERIC_SWORD), "SwiftSteelKatana", "Swift Steel Katana");
        reg(new FWSword(MAT_GENERIC_SWORD), "TheEbonBlade", "The Ebon Blade");

        reg(new FWSword(MAT_GENERIC_SWORD), "DeletedW17", "Removed17XX");

        reg(new FWSword(MAT_GENERIC_SWORD), "LunesChakramStainless", "Lune's Chakram (Stainless)");

    }


    // ===== Registration helpers =====
    private static Item reg(Item i, String name, String hallmark) {
        // Skip items listed on the delete blacklist
        if (com.lantafen.patch.AWDeleteBlacklist.shouldDelete(name)) {
            // A blacklisted name returns before any set-up, so the item the caller already built
            // gets no name, texture or tab, is not given to the damage config, and the caller's
            // field becomes null.
            return null;
        }
        // The texture path is the mod id plus the name, e.g. "lantafen:Club" for the club.
        // Every item goes into tabWeapons.
        i.func_77655_b(name).func_111206_d(MODID + ":" + name).func_77637_a(tabWeapons);
        // Runs after the item is named, so the damage config gets the same name used for lookups.
        com.lantafen.patch.AWBaseDamageConfig.registerItem(i, name);
        return i;
    }

    /**
     * Same set-up as reg but without the blacklist check, so the item is always named, textured,
     * placed in tabWeapons and passed to the damage config.
     */
    private static Item regArmor(Item i, String name, String hallmark) {
        i.func_77655_b(name).func_111206_d(MODID + ":" + name).func_77637_a(tabWeapons);
        com.lantafen.patch.AWBaseDamageConfig.registerItem(i, name);
        return i;
    }
}
