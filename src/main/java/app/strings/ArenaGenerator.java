/*
 * Builds one 5-wide, 7-tall, 5-deep room piece: create checks where it may go, generate lays the
 * floor, walls with openings, ceiling and foundation and may add one loot chest, and the
 * write/read pair saves the chest flag in a tag. The tag key name is fetched at run time through
 * linkedDecryptA or linkedDecryptB. Each of these links a call site once via bootstrap, whose
 * first call runs bootstrapString and decryptString. The static initializer must first have filled
 * encryptedStrings6 and decodedStrings from a DES-decrypted table. CallSiteLinkage cells keep each
 * linked handle or linkage error so that it is resolved only once.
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

public class ArenaGenerator extends BasePieceGenerator {
    /**
     * True while the chest is still to be placed; rolled in the constructor, cleared once the
     * chest is placed, and saved through the tag.
     */
    private boolean enabled;

    /**
     * Uses cell 3 for its call site; the first caller builds it through site with decryptType, and
     * a LinkageError is stored so every later call rethrows that same error.
     */
    private static String linkedDecryptA(int index, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkageBootstrap(), MethodHandles.lookup(), "", ArenaGenerator.decryptType()), null);
            }
            catch (LinkageError failure) {
                link = CallSiteLinkage.keep(3, null, failure);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which the String cast and
            // primitive arguments supply.
            return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    public ArenaGenerator(int genDepth, Random random, Box boundingBox, Direction orientation) {
        super(genDepth);
        this.orientation = orientation;
        this.boundingBox = boundingBox;
        // nextInt(3) returns 0, 1 or 2, so a chest is planned for one piece in three on average.
        this.enabled = random.nextInt(3) == 0;
    }

    /**
     * Leaves enabled false until readAdditional sets it from a saved tag.
     */
    public ArenaGenerator() {}

    @Override
    public boolean generate(World world, Random random, Box mask) {
        // Coordinates are local to the piece and given as min x,y,z then max x,y,z; this call lays
        // a two-layer floor over the whole 5x5 area.
        fillWithBlocks(world, mask, 0, 0, 0, 4, 1, 4, Blocks.primaryBlock.defaultState(), Blocks.primaryBlock.defaultState(), false);
        // Fills the full room volume first so that the walls drawn after it replace its outer
        // blocks.
        fillWithBlocks(world, mask, 0, 2, 0, 4, 5, 4, Blocks.Config.defaultState(), Blocks.Config.defaultState(), false);
        fillWithBlocks(world, mask, 4, 2, 0, 4, 5, 4, Blocks.primaryBlock.defaultState(), Blocks.primaryBlock.defaultState(), false);
        // Two 1x2 openings in the x=4 wall at z=1 and z=3, heights 3 to 4.
        fillWithBlocks(world, mask, 4, 3, 1, 4, 4, 1, Blocks.secondaryBlock.defaultState(), Blocks.secondaryBlock.defaultState(), false);

        fillWithBlocks(world, mask, 4, 3, 3, 4, 4, 3, Blocks.secondaryBlock.defaultState(), Blocks.secondaryBlock.defaultState(), false);
        fillWithBlocks(world, mask, 0, 2, 0, 0, 5, 0, Blocks.primaryBlock.defaultState(), Blocks.primaryBlock.defaultState(), false);
        fillWithBlocks(world, mask, 0, 2, 4, 3, 5, 4, Blocks.primaryBlock.defaultState(), Blocks.primaryBlock.defaultState(), false);
        // Openings in the z=4 wall at x=1 and x=3, matching those cut in the x=4 wall.
        fillWithBlocks(world, mask, 1, 3, 4, 1, 4, 4, Blocks.secondaryBlock.defaultState(), Blocks.primaryBlock.defaultState(), false);
        fillWithBlocks(world, mask, 3, 3, 4, 3, 4, 4, Blocks.secondaryBlock.defaultState(), Blocks.primaryBlock.defaultState(), false);

        if (this.enabled) {
            // The chest spot (3,2,3) is mapped to world coordinates so it can be tested against
            // the mask of this pass.
            BlockPos blockpos = new BlockPos(this.getOffsetX(3, 3), this.getOffsetY(2), this.getOffsetZ(3, 3));
            if (mask.containsPoint(blockpos)) {
                // The flag is cleared before placing, so a later pass with another mask cannot
                // place a second chest.
                this.enabled = false;
                // The count 2 + nextInt(4) ranges from 2 to 5.
                this.placeLootChest(world, mask, random, 3, 2, 3, this.pieceTypes, 2 + random.nextInt(4));
            }
        }
        fillWithBlocks(world, mask, 0, 6, 0, 4, 6, 4, Blocks.primaryBlock.defaultState(), Blocks.primaryBlock.defaultState(), false);

        // Lays a foundation one block under the floor, one block per column, 25 calls for the 5x5
        // grid.
        for (int i = 0; i <= 4; i++) {
            for (int j = 0; j <= 4; j++) {
                this.placeBlock(world, Blocks.primaryBlock.defaultState(), i, -1, j, mask);
            }
        }


        return true;
    }

    /**
     * Write-once holder for a linked value or the LinkageError from linking it. Cells 0 and 3 hold
     * the call sites of linkedDecryptB and linkedDecryptA, cell 1 the bootstrap handle and cell 2
     * the bootstrapString handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int idx, Object value, LinkageError error) {
            // compareAndSet lets the first writer win; a racing thread gets back the winner's
            // holder, so all threads share one call site.
            cells.compareAndSet(idx, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage)cells.get(idx);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]; Errors pass through unchanged, and any other throwable is wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle boot, Object ... args) {
            try {
                Object created = boot.invokeWithArguments(args);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite)created;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle boot, Object ... args) {
            try {
                // Accepts only a bootstrap whose first parameter is a Lookup; the identity handle
                // on class args[2] casts the result to that class.
                if (boot.type().parameterCount() >= 2 && boot.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)args[2]).invoke(boot.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // Maps reflection failures to the matching LinkageError: IllegalAccessException to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, anything else to IncompatibleClassChangeError; a cause that is
            // already a LinkageError is returned as it is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            IncompatibleClassChangeError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * The cast to T is erased, so any checked throwable is rethrown without being declared;
         * the return type lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    @Override
    protected void writeAdditional(CompoundTag tagCompound) {
        // Each per-method key is key17 XOR a constant and is XORed again into the call argument;
        // readAdditional must end up with the same key name, or the flag reads back as the tag's
        // default.
        long key = key17 ^ 0x8c53210d7faL;
        // The base fields are written before this piece's flag, mirroring the order in
        // readAdditional.
        super.writeAdditional(tagCompound);
        tagCompound.putBoolean(ArenaGenerator.linkedDecryptA(13798, 0x3d56833b88faec79L ^ key), this.enabled);
    }

    @Override
    protected void readAdditional(CompoundTag tagCompound) {
        long key = key17 ^ 0x6f725c09db5L;
        super.readAdditional(tagCompound);
        this.enabled = tagCompound.getBoolean(ArenaGenerator.linkedDecryptB(31018, 0xcabaa0513616afbL ^ key));
    }

    /**
     * Plain-text cache with the same indexes as encryptedStrings6; a slot stays null until
     * decryptString first fills it.
     */
    private static final String[] decodedStrings;
    /**
     * Output of the static initializer's first decryption, held as ISO-8859-1 text and decrypted
     * again, one entry at a time, by decryptString.
     */
    private static final String[] encryptedStrings6;
    private static final long key17 = Bootstrap3.forClass(0xc10a960a82b9c759L, 0x4444fbb8af737daaL, MethodHandles.lookup().lookupClass()).key(0x42bf4e9d373cL);
    /**
     * Per-thread cipher objects, keyed by thread id.
     */
    private static final Map threadParams = new HashMap(13);

    @Override
    public void addChildren(StructurePiece parent, List list, Random random) {
        // The parent must be a SlotGroup, because of the cast.
        this.placeNextPieceRight((SlotGroup) parent, list, random, 0, 1, true);
    }

    private static PayloadException unwrap(PayloadException e) {
        return e;
    }

    // Decrypts the length-prefixed blocks of the string table
    static {
        try {
            long l = key17 ^ 0x4b180ff6afe2L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byKey = new byte[8];
            // Splits l into key bytes with the most significant byte first: byte k is (l << 8k)
            // >>> 56, so l = 0x0102030405060708 gives bytes 01 through 08.
            byKey[0 ^ 0] = (byte)(l >>> 56);
            int kk = 1 ^ 0;
            while (kk < 8) {
                byKey[kk] = (byte)(l << kk * 8 >>> 56);
                ++kk;
            }
            DESKeySpec desKeySpec = new DESKeySpec(byKey);
            SecretKey key = secretKeyFactory.generateSecret(desKeySpec);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key, new IvParameterSpec(new byte[8]));
            String[] strings6 = new String[2];
            String string = "";
            int n500 = 0;
            int n = string.length();
            // The first block is 16 chars long; after each block the next char gives the length of
            // the following block, and the ++i at the top of the loop steps past that char. For
            // example, block 0 covers 0 to 15, the length sits at 16 and block 1 starts at 17.
            int ix = 16;
            int i = -1;
            while (true) {
                ++i;
                String sBlock = string.substring(i, i + ix);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, turning the text
                // back into cipher bytes.
                byte[] block = sBlock.getBytes("ISO-8859-1");
                strings6[n500++] = ArenaGenerator.decodeString(cipher.doFinal(block)).intern();
                if ((i += ix) >= n) {
                    break;
                }
                ix = string.charAt(i);
            }
            encryptedStrings6 = strings6;
            decodedStrings = new String[2];
        }
        catch (Throwable throwable) {
            throw ArenaGenerator.sneakyThrow(throwable);
        }
    }

    /**
     * Decodes modified-UTF-8 style bytes: a byte below 0xC0 is one char, 0xC0 to 0xDF starts a
     * two-byte char (5+6 bits), and a higher byte starts a three-byte char (4+6+6 bits) only when
     * two more bytes remain, otherwise it is dropped. For example, 0xC3 0xA9 gives (3 << 6) | 0x29
     * = 0xE9, the letter é. The output never has more chars than input bytes, so an array of byte
     * length is enough.
     */
    private static String decodeString(byte[] byArray) {
        int n = 0;
        char[] cArray = new char[byArray.length];
        int n3 = 4 ^ 4;
        int n4 = byArray.length;
        while (n3 < n4) {
            char c;
            int n5;
            if ((n5 = 255 & byArray[n3]) < 192) {
                cArray[n++] = (char)n5;
            } else if (n5 < 224) {
                c = (char)((char)((char)(n5 & 31) << 6) | (char)(byArray[++n3] & 63));
                cArray[n++] = c;
            } else if (n3 < byArray.length - (2 ^ 0)) {
                c = (char)((char)((char)(n5 & 15) << 12) | (char)((char)(byArray[++n3] & 63) << 6));
                c = (char)(c | (char)(byArray[++n3] & 63));
                cArray[n++] = c;
            }
            ++n3;
        }
        return new String(cArray, 0 ^ 0, n);
    }

    public static ArenaGenerator create(List list, Random random, int x, int y, int z, Direction orientation, int genDepth) {
        // Places the 5x7x5 box one block to the side of (x, y, z), rotated by orientation; a null
        // return tells the caller the spot failed the eligibility check or overlapped a piece
        // already in list.
        Box box = Box.createRotated(x, y, z, -1, 0, 0, 5, 7, 5, orientation);
        try {
            if (!ArenaGenerator.isEligible(box)) return null;
            if (StructurePiece.findIntersecting(list, box) != null) return null;
            return new ArenaGenerator(genDepth, random, box, orientation);
        }
        catch (PayloadException payloadException) {
            throw ArenaGenerator.unwrap(payloadException);
        }
    }

    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite cs, String name, Object[] args) {
        // Decrypts on the first call only; the call site target is then replaced, so later calls
        // return the cached string.
        String string = ArenaGenerator.decryptString((Integer)args[0 ^ 0], (Long)args[0 ^ 1]);
        MethodHandle mh = MethodHandles.constant(String.class, string);
        Class[] argTypes = new Class[2];
        argTypes[0 ^ 0] = Integer.TYPE;
        argTypes[0 ^ 1] = Long.TYPE;
        // Dropping the (int, long) arguments at position 0 keeps the constant handle's type equal
        // to the call site's (int, long)String type.
        cs.setTarget(MethodHandles.dropArguments(mh, 0, argTypes));
        return string;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static MethodHandle linkageBootstrapString() {
        // Cell 2 caches the handle with the bootstrapStringType signature; reflection failures are
        // stored as the LinkageError that failure maps them to.
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ArenaGenerator.class, "", ArenaGenerator.bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException failure) {
                link = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(failure));
            }
            catch (LinkageError failure) {
                link = CallSiteLinkage.keep(2, null, failure);
            }
        }
        return (MethodHandle)link.get();
    }

    private static MethodType bootstrapStringType() {
        Class[] params = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, params);
    }

    // Decrypts one table entry on first use, with cipher objects cached per thread
    private static String decryptString(int n, long l) {
        try {
            // Recovers the table index from n, the low 15 bits of l and a fixed constant; callers
            // must pass pairs that land inside the two-entry table.
            n = n ^ (int)(l & 0x7fffL) ^ 15369;
            if (decodedStrings[n] == null) {
                Object[] cache;
                try {
                    // Cipher objects are not meant for concurrent use, so each thread id gets its
                    // own Cipher, key factory and IV.
                    Long l2 = Thread.currentThread().getId();
                    cache = (Object[])threadParams.get(l2);
                    if (cache == null) {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        threadParams.put(l2, cache);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                byte[] byKey2 = new byte[8];
                // The same most-significant-first split as in the static initializer, this time of
                // the call's own key l.
                byKey2[0] = (byte)(l >>> 56);
                int i = 1;
                while (i < 8) {
                    byKey2[i] = (byte)(l << i * 8 >>> 56);
                    ++i;
                }
                DESKeySpec desKeySpec = new DESKeySpec(byKey2);
                SecretKey key2 = ((SecretKeyFactory)cache[1]).generateSecret(desKeySpec);
                ((Cipher)cache[0]).init(2, key2, (IvParameterSpec)cache[2]);
                byte[] byArray = encryptedStrings6[n].getBytes("ISO-8859-1");
                decodedStrings[n] = ArenaGenerator.decodeString(((Cipher)cache[0]).doFinal(byArray));
            }
            return decodedStrings[n];
        }
        catch (Throwable throwable) {
            throw ArenaGenerator.sneakyThrow(throwable);
        }
    }

    private static MethodType bootstrapType() {
        // The standard three-argument (Lookup, String, MethodType)CallSite bootstrap shape used by
        // site.
        Class[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    private static String linkedDecryptB(int index, long key) {
        // Same as linkedDecryptA but cached in cell 0.
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkageBootstrap(), MethodHandles.lookup(), "", ArenaGenerator.decryptType()), null);
            }
            catch (LinkageError failure) {
                link = CallSiteLinkage.keep(0, null, failure);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The call site starts pointing at bootstrapString with lookup, the call site and name
        // bound in front and the call's own arguments gathered into an Object[]. The first call
        // therefore runs bootstrapString, which swaps in a constant target.
        MutableCallSite cs = new MutableCallSite(type);
        try {
            MethodHandle boot = ArenaGenerator.linkageBootstrapString();
            boot = boot.asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[3];
            args[0 ^ 0] = lookup;
            args[0 ^ 1] = cs;
            args[2] = name;
            MethodHandle cooked = MethodHandles.insertArguments(boot, 0 ^ 0, args);
            // Boxes the int and long arguments to Object and casts the Object result to String, so
            // the handle matches the call site's type.
            cooked = MethodHandles.explicitCastArguments(cooked, type);
            cs.setTarget(cooked);
        }
        catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return cs;
    }

    private static MethodType decryptType() {
        Class[] params = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 1 caches the handle with the bootstrapType signature, with the same error storage as
     * linkageBootstrapString.
     */
    private static MethodHandle linkageBootstrap() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ArenaGenerator.class, "", ArenaGenerator.bootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            }
            catch (LinkageError failure) {
                link = CallSiteLinkage.keep(1, null, failure);
            }
        }
        return (MethodHandle)link.get();
    }
}
