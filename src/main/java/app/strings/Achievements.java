/*
 * Builds the achievement tree as static fields. Each RegistryEntry takes a translation key, a
 * short name, two ints, an icon (item, block or stack) and its parent, and is finished with
 * registerEntry. Static initialisers run top to bottom when the class is first used, so calling
 * the empty registerAll is enough to create all of them. A field initialiser may only name fields
 * declared above it, so each parent must sit above its children. Calls chained before
 * registerEntry, such as hide or withType, adjust the entry first.
 */
package app.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements, and the extent of the map that shows them.
 */
public class Achievements {
    public static final List<RegistryEntry> entries = new ArrayList<>();
    public static int boundLeft;
    public static int boundTop;
    public static int boundRight;
    public static int boundBottom;

    /**
     * The root alone has a null parent and alone calls enableRegistration. Every other chain leads
     * back to it, such as killWither to spawnWither to portal to TRANSFER to root.
     */
    public static final RegistryEntry root = new RegistryEntry("achievement.openInventory", "openInventory", 0, 0, Items.stick, null).enableRegistration().registerEntry();
    public static final RegistryEntry TRANSFER = new RegistryEntry("achievement.transfer", "transfer", 2, 1, Items.ironIngot, root).registerEntry();
    public static final RegistryEntry breedSheep = new RegistryEntry("achievement.breed", "breed", -2, 2, Items.dye, root).registerEntry();
    /**
     * Five entries are hidden this way: DEFLECTED, endEntry, endExit, allBiomes and flyPig.
     */
    public static final RegistryEntry DEFLECTED = new RegistryEntry("achievement.deflect", "deflect", 1, 4, Items.goldIngot, TRANSFER).hide().registerEntry();
    public static final RegistryEntry portal = new RegistryEntry("achievement.portal", "portal", -1, 7, Blocks.obsidian, TRANSFER).registerEntry();
    public static final RegistryEntry endEntry = new RegistryEntry("achievement.theEnd", "theEnd", 0, 12, Items.enderEye, portal).hide().registerEntry();
    public static final RegistryEntry endExit = new RegistryEntry("achievement.theEnd2", "theEnd2", -1, 13, Items.enderPearl, endEntry).hide().registerEntry();
    // Its progress is the set of biome names seen, which the stats file saves and reads back.
    public static final RegistryEntry allBiomes = ((RegistryEntry) new RegistryEntry("achievement.exploreAllBiomes", "exploreAllBiomes", 4, 8, Items.diamondBoots, endEntry).withType(JsonStringSet.class)).hide().registerEntry();
    public static final RegistryEntry BLOCK_PICKUP = new RegistryEntry("achievement.rewardBlock", "rewardBlock", 3, -2, Blocks.rewardBlock, root).registerEntry();
    public static final RegistryEntry COLLECTIBLE_PICKUP = new RegistryEntry("achievement.collectible", "collectible", -3, -2, Items.collectible, root).registerEntry();
    public static final RegistryEntry GIFT_PICKUP = new RegistryEntry("achievement.gift", "gift", -1, -4, Items.gift, root).registerEntry();
    public static final RegistryEntry GIFT_GIVEN = new RegistryEntry("achievement.giftGiven", "giftGiven", -1, -6, Items.gift, GIFT_PICKUP).registerEntry();
    public static final RegistryEntry TROPHY_PICKUP = new RegistryEntry("achievement.trophy", "trophy", 1, -4, Items.trophy, root).registerEntry();
    public static final RegistryEntry flyPig = new RegistryEntry("achievement.flyPig", "flyPig", -4, 3, Items.saddle, breedSheep).hide().registerEntry();
    /**
     * The only icon given as a stack, with a count of 1 and a third argument of 1, rather than as
     * a plain item.
     */
    public static final RegistryEntry spawnWither = new RegistryEntry("achievement.spawnWither", "spawnWither", -3, 10, new ItemStack(Items.skull, 1, 1), portal).registerEntry();
    public static final RegistryEntry killWither = new RegistryEntry("achievement.killWither", "killWither", -3, 12, Items.netherStar, spawnWither).registerEntry();

    // Loads the achievements above, which register themselves.
    public static void registerAll() {
    }
}
