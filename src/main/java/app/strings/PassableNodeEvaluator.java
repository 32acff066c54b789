/*
 * Builds a NodeEvaluator from a tool material, the value 2.0 and a fixed set of 25 blocks, then
 * overrides its speed and acceptance checks. Both overrides test the same three materials:
 * getSpeed returns efficiency for them, and acceptsItem accepts them as its last case after
 * checking the listed blocks against the material's harvest level.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.util.Set;

public class PassableNodeEvaluator extends NodeEvaluator{
    public static boolean disabled;
    private static final Set inputArray;
    static {
        // Each slot is filled in turn and then turned into a hash set, so lookups go by Block
        // equality and a repeated block would appear once.
        Block[] unchecked = new Block[25];
        unchecked[0] = Blocks.activatorRail;
        unchecked[1] = Blocks.coalOre;
        unchecked[2] = Blocks.cobblestone;
        unchecked[3] = Blocks.detectorRail;
        unchecked[4] = Blocks.diamondBlock;
        unchecked[5] = Blocks.diamondOre;
        unchecked[6] = Blocks.doubleStoneSlab;
        unchecked[7] = Blocks.goldenRail;
        unchecked[8] = Blocks.goldBlock;
        unchecked[9] = Blocks.goldOre;
        unchecked[10] = Blocks.ice;
        unchecked[11] = Blocks.ironBlock;
        unchecked[12] = Blocks.ironOre;
        unchecked[13] = Blocks.lapisBlock;
        unchecked[14] = Blocks.lapisOre;
        unchecked[15] = Blocks.litRedstoneOre;
        unchecked[16] = Blocks.mossyCobblestone;
        unchecked[17] = Blocks.netherrack;
        unchecked[18] = Blocks.packedIce;
        unchecked[19] = Blocks.rail;
        unchecked[20] = Blocks.redstoneOre;
        unchecked[21] = Blocks.sandstone;
        unchecked[22] = Blocks.redSandstone;
        unchecked[23] = Blocks.stone;
        unchecked[24] = Blocks.stoneSlab;
        inputArray = Sets.newHashSet(unchecked);
    }
    protected PassableNodeEvaluator(Item.ToolMaterial enumtoolmaterial) {
        // Every instance gets the same static block set.
        super(2.0f, enumtoolmaterial, inputArray);
    }
    @Override
    public float getSpeed(ItemStack itemstack, Block block) {
        // The material test comes first, so a block of one of these materials returns efficiency
        // even if it is not in the set.
        return block.getMaterial() == Material.finalModifier ||
                block.getMaterial() == Material.greedyModifier ||
                block.getMaterial() == Material.eagerModifier ? efficiency : super.getSpeed(itemstack, block);
    }
    @Override
    public boolean acceptsItem(final Block block) {
        if (block == Blocks.obsidian) {
            // Obsidian uses equality, so only level 3 accepts it; levels 2 and 4 both return
            // false.
            return this.material.getHarvestLevel() == 3;
        }
        if (block == Blocks.diamondBlock
                || block == Blocks.diamondOre
                || block == Blocks.emeraldOre
                || block == Blocks.emeraldBlock
                || block == Blocks.goldBlock
                || block == Blocks.goldOre) {
            // Each branch returns, so diamondOre at level 1 returns false and never reaches the
            // material fallback.
            return this.material.getHarvestLevel() >= 2;
        }
        if (block == Blocks.ironBlock
                || block == Blocks.ironOre
                || block == Blocks.lapisBlock
                || block == Blocks.lapisOre) {
            return this.material.getHarvestLevel() >= 1;
        }
        if (block == Blocks.redstoneOre
                || block == Blocks.litRedstoneOre) {
            return this.material.getHarvestLevel() >= 2;
        }
        // Any block not named above is judged only by its material, whatever the harvest level.
        return block.getMaterial() == Material.eagerModifier
               || block.getMaterial() == Material.finalModifier
               || block.getMaterial() == Material.greedyModifier;
    }
}
