/*
 * Stands in for a block while a piston moves it. The TweenAnimation block entity at the position
 * carries the moved state, the facing, the extending flag and a progress value, and several
 * methods fetch it through getTileEntity and defer to the moved block. Collision shapes are the
 * moved block's shape trimmed or shifted along the facing by the progress, with extending moves
 * using 1 minus the progress. Its state pairs a facing with a connection flag, packed into
 * metadata as the facing index plus bit 8.
 */
package app.strings;

import app.strings.PipeBlock.ConnectionMode;

import java.util.Random;

public class PistonBlock extends PlantBlockBase
{
    /**
     * Holds the facing; getMetaFromState and updateTileEntityAfterMove read its value as a
     * Direction.
     */
    public static final EnumProperty powerProperty = PipeBlock.CONNECTION;
    public static final CustomType typeProperty = PipeBlock.MODE;

    @Override
    public BoundingBox getShape(World world, BlockPos pos, Table state)

    {
        // No TweenAnimation at the position means no collision box.
        TweenAnimation tileentitypiston = this.getTileEntity(world, pos);

        if (tileentitypiston == null)
        {
            return null;
        }
        else
        {
            // Extending moves use the complement, e.g. lerp 0.25 gives an offset of 0.75.
            float f = tileentitypiston.lerp(0.0F);

            if (tileentitypiston.isPistonExtending())
            {
                f = 1.0F - f;
            }

            return offsetShape(world,pos,tileentitypiston.getMovedState(),f,tileentitypiston.getPistonFacing());
        }
    }

    @Override
    protected StateCombinations createStateDefinition()
    {
        return new StateCombinations(this,powerProperty,typeProperty);
    }

    @Override
    public void updateNeighborShape(WorldAccess worldIn, BlockPos pos)

    {
        TweenAnimation tileentitypiston = this.getTileEntity(worldIn, pos);

        if (tileentitypiston != null)
        {
            Block block = tileentitypiston.getMovedState().getBlock();

            // This block itself and Material.lenientDefault are skipped, leaving the bounds as
            // they were.
            if (block != this && block.getMaterial() != Material.lenientDefault)
            {
                float f = tileentitypiston.lerp(0.0F);

                if (tileentitypiston.isPistonExtending())
                {
                    f = 1.0F - f;
                }

                // Called on the moved block before its min and max bounds are read below.
                block.updateNeighborShape(worldIn, pos);
                // The piston head and air get a zero offset, so their bounds are copied unshifted.
                if (block == Blocks.PISTON_HEAD || block == Blocks.AIR)
                {
                    f = 0.0F;
                }

                // Every bound moves against the facing, e.g. step X of 1 with f 0.5 gives minX =
                // block minX - 0.5 and maxX = block maxX - 0.5; axes with step 0 keep their
                // values.
                Direction enumfacing = tileentitypiston.getPistonFacing();
                this.minX = block.getMinX() - (double)((float)enumfacing.getStepX() * f);
                this.minY = block.getMinY() - (double)((float)enumfacing.getStepY() * f);
                this.minZ = block.getMinZ() - (double)((float)enumfacing.getStepZ() * f);
                this.maxX = block.getMaxX() - (double)((float)enumfacing.getStepX() * f);
                this.maxY = block.getMaxY() - (double)((float)enumfacing.getStepY() * f);
                this.maxZ = block.getMaxZ() - (double)((float)enumfacing.getStepZ() * f);
            }
        }
    }

    /**
     * Gives null for no entity or any other entity type; every caller in this class checks for
     * null.
     */
    private TweenAnimation getTileEntity(WorldAccess blockAccess, BlockPos pos)

    {
        TileEntity tileentity = blockAccess.getEntity(pos);
        return tileentity instanceof TweenAnimation ? (TweenAnimation)tileentity : null;
    }

    /**
     * Convert the BlockState into the correct metadata value
     */
    @Override
    public int getMetaFromState(Table state)
    {
        int i = 0;
        // The facing index fills the low bits and CONNECTED sets bit 8, e.g. index 3 with
        // CONNECTED gives 3 | 8 = 11.
        i = i | ((Direction)state.getValue(powerProperty)).getIndex();
        if (state.getValue(typeProperty) == ConnectionMode.CONNECTED)
        {
            i |= 8;
        }

        return i;
    }

    @Override
    public void spawnFallenDrops(World worldIn, BlockPos pos, Table state, float rand, int fortune)
    {
        // No super call, so nothing of its own drops; on the server the moved block is ticked with
        // its saved state at this position instead.
        if (!worldIn.isRemote)
        {
            TweenAnimation tileentitypiston = this.getTileEntity(worldIn, pos);

            if (tileentitypiston != null)
            {
                Table iblockstate = tileentitypiston.getMovedState();
                iblockstate.getBlock().tick(worldIn, pos, iblockstate, 0);
            }
        }
    }

    public PistonBlock()
    {
        super(Material.hiddenModifier);
        this.setDefaultState(stateDefinition.getBaseState().put(powerProperty, Direction.NORTH).put(typeProperty, ConnectionMode.NONE));
        this.setHardness(-1.0F);
    }

