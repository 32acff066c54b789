/*
 * Defines a block whose only state is a boolean property. When it is placed, or when a neighbour
 * changes while it is unpowered, it searches outward through adjacent water and replaces that
 * water with the default state of Blocks.Config; if anything was replaced, it switches itself to
 * powered and plays a world event. The static block produces the property's name once by
 * DES-decrypting bytes and decoding them with decodeBytes, and every state method reads that
 * field. Metadata 0 and 1 map to unpowered and powered, and a powered block emits particles on
 * random sides that cannot see the sky.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneTorchBlock extends Block {

    /**
     * The static block and each method XOR this seed with a pair of constants. Static initializers
     * run in textual order, and this one is declared above the static block, so it is set before
     * that block reads it.
     */
    private static final long decodeKey = Bootstrap3.create(0x66983873db4c875dL ^ 0x55785a82c9ae5bf3L, 0x66fdf832e9c3cb12L ^ 0x1b6447f1d9b90254L, MethodHandles.lookup().lookupClass()).scale(0x4fc69a97994706bcL ^ 0x4fc6e959b626c034L);
    /**
     * Assigned only in the static block. If that block fails, the class never finishes
     * initializing, so no state method runs with this field unset.
     */
    public static final BooleanProperty powered;
    public static boolean assertionsDisabled;

    static {
        try {
            long threadRandomSeed = decodeKey ^ (0x190b53b299822f08L ^ 0x190b334ede1dff56L);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory sf = SecretKeyFactory.getInstance("DES");
            byte[] dk = new byte[8];
            // Packs the seed into the key big-endian: byte i takes bits 63-8i down to 56-8i, so
            // dk[0] is the seed's top byte and dk[7] its lowest.
            dk[0] = (byte) (threadRandomSeed >>> Long.SIZE - 8);
            for (int i = 1; i < 8; i++) {
                dk[i] = (byte) ((threadRandomSeed << i * 8) >>> Long.SIZE - 8);
                if (assertionsDisabled)
                    throw null;
            }
            // Uses CBC with a fixed 8-byte IV, and decryption strips the PKCS5 padding, so
            // decodeBytes receives only the payload bytes.
            c.init(
                    Cipher.DECRYPT_MODE,
                    sf.generateSecret(new DESKeySpec(dk)), new IvParameterSpec(new byte[8])
            );
            if (assertionsDisabled)
                throw null;

            // Interning gives the property name one canonical String instance.
            String name = decodeBytes(c.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled)
                throw null;
            powered = BooleanProperty.create(name);
        } catch (Throwable t) {
            // rethrow passes the original Throwable on unchanged, checked or not, so any failure
            // here aborts class initialization.
            throw rethrow(t);
        }
    }

    @Override
    public void neighborChanged(World worldIn, BlockPos pos, BlockState state, Block blockIn) {
        // Power is updated before delegating, so every neighbour change on an unpowered block runs
        // the water search first.
        this.updatePower(worldIn, pos, state);
        super.neighborChanged(worldIn, pos, state, blockIn);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        long threadRandomSeed = decodeKey ^ (0xa686b06b7ca308d6L ^ 0xa686bb8d73ca307cL);
        // Powered maps to metadata 1 and unpowered to 0, which is the inverse of getStateFromMeta.
        if ((Boolean) state.getValue(powered)) {
            if (assertionsDisabled)
                throw null;
            return 1;
        }
        return 0;
    }

    @Override
    public void randomDisplayTick(World worldIn, BlockPos pos, BlockState stateIn, Random rand) {
        long threadRandomSeed = decodeKey ^ (0x7d47264f56a245f3L ^ 0x7d47333e7c2df0a6L);
        if ((Boolean) stateIn.getValue(powered)) {
            Direction enumfacing = Direction.random(rand);
            // UP is skipped entirely, as is any side whose adjacent position can see the sky, so
            // each call spawns at most one particle.
            if (enumfacing != Direction.UP && !worldIn.canSeeSky(pos.offsetByDirection(enumfacing))) {
                if (assertionsDisabled)
                    throw null;
                double d0 = pos.getX();
                double d1 = pos.getY();
                double d2 = pos.getZ();
                // For DOWN the particle sits 0.05 below the block's base at a random x and z. For
                // every other side it starts at a random height in [0, 0.8) above the base.
                if (enumfacing == Direction.DOWN) {
                    d1 = d1 - 0.05D;
                    d0 = d0 + rand.nextDouble();
                    d2 = d2 + rand.nextDouble();
                    if (assertionsDisabled)
                        throw null;
                } else {
                    d1 = d1 + rand.nextDouble() * 0.8D;
                    // On the X axis z is random and x sits at the east face (+1.0) or 0.05 inside
                    // the west one; the Z axis mirrors this, with south at +1.0. For EAST from
                    // block (10, 64, 20), the particle lands at x 11.0, y in [64, 64.8) and z in
                    // [20, 21).
                    if (enumfacing.getAxis() == Direction.Axis.X) {
                        d2 = d2 + rand.nextDouble();
                        if (enumfacing != Direction.EAST) {
                            d0 = d0 + 0.05D;
                            if (assertionsDisabled)
                                throw null;
                        } else {
                            d0 = d0 + 1.0D;
                            if (assertionsDisabled)
                                throw null;
                        }
                    } else {
                        d0 = d0 + rand.nextDouble();
                        if (enumfacing != Direction.SOUTH) {
                            d2 = d2 + 0.05D;
                        } else {
                            d2 = d2 + 1.0D;
                            if (assertionsDisabled)
                                throw null;
                        }
                    }
                }
                worldIn.spawnParticle(ParticleType.REDSTONE, d0, d1, d2, 0.0D, 0.0D, 0.0D, new int[0]);
            }
        }
    }

    @Override
    public int getVariantMeta(BlockState state) {
        long threadRandomSeed = decodeKey ^ (0x9dc91c0dba835b7cL ^ 0x9dc94897eb712526L);
        if ((Boolean) state.getValue(powered)) {
            if (assertionsDisabled)
                throw null;
            return 1;
        }
        return 0;
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        long threadRandomSeed = decodeKey ^ (0xdf6ea4858b18dae0L ^ 0xdf6ef30a25ede7e5L);
        final BlockState defaultState = getDefaultState();
        final boolean value;
        // Only the lowest bit counts: meta 3 gives powered and meta 2 gives unpowered.
        if ((meta & 1) == 1) {
            value = true;
            if (assertionsDisabled)
                throw null;
        } else {
            value = false;
        }
        return defaultState.put(powered, value);
    }

    protected RedstoneTorchBlock() {
        super(Material.mutableModifier);
        // The default state is unpowered, which matches metadata 0.
        setDefaultState(
                stateContainer.builder()
                .put(powered, false)
        );
        setCreativeTab(Category4.FIRST);
    }

    @Override
    public void fillItemGroup(Item itemIn, CreativeTab tab, List list) {
        // Adds one stack per metadata value: 0 for the unpowered state and 1 for the powered one,
        // as getStateFromMeta reads them.
        list.add(new ItemStack(itemIn, 1, 0));
        list.add(new ItemStack(itemIn, 1, 1));
    }

    // Turns the decrypted bytes back into characters.
    private static String decodeBytes(final byte[] bytes) {
        // Walks the bytes one lead byte at a time, and each lead produces at most one char, so off
        // never exceeds bytes.length and the array is always large enough.
        int off = 0;
        final char[] encoded = new char[bytes.length];
        for (int i = 0, len = bytes.length; i < len; i++) {
            int c;
            // A byte below 192 is copied as one char. A lead from 192 to 223 joins its low five
            // bits with the low six bits of the next byte, so 0xC3 0xA9 gives (3 << 6) | 41 = 233.
            if ((c = 255 & bytes[i]) < 192) {
                encoded[off++] = (char) c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (c < 224) {
                encoded[off++] = (char) (((char) (c & 31)) << 6 | (char) (bytes[++i] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < len - 2) {
                final char char1 = (char) (((char) (c & 15)) << 12);
                i++;
                final char char2 = (char) (char1 | ((char) (bytes[i] & 63)) << 6);
                i++;
                final char char3 = (char) (char2 | (char) (bytes[i] & 63));
                encoded[off++] = char3;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(encoded, 0, off);
    }

    private boolean searchNeighbors(final World world, final BlockPos pos) {
        long threadRandomSeed = decodeKey ^ (0xd32086cc8ff2dfe4L ^ 0xd320b83b3ec9f48eL);
        // Runs a breadth-first search from pos. Each queued Pair carries a position and its
        // distance, and each neighbour whose material is WATER is replaced with the default state
        // of Blocks.Config and recorded.
        final int flag = Flags.mask();
        final LinkedList<Pair> positions = Lists.newLinkedList();
        final ArrayList<BlockPos> toChange = Lists.newArrayList();
        // The start has distance 0. Neighbours replaced from an entry at distance 6 are not
        // queued, so replacement reaches water up to 7 steps away along water paths.
        positions.add(new Pair(pos, Integer.valueOf(0)));
        int iteration = 0;

        while (!positions.isEmpty()) {
            final Pair pair = positions.poll();
            final BlockPos pos2 = (BlockPos) pair.getFirst();
            final int brake = (Integer) pair.getSecond();
            if (flag != 0) {
                // a set flag stops the search before any block is changed
                if (assertionsDisabled)
                    throw null;
                break;
            }
            Direction[] directions;
            for (int length = (directions = Direction.values()).length, j = 0; j < length; ++j) {
                final Direction facing = directions[j];
                final BlockPos cachedPos = pos2.offsetByDirection(facing);
                final Modifier material = world.getBlockState(cachedPos).getBlock().getMaterial();
                if (assertionsDisabled)
                    throw null;
                if (material == Material.WATER) {
                    // The replacement passes flag 2. Neighbours are notified only after the search
                    // ends, once per recorded position.
                    world.setBlockState(cachedPos, Blocks.Config.getDefaultState(), 2);
                    toChange.add(cachedPos);
                    ++iteration;
                    if (assertionsDisabled)
                        throw null;
                    if (brake < 6) {
                        if (assertionsDisabled)
                            throw null;
                        positions.add(new Pair(cachedPos, Integer.valueOf(brake + 1)));
                        if (assertionsDisabled)
                            throw null;
                    }
                }
            }
            // The cap is checked only after all directions of an entry, so the count can pass 65
            // before the search stops. For example, 63 replaced plus three more in the next entry
            // ends at 66.
            if (iteration > 64) {
                break;
            }
        }
        final Iterator<BlockPos> iterator = toChange.iterator();
        while (iterator.hasNext()) {
            final BlockPos blockPos = iterator.next();
            world.notifyNeighbors(blockPos, Blocks.Config);
        }
        // Returns true when at least one water block was replaced.
        if (iteration <= 0) {
            return false;
        }
        if (assertionsDisabled)
            throw null;
        return true;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property3[] { powered });
    }

    protected void updatePower(final World worldIn, final BlockPos pos, final BlockState state) {
        long threadRandomSeed = decodeKey ^ (0x4b39687333d165e7L ^ 0x4b3974611c7d4e97L);
        // A powered block never searches again. An unpowered one becomes powered only when the
        // search replaced something.
        if ((Boolean) state.getValue(powered) || !searchNeighbors(worldIn, pos)) {
            return;
        }
        if (assertionsDisabled)
            throw null;
        worldIn.setBlockState(pos, state.put(powered, true), 2);
        // Event 2001 is played with the numeric id of Blocks.WATER as its data.
        worldIn.playEvent(2001, pos, Block.getIdFromBlock(Blocks.WATER));
        if (assertionsDisabled)
            throw null;
    }

    @Override
    public void onBlockAdded(World worldIn, BlockPos pos, BlockState state) {
        // Placing runs the same check as a neighbour change, so water that is already adjacent is
        // handled at once.
        this.updatePower(worldIn, pos, state);
    }

    /**
     * The cast to T is erased, so t is thrown as it is without needing a throws clause for checked
     * types. The RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
