/*
 * Decorates a 16-block-wide area of a World by placing features at random positions offset from a
 * base BlockPos. A caller invokes generate, which stores the world, Random and base position in
 * fields, reads Settings2 from the world's generator options, builds stone and ore blob features
 * from those settings, and then calls runPasses. runPasses first calls applySettings, which
 * spreads the blob features through height bands via applyRange and applyPass. It then places
 * sand, clay, gravel, trees, flowers, grass, plants, mushrooms, reeds, cacti and, when flagged is
 * set, water and lava blocks. Every placement draws from the one shared Random in a fixed order,
 * so reordering any step changes the result for a given seed.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances can be reused across generate calls but not entered twice at once; per-call state
 * lives in context, random, factory and settings.
 */
public class WorldDecorator
{
    /**
     * Coal-ore blob, rebuilt on every generate call from settings.startDelay and placed by
     * applySettings using the cooldown, depthLimit and energyCap bounds.
     */
    protected AbstractTickRule firstPass;
    private static final String decodedError;
    protected AbstractTickRule secondPass;
    protected AbstractTickRule thirdPass;
    protected AbstractTickRule fourthPass;
    /**
     * How many times initialPass runs per call; the constructor sets a default, and the field is
     * public so callers may change it between runs.
     */
    public int sandPerChunk;
    protected AbstractTickRule fifthPass;
    protected AbstractTickRule sixthPass;
    protected AbstractTickRule seventhPass;
    protected AbstractTickRule eighthPass;
    private static boolean assertionsOff;
    public int reedsPerChunk;
    public int grassPerChunk;
    protected AbstractTickRule ninthPass;
    public int deadBushPerChunk;
    public int gravelPerChunk;
    protected AbstractTickRule tenthPass;
    protected AbstractTickRule eleventhPass;
    protected AbstractTickRule twelfthPass;
    /**
     * Non-null only while generate is running; generate checks it to refuse a second, overlapping
     * call.
     */
    protected World context;
    /**
     * Replaced on every generate call and left in place afterwards; applySettings and the blob
     * constructors read it.
     */
    protected Settings2 settings;
    public int bigMushroomsPerChunk;
    public int cactiPerChunk;
    protected AbstractTickRule thirteenthPass;
    public int waterlilyPerChunk;
    /**
     * Shared source for every position and roll; draws are taken in a fixed order, so the same
     * seed reproduces the same placements.
     */
    protected Random random;
    protected AbstractTickRule fourteenthPass;
    protected AbstractTickRule fifteenthPass;
    public int flowersPerChunk;
    /**
     * Base position that every placement is offset from; generate sets it and, unlike context and
     * random, does not clear it.
     */
    protected BlockPos factory;
    protected AbstractTickRule sixteenthPass;
    /**
     * Flower placer reused for every flower; runPasses calls setup with the chosen flower before
     * each generate.
     */
    protected RandomTargetGoal writer;
    protected AbstractTickRule seventeenthPass;
    /**
     * The count fields without a constructor default start at zero, so their steps place nothing
     * until a caller assigns them.
     */
    public int treesPerChunk;
    /**
     * When false, runPasses returns after the cacti step and places no water or lava.
     */
    public boolean flagged;
    public int clayPerChunk;
    public int mushroomsPerChunk;
    private static final long key;
    protected AbstractTickRule initialPass;
    protected AbstractTickRule mainPass;
    protected AbstractTickRule lastPass;
    
    /**
     * Places count copies of feature with a Y built from two draws, which peak near depth. Y =
     * nextInt(radius) + nextInt(radius) + depth - radius lies in [depth - radius, depth + radius -
     * 2]; with depth 16 and radius 16 that gives 0 to 30, most often around 15. X and Z are 0 to
     * 15 with no +8 shift, and radius must be positive for nextInt.
     */
    protected void applyPass(final int count, final AbstractTickRule feature, final int depth, final int radius) {
        for (int i = 0; i < count; ++i) {
            final int posX = this.random.nextInt(16);
            final int posY = this.random.nextInt(radius) + this.random.nextInt(radius) + depth;
            final int posZ = this.random.nextInt(16);
            final BlockPos blockPos = this.factory.offsetBy(posX, posY - radius, posZ);
            feature.generate(this.context, this.random, blockPos);
        }
    }
    
