/*
 * Base type for objects tied to a block position in a World. It keeps the world, the position, an
 * active flag, and a cached block type and block-state index; reset() clears both caches and
 * markDirty() refreshes the index. Instances are saved to and restored from CompoundTag through a
 * static two-way registry that maps each class to a name, and load() turns a saved name back into
 * a new instance. Text constants such as tag keys, messages and registry names are stored as DES
 * ciphertext, decrypted on first use, and served through mutable method-handle call sites that are
 * then relinked to return the plain string directly. The class initializer must finish decoding
 * the string table before any registration runs, because every registered name is fetched through
 * that path.
 */
package app.strings;

import com.google.common.collect.Maps;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * load and writeToNbt only handle classes that appear in the registry filled by the static
 * initializer; any other class has no name to write and cannot be recreated.
 */
public abstract class TileEntity {
    private static final Logger logger;
    /**
     * When this is true, each step guarded by it runs throw null, which raises a
     * NullPointerException at that point.
     */
    private static boolean assertionsOff;
    /**
     * Holds BlockPos.DEFAULT until setPosition or readFromNbt replaces it; distance checks,
     * serialisation and world lookups all read this field.
     */
    protected BlockPos position = BlockPos.DEFAULT;
    /**
     * Holds the 29 strings produced by the initializer's first decryption pass. decryptString
     * treats the ISO-8859-1 bytes of each entry as a second ciphertext, keyed by the long argument
     * of that call.
     */
    private static final String[] strings;
    /**
     * -1 means "not yet computed": XOR-ing a number with its bitwise complement gives all ones.
     * getCachedIndex and reset use the same sentinel.
     */
    private int cachedIndex = (int)(-967565402L ^ 967565401L);
    /**
     * Maps a thread id (a Long) to that thread's three-element array of Cipher, SecretKeyFactory
     * and zero IV, so each thread initialises and runs its own Cipher instance.
     */
    private static final Map threadCiphers;
    /**
     * Holds the plaintext for each table index and has the same length (29) as strings; a null
     * slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    /**
     * Computed once during class initialisation. It is declared above the static block, so Java
     * runs this initializer first, and the block and every method can XOR it into their seeds.
     */
    private static final long key = Bootstrap3.forClass(0x176d5cf65c4f586dL ^ 0x988249116756eee2L,
            0xcf0af56466e87f0bL ^ 0xade921dd935c26acL, MethodHandles.lookup().lookupClass())
            .derive(0x459fe8c64caa0917L ^ 0x459ff18695e185feL);
    /**
     * A null world means the object is not placed. hasWorld, markDirty and registerListeners check
     * for that, while getBlockType and getCachedIndex dereference it without a check whenever
     * their caches are empty.
     */
    protected World world;
    /**
     * Name-to-class half of the registry; register keeps it in step with classToName, and load
     * reads it.
     */
    private static Map nameToClass;
    /**
     * Cached result of getBlockType; null forces a fresh lookup in the world.
     */
    protected Block blockType;
    protected boolean active;
    /**
     * Class-to-name half of the registry; writeToNbt reads it and getClassNames exposes it.
     */
    private static Map classToName;

    /**
     * Fetches the block at position from world only on the first call. The result stays cached
     * until reset() sets it back to null, so a block change at the position is not seen before
     * then. world must be non-null on a cache miss.
     */
    public Block getBlockType() {
        long long1 = key ^ (0x28306A23D73300DDL ^ 0x28304647F74160BBL);
        if (this.blockType == null) {
            this.blockType = this.world.getBlockState(this.position).getBlock();
            if (assertionsOff) {
                throw null;
            }
        }

        return this.blockType;
    }

    public void deactivate() {
        // 0 compared with != 0 yields false, so the object becomes inactive.
        this.active = ((int)(-95418601L ^ -95418601L) != 0);
    }

