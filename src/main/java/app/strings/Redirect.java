/*
 * Defines a block that faces one of four horizontal directions and can join with one neighbouring
 * block of the same kind to form a pair. Placement and neighbour updates turn both halves of a
 * pair to the same facing. Survival checks keep a group to at most two. Activation opens a
 * container that combines both halves' Repeater entities, and the redstone output is that entity's
 * countdown when power is 1. The property name and the container labels are strings decrypted at
 * run time: the static initializer fills the encrypted table, and each string call site links once
 * through Linkage cells to bootstrap. That site calls decrypt on its first use, then rebinds to a
 * constant string.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Redirect
extends AbstractThinBlock {

    /**
     * Cache parallel to encryptedStrings with three slots; a null slot has not been decrypted yet,
     * and decrypt fills it on first request.
     */
    private static final String[] decryptedStrings;
    private final Random random = new Random();
    /**
     * Facing property whose allowed values are the horizontal directions; its name comes from
     * stringSite, so it can only be built after the string tables exist.
     */
    public static final EnumProperty connection;
    /**
     * Set once by the constructor; isPowered returns true only when it is 1, and getDirectSignal
     * outputs nothing otherwise.
     */
    public final int power;
    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and IV, so each thread reuses
     * its own Cipher instead of sharing one stateful instance.
     */
    private static final Map cipherByThread;
    /**
     * Checked after many steps; whenever it is true, each of those checks throws a
     * NullPointerException through `throw null`.
     */
    public static boolean assertionsDisabled;
    /**
     * Ciphertext held as ISO-8859-1 strings, one per slot, decrypted on demand by decrypt with the
     * key that each call site passes.
     */
    private static final String[] encryptedStrings;
    /**
     * Class-wide value derived by Bootstrap3 from two constants and this class; each XOR mask
     * below is combined with it to form the key a call site passes.
     */
    private static final long key = Bootstrap3.forClass(0x4737701baba09ee4L ^ 0x1c38fd52160bb3e0L,
            0x6da2f783c11a8a74L ^ 0x2801cbe6f06adf5dL, MethodHandles.lookup().lookupClass())
            .derive(0x6338bc7d84bc7891L ^ 0x633831fa4173ecf4L);

    @Override
    public boolean isFullCube() {
        return false;
    }

    /**
     * The bounds are inset by 1/16 (0.0625 to 0.9375) on x and z and stop at 0.875 in height;
     * updateShape later widens one side when a partner is present.
     */
    protected Redirect(int n) {
        super(Material.defaultModifier);
        setDefaultState(blockStateContainer.getBaseState().with(connection, Direction.NORTH));
        this.power = n;
        this.setCreativeTab(Category4.SECOND);
        this.setBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.875f, 0.9375f);
    }

    /**
     * Returns a MutableCallSite whose target collects the call's arguments into an Object[] and
     * prepends lookup, site and name. A (int, long) call therefore reaches bootstrapString(lookup,
     * site, name, [int, long]), and explicitCastArguments narrows its Object result to the site's
     * String return type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String object, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = Redirect.bootstrapStringHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[3];
            objectArray[0] = lookup;
            objectArray[1] = mutableCallSite;
            objectArray[2] = object;
            methodHandle = MethodHandles.insertArguments(methodHandle, 0, objectArray);
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, methodType));
        }
        catch (Exception exception) {
            // Failures are wrapped with the name and type of the requested site so the failing
            // link can be identified.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(object).append(" : ").append(methodType.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * After the superclass handling, a Repeater entity at this position is reset on every
     * neighbour change; any other entity is left alone.
     */
    @Override
    public void neighborChanged(World world, BlockPos blockPos, BlockState state, Block block) {
        super.neighborChanged(world, blockPos, state, block);
        TileEntity tileEntity = world.getTileEntity(blockPos);
        if (!(tileEntity instanceof Repeater)) {
            return;
        }
        tileEntity.reset();
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * True only when pos holds this block and at least one of its horizontal neighbours also holds
     * this block, meaning pos already belongs to a pair; canSurvive uses this to refuse a third
     * block.
     */
    private boolean canConnectTo(World world, BlockPos pos) {
        if (world.getBlockState(pos).getBlock() != this) {
            return false;
        }
        Iterator iterator = Direction.Plane.HORIZONTAL.iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
        } while (world.getBlockState(pos.offsetByDirection((Direction) iterator.next())).getBlock() != this);
        return true;
    }

    /**
     * Only the placer's horizontal facing is used; the clicked face, the hit offsets and the int
     * argument do not affect the state.
     */
    @Override
    public BlockState getStateForPlacement(World world, BlockPos blockPos, Direction direction, float f, float f2, float f3, int n, LivingEntity entity3) {
        return this.getDefaultState().with(connection, entity3.getHorizontalFacing());
    }

    /**
     * Returns null when there is no Repeater here, or when canSignal holds for this block or for
     * any same-kind neighbour. Otherwise each neighbouring Repeater is wrapped with this one in a
     * ConcatSource. If A lies west of B, clicking B finds A on WEST and gives (A, B), and clicking
     * A finds B on EAST and also gives (A, B), so both halves open the same ordering.
     */
    public Stateful getConnectionSide(World world, BlockPos thing) {
        // Per-call base key; the masks at the two label sites are XORed with it to give the long
        // passed to decrypt.
        long l = key ^ (0xbf5325e41eba7c3dL ^ 0xbf534388b241110cL);
        TileEntity tileEntity = world.getTileEntity(thing);
        if (!(tileEntity instanceof Repeater)) {
            return null;
        }
        Object inventory = (Repeater) tileEntity;
        // A blocked half makes the whole pair unusable, so the neighbour loop is skipped entirely.
        if (this.canSignal(world, thing)) {
            return null;
        }
        for (Direction direction : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
            BlockPos other = thing.offsetByDirection(direction);
            Block block = world.getBlockState(other).getBlock();
            if (block == this) {
                if (this.canSignal(world, other)) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return null;
                }
                TileEntity otherEntity = world.getTileEntity(other);
                if (otherEntity instanceof Repeater) {
                    if (direction != Direction.WEST && direction != Direction.NORTH) {
                        inventory = new ConcatSource(Redirect.stringSiteOne(32643, 0x351da3778c376ecbL ^ 0x79bab249e6c4b56eL ^ l),
                                (Stateful) inventory, (Repeater) otherEntity);
                        if (assertionsDisabled) {
                            throw null;
                        }
                    } else {
                        // the neighbour on the west or north side goes first
                        inventory = new ConcatSource(Redirect.stringSiteTwo(32106, 0x7d92c5eb19f5f1bdL ^ 0x35a627c79177a8f2L ^ l),
                                (Repeater) otherEntity, (Stateful) inventory);
                    }
                }
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return (Stateful) inventory;
    }

    @Override
    public int getRenderType() {
        return 2;
    }

    @Override
    public int getWeakPower(BlockState blockState) {
        return ((Direction) blockState.getValue(connection)).getIndex();
    }

    /**
     * Only power 1 counts as powered; any other constructor value yields false.
     */
    @Override
    public boolean isPowered() {
        if (this.power == 1) {
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the state unchanged as soon as any horizontal neighbour is this block. With exactly
     * one conductor neighbour the block faces away from it. A second conductor clears the choice
     * and stops the loop, so any same-kind neighbour later in the order is not checked. Without a
     * choice, the current facing is turned away from conductors in three steps: opposite, then
     * rotate(), then opposite again.
     */
    public BlockState correctFacing(World world, BlockPos blockPos, BlockState blockState) {
        Direction found = null;
        for (Direction direction : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
            BlockState neighbor = world.getBlockState(blockPos.offsetByDirection(direction));
            if (neighbor.getBlock() == this) {
                return blockState;
            }
            if (neighbor.getBlock().isConductor()) {
                if (found != null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    found = null;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    break;
                }
                found = direction;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // One conductor found, on side d, means the result is d.opposite().
        if (found != null) {
            return blockState.with(connection, found.opposite());
        }
        // Each step only runs if the side in front is still a conductor, so a clear front stops
        // the turning early.
        Direction facing = (Direction) blockState.getValue(connection);
        if (world.getBlockState(blockPos.offsetByDirection(facing)).getBlock().isConductor()) {
            facing = facing.opposite();
        }
        if (world.getBlockState(blockPos.offsetByDirection(facing)).getBlock().isConductor()) {
            facing = facing.rotate();
        }
        if (world.getBlockState(blockPos.offsetByDirection(facing)).getBlock().isConductor()) {
            facing = facing.opposite();
        }
        return blockState.with(connection, facing);
    }

    @Override
    public void onBlockPlacedBy(World world, BlockPos pos, BlockState state, LivingEntity entity, ItemStack itemStack) {
        // The yaw is turned into a quarter index: yaw 90 gives 90*4/360+0.5 = 1.5, floored to 1;
        // yaw 350 gives 4.39, floored to 4, and & 3 makes it 0; yaw -90 gives -0.5, floored to -1,
        // and & 3 makes it 3. The block faces opposite the direction that index names.
        Direction direction = Direction.fromAngle(MathHelper.floorDouble(entity.yaw * 4.0f / 360.0f + 0.5) & 3).opposite();
        BlockState blockState = state.with(connection, direction);
        BlockPos north = pos.stepX();
        BlockPos south = pos.stepNegativeX();
        BlockPos west = pos.stepNegativeZ();
        BlockPos east = pos.stepSouth();
        // Each flag is 1 when the matching neighbour is this block; they decide whether a partner
        // is turned to match.
        int n = this == world.getBlockState(north).getBlock() ? 1 : 0;
        int n2 = this == world.getBlockState(south).getBlock() ? 1 : 0;
        int n3 = this == world.getBlockState(west).getBlock() ? 1 : 0;
        int n4 = this == world.getBlockState(east).getBlock() ? 1 : 0;
        // With no same-kind neighbour only this position is written.
        if (n == 0 && n2 == 0 && n3 == 0 && n4 == 0) {
            world.setBlockState(pos, blockState, 3);
            if (assertionsDisabled) {
                throw null;
            }
        } else if (direction.getAxis() == Direction.Axis.X && (n != 0 || n2 != 0)) {
            if (n != 0) {
                world.setBlockState(north, blockState, 3);
            } else {
                world.setBlockState(south, blockState, 3);
            }
            world.setBlockState(pos, blockState, 3);
            if (assertionsDisabled) {
                throw null;
            }
        } else if (direction.getAxis() == Direction.Axis.Z && (n3 != 0 || n4 != 0)) {
            if (n3 != 0) {
                world.setBlockState(west, blockState, 3);
            } else {
                world.setBlockState(east, blockState, 3);
            }
            world.setBlockState(pos, blockState, 3);
        }
        // A custom item name is copied onto the Repeater entity; without a Repeater the method
        // returns early.
        if (itemStack.hasDisplayName()) {
            TileEntity tileEntity = world.getTileEntity(pos);
            if (!(tileEntity instanceof Repeater)) {
                return;
            }
            ((Repeater) tileEntity).setName(itemStack.getDisplayName());
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * True when the block at stepY() is solid or a non-hidden EntityHostile stands on top;
     * getConnectionSide treats true as blocked.
     */
    private boolean canSignal(World world, BlockPos key) {
        if (!this.isConnectedDown(world, key) && !this.hasWireNeighbor(world, key)) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        return true;
    }

    /**
     * Counts same-kind horizontal neighbours and fails at once if any of them is already paired. A
     * single unpaired neighbour gives n = 1 and survives; neighbours on two sides give n = 2 and
     * fail, so groups never exceed two blocks.
     */
    @Override
    public boolean canSurvive(World world, BlockPos pos) {
        int n = 0;
        BlockPos west = pos.stepNegativeZ();
        BlockPos east = pos.stepSouth();
        BlockPos north = pos.stepX();
        BlockPos south = pos.stepNegativeX();
        if (world.getBlockState(west).getBlock() == this) {
            if (this.canConnectTo(world, west)) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            ++n;
        }
        if (world.getBlockState(east).getBlock() == this) {
            if (this.canConnectTo(world, east)) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            ++n;
        }
        if (world.getBlockState(north).getBlock() == this) {
            if (this.canConnectTo(world, north)) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            ++n;
        }
        if (world.getBlockState(south).getBlock() == this) {
            if (this.canConnectTo(world, south)) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            ++n;
        }
        if (n <= 1) {
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        return false;
    }

    /*
     * Decrypts the string at the given index with a DES key derived from the call site's key,
     * caching one cipher set per thread.
     */
    private static String decrypt(int input, long key) {
        try {
            // The slot depends on the site number, the low 15 bits of the passed key and a
            // constant. A mismatched key selects another slot or an index outside the three-slot
            // tables, and the resulting exception is rethrown below.
            int index = input ^ (int) (key & 0x7FFF) ^ 3988;
            // Each slot is decrypted once; later requests for the same index return the cached
            // string.
            if (Redirect.decryptedStrings[index] == null) {
                Object[] map;
                try {
                    long threadId = Thread.currentThread().getId();
                    Long l = threadId;
                    map = (Object[]) cipherByThread.get(l);
                    // The first request on a thread builds that thread's cipher, key factory and
                    // IV and stores them under its id.
                    if (map == null) {
                        map = new Object[3];
                        map[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        map[1] = SecretKeyFactory.getInstance("DES");
                        map[2] = new IvParameterSpec(new byte[8]);
                        cipherByThread.put(l, map);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                // The key is split into bytes from most to least significant: 0x0102030405060708
                // becomes 01, 02, …, 08, and the loop shifts byte n to the top before taking it.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int n = 1;
                while (n < 8) {
                    keyBytes[n] = (byte) (key << n * 8 >>> 56);
                    n++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) map[1]).generateSecret(keySpec);
                ((Cipher) map[0]).init(2, secretKey, (IvParameterSpec) map[2]);
                // ISO-8859-1 maps each char from 0 to 255 onto one byte, so the string yields the
                // raw ciphertext bytes unchanged.
                byte[] byArray = Redirect.encryptedStrings[index].getBytes("ISO-8859-1");
                Redirect.decryptedStrings[index] = Redirect.decodeBytes(((Cipher) map[0]).doFinal(byArray));
            }
            return Redirect.decryptedStrings[index];
        }
        catch (Throwable undeclared) {
            // rethrow lets checked exceptions such as crypto failures escape unwrapped from a
            // method that declares none.
            throw rethrow(undeclared);
        }
    }

    @Override
    public void updateShape(WorldAccess world, BlockPos pos) {
        if (world.getBlockState(pos.stepX()).getBlock() == this) {
            this.setBounds(0.0625f, 0.0f, 0.0f, 0.9375f, 0.875f, 0.9375f);
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        if (world.getBlockState(pos.stepNegativeX()).getBlock() == this) {
            this.setBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.875f, 1.0f);
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        if (world.getBlockState(pos.stepNegativeZ()).getBlock() == this) {
            this.setBounds(0.0f, 0.0f, 0.0625f, 0.9375f, 0.875f, 0.9375f);
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        if (world.getBlockState(pos.stepSouth()).getBlock() == this) {
            this.setBounds(0.0625f, 0.0f, 0.0625f, 1.0f, 0.875f, 0.9375f);
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        this.setBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.875f, 0.9375f);
    }

    @Override
    public boolean hasRandomTick() {
        return false;
    }

    /**
     * Metadata indices that decode to a vertical direction become NORTH, because connection
     * accepts only horizontal values.
     */
    @Override
    public BlockState getStateFromMeta(int n) {
        Direction direction = Direction.fromIndex(n);
        if (direction.getAxis() == Direction.Axis.Y) {
            direction = Direction.NORTH;
        }
        return this.getDefaultState().with(connection, direction);
    }

    /**
     * Only the DOWN side carries the direct signal; every other side reports 0.
     */
    @Override
    public int getSignalStrength(WorldAccess world, BlockPos blockPos, BlockState block, Direction direction) {
        int n;
        if (direction == Direction.DOWN) {
            n = this.getDirectSignal(world, blockPos, block, direction);
            if (assertionsDisabled) {
                throw null;
            }
            return n;
        }
        n = 0;
        return n;
    }

    /**
     * The contents are dropped and neighbours notified before the superclass removal runs, while
     * the entity can still be read.
     */
    @Override
    public void onBlockRemoved(World world, BlockPos pos, BlockState state) {
        TileEntity tileEntity = world.getTileEntity(pos);
        if (tileEntity instanceof ItemContainer) {
            PanelLogic.dropInventory(world, pos, (ItemContainer) tileEntity);
            world.notifyNeighbors(pos, this);
            if (assertionsDisabled) {
                throw null;
            }
        }
        super.onBlockRemoved(world, pos, state);
    }

    /**
     * On the client the click is accepted without action. On the server the combined container
     * opens unless getConnectionSide returned null, and the click counts as handled on every path.
     */
    @Override
    public boolean onBlockActivated(World world, BlockPos blockPos, BlockState state, Player player, Direction direction, float f, float f2, float f3) {
        if (world.isRemote) {
            return true;
        }
        Stateful building = this.getConnectionSide(world, blockPos);
        if (building != null) {
            player.openContainer((ItemContainer) building);
            if (assertionsDisabled) {
                throw null;
            }
        }
        return true;
    }

    @Override
    public boolean hasBlockEntity() {
        return true;
    }

    /**
     * Runs on a site's first call: decrypts with the (int, long) pair and binds the site to a
     * constant that ignores its arguments. The first pair used at a site therefore fixes that
     * site's string for the rest of the run.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = Redirect.decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // later calls return the decrypted string directly
        site.setTarget(MethodHandles.dropArguments(methodHandle, 0, parameterTypes));
        return value;
    }

    /**
     * Realigns this block first, then every same-kind horizontal neighbour, so a new partner and
     * the existing block settle on a shared facing.
     */
    @Override
    public void onBlockAdded(World world, BlockPos pos, BlockState state) {
        this.updateNeighbors(world, pos, state);
        for (Direction direction : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
            BlockPos blockPos = pos.offsetByDirection(direction);
            BlockState blockState = world.getBlockState(blockPos);
            if (blockState.getBlock() == this) {
                this.updateNeighbors(world, blockPos, blockState);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Any nonzero flag returns the state without writing. A zero flag on a remote world also
     * returns early. Otherwise the pair's axis decides the facing: with a partner on stepNegativeZ
     * or stepSouth the block faces SOUTH or NORTH, and with one on stepX or stepNegativeX it faces
     * EAST or WEST. The partner's facing is copied first, then conductors beside only one side of
     * the pair override it.
     */
    public BlockState updateNeighbors(World world, BlockPos blockPos, BlockState blockState) {
        int flag = Flags.currentFlag();
        if (flag == 0 && world.isRemote) {
            if (assertionsDisabled) {
                throw null;
            }
            return blockState;
        }
        BlockState northState = world.getBlockState(blockPos.stepX());
        BlockState southState = world.getBlockState(blockPos.stepNegativeX());
        BlockState westState = world.getBlockState(blockPos.stepNegativeZ());
        BlockState eastState = world.getBlockState(blockPos.stepSouth());
        Direction facing = (Direction) blockState.getValue(connection);
        Block north = northState.getBlock();
        Block south = southState.getBlock();
        Block west = westState.getBlock();
        Block east = eastState.getBlock();
        // This branch handles a partner across stepNegativeZ/stepSouth, or no partner at all, in
        // which case the current facing is written back unchanged.
        if (flag == 0 && north != this && south != this) {
            if (assertionsDisabled) {
                throw null;
            }
            boolean northSolid = north.isConductor();
            boolean southSolid = south.isConductor();
            if (west == this || east == this) {
                BlockPos side = west == this ? blockPos.stepNegativeZ() : blockPos.stepSouth();
                BlockState sideNorth = world.getBlockState(side.stepX());
                BlockState sideSouth = world.getBlockState(side.stepNegativeX());
                facing = Direction.SOUTH;
                Direction adjacentFacing = west == this ? (Direction) westState.getValue(connection) : (Direction) eastState.getValue(connection);
                if (adjacentFacing == Direction.NORTH) {
                    facing = Direction.NORTH;
                }
                Block sideNorthBlock = sideNorth.getBlock();
                Block sideSouthBlock = sideSouth.getBlock();
                // Example: a conductor north of either half and none south gives SOUTH; conductors
                // on both sides leave the copied facing.
                if ((northSolid || sideNorthBlock.isConductor()) && !southSolid && !sideSouthBlock.isConductor()) {
                    facing = Direction.SOUTH;
                }
                if ((southSolid || sideSouthBlock.isConductor()) && !northSolid && !sideNorthBlock.isConductor()) {
                    facing = Direction.NORTH;
                }
            }
        } else {
            // Reached also with a nonzero flag and no partner; the early return below then stops
            // before anything is written.
            BlockPos side = north == this ? blockPos.stepX() : blockPos.stepNegativeX();
            BlockState sideWest = world.getBlockState(side.stepNegativeZ());
            BlockState sideEast = world.getBlockState(side.stepSouth());
            if (flag == 0) {
                facing = Direction.EAST;
                Direction adjacentFacing = north == this ? (Direction) northState.getValue(connection) : (Direction) southState.getValue(connection);
                if (adjacentFacing == Direction.WEST) {
                    facing = Direction.WEST;
                }
            }
            Block sideWestBlock = sideWest.getBlock();
            Block sideEastBlock = sideEast.getBlock();
            boolean westSolid = west.isConductor();
            if (flag != 0) {
                return blockState;
            }
            if ((westSolid || sideWestBlock.isConductor()) && !east.isConductor() && !sideEastBlock.isConductor()) {
                facing = Direction.EAST;
            }
            if ((east.isConductor() || sideEastBlock.isConductor()) && !west.isConductor() && !sideWestBlock.isConductor()) {
                facing = Direction.WEST;
            }
        }
        blockState = blockState.with(connection, facing);
        world.setBlockState(blockPos, blockState, 3);
        return blockState;
    }

    @Override
    public int getDirectSignal(WorldAccess world, BlockPos blockPos, BlockState state, Direction direction) {
        if (!this.isPowered()) {
            return 0;
        }
        // The Repeater's countdown is clamped to the redstone range: 20 becomes 15 and -3 becomes
        // 0; no Repeater gives 0.
        int n = 0;
        TileEntity tileEntity = world.getTileEntity(blockPos);
        if (tileEntity instanceof Repeater) {
            n = ((Repeater) tileEntity).countdown;
        }
        return MathHelper.clamp(n, 0, 15);
    }

    /*
     * Decodes the bytes as a UTF-8 like sequence of one, two or three byte characters.
     */
    private static String decodeBytes(byte[] byArray) {
        int count = 0;
        int length;
        // One byte produces at most one char, so an array of the byte count is large enough; count
        // records how many are used.
        char[] cArray = new char[length = byArray.length];
        int index = 0;
        while (index < length) {
            int value;
            // Values below 192 are copied as single chars, including stray continuation bytes from
            // 128 to 191.
            if ((value = 255 & byArray[index]) < 192) {
                cArray[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char c = (char) (high | (char) (byArray[index] & 63));
                cArray[count++] = c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (byArray[index] & 63) << 6);
                index++;
                char c = (char) (middle | (char) (byArray[index] & 63));
                cArray[count++] = c;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(cArray, 0, count);
    }

    @Override
    protected BlockStateContainer createBlockState() {
        // connection is the only property, so each state differs only in facing.
        return new BlockStateContainer(this, connection);
    }

    /**
     * Searches the one-block-high box directly above pos (from y + 1 to y + 2) and stops at the
     * first EntityHostile that is not hidden.
     */
    private boolean hasWireNeighbor(World world, BlockPos pos) {
        Iterator iterator = world.getEntitiesOfType(EntityHostile.class, new BoundingBox(pos.getX(), pos.getY() + 1, pos.getZ(),
                pos.getX() + 1, pos.getY() + 2, pos.getZ() + 1)).iterator();
        do {
            if (!iterator.hasNext()) {
                return false;
            }
        } while (!((EntityHostile) iterator.next()).isHidden());
        return true;
    }

    /**
     * Derives the comparator value from the same combined container used on activation, which can
     * be null when the pair is blocked.
     */
    @Override
    public int getComparatorOverride(World world, BlockPos key) {
        return Container.getRedstoneSignal(this.getConnectionSide(world, key));
    }

    private boolean isConnectedDown(World world, BlockPos blockPos) {
        // Looks at the block at stepY() and reports whether it is solid.
        return world.getBlockState(blockPos.stepY()).getBlock().isSolid();
    }

    @Override
    public TileEntity createSlot(World world, int n) {
        return new Repeater();
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown unchanged;
     * the RuntimeException return type lets callers write `throw rethrow(x)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable object) throws T {
        throw (T) object;
    }

    private static String stringSite(int site, long callerId) {
        // Cell 0 holds this site once linked. A LinkageError from linking is stored as well, so
        // later calls rethrow it instead of trying again.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(Redirect.bootstrapHandle(), MethodHandles.lookup(), "", Redirect.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which the cast and the argument
            // types supply.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(site, callerId);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches a handle to the static bootstrap method of bootstrapType; a reflective failure
     * is turned into a LinkageError by failure and cached in its place.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage;
        linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(Redirect.class, "", Redirect.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters: lookup, name and requested type, returning a CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        // The shape of every string site: a site number and a key in, the decrypted string out.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodHandle bootstrapStringHandle() {
        Linkage linkage;
        // Cell 2 caches the handle that bootstrap wraps for each new site, with the same failure
        // caching as cell 1.
        linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, MethodHandles.lookup().findStatic(Redirect.class, "", Redirect.bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(2, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapStringType() {
        // Matches bootstrapString: lookup, site, name and the collected call arguments.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String stringSiteOne(int site, long callerId) {
        // Cell 3 gives this label site its own CallSite, so its string stays independent of the
        // other two sites.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(Redirect.bootstrapHandle(), MethodHandles.lookup(), "", Redirect.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(site, callerId);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String stringSiteTwo(int site, long callerId) {
        // Cell 4 is the second label site, linked and cached the same way as cells 0 and 3.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(Redirect.bootstrapHandle(), MethodHandles.lookup(), "", Redirect.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(site, callerId);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    static {
        try {
            // Derives the table key from key with its own mask and splits it into bytes the same
            // way decrypt does.
            long l = key ^ (0x86610ab161abd895L ^ 0x8661185633553aa9L);
            cipherByThread = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[8];
            byArray[0] = (byte) (l >>> 56);
            int n = 1;
            while (n < 8) {
                byArray[n] = (byte) (l << n * 8 >>> 56);
                n++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // Three slots, matching the two cache arrays, so the packed data can hold at most
            // three chunks.
            String[] strings = new String[3];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunkLength = 16;
            // Starting at -1 lets the loop's increment land on 0 for the first chunk. After each
            // chunk, offset points at the char holding the next length, and the increment skips
            // it. Lengths 16 then 8 read chars 0 to 15, take the length at 16, then read 17 to 24.
            int offset = -1;
            // each chunk is preceded by its length, the first one is 16
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                String decoded = Redirect.decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                strings[count++] = decoded;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Both tables are assigned before connection is built, because stringSite reaches
            // decrypt, which reads them.
            encryptedStrings = strings;
            decryptedStrings = new String[3];
            if (assertionsDisabled) {
                throw null;
            }
            connection = EnumProperty.create(Redirect.stringSite(11182, 0xd182bbe7814fcfb0L ^ 0x894cf3ca313f4f37L ^ l),
                    Direction.Plane.HORIZONTAL);
        }
        catch (Throwable undeclared) {
            // Any failure leaves the initializer unchanged; the JVM wraps non-Error throwables in
            // ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }


    /**
     * Holds either a linked value or the LinkageError from trying to link it; the five cells are
     * shared across all threads.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            // Only the first value stored in a cell is kept, and every caller receives that stored
            // value, so threads that race to link all use one result.
            Linkage.cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return (Linkage)cells.get(n);
        }

        /**
         * A stored error is rethrown on each access rather than retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle and accepts its result only if it is a CallSite whose target
         * type equals the requested type in objectArray[2]. Errors pass through, and any other
         * throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            Object object;
            try {
                object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return object;
        }

        /**
         * Requires a bootstrap handle taking at least two parameters with a Lookup first, and
         * casts its result through an identity handle for the class in objectArray[2].
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError and keeps the original cause. A
         * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
         * exception; any unlisted type becomes an IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same erased-cast technique as rethrow, used for failures raised when a linked site is
         * invoked.
         */
        static <T extends Throwable> RuntimeException pass(Throwable object) throws T {
            throw (T) object;
        }

        static {
            // Five cells: 0, 3 and 4 for the string sites, 1 for the bootstrap handle and 2 for
            // the bootstrapString handle.
            cells = new AtomicReferenceArray<>(5);
        }
    }
}
