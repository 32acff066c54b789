/*
 * Defines an ore block that emits dust particles just outside any face whose neighbour is not
 * solid, and that swaps between two registered instances. Placing, using or a neighbour change
 * calls spawnAndReplace, which emits particles and turns spreadOne into spreadTwo. A random tick
 * turns spreadTwo back into spreadOne. Instances built with true also tick randomly and emit
 * particles from updateTick. Drops come from getType, getAmount and getRandomCount, and onFall
 * adds experience when the drop is not this block's own item.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SpreadParticleFeature extends Block {
    private static final long seed;
    // When set, the tick and particle handlers throw instead of finishing normally.
    public static boolean halted;
    /**
     * Set once from the constructor flag and also decides whether the block ticks randomly, so the
     * two always agree.
     */
    private final boolean spawnParticles;

    public SpreadParticleFeature(boolean x) {
        super(Material.ORE);
        long mask = seed ^ (0x9b09ab93a951c67eL ^ 0x9b09f0af2f4d202cL);
        if (x) {
            this.setTickRandomly(true);
        }

        this.spawnParticles = x;
    }

    @Override
    public Item getType(BlockState data, Random rand, int i) {
        return Items.spreadParticleItem;
    }

    @Override
    public void place(World world, BlockPos pos, Player player) {
        this.spawnAndReplace(world, pos);
        super.place(world, pos, player);
    }

    @Override
    public void randomTick(World world, BlockPos pos, BlockState state, Random random) {
        long mask = seed ^ (0x999c16e9c617743eL ^ 0x999c157301365a0fL);
        // Only the spreadTwo instance reverts here; a random tick on any other instance changes
        // nothing.
        if (this == Blocks.spreadTwo) {
            world.setBlockState(pos, Blocks.spreadOne.getDefaultState());
            if (halted) {
                throw null;
            }
        }

    }

    @Override
    public void updateTick(World world, BlockPos pos, BlockState state, Random random) {
        long mask = seed ^ (0x39b56f7018ee753aL ^ 0x39b5723a0c2b5072L);
        if (this.spawnParticles) {
            this.spawnParticles(world, pos);
            if (halted) {
                throw null;
            }
        }

    }

    /**
     * Runs six passes, one per face: 0 up, 1 down, 2 south, 3 north, 4 east, 5 west. Each pass
     * picks a random point inside the block. If that face's neighbour is not solid, it pushes one
     * coordinate 0.0625 past the face. For example, with y = 10 and air above, pass 0 sets py to
     * 11.0625.
     */
    private void spawnParticles(World world, BlockPos pos) {
        long mask = seed ^ (0xf81265131db5288aL ^ 0xf81236026826da0dL);
        Random random = world.random;
        double offset = 0.0625;
        int i = 0;

        while (i < 6) {
            double px = pos.getX() + random.nextFloat();
            double py = pos.getY() + random.nextFloat();
            double pz = pos.getZ() + random.nextFloat();
            boolean outside;
            if (i == 0) {
                if (halted) {
                    throw null;
                }
                if (!world.getBlockState(pos.up()).getMaterial().isSolid()) {
                    py = pos.getY() + offset + 1.0D;
                }
            }

            if (i == 1 && !world.getBlockState(pos.down()).getMaterial().isSolid()) {
                py = pos.getY() - offset;
            }

            if (i == 2 && !world.getBlockState(pos.south()).getMaterial().isSolid()) {
                pz = pos.getZ() + offset + 1.0D;
            }

            if (i == 3 && !world.getBlockState(pos.north()).getMaterial().isSolid()) {
                pz = pos.getZ() - offset;
            }

            if (i == 4 && !world.getBlockState(pos.east()).getMaterial().isSolid()) {
                px = pos.getX() + offset + 1.0D;
            }

            if (i == 5 && !world.getBlockState(pos.west()).getMaterial().isSolid()) {
                px = pos.getX() - offset;
            }

            // nextFloat stays below 1, so points that were not pushed stay inside the cube and
            // spawn nothing; a face with a solid neighbour therefore gets no particle.
            outside = px < pos.getX() || px > pos.getX() + 1
                    || py < pos.getY() || py > pos.getY() + 1
                    || pz < pos.getZ() || pz > pos.getZ() + 1;

            if (outside) {
                // The particle has zero velocity and an empty argument array.
                world.spawnParticle(ParticleType.DUST, px, py, pz, 0.0D, 0.0D, 0.0D, new int[0]);
                if (halted) {
                    throw null;
                }
            }

            ++i;
        }

    }

    @Override
    protected ItemStack newContainer(BlockState data) {
        // Returns a spreadOne stack whatever the state, so spreadTwo also yields spreadOne.
        return new ItemStack(Blocks.spreadOne);
    }

    @Override
    public int getLightLevel(World world) {
        return 30;
    }

    @Override
    public boolean onUse(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        this.spawnAndReplace(world, pos);
        return super.onUse(world, pos, state, player, side, hitX, hitY, hitZ);
    }

    @Override
    public int getRandomCount(int bonus, Random random) {
        // Adds a value from 0 to bonus to getAmount's 4 or 5, so a bonus of 2 gives 4 to 7. A
        // bonus below 0 makes nextInt's bound 0 or less, and nextInt then throws.
        return this.getAmount(random) + random.nextInt(bonus + 1);
    }

    @Override
    public void onFall(World world, BlockPos pos, BlockState state, float entityfall, int i) {
        long mask = seed ^ (0x78672db5331a2b60L ^ 0x78673c3236d964bcL);
        super.onFall(world, pos, state, entityfall, i);
        // getType always returns spreadParticleItem, so experience of 1 to 5 points drops only
        // when that item differs from this block's item.
        if (this.getType(state, world.random, i) != Item.getItemFromBlock(this)) {
            this.dropXpOnBlockBreak(world, pos, 1 + world.random.nextInt(5));
        }

    }

    private void spawnAndReplace(World world, BlockPos pos) {
        long mask = seed ^ (0x509fefa3f94095f2L ^ 0x509f9c4b0f43ae94L);
        this.spawnParticles(world, pos);
        // Particles are emitted for every instance, but only spreadOne is replaced.
        if (this != Blocks.spreadOne) {
            return;
        } else {
            world.setBlockState(pos, Blocks.spreadTwo.getDefaultState());
        }
        if (halted) {
            throw null;
        }
    }

    @Override
    public int getAmount(Random random) {
        // Returns 4 or 5, because nextInt(2) yields 0 or 1.
        return 4 + random.nextInt(2);
    }

    @Override
    public void onNeighborChange(World world, BlockPos pos, Entity2 fromBlock) {
        this.spawnAndReplace(world, pos);
        super.onNeighborChange(world, pos, fromBlock);
    }

    static {
        seed = Bootstrap3.create(0xf6287a22fbad0242L ^ 0x6e65ab6226a2ad93L, 0x451f81708067a079L ^ 0x59c6422d89508810L, MethodHandles.lookup().lookupClass()).scale(0x3efb8134cb9a4143L ^ 0x3efb63274840790eL);
    }
}
