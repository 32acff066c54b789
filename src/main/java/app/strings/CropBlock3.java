/*
 * A leaves-style block whose state carries a stage value plus the inherited decay flags. The
 * static initializer builds the `stage` property once, at class load and so before any constructor
 * runs. It derives a DES key from `key44`, decrypts a constant into the property name with
 * `decodeChars`, and lets `MatureStagePredicate` limit the allowed values. Metadata packs the
 * stage into bits 0–1, sets bit 2 when the block is not decayable and sets bit 3 when decay
 * checking is on. Stage also decides the decay drops, decay distance and the two colour lookups.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock3 extends LeavesBlock
{

 private static final long key44 = Bootstrap3.create(0x18f232b6f0948a00L ^ 0xbb90cd833df09dfcL, 0xb55a1b097a62f4cL ^ 0x380f5ed124e3a3e8L, MethodHandles.lookup().lookupClass())
                .scale(0x7166f5eebf7bd406L ^ 0x7166f78cbb857221L);
    /**
     * Shared by every state method below, and assigned only in the static block.
     */
    public static final CustomType stage;

    static
    {
        try
        {
            // The eight bytes of this value, most significant first, become the DES key.
            final long keyValue = CropBlock3.key44 ^ 0x3353103b0044cbcfL ^ 0x33534aba5643e9c7L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes, most significant byte of keyValue first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keyValue >>> 56);
            int index = 1;
            while (index < 8)
            {
                // Shifting left by index*8 and then unsigned right by 56 isolates byte number
                // index; for example, keyValue 0x0102030405060708 gives keyBytes
                // {1,2,3,4,5,6,7,8}.
                keyBytes[index] = (byte)(keyValue << index * 8 >>> 56);
                index++;
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The decrypted bytes are turned into characters by decodeChars and interned before
            // use as the property name.
            final String name = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            // Only the values that MatureStagePredicate accepts become allowed values of the
            // property.
            stage = CustomType.ofFiltered(name, BlockStates.class, new MatureStagePredicate());
        }
        catch (Throwable t)
        {
            // The throw expression is needed only to satisfy definite assignment of stage;
            // rethrowChecked itself throws t, so any failure here aborts class initialisation.
            throw rethrowChecked( t );
        }
    }

    @Override
    protected ItemStack createItemStack(Table state)
    {
        // The item keeps only the stage meta, so the decay flags are not carried into the stack.
        return new ItemStack(Item.getItemFromBlock(this), 1, ((BlockStates)state.getValue(stage)).getMeta());
    }

    @Override
    public BlockStates getLeafType(int meta)
    {
        // The mask keeps bits 0–1, so the result is 0..3 and the modulo changes nothing; meta 13
        // (binary 1101) gives stage 1.
        return BlockStates.fromMeta((meta & 3) % 4);
    }

    /** Decodes the bytes of a decrypted string constant into characters. */
    private static String decodeChars(final byte[] array) {
        // Lead bytes below 192 map straight to one char, 192–223 start a two-byte form, and 224
        // and above start a three-byte form; g counts the chars written, and the array is sized to
        // the byte count because no form yields more chars than bytes.
        int g = 0;
        final char[] array2 = new char[array.length];
        for (int i = 0; i < array.length; ++i) {
            final int n = array[i] & 255;
            if (n < 192) {
                array2[g++] = (char)n;
            }
            else if (n < 224) {
                final char c2 = (char)((n & 31) << 6);
                ++i;
                // The low five bits of the lead byte join the low six bits of the next byte; 0xC3
                // 0xA9 gives (3<<6)|0x29 = 233.
                array2[g++] = (char)(c2 | (char)(array[i] & 63));
            }
            else if (i < array.length - 2) {
                final char c3 = (char)((n & 15) << 12);
                ++i;
                final char c4 = (char)(c3 | (char)(array[i] & 63) << 6);
                ++i;
                array2[g++] = (char)(c4 | (char)(array[i] & 63));
            }
        }
        return new String(array2, 0, g);
    }


    @Override
    public int getLightOpacity(final WorldAccess iblockaccess, final BlockPos pos, final int skyLight) {
        final Table iblockstate = iblockaccess.getInventory(pos);
        // Only a state of this block is read for stage; stages 1 and 2 return colour table values,
        // and every other case defers to the superclass.
        if (iblockstate.getFactory() == this) {
            final BlockStates blockcrops = (BlockStates)iblockstate.getValue(CropBlock3.stage);
            if (blockcrops == BlockStates.STAGE_1) {
                return ColorTable.grayGreen();
            }
            if (blockcrops == BlockStates.STAGE_2) {
                return ColorTable.paleGreen();
            }
        }
        return super.getLightOpacity(iblockaccess, pos, skyLight);
    }

    @Override
    protected void onDecay(final World worldIn, final BlockPos pos, final Table state, final int chance) {
        if (state.getValue(CropBlock3.stage) != BlockStates.STAGE_0) {
            return;
        }
        // Only stage 0 reaches this point; it drops one apple with chance 1 in `chance`, so 20
        // means 1 in 20, and Random.nextInt rejects a chance of zero or less.
        if (worldIn.random.nextInt(chance) != 0) {
            return;
        }
        this.spawnAsEntity(worldIn, pos, new ItemStack(Items.apple, 1, 0));
    }

    public CropBlock3() {
        this.setDefaultState(this.blockState.getBaseState().with(CropBlock3.stage, BlockStates.STAGE_0).with(LeavesBlock.CHECK_DECAY, true).with(LeavesBlock.DECAYABLE, true));
    }

    @Override
    protected int getDecayDistance(final Table state) {
        // Stage 3 uses a fixed distance of 40 in place of the inherited one.
        if (state.getValue(CropBlock3.stage) == BlockStates.STAGE_3) {
            return 40;
        }
        return super.getDecayDistance(state);
    }

    @Override
    public Table getStateFromMeta(int meta)
    {
        // This is the inverse of getMetaFromState: meta 9 gives stage 1, decayable true (bit 2
        // clear) and check-decay true (bit 3 set).
        return this.getDefaultState().with(CropBlock3.stage, this.getLeafType(meta)).with(LeavesBlock.DECAYABLE, (meta & 4) == 0).with(LeavesBlock.CHECK_DECAY, (meta & 8) > 0);
    }

    /**
     * Convert the BlockState into the correct metadata value
     */
    @Override
    public int getMetaFromState2(final Table state) {
        // Returns the stage meta alone, without the two decay flag bits.
        return ((BlockStates)state.getValue(CropBlock3.stage)).getMeta();
    }

    @Override
    public int getMetaFromState(final Table state) {
        // Stage meta 2, not decayable and checking decay gives 2|4|8 = 14; the round trip through
        // getStateFromMeta holds only while a stage meta stays within 0..3.
        int meta = 0;
        meta |= ((BlockStates)state.getValue(CropBlock3.stage)).getMeta();
        if (!(Boolean)state.getValue(LeavesBlock.DECAYABLE)) {
            meta |= 4;
        }
        if ((Boolean)state.getValue(LeavesBlock.CHECK_DECAY)) {
            meta |= 8;
        }
        return meta;
    }

    @Override
    public void onNeighborChange(final World world, final Player player, final BlockPos pos, final Table state, final TileEntity entity) {
            // On the server only, a player holding shears adds the block's stat and receives the
            // block item with its stage meta, and the superclass handler is skipped; anything else
            // falls through to it.
            if (!world.isRemote) {
                ItemStack s = player.getHeldItem();
                if (s != null && s.getItem() == Items.shears) {
                    player.addStat(Registry.blockTable[Block.getIdFromBlock(this)]);
                    this.spawnAsEntity(world, pos, new ItemStack(Item.getItemFromBlock(this), 1, ((BlockStates)state.getValue(CropBlock3.stage)).getMeta()));
                    return;
                }
            }
            super.onNeighborChange(world, player, pos, state, entity);
    }

    @Override
    public int getMetadata(final Table state) {
        // States of another block go straight to the superclass, and stages 1 and 2 reuse the same
        // colour values as getLightOpacity.
        if (state.getFactory() != this) {
            return super.getMetadata(state);
        }
        final BlockStates blockcrops = (BlockStates)state.getValue(CropBlock3.stage);
        if (blockcrops == BlockStates.STAGE_1) {
            return ColorTable.grayGreen();
        }
        if (blockcrops == BlockStates.STAGE_2) {
            return ColorTable.paleGreen();
        }
        return super.getMetadata(state);
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property3[] { CropBlock3.stage, LeavesBlock.CHECK_DECAY, LeavesBlock.DECAYABLE });
    }

    /**
     * Adds one item stack for each stage to the list.
     */
    @Override
    public void getSubBlocks(final Item itemIn, final CreativeTab tab, final List list) {
        // Item meta follows each stage's meta, matching what createItemStack produces.
        list.add(new ItemStack(itemIn, 1, BlockStates.STAGE_0.getMeta()));
        list.add(new ItemStack(itemIn, 1, BlockStates.STAGE_1.getMeta()));
        list.add(new ItemStack(itemIn, 1, BlockStates.STAGE_2.getMeta()));
        list.add(new ItemStack(itemIn, 1, BlockStates.STAGE_3.getMeta()));
    }

/**
 * The unchecked cast to T lets any Throwable, checked or not, escape without a throws clause, and
 * the RuntimeException return type lets callers write it after throw.
 */
private static <T extends Throwable> RuntimeException rethrowChecked(Throwable t) throws T { throw (T) t; }
}
