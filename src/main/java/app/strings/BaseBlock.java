package app.strings;

import java.util.Random;

/**
 * A block that falls when nothing holds it up, such as sand and gravel; the name some files give to
 * {@link Block} for those.
 */
public class BaseBlock extends Block {
    /** While set, falling blocks drop straight to where they land instead of becoming entities. */
    public static boolean enabled;

    public BaseBlock() {
        this(Material.SAND);
        this.setCreativeTab(Category4.FIRST);
    }

    public BaseBlock(Modifier material) {
        super(material);
    }

    @Override
    public void onBlockAdded(World world, BlockPos pos, BlockState state) {
        world.scheduleUpdate(pos, this, this.tickRate(world));
    }

    @Override
    public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
        world.scheduleUpdate(pos, this, this.tickRate(world));
    }

    @Override
    public void updateTick(World world, BlockPos pos, BlockState state, Random rand) {
        if (!world.isRemote) {
            this.checkFallable(world, pos);
        }
    }

    private void checkFallable(World world, BlockPos pos) {
        if (!canFallInto(world, pos.down()) || pos.getY() < 0) {
            return;
        }
        if (!enabled && world.isAreaLoaded(pos.add(-32, -32, -32), pos.add(32, 32, 32))) {
            if (!world.isRemote) {
                FallingBlock falling = new EntityFallingBlock2(world, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, world.getBlockState(pos));
                this.onStartFalling(falling);
                world.spawnEntity(falling);
            }
        } else {
            world.setBlockState(pos, Blocks.AIR.getDefaultState());
            BlockPos below = pos.down();
            while (canFallInto(world, below) && below.getY() > 0) {
                below = below.down();
            }
            if (below.getY() > 0) {
                world.setBlockState(below.up(), this.getDefaultState());
            }
        }
    }

    protected void onStartFalling(FallingBlock falling) {
    }

    @Override
    public int tickRate(World world) {
        return 2;
    }

    /** Whether a falling block passes through the cell: air, fire and liquids. */
    public static boolean canFallInto(World world, BlockPos pos) {
        Block block = world.getBlockState(pos).getBlock();
        Modifier material = block.material;
        return block == Blocks.fire || material == Material.AIR || material == Material.WATER || material == Material.LAVA;
    }
}