    /**
     * Writes the registered name, then the X, Y and Z coordinates in that order. A class with no
     * registered name throws a RuntimeException whose message begins with the class, before
     * anything is written to the tag.
     */
    public void writeToNbt(CompoundTag compoundTag) {
        long long1 = key ^ (0xFAAF5722DCE671E3L ^ 0xFAAF2C828092275AL);
        String s = (String) classToName.get(this.getClass());
        if (s == null) {
            if (assertionsOff) {
                throw null;
            }
            throw new RuntimeException(this.getClass() + stringSite21((int)(1992407352L ^ 1992409013L), 0xce9f4621db8563a7L ^ 0xbaba313eabec7bd6L ^ long1));
        }
        compoundTag.putString(stringSite22((int)(1236824049L ^ 1236810399L), 0x909724f6efae073eL ^ 0xca150286fc60ccb0L ^ long1), s);
        // readFromNbt reads the three ints back and passes them to BlockPos as x, y, z, in this
        // same order.
        compoundTag.putInt("", this.position.getX());
        compoundTag.putInt("", this.position.getY());
        compoundTag.putInt("", this.position.getZ());
    }

    /**
     * Adds a two-way mapping. A name that is already present throws IllegalArgumentException
     * before either map changes. Registering the same class a second time under a new name would
     * leave both names in nameToClass, while classToName keeps only the newer one.
     */
    private static void register(Class clazz, String s) {
        long long1 = key ^ (0xEE07B001173D2B2CL ^ 0xEE079BFCFF436AC4L);
        if (nameToClass.containsKey(s)) {
            throw new IllegalArgumentException(stringSite23((int)(1252636730L ^ 1252642644L), 0x2a380e312b259529L ^ 0x3eaf6990ab156bf7L ^ long1) + s);
        }
        nameToClass.put(s, clazz);
        classToName.put(clazz, s);
    }

    /**
     * The base implementation has no packet to offer and returns null.
     */
    public Packet getInventory() {
        return null;
    }

    /**
     * The base implementation reports a fixed range of 4096.0 for every instance.
     */
    public double getTrackingRange() {
        return 4096.0;
    }

    /**
     * Returns the registry map itself rather than a copy, so any change made through it also
     * changes what writeToNbt writes.
     */
    static Map getClassNames() {
        return TileEntity.classToName;
    }

    /**
     * Runs the first time a string call site fires. array[0] is the boxed int id and array[1] the
     * boxed long seed gathered by bootstrap. It decrypts the string, then retargets the site to a
     * constant handle that ignores both arguments, so later calls return the same string without
     * entering decryptString. It also returns the string, so the first call receives its value
     * too.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decryptString = decryptString(((Integer) array[(int)(474380655L ^ 474380655L)]).intValue(), ((Long) array[(int)(-825201959L ^ -825201960L)]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decryptString);
        // Lists the two parameters to drop, int then long, matching stringType.
        final Class[] array2 = new Class[(int)(-2107487084L ^ -2107487082L)];
        array2[(int)(825587311L ^ 825587311L)] = Integer.TYPE;
        array2[(int)(-259669591L ^ -259669592L)] = Long.TYPE;
        // dropArguments at position 0 yields a handle of type (int, long)String that ignores both
        // arguments, which is the type the site requires for setTarget to accept it.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, (int)(-895121882L ^ -895121882L), array2));
        return decryptString;
    }

    /**
     * Lazily computes the block-state index of the block at position, with -1 meaning uncomputed.
     * A state whose real index is -1 would be recomputed on every call.
     */
    public int getCachedIndex() {
        long long1 = key ^ (0x8F002957060B4FA7L ^ 0x8F00546346F18EB0L);
        if (this.cachedIndex == (int)(-1752073779L ^ 1752073778L)) {
            final BlockState blockState = this.world.getBlockState(this.position);
            this.cachedIndex = blockState.getBlock().stateIndex(blockState);
        }
        return this.cachedIndex;
    }

