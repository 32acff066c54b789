/*
 * Defines a head-style block whose state is a facing direction plus a boolean flag, backed by an
 * OwnerProfile tile entity that carries a mode and an optional profile. When a head with mode 1 is
 * updated on the server side, above height 2 and not on peaceful difficulty, a lazily built corner
 * pattern is matched around it. A match flags the heads, clears the structure, spawns an
 * OrbitingFireMob, credits nearby players, emits particles and notifies neighbours. Property
 * names, pattern rows and one tag key are stored as DES ciphertext: the static initializer unpacks
 * them into encodedStrings. The decryptCallN helpers then resolve each one through a cached
 * MutableCallSite, which calls decryptString once and afterwards returns the bound constant.
 */
package app.strings;

import com.google.common.base.Predicate;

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

/**
 * Each position of this block gets its own OwnerProfile from createSlot, and the mode stored there
 * drives the drop metadata, the comparator-style signal and the structure check.
 */
public class PaneBlock3 extends PlantBlockBase {

    /**
     * Holds the facing as a Direction. Placement sets it from the placer's facing, and it is
     * stored in the low three metadata bits.
     */
    public static final EnumProperty connection;
    /**
     * Set by creative-player contact and by a completed structure, and stored in metadata bit 8.
     * While it is true, onPlaced skips the item drop.
     */
    public static final BooleanProperty flagged;
    /**
     * Per-class base key, derived through Bootstrap3 from this class's lookup. Each method XORs it
     * with its own constant to get the local key that feeds the decryptCallN arguments.
     */
    private static final long KEY = Bootstrap3.of(0xffa2da4717a6d5f8L ^ 0x347261685bebec07L,
            0x9f7b33763159a5e1L ^ 0x15052fcc9b777188L, MethodHandles.lookup().lookupClass())
            .derive(0xdccc5e8110320c3cL ^ 0xdccc2b2cea9fa07cL);
    /**
     * Every throw null branch in this class is guarded by this flag, so those branches run only
     * while it is true.
     */
    public static boolean assertionsDisabled;
    /**
     * Cache of plaintext strings, with nine slots indexed by the cacheIndex computed in
     * decryptString. A slot stays null until its first lookup.
     */
    private static final String[] decodedStrings;
    /**
     * Nine first-layer-decrypted strings, filled by the static initializer. Each is still DES
     * ciphertext under a per-string key, which decryptString removes.
     */
    private static final String[] encodedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec. Threads
     * therefore never share a Cipher, whose init and doFinal calls carry state.
     */
    private static final Map threadCipherCache;
    /**
     * Used by getCornerPattern as the predicate for head cells. Built once in the static
     * initializer.
     */
    private static final Predicate connectablePredicate;
    /**
     * Built on first use by getWallPattern and then reused for this block instance.
     */
    private PatternMatcher wallPattern;
    /**
     * Built on first use by getCornerPattern and then reused.
     */
    private PatternMatcher cornerPattern;

