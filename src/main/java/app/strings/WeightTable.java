/*
 * Holds one shared table that maps input items to output items, with a float weight attached to
 * each output. The private constructor fills the table once for the eager singleton that
 * getInstance returns. Every addEntry overload ends in the ItemStack version, which stores input
 * to output in replacements and output to weight in weights. findReplacement and getWeight scan
 * those maps through matches, where a stored metadata of 32767 matches any metadata. When several
 * stored entries match, HashMap iteration order decides which one is returned.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

public class WeightTable
{
    /**
     * Declared before instance, so it is already assigned when the constructor reads it during
     * class initialization.
     */
    private static final long key = Bootstrap3.create(0x151431554c34d9cbL ^ 0xab5453d5eb4c6b8eL,
            0xb4d4efb29e3575bcL ^ 0xcf01cbfb833912b4L, MethodHandles.lookup().lookupClass())
            .derive(0xbd6542473b479ba8L ^ 0xbd653c4ba309d5b7L);
    private static final WeightTable instance = new WeightTable();
    /**
     * Maps each input stack to the stack it turns into.
     */
    private Map replacements;
    /**
     * Keyed by output stacks, not inputs, so getWeight must be given an output.
     */
    private Map weights;
    
    public void addEntry(final Item item, final ItemStack itemStack, final float n) {
        // Metadata 32767 makes the entry match this item at any metadata; for example, a porkchop
        // of any metadata finds cooked porkchop.
        this.addEntry(new ItemStack(item, 1, 32767), itemStack, n);
    }
    
    public float getWeight(final ItemStack itemStack) {
        final long n = WeightTable.key ^ 0x00002507BAB2A1B9L;
        final int w = Flags.mode();
        // Scans linearly and returns the weight of the first stored output that matches, or 0.0
        // when none does.
        final Iterator iterator = this.weights.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            if (matches(itemStack, (ItemStack)entry.getKey())) {
                return (Float)entry.getValue();
            }
        }
        return 0.0f;
    }
    
    public static WeightTable getInstance() {
        return WeightTable.instance;
    }
    
    private WeightTable() {
        final long n = WeightTable.key ^ 0x00003F9F4499340DL;
        // Both maps must exist before the addEntry calls below write into them.
        this.replacements = Maps.newHashMap();
        this.weights = Maps.newHashMap();
        this.addEntry(Blocks.ironOre, new ItemStack(Items.ironIngot), 0.7f);
        this.addEntry(Blocks.goldOre, new ItemStack(Items.goldIngot), 1.0f);
        this.addEntry(Blocks.diamondOre, new ItemStack(Items.diamond), 1.0f);
        this.addEntry(Blocks.sand, new ItemStack(Blocks.glass), 0.1f);
        this.addEntry(Items.porkchop, new ItemStack(Items.cookedPorkchop), 0.35f);
        this.addEntry(Items.beef, new ItemStack(Items.cookedBeef), 0.35f);
        this.addEntry(Items.chicken, new ItemStack(Items.cookedChicken), 0.35f);
        this.addEntry(Items.rabbit, new ItemStack(Items.cookedRabbit), 0.35f);
        this.addEntry(Items.mutton, new ItemStack(Items.cookedMutton), 0.35f);
        this.addEntry(Blocks.cobblestone, new ItemStack(Blocks.stone), 0.1f);
        // Both sides use explicit metadata, so only that stonebrick variant matches, with no
        // wildcard.
        this.addEntry(new ItemStack(Blocks.stonebrick, 1, ColoredBlock2.metaFirst), new ItemStack(Blocks.stonebrick, 1, ColoredBlock2.metaThird), 0.1f);
        this.addEntry(Items.clayBall, new ItemStack(Items.brick), 0.3f);
        this.addEntry(Blocks.clay, new ItemStack(Blocks.hardenedClay), 0.35f);
        this.addEntry(Blocks.cactus, new ItemStack(Items.dye, 1, BitMasks.GREEN.getDyeDamage()), 0.2f);
        // Both log blocks give coal with metadata 1, so getWeight reports 0.15 for that output
        // whichever entry it finds first.
        this.addEntry(Blocks.log, new ItemStack(Items.coal, 1, 1), 0.15f);
        this.addEntry(Blocks.log2, new ItemStack(Items.coal, 1, 1), 0.15f);
        this.addEntry(Blocks.emeraldOre, new ItemStack(Items.emerald), 1.0f);
        this.addEntry(Items.potato, new ItemStack(Items.bakedPotato), 0.35f);
        this.addEntry(Blocks.netherrack, new ItemStack(Items.netherbrick), 0.1f);
        this.addEntry(new ItemStack(Blocks.sponge, 1, 1), new ItemStack(Blocks.sponge, 1, 0), 0.15f);
        final EffectKind[] values;
        for (int length = (values = EffectKind.values()).length, i = 0; i < length; ++i) {
            final EffectKind effectKind = values[i];
            // Only kinds whose canCook() is true get a raw-to-cooked fish pair, and the pair keeps
            // the same metadata.
            if (effectKind.canCook()) {
                this.addEntry(new ItemStack(Items.fish, 1, effectKind.getMetadata()), new ItemStack(Items.cookedFish, 1, effectKind.getMetadata()), 0.35f);
            }
        }
        this.addEntry(Blocks.coalOre, new ItemStack(Items.coal), 0.1f);
        this.addEntry(Blocks.redstoneOre, new ItemStack(Items.redstone), 0.7f);
        this.addEntry(Blocks.lapisOre, new ItemStack(Items.dye, 1, BitMasks.BLUE.getDyeDamage()), 0.2f);
        this.addEntry(Blocks.quartzOre, new ItemStack(Items.quartz), 0.2f);
    }
    
    /**
     * Returns the live map, so changes made by callers change later findReplacement results.
     */
    public Map getReplacements() {
        return this.replacements;
    }
    
    public ItemStack findReplacement(final ItemStack itemStack) {
        final long n = WeightTable.key ^ 0x000044B7F68D540EL;
        // Returns the output of the first input key that matches, or null when nothing matches.
        final Iterator iterator = this.replacements.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            if (matches(itemStack, (ItemStack)entry.getKey())) {
                return (ItemStack)entry.getValue();
            }
        }
        return null;
    }
    
    public void addEntry(final ItemStack itemStack, final ItemStack itemStack2, final float n) {
        this.replacements.put(itemStack, itemStack2);
        this.weights.put(itemStack2, n);
    }
    
    public void addEntry(final Block block, final ItemStack itemStack, final float n) {
        // Converts the block to its item and goes through the Item overload, so the entry also
        // gets the 32767 wildcard.
        this.addEntry(Item.getItemFromBlock(block), itemStack, n);
    }
    
    private boolean matches(final ItemStack itemStack, final ItemStack itemStack2) {
        final long n = WeightTable.key ^ 0x000027EE7EDBBB0CL;
        final int w = Flags.mode();
        if (w != 0) {
            // a non-zero mode only looks at the lowest metadata bit of the stored entry
            return (itemStack2.getMetadata() & 1) != 0;
        }
        // Items are compared by reference, so the stored and queried stacks must hold the same
        // Item instance.
        if (itemStack2.getItem() != itemStack.getItem()) {
            return false;
        }
        // metadata 32767 in the stored entry matches any metadata
        return itemStack2.getMetadata() == 32767 || itemStack2.getMetadata() == itemStack.getMetadata();
    }
}
