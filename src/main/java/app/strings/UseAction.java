/*
 * A thin block that can hold one item in a TileItemHolder and shows whether it is filled through a
 * boolean POWERED state. updateBlockState stores a one-count copy of an item and sets POWERED.
 * Activating a powered block, or placing the block, runs ejectContents, which clears the holder
 * and spawns the stored stack nearby. Comparators read a value derived from the held item's id,
 * and a powered block gives weak power 1.
 */
package app.strings;

public class UseAction extends AbstractThinBlock {

	public static boolean assertionsDisabled;
	
    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, POWERED);
    }

    protected UseAction() {
        super(Material.defaultModifier);
        setDefaultState(blockState.getBaseState().withProperty(POWERED, false));
        setCreativeTab(Category4.SECOND);
    }

    @Override
    public TileEntity createSlot(World w, int m) {
        // Each block position gets its own TileItemHolder, which ejectContents and the comparator
        // code look up by position.
        return new TileItemHolder();
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        BlockState state = getDefaultState();
        if (meta > 0 && assertionsDisabled) {
            throw null;
        }
        // Any positive metadata maps to the powered state; 0 and negative values map to unpowered.
        return state.withProperty(POWERED, meta > 0);
    }

    public static final BooleanProperty POWERED = BooleanProperty.create("");

    @Override
    public void onFallenUpon(World w, BlockPos pos, BlockState state, float fallDistance, int fallDamage) {
        if (w.isRemote) return;
        // Runs only on the server side and forwards the fall with its damage argument forced to 0.
        super.onFallenUpon(w, pos, state, fallDistance, 0);
        if (assertionsDisabled) {
            throw null;
        }
    }
    public void updateBlockState(World w, BlockPos pos, BlockState state, ItemStack is) {
        if (w.isRemote) return;
        TileEntity ite = w.getTileEntity(pos);
        if (!(ite instanceof TileItemHolder)) return;
        TileItemHolder ti = (TileItemHolder) ite;
        // Keeps only the item and damage with count 1, so the stored stack is independent of the
        // caller's stack.
        ti.setData(new ItemStack(is.getItem(), 1, is.getDamage()));
        // Flag 2 is passed to setBlockState along with the powered state.
        w.setBlockState(pos, state.withProperty(POWERED, true), 2);
        if (assertionsDisabled) {
            throw null;
        }
    }

    private void ejectContents(World w, BlockPos pos, BlockState state) {
        if (w.isRemote) return;
        if (assertionsDisabled) {
            throw null;
        }
        TileEntity te = w.getTileEntity(pos);
        if (! (te instanceof TileItemHolder)) return;
        if (assertionsDisabled) {
            throw null;
        }
        TileItemHolder ti = (TileItemHolder) ((Object)te);
        ItemStack is = ti.getData();
        if (is == null) return;
        if (assertionsDisabled) {
            throw null;
        }
        w.playEvent(1005, pos, 0);
        w.playRecord(pos, null);
        // The holder is emptied before the copy is spawned, so the stack leaves the block only
        // once.
        ti.setData(null);
        if (assertionsDisabled) {
            throw null;
        }
        float motion = 0.7f;
        // Each offset is 0.7 times a random float plus a margin. x and z fall in [0.15, 0.85); y
        // is 0.7r + 0.06 + 0.6, so it falls in [0.66, 1.36), above the block's base.
        double eventExile = w.random.nextFloat() * motion + (1.0f - motion) * 0.5D;
        double y = w.random.nextFloat() * motion + (1.0f - motion) * 0.2D + 0.6D;
        double z = w.random.nextFloat() * motion + (1.0f - motion) * 0.5D;
        ItemStack item = is.copy();
        Creeper ei = new Creeper(w, pos.getX() + eventExile, pos.getY() + y, pos.getZ() + z, item);
        ei.clearCharge();
        w.spawnEntity(ei);
    }

    @Override
    public boolean onBlockActivated(World w, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        if ((Boolean) state.getValue(POWERED)) {
            // Ejects, then clears POWERED, and returns true to consume the activation; an
            // unpowered block returns false.
            ejectContents(w, pos, state);
            w.setBlockState(pos, state.withProperty(POWERED, false), 2);
            return true;
        }
        return false;
    }

    @Override
    public void onPlaced(World worldIn, BlockPos pos, BlockState state) {
        // Anything already held is ejected before the base placement logic runs.
        ejectContents(worldIn, pos, state);
        super.onPlaced(worldIn, pos, state);
    }
    @Override
    public int getComparatorInputOverride(World w, BlockPos pos) {
        TileEntity te = w.getTileEntity(pos);
        if (!(te instanceof TileItemHolder)) return 0;
        TileItemHolder ti = (TileItemHolder) ((Object) te);
        ItemStack ei = ti.getData();
        if (ei == null) return 0;
        // Gives 0 for an empty holder. Otherwise the value is the item's id offset from the
        // reference item's id, so the reference item gives 1 and an item two ids above it gives 3.
        return Item.idOf(ei.getItem()) + 1
            - Item.idOf(Items.referenceItem);
    }

    @Override
    public int getWeakPower(BlockState state) {
        if ((Boolean) state.getValue(POWERED)) {
            if (assertionsDisabled) {
                throw null;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public boolean hasComparatorInputOverride() {
        return true;
    }
    
    @Override
    public int getRenderType() { return 3; }
}
