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

    @Override
    public void onBlockAdded(World world, BlockPos pos, Table state) {
        super.onBlockAdded(world, pos, state);
        this.updateDirection(world, pos, state, true);
    }

    /**
     * Gives the rail at pos the shape that joins it to the rails beside it that can take one more
     * joint: straight where two lie opposite, else a curve (not for powered rails), rising toward a
     * rail one step up. A placed rail (initial) also turns the rails it joins toward itself. Where a
     * plain rail could take either of two curves, redstone power picks the second.
     */
    protected Table updateDirection(World world, BlockPos pos, Table state, boolean initial) {
        if (world.isRemote || state.getBlock() != this) {
            return state;
        }
        boolean[] joins = new boolean[4];
        BlockPos[] rails = new BlockPos[4];
        for (Direction side : Direction.HORIZONTALS) {
            BlockPos rail = railBeside(world, pos, side);
            if (rail != null && canJoin(world, rail, pos)) {
                joins[side.getHorizontalIndex()] = true;
                rails[side.getHorizontalIndex()] = rail;
            }
        }
        boolean north = joins[Direction.NORTH.getHorizontalIndex()];
        boolean south = joins[Direction.SOUTH.getHorizontalIndex()];
        boolean east = joins[Direction.EAST.getHorizontalIndex()];
        boolean west = joins[Direction.WEST.getHorizontalIndex()];
        EntityState shape = null;
        if (!this.isPowered) {
            EntityState[] curves = new EntityState[2];
            int found = 0;
            if (south && east) curves[found++] = EntityState.SOUTH_EAST;
            if (south && west) curves[found++] = EntityState.SOUTH_WEST;
            if (north && west && found < 2) curves[found++] = EntityState.NORTH_WEST;
            if (north && east && found < 2) curves[found++] = EntityState.NORTH_EAST;
            if (found > 0 && !(north && south) && !(east && west)) {
                shape = curves[0];
            } else if (found > 1) {
                shape = curves[world.isBlockPowered(pos) ? 1 : 0];
            }
        }
        if (shape == null) {
            if (north && south) {
                shape = EntityState.NORTH_SOUTH;
            } else if (east && west) {
                shape = EntityState.EAST_WEST;
            } else if (north || south) {
                shape = EntityState.NORTH_SOUTH;
            } else if (east || west) {
                shape = EntityState.EAST_WEST;
            } else if (!initial) {
                // Nothing to join: the rail keeps its shape.
                return state;
            } else {
                shape = EntityState.NORTH_SOUTH;
            }
            shape = rising(world, pos, shape);
        }
        Table shaped = state.put(this.getShapeProperty(), shape);
        if (shaped != state) {
            world.setBlockState(pos, shaped, 3);
        }
        if (initial) {
            for (Direction side : shapeExits(shape)) {
                BlockPos rail = rails[side.getHorizontalIndex()];
                if (rail != null) {
                    Table railState = world.getBlockState(rail);
                    ((BasePressurePlate) railState.getBlock()).updateDirection(world, rail, railState, false);
                }
            }
        }
        return shaped;
    }

    /** The straight shape, rising toward the side where the next rail lies a step up. */
    private static EntityState rising(World world, BlockPos pos, EntityState straight) {
        if (straight == EntityState.NORTH_SOUTH) {
            if (isRailAt(world, pos.offset(Direction.NORTH, 1).up())) return EntityState.ASCENDING_NORTH;
            if (isRailAt(world, pos.offset(Direction.SOUTH, 1).up())) return EntityState.ASCENDING_SOUTH;
        } else {
            if (isRailAt(world, pos.offset(Direction.EAST, 1).up())) return EntityState.ASCENDING_EAST;
            if (isRailAt(world, pos.offset(Direction.WEST, 1).up())) return EntityState.ASCENDING_WEST;
        }
        return straight;
    }

    /** The rail beside pos on that side: level with it, a step up or a step down; null if none. */
    private static BlockPos railBeside(World world, BlockPos pos, Direction side) {
        BlockPos next = pos.offset(side, 1);
        if (isRailAt(world, next)) return next;
        if (isRailAt(world, next.up())) return next.up();
        if (isRailAt(world, next.down())) return next.down();
        return null;
    }

    /** Whether the rail at railPos already leads to from, or has an end free to turn toward it. */
    private static boolean canJoin(World world, BlockPos railPos, BlockPos from) {
        Table railState = world.getBlockState(railPos);
        EntityState shape = (EntityState) railState.getValue(((BasePressurePlate) railState.getBlock()).getShapeProperty());
        int joined = 0;
        for (Direction exit : shapeExits(shape)) {
            BlockPos next = railPos.offset(exit, 1);
            if (next.getX() == from.getX() && next.getZ() == from.getZ()) {
                return true;
            }
            if (railBeside(world, railPos, exit) != null) {
                ++joined;
            }
        }
        return joined < 2;
    }

    /** The two sides a rail of this shape leads to. */
    private static Direction[] shapeExits(EntityState shape) {
        switch (shape) {
            case EAST_WEST:
            case ASCENDING_EAST:
            case ASCENDING_WEST:
                return new Direction[] {Direction.EAST, Direction.WEST};
            case SOUTH_EAST:
                return new Direction[] {Direction.SOUTH, Direction.EAST};
            case SOUTH_WEST:
                return new Direction[] {Direction.SOUTH, Direction.WEST};
            case NORTH_WEST:
                return new Direction[] {Direction.NORTH, Direction.WEST};
            case NORTH_EAST:
                return new Direction[] {Direction.NORTH, Direction.EAST};
            default:
                return new Direction[] {Direction.NORTH, Direction.SOUTH};
        }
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
