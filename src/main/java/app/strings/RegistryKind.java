package app.strings;

/**
 * Where a kind of mob is placed when the world spawns it: on the ground (DEFAULT), or in water
 * (SPECIAL).
 */
public enum RegistryKind {
    DEFAULT,
    SPECIAL;

    /**
     * Whether a mob of that placement fits at pos: in water, water at pos and under it and no full
     * block above; on the ground, a block that stops movement under it and room for its body and head.
     */
    public static boolean canSpawnAt(RegistryKind placement, World world, BlockPos pos) {
        Block at = world.getBlockState(pos).getBlock();
        Block above = world.getBlockState(pos.up()).getBlock();
        Block below = world.getBlockState(pos.down()).getBlock();
        if (placement == SPECIAL) {
            return at.getMaterial().isLiquid() && below.getMaterial().isLiquid() && !above.isNormalCube();
        }
        return below.getMaterial().blocksMovement() && below != Blocks.bedrock
                && !at.isNormalCube() && !at.getMaterial().isLiquid() && !above.isNormalCube();
    }
}
