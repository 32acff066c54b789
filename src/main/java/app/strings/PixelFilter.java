/*
 * Turns each cell of a parent filter's region into a biome id. The constructor sets up the lookup
 * tables and an optional settings override. getRegion reads the parent's grid, splits each value
 * into a base id and a flag, and picks each output by a fixed rule or by a seeded random draw from
 * the tables.
 */
package app.strings;

public class PixelFilter extends ImageFilter {

    private final Settings2 source;
    /**
     * Repeated entries weight the draw: mesaBryce takes 3 of 6 slots, so it comes up half the
     * time.
     */
    // Biome fields are picked by id (their names do not match their ids): 1 sandMesa, 2 mesaBryce,
    // 3 plainsMutated, 4 mutated, 5 terrainLayerF, 6 bambooJungle, 12 forest (the cold plains),
    // 27 desertHills, 29 extremeHillsDef, 30 frozenRiverDef (temperature -0.5), 32 forestVar, 35 frozenRiver.
    private Biome[] primaryTable = new Biome[] {
            Biome.mesaBryce, Biome.mesaBryce, Biome.mesaBryce,
            Biome.frozenRiver, Biome.frozenRiver, Biome.sandMesa};
    /**
     * Six distinct entries, so each of these is drawn one time in six.
     */
    private Biome[] secondaryTable = new Biome[] {
            Biome.mutated, Biome.extremeHillsDef, Biome.plainsMutated,
            Biome.sandMesa, Biome.desertHills, Biome.bambooJungle};
    private Biome[] tertiaryTable = new Biome[] {
            Biome.mutated, Biome.plainsMutated, Biome.terrainLayerF,
            Biome.sandMesa};
    /**
     * forest fills 3 of 4 slots, so it comes up three times in four.
     */
    private Biome[] fallbackTable = new Biome[] {
            Biome.forest, Biome.forest,
            Biome.forest, Biome.frozenRiverDef};

    public PixelFilter(long seed, ImageFilter filter, Channel2 channel, String data) {
        super(seed);
        parent = filter;
        // SEPTENARY swaps in six distinct entries, so each one is drawn one time in six and no
        // entry is weighted above the others.
        if (channel == Channel2.SEPTENARY) {
            primaryTable = new Biome[] {
                    Biome.mesaBryce, Biome.mutated, Biome.plainsMutated,
                    Biome.bambooJungle, Biome.sandMesa, Biome.terrainLayerF};
            source = null;
        } else if (channel == Channel2.QUINARY) {
            // Only QUINARY parses data as JSON settings and keeps a copy; every other channel
            // leaves source null, so the override in getRegion cannot fire.
            source = Settings4.fromJson(data).copy();
        } else {
            source = null;
        }
    }

    @Override
    public int[] getRegion(int x, int y, int width, int height) {
        int[] original = parent.getRegion(x, y, width, height);
        int index;
        int pixel;
        int lowIndex;
        int deepExtent;

        // Every index is written by the loops below, so the borrowed array's old contents never
        // reach the result.
        int[] pixels = ArrayFactory.borrow(width * height);
        for (int pixelY = 0; pixelY < height; pixelY++) {
            for (int pixelX = 0; pixelX < width; pixelX++) {
                // Seeds with absolute coordinates (pixelX + x, pixelY + y) before any nextInt call
                // in this cell.
                seedPosition(pixelX + x, pixelY + y);
                index = pixelX + pixelY * width;
                pixel = original[index];
                // bits 8-11 carry a variant flag, the rest is the base id
                deepExtent = (pixel & 0xF00) >> 8;
                // For example, pixel 0x102 gives deepExtent 1 and lowIndex 2, which maps to
                // stoneBeach. Bits above 11 stay in lowIndex.
                lowIndex = pixel & ~0xF00;
                // A non-negative boxWidth overrides every cell, ahead of all the id rules below.
                if (source != null && source.boxWidth >= 0) {
                    pixels[index] = (int) source.boxWidth;
                } else if (isFiltered(lowIndex)) {
                    pixels[index] = lowIndex;
                } else if (lowIndex == Biome.ocean2.id) {
                    pixels[index] = lowIndex;
                } else if (lowIndex == 1) {
                    if (deepExtent > 0) {
                        // beach one time in three, mushroomShore two times in three.
                        if (nextInt(3) == 0) {
                            pixels[index] = Biome.beach.id;
                        } else {
                            pixels[index] = Biome.mushroomShore.id;
                        }
                    } else {
                        pixels[index] = primaryTable[nextInt(primaryTable.length)].id;
                    }
                } else if (lowIndex == 2) {
                    if (deepExtent > 0) {
                        pixels[index] = Biome.stoneBeach.id;
                    } else {
                        pixels[index] = secondaryTable[nextInt(secondaryTable.length)].id;
                    }
                } else if (lowIndex == 3) {
                    if (deepExtent > 0) {
                        pixels[index] = Biome.forestVar.id;
                    } else {
                        pixels[index] = tertiaryTable[nextInt(tertiaryTable.length)].id;
                    }
                } else if (lowIndex == 4) {
                    pixels[index] = fallbackTable[nextInt(fallbackTable.length)].id;
                } else {
                    // Any other base id, such as 0, 5 or a negative value, falls through to
                    // ocean2.
                    pixels[index] = Biome.ocean2.id;
                }
            }
        }

        return pixels;
    }

}
