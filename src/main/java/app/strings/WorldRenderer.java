/*
 * Holds the per-dimension settings and derived state of a world: its type, dimension id, lighting
 * curve, tile map and chunk generator choice. It also computes sky colour, sunrise colours, the
 * celestial angle and the moon phase from world time. forDimension creates a subclass by id and
 * sets its dimensionId. init2 then binds the world, copies the type and generator options from its
 * info, and builds the tile map and brightness curve. Generator choice and the sky values that
 * depend on type read the type stored by init2. Names come from subclasses.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class WorldRenderer
{
    private static final long decryptKey;
    protected World world;
    private Channel2 dimensionType;
    protected int dimensionId;
    /**
     * Both flags start false. Nothing in this class assigns them.
     */
    protected boolean isFogEnabled;
    protected boolean hasSkyLight;
    /**
     * Has one entry per light level from 0 to 15. getBrightnessCurve returns the array itself, so
     * callers share it.
     */
    protected final float[] brightnessCurve;
    /**
     * Holds one RGBA result. Each getSunriseColors call overwrites it and returns the same array.
     */
    private final float[] colorBuffer;
    /**
     * Stays 0 unless it is assigned elsewhere.
     */
    protected int cloudHeight;
    private String biomeName;
    protected TileMap tileMap;
    /**
     * Eight public, mutable factors. They fall from 1 to 0 at index 4 and rise back.
     */
    public static final float[] sunAngleFactors;
    private static boolean assertionsOff;

    static {
        decryptKey = Bootstrap3.create(
            0x1d9ede937d7170d1L ^ 0x5e031c2d222b391cL,
            0xd10355c542255140L ^ 0xea6bb0df04893a69L,
            MethodHandles.lookup().lookupClass()
        ).scale(0xdca7a6de40bc48dfL ^ 0xdca7d1c53516151fL);
        sunAngleFactors = new float[] { 1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F };
    }

    public WorldRenderer() {
        this.brightnessCurve = new float[16];
        this.colorBuffer = new float[4];
    }

    public float[] getBrightnessCurve() {
        return this.brightnessCurve;
    }

    public boolean isFogEnabled() {
        return this.isFogEnabled;
    }

    /**
     * Always false in this class.
     */
    public boolean shouldRenderFog(final int x, final int z) {
        return false;
    }

    public boolean hasSkyLight() {
        return this.hasSkyLight;
    }

    public int getCloudHeight() {
        return this.cloudHeight;
    }

    public abstract String getName();

    public Vector3 getSkyColor(final float celestialAngle, final float partialTicks) {
        // The angle is scaled by 2π, so 0 and 1 give the same colour. Angle 0: cos 1, 2.5 is
        // clamped to 1, and the result is (0.753, 0.847, 1.0). Angle 0.5: cos -1 is clamped to 0,
        // and the result is (0.045, 0.051, 0.09).
        final float cosine = MathUtil.fastCos(celestialAngle * 3.1415927f * 2.0f);
        final float n = MathUtil.clampFloat(cosine * 2.0f + 0.5f, 0.0f, 1.0f);
        return new Vector3(0.7529412f * (n * 0.94f + 0.06f), 0.84705883f * (n * 0.94f + 0.06f), 1.0f * (n * 0.91f + 0.09f));
    }

    public double getSkyFactor() {
        final long localKey = WorldRenderer.decryptKey ^ (0xa201d09b442042e9L ^ 0xa201aca4881c7d7bL);
        double n3;
        try {
            // SECONDARY worlds get 1.0; every other type, including a null type before init2, gets
            // 0.03125.
            n3 = ((this.dimensionType == Channel2.SECONDARY) ? 1.0 : 0.03125);
        }
        catch (PayloadException reportedexception) {
            throw wrapException(reportedexception);
        }
        return n3;
    }

    private static PayloadException wrapException(final PayloadException reportedexception) {
        return reportedexception;
    }

    /**
     * SECONDARY gives ChunkGenerator2 and SENARY gives ChunkGenerator. QUINARY and every other
     * type give TerrainGenerator2. The seeded generators receive the world's seed, its persistent
     * flag and the generator-options string kept in biomeName. init2 must run first, or world is
     * null.
     */
    public WorldAccess2 createWorldRenderer() {
        final long localKey = WorldRenderer.decryptKey ^ (0xca5013d3c4f177d2L ^ 0xca50561750486bf4L);
        Channel2 currentType;
        Channel2 expectedType;
        WorldAccess2 generator;
        afterFirstCheck: {
            notFirstType: {
                try {
                    currentType = this.dimensionType;
                    expectedType = Channel2.SECONDARY;
                    if (currentType != expectedType) {
                        break notFirstType;
                    }
                }
                catch (PayloadException reportedexception) {
                    throw wrapException(reportedexception);
                }
                try {
                    if (WorldRenderer.assertionsOff) {
                        throw null;
                    }
                    generator = new ChunkGenerator2(this.world, this.world.getSeed(), this.world.getWorldInfo().isPersistent(), this.biomeName);
                    if (WorldRenderer.assertionsOff) {
                        throw null;
                    }
                    return generator;
                }
                catch (PayloadException reportedexception) {
                    throw wrapException(reportedexception);
                }
            }
            currentType = this.dimensionType;
            expectedType = Channel2.SENARY;
        }
        afterSecondCheck: {
            notSecondType: {
                try {
                    if (currentType != expectedType) {
                        break notSecondType;
                    }
                }
                catch (PayloadException reportedexception) {
                    throw wrapException(reportedexception);
                }
                try {
                    if (WorldRenderer.assertionsOff) {
                        throw null;
                    }
                    generator = new ChunkGenerator(this.world);
                    if (WorldRenderer.assertionsOff) {
                        throw null;
                    }
                    return generator;
                }
                catch (PayloadException reportedexception) {
                    throw wrapException(reportedexception);
                }
            }
            currentType = this.dimensionType;
            expectedType = Channel2.QUINARY;
        }
        // QUINARY and the fallthrough build identical TerrainGenerator2 instances.
        try {
            if (currentType == expectedType) {
                generator = new TerrainGenerator2(this.world, this.world.getSeed(), this.world.getWorldInfo().isPersistent(), this.biomeName);
                if (WorldRenderer.assertionsOff) {
                    throw null;
                }
                return generator;
            }
        }
        catch (PayloadException reportedexception) {
            throw wrapException(reportedexception);
        }
        generator = new TerrainGenerator2(this.world, this.world.getSeed(), this.world.getWorldInfo().isPersistent(), this.biomeName);
        return generator;
    }

    protected void computeBrightnessCurve() {
        final long localKey = WorldRenderer.decryptKey ^ (0xec9593056e7fc485L ^ 0xec959dbb47aea97cL);
        final float minBrightness = 0.0f;
        // Each level i uses n4 = 1 - i/15 and stores (1 - n4)/(3·n4 + 1). For example, i = 0 gives
        // 0, i = 5 gives about 0.111, and i = 15 gives 1. Because minBrightness is 0, the final
        // scale and offset change nothing.
        for (int i = 0; i <= 15; ++i) {
            final float n4 = 1.0f - i / 15.0f;
            this.brightnessCurve[i] = (1.0f - n4) / (n4 * 3.0f + 1.0f) * (1.0f - minBrightness) + minBrightness;
            if (WorldRenderer.assertionsOff) {
                throw null;
            }
        }
    }

    public int getDimension() {
        return this.dimensionId;
    }

    // Only the overworld is a surface world and a place to respawn.
    public boolean isSurfaceWorld() {
        return this.dimensionId == 0;
    }

    public boolean canRespawnHere() {
        return this.dimensionId == 0;
    }

    // Set by the nether and the end.
    public boolean hasNoSky() {
        return this.hasSkyLight;
    }

    public boolean hasClouds() {
        return 0 != (0x801582a1 ^ 0x8015829f);
    }

    /**
     * Maps -1 to StringTable, 0 to EmptyText and 1 to EncryptedStrings; any other id returns null.
     * Only dimensionId is set, so init2 must still be called with a world.
     */
    public static WorldRenderer forDimension(final int dimensionId) {
        final long localKey = WorldRenderer.decryptKey ^ (0x23bdb4b23036f4a5L ^ 0x23bdf4691d68dba7L);
        WorldRenderer worldprovider;
        try {
            if (dimensionId == -1) {
                worldprovider = new StringTable();
                worldprovider.dimensionId = dimensionId;
                if (WorldRenderer.assertionsOff) {
                    throw null;
                }
                return worldprovider;
            }
        }
        catch (PayloadException reportedexception) {
            throw wrapException(reportedexception);
        }
        try {
            if (dimensionId == 0) {
                worldprovider = new EmptyText();
                worldprovider.dimensionId = dimensionId;
                if (WorldRenderer.assertionsOff) {
                    throw null;
                }
                return worldprovider;
            }
        }
        catch (PayloadException reportedexception) {
            throw wrapException(reportedexception);
        }
        try {
            if (dimensionId == 1) {
                worldprovider = new EncryptedStrings();
                worldprovider.dimensionId = dimensionId;
                if (WorldRenderer.assertionsOff) {
                    throw null;
                }
                return worldprovider;
            }
        }
        catch (PayloadException reportedexception) {
            throw wrapException(reportedexception);
        }
        worldprovider = null;
        return worldprovider;
    }

    public boolean isSolidBlock(final int x, final int z) {
        final long localKey = WorldRenderer.decryptKey ^ (0x6c72ee8206bdb52dL ^ 0x6c72fcd4ebb247d5L);
        boolean matches;
        try {
            // Probes height 0 only and returns true just when that block is air.
            matches = (this.world.getBlockState(new BlockPos(x, 0, z)).getBlock() == Blocks.AIR);
        }
        catch (PayloadException reportedexception) {
            throw wrapException(reportedexception);
        }
        return matches;
    }

    public float getSunAngle(final long worldTime, final float partialTicks) {
        final long localKey = WorldRenderer.decryptKey ^ (0x20e291d4f9acfed5L ^ 0x20e290ebc9269142L);
        // Takes the fraction of a 24000-tick day, then shifts it back a quarter. At worldTime 6000
        // this is 0, and the result is 0. At worldTime 0 it is -0.25, which wraps to 0.75; the
        // cosine term then pulls the result to about 0.785. Each bound is corrected once at most.
        float n3 = ((int) (worldTime % 24000L) + partialTicks) / 24000.0f - 0.25f;
        if (n3 < 0.0f) {
            ++n3;
        }
        if (n3 > 1.0f) {
            --n3;
        }
        final float n4 = n3;
        // Moves one third of the way from the linear fraction toward the eased value (1 -
        // cos(πn))/2.
        return n4 + (1.0f - (float) ((Math.cos(n3 * 3.141592653589793) + 1.0) / 2.0) - n4) / 3.0f;
    }

    public TileMap getRenderer() {
        return this.tileMap;
    }

    public boolean hasWeather() {
        return 0 != (0xc2c42992 ^ 0xc2c4299f);
    }

    /**
     * Fixed at 128 in this class.
     */
    public float getFogDistance() {
        return 128.0f;
    }

    public int getMoonPhase(final long worldTime) {
        // Counts whole days modulo 8. Adding 8 before the second modulo keeps negative times in 0
        // to 7. For example, -24000 gives -1, which becomes 7, and 48000 gives 2.
        return (int) (worldTime / 24000L % 8L + 8L) % 8;
    }

    public abstract String getDisplayName();

    protected void initRenderer() {
        final long localKey = WorldRenderer.decryptKey ^ (0x83b7c4707efc0c92L ^ 0x83b7f783e671a86eL);
        // SECONDARY parses the generator options into an EntryTable and uses its version as the
        // biome id, falling back to the default biome. SENARY always uses sandMesa. Every other type
        // gets a TileMap over the world.
        final Channel2 worldtype = this.world.getWorldInfo().getChannel();
        // Reads the type from the world info directly, not from the dimensionType field, so it
        // depends only on world being set.
        if (worldtype == Channel2.SECONDARY) {
            final EntryTable table = EntryTable.parse(this.world.getWorldInfo().getGeneratorOptions());
            this.tileMap = new BlockPatch(Biome.byId(table.getVersion(), Biome.defaultBiome), 0.5f);
            if (WorldRenderer.assertionsOff) {
                throw null;
            }
        }
        else {
            try {
                if (worldtype == Channel2.SENARY) {
                    this.tileMap = new BlockPatch(Biome.sandMesa, 0.0f);
                    if (WorldRenderer.assertionsOff) {
                        throw null;
                    }
                    return;
                }
            }
            catch (PayloadException reportedexception) {
                throw wrapException(reportedexception);
            }
            // Every type other than SECONDARY and SENARY falls through to here.
            this.tileMap = new TileMap(this.world);
        }
    }

    public float[] getSunriseColors(final float celestialAngle, final float partialTicks) {
        final long localKey = WorldRenderer.decryptKey ^ (0x5b06bdbf76f4559fL ^ 0x5b069265a8647a8dL);
        // When this token is nonzero, both early-exit checks are skipped. The first comparison
        // then decides alone: a cosine above -0.4 returns null.
        final int flowToken = Flags.secondaryToken();
        final float range = 0.4f;
        final float cosine = MathUtil.fastCos(celestialAngle * 3.1415927f * 2.0f) - 0.0f;
        final float offset = -0.0f;
        float position;
        float shift;
        scaled: {
            int order;
            compared: {
                try {
                    final float lower = offset - range;
                    order = cosine > lower ? 1 : cosine == lower ? 0 : -1;
                    // With a zero token, colours exist only for cosine between -0.4 and 0.4. A
                    // value outside that band returns null.
                    if (flowToken != 0) {
                        break compared;
                    }
                    if (order < 0) {
                        return null;
                    }
                }
                catch (PayloadException reportedexception) {
                    throw wrapException(reportedexception);
                }
                try {
                    if (WorldRenderer.assertionsOff) {
                        throw null;
                    }
                    position = cosine;
                    shift = offset + range;
                    if (flowToken != 0) {
                        break scaled;
                    }
                }
                catch (PayloadException reportedexception) {
                    throw wrapException(reportedexception);
                }
                if (WorldRenderer.assertionsOff) {
                    throw null;
                }
                order = position < shift ? -1 : position == shift ? 0 : 1;
                if (WorldRenderer.assertionsOff) {
                    throw null;
                }
            }
            try {
                if (order > 0) {
                    return null;
                }
            }
            catch (PayloadException reportedexception) {
                throw wrapException(reportedexception);
            }
            // Maps cosine from the -0.4 to 0.4 band onto 0 to 1 once shift is added. Cosine 0
            // (angle 0.25) gives 0.5.
            position = (cosine - offset) / range * 0.5f;
            shift = 0.5f;
            if (WorldRenderer.assertionsOff) {
                throw null;
            }
        }
        final float n4 = position + shift;
        // At n4 = 0.5, the sine is 1, so n5 is 1 and alpha is 1; the colour is (0.85, 0.375, 0.2).
        final float n5 = 1.0f - (1.0f - MathUtil.fastSin(n4 * 3.1415927f)) * 0.99f;
        final float n6 = n5 * n5;
        this.colorBuffer[0] = n4 * 0.3f + 0.7f;
        this.colorBuffer[1] = n4 * n4 * 0.7f + 0.2f;
        // Multiplying by zero leaves blue fixed at 0.2.
        this.colorBuffer[2] = n4 * n4 * 0.0f + 0.2f;
        // Alpha is n5 squared.
        this.colorBuffer[3] = n6;
        return this.colorBuffer;
    }

    public boolean hasSkyDarkening() {
        return true;
    }

    public int getSkyHeight() {
        final long localKey = WorldRenderer.decryptKey ^ (0x667915ed147bb8e0L ^ 0x66793b45242327ffL);
        int n3;
        try {
            // SECONDARY worlds get a constant value here; every other type gets 64.
            n3 = ((this.dimensionType == Channel2.SECONDARY) ? (0x66f02f9d ^ 0x66f02f99) : 64);
        }
        catch (PayloadException reportedexception) {
            throw wrapException(reportedexception);
        }
        return n3;
    }

    public BlockPos getFogTarget() {
        // Always null in this class.
        return null;
    }

    /**
     * The fields must be set before initRenderer and computeBrightnessCurve, because both read
     * world and dimensionType. The generator options stored here are later passed to the
     * generators.
     */
    public final void init2(final World worldIn) {
        this.world = worldIn;
        this.dimensionType = worldIn.getWorldInfo().getChannel();
        this.biomeName = worldIn.getWorldInfo().getGeneratorOptions();
        this.initRenderer();
        this.computeBrightnessCurve();
    }

    public Tween createWeatherState() {
        // Returns a new Tween on each call.
        return new Tween();
    }
}
