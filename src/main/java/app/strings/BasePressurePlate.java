package app.strings;

/**
 * A rail: a flat block whose shape follows the rails around it. Powered rails carry a power flag.
 */
public abstract class BasePressurePlate extends Block {
    protected final boolean isPowered;

    protected BasePressurePlate(boolean isPowered) {
        super(Material.CIRCUITS);
        this.isPowered = isPowered;
        this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.125f, 1.0f);
        this.setCreativeTab(Category4.FOURTH);
    }

    public static boolean isRailAt(World world, BlockPos pos) {
        return isRailState(world.getBlockState(pos));
    }

    public static boolean isRailState(BlockState state) {
        Block block = state.getBlock();
        return block instanceof BasePressurePlate;
    }

    public static boolean isRail(BlockState state) {
        return isRailState(state);
    }

    public static boolean isPressed(BlockState state) {
        return isRailState(state);
    }

    public boolean isPowered() {
        return this.isPowered;
    }

    /** The property holding this rail's shape. */
    public abstract Property3 getShapeProperty();

    public Property3 getSensor() {
        return this.getShapeProperty();
    }

    @Override
    public BoundingBox getCollisionBoundingBox(World world, BlockPos pos, Table state) {
        return null;
    }

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    /** The ten shapes of a rail, by their metadata. */
    public static enum EntityState implements Named {
        NORTH_SOUTH(0, "north_south"),
        EAST_WEST(1, "east_west"),
        ASCENDING_EAST(2, "ascending_east"),
        ASCENDING_WEST(3, "ascending_west"),
        ASCENDING_NORTH(4, "ascending_north"),
        ASCENDING_SOUTH(5, "ascending_south"),
        SOUTH_EAST(6, "south_east"),
        SOUTH_WEST(7, "south_west"),
        NORTH_WEST(8, "north_west"),
        NORTH_EAST(9, "north_east");

        public static final EntityState DEFAULT = NORTH_SOUTH;
        // the four curves, which a powered rail can't take
        public static final EntityState NONE = SOUTH_EAST;
        public static final EntityState ARROW = SOUTH_WEST;
        public static final EntityState LIVING = NORTH_WEST;
        public static final EntityState ITEM = NORTH_EAST;

        private final int meta;
        private final String name;

        EntityState(int meta, String name) {
            this.meta = meta;
            this.name = name;
        }

        public int getMetadata() {
            return this.meta;
        }

        public int getMeta() {
            return this.meta;
        }

        public boolean isAscending() {
            return this == ASCENDING_NORTH || this == ASCENDING_EAST || this == ASCENDING_SOUTH || this == ASCENDING_WEST;
        }

        public static EntityState byMeta(int meta) {
            EntityState[] values = values();
            return values[meta < 0 || meta >= values.length ? 0 : meta];
        }

        public static EntityState fromMeta(int meta) {
            return byMeta(meta);
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
