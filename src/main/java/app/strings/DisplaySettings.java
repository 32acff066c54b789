/*
 * Holds four boolean flags, an edit flag and two float speeds, and copies them into and out of a
 * CompoundTag under string keys that are decrypted on demand rather than written as literals. Each
 * key comes from a numbered stringSite method: on first use it links a MutableCallSite through
 * bootstrapCallSite, and that site's first call runs bootstrapConstant, which obtains the text
 * from decryptString and relinks the site to return it as a constant. The static initializer must
 * complete first, because it fills encryptedStrings and allocates the decodedStrings cache that
 * decryptString indexes. CallSiteLinkage keeps one write-once cell per site or bootstrap handle,
 * shared by all threads.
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
 * Instances are plain mutable holders whose public fields are read and written directly; readFrom
 * overwrites only the fields whose entries it finds, so values not present in the tag keep
 * whatever they held before.
 */
public class DisplaySettings {
    /**
     * Lazily filled cache of the final strings, indexed by the slot decryptString computes; a null
     * entry means that slot has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Entries produced by the static initializer's first decryption pass; each string's chars are
     * later turned back into bytes for a second decryption in decryptString.
     */
    private static final String[] encryptedStrings;
    private static boolean assertionsOff;
    /**
     * Derived once per class load and never changed; it seeds the key of the initializer's outer
     * pass and the per-method key n in readFrom and writeTo, so every site key depends on it.
     */
    private static final long decryptKey;
    /**
     * Maps a thread id to that thread's [Cipher, SecretKeyFactory, IvParameterSpec] triple, so
     * decryptString reuses cipher objects instead of creating them on every miss.
     */
    private static final Map threadCache;
    public boolean invulnerable;
    public boolean flying;
    public boolean allowFlying;
    public boolean creative;
    public boolean allowEdit;
    /**
     * Defaults to 0.05; also exposed as getThreshold/setThreshold, which touch this same field.
     */
    public float flySpeed;
    /**
     * Defaults to 0.1; also exposed as getRatio/setRatio.
     */
    public float walkSpeed;

    /**
     * Decodes bytes in Java's modified UTF-8 layout into a String. The char array is sized to the
     * byte count, which is always enough, because each char consumes at least one byte.
     */
    private static String decodeModifiedUtf8(final byte[] bytes) {
        int offset = 0;
        final int n = bytes.length;
        final char[] out = new char[n];
        int i = 0;
        while (i < n) {
            final int num = bytes[i] & 0xFF;
            // Any byte below 192 becomes one char with the same value, including 0x80–0xBF, which
            // are not treated as stray continuation bytes.
            if (num < 192) {
                out[offset++] = (char)num;
                if (DisplaySettings.assertionsOff) {
                    throw null;
                }
            }
            else if (num < 224) {
                // Two-byte form, e.g. C3 A9: lead 0xC3 gives (0x03 << 6) = 0xC0, then 0xA9 & 0x3F
                // = 0x29, so the char is 0xE9. A lead byte at the very end would read past the
                // array.
                char c = (char)((char)(num & 0x1F) << 6);
                ++i;
                c |= (char)((char)bytes[i] & 0x3F);
                out[offset++] = c;
                if (DisplaySettings.assertionsOff) {
                    throw null;
                }
            }
            else if (i < n - 2) {
                // Three-byte form, e.g. E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                // When fewer than two bytes follow the lead byte, nothing is written and the loop
                // just advances one byte.
                char c = (char)((char)(num & 0xF) << 12);
                ++i;
                c |= (char)((char)(bytes[i] & 0x3F) << 6);
                ++i;
                c |= (char)((char)bytes[i] & 0x3F);
                out[offset++] = c;
            }
            ++i;
            if (DisplaySettings.assertionsOff) {
                throw null;
            }
        }
        // Only the first offset chars are used, since multi-byte sequences leave the tail of the
        // array unfilled.
        return new String(out, 0, offset);
    }

