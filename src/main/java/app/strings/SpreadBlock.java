package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SpreadBlock extends Block {

    /**
     * When true, spread skips the loaded-area check and the falling entity, and drops the block
     * straight down in one step.
     */
    public static boolean enabled;

    private static final long assertionsDisabled;

    // When set, the checks in this class throw a NullPointerException.
    public static boolean guard;

    static {
        assertionsDisabled = Bootstrap3.create(0x22e0a3a543c7ba21L ^ 0x68585b9935a31363L, 0xad0522a2d03b53f9L ^ 0xfc90f82e00776b7L, MethodHandles.lookup().lookupClass()).scale(0xbe54a57f42d084beL ^ 0xbe543099f177e398L);
    }

    /**
     * Placing the block schedules an update after tickRate ticks, so a block set over open space
     * starts to move without waiting for a random tick.
     */
    @Override
    public void onPlace(World world, BlockPos pos, BlockState state, Block neighbor) {
        world.scheduleUpdate(pos, this, this.tickRate(world));
    }

    /**
     * Any neighbour change reschedules the same update, so the block can react when the support
     * below it is removed.
     */
    @Override
    public void neighborChanged(World world, BlockPos pos, BlockState state) {
        world.scheduleUpdate(pos, this, this.tickRate(world));
    }

    @Override
    public int tickRate(World world) {
        // The two literals XOR to 2, so updates come two ticks after they are scheduled.
        return (int) ((long) -130704907 ^ -130704905);
    }

    /**
     * Returns true for the fire block and for the materials lenientDefault, WATER and LAVA, and
     * false for every other block. When guard is set, the guard checks throw before any result is
     * returned.
     */
    public static boolean canSpreadTo(World world, BlockPos pos) {
        long seed = assertionsDisabled ^ (0xcc98d18a39576566L ^ 0xcc9899f271ace2e9L);
        Block block = world.getBlockState(pos).getBlock();
        Modifier material = block.material;

        try {
            if (block == Blocks.fire) {
                if (guard) {
                    throw null;
                }

                // The literals XOR to 1, so this returns true.
                return ((long)-805363235 ^ -805363236) != 0;
            }

            if (material == Modifier.lenientDefault) {
                if (guard) {
                    throw null;
                }

                return ((long)-805363235 ^ -805363236) != 0;
            }

            if (guard) {
                throw null;
            }
        } catch (PayloadException e) {
            throw rethrow(e);
        }

        try {
            if (material == Material.WATER) {
                if (guard) {
                    throw null;
                }

                return ((long)-805363235 ^ -805363236) != 0;
            }

            if (guard) {
                throw null;
            }
        } catch (PayloadException e) {
            throw rethrow(e);
        }

        try {
            // Any material other than LAVA that gets this far returns false, since the literals
            // XOR to 0.
            if (material != Material.LAVA) {
                return ((long)-268868133 ^ -268868133) != 0;
            }

            if (guard) {
                throw null;
            }
        } catch (PayloadException e) {
            throw rethrow(e);
        }

        try {
            if (guard) {
                throw null;
            }

            return ((long)-805363235 ^ -805363236) != 0;
        } catch (PayloadException e) {
            throw rethrow(e);
        }
    }

    /**
     * Worlds with isRemote set do nothing, so only the other side of the world moves the block.
     */
    @Override
    public void randomTick(World world, BlockPos pos, BlockState state, Random random) {
        long seed = assertionsDisabled ^ (0xbaba675299fb46abL ^ 0xbaba7b49046bab51L);

        try {
            if (world.isRemote) {
                return;
            }

            this.spread(world, pos);
        } catch (PayloadException e) {
            throw rethrow(e);
        }

        if (guard) {
            throw null;
        }
    }

    /**
     * Delegates to canSpreadTo, so the two tests always agree.
     */
    public static boolean canFallInto(World world, BlockPos pos) {
        return canSpreadTo(world, pos);
    }

    /**
     * Empty hook. onLanded calls it, so a subclass can override it to react when the block
     * settles.
     */
    public void onRemoved(World world, BlockPos pos) {
    }

    // Called by the falling entity once the block stands again.
    public void onLanded(World world, BlockPos pos) {
        this.onRemoved(world, pos);
    }

    /**
     * Hook that runs on the new entity before spawnEntity adds it to the world, so a subclass can
     * adjust the entity first.
     */
    protected void onSpawned(MinecartEntity entity) {
    }

    // Turns the block into a falling entity, or moves it straight down when the area is not loaded.
    private void spread(World world, BlockPos pos) {
        long seed = assertionsDisabled ^ (0xbac65b77e8c8a7dbL ^ 0xbac667b098214572L);
        int flow = Flags.assertionsDisabled();

        try {
            // Nothing happens unless the position directly below accepts the fall. A nonzero flow
            // value also stops the move.
            if (!canSpreadTo(world, pos.stepDown())) {
                return;
            }

            if (flow != 0) {
                return;
            }

            if (guard) {
                throw null;
            }
        } catch (PayloadException e) {
            throw rethrow(e);
        }

        int range = pos.getY();

        if (guard) {
            throw null;
        }

        // A block below y = 0 is left alone. This test reads the position's y before range is
        // reused as a radius.
        if (range < 0) {
            return;
        }

        if (guard) {
            throw null;
        }

        // The literals XOR to 32, the radius of the cube that must be loaded around pos before a
        // falling entity is used.
        range = (int) ((long) 1000418272 ^ 1000418240);

        try {
            boolean instant = enabled;

            if (!instant) {
                if (guard) {
                    throw null;
                }

                boolean loaded = world.isAreaLoaded(pos.offsetBy(-range, -range, -range), pos.offsetBy(range, range, range));

                if (guard) {
                    throw null;
                }

                if (loaded) {
                    if (guard) {
                        throw null;
                    }

                    if (world.isRemote) {
                        return;
                    }

                    if (guard) {
                        throw null;
                    }

                    // The entity is centred on x and z by adding 0.5, sits at the block's own y,
                    // and is given the current state at pos.
                    MinecartEntity entity = new MinecartEntity(world, (double)pos.getX() + 0.5D, (double)pos.getY(), (double)pos.getZ() + 0.5D, world.getBlockState(pos));
                    this.onSpawned(entity);
                    world.spawnEntity(entity);
                    return;
                }
            }
        } catch (PayloadException e) {
            throw rethrow(e);
        }

        try {
            // This path is reached when enabled is set or the area is not loaded. The block is
            // removed first, so the downward scan starts from an empty column.
            world.removeBlock(pos);
        } catch (PayloadException e) {
            throw rethrow(e);
        }

        if (guard) {
            throw null;
        }

        BlockPos below = pos.stepDown();

        // Worked case: starting at y = 10 with open space down to a stone at y = 4, below walks
        // through 9, 8, 7, 6 and 5, stops on 4, and the block is placed at 5. If the space is open
        // all the way down, the loop breaks at y = 0.
        while (canSpreadTo(world, below)) {
            int y;
            try {
                y = below.getY();
            } catch (PayloadException e) {
                throw rethrow(e);
            }

            if (guard) {
                throw null;
            }

            if (y <= 0) {
                break;
            }

            if (guard) {
                throw null;
            }

            below = below.stepDown();
        }

        try {
            // Only a stop above y = 0 places the block again, one above where it stopped.
            if (below.getY() > 0) {
                if (guard) {
                    throw null;
                }

                world.setBlockState(below.stepY(), this.getDefaultState());

                if (guard) {
                    throw null;
                }
            }
        } catch (PayloadException e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns the exception unchanged, so callers can write throw rethrow(e).
     */
    private static PayloadException rethrow(PayloadException exception) {
        return exception;
    }

    /**
     * Passes the given material to the Block constructor.
     */
    public SpreadBlock(Modifier material) {
        super(material);
    }

    public SpreadBlock() {
        // The no-argument form always uses pinnedModifier and places the block in
        // Category4.FIRST.
        this(Material.pinnedModifier);
        this.setCreativeTab(Category4.FIRST);
    }
}
