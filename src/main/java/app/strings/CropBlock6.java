/*
 * Defines a fire-material block that ages, spreads to nearby cells and dies out. Two identity
 * maps, filled by register and seeded by registerLightValues, give each listed block two weights:
 * powerValues says whether the block supports this one and how strongly air beside it catches, and
 * lightValues says how readily spreadPower consumes it. randomTick and updateTick reschedule the
 * block every 30 to 39 ticks. Each random tick raises POWERED toward 15, may remove the block,
 * consumes the six direct neighbours and seeds copies into nearby air. Property names come from
 * decryptString, so the static block must build the string arrays before it creates any property.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock6 extends Block
{
    /**
     * Set first in the static block; every key passed to decryptString is a constant XORed with a
     * value derived from this, so no string can be read before it is assigned.
     */
    private static final long    seed;
    public static final BooleanProperty CONNECTION;
    public static final BooleanProperty EXTENDED;
    public static final BooleanProperty NORTH;
    public static final BooleanProperty SOUTH;
    public static final BooleanProperty WEST;
    public static final BooleanProperty EAST;
    /**
     * Age from 0 to 15 and the only value kept as metadata; ticks raise it, and a block at 15 with
     * no source beneath may burn out.
     */
    public static final IntegerProperty POWERED;
    /**
     * Range 0 to 2, filled by getActualState: 0 when the block above has no power value, otherwise
     * 1 or 2 by the parity of x+y+z.
     */
    public static final IntegerProperty LEVEL;
    /**
     * Identity-keyed map from a block to its weight for being consumed in spreadPower; a block
     * that is not present reads as 0 and is never hit.
     */
    private final Map            lightValues = Maps.newIdentityHashMap();
    /**
     * Identity-keyed map from a block to the weight that makes it a support and drives spread into
     * air beside it; a block that is not present reads as 0.
     */
    private final Map            powerValues = Maps.newIdentityHashMap();
    public static boolean        $assertionsDisabled$;
    /**
     * Keyed by thread id; each value holds a Cipher, a SecretKeyFactory and an IV that are built
     * once for that thread and reused on later calls.
     */
    private static final Map     threadCiphers;
    /**
     * Lazily filled cache, one slot per string, parallel to encryptedStrings.
     */
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    
    /**
     * The second argument goes into powerValues and the third into lightValues, so
     * register(dropBlock, 15, 100) gives power 15 and light 100; calling it again for the same
     * block overwrites both.
     */
    public void register(final Block replacementBlock, final int lightLevel, final int particleCount) {
        this.powerValues.put(replacementBlock, lightLevel);
        this.lightValues.put(replacementBlock, particleCount);
    }
    
    /**
     * A block with no entry yields 0, which hasPowerSource and getMaxNeighborPower treat as no
     * source.
     */
    private int getPowerValue(final Block block) {
        final Integer value = (Integer) this.powerValues.get(block);
        return (value == null) ? 0 : value;
    }
    
    private int getLightValue(final Block block) {
        final Integer value = (Integer) this.lightValues.get(block);
        return (value == null) ? 0 : value;
    }
    
    @Override
    public void randomTick(final World world, final BlockPos pos, BlockState state, final Random random) {
        final long key = CropBlock6.seed ^ 0x6180896036F8L;
        // The decrypted string names a game rule; when that rule is false the random tick does
        // nothing at all, not even reschedule.
        if (!world.getGameRules().getBoolean(decryptString(0x449F, 0x4C17DF5B7EB93685L ^ key))) {
            return;
        }
        // Support means a solid top below or any of the six neighbours with a power value above 0.
        if (!this.hasSolidNeighbor(world, pos)) {
            world.destroyBlock(pos);
        }
        final Block neighborBlock = world.getBlockState(pos.stepDown()).getBlock();
        // Fire burns on forever on netherrack, and on bedrock in the end.
        boolean permanent = neighborBlock == Blocks.netherrack;
        if (world.provider instanceof EncryptedStrings && neighborBlock == Blocks.bedrock) {
            permanent = true;
        }
        // Unless permanent, thunder removes the block when canSurvive finds air at the position or
        // at one of its four side neighbours.
        if (!permanent && world.isThundering() && this.canSurvive(world, pos)) {
            world.destroyBlock(pos);
            return;
        }
        // min is the current age, and every later chance depends on it: higher age slows spread
        // and allows burn-out.
        final int min = (Integer) state.getValue(CropBlock6.POWERED);
        if (min < 15) {
            // nextInt(3)/2 is 1 only when the draw is 2, so the age rises by one with chance one
            // third per tick.
            state = state.withProperty(CropBlock6.POWERED, Integer.valueOf(min + random.nextInt(3) / 2));
            world.setBlockState(pos, state, 4);
        }
        // The delay is 30 plus 0 to 9, which keeps the scheduled-tick cycle running alongside
        // random ticks.
        world.scheduleUpdate(pos, this, this.tickRate(world) + random.nextInt(10));
        if (!permanent) {
            // With no registered neighbour the block stays only while it stands on a solid top at
            // age 3 or less, and it spreads no further this tick either way.
            if (!this.hasPoweredNeighbor(world, pos)) {
                if (!World.hasSolidTop(world, pos.stepDown()) || min > 3) {
                    world.destroyBlock(pos);
                }
                return;
            }
            // A fully aged block (15) whose block beneath has no power value burns out with chance
            // one in four.
            if (!this.hasPowerSource(world, pos.stepDown()) && min == 15 && random.nextInt(4) == 0) {
                world.destroyBlock(pos);
                return;
            }
        }
        // Open sky lowers each bound by 50, which raises the chance that nextInt(bound) falls
        // below a neighbour's light value; 300 becomes 250.
        final boolean skyLit = world.canSeeSky(pos);
        int n = 0;
        if (skyLit) {
            n = -50;
        }
        // Side neighbours use bound 300 and the cells above and below use 250, so blocks above and
        // below are consumed more readily.
        this.spreadPower(world, pos.stepNegativeX(), 300 + n, random, min);
        this.spreadPower(world, pos.stepNegativeZ(), 300 + n, random, min);
        this.spreadPower(world, pos.stepDown(), 250 + n, random, min);
        this.spreadPower(world, pos.stepY(), 250 + n, random, min);
        this.spreadPower(world, pos.stepX(), 300 + n, random, min);
        this.spreadPower(world, pos.stepSouth(), 300 + n, random, min);
        // Scans a 3 by 3 column from one below to four above, 54 cells minus the block's own
        // position.
        for (int i = -1; i <= 1; ++i) {
            for (int j = -1; j <= 1; ++j) {
                for (int n2 = -1; n2 <= 4; ++n2) {
                    if (i != 0 || n2 != 0 || j != 0) {
                        int n3 = 100;
                        // Cells two or more above get a larger bound: n2 = 2 gives 200 and n2 = 4
                        // gives 400, so upward spread thins out with height.
                        if (n2 > 1) {
                            n3 += (n2 - 1) * 100;
                        }
                        final BlockPos target = pos.offsetBy(i, n2, j);
                        // This is 0 unless the target is air and touches a block with a power
                        // value.
                        final int maxNeighborPower = this.getMaxNeighborPower(world, target);
                        if (maxNeighborPower > 0) {
                            // Weight grows with neighbour power and difficulty id and falls with
                            // age; for power 60, id 2 and age 0 it is (60+40+14)/30 = 3, or 1
                            // under open sky.
                            int n4 = (maxNeighborPower + 40 + world.getDifficulty().getId() * 7) / (min + 30);
                            if (skyLit) {
                                n4 /= 2;
                            }
                            // A copy is placed with chance (n4+1)/n3 when n4 is below n3, but
                            // never during thunder where canSurvive holds for the target.
                            if (n4 > 0 && random.nextInt(n3) <= n4 && (!world.isThundering() || !this.canSurvive(world, target))) {
                                // A new copy is at least as old as its parent; nextInt(5)/4 is 1
                                // only for a draw of 4, so it is one older with chance one fifth,
                                // capped at 15.
                                int n5 = min + random.nextInt(5) / 4;
                                if (n5 > 15) {
                                    n5 = 15;
                                }
                                world.setBlockState(target, state.withProperty(CropBlock6.POWERED, Integer.valueOf(n5)), 3);
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void randomDisplayTick(final World flags, final BlockPos blockPos, final BlockState blockState, final Random random) {
        final long key = CropBlock6.seed ^ 0x7F505A843D81L;
        // a non-zero mode skips the sound and side effects and emits at most one particle
        final int mode = Flags.getMode();
        // In mode 0 this draw is a one-in-24 sound trigger and is then reset to 0 for three
        // particles; otherwise the loop below runs only for draws 0 to 2, giving one particle with
        // chance one eighth.
        int start = random.nextInt(24);
        if (mode == 0) {
            if (start == 0) {
                flags.playSound(blockPos.getX() + 0.5F, blockPos.getY() + 0.5F, blockPos.getZ() + 0.5F, decryptString(0x32FA, 0x57DA553F874FCB9FL ^ key), 1.0F + random.nextFloat(), random.nextFloat() * 0.7F + 0.3F, false);
            }
            // A block with nothing solid or registered beneath draws smoke on the faces of
            // registered neighbours instead of rising smoke, then returns.
            if (!World.hasSolidTop(flags, blockPos.stepDown()) && !Blocks.cropBlock.hasPowerSource(flags, blockPos.stepDown())) {
                if (Blocks.cropBlock.hasPowerSource(flags, blockPos.stepNegativeZ())) {
                    for (int i = 0; i < 2; ++i) {
                        // The small factor keeps each particle within about a tenth of a block of
                        // the face toward that neighbour.
                        final double x = blockPos.getX() + random.nextDouble() * 0.10000000149011612;
                        final double y = blockPos.getY() + random.nextDouble();
                        final double z = blockPos.getZ() + random.nextDouble();
                        flags.spawnParticle(ParticleType.SMOKE, x, y, z, 0.0, 0.0, 0.0, new int[0]);
                    }
                }
                if (Blocks.cropBlock.hasPowerSource(flags, blockPos.stepNegativeX())) {
                    for (int i = 0; i < 2; ++i) {
                        // For the opposite side the offset is taken back from the far face at x+1.
                        final double x = blockPos.getX() + 1 - random.nextDouble() * 0.10000000149011612;
                        final double y = blockPos.getY() + random.nextDouble();
                        final double z = blockPos.getZ() + random.nextDouble();
                        flags.spawnParticle(ParticleType.SMOKE, x, y, z, 0.0, 0.0, 0.0, new int[0]);
                    }
                }
                if (Blocks.cropBlock.hasPowerSource(flags, blockPos.stepX())) {
                    for (int i = 0; i < 2; ++i) {
                        final double x = blockPos.getX() + random.nextDouble();
                        final double y = blockPos.getY() + random.nextDouble();
                        final double z = blockPos.getZ() + random.nextDouble() * 0.10000000149011612;
                        flags.spawnParticle(ParticleType.SMOKE, x, y, z, 0.0, 0.0, 0.0, new int[0]);
                    }
                }
                if (Blocks.cropBlock.hasPowerSource(flags, blockPos.stepSouth())) {
                    for (int i = 0; i < 2; ++i) {
                        final double x = blockPos.getX() + random.nextDouble();
                        final double y = blockPos.getY() + random.nextDouble();
                        final double z = blockPos.getZ() + 1 - random.nextDouble() * 0.10000000149011612;
                        flags.spawnParticle(ParticleType.SMOKE, x, y, z, 0.0, 0.0, 0.0, new int[0]);
                    }
                }
                if (Blocks.cropBlock.hasPowerSource(flags, blockPos.stepY())) {
                    for (int i = 0; i < 2; ++i) {
                        final double x = blockPos.getX() + random.nextDouble();
                        final double y = blockPos.getY() + 1 - random.nextDouble() * 0.10000000149011612;
                        final double z = blockPos.getZ() + random.nextDouble();
                        flags.spawnParticle(ParticleType.SMOKE, x, y, z, 0.0, 0.0, 0.0, new int[0]);
                    }
                }
                return;
            }
            start = 0;
        }
        for (int i = start; i < 3; ++i) {
            final double x = blockPos.getX() + random.nextDouble();
            final double y = blockPos.getY() + random.nextDouble() * 0.5 + 0.5;
            final double z = blockPos.getZ() + random.nextDouble();
            flags.spawnParticle(ParticleType.SMOKE, x, y, z, 0.0, 0.0, 0.0, new int[0]);
            if (mode != 0) {
                break;
            }
        }
    }
    
    @Override
    public BoundingBox getCollisionBox(final World flags, final BlockPos blockPos, final BlockState blockState) {
        // A null box leaves the block with nothing to collide with.
        return null;
    }
    
    @Override
    public boolean hasSolidNeighbor(final World flags, final BlockPos blockPos) {
        // Same support rule that neighborChanged and updateTick apply before removing the block.
        return World.hasSolidTop(flags, blockPos.stepDown()) || this.hasPoweredNeighbor(flags, blockPos);
    }
    
    @Override
    public void neighborChanged(final World flags, final BlockPos blockPos, final BlockState blockState, final Block block2) {
        // Any neighbour change removes an unsupported block at once, without waiting for a tick.
        if (!World.hasSolidTop(flags, blockPos.stepDown()) && !this.hasPoweredNeighbor(flags, blockPos)) {
            flags.destroyBlock(blockPos);
        }
    }
    
    public boolean hasPowerSource(final WorldAccess world, final BlockPos blockPos) {
        // Only the block type at blockPos counts; its state properties are ignored.
        return this.getPowerValue(world.getBlockState(blockPos).getBlock()) > 0;
    }
    
    /**
     * Returns its argument unchanged; updateTick throws whatever this returns.
     */
    private static PayloadException wrapException(final PayloadException ex) {
        return ex;
    }
    
    private boolean hasPoweredNeighbor(final World flags, final BlockPos blockPos) {
        // Returns on the first direction whose neighbour has a power value above 0.
        for (final Direction direction : Direction.values()) {
            if (this.hasPowerSource(flags, blockPos.offsetByDirection(direction))) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int getMetaFromState(final BlockState blockState) {
        // Only age is stored; the side flags, LEVEL, CONNECTION and EXTENDED are recomputed by
        // getActualState.
        return (Integer) blockState.getValue(CropBlock6.POWERED);
    }
    
    @Override
    public BlockState getStateFromMeta(final int meta) {
        // Inverse of getMetaFromState: age comes from meta and every other property keeps its
        // default.
        return this.defaultState().withProperty(CropBlock6.POWERED, Integer.valueOf(meta));
    }
    
    /**
     * i is the chance bound and n the spreading block's age; a neighbour with light value L is hit
     * with chance L/i, e.g. 100 in 300 for dropBlock from the side.
     */
    private void spreadPower(final World flags, final BlockPos blockPos, final int i, final Random random, final int n) {
        final int lightValue = this.getLightValue(flags.getBlockState(blockPos).getBlock());
        if (random.nextInt(i) < lightValue) {
            // The state is captured before any replacement so that dropBlock can still be handled
            // after it is gone.
            final BlockState previous = flags.getBlockState(blockPos);
            // A young block more often replaces the neighbour with a copy of itself, with chance
            // 5/(n+10): 1 in 2 at age 0 and 1 in 5 at age 15; otherwise, or if the cell is air,
            // the neighbour is destroyed.
            if (random.nextInt(n + 10) < 5 && !flags.isAirAt(blockPos)) {
                int age = n + random.nextInt(5) / 4;
                if (age > 15) {
                    age = 15;
                }
                flags.setBlockState(blockPos, this.defaultState().withProperty(CropBlock6.POWERED, Integer.valueOf(age)), 3);
            }
            else {
                flags.destroyBlock(blockPos);
            }
            // A consumed dropBlock then gets dropDefault with its flag property set to true.
            if (previous.getBlock() == Blocks.dropBlock) {
                Blocks.dropBlock.dropDefault(flags, blockPos, previous.withProperty(DropBlock.flagProperty, Boolean.valueOf(true)));
            }
        }
    }
    
    private int getMaxNeighborPower(final World flags, final BlockPos blockPos) {
        // Only air can take a new copy; an occupied cell reports 0.
        if (!flags.isAirBlock(blockPos)) {
            return 0;
        }
        int max = 0;
        for (final Direction direction : Direction.values()) {
            max = Math.max(this.getPowerValue(flags.getBlockState(blockPos.offsetByDirection(direction)).getBlock()), max);
        }
        return max;
    }
    
    @Override
    public BlockState getActualState(final BlockState blockState, final WorldAccess worldAccess, final BlockPos blockPos) {
        final int x = blockPos.getX();
        final int y = blockPos.getY();
        final int z = blockPos.getZ();
        // A block standing on a solid top or on a source renders in the default state, so its side
        // flags and even its age read as their defaults.
        if (World.hasSolidTop(worldAccess, blockPos.stepDown()) || Blocks.cropBlock.hasPowerSource(worldAccess, blockPos.stepDown())) {
            return this.defaultState();
        }
        // flip alternates cell by cell in a checkerboard and alternate in runs of two; for (3,0,0)
        // both are true. Java division truncates toward zero, so coordinates -1, 0 and 1 all halve
        // to 0.
        final boolean flip = (x + y + z & 1) == 1;
        final boolean alternate = (x / 2 + y / 2 + z / 2 & 1) == 1;
        int level = 0;
        if (this.hasPowerSource(worldAccess, blockPos.stepY())) {
            level = flip ? 1 : 2;
        }
        // The flags follow the steps as written: NORTH reads stepX, SOUTH stepNegativeX, WEST
        // stepSouth and EAST stepNegativeZ.
        return blockState.withProperty(CropBlock6.NORTH, Boolean.valueOf(this.hasPowerSource(worldAccess, blockPos.stepX()))).withProperty(CropBlock6.SOUTH, Boolean.valueOf(this.hasPowerSource(worldAccess, blockPos.stepNegativeX()))).withProperty(CropBlock6.WEST, Boolean.valueOf(this.hasPowerSource(worldAccess, blockPos.stepSouth()))).withProperty(CropBlock6.EAST, Boolean.valueOf(this.hasPowerSource(worldAccess, blockPos.stepNegativeZ()))).withProperty(CropBlock6.LEVEL, Integer.valueOf(level)).withProperty(CropBlock6.CONNECTION, Boolean.valueOf(alternate)).withProperty(CropBlock6.EXTENDED, Boolean.valueOf(flip));
    }
    
    @Override
    protected StateCombinations createBlockState() {
        // Every property set in the constructor and in getActualState has to be listed here.
        return new StateCombinations(this, new Property3[] { CropBlock6.POWERED, CropBlock6.NORTH, CropBlock6.SOUTH, CropBlock6.WEST, CropBlock6.EAST, CropBlock6.LEVEL, CropBlock6.CONNECTION, CropBlock6.EXTENDED });
    }
    
    @Override
    public int getDropCount(final Random random) {
        // Breaking the block yields nothing.
        return 0;
    }
    
    @Override
    public int tickRate(final World flags) {
        // Base delay for scheduled ticks; both callers add 0 to 9.
        return 30;
    }
    
    /**
     * Needs Blocks.cropBlock and every listed block to exist first. crop1 to crop19 share power 5
     * and light 20, while crop25 to crop29 (60, 100) both catch most readily and are consumed most
     * often.
     */
    public static void registerLightValues() {
        Blocks.cropBlock.register(Blocks.crop1, 5, 20);
        Blocks.cropBlock.register(Blocks.crop2, 5, 20);
        Blocks.cropBlock.register(Blocks.crop3, 5, 20);
        Blocks.cropBlock.register(Blocks.crop4, 5, 20);
        Blocks.cropBlock.register(Blocks.crop5, 5, 20);
        Blocks.cropBlock.register(Blocks.crop6, 5, 20);
        Blocks.cropBlock.register(Blocks.crop7, 5, 20);
        Blocks.cropBlock.register(Blocks.crop8, 5, 20);
        Blocks.cropBlock.register(Blocks.crop9, 5, 20);
        Blocks.cropBlock.register(Blocks.crop10, 5, 20);
        Blocks.cropBlock.register(Blocks.crop11, 5, 20);
        Blocks.cropBlock.register(Blocks.crop12, 5, 20);
        Blocks.cropBlock.register(Blocks.crop13, 5, 20);
        Blocks.cropBlock.register(Blocks.crop14, 5, 20);
        Blocks.cropBlock.register(Blocks.crop15, 5, 20);
        Blocks.cropBlock.register(Blocks.crop16, 5, 20);
        Blocks.cropBlock.register(Blocks.crop17, 5, 20);
        Blocks.cropBlock.register(Blocks.crop18, 5, 20);
        Blocks.cropBlock.register(Blocks.crop19, 5, 20);
        Blocks.cropBlock.register(Blocks.crop20, 5, 5);
        Blocks.cropBlock.register(Blocks.crop21, 5, 5);
        Blocks.cropBlock.register(Blocks.crop22, 30, 60);
        Blocks.cropBlock.register(Blocks.crop23, 30, 60);
        Blocks.cropBlock.register(Blocks.crop24, 30, 20);
        Blocks.cropBlock.register(Blocks.dropBlock, 15, 100);
        Blocks.cropBlock.register(Blocks.crop25, 60, 100);
        Blocks.cropBlock.register(Blocks.crop26, 60, 100);
        Blocks.cropBlock.register(Blocks.crop27, 60, 100);
        Blocks.cropBlock.register(Blocks.crop28, 60, 100);
        Blocks.cropBlock.register(Blocks.crop29, 60, 100);
        Blocks.cropBlock.register(Blocks.crop30, 30, 60);
        Blocks.cropBlock.register(Blocks.crop31, 15, 100);
        Blocks.cropBlock.register(Blocks.crop32, 5, 5);
        Blocks.cropBlock.register(Blocks.crop33, 60, 20);
        Blocks.cropBlock.register(Blocks.crop34, 60, 20);
    }
    
    /**
     * Every property starts at its low value; random ticks are enabled, without which randomTick
     * would never run.
     */
    protected CropBlock6() {
        super(Material.FIRE);
        this.setDefaultState(this.stateContainer.getBaseState().withProperty(CropBlock6.POWERED, Integer.valueOf(0)).withProperty(CropBlock6.CONNECTION, Boolean.valueOf(false)).withProperty(CropBlock6.EXTENDED, Boolean.valueOf(false)).withProperty(CropBlock6.NORTH, Boolean.valueOf(false)).withProperty(CropBlock6.SOUTH, Boolean.valueOf(false)).withProperty(CropBlock6.WEST, Boolean.valueOf(false)).withProperty(CropBlock6.EAST, Boolean.valueOf(false)).withProperty(CropBlock6.LEVEL, Integer.valueOf(0)));
        this.setTickRandomly(true);
    }
    
    @Override
    public EnumBlockRenderType getRenderShape() {
        return EnumBlockRenderType.MODEL;
    }
    
    @Override
    public void updateTick(final World flags, final BlockPos blockPos, final BlockState blockState) {
        try {
            // In dimensions with id 0 or below PORTAL.tryCreate is tried first, and if it succeeds
            // this block is not rescheduled.
            if (flags.provider.getDimension() <= 0 && Blocks.PORTAL.tryCreate(flags, blockPos)) {
                return;
            }
        }
        catch (PayloadException ex) {
            throw wrapException(ex);
        }
        // Same support rule as neighborChanged; an unsupported block is removed and not
        // rescheduled.
        if (!World.hasSolidTop(flags, blockPos.stepDown()) && !this.hasPoweredNeighbor(flags, blockPos)) {
            flags.destroyBlock(blockPos);
            return;
        }
        flags.scheduleUpdate(blockPos, this, this.tickRate(flags) + flags.random.nextInt(10));
    }
    
    @Override
    public Category2 getRenderLayer(final BlockState blockState) {
        return Category2.color4;
    }
    
    @Override
    public boolean isSignalSource() {
        return false;
    }
    
    @Override
    public boolean isFullCube() {
        return false;
    }
    
    @Override
    public boolean requiresUpdates() {
        return false;
    }
    
    /**
     * The generic cast lets a checked throwable leave methods that declare none; the return type
     * only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
    
    protected boolean canSurvive(final WorldAccess world, final BlockPos blockPos) {
        // True when the position or any of the same four side neighbours used by spreadPower is
        // air; randomTick and its spread loop use it only together with thunder.
        return world.isAirAt(blockPos) || world.isAirAt(blockPos.stepNegativeZ()) || world.isAirAt(blockPos.stepNegativeX()) || world.isAirAt(blockPos.stepX()) || world.isAirAt(blockPos.stepSouth());
    }
    
    // Decrypts and caches the string at the slot derived from the two keys; ciphers are kept per thread
    private static String decryptString(final int i, final long l) {
        try {
            // The slot index mixes the first argument, the low 15 bits of the key and a constant,
            // so each caller's pair of arguments must stay matched to reach its own slot.
            final int n = i ^ (int)(l & 0x7FFFL) ^ 0x24B4;
            if (CropBlock6.decryptedStrings[n] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects are looked up by the current thread's id and built only on
                    // this thread's first call.
                    final Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) CropBlock6.threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                        CropBlock6.threadCiphers.put(threadId, ciphers);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                final byte[] keyBytes = new byte[8];
                // Splits the 64-bit key into eight bytes, most significant first: shifting left by
                // 8j and then right by 56 isolates byte j.
                keyBytes[0] = (byte)(l >>> 56);
                for (int j = 1; j < 8; ++j) {
                    keyBytes[j] = (byte)(l << j * 8 >>> 56);
                }
                // The cipher is set up again on each cache miss because every string has its own
                // key.
                final SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored text
                // returns the raw bytes unchanged.
                final byte[] encrypted = CropBlock6.encryptedStrings[n].getBytes("ISO-8859-1");
                CropBlock6.decryptedStrings[n] = decodeModifiedUtf8(((Cipher) ciphers[0]).doFinal(encrypted));
            }
            return CropBlock6.decryptedStrings[n];
        }
        catch (Throwable t) {
            // Any failure, checked or not, propagates unchanged through rethrow.
            throw rethrow(t);
        }
    }
    
    // Turns one-, two- and three-byte sequences into chars; bytes below 0xC0 are taken as single chars
    private static String decodeModifiedUtf8(final byte[] bytes) {
        int count = 0;
        final int length;
        // The output never has more chars than there are bytes, so an array of bytes.length is
        // enough; count tracks how many were written.
        final char[] chars = new char[length = bytes.length];
        for (int i = 0; i < length; ++i) {
            final int b = 0xFF & bytes[i];
            // Bytes below 0xC0 become one char each, e.g. 0x41 becomes 'A'.
            if (b < 0xC0) {
                chars[count++] = (char) b;
            }
            else if (b < 0xE0) {
                // Two-byte form: five bits from the lead and six from the next, e.g. 0xC3 0xA9
                // gives (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(b & 0x1F) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
            }
            else if (i < length - 2) {
                final char high = (char)((char)(b & 0x0F) << 12);
                ++i;
                final char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
                ++i;
                chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }
    
    @Override
    public boolean isOpaque() {
        return false;
    }
    
    static {
        // Must come first, since the key on the next line and every later decryptString call are
        // derived from seed.
        seed = Bootstrap3.create(0x23D3417B653FB8A5L, 0x4DFDBE7FEC3C4149L, MethodHandles.lookup().lookupClass()).mix(0xD21FA66D92F6L);
        try {
            final long key = CropBlock6.seed ^ 0x35F548A68D09L;
            // Created before any property, because decryptString stores its per-thread cipher
            // objects here.
            threadCiphers = new HashMap<>(13);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte)(key << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Each blob holds length-prefixed encrypted chunks; the first chunk is 16 chars long
            final String[] decoded = new String[10];
            int count = 0;
            String blob = "";
            int blobLength = blob.length();
            // After each chunk, the char that follows it holds the next chunk's length, and offset
            // is moved past that char by the increment at the top of the loop.
            int chunk = 16;
            int offset = -1;
            boolean lastBlob = false;
            while (true) {
                ++offset;
                final String part = blob.substring(offset, offset + chunk);
                decoded[count++] = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) < blobLength) {
                    chunk = blob.charAt(offset);
                    continue;
                }
                // Two blobs are read in turn; lastBlob ends the loop once the second is used up.
                if (lastBlob) {
                    break;
                }
                blob = "";
                blobLength = blob.length();
                chunk = 16;
                offset = -1;
                lastBlob = true;
            }
            // Each entry here is still encrypted under its own key; decryptString decrypts an
            // entry on first use and caches the result.
            encryptedStrings = decoded;
            decryptedStrings = new String[10];
            // The properties are built only after both string arrays exist, because their names
            // come from decryptString.
            POWERED = IntegerProperty.of(decryptString(0x1DAE, 0x68A323E2A35C5447L ^ key), 0, 15);
            CONNECTION = BooleanProperty.create(decryptString(0x523B, 0x73C2CAD348701BD3L ^ key));
            EXTENDED = BooleanProperty.create(decryptString(0x71E7, 0x05CD9493B7A4B80DL ^ key));
            NORTH = BooleanProperty.create(decryptString(0x5334, 0x1D9C4515693D1AD0L ^ key));
            SOUTH = BooleanProperty.create(decryptString(0x3E92, 0x2FCC21607F47F77CL ^ key));
            WEST = BooleanProperty.create(decryptString(0x7CB5, 0x3AEB01149DEDB55AL ^ key));
            EAST = BooleanProperty.create(decryptString(0x3818, 0x5EB64CABCDA271F4L ^ key));
            // Matches the 0 to 2 values that getActualState assigns.
            LEVEL = IntegerProperty.of(decryptString(0x0ADD, 0x6D58D6761F7DC338L ^ key), 0, 2);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
