/*
 * Leaves-type block with three state properties: stateKey, a BlockStates value limited by
 * StateFilter, plus DECAYABLE and CHECK_DECAY. Its metadata packs the type's metadata minus 4 into
 * the low two bits. Bit 4 is set when CHECK_DECAY is false and bit 8 when DECAYABLE is true.
 * Harvesting with shears on the non-remote side drops the block's own item instead of the usual
 * drops, and decay of a RIPE state can drop an apple. The static initializer decrypts the property
 * name and builds stateKey before any instance can use it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PageStateTracker extends LeavesBlock {
    /**
     * Initialized before the static block below because static initializers run in textual order.
     */
    private static final long decodeKey = Bootstrap3.create(0x814ae468cf992ba1L ^ 0x4f0837bb329e5850L, 0xf0f31f3cc81f2a4eL ^ 0x77035ae37eca812cL, MethodHandles.lookup().lookupClass()).scale(0x6def4aa1585a75eaL ^ 0x6def86f5e16cc4bfL);
    public static final NamedEnums stateKey;
    public static boolean assertionsOff;

    public PageStateTracker() {
        // New blocks start as SPROUT with both decay flags true, which computeFlags encodes as bit
        // 8 set and bit 4 clear.
        this.setDefaultState(this.stateContainer.getBaseState().put(stateKey, BlockStates.SPROUT).put(DECAYABLE, Boolean.TRUE).put(CHECK_DECAY, Boolean.TRUE));
    }

    @Override
    public int getStateValue(BlockState state) {
        // Returns the raw metadata, without the minus-4 offset used by createPageAction and
        // computeFlags.
        return ((BlockStates) state.getValue(stateKey)).getMeta();
    }

    @Override
    public void harvestBlock(final World world, final Player entityPlayer, final BlockPos pos, final BlockState state, final TileEntity tileEntity) {
        // The shears path is taken only when world.isRemote is false; otherwise control goes
        // straight to the parent's harvestBlock.
        if (!world.isRemote) {
            ItemStack heldItem = entityPlayer.getHeldItem();
            boolean hasItem = heldItem != null;
            // Checking for null first keeps an empty hand from calling getItem; an empty hand
            // falls through to the parent's drops.
            if (hasItem && heldItem.getItem() == Items.shears) {
                if (PageStateTracker.assertionsOff) {
                    throw null;
                }
                // Records the stat entry indexed by this block's id. The return below skips super,
                // so only the spawned item is dropped.
                entityPlayer.addStat(Registry.blockTable[Block.getId(this)]);
                this.spawnAsEntity(world, pos, new ItemStack(Item.getItemFromBlock(this), 1, ((BlockStates) state.getValue(PageStateTracker.stateKey)).getMeta() - 4));
                return;
            }
        }
        super.harvestBlock(world, entityPlayer, pos, state, tileEntity);
        if (PageStateTracker.assertionsOff) {
            throw null;
        }
    }

    @Override
    protected void onDecay(final World world, final BlockPos pos, final BlockState state, final int n) {
        // Only RIPE states can drop anything on decay.
        if (state.getValue(PageStateTracker.stateKey) != BlockStates.RIPE) {
            return;
        }
        // The apple drops with chance 1 in n; with n = 20, only a roll of 0 out of 0–19 passes.
        if (world.random.nextInt(n) != 0) {
            return;
        }
        if (PageStateTracker.assertionsOff) {
            throw null;
        }
        this.spawnAsEntity(world, pos, new ItemStack(Items.apple, 1, 0));
        if (PageStateTracker.assertionsOff) {
            throw null;
        }
    }

    @Override
    public int getStateFlags(final World world, final BlockPos pos) {
        final BlockState blockState = world.getBlockState(pos);
        // Uses the flags of whichever block is at pos, via getFactory, not this block. Keeping
        // only the low two bits leaves just the type index.
        return blockState.getFactory().computeFlags(blockState) & 3;
    }

    @Override
    public void addSubtypes(final Item item, final Category4 creativeTabs, final List list) {
        // Damage values 0 and 1 line up with leaf types at metadata 4 and 5 through getLeafType.
        list.add(new ItemStack(item, 1, 0));
        list.add(new ItemStack(item, 1, 1));
    }

    // Decodes the modified UTF-8 bytes produced by the cipher.
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] value = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 0xFF & array[i];
            // Bytes under 0xC0 map directly to one char each, continuation bytes included.
            if (n2 < 0xC0) {
                value[n++] = (char) n2;
                if (PageStateTracker.assertionsOff) {
                    throw null;
                }
            } else if (n2 < 0xE0) {
                // Two-byte sequence: five bits from the lead byte, six from the following byte.
                char c = (char) ((char) (n2 & 0x1F) << 6);
                i++;
                char c2 = (char) (c | (char) (array[i] & 0x3F));
                value[n++] = c2;
                if (PageStateTracker.assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                char c = (char) ((char) (n2 & 0x0F) << 12);
                i++;
                char c2 = (char) (c | (char) (array[i] & 0x3F) << 6);
                i++;
                char c3 = (char) (c2 | (char) (array[i] & 0x3F));
                value[n++] = c3;
            }
            i++;
            if (PageStateTracker.assertionsOff) {
                throw null;
            }
        }
        // Only the first n chars are used, so the string is as long as the number of decoded
        // characters.
        return new String(value, 0, n);
    }

    @Override
    protected StateCombinations createFields() {
        // The property order here defines the state container's combinations; every property read
        // or put elsewhere must appear in it.
        return new StateCombinations(this, new Property3[] { PageStateTracker.stateKey, PageStateTracker.DECAYABLE, PageStateTracker.CHECK_DECAY });
    }

    @Override
    protected ItemStack createPageAction(final BlockState state) {
        return new ItemStack(Item.getItemFromBlock(this), 1, ((BlockStates) state.getValue(PageStateTracker.stateKey)).getMeta() - 4);
    }

    @Override
    public int computeFlags(final BlockState state) {
        // Example: type metadata 5, CHECK_DECAY false and DECAYABLE true give 1 | 4 | 8 = 13.
        int n2 = 0 | ((BlockStates) state.getValue(PageStateTracker.stateKey)).getMeta() - 4;
        if (!(Boolean) state.getValue(PageStateTracker.CHECK_DECAY)) {
            n2 |= 4;
        }
        if ((Boolean) state.getValue(PageStateTracker.DECAYABLE)) {
            n2 |= 8;
        }
        return n2;
    }

    @Override
    public BlockState withStateFlags(final int n) {
        // getLeafType takes the low two bits plus 4, so withStateFlags(13) picks fromMeta(5).
        BlockState state = this.getDefaultState().put(PageStateTracker.stateKey, this.getLeafType(n));
        // A clear bit 4 means decay checking is on, the inverse of the test in computeFlags; 13
        // has bit 4 set, so checkDecay is false.
        final boolean checkDecay = (n & 4) == 0;
        if (checkDecay && PageStateTracker.assertionsOff) {
            throw null;
        }
        state = state.put(PageStateTracker.CHECK_DECAY, Boolean.valueOf(checkDecay));
        // Bit 8 set means decayable; 13 & 8 = 8, so this is true and 13 round-trips to the state
        // it came from.
        final boolean decayable = (n & 8) > 0;
        if (decayable && PageStateTracker.assertionsOff) {
            throw null;
        }
        return state.put(PageStateTracker.DECAYABLE, Boolean.valueOf(decayable));
    }

    @Override
    public BlockStates getLeafType(final int n) {
        return BlockStates.fromMeta((n & 3) + 4);
    }

    /**
     * Rethrows any throwable without wrapping, including checked ones, so the static block needs
     * no throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Derives a DES key from decodeKey and decrypts the name passed to NamedEnums.ofFiltered.
    static {
        try {
            // Key material is decodeKey XOR a fixed mask.
            final long l = decodeKey ^ (0xdc5e4322202e30b3L ^ 0xdc5e7e40155183e1L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte) (l >>> 56);
            int i = 1;
            while (i < 8) {
                // Each pass moves the next byte down from the top, filling the array big-endian.
                array[i] = (byte) (l << i * 8 >>> 56);
                i++;
                if (PageStateTracker.assertionsOff) {
                    throw null;
                }
            }
            // DES in CBC mode with an eight-zero-byte IV; the key factory checks the eight bytes
            // form a valid DES key spec.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            if (PageStateTracker.assertionsOff) {
                throw null;
            }
            // The decrypted bytes go through bytesToString and are interned before being used as
            // the property name.
            final String s = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (PageStateTracker.assertionsOff) {
                throw null;
            }
            // StateFilter decides which BlockStates values the property allows.
            stateKey = NamedEnums.ofFiltered(s, BlockStates.class, new StateFilter());
        } catch (Throwable thrown) {
            // A failure here aborts class initialization, so later uses of PageStateTracker fail
            // too.
            throw sneakyThrow(thrown);
        }
    }
}