    // Decodes the modified UTF-8 produced by the string cipher.
    private static String decodeBytes(final byte[] array) {
        // n counts the chars written. A multi-byte sequence yields a single char, so n can end
        // below length, and the String built at the end is cut to n.
        int n = (int)(-77411381L ^ -77411381L);
        final int length;
        // One char per input byte is the most the output can ever need.
        final char[] array2 = new char[length = array.length];
        int i = (int)(-1867187422L ^ -1867187422L);
        while (i < length) {
            int n2;
            // Masking with 255 turns the signed byte into 0 to 255. Values below 192 are copied as
            // a single char.
            if ((n2 = (int)(-361865304L ^ -361865385L) & array[i]) < (int)(-1093409366L ^ -1093409430L)) {
                array2[n++] = (char)n2;
                if (TileEntity.assertionsOff) {
                    throw null;
                }
            }
            else if (n2 < (int)(252878284L ^ 252878124L)) {
                array2[n++] = (char)(((char)(n2 & (int)(427936310L ^ 427936297L)) << (int)(-1774427220L ^ -1774427222L)) | (char)(array[++i] & (int)(-490902376L ^ -490902361L)));
                if (TileEntity.assertionsOff) {
                    throw null;
                }
            }
            else if (i < length - (int)(-906436502L ^ -906436504L)) {
                array2[n++] = (char)(((char)(n2 & (int)(1201969964L ^ 1201969955L)) << (int)(-1800384699L ^ -1800384695L)) | (char)(array[++i] & (int)(256817693L ^ 256817698L)) << (int)(1019934850L ^ 1019934852L) | (char)(array[++i] & (int)(-69484770L ^ -69484767L)));
            }
            // Moves past the last byte consumed in this round, whether the sequence was one, two
            // or three bytes long.
            ++i;
            if (TileEntity.assertionsOff) {
                throw null;
            }
        }
        return new String(array2, (int)(926414074L ^ 926414074L), n);
    }

    /**
     * The cached block type and state index are not cleared here; call reset() if they must follow
     * the new position.
     */
    public void setPosition(final BlockPos position) {
        this.position = position;
    }

    public void activate() {
        // The two constants XOR to 1, so the object becomes active.
        this.active = (0xA672B9CD ^ 0xA672B9CC) != 0;
    }

    public World getWorld() {
        return this.world;
    }

    /**
     * Returns the squared distance from the block's centre (+0.5 on each axis) to the given point.
     * For example, position (0,0,0) and point (1.5, 0.5, 0.5) give dx = -1 and dy = dz = 0, so the
     * result is 1.0.
     */
    public double distanceSqTo(final double n, final double n2, final double n3) {
        final double n4 = this.position.getX() + 0.5 - n;
        final double n5 = this.position.getY() + 0.5 - n2;
        final double n6 = this.position.getZ() + 0.5 - n3;
        return n4 * n4 + n5 * n5 + n6 * n6;
    }

    public BlockPos getPosition() {
        return this.position;
    }

    /**
     * Like setPosition, this leaves the cached block type and index untouched.
     */
    public void setWorld(final World world) {
        this.world = world;
    }

    public void readFromNbt(final CompoundTag compoundTag) {
        // Rebuilds position from three ints passed to BlockPos as x, y, z, mirroring the order
        // writeToNbt stores them. The caches are left as they were.
        this.position = new BlockPos(compoundTag.getInt(""), compoundTag.getInt(""), compoundTag.getInt(""));
    }

    public boolean shouldTick(final int n, final int n2) {
        // The base implementation returns false for every pair of arguments.
        return (0x3443DBB ^ 0x3443DBB) != 0;
    }

    /**
     * Adds crash-report entries. The first entry needs only this object. If a world is set, it
     * then adds the position, block type and state index, followed by two more entries.
     */
    public void registerListeners(final CrashReportCategory crashReportCategory) {
        final long long1 = key ^ (0xC5CC810915A4DE08L ^ 0xC5CCF7775C4D89D5L);
        crashReportCategory.recordCall(stringSite24((int)(1784038267L ^ 1784021005L), 0x5540010b44737059L ^ 0x7e1682914f8baca3L ^ long1), new TileEntity$1(this));
        // The early return matters: getBlockType and getCachedIndex would dereference a null world
        // below.
        if (this.world == null) {
            return;
        }
        // Receives the position, the block type (fetched and cached if needed) and the state index
        // (computed if still -1).
        CrashReportCategory.registerAll(crashReportCategory, this.position, this.getBlockType(), this.getCachedIndex());
        crashReportCategory.recordCall(stringSite25((int)(-727698970L ^ -727708328L), 0x5a0c8a70c858c843L ^ 0x71b9d332ca4b6b70L ^ long1), new TileEntity$2(this));
        crashReportCategory.recordCall(stringSite26((int)(-1816205387L ^ -1816224265L), 0x95d25c06afb4e30fL ^ 0x90447449543c06dcL ^ long1), new TileEntity$3(this));
        if (TileEntity.assertionsOff) {
            throw null;
        }
    }

