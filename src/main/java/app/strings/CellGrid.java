/*
 * Holds a rectangular grid of chunks fetched from a World once, in the constructor, and answers
 * block, tile entity, biome and light queries from it. Each query shifts block X and Z right by
 * four and subtracts the stored origin to index a cell. getInventory is the bounds-checked lookup
 * that isAirAt, lightAt and computeValue build on, while getEntity and sample index the grid
 * directly. getPower packs two computed light values into one int.
 */
package app.strings;

public class CellGrid implements WorldAccess {

    protected World source;
    protected int originX;
    protected int originZ;
    /**
     * Set by the constructor and returned by isClient. It is true unless some loaded cell inside
     * the unpadded range has content between the two Y bounds.
     */
    protected boolean dirty;
    protected Chunk[][] cells;

    @Override public Channel2 getWorld() { return source.getWorld(); }
    @Override public boolean isClient() { return dirty; }
    @Override public Biome getTile(BlockPos pos) { return source.getBiome(pos); }

    @Override
    public TileEntity getEntity(final BlockPos pos) {
        // Unlike getInventory, this indexes the grid directly with no range or null check.
        final int ix0 = (pos.getX() >> 4) - originX;
        final int iz0 = (pos.getZ() >> 4) - originZ;

        return cells[ix0][iz0].getTileEntity(pos);
    }

    @Override
    public BlockState getInventory(final BlockPos pos) {
        if (pos.getY() >= 0 && pos.getY() < 256) {
            final int ix0 = (pos.getX() >> 4) - originX;
            final int iz0 = (pos.getZ() >> 4) - originZ;

            if (ix0 >= 0 && ix0 < cells.length && iz0 >= 0 && iz0 < cells[ix0].length) {
                final Chunk cell = cells[ix0][iz0];

                if (cell != null) {
                    return cell.getBlockState(pos);
                }
            }
        }

        // Fallback for heights outside 0 to 255, cells outside the grid, and cells left null.
        return Blocks.config.getDefault();
    }

    @Override
    public boolean isAirAt(final BlockPos pos) {
        return getInventory(pos).getBlock().getMaterial() == Material.VOID;
    }

    @Override
    public int lightAt(final BlockPos pos, final Direction direction) {
        final BlockState state = getInventory(pos);

        return state.getBlock().getSignalStrength(this, pos, state, direction);
    }

    public int sample(final Heightmap type, final BlockPos pos) {
        if (pos.getY() >= 0 && pos.getY() < 256) {
            final int ix0 = (pos.getX() >> 4) - originX;
            final int iz0 = (pos.getZ() >> 4) - originZ;

            return cells[ix0][iz0].getLightFor(type, pos);
        } else {
            return type.defaultValue;
        }
    }

    private int computeValue(final Heightmap type, final BlockPos pos) {
        // SIGNAL is always 0 where the world has no sky light.
        if (type == Heightmap.SIGNAL && !source.provider.hasSkyLight()) {
            return 0;
        }

        if (pos.getY() >= 0 && pos.getY() < 256) {
            // Non-opaque blocks read their own stored value, while opaque blocks take the highest
            // neighbour sample.
            if (!getInventory(pos).getBlock().isOpaque()) {
                final int ix0 = (pos.getX() >> 4) - originX;
                final int iz0 = (pos.getZ() >> 4) - originZ;

                return cells[ix0][iz0].getLightFor(type, pos);
            }
            {
                // take the highest value among the neighbours
                int max = 0;

                for (final Direction direction : Direction.values()) {
                    final int value = sample(type, pos.offsetByDirection(direction));

                    if (value > max) {
                        max = value;
                    }

                    // Stops once a neighbour reaches 15, without sampling the remaining
                    // directions.
                    if (max >= 15) {
                        return max;
                    }
                }

                return max;
            }
        } else {
            return type.defaultValue;
        }
    }
    @Override
    public int getPower(final BlockPos pos, final int minLight) {
        final int signal = computeValue(Heightmap.SIGNAL, pos);
        // Example: signal 15, light 3 and minLight 5 give (15 << 20) | (5 << 4) = 15728640 | 80 =
        // 15728720.
        final int light = computeValue(Heightmap.LIGHT, pos);

        // signal goes into the upper bits, light (at least minLight) into the lower ones
        return (signal << 20) | ((light >= minLight ? light : minLight) << 4);
    }

    public CellGrid(final World flags, final BlockPos from, final BlockPos to, final int padding) {
        int ix0;
        int iz0; {
            source = flags;
            // Shift binds looser than subtraction, so this is (x - padding) >> 4, and the shift
            // floors: -1 >> 4 is -1.
            originX = from.getX() - padding >> 4;
            originZ = from.getZ() - padding >> 4;

            final int ix1 = to.getX() + padding >> 4;
            final int iz1 = to.getZ() + padding >> 4;

            // Example: from.x 0, to.x 31 and padding 1 give originX -1 and ix1 2, so the grid has
            // four columns.
            cells = new Chunk[ix1 - originX + 1][iz1 - originZ + 1];
            dirty = true;
            ix0 = originX;

            while (ix0 <= ix1) {
                iz0 = originZ;

                while (iz0 <= iz1) {
                    cells[ix0 - originX][iz0 - originZ] = flags.getChunk(ix0, iz0);
                    iz0++;
                }
                ix0++;
            }

            // The second pass covers only the unpadded range and clears the flag if any loaded
            // cell has content between from.Y and to.Y.
            ix0 = from.getX() >> 4;

            while (ix0 <= to.getX() >> 4) {
                iz0 = from.getZ() >> 4;

                while (iz0 <= to.getZ() >> 4) {
                    final Chunk cell = cells[ix0 - originX][iz0 - originZ];

                    if (cell != null) {
                        if (!cell.isRangeEmpty(from.getY(), to.getY())) {
                            dirty = false;
                        }
                    }
                    iz0++;
                }
                ix0++;
            }
        }
    }

}
