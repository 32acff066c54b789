/*
 * Defines a furnace-style block whose one state property holds a horizontal direction, stored in
 * metadata as that direction's index and set from the placer's facing on placement. Its
 * FurnaceTileEntity holds the inventory: activation opens it as a container, comparators read it,
 * and onPlaced drops it into the world unless the shared skipStateUpdate flag is set. switchState
 * raises that flag while it swaps the block at a position between the powered and unpowered
 * blocks, then reattaches the old tile entity. The property's name is produced once, in the static
 * block, by DES-decrypting bytes and turning them into text with decode.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockDoor2 extends PlantBlockBase
{
    /**
     * Read only by animateTick; when false, no particles are spawned.
     */
    private final boolean spawnParticles;
    /**
     * Assigned only in the static block, which must succeed or class initialization fails; every
     * state method here reads or writes this property.
     */
    public static final EnumProperty PART;
    /**
     * Shared by every instance and true only inside switchState, so the block swaps made there
     * skip the inventory drop in onPlaced.
     */
    private static boolean skipStateUpdate = false;
	/**
	 * This initializer comes before the static block in the text, and Java runs static
	 * initializers in textual order, so the key derivation there already sees this value.
	 */
	private static final long seedKey = Bootstrap3.create(0x747fceddc808ec3bL ^ 0xb00985c3c2fc901bL, 0xbd51614eef4b6f57L ^ 0xec3b284a169c481fL, MethodHandles.lookup().lookupClass()).scale(0x2777e4904ada5977L ^ 0x2777484cb1ad022aL);
	
	@Override
	public void onPlaced(World worldIn, BlockPos pos, Table state) {
        final long key = seedKey ^ (0x3b9023ff5a5b75f1L ^ 0x3b905eb6668427d2L);
        if (!BlockDoor2.skipStateUpdate) {
            final TileEntity tileEntity = worldIn.getTileEntity(pos);
            if (tileEntity instanceof FurnaceTileEntity) {
                PanelLogic.dropInventory(worldIn, pos, (FurnaceTileEntity)tileEntity);
                worldIn.notifyNeighbors(pos, this);
            }
        }
        super.onPlaced(worldIn, pos, state);
	}
    
    @Override
    public Table getStateFromMeta(final int meta) {
        final long key = seedKey ^ (0x6a1ca5d7f1368b7bL ^ 0x6a1c889a741f47b9L);
        Direction facing = Direction.fromIndex(meta);
        if (facing.getShape() == Direction.Axis.STRAIGHT) {
            facing = Direction.NORTH;
        }
        return this.getDefaultState().put(BlockDoor2.PART, facing);
    }
    
    /**
     * Every instance starts facing NORTH; spawnParticles separates instances that emit smoke and
     * flame from those that don't.
     */
    protected BlockDoor2(final boolean spawnParticles) {
        super(Material.eagerModifier);
        this.setDefaultState(this.blockState.getBaseState().put(BlockDoor2.PART, Direction.NORTH));
        this.spawnParticles = spawnParticles;
    }
    
    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, new Property3[] { BlockDoor2.PART });
    }
    
    /**
     * Runs only on the server. Facing turns to its opposite only when one neighbour on an axis is
     * powered and the other is not, e.g. NORTH with the block at stepX powered and the block at
     * stepNegativeX unpowered becomes SOUTH. In every other case the same facing is written back,
     * with flag 2.
     */
    private void updateState(final World worldIn, final BlockPos pos, final Table state) {
        final long fortune = seedKey ^ (0x763c0e2472f5d219L ^ 0x763c4e62f421726aL);
        if (!worldIn.isRemote) {
            final Block southNode = worldIn.getBlockState(pos.stepX()).getBlock();
            final Block northNode = worldIn.getBlockState(pos.stepNegativeX()).getBlock();
            final Block eastNode = worldIn.getBlockState(pos.stepNegativeZ()).getBlock();
            final Block westNode = worldIn.getBlockState(pos.stepSouth()).getBlock();
            Direction facing = (Direction)state.getValue(BlockDoor2.PART);
            if (facing == Direction.NORTH && southNode.isPowered() && !northNode.isPowered()) {
                facing = Direction.SOUTH;
            }
            else if (facing == Direction.SOUTH && northNode.isPowered() && !southNode.isPowered()) {
                facing = Direction.NORTH;
            }
            else if (facing == Direction.WEST && eastNode.isPowered() && !westNode.isPowered()) {
                facing = Direction.EAST;
            }
            else if (facing == Direction.EAST && westNode.isPowered() && !eastNode.isPowered()) {
                facing = Direction.WEST;
            }
            worldIn.setBlockState(pos, state.put(BlockDoor2.PART, facing), 2);
        }
    }
    
    @Override
    public int getMetaFromState(final Table state) {
        return ((Direction)state.getValue(BlockDoor2.PART)).getIndex();
    }
    
    @Override
    public void animateTick(final World worldIn, final BlockPos pos, final Table state, final Random rand) {
        final long eastInfo = seedKey ^ (0x64eed3e657d8685fL ^ 0x64eebc55568b2ccdL);
        final int k = Flags.getPhase();
        if (this.spawnParticles) {
            final Direction facing = (Direction)state.getValue(BlockDoor2.PART);
            final double d0 = pos.getX() + 0.5;
            final double d2 = pos.getY() + rand.nextDouble() * 6.0 / 16.0;
            final double d3 = pos.getZ() + 0.5;
            final double d4 = 0.52;
            final double d5 = rand.nextDouble() * 0.6 - 0.3;
            // with a non-zero phase the facing is ignored and the east, north and south particles are all spawned
            switch (k == 0 ? facing : Direction.EAST) {
                case WEST: {
                    worldIn.spawnParticle(ParticleType.SMOKE, d0 - d4, d2, d3 + d5, 0.0, 0.0, 0.0, new int[630296705 ^ 630296705]);
                    worldIn.spawnParticle(ParticleType.FLAME, d0 - d4, d2, d3 + d5, 0.0, 0.0, 0.0, new int[499235157 ^ 499235157]);
                    break;
                }
                case EAST: {
                    worldIn.spawnParticle(ParticleType.SMOKE, d0 + d4, d2, d3 + d5, 0.0, 0.0, 0.0, new int[1003486767 ^ 1003486767]);
                    worldIn.spawnParticle(ParticleType.FLAME, d0 + d4, d2, d3 + d5, 0.0, 0.0, 0.0, new int[553441277 ^ 553441277]);
                    if (k == 0) {
                        break;
                    }
                }
                case NORTH: {
                    worldIn.spawnParticle(ParticleType.SMOKE, d0 + d5, d2, d3 - d4, 0.0, 0.0, 0.0, new int[194280305 ^ 194280305]);
                    worldIn.spawnParticle(ParticleType.FLAME, d0 + d5, d2, d3 - d4, 0.0, 0.0, 0.0, new int[402575858 ^ 402575858]);
                    if (k == 0) {
                        break;
                    }
                }
                case SOUTH: {
                    worldIn.spawnParticle(ParticleType.SMOKE, d0 + d5, d2, d3 + d4, 0.0, 0.0, 0.0, new int[1023890040 ^ 1023890040]);
                    worldIn.spawnParticle(ParticleType.FLAME, d0 + d5, d2, d3 + d4, 0.0, 0.0, 0.0, new int[986207208 ^ 986207208]);
                    break;
                }
            }
        }
    }
    
    @Override
    public boolean onBlockActivated(final World worldIn, final BlockPos pos, final Table state, final Player playerIn, final Direction side, final float hitX, final float hitY, final float hitZ) {
        final long key = seedKey ^ (0xf20f16722d79c7c7L ^ 0xf20f05f88f750960L);
        if (worldIn.isRemote) {
            return true;
        }
        final TileEntity tileEntity = worldIn.getTileEntity(pos);
        if (tileEntity instanceof FurnaceTileEntity) {
            playerIn.openContainer((ItemContainer)(FurnaceTileEntity)tileEntity);
        }
        return true;
    }
    
    @Override
    public Table getActualState(final Table state) {
        return this.getDefaultState().put(BlockDoor2.PART, Direction.SOUTH);
    }
    
    /**
     * Puts the powered block at pos when wip2 is true, else the unpowered one, keeping the current
     * facing. The tile entity is captured first because replacing the block can remove it; it is
     * deactivated and set back at pos afterwards.
     */
    public static void switchState(final boolean wip2, final World worldIn, final BlockPos pos) {
        final long key = seedKey ^ (0x12259fa2a35f7ddL ^ 0x12204507914e33bL);
        final Table s = worldIn.getBlockState(pos);
        final TileEntity tidy = worldIn.getTileEntity(pos);
        // Raised before the replacement so onPlaced leaves the inventory alone, and cleared right
        // after it.
        BlockDoor2.skipStateUpdate = true;
        if (wip2) {
            worldIn.setBlockState(pos, Blocks.poweredBlock.getDefaultState().put(BlockDoor2.PART, s.getValue(BlockDoor2.PART)), 3);
            worldIn.setBlockState(pos, Blocks.poweredBlock.getDefaultState().put(BlockDoor2.PART, s.getValue(BlockDoor2.PART)), 3);
        }
        else {
            worldIn.setBlockState(pos, Blocks.unpoweredBlock.getDefaultState().put(BlockDoor2.PART, s.getValue(BlockDoor2.PART)), 3);
            worldIn.setBlockState(pos, Blocks.unpoweredBlock.getDefaultState().put(BlockDoor2.PART, s.getValue(BlockDoor2.PART)), 3);
        }
        BlockDoor2.skipStateUpdate = (121926437 ^ 121926437) != 0;
        // With no tile entity there is nothing to restore.
        if (tidy == null) {
            return;
        }
        tidy.deactivate();
        worldIn.setTileEntity(pos, tidy);
    }
    
    @Override
    public boolean isFullBlock() {
        return (978850760 ^ 978850763) != 0;
    }
    
    // decrypts the property name with a DES key derived from seedKey
    static {
        try {
            final long key = seedKey ^ (0x38f4f6a5c1dca6ccL ^ 0x38f48d46b10791d9L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 559958951 ^ 559958949;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Writes key into the eight key bytes most significant first: byte 0 is key >>> 56 and
            // byte i is (key << 8i) >>> 56, the i-th byte from the top.
            final byte[] keyBytes = new byte[-245821128 ^ -245821136];
            keyBytes[1279885702 ^ 1279885702] = (byte)(key >>> (-1209660466 ^ -1209660426));
            for (int index = 67270645 ^ 67270644; index < (-1275507121 ^ -1275507129); index++) {
                keyBytes[index] = (byte)(key << index * (516088237 ^ 516088229) >>> (1057344498 ^ 1057344458));
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[787779432 ^ 787779424]));
            // The decrypted bytes become text through decode and are interned before serving as
            // the property name.
            final String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            PART = EnumProperty.create(name, Direction.Plane.HORIZONTAL);
        }
        catch (Throwable thrown) {
            // Any failure is rethrown unchanged, which aborts class initialization, so PART is
            // never seen unassigned.
            throw rethrow(thrown);
        }
    }
    
    @Override
    public Item getItemDrop(final Table state, final Random rand, final int fortune) {
        return Item.fromBlock(Blocks.unpoweredBlock);
    }
    
    @Override
    public Item getPickBlock(final World worldIn, final BlockPos pos) {
        return Item.fromBlock(Blocks.unpoweredBlock);
    }
    
    @Override
    public int getRenderType() {
        return 3;
    }
    
    @Override
    public TileEntity createSlot(final World worldIn, final int meta) {
        return new FurnaceTileEntity();
    }
    
    @Override
    public Table getStateForPlacement(final World worldIn, final BlockPos pos, final Direction facing, final float hitX, final float hitY, final float hitZ, final int meta, final LivingEntity placer) {
        return this.getDefaultState().put(BlockDoor2.PART, placer.getHorizontalFacing().getOpposite());
    }
    
    @Override
    public int getComparatorOutput(final World worldIn, final BlockPos pos) {
        return Container.redstoneSignalOf(worldIn.getTileEntity(pos));
    }
    
    @Override
    public void harvestBlock(final World worldIn, final BlockPos pos, final Table state) {
        this.updateState(worldIn, pos, state);
    }
    
    @Override
    public void onBlockPlacedBy(final World worldIn, final BlockPos pos, final Table state, final LivingEntity placer, final ItemStack stack) {
        final long range = seedKey ^ (0x3e05a28a1f094428L ^ 0x3e05ce1c005af84bL);
        worldIn.setBlockState(pos, state.put(BlockDoor2.PART, placer.getHorizontalFacing().getOpposite()), 2);
        if (stack.hasDisplayName()) {
            final TileEntity acceleration = worldIn.getTileEntity(pos);
            if (acceleration instanceof FurnaceTileEntity) {
                ((FurnaceTileEntity)acceleration).setCustomName(stack.getDisplayName());
            }
        }
    }
    
    // turns the decrypted bytes into characters of one to three bytes each
    private static String decode(final byte[] bytes) {
        int count = -642409621 ^ -642409621;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = -971364379 ^ -971364379;
        while (index < length) {
            final int value = (-1441054990 ^ -1441055219) & bytes[index];
            if (value < (888410502 ^ 888410438)) {
                chars[count++] = (char)value;
            }
            else if (value < (-580773530 ^ -580773498)) {
                final char high = (char)((char)(value & (-364456289 ^ -364456320)) << (-1283159595 ^ -1283159597));
                index++;
                final char combined = (char)(high | (char)(bytes[index] & (-668373785 ^ -668373800)));
                chars[count++] = combined;
            }
            else if (index < length - (-2069788612 ^ -2069788610)) {
                final char high = (char)((char)(value & (64768695 ^ 64768696)) << (-525756010 ^ -525756006));
                index++;
                final char middle = (char)(high | (char)(bytes[index] & (-1210853844 ^ -1210853869)) << (-299557120 ^ -299557114));
                index++;
                final char combined = (char)(middle | (char)(bytes[index] & (-575147981 ^ -575148020)));
                chars[count++] = combined;
            }
            index++;
        }
        return new String(chars, -2051644973 ^ -2051644973, count);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