    static {
        // The lookup class passed in is DisplaySettings itself; the resulting long is fixed for
        // the life of the class.
        decryptKey = Bootstrap3.create(0x8770D189F9DFA31EL ^ 0x5F36AD39B2817E9BL, 0x7041E99EC9E829E5L ^ 0xAB887723C8240AE3L, MethodHandles.lookup().lookupClass()).scale(0x84B82B17F3467BB8L ^ 0x84B8E4A014FEB688L);
        threadCache = new HashMap((int)((long)1495036108 ^ 1495036097));
        // Decrypts the packed string table: each blob starts with a 32-char chunk, every later chunk is prefixed by its length
        try {
            // The outer key is decryptKey mixed with a fixed constant by XOR, the same way
            // readFrom and writeTo derive their own keys.
            final long key = DisplaySettings.decryptKey ^ (0x492CE22C86040B5BL ^ 0x492C8E07FFD3EB81L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the long into key bytes, most significant first: byte i is (key << 8i) >>>
            // 56. For 0x0102030405060708 this yields 01 02 … 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (DisplaySettings.assertionsOff) {
                    throw null;
                }
            }
            // One cipher serves every chunk: each doFinal finishes a chunk and leaves the cipher
            // ready to decrypt the next one with the same key and IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Collects the outer-decrypted entries in order; count is the next free slot.
            final String[] strings = new String[16];
            int count = 0;
            String packed = "";
            int length = packed.length();
            // The first chunk of each blob has an implied length of 32; every later chunk is
            // preceded by one char that holds its length.
            int chunkLength = 32;
            // Starts at -1 so that the pre-increment below puts the first chunk at position 0.
            int index = -1;
            boolean lastBlob = false;
            while (true) {
                ++index;
                // Trace: index 0 reads chars 0–31 and then moves to 32; if the char at 32 is 16,
                // the next pass reads 33–48 and leaves index at 49.
                final String chunk = packed.substring(index, index + chunkLength);
                // Each chunk's chars are taken back as raw bytes via ISO-8859-1, decrypted and
                // decoded; interning lets equal entries share one instance.
                strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((index += chunkLength) < length) {
                    chunkLength = packed.charAt(index);
                    if (DisplaySettings.assertionsOff) {
                        throw null;
                    }
                    continue;
                }
                // Exactly two blobs are walked: when the first runs out, lastBlob is set and the
                // walk restarts on the second with the same chunk rules.
                if (lastBlob) {
                    break;
                }
                lastBlob = true;
                packed = "";
                length = packed.length();
                chunkLength = 32;
                index = -1;
            }
            // Entries keep blob order, so a table slot number depends on how many chunks came
            // before it.
            encryptedStrings = strings;
            // Its length must cover every slot that decryptString can compute; it starts all null.
            decodedStrings = new String[(int)((long)-665197318 ^ -665197334)];
            if (DisplaySettings.assertionsOff) {
                throw null;
            }
        }
        catch (Throwable t) {
            // Any failure, checked or not, leaves unchanged through rethrowUnchecked, so class
            // initialization fails with the original throwable.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Same field as flySpeed; readFrom and writeTo go through the field directly.
     */
    public float getThreshold() {
        return this.flySpeed;
    }

    public void setThreshold(final float flySpeed) {
        this.flySpeed = flySpeed;
    }

    /**
     * These defaults are what an object keeps when readFrom returns early or skips an entry; the
     * four other booleans start false.
     */
    public DisplaySettings() {
        super();
        this.flySpeed = 0.05f;
        this.walkSpeed = 0.1f;
        this.allowEdit = true;
    }

    /**
     * Same field as walkSpeed.
     */
    public float getRatio() {
        return this.walkSpeed;
    }

    public void setRatio(final float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    // Bootstrap for the string sites: links each site to a collector that resolves its string on first call
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        // The site begins with its final call type; its target is set here to a resolving
        // collector and later replaced by bootstrapConstant.
        final MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers all of the site's arguments into one Object[]; with
            // stringSiteType there are two, so a call (7, 9L) reaches bootstrapConstant as args
            // {7, 9L}, boxed.
            final MethodHandle defaultTarget = bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            // Binding lookup, callSite and name up front leaves only the site's own parameters,
            // which lets bootstrapConstant relink this exact site later.
            final MethodHandle bootstrapTarget = MethodHandles.insertArguments(defaultTarget, 0, lookup, callSite, name);
            // The cast makes the handle type equal methodType: setTarget rejects a different type,
            // and CallSiteLinkage.site compares the types as well.
            final MethodHandle finalTarget = MethodHandles.explicitCastArguments(bootstrapTarget, methodType);
            callSite.setTarget(finalTarget);
        }
        catch (Exception e) {
            // The message carries the site name and type, so a linking failure names the site that
            // caused it.
            throw new RuntimeException("" + "" + name + "" + methodType.toString(), e);
        }
        if (DisplaySettings.assertionsOff) {
            throw null;
        }
        return callSite;
    }

