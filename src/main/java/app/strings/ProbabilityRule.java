/*
 * Decides whether a structure starts in a given chunk and builds its layout, using a per-instance
 * chance that a configuration map can override. canSpawnAt first compares a random double against
 * that chance, then requires a second roll below the chunk's distance from the origin. The
 * configuration key and the structure name are held encrypted. Each is produced through a cached
 * call site chain: linkedString or linkedStringAgain invokes bootstrap, which forwards to
 * bootstrapConstant and then decryptString. The call site then keeps the decoded string as a
 * constant, so later calls skip decryption.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProbabilityRule extends StructureGenerator {
    /**
     * Maps a thread id to a three-element array of Cipher, SecretKeyFactory and IvParameterSpec,
     * so each thread builds its cipher objects once in decryptString and reuses them.
     */
    private static final Map threadCipherCache;
    /**
     * Chance used by the first test in canSpawnAt; it defaults to 0.004 and the map constructor
     * can replace it.
     */
    private double probability;
    /**
     * Decoded strings, indexed like strings; a null slot means that entry has not been decrypted
     * yet.
     */
    private static final String[] decodedCache;
    /**
     * Every check of this flag executes throw null, so if it were true those paths would fail with
     * NullPointerException.
     */
    public static boolean assertionsDisabled;
    /**
     * Encrypted entries stored as ISO-8859-1 text, so each char stands for one byte; filled by the
     * static initializer.
     */
    private static final String[] strings;
    /**
     * Class-wide key; each use XORs it with a per-site constant to get the long that is passed on
     * to the decoding call.
     */
    private static final long key12;

    /**
     * Builds a MutableCallSite whose first target gathers the call's arguments into an Object[]
     * and passes them to bootstrapConstant, with caller, site and name bound in front;
     * explicitCastArguments adapts that handle to the requested type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            final MethodHandle collect = constantBootstrap().asCollector(Object[].class, type.parameterCount());
            final Object[] bound = new Object[3];
            bound[0] = caller;
            bound[1] = mutableCallSite;
            bound[2] = name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collect, 0, bound), type));
        }
        catch (Exception cause) {
            // Any failure while wiring the site is rethrown unchecked, with the name and type in
            // the message.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), cause);
        }
        if (ProbabilityRule.assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    public ProbabilityRule() {
        this.probability = 0.004;
    }
    
    /**
     * Scans every entry and parses the value of the entry whose key equals the decoded
     * configuration name, passing the current chance as the default; keys must be Strings or the
     * cast throws ClassCastException.
     */
    public ProbabilityRule(final Map map) {
        super();
        this.probability = 0.004;
        final long key = ProbabilityRule.key12 ^ 0x764c9e68b4b9L;
        final Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) iterator.next();
            matched: {
                try {
                    // The key string is decoded through cell 3 on the first comparison; the call
                    // site then answers every later comparison from its constant.
                    if (!((String) entry.getKey()).equals(linkedStringAgain(4989, 0x2858ac171de66f02L ^ key))) {
                        break matched;
                    }
                    this.probability = MathHelper.parseDoubleOrDefault((String) entry.getValue(), this.probability);
                }
                catch (PayloadException e) {
                    // unwrap returns the same exception, so this rethrows it unchanged.
                    throw unwrap(e);
                }
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
            }
        }
    }

    private static PayloadException unwrap(final PayloadException ex) {
        return ex;
    }

    /**
     * Decrypts with the int and long the caller passed, then swaps the site's target for a
     * constant that drops both arguments. A call site therefore returns this string whatever it is
     * later asked for. That is why each call site here is used for a single id.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] args) {
        final String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return value;
    }
    
    @Override
    public String getStructureName() {
        // Derives this call's key from key12 and decodes the name through cell 0.
        final long key = ProbabilityRule.key12 ^ 0x6723b69a4c55L;
        return linkedString(17630, 0x4f80473eb3eb404cL ^ key);
    }
    
    @Override
    protected boolean canSpawnAt(final int chunkX, final int chunkZ) {
        // A nonzero guard skips both the chance and distance tests.
        final int guard = Flags.branchGuard();
        int roll;
        chance: {
            try {
                final double nextDouble = this.random.nextDouble();
                final double threshold = this.probability;
                // Gives -1 when below, 0 when equal and 1 when above; with chance 0.004, a draw of
                // 0.002 gives -1 and goes on, while 0.5 gives 1 and returns false.
                roll = nextDouble < threshold ? -1 : (nextDouble == threshold ? 0 : 1);
                if (guard != 0) {
                    break chance;
                }
                if (roll >= 0) {
                    return false;
                }
            }
            catch (PayloadException e) {
                throw unwrap(e);
            }
            try {
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
                // Second roll, in the range 0 to 79.
                roll = this.random.nextInt(80);
            }
            catch (PayloadException e) {
                throw unwrap(e);
            }
            if (ProbabilityRule.assertionsDisabled) {
                throw null;
            }
        }
        distance: {
            try {
                if (guard != 0) {
                    break distance;
                }
                // Compares against the larger of the two absolute chunk coordinates; at chunk
                // (-30, 12) the distance is 30, so a roll of 25 passes and 45 rejects. Chunk (0,
                // 0) always rejects, and chunks 80 or more away always pass.
                if (roll >= Math.max(Math.abs(chunkX), Math.abs(chunkZ))) {
                    return false;
                }
            }
            catch (PayloadException e) {
                throw unwrap(e);
            }
            if (ProbabilityRule.assertionsDisabled) {
                throw null;
            }
            // Setting an odd value makes the final parity test return true.
            roll = 1;
            if (ProbabilityRule.assertionsDisabled) {
                throw null;
            }
        }
        // When the guard skipped the tests, roll still holds -1, 0 or 1; -1 and 1 are odd, so the
        // result is true unless the draw exactly equalled the chance.
        if (ProbabilityRule.assertionsDisabled) {
            throw null;
        }
        // An odd roll means the structure may spawn
        return (roll & 1) != 0;
    }
    
    @Override
    protected LayoutNode createStructure(final int chunkX, final int chunkZ) {
        // The layout gets this generator's world and random, so it continues the same random
        // sequence used by canSpawnAt.
        return new CorridorStart(this.world, this.random, chunkX, chunkZ);
    }
    
    /**
     * Maps id and key to a slot with id ^ (key & 0x7fff) ^ 31129; the slot must fall inside
     * strings, and it is decrypted at most once per slot.
     */
    private static String decryptString(final int id, final long key) {
        try {
            final int index = id ^ (int)(key & 0x7fffL) ^ 31129;
            if (ProbabilityRule.decodedCache[index] == null) {
                Object[] ciphers;
                cached: {
                    try {
                        // Cipher objects are kept per thread so one thread never reuses another's
                        // initialised Cipher.
                        final Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) ProbabilityRule.threadCipherCache.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        // An all-zero IV is used for every entry.
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        ProbabilityRule.threadCipherCache.put(threadId, ciphers);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (ProbabilityRule.assertionsDisabled) {
                        throw null;
                    }
                }
                // Unpacks the long big-endian: 0x0102030405060708 yields bytes 01 through 08.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                    if (ProbabilityRule.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                // The cipher is then initialised in mode 2, Cipher.DECRYPT_MODE, with this key and
                // the zero IV.
                final SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(desKeySpec);
                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
                final byte[] bytes = ProbabilityRule.strings[index].getBytes("ISO-8859-1");
                // Caching the decoded text means later calls with the same slot return without
                // touching the cipher.
                ProbabilityRule.decodedCache[index] = bytesToString(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return ProbabilityRule.decodedCache[index];
        }
        catch (Throwable t) {
            // Lets checked exceptions escape this method unchanged and undeclared.
            throw rethrow(t);
        }
    }
    
    /**
     * The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
     * return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Uses slot 0: the first call builds the call site through bootstrapHandle and stores it, or
     * stores the LinkageError, which later calls then rethrow. invokeExact needs the exact (int,
     * long) String type, which site has checked.
     */
    private static String linkedString(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap method handle; a failed reflective lookup is turned into a
     * LinkageError by failure and stored.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                MethodType type = bootstrapType();
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ProbabilityRule.class, "", type), null);
            } catch (ReflectiveOperationException thrown) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(thrown));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Shape (Lookup, String, MethodType) returning CallSite, matching bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape (int, long) returning String, which every string call site must have.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2 caches the handle for the method with constantType's shape, which bootstrap chains
     * to.
     */
    private static MethodHandle constantBootstrap() {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                MethodType type = constantType();
                cell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(ProbabilityRule.class, "", type), null);
            } catch (ReflectiveOperationException thrown) {
                cell = LinkageCell.keep(2, null, LinkageCell.failure(thrown));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Shape (Lookup, MutableCallSite, String, Object[]) returning Object, matching
     * bootstrapConstant.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as linkedString but with slot 3, so this site holds its own constant string.
     */
    private static String linkedStringAgain(int i, long l) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the error from linking it; the four slots of cells are used
     * as 0 and 3 for call sites, 1 and 2 for handles.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(1 << 2);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int i, Object value, LinkageError error) {
            // Only the first stored cell is kept; a thread that loses the race gets the winner's
            // cell, so all threads share one outcome per slot.
            cells.compareAndSet(i, null, new LinkageCell(value, error));
            return cells.get(i);
        }

        /**
         * A stored error is thrown again on every access.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap and checks that it returned a CallSite whose target type equals the
         * requested type in args[2]; Errors pass through, anything else becomes
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
            return site;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            Object value;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                value = bootstrap.invokeWithArguments(args);
                value = MethodHandles.identity((Class) args[2]).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
            return value;
        }

        /**
         * Reuses a LinkageError cause directly; otherwise picks the matching error subclass,
         * defaulting to IncompatibleClassChangeError, and sets the cause to the underlying cause
         * or to the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                IllegalAccessError accessError = new IllegalAccessError(thrown.getMessage());
                error = accessError;
            }
            if (thrown instanceof NoSuchMethodException) {
                NoSuchMethodError methodError = new NoSuchMethodError(thrown.getMessage());
                error = methodError;
            }
            if (thrown instanceof NoSuchFieldException) {
                NoSuchFieldError fieldError = new NoSuchFieldError(thrown.getMessage());
                error = fieldError;
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erasure trick as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Decodes one-, two- and three-byte character sequences
    private static String bytesToString(final byte[] array) {
        // Count of chars written; it never exceeds the byte count because each char consumes at
        // least one byte.
        int count = 0;
        final int length;
        final char[] chars = new char[length = array.length];
        for (int i = 0; i < length; ++i) {
            final int value = 0xFF & array[i];
            // Bytes below 192, including stray continuation bytes, become chars directly.
            if (value < 192) {
                chars[count++] = (char)value;
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 224) {
                // Five bits from the lead byte and six from the next: C3 A9 gives (3 << 6) | 0x29
                // = 233.
                chars[count++] = (char)((char)(value & 31) << 6 | (char)(array[++i] & 63));
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 8364; a three-byte lead in the last
                // two positions is dropped.
                chars[count++] = (char)((char)(value & 15) << 12 | (char)(array[++i] & 63) << 6 | (char)(array[++i] & 63));
            }
            if (ProbabilityRule.assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    static {
        // Derives the class key from values tied to this class; all later keys are XORed from it.
        key12 = Bootstrap3.forClass(0x399666671fd09128L, 0x966c3fe52c69874bL, MethodHandles.lookup().lookupClass()).derive(0x6d14a03771c9L);
        threadCipherCache = new HashMap(13);
        try {
            // Key for decrypting the string table.
            final long key = ProbabilityRule.key12 ^ 0x41d66f7f0833L;
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
            }
            instance.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table holds two entries, and decodedCache is sized to match.
            final String[] decoded = new String[2];
            int count = 0;
            final String encoded = "";
            final int length = encoded.length();
            int chunk = 16;
            // Starting at -1 and incrementing before each read steps over the length char that
            // precedes every chunk after the first.
            int offset = -1;
            while (true) {
                ++offset;
                final String part = encoded.substring(offset, offset + chunk);
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
                // Each chunk is decrypted and decoded separately; interning makes equal strings
                // share one instance.
                final String intern = bytesToString(instance.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
                decoded[count++] = intern;
                // Stops once the next offset reaches the end of the text.
                if ((offset += chunk) >= length) {
                    break;
                }
                // The next chunk length is stored as a character
                chunk = encoded.charAt(offset);
                if (ProbabilityRule.assertionsDisabled) {
                    throw null;
                }
            }
            strings = decoded;
            decodedCache = new String[2];
            if (ProbabilityRule.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
