package app.strings;

/**
 * The int arrays that the biome layers fill, one for each pass over an area.
 */
public class IntArrays {
    public static int[] obtain(int size) {
        return new int[size];
    }
}
