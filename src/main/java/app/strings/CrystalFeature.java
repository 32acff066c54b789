/*
 * Defines a directional block that, once placed, looks for block patterns around it and may turn a
 * matched structure into a spawned entity. Three-row patterns are built lazily by getters and
 * cached in instance fields. Some pattern rows come from a DES-encrypted string table that the
 * static initializer fills, and decodeString decrypts each entry on first use. Those rows are
 * fetched through call sites that CallSiteLinker links lazily. Each site's first call decodes a
 * string and then relinks the site to return it as a constant.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Keeps one Direction value in its state and stores it in metadata as that direction's index.
 * Placing the block runs spawnCrystals.
 */
public class CrystalFeature extends CipherBlockBase
{
    /**
     * Built on first call to getPlacementRule and null until then, so callers must use the getter
     * rather than the field. The same holds for bubbleRule, clusterRule and shardRule.
     */
    private PatternMatcher placementRule;
    /**
     * Computed once from Bootstrap3 during class initialization. Every method XORs its own
     * constant pair with it to get a local key. It must stay declared above the static block,
     * because static initializers run in textual order and that block reads it.
     */
    private static final long majorSalt = Bootstrap3.create(0x3fbf6e463d3e6bcaL ^ 0xad8b88ac7c59dea1L,
            0x9602ac8aae3af7fL ^ 0x9cbb92cb389e6552L, MethodHandles.lookup().lookupClass())
            .mix(0xbdb251e32ecea2afL ^ 0xbdb2c10131d906b6L);
    private PatternMatcher bubbleRule;
    private PatternMatcher clusterRule;
    private PatternMatcher shardRule;
    /**
     * When true, every guardFlag check throws a NullPointerException through throw null, so the
     * normal paths only complete while it is false.
     */
    public static boolean guardFlag;
    /**
     * Lazily filled cache of plain strings, parallel to encryptedStrings and of the same length,
     * six. A null slot means that entry has not yet been decrypted.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread ID to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread reuses its own cipher objects across decodeString calls.
     */
    private static final Map<Long, Object[]> threadCipherCache = new HashMap<>(13);
    /**
     * Holds the six table entries produced by the static block, indexed by the index that
     * decodeString derives.
     */
    private static final String[] encryptedStrings;