    @Override
    public Item newTileEntity(World worldIn, BlockPos pos)

    {
        // In this class a TweenAnimation is built only by createTileEntity.
        return null;
    }

    /**
     * Returns a new block entity that carries the given state along the given facing.
     */
    public static TileEntity createTileEntity(Table pistonState, Direction pistonFacing, boolean extending, boolean shouldHeadBeRendered)
    {
        return new TweenAnimation(pistonState, pistonFacing, extending, shouldHeadBeRendered);
    }

    /**
     * Trims one face per axis: a negative step moves the min side by -step * progress, any other
     * step the max side, e.g. progress 0.25 with step X of -1 raises minX by 0.25 and with step X
     * of 1 lowers maxX by 0.25. Returns null for this block, for Material.lenientDefault, or when
     * the moved block has no shape.
     */
    public BoundingBox offsetShape(World worldIn, BlockPos pos, Table state, float progress, Direction direction)

    {
        Block block = state.getBlock();

        if (block == this || block.getMaterial() == Material.lenientDefault)
        {
            return null;
        }

        BoundingBox axisalignedbb = block.getShape(worldIn, pos, state);

        if (axisalignedbb == null)
        {
            return null;
        }
        else
        {
            double minX = axisalignedbb.minX;
            double minY = axisalignedbb.minY;
            double minZ = axisalignedbb.minZ;
            double maxX = axisalignedbb.maxX;
            double maxY = axisalignedbb.maxY;
            double maxZ = axisalignedbb.maxZ;

            if (direction.getStepX() < 0)
            {
                minX -= (double)((float)direction.getStepX() * progress);
            }
            else
            {
                maxX -= (double)((float)direction.getStepX() * progress);
            }

            if (direction.getStepY() < 0)
            {
                minY -= (double)((float)direction.getStepY() * progress);
            }
            else
            {
                maxY -= (double)((float)direction.getStepY() * progress);
            }

            if (direction.getStepZ() < 0)
            {
                minZ -= (double)((float)direction.getStepZ() * progress);
            }
            else
            {
                maxZ -= (double)((float)direction.getStepZ() * progress);
            }

            return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    @Override
    public void updateTileEntityAfterMove(World worldIn, BlockPos pos, Table state)

    {
        // Looks one step against the facing and removes that block when it is a RedstoneWire3
        // whose powered value is true.
        BlockPos blockpos = pos.offsetByDirection(((Direction)state.getValue(powerProperty)).getOpposite());
        Table iblockstate = worldIn.getInventory(blockpos);

        if (iblockstate.getBlock() instanceof RedstoneWire3 && ((Boolean)iblockstate.getValue(RedstoneWire3.powered)))
        {
            worldIn.removeBlock(blockpos);
        }
    }

    @Override
    public boolean isStructural()
    {
        return false;
    }

    @Override
    public void neighborChanged(World worldIn, BlockPos pos, Table state, Block blockIn)

    {
        if (!worldIn.isRemote)
        {
            worldIn.getEntity(pos);
        }
    }

    @Override
    public void onPlaced(World worldIn, BlockPos pos, Table state)

    {
        TileEntity tileentity = worldIn.getEntity(pos);

        // With a TweenAnimation present the move is finished instead of running the parent's
        // placement.
        if (tileentity instanceof TweenAnimation)
        {
            ((TweenAnimation)tileentity).finish();
        }
        else
        {
            super.onPlaced(worldIn, pos, state);
        }
    }

    /**
     * Convert the given metadata into a BlockState for this GameBlock
     */
    @Override
    public Table getStateFromMeta(int meta)
    {
        return this.getDefaultState().put(powerProperty, PipeBlock.fromMeta(meta)).put(typeProperty, (meta & 8) > 0 ? ConnectionMode.CONNECTED : ConnectionMode.NONE);
    }

    @Override
    public boolean isNormalCube()
    {
        return false;
    }

    @Override
    public boolean canSupport(World worldIn, BlockPos pos, Direction side)
    {
        return false;
    }

    @Override
    public Item getRandomDrop(Table state, Random rand, int fortune)
    {
        return null;
    }

    @Override
    public boolean onActivated(World worldIn, BlockPos pos, Table state, Player playerIn, Direction side, float hitX, float hitY, float hitZ)

    {
        // On the server a click removes the block only when no entity remains at the position;
        // while one exists it returns false.
        if (worldIn.isRemote)
        {
            return false;
        }
        else if (worldIn.getEntity(pos) != null)
        {
            return false;
        }
        else
        {
            worldIn.removeBlock(pos);
            return true;
        }
    }

    @Override
    public Context rayTrace(World worldIn, BlockPos pos, Vector3 start, Vector3 end)
    {
        return null;
    }

    @Override
    public boolean isSideSolid(World world, BlockPos pos)
    {
        return false;
    }

    @Override
    public TileEntity createSlot(World world, int meta)
    {
        return null;
    }
}
