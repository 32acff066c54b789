/*
 * Holds a game profile together with an integer index and converts it to and from a JSON object,
 * building on JsonSerializable. No JSON property name appears as a literal. Each name comes from
 * one of the linkedString methods, called with an int and a long that is mixed with the class-wide
 * key. That method links a MutableCallSite for its slot on first use and reaches decryptString,
 * which DES-decrypts an entry of the string table built in the static block and keeps the result.
 * The LinkageCell slots, threadCache and the decoded table are static, so every instance and
 * thread shares them.
 */
package app.strings;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProfileRecord extends JsonSerializable{
    /**
     * Maps a thread ID to an Object[3] holding that thread's Cipher, SecretKeyFactory and IV,
     * which decryptString creates the first time a thread needs them.
     */
    private static final Map                  threadCache;
    /**
     * Parallel to encodedStrings. Each entry stays null until decryptString first decrypts that
     * slot, and it is never cleared afterwards.
     */
    private static final String[]             decodedStrings;
    /**
     * Written to JSON by serialize. When read from JSON without the property, it is 0.
     */
    private final int                         index;
    /**
     * Ciphertext entries held as strings, one char per byte, which decryptString turns back into
     * bytes with ISO-8859-1.
     */
    private static final String[]             encodedStrings;
    public static boolean                     assertionsDisabled;
    /**
     * Computed once at class initialisation from Bootstrap3 and this class's lookup class. Each
     * method XORs it with its own constant, then XORs the result into the long it passes for each
     * string.
     */
    private static final long                 key = Bootstrap3.create(0xac2cff189361750aL, 0xbb061b0933b3a5c6L, MethodHandles.lookup().lookupClass()).scale(0xad9e31d63b6eL);
    
    // Decodes the one-, two- and three-byte character encoding used by the string table.
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 0xFF & array[i];
            // Lead values 0 to 191 become one char each, so bytes 128 to 191 also map straight to
            // chars 128 to 191.
            if (n2 < 192) {
                chars[n++] = (char)n2;
                if (ProfileRecord.assertionsDisabled) {
                    throw null;
                }
            }
            else if (n2 < 224) {
                // Two-byte form: the low five bits of the lead byte and six bits of the next byte.
                // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                final char c = (char)((char)(n2 & 0x1F) << 6);
                ++i;
                chars[n++] = (char)(c | (char)(array[i] & 0x3F));
                if (ProfileRecord.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                final char c2 = (char)((char)(n2 & 0x0F) << 12);
                ++i;
                final char c3 = (char)(c2 | (char)(array[i] & 0x3F) << 6);
                ++i;
                chars[n++] = (char)(c3 | (char)(array[i] & 0x3F));
            }
            ++i;
            if (ProfileRecord.assertionsDisabled) {
                throw null;
            }
        }
        // n can be smaller than the array length, because each multi-byte sequence yields a single
        // char.
        return new String(chars, 0, n);
    }
    
    /**
     * The first call through a call site made by bootstrapCallSite arrives here, with the call's
     * (int, long) arguments collected into array. The call site is then rebound to a constant
     * handle that drops those two arguments, so later calls return the same string without
     * reaching decryptString.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decryptString = decryptString((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, (Object)decryptString), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decryptString;
    }
    
    /**
     * Returns null unless both required keys are present and the ID text parses as a UUID.
     * Otherwise it builds a GameProfile from that UUID and a name read from a further key.
     */
    private static GameProfile profileFromJson(final JsonObject jsonObject) {
        // n is XORed into each string request below, so the long sent to decryptString depends on
        // both the class key and this constant.
        final long n = ProfileRecord.key ^ 0x2a815f061c6eL;
        boolean b = jsonObject.has(linkedString0(12152, 0x2030d9370e5d45ebL ^ n));
        if (!b) {
            return null;
        }
        if (ProfileRecord.assertionsDisabled) {
            throw null;
        }
        final String s = linkedString1(22808, 0x512ca429942e3389L ^ n);
        if (ProfileRecord.assertionsDisabled) {
            throw null;
        }
        b = jsonObject.has(s);
        if (ProfileRecord.assertionsDisabled) {
            throw null;
        }
        if (!b) {
            return null;
        }
        final String s2 = linkedString2(9634, 0x2f46b7fa4088cf36L ^ n);
        if (ProfileRecord.assertionsDisabled) {
            throw null;
        }
        final String asString = jsonObject.get(s2).getAsString();
        UUID fromString;
        // Any Throwable from UUID.fromString, such as malformed text, makes the whole result null
        // instead of propagating.
        try {
            fromString = UUID.fromString(asString);
        }
        catch (Throwable t) {
            return null;
        }
        if (ProfileRecord.assertionsDisabled) {
            throw null;
        }
        return new GameProfile(fromString, jsonObject.get(linkedString3(29315, 0x45fc4dce9b4a1813L ^ n)).getAsString());
    }
    
    // Decrypts a table entry on first use, with one cipher set cached per thread.
    private static String decryptString(final int n, final long n2) {
        try {
            // Slot index = n XOR the low 15 bits of n2 XOR 10101. For example, n = 10103 with the
            // low bits of n2 all zero gives 10103 ^ 10101 = 2. An index outside 0 to 5 throws
            // ArrayIndexOutOfBoundsException, which reaches the catch below.
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 10101;
            if (ProfileRecord.decodedStrings[n3] == null) {
                Object[] value2;
                cache: {
                    try {
                        // Cipher objects carry state between init and doFinal, so each thread gets
                        // its own set, looked up by thread ID.
                        final Long value = Thread.currentThread().getId();
                        value2 = (Object[])ProfileRecord.threadCache.get(value);
                        if (value2 != null) {
                            break cache;
                        }
                        value2 = new Object[3];
                        value2[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value2[1] = SecretKeyFactory.getInstance("DES");
                        value2[2] = new IvParameterSpec(new byte[8]);
                        ProfileRecord.threadCache.put(value, value2);
                    }
                    catch (Exception ex) {
                        // A failure to obtain the DES/CBC/PKCS5Padding cipher or the DES key
                        // factory surfaces as a RuntimeException with an empty message.
                        throw new RuntimeException("", ex);
                    }
                    if (ProfileRecord.assertionsDisabled) {
                        throw null;
                    }
                }
                // The eight key bytes are n2's bytes, most significant first, since (n2 << i*8)
                // >>> 56 isolates byte i. For example, 0x0102030405060708 yields 01 02 03 04 05 06
                // 07 08.
                final byte[] array = new byte[8];
                array[0] = (byte)(n2 >>> 56);
                int i = 1;
                while (i < 8) {
                    array[i] = (byte)(n2 << i * 8 >>> 56);
                    ++i;
                    if (ProfileRecord.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(array);
                final SecretKey secret = ((SecretKeyFactory)value2[1]).generateSecret(spec);
                ((Cipher)value2[0]).init(2, secret, (IvParameterSpec)value2[2]);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the stored ciphertext
                // comes back byte for byte.
                final byte[] bytes = ProfileRecord.encodedStrings[n3].getBytes("ISO-8859-1");
                ProfileRecord.decodedStrings[n3] = bytesToString(((Cipher)value2[0]).doFinal(bytes));
            }
            return ProfileRecord.decodedStrings[n3];
        }
        catch (Throwable t) {
            // rethrow lets checked exceptions such as the padding or key errors leave this method
            // without a throws clause.
            throw rethrow(t);
        }
    }
    
    /**
     * The new site's target is the bootstrapString handle with lookup, site and name already bound
     * and the remaining call arguments collected into an Object[]. explicitCastArguments restores
     * the requested type, so invokeExact callers see (int, long)String.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapStringHandle().asCollector((Class)Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
        }
        catch (Exception ex) {
            // The wrapped error's message carries the call-site name and type.
            throw new RuntimeException("" + "" + s + "" + methodType.toString(), ex);
        }
        if (ProfileRecord.assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    // Decrypts the encoded string table.
    static {
        try {
            threadCache = new HashMap<>(13);
            // The table key uses its own constant, distinct from the ones used by the per-string
            // methods.
            final long n = ProfileRecord.key ^ 0x7a40256fe524L;
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            final int mode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Same byte extraction as in decryptString: the most significant byte of n comes
            // first.
            keyBytes[0] = (byte)(n >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(n << i * 8 >>> 56);
                ++i;
                if (ProfileRecord.assertionsDisabled) {
                    throw null;
                }
            }
            instance.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] array = new String[6];
            int n2 = 0;
            String s = "";
            int length = "".length();
            int n3 = 16;
            int n4 = -1;
            decode:
            while (true) {
                ++n4;
                String s2 = s.substring(n4, n4 + n3);
                int pass = -1;
                if (ProfileRecord.assertionsDisabled) {
                    throw null;
                }
                do {
                    final String decoded = bytesToString(instance.doFinal(s2.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            array[n2++] = decoded;
                            if ((n4 += n3) < length) {
                                n3 = s.charAt(n4);
                                if (ProfileRecord.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            break decode;
                        default:
                            array[n2++] = decoded;
                            if ((n4 += n3) < length) {
                                n3 = s.charAt(n4);
                                if (ProfileRecord.assertionsDisabled) {
                                    throw null;
                                }
                                continue decode;
                            }
                            s = "";
                            length = "".length();
                            n3 = 16;
                            n4 = -1;
                            break;
                    }
                    ++n4;
                    s2 = s.substring(n4, n4 + n3);
                    pass = 0;
                } while (!ProfileRecord.assertionsDisabled);
                throw null;
            }
            encodedStrings = array;
            // Same length as the encoded table, all null until decryptString fills a slot.
            decodedStrings = new String[6];
            if (ProfileRecord.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            // A failure here aborts class initialisation. A non-Error is wrapped by the JVM in
            // ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw rethrow(t);
        }
    }
    
    /**
     * The profile and index are stored as given, with no range or null check here.
     */
    public ProfileRecord(final GameProfile gameProfile, final int index) {
        super(gameProfile);
        this.index = index;
    }
    
    public ProfileRecord(final JsonObject jsonObject) {
        // profileFromJson may return null, in which case the superclass receives a null profile
        // along with the raw JSON.
        super(profileFromJson(jsonObject), jsonObject);
        final long n = ProfileRecord.key ^ 0x1842e60fdd0fL;
        int asInt;
        // When the presence check fails, the index falls back to 0 instead of throwing.
        if (jsonObject.has(linkedString4(19730, 0x2c30a1061ed766e1L ^ n))) {
            asInt = jsonObject.get(linkedString5(30616, 0x5d98b956c43a5c6cL ^ n)).getAsInt();
            if (ProfileRecord.assertionsDisabled) {
                throw null;
            }
        }
        else {
            asInt = 0;
        }
        this.index = asInt;
    }
    
    @Override
    protected void serialize(final JsonObject jsonObject) {
        final long n = ProfileRecord.key ^ 0x6409a0c7dcecL;
        // Flags.writeFlag decides the branch below. When it is nonzero, the ID is converted
        // directly. When it is zero, a null ID is written as an empty string.
        final int flag = Flags.writeFlag();
        // With no profile, nothing is written at all, including the superclass fields and the
        // index.
        if (getProfile() == null) {
            return;
        }
        final String s = linkedString6(9634, 0x2f46f972bf490fb4L ^ n);
        UUID id = ((GameProfile)getProfile()).getId();
        final String s2;
        if (flag != 0) {
            s2 = id.toString();
        }
        else {
            if (ProfileRecord.assertionsDisabled) {
                throw null;
            }
            if (id != null) {
                id = ((GameProfile)getProfile()).getId();
                s2 = id.toString();
            }
            else {
                s2 = "";
            }
        }
        jsonObject.addProperty(s, s2);
        jsonObject.addProperty(linkedString7(29315, 0x45fc0346648bd891L ^ n), ((GameProfile)getProfile()).getName());
        // The output order is ID, name, then the superclass's properties, then the index.
        super.serialize(jsonObject);
        jsonObject.addProperty(linkedString8(30616, 0x5d98c51d82f25d8fL ^ n), this.index);
    }
    
    public int getIndex() {
        return this.index;
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Uses slot 0 of LinkageCell.cells. The first call creates and stores the call site, or stores
     * the LinkageError, and every later call reuses that cell, rethrowing the same error if
     * linking failed. invokeExact needs the exact (int, long)String shape given by decryptType.
     */
    private static String linkedString0(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(0, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Caches in slot 1 a handle to a static method of this class with the bootstrapCallSite shape.
     * A reflective failure is stored as a LinkageError via toLinkageError, and get() rethrows it
     * on each call.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(1, (Object)MethodHandles.lookup().findStatic(ProfileRecord.class, "", bootstrapCallSiteType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkageCell = LinkageCell.store(1, null, LinkageCell.toLinkageError(ex));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(1, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }
    
    /**
     * (Lookup, String, MethodType)CallSite, matching the parameters of bootstrapCallSite.
     */
    private static MethodType bootstrapCallSiteType() {
        final Class[] ptypes = new Class[3];
        ptypes[0] = MethodHandles.Lookup.class;
        ptypes[1] = String.class;
        ptypes[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, ptypes);
    }
    
    /**
     * (int, long)String, matching decryptString and the invokeExact calls in every linkedString
     * method.
     */
    private static MethodType decryptType() {
        final Class[] ptypes = new Class[2];
        ptypes[0] = Integer.TYPE;
        ptypes[1] = Long.TYPE;
        return MethodType.methodType(String.class, ptypes);
    }
    
    /**
     * Same pattern as linkedString0, using slot 2.
     */
    private static String linkedString1(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(2, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Same pattern, using slot 3.
     */
    private static String linkedString2(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(3, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Same pattern, using slot 4.
     */
    private static String linkedString3(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(4, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Caches in slot 5 a handle with the bootstrapString shape, which bootstrapCallSite binds into
     * each new call site.
     */
    private static MethodHandle bootstrapStringHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(5);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(5, (Object)MethodHandles.lookup().findStatic(ProfileRecord.class, "", bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkageCell = LinkageCell.store(5, null, LinkageCell.toLinkageError(ex));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(5, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }
    
    /**
     * (Lookup, MutableCallSite, String, Object[])Object, matching bootstrapString. Its last
     * parameter is what asCollector fills.
     */
    private static MethodType bootstrapStringType() {
        final Class[] ptypes = new Class[4];
        ptypes[0] = MethodHandles.Lookup.class;
        ptypes[1] = MutableCallSite.class;
        ptypes[2] = String.class;
        ptypes[3] = Object[].class;
        return MethodType.methodType(Object.class, ptypes);
    }
    
    /**
     * Same pattern, using slot 6.
     */
    private static String linkedString4(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(6);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(6, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Same pattern, using slot 7.
     */
    private static String linkedString5(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(7);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(7, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Same pattern, using slot 8.
     */
    private static String linkedString6(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(8);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(8, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Same pattern, using slot 9.
     */
    private static String linkedString7(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(9);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(9, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Same pattern, using slot 10, the last index of cells.
     */
    private static String linkedString8(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(10);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.store(10, LinkageCell.makeSite(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.store(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.rethrowUnchecked(t);
        }
    }
    
    /**
     * Each slot holds either a linked value or the LinkageError from trying to link it, so a
     * failure is remembered instead of retried.
     */
    private static final class LinkageCell
    {
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object                                   value;
        final LinkageError                             error;
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageCell store(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps only the first cell stored for a slot. A racing thread's cell is
            // discarded, and both callers get the winner back from the get.
            LinkageCell.cells.compareAndSet(n, null, new LinkageCell(o, linkageError));
            return LinkageCell.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * array[2] must be the expected MethodType. Any result that is not a CallSite, or whose
         * target type differs, is rejected. Errors pass through unchanged, while other throwables
         * are wrapped in BootstrapMethodError.
         */
        static Object makeSite(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object makeConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first. The
                // result is then passed through an identity handle of the class in array[2], so a
                // value of the wrong type fails there.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is. Otherwise the error type follows the
            // exception, defaulting to IncompatibleClassChangeError. For example, a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // Eleven slots, indexed 0 to 10: nine string sites plus the two cached bootstrap
            // handles in slots 1 and 5.
            cells = new AtomicReferenceArray<LinkageCell>(11);
        }
    }
}
