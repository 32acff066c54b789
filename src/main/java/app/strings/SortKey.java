/*
 * Orders entries by priority, then rank, then creation order, while equality and hashing look only
 * at the owner and the tag. The text pieces between fields in toString are not literals: each
 * partN call links a call site once through LinkageCache, decrypts one DES-encrypted table entry
 * through decryptString, and then pins that string as the site's constant target. The static
 * initializer must finish first, because it derives seed, fills the encrypted table and allocates
 * the decoded cache. LinkageCache.cells has six slots (0–5), shared by the two handle lookups and
 * the four partN methods.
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
 * Natural order is priority, then rank, then id, but equals ignores all three, so two keys can be
 * equal yet compare as non-zero.
 */
public class SortKey implements Comparable
{

    /**
     * Secondary sort key, used only when priorities tie.
     */
    public int rank;
    public long priority;
    /**
     * The sole input to hashCode and half of the equality test.
     */
    public final BlockPos owner;
    private final Block tag;
    /**
     * Tie-breaker taken from the static counter at construction, so an older key sorts before a
     * newer one when priority and rank match.
     */
    private long id;
    private static long nextId;

    public SortKey(final BlockPos owner, final Block tag) {
        // Post-increment: the first key built gets the counter's starting value, and the next key
        // gets one more.
        this.id = SortKey.nextId++;
        this.owner = owner;
        this.tag = tag;
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }

