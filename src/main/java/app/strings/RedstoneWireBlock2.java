/*
 * Defines a fluid-like block whose state carries one integer property, `age`, ranging from 0 to
 * 15, and derives flow direction, display effects and lava-meets-water replacement from it.
 * `getPowerValue` and `getSignalStrength` read neighbour levels, and these feed `getPushVector`,
 * which `applyPush` and `getAngle` use. Sound names, the property name and exception messages are
 * held as DES ciphertext built by the static initializer. Each is resolved lazily through a
 * `decryptSiteN` method, whose mutable call site decrypts once through `bootstrapString` and then
 * returns a constant. `keyMask` must be set before the static block runs, and the string arrays
 * must be filled before `age` is created.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class RedstoneWireBlock2 extends Block
{
    /**
     * Lazily filled plaintext cache, parallel to `encryptedStrings`; a null slot means that entry
     * has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Created in the static block with range 0 to 15; the constructor and every state read depend
     * on it, so class initialization must finish first.
     */
    public static final IntegerProperty age;
    /**
     * Maps a thread id to an Object[] of {Cipher, SecretKeyFactory, IvParameterSpec}, filled on
     * demand by `decryptString`.
     */
    private static final Map cipherCache;
    /**
     * Seven ciphertext strings, one char per byte (ISO-8859-1), filled by the static block.
     */
    private static final String[] encryptedStrings;
    /**
     * Declared before the static block, so textual initialization order sets it first; each method
     * XORs a constant pair against it to form its local `key`.
     */
    private static final long keyMask = Bootstrap3.create(0xe612ede4726538daL ^ 0x3ce8e80db26d333L, 0xb85b3dc295234dadL ^ 0xeb2597474784f884L, MethodHandles.lookup().lookupClass()).derive(0x92cc868f55ffaa99L ^ 0x92cc6e6ba147c598L);

    /**
     * Returns the `age` at pos when that block's material equals this block's material, and -1
     * otherwise, so -1 marks a neighbour of a different material.
     */
    protected int getPowerValue(final WorldAccess access, final BlockPos pos)
    {
        return (access.getBlockState(pos).getBlock().getMaterial() == this.material) ? (int)access.getBlockState(pos).getValue(RedstoneWireBlock2.age) : -1;
    }
    
    /**
     * Passes -1 through and collapses ages 8 and above to 0, so 3 gives 3, 10 gives 0, and another
     * material gives -1.
     */
    protected int getSignalStrength(final WorldAccess access, final BlockPos pos) {
        final int level = this.getPowerValue(access, pos);
        return (level >= 8) ? 0 : level;
    }
    
    @Override
    public Vector3 applyPush(final World access, final BlockPos pos, final LivingEntity entity, final Vector3 push) {
        return push.add(this.getPushVector(access, pos));
    }
    
    /**
     * Sums, over the horizontal sides, the level difference times the unit offset toward that
     * side, then normalizes the total; for example own level 2 with an east neighbour at 5 adds 3
     * × (1,0,0).
     */
    protected Vector3 getPushVector(final WorldAccess access, final BlockPos pos) {
        Vector3 vec = new Vector3(0.0, 0.0, 0.0);
        final int level = this.getSignalStrength(access, pos);
        for (final Direction direction : (Iterable<Direction>) Direction.Plane.SIDES) {
            // The offset between `blockpos` and `pos` serves as the unit direction vector in the
            // `offset` calls below.
            final BlockPos blockpos = pos.offsetByDirection(direction);
            final int neighborLevel = this.getSignalStrength(access, blockpos);
            if (neighborLevel < 0) {
                // For a neighbour of another material that is not explicit, the block below it is
                // compared instead.
                if (!access.getBlockState(blockpos).getBlock().getMaterial().isExplicit()) {
                    final int belowLevel = this.getSignalStrength(access, blockpos.stepDown());
                    if (belowLevel < 0) {
                        continue;
                    }
                    // Offsets the own level by 8, so own level 2 with a level 0 below the
                    // neighbour gives 0 − (2 − 8) = 6, a strong pull toward that side.
                    final int delta = belowLevel - (level - 8);
                    vec = vec.offset(delta * (blockpos.getX() - pos.getX()), delta * (blockpos.getY() - pos.getY()), delta * (blockpos.getZ() - pos.getZ()));
                }
            }
            else {
                if (neighborLevel < 0) {
                    continue;
                }
                // Same-material neighbour: a lower neighbour level gives a negative delta, pushing
                // away from it.
                final int delta = neighborLevel - level;
                vec = vec.offset(delta * (blockpos.getX() - pos.getX()), delta * (blockpos.getY() - pos.getY()), delta * (blockpos.getZ() - pos.getZ()));
            }
        }
        // Only ages of 8 or more take this branch; one side where `canAttachTo` holds, at the
        // neighbour or at the block above it, is enough.
        if ((int)access.getBlockState(pos).getValue(RedstoneWireBlock2.age) >= 8) {
            for (final Direction direction2 : (Iterable<Direction>) Direction.Plane.SIDES) {
                final BlockPos blockpos2 = pos.offsetByDirection(direction2);
                if (!this.canAttachTo(access, blockpos2, direction2)) {
                    if (!this.canAttachTo(access, blockpos2.stepY(), direction2)) {
                        continue;
                    }
                }
                // Normalizing first keeps the horizontal part at most length 1, so the −6 on Y
                // dominates after the final normalize; `break` applies it only once.
                vec = vec.normalize().offset(0.0, -6.0, 0.0);
                break;
            }
        }
        return vec.normalize();
    }
    
    @Override
    public void randomDisplayTick(final World access, final BlockPos pos, final Table state, final Random rand) {
        // The same `keyMask` feeds the long argument of each `decryptSite` call here, so changing
        // either side changes which table entry is read.
        final long key = keyMask ^ (0x32c577aa8215ea34L ^ 0x32c56997fead0b40L);
        final double x = pos.getX();
        final double y = pos.getY();
        final double z = pos.getZ();
        if (this.material == Material.WATER) {
            final int level = (int)state.getValue(RedstoneWireBlock2.age);
            // Ages 1 to 7 get a 1-in-64 sound; age 0 and ages 8 and above instead get a 1-in-10
            // suspended particle.
            if (level > 0 && level < 8) {
                if (rand.nextInt(64) == 0) {
                    // Volume falls in [0.75, 1.0) and pitch in [0.5, 1.5), since `nextFloat`
                    // returns values in [0, 1).
                    access.playSound(x + 0.5, y + 0.5, z + 0.5, decryptSite1(506210898 ^ 506209781, 0x251525f5ed40bc01L ^ 0x7d62db50c5491047L ^ key), rand.nextFloat() * 0.25f + 0.75f, rand.nextFloat() * 1.0f + 0.5f, false);
                }
            }
            else if (rand.nextInt(10) == 0) {
                access.spawnParticle(ParticleType.SUSPENDED, x + rand.nextFloat(), y + rand.nextFloat(), z + rand.nextFloat(), 0.0, 0.0, 0.0, new int[0]);
            }
        }
        // Both checks read the block directly above; any non-empty material or an opaque block
        // there suppresses the lava effects.
        if (this.material == Material.LAVA && access.getBlockState(pos.stepY()).getBlock().getMaterial() == Material.EMPTY && !access.getBlockState(pos.stepY()).getBlock().isOpaque()) {
            if (rand.nextInt(100) == 0) {
                final double particleX = x + rand.nextFloat();
                // The spark starts at this block's upper bound `maxY`, not at a fixed height.
                final double particleY = y + this.maxY;
                final double particleZ = z + rand.nextFloat();
                access.spawnParticle(ParticleType.SPARK, particleX, particleY, particleZ, 0.0, 0.0, 0.0, new int[0]);
                // Volume falls in [0.2, 0.4) and pitch in [0.9, 1.05); the 1-in-200 sound below is
                // rolled independently, so both can play on one tick.
                access.playSound(particleX, particleY, particleZ, decryptSite2(-1654085681 ^ -1654081251, 0xa2c13844f60ba6d6L ^ 0xd353d8a34ab09be3L ^ key), 0.2f + rand.nextFloat() * 0.2f, 0.9f + rand.nextFloat() * 0.15f, false);
            }
            if (rand.nextInt(200) == 0) {
                access.playSound(x, y, z, decryptSite3(193365693 ^ 193379623, 0xfc65a5966542fafbL ^ 0xe6bd7741814fe281L ^ key), 0.2f + rand.nextFloat() * 0.2f, 0.9f + rand.nextFloat() * 0.15f, false);
            }
        }
        // Only about one call in ten continues to the drip check.
        if (rand.nextInt(10) != 0) {
            return;
        }
        // Drips need the block below to have a solid top and the block two below to be neither
        // explicit nor ready.
        if (!World.hasSolidTop(access, pos.stepDown())) {
            return;
        }
        final Modifier materialBelow = access.getBlockState(pos.offsetDown(2)).getBlock().getMaterial();
        if (!materialBelow.isExplicit() && !materialBelow.isReady()) {
            final double particleX = x + rand.nextFloat();
            // Y − 1.05 places the particle just under the supporting block below.
            final double particleY = y - 1.05;
            final double particleZ = z + rand.nextFloat();
            // Water uses DRIP_AIR and returns; every other material falls through to DRIP_SOLID.
            if (this.material == Material.WATER) {
                access.spawnParticle(ParticleType.DRIP_AIR, particleX, particleY, particleZ, 0.0, 0.0, 0.0, new int[0]);
                return;
            }
            access.spawnParticle(ParticleType.DRIP_SOLID, particleX, particleY, particleZ, 0.0, 0.0, 0.0, new int[0]);
        }
    }
    
    @Override
    public void updateTick(final World access, final BlockPos pos, final Table state) {
        this.activate(access, pos, state);
    }
    
    @Override
    public void onEntityCollide(final World access, final BlockPos pos, final Table state, final Block block) {
        this.activate(access, pos, state);
    }
    
    @Override
    public boolean isReplaceable() {
        return false;
    }
    
    @Override
    public int getDropCount(final Random rand) {
        return 0;
    }
    
    @Override
    public Item getPlacementData(final Table state, final Random rand, final int fortune) {
        return null;
    }
    
    @Override
    public int tickRate(final World access) {
        // Water ticks every 5, lava every 10 where the provider has no sky and every 30 otherwise,
        // and any other material gets 0.
        return (this.material == Material.WATER) ? 5 : ((this.material == Material.LAVA) ? (access.provider.hasNoSky() ? 10 : 30) : 0);
    }
    
    @Override
    public int getPackedLight(final WorldAccess access, final BlockPos pos) {
        final int light = access.getPower(pos, 0);
        final int lightAbove = access.getPower(pos.stepY(), 0);
        final int blockLight = light & 0xFF;
        final int blockLightAbove = lightAbove & 0xFF;
        final int skyLight = light >> 16 & 0xFF;
        final int skyLightAbove = lightAbove >> 16 & 0xFF;
        return ((blockLight > blockLightAbove) ? blockLight : blockLightAbove) | (((skyLight > skyLightAbove) ? skyLight : skyLightAbove) << 16);
    }
    
    @Override
    public int getBrightness(final WorldAccess access, final BlockPos pos, final int max) {
        // Water delegates to `ScoreCalculator.sumRaw`; every other material returns the fixed
        // value 0xFFFFFF.
        return (this.material == Material.WATER) ? ScoreCalculator.sumRaw(access, pos) : 0xFFFFFF;
    }
    
    @Override
    public boolean canAttachTo(final WorldAccess access, final BlockPos pos, final Direction facing) {
        final Modifier material = access.getBlockState(pos).getBlock().getMaterial();
        if (material == this.material) {
            return false;
        }
        if (facing == Direction.UP) {
            return true;
        }
        return material != Material.WIRE && super.canAttachTo(access, pos, facing);
    }
    
    @Override
    public boolean canConnectTo(final WorldAccess access, final BlockPos pos, final Direction dir) {
        return access.getBlockState(pos).getBlock().getMaterial() != this.material && (dir == Direction.UP || super.canConnectTo(access, pos, dir));
    }
    
    /**
     * Only lava reacts: if any side but DOWN is water, age 0 becomes MIX_FROM_SOURCE, ages 1 to 4
     * become MIX_FROM_FLOW, and higher ages stay; it returns true only when the block was
     * replaced.
     */
    public boolean activate(final World access, final BlockPos pos, final Table state) {
        if (this.material == Material.LAVA) {
            boolean touchesWater = false;
            // The `break` stops at the first water neighbour, since one is enough.
            for (final Direction side : Direction.values()) {
                if (side != Direction.DOWN) {
                    if (access.getBlockState(pos.offsetByDirection(side)).getBlock().getMaterial() == Material.WATER) {
                        touchesWater = true;
                        break;
                    }
                }
            }
            if (touchesWater) {
                final Integer level = (Integer)state.getValue(RedstoneWireBlock2.age);
                // The unboxed Integer compares by value here, so `level == 0` is a numeric test.
                if (level == 0) {
                    access.setBlockState(pos, Blocks.MIX_FROM_SOURCE.getDefaultState());
                    this.spawnSmokeParticles(access, pos);
                    return true;
                }
                if (level <= 4) {
                    access.setBlockState(pos, Blocks.MIX_FROM_FLOW.getDefaultState());
                    this.spawnSmokeParticles(access, pos);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Plays one sound and spawns eight smoke puffs above the block; pitch is 2.6 plus 0.8 times
     * the difference of two floats in [0, 1), so it lies strictly between 1.8 and 3.4.
     */
    protected void spawnSmokeParticles(final World access, final BlockPos pos) {
        final long key = keyMask ^ (0x1eccc6f316eb0c2bL ^ 0x1ecc80770e5419bbL);
        final double x = pos.getX();
        final double y = pos.getY();
        final double z = pos.getZ();
        access.playSound(x + 0.5, y + 0.5, z + 0.5, decryptSite6(964873636 ^ 964861716, 0xc749b28846566e92L ^ 0xd6906f1e1d22eb23L ^ key), 0.5f, 2.6f + (access.random.nextFloat() - access.random.nextFloat()) * 0.8f);
        for (int i = 0; i < 8; ++i) {
            // X and Z come from `Math.random`, not the world random, so they fall anywhere across
            // the block at a fixed height of 1.2.
            access.spawnParticle(ParticleType.SMOKE, x + Math.random(), y + 1.2, z + Math.random(), 0.0, 0.0, 0.0, new int[0]);
        }
    }
    
    /**
     * Needs `age` already created, which class initialization guarantees; new states start at age
     * 0 with a full unit-cube bound.
     */
    protected RedstoneWireBlock2(final Modifier material) {
        super(material);
        this.setDefaultState(this.stateContainer.getBaseState().put(RedstoneWireBlock2.age, 0));
        this.setBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
        this.setFlag(true);
    }
    
    @Override
    public boolean isTriggered(final WorldAccess access, final BlockPos pos) {
        return this.material != Material.LAVA;
    }
    
    @Override
    public boolean isOpaque() {
        return false;
    }
    
    @Override
    public boolean isValidPlacement(final Table state, final boolean solid) {
        return solid && (int)state.getValue(RedstoneWireBlock2.age) == 0;
    }
    
    @Override
    public EnumBlockRenderType getPushReaction() {
        return (this.material == Material.WATER) ? EnumBlockRenderType.TRANSLUCENT : EnumBlockRenderType.OPAQUE;
    }
    
    @Override
    public int getRenderType() {
        return 1;
    }
    
    @Override
    public Table withStage(final int stage) {
        return this.getDefaultState().put(RedstoneWireBlock2.age, stage);
    }
    
    @Override
    public int getStage(final Table state) {
        return (int)state.getValue(RedstoneWireBlock2.age);
    }
    
    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, new Property3[] { RedstoneWireBlock2.age });
    }
    
    @Override
    public BoundingBox createBlockEntity(final World access, final BlockPos pos, final Table state) {
        return new SlotEntry(null, this, pos.getX(), pos.getY(), pos.getZ()).getOwner();
    }
    
    /**
     * Ages 8 and above count as 0, then (level + 1) / 9 is returned, so 0 and 10 both give 1/9 and
     * 7 gives 8/9.
     */
    public static float getBrightnessFraction(int level) {
        if (level >= 8) {
            level = 0;
        }
        return (level + 1) / 9.0f;
    }
    
    public static double getAngle(final WorldAccess world, final BlockPos pos, final Modifier material) {
        // Uses the shared instance for the material, so a material other than water or lava throws
        // IllegalArgumentException from `getStateModel`.
        final Vector3 flow = getStateModel(material).getPushVector(world, pos);
        // Returns −1000 when the flow has no horizontal part, else atan2(z, x) − π/2; flow (1,0,0)
        // gives −π/2.
        final double angle = (flow.x == 0.0 && flow.z == 0.0) ? -1000.0 : (Math.atan2(flow.z, flow.x) - 1.5707963267948966);
        return angle;
    }
    
    /**
     * Scans the 3×3 ring at this height, centre included, and returns true at the first block of
     * another material that is not a solid block.
     */
    public boolean isNearbyDifferent(final WorldAccess world, final BlockPos pos) {
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                final Block block = world.getBlockState(pos.offsetBy(dx, 0, dz)).getBlock();
                final Modifier blockMaterial = block.getMaterial();
                if (blockMaterial != this.material && !block.isSolidBlock()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Maps water and lava to their shared instances; any other material throws with a message from
     * `decryptSite4`.
     */
    public static PowerWire getStateModel(final Modifier material) {
        final long key = keyMask ^ (0xeb9e7b4fdb13a232L ^ 0xeb9e2d7914c6f892L);
        if (material == Material.WATER) {
            return Blocks.AIR_DYNAMIC;
        }
        if (material == Material.LAVA) {
            return Blocks.SOLID_DYNAMIC;
        }
        throw new IllegalArgumentException(decryptSite4(2118089972 ^ 2118074926, 0xbc940814acbfba71L ^ 0xc6e5b107d4571c99L ^ key));
    }
    
    /**
     * Same mapping as `getStateModel` but to the item instances, with its message from
     * `decryptSite5`.
     */
    public static Sapling getItemModel(final Modifier material) {
        final long key = keyMask ^ (0xe8b4748f604fe476L ^ 0xe8b45ff8198ab25bL);
        if (material == Material.WATER) {
            return Blocks.AIR_SAPLING;
        }
        if (material == Material.LAVA) {
            return Blocks.SOLID_SAPLING;
        }
        throw new IllegalArgumentException(decryptSite5(431299789 ^ 431321459, 0x6d7dcfeb38f14446L ^ 0x54518392791f3d45L ^ key));
    }
    
    /**
     * Decodes one-, two- and three-byte sequences into UTF-16 chars; bytes below 192 are copied as
     * they are, and a lead of 224 or more without two following bytes writes nothing.
     */
    private static String decodeUtf8(final byte[] utf8) {
        int charCount = 0;
        // Every char consumes at least one byte, so utf8.length is an upper bound on charCount.
        final char[] chars = new char[utf8.length];
        int i = 0;
        while (i < utf8.length) {
            final int c0 = 0xFF & utf8[i];
            if (c0 < 192) {
                chars[charCount++] = (char)c0;
            }
            else if (c0 < 224) {
                // For example 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                chars[charCount++] = (char)(((c0 & 0x1F) << 6) | (char)(utf8[++i] & 0x3F));
            }
            else if (i < utf8.length - 2) {
                chars[charCount++] = (char)(((c0 & 0xF) << 12) | (((char)(utf8[++i] & 0x3F)) << 6) | ((char)(utf8[++i] & 0x3F)));
            }
            ++i;
        }
        return new String(chars, 0, charCount);
    }
    
    // Decrypts the string table, stored as two blobs of length-prefixed DES chunks.
    static {
        try {
            // This key decrypts the whole table here; single entries are later decrypted with the
            // call site's own long.
            final long key = keyMask ^ (0xf4bc583fdb008f97L ^ 0xf4bc04558985863dL);
            cipherCache = new HashMap<>(13);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Spreads the long big-endian over eight bytes, so index 0 gets bits 56–63 and index 7
            // the low byte.
            final byte[] solarisKey = new byte[8];
            for (int l = 0; l < 8; ++l) {
                solarisKey[l] = (byte)(key >>> 8 * (7 - l));
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV.
            cipher.init(2, factory.generateSecret(new DESKeySpec(solarisKey)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[7];
            int count = 0;
            String blob = "";
            int blobLength = blob.length();
            // Chunk layout: the first chunk has a fixed length, and each later length is the
            // single char stored just after the previous chunk.
            int chunkLength = 40;
            // Starting at −1 lets the increment at the loop head step over the length char; the
            // first pass reads [0, 40), and if 40 is inside the blob the char at 40 gives the next
            // length, read from 41.
            int offset = -1;
            boolean secondBlob = false;
            while (true) {
                offset++;
                final String chunk = blob.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char 0–255 to one byte, so the stored chars round-trip to
                // ciphertext bytes.
                strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                // When the first blob is exhausted, the loop switches to the second with a fixed
                // first length of 32; the end of the second blob exits.
                if (secondBlob) {
                    break;
                }
                blob = "";
                blobLength = blob.length();
                chunkLength = 32;
                offset = -1;
                secondBlob = true;
            }
            // Both arrays must be assigned before `age` is created, because `decryptSite0` reaches
            // `decryptString`, which reads them.
            encryptedStrings = strings;
            decryptedStrings = new String[7];
            age = IntegerProperty.of(decryptSite0(-676223304 ^ -676210837, 0xf2024d6066c21223L ^ 0xdb1d5260c36ca8ccL ^ key), 0, 15);
        }
        catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so checked crypto exceptions leave class
            // initialization without extra wrapping.
            throw sneakyThrow(thrown);
        }
    }
    
    private static IllegalArgumentException unwrap(final IllegalArgumentException e) {
        // Returns its argument unchanged.
        return e;
    }
    
    // Links a string call site to the decrypting bootstrap; the target is replaced by a constant on first use.
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        // A mutable site lets `bootstrapString` swap in a constant target after the first call.
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // Collects the site's (int, long) arguments into the trailing Object[] parameter of
            // `bootstrapString`.
            final MethodHandle handle = bootstrapStringHandle$1().asCollector(Object[].class, type.parameterCount());
            // Binds lookup, site and name in front, and the explicit cast adapts boxing and the
            // Object return to the site's (int, long)String type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] { lookup, site, s }), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(type.toString()).toString(), e);
        }
        return site;
    }
    
    /**
     * The first invocation decrypts and then retargets the site, so later calls return the same
     * String without decrypting again.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String s, final Object[] array) {
        final String string = decryptString((int)array[0], (long)array[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, string);
        // The dropped (int, long) parameters make the constant handle match the site type that
        // `invokeExact` requires.
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, new Class[] { Integer.TYPE, Long.TYPE });
        site.setTarget(methodHandle);
        return string;
    }
    
    // Decrypts and caches the table entry selected by the call-site arguments, one cipher set per thread.
    private static String decryptString(final int n, final long n2) {
        try {
            // Combines the int with the low 15 bits of the long; a result outside 0 to 6 throws
            // ArrayIndexOutOfBoundsException.
            final int index = n ^ (int)(n2 & 0x7FFFL) ^ (111695630 ^ 111683898);
            if (RedstoneWireBlock2.decryptedStrings[index] == null) {
                Object[] o;
                try {
                    // Each thread gets its own cipher set because a Cipher holds state between
                    // `init` and `doFinal`.
                    final Long threadId = Thread.currentThread().getId();
                    o = (Object[])RedstoneWireBlock2.cipherCache.get(threadId);
                    if (o == null) {
                        o = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                        RedstoneWireBlock2.cipherCache.put(threadId, o);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Same big-endian layout as the static block, but keyed from the call site's long,
                // so each site's long must match its own entry.
                final byte[] solarisKey = new byte[8];
                for (int l = 0; l < 8; ++l) {
                    solarisKey[l] = (byte)(n2 >>> 8 * (7 - l));
                }
                final DESKeySpec spec = new DESKeySpec(solarisKey);
                final SecretKey secret = ((SecretKeyFactory)o[1]).generateSecret(spec);
                ((Cipher)o[0]).init(2, secret, (IvParameterSpec)o[2]);
                final byte[] bytes = RedstoneWireBlock2.encryptedStrings[index].getBytes("ISO-8859-1");
                // Filling the slot makes later calls for this index skip decryption.
                RedstoneWireBlock2.decryptedStrings[index] = decodeUtf8(((Cipher)o[0]).doFinal(bytes));
            }
            return RedstoneWireBlock2.decryptedStrings[index];
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Records, per numbered cell, either a resolved value or the LinkageError met while resolving
     * it.
     */
    private final static class CallSiteLinkage {
        /**
         * All nine cells are used: 0, 2, 3, 4, 5, 7 and 8 for `decryptSite0` to `decryptSite6`, 1
         * for the call-site bootstrap handle, and 6 for the string bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<RedstoneWireBlock2.CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<RedstoneWireBlock2.CallSiteLinkage>(9);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * Compare-and-set from null means the first writer wins, and every racing thread gets back
         * that same stored outcome.
         */
        static RedstoneWireBlock2.CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new RedstoneWireBlock2.CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        /**
         * A stored error is rethrown on every call, so a failed resolution stays failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Requires the bootstrap to return a CallSite whose target type equals arguments[2];
         * Errors pass through, and other throwables become BootstrapMethodError.
         */
        static Object site(final java.lang.invoke.MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Requires a bootstrap whose first parameter is a Lookup and has at least two parameters,
         * then casts its result to the class in arguments[2].
         */
        static Object constant(final java.lang.invoke.MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Maps a reflective exception to the matching LinkageError, with later checks overriding
         * the default; NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Chains the underlying cause when one exists, and otherwise the reflective exception
            // itself.
            error.initCause((thrown.getCause() != null) ? thrown.getCause() : thrown);
            return error;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

    private static MethodType bootstrapCallSiteType$0() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    private static MethodType bootstrapStringType$2() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    /**
     * Every `decryptSite` call site has this (int, long)String type, which `invokeExact` must
     * match exactly.
     */
    private static MethodType decryptSiteType$1() {
        return MethodType.methodType(String.class, int.class, long.class);
    }
    /**
     * Resolves the `bootstrapString` handle once into cell 6; later calls reuse it or rethrow the
     * stored error.
     */
    private static java.lang.invoke.MethodHandle bootstrapStringHandle$1() {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(6, java.lang.invoke.MethodHandles.lookup().findStatic(RedstoneWireBlock2.class, "", bootstrapStringType$2()), null);
            } catch (ReflectiveOperationException error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(6, null, RedstoneWireBlock2.CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(6, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle)linked.get();
    }
    /**
     * On first use it builds the call site through the bootstrap handle and stores it in cell 0;
     * the first invoke then decrypts, and later invokes return the constant.
     */
    private static String decryptSite0(final int p0, final long p1) {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(0, RedstoneWireBlock2.CallSiteLinkage.site(bootstrapCallSiteHandle$0(), java.lang.invoke.MethodHandles.lookup(), "", decryptSiteType$1()), null);
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String)((java.lang.invoke.CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Rethrows without wrapping, so callers see the original exception.
            throw RedstoneWireBlock2.CallSiteLinkage.pass(thrown);
        }
    }
    private static java.lang.invoke.MethodHandle bootstrapCallSiteHandle$0() {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(RedstoneWireBlock2.class, "", bootstrapCallSiteType$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(1, null, RedstoneWireBlock2.CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle)linked.get();
    }
    /**
     * Same pattern as `decryptSite0`, cached in cell 2 and used for the water sound.
     */
    private static String decryptSite1(final int p0, final long p1) {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(2, RedstoneWireBlock2.CallSiteLinkage.site(bootstrapCallSiteHandle$0(), java.lang.invoke.MethodHandles.lookup(), "", decryptSiteType$1()), null);
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((java.lang.invoke.CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw RedstoneWireBlock2.CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cached in cell 3 and used for the lava spark sound.
     */
    private static String decryptSite2(final int p0, final long p1) {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(3, RedstoneWireBlock2.CallSiteLinkage.site(bootstrapCallSiteHandle$0(), java.lang.invoke.MethodHandles.lookup(), "", decryptSiteType$1()), null);
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((java.lang.invoke.CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw RedstoneWireBlock2.CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cached in cell 4 and used for the 1-in-200 lava sound.
     */
    private static String decryptSite3(final int p0, final long p1) {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(4, RedstoneWireBlock2.CallSiteLinkage.site(bootstrapCallSiteHandle$0(), java.lang.invoke.MethodHandles.lookup(), "", decryptSiteType$1()), null);
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((java.lang.invoke.CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw RedstoneWireBlock2.CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cached in cell 5 and used for the `getStateModel` exception message.
     */
    private static String decryptSite4(final int p0, final long p1) {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(5, RedstoneWireBlock2.CallSiteLinkage.site(bootstrapCallSiteHandle$0(), java.lang.invoke.MethodHandles.lookup(), "", decryptSiteType$1()), null);
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((java.lang.invoke.CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw RedstoneWireBlock2.CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cached in cell 7; cell 6 holds the string bootstrap handle.
     */
    private static String decryptSite5(final int p0, final long p1) {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(7, RedstoneWireBlock2.CallSiteLinkage.site(bootstrapCallSiteHandle$0(), java.lang.invoke.MethodHandles.lookup(), "", decryptSiteType$1()), null);
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((java.lang.invoke.CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw RedstoneWireBlock2.CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cached in cell 8 and used for the `spawnSmokeParticles` sound.
     */
    private static String decryptSite6(final int p0, final long p1) {
        RedstoneWireBlock2.CallSiteLinkage linked = RedstoneWireBlock2.CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(8, RedstoneWireBlock2.CallSiteLinkage.site(bootstrapCallSiteHandle$0(), java.lang.invoke.MethodHandles.lookup(), "", decryptSiteType$1()), null);
            } catch (LinkageError error) {
                linked = RedstoneWireBlock2.CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((java.lang.invoke.CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw RedstoneWireBlock2.CallSiteLinkage.pass(thrown);
        }
    }
}