    /**
     * Builds the features that do not depend on settings, plus default per-chunk counts for
     * flowers, grass, gravel, sand and clay and the initial value of flagged.
     */
    public WorldDecorator() {
        this.mainPass = new DiskFeature((int)((long)-2100678968 ^ -2100678964L));
        this.initialPass = new DiskFeature3(Blocks.sand, (int)((long)1363819895 ^ 1363819888L));
        this.twelfthPass = new DiskFeature3(Blocks.gravel, (int)((long)982990435 ^ 982990437L));
        this.writer = new RandomTargetGoal(Choice.Mode.YELLOW.resolve(), Choice.DANDELION);
        this.thirdPass = new LiquidPlacer(Blocks.BROWN_MUSHROOM);
        this.eleventhPass = new LiquidPlacer(Blocks.RED_MUSHROOM);
        this.seventeenthPass = new Placement();
        this.sixteenthPass = new SurfaceFeature();
        this.eighthPass = new ScatterFeature();
        this.tenthPass = new RandomPlacementRule();
        this.flowersPerChunk = (int)((long)407215979 ^ 407215977L);
        this.grassPerChunk = (int)((long)-1636836695 ^ -1636836696L);
        this.gravelPerChunk = (int)((long)-835759872 ^ -835759871L);
        this.sandPerChunk = (int)((long)1052182915 ^ 1052182912L);
        this.clayPerChunk = (int)((long)-1705111459 ^ -1705111460L);
        this.flagged = (int)((long)-1109548966 ^ -1109548965L) != 0;
    }
    
