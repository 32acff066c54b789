/*
 * Builds a generated structure piece in a 5 by 5 by 7 box. It fills the walls with randomized
 * blocks, decorates both ends, scatters a few blocks at a 0.1 chance, and may open an exit in
 * either side wall, which addChildren extends with child pieces. The two exit flags are drawn from
 * the random source in the constructor, and are saved to and restored from a CompoundTag. The tag
 * key names are not literals. Each one comes from one of four decryptSite methods: on first use,
 * each method builds a call site through bootstrapSite and bootstrapConstant, which DES-decrypts a
 * string from the table the static initializer fills and then pins that string as a constant.
 * CallSiteLinkage stores each lazily resolved handle or call site, or the error raised while
 * resolving it, in a shared atomic array.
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

public class CipherNode extends AbstractStructurePiece {
    /** Opening in the wall at x = 0 with a child piece behind it. */
    private boolean leftExit;
    /** Opening in the wall at x = 4 with a child piece behind it. */
    private boolean rightExit;

    /**
     * Draws from random in a fixed order: the piece kind first, then the left and right flags,
     * each true with even odds. Reordering these calls changes the layout produced from a given
     * seed.
     */
    public CipherNode(int genDepth, Random random, Box bounds, Direction orientation) {
        super(genDepth);
        this.orientation = orientation;
        this.state = randomKind(random);
        this.boundingBox = bounds;
        this.leftExit = random.nextInt(2) == 0;
        this.rightExit = random.nextInt(2) == 0;
    }

    @Override
    public void addChildren(StructurePiece piece, List list, Random random) {
        // The forward child is requested on every call, while each side child depends on its saved
        // flag. The side offsets 1 and 2 coincide with the lower corner (y 1, z 2) of the openings
        // that generate carves.
        generateForward((CompositePiece) piece, list, random, 1, 1);
        if (this.leftExit) {
            generateLeft((CompositePiece) piece, list, random, 1, 2);
        }
        if (this.rightExit) {
            generateRight((CompositePiece) piece, list, random, 1, 2);
        }
    }

    @Override
    protected void writeAdditional(CompoundTag tag) {
        // Each method derives its own key from cacheKey. The long passed to each decryptSite is
        // this key XORed with a constant, and decryptString uses it both to pick a table slot and
        // as the DES key, so changing any constant changes which string is read.
        long key = cacheKey ^ (0x2669759f6f6ce9ffL ^ 0x26695e946a44f288L);
        super.writeAdditional(tag);
        tag.putBoolean(decryptSite0(-308243438 ^ -308223824, 0x2410e7a3dcd06afL ^ 0x3f335d95fea371cdL ^ key), leftExit);
        tag.putBoolean(decryptSite1(-1609200643 ^ -1609177678, 0xe1fbc955cad277bL ^ 0x18b53b1c781caf5L ^ key), rightExit);
    }

    @Override
    protected void readAdditional(CompoundTag tag) {
        long key = cacheKey ^ (0xe2521d5662423095L ^ 0xe252386f70ba61adL);
        super.readAdditional(tag);
        // These key names must equal the ones writeAdditional produces; otherwise getBoolean looks
        // up a different key and the flags do not round-trip.
        leftExit = tag.getBoolean(decryptSite2(-1943764730 ^ -1943753142, 0x8642a8f8471f9fbeL ^ 0xcf74f80c30fa797eL ^ key));
        rightExit = tag.getBoolean(decryptSite3(-1114519672 ^ -1114526495, 0x3fe13582f7dea322L ^ 0x25651f19d86d01c6L ^ key));
    }

    /**
     * Leaves both exit flags false until readAdditional assigns them.
     */
    public CipherNode() {}

    public static CipherNode create(
            List<StructurePiece> pieces,
            Random random,
            int x,
            int y,
            int z,
            Direction orientation,
            int genDepth
    ) {
        // The box starts at offsets -1, -1, 0 from (x, y, z) and spans 5 wide, 5 high and 7 deep,
        // rotated to face orientation.
        Box bounds = Box.createRotated(x, y, z, -1, -1, 0, 5, 5, 7, orientation);
        if (!isValidBox(bounds)) {
            return null;
        } else {
            // A null result means no piece is placed, both when the box is invalid and when it
            // overlaps any piece already in the list.
            return StructurePiece.findIntersecting(pieces, bounds) != null ? null : new CipherNode(genDepth, random, bounds, orientation);
        }
    }

    @Override
    public boolean generate(World flags, Random random, Box bounds) {
        // When this check holds, the method returns false and places no blocks at all.
        if (isInsideBounds(flags, bounds)) {
            return false;
        }
        fillWithRandomizedBlocks(flags, bounds, 0, 0, 0, 4, 4, 6, true, random, WeightedFactories.getRegistry());
        // The near end (z 0) uses the kind chosen in the constructor, while the far end (z 6) uses
        // PieceKind.a in every case.
        decorate(flags, random, bounds, this.state, 1, 1, 0);
        decorate(flags, random, bounds, PieceKind.a, 1, 1, 6);
        // Each of these four calls places a block at a 0.1 chance, at height 2 and one step in
        // from a corner, so a piece gets between zero and four of them.
        randomlyPlaceBlock(flags, bounds, random, 0.1F, 1, 2, 1, Blocks.Defaults.getDefaultState());
        randomlyPlaceBlock(flags, bounds, random, 0.1F, 3, 2, 1, Blocks.Defaults.getDefaultState());
        randomlyPlaceBlock(flags, bounds, random, 0.1F, 1, 2, 5, Blocks.Defaults.getDefaultState());
        randomlyPlaceBlock(flags, bounds, random, 0.1F, 3, 2, 5, Blocks.Defaults.getDefaultState());
        if (this.leftExit) {
            // Carves a 3 by 3 opening (y 1 to 3, z 2 to 4) in the x = 0 wall. It runs after the
            // wall fill so that the opening is not covered again.
            fillWithBlocks(flags, bounds, 0, 1, 2, 0, 3, 4, Blocks.Presets.getDefaultState(), Blocks.Presets.getDefaultState(), false);
        }

        if (this.rightExit) {
            fillWithBlocks(flags, bounds, 4, 1, 2, 4, 3, 4, Blocks.Presets.getDefaultState(), Blocks.Presets.getDefaultState(), false);
        }

        return true;
    }

    // Encrypted string table, decrypted lazily through invokedynamic-style call sites.

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    /** Seed from which the per-method string keys are derived. */
    private static final long cacheKey = Bootstrap3.create(0xb93f3518f4680db0L ^ 0xa6d5c5caec8b115L,
            0xad99110951da1dfaL ^ 0x65a495ad984813d2L, MethodHandles.lookup().lookupClass())
            .key(0x9b20dfcff375350aL ^ 0x9b20720709236251L);
    /** Per-thread cipher, key factory and IV, keyed by thread id. */
    private static final Map cipherCache = new HashMap(13);

    static {
        try {
            // The value XORed into cacheKey here yields the key for the first decryption layer.
            // decryptString later applies a second layer with per-call keys.
            long masterKey = cacheKey ^ (0x43b4adde241636bdL ^ 0x43b485ae1ff8846fL);
            Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes: for example, 0x0102030405060708 gives
            // 01, 02, …, 08, because shifting left by 8x and then right by 56 isolates byte x.
            keyBytes[0] = (byte) (masterKey >>> 56);
            for (int x = 1; x < 8; x++) {
                keyBytes[x] = (byte) (masterKey << x * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipherInstance.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Both tables together must produce at most four chunks, which is the array's size; a
            // fifth chunk would overflow it.
            String[] strings = new String[4];
            int count = 0;
            String s = "";
            int length = s.length();
            int chunkLength = 16;
            int offset = -1;
            boolean secondTable = false;
            // Each chunk is prefixed by its length; two tables are read one after the other.
            while (true) {
                // Starting offset at -1 lets this increment either land on 0 or step past the
                // length char that was read at the end of the previous chunk.
                offset++;
                String chunk = s.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
                // unchanged.
                strings[count++] = decodeUtf8(cipherInstance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk, the char that follows holds the length of the next chunk. When
                // the string is used up, the loop switches once to the second table and then
                // stops.
                if ((offset += chunkLength) < length) {
                    chunkLength = s.charAt(offset);
                    continue;
                }
                if (secondTable) {
                    break;
                }
                s = "";
                length = s.length();
                chunkLength = 16;
                offset = -1;
                secondTable = true;
            }
            // These strings remain encrypted under per-call keys; decodedStrings starts empty and
            // is filled slot by slot.
            encodedStrings = strings;
            decodedStrings = new String[4];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Decodes UTF-8 style byte sequences of one to three bytes. The result never has more chars
     * than there are input bytes, so the array sized to the byte count is enough.
     */
    private static String decodeUtf8(byte[] stringBytes) {
        int index = 0;
        int stringLength = stringBytes.length;
        char[] chars = new char[stringLength];
        for (int counter = 0; counter < stringLength; counter++) {
            int value;
            // Bytes below 192 are copied as single chars, and that includes stray continuation
            // bytes in 128 to 191.
            if ((value = 255 & stringBytes[counter]) < 192) {
                chars[index++] = (char) value;
            } else if (value < 224) {
                char high = (char) (value & 31);
                char c = (char) ((char) (high << 6) | (char) (stringBytes[++counter] & 63));
                chars[index++] = (char) c;
            } else if (counter < stringLength - 2) {
                char high = (char) (value & 15);
                char combined = (char) ((char) ((char) (high << 12) | (char) ((stringBytes[++counter] & 63) << 6)) | (char) (stringBytes[++counter] & 63));
                chars[index++] = (char) combined;
            }
        }
        return new String(chars, 0, index);
    }

    /**
     * Decrypts each table slot once and stores the result, so later calls for the same slot return
     * the stored string without touching the cipher.
     */
    private static String decryptString(int index, long key) {
        try {
            // Only the low bits of key take part in choosing the slot, and the XOR with a fixed
            // constant turns the caller's index into the real position in the table.
            index = index ^ (int) (key & (0xbf4ea6943a529b83L ^ 0xbf4ea6943a52e47cL)) ^ (-1167007468 ^ -1167030462);
            if (decodedStrings[index] == null) {
                Object[] cipherParts;
                try {
                    // Each thread keeps its own Cipher, key factory and IV, because a Cipher is
                    // reinitialized and run by every call and cannot be shared while it is in use.
                    Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) cipherCache.get(threadId);
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherParts);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                // Builds the DES key from all 64 bits of key, in the same big-endian way as the
                // static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int x = 1; x < 8; ++x) {
                    keyBytes[x] = (byte) (key << x * 8 >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(desKeySpec);
                ((Cipher) cipherParts[0]).init(2, secretKey, (IvParameterSpec) cipherParts[2]);
                byte[] stringBytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = CipherNode.decodeUtf8(((Cipher) cipherParts[0]).doFinal(stringBytes));
            }
            return decodedStrings[index];
        } catch (Throwable throwable) {
            throw CipherNode.rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Runs on the first call through a site: it decrypts, then retargets the site to a constant
     * that ignores its (int, long) arguments, so later calls do no decryption. It returns the
     * string for the current call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String piece, Object[] bootstrapArgs) {
        String result = CipherNode.decryptString(((Integer) bootstrapArgs[0]).intValue(), ((Long) bootstrapArgs[1]).longValue());
        MethodHandle constantHandle = MethodHandles.constant(String.class, result);
        mutableCallSite.setTarget(MethodHandles.dropArguments(constantHandle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return result;
    }

    /**
     * Resolves the handle once into cell 0. A failed lookup is stored as well, so every later call
     * rethrows the same error.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(CipherNode.class, "", constantType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * Must match the parameter and return types of bootstrapConstant for the lookup to succeed.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Owns cell 1. The site is built on the first call, and any LinkageError from building it is
     * kept and rethrown on later calls.
     */
    private static String decryptSite0(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(CipherNode.getHandle(), MethodHandles.lookup(), "", CipherNode.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which decryptType supplies and
            // CallSiteLinkage.site checks.
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 2 holds the site bootstrap that is shared by all four decryptSite methods.
     */
    private static MethodHandle getHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(CipherNode.class, "", CipherNode.siteType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * Must match the signature of bootstrapSite.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as decryptSite0, using cell 3.
     */
    private static String decryptSite1(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(CipherNode.getHandle(), MethodHandles.lookup(), "", CipherNode.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite0, using cell 4.
     */
    private static String decryptSite2(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(CipherNode.getHandle(), MethodHandles.lookup(), "", CipherNode.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite0, using cell 5.
     */
    private static String decryptSite3(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(CipherNode.getHandle(), MethodHandles.lookup(), "", CipherNode.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Returns a site whose first target forwards the call's own arguments to bootstrapConstant,
     * which then replaces that target.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String piece, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers the site's two arguments into the trailing Object[], so
            // bootstrapConstant reads them back as an Integer and a Long.
            MethodHandle methodHandle = CipherNode.constantHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[3];
            objectArray[0] = lookup;
            objectArray[1] = mutableCallSite;
            objectArray[2] = piece;
            // Binds lookup, site and piece as the leading arguments. explicitCastArguments then
            // boxes the int and long and casts the Object result to String, so the target matches
            // methodType.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(methodHandle, 0, objectArray), methodType));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(piece).append("")
                    .append(methodType.toString()).toString(), exception);
        }
        return mutableCallSite;
    }

    /**
     * Holds one lazily resolved value or error per slot.
     */
    private static final class CallSiteLinkage {
        /**
         * Slot use: 0 is the constant bootstrap, 2 is the site bootstrap, and 1, 3, 4 and 5 are
         * the four decryptSite call sites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet keeps only the first stored value, so threads that race to resolve a slot
         * all end up with the same linkage.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A stored error is rethrown here instead of being resolved again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Rejects any bootstrap result that is not a CallSite, or whose target type differs from
         * the requested MethodType in metadata[2]. Non-Error failures are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object... metadata) {
            try {
                Object site = bsm.invokeWithArguments(metadata);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(metadata[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle target, Object... metadata) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) metadata[2]).invoke(target.invokeWithArguments(metadata));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError subclass and keeps the underlying
         * cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
