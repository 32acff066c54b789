/*
 * Defines a crop-like block whose AGE (0 to 3) is stored as metadata and advances by one on about
 * one in ten random ticks until it reaches 3. shouldConnect and isValidNeighbor accept only soul
 * sand below it. The growth tick then passes on to PoweredBlock's tick. Breaking it gives no drop
 * item; dropItems spawns plant item stacks whose number depends on age and fortune, and the
 * pick-block result is the same item. As in DripBlock, AGE is created in the static initializer
 * from a name decrypted with a key derived from stringKey.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GrowingPlantBlock
extends PoweredBlock {
    /**
     * Growth stage; getStateFromMeta and getMetaFromState map it one-to-one to metadata.
     */
    public static final IntegerProperty AGE;
    private static final long stringKey;

    static {
        stringKey = Bootstrap3.create(0xF2CAFC860D57B177L, 0xFAFBAC10D0C561CBL, MethodHandles.lookup().lookupClass()).scale(0xF22EFC73800EL);
        long l = stringKey ^ 0x5A77B033511L;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[8];
            // Same most-significant-first byte split of l into the eight-byte DES key.
            byArray[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(l << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            String string = GrowingPlantBlock.decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            // Bounds 0 and 3 give four stages, matching the cap of 3 checked in tick and
            // dropItems.
            AGE = IntegerProperty.of(string, 0, 3);
        }
        catch (Throwable throwable) {
            throw GrowingPlantBlock.rethrow(throwable);
        }
    }

    private static PayloadException wrapError(PayloadException payloadException) {
        return payloadException;
    }

    // Lead bytes below 0xC0 are copied as single chars, 0xC0-0xDF start two-byte and 0xE0 and up three-byte sequences
    private static String decodeChars(byte[] input) {
        int n = 0;
        int n2 = input.length;
        char[] cArray = new char[n2];
        int n3 = 0;
        n2 = input.length;
        while (n3 < n2) {
            int cChar;
            // Unsigned byte; 0x41, for example, has top nibble 4 and is copied unchanged as 'A'.
            int n4 = cChar = input[n3] & 0xFF;
            switch (n4 >> 4) {
                case 0: 
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: {
                    cArray[n++] = (char)cChar;
                    break;
                }
                case 12: 
                case 13: {
                    cArray[n++] = (char)((char)(cChar & 0x1F) << 6 | (char)(input[++n3] & 0x3F));
                    break;
                }
                case 14: 
                case 15: {
                    if (n3 >= input.length - 2) break;
                    // Example: E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                    cArray[n++] = (char)((char)(cChar & 0xF) << 12 | (char)(input[++n3] & 0x3F) << 6 | (char)(input[++n3] & 0x3F));
                    break;
                }
            }
            ++n3;
        }
        return new String(cArray, 0, n);
    }

    protected GrowingPlantBlock() {
        // New plants start at age 0, with random ticking enabled so tick can advance AGE.
        this.setDefaultState(this.stateContainer.getBaseState().put(AGE, 0));
        this.setTicksRandomly(true);
        float f = 0.5f;
        // With f = 0.5 the box covers the full block in x and z (0 to 1) but only a quarter of its
        // height.
        this.setBounds(0.5f - f, 0.0f, 0.5f - f, 0.5f + f, 0.25f, 0.5f + f);
        this.setCreativeTab((Category4)null);
    }

    @Override
    public Item getDrops(Table state, Random rand, int fortune) {
        // Returns null; the items come from dropItems instead.
        return null;
    }

    @Override
    public void dropItems(World worldIn, BlockPos pos, Table state, float chance, int fortune) {
        long l = stringKey ^ 0x2E659462C3F9L;
        boolean bl = Flags.flowState() != 0;
        boolean bl2 = worldIn.isRemote;
        int n = bl2 ? 1 : 0;
        try {
            if (!bl) {
                if (bl2) {
                    return;
                }
                // On the server with the flag clear, n ends as 1, the drop count for a plant below
                // age 3.
                n = 1;
            }
        }
        catch (PayloadException payloadException) {
            throw GrowingPlantBlock.wrapError(payloadException);
        }
        int n2 = (Integer)state.getValue(AGE);
        if (!bl) {
            // A fully grown plant drops more, raised further by fortune
            if (n2 >= 3) {
                // Example: nextInt(3) returning 1 gives 3; with fortune 2, nextInt(3) adds 0 to 2
                // more, so the most is 6.
                n = 2 + worldIn.random.nextInt(3);
                if (fortune > 0) {
                    n += worldIn.random.nextInt(fortune + 1);
                }
            }
            // n2 held the age and is reused as the loop counter, so it restarts at 0.
            n2 = 0;
        }
        while (n2 < n) {
            // One plant item stack is dropped per pass, so n passes drop n stacks.
            this.dropStack(worldIn, pos, new ItemStack(Items.plantItem));
            ++n2;
            if (bl) {
                break;
            }
        }
    }

    @Override
    public int quantityDropped(Random random) {
        // Returns 0; the item count is computed in dropItems.
        return 0;
    }

    @Override
    public Item getPickBlock(World world, BlockPos pos) {
        return Items.plantItem;
    }

    @Override
    protected boolean isValidNeighbor(Block block2) {
        long l = stringKey ^ 0x37AF2D8A7BF3L;
        try {
            // Only soul sand counts as a valid block to grow on.
            return block2 == Blocks.soulSand;
        }
        catch (PayloadException payloadException) {
            throw GrowingPlantBlock.wrapError(payloadException);
        }
    }

    @Override
    public void tick(World worldIn, BlockPos pos, Table state, Random rand) {
        long l = stringKey ^ 0x3C785680A214L;
        int n = (Integer)state.getValue(AGE);
        // Below age 3, each random tick has a one-in-ten chance to add one stage, written back
        // with flag 2.
        if (n < 3 && rand.nextInt(10) == 0) {
            state = state.put(AGE, n + 1);
            worldIn.setBlockState(pos, state, 2);
        }
        // The parent tick receives the state after any growth.
        super.tick(worldIn, pos, state, rand);
    }

    @Override
    public Table getStateFromMeta(int meta) {
        // Expects meta in 0-3; it is passed to AGE without clamping.
        return this.getDefaultState().put(AGE, meta);
    }

    @Override
    public int getMetaFromState(Table state) {
        return (Integer)state.getValue(AGE);
    }

    @Override
    public boolean shouldConnect(World world, BlockPos pos, Table state) {
        // Takes the block at stepDown, the one below, and judges it with isValidNeighbor.
        Block block2 = world.getBlockState(pos.stepDown()).getFactory();
        return this.isValidNeighbor(block2);
    }

    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, AGE);
    }

    /**
     * Throws any Throwable unchecked through the generic cast; the return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
