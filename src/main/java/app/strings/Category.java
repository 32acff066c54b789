/*
 * Category stores up to one name/value string pair per ChangeKind, in two parallel arrays indexed
 * by ChangeKind.getIndex(); both arrays share the static EMPTY sentinel while no pair is set.
 * putEntry and clearEntry keep the arrays in step. load and save move the pairs to and from a
 * CompoundTag, copyEntries copies them from another instance, and applyEntry uses a pair to adjust
 * a link in the rules' scoreboard registry. The tag keys come from stringSite0 to stringSite6.
 * Each links a MutableCallSite through LinkCell on first use, decrypts one DES table entry via
 * decodeString, and then rebinds the site to that constant string. The static initializer must
 * finish building the table, cache and EMPTY before any instance method runs.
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

public class Category {

    /**
     * Maps a thread id (boxed long) to an Object[3] holding that thread's Cipher, SecretKeyFactory
     * and IV, so each thread builds these objects once and reuses them.
     */
    private static final Map threadCiphers;
    /**
     * Encrypted table entries, one byte per char, indexed by the idx that decodeString derives;
     * filled by the static initializer.
     */
    private static final String[] encodedStrings;
    /**
     * Plaintext for each table index, filled lazily by decodeString; it has the same length as
     * encodedStrings, so every valid idx has a slot.
     */
    private static final String[] decodedCache;
    /**
     * Computed once at class initialization; every seed in this class is derived by XOR with it,
     * so each derived key and table index depends on this value.
     */
    private static final long key = Bootstrap3.create(0x85310bf2f51cd7d9L ^ 0xd20ccd00aa15857L,
            0x2c16589770eb7bb3L ^ 0x77db13a8110f86f4L, MethodHandles.lookup().lookupClass())
            .decrypt(0x5836a564f00aeeadL ^ 0x58361b1c38d6ce48L);
    /**
     * Shared sentinel that is compared by identity to mean "no pairs stored"; none of the shown
     * methods writes into it, because putEntry replaces it first and clearEntry skips it.
     */
    private static final String[] EMPTY;
    /**
     * Number of ChangeKind constants, used as the length of each per-instance array; it is set in
     * the static block before EMPTY is created.
     */
    private static final int entryCount;

    /**
     * entryNames and entryValues are parallel arrays: they are assigned together everywhere, so
     * both are EMPTY or both are private arrays.
     */
    private String[] entryNames = EMPTY;
    private String[] entryValues;

    public Category() {
        entryValues = EMPTY;
    }

    // Decrypts the string table entry selected by the id and seed, caching the result.
    private static String decodeString(int ptr, long seed) {
        try {
            // The table index is the id XOR the low 15 bits of the seed XOR a fixed mask, and the
            // result must fall within 0..5; for example, an id of 0x31FD with seed low bits of
            // zero gives index 0.
            int idx = ptr ^ (int)(seed & 0x7FFFL) ^ 0x31FD;
            if (decodedCache[idx] == null) {
                Object[] threadCipher;
                try {
                    // Cipher objects are not shared between threads, so each thread gets its own
                    // set, created on first use.
                    long threadId = Thread.currentThread().getId();
                    threadCipher = (Object[]) threadCiphers.get(threadId);
                    if (threadCipher == null) {
                        threadCipher = new Object[3];
                        threadCipher[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadCipher[1] = SecretKeyFactory.getInstance("DES");
                        // All-zero IV for CBC; the same IV is used for every entry, so only the
                        // key varies between entries.
                        threadCipher[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, threadCipher);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }

                // The eight key bytes are the seed in big-endian order; for example, seed
                // 0x0102030405060708 gives the bytes 01 to 08. The shift left by k*8 followed by
                // the unsigned shift of 56 isolates byte k.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(seed >>> 56);
                for(int k = 1; k < 8; ++k) {
                    keyBytes[k] = (byte)(seed << k * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)threadCipher[1]).generateSecret(keySpec);
                ((Cipher)threadCipher[0]).init(2, secretKey, (IvParameterSpec)threadCipher[2]);
                // ISO-8859-1 maps each char 0..255 to exactly one byte, so ciphertext held in a
                // String turns back into the original bytes.
                byte[] encoded = encodedStrings[idx].getBytes("ISO-8859-1");
                // Once cached, later calls for this index skip the cipher work entirely.
                decodedCache[idx] = decodeUtf8(((Cipher)threadCipher[0]).doFinal(encoded));
            }

            return decodedCache[idx];
        } catch (Throwable ex) {
            // rethrow propagates the original throwable unchanged, checked or not, instead of
            // wrapping it.
            throw rethrow(ex);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences by hand; the output never has more chars
     * than the input has bytes, so the char array is sized to the byte length.
     */
    private static String decodeUtf8(byte[] bytes) {
        int i = 0;
        int len = bytes.length;
        int out = 0;
        char[] chars = new char[len];

        for(; i < len; ++i) {
            int c;
            // Lead bytes below 0xC0 are copied straight through as a single char.
            if ((c = bytes[i] & 0xFF) < 0xC0) {
                chars[out++] = (char)c;
            } else if (c < 0xE0) {
                // Two-byte form: the low 5 bits of the lead byte plus the low 6 bits of the next
                // byte; for example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
                chars[out++] = (char)((char)(c & 0x1FL) << 6 | (char)(bytes[++i] & 0x3FL));
            } else if (i < len - 2) {
                chars[out++] = (char)((char)(c & 0xFL) << 12 | (char)(bytes[++i] & 0x3FL) << 6 | (char)(bytes[++i] & 0x3FL));
            }
        }

        return new String(chars, 0, out);
    }

    static {
        // Builds the encrypted table. Any failure here propagates through rethrow and prevents the
        // class from initializing.
        try {
            threadCiphers = new HashMap(13);
            // The table key is derived from key in the same way as the per-method seeds.
            long seed = key ^ (0x6fc58da110e525fbL ^ 0x6fc5bcab90036ad9L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);
            for(int k = 1; k < 8; ++k) {
                keyBytes[k] = (byte)(seed << k * 8 >>> 56);
            }
            // Same big-endian key derivation and zero IV as decodeString, in decrypt mode.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The table is stored as two blocks of encrypted entries, each entry followed by the next one's length.
            String[] chunks = new String[6];
            // Layout of each block: an entry, then one char giving the next entry's length, then
            // that entry, and so on. For example, with a first length of 16 followed by a length
            // char of 8 and then 8 chars, the loop reads chars 0–15, reads the length at index 16,
            // and reads chars 17–24.
            int count = 0;
            String data = "";
            int dataLength = data.length();
            int chunkLength = 16;
            int index = -1;
            boolean lastBlock = false;
            while (true) {
                // The pre-increment skips over the length char; this is why index starts at -1.
                index++;
                String chunk = data.substring(index, index + chunkLength);
                // Each decrypted chunk is decoded and interned, then stored in order, so chunk
                // order is table index order.
                chunks[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((index += chunkLength) < dataLength) {
                    chunkLength = data.charAt(index);
                    continue;
                }
                // The loop ends after the second block; the first pass through this point switches
                // data to the second block, which starts with an entry of length 32.
                if (lastBlock) {
                    break;
                }
                data = "";
                dataLength = data.length();
                chunkLength = 32;
                index = -1;
                lastBlock = true;
            }

            encodedStrings = chunks;
            // The cache starts all null and is filled lazily by decodeString.
            decodedCache = new String[6];
            // entryCount is set before EMPTY, because EMPTY is sized from it.
            entryCount = ChangeKind.values().length;
            EMPTY = new String[entryCount];
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Nulls both strings for this kind; if no kind then has both a name and a value, both arrays
     * revert to EMPTY and the instance drops its storage. It does nothing when the arrays are
     * already EMPTY.
     */
    private static void clearEntry(Category category, ChangeKind kind) {
        if (category.entryNames != EMPTY && category.entryValues != EMPTY) {
            category.entryNames[kind.getIndex()] = null;
            category.entryValues[kind.getIndex()] = null;
            boolean allEmpty = true;
            ChangeKind[] values = ChangeKind.values();
            int len = values.length;
            int i = 0;

            for(ChangeKind check; i < len; ++i) {
                check = values[i];
                // A kind counts as set only when both its name and its value are non-null.
                if (category.entryNames[check.getIndex()] != null && category.entryValues[check.getIndex()] != null) {
                    allEmpty = false;
                    break;
                }
            }

            if (allEmpty) {
                category.entryNames = EMPTY;
                category.entryValues = EMPTY;
            }
        }
    }

    /**
     * A null or empty name or value clears the slot instead of storing it. The first real store
     * allocates private arrays of length entryCount, so EMPTY is never written.
     */
    public static void putEntry(Category category, ChangeKind kind, String name, String value) {
        if (name != null && name.length() != 0 && value != null && value.length() != 0) {
            if (category.entryNames == EMPTY || category.entryValues == EMPTY) {
                category.entryNames = new String[entryCount];
                category.entryValues = new String[entryCount];
            }

            category.entryNames[kind.getIndex()] = name;
            category.entryValues[kind.getIndex()] = value;
        } else {
            clearEntry(category, kind);
        }
    }

    public void load(CompoundTag nbt) {
        // Each method derives its own seed; each string lookup XORs that seed with a pair of
        // constants to select its table entry.
        long seed = key ^ (0x1a83a2cbb3612eb6L ^ 0x1a83feadbeda6882L);
        int flags = Flags.getFlags();
        String entriesKey = stringSite0(786, 0xcd7762a61232d86bL ^ 0xe6c4c94eac98e89cL ^ seed);
        // With zero flags, a missing first key (type id 10) means nothing is loaded; otherwise the
        // nested tag is read under a second key.
        if (flags == 0) {
            if (!nbt.hasKey(entriesKey, 10)) {
                return;
            }
            entriesKey = stringSite1(30238, 0xa1425cb0bcfe7ab1L ^ 0xb5dbc2929ecb3f4bL ^ seed);
        }
        CompoundTag entriesTag = nbt.getCompound(entriesKey);

        ChangeKind[] kinds = ChangeKind.values();
        int count = kinds.length;

        for(int i = 0; i < count; ++i) {
            ChangeKind kind = kinds[i];
            String nameKey = kind.getPrefix() + stringSite2(20883, 0xef8983af487e2b98L ^ 0xecb3bb302ffc49e9L ^ seed);
            String valueKey = kind.getPrefix() + stringSite3(10472, 0x82c04e4ed0e01a36L ^ 0xfdebee0a4b858138L ^ seed);
            // With non-zero flags the loop exits on its first pass, so no entry is read.
            if (flags != 0) {
                break;
            }

            // A pair is loaded only when both keys exist with type id 8; putEntry still clears the
            // slot if either string is empty.
            if (entriesTag.hasKey(nameKey, 8) && entriesTag.hasKey(valueKey, 8)) {
                putEntry(this, kind, entriesTag.getString(nameKey), entriesTag.getString(valueKey));
            }
        }

    }

    /**
     * Writes one name key and one value key per kind that has both strings set. The key suffixes
     * come from the call sites, and the kind's prefix keeps the keys of different kinds apart.
     */
    public void save(CompoundTag nbt) {
        long seed = key ^ (0x1c5941d5ff1ed6afL ^ 0x1c5962c61a741dcdL);
        CompoundTag entriesTag = new CompoundTag();
        ChangeKind[] kinds = ChangeKind.values();
        int count = kinds.length;

        for(int i = 0; i < count; ++i) {
            ChangeKind kind = kinds[i];
            // When the arrays are EMPTY every slot is null, so nothing is written.
            String name = entryNames[kind.getIndex()];
            String value = entryValues[kind.getIndex()];
            if (name != null && value != null) {
                entriesTag.putString(kind.getPrefix() + stringSite4(1724, 0x131156634487479eL ^ 0x43e0366586e57f93L ^ seed), name);
                entriesTag.putString(kind.getPrefix() + stringSite5(6792, 0x150916a1d4d4d33cL ^ 0x62bc294cd2c47701L ^ seed), value);
            }
        }

        // An instance with no pairs adds no nested tag at all.
        if (!entriesTag.isEmpty()) {
            nbt.put(stringSite6(30238, 0xacf4627d75f9ae50L ^ 0xb86d832abf1d66fcL ^ seed), entriesTag);
        }

    }

    /**
     * Goes through putEntry for each kind, so a slot here ends up set only where the other
     * instance has a non-empty name and value; every other slot is cleared.
     */
    public void copyEntries(Category other) {
        ChangeKind[] kinds = ChangeKind.values();
        int count = kinds.length;

        for(int i = 0; i < count; ++i) {
            ChangeKind kind = kinds[i];
            putEntry(this, kind, other.entryNames[kind.getIndex()], other.entryValues[kind.getIndex()]);
        }

    }

    /**
     * Resolves the stored name through BaseCommand, using the value as a registry node key; it
     * returns silently if resolution throws DecodedLabel, the node is missing, or hasLink is false
     * for the name and node. Only then is the link adjusted by delta.
     */
    public void applyEntry(CommandSender ctx, ChangeKind kind, int delta) {
        String name = entryNames[kind.getIndex()];
        if (name != null) {
            String resolved;
            try {
                resolved = BaseCommand.resolveNameOrText(ctx, name);
            } catch (DecodedLabel ex) {
                return;
            }

            String valueKey = entryValues[kind.getIndex()];
            if (valueKey != null) {
                GraphRegistry registry = ctx.getRules().getScoreboard();
                ProgressEntry disposition = registry.getNode(valueKey);
                if (disposition == null) {
                    return;
                }

                if (!registry.hasLink(resolved, disposition)) {
                    return;
                }

                registry.getOrCreateLink(resolved, disposition).adjust(delta);
            }
        }

    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType mt) {
        // The call site starts with type mt; its first target forwards the call to the handle from
        // labelBootstrap, which can then rebind it.
        MutableCallSite callSite = new MutableCallSite(mt);

        try {
            // asCollector gathers the call's mt.parameterCount() arguments, here the int id and
            // long seed, into the trailing Object[] parameter.
            MethodHandle target = labelBootstrap().asCollector(Object[].class, mt.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = callSite;
            args[2] = name;
            // Prepends the lookup, the call site and the name; this matches the parameter order of
            // bootstrapLabel.
            target = MethodHandles.insertArguments(target, 0, args);
            // Casts the Object return to the site's String return, so the handle's type equals mt
            // exactly, as invokeExact requires.
            target = MethodHandles.explicitCastArguments(target, mt);
            callSite.setTarget(target);
        } catch (Exception ex) {
            throw new RuntimeException("" + "" + name + "" + mt.toString(), ex);
        }

        return callSite;
    }

    /**
     * Slot 0 of LinkCell.cells. The first call links the site, and a LinkageError raised during
     * linking is stored so every later call rethrows the same error. The id and seed must match
     * stringSiteType exactly for invokeExact.
     */
    private static String stringSite0(int id, long seed) {
        LinkCell linked = LinkCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkCell.keep(0, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(0, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static String stringSite1(int id, long seed) {
        // Same linking pattern as stringSite0, using slot 2; slot 1 belongs to callSiteBootstrap.
        LinkCell linked = LinkCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkCell.keep(2, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static String stringSite2(int id, long seed) {
        // Same linking pattern, using slot 3.
        LinkCell linked = LinkCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkCell.keep(3, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static String stringSite3(int id, long seed) {
        // Same linking pattern, using slot 4.
        LinkCell linked = LinkCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkCell.keep(4, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static String stringSite4(int id, long seed) {
        // Same linking pattern, using slot 5.
        LinkCell linked = LinkCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkCell.keep(5, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static String stringSite5(int id, long seed) {
        // Same linking pattern, using slot 6.
        LinkCell linked = LinkCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkCell.keep(6, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static String stringSite6(int id, long seed) {
        // Same linking pattern, using slot 7; slot 8 belongs to labelBootstrap.
        LinkCell linked = LinkCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkCell.keep(7, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Caches in slot 1 a static handle of type callSiteType(), which is the shape of
     * bootstrapCallSite; a reflective failure is turned into the matching LinkageError and stored.
     */
    private static MethodHandle callSiteBootstrap() {
        LinkCell linked = LinkCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkCell.keep(1, MethodHandles.lookup().findStatic(Category.class, "", callSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkCell.keep(1, null, LinkCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkCell.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static Object bootstrapLabel(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] meta) {
        // meta holds the boxed id and seed collected by the asCollector handle from
        // bootstrapCallSite.
        int id = ((Integer)meta[0]).intValue();
        long seed = ((Long)meta[1]).longValue();
        String value = decodeString(id, seed);
        MethodHandle target = MethodHandles.constant(String.class, value);
        // The constant handle drops the int and long arguments and is installed as the site's
        // target, so later calls return this string without decoding again.
        target = MethodHandles.dropArguments(target, 0, new Class[]{Integer.TYPE, Long.TYPE});
        callSite.setTarget(target);
        return value;
    }

    /**
     * Because of erasure the cast is unchecked at run time, so any throwable leaves unchanged; the
     * declared return type lets callers write "throw rethrow(ex)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches in slot 8 a static handle of type labelSiteType(), the shape of bootstrapLabel.
     */
    private static MethodHandle labelBootstrap() {
        LinkCell linked = LinkCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkCell.keep(8, MethodHandles.lookup().findStatic(Category.class, "", labelSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkCell.keep(8, null, LinkCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkCell.keep(8, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the parameter shape used when the string
     * call sites are linked.
     */
    private static MethodType callSiteType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) returning String, the exact type of each string call site.
     */
    private static MethodType stringSiteType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the parameter shape of
     * bootstrapLabel.
     */
    private static MethodType labelSiteType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and method handles, one slot per use.
    private static final class LinkCell {

        final Object value;
        final LinkageError error;
        /**
         * Nine slots, 0 to 8, each filled at most once.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(9);

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkCell keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first cell stored for an index win when threads race;
            // the cell returned is the stored one, which may have been built by another thread.
            cells.compareAndSet(index, null, new LinkCell(value, error));
            return cells.get(index);
        }

        /**
         * A cell records either a value or a linking error; the error is thrown on every access.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]. Errors pass through as they are, and other throwables are wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                byte expectedType = 2;
                Object metadata = bootstrap.invokeWithArguments(args);
                if(!(metadata instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)metadata).getTarget().type().equals(args[expectedType])) {
                    throw new WrongMethodTypeException();
                } else {
                    return metadata;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first; its result is
         * passed through an identity handle of the Class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError; the later checks override the
         * default IncompatibleClassChangeError. A cause that is already a LinkageError is returned
         * as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            // The new error's cause is the reflective exception's own cause, or the exception
            // itself when it has none.
            Throwable cause = thrown.getCause() == null ? thrown : thrown.getCause();
            error.initCause(cause);
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so a throwable from a call-site target
         * reaches the caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
