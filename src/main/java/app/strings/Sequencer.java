/*
 * Builds a small farm plot as a structure piece and saves its two crop choices. create accepts a
 * rotated 7×4×9 box only when it is non-empty and overlaps no piece already in the list, and the
 * constructor then draws two crop blocks. generate lays out farmland strips, a log rim, a water
 * channel and the crops. readAdditional and writeAdditional store the picks under tag keys that
 * are decrypted at run time: site0–site3 each link a MutableCallSite whose first call decrypts
 * through decryptString and then rebinds itself to a constant. Linkage keeps each handle or link
 * failure in a six-slot atomic array, and the static block needs key to be initialised before it
 * runs.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Sequencer extends AreaFeature {
    /**
     * Block planted in the x=1 and x=2 columns; secondaryPick fills x=4 and x=5. Both are written
     * to and read back from the tag.
     */
    private Block primaryPick;
    private Block secondaryPick;

    // Class-bound key from which the string decryption keys are derived.
    private static final long key = Bootstrap3.create(0x90e1dd055dfb31e1L ^ 0x7c4e309234f7d443L,
            0x886aab1465729614L ^ 0xd38728c9415ea7b5L, MethodHandles.lookup().lookupClass())
            .derive(0x31d07d7a03b1f1f6L ^ 0x31d0b79301453423L);

    /**
     * Returns null when the candidate box is empty or intersects an existing piece, so the caller
     * can try another layout.
     */
    public static Sequencer create(
            final StructureStart start,
            final List list,
            final Random random,
            final int x,
            final int y,
            final int z,
            final Direction orientation,
            final int depth) {
        long mixed = key ^ (0xdcbbfd8e94daa404L ^ 0xdcbbf59fa75d9a13L);
        // Local extent is 7 wide (x), 4 tall (y) and 9 deep (z), turned to match orientation.
        final Box box = Box.createRotated(x, y, z, 0, 0, 0, 7, 4, 9, orientation);

        try {
            if (!isNonEmpty(box) || StructurePiece.findIntersecting(list, box) != null) {
                return null;
            }

            return new Sequencer(start, depth, random, box, orientation);
        } catch (final PayloadException caught) {
            // unwrap6 hands back the same exception, so this rethrows it unchanged.
            throw unwrap6(caught);
        }
    }

    private Block pickState(final Random random) {
        long mixed = key ^ (0xc6f1e81f2b1375b9L ^ 0xc6f185e89815caddL);

        try {
            // The bound evaluates to 5 (the operands differ only in the low bits 010 and 111), so
            // MAIN_CROP is chosen for 2, 3 and 4 (3 in 5), and the other two crops get 1 in 5
            // each.
            switch (random.nextInt(  (int) 473502530L ^ (int) 473502535L)) {
                case 1:
                    return Blocks.EXTRA_CROP;
                case 0:
                    return Blocks.SIDE_CROP;
                default:
                    return Blocks.MAIN_CROP;
            }
        } catch (final PayloadException caught) {
            throw unwrap6(caught);
        }
    }

    public Sequencer(final StructureStart start, final int depth, final Random random, final Box boundingBox, final Direction orientation) {
        super(start, depth);

        this.orientation = orientation;
        this.boundingBox = boundingBox;

        // The two draws are independent, so both sides can end up with the same crop.
        this.primaryPick = this.pickState(random);
        this.secondaryPick = this.pickState(random);
    }

    /**
     * Creates an empty piece for loading; the fields are then filled by readAdditional.
     */
    public Sequencer() {
    }

    @Override
    protected void readAdditional(CompoundTag tag) {
        long mixed = key ^ (0xf49afdf30640036fL ^ 0xf49afeca8dffa179L);

        // Lets the superclass restore its shared state before the crop fields are read.
        super.readAdditional(tag);

        // Each site call passes a different (int, long) pair that selects its own entry in the
        // string table; the value resolved from the tag is then mapped back to a Block by name.
        this.primaryPick = Block.byName(tag.getString(site0((int) ((long) -477173428 ^ -477195281), 0x99d753b5e6b0f3fdL ^ 0xa49daa110026154fL ^ mixed)));
        this.secondaryPick = Block.byName(tag.getString(site1((int) ((long) -38972885 ^ -38984114), 0x448ded62568e5115L ^ 0x2c52d6dbc300b963L ^ mixed)));
    }

    @Override
    protected void writeAdditional(CompoundTag tag) {
        long mixed = key ^ (0x96a992532e8c5efeL ^ 0x96a99f58b2e3b6a7L);

        super.writeAdditional(tag);

        // String.valueOf turns a null registry lookup into the text "null" instead of throwing.
        tag.setString(site2((int) ((long) 621701119 ^ 621693076), 0xa8202306893c0c63L ^ 0xf7bb23b8a6387555L ^ mixed),
                String.valueOf(Block.REGISTRY.getByValue(this.primaryPick)));
        tag.setString(site3((int) ((long) -1553955566 ^ -1553950386), 0xe7c35d2b3a04d77bL ^ 0x9050fa8ca0ad1d78L ^ mixed),
                String.valueOf(Block.REGISTRY.getByValue(this.secondaryPick)));
    }

    @Override
    public boolean generate(World flags, Random random, Box box) {
        long mixed = key ^ (0xdc0c8d5f810080e1L ^ 0xdc0cfe28e7cfc40eL);
        int i;
        int j;

        // A negative count means the ground height has not been measured yet. If averageHeight
        // also gives a negative value, generation is skipped but still reported as done.
        if (this.count < 0) {
            this.count = this.averageHeight(flags, box);

            if (this.count < 0) {
                return true;
            }

            // Moves the box so that maxY becomes count + 3. Example: count 64 and maxY 70 give a
            // shift of -3, so maxY becomes 67.
            this.boundingBox.translate(0, this.count - boundingBox.maxY + 4 - 1, 0);
        }

        // Clears everything above the floor first, so later placements start from air.
        this.fillWithBlocks(flags, box, 0, 1, 0, 6, 4, 8, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
        // Two farmland strips, x=1..2 and x=4..5, run along z=1..7. Logs at x=0, x=6, z=0 and z=8
        // then ring them, and the water at x=3 sits between the strips.
        this.fillWithBlocks(flags, box, 1, 0, 1, 2, 0, 7, Blocks.FARMLAND.getDefaultState(), Blocks.FARMLAND.getDefaultState(), false);
        this.fillWithBlocks(flags, box, 4, 0, 1, 5, 0, 7, Blocks.FARMLAND.getDefaultState(), Blocks.FARMLAND.getDefaultState(), false);
        this.fillWithBlocks(flags, box, 0, 0, 0, 0, 0, 8, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
        this.fillWithBlocks(flags, box, 6, 0, 0, 6, 0, 8, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
        this.fillWithBlocks(flags, box, 1, 0, 0, 5, 0, 0, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
        this.fillWithBlocks(flags, box, 1, 0, 8, 5, 0, 8, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
        this.fillWithBlocks(flags, box, 3, 0, 1, 3, 0, 7, Blocks.WATER.getDefaultState(), Blocks.WATER.getDefaultState(), false);
        i = 1;

        // Plant the two rows of each picked crop with a random growth stage.
        while (true) {
            // After rows z=1..7 are planted, i is reset to 0 so the next loop can reuse it for
            // every z from 0 to 8.
            if (i > 7) {
                i = 0;
                break;
            }

            // Crops go at y=1, right above the farmland, each with its own random metadata between
            // 2 and 7.
            this.placeBlock(flags, this.primaryPick.getStateFromMeta(MathUtil.randomIntBetween(random, 2, 7)), 1, 1, i, box);
            this.placeBlock(flags, this.primaryPick.getStateFromMeta(MathUtil.randomIntBetween(random, 2, 7)), 2, 1, i, box);
            this.placeBlock(flags, this.secondaryPick.getStateFromMeta(MathUtil.randomIntBetween(random, 2, 7)), 4, 1, i, box);
            this.placeBlock(flags, this.secondaryPick.getStateFromMeta(MathUtil.randomIntBetween(random, 2, 7)), 5, 1, i, box);
            ++i;
        }

        for (; i < 9; ++i) {
            for (j = 0; j < 7; ++j) {

                // For each of the 7×9 columns, clears anything above y=4 and fills dirt down from
                // y=-1 so the plot does not float.
                this.clearUpwards(flags, j, 4, i, box);
                this.fillDownwards(flags, Blocks.DIRT.getDefaultState(), j, -1, i, box);
            }
        }

        return true;
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked ones included, is thrown
     * without being wrapped.
     */
    private static  <T extends Throwable>  RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static PayloadException unwrap6(final PayloadException caught) {
        return caught;
    }

    /**
     * params holds the call's (int, long) pair. The target is then swapped for a constant that
     * drops both arguments, so later calls through this site return the cached text without
     * decrypting again.
     */
    private static Object bootstrapString2(MethodHandles.Lookup lookup,
            MutableCallSite mutableCallSite, String secret, Object[] params) {
        String returnStr = decryptString(((Integer) params[0]).intValue(),
                ((Long) params[1]).longValue());
        MethodHandle constantHandle = MethodHandles.constant(String.class, returnStr);
        Class[] paramTypes = new Class[2]; 
        paramTypes[0] = Integer.TYPE; 
        paramTypes[1] = Long.TYPE;
        Object finalHandle = MethodHandles.dropArguments(constantHandle, 0, paramTypes);
        mutableCallSite.setTarget((MethodHandle)finalHandle);
        return returnStr;
    }

    // Decodes the modified UTF-8 form produced by the string encryption.
    private static String decodeBytes(byte[] bytes) {
        int index = 0;
        char[] chars = new char[bytes.length];
        for (int i = 0, length = bytes.length; i < length;) {
            int current;
            // Bytes below 0xC0 are copied as they are.
            if ((current = 0xFF & bytes[i]) < 0xC0) {
                chars[index++] = (char)current;
            } else if (current < 0xE0) {
                // Two-byte form: for example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[index++] = (char)((char)((char)((char)(current & 0x1F) << 6) | (char)(bytes[++i] & 0x3F)));
            } else if (i < length - 2) {
                // A three-byte lead is decoded only when two more bytes follow; otherwise it is
                // dropped. chars can never overflow, because each char uses at least one byte.
                chars[index++] = (char)((char)((char)((char)(current & 0xF) << 12) | (char)(bytes[++i] & 0x3F) << 6) | (char)(bytes[++i] & 0x3F));
            }
            ++i;
        }
        return new String(chars, 0, index);
    }

    private static String decryptString(final int key, final long hash) {
        try {

        // The int, the low 15 bits of hash and 13259 are XORed into one index into both strings
        // and cache, so the pair must resolve to 0..3 or the array access throws.
        final int cacheKey = key ^ (int)(hash & 0x7FFFL) ^ 13259;
        if (cache[cacheKey] == null) {
            Object[] cipherData;
            try {
                // Cipher instances are per thread, keyed by thread id, because a Cipher keeps
                // state between init and doFinal.
                final Long threadId = Thread.currentThread().getId();
                cipherData = (Object[]) cipherCache3.get(threadId);
                if (cipherData == null) {
                    cipherData = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                    cipherCache3.put(threadId, cipherData);
                }
            } catch (final Exception ignored) {
                throw new RuntimeException("", ignored);
            }
            final byte[] keyData = new byte[8];
            // Splits hash into 8 big-endian bytes: for example 0x0102030405060708 gives 01, 02 …
            // 08.
            keyData[0] = (byte)(hash >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte)(hash << i * 8 >>> 56);
            }
            final DESKeySpec keySpec = new DESKeySpec(keyData);
            final SecretKey secretKey = ((SecretKeyFactory)cipherData[1]).generateSecret(keySpec);
            ((Cipher)cipherData[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherData[2]);
            // ISO-8859-1 turns each char 0–255 into exactly one byte, so the stored text carries
            // the raw ciphertext.
            final byte[] inputBytes = strings[cacheKey].getBytes("ISO-8859-1");
            final String data = decodeBytes(((Cipher)cipherData[0]).doFinal(inputBytes));
            cache[cacheKey] = data;
        }
        return cache[cacheKey];

        } catch (final Throwable caught) {
           // Any failure, checked or not, reaches the caller unwrapped through rethrow.
           throw rethrow(caught);
        }
    }

    /**
     * Creates an unlinked call site of type mt. handle0's method receives the call's arguments
     * gathered into an Object[], after the lookup, this call site and methodName, and
     * explicitCastArguments adapts the whole chain back to mt, for example (int, long) -> String.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String methodName, MethodType mt) {
        CallSite callSite = new MutableCallSite(mt);
        MethodHandle strDecrypter;
        try {
            strDecrypter = handle0().asCollector(Object[].class, mt.parameterCount()); 
            Object[] params = new Object[3];
            params[0] = lookup; 
            params[1] = callSite;
            params[2] = methodName;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(strDecrypter, 0, params), mt));
        } catch (Exception e) {
            // Puts the name and type in the message so a failed link can be identified.
            throw new RuntimeException("" + methodName + mt.toString(), e);
        }
        return callSite;
    }

    // Decrypts the encrypted string table, which is stored in two parts.
    static {
        try {
            final long stringKey = key ^ (0x7246ec3e3ec3ef54L ^ 0x72468d7302b1d120L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int opmode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            final byte[] keyAsBytes = new byte[8];
            keyAsBytes[0] = (byte)(stringKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyAsBytes[i] = (byte)(stringKey << i * 8 >>> 56);
            }
            final DESKeySpec keySpec = new DESKeySpec(keyAsBytes);
            final SecretKey secretKey = skf.generateSecret(keySpec);
            cipher.init(opmode, secretKey, new IvParameterSpec(new byte[8]));
            final String[] strings2 = new String[4];
            int n = 0;
            String substring = "";
            int length = substring.length();
            int chunkSize = 16;
            int index = -1;
            boolean lastPart = false;
            while (true) {
                // index starts at -1, so the first chunk starts at 0; later increments step over
                // the char that held the chunk's length.
                final String substring2 = substring.substring(++index, index + chunkSize);
                strings2[n++] = decodeBytes(cipher.doFinal(substring2.getBytes("ISO-8859-1"))).intern();
                // each chunk is followed by the length of the next one
                if ((index += chunkSize) < length) {
                    chunkSize = substring.charAt(index);
                    continue;
                }
                // After the first part runs out, the loop resets and goes through the second part
                // once before stopping.
                if (lastPart) {
                    break;
                }
                lastPart = true;
                substring = "";
                length = substring.length();
                chunkSize = 16;
                index = -1;
            }
            // strings and cache are the same length, so any index that is valid for one is valid
            // for the other.
            strings = strings2;
            cache = new String[4];
        } catch (final Throwable caught) {
            throw rethrow(caught);
        }
    }

    /**
     * Links on first use, into cell 1, by calling the bootstrap from handle1 with a lookup, a name
     * and the (int, long) -> String type. Linkage.site rejects any call site whose target has a
     * different type.
     */
    private static String site0(int n, long var) {
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try { l = Linkage.keep(1, Linkage.site(handle1(), MethodHandles.lookup(), "", type2()), null); } catch (LinkageError e) { l = Linkage.keep(1, null, e); }
        }
        // invokeExact needs exactly (int, long) returning String, which the type check in
        // Linkage.site makes sure of.
        try { return ((String) ((CallSite) l.get()).getTarget().invokeExact(n, var)); } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodHandle handle0() {
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
            // A lookup failure is stored as a LinkageError, so every later call throws the same
            // error instead of looking the method up again.
            try { l = Linkage.keep(0, MethodHandles.lookup().findStatic(Sequencer.class, "", type0()), null); } catch (ReflectiveOperationException e) { l = Linkage.keep(0, null, Linkage.failure(e)); } catch (LinkageError e) { l = Linkage.keep(0, null, e); }
        }
        return ((MethodHandle) l.get());
    }

    /**
     * Matches bootstrapString2's signature: lookup, call site, name and packed arguments,
     * returning Object.
     */
    private static MethodType type0() { Class<?>[] args = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class }; return MethodType.methodType(Object.class, args); }

    private static MethodHandle handle1() {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try { l = Linkage.keep(2, MethodHandles.lookup().findStatic(Sequencer.class, "", type1()), null); } catch (ReflectiveOperationException e) { l = Linkage.keep(2, null, Linkage.failure(e)); } catch (LinkageError e) { l = Linkage.keep(2, null, e); }
        }
        return ((MethodHandle) l.get());
    }

    /**
     * Has the same shape as bootstrapSite: lookup, name and type, returning a CallSite.
     */
    private static MethodType type1() { Class<?>[] args = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class }; return MethodType.methodType(CallSite.class, args); }

    private static MethodType type2() { Class<?>[] args = new Class[] { int.class, long.class }; return MethodType.methodType(String.class, args); }

    /**
     * Uses cell 3; site2 and site3 use cells 4 and 5, so each tag key is linked once and then
     * keeps its own constant.
     */
    private static String site1(int n, long var) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try { l = Linkage.keep(3, Linkage.site(handle1(), MethodHandles.lookup(), "", type2()), null); } catch (LinkageError e) { l = Linkage.keep(3, null, e); }
        }
        try { return ((String) ((CallSite) l.get()).getTarget().invokeExact(n, var)); } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static String site2(int n, long var) {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try { l = Linkage.keep(4, Linkage.site(handle1(), MethodHandles.lookup(), "", type2()), null); } catch (LinkageError e) { l = Linkage.keep(4, null, e); }
        }
        try { return ((String) ((CallSite) l.get()).getTarget().invokeExact(n, var)); } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static String site3(int n, long var) {
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
            try { l = Linkage.keep(5, Linkage.site(handle1(), MethodHandles.lookup(), "", type2()), null); } catch (LinkageError e) { l = Linkage.keep(5, null, e); }
        }
        try { return ((String) ((CallSite) l.get()).getTarget().invokeExact(n, var)); } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private final static class Linkage {
        /**
         * Slots 0–5 are used by handle0, site0, handle1, site1, site2 and site3 in that order.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value; final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet keeps the first stored Linkage. Racing threads all return that winner, not
         * their own copy.
         */
        static Linkage keep(int n, Object value, LinkageError error) { cells.compareAndSet(n, null, new Linkage(value, error)); return cells.get(n); }
        Object get() { if (error != null) { throw error; } return value; }
        /**
         * Errors pass through as they are; any other throwable from the bootstrap becomes a
         * BootstrapMethodError, matching how the JVM reports failed dynamic linkage.
         */
        static Object site(MethodHandle handle, Object... args) { try { Object site = handle.invokeWithArguments(args); if (!(site instanceof CallSite)) { throw new ClassCastException(); } if (!((CallSite) site).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); } return site; } catch (Error error) { throw error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); } }
        /**
         * Requires a handle whose first parameter is a Lookup and which takes at least two
         * parameters. The result is passed through identity of args[2]'s class, which casts it to
         * that class.
         */
        static Object constant(MethodHandle handle, Object... args) { try { if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); } return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args)); } catch (Error error) { throw error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); } }
        /**
         * Converts a reflective exception to the matching LinkageError subclass, keeping a
         * LinkageError cause as it is. IncompatibleClassChangeError is the fallback.
         */
        static LinkageError failure(ReflectiveOperationException e) { if (e.getCause() instanceof LinkageError) { return (LinkageError) e.getCause(); } LinkageError failure = new IncompatibleClassChangeError(e.getMessage()); if (e instanceof IllegalAccessException) { failure = new IllegalAccessError(e.getMessage()); } if (e instanceof NoSuchMethodException) { failure = new NoSuchMethodError(e.getMessage()); } if (e instanceof NoSuchFieldException) { failure = new NoSuchFieldError(e.getMessage()); } failure.initCause(e.getCause() == null ? e : e.getCause()); return failure; }
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
    }

    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV.
     */
    private static final Map cipherCache3 = new HashMap(13);

    private static final String[] cache, strings;

    public static boolean assertionsDisabled;
}
