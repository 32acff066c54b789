/*
 * A block whose state pairs a CropStage type with a stage of 0 or 1, packed together into a 4-bit
 * metadata value. Random ticks, updateTick and grow all call tryGenerate. On the first call
 * tryGenerate sets the stage to 1, and on a later call it runs generateStructure.
 * generateStructure picks a generator for the type, and for three types it first looks for a 2x2
 * group of matching blocks. It then clears those blocks and calls generate, putting the blocks
 * back if that returns false. TYPE and STAGE are built in the static initializer from decrypted
 * names, so every state operation depends on that block having succeeded.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

// Sapling-like block with a type and a growth stage; on its second growth step it is replaced by a tree from the generator matching its type
public class SmallRuin extends Block implements RandomTickListener {

    /**
     * Assigned only in the static initializer, which names both properties from the decrypted
     * strings.
     */
    public static final CustomType TYPE;
    public static final IntegerProperty STAGE;
    /**
     * Only used to derive the cipher key in the static initializer.
     */
    private static final long SEED = Bootstrap3.create(0x9111d7b2d57e79afL ^ 0x5da2bd5573c051b9L, 0x56d0d34c441ad6f3L ^ 0x38d28a5bfac18db7L, MethodHandles.lookup().lookupClass()).scale(0xbb84a04fbca771a6L ^ 0xbb84978a9ce3fe3bL);

    // Decrypts the property names with a DES key derived from the seed
    static {
        try {
            long key = SEED ^ (0x61ee124ba7e435dbL ^ 0x61ee5da4d1672ff2L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes. For byte k, shifting left by k*8 moves
            // that byte to the top, and the unsigned shift by 56 isolates it, so k=1 yields bits
            // 55..48.
            keyBytes[0] = (byte) (key >>> 56);
            int k = 1;
            while (k < 8) {
                keyBytes[k] = (byte) (key << k * 8 >>> 56);
                k++;
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int index = 0;
            // Layout of the data: the first encrypted chunk is 8 chars long. After each chunk
            // comes one char holding the length of the next chunk, and the offset++ at the loop
            // top skips that char. Trace: the offset goes from -1 to 0 and the chunk is [0,8). The
            // offset then becomes 8, the length is read from char 8, and the next chunk starts at
            // 9.
            String data = "";
            int length = data.length();
            int chunkLength = 8;
            int offset = -1;
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the chunk's chars are the raw
                // ciphertext bytes. Only two slots exist, so a third chunk would overflow the
                // array.
                strings[index++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(offset);
            }
            TYPE = CustomType.of(strings[0], CropStage.class);
            // The stage range 0..1 matches the single meta bit used for it below.
            STAGE = IntegerProperty.create(strings[1], 0, 1);
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave the initializer unchecked, so any failure
            // aborts class initialization instead of leaving TYPE and STAGE unset.
            throw rethrow(thrown);
        }
    }

    protected SmallRuin() {
        super(Material.PLANTS);
        this.setDefaultState(this.stateContainer.getBaseState().put(TYPE, CropStage.OAK).put(STAGE, Integer.valueOf(0)));
        float halfWidth = 0.4f;
        // With a half-width of 0.4 the box spans 0.1 to 0.9 on x and z and is 0.8 tall.
        this.setBlockBounds(0.5f - halfWidth, 0.0f, 0.5f - halfWidth, 0.5f + halfWidth, halfWidth * 2.0f, 0.5f + halfWidth);
        this.setCreativeTab(CreativeTab.DECORATIONS);
    }

    // Growth step triggered by bone meal (RandomTickListener)
    @Override
    public void grow(World world, Random random, BlockPos pos, BlockState state) {
        // Routes into the same two-step stage logic as random ticks, so one call may only advance
        // the stage.
        this.tryGenerate(world, pos, state, random);
    }

    @Override
    public void tickRandom(World world, Random random, BlockPos pos, Table state) {
        this.tryGenerate(world, pos, (BlockState) state, random);
    }

    // Adds one stack per type, using the type's meta as damage value
    @Override
    public void getSubBlocks(Item item, CreativeTab creativeTab, List list) {
        CropStage[] types = CropStage.values();
        int length = types.length;
        int i = 0;
        while (i < length) {
            final CropStage type = types[i];
            // Each type's meta becomes the stack's damage value, so the listing order follows
            // CropStage.values().
            list.add(new ItemStack(item, 1, type.getMeta()));
            ++i;
        }
    }

    @Override
    protected BlockStateContainer createBlockState() {
        // Both properties must be registered here for the put and getValue calls elsewhere to work
        // on them.
        return new BlockStateContainer(this, new Property2[]{SmallRuin.TYPE, SmallRuin.STAGE});
    }

    // Replaces the sapling (or a 2x2 group of saplings of the same type) with a tree; restores the saplings if generation fails
    public void generateStructure(final World world, final BlockPos pos, final BlockState state, final Random random) {
        AbstractGenerator generator;
        // The default is TreeGenerator with a 1 in 10 chance and otherwise CommonFeature. It is
        // kept for any type without its own case below, such as OAK.
        if (random.nextInt(10) == 0) {
            generator = new TreeGenerator(true);
        }
        else {
            generator = new CommonFeature(true);
        }
        int x = 0;
        int z = 0;
        boolean large = false;
        switch ((CropStage) state.getValue(TYPE)) {
            case SPRUCE:
                spruceSearch:
                for (x = 0; x >= -1; --x) {
                    for (z = 0; z >= -1; --z) {
                        if (this.isTargetState(world, pos.offsetBy(x, 0, z), CropStage.SPRUCE)
                                && this.isTargetState(world, pos.offsetBy(x + 1, 0, z), CropStage.SPRUCE)
                                && this.isTargetState(world, pos.offsetBy(x, 0, z + 1), CropStage.SPRUCE)
                                && this.isTargetState(world, pos.offsetBy(x + 1, 0, z + 1), CropStage.SPRUCE)) {
                            generator = new GridFeature(false, random.nextBoolean());
                            large = true;
                            break spruceSearch;
                        }
                    }
                }
                if (!large) {
                    // When no square matches, both loops run out with x and z at -2. They are
                    // reset so clearing and generation happen at pos itself.
                    z = 0;
                    x = 0;
                    generator = new DefaultBiomeFactory(true);
                }
                break;
            case BIRCH:
                generator = new ForestGenerator(true, false);
                break;
            case JUNGLE:
                jungleSearch:
                for (x = 0; x >= -1; --x) {
                    for (z = 0; z >= -1; --z) {
                        if (this.isTargetState(world, pos.offsetBy(x, 0, z), CropStage.JUNGLE)
                                && this.isTargetState(world, pos.offsetBy(x + 1, 0, z), CropStage.JUNGLE)
                                && this.isTargetState(world, pos.offsetBy(x, 0, z + 1), CropStage.JUNGLE)
                                && this.isTargetState(world, pos.offsetBy(x + 1, 0, z + 1), CropStage.JUNGLE)) {
                            generator = new JungleGenerator(true, 10, 20, CropStage.JUNGLE.getMeta(), CropStage.JUNGLE.getMeta());
                            large = true;
                            break jungleSearch;
                        }
                    }
                }
                if (!large) {
                    z = 0;
                    x = 0;
                    // The height argument 4 + nextInt(7) lies in 4..10.
                    generator = new CommonFeature(true, 4 + random.nextInt(7), Blocks.LOG.getStateFromMeta(CropStage.JUNGLE.getMeta()), Blocks.LEAVES.getStateFromMeta(CropStage.JUNGLE.getMeta()), false);
                }
                break;
            case ACACIA:
                generator = new SavannaGenerator(true);
                break;
            case DARK_OAK:
                darkOakSearch:
                for (x = 0; x >= -1; --x) {
                    for (z = 0; z >= -1; --z) {
                        if (this.isTargetState(world, pos.offsetBy(x, 0, z), CropStage.DARK_OAK)
                                && this.isTargetState(world, pos.offsetBy(x + 1, 0, z), CropStage.DARK_OAK)
                                && this.isTargetState(world, pos.offsetBy(x, 0, z + 1), CropStage.DARK_OAK)
                                && this.isTargetState(world, pos.offsetBy(x + 1, 0, z + 1), CropStage.DARK_OAK)) {
                            generator = new CanopyGenerator(true);
                            large = true;
                            break darkOakSearch;
                        }
                    }
                }
                // This type only grows as a 2x2 group
                if (!large) {
                    // Returns before touching the world, so the block stays at stage 1 and every
                    // later growth call retries the search.
                    return;
                }
                break;
            default:
                break;
        }
        final BlockState air = Blocks.Config.getDefaultState();
        if (large) {
            // The blocks are cleared before generate runs so the generator finds their spaces
            // free. Flag 4 is passed on every write.
            world.setBlockState(pos.offsetBy(x, 0, z), air, 4);
            world.setBlockState(pos.offsetBy(x + 1, 0, z), air, 4);
            world.setBlockState(pos.offsetBy(x, 0, z + 1), air, 4);
            world.setBlockState(pos.offsetBy(x + 1, 0, z + 1), air, 4);
        }
        else {
            world.setBlockState(pos, air, 4);
        }
        // The generator is placed at the group's corner, pos+(x,0,z), which equals pos for a
        // single block. A true result leaves the new structure in place.
        if (((AbstractTickRule) generator).generate(world, random, pos.offsetBy(x, 0, z))) {
            return;
        }
        if (large) {
            // On failure the original state (stage 1) is written back to every cleared position,
            // so nothing is lost.
            world.setBlockState(pos.offsetBy(x, 0, z), state, 4);
            world.setBlockState(pos.offsetBy(x + 1, 0, z), state, 4);
            world.setBlockState(pos.offsetBy(x, 0, z + 1), state, 4);
            world.setBlockState(pos.offsetBy(x + 1, 0, z + 1), state, 4);
        }
        else {
            world.setBlockState(pos, state, 4);
        }
    }

    // Random tick: grows with a 1 in 7 chance when the light above is at least 9
    @Override
    public void updateTick(final World world, final BlockPos pos, final BlockState state, final Random random) {
        // Only the server side grows the block.
        if (world.isRemote) {
            return;
        }
        super.updateTick(world, pos, state, random);
        if (world.getLight(pos.up()) < 9) {
            return;
        }
        if (random.nextInt(7) != 0) {
            return;
        }
        this.tryGenerate(world, pos, state, random);
    }

    // Exposes the type's meta value
    @Override
    public int getStateValue(final BlockState state) {
        // The stage bit is dropped, so both stages of a type give the same value.
        return ((CropStage) state.getValue(SmallRuin.TYPE)).getMeta();
    }

    // True if the block at the position is this block with the given type
    public boolean isTargetState(final World world, final BlockPos pos, final CropStage type) {
        final BlockState state = world.getBlockState(pos);
        // Identity check on the block, so another block that has the same type property does not
        // count.
        return state.getBlock() == this && state.getValue(SmallRuin.TYPE) == type;
    }

    @Override
    public boolean canApply(final World world, final BlockPos pos, final Table state, final boolean b) {
        return true;
    }

    // Succeeds with a 45% chance
    @Override
    public boolean tickRandomCheck(final World world, final Random random, final BlockPos pos, final Table state) {
        // Draws from world.random, not the Random passed in.
        return world.random.nextFloat() < 0.45;
    }

    // Bits 0-2 hold the type, bit 3 the stage
    @Override
    public BlockState getStateFromMeta(final int meta) {
        // Example: meta 13 (binary 1101) gives byMeta(5) for the type and (8>>3)=1 for the stage.
        return this.getDefaultState().put(SmallRuin.TYPE, CropStage.byMeta(meta & 7)).put(SmallRuin.STAGE, Integer.valueOf((meta & 8) >> 3));
    }

    @Override
    public int getMetaFromState(final BlockState state) {
        // Inverse of getStateFromMeta. The round trip holds only while every type meta fits in
        // bits 0-2.
        return 0 | ((CropStage) state.getValue(SmallRuin.TYPE)).getMeta() | ((Integer) state.getValue(SmallRuin.STAGE)).intValue() << 3;
    }

    // First step advances the stage, the next one generates the tree
    public void tryGenerate(final World world, final BlockPos pos, final BlockState state, final Random random) {
        if (((Integer) state.getValue(SmallRuin.STAGE)).intValue() == 0) {
            // cycleProperty moves the stage from 0 to 1. This path never resets it to 0.
            world.setBlockState(pos, state.cycleProperty(SmallRuin.STAGE), 4);
        }
        else {
            this.generateStructure(world, pos, state, random);
        }
    }

    // Decodes modified UTF-8 bytes
    private static String decode(byte[] bytes) {
        int count = 0;
        int length;
        // Each input byte yields at most one char, so sizing the array to the byte count always
        // fits.
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int lead = 255 & bytes[i];
            // Single bytes and stray continuation bytes (128-191) are copied unchanged as chars.
            if (lead < 192) {
                chars[count++] = (char) lead;
            }
            else if (lead < 224) {
                // Two-byte form: 5 bits come from the lead and 6 from the next byte. Example: 0xC3
                // 0xA9 gives (3<<6)|0x29 = 233.
                char c = (char) ((char) (lead & 31) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 63));
            }
            else if (i < length - 2) {
                char c = (char) ((char) (lead & 15) << 12);
                i++;
                c = (char) (c | (char) (bytes[i] & 63) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 63));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
