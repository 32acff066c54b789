/*
 * Builds the top-level node for an accepted start chunk. The biome at the chunk centre selects its
 * single child piece, which receives the chunk's block coordinates (chunk × 16).
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class Region extends LayoutNode
{
    private static final long seed = Bootstrap3.create(0x6c8c03249f4118ecL ^ 0xfbc73373d0dbe6eeL,
            0x207dc4338eb2431cL ^ 0x1d9619a6bf873f78L, MethodHandles.lookup().lookupClass())
            .scale(0xa99aaed5e3c558b2L ^ 0xa99a390e3eaa0b72L);

    public Region() {}

    public Region(World world, Random random, int x, int z)
    {
        super(x, z);
        Biome biome = world.getBiome(new BlockPos(x * 16 + 8, 0, z * 16 + 8));
        // A biome outside these five adds no child. Maze.containsRoom then reports false, because
        // it requires a non-empty list whose first child is a Room.
        if ((biome == Biome.stoneBeach) || (biome == Biome.river)) {
            this.children.add(new StringScrambler(random, x * 16, z * 16));
        } else if (biome == Biome.bambooJungle) {
            this.children.add(new Room(random, x * 16, z * 16));
        } else if ((biome == Biome.mesaBryce) || (biome == Biome.icePlains)) {
            this.children.add(new Hall(random, x * 16, z * 16));
        }
        resetShape();
    }

    public static boolean disabled;
}
