/*
 * Parses a mode setting, partly by comparing it with three strings that are kept encrypted until
 * first use, and rotates per-vertex float pairs of four-vertex meshes whose pairs sit at the
 * corners of their bounds. The static initializer decrypts an embedded chunked string into three
 * ciphertexts, and decryptString decrypts one of them a second time with a DES key built from its
 * long argument. Each callSiteN links a MutableCallSite through bootstrap and bootstrapConstant,
 * so its first call decrypts and relinks the site to a constant. Linked handles and linking errors
 * are stored once per slot in CallSiteLinkage.cells. transformCached memoizes transform per mesh
 * identity and per layer slot.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringVault5 {
    /**
     * Index-aligned with cipherTexts; a null entry means that string has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    /**
     * Filled once by the static initializer; each entry is still ciphertext and is decrypted again
     * by decryptString.
     */
    private static final String[] cipherTexts;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, since a
     * Cipher holds state between init and doFinal.
     */
    private static final Map keyCache;
    private static boolean assertionsOff;
    /**
     * Class-wide base value; the static initializer and the constructor XOR it with constants to
     * get their working values.
     */
    private static final long key;
    public boolean enabled;
    public int mode;
    /**
     * Eight slots indexed by layer, or by layer|4 for key layers, each created on first use;
     * transformCached never uses slot 0.
     */
    private Map[] caches;

    /**
     * The first invocation of a linked site lands here with its int and long arguments boxed into
     * args by asCollector; it decrypts once, swaps in a constant target and returns the text so
     * this first call also gets it.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
        String value = StringVault5.decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, value);
        // setTarget needs the exact site type (int, long)String, so both arguments are dropped
        // from the constant handle rather than omitted.
        target = MethodHandles.dropArguments(target, 0, new Class[]{Integer.TYPE, Long.TYPE});
        callSite.setTarget(target);
        return value;
    }

    /**
     * Uses cell 1. The site is built on the first call; a LinkageError from linking is stored and
     * rethrown on each later call instead of linking again.
     */
    private static String callSite0(int value, long mask) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(StringVault5.bootstrapHandle1(), MethodHandles.lookup(), "", StringVault5.decryptType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact requires the static call type to be exactly (int, long)String, hence the
            // String cast on the call expression.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(value, mask);
        }
        catch (Throwable thrown) {
            // pass throws thrown unchanged, checked or not; its RuntimeException return type only
            // lets this read as a throw.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 0 holds a handle to the static method of type bootstrapType0, the signature of
     * bootstrapConstant; failure turns a reflective exception into a LinkageError so it can be
     * stored and rethrown unchecked.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StringVault5.class, "", StringVault5.bootstrapType0()), null);
            }
            catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType0() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, params);
    }

    // Every vertex must lie on a vertical and a horizontal edge of the bounds.
    private boolean isInside(Callback2 mesh) {
        TileLayer bounds = mesh.getBounds();
        float left = bounds.getLeft();
        float right = bounds.getRight();
        // Each axis tolerance is 1/256 of the bounds' extent, e.g. left 0.25 and right 0.5 give tW
        // = 0.0009765625.
        float tW = (right - left) / 256.0f;
        float top = bounds.getTop();
        float bottom = bounds.getBottom();
        float tH = (bottom - top) / 256.0f;
        int[] data = mesh.getData();
        // data holds four equal vertex blocks, so stride is the int count per vertex; with 28 ints
        // stride is 7 and a vertex's pair sits at idx+4 and idx+5.
        int stride = data.length / 4;
        for (int i = 0; i < 4; ++i) {
            int idx = i * stride;
            float x1 = Float.intBitsToFloat(data[idx + 4]);
            float y1 = Float.intBitsToFloat(data[idx + 4 + 1]);
            // isWithin is strict, so a value exactly tW from an edge fails; with zero-width bounds
            // tW is 0 and every check fails, leaving the mesh untransformed.
            boolean x1ok = this.isWithin(x1, left, tW);
            if (!x1ok && !this.isWithin(x1, right, tW)) {
                return false;
            }
            if (!this.isWithin(y1, top, tH) && !this.isWithin(y1, bottom, tH)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a copy in which each vertex's ints at offsets 4 and 5 move to another vertex slot;
     * all other ints stay in place.
     */
    private int[] scramble(int[] bytes, int value, boolean reverse) {
        int[] output = (int[])bytes.clone();
        // Forward with value 1: next starts at 3, giving vertex 0→3, 1→0, 2→1, 3→2, a rotation.
        // Reverse with value 1: next starts at (4−1+3)%4 = 2 and steps down, giving 0→2, 1→1, 2→0,
        // 3→3, a mirror.
        int next = (4 - value + (reverse ? 3 : 0)) % 4;
        int size = bytes.length / 4;
        for (int i = 0; i < 4; ++i) {
            int index = i * size;
            int nextIndex = next * size;
            // Reads come from bytes and writes go to output, so no source pair is overwritten
            // before it is copied.
            output[nextIndex + 4] = bytes[index + 4];
            output[nextIndex + 4 + 1] = bytes[index + 4 + 1];
            if (reverse) {
                --next;
                if (next >= 0) continue;
                next = 3;
                continue;
            }
            ++next;
            if (next <= 3) continue;
            next = 0;
        }
        return output;
    }

    /**
     * True only when MathHelper.absFloat(a − b) is strictly below w, e.g. a 0.501, b 0.5, w 0.002;
     * any w of 0 or less gives false.
     */
    private boolean isWithin(float a, float b, float w) {
        boolean ok;
        float diff = MathHelper.absFloat(a - b);
        if (diff < w) {
            ok = true;
            return ok;
        }
        ok = false;
        return ok;
    }

    /**
     * The array index comes from base and the low 15 bits of mask, and all 64 bits of mask become
     * the DES key. The first result per index is cached, so later calls with that index return it
     * whatever their mask.
     */
    private static String decryptString(int base, long mask) {
        try {
            // The index must fall in 0..2; any other value throws ArrayIndexOutOfBoundsException,
            // which rethrow passes on unchanged.
            int index = base ^ (int)(0x7FFFL & mask) ^ 0x1AFD;
            if (StringVault5.decryptedCache[index] == null) {
                Long id;
                Object[] instances;
                try {
                    id = Thread.currentThread().getId();
                    instances = (Object[])keyCache.get(id);
                    if (instances == null) {
                        instances = new Object[3];
                        instances[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        instances[1] = SecretKeyFactory.getInstance("DES");
                        instances[2] = new IvParameterSpec(new byte[8]);
                        keyCache.put(id, instances);
                    }
                }
                catch (Exception error) {
                    // Any failure to obtain the cipher objects, such as NoSuchAlgorithmException,
                    // is wrapped here.
                    throw new RuntimeException("", error);
                }
                byte[] keyBytes = new byte[8];
                // Key bytes are mask in big-endian order, e.g. 0x0102030405060708 gives 01 02 03
                // 04 05 06 07 08.
                keyBytes[0] = (byte)(mask >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(mask << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory)instances[1]).generateSecret(spec);
                ((Cipher)instances[0]).init(2, key, (IvParameterSpec)instances[2]);
                // ISO-8859-1 maps each char 0–255 to the byte of the same value, so the stored
                // string carries raw ciphertext one byte per char.
                byte[] text = StringVault5.cipherTexts[index].getBytes("ISO-8859-1");
                StringVault5.decryptedCache[index] = StringVault5.decodeBytes(((Cipher)instances[0]).doFinal(text));
            }
            return StringVault5.decryptedCache[index];
        }
        catch (Throwable thrown) {
            throw StringVault5.rethrow(thrown);
        }
    }

    /**
     * Decodes UTF-8-style 1-, 2- and 3-byte sequences into one char each: a lead below 0xC0 is
     * copied, one below 0xE0 takes 5+6 bits, and any other takes 4+6+6 bits. For example C3 A9
     * gives 0xE9 and E2 82 AC gives 0x20AC.
     */
    private static String decodeBytes(byte[] bytes) {
        int i = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        for (int j = 0; j < length; ++j) {
            int current;
            if ((current = 0xFF & bytes[j]) < 192) {
                chars[i++] = (char)current;
                continue;
            }
            if (current < 224) {
                char c1 = (char)((char)((char)(current & 0x1F) << 6) | (char)(bytes[++j] & 0x3F));
                chars[i++] = c1;
                continue;
            }
            // A 3-byte lead with fewer than two bytes after it is dropped, and the loop moves on.
            if (j >= length - 2) continue;
            char c2 = (char)((char)((char)(current & 0xF) << 12) | (char)((char)(bytes[++j] & 0x3F) << 6));
            char c3 = (char)(c2 | (char)(bytes[++j] & 0x3F));
            chars[i++] = c3;
        }
        // Multi-byte sequences yield fewer chars than bytes, so only the first i chars are used.
        return new String(chars, 0, i);
    }

    /**
     * Builds a MutableCallSite whose first target is the bootstrapHandle0 method with caller, site
     * and name bound and the call's arguments gathered into an Object[].
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle up = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{caller, callSite, name};
            MethodHandle fixed = MethodHandles.insertArguments(up, 0, args);
            // explicitCastArguments adapts the handle to the site type: the int and long are boxed
            // as Integer and Long, which bootstrapConstant unboxes, and the Object result is cast
            // to String.
            MethodHandle callF = MethodHandles.explicitCastArguments(fixed, type);
            callSite.setTarget(callF);
        }
        catch (Exception error) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), error);
        }
        return callSite;
    }

    private static MethodType decryptType() {
        Class<?>[] params = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Synchronized so that creating a slot and the get/put pair act as one step. For example,
     * layer 2 uses slot 2 and layer 2 with keyLayer uses slot 6; layer 0 without keyLayer returns
     * the mesh unchanged. Meshes are compared by reference, and a mesh that fails isInside is
     * cached as itself.
     */
    public synchronized Callback2 transformCached(Callback2 mesh, int layer, boolean keyLayer) {
        int index = layer;
        if (keyLayer) {
            index = layer | 4;
        }
        if (index <= 0 || index >= this.caches.length) {
            return mesh;
        }
        Map cache = this.caches[index];
        if (cache == null) {
            cache = new IdentityHashMap(1);
            this.caches[index] = cache;
        }
        Callback2 ret = (Callback2)cache.get(mesh);
        if (ret == null) {
            ret = this.transform(mesh, layer, keyLayer);
            cache.put(mesh, ret);
        }
        return ret;
    }

    private Callback2 transform(Callback2 mesh, int layer, boolean keyLayer) {
        int[] data = mesh.getData();
        int vertexCount = mesh.getCount();
        Direction frame = mesh.getOwner();
        TileLayer bounds = mesh.getBounds();
        if (!this.isInside(mesh)) {
            return mesh;
        }
        // scramble gets the raw layer, not the slot index; keyLayer selects reverse stepping.
        int[] newData = this.scramble(data, layer, keyLayer);
        // The result keeps count, owner and bounds; the cast throws ClassCastException if bounds
        // is not a ConfigSource2.
        return new Callback2(newData, vertexCount, frame, (ConfigSource2) bounds);
    }

    /**
     * Same linking as callSite0, using cell 3.
     */
    private static String callSite1(int offset, long text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(StringVault5.bootstrapHandle1(), MethodHandles.lookup(), "", StringVault5.decryptType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(offset, text);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 2 holds a handle of type (Lookup, String, MethodType)CallSite, the signature of
     * bootstrap; all three call sites link through it.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(StringVault5.class, "", StringVault5.bootstrapType1()), null);
            }
            catch (ReflectiveOperationException error) {
                link = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)link.get();
    }

    private static MethodType bootstrapType1() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    private static String callSite2(int value, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(StringVault5.bootstrapHandle1(), MethodHandles.lookup(), "", StringVault5.decryptType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(value, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    static {
        key = Bootstrap3.create(0x95FB8137A9163F5EL ^ 0xBF2BFADB42A4831DL, 0xF230EC23F644168DL ^ 0xB0AFA2F0517503ABL, MethodHandles.lookup().lookupClass()).derive(0x1AD1104D9CB20799L ^ 0x1AD1BC386B333E49L);
        try {
            keyCache = new HashMap(13);
            // This local shadows the static key and is used only for the class-wide decryption
            // below.
            long key = StringVault5.key ^ 0xE2A615A69FD33D0DL ^ 0xE2A6690C002A4A58L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey skey = skf.generateSecret(spec);
            cipher.init(2, skey, new IvParameterSpec(new byte[8]));
            String[] result = new String[3];
            int index = 0;
            String encoded = "";
            int last = "".length();
            int stride = 16;
            // The first chunk is 16 chars; each later chunk is preceded by one char giving its
            // length, which ++start skips. For example, if char 16 is 24, the next chunk spans 17
            // to 40 and its length char is at 41.
            int start = -1;
            while (true) {
                ++start;
                String substring = encoded.substring(start, start + stride);
                // Each decrypted chunk is interned and stored in order; result has three slots, so
                // a fourth chunk would throw.
                String n = StringVault5.decodeBytes(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                result[index++] = n;
                if ((start += stride) >= last) {
                    break;
                }
                // the char after each chunk holds the length of the next chunk
                stride = encoded.charAt(start);
            }
            cipherTexts = result;
            // Sized to match cipherTexts, so both share one index range.
            decryptedCache = new String[3];
        }
        catch (Throwable thrown) {
            throw StringVault5.rethrow(thrown);
        }
    }

    /**
     * Checks run in order and stop at the first match. The first three literal checks set only
     * mode or only enabled; the two decrypted-string matches set both. Any other value is only
     * warned about, leaving mode 1 and enabled false. A null s throws at the first equals.
     */
    public StringVault5(String s) {
        // This is combined into each call site's mask argument below.
        long key = StringVault5.key ^ 0x1A79F55538509D03L ^ 0x1A79D8C600FC063BL;
        this.mode = 1;
        this.enabled = false;
        this.caches = new Map[8];
        if (s.equals("4")) {
            this.mode = 4;
        } else if (s.equals("2")) {
            this.mode = 2;
        } else if (s.equals("")) {
            this.enabled = true;
        } else if (s.equals(StringVault5.callSite0(13955, 0x50E36DE82C96D7F5L ^ 0x1BE4D40EE480A424L ^ key))) {
            this.mode = 4;
            this.enabled = true;
        } else if (s.equals(StringVault5.callSite1(19348, 0x781625C73581D9D2L ^ 0x143B1A828BD15716L ^ key))) {
            this.mode = 2;
            this.enabled = true;
        } else {
            Config.warn(StringVault5.callSite2(4415, 0x8DC27A01422C3F7DL ^ 0xEBC05D0E87A2EB13L ^ key) + s);
        }
    }

    /**
     * For example, a setting of "4" gives mode 4, so this returns true even though enabled stays
     * false.
     */
    public boolean isEnabled() {
        return this.mode == 2 || this.mode == 4 || this.enabled;
    }

    /**
     * T is erased, so the cast is unchecked and any Throwable, checked or not, leaves without a
     * throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Five slots: 0 holds the bootstrapConstant handle, 2 the bootstrap handle, and 1, 3 and 4 the
     * three call sites; each entry holds a value or a LinkageError.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet only fills an empty slot, and the loser of a race gets the winner's entry,
         * so every thread sees one linkage per slot and a stored error stays.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError linkageError) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, linkageError));
            return cells.get(index);
        }

        /**
         * A stored LinkageError is thrown on every call, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object constant(MethodHandle handle, Object ... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(handle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * args are the lookup, name and expected MethodType; a result that is not a CallSite, or
         * whose target type differs from args[2], is rejected. Errors pass through, and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object ... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching Error, and anything
         * else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the exception
            // itself.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }
    }

}
