/*
 * Ore block that always drops Items.oreDrop and awards experience from a random base plus a bonus
 * bounded by the caller's argument, clamped into the range 1 to 5.
 */
package app.strings;

import java.util.Random;

public class ExpOreBlock extends Block {
    public static boolean assertionsDisabled;

    public ExpOreBlock(Modifier material) {
        super(material);
        setCreativeTab(Category4.FIRST);
    }

    @Override
    public Item getItemDropped(BlockState blockState, Random random, int i) {
        return Items.oreDrop;
    }

    @Override
    public int getExpDrop(int i, Random random) {
        // The base is 2 or 3 and nextInt adds 0..i. With i=0 the result is 2 or 3; with i=4 and
        // base 3 the sum is 7, clamped to 5. A negative i makes nextInt throw.
        return MathHelper.clamp(getRandomCount(random) + random.nextInt(i + 1), 1, 5);
    }

    @Override
    public Category2 getDropType(BlockState blockState) {
        return Category2.color14;
    }

    @Override
    public int getRandomCount(Random random) {
        return 2 + random.nextInt(2);
    }

    @Override
    protected boolean hasXp() {
        return true;
    }
}