    /**
     * Returns this so the call can be chained, e.g. new SortKey(pos, block).setPriority(5).
     */
    public SortKey setPriority(final long priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Example: priorities 3 and 5 give a negative result at once. With equal priorities and ranks
     * 2 and 7 the result is 2 - 7 = -5. Only when both match does creation order decide.
     */
    public int compareKeys(final SortKey o) {
        int n = Long.compare(this.priority, o.priority);
        if (n != 0) {
            return n;
        }
        if (this.rank != o.rank) {
            return this.rank - o.rank;
        }
        return Long.compare(this.id, o.id);
    }

    @Override
    public int compareTo(final Object o) {
        // The cast throws ClassCastException when the argument is not a SortKey.
        return this.compareKeys((SortKey)o);
    }

    @Override
    public boolean equals(final Object o) {
        // Priority, rank and id play no part; the tags are compared through Block.same rather than
        // equals.
        return o instanceof SortKey && (this.owner.equals(((SortKey)o).owner) && Block.same(this.tag, ((SortKey)o).tag));
    }

    public Block getTag() {
        return this.tag;
    }

    @Override
    public String toString() {
        // Folds the class-wide seed into a constant; each partN key below is XORed with this
        // value, so every key depends on the seed computed during class initialization.
        final long mixed = SortKey.seed ^ (0x1ae31cc6d56c91e5L ^ 0x1ae3085f88ba2e36L);
        // Each partN call receives an index and a key and returns one decrypted piece of text
        // placed between the fields.
        return Block.describe(this.tag)
                + part0(-1822851402 ^ -1822863521, 0x43435840878fcfd9L ^ 0x27061fcf337131c9L ^ mixed) + this.owner
                + part1(-1552901179 ^ -1552894694, 0xd1ddf9a2f90e93feL ^ 0x951f49cff90d72daL ^ mixed) + this.priority
                + part2(-145628110 ^ -145634320, 0x8c4e675b7c196801L ^ 0xac496dbd528c083bL ^ mixed) + this.rank
                + part3(-1064446676 ^ -1064437010, 0xc12f812735120b9cL ^ 0xe1288bc11b876ba6L ^ mixed) + this.id;
    }

    @Override
    public int hashCode() {
        // Uses only owner, which stays consistent with equals because equal keys always share an
        // owner.
        return this.owner.hashCode();
    }


    /**
     * Derived once in the static initializer; it feeds both the table's DES key and the per-call
     * keys built in toString.
     */
    private static final long seed;

    /**
     * Encrypted entries, turned back into bytes as ISO-8859-1 before decryption.
     */
    private static final String[] strings;

    /**
     * Lazily filled cache that sits parallel to strings, indexed by the same slot.
     */
    private static final String[] decoded;

    /**
     * Maps a thread id to that thread's own Cipher, key factory and IV triple, since a Cipher
     * keeps state between init and doFinal.
     */
    private static final Map threadCache;

    // Decrypts the table entry selected by index and key once and caches the result.
    private static String decryptString(final int index, final long key) {
        try {
            // The slot comes from the index XOR the low 15 bits of the key XOR a constant, so
            // index and key must be passed as a matching pair.
            final int slot = index ^ (int)(key & 0x7FFFL) ^ (-2025373437 ^ -2025376331);
            if (SortKey.decoded[slot] == null) {
                Object[] array;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    array = (Object[])SortKey.threadCache.get(threadId);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        SortKey.threadCache.put(threadId, array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Unpacks the key big-endian: byte i holds bits 63-8i down to 56-8i, e.g.
                // 0x0102030405060708 gives bytes 01 through 08.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)array[1]).generateSecret(desKeySpec);
                ((Cipher)array[0]).init(2, secretKey, (IvParameterSpec)array[2]);
                final byte[] bytes = SortKey.strings[slot].getBytes("ISO-8859-1");
                // Storing the result here means later calls for this slot return without touching
                // the cipher.
                SortKey.decoded[slot] = decodeBytes(((Cipher)array[0]).doFinal(bytes));
            }
            return SortKey.decoded[slot];
        }
        catch (Throwable t) {
            // Rethrows the original throwable unchanged, even a checked one.
            throw exceptionTranslator(t);
        }
    }

    /**
     * Decodes 1-, 2- and 3-byte sequences into chars. Bytes below 192 are copied as they are; for
     * example, 0xC3 0xA9 becomes (0x03<<6)|0x29 = 0xE9. The output never exceeds the input length,
     * so sizing the array to s.length is enough.
     */
    private static String decodeBytes(final byte[] s) {
        int n = 0;
        final int n2;
        final char[] s2 = new char[n2 = s.length];
        int i = 0;
        while (i < n2) {
            final int b;
            if ((b = (0xFF & s[i])) < 192) {
                s2[n++] = (char)b;
            }
            else if (b < 224) {
                final char c = (char)(b & 0x1F);

                ++i;
                s2[n++] = (char)(((char)(c << 6) | (char)(s[i] & 0x3F)));
            }
            else if (i < n2 - 2) {
                char c2 = (char)(b & 0xF);
                c2 = (char)(c2 << 12);

                ++i;
                c2 |= (char)((s[i] & 0x3F) << 6);

                ++i;
                c2 |= (char)(byte)(s[i] & 0x3F);

                s2[n++] = c2;
            }
            ++i;
        }
        return new String(s2, 0, n);
    }

    /**
     * Builds a MutableCallSite whose first target gathers the call's arguments into an Object[],
     * puts lookup, site and name in front of them, and casts the result to the call type.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
            final Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        }
        catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    /**
     * Decrypts once, then swaps the site's target for a constant handle that ignores its int and
     * long arguments, so later calls through the same site skip decryption altogether.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final int intValue = (int)array[0];
        final long longValue = (long)array[1];
        final String value = decryptString(intValue, longValue);
        final MethodHandle dropArguments = MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, new Class[] { (Class<?>)Integer.TYPE, (Class<?>)Long.TYPE });
        mutableCallSite.setTarget(dropArguments);
        return value;
    }

    static {
        // The seed comes from Bootstrap3, given two constants and this class, then scaled;
        // everything decrypted below depends on it.
        seed = Bootstrap3.create(0x4c0839747ddc12f0L ^ 0xe1ce6ebcbef06a97L, 0xdedab73ae2e24e41L ^ 0x3dab121d3b2dd6c0L, MethodHandles.lookup().lookupClass()).scale(0xa4bebc099963bfbfL ^ 0xa4be3da0e79305ffL);
        threadCache = new HashMap(13);
        try {
            final long mixed = seed ^ (0x5bbdb6f04362e9bcL ^ 0x5bbd8539e47b027cL);
            // Uses the same big-endian key unpacking as decryptString, this time applied to mixed.
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(mixed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(mixed << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] table = new String[3];
            int count = 0;
            final String packed = "";
            final int length = packed.length();
            // The first chunk has a fixed length of 16 characters. Each later chunk's length is
            // read from the character at the current offset, which the increment at the top of the
            // loop then skips.
            int chunk = 16;
            int offset = -1;
            // the packed text holds length-prefixed encrypted chunks
            while (true) {
                ++offset;
                final String part = packed.substring(offset, offset + chunk);
                // Interned so that equal entries share a single String instance.
                table[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(offset);
            }
            strings = table;
            // Sized to match the table, so every valid slot has a cache cell.
            decoded = new String[3];
        }
        catch (Throwable t) {
            throw exceptionTranslator(t);
        }
    }


    /**
     * The unchecked generic cast lets any throwable, checked or not, escape without a throws
     * clause. The RuntimeException return type lets callers write throw, so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException exceptionTranslator(final Throwable exception) throws T {
        throw (T)exception;
    }

	private static MethodType bootstrapType0() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

	/**
	 * Cell 0 caches the handle, or the LinkageError from a failed lookup, so every later call
	 * either reuses the handle or rethrows that same error. The lookup asks for a static method of
	 * SortKey with bootstrapType0's signature, which is bootstrapConstant's shape.
	 */
	private static MethodHandle bootstrapHandle0() {
        LinkageCache linkageCache;
        if ((linkageCache = LinkageCache.cells.get(0)) == null) {
            try {
                linkageCache = LinkageCache.keep(0, MethodHandles.lookup().findStatic(SortKey.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException e) {
                linkageCache = LinkageCache.keep(0, null, LinkageCache.failure(e));
            }
            catch (LinkageError e2) {
                linkageCache = LinkageCache.keep(0, null, e2);
            }
        }
        return (MethodHandle)linkageCache.get();
    }

	private static MethodType bootstrapType1() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

	/**
	 * Same pattern in cell 2, for a static method with bootstrap's signature.
	 */
	private static MethodHandle bootstrapHandle1() {
        LinkageCache linkageCache;
        if ((linkageCache = LinkageCache.cells.get(2)) == null) {
            try {
                linkageCache = LinkageCache.keep(2, MethodHandles.lookup().findStatic(SortKey.class, "", bootstrapType1()), null);
            }
            catch (ReflectiveOperationException e) {
                linkageCache = LinkageCache.keep(2, null, LinkageCache.failure(e));
            }
            catch (LinkageError e2) {
                linkageCache = LinkageCache.keep(2, null, e2);
            }
        }
        return (MethodHandle)linkageCache.get();
    }

	/**
	 * Cell 1 holds the call site built on the first call. invokeExact needs the site's type to be
	 * exactly (int,long)String, which stringType supplies and LinkageCache.site checks.
	 */
	private static String part0(final int index, final long key) {
        LinkageCache linkageCache;
        if ((linkageCache = LinkageCache.cells.get(1)) == null) {
            try {
                linkageCache = LinkageCache.keep(1, LinkageCache.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError e) {
                linkageCache = LinkageCache.keep(1, null, e);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

	private static MethodType stringType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

	/**
	 * Same as part0, but using cell 3.
	 */
	private static String part1(final int index, final long key) {
        LinkageCache linkageCache;
        if ((linkageCache = LinkageCache.cells.get(3)) == null) {
            try {
                linkageCache = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError e) {
                linkageCache = LinkageCache.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same as part0, but using cell 4.
     */
    private static String part2(final int index, final long key) {
        LinkageCache linkageCache;
        if ((linkageCache = LinkageCache.cells.get(4)) == null) {
            try {
                linkageCache = LinkageCache.keep(4, LinkageCache.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError e) {
                linkageCache = LinkageCache.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Same as part0, but using cell 5.
     */
    private static String part3(final int index, final long key) {
        LinkageCache linkageCache;
        if ((linkageCache = LinkageCache.cells.get(5)) == null) {
            try {
                linkageCache = LinkageCache.keep(5, LinkageCache.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError e) {
                linkageCache = LinkageCache.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)linkageCache.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCache.pass(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from a failed attempt, so a failure is
     * remembered rather than retried.
     */
    private static final class LinkageCache
    {
        final LinkageError error;
        final Object value;
        static final AtomicReferenceArray<LinkageCache> cells;

        LinkageCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first thread to store win a race. Every caller then reads back
         * and uses the stored entry, even if its own value lost.
         */
        static LinkageCache keep(final int cell, final Object value, final LinkageError error) {
            LinkageCache.cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return LinkageCache.cells.get(cell);
        }

        Object get() {
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        /**
         * Runs the bootstrap handle and accepts the result only if it is a CallSite whose target
         * type equals the MethodType given as the third argument. Errors pass through unchanged,
         * and anything else is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle mh, final Object... arguments) {
            try {
                final Object invokeWithArguments = mh.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable inner) {
                throw new BootstrapMethodError(inner);
            }
        }

        /**
         * Rejects handles with fewer than two parameters or without a Lookup first. The handle's
         * result is then passed through an identity handle typed by the class given as the third
         * argument.
         */
        static Object constant(final MethodHandle mh, final Object... arguments) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(mh.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable inner) {
                throw new BootstrapMethodError(inner);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, e.g. NoSuchMethodException
         * becomes NoSuchMethodError. It keeps the original cause, or the exception itself when
         * there is none, and returns the cause directly when that is already a LinkageError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            error.initCause((thrown.getCause() != null) ? thrown.getCause() : thrown);
            return error;
        }

        /**
         * Same unchecked-rethrow trick as exceptionTranslator.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }

        static {
            // Six slots: 0 and 2 hold handles, and 1, 3, 4 and 5 hold the call sites for part0 to
            // part3.
            cells = new AtomicReferenceArray<LinkageCache>(6);
        }
    }
}
