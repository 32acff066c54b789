/*
 * Fire-spreading behaviour for a liquid-material block. The static initializer decrypts a
 * game-rule name with DES into `token`. For lava, `randomTick` uses that rule to choose between
 * two phases: a random walk that may ignite one spot, or a fixed-count scatter of fire near solid
 * blocks. `onEntityCollide` swaps the block for the model from `getStateModel`, carrying its age
 * across. `assertionsDisabled` guards many steps and, when set, makes each guarded step throw a
 * NullPointerException.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Sapling extends AirBlock {

    /**
     * Computed once at class load, before the static block runs. The block and each method mix it
     * with a constant to get a local value.
     */
    private static final long key = Bootstrap3.create(0x4b2fc1f0ce82e776L ^ 0x7df960528d7eae75L, 0xca1f3808ec81dba8L ^ 0xd22a8ab565c60e2bL, MethodHandles.lookup().lookupClass()).scale(0xebe8de26e73fd4cbL ^ 0xebe8269281fc3673L);
    private static final String token;
    public static boolean assertionsDisabled;

    // Derives a DES key from the class key and decrypts the token string.
    static {
        try {
            // The eight DES key bytes are carved from this 64-bit seed by shifting, so every byte
            // depends on the class key.
            long seed = Sapling.key ^ (0x8055444e5704bb60L ^ 0x80555eb2796e2a0fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 689611284 ^ 689611286);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -2034019507 ^ -2034019515)];

            // Byte zero is taken from a plain unsigned right shift of the seed. The loop below
            // fills the remaining bytes by shifting left by a multiple of the index and then
            // right, isolating a different slice of the seed each time.
            keyBytes[(int) ((long) -1374347855 ^ -1374347855)] = (byte) ((int) (seed >>> (int) ((long) 906036966 ^ 906036958)));

            for (int index = (int) ((long) -664534112 ^ -664534111); index < (int) ((long) -2101071804 ^ -2101071796); ++index) {
                keyBytes[index] = (byte) ((int) (seed << index * (int) ((long) 146957745 ^ 146957753) >>> (int) ((long) -1218387796 ^ -1218387820)));
            }

            // The IV is a freshly allocated array, so it holds Java's default zero bytes.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1088990915 ^ 1088990923)]));
            int unused = (int) ((long) -60405177 ^ 60405176);

            // The decrypted bytes go through `decodeUtf` rather than a standard charset. Interning
            // makes later comparisons against rule names cheap.
            String decoded = decodeUtf(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            token = decoded;
        } catch (Throwable thrown) {
            // Any failure, checked or not, escapes as-is and makes class initialization fail.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns its argument unchanged so callers can write `throw rethrow(e)`.
     */
    private static PayloadException rethrow(PayloadException exception) {
        return exception;
    }

    @Override
    public void randomTick(World world, BlockPos pos, Table state, Random random) {
        long localKey = key ^ (0xa4f646e5f2c3015cL ^ 0xa4f66ec72e4cc0b5L);
        int flag = Flags.current();

        try {
            // Only lava spreads fire; other materials return at once.
            if (material != Material.LAVA) {
                return;
            }

            // Presence of the decrypted rule name among the world's game rules yields a count of
            // one or zero.
            int count = world.getGameRules().contains(token) ? 1 : 0;
            // On the normal path, a missing rule ends the tick; otherwise the count is replaced by
            // a random draw.
            if (flag == 0) {
                if (Sapling.assertionsDisabled) {
                    throw null;
                }
                if (count == 0) {
                    return;
                }
                if (Sapling.assertionsDisabled) {
                    throw null;
                }
                count = random.nextInt((int) ((long) -813277374 ^ -813277375));
                if (Sapling.assertionsDisabled) {
                    throw null;
                }
            }

            int attempts = count;
            int start = attempts;
            if (flag == 0) {
                // Random walk: each step moves the target from its previous position, so it drifts
                // further from `pos`. The walk stops at the first block whose material is
                // `Modifier.lenientDefault` and has a solid neighbour (set on fire), or at an
                // explicit material.
                if (start > 0) {
                    if (Sapling.assertionsDisabled) {
                        throw null;
                    }
                    BlockPos target = pos;
                    for (int step = (int) ((long) 666059832 ^ 666059832); step < attempts; ++step) {
                        target = target.offsetBy(random.nextInt((int) ((long) -1923755471 ^ -1923755470)) - (int) ((long) 1465862917 ^ 1465862916), (int) ((long) 1895031083 ^ 1895031082), random.nextInt((int) ((long) 551052623 ^ 551052620)) - (int) ((long) -1325685326 ^ -1325685325));
                        Block block = world.getBlockState(target).getBlock();
                        if (flag != 0) {
                            return;
                        }

                        Modifier targetMaterial = block.material;
                        if (Sapling.assertionsDisabled) {
                            throw null;
                        }
                        // Fire is placed only on a lenient-default material that touches a solid
                        // block, as checked by `isNearby`.
                        if (targetMaterial == Modifier.lenientDefault) {
                            if (Sapling.assertionsDisabled) {
                                throw null;
                            }
                            boolean nearby = isNearby(world, target);
                            if (flag != 0) {
                                return;
                            }
                            if (Sapling.assertionsDisabled) {
                                throw null;
                            }
                            if (nearby) {
                                if (Sapling.assertionsDisabled) {
                                    throw null;
                                }
                                world.setBlockState(target, Blocks.FIRE.getDefaultState());
                                if (Sapling.assertionsDisabled) {
                                    throw null;
                                }
                                return;
                            }
                        } else if (targetMaterial.isExplicit()) {
                            return;
                        }
                    }

                    // Once the walk has run, the tick ends here, so the scatter loop below is
                    // reached only when the random draw was zero.
                    if (flag == 0) {
                        return;
                    }
                }

                // Resets the counter so the scatter loop runs its full fixed number of attempts.
                start = (int) ((long) -1708105330 ^ -1708105330);
                if (Sapling.assertionsDisabled) {
                    throw null;
                }
            }

            // Scatter phase: each target is chosen independently around `pos`, not chained as in
            // the walk. A nonzero flag breaks out before any block is read.
            for (int attempt = start; attempt < (int) ((long) -1270382233 ^ -1270382236); ++attempt) {
                BlockPos target = pos.offsetBy(random.nextInt((int) ((long) 121681055 ^ 121681052)) - (int) ((long) -1281646323 ^ -1281646324), (int) ((long) -1587582358 ^ -1587582358), random.nextInt((int) ((long) -337945470 ^ -337945471)) - (int) ((long) -466618156 ^ -466618155));
                if (flag != 0) {
                    break;
                }
                // The position from `stepY` must be loaded before the world is queried or written
                // there.
                if (world.isBlockLoaded(target.stepY())) {
                    if (Sapling.assertionsDisabled) {
                        throw null;
                    }
                    // The solidity test is on `target` itself, while the fire goes at
                    // `target.stepY()`.
                    boolean valid = isValid(world, target);
                    if (flag == 0) {
                        if (Sapling.assertionsDisabled) {
                            throw null;
                        }
                        if (valid) {
                            if (Sapling.assertionsDisabled) {
                                throw null;
                            }
                            world.setBlockState(target.stepY(), Blocks.FIRE.getDefaultState());
                            if (Sapling.assertionsDisabled) {
                                throw null;
                            }
                        }
                    }
                }
            }
        } catch (PayloadException exception) {
            throw rethrow(exception);
        }

    }

    /**
     * A block counts as valid only when its material reports solid.
     */
    private boolean isValid(World world, BlockPos pos) {
        return world.getBlockState(pos).getBlock().getMaterial().isSolid();
    }

    @Override
    public void onEntityCollide(World world, BlockPos pos, Table state, Block block) {
        long localKey = key ^ (0x2b7d48d385d81dd5L ^ 0x2b7d68ab68a1cb55L);
        try {
            // If `activate` handles the collision, the block stays as it is.
            if (activate(world, pos, state)) {
                return;
            }
            setState(world, pos, state);
        } catch (PayloadException exception) {
            throw rethrow(exception);
        }
        if (Sapling.assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Scans every direction from `Direction.values()` in order and stops at the first neighbour
     * that `isValid` accepts. The fall-through result covers the case where no neighbour is solid.
     */
    protected boolean isNearby(World world, BlockPos pos) {
        long localKey = key ^ (0x3fe0c13776b98205L ^ 0x3fe0f155894f875dL);
        Direction[] directions = Direction.values();
        int length = directions.length;

        int index;
        Direction direction;

        for (index = (int) ((long) 379860051 ^ 379860051); index < length; ++index) {
            direction = directions[index];
            try {
                if (isValid(world, pos.offsetByDirection(direction))) {
                    return (int) ((long) -232836098 ^ -232836097) != 0;
                }
            } catch (PayloadException exception) {
                throw rethrow(exception);
            }
            if (Sapling.assertionsDisabled) {
                throw null;
            }
        }

        return (int) ((long) 763192345 ^ 763192345) != 0;
    }

    protected Sapling(Modifier material) {
        super(material);
        // Random ticking is configured for every material first. Lava then gets a second call, so
        // the lava setting is the one that stands.
        setTickRandomly((int) ((long) -234698319 ^ -234698319) != 0);
        if (material == Material.LAVA) {
            setTickRandomly((int) ((long) 659614395 ^ 659614394) != 0);
        }
    }

    /**
     * The replacement's age is copied from the current state, so progress carries over. An update
     * is then scheduled using this block's tick rate.
     */
    private void setState(World world, BlockPos pos, Table state) {
        PowerWire wire = getStateModel(material);
        world.setBlockState(pos, wire.getDefaultState().with(age, state.getValue(age)), (int) ((long) 2063063894 ^ 2063063892));
        world.scheduleUpdate(pos, wire, tickRate(world));
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeUtf(byte[] bytes) {
        int count = (int) ((long) -143794117 ^ -143794117);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1418387459 ^ 1418387459);

        while (index < length) {
            int value;
            // The lead byte is masked to an unsigned value first, then its range picks a one-,
            // two- or three-byte form.
            if ((value = (int) ((long) -813326526 ^ -813326403) & bytes[index]) < (int) ((long) -461955111 ^ -461955303)) {
                chars[count++] = (char) value;
                if (Sapling.assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) -1649317407 ^ -1649317631)) {
                // Two-byte form: low bits of the lead byte are shifted up and joined with the
                // masked low bits of the next byte.
                char high = (char) ((char) (value & (int) ((long) -1065166779 ^ -1065166758)) << (int) ((long) -1578610746 ^ -1578610752));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) 819627703 ^ 819627656)));
                chars[count++] = combined;
                if (Sapling.assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1072413627 ^ 1072413625)) {
                char high = (char) ((char) (value & (int) ((long) -169936556 ^ -169936549)) << (int) ((long) 1057738763 ^ 1057738759));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) -1772833464 ^ -1772833417)) << (int) ((long) 405373504 ^ 405373510));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -91792955 ^ -91792902)));
                chars[count++] = combined;
            }
            index++;
            if (Sapling.assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, (int) ((long) 426602425 ^ 426602425), count);
    }

    /**
     * Generic cast trick: the compiler treats `T` as unchecked, so checked exceptions are thrown
     * without being declared. The return type lets callers write `throw`.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
