/*
 * Defines a forest-like biome whose behaviour is set by an integer mode fixed at construction:
 * tree, grass and flower counts, colours, spawns, flower choice, feature choice, surface
 * decoration and water colour all branch on it. A static initializer derives a long key, builds a
 * DES key from it, decrypts a string into NAME_KEY and creates the three shared generators that
 * getSpawnEntry returns. createMutated makes either a new mode 1 generator named by NAME_KEY or
 * one of two delegating wrappers that hold this instance. buildSurface places mode-specific
 * features and double plants before handing off to Biome.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TerrainGenerator extends Biome {

    /**
     * Computed once at class load from this class's lookup; the static block folds it with two
     * more constants to form the cipher key.
     */
    private static final long SEED_KEY = Bootstrap3.create(
        0xa8d3899738b93663L ^ 0x59c85f07f2dd92c0L,
        0x0083223f7a7a79c0cL ^ 0x00ff39827a08d003e8L, MethodHandles.lookup().lookupClass()
        ).derive(0x94f8ce128f5030e3L ^ 0x94f8afe3ee401c28L);

    private static final String NAME_KEY;

    protected static final ForestGenerator behaviorDefault;
    protected static final ForestGenerator behaviorAlt;
    protected static final CanopyGenerator behaviorNone;

    static
    {
        final long KEY = SEED_KEY ^ 0x81283cd1e8ac8000L ^ 0x0812848caf0d14d8eL;

        try {
            final Cipher cipher = Cipher.getInstance(new String(new char[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new char[]{68, 69, 83}));
            // the DES key is the eight bytes of KEY, most significant first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(KEY >>> 56);
            for (int n = 1; n < 8; n++) {
                // Shifting left by n bytes and then right by 56 leaves byte n of KEY in the low
                // bits; for n = 1 that is bits 55 to 48.
                keyBytes[n] = (byte)(KEY << n * 8 >>> 56);
            }
            final byte[] iv = new byte[8];
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(iv));
            // The decrypted bytes go through decode rather than a standard charset, and intern
            // makes NAME_KEY one shared String instance.
            NAME_KEY = decode(cipher.doFinal("".getBytes(new String(new char[]{73, 83, 79, 45, 56, 56, 53, 57, 45, 49})))).intern();

            behaviorDefault = new ForestGenerator(false, true);
            behaviorAlt = new ForestGenerator(false, false);
            behaviorNone = new CanopyGenerator(false);
        } catch (Throwable e) {
            // rethrow lets any checked exception leave the static block unwrapped, so class
            // initialization fails with it.
            throw rethrow(e);
        }
    }

    /**
     * Selects the variant; the code branches on 0, 1, 2 and 3, and any other value follows the
     * default branches.
     */
    private int mode;

    public TerrainGenerator(int i, int mode) {
        super(i);

        this.mode = mode;
        // These defaults hold for every mode; mode 1 then lowers trees and grass and raises
        // flowers, and mode 3 replaces the tree count.
        surfaceBuilder.treesPerChunk                = 10;
        surfaceBuilder.grassPerChunk           = 2;
        if (this.mode == 1) {
            surfaceBuilder.treesPerChunk = 6;
            surfaceBuilder.flowersPerChunk = 100;
            surfaceBuilder.grassPerChunk = 1;
        }

        this.setColorOverride(5159473);
        // Modes other than 2 keep these params; mode 2 overwrites them and both colours just
        // below.
        setParams(0.7f, 0.8f);

        if (this.mode == 2) {
            this.colorIndex = 353825;
            this.color = 3175492;
            setParams(0.6f, 0.6f);
        }

        if (this.mode == 0) {
            this.creatureSpawns.add(new ClassBinding(EntityCreeper.class, 5, 4, 4));
        }

        if (this.mode == 3) {
            // Replaces the 10 set above; mode 3's buildSurface adds its own 4x4 grid of features.
            surfaceBuilder.treesPerChunk = -999;
        }
    }

    @Override
    public Choice pickFlower(Random random, BlockPos bw) {
        Choice f;

        // Mode 1 picks from noise at the block position scaled by 1/48, so nearby blocks share a
        // flower and the Random is not used.
        if (mode == 1) {
            double v = secondaryNoise.sample(bw.getX() / 48.0, bw.getZ() / 48.0);
            // Maps noise from [-1, 1] into [0, 0.9999] so the index stays below values().length; v
            // = 0.5 gives d = 0.75, which with 8 values is index 6.
            double d = MathHelper.clampDouble((1 + v)/2, 0.0, 0.9999);
            f = Choice.values()[(int)(d * Choice.values().length)];

            // Mode 1 never returns BLUE_ORCHID; it becomes POPPY.
            if (f == Choice.BLUE_ORCHID) {
                f = Choice.POPPY;
            }
        } else {
            f = super.pickFlower(random, bw);
        }

        return f;
    }

    @Override
    protected Biome createMutated(int id_) {
        Biome hybrid;

        // This biome's own id, not id_, chooses the variant; matching Biome.mutated gives a fresh
        // mode 1 generator with variation raised by 0.2.
        if (id == Biome.mutated.id) {
            hybrid = new TerrainGenerator(id_, 1);
            hybrid.withParams(new Dimensions(baseHeight, baseVariation + 0.2f));
            hybrid.withName(NAME_KEY);
            hybrid.setColor(6976549, (true));
            hybrid.setColorOverride(8233509);
        } else {
            // These two ids get the wrapper that picks randomly between the two forest generators;
            // every other id gets a plain delegate.
            if (id == Biome.desertHills.id || id == Biome.deepOcean.id) {
                hybrid = new WrappingTerrainGenerator(this, id_, this);
            } else {
                hybrid = new DelegatingTerrainGenerator(this, id_, this);
            }
        }

        return hybrid;
    }

    @Override
    public AbstractGenerator getSpawnEntry(Random random) {
        AbstractGenerator entry;

        // Mode 3 gets behaviorNone when nextInt(3) is 1 or 2, two times in three; otherwise mode 2
        // always gets behaviorAlt and other modes get it one time in five. Mode 2 skips the
        // nextInt(5) draw, which shifts the random sequence.
        if (mode == 3 && random.nextInt(3) > 0) {
            entry = behaviorNone;
        } else if (mode == 2 || random.nextInt(5) == 0) {
            entry = behaviorAlt;
        } else {
            entry = super.getSpawnEntry(random);
        }

        return entry;
    }

    @Override
    protected Biome setColor(int _color, boolean _floating) {
        // Mode 2 bypasses the base method: colorIndex is reset to its fixed value and, when
        // floating, halved per channel.
        if (mode == 2) {
            colorIndex = 353825;
            color = _color;

            if (_floating) {
                // The mask clears each channel's low bit so the shift halves red, green and blue
                // without bits crossing channels; 0x030303 becomes 0x020202 and then 0x010101.
                colorIndex = (colorIndex & 0xFEFEFE) >> 1;
            }

            return this;
        } else {
            return super.setColor(_color, _floating);
        }
    }

    // Lead bytes below 0xC0 stand for themselves, below 0xE0 they start a
    // two-byte sequence, otherwise a three-byte one.
    private static String decode(byte[] s) {
        int i = 0, j;
        // out is sized to the byte count, the most chars the input can yield.
        char[] out = new char[j = s.length];

        for (int g = 0; g < j; g++) {
            int s_ = 0xFF & s[g];

            if (s_ < 0xC0) {
                out[i++] = (char)s_;
            } else if (s_ < 0xE0) {
                // The lead byte's low five bits become the high bits of an 11-bit char, and the
                // next byte supplies the low six.
                out[i++] = (char)((char)(s_ & 0x1F) << 6 | (char)(s[++g] & 0x3F));
            } else if (g < j - 2) {
                out[i++] = (char)((char)(s_ & 0x0F) << 12 | (char)(s[++g] & 0x3F) << 6 | (char)(s[++g] & 0x3F));
            }
        }

        // i can be below the input length, since a multi-byte sequence yields one char.
        return new String(out, 0, i);
    }

    @Override
    public void buildSurface(World fl, Random rand, BlockPos bw) {
        if (mode == 3) {
            // a 4x4 grid of features, one in twenty of them a Placement
            for (int i = 0; i < 4; ++i)
            {
                for (int j = 0; j < 4; ++j)
                {
                    // Offsets fall 9 to 11 within each four-block cell, so the grid spans 9 to 23;
                    // i = 2 with a draw of 1 gives 18.
                    int v = i * 4 + 1 + 8 + rand.nextInt(3);
                    int j1 = j * 4 + 1 + 8 + rand.nextInt(3);
                    BlockPos kv = fl.getTopPosition(bw.offsetBy(v, 0, j1));

                    // One draw in twenty places a Placement; the rest use getSpawnEntry, and
                    // decorations run only when generate succeeds.
                    if (rand.nextInt(20) == 0) {
                        (new Placement()).generate(fl, rand, kv);
                    } else {
                        AbstractGenerator worldgenerator = getSpawnEntry(rand);
                        worldgenerator.onUpdate();

                        if (worldgenerator.generate(fl, rand, kv)) {
                            worldgenerator.addDecorations(fl, rand, kv);
                        }
                    }
                }
            }
        }

        // count is -3 to 1, so outside mode 1 only a draw of 4 yields one plant group; mode 1
        // shifts it to -1 to 3, and negative counts skip the loop.
        int count = rand.nextInt(5) - 3;

        if (mode == 1) {
            count += 2;
        }

        for (int k = 0; k < count; ++k)
        {
            int variant = rand.nextInt(3);

            if (variant == 0) {
                doublePlantFeature.setConfig(WirePower.SYRINGA);
            } else if (variant == 1) {
                doublePlantFeature.setConfig(WirePower.ROSE);
            } else if (variant == 2) {
                doublePlantFeature.setConfig(WirePower.PAEONIA);
            }

            // up to five attempts, stopping at the first success
            for (int n = 0; n < 5; ++n)
            {
                int v = rand.nextInt(16) + 8;
                int i1 = rand.nextInt(16) + 8;
                // The y bound is top height plus 32; nextInt throws if that bound is not positive.
                int j1 = rand.nextInt(fl.getTopPosition(bw.offsetBy(v, 0, i1)).getY() + 32);

                if (doublePlantFeature.generate(fl, rand, new BlockPos(bw.getX() + v, j1, bw.getZ() + i1)))
                {
                    break;
                }
            }
        }

        // Base decoration runs after the mode-specific features in every mode.
        super.buildSurface(fl, rand, bw);
    }

    @Override
    public int getWaterColor(BlockPos bw) {
        int base = super.getWaterColor(bw);

        if (mode == 3) {
            // Averages each channel of the base colour with the constant; a carry out of one
            // channel lands in the next channel's cleared low bit, and the shift moves it back as
            // the top bit of its own channel.
            int wander = ((base & 0xFEFEFE) + 2634762) >> 1;
            return wander;
        }

        return base;
    }

    /**
     * The generic T lets a checked Throwable be thrown undeclared, and the return type lets
     * callers write throw rethrow(e) so the block visibly ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
