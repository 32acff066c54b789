/*
 * Defines a block whose COVERED flag is recomputed from the block above it and is never stored in
 * metadata. On random ticks, and only on the server, it turns back into plain dirt when it is dark
 * under an opaque block. In bright enough light it instead converts up to four random nearby plain
 * dirt blocks into itself. Its drops are whatever plain dirt would drop. The static initializer
 * must finish first, because it creates COVERED from a name decrypted with a key derived from
 * stringKey.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DripBlock
extends Block {
    /**
     * Boolean state property created in the static initializer; any exception there propagates out
     * of class initialization through rethrow.
     */
    public static final BooleanProperty COVERED;
    /**
     * Per-class long obtained from Bootstrap3 at class load and XORed with fixed constants to form
     * keys.
     */
    private static final long stringKey;

    static {
        stringKey = Bootstrap3.create(0xC56435C1690426ECL, 0x7E68E04021E87642L, MethodHandles.lookup().lookupClass()).scale(0x85898D920DA5L);
        long l4 = stringKey ^ 0x457E8048562BL;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l4 >>> 56);
            // The key bytes are l4 split most significant first: for i = 1, shifting left 8 drops
            // the top byte and >>> 56 leaves the second one.
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(l4 << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // ISO-8859-1 maps each char of the ciphertext literal to exactly one byte; the
            // decrypted bytes become chars through decodeChars and are interned before naming the
            // property.
            String string = DripBlock.decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            COVERED = BooleanProperty.create(string);
        }
        catch (Throwable throwable) {
            throw DripBlock.rethrow(throwable);
        }
    }

    /**
     * New blocks start uncovered, with random ticking enabled so tick is called.
     */
    protected DripBlock() {
        super(Material.basicModifier);
        this.setDefaultState(this.stateContainer.getBaseState().put(COVERED, Boolean.valueOf(false)));
        this.setTicksRandomly(true);
        this.setCreativeTab(Category4.FIRST);
    }

    @Override
    protected StateCombinations createBlockState() {
        // COVERED is the only property, so there are exactly two states.
        return new StateCombinations(this, COVERED);
    }

    @Override
    public Item getDrops(Table state, Random rand, int fortune) {
        // Delegates to plain dirt's drop logic with the same random source and fortune.
        return Blocks.DIRT.getDrops(Blocks.DIRT.getDefaultState().put(ModalBlock.modeProperty, StateMode.PLAIN), rand, fortune);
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
            // The & 0xFF gives 0-255, so n4 >> 4 selects the case from the top nibble; 0xC3, for
            // example, goes to case 12.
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
                    // Example: 0xC3 0xA9 gives ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 0xC0 | 0x29
                    // = 0xE9.
                    cArray[n++] = (char)((char)(cChar & 0x1F) << 6 | (char)(input[++n3] & 0x3F));
                    break;
                }
                case 14: 
                case 15: {
                    // A three-byte lead with fewer than two bytes after it emits nothing.
                    if (n3 >= input.length - 2) break;
                    cArray[n++] = (char)((char)(cChar & 0xF) << 12 | (char)(input[++n3] & 0x3F) << 6 | (char)(input[++n3] & 0x3F));
                    break;
                }
            }
            ++n3;
        }
        // cArray was sized to the byte count, an upper bound because each char consumes at least
        // one byte; only the first n entries are used.
        return new String(cArray, 0, n);
    }

    /**
     * The cast to the inferred T lets a checked Throwable be thrown without a throws clause; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public void randomDisplayTick(World worldIn, BlockPos pos, Table state, Random rand) {
        long l = stringKey ^ 0x3DBB47405C7FL;
        super.randomDisplayTick(worldIn, pos, state, rand);
        // About one call in ten spawns an aura particle at a random x and z within the block, at y
        // + 1.1, with zero velocity.
        if (rand.nextInt(10) == 0) {
            worldIn.spawnParticle(ParticleType.blockAura, (double)((float)pos.getX() + rand.nextFloat()), (double)((float)pos.getY() + 1.1f), (double)((float)pos.getZ() + rand.nextFloat()), 0.0, 0.0, 0.0, new int[0]);
        }
    }

    @Override
    public Table updateStateFromNeighbor(Table table, WorldAccess iBlockAccess, BlockPos blockPos) {
        long l = stringKey ^ 0x78518494C591L;
        // Reads the block at stepY, treated as the one above; COVERED is true only for snow or the
        // second cover block.
        Block above = iBlockAccess.getInventory(blockPos.stepY()).getFactory();
        return table.put(COVERED, above == Blocks.SNOW || above == Blocks.secondCoverBlock);
    }

    private static PayloadException wrapError(PayloadException payloadException) {
        return payloadException;
    }

    @Override
    public void tick(World worldIn, BlockPos pos, Table state, Random rand) {
        long l = stringKey ^ 0x236B94A45706L;
        // A nonzero Flags.flowState() or a client world ends the tick, so the changes below only
        // run on the server with the flag clear.
        boolean bl = Flags.flowState() != 0;
        boolean remote = worldIn.isRemote;
        if (bl) {
            return;
        }
        if (remote) {
            return;
        }
        int light = worldIn.getLight(pos.stepY());
        if (light < 4) {
            // A dark spot under an opaque block turns back into the base block
            Block above = worldIn.getBlockState(pos.stepY()).getFactory();
            // Opacity above 2 counts as opaque; spread targets below use the same threshold.
            if (above.getLightOpacity() > 2) {
                worldIn.setBlockState(pos, Blocks.DIRT.getDefaultState().put(ModalBlock.modeProperty, StateMode.PLAIN));
                return;
            }
        }
        light = worldIn.getLight(pos.stepY());
        // Spreading needs light of at least 9; a dark spot under a non-opaque block still has
        // light below 4 and stops here.
        if (light < 9) {
            return;
        }
        // Spread onto nearby base blocks that are lit and not covered
        for (int i = 0; i < 4; ++i) {
            // Offsets span -1..1 on x and z and -3..1 on y, so targets range from three below to
            // one above this block.
            BlockPos target = pos.add(rand.nextInt(3) - 1, rand.nextInt(5) - 3, rand.nextInt(3) - 1);
            Table targetState = worldIn.getBlockState(target);
            Block above = worldIn.getBlockState(target.stepY()).getFactory();
            if (targetState.getFactory() == Blocks.DIRT && targetState.getValue(ModalBlock.modeProperty) == StateMode.PLAIN && worldIn.getLight(target.stepY()) >= 4 && above.getLightOpacity() <= 2) {
                worldIn.setBlockState(target, this.getDefaultState());
            }
        }
    }

    @Override
    public int getMetaFromState(Table state) {
        // Always 0, since COVERED is rebuilt from the neighbor in updateStateFromNeighbor.
        return 0;
    }

}
