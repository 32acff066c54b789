/*
 * Leaf block that removes itself once no log is reachable through other leaves. A static
 * initializer decrypts two property names with DES and creates the two boolean properties from
 * them. When a neighbour changes, nearby leaves get CHECK_DECAY set. The server-side random tick
 * then flood-fills distances from logs through a shared grid and either clears that flag or drops
 * and removes the block. Drop chances shrink with fortune, and setPersistent switches the opacity,
 * sideways connection and render shape together.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class LeavesBlock extends ConnectingBlock3 {
    /**
     * Read by the static block below; Java runs static initializers in source order, so this
     * declaration must stay above that block.
     */
    private static final long KEY_SEED = Bootstrap3.forClass(0xd9f948896c0eca1cL, 0x54ab3264fbc694edL,
            MethodHandles.lookup().lookupClass()).keyAt(0xfc9703b727bdL);
    public static final BooleanProperty DECAYABLE;
    public static final BooleanProperty CHECK_DECAY;
    /**
     * Scratch grid of 32×32×32 cells, allocated on the first random tick and reused by every later
     * tick on this instance.
     */
    int[] distances;
    protected int lightOpacity;
    protected boolean persistent;

    /**
     * Light opacity 1 matches what setPersistent(false) stores.
     */
    public LeavesBlock() {
        super(Material.joinedModifier, false);
        this.setFlag(true);
        this.setCreativeTab(Category4.SECOND);
        this.setHardness(0.2F);
        this.setLightOpacity(1);
        this.setSoundType(Sounds.GRASS);
    }

    /**
     * Decodes one-, two- and three-byte sequences much like UTF-8: values below 192 are copied
     * unchanged, so 128–191 act as single characters. For example, 0xC3 0xA9 gives (3 << 6) | 0x29
     * = 233. A lead byte of 224 or more without two following bytes produces nothing, so the
     * result can be shorter than the input.
     */
    private static String decodeBytes(byte[] bytes) {
        int index = 0;
        char[] chars = new char[bytes.length];
        int i = 0;

        for(int length = chars.length; i < length; ++i) {
            int value = 255 & bytes[i];
            char decoded;
            if(value < 192) {
                chars[index++] = (char)value;
            } else if(value < 224) {
                decoded = (char)((value & 31) << 6);
                ++i;
                decoded = (char)(decoded | (char)(bytes[i] & 63));
                chars[index++] = decoded;
            } else if(i < length - 2) {
                decoded = (char)((value & 15) << 12);
                ++i;
                decoded = (char)(decoded | (char)(bytes[i] & 63) << 6);
                ++i;
                decoded = (char)(decoded | (char)(bytes[i] & 63));
                chars[index++] = decoded;
            }
        }

        return new String(chars, 0, index);
    }

    static {
        try {
            // Each key byte is taken big-endian from this long: shifting left by i*8 and then
            // unsigned-right by 56 isolates byte i.
            long decryptKey = KEY_SEED ^ 0x6aca9839e173L;
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(decryptKey >>> 56);
            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(decryptKey << i * 8 >>> 56);
            }
            decryptCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] values = new String[2];
            int count = 0;
            String packed = "";
            int length = packed.length();
            int chunkLength = 16;
            // Starts at -1 because each loop pass increments first. The first chunk is 16
            // characters, and each later length is read from the character that follows the
            // previous chunk.
            int offset = -1;

            while(true) {
                ++offset;
                String encrypted = packed.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char back to one byte, so the cipher sees the exact packed
                // bytes.
                String decrypted = decodeBytes(decryptCipher.doFinal(encrypted.getBytes("ISO-8859-1"))).intern();
                values[count++] = decrypted;
                if((offset += chunkLength) >= length) {
                    break;
                }

                // each following chunk is prefixed by its length
                chunkLength = packed.charAt(offset);
            }

            // The second decrypted value names CHECK_DECAY and the first names DECAYABLE, so chunk
            // order matters.
            CHECK_DECAY = BooleanProperty.create(values[1]);
            DECAYABLE = BooleanProperty.create(values[0]);
        } catch (Throwable thrown) {
            // rethrow lets checked crypto exceptions escape the initializer unwrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public void dropLoot(World flags, BlockPos pos, BlockState state, float v, int fortune) {
        if(!flags.isRemote) {
            // The base is one drop in 20 by default. Fortune subtracts 2 << fortune, with a floor
            // of 10: fortune 1 gives 16, fortune 2 gives 12, fortune 3 gives 20 − 16 = 4, which is
            // raised to 10.
            int chance = this.getDecayDistance(state);
            if(fortune > 0) {
                chance -= 2 << fortune;
                if(chance < 10) {
                    chance = 10;
                }
            }

            if(flags.random.nextInt(chance) == 0) {
                Item item = this.getDrop(state, flags.random, fortune);
                spawnAsEntity(flags, pos, new ItemStack(item, 1, this.getDropMeta(state)));
            }

            // Second odds go to onDecay: 200 minus 10 << fortune, floored at 40. Fortune 2 gives
            // 160, and fortune 4 gives 200 − 160 = 40.
            chance = 200;
            if(fortune > 0) {
                chance -= 10 << fortune;
                if(chance < 40) {
                    chance = 40;
                }
            }

            this.onDecay(flags, pos, state, chance);
        }

    }

    @Override
    public void markDecayable(World flags, BlockPos pos, BlockState state) {
        int radius = 1;
        int range = radius + 1;
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if(flags.isAreaLoaded(new BlockPos(x - range, y - range, z - range), new BlockPos(x + range, y + range, z + range))) {
            for (int dx = -radius; dx <= radius; ++dx) {
                for (int dy = -radius; dy <= radius; ++dy) {
                    for (int dz = -radius; dz <= radius; ++dz) {
                        BlockPos neighbourPos = pos.offsetBy(dx, dy, dz);
                        BlockState neighbourState = flags.getBlockState(neighbourPos);
                        if (neighbourState.getBlock().getMaterial() == Material.joinedModifier && !(Boolean) neighbourState.getValue(CHECK_DECAY)) {
                            // Flag 4 is passed through to setBlockState. Leaves already flagged
                            // are skipped, so no redundant writes happen.
                            flags.setBlockState(neighbourPos, neighbourState.put(CHECK_DECAY, Boolean.valueOf(true)), 4);
                        }
                    }
                }
            }
        }

    }

    /**
     * The state is read for the drop before removal, so this order must stay.
     */
    private void dropAndRemove(World flags, BlockPos pos) {
        this.dropBlockAsItem(flags, pos, flags.getBlockState(pos), 0);
        flags.removeBlock(pos);
    }

    @Override
    public int getLightOpacity(WorldAccess iblockaccess, BlockPos pos, int pass) {
        // Delegates entirely; the pass argument is unused.
        return ScoreCalculator.sumSecondary(iblockaccess, pos);
    }

    @Override
    public void randomTick(World flags, BlockPos pos, BlockState state, Random random) {
        // Runs only on the server, and only for leaves that are both decayable and flagged for a
        // check.
        if(!flags.isRemote && (Boolean) state.getValue(DECAYABLE) && (Boolean) state.getValue(CHECK_DECAY)) {
            int radius = 4;
            int range = radius + 1;
            int x = pos.getX();
            int y = pos.getY();
            int z = pos.getZ();
            int size = 32;
            int sizeSquared = size * size;
            // Offsetting by half maps dx, dy, dz in −16..15 to indexes 0..31. The centre cell is
            // 16·1024 + 16·32 + 16 = 16912.
            int half = size / 2;
            if (this.distances == null) {
                this.distances = new int[size * size * size];
            }

            // When the area isn't loaded, the grid is not refreshed. The centre then keeps
            // whatever an earlier tick left there, which is 0 on a freshly allocated array.
            if(flags.isAreaLoaded(new BlockPos(x - range, y - range, z - range), new BlockPos(x + range, y + range, z + range))) {
                // 0 marks logs, -2 other leaves, -1 anything else
                for (int dx = -radius; dx <= radius; ++dx) {
                    for (int dy = -radius; dy <= radius; ++dy) {
                        for (int dz = -radius; dz <= radius; ++dz) {
                            Block block = flags.getBlockState(new BlockPos(x + dx, y + dy, z + dz)).getBlock();
                            if (block != Blocks.LOG && block != Blocks.LOG2) {
                                if (block.getMaterial() == Material.joinedModifier) {
                                    this.distances[(dx + half) * sizeSquared + (dy + half) * size + dz + half] = -2;
                                } else {
                                    this.distances[(dx + half) * sizeSquared + (dy + half) * size + dz + half] = -1;
                                }
                            } else {
                                this.distances[(dx + half) * sizeSquared + (dy + half) * size + dz + half] = 0;
                            }
                        }
                    }
                }

                // spread the distance to the nearest log through connected leaves
                for (int distance = 1; distance <= 4; ++distance) {
                    for (int dx = -radius; dx <= radius; ++dx) {
                        for (int dy = -radius; dy <= radius; ++dy) {
                            for (int dz = -radius; dz <= radius; ++dz) {
                                if (this.distances[(dx + half) * sizeSquared + (dy + half) * size + dz + half] == distance - 1) {
                                    if (this.distances[(dx + half - 1) * sizeSquared + (dy + half) * size + dz + half] == -2) {
                                        this.distances[(dx + half - 1) * sizeSquared + (dy + half) * size + dz + half] = distance;
                                    }

                                    if (this.distances[(dx + half + 1) * sizeSquared + (dy + half) * size + dz + half] == -2) {
                                        this.distances[(dx + half + 1) * sizeSquared + (dy + half) * size + dz + half] = distance;
                                    }

                                    if (this.distances[(dx + half) * sizeSquared + (dy + half - 1) * size + dz + half] == -2) {
                                        this.distances[(dx + half) * sizeSquared + (dy + half - 1) * size + dz + half] = distance;
                                    }

                                    if (this.distances[(dx + half) * sizeSquared + (dy + half + 1) * size + dz + half] == -2) {
                                        this.distances[(dx + half) * sizeSquared + (dy + half + 1) * size + dz + half] = distance;
                                    }

                                    if (this.distances[(dx + half) * sizeSquared + (dy + half) * size + (dz + half - 1)] == -2) {
                                        this.distances[(dx + half) * sizeSquared + (dy + half) * size + (dz + half - 1)] = distance;
                                    }

                                    if (this.distances[(dx + half) * sizeSquared + (dy + half) * size + dz + half + 1] == -2) {
                                        this.distances[(dx + half) * sizeSquared + (dy + half) * size + dz + half + 1] = distance;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            int centerDistance = this.distances[half * sizeSquared + half * size + half];
            // A non-negative centre is a log or a leaf within four steps of one. This clears the
            // flag; otherwise the block drops and disappears.
            if(centerDistance >= 0) {
                flags.setBlockState(pos, state.put(CHECK_DECAY, Boolean.valueOf(false)), 4);
            } else {
                this.dropAndRemove(flags, pos);
            }

        }
    }

    /**
     * Hook that receives the fortune-adjusted odds from dropLoot; the default does nothing.
     */
    protected void onDecay(World flags, BlockPos pos, BlockState state, int i) {
    }

    @Override
    public boolean isSolidCube() {
        return false;
    }

    @Override
    public boolean isOpaque() {
        // Turns false once setPersistent(true) sets connectsSideways.
        return !this.connectsSideways;
    }

    @Override
    public int getTickRate() {
        return ColorTable.lookup(0.5, 1.0);
    }

    /**
     * Base drop odds for dropLoot; subclasses can change them per state.
     */
    protected int getDecayDistance(BlockState state) {
        return 20;
    }

    @Override
    public Item getDrop(BlockState state, Random random, int fortune) {
        return Item.fromBlock(Blocks.SAPLING);
    }

    @Override
    public int rollDecay(Random random) {
        // Returns 1 with odds of one in 20, otherwise 0.
        return random.nextInt(20) == 0 ? 1 : 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public abstract BlockStates getLeafType(int variant);

    public void setPersistent(boolean persistent) {
        // Keeps three settings consistent: persistent leaves connect sideways (so isOpaque is
        // false), get opacity 0 and render as SPECIAL.
        this.persistent = persistent;
        this.connectsSideways = persistent;
        this.lightOpacity = persistent ? 0 : 1;
    }

    @Override
    public EnumBlockRenderType getRenderShape() {
        return this.persistent?EnumBlockRenderType.SPECIAL:EnumBlockRenderType.MODEL;
    }

    @Override
    public int getMetadata(BlockState state) {
        // Returns the same value for every state.
        return ColorTable.brightGreen();
    }

    @Override
    public void randomDisplayTick(World flags, BlockPos pos, BlockState state, Random random) {
        // Rain must be falling at the block above and the block below must lack a solid top. Then,
        // with odds of one in 15, a smoke particle spawns just under the block at a random x and z
        // inside it.
        if(flags.isRainingAt(pos.stepY())) {
            if(!World.hasSolidTop(flags, pos.stepDown())) {
                if(random.nextInt(15) == 1) {
                    double particleX = (double)((float)pos.getX() + random.nextFloat());
                    double particleY = (double)pos.getY() - 0.05D;
                    double particleZ = (double)((float)pos.getZ() + random.nextFloat());
                    flags.spawnParticle(ParticleType.SMOKE, particleX, particleY, particleZ, 0.0D, 0.0D, 0.0D, new int[0]);
                }
            }
        }
    }

}
