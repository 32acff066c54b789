/*
 * Sets up a sand biome with no creature spawns and fixed vegetation counts, and after the normal
 * surface pass sometimes places a ShellFeature. buildSurface combines Flags.flag() with random
 * rolls to decide whether to place it and where, relative to the given position.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomizedNode extends Biome
{
    /**
     * Class-wide value from Bootstrap3, scaled by a constant.
     */
    private static final long seed = Bootstrap3.create(0x6aef60ccf52504a1L ^ 0xff38fcff8caf3903L,
                                                  0x91724b9457403318L ^ 0xc71b8a03565e034L,
                                                  MethodHandles.lookup().lookupClass()).scale(0x20ddd8829358f53fL ^ 0x20ddce7ce41e1df6L);

    public RandomizedNode(int i)
    {
        super(i);
        this.creatureSpawns.clear();
        this.topBlock = Blocks.sand.defaultState();
        this.fillerBlock = Blocks.sand.defaultState();
        this.surfaceBuilder.treesPerChunk = (int)((long)-1552621996 ^ 1552622157);
        this.surfaceBuilder.deadBushPerChunk = (int)((long)864505784 ^ 864505786);
        this.surfaceBuilder.reedsPerChunk = (int)((long)-1694279556 ^ -1694279602);
        this.surfaceBuilder.cactiPerChunk = (int)((long)1828612876 ^ 1828612870);
        this.creatureSpawns.clear();
    }

    @Override
    public void buildSurface(World flags, Random random, BlockPos pos)
    {
        long l = seed ^ (0xc2048ac10153c414L ^ 0xc204bf3d44e5ca8aL);
        int n = Flags.flag();
        // The parent pass runs first, so the feature is placed on the finished surface.
        super.buildSurface(flags, random, pos);
        int n2 = random.nextInt((int)((long)939170968 ^ 939171696));
        // When the flag is zero, placement goes ahead only if the first roll is zero, and n2 is
        // then rolled again into an offset; otherwise the first roll serves as the x offset
        // directly.
        if (n == 0) {
            if (n2 != 0) {
                return;
            }
            n2 = random.nextInt((int)((long)1909672249 ^ 1909672233)) + (int)((long)-320619571 ^ -320619579);
        }
        // n2 is the x offset and a new roll gives the z offset; getTopPosition then finds the
        // surface at that column.
        BlockPos blockPos = flags.getTopPosition(pos.offsetBy(n2, (int)((long)-1378241516 ^ -1378241516L), random.nextInt((int)((long)-2047358931 ^ -2047358915)) + (int)((long)564962025 ^ 564962017))).stepY();
        new ShellFeature().generate(flags, random, blockPos);
    }

}
