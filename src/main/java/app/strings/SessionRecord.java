/*
 * Holds one session entry (host, user name, optional extra data and a three-state Mode) and
 * converts it to and from a CompoundTag. Every tag key is produced at run time by a stringSite
 * method. Each one links a MutableCallSite whose first call decrypts one entry of a DES-encrypted
 * string table and then rebinds itself to return that string as a constant. The static block must
 * finish before any site is used, because it fills encodedStrings and creates the caches that
 * decode reads. CallSiteLinkage memoises each linked handle or linkage error in one of fourteen
 * atomic cells, so every caller of a cell sees the same stored result.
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

public class SessionRecord {
    public String host;
    /**
     * Starts as UNSET, for which serialize writes no boolean, so a fresh record round-trips back
     * to UNSET.
     */
    private Mode mode = Mode.UNSET;
    public boolean enabled;
    public long timestamp;

    /**
     * Filled from the string table when the record is constructed; by then the static block has
     * already set up encodedStrings and the caches this call relies on.
     */
    public String prefix = stringSite5(4863, 0x0e1aaca49cc1f077L ^ (keySeed ^ 0x44c6ec28f41fL));

    public String userName;

    /**
     * Optional; when null, serialize omits its key, and deserialize leaves it null when the key is
     * absent.
     */
    private String extraData;
    public String owner;
    public String label;
    public String alias;
    public String playerList;
    public int status = 47;


    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }


    public SessionRecord(String host, String user) {
        this.host = host;
        this.userName = user;
    }


    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Copies only user name, host, mode and extra data; timestamp, enabled, owner, label, alias,
     * playerList, status and prefix keep this record's own values.
     */
    public void copyFrom(SessionRecord template) {
        this.userName = template.userName;
        this.host = template.host;
        this.setMode(template.getMode());
        this.extraData = template.extraData;
    }


    public Mode getMode() {
        return mode;
    }

    public String getExtraData() {
        return extraData;
    }


    public CompoundTag serialize() {
        // Each key lookup gets its seed as a constant XORed with this value, so the per-call seed
        // depends on keySeed; changing either side changes which table slot and DES key decode
        // uses.
        long key = keySeed ^ 0x09d458046a1aL;
        CompoundTag tag = new CompoundTag();
        tag.putString(stringSite0(1709, 0x53a376f3c6fb7a24L ^ key), host);
        tag.putString(stringSite1(22771, 0x3c1611ef263fa47dL ^ key), userName);
        if (extraData != null) {
            tag.putString(stringSite2(8459, 0x7619b135bd0f5d84L ^ key), extraData);
        }
        // UNSET writes nothing, so the absence of the boolean key is what deserialize later reads
        // back as UNSET.
        if (mode == Mode.ENABLED) {
            tag.putBoolean(stringSite3(8063, 0x02d5db7262eae3f5L ^ key), true);
        } else if (mode == Mode.DISABLED) {
            tag.putBoolean(stringSite4(8063, 0x02d5db7262eae3f5L ^ key), false);
        }
        return tag;
    }

    /**
     * Inverse of serialize: host and user are read unconditionally, the extra data only when its
     * key is present with the expected tag type, and the mode from the boolean key's presence and
     * value.
     */
    public static SessionRecord deserialize(CompoundTag nbtStack2) {
        long key = keySeed ^ 0x33becca66fc4L;
        String host = nbtStack2.getString(stringSite6(27360, 0x4baa52ef5e4393b8L ^ key));
        String user = nbtStack2.getString(stringSite7(2194, 0x73f95a98b2b471c0L ^ key));

        SessionRecord record = new SessionRecord(host, user);
        // The second contains argument limits the check to a tag of that type id, so a key stored
        // with another type is treated as missing and extraData stays null.
        if (nbtStack2.contains(stringSite8(1183, 0x0433b64f3d78fdcaL ^ key), 8)) {
            record.setExtraData(nbtStack2.getString(stringSite9(8459, 0x76198b5f29ad585aL ^ key)));
        }

        // Presence of the key chooses between the two explicit modes and absence maps to UNSET,
        // matching serialize; for example a stored false gives DISABLED, and no key at all gives
        // UNSET.
        if (nbtStack2.contains(stringSite10(3920, 0x39fb1cce99d9f606L ^ key), 1)) {
            if (nbtStack2.getBoolean(stringSite11(8063, 0x02d5e118f648e62bL ^ key))) {
                record.setMode(Mode.ENABLED);
            } else {
                record.setMode(Mode.DISABLED);
            }
        } else {
            record.setMode(Mode.UNSET);
        }
        return record;
    }
    /**
     * Must stay above the static block: static initializers run in textual order, and the block
     * reads keySeed to build its DES key, so it has to be assigned first.
     */
    private static final long keySeed = Bootstrap3.create(0x7f9cfee198d97a22L, 0x4cf5cb000df6bfc4L,
            MethodHandles.lookup().lookupClass()).scale(0xae8aa75bea7fL);
    /**
     * Ciphertext per slot, held as ISO-8859-1 strings so that each char maps back to exactly one
     * byte.
     */
    private static final String[] encodedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread reuses its
     * own cipher objects across decode calls.
     */
    private static final Map cipherCache;
    /**
     * Plaintext per slot; a non-null entry means decode returns it without decrypting again.
     */
    private static final String[] decodedCache;

    // Decrypts the packed string table with a DES key derived from the seed.
    static {
        try {
            // The key bytes are the big-endian bytes of this value; mode 2 passed to init is
            // Cipher.DECRYPT_MODE, and the IV is a fresh eight-byte array.
            long seed = keySeed ^ 0x66a9179e6edaL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Byte 0 is the top eight bits; for each later byte the loop shifts that byte to the
            // top and takes it, so 0x0102030405060708 yields 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte)((int)(seed >>> 56));
            int pos = 1;
            while (pos < 8) {
                keyBytes[pos] = (byte)((int)(seed << 8 * pos >>> 56));
                pos = pos + 1;
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, key, iv);
            // Nine slots, matching decodedCache; the two loops below fill them in order, with
            // pointer advancing across both.
            String[] array = new String[9];
            int pointer = 0;
            String fragment = "";
            int fragmentLength = fragment.length();
            // Chunks are length-prefixed. The first has a fixed length of 16, and after each chunk
            // the char at the next offset gives the length of the following chunk; the increment
            // at the top of the loop then steps past that length char.
            int chunkLength = 16;
            int offset = -1;
            while (true) {
                offset = offset + 1;
                String chunk = fragment.substring(offset, offset + chunkLength);
                byte[] bytes = chunk.getBytes("ISO-8859-1");

                // Each chunk is decrypted as its own message, since doFinal resets the cipher for
                // the next one; interning makes equal plaintexts share one String.
                array[pointer++] = decodeBytes(cipher.doFinal(bytes)).intern();

                offset = offset + chunkLength;
                if (offset >= fragmentLength) {
                    break;
                }

                chunkLength = fragment.charAt(offset);
            }

            // Second segment, parsed the same way, continues filling the array after the last slot
            // of the first segment.
            fragment = "";
            fragmentLength = fragment.length();
            chunkLength = 16;
            offset = -1;
            while (true) {
                offset = offset + 1;
                String chunk = fragment.substring(offset, offset + chunkLength);
                byte[] bytes = chunk.getBytes("ISO-8859-1");

                array[pointer++] = decodeBytes(cipher.doFinal(bytes)).intern();

                offset = offset + chunkLength;
                if (offset >= fragmentLength) {
                    break;
                }

                chunkLength = fragment.charAt(offset);
            }

            encodedStrings = array;
            cipherCache = new HashMap(13);
            decodedCache = new String[9];
        }
        catch (Throwable exception) {
            // rethrow lets checked exceptions from the crypto calls leave the initializer without
            // being declared; any failure here leaves the class unusable.
            throw rethrow(exception);
        }
    }

    /**
     * Resolves cell 7 once. The first caller links a call site through stringBootstrap and keep
     * stores it, or stores the LinkageError so later calls fail the same way. Because the site is
     * rebound to a constant after its first call, only the arguments of that first call decide
     * which string this method returns.
     */
    private static String stringSite6(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(7))) == null) {
            try {
                local = CallSiteLinkage.keep(7, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme as stringSite6, using cell 8.
     */
    private static String stringSite7(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(8))) == null) {
            try {
                local = CallSiteLinkage.keep(8, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 9.
     */
    private static String stringSite8(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(9))) == null) {
            try {
                local = CallSiteLinkage.keep(9, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 10.
     */
    private static String stringSite9(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(10))) == null) {
            try {
                local = CallSiteLinkage.keep(10, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 11.
     */
    private static String stringSite10(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(11))) == null) {
            try {
                local = CallSiteLinkage.keep(11, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 12.
     */
    private static String stringSite11(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(12))) == null) {
            try {
                local = CallSiteLinkage.keep(12, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 0.
     */
    private static String stringSite0(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(0))) == null) {
            try {
                local = CallSiteLinkage.keep(0, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 2; cell 1 is taken by the bootstrap handle.
     */
    private static String stringSite1(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(2))) == null) {
            try {
                local = CallSiteLinkage.keep(2, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 3.
     */
    private static String stringSite2(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(3))) == null) {
            try {
                local = CallSiteLinkage.keep(3, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 4.
     */
    private static String stringSite3(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(4))) == null) {
            try {
                local = CallSiteLinkage.keep(4, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 5.
     */
    private static String stringSite4(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(5))) == null) {
            try {
                local = CallSiteLinkage.keep(5, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    /**
     * Same scheme, using cell 6.
     */
    private static String stringSite5(int index, long seed) {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(6))) == null) {
            try {
                local = CallSiteLinkage.keep(6, CallSiteLinkage.site(SessionRecord.stringBootstrap(), MethodHandles.lookup(), "", SessionRecord.stringSiteType()), null);
            } catch (LinkageError error) {
                local = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)local.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    // Decrypts the string at the slot derived from index and seed, caching the result.
    private static String decode(int index, long seed) {
        try {
            // The slot must come out in 0..8. Since XOR undoes itself, index 5 with the low
            // fifteen bits of the seed equal to 15636 gives slot 5; an out-of-range slot throws,
            // and rethrow passes that on.
            int slot = index ^ (int)(seed & 0x7FFFL) ^ 15636;
            if (decodedCache[slot] == null) {
                Object[] cipherState;
                try {
                    // Cipher objects hold state between init and doFinal, so each thread id gets
                    // its own set instead of sharing one.
                    Long threadId = Thread.currentThread().getId();
                    cipherState = (Object[])cipherCache.get(threadId);
                    if (cipherState == null) {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherState);
                    }
                }
                catch (Exception exception) {
                    // Wraps a failure to obtain the cipher or key factory in an unchecked
                    // exception.
                    throw new RuntimeException("", exception);
                }
                // Same big-endian key derivation as the static block, but taken from the per-call
                // seed, so each slot can use its own DES key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)((int)(seed >>> 56));
                int pos = 1;
                while (pos < 8) {
                    keyBytes[pos] = (byte)((int)(seed << 8 * pos >>> 56));
                    pos = pos + 1;
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory)cipherState[1]).generateSecret(keySpec);
                ((Cipher)cipherState[0]).init(2, key, (IvParameterSpec)cipherState[2]);
                // Encoding the stored chars as ISO-8859-1 recovers the exact ciphertext bytes.
                byte[] bytes = SessionRecord.encodedStrings[slot].getBytes("ISO-8859-1");
                decodedCache[slot] = decodeBytes(((Cipher)cipherState[0]).doFinal(bytes));
            }
            return decodedCache[slot];
        }
        catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    /**
     * First-call target of a string site; the arguments arrive packed as [Integer index, Long
     * seed]. After decoding, it rebinds the site to a constant handle that drops the (int, long)
     * arguments, so later calls through the site skip decode, and it returns the value for this
     * first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = SessionRecord.decode((int)(Integer)arguments[0], (long)(Long)arguments[1]);
        MethodHandle constant = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(constant, 0, int.class, long.class));
        return value;
    }

    /**
     * Throws the given throwable unchanged. The cast to T is erased, so checked exceptions pass
     * without a throws clause, and the RuntimeException return type only lets callers write throw
     * rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Decodes one char per UTF-8-style sequence: bytes below 192 are copied as they are, 192..223
     * start a two-byte sequence, and higher bytes start a three-byte one. For example 0xC3 0xA9
     * gives (3 << 6) | 0x29 = 233.
     */
    private static String decodeBytes(byte[] bytes) {
        int out = 0;
        char[] output = new char[bytes.length];
        int idx = 0;
        int size = bytes.length;
        while (idx < size) {
            int marker = bytes[idx] & 255;
            if (marker < 192) {
                output[out++] = (char)marker;
            }
            else if (marker < 224) {
                int leading = marker & 31;
                char value = (char)(leading << 6);
                ++idx;
                int continuation = bytes[idx] & 63;
                char thirdPart = (char)(value | continuation);
                output[out++] = thirdPart;
            }
            else if (idx < size - 2) {
                int leading = marker & 15;
                char value = (char)(leading << 12);
                ++idx;
                int continuation = bytes[idx] & 63;
                char secondPart = (char)(value | continuation << 6);
                ++idx;
                continuation = bytes[idx] & 63;
                char thirdPart = (char)(secondPart | continuation);
                output[out++] = thirdPart;
            }
            ++idx;
        }
        // out can be smaller than bytes.length, since each multi-byte sequence yields a single
        // char.
        return new String(output, 0, out);
    }

    /**
     * The initial target has the site's own type. The collector packs the call's arguments into an
     * Object[], inserts lookup, the site and name ahead of them, and calls bootstrapConstant;
     * explicitCastArguments then adapts the Object return to the declared type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle constant = SessionRecord.constantBootstrap();
            MethodHandle collector = constant.asCollector(Object[].class, type.parameterCount());
            collector = MethodHandles.insertArguments(collector, 0, lookup, site, name);
            collector = MethodHandles.explicitCastArguments(collector, type);
            site.setTarget(collector);
        }
        catch (Exception bootstrapError) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), bootstrapError);
        }
        return site;
    }

    /**
     * Memoises the bootstrap handle in cell 1. A reflective failure is converted by failure into
     * the matching LinkageError and stored, so every later caller gets that same error.
     */
    private static MethodHandle stringBootstrap() {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(1))) == null) {
            try {
                local = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SessionRecord.class, "", SessionRecord.bootstrapType()), null);
            } catch (ReflectiveOperationException linkageError) {
                local = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(linkageError));
            } catch (LinkageError linkageError) {
                local = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)local.get();
    }

    /**
     * Shape of bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * (int, long) returning String: the exact type used by invokeExact in each stringSite method
     * and checked by CallSiteLinkage.site.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Same memoising as stringBootstrap, but in cell 13 and for the handle to bootstrapConstant.
     */
    private static MethodHandle constantBootstrap() {
        CallSiteLinkage local;
        if ((local = (CallSiteLinkage.cells.get(13))) == null) {
            try {
                local = CallSiteLinkage.keep(13, MethodHandles.lookup().findStatic(SessionRecord.class, "", SessionRecord.constantBootstrapType()), null);
            } catch (ReflectiveOperationException linkageError) {
                local = CallSiteLinkage.keep(13, null, CallSiteLinkage.failure(linkageError));
            } catch (LinkageError linkageError) {
                local = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        return (MethodHandle)local.get();
    }

    /**
     * Shape of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Immutable holder for either a linked value or the LinkageError raised while linking it.
     */
    private static final class CallSiteLinkage {
        /**
         * Fourteen cells: 0 and 2..12 hold the twelve string sites, while 1 and 13 hold the two
         * bootstrap handles.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(14);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError e) {
            this.value = value;
            this.error = e;
        }

        /**
         * compareAndSet keeps the first entry stored for a cell. A thread that loses a race
         * discards its own entry and returns the winner's, so all callers of a cell share one
         * site.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError e) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, e));
            return cells.get(cell);
        }

        /**
         * Rethrows a stored linkage error on every call instead of retrying the link.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Invokes the factory with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals the MethodType in mandatory[2]. Errors pass through unchanged,
         * and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle factory, Object ... mandatory) {
            try {
                Object created = factory.invokeWithArguments(mandatory);
                if (!(created instanceof CallSite)) throw new ClassCastException();
                CallSite site = (CallSite)created;
                if (!site.getTarget().type().equals(mandatory[2])) throw new WrongMethodTypeException();
                return created;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a factory with at least two parameters whose first is a Lookup. The factory's
         * result then goes through identity for the class in mandatory[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle factory, Object ... mandatory) {
            try {
                if (factory.type().parameterCount() < 2 || factory.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class)mandatory[2]).invoke(factory.invokeWithArguments(mandatory));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Reuses the cause when it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, falls back to IncompatibleClassChangeError, and sets the inner cause, or
         * the exception itself, as the cause.
         */
        static LinkageError failure(ReflectiveOperationException inner) {
            if (inner.getCause() instanceof LinkageError) {
                return (LinkageError)inner.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(inner.getMessage());
            if (inner instanceof IllegalAccessException) {
                error = new IllegalAccessError(inner.getMessage());
            }
            if (inner instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(inner.getMessage());
            }
            if (inner instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(inner.getMessage());
            }
            error.initCause(inner.getCause() != null ? inner.getCause() : inner);
            return error;
        }

        /**
         * The same throw-unchanged helper as rethrow, for use inside this nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

    /** Whether the server's resource pack is taken, refused, or still to be asked about. */
    public enum Mode {
        ENABLED,
        DISABLED,
        /**
         * The field default; serialize writes no boolean for it.
         */
        UNSET
    }
}