    static {
        // Any failure here, checked or not, is rethrown by rethrow. The class initialization then
        // fails instead of leaving the static fields unset.
        try {
            long key = KEY ^ (0x7eb366510d45fe60L ^ 0x7eb3120e09129421L);
            threadCipherCache = new HashMap<>((int) ((long) -975520557 ^ -975520546));
            Cipher decryptCipher;
            // cipher and decryptCipher name the same Cipher object. It is initialized once and
            // then used for every chunk.
            Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Evaluates to 2, which is Cipher.DECRYPT_MODE.
            int mode = (int) ((long) 208430835 ^ 208430833);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES takes an 8-byte key. Byte 0 is the top byte of key, shifted right by 56.
            byte[] keyBytes = new byte[(int) ((long) 1365041239 ^ 1365041247)];
            keyBytes[(int) ((long) -1249871753 ^ -1249871753)] = (byte) (int) (key >>> (int) ((long) -504056358 ^ -504056350));
            int keyIndex = (int) ((long) 826738551 ^ 826738550);
            // Fills bytes 1 to 7 by shifting key left by 8·i and then right by 56, giving
            // big-endian order. For example, key 0x0123456789ABCDEF yields 01 23 45 67 89 AB CD
            // EF.
            while (keyIndex < (int) ((long) -2053294908 ^ -2053294900)) {
                keyBytes[keyIndex] = (byte) (int) (key << keyIndex * (int) ((long) 384560202 ^ 384560194)
                        >>> (int) ((long) 841276118 ^ 841276142));
                keyIndex++;
                if (PaneBlock3.assertionsDisabled) {
                    throw null;
                }
            }
            // The IV is a new 8-byte array and is never written. The same IV therefore applies to
            // every chunk decrypted with this cipher.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1126044185 ^ 1126044177)]));
            // Nine slots, which matches the size of decodedStrings and the nine decryptCallN
            // helpers.
            String[] encoded = new String[(int) ((long) -100846095 ^ -100846088)];
            int nextIndex = (int) ((long) -17439038 ^ -17439038);
            String data = "";
            int length = "".length();
            // The first chunk of data has a fixed length of 16 chars. Each later chunk length is
            // read from the char that follows the previous chunk.
            int chunkLength = (int) ((long) 1824725704 ^ 1824725720);
            // Evaluates to -1, so the pre-increment on the next loop pass starts reading at index
            // 0.
            int position = (int) ((long) 75702136 ^ -75702137);
            outer:
            while (true) {
                position++;
                // Each chunk is turned into bytes with ISO-8859-1, so each char maps to exactly
                // one byte of DES ciphertext.
                String chunk = data.substring(position, position + chunkLength);
                // -1 selects the default branch of the switch below, which consumes the first
                // segment of data.
                int pass = (int) ((long) -45239323 ^ 45239322);
                if (PaneBlock3.assertionsDisabled) {
                    throw null;
                }
                do {
                    // Decrypts the chunk, decodes the bytes through decodeBytes and interns the
                    // string. Equal constants then share one instance.
                    String decoded = decodeBytes(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        // Pass 0 handles the second segment. When it runs out of chunks, the
                        // arrays are published and the static properties and predicate are built.
                        case 0:
                            encoded[nextIndex++] = decoded;
                            if ((position += chunkLength) < length) {
                                // Reads the next chunk's length from the char at the current
                                // position. After the break, position++ skips over that length
                                // char.
                                chunkLength = data.charAt(position);
                                if (PaneBlock3.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Published only after every chunk has been stored. decryptString
                            // reads this array and must not run before this point.
                            encodedStrings = encoded;
                            decodedStrings = new String[(int) ((long) -195575564 ^ -195575555)];
                            if (PaneBlock3.assertionsDisabled) {
                                throw null;
                            }
                            // The property name is fetched through decryptCall0, so encodedStrings
                            // has to be assigned before this line.
                            connection = EnumProperty.create(decryptCall0((int) ((long) 1072895486 ^ 1072892242),
                                    0x7567355b2b85a7f0L ^ 0x7c7808757c04c692L ^ key));
                            flagged = BooleanProperty.create(decryptCall1((int) ((long) 902661163 ^ 902684691),
                                    0x1f15ed1c95c8d005L ^ 0x584dece69ef4c9f0L ^ key));
                            // Matches a head block whose tile entity is in mode 1
                            connectablePredicate = new Predicate() {
                                // Guards the throw null branches inside the predicate, in the same
                                // way as the outer class flag.
                                private static boolean assertionsOff;
                                // This anonymous class has its own base key, derived from its own
                                // lookup class. matches XORs it into a local key.
                                private static final long KEY = Bootstrap3.of(0xf64adfa9085c1e50L ^ 0xa1a0148f35544ed5L,
                                        0xf283dd4a14526387L ^ 0xea0c4e4b1623ca89L, MethodHandles.lookup().lookupClass())
                                        .derive(0x664ac5f501604dd9L ^ 0x664aef0ae4da773cL);

                                // Returns its argument unchanged, so throw wrapException(ca)
                                // rethrows the same exception object.
                                private static FlowException wrapException(final FlowException ca) {
                                    return ca;
                                }

                                // Runs three checks in order: block type, tile entity type, then
                                // mode. The first one that fails returns false at once, and true
                                // is returned only after all three pass.
                                public boolean matches(final LazyTable lazyTable) {
                                    final long key = KEY ^ (0xf0508dad423a4f76L ^ 0xf05081f08175c228L);
                                    LazyTable cell;
                                    int result;
                                    try {
                                        blockCheck:
                                        {
                                            cell = lazyTable;
                                            // Rejects any cell whose block factory is not
                                            // Blocks.HEAD. The constant evaluates to 0, so the
                                            // method returns false.
                                            if (cell.getView().getFactory() != Blocks.HEAD) {
                                                result = (int) ((long) 437458697 ^ 437458697);
                                                return result != 0;
                                            }
                                            if (assertionsOff) {
                                                throw null;
                                            }
                                            cell = lazyTable;
                                            if (assertionsOff) {
                                                throw null;
                                            }
                                        }
                                        entityCheck:
                                        {
                                            // Result is 1 only when the cell's table is an
                                            // OwnerProfile. The cast on the following lines relies
                                            // on this check.
                                            result = cell.getTable() instanceof OwnerProfile ? 1 : 0;
                                            if (result == 0) {
                                                result = (int) ((long) 437458697 ^ 437458697);
                                                return result != 0;
                                            }
                                            if (assertionsOff) {
                                                throw null;
                                            }
                                            result = ((OwnerProfile) lazyTable.getTable()).getMode();
                                            if (assertionsOff) {
                                                throw null;
                                            }
                                        }
                                        modeCheck:
                                        {
                                            // The constant evaluates to 1, so any other mode
                                            // returns false.
                                            if (result != (int) ((long) -812037074 ^ -812037073)) {
                                                result = (int) ((long) 437458697 ^ 437458697);
                                                return result != 0;
                                            }
                                            if (assertionsOff) {
                                                throw null;
                                            }
                                            // Evaluates to 1, so the method returns true.
                                            result = (int) ((long) -1728432892 ^ -1728432891);
                                            if (assertionsOff) {
                                                throw null;
                                            }
                                        }
                                    } catch (FlowException ca) {
                                        throw wrapException(ca);
                                    }
                                    if (assertionsOff) {
                                        throw null;
                                    }
                                    return result != 0;
                                }

                                @Override
                                public boolean apply(final Object o) {
                                    // Casts the argument to LazyTable. Any other argument type
                                    // throws ClassCastException.
                                    return this.matches((LazyTable) o);
                                }
                            };
                            // Leaves the decode loop once all nine strings and the static fields
                            // are ready.
                            break outer;
                        default:
                            // Pass -1 stores the decoded string the same way as pass 0. If more
                            // chunks remain, continue outer re-enters the loop at position++ with
                            // pass reset to -1.
                            encoded[nextIndex++] = decoded;
                            if ((position += chunkLength) < length) {
                                chunkLength = data.charAt(position);
                                if (PaneBlock3.assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            data = "";
                            length = "".length();
                            chunkLength = (int) ((long) 1511991983 ^ 1511991951);
                            position = (int) ((long) 1121796057 ^ -1121796058);
                            break;
                    }
                    position++;
                    chunk = data.substring(position, position + chunkLength);
                    pass = (int) ((long) -551545462 ^ -551545462);
                } while (!PaneBlock3.assertionsDisabled);
                throw null;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The default state faces NORTH and is unflagged. The initial bounds are a half-block cube
     * standing centred on the floor, from 0.25 to 0.75 in x and z and from 0 to 0.5 in y.
     */
    protected PaneBlock3() {
        super(Material.FIXTURE);
        this.setDefaultState(this.stateBuilder.getBaseState().put(connection, Direction.NORTH).put(flagged, false));
        this.setBlockBounds(0.25f, 0.0f, 0.25f, 0.75f, 0.5f, 0.75f);
    }

    /**
     * Built on first call, then cached in cornerPattern. The three rows are decrypted, and three
     * symbols are bound to PATTERN_BASE blocks, connectablePredicate and Blocks.Config cells.
     */
    protected PatternMatcher getCornerPattern() {
        final long key = PaneBlock3.KEY ^ (0x6a1c6247592cbcc3L ^ 0x6a1c57e89296e63dL);
        try {
            if (this.cornerPattern == null) {
                // Three rows, filled by decryptCall6, decryptCall7 and decryptCall8.
                String[] rows = new String[(int) ((long) -1046495141 ^ -1046495144)];
                PatternGridBuilder builder = PatternGridBuilder.create();
                rows[(int) ((long) -1806663908 ^ -1806663908)] = decryptCall6((int) ((long) 931480056 ^ 931480347),
                        0xd8631e49c8756ba3L ^ 0xd8f24c36bb8d2434L ^ key);
                rows[(int) ((long) 1338641410 ^ 1338641411)] = decryptCall7((int) ((long) 889947303 ^ 889960157),
                        0x6d06a2cb84a2f5deL ^ 0x6ad2fa2e619f0ad1L ^ key);
                rows[(int) ((long) -1608398579 ^ -1608398577)] = decryptCall8((int) ((long) 611547007 ^ 611536874),
                        0x8d20bca7fba86607L ^ 0x9495021b42e693e4L ^ key);
                this.cornerPattern = builder.addRows(rows)
                        .addPredicate((char) (int) ((long) -843721063 ^ -843721030), LazyTable.filter(MultiPredicate.of(Blocks.PATTERN_BASE)))
                        .addPredicate((char) (int) ((long) -1842131440 ^ -1842131378), PaneBlock3.connectablePredicate)
                        .addPredicate((char) (int) ((long) 1305363217 ^ 1305363311), LazyTable.filter(MultiPredicate.of(Blocks.Config)))
                        .build();
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } catch (FlowException obj) {
            throw wrapException(obj);
        }
        return this.cornerPattern;
    }

    @Override
    public Item getRenderType(final World world, final BlockPos blockPos) {
        return Items.HEAD;
    }

    @Override
    public BoundingBox onPlacedUpdate(final World world, final BlockPos pos, final BlockState newState) {
        // Refreshes the bounds from the current facing before delegating, so super computes the
        // box from the block's current shape.
        this.setBlockBoundsBasedOnState(world, pos);
        return super.onPlacedUpdate(world, pos, newState);
    }

    @Override
    public void setBlockBoundsBasedOnState(final WorldAccess world, final BlockPos pos) {
        final long key = PaneBlock3.KEY ^ (0x39a99e7897baaaacL ^ 0x39a9a3c8a13e9970L);
        try {
            switch ((Direction) world.getInventory(pos).getValue(PaneBlock3.connection)) {
                case NORTH: {
                    this.setBlockBounds(0.25f, 0.25f, 0.5f, 0.75f, 0.75f, 1.0f);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    break;
                }
                case SOUTH: {
                    this.setBlockBounds(0.25f, 0.25f, 0.0f, 0.75f, 0.75f, 0.5f);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    break;
                }
                case WEST: {
                    this.setBlockBounds(0.5f, 0.25f, 0.25f, 1.0f, 0.75f, 0.75f);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    break;
                }
                case EAST: {
                    this.setBlockBounds(0.0f, 0.25f, 0.25f, 0.5f, 0.75f, 0.75f);
                    break;
                }
                default: {
                    this.setBlockBounds(0.25f, 0.0f, 0.25f, 0.75f, 0.5f, 0.75f);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    break;
                }
            }
        } catch (FlowException obj) {
            throw wrapException(obj);
        }
    }

    @Override
    public int getSignalStrength(final World worldIn, final BlockPos pos) {
        final long key = PaneBlock3.KEY ^ (0x3027c44285a226e8L ^ 0x3027f29873767665L);
        final TileEntity tileEntity = worldIn.getEntity(pos);
        int signalStrength;
        try {
            if (tileEntity instanceof OwnerProfile) {
                signalStrength = ((OwnerProfile) tileEntity).getMode();
                if (assertionsDisabled) {
                    throw null;
                }
                return signalStrength;
            }
        } catch (FlowException obj) {
            throw wrapException(obj);
        }
        signalStrength = super.getSignalStrength(worldIn, pos);
        return signalStrength;
    }

    @Override
    public Item getItemDropped(final BlockState state, final Random rand, final int fortune) {
        return Items.HEAD;
    }

    @Override
    public void onFallenUpon(final World worldIn, final BlockPos pos, final BlockState state, final float fallDistance, final int jumpBoost) {
    }

    @Override
    public BlockState getStateForPlacement(final World worldIn, final BlockPos pos, final Direction facing, final float hitX, final float hitY, final float hitZ, final int meta, final LivingEntity placer) {
        return this.getDefaultState().put(PaneBlock3.connection, placer.getFacing()).put(PaneBlock3.flagged, false);
    }

    /**
     * Returns true only when all of these hold: the stack's metadata is 1, y is at least 2, the
     * difficulty is not peaceful, the world is not remote, and the wall pattern matches at pos.
     * The cheap checks come first, so the pattern match runs last.
     */
    public boolean canBeConnectedTo(final World world, final BlockPos pos, final ItemStack facing) {
        final long key = PaneBlock3.KEY ^ (0xa2d7f5a53e2dffbfL ^ 0xa2d7d307195533bbL);
        int result;
        try {
            if (facing.getMeta() != (int) ((long) -1664278836 ^ -1664278835)) {
                // Evaluates to 0, so the method returns false. The same holds at each early exit
                // below.
                result = (int) ((long) 11061486 ^ 11061486);
                return result != 0;
            }
            if (pos.getY() < (int) ((long) -1271559783 ^ -1271559781)) {
                result = (int) ((long) 11061486 ^ 11061486);
                return result != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (world.getDifficulty() == Difficulty.PEACEFUL) {
                result = (int) ((long) 11061486 ^ 11061486);
                return result != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (world.isRemote) {
                result = (int) ((long) 11061486 ^ 11061486);
                return result != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (this.getWallPattern().match(world, pos) != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Evaluates to 1. Returning true means the wall pattern, which has no head cells,
                // is already in place around pos.
                result = (int) ((long) -2124516221 ^ -2124516222);
                if (assertionsDisabled) {
                    throw null;
                }
                return result != 0;
            }
        } catch (FlowException obj) {
            throw wrapException(obj);
        }
        result = (int) ((long) 1782930615 ^ 1782930615);
        if (assertionsDisabled) {
            throw null;
        }
        return result != 0;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property3[]{PaneBlock3.connection, PaneBlock3.flagged});
    }

    @Override
    public void onPlaced(final World world, final BlockPos pos, final BlockState state) {
        final long key = PaneBlock3.KEY ^ (0x8d29b54d49916071L ^ 0x8d29b86b6a2d77a6L);
        dropping:
        {
            try {
                if (world.isRemote) {
                    return;
                }
                // A flagged block skips the drop but still reaches super.onPlaced, because break
                // leaves only the labelled block.
                if ((Boolean) state.getValue(PaneBlock3.flagged)) {
                    break dropping;
                }
            } catch (FlowException obj) {
                throw wrapException(obj);
            }
            if (assertionsDisabled) {
                throw null;
            }
            final TileEntity tileEntity = world.getEntity(pos);
            if (tileEntity instanceof OwnerProfile) {
                final OwnerProfile board = (OwnerProfile) tileEntity;
                // Count 1, with metadata taken from getSignalStrength, which is the tile entity's
                // mode when one is present.
                final ItemStack itemStack = new ItemStack(Items.HEAD, (int) ((long) 34585974 ^ 34585975), this.getSignalStrength(world, pos));
                // Only mode 3 with a non-null profile copies the profile into the stack. The
                // profile is written into a new compound stored under a decrypted tag key.
                if (board.getMode() == (int) ((long) 1355479903 ^ 1355479900) && board.getProfile() != null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    itemStack.setTag(new CompoundTag());
                    final CompoundTag compressedCompound = new CompoundTag();
                    ProfileUtil.writeProfile(compressedCompound, board.getProfile());
                    itemStack.getTag().put(decryptCall2((int) ((long) 1623486272 ^ 1623466590),
                            0x7c7db64a380470fdL ^ 0x632f54982db3bdbaL ^ key), compressedCompound);
                }
                dropStack(world, pos, itemStack);
            }
        }
        super.onPlaced(world, pos, state);
    }

    @Override
    public void onEntityCollided(final World worldIn, final BlockPos pos, BlockState state, final Player entityIn) {
        final long key = PaneBlock3.KEY ^ (0x2aa4d7b8ce02514aL ^ 0x2aa4f7d4ac36a314L);
        if (entityIn.abilities.creative) {
            state = state.put(PaneBlock3.flagged, true);
            worldIn.setBlockState(pos, state, (int) ((long) -1055350991 ^ -1055350987));
        }
        super.onEntityCollided(worldIn, pos, state, entityIn);
    }

    public void placeTileEntity(final World world, final BlockPos pos, final OwnerProfile te) {
        // Placing a tile entity runs the same structure check as an update.
        this.onTileEntityUpdate(world, pos, te);
    }

    /**
     * Exits early unless the mode is 1, y is at least 2, the difficulty is not peaceful and the
     * world is not remote. The variables value and limit are reused: first for the mode against 1,
     * then for y against 2.
     */
    public void onTileEntityUpdate(final World worldIn, final BlockPos pos, final OwnerProfile te) {
        final long key = PaneBlock3.KEY ^ (0x46064a3eb4260405L ^ 0x46062012d64d7e1dL);
        int value;
        int limit;
        modeCheck:
        {
            try {
                value = te.getMode();
                limit = (int) ((long) -1768004400 ^ -1768004399);
                if (value != limit) {
                    return;
                }
            } catch (FlowException obj) {
                throw wrapException(obj);
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                value = pos.getY();
                limit = (int) ((long) -791388823 ^ -791388821);
            } catch (FlowException obj) {
                throw wrapException(obj);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        try {
            if (value < limit) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (worldIn.getDifficulty() == Difficulty.PEACEFUL) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        } catch (FlowException obj) {
            throw wrapException(obj);
        }
        if (!worldIn.isRemote) {
            final PatternMatcher cornerPattern = this.getCornerPattern();
            final Match match = cornerPattern.match(worldIn, pos);
            // A null match leaves the world unchanged.
            if (match != null) {
                int i = (int) ((long) -105813237 ^ -105813237);
                while (true) {
                    // Flags the three cells (0,0,0), (1,0,0) and (2,0,0) first. When they are
                    // replaced in the next loop, onPlaced sees the flag and drops nothing.
                    if (i < (int) ((long) -755734368 ^ -755734365)) {
                        LazyTable cell = match.sample(i, (int) ((long) -1316245391 ^ -1316245391),
                                (int) ((long) -1612593011 ^ -1612593011));
                        worldIn.setBlockState(cell.getKey(), cell.getView().put(PaneBlock3.flagged, true),
                                (int) ((long) -882891937 ^ -882891939));
                        i++;
                        continue;
                    }
                    i = (int) ((long) 445237265 ^ 445237265);
                    break;
                }
                // Replaces every cell of the depth-by-height slice at index 0 with the default
                // state of Blocks.Config. i was reset to 0 just above.
                while (i < cornerPattern.getDepth()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    for (int i2 = (int) ((long) 1310154552 ^ 1310154552); i2 < cornerPattern.getHeight(); i2++) {
                        LazyTable cell = match.sample(i, i2, (int) ((long) -679718150 ^ -679718150));
                        worldIn.setBlockState(cell.getKey(), Blocks.Config.getDefaultState(),
                                (int) ((long) -1865924578 ^ -1865924580));
                    }
                    i++;
                }
                // Particles are centred on cell (1,0,0). The position is read before any spawning,
                // and uses the match grid rather than the current blocks.
                final BlockPos particleBase = match.sample((int) ((long) 1639532326 ^ 1639532327),
                        (int) ((long) 629417489 ^ 629417489), (int) ((long) 77447995 ^ 77447995)).getKey();
                final OrbitingFireMob entityIllagerWizard = new OrbitingFireMob(worldIn);
                // The mob is placed at cell (1,2,0), offset by 0.5 in x and z and by 0.55 in y.
                // For a cell at (10,64,-3), that gives (10.5, 64.55, -2.5).
                final BlockPos key2 = match.sample((int) ((long) 851987962 ^ 851987963),
                        (int) ((long) 1945497025 ^ 1945497027), (int) ((long) 1055480677 ^ 1055480677)).getKey();
                final double n = key2.getX() + 0.5;
                final double n2 = key2.getY() + 0.55;
                final double n3 = key2.getZ() + 0.5;
                float yaw;
                // The yaw is 0 when the first matched cell's axis is X and 90 otherwise. The body
                // yaw below uses the same rule.
                if (match.getFirst().getShape() == Direction.Axis.X) {
                    yaw = 0.0f;
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    yaw = 90.0f;
                }
                entityIllagerWizard.setPositionAndRotation(n, n2, n3, yaw, 0.0f);
                float renderYawOffset;
                if (match.getFirst().getShape() == Direction.Axis.X) {
                    renderYawOffset = 0.0f;
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    renderYawOffset = 90.0f;
                }
                entityIllagerWizard.bodyYaw = renderYawOffset;
                entityIllagerWizard.restoreTarget();
                // Every player inside the mob's box, expanded by 50 along each axis, gets the stat
                // before the mob is spawned.
                final Iterator iterator = worldIn.getEntitiesOfType(Player.class, entityIllagerWizard.getBoundingBox().expand(50.0, 50.0, 50.0)).iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        final Player player = (Player) iterator.next();
                        player.addStat(Achievements.spawnWither);
                        continue;
                    }
                    worldIn.spawnEntity(entityIllagerWizard);
                    break;
                }
                int j = (int) ((long) -326094621 ^ -326094621);
                while (true) {
                    // Emits 120 SPAWN_PUFF particles. Each one gets a random offset in [0,1) in x
                    // and z, and y from base − 2 up to base − 2 + 3.9.
                    if (j < (int) ((long) -1305744183 ^ -1305744207)) {
                        worldIn.spawnParticle(ParticleType.SPAWN_PUFF, particleBase.getX() + worldIn.random.nextDouble(),
                                particleBase.getY() - (int) ((long) 759620512 ^ 759620514) + worldIn.random.nextDouble() * 3.9,
                                particleBase.getZ() + worldIn.random.nextDouble(), 0.0, 0.0, 0.0,
                                new int[(int) ((long) 1854653557 ^ 1854653557)]);
                        j++;
                        continue;
                    }
                    j = (int) ((long) -1212375879 ^ -1212375879);
                    break;
                }
                // Notifies neighbours over the whole cleared slice only after every cell was
                // replaced. Each notification therefore sees the final layout.
                while (j < cornerPattern.getDepth()) {
                    int i3 = (int) ((long) -1232451485 ^ -1232451485);
                    while (true) {
                        if (i3 < cornerPattern.getHeight()) {
                            LazyTable cell = match.sample(j, i3, (int) ((long) 60106850 ^ 60106850));
                            worldIn.notifyNeighbors(cell.getKey(), Blocks.Config);
                            i3++;
                            continue;
                        }
                        j++;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public BlockState getStateFromMeta(final int meta) {
        final long key = PaneBlock3.KEY ^ (0x496589df7b09758fL ^ 0x4965d4fde143fcb9L);
        BlockState state;
        BooleanProperty property;
        int flag;
        try {
            state = this.getDefaultState().put(PaneBlock3.connection, Direction.byIndex(meta & (int) ((long) 1754791356 ^ 1754791355)));
            property = PaneBlock3.flagged;
            if ((meta & (int) ((long) -180384879 ^ -180384871)) > 0) {
                flag = (int) ((long) -1864086112 ^ -1864086111);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                flag = (int) ((long) 2011739095 ^ 2011739095);
            }
        } catch (FlowException obj) {
            throw wrapException(obj);
        }
        return state.put(property, Boolean.valueOf(flag != 0));
    }

    @Override
    public int getMetaFromState(final BlockState state) {
        final long key = PaneBlock3.KEY ^ (0xe8759532a87f8f6bL ^ 0xe875947993a903f2L);
        // Produces the inverse of getStateFromMeta: the direction index goes in the low bits, and
        // 8 is added when flagged. With a direction index of at most 5, the result fits in 0 to
        // 15.
        int n = (int) ((long) 255494402 ^ 255494402) | ((Direction) state.getValue(PaneBlock3.connection)).getIndex();
        if ((Boolean) state.getValue(PaneBlock3.flagged)) {
            n |= (int) ((long) -1466707010 ^ -1466707018);
        }
        return n;
    }

    @Override
    public TileEntity createSlot(final World world, final int meta) {
        return new OwnerProfile();
    }

    /**
     * Three rows, decrypted by decryptCall3 to decryptCall5. Only two symbols are bound,
     * PATTERN_BASE and Blocks.Config, so this pattern matches the structure without checking any
     * heads.
     */
    protected PatternMatcher getWallPattern() {
        final long key = PaneBlock3.KEY ^ (0x44aa716c453133c1L ^ 0x44aa369e956667c3L);
        try {
            if (this.wallPattern == null) {
                PatternGridBuilder builder = PatternGridBuilder.create();
                String[] rows = new String[(int) ((long) -839693611 ^ -839693610)];
                rows[(int) ((long) -54473999 ^ -54473999)] = decryptCall3((int) ((long) 725455703 ^ 725455853),
                        0xc5986e7f4f61f827L ^ 0xde6624bfd853bb16L ^ key);
                rows[(int) ((long) 703271458 ^ 703271459)] = decryptCall4((int) ((long) -609267557 ^ -609265745),
                        0x5fb855a6854c153aL ^ 0x75c78baf181ed18dL ^ key);
                rows[(int) ((long) -875843804 ^ -875843802)] = decryptCall5((int) ((long) -2134306232 ^ -2134285356),
                        0x9c5b5d9c30d4b6a3L ^ 0xa82f2ab1251c04b0L ^ key);
                this.wallPattern = builder.addRows(rows)
                        .addPredicate((char) (int) ((long) 2089656824 ^ 2089656795), LazyTable.filter(MultiPredicate.of(Blocks.PATTERN_BASE)))
                        .addPredicate((char) (int) ((long) 1776514090 ^ 1776514132), LazyTable.filter(MultiPredicate.of(Blocks.Config)))
                        .build();
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } catch (FlowException obj) {
            throw wrapException(obj);
        }
        return this.wallPattern;
    }

    @Override
    public boolean isOpaqueCube() {
        // Evaluates to false, so the block is not treated as an opaque cube.
        return (int) ((long) 26348750 ^ 26348750) != 0;
    }

    @Override
    public boolean isFullCube() {
        // Evaluates to false, so the block is not a full cube either.
        return (int) ((long) 371021420 ^ 371021420) != 0;
    }

    /**
     * Decodes UTF-8-style bytes into chars and returns only the i chars actually written.
     */
    private static String decodeBytes(final byte[] array) {
        int i = (int) ((long) 899993332 ^ 899993332);
        final int length;
        final char[] value = new char[length = array.length];
        int j = (int) ((long) -697830361 ^ -697830361);
        while (j < length) {
            int n;
            // The lead byte is masked with 255. Values below 192 are copied as one char. Values
            // below 224 start a two-byte sequence, and higher values start a three-byte sequence.
            if ((n = (int) ((long) 282689432 ^ 282689383) & array[j]) < (int) ((long) 1562496887 ^ 1562496951)) {
                value[i++] = (char) n;
                if (PaneBlock3.assertionsDisabled) {
                    throw null;
                }
            } else if (n < (int) ((long) 902796998 ^ 902796838)) {
                // Two-byte form, computed as (lead & 31) << 6 | (next & 63). For example, C3 A9
                // gives 0xC0 | 0x29 = 0xE9.
                char high = (char) ((char) (n & (int) ((long) -493810210 ^ -493810239))
                        << (int) ((long) 670877648 ^ 670877654));
                j++;
                char combined = (char) (high | (char) (array[j] & (int) ((long) 965910424 ^ 965910439)));
                value[i++] = combined;
                if (PaneBlock3.assertionsDisabled) {
                    throw null;
                }
            } else if (j < length - (int) ((long) -644426747 ^ -644426745)) {
                char high = (char) ((char) (n & (int) ((long) -204332136 ^ -204332137))
                        << (int) ((long) 83215188 ^ 83215192));
                j++;
                char middle = (char) (high | (char) (array[j] & (int) ((long) 1025485235 ^ 1025485196))
                        << (int) ((long) -1890813418 ^ -1890813424));
                j++;
                char combined = (char) (middle | (char) (array[j] & (int) ((long) 629337427 ^ 629337452)));
                value[i++] = combined;
            }
            j++;
            if (PaneBlock3.assertionsDisabled) {
                throw null;
            }
        }
        return new String(value, (int) ((long) -1899745951 ^ -1899745951), i);
    }

    private static MethodType bootstrapCallSiteType() {
        // This signature matches bootstrapCallSite: (Lookup, String, MethodType) returning
        // CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Resolves the call-site bootstrap handle once into cell 1. A lookup failure is stored as a
     * LinkageError, and get() rethrows that same error on every later call.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PaneBlock3.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        // This signature matches bootstrapConstant: (Lookup, MutableCallSite, String, Object[])
        // returning Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Resolves the constant bootstrap handle once into cell 3, caching failures the same way as
     * cell 1.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, MethodHandles.lookup().findStatic(PaneBlock3.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(3, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType decryptCallType() {
        // (int, long) returning String, the type of every decryptCallN call site and of
        // decryptString.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Computes the slot as idx XOR (key & 0x7FFF) XOR a fixed constant. The slot's ciphertext is
     * decrypted on first use and the plaintext is cached in decodedStrings. Later calls for the
     * same slot return the cached string without decrypting.
     */
    private static String decryptString(int idx, long key) {
        try {
            int cacheIndex = idx ^ (int) (key & (0x7aa809405f6c5979L ^ 0x7aa809405f6c2686L))
                    ^ (int) ((long) 2068474819 ^ 2068455676);
            if (PaneBlock3.decodedStrings[cacheIndex] == null) {
                Object[] ciphers;
                cached:
                {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        // Looks up the cipher objects for the current thread by its id, creating
                        // and storing them on that thread's first call.
                        ciphers = (Object[]) threadCipherCache.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }
                        ciphers = new Object[(int) ((long) -1581294389 ^ -1581294392)];
                        ciphers[(int) ((long) -1909277836 ^ -1909277836)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) ((long) 1898347789 ^ 1898347788)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) ((long) -411264554 ^ -411264556)] = new IvParameterSpec(new byte[(int) ((long) 436357591 ^ 436357599)]);
                        threadCipherCache.put(threadId, ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Builds the DES key from the caller's key in big-endian order, as the static
                // initializer does. Each string is therefore decrypted with a key derived from its
                // caller's arguments.
                byte[] keyBytes = new byte[(int) ((long) -924091482 ^ -924091474)];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << (i * 8) >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 884691259 ^ 884691258)]).generateSecret(keySpec);

                ((Cipher) ciphers[(int) ((long) 1343472404 ^ 1343472404)]).init((int) ((long) 2089199377 ^ 2089199379), secretKey, (IvParameterSpec) ciphers[(int) ((long) 562729672 ^ 562729674)]);

                byte[] encryptedBytes = encodedStrings[cacheIndex].getBytes("ISO-8859-1");
                byte[] decryptedBytes = ((Cipher) ciphers[(int) ((long) 1501320614 ^ 1501320614)]).doFinal(encryptedBytes);
                decodedStrings[cacheIndex] = decodeBytes(decryptedBytes);
            }
            return decodedStrings[cacheIndex];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns its argument unchanged, so throw wrapException(obj) rethrows the original exception.
     */
    private static FlowException wrapException(final FlowException ca) {
        return ca;
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's arguments into an Object[].
     * It then calls bootstrapConstant with lookup, the site and the name already bound as its
     * first three arguments.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // explicitCastArguments adapts the collector, which returns Object, to the exact (int,
            // long) returning String type. Without it, invokeExact in decryptCallN would throw
            // WrongMethodTypeException.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount()), (int) ((long) -1816250325 ^ -1816250325), new Object[]{lookup, mutableCallSite, s}), methodType));
        } catch (Exception ex) {
            throw new RuntimeException("".concat("").concat(String.valueOf(s)).concat("").concat(methodType.toString()), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        final CallSite callSite = mutableCallSite;
        return callSite;
    }

    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] array) {
        // array[0] is the int index and array[1] is the long key, in the order the decryptCallN
        // helpers pass them.
        final Object result = decryptString((int) array[(int) ((long) -1585041104 ^ -1585041104)], (long) array[1]);
        // Rebinds the site to a constant handle that ignores its (int, long) arguments. Later
        // calls then return this string without decrypting. That is correct because each
        // decryptCallN has its own site and is called from one place with fixed arguments.
        site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, result), (int) ((long) 469792771 ^ 469792771), new Class[]{Integer.TYPE, Long.TYPE}));
        return result;
    }

    /**
     * Throws t through an erased generic cast, so checked exceptions pass without a throws clause.
     * The method never returns, and the RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links a call site into cell 0 on first use. Cells 1 and 3 hold the bootstrap handles, and
     * the other decryptCallN helpers use cells 2 and 4 to 10. After linking, the call goes through
     * invokeExact with the exact (int, long) types.
     */
    private static String decryptCall0(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            // Errors thrown by the target, including a stored LinkageError, leave unchanged
            // through pass.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking and invocation as decryptCall0, using cell 2. It supplies the name of the
     * flagged property.
     */
    private static String decryptCall1(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptCall0, using cell 4. It supplies the tag key that onPlaced writes the profile
     * under.
     */
    private static String decryptCall2(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptCall0, using cell 10. It supplies the third row of the corner pattern.
     */
    private static String decryptCall8(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptCall0, using cell 5. It supplies the first row of the wall pattern.
     */
    private static String decryptCall3(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptCall0, using cell 6. It supplies the second row of the wall pattern.
     */
    private static String decryptCall4(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptCall0, using cell 7. It supplies the third row of the wall pattern.
     */
    private static String decryptCall5(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptCall0, using cell 8. It supplies the first row of the corner pattern.
     */
    private static String decryptCall6(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptCall0, using cell 9. It supplies the second row of the corner pattern.
     */
    private static String decryptCall7(final int n, final long n2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * A write-once slot that holds either a linked object or the LinkageError from linking it,
     * shared through eleven atomic cells.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever entry was stored first. When two threads race, both get
         * the winner back and the loser's entry is discarded.
         */
        static CallSiteCache keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link keeps failing in the same way
         * instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type). The result must be a CallSite
         * whose target type equals array[2]. Errors propagate as they are, and other throwables
         * become BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two parameters with a Lookup first. The bootstrap result is passed
         * through identity for the class in array[2], which checks it against that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. If the cause is already a
         * LinkageError, it is returned as it is. Otherwise access, method and field failures get
         * their own error types, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The new error keeps the original cause when there is one, and otherwise the
            // reflective exception itself.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow. It never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