    /**
     * Runs all placement steps in a fixed order, starting with the settings-driven blobs. Most
     * steps pick X and Z as nextInt(16) + 8 from factory, and many derive Y from the world's top
     * position in that column.
     */
    protected void runPasses(final Biome biome) {
        this.applySettings();
        int i = 0;
        while (true) {
            // Sand, clay and gravel are placed at the top surface of a random column.
            if (i < this.sandPerChunk) {
                final int posX = this.random.nextInt(16) + 8;
                final int posZ = this.random.nextInt(16) + 8;
                this.initialPass.generate(this.context, this.random, this.context.getTopPosition(this.factory.offsetBy(posX, 0, posZ)));
                ++i;
                continue;
            }
            i = 0;
            break;
        }
        while (true) {
            if (i < this.clayPerChunk) {
                final int posX2 = this.random.nextInt(16) + 8;
                final int posZ2 = this.random.nextInt(16) + 8;
                this.mainPass.generate(this.context, this.random, this.context.getTopPosition(this.factory.offsetBy(posX2, 0, posZ2)));
                ++i;
                continue;
            }
            i = 0;
            break;
        }
        while (true) {
            if (i < this.gravelPerChunk) {
                final int posX3 = this.random.nextInt(16) + 8;
                final int posZ3 = this.random.nextInt(16) + 8;
                this.twelfthPass.generate(this.context, this.random, this.context.getTopPosition(this.factory.offsetBy(posX3, 0, posZ3)));
                ++i;
                continue;
            }
            // The tree count starts from treesPerChunk and gains one extra tree when nextInt(10)
            // returns 0, a one-in-ten chance.
            i = this.treesPerChunk;
            break;
        }
        int n2 = this.random.nextInt(10);
        if (n2 == 0) {
            ++i;
        }
        n2 = 0;
        while (true) {
            if (n2 < i) {
                final int posX4 = this.random.nextInt(16) + 8;
                final int posZ4 = this.random.nextInt(16) + 8;
                // The biome supplies a generator for each tree; decorations are added only when
                // its generate reports success.
                final AbstractGenerator spawnEntry = biome.getSpawnEntry(this.random);
                spawnEntry.onUpdate();
                final BlockPos blockPos = this.context.getTopPosition(this.factory.offsetBy(posX4, 0, posZ4));
                if (spawnEntry.generate(this.context, this.random, blockPos)) {
                    spawnEntry.addDecorations(this.context, this.random, blockPos);
                }
                ++n2;
                continue;
            }
            break;
        }
        int j = 0;
        while (true) {
            if (j < this.bigMushroomsPerChunk) {
                final int posX5 = this.random.nextInt(16) + 8;
                final int posZ5 = this.random.nextInt(16) + 8;
                this.seventeenthPass.generate(this.context, this.random, this.context.getTopPosition(this.factory.offsetBy(posX5, 0, posZ5)));
                ++j;
                continue;
            }
            j = 0;
            break;
        }
        while (true) {
            if (j < this.flowersPerChunk) {
                final int posX6 = this.random.nextInt(16) + 8;
                final int posZ6 = this.random.nextInt(16) + 8;
                // Y is drawn from [0, top + 32), so flowers can be tried above the surface as well
                // as below it.
                final int yCoord = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX6, 0, posZ6)).getY() + 32);
                final BlockPos pos = this.factory.offsetBy(posX6, yCoord, posZ6);
                final Choice flower = biome.pickFlower(this.random, pos);
                final EnumOptionBase resolve = flower.getColor().resolve();
                // Flowers whose resolved option has the lenientDefault material are skipped,
                // though the draws for this attempt are still used up.
                if (resolve.getMaterial() != Modifier.lenientDefault) {
                    this.writer.setup(resolve, flower);
                    this.writer.generate(this.context, this.random, pos);
                }
                ++j;
                continue;
            }
            j = 0;
            break;
        }
        while (true) {
            if (j < this.grassPerChunk) {
                final int posX7 = this.random.nextInt(16) + 8;
                final int posZ7 = this.random.nextInt(16) + 8;
                // Y is drawn from [0, 2 * topY); a column whose top is at Y 0 gives nextInt a zero
                // bound.
                final int n5 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX7, 0, posZ7)).getY() * 2);
                biome.createFeatureCfg(this.random).generate(this.context, this.random, this.factory.offsetBy(posX7, n5, posZ7));
                ++j;
                continue;
            }
            j = 0;
            break;
        }
        while (true) {
            if (j < this.deadBushPerChunk) {
                final int posX8 = this.random.nextInt(16) + 8;
                final int posZ8 = this.random.nextInt(16) + 8;
                final int n6 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX8, 0, posZ8)).getY() * 2);
                new ScatterFeature2().generate(this.context, this.random, this.factory.offsetBy(posX8, n6, posZ8));
                ++j;
                continue;
            }
            j = 0;
            break;
        }
        BlockPos blockPos2 = null;
        boolean pendingPlacement = false;
        // For each waterlily, the position walks down while the block below is air and Y stays
        // above 0, so the feature lands on the first non-air block or at Y 0.
        while (j < this.waterlilyPerChunk) {
            final int posX9 = this.random.nextInt(16) + 8;
            final int posZ9 = this.random.nextInt(16) + 8;
            final int yCoord2 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX9, 0, posZ9)).getY() * 2);
            blockPos2 = this.factory.offsetBy(posX9, yCoord2, posZ9);
            BlockPos blockPos3 = blockPos2;
            while (blockPos3.getY() > 0) {
                final BlockPos below = blockPos3.stepY();
                if (!this.context.isAirAt(below)) {
                    break;
                }
                blockPos3 = below;
            }
            this.tenthPass.generate(this.context, this.random, blockPos3);
            ++j;
        }
        if (!pendingPlacement) {
            int m = 0;
            int roll;
            while (true) {
                // Each mushroom iteration makes two separate rolls: one in four places a brown
                // mushroom on the surface, and one in eight places a red one at a random height
                // below twice the top.
                if (m < this.mushroomsPerChunk) {
                    roll = this.random.nextInt(4);
                    if (roll == 0) {
                        final int posX10 = this.random.nextInt(16) + 8;
                        final int posZ10 = this.random.nextInt(16) + 8;
                        final BlockPos column = this.context.getTopPosition(this.factory.offsetBy(posX10, 0, posZ10));
                        this.thirdPass.generate(this.context, this.random, column);
                    }
                    roll = this.random.nextInt(8);
                    if (roll == 0) {
                        final int posX11 = this.random.nextInt(16) + 8;
                        final int posZ11 = this.random.nextInt(16) + 8;
                        final int yCoord3 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX11, 0, posZ11)).getY() * 2);
                        this.eleventhPass.generate(this.context, this.random, this.factory.offsetBy(posX11, yCoord3, posZ11));
                    }
                    ++m;
                    continue;
                }
                // After the loop, one more one-in-four brown roll and one-in-eight red roll always
                // happen, this time at random heights.
                roll = this.random.nextInt(4);
                break;
            }
            if (roll == 0) {
                final int posX12 = this.random.nextInt(16) + 8;
                final int posZ12 = this.random.nextInt(16) + 8;
                final int yCoord4 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX12, 0, posZ12)).getY() * 2);
                this.thirdPass.generate(this.context, this.random, this.factory.offsetBy(posX12, yCoord4, posZ12));
            }
            roll = this.random.nextInt(8);
            if (roll == 0) {
                final int posX13 = this.random.nextInt(16) + 8;
                final int posZ13 = this.random.nextInt(16) + 8;
                final int yCoord5 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX13, 0, posZ13)).getY() * 2);
                this.eleventhPass.generate(this.context, this.random, this.factory.offsetBy(posX13, yCoord5, posZ13));
            }
            // reedsPerChunk reeds are placed, and then the counter is reset so the next loop adds
            // ten more reeds on every call.
            roll = 0;
            int n10 = roll;
            while (true) {
                if (n10 < this.reedsPerChunk) {
                    final int posX14 = this.random.nextInt(16) + 8;
                    final int posZ14 = this.random.nextInt(16) + 8;
                    final int yCoord6 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX14, 0, posZ14)).getY() * 2);
                    this.sixteenthPass.generate(this.context, this.random, this.factory.offsetBy(posX14, yCoord6, posZ14));
                    ++n10;
                    continue;
                }
                n10 = 0;
                break;
            }
            int n12;
            while (true) {
                if (n10 < 10) {
                    final int posX15 = this.random.nextInt(16) + 8;
                    final int posZ15 = this.random.nextInt(16) + 8;
                    final int yCoord7 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX15, 0, posZ15)).getY() * 2);
                    this.sixteenthPass.generate(this.context, this.random, this.factory.offsetBy(posX15, yCoord7, posZ15));
                    ++n10;
                    continue;
                }
                // One call in 32 also places a RandomPatchFeature.
                n12 = this.random.nextInt(32);
                if (n12 == 0) {
                    final int posX16 = this.random.nextInt(16) + 8;
                    final int posZ16 = this.random.nextInt(16) + 8;
                    final int yCoord8 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX16, 0, posZ16)).getY() * 2);
                    new RandomPatchFeature().generate(this.context, this.random, this.factory.offsetBy(posX16, yCoord8, posZ16));
                }
                n12 = 0;
                break;
            }
            int n13 = n12;
            while (n13 < this.cactiPerChunk) {
                final int posX17 = this.random.nextInt(16) + 8;
                final int posZ17 = this.random.nextInt(16) + 8;
                final int yCoord9 = this.random.nextInt(this.context.getTopPosition(this.factory.offsetBy(posX17, 0, posZ17)).getY() * 2);
                this.eighthPass.generate(this.context, this.random, this.factory.offsetBy(posX17, yCoord9, posZ17));
                ++n13;
            }
            if (!this.flagged) {
                return;
            }
            j = 0;
            while (j < 50) {
                // Water gets 50 attempts at Y = nextInt(nextInt(248) + 8), which ranges from 0 to
                // 254. The nested draw favours low heights.
                final BlockPos offsetBy = this.factory.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(this.random.nextInt(248) + 8), this.random.nextInt(16) + 8);
                new BlockFeature(Blocks.FLOWING_WATER).generate(this.context, this.random, offsetBy);
                ++j;
            }
            j = 0;
        }
        // alternates between picking a position and placing at it
        while (true) {
            // j counts placements only, so the loop ends after 20 lava blocks. Each position comes
            // from a triple-nested draw: nextInt(240) + 8 gives 8 to 247, the next draw plus 8
            // gives 8 to 254, and the final draw gives Y from 0 to 253, biased even lower than
            // water.
            if (pendingPlacement) {
                new BlockFeature(Blocks.FLOWING_LAVA).generate(this.context, this.random, blockPos2);
                ++j;
                pendingPlacement = false;
            }
            else {
                if (j >= 20) {
                    break;
                }
                blockPos2 = this.factory.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(this.random.nextInt(this.random.nextInt(240) + 8) + 8), this.random.nextInt(16) + 8);
                pendingPlacement = true;
            }
        }
    }
    
    /**
     * Places count copies of feature at a uniform Y in [min, max), with X and Z from 0 to 15.
     */
    protected void applyRange(final int count, final AbstractTickRule feature, int min, int max) {
        // Bounds given in reverse order are swapped, so (40, 10) behaves like (10, 40).
        if (max < min) {
            final int n = min;
            min = max;
            max = n;
        }
        else if (max == min) {
            if (min < 255) {
                ++max;
            }
            else {
                --min;
            }
        }
        for (int i = 0; i < count; ++i) {
            final int posX = this.random.nextInt(16);
            final int posY = this.random.nextInt(max - min) + min;
            final int posZ = this.random.nextInt(16);
            final BlockPos blockPos = this.factory.offsetBy(posX, posY, posZ);
            feature.generate(this.context, this.random, blockPos);
        }
    }
    
    /**
     * Places the eleven settings-driven blob features. Each call takes a count, a feature, and a
     * lower and upper height from settings, and the fixed order sets the Random sequence that the
     * surface steps after it receive.
     */
    protected void applySettings() {
        this.applyRange(this.settings.itemLimit, this.secondPass, this.settings.jumpCount, this.settings.kickDelay);
        this.applyRange(this.settings.mapWidth, this.fifthPass, this.settings.nestLevel, this.settings.slotCount);
        this.applyRange(this.settings.bonusCount, this.fifteenthPass, this.settings.volumeLevel, this.settings.waveCount);
        this.applyRange(this.settings.queueLimit, this.thirteenthPass, this.settings.rowCount, this.settings.shieldTicks);
        this.applyRange(this.settings.yOffset, this.fourthPass, this.settings.zoneCount, this.settings.comboLimit);
        this.applyRange(this.settings.cooldown, this.firstPass, this.settings.depthLimit, this.settings.energyCap);
        this.applyRange(this.settings.gemCount, this.seventhPass, this.settings.hudScale, this.settings.slotSpacing);
        this.applyRange(this.settings.keyRepeat, this.ninthPass, this.settings.chainLength, this.settings.maxLevel);
        this.applyRange(this.settings.outlineWidth, this.fourteenthPass, this.settings.penaltyPoints, this.settings.queueSize);
        this.applyRange(this.settings.spawnRate, this.sixthPass, this.settings.timerLimit, this.settings.unitCount);
        // lapis uses applyPass, so its lines read as count, centre depth and spread rather than a
        // min and max.
        this.applyPass(this.settings.lives, this.lastPass, this.settings.xStep, this.settings.yStep);
    }
    
    /**
     * Turns a byte array into a String with a UTF-8-style rule: bytes below 0xC0 become chars
     * directly, a lead byte below 0xE0 joins five bits with six bits of the next byte, and other
     * lead bytes join four, six and six bits. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String decodeString(final byte[] array) {
        int n2 = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length) {
            final int n3;
            if ((n3 = (0xFF & array[i])) < 0xC0) {
                array2[n2++] = (char)n3;
            }
            else if (n3 < 0xE0) {
                array2[n2++] = (char)((char)(n3 & 0x1F) << 6 | (char)(0x3F & array[++i]));
            }
            else if (i < length - 2) {
                array2[n2++] = (char)((char)(n3 & 0x0F) << 12 | (char)(0x3F & array[++i]) << 6 | (char)(0x3F & array[++i]));
            }
            ++i;
            if (WorldDecorator.assertionsOff) {
                throw null;
            }
        }
        return new String(array2, 0, n2);
    }
    
    private static RuntimeException unwrap(final RuntimeException ex) {
        return ex;
    }
    
    /**
     * Decorates one area. Precondition: no other generate call on this instance is in progress.
     */
    public void generate(final World context, final Random random, final Biome biome, final BlockPos factory) {
        if (this.context != null) {
            throw new RuntimeException(decodedError);
        }
        this.context = context;
        final String configText = context.getWorldInfo().getGeneratorOptions();
        // When the options are null, settings are parsed from an empty string; in both branches a
        // copy of the parsed object is stored.
        if (configText != null) {
            this.settings = Settings4.fromJson(configText).copy();
        }
        else {
            this.settings = Settings4.fromJson("").copy();
        }
        this.random = random;
        this.factory = factory;
        // The blob sizes come from settings, so the features are rebuilt on every call rather than
        // in the constructor.
        this.secondPass = new BlobFeature(Blocks.dirt.getDefaultState(), this.settings.hitBonus);
        this.fifthPass = new BlobFeature(Blocks.gravel.getDefaultState(), this.settings.lineWidth);
        this.thirteenthPass = new BlobFeature(Blocks.stone.getDefaultState().withProperty(PlantBlock3.typeProperty, PlantBlock3.NameLookupA.variantOne), this.settings.pointsPerHit);
        this.fifteenthPass = new BlobFeature(Blocks.stone.getDefaultState().withProperty(PlantBlock3.typeProperty, PlantBlock3.NameLookupA.variantTwo), this.settings.tickRate);
        this.fourthPass = new BlobFeature(Blocks.stone.getDefaultState().withProperty(PlantBlock3.typeProperty, PlantBlock3.NameLookupA.variantThree), this.settings.xOffset);
        this.firstPass = new BlobFeature(Blocks.coalOre.getDefaultState(), this.settings.startDelay);
        this.seventhPass = new BlobFeature(Blocks.ironOre.getDefaultState(), this.settings.fuseTicks);
        this.ninthPass = new BlobFeature(Blocks.goldOre.getDefaultState(), this.settings.jitter);
        this.fourteenthPass = new BlobFeature(Blocks.redstoneOre.getDefaultState(), this.settings.nodeLimit);
        this.sixthPass = new BlobFeature(Blocks.diamondOre.getDefaultState(), this.settings.rangeLimit);
        this.lastPass = new BlobFeature(Blocks.lapisOre.getDefaultState(), this.settings.verticalSpeed);
        this.runPasses(biome);
        // Clearing context re-arms the guard, but this happens only on a normal return; if
        // runPasses throws, context stays set and every later generate call on this instance fails
        // at the guard.
        this.context = null;
        this.random = null;
    }
    
    static {
        // Computes key once during class initialisation; the decrypt step below depends on it.
        key = Bootstrap3.forClass(0x40a98c1e9606b574L ^ 0xfd6782b982a83c56L, 0x9c43f0aa7126526dL ^ 0x12c95a500563a46aL, MethodHandles.lookup().lookupClass()).derive(0xb6a7fa6d351d8eebL ^ 0xb6a7995bc0f1a108L);
        try {
            final long derivedKey = WorldDecorator.key ^ (0xb43287f610b96459L ^ 0xb432b49cb5006937L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int opmode = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] key = new byte[8];
            // The 64-bit value is split into eight key bytes in big-endian order: byte 0 takes
            // bits 63 to 56, and each later shift moves the next byte to the top before taking it.
            key[0] = (byte)(derivedKey >>> 56);
            int i = 1;
            while (i < 8) {
                key[i] = (byte)(derivedKey << i * 8 >>> 56);
                ++i;
                if (WorldDecorator.assertionsOff) {
                    throw null;
                }
            }
            // DES in CBC mode with an all-zero IV, so the IV adds nothing beyond the key.
            instance.init(opmode, instance2.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            if (WorldDecorator.assertionsOff) {
                throw null;
            }
            // message thrown when generate is entered while a run is in progress
            decodedError = decodeString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (WorldDecorator.assertionsOff) {
                throw null;
            }
        }
        catch (Throwable t) {
            // Any failure while building the message, including checked cryptography exceptions,
            // propagates out of the static initialiser and makes class loading fail.
            throw rethrow(t);
        }
    }
    
    /**
     * Throws t unchanged, checked or not, through an unchecked generic cast. The RuntimeException
     * return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
}
