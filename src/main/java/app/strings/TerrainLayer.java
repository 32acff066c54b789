/*
 * Defines a biome whose generation depends on a mode number: modes 1 and 2 add extra sublayer
 * placements, denser grass, dead bushes and mushrooms, noise-driven top blocks and a chance of a
 * grid generator, while other modes use sparser defaults. Its static initializer derives a DES key
 * from seedKey3, decrypts the display name and builds the shared generators that the instance
 * methods read.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TerrainLayer extends Biome {

    /**
     * Must stay declared above the static block, which runs in textual order and reads this value
     * to build its key.
     */
    private static final long seedKey3 = Bootstrap3
            .create(0x82f8b1bbe8fe0ac5L ^ 0xef838f4803b4070eL, 0x2e66bd152099b42fL ^ 0xacfd6c1b5acf236dL, MethodHandles.lookup().lookupClass())
            .scale(0x26d8a8d0cf711395L ^ 0x26d8244dec1c9a0dL);

    private static final EmptyBiome2 emptyBiome;

    private int mode;

    @Override
    public void buildSurface(World flags, Random random, BlockPos blockPos) {
        // Modes 1 and 2 share one body; with no break, control leaves the switch after the loop.
        switch (mode) {
            case 1:
            case 2:
                // Zero to two sublayer placements, each offset 8 to 23 blocks in x and z and then
                // lifted to the top position.
                int count = random.nextInt(3);
                for (int i = 0; i < count; ++i) {
                    BlockPos target = flags.getTopPosition(blockPos.add(random.nextInt(16) + 8, 0, random.nextInt(16) + 8));
                    subLayer.generate(flags, random, target);
                }
        }
        // Set once before the loop, so all seven placements share the fern setting.
        doublePlantFeature.setConfig(WirePower.FERN);
        for (int i = 0; i < 7; ++i) {
            int x = random.nextInt(16) + 8;
            int z = random.nextInt(16) + 8;
            // The height is drawn below the column's top plus 32: a top at y 64 gives y from 0 to
            // 95.
            int y = random.nextInt(flags.getTopPosition(blockPos.add(x, 0, z)).getY() + 32);
            doublePlantFeature.generate(flags, random, blockPos.add(x, y, z));
        }
        // Base decoration runs after this biome's own placements.
        super.buildSurface(flags, random, blockPos);
    }

    private static final DefaultBiomeFactory defaultBiome2;

    public TerrainLayer(int id, int mode) {
        super(id);
        this.mode = mode;
        creatureSpawns.add(new ClassBinding(EntityCreeper.class, 8, 4, 4));
        surfaceBuilder.treesPerChunk = 10;
        // Any mode other than 1 or 2 gets the sparse settings.
        switch (mode) {
            case 1:
            case 2:
                surfaceBuilder.grassPerChunk = 7;
                surfaceBuilder.deadBushPerChunk = 1;
                surfaceBuilder.mushroomsPerChunk = 3;
                break;
            default:
                surfaceBuilder.grassPerChunk = 1;
                surfaceBuilder.mushroomsPerChunk = 1;
        }
    }

    @Override
    public AbstractTickRule createFeatureCfg(Random random) {
        // Four draws in five (1 to 4) give fern and one (0) gives grass.
        if (random.nextInt(5) > 0) {
            return new ScatterFeature6(Palette.FERN);
        }
        return new ScatterFeature6(Palette.GRASS);
    }

    @Override
    protected Biome createMutated(int id) {
        // Only a biome whose id matches forestVar's id gets the mode-2 variant; the others defer
        // to the parent.
        if (this.id == Biome.forestVar.id) {
            return new TerrainLayer(id, 2)
                    .setColor(0x596651, true)
                    .withName(decodedName)
                    .setColorOverride(0x4EBA31)
                    .setParams(0.25f, 0.8f)
                    .withParams(new Dimensions(baseHeight, baseVariation));
        }
        return super.createMutated(id);
    }

    @Override
    public AbstractGenerator getSpawnEntry(Random random) {
        switch (mode) {
            case 1:
            case 2:
                if (random.nextInt(3) == 0) {
                    // Mode 2 always takes warmBiome here, while mode 1 takes it one time in 13, so
                    // about 1 in 39 calls overall.
                    if (mode == 2 || random.nextInt(13) == 0) {
                        return warmBiome;
                    }
                    return coldBiome;
                }
        }
        // Reached by every other mode and by the two in three draws above that miss, giving
        // emptyBiome one time in three.
        return random.nextInt(3) == 0 ? emptyBiome : defaultBiome2;
    }

    @Override
    public void decorateTerrain(World flags, Random random, CipherStrings chunkData, int x, int z, double noise) {
        switch (mode) {
            case 1:
            case 2:
                // Top and filler are reset each call in modes 1 and 2, so a choice from an earlier
                // column does not linger.
                topBlock = Blocks.grass.getDefaultState();
                fillerBlock = Blocks.dirt.getDefaultState();
                // Noise above 1.75 gives MODE_B dirt, above -0.95 MODE_C dirt, and anything else
                // keeps grass.
                if (noise > 1.75) {
                    topBlock = Blocks.dirt.getDefaultState().withProperty(ModalBlock.modeProperty, StateMode.MODE_B);
                } else if (noise > -0.95) {
                    topBlock = Blocks.dirt.getDefaultState().withProperty(ModalBlock.modeProperty, StateMode.MODE_C);
                }
        }
        generateTerrain(flags, random, chunkData, x, z, noise);
    }

    private static final GridFeature coldBiome;

    private static final GridFeature warmBiome;

    private static final SubLayerWrapper subLayer;

    private static final String decodedName;

    // Decrypts the display name and creates the shared generators
    static {
        try {
            long key = seedKey3 ^ (0xba4349c0b7b1ecdbL ^ 0xba434cfef7756735L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Byte i takes bits from the key's i-th most significant byte: shifting left by 8i
            // drops the higher bytes and shifting right by 56 keeps one.
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // ISO-8859-1 maps each char to exactly one byte before decryption.
            decodedName = utf8ToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            emptyBiome = new EmptyBiome2();
            defaultBiome2 = new DefaultBiomeFactory(false);
            coldBiome = new GridFeature(false, false);
            warmBiome = new GridFeature(false, true);
            subLayer = new SubLayerWrapper(Blocks.mossyCobblestone, 0);
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged and ends initialization of the
            // class.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes UTF-8 style byte sequences of up to three bytes per char
    private static String utf8ToString(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        // Each char uses at least one byte, so the byte count bounds the array and count trims it.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int lead = 0xFF & bytes[index];
            // Bytes below 0xC0 pass through as single chars.
            if (lead < 0xC0) {
                chars[count++] = (char) lead;
            } else if (lead < 0xE0) {
                // The low 5 bits of the lead join 6 bits of the next byte: 0xC3 0xA9 gives 0xE9.
                char high = (char) ((char) (lead & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                char high = (char) ((char) (lead & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so any throwable
     * escapes undeclared, and the return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
