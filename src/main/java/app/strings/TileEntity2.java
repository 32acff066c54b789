package app.strings;

/** The painting under the name its item and its spawn packet use; the painting is VariantEntity. */
public class TileEntity2 extends VariantEntity {
    public TileEntity2(World world, BlockPos pos, Direction facing) {
        super(world, pos, facing);
    }

    /** The pictures a painting shows (Variant), as the spawn packet reads their keys. */
    public static final class TileEntityBounds {
        /** The length of the longest picture key: the most the spawn packet reads. */
        public static final int MAX_NAME_LENGTH = longestKey();

        private static int longestKey() {
            int longest = 0;
            for (Variant variant : Variant.values()) {
                longest = Math.max(longest, variant.key.length());
            }
            return longest;
        }
    }
}
