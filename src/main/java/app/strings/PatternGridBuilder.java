/*
 * Builds a three-dimensional grid of Guava predicates from blocks of equally sized character rows,
 * mapping each character to the predicate registered for it, with a space preset to match
 * anything. addRows checks each block against the dimensions fixed by the first block and records
 * every new character with a null placeholder. build calls buildGrid, which runs validateMappings
 * first, so a character still without a predicate fails the build; the grid is then wrapped in a
 * PatternMatcher. Exception messages come from a string table that the static initializer decrypts
 * with DES and decodeString decrypts a second time per index. decodeString is reached through the
 * decodeSite methods, each of which links a MutableCallSite once in a CallSiteLinker slot and then
 * reuses the decoded constant.
 */
package app.strings;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class PatternGridBuilder
{
    /**
     * Each element is one String[] block passed to addRows, kept in call order; buildGrid uses it
     * as the outer grid dimension.
     */
    private final List      rows = Lists.newArrayList();
    /**
     * Number of rows per block, set by the first block; every later block must have exactly this
     * many.
     */
    private       int       rowCount;
    // Key material for the encrypted string tables
    private static final long        cipherSeed = Bootstrap3.of(0xc91d08f49edad8d8L ^ 0xedd72c288457f5fL,
            0xa903987542c17560L ^ 0x598175fa98f50926L, MethodHandles.lookup().lookupClass())
            .derive(0x27720a8550201e88L ^ 0x2772d97fa645cf8bL);
    /**
     * Output of the first decryption pass, seven entries filled by the static initializer and
     * indexed by decodeString.
     */
    private static final String[]    stringTable;
    /**
     * Per-index memo for decodeString; a null slot means that entry has not been decoded yet.
     */
    private static final String[]    decodedCache;
    /**
     * Empty separator, so validateMappings lists the unmapped characters back to back, e.g. 'a'
     * and 'b' give "ab".
     */
    private static final Joiner      joiner;
    /**
     * Keyed by thread id: each thread gets its own cipher, key factory and IV, so one Cipher
     * instance is never initialised by two threads through this map.
     */
    private static final Map         cipherCache;
    /**
     * Length of the first string of the first block; every string of every block must match it.
     */
    private       int                columnCount;
    /**
     * Holds every character seen in any row plus any added through addPredicate; a null value
     * marks a character that still needs a predicate.
     */
    private final Map<Character, Predicate> charPredicates = Maps.newHashMap();

    static
    {
        try
        {
            // Each of the eight DES key bytes is taken from this long, most significant byte
            // first.
            long seed = cipherSeed ^ (0x10fc10040fbfecc1L ^ 0x10fc596046622b8fL);

            Cipher b = Cipher.getInstance("DES/CBC/PKCS5Padding");

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];

            for (int I = 0; I < keyBytes.length; I++)
            {
                // I << 3 is the bit offset: I = 0 keeps the top byte, I = 1 shifts left 8 so the
                // second-highest byte moves to the top, and >>> 56 then isolates it.
                keyBytes[I] = (byte)(seed << (I << 3) >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);

            // doFinal resets the cipher after each chunk, so every chunk is decrypted as a
            // separate message with the same key and IV.
            b.init(Cipher.DECRYPT_MODE,keyFactory.generateSecret(spec),new IvParameterSpec(new byte[8]));
            // Seven slots, the same size as decodedCache, because decodeString indexes both arrays
            // with the same index.
            String[] out = new String[7];
            int count = 0;

            // Two blobs of encrypted chunks: the first chunk has a fixed length, every later chunk follows a length char
            String blob = "";
            int length0 = blob.length();
            int chunk = 64;
            int pos = -1;
            boolean lastBlob = false;

            // Each pass decrypts the chunk starting at pos; pos++ at the top skips the length char
            // that precedes every chunk except the first. When the first blob is used up, the
            // second starts with a fixed chunk of 40, and the loop ends after it.
            while (true)
            {
                pos++;
                String sub = blob.substring(pos, pos + chunk);
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the string
                // carries the raw cipher bytes unchanged.
                out[count++] = bytesToString(b.doFinal(sub.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunk) < length0)
                {
                    chunk = blob.charAt(pos);
                    continue;
                }
                if (lastBlob)
                    break;
                lastBlob = true;
                blob = "";
                length0 = blob.length();
                chunk = 40;
                pos = -1;
            }

            stringTable = out;

            decodedCache = new String[7];

            cipherCache = new HashMap(13);

            joiner = Joiner.on("");
        }
        catch (Throwable t)
        { throw rethrow(t); }
    }

    /**
     * Becomes the first target of a call site built by bootstrapCallSite: it decodes the string
     * once, then retargets the site to a constant handle that drops the (int, long) arguments, so
     * later calls return the cached string without decrypting again.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args)
    {
        final String constant = decodeString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        final MethodHandle mh = MethodHandles.constant(String.class, constant);
        site.setTarget(MethodHandles.dropArguments(mh, 0, new Class[]{ int.class, long.class }));
        return constant;
    }

    /**
     * Replaces any earlier mapping for c, including the space wildcard and the null placeholders
     * added by addRows. Passing null leaves c unmapped, and validateMappings then rejects it at
     * build time.
     */
    public PatternGridBuilder addPredicate(char c, Predicate predicate)
    {
        charPredicates.put(c, predicate);
        return this;
    }

    /**
     * The site's first target is bootstrapConstant with lookup, site and name bound in front and
     * the call's own arguments gathered into Object[]. explicitCastArguments adapts this to the
     * requested (int, long)String type, so the first invocation runs bootstrapConstant, which then
     * swaps the target.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup caller, final String name, final MethodType pattern)
    {
        final MutableCallSite callSite = new MutableCallSite(pattern);
        try
        {
            // asCollector packs the last pattern.parameterCount() arguments, here the id and key,
            // into the trailing Object[] parameter of bootstrapConstant.
            final MethodHandle bsm = bootstrapConstantHandle().asCollector(Object[].class, pattern.parameterCount());
            final Object[] args = new Object[]{caller, callSite, name};
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bsm, 0, args), pattern));
        }
        catch (final Exception e)
        {throw new RuntimeException("" + "" + name + "" + pattern.toString(), e);}
        return callSite;
    }

    /**
     * Builds a fresh grid from the current rows and mappings on each call; throws
     * IllegalStateException if any recorded character lacks a predicate.
     */
    public PatternMatcher build()
    {
        return new PatternMatcher(buildGrid());
    }

    public PatternGridBuilder addRows(String[] rows)
    {
        // Derived again on each call and mixed into the key argument of every decodeSite call
        // below.
        long key = cipherSeed ^ (0xf99e8a411bdc6014L ^ 0xf99ee64d845222d1L);
        // Rejects a null or empty array, or an empty first string; other strings are checked
        // against columnCount in the loop.
        if (ArrayUtils.isEmpty(rows) || StringUtils.isEmpty(rows[0]))
            throw new IllegalArgumentException(decodeSite4(-1883643052 ^ -1883644501, 0x8261a489915a6f88L ^ 0xc05d85b772d208c0L ^ key));
        // The first block of rows fixes the dimensions for all later blocks
        if (this.rows.isEmpty())
        {
            this.rowCount = rows.length;
            this.columnCount = rows[0].length();
        }
        // Example: if the first block had 3 rows, a block of 2 rows fails here, and the message
        // includes 3 and 2.
        if (rows.length != this.rowCount)
            throw new IllegalArgumentException(decodeSite0(-1843784746 ^ -1843781664, 0xe54e2b1ad88813f2L ^ 0x90783607c723c677L ^ key) + rowCount + decodeSite1(1945489260 ^ 1945491046, 0x8640010f6d006f75L ^ 0x99890a828f92afceL ^ key) + rows.length + "");
        for (String str : rows)
        {
            // This also checks the first string of the first block, which always passes. If a
            // later string fails, characters from the earlier strings of that block stay
            // registered, but the block itself is not added.
            if (str.length() != columnCount)
                throw new IllegalArgumentException(decodeSite2(763444546 ^ 763442933, 0x10fdd33c53060604L ^ 0x772f811f06685403L ^ key) + columnCount + decodeSite3(2101028139 ^ 2101022942, 0x86d7c478ca063681L ^ 0xbb122f75a52e5ac0L ^ key) + str.length() + "");
            char[] chars = str.toCharArray();
            for (int i = 0, l = chars.length; i < l; ++i)
            {
                final char c = chars[i];
                // An existing entry is kept, so a predicate from addPredicate or the space
                // wildcard is not overwritten by a null placeholder.
                if (charPredicates.containsKey(c))
                    continue;
                charPredicates.put(c, null);
            }
        }
        // Stores the caller's array itself, so later changes to its elements appear in buildGrid.
        this.rows.add(rows);
        return this;
    }

    private static String decodeString(int id, long key)
    {
        try
        {
            // The index comes from id, the low 15 bits of key and a fixed mask; it must fall in 0
            // to 6, and any other value throws ArrayIndexOutOfBoundsException through rethrow.
            final int index = id ^ (int)(key & 0x7FFF) ^ 22022;
            if (decodedCache[index] == null)
            {
                //Generate cipher details
                Object[] synth;
                // Looking up by thread id gives each thread its own cipher objects, which are
                // reused across indexes.
                final long threadId = Thread.currentThread().getId();
                synth = (Object[])cipherCache.get(threadId);
                if (synth == null)
                {
                    try
                    {
                        synth = new Object[3];
                        synth[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        synth[1] = SecretKeyFactory.getInstance("DES");
                        synth[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, synth);
                    }
                    catch (Exception exception)
                    {throw new RuntimeException("", exception);}
                }
                byte[] keyBytes = new byte[8];

                for (int i = 0; i < 8; i++)
                {
                    // Extracts the key bytes in the same order as the static initializer: byte i
                    // is bits 63-8i down to 56-8i of key.
                    keyBytes[i] = (byte)(key << (i * 8) >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);

                SecretKey key0 = ((SecretKeyFactory)synth[1]).generateSecret(keySpec);

                ((Cipher)synth[0]).init(Cipher.DECRYPT_MODE, key0, ((IvParameterSpec)synth[2]));

                //decrypt
                byte[] orig = stringTable[index].getBytes("ISO-8859-1");

                // The first successful call for an index fixes the cached result; later calls
                // return it regardless of the key they pass.
                decodedCache[index] = bytesToString(((Cipher)synth[0]).doFinal(orig));
            }

            return decodedCache[index];
        }
        catch (Throwable t)
        { throw rethrow(t); }
    }

    /**
     * The grid is [block][row][column]: grid[b][r][c] holds the predicate for the character at row
     * r, column c of block b. Two blocks of 2 rows by 3 columns give a 2x2x3 array and 12 map
     * lookups.
     */
    private Predicate[][][] buildGrid()
    {
        // Validation runs first, so every character found in a row maps to a non-null predicate
        // when the grid is filled.
        validateMappings();
        Predicate[][][] grid = new Predicate[rows.size()][rowCount][columnCount];
        for (int r_ = 0, r = rows.size(); r_ < r; ++r_)
            for (int c_ = 0, c = rowCount; c_ < c; ++c_)
                for (int i_ = 0, i = columnCount; i_ < i; ++i_)
                    grid[r_][c_][i_] = charPredicates.get(((String[]) rows.get(r_))[c_].charAt(i_));
        return grid;
    }

    /**
     * Collects all characters whose value is still null and throws one IllegalStateException that
     * names all of them.
     */
    private void validateMappings()
    {
        long key = cipherSeed ^ (0x36630c46c3af36a3L ^ 0x366340b1e2577f29L);
        List<Object> nulls = Lists.newArrayList();
        /*
         * Ensure that all chars are associated with a predicate
         */
        for (Map.Entry<Character, Predicate> set : charPredicates.entrySet())
            if (set.getValue() != null)
                continue;
            else
                nulls.add(set.getKey());
        if (!nulls.isEmpty())
            throw new IllegalStateException(decodeSite5(1099564614 ^ 1099576467, 0xef14727192105858L ^ 0xb409652cefcfb877L ^ key) + joiner.join(nulls) + decodeSite6(1553480683 ^ 1553493167, 0x6f4a886f67411478L ^ 0x32a8d269002991c1L ^ key));
    }

    // Decodes one-, two- and three-byte character sequences
    private static String bytesToString(byte[] bytes)
    {
        int k, p, l;
        int n = 0;
        char[] out = new char[l = bytes.length];
        // A byte below 0xC0 becomes the char itself, 0x80 to 0xBF included. A lead byte from 0xC0
        // to 0xDF combines 5 bits with 6 bits of the next byte, e.g. 0xC3 0xA9 gives (3 << 6) |
        // 0x29 = 0xE9. Higher lead bytes take 4 + 6 + 6 bits, but only when at least two bytes
        // follow; otherwise the byte is dropped. n counts the chars written, and out is sized to
        // the byte count as an upper bound.
        for (p = 0; p < l; ++p)
            if ((k = 0xFF & bytes[p]) < 0xC0)
                out[n++] = (char)k;
            else if (k < 0xE0)
                out[n++] = (char)((char)(k & 0x1F) << 6 | (char)(bytes[++p] & 0x3F));
            else if (p < l - 2)
                out[n++] = (char)((char)(k & 0xF) << 12 | (char)(bytes[++p] & 0x3F) << 6 | (char)(bytes[++p] & 0x3F));
        return new String(out, 0, n);
    }

    /**
     * The only way to get an instance, because the constructor is private.
     */
    public static PatternGridBuilder create()
    {
        return new PatternGridBuilder();
    }

    /**
     * Starts with only the space mapped; addPredicate(' ', ...) can replace it.
     */
    private PatternGridBuilder()
    {
        // A space matches anything
        final Predicate wildcard = Predicates.alwaysTrue();
        charPredicates.put(' ', wildcard);
    }
    /**
     * The unchecked cast to T lets any throwable, checked ones included, propagate without
     * wrapping or a throws clause. The RuntimeException return type lets callers write "throw
     * rethrow(t)" so the compiler treats that branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
    { throw (T) t;}

    /**
     * Uses slot 0: the handle is looked up once, and a failure is stored as a LinkageError in the
     * same slot, so every later call rethrows that error through get().
     */
    private static MethodHandle bootstrapConstantHandle()
    {
        final int index = 0;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, MethodHandles.lookup().findStatic(
                        PatternGridBuilder.class, "",
                        bootstrapConstantType()), null);
            }
            catch (final ReflectiveOperationException e)
            {linker = CallSiteLinker.keep(index, null, CallSiteLinker.failure(e));}
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        return (MethodHandle)linker.get();
    }

    private static MethodType bootstrapConstantType()
    {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Matches the decodeSite signatures and the type that each linked call site must have.
     */
    private static MethodType decodeStringType()
    {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Uses slot 1: the first call links a call site through bootstrapCallSite; its first
     * invocation decodes the string, and later ones return the constant. This slot supplies the
     * first part of the row-count message.
     */
    private static String decodeSite0(final int id, final long key)
    {
        final int index = 1;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, CallSiteLinker.site(bootstrapCallSiteHandle(),
                        MethodHandles.lookup(), "",
                        decodeStringType()), null);
            }
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        try
        {return (String)((CallSite)linker.get()).getTarget().invokeExact(id, key);}
        catch (final Throwable t)
        { throw CallSiteLinker.pass(t); }
    }

    /**
     * Uses slot 2: one handle to bootstrapCallSite, shared by every decodeSite method.
     */
    private static MethodHandle bootstrapCallSiteHandle()
    {
        final int index = 2;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, MethodHandles.lookup().findStatic(
                        PatternGridBuilder.class, "",
                        bootstrapCallSiteType()), null);
            }
            catch (final ReflectiveOperationException e)
            {linker = CallSiteLinker.keep(index, null, CallSiteLinker.failure(e));}
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        return (MethodHandle)linker.get();
    }

    private static MethodType bootstrapCallSiteType()
    {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Uses slot 3, linked like decodeSite0; supplies the text between the expected and actual row
     * counts.
     */
    private static String decodeSite1(final int id, final long key)
    {
        final int index = 3;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, CallSiteLinker.site(bootstrapCallSiteHandle(),
                        MethodHandles.lookup(), "",
                        decodeStringType()), null);
            }
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        try
        {return (String)((CallSite)linker.get()).getTarget().invokeExact(id, key);}
        catch (final Throwable t)
        { throw CallSiteLinker.pass(t); }
    }

    /**
     * Uses slot 4; supplies the first part of the column-count message.
     */
    private static String decodeSite2(final int id, final long key)
    {
        final int index = 4;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, CallSiteLinker.site(bootstrapCallSiteHandle(),
                        MethodHandles.lookup(), "",
                        decodeStringType()), null);
            }
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        try
        {return (String)((CallSite)linker.get()).getTarget().invokeExact(id, key);}
        catch (final Throwable t)
        { throw CallSiteLinker.pass(t); }
    }

    /**
     * Uses slot 5; supplies the text between the expected and actual string lengths.
     */
    private static String decodeSite3(final int id, final long key)
    {
        final int index = 5;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, CallSiteLinker.site(bootstrapCallSiteHandle(),
                        MethodHandles.lookup(), "",
                        decodeStringType()), null);
            }
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        try
        {return (String)((CallSite)linker.get()).getTarget().invokeExact(id, key);}
        catch (final Throwable t)
        { throw CallSiteLinker.pass(t); }
    }

    /**
     * Uses slot 6; supplies the message for an empty block or empty first row.
     */
    private static String decodeSite4(final int id, final long key)
    {
        final int index = 6;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, CallSiteLinker.site(bootstrapCallSiteHandle(),
                        MethodHandles.lookup(), "",
                        decodeStringType()), null);
            }
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        try
        {return (String)((CallSite)linker.get()).getTarget().invokeExact(id, key);}
        catch (final Throwable t)
        { throw CallSiteLinker.pass(t); }
    }

    /**
     * Uses slot 7; supplies the text before the list of unmapped characters.
     */
    private static String decodeSite5(final int id, final long key)
    {
        final int index = 7;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, CallSiteLinker.site(bootstrapCallSiteHandle(),
                        MethodHandles.lookup(), "",
                        decodeStringType()), null);
            }
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        try
        {return (String)((CallSite)linker.get()).getTarget().invokeExact(id, key);}
        catch (final Throwable t)
        { throw CallSiteLinker.pass(t); }
    }

    /**
     * Uses slot 8; supplies the text after the list of unmapped characters.
     */
    private static String decodeSite6(final int id, final long key)
    {
        final int index = 8;
        CallSiteLinker linker = CallSiteLinker.cells.get(index);
        if (linker == null)
        {
            try
            {
                linker = CallSiteLinker.keep(index, CallSiteLinker.site(bootstrapCallSiteHandle(),
                        MethodHandles.lookup(), "",
                        decodeStringType()), null);
            }
            catch (final LinkageError e)
            {linker = CallSiteLinker.keep(index, null, e);}
        }
        try
        {return (String)((CallSite)linker.get()).getTarget().invokeExact(id, key);}
        catch (final Throwable t)
        { throw CallSiteLinker.pass(t); }
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it, one per slot, so
     * linking work and its outcome are done only once.
     */
    private static final class CallSiteLinker
    {
        /**
         * Nine slots: 0 and 2 hold method handles, and 1 and 3 to 8 hold the call sites of the
         * decodeSite methods.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        private CallSiteLinker(final Object value, final LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, and the method returns whatever the slot
         * holds. If two threads link at once, both end up using the first stored result.
         */
        static CallSiteLinker keep(final int index, final Object value, final LinkageError error)
        {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again on every call, so a failed link stays failed for the life
         * of the class.
         */
        Object get()
        {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]. Errors pass through unchanged; any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle boot, final Object... args)
        {
            try
            {
                final Object value = boot.invokeWithArguments(args);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)value).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return value;
            }
            catch (final Error t)
            { throw t; }
            catch (final Throwable t)
            { throw new BootstrapMethodError(t); }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. The result is
         * passed through an identity handle of the class in args[2], which converts it to that
         * type.
         */
        static Object constant(MethodHandle boot, final Object... args)
        {
            try
            {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
            }
            catch (final Error t)
            { throw t; }
            catch (final Throwable t)
            { throw new BootstrapMethodError(t); }
        }


        /**
         * Maps a reflective exception to the linkage error of the matching kind. A LinkageError
         * cause is returned as it is; unmatched kinds become IncompatibleClassChangeError, with
         * the cause set to the exception's own cause, or to the exception itself if it has none.
         */
        static LinkageError failure(final ReflectiveOperationException e)
        {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same technique as the outer rethrow: rethrows the call site's failure unchanged, whether
         * checked or not.
         */
        private static <T extends Throwable> RuntimeException pass(final Throwable t) throws T
        { throw (T) t;}
    }

}