    // Decrypts the site's string and relinks the site to return it as a constant
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name, final Object[] args) {
        // The casts unbox the Integer and Long that asCollector boxed.
        final String decryptedString = decryptString((int)args[0], (long)args[1]);
        final MethodHandle constantHandle = MethodHandles.constant(String.class, decryptedString);
        // The dropped int and long keep the target's type equal to the site's, so setTarget
        // accepts it; later calls return this string without calling decryptString, whatever
        // arguments they pass.
        final MethodHandle dropHandle = MethodHandles.dropArguments(constantHandle, 0, int.class, long.class);
        callSite.setTarget(dropHandle);
        return decryptedString;
    }

    /**
     * Looks up the static bootstrap handle once and caches it in cell 1. A lookup failure is
     * cached too, so every later call throws the same LinkageError from get().
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(1);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DisplaySettings.class, "", bootstrapCallSiteType()), null);
            }
            catch (ReflectiveOperationException e) {
                // Reflective failures are mapped to the matching LinkageError subtype so they can
                // be cached and rethrown.
                callSiteLinker = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinker.get();
    }

    /**
     * Matches bootstrapCallSite's signature; findStatic only succeeds when the types agree
     * exactly.
     */
    private static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Same caching scheme as bootstrapCallSiteHandle, but for bootstrapConstant, stored in cell
     * 12.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(12);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(12, MethodHandles.lookup().findStatic(DisplaySettings.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException e) {
                callSiteLinker = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(e));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinker.get();
    }

    /**
     * Matches bootstrapConstant's signature, including the trailing Object[] that asCollector
     * fills.
     */
    private static MethodType bootstrapConstantType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * The (int, long) to String shape shared by every stringSite method and by each site target.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Returns its argument unchanged; readFrom throws the result, so the original PayloadException
     * propagates.
     */
    private static PayloadException passThrough(final PayloadException payloadException) {
        return payloadException;
    }

    // Each string site links once to its own call site, which yields the decrypted string
    private static String stringSite0(final int n, final long n2) {
        // Site methods use cells 0, 2–11 and 13–20; cells 1 and 12 hold the two bootstrap handles.
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(0);
        if (callSiteLinker == null) {
            try {
                // site() runs the bootstrap with (lookup, "", type) and only accepts a CallSite
                // whose target type equals stringSiteType.
                callSiteLinker = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                // The failure is cached, so this site throws the same LinkageError on every later
                // call.
                callSiteLinker = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // getTarget is read on every call, so the relinking done by bootstrapConstant takes
            // effect. invokeExact needs the exact (int, long) String shape, which the int and long
            // parameters and the cast supply.
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // Rethrows the throwable itself, unwrapped and unchecked.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Identical to stringSite0 apart from its cell index; each site method owns one cell and
     * therefore links its own call site.
     */
    private static String stringSite1(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(2);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite2(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(3);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite3(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(4);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite4(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(5);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite5(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(6);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite6(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(7);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite7(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(8);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite8(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(9);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite9(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(10);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite10(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(11);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite11(final int n, final long n2) {
        // The index skips 12, which belongs to the bootstrapConstant handle.
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(13);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite12(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(14);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite13(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(15);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite14(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(16);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite15(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(17);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite16(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(18);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite17(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(19);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(19, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite18(final int n, final long n2) {
        CallSiteLinkage callSiteLinker = CallSiteLinkage.cells.get(20);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinker.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Decrypts the table entry selected by both keys, caching the result and the per-thread cipher objects
    private static String decryptString(final int n, final long n2) {
        try {
            // The slot comes from n mixed with the low bits of n2 and a constant. n2 also becomes
            // the DES key below, so a caller must pass a matching pair for the slot to decrypt
            // correctly.
            final int n3 = n ^ (int)(n2 & (0x6E053B238DD81A34L ^ 0x6E053B238DD865CBL)) ^ (int)((long)-1389919561 ^ -1389893946);
            // Only a miss decrypts; once a slot is filled, every later call returns the cached
            // string.
            if (DisplaySettings.decodedStrings[n3] == null) {
                Object[] array;
                try {
                    // A Cipher holds state between init and doFinal, so each thread keeps its own
                    // triple keyed by its id, created on that thread's first miss.
                    if ((array = (Object[])DisplaySettings.threadCache.get(Thread.currentThread().getId())) == null) {
                        array = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[(int)((long)-1223798367 ^ -1223798359)]) };
                        DisplaySettings.threadCache.put(Thread.currentThread().getId(), array);
                    }
                }
                catch (Exception ex) {
                    // Failing to create the cipher objects is reported as an unchecked exception
                    // with the original as its cause.
                    throw new RuntimeException("", ex);
                }
                final byte[] bytes = new byte[(int)((long)-53894845 ^ -53894837)];
                // n2 is split into key bytes most significant first, the same byte order the
                // static initializer uses.
                bytes[0] = (byte)(n2 >>> (int)((long)-1597867717 ^ -1597867773));
                for (int i = 1; i < (int)((long)1887672845 ^ 1887672837); ++i) {
                    bytes[i] = (byte)(n2 << i * (int)((long)979315671 ^ 979315679) >>> (int)((long)543972357 ^ 543972413));
                    if (DisplaySettings.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(bytes);
                final SecretKey generateSecret = ((SecretKeyFactory)array[1]).generateSecret(desKeySpec);
                ((Cipher)array[0]).init((int)((long)-162162000 ^ -162161998), generateSecret, (IvParameterSpec)array[2]);
                // The entry's chars map one-for-one to bytes through ISO-8859-1, recovering the
                // ciphertext the initializer produced.
                final byte[] bytes2 = DisplaySettings.encryptedStrings[n3].getBytes("ISO-8859-1");
                // The cached string is not interned, unlike the table entries.
                DisplaySettings.decodedStrings[n3] = decodeModifiedUtf8(((Cipher)array[0]).doFinal(bytes2));
            }
            return DisplaySettings.decodedStrings[n3];
        }
        catch (Throwable t) {
            // Failures such as a bad key or padding surface to the site caller as the original
            // throwable.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The type parameter is inferred as an unchecked type at the call site, so checked exceptions
     * can be thrown without a throws clause. It never returns; callers write throw
     * rethrowUnchecked(t) so the compiler sees that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }

    public void readFrom(final CompoundTag compoundTag) {
        // n is this method's key base; each site's long argument is a constant XOR n, so the keys
        // only decrypt correctly with this class's decryptKey.
        long n = DisplaySettings.decryptKey ^ (0xB76C19D87C6435F6L ^ 0xB76C0764161FBD8FL);
        final int activeMask = Flags.mask();
        try {
            // With a non-zero mask the section checks are skipped and the first key is read directly
            String s = stringSite0((int)((long)709436955 ^ 709428440), 0xD9D58CC6587BEFE1L ^ 0xC28737C61FDB00A4L ^ n);
            // Trace with mask 0: if the first key is absent with the given type, the method
            // returns and leaves every field unchanged; otherwise the child compound is read under
            // the second key.
            if (activeMask == 0) {
                if (!compoundTag.contains(s, (int)((long)-190869619 ^ -190869625))) {
                    return;
                }
                if (DisplaySettings.assertionsOff) {
                    throw null;
                }
                s = stringSite1((int)((long)798876440 ^ 798867931), 0x3284FC74C4DE8008L ^ 0x29D64774837E6F4DL ^ n);
                if (DisplaySettings.assertionsOff) {
                    throw null;
                }
            }
            // The child holds all the entries below; the compound itself is read under whichever
            // key s ended with.
            final CompoundTag child = compoundTag.getCompound(s);
            // The four flags are read on both paths with no presence check.
            this.invulnerable = child.getBoolean(stringSite2((int)((long)850121335 ^ 850103526), 0xFEB8FC65B1868AD8L ^ 0xFA852B88B1E599CEL ^ n));
            this.flying = child.getBoolean(stringSite3((int)((long)-1097810961 ^ -1097819893), 0x9BE8E30466806A16L ^ 0xBD6474EB0A78057CL ^ n));
            this.allowFlying = child.getBoolean(stringSite4((int)((long)1884794945 ^ 1884811533), 0x5DAC3DD61EA2E99FL ^ 0x586FD86BC6CA655EL ^ n));
            this.creative = child.getBoolean(stringSite5((int)((long)1381450028 ^ 1381443290), 0xBBB69DAA298E08BCL ^ 0xDB2633584EAFA2CBL ^ n));
            // b records whether this entry exists with the given type; on the non-zero mask path
            // it alone decides whether allowEdit is read.
            boolean b = child.contains(stringSite6((int)((long)-1002118177 ^ -1002119245), 0xB60EAC719173AD11L ^ 0xE032B1A175AB5CFDL ^ n), (int)((long)-137588430 ^ -137588399));
            // With mask 0, both speeds are read only when that entry exists, and b is then
            // reassigned to whether the edit entry exists; with a non-zero mask the speeds are
            // never read.
            if (activeMask == 0) {
                if (b) {
                    if (DisplaySettings.assertionsOff) {
                        throw null;
                    }
                    this.flySpeed = child.getFloat(stringSite7((int)((long)1467123010 ^ 1467136302), 0x23699D11F57109D7L ^ 0x755580C111A9F83BL ^ n));
                    this.walkSpeed = child.getFloat(stringSite8((int)((long)-393493338 ^ -393483781), 0xC455AA5D8B93EEBAL ^ 0xD8EE4049ACE90E6EL ^ n));
                    if (DisplaySettings.assertionsOff) {
                        throw null;
                    }
                }
                // Example: with mask 0, the speed entry present and the edit entry absent, both
                // speeds update while allowEdit keeps its earlier value.
                b = child.contains(stringSite9((int)((long)-1687469597 ^ -1687471312), 0x2D1FFD6A274A4621L ^ 0x2A7D6A86670F7170L ^ n), (int)((long)434967195 ^ 434967194));
            }
            // A false b leaves allowEdit as it was, which is true on a freshly constructed object.
            if (!b) {
                return;
            }
            this.allowEdit = child.getBoolean(stringSite10((int)((long)747013384 ^ 747044827), 0x779E4A87680A9124L ^ 0x70FCDD6B284FA675L ^ n));
            if (DisplaySettings.assertionsOff) {
                throw null;
            }
        }
        catch (PayloadException cause) {
            // Only PayloadException is caught; it is rethrown unchanged, and other exceptions
            // propagate on their own.
            throw passThrough(cause);
        }
    }

    /**
     * Writes all seven fields into a new child compound every time, without the Flags checks that
     * readFrom applies, and then stores the child in the given tag.
     */
    public void writeTo(final CompoundTag compoundTag) {
        // Uses its own constant, so its site arguments differ from readFrom's even where the keys
        // may match.
        long n = DisplaySettings.decryptKey ^ (0x12AD9818F2CB5D32L ^ 0x12ADB269C3A574BFL);
        final CompoundTag tag;
        (tag = new CompoundTag()).putBoolean(stringSite11((int)((long)7259301 ^ 7245219), 0xC899B3DB5BCFB4C1L ^ 0xCE14A00DF4D191BBL ^ n), this.invulnerable);
        tag.putBoolean(stringSite12((int)((long)1084862052 ^ 1084868507), 0x51C6CCD9FC05B48AL ^ 0x380DD183F040310EL ^ n), this.flying);
        tag.putBoolean(stringSite13((int)((long)-1814962739 ^ -1814976453), 0x481A25388D86B5F1L ^ 0x5A9D97442671AC76L ^ n), this.allowFlying);
        tag.putBoolean(stringSite14((int)((long)-1582812096 ^ -1582816933), 0x69763C4DD450C733L ^ 0x677C7297C7FEBE58L ^ n), this.creative);
        tag.putBoolean(stringSite15((int)((long)352420446 ^ 352434153), 0xDB4283A35E9C3D9BL ^ 0xCDE361334D73645BL ^ n), this.allowEdit);
        // Both speeds are written as floats, matching the getFloat reads in readFrom.
        tag.putFloat(stringSite16((int)((long)-1771563808 ^ -1771562538), 0x66EF12C1BEDDC0C3L ^ 0x68E591372E3EA18AL ^ n), this.flySpeed);
        tag.putFloat(stringSite17((int)((long)-1150624358 ^ -1150630987), 0x6412F6FD0D0A5E51L ^ 0x61B022BF83FB2C00L ^ n), this.walkSpeed);
        // The child is attached only after all of its entries are set.
        compoundTag.put(stringSite18((int)((long)771645004 ^ 771642578), 0x1B75D8551A4AA57L ^ 0xA9CC26794684CB1L ^ n), tag);
    }

    /**
     * A write-once holder for either a linked value or the LinkageError raised while producing it;
     * get() either returns the value or throws the stored error.
     */
    private static final class CallSiteLinkage
    {
        /**
         * One slot per site or handle index; a null slot means nothing has been stored there yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet from null means the first stored result wins. If two threads link cell 5
         * at once, the second CAS fails and get(5) hands both threads the first cell, so they
         * share one CallSite.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        /**
         * The stored error is thrown again on every call, so a failed link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with the given arguments and accepts only a CallSite whose target
         * type equals array[2]. Errors pass through as they are, and any other throwable is
         * wrapped in BootstrapMethodError, as the JVM does for invokedynamic bootstrap failures.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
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
        
        /**
         * Requires a handle with at least two parameters whose first parameter is a Lookup. The
         * identity handle for the class in array[2] converts the bootstrap result to that type,
         * and a mismatch ends up as a BootstrapMethodError.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as it is. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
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
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Same unchecked rethrow as rethrowUnchecked, used by the site methods.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // 21 slots cover indices 0–20: nineteen string sites plus the two bootstrap handles.
            cells = new AtomicReferenceArray<CallSiteLinkage>(21);
        }
    }
}