    /**
     * Resolves one string by table index. The index is n ^ (n2 & 0x7FFF) ^ a fixed constant, so
     * each caller's (id, seed) pair picks one slot. The DES key is the 8 bytes of n2 from most to
     * least significant; for example, n2 = 0x0102030405060708 gives key bytes 01 02 03 04 05 06 07
     * 08. A filled cache slot is returned without touching the cipher. Any Throwable leaves
     * unchanged through rethrow.
     */
    private static String decryptString(final int n, final long n2) {
        try {
            // Only the low 15 bits of n2 (mask 0x7FFF) take part in the index; the whole long goes
            // into the key.
            final int n3 = n ^ (int)(n2 & (0xD42758038062CB74L ^ 0xD42758038062B48BL)) ^ (int)(322644961L ^ 322647227L);
            if (TileEntity.decryptedCache[n3] == null) {
                Object[] array;
                ciphers: {
                    try {
                        // Ciphers are looked up by thread id. A thread's first call builds its
                        // Cipher, SecretKeyFactory and 8-byte zero IV, then stores them for reuse
                        // on later misses.
                        final Long value = Thread.currentThread().getId();
                        array = (Object[]) TileEntity.threadCiphers.get(value);
                        if (array != null) {
                            break ciphers;
                        }
                        array = new Object[(int)(-415821142L ^ -415821143L)];
                        array[(int)(408476775L ^ 408476775L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[(int)(2040898218L ^ 2040898219L)] = SecretKeyFactory.getInstance("DES");
                        array[(int)(-785943709L ^ -785943711L)] = new IvParameterSpec(new byte[(int)(-1617463799L ^ -1617463807L)]);
                        TileEntity.threadCiphers.put(value, array);
                    }
                    catch (Exception ex) {
                        // A failure to create the DES objects becomes a RuntimeException that
                        // keeps the original cause.
                        throw new RuntimeException("", ex);
                    }
                    if (TileEntity.assertionsOff) {
                        throw null;
                    }
                }
                final byte[] array2 = new byte[(int)(-1540430429L ^ -1540430421L)];
                // The first key byte is n2 >>> 56, the top byte of the long.
                array2[(int)(-901975991L ^ -901975991L)] = (byte)(n2 >>> (int)(1190899314L ^ 1190899274L));
                int n4 = (int)(-1807104787L ^ -1807104788L);
                while (n4 < (int)(1974321299L ^ 1974321307L)) {
                    // Byte k is (n2 << 8k) >>> 56 for k from 1 to 7, so the loop steps down
                    // through the long one byte at a time.
                    array2[n4] = (byte)(n2 << n4 * (int)(-1385418137L ^ -1385418129L) >>> (int)(51743503L ^ 51743543L));
                    ++n4;
                    if (TileEntity.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array2);
                final SecretKey secretKey = ((SecretKeyFactory)array[(int)(-1171036848L ^ -1171036847L)]).generateSecret(desKeySpec);
                ((Cipher)array[(int)(-455336718L ^ -455336718L)]).init((int)(1088869059L ^ 1088869057L), secretKey, (IvParameterSpec)array[(int)(653888820L ^ 653888822L)]);
                // ISO-8859-1 turns each char up to 255 into a single byte of the same value, which
                // becomes the ciphertext fed to doFinal.
                final byte[] bytes = TileEntity.strings[n3].getBytes("ISO-8859-1");
                // The decrypted bytes go through decodeBytes before being cached, so later calls
                // for this slot skip both the cipher and the decoding.
                TileEntity.decryptedCache[n3] = decodeBytes(((Cipher)array[(int)(-81073354L ^ -81073354L)]).doFinal(bytes));
            }
            return TileEntity.decryptedCache[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Clears both caches, so the next getBlockType or getCachedIndex reads the world again.
     * markDirty refreshes only the index.
     */
    public void reset() {
        this.blockType = null;
        this.cachedIndex = (int)(-1724657563L ^ 1724657562L);
    }

    private static Exception passThrough(final Exception ex) {
        return ex;
    }

    public boolean hasWorld() {
        long long1 = key ^ (0xC14C051C43C2DCCBL ^ 0xC14C76FA62534DE4L);
        // Returns true exactly when world is non-null; the constants fold to 1 and 0.
        if (this.world != null) {
            if (TileEntity.assertionsOff) {
                throw null;
            }
            return (int)(1875770596L ^ 1875770597L) != 0;
        }
        return (int)(1354358478L ^ 1354358478L) != 0;
    }

    /**
     * Builds an instance from a saved tag. The id string read from the tag is looked up in
     * nameToClass. When Flags.currentMask() is 0 and a class is found, the class is instantiated,
     * filled by readFromNbt and returned.
     */
    public static TileEntity load(CompoundTag compoundTag) {
        long long1 = key ^ (0x737C2855D8560202L ^ 0x737C2D2C5F7E6220L);
        int mask = Flags.currentMask();
        TileEntity tileEntity = null;
        created: {
            try {
                final Class clazz = (Class) nameToClass.get(compoundTag.getString(stringSite27((int)(49393084L ^ 49381566L), 0xa7a7c8e5a3b42183L ^ 0xf288ebd24f86a4f1L ^ long1)));
                Object instance = clazz;
                if (mask == 0 && clazz != null) {
                    if (TileEntity.assertionsOff) {
                        throw null;
                    }
                    // newInstance needs a no-argument constructor accessible from here. Its
                    // failures, and a failed cast to TileEntity, land in the catch below.
                    instance = clazz.newInstance();
                    if (TileEntity.assertionsOff) {
                        throw null;
                    }
                }
                tileEntity = (TileEntity) instance;
            }
            catch (Exception ex) {
                // The exception is printed and tileEntity stays null, so an unknown id and a
                // failed construction both reach the warning further down.
                ex.printStackTrace();
                break created;
            }
            if (TileEntity.assertionsOff) {
                throw null;
            }
        }
        if (mask == 0) {
            if (tileEntity != null) {
                if (TileEntity.assertionsOff) {
                    throw null;
                }
                // readFromNbt restores only the position, so the new instance has no world until
                // setWorld is called.
                tileEntity.readFromNbt(compoundTag);
                return tileEntity;
            }
        }
        else {
            tileEntity.readFromNbt(compoundTag);
        }
        // Reached when no instance was returned. The warning names the id from the tag, and in the
        // mask-0 case the value returned is null.
        TileEntity.logger.warn(stringSite28((int)(-177126092L ^ -177122232L), 0x8bb66908117a6774L ^ 0xc0cccf17d7985e63L ^ long1) + compoundTag.getString(stringSite29((int)(-141643295L ^ -141630321L), 0x3f616a9cb5c1451L ^ 0x59744e0003cee944L ^ long1)));
        if (TileEntity.assertionsOff) {
            throw null;
        }
        return tileEntity;
    }

    /**
     * With a world set, it re-reads the block-state index, stores this object at position in the
     * world, and notifies neighbours of the block type. getBlockType may still return a type
     * cached before a block change, because only the index is refreshed. Without a world it does
     * nothing.
     */
    public void markDirty() {
        long long1 = key ^ (0x9206674F4B4EBDCDL ^ 0x92062BA0B2BA9295L);
        if (this.world != null) {
            final BlockState blockState = this.world.getBlockState(this.position);
            this.cachedIndex = blockState.getBlock().stateIndex(blockState);
            this.world.setTileEntity(this.position, this);
            // Blocks.AIR skips the neighbour notification, but by this point the object has
            // already been stored in the world.
            if (this.getBlockType() == Blocks.AIR) {
                return;
            }
            this.world.notifyNeighbors(this.position, this.getBlockType());
            if (TileEntity.assertionsOff) {
                throw null;
            }
        }
    }

    // Decrypts the packed string table, then registers every tile entity type under its name.
    static {
        try {
            // The 8 key bytes are this value's bytes from most to least significant, built the
            // same way as in decryptString; the IV is eight zero bytes.
            long seed = key ^ (0x5a17df6497399062L ^ 0x5a179d84b6afc314L);
            threadCiphers = new HashMap((int)(-226764711L ^ -226764716L));
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            final int mode = (int)(-1519681672L ^ -1519681670L);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int)(-420252137L ^ -420252129L)];
            keyBytes[(int)(-901696464L ^ -901696464L)] = (byte)(seed >>> (int)(-577806940L ^ -577806948L));
            int index = (int)(-847462057L ^ -847462058L);
            while (index < (int)(-490765411L ^ -490765419L)) {
                keyBytes[index] = (byte)(seed << index * (int)(1644262377L ^ 1644262369L) >>> (int)(-1886757589L ^ -1886757613L));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(-1147549448L ^ -1147549456L)]));
            // Holds 29 slots, filled in order through count; the table is published to strings
            // only once the last chunk is decoded.
            final String[] decoded = new String[(int)(319858313L ^ 319858324L)];
            int count = (int)(-988613960L ^ -988613960L);
            String blob = "";
            int length = "".length();
            // Each chunk is preceded by one char holding its length, except the first, whose
            // length of 32 is set here. offset starts at -1, so the increment before the first
            // substring lands on 0.
            int chunkLength = (int)(-424484880L ^ -424484912L);
            int offset = (int)(2131547161L ^ -2131547162L);
            decode:
            while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                // -1 selects the default branch of the switch, which handles the chunks of the
                // first blob.
                int state = (int)(981254480L ^ -981254481L);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted from its ISO-8859-1 bytes, decoded by decodeBytes
                    // and interned.
                    final String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        case 0:
                            decoded[count++] = value;
                            // After a chunk, offset points at the next length char. If that is
                            // still inside the blob, its value becomes the next chunk length and
                            // the later offset++ skips past it. For example, a first chunk at 0 to
                            // 31 leaves offset at 32, chunkLength becomes charAt(32), and the next
                            // chunk starts at 33.
                            if ((offset += chunkLength) < length) {
                                chunkLength = blob.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // strings and decryptedCache must be set before the register calls,
                            // because each name passes through a string site that reaches
                            // decryptString. Both maps must also exist by then, because register
                            // writes to them.
                            strings = decoded;
                            decryptedCache = new String[(int)(-1168492402L ^ -1168492397L)];
                            if (assertionsOff) {
                                throw null;
                            }
                            logger = LogManager.getLogger();
                            nameToClass = Maps.newHashMap();
                            classToName = Maps.newHashMap();
                            register(FurnaceTileEntity.class, stringSite0((int)(444038330L ^ 444022033L), 0xb008ac5e33116fa1L ^ 0x9fc06274d140b53aL ^ seed));
                            register(Repeater.class, stringSite1((int)(2033524833L ^ 2033519887L), 0x698958f0191ddae7L ^ 0x7f611d2023ebeca9L ^ seed));
                            register(TimedSwitchEntity.class, stringSite2((int)(1746101544L ^ 1746088293L), 0x7e59d330d1ac98b2L ^ 0x792e6bd9753b57cdL ^ seed));
                            register(TileItemHolder.class, stringSite3((int)(-1702518161L ^ -1702520292L), 0x7c25e187f2b11f08L ^ 0x5f6343a93f2b3c4dL ^ seed));
                            register(TileEntityInventory.class, stringSite4((int)(-529039341L ^ -529022747L), 0x31750191bc8f5f59L ^ 0x669a9551d68e049aL ^ seed));
                            register(StringDecoder.class, stringSite5((int)(-2097756011L ^ -2097770141L), 0x31cd21bca1396b49L ^ 0x365a4a83bd2aa99dL ^ seed));
                            register(TemplateBlocks.class, stringSite6((int)(1743496748L ^ 1743494498L), 0xdd7680ac64d9c39eL ^ 0x9704afcb9e2fe3e9L ^ seed));
                            register(SecureSettings.class, stringSite7((int)(427628090L ^ 427644822L), 0x77ff80286f267f16L ^ 0x14ef5f371a53a59fL ^ seed));
                            register(StringDecryptor.class, stringSite8((int)(1746346936L ^ 1746339045L), 0xa7852fdd205328d9L ^ 0xb648e423571c14a8L ^ seed));
                            register(TweenAnimation.class, stringSite9((int)(1073646634L ^ 1073675413L), 0x2f39a2d4e68d8436L ^ 0x49795a45f911efa1L ^ seed));
                            register(FurnaceBlockEntity.class, stringSite10((int)(458311895L ^ 458311356L), 0x671ca5e6fc377a83L ^ 0x184eaadf0a226fc5L ^ seed));
                            register(WanderingMob.class, stringSite11((int)(351555436L ^ 351539360L), 0xb520845e557e93adL ^ 0x94d019847f60d74aL ^ seed));
                            register(Defaults.class, stringSite12((int)(1078585414L ^ 1078587508L), 0x9f4f7026e49e4da3L ^ 0xeec19bb698b1cea9L ^ seed));
                            register(ManagedTile.class, stringSite13((int)(-58672236L ^ -58677504L), 0x2bfc4386c35671bL ^ 0x252f655d61a560b4L ^ seed));
                            register(HopperTileEntity.class, stringSite14((int)(1837998704L ^ 1838002081L), 0x9688d3690bad04edL ^ 0xd4f837381a871208L ^ seed));
                            register(OwnerProfile.class, stringSite15((int)(-10141487L ^ -10130421L), 0xba781e94ca99b98aL ^ 0xb5d65d5408308e79L ^ seed));
                            register(SessionPoller.class, stringSite16((int)(-1867758298L ^ -1867746193L), 0x4ac8f70ef37bcd9cL ^ 0x30a7e091fa21e7e4L ^ seed));
                            register(EntityUtil.class, stringSite17((int)(397441705L ^ 397417527L), 0x30f9173573d191e9L ^ 0x4c194032c8ab6c40L ^ seed));
                            register(IndexedStringVault.class, stringSite18((int)(-114669768L ^ -114666532L), 0xbd47917ab7d75018L ^ 0xaafc3f689c845fd6L ^ seed));
                            register(RankedState.class, stringSite19((int)(-55551431L ^ -55550247L), 0x1bbfe2f59218be36L ^ 0x1908c777d36321f5L ^ seed));
                            register(BinaryFormatter.class, stringSite20((int)(-1379130766L ^ -1379117631L), 0x47e4deadbf6b85beL ^ 0x668d5aad62cf692cL ^ seed));
                            // Leaves both loops, ending the initializer normally once every class
                            // is registered.
                            break decode;
                        default:
                            // First-blob chunks use the same framing; continue decode returns to
                            // the outer loop, which reads the next chunk with state -1 again.
                            decoded[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = blob.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue decode;
                            }
                            // When the first blob runs out, reading switches to a second blob,
                            // resets the first chunk length to 32 and offset to -1, and continues
                            // after the switch with state 0. Every later chunk therefore takes
                            // case 0.
                            blob = "";
                            length = "".length();
                            chunkLength = (int)(334664357L ^ 334664325L);
                            offset = (int)(-2017501760L ^ 2017501759L);
                            break;
                    }
                    offset++;
                    chunk = blob.substring(offset, offset + chunkLength);
                    state = (int)(1296546571L ^ 1296546571L);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable thrown) {
            // Any failure, including checked crypto exceptions, leaves the initializer unwrapped
            // through rethrow. The JVM then wraps a non-Error throwable in
            // ExceptionInInitializerError, and the class cannot be used.
            throw rethrow(thrown);
        }
    }

    /**
     * Creates a call site of the requested type and gives it a first target. That target gathers
     * the caller's arguments into an Object[] and calls the handle from constantHandle, with
     * lookup, site and name placed in front. explicitCastArguments adapts the Object result to the
     * site's String return type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector packs the site's two arguments, the int id and the long seed, into the
            // Object[] that bootstrapConstant reads as array[0] and array[1].
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            // insertArguments at position 0 binds lookup, site and name, leaving only the
            // collected arguments for callers to supply.
            handle = MethodHandles.insertArguments(handle, (int)(-1459039453L ^ -1459039453L), new Object[]{lookup, site, name});
            site.setTarget(MethodHandles.explicitCastArguments(handle, type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Throws its argument unchanged. The cast to T is erased, so checked exceptions escape without
     * being declared or wrapped. The RuntimeException return type only lets callers write throw
     * rethrow(t), so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Every stringSiteN follows one pattern. On first use it runs bootstrapHandle's method through
     * Linkage.site to get a CallSite of type (int, long)String, then stores it, or the
     * LinkageError, in its Linkage slot. Every call then invokes the site's current target with
     * the id and seed. stringSite0 uses slot 0.
     */
    private static String stringSite0(int id, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep may hand back a result stored by another thread that got there first; all
                // threads then share that one site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                // A failed link is stored as well, so every later call rethrows the same error
                // instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs exactly int and long arguments and a String result. stringType
            // gives the site that type, and Linkage.site has already checked it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lazily resolves, and caches in slot 1, a static method of TileEntity with bootstrapType's
     * shape, (Lookup, String, MethodType)CallSite, which is the shape bootstrap has.
     * Linkage.failure turns reflective failures into matching LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TileEntity.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringType() {
        // Shared type of every string site: it takes the int id and the long seed and returns a
        // String.
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    /**
     * Slot 1 belongs to bootstrapHandle, so stringSite1 to stringSite20 use slots 2 to 21.
     */
    private static String stringSite1(int id, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite2(int id, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite3(int id, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite4(int id, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite5(int id, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite6(int id, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite7(int id, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite8(int id, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite9(int id, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite10(int id, long seed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite11(int id, long seed) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite12(int id, long seed) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite13(int id, long seed) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite14(int id, long seed) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite15(int id, long seed) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite16(int id, long seed) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite17(int id, long seed) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite18(int id, long seed) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite19(int id, long seed) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Last of the sites called by the static initializer; it uses slot 21.
     */
    private static String stringSite20(int id, long seed) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, and caches in slot 22, a static method of TileEntity of constantType's shape;
     * bootstrap wraps it as the first target of each string site.
     */
    private static MethodHandle constantHandle() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, MethodHandles.lookup().findStatic(TileEntity.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(22, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        // The parameters are a Lookup, the MutableCallSite to relink, the name, and the Object[]
        // of collected call arguments; the method returns an Object.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * stringSite21 to stringSite29 sit after the two handle slots and use slots 23 to 31. They
     * serve writeToNbt, register, registerListeners and load.
     */
    private static String stringSite21(int id, long seed) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite22(int id, long seed) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite23(int id, long seed) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite24(int id, long seed) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite25(int id, long seed) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite26(int id, long seed) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite27(int id, long seed) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite28(int id, long seed) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 31, the last of the 32 slots in Linkage.cells.
     */
    private static String stringSite29(int id, long seed) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A write-once record for a linked value. It holds either the linked object or the
     * LinkageError raised while linking; get() returns the first or throws the second.
     */
    private static final class Linkage {
        /**
         * Slot layout: 0 and 2 to 21 for stringSite0 to stringSite20, 1 for bootstrapHandle, 22
         * for constantHandle, and 23 to 31 for stringSite21 to stringSite29.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(32);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only while the slot is still null, so the first stored Linkage
         * wins. Returning get(n) instead of the new object gives every racing caller that same
         * winner.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * array holds the Lookup, the name and the MethodType passed to the bootstrap method. The
         * result must be a CallSite whose target type equals array[2]; otherwise this throws
         * ClassCastException or WrongMethodTypeException. Errors pass through as they are, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Throwable t) {
                if (t instanceof Error) {
                    throw (Error)t;
                }
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two parameters with Lookup first. It invokes the handle with array and
         * passes the result through MethodHandles.identity for the class in array[2], which casts
         * it to that type. Failures surface as they do in site.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Throwable t) {
                if (t instanceof Error) {
                    throw (Error)t;
                }
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective exception into a LinkageError. A LinkageError cause is returned as
         * it is; otherwise the type picks IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError ex2 = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                ex2 = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                ex2 = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                ex2 = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the inner cause when there is one, otherwise the reflective
            // exception itself.
            ex2.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return ex2;
        }

        /**
         * Same unchecked rethrow as rethrow(); the string sites use it to pass any Throwable from
         * invokeExact upward unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
