/*
 * Container menu offering three enchantment choices for the item in slot 0 of its two-slot
 * chunkMap, paid from fuel in slot 1, with 36 player slots added after them. Each chunkMap change
 * reaches onContentsChanged, which on the server counts power-source blocks around origin, rolls
 * levels into counts from a Random reseeded with seed, previews one enchantment per offer in
 * extraData and calls broadcastChanges. Listeners get seven properties (0 to 2 counts, 3 the seed
 * with its low four bits cleared, 4 to 6 extraData), which onDataChanged stores back. canInteract
 * checks fuel and experience, applies the list that collectDrops rebuilds, then reseeds and
 * rerolls.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class OreDecorator
extends Container {
    /**
     * Two slots: index 0 holds the item to enchant and index 1 the fuel. The boolean argument
     * evaluates to true and is passed as customName, with label as the title. Because this is a
     * DecoratorSlot, every tick calls back into onContentsChanged.
     */
    public ItemContainer chunkMap = new DecoratorSlot(this, label, (int)((long)-1716109212 ^ -1716109211) != 0, (int)((long)998483464 ^ 998483466));
    /**
     * Shared by onContentsChanged and collectDrops. Each reseeds it before drawing, so a roll
     * starts from seed or seed + slot and not from whatever was drawn before.
     */
    private Random random = new Random();
    /**
     * Roll seed. It is set from the player's ticksExisted at construction and after each
     * server-side canInteract that reaches the enchanting step, and from property 3 on the
     * receiving side. Listeners receive it masked with -16; for example, 37 arrives as 32.
     */
    public int seed;
    private static final long key = Bootstrap3.create(0x7105981C6DDF462FL ^ 0x75672473840B46FEL, 0x3CBB42C09C631617L ^ 0x5B7CCCE7F254BC3DL, MethodHandles.lookup().lookupClass()).scale(0x660361E242C3B865L ^ 0x6603ECD413B1BCE8L);
    /**
     * Centre of the power scan and the block that canUse checks. It is BlockPos.DEFAULT when the
     * two-argument constructor is used.
     */
    private BlockPos origin;
    private World world;
    /**
     * Preview for each of the three offers. It is -1 when there is no preview; otherwise it holds
     * the chosen enchantment index OR'ed with its level shifted left by 8, so index 5 with level 3
     * gives 5 | 768 = 773.
     */
    public int[] extraData;
    /**
     * Title for chunkMap, assigned once in the static initializer. The chunkMap field initializer
     * reads it, which works because class initialization completes before any constructor runs.
     */
    private static final String label;
    /**
     * Level of each of the three offers. A value of 0 or below means the offer is unavailable: the
     * preview loop skips it and canInteract rejects it.
     */
    public int[] counts = new int[(int)((long)905206761 ^ 905206762)];
    public static boolean assertionsOff;

    @Override
    public void addListener(ContainerListener listener) {
        super.addListener(listener);
        listener.onPropertyChanged(this, (int)((long)-877952074 ^ -877952074), this.counts[(int)((long)1356014440 ^ 1356014440)]);
        listener.onPropertyChanged(this, (int)((long)-434594571 ^ -434594572), this.counts[(int)((long)-1805649569 ^ -1805649570)]);
        listener.onPropertyChanged(this, (int)((long)1927846040 ^ 1927846042), this.counts[(int)((long)-1249162631 ^ -1249162629)]);
        listener.onPropertyChanged(this, (int)((long)395012512 ^ 395012515), this.seed & (int)((long)614101930 ^ -614101926));
        listener.onPropertyChanged(this, (int)((long)1970800858 ^ 1970800862), this.extraData[(int)((long)-755108882 ^ -755108882)]);
        listener.onPropertyChanged(this, (int)((long)484144741 ^ 484144736), this.extraData[(int)((long)-469675782 ^ -469675781)]);
        listener.onPropertyChanged(this, (int)((long)-515033823 ^ -515033817), this.extraData[(int)((long)1058209466 ^ 1058209464)]);
    }

    public int getLevel() {
        // Reports the size of the fuel stack in chunkMap slot 1, or 0 when that slot is empty; a
        // fuel stack of 5 gives 5.
        long l = key ^ (0x52FD849EDE36936CL ^ 0x52FD839B73E70EDEL);
        ItemStack stack = this.chunkMap.getSlot((int)((long)-1460097277 ^ -1460097278));
        int level;
        try {
            if (stack == null) {
                level = (int)((long)-477228345 ^ -477228345);
                if (assertionsOff) {
                    throw null;
                }
                return level;
            }
        }
        catch (PayloadException payloadException) {
            throw OreDecorator.wrapException(payloadException);
        }
        level = stack.count;
        return level;
    }

    @Override
    public void dropCarried(Player player) {
        long l = key ^ (0x58C2F5914BD70239L ^ 0x58C2C801C0045293L);
        super.dropCarried(player);
        if (!this.world.isRemote) {
            for (int index = (int)((long)-1609493890 ^ -1609493890); index < this.chunkMap.getSize(); ++index) {
                ItemStack stack = this.chunkMap.getStack(index);
                if (stack != null) {
                    try {
                        player.dropItem(stack, (int)((long)-921779671 ^ -921779671) != 0);
                    }
                    catch (PayloadException payloadException) {
                        throw OreDecorator.wrapException(payloadException);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                if (assertionsOff) {
                    throw null;
                }
            }
        }
    }

    /**
     * Identity helper that every catch block in this class uses to rethrow the caught
     * PayloadException unchanged.
     */
    private static PayloadException wrapException(PayloadException payloadException) {
        return payloadException;
    }

    @Override
    public void broadcastChanges() {
        long l = key ^ (0x5CB1341BABC2268AL ^ 0x5CB15779352DCEF6L);
        super.broadcastChanges();
        for (int index = (int)((long)411214582 ^ 411214582); index < this.listeners.size(); ++index) {
            ContainerListener listener = (ContainerListener)this.listeners.get(index);
            listener.onPropertyChanged(this, (int)((long)-189914125 ^ -189914125), this.counts[(int)((long)-1711797316 ^ -1711797316)]);
            listener.onPropertyChanged(this, (int)((long)1510143636 ^ 1510143637), this.counts[(int)((long)-449015831 ^ -449015832)]);
            listener.onPropertyChanged(this, (int)((long)-61702086 ^ -61702088), this.counts[(int)((long)-384403441 ^ -384403443)]);
            // The mask -16 clears the low four bits, so seed 37 is sent as 32. A receiver's seed
            // therefore agrees with the server's only above bit 3.
            listener.onPropertyChanged(this, (int)((long)-1479825575 ^ -1479825574), this.seed & (int)((long)1945682195 ^ -1945682205));
            listener.onPropertyChanged(this, (int)((long)1894387376 ^ 1894387380), this.extraData[(int)((long)934961858 ^ 934961858)]);
            listener.onPropertyChanged(this, (int)((long)-977420375 ^ -977420372), this.extraData[(int)((long)1333605694 ^ 1333605695)]);
            listener.onPropertyChanged(this, (int)((long)-1924817538 ^ -1924817544), this.extraData[(int)((long)-430875201 ^ -430875203)]);
            if (assertionsOff) {
                throw null;
            }
        }
    }

    @Override
    public void onContentsChanged(ItemContainer container) {
        long l = key ^ (0xE0FACF6CF47B8E3EL ^ 0xE0FAA0D3A334659FL);
        try {
            if (container != this.chunkMap) {
                return;
            }
        }
        catch (PayloadException payloadException) {
            throw OreDecorator.wrapException(payloadException);
        }
        if (assertionsOff) {
            throw null;
        }
        if (assertionsOff) {
            throw null;
        }
        // Slot 0 holds the item to enchant; fuel plays no part in the roll.
        ItemStack stack = container.getSlot((int)((long)1566565528 ^ 1566565528));
        int start;
        computeLevels: {
            // The reroll runs only for a present item with enchantability above 0 and no
            // enchantments yet. Every other case leaves this labelled block and reaches the reset
            // loop below.
            if (stack != null) {
                if (assertionsOff) {
                    throw null;
                }
                if (stack.getItem().enchantability() > 0 && !stack.hasEnchantments()) {
                    if (assertionsOff) {
                        throw null;
                    }
                    boolean remote = this.world.isRemote;
                    if (assertionsOff) {
                        throw null;
                    }
                    // On the client an eligible item leaves counts and extraData as they were last
                    // received through onDataChanged, instead of rolling locally.
                    if (remote) {
                        return;
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    int power = (int)((long)-391139890 ^ -391139890);
                    // count power blocks around the origin, skipping positions blocked at either height
                    for (int z = (int)((long)-2040656089 ^ 2040656088); z <= (int)((long)-501877013 ^ -501877014); ++z) {
                        for (int x = (int)((long)-2124288280 ^ 2124288279); x <= (int)((long)470729105 ^ 470729104); ++x) {
                            if (z == 0) {
                                if (assertionsOff) {
                                    throw null;
                                }
                                if (assertionsOff) {
                                    throw null;
                                }
                                if (x == 0) {
                                    continue;
                                }
                                if (assertionsOff) {
                                    throw null;
                                }
                            }
                            boolean open = this.world.isAirBlock(this.origin.offsetBy(x, (int)((long)847252315 ^ 847252315), z));
                            if (assertionsOff) {
                                throw null;
                            }
                            if (!open) {
                                continue;
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                            BlockPos above = this.origin.offsetBy(x, (int)((long)-1516019123 ^ -1516019124), z);
                            if (assertionsOff) {
                                throw null;
                            }
                            open = this.world.isAirBlock(above);
                            if (assertionsOff) {
                                throw null;
                            }
                            if (!open) {
                                continue;
                            }
                            // For a neighbour (x, z), the cell two steps out at (2x, 2z) is tested
                            // at heights 0 and 1. For example, neighbour (1, 0) looks at offsets
                            // (2, 0, 0) and (2, 1, 0).
                            BlockPos far = this.origin.offsetBy(x * (int)((long)1450364644 ^ 1450364646), (int)((long)985444191 ^ 985444191), z * (int)((long)-263541554 ^ -263541556));
                            if (assertionsOff) {
                                throw null;
                            }
                            if (this.world.getBlockState(far).getBlock() == Blocks.POWER_SOURCE) {
                                if (assertionsOff) {
                                    throw null;
                                }
                                ++power;
                            }
                            if (this.world.getBlockState(this.origin.offsetBy(x * (int)((long)734250826 ^ 734250824), (int)((long)805185768 ^ 805185769), z * (int)((long)-1152256222 ^ -1152256224))).getBlock() == Blocks.POWER_SOURCE) {
                                ++power;
                            }
                            // Only diagonal neighbours continue past this point. Each adds the two
                            // ring cells beside its corner: for (1, 1) these are (2, *, 1) and (1,
                            // *, 2). Each of the 16 cells on the 5x5 ring is reached from exactly
                            // one neighbour and tested at two heights, so power ranges from 0 to
                            // 32.
                            if (x == 0) {
                                continue;
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                            if (z == 0) {
                                continue;
                            }
                            // This is the (2x, z) cell at height 0; the next test checks the same
                            // column at height 1.
                            boolean match = this.world.getBlockState(this.origin.offsetBy(x * (int)((long)-456739610 ^ -456739612), (int)((long)-14579622 ^ -14579622), z)).getBlock() == Blocks.POWER_SOURCE;
                            if (assertionsOff) {
                                throw null;
                            }
                            if (match) {
                                if (assertionsOff) {
                                    throw null;
                                }
                                ++power;
                            }
                            if (this.world.getBlockState(this.origin.offsetBy(x * (int)((long)-319356628 ^ -319356626), (int)((long)-581026304 ^ -581026303), z)).getBlock() == Blocks.POWER_SOURCE) {
                                if (assertionsOff) {
                                    throw null;
                                }
                                ++power;
                            }
                            // This is the (x, 2z) cell at heights 0 and 1, which completes the
                            // three ring cells of the diagonal neighbour.
                            if (this.world.getBlockState(this.origin.offsetBy(x, (int)((long)1737203976 ^ 1737203976), z * (int)((long)133247791 ^ 133247789))).getBlock() == Blocks.POWER_SOURCE) {
                                if (assertionsOff) {
                                    throw null;
                                }
                                ++power;
                            }
                            if (this.world.getBlockState(this.origin.offsetBy(x, (int)((long)1007033872 ^ 1007033873), z * (int)((long)89586363 ^ 89586361))).getBlock() == Blocks.POWER_SOURCE) {
                                ++power;
                            }
                        }
                    }
                    // All three levels are drawn one after another from a single Random started at
                    // seed, in slot order 0, 1, 2. Each later roll therefore depends on the draws
                    // before it.
                    this.random.setSeed(this.seed);
                    // There are three offers; each has its entry in counts and extraData.
                    for (int slot = (int)((long)-1793757872 ^ -1793757872); slot < (int)((long)1914163772 ^ 1914163775); ++slot) {
                        try {
                            this.counts[slot] = EnchantmentHelper.rollPower(this.random, slot, power, stack);
                            // The preview is reset to -1 here and is filled only by the second
                            // loop, when an enchantment list is found.
                            this.extraData[slot] = (int)((long)1467770551 ^ -1467770552);
                        }
                        catch (PayloadException payloadException) {
                            throw OreDecorator.wrapException(payloadException);
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        // Offer i needs a level of at least i + 1. For example, a roll of 2 for
                        // slot 2 is below 3, so it becomes 0 and the offer is unavailable.
                        if (this.counts[slot] < slot + (int)((long)-1974819230 ^ -1974819229)) {
                            if (assertionsOff) {
                                throw null;
                            }
                            this.counts[slot] = (int)((long)-457796603 ^ -457796603);
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                    }
                    // The second pass builds a preview for each offer with a positive level. A
                    // null or empty list leaves the -1 set above.
                    for (int slot = (int)((long)-907931979 ^ -907931979); slot < (int)((long)-2107711282 ^ -2107711283); ++slot) {
                        if (assertionsOff) {
                            throw null;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        if (this.counts[slot] <= 0) {
                            continue;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        // collectDrops reseeds random with seed + slot. The list therefore starts
                        // from the same random state that canInteract uses later for the same seed
                        // and slot, and the nextInt draw below continues from it.
                        List list = this.collectDrops(stack, slot, this.counts[slot]);
                        if (list == null) {
                            continue;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        if (list.isEmpty()) {
                            continue;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        // One entry is chosen uniformly at random. The list is not empty at this
                        // point, so nextInt gets a positive bound.
                        Object picked = list.get(this.random.nextInt(list.size()));
                        if (assertionsOff) {
                            throw null;
                        }
                        EnchantmentLevel chosen = (EnchantmentLevel)picked;
                        // The level goes from bit 8 up and the enchantment index sits below it.
                        // This packed form is what properties 4 to 6 carry.
                        this.extraData[slot] = chosen.enchantment.index | chosen.level << (int)((long)-1509861144 ^ -1509861152);
                    }
                    // Sends the fresh values to listeners. The return skips the reset loop that
                    // follows.
                    this.broadcastChanges();
                    return;
                }
            }
            // Reached for an empty slot 0, an item with enchantability 0, or an item that is
            // already enchanted, on either side. Starting at 0 clears all three offers.
            start = (int)((long)1500454140 ^ 1500454140);
            if (assertionsOff) {
                throw null;
            }
        }
        // Sets every level to 0 and every preview to -1. broadcastChanges is not called here.
        for (int slot = start; slot < (int)((long)-1572355465 ^ -1572355468); ++slot) {
            this.counts[slot] = (int)((long)-1652955936 ^ -1652955936);
            this.extraData[slot] = (int)((long)661548513 ^ -661548514);
        }
    }

    /**
     * Attempts offer slot 0 to 2 for player and returns whether the click is accepted. The cost is
     * slot + 1, paid in fuel items and in experience levels, so slot 2 costs 3. Creative players
     * skip the fuel and experience checks and keep their fuel.
     */
    public boolean canInteract(Player player, int slot) {
        long l = key ^ (0xFE172E046A59C2F4L ^ 0xFE172A2A74F7BF26L);
        ItemStack stack = this.chunkMap.getSlot((int)((long)1920702683 ^ 1920702683));
        ItemStack fuel = this.chunkMap.getSlot((int)((long)-747676911 ^ -747676912));
        int cost = slot + (int)((long)1319051999 ^ 1319051998);
        // Missing or insufficient fuel rejects only players outside creative mode. A creative
        // player continues even with an empty fuel slot.
        if (fuel == null || fuel.count < cost) {
            if (fuel != null && assertionsOff) {
                throw null;
            }
            try {
                if (!player.abilities.creative) {
                    if (assertionsOff) {
                        throw null;
                    }
                    return (int)((long)-781008001 ^ -781008001) != 0;
                }
            }
            catch (PayloadException payloadException) {
                throw OreDecorator.wrapException(payloadException);
            }
        }
        // An unavailable offer or an empty item slot is rejected in every mode.
        if (this.counts[slot] <= 0 || stack == null) {
            return (int)((long)1806723743 ^ 1806723743) != 0;
        }
        if (assertionsOff) {
            throw null;
        }
        boolean enough = false;
        // experience must cover both the cost and the offer's level. With counts[slot] at 20 and a
        // cost of 3, 19 fails and 20 passes.
        if (player.experience >= cost) {
            if (assertionsOff) {
                throw null;
            }
            enough = player.experience >= this.counts[slot];
            if (!enough && assertionsOff) {
                throw null;
            }
        }
        if (!enough) {
            try {
                if (!player.abilities.creative) {
                    return (int)((long)1806723743 ^ 1806723743) != 0;
                }
            }
            catch (PayloadException payloadException) {
                throw OreDecorator.wrapException(payloadException);
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the server changes any state. The client skips this block and returns true.
        if (!this.world.isRemote) {
            if (assertionsOff) {
                throw null;
            }
            try {
                // Rebuilt from the same seed + slot starting state that produced the preview in
                // onContentsChanged.
                List list = this.collectDrops(stack, slot, this.counts[slot]);
                boolean book;
                if (stack.getItem() == Items.BOOK) {
                    book = (int)((long)322529281 ^ 322529280) != 0;
                    if (assertionsOff) {
                        throw null;
                    }
                } else {
                    book = (int)((long)-848553962 ^ -848553962) != 0;
                }
                // A null list returns true before any experience, fuel or item has changed.
                if (list == null) {
                    return (int)((long)-362849525 ^ -362849526) != 0;
                }
                // The player loses cost levels (slot + 1). counts[slot] serves only as the
                // threshold checked above.
                player.addExperienceLevel(-cost);
                // A plain book is turned into an enchanted book first. Its entries are then stored
                // through addStoredEnchantment, while any other item gets addEnchantment.
                if (book) {
                    if (assertionsOff) {
                        throw null;
                    }
                    stack.setItem(Items.ENCHANTED_BOOK);
                    if (assertionsOff) {
                        throw null;
                    }
                }
                for (int index = (int)((long)-111244585 ^ -111244585); index < list.size(); ++index) {
                    EnchantmentLevel entry = (EnchantmentLevel)list.get(index);
                    if (book) {
                        Items.ENCHANTED_BOOK.addStoredEnchantment(stack, entry);
                        if (assertionsOff) {
                            throw null;
                        }
                    } else {
                        stack.addEnchantment(entry.enchantment, entry.level);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }
            catch (PayloadException payloadException) {
                throw OreDecorator.wrapException(payloadException);
            }
            // Fuel is reduced by the cost. A stack at 0 or below is replaced with null in slot 1;
            // for example, 3 fuel with cost 3 empties the slot.
            if (!player.abilities.creative) {
                try {
                    fuel.count -= cost;
                    if (fuel.count <= 0) {
                        if (assertionsOff) {
                            throw null;
                        }
                        this.chunkMap.sendStack((int)((long)1150451667 ^ 1150451666), (ItemStack)null);
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                }
                catch (PayloadException payloadException) {
                    throw OreDecorator.wrapException(payloadException);
                }
            }
            // Ticking chunkMap reaches onContentsChanged through DecoratorSlot while the old seed
            // is still set. The seed then becomes the player's ticksExisted and onContentsChanged
            // runs again, so the offers shown next come from the new seed.
            this.chunkMap.tick();
            this.seed = player.ticksExisted;
            this.onContentsChanged(this.chunkMap);
        }
        return (int)((long)-362849525 ^ -362849526) != 0;
    }

    /**
     * Builds the enchantment list for one offer. It reseeds random with seed + slot and asks
     * EnchantmentHelper.rollEnchants for the given level. The result may be null, and both callers
     * handle that.
     */
    private List collectDrops(ItemStack stack, int slot, int level) {
        long l = key ^ (0xFEA6240011004BBL ^ 0xFEA7F3097E16E6EL);
        this.random.setSeed(this.seed + slot);
        List list = EnchantmentHelper.rollEnchants(this.random, stack, level);
        // For a BOOK, a list of two or more entries loses one entry chosen at random, so 3 becomes
        // 2. Lists of 0 or 1 entries are left as they are.
        if (stack.getItem() == Items.BOOK && list != null) {
            try {
                if (assertionsOff) {
                    throw null;
                }
                if (list.size() > (int)((long)394887758 ^ 394887759)) {
                    if (assertionsOff) {
                        throw null;
                    }
                    list.remove(this.random.nextInt(list.size()));
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }
            catch (PayloadException payloadException) {
                throw OreDecorator.wrapException(payloadException);
            }
        }
        return list;
    }

    public OreDecorator(PlayerInventory inventory, World world, BlockPos origin) {
        long l = key ^ (0x92BB6B9F11FE9E7L ^ 0x92BD7ABCCD58469L);
        // extraData starts as three -1 previews, so no offer shows a preview until the first roll.
        int[] values = new int[(int)((long)-1472202134 ^ -1472202135)];
        values[(int)((long)625257358 ^ 625257358)] = (int)((long)-665068973 ^ 665068972);
        values[(int)((long)1369137537 ^ 1369137536)] = (int)((long)-2086520885 ^ 2086520884);
        values[(int)((long)-57213099 ^ -57213097)] = (int)((long)1297286690 ^ -1297286691);
        this.extraData = values;
        this.world = world;
        this.origin = origin;
        // The starting seed comes from the player's ticksExisted.
        this.seed = inventory.player.ticksExisted;
        // Slots are added in a fixed order that quickMoveStack's indices and bounds rely on: 0 is
        // the item slot and 1 the fuel slot, at (15, 47) and (35, 47), mapping to chunkMap indices
        // 0 and 1.
        this.addSlot(new SingleStackSlot(this, this.chunkMap, (int)((long)1021295384 ^ 1021295384), (int)((long)2139421276 ^ 2139421267), (int)((long)-696701794 ^ -696701775)));
        this.addSlot(new EnchantableSlot(this, this.chunkMap, (int)((long)-386080374 ^ -386080373), (int)((long)828421278 ^ 828421309), (int)((long)-1968793270 ^ -1968793243)));
        // Three rows of nine follow as container slots 2 to 28. Each maps to player inventory
        // index column + row * 9 + 9 at x 8 + 18 * column and y 84 + 18 * row. For example, row 1,
        // column 2 is inventory index 20 at (44, 102).
        for (int row = (int)((long)-2003021181 ^ -2003021181); row < (int)((long)-935511962 ^ -935511963); ++row) {
            try {
                for (int column = (int)((long)-1251791950 ^ -1251791950); column < (int)((long)483528989 ^ 483528980); ++column) {
                    this.addSlot(new Slot2(inventory, column + row * (int)((long)-1855597482 ^ -1855597473) + (int)((long)-1932996701 ^ -1932996694), (int)((long)1932534769 ^ 1932534777) + column * (int)((long)-2056482655 ^ -2056482637), (int)((long)-1387320813 ^ -1387320761) + row * (int)((long)-916473303 ^ -916473285)));
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }
            catch (PayloadException payloadException) {
                throw OreDecorator.wrapException(payloadException);
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // The hotbar follows as container slots 29 to 37: inventory indices 0 to 8 at y 142 and x
        // 8 + 18 * column.
        for (int column = (int)((long)627916468 ^ 627916468); column < (int)((long)1211296722 ^ 1211296731); ++column) {
            try {
                this.addSlot(new Slot2(inventory, column, (int)((long)1818931536 ^ 1818931544) + column * (int)((long)-756016089 ^ -756016075), (int)((long)-894737428 ^ -894737566)));
                if (assertionsOff) {
                    throw null;
                }
            }
            catch (PayloadException payloadException) {
                throw OreDecorator.wrapException(payloadException);
            }
        }
    }

    /**
     * Uses BlockPos.DEFAULT as origin, so canUse and the power scan read the world at that
     * position.
     */
    public OreDecorator(PlayerInventory inventory, World world) {
        this(inventory, world, BlockPos.DEFAULT);
    }

    /**
     * Turns bytes into a String by the value of each lead byte. Single-byte values are copied as
     * chars. Two-byte leads combine their low 5 bits with 6 bits of the next byte. Three-byte
     * leads combine 4, 6 and 6 bits when two more bytes remain; otherwise the lead produces no
     * char. The char array is sized to the byte count, an upper bound, and count trims the result.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = (int)((long)1977241726 ^ 1977241726);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int)((long)-115167272 ^ -115167272);
        while (index < length) {
            // Masking with 255 turns the signed byte into a value from 0 to 255 before the range
            // tests.
            int value = (int)((long)-1275871258 ^ -1275871463) & bytes[index];
            if (value < (int)((long)-678568116 ^ -678568052)) {
                chars[count++] = (char)value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int)((long)-1913370597 ^ -1913370373)) {
                char high = (char)((char)(value & (int)((long)-474614331 ^ -474614310)) << (int)((long)2030689108 ^ 2030689106));
                ++index;
                char combined = (char)(high | (char)(bytes[index] & (int)((long)-1638398546 ^ -1638398575)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int)((long)-688864776 ^ -688864774)) {
                char high = (char)((char)(value & (int)((long)1551482977 ^ 1551482990)) << (int)((long)-1008490099 ^ -1008490111));
                ++index;
                char middle = (char)(high | (char)(bytes[index] & (int)((long)1011201458 ^ 1011201421)) << (int)((long)-1831961047 ^ -1831961041));
                ++index;
                char combined = (char)(middle | (char)(bytes[index] & (int)((long)1677455760 ^ 1677455791)));
                chars[count++] = combined;
            }
            ++index;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int)((long)1256652565 ^ 1256652565), count);
    }

    @Override
    public boolean canUse(Player player) {
        long l = key ^ (0x92FCE162A8BB1406L ^ 0x92FC8887FFF6ED4BL);
        try {
            if (this.world.getBlockState(this.origin).getBlock() != Blocks.ACTIVE) {
                if (assertionsOff) {
                    throw null;
                }
                return (int)((long)550429897 ^ 550429897) != 0;
            }
        }
        catch (PayloadException payloadException) {
            throw OreDecorator.wrapException(payloadException);
        }
        try {
            if (player.getDistanceSq((double)this.origin.getX() + 0.5, (double)this.origin.getY() + 0.5, (double)this.origin.getZ() + 0.5) <= 64.0) {
                if (assertionsOff) {
                    throw null;
                }
                return (int)((long)300281829 ^ 300281828) != 0;
            }
        }
        catch (PayloadException payloadException) {
            throw OreDecorator.wrapException(payloadException);
        }
        return (int)((long)1816761285 ^ 1816761285) != 0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        long l = key ^ (0xF2F1044AFCEB64A6L ^ 0xF2F114DF62AD6D52L);
        ItemStack itemStack = null;
        Slot2 slot = (Slot2)this.slots.get(index);
        if (slot != null && slot.hasStack()) {
            if (assertionsOff) {
                throw null;
            }
            ItemStack stack = slot.getStack();
            itemStack = stack.copy();
            // From the item slot or the fuel slot, the stack goes to the player slots:
            // canMergeSlot gets bounds 2 and 38 and the flag true.
            if (index == 0) {
                try {
                    if (!this.canMergeSlot(stack, (int)((long)-646852811 ^ -646852809), (int)((long)1956026868 ^ 1956026834), (int)((long)928325407 ^ 928325406) != 0)) {
                        if (assertionsOff) {
                            throw null;
                        }
                        return null;
                    }
                }
                catch (PayloadException payloadException) {
                    throw OreDecorator.wrapException(payloadException);
                }
            } else if (index == (int)((long)2094564402 ^ 2094564403)) {
                try {
                    if (!this.canMergeSlot(stack, (int)((long)-1206600589 ^ -1206600591), (int)((long)2125861340 ^ 2125861370), (int)((long)-1750520494 ^ -1750520493) != 0)) {
                        if (assertionsOff) {
                            throw null;
                        }
                        return null;
                    }
                }
                catch (PayloadException payloadException) {
                    throw OreDecorator.wrapException(payloadException);
                }
            } else if (stack.getItem() == Items.ARMOR && BitMasks.toBits(stack.getDamage()) == BitMasks.BLUE) {
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    if (!this.canMergeSlot(stack, (int)((long)-72605752 ^ -72605751), (int)((long)-1805819402 ^ -1805819404), (int)((long)-1789328724 ^ -1789328723) != 0)) {
                        if (assertionsOff) {
                            throw null;
                        }
                        return null;
                    }
                }
                catch (PayloadException payloadException) {
                    throw OreDecorator.wrapException(payloadException);
                }
            } else {
                // Anything else tries the item slot, which must be empty and accept the stack. It
                // receives one item, matching SingleStackSlot's limit of one.
                try {
                    if (((Slot2)this.slots.get((int)((long)-374585154 ^ -374585154))).hasStack()) {
                        return null;
                    }
                    if (!((Slot2)this.slots.get((int)((long)-266517129 ^ -266517129))).mayPlace(stack)) {
                        if (assertionsOff) {
                            throw null;
                        }
                        return null;
                    }
                    // A stackable single item moves whole. Otherwise a new one-item stack with the
                    // same item and damage is split off, so a count of 5 leaves 4 in the source
                    // slot.
                    if (stack.isStackable() && stack.count == (int)((long)242336578 ^ 242336579)) {
                        if (assertionsOff) {
                            throw null;
                        }
                        ((Slot2)this.slots.get((int)((long)459750488 ^ 459750488))).putStack(stack.copy());
                        stack.count = (int)((long)2017247492 ^ 2017247492);
                        if (assertionsOff) {
                            throw null;
                        }
                    } else if (stack.count >= (int)((long)-227659925 ^ -227659926)) {
                        ((Slot2)this.slots.get((int)((long)-345253696 ^ -345253696))).putStack(new ItemStack(stack.getItem(), (int)((long)-54514713 ^ -54514714), stack.getDamage()));
                        stack.count -= (int)((long)1985942320 ^ 1985942321);
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                }
                catch (PayloadException payloadException) {
                    throw OreDecorator.wrapException(payloadException);
                }
            }
            try {
                // The source slot is emptied at count 0 and refreshed otherwise. An unchanged
                // count means nothing moved, so null is returned and onSlotUpdate is skipped.
                if (stack.count == 0) {
                    slot.putStack((ItemStack)null);
                    if (assertionsOff) {
                        throw null;
                    }
                } else {
                    slot.refresh();
                }
                if (stack.count == itemStack.count) {
                    return null;
                }
            }
            catch (PayloadException payloadException) {
                throw OreDecorator.wrapException(payloadException);
            }
            slot.onSlotUpdate(player, stack);
        }
        return itemStack;
    }

    @Override
    public void onDataChanged(int index, int value) {
        long l = key ^ (0xB5F25D6533E161FDL ^ 0xB5F20DE82C0BE015L);
        try {
            if (index >= 0 && index <= (int)((long)1127871183 ^ 1127871181)) {
                if (assertionsOff) {
                    throw null;
                }
                this.counts[index] = value;
                if (assertionsOff) {
                    throw null;
                }
                return;
            }
        }
        catch (PayloadException payloadException) {
            throw OreDecorator.wrapException(payloadException);
        }
        try {
            if (index == (int)((long)1616078944 ^ 1616078947)) {
                this.seed = value;
                if (assertionsOff) {
                    throw null;
                }
                return;
            }
        }
        catch (PayloadException payloadException) {
            throw OreDecorator.wrapException(payloadException);
        }
        try {
            if (index >= (int)((long)357230812 ^ 357230808) && index <= (int)((long)861583649 ^ 861583655)) {
                if (assertionsOff) {
                    throw null;
                }
                this.extraData[index - (int)((long)-2079877149 ^ -2079877145)] = value;
                if (assertionsOff) {
                    throw null;
                }
                return;
            }
        }
        catch (PayloadException payloadException) {
            throw OreDecorator.wrapException(payloadException);
        }
        super.onDataChanged(index, value);
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, leave the static
     * initializer without a throws clause. The RuntimeException return type lets callers write
     * throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    static {
        // Computes label once at class load. It packs l into eight key bytes, initializes a
        // DES/CBC/PKCS5Padding cipher in mode 2 (Cipher.DECRYPT_MODE) and passes the cipher output
        // through decodeUtf8 and intern. Any failure is rethrown, so class initialization fails.
        String string;
        try {
            long l = key ^ (0x4293F1867E30A718L ^ 0x4293A8B7C1E12795L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)-671435640 ^ -671435638);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)((long)-1895103016 ^ -1895103024)];
            keyBytes[(int)((long)-1101572773 ^ -1101572773)] = (byte)(l >>> (int)((long)-1865216690 ^ -1865216650));
            int index = (int)((long)1223309741 ^ 1223309740);
            while (index < (int)((long)2052631704 ^ 2052631696)) {
                // Byte i takes bits 56 - 8i to 63 - 8i of l. Shifting left by 8i and then unsigned
                // right by 56 leaves one byte, so for i = 1 it takes bits 48 to 55.
                keyBytes[index] = (byte)(l << index * (int)((long)-1189691202 ^ -1189691210) >>> (int)((long)-98825990 ^ -98826046));
                ++index;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-2031009783 ^ -2031009791)]));
            index = (int)((long)1886645511 ^ -1886645512);
            if (assertionsOff) {
                throw null;
            }
            byte[] decrypted = cipher.doFinal("".getBytes("ISO-8859-1"));
            string = OreDecorator.decodeUtf8(decrypted).intern();
            if (assertionsOff) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw OreDecorator.rethrow(throwable);
        }
        label = string;
        if (assertionsOff) {
            throw null;
        }
    }
}
