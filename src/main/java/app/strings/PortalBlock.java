package app.strings;

import com.google.common.collect.Lists;

import java.util.Random;

/**
 * The nether portal: the sheet that fills an upright frame of obsidian along the x or the z axis.
 * Fire lit inside a whole frame opens it (tryCreate, from the fire block CropBlock6); it goes out
 * when its frame is broken, and what stands in it is carried to the other dimension.
 */
public class PortalBlock extends Block {
    public static final CustomType AXIS = CustomType.create("axis", Direction.Axis.class, Lists.newArrayList(Direction.Axis.X, Direction.Axis.Z));
    // The inside of a frame is 2 to 21 wide and 3 to 21 high.
    private static final int MAX_SIZE = 21;

    public PortalBlock() {
        super(Material.PORTAL);
        this.setDefaultState(this.stateDefinition.getBaseState().put(AXIS, Direction.Axis.X));
        this.setHardness(-1.0F);
        this.setLightLevel(0.75F);
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {AXIS});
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

    /** Opens a portal in the frame around pos, along either axis; false where no whole frame stands. */
    public boolean tryCreate(World world, BlockPos pos) {
        for (Direction.Axis axis : new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Z}) {
            int[] frame = findFrame(world, pos, axis);
            if (frame != null) {
                Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
                BlockPos corner = new BlockPos(frame[0], frame[1], frame[2]);
                Table sheet = this.getDefaultState().put(AXIS, axis);
                for (int w = 0; w < frame[3]; ++w) {
                    for (int h = 0; h < frame[4]; ++h) {
                        world.setBlockState(corner.offset(along, w).up(h), sheet, 2);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private static boolean isInside(Block block) {
        return block.getMaterial() == Material.AIR || block == Blocks.FIRE || block instanceof PortalBlock;
    }

    /**
     * The inside of the obsidian frame around pos along the axis, as {x, y, z of its lower corner
     * toward the negative end, width, height}; null where the frame is not whole.
     */
    private static int[] findFrame(World world, BlockPos pos, Direction.Axis axis) {
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction back = along.getOpposite();
        BlockPos bottom = pos;
        for (int i = 0; i < MAX_SIZE && bottom.getY() > 0 && isInside(world.getBlockState(bottom.down()).getBlock()); ++i) {
            bottom = bottom.down();
        }
        if (world.getBlockState(bottom.down()).getBlock() != Blocks.OBSIDIAN) {
            return null;
        }
        BlockPos corner = bottom;
        for (int i = 0; i < MAX_SIZE && isInside(world.getBlockState(corner.offset(back, 1)).getBlock()); ++i) {
            corner = corner.offset(back, 1);
        }
        if (world.getBlockState(corner.offset(back, 1)).getBlock() != Blocks.OBSIDIAN) {
            return null;
        }
        int width = 0;
        while (width < MAX_SIZE && isInside(world.getBlockState(corner.offset(along, width)).getBlock())) {
            if (world.getBlockState(corner.offset(along, width).down()).getBlock() != Blocks.OBSIDIAN) {
                return null;
            }
            ++width;
        }
        if (width < 2 || width > MAX_SIZE || world.getBlockState(corner.offset(along, width)).getBlock() != Blocks.OBSIDIAN) {
            return null;
        }
        int height = 0;
        rows:
        while (height <= MAX_SIZE) {
            BlockPos row = corner.up(height);
            for (int w = 0; w < width; ++w) {
                if (!isInside(world.getBlockState(row.offset(along, w)).getBlock())) {
                    break rows;
                }
            }
            if (world.getBlockState(row.offset(back, 1)).getBlock() != Blocks.OBSIDIAN
                    || world.getBlockState(row.offset(along, width)).getBlock() != Blocks.OBSIDIAN) {
                return null;
            }
            ++height;
        }
        if (height < 3 || height > MAX_SIZE) {
            return null;
        }
        for (int w = 0; w < width; ++w) {
            if (world.getBlockState(corner.offset(along, w).up(height)).getBlock() != Blocks.OBSIDIAN) {
                return null;
            }
        }
        return new int[] {corner.getX(), corner.getY(), corner.getZ(), width, height};
    }

    /** The sheet goes out when the frame around it is no longer whole. */
    @Override
    public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
        Direction.Axis axis = (Direction.Axis) state.getValue(AXIS);
        if (findFrame(world, pos, axis) == null) {
            world.setBlockState(pos, Blocks.AIR.getDefaultState(), 3);
        }
    }

    @Override
    public void onEntityCollision(World world, BlockPos pos, Table state, Entity2 entity) {
        if (entity.ridingEntity == null && entity.riddenByEntity == null) {
            entity.setInPortal();
        }
    }

    @Override
    public int quantityDropped(Random random) {
        return 0;
    }

    @Override
    public void randomDisplayTick(World world, BlockPos pos, Table state, Random rand) {
        for (int i = 0; i < 4; ++i) {
            double x = pos.getX() + rand.nextFloat();
            double y = pos.getY() + rand.nextFloat();
            double z = pos.getZ() + rand.nextFloat();
            world.spawnParticle(ParticleType.PORTAL, x, y, z, (rand.nextFloat() - 0.5D) * 0.5D, (rand.nextFloat() - 0.5D) * 0.5D, (rand.nextFloat() - 0.5D) * 0.5D);
        }
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        return (BlockState) this.getDefaultState().put(AXIS, (meta & 3) == 2 ? Direction.Axis.Z : Direction.Axis.X);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return state.getValue(AXIS) == Direction.Axis.Z ? 2 : 1;
    }
}