    // Decrypts the packed string table with a DES key derived from majorSalt.
    static {
        try {
            // The table key is majorSalt XORed with a fixed pair, so changing majorSalt changes
            // the key.
            final long key = majorSalt ^ (0xb2e4e6f6356e7228L ^ 0xb2e4f5692a2f71a3L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Unpacks the long key big-endian into eight bytes. Shifting left by i bytes and then
            // unsigned-right by 56 keeps byte i. For example, 0x0102030405060708 gives bytes 01
            // through 08.
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (guardFlag) {
                    throw null;
                }
            }
            // CBC mode with PKCS5 padding. Each doFinal below resets the cipher to this
            // initialized state, so every chunk decrypts independently with the same key and IV.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[6];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk is 16 characters long. Each later chunk's length is the char value
            // stored right after the previous chunk.
            int chunkLength = 16;
            int offset = -1;
            outer:
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int phase = -1;
                if (guardFlag) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk's
                    // chars are the ciphertext bytes. The plaintext is decoded by decodeBytes13
                    // and interned.
                    final String decoded = decodeBytes13(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // Phase starts at -1, so the first pass takes the default branch. After that
                    // the do-loop sets phase to 0 and the case 0 branch handles the second data
                    // segment.
                    switch (phase) {
                        case 0:
                            strings[count++] = decoded;
                            // Moves offset past the chunk just used. If data remains, the char at
                            // the new offset is the next chunk's length.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (guardFlag) {
                                    throw null;
                                }
                                break;
                            }
                            // The final arrays are assigned only here, after the last chunk of the
                            // last segment, which then ends the outer loop.
                            encryptedStrings = strings;
                            decodedStrings = new String[6];
                            if (guardFlag) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (guardFlag) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // At the end of the first segment, data, length, chunk length and
                            // offset are reset for the next segment. That segment is read with
                            // phase 0.
                            data = "";
                            length = "".length();
                            chunkLength = 16;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    phase = 0;
                } while (!guardFlag);
                throw null;
            }
        } catch (Throwable thrown) {
            // Rethrows the failure unchanged through sneakyThrow. Because this runs in a static
            // initializer, the class then fails to initialize.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged, so each catch block that calls it rethrows the same
     * PayloadException.
     */
    private static PayloadException asThrowable(final PayloadException failure) {
        return failure;
    }

    /**
     * Returns true when either the placement pattern or the bubble pattern matches at pos. A
     * non-null match result counts as a match.
     */
    public boolean canGenerate(final World flags, final BlockPos pos) {
        final long key = majorSalt ^ (0xf82a210ad6d2c915L ^ 0xf82a40af6391e06dL);
        try {
            // The placement pattern is tested first and short-circuits, so the bubble pattern is
            // only built and tested when placement fails.
            if (this.getPlacementRule().match(flags, pos) != null) {
                if (guardFlag) {
                    throw null;
                }
                return true;
            }
            if (this.getBubbleRule().match(flags, pos) != null) {
                if (guardFlag) {
                    throw null;
                }
                return true;
            }
            return false;
        }
        catch (PayloadException failure) {
            throw asThrowable(failure);
        }
    }

    /**
     * Turns metadata back into a state by looking up the direction with that index. It is the
     * inverse of getMetaFromState.
     */
    @Override
    public Table getStateFromMeta(final int meta) {
        return this.getDefaultState().with(property, Direction.byIndex(meta));
    }

    /**
     * With mode 0, a cluster match clears a one-cell-wide column, spawns an EntityFishHook, shows
     * particles and notifies neighbours, then returns. Otherwise a shard match clears a
     * width-by-height grid and spawns a tamed EntityBat the same way. If neither pattern matches,
     * nothing changes.
     */
    private void spawnCrystals(final World flags, final BlockPos pos) {
        final long key = majorSalt ^ (0x7dfd6bd82e06be52L ^ 0x7dfd2160f5f82d44L);
        // The mode is read once and drives every branch below. Each loop returns or breaks as soon
        // as it is non-zero.
        final int mode = Flags.getMode();
        Match match = this.getClusterRule().match(flags, pos);
        Match found = match;
        pickMatch: {
            trySmall: {
                try {
                    // A non-zero mode skips both the cluster work and the shard lookup, so match
                    // still holds the cluster result in the block below.
                    if (mode != 0) {
                        break pickMatch;
                    }
                    // With no cluster match, control leaves trySmall and falls through to the
                    // shard pattern.
                    if (match == null) {
                        break trySmall;
                    }
                } catch (PayloadException failure) {
                    throw asThrowable(failure);
                }
                if (guardFlag) {
                    throw null;
                }
                int i = 0;
                // Sets every cell of column x=0 to air, from row 0 up to the cluster pattern's
                // height. The pattern getter is called again on each iteration, but it returns the
                // cached matcher.
                while (i < this.getClusterRule().getHeight()) {
                    final LazyTable block = found.sample(0, i, 0);
                    try {
                        flags.setBlockState(block.getKey(), Blocks.AIR.getDefaultState(), 2);
                        i++;
                        if (mode != 0) {
                            return;
                        }
                        if (mode == 0) {
                            continue;
                        }
                    } catch (PayloadException failure) {
                        throw asThrowable(failure);
                    }
                    if (guardFlag) {
                        throw null;
                    }
                    break;
                }
                final EntityFishHook golem = new EntityFishHook(flags);
                // The entity stands on the cell at row index 2 of the match. It is offset by 0.5
                // on x and z to centre it in the block and lifted by 0.05.
                final BlockPos spawnPos = found.sample(0, 2, 0).getKey();
                golem.setLocationAndAngles(spawnPos.getX() + 0.5, spawnPos.getY() + 0.05, spawnPos.getZ() + 0.5, 0.0F, 0.0F);
                flags.spawnEntity(golem);
                int j = 0;
                while (true) {
                    // Spawns 120 particles at random points in a one-by-2.5-by-one box above the
                    // spawn cell.
                    if (j < 120) {
                        try {
                            flags.spawnParticle(ParticleType.SMALL_GOLEM_SPAWN, spawnPos.getX() + flags.random.nextDouble(),
                                    spawnPos.getY() + flags.random.nextDouble() * 2.5, spawnPos.getZ() + flags.random.nextDouble(),
                                    0.0, 0.0, 0.0, new int[0]);
                            j++;
                            if (mode != 0) {
                                break;
                            }
                            if (mode == 0) {
                                continue;
                            }
                        } catch (PayloadException failure) {
                            throw asThrowable(failure);
                        }
                        if (guardFlag) {
                            throw null;
                        }
                    }
                    // Once the particle count reaches 120, j is reset to 0 so the next loop can
                    // reuse it as its row counter.
                    j = 0;
                    break;
                }
                // Neighbour notifications run in a separate pass, only after every cell is cleared
                // and the entity and particles are spawned.
                while (j < this.getClusterRule().getHeight()) {
                    final LazyTable block = found.sample(0, j, 0);
                    try {
                        flags.notifyNeighbors(block.getKey(), Blocks.AIR);
                        j++;
                        if (mode != 0) {
                            return;
                        }
                        if (mode == 0) {
                            continue;
                        }
                    } catch (PayloadException failure) {
                        throw asThrowable(failure);
                    }
                    if (guardFlag) {
                        throw null;
                    }
                    break;
                }
                // With mode 0, the cluster branch ends here, so a cluster match never also tries
                // the shard pattern.
                if (mode == 0) {
                    return;
                }
            }
            // Reached only when mode is 0 and no cluster matched.
            match = this.getShardRule().match(flags, pos);
            found = match;
        }
        if (match != null) {
            int i = 0;
            // Clears the grid column by column. The inner loop walks j through the height and then
            // advances i, so width times height cells become air.
            while (i < this.getShardRule().getWidth()) {
                if (mode != 0) {
                    return;
                }
                int j = 0;
                while (true) {
                    if (j < this.getShardRule().getHeight()) {
                        try {
                            flags.setBlockState(found.sample(i, j, 0).getKey(), Blocks.AIR.getDefaultState(), 2);
                            j++;
                            if (mode != 0) {
                                break;
                            }
                            if (mode == 0) {
                                continue;
                            }
                        } catch (PayloadException failure) {
                            throw asThrowable(failure);
                        }
                        if (guardFlag) {
                            throw null;
                        }
                    }
                    i++;
                    break;
                }
                if (mode != 0) {
                    break;
                }
            }
            // The entity spawns at column 1, row 2 of the matched grid.
            final BlockPos spawnPos = found.sample(1, 2, 0).getKey();
            final EntityBat golem = new EntityBat(flags);
            // The spawned entity is marked as tamed before it is placed.
            golem.setTame(true);
            golem.setLocationAndAngles(spawnPos.getX() + 0.5, spawnPos.getY() + 0.05, spawnPos.getZ() + 0.5, 0.0F, 0.0F);
            flags.spawnEntity(golem);
            int j = 0;
            while (true) {
                if (j < 120) {
                    try {
                        // Same as the column case, but with a taller vertical spread of 3.9
                        // blocks.
                        flags.spawnParticle(ParticleType.LARGE_GOLEM_SPAWN, spawnPos.getX() + flags.random.nextDouble(),
                                spawnPos.getY() + flags.random.nextDouble() * 3.9, spawnPos.getZ() + flags.random.nextDouble(),
                                0.0, 0.0, 0.0, new int[0]);
                        j++;
                        if (mode != 0) {
                            break;
                        }
                        if (mode == 0) {
                            continue;
                        }
                    } catch (PayloadException failure) {
                        throw asThrowable(failure);
                    }
                    if (guardFlag) {
                        throw null;
                    }
                }
                j = 0;
                break;
            }
            // Notifies neighbours for every grid cell in the same column-by-column order used for
            // clearing.
            while (j < this.getShardRule().getWidth()) {
                int k = 0;
                while (true) {
                    if (k < this.getShardRule().getHeight()) {
                        final LazyTable block = found.sample(j, k, 0);
                        try {
                            flags.notifyNeighbors(block.getKey(), Blocks.AIR);
                            k++;
                            if (mode != 0) {
                                break;
                            }
                            if (mode == 0) {
                                continue;
                            }
                        } catch (PayloadException failure) {
                            throw asThrowable(failure);
                        }
                        if (guardFlag) {
                            throw null;
                        }
                    }
                    j++;
                    break;
                }
                if (mode != 0) {
                    return;
                }
            }
            return;
        }
    }

    /**
     * Builds the placement matcher on the first call from three rows, with '#' matching snow, and
     * returns the cached matcher afterwards.
     */
    protected PatternMatcher getPlacementRule() {
        final long key = majorSalt ^ (0xba00f36c083ee618L ^ 0xba0085b7aa5fea08L);
        if (this.placementRule == null) {
            try {
                final PatternGridBuilder pattern = PatternGridBuilder.create();
                final String[] patternMap = new String[3];
                patternMap[0] = " ";
                patternMap[1] = "";
                patternMap[2] = "";
                this.placementRule = pattern.addRows(patternMap)
                        .addPredicate('#', LazyTable.filter(MultiPredicate.of(Blocks.SNOW))).build();
            } catch (PayloadException failure) {
                throw asThrowable(failure);
            }
            if (guardFlag) {
                throw null;
            }
        }
        return this.placementRule;
    }

    /**
     * The superclass handler runs first, then spawnCrystals checks for patterns at the new
     * position.
     */
    @Override
    public void onBlockAdded(final World flags, final BlockPos pos, final Table state) {
        super.onBlockAdded(flags, pos, state);
        this.spawnCrystals(flags, pos);
    }

    /**
     * Registers property as the only state property, which the meta and placement methods rely on.
     */
    @Override
    protected BlockStateContainer createBlockStateContainer() {
        return new BlockStateContainer(this, new Property3[] { property });
    }

    /**
     * Built lazily and cached, like the other matchers. It uses '^' for the head block and '#' for
     * snow.
     */
    protected PatternMatcher getClusterRule()
    {
        final long key = majorSalt ^ (0xb244cd1a36353cffL ^ 0xb244ab1067566b7aL);
        if (this.clusterRule == null) {
            try {
                final PatternGridBuilder pattern = PatternGridBuilder.create();
                final String[] patternMap = new String[3];
                patternMap[0] = "";
                patternMap[1] = "";
                patternMap[2] = "";
                this.clusterRule = pattern.addRows(patternMap)
                        .addPredicate('^', LazyTable.filter(MultiPredicate.of(Blocks.HEAD_BLOCK)))
                        .addPredicate('#', LazyTable.filter(MultiPredicate.of(Blocks.SNOW))).build();
            } catch (PayloadException failure) {
                throw asThrowable(failure);
            }
            if (guardFlag) {
                throw null;
            }
        }
        return this.clusterRule;
    }

    /**
     * Stores the facing as its direction index, which getStateFromMeta turns back into the same
     * direction.
     */
    @Override
    public int getMetaFromState(final Table state) {
        return ((Direction) state.getValue(property)).getIndex();
    }

    /**
     * Placement requires a sticky material at pos and a block below that has a solid top. Either
     * test failing returns false.
     */
    @Override
    public boolean canPlaceBlockAt(final World flags, final BlockPos pos) {
        final long key = majorSalt ^ (0xd79d0af6b3a3927bL ^ 0xd79d4058227dfdc7L);
        try {
            if (!flags.getBlockState(pos).getBlock().getMaterial().isSticky()) {
                return false;
            }
            if (!World.hasSolidTop(flags, pos.down())) {
                return false;
            }
            if (guardFlag) {
                throw null;
            }
            return true;
        }
        catch (PayloadException failure) {
            throw asThrowable(failure);
        }
    }

    /**
     * Creates a call site of the requested type. Its first target forwards every call argument,
     * together with the caller lookup, the site itself and the name, to the method bootstrapHandle
     * finds.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup callerFrame, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the call's arguments into the trailing Object[] parameter. For
            // an (int, long) site, the two values arrive as a two-element array.
            final MethodHandle bootHandle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] callerInfo = new Object[3];
            callerInfo[0] = callerFrame;
            callerInfo[1] = site;
            callerInfo[2] = name;
            // Binds the three caller values as the leading arguments. explicitCastArguments then
            // adapts the Object-returning handle to the site's exact type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootHandle, 0, callerInfo), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        if (guardFlag) {
            throw null;
        }
        return site;
    }

    /**
     * Has the signature bootstrapType describes. It decodes the string selected by the int and
     * long arguments, then relinks the given site to a constant handle, so later calls return the
     * cached value without decoding.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite currentCallSite, final String name, final Object[] args) {
        final String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        final MethodHandle constHandle = MethodHandles.constant(String.class, value);
        final Class<?>[] dropped = new Class<?>[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments lets the constant handle accept and ignore the site's (int, long)
        // parameters, so the new target keeps the site's type.
        currentCallSite.setTarget(MethodHandles.dropArguments(constHandle, 0, dropped));
        return value;
    }

    /**
     * Lazily built matcher in which '#' matches the body block and '~' matches air. Its three rows
     * are fetched through linked call sites.
     */
    protected PatternMatcher getBubbleRule() {
        final long key = majorSalt ^ (0x5470f851d3b1de5fL ^ 0x5470e84810bf8da4L);
        if (this.bubbleRule == null) {
            try {
                final PatternGridBuilder pattern = PatternGridBuilder.create();
                final String[] patternMap = new String[3];
                // Each row call passes an index and a key that mixes two constants with this
                // method's local key. The call site decodes the matching table entry from those
                // two values.
                patternMap[0] = bubbleFirstRow(0x2C3A, 0x353c8443082c7625L ^ 0x1db32dffcf90f0e2L ^ key);
                patternMap[1] = bubbleSecondRow(0x2F4F, 0x74931e6592a199cfL ^ 0x1be12a990c8c9c7cL ^ key);
                patternMap[2] = bubbleThirdRow(0x2029, 0x32176bbc12de2faL ^ 0x31d138356fc3e82bL ^ key);
                this.bubbleRule = pattern.addRows(patternMap)
                        .addPredicate('#', LazyTable.filter(MultiPredicate.of(Blocks.BODY_BLOCK)))
                        .addPredicate('~', LazyTable.filter(MultiPredicate.of(Blocks.AIR))).build();
            } catch (PayloadException failure) {
                throw asThrowable(failure);
            }
            if (guardFlag) {
                throw null;
            }
        }
        return this.bubbleRule;
    }

    /**
     * Decrypts one entry of encryptedStrings on first request and caches it in decodedStrings.
     * Later calls with the same derived index return the cached string without decrypting.
     */
    private static String decodeString(final int encryptedIdx, final long k) {
        try {
            // The slot index is the given index XORed with the low 15 bits of k and a fixed
            // constant. The result must fall within the six table slots.
            final int index = encryptedIdx ^ (int) (k & 0x7FFF) ^ 0x6091;
            if (decodedStrings[index] == null) {
                Object[] cipherState;
                lookup: {
                    try {
                        // The thread's ID is boxed to a Long so it can key the shared map. A
                        // thread builds its cipher objects only on its first decode.
                        final Long threadId = Thread.currentThread().getId();
                        cipherState = threadCipherCache.get(threadId);
                        if (cipherState != null) {
                            break lookup;
                        }
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, cipherState);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (guardFlag) {
                        throw null;
                    }
                }
                // The DES key comes from k itself, unpacked big-endian as in the static block.
                // This means every entry can have its own key.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (k >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) (k << i * 8 >>> 56);
                    i++;
                    if (guardFlag) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secret = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
                ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) cipherState[2]);
                // ISO-8859-1 turns each stored char back into the single ciphertext byte it
                // represents.
                final byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeBytes13(((Cipher) cipherState[0]).doFinal(bytes));
            }
            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes one-, two- and three-byte sequences into characters.
    private static String decodeBytes13(final byte[] data) {
        int n = 0;
        final int length;
        // Each decoded char uses at least one byte, so a buffer the size of the input is always
        // large enough. n counts the chars actually written.
        final char[] buffer = new char[length = data.length];
        int i = 0;
        while (i < length) {
            final int value;
            // Bytes below 0xC0, including stray continuation bytes, become a char with the same
            // value.
            if ((value = 0xFF & data[i]) < 0xC0) {
                buffer[n++] = (char) value;
                if (guardFlag) {
                    throw null;
                }
            } else if (value < 0xE0) {
                // Two-byte form: five bits from the lead byte and six from the next. For example,
                // C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                final char c = (char) (high | (char) (data[i] & 0x3F));
                buffer[n++] = c;
                if (guardFlag) {
                    throw null;
                }
            } else if (i < length - 2) {
                // Three-byte form, taken only when two more bytes exist. For example, E2 82 AC
                // gives 0x2000 | 0x80 | 0x2C = 0x20AC. A three-byte lead among the last two bytes
                // is skipped without output.
                final char high = (char) ((char) (value & 0x0F) << 12);
                i++;
                final char middle = (char) (high | (char) (data[i] & 0x3F) << 6);
                i++;
                final char c = (char) (middle | (char) (data[i] & 0x3F));
                buffer[n++] = c;
            }
            // This step passes the last byte consumed by whichever branch ran.
            i++;
            if (guardFlag) {
                throw null;
            }
        }
        // Only the first n chars are kept, since multi-byte sequences leave the end of the buffer
        // unused.
        return new String(buffer, 0, n);
    }

    /**
     * Lazily built matcher in which '^' is the head block, '#' the body block and '~' air. Its
     * rows come from three linked call sites, as in getBubbleRule.
     */
    protected PatternMatcher getShardRule() {
        final long key = majorSalt ^ (0x62a1a01407fdf293L ^ 0x62a18a7444ca1694L);
        if (this.shardRule == null) {
            try {
                final PatternGridBuilder pattern = PatternGridBuilder.create();
                final String[] patternMap = new String[3];
                patternMap[0] = shardFirstRow(0x069A, 0x1f18874ebf6b3fafL ^ 0xc1efe8c04852437L ^ key);
                patternMap[1] = shardSecondRow(0x763E, 0x712182035a9f7356L ^ 0x52880ae69c1d186dL ^ key);
                patternMap[2] = shardThirdRow(0x5813, 0x8a85fa0967adf19bL ^ 0x937b2a94d59db48bL ^ key);
                this.shardRule = pattern.addRows(patternMap)
                        .addPredicate('^', LazyTable.filter(MultiPredicate.of(Blocks.HEAD_BLOCK)))
                        .addPredicate('#', LazyTable.filter(MultiPredicate.of(Blocks.BODY_BLOCK)))
                        .addPredicate('~', LazyTable.filter(MultiPredicate.of(Blocks.AIR))).build();
            } catch (PayloadException failure) {
                throw asThrowable(failure);
            }
            if (guardFlag) {
                throw null;
            }
        }
        return this.shardRule;
    }

    /**
     * The block faces opposite to the placer's horizontal facing, that is, back toward the placer.
     */
    @Override
    public Table getStateForPlacement(final World flags, final BlockPos pos, final Direction side, final float sideX, final float sideY, final float sideZ, final int meta, final LivingEntity placer) {
        return this.getDefaultState().with(property, placer.getHorizontalFacing().getOpposite());
    }

    /**
     * Sets the default facing to Direction.DEFAULT, turns on random ticks and assigns the first
     * creative tab.
     */
    protected CrystalFeature()
    {
        super(Material.cachedModifier);
        this.setDefaultState(this.blockStateContainer.getBaseState().with(property, Direction.DEFAULT));
        this.setTickRandomly(true);
        this.setCreativeTab(CreativeTab.FIRST);
    }

    /**
     * Casting to the erased type variable lets any Throwable, checked or not, leave a method that
     * declares no checked exceptions. The declared return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up a static method of this class with the shape given by bootstrapType and caches the
     * handle in cell 0. A lookup failure is cached too, so every later call rethrows it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker cell = CallSiteLinker.cells.get(0);
        if (cell == null) {
            try {
                // findStatic needs the name and the exact (Lookup, MutableCallSite, String,
                // Object[]) to Object signature to match.
                cell = CallSiteLinker.keep(0, MethodHandles.lookup().findStatic(CrystalFeature.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                // failure maps the reflective exception to a matching LinkageError before it is
                // stored.
                cell = CallSiteLinker.keep(0, null, CallSiteLinker.failure(failure));
            }
            catch (LinkageError error) {
                cell = CallSiteLinker.keep(0, null, error);
            }
        }
        // get returns the handle, or throws the stored LinkageError.
        return (MethodHandle) cell.get();
    }

    /**
     * The shape of a method such as bootstrapConstant: it receives the caller lookup, its own call
     * site, the name and the collected call arguments.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links, once, a call site of type (int, long) to String in cell 1 and invokes its current
     * target. Before relinking, that target decodes the row. After relinking, it returns the
     * cached string.
     */
    private static String bubbleFirstRow(final int index, final long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(1);
        if (cell == null) {
            try {
                // A LinkageError raised while linking is stored, so this row call keeps failing
                // the same way.
                cell = CallSiteLinker.keep(1, CallSiteLinker.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(1, null, error);
            }
        }
        try {
            // invokeExact requires the static types here, int and long in and String out, to equal
            // the site type exactly.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Finds and caches, in cell 2, the static method that creates call sites. Its type matches the
     * shape of bootstrap.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        CallSiteLinker cell = CallSiteLinker.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(CrystalFeature.class, "", callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                cell = CallSiteLinker.keep(2, null, CallSiteLinker.failure(failure));
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(2, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Call-site factory shape: caller lookup, name and requested type in, CallSite out.
     */
    private static MethodType callSiteBootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Every row site takes an index and a key and returns the row string.
     */
    private static MethodType siteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and call as bubbleFirstRow, but cached in cell 3.
     */
    private static String bubbleSecondRow(final int index, final long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(3, CallSiteLinker.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as bubbleFirstRow, using cell 4.
     */
    private static String bubbleThirdRow(final int index, final long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(4, CallSiteLinker.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as bubbleFirstRow, using cell 5.
     */
    private static String shardFirstRow(final int index, final long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(5, CallSiteLinker.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as bubbleFirstRow, using cell 6.
     */
    private static String shardSecondRow(final int index, final long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(6, CallSiteLinker.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as bubbleFirstRow, using cell 7.
     */
    private static String shardThirdRow(final int index, final long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(7, CallSiteLinker.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    // Lazily links call sites and remembers either the result or the linkage error.
    private static final class CallSiteLinker {
        /**
         * One slot per cached link, numbered 0 to 7. Each cell number is used by exactly one of
         * the methods above.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores a new entry only if the slot is still empty. When two threads race,
         * both read back the first stored result.
         */
        static CallSiteLinker keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * A remembered linkage failure is rethrown on every access instead of the link being
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the factory with (lookup, name, type) and rejects any result that is not a
         * CallSite whose target type equals that type. Errors pass through, and any other failure
         * is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It converts the bootstrap's result through an identity handle for the class
         * given as arguments[2].
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise it picks the
         * error that matches the reflective exception type, falling back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            // The underlying cause is attached when there is one, and the reflective exception
            // itself otherwise.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable unchanged, using the same erasure cast as sneakyThrow.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
