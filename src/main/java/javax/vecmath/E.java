/*
 * Holds a mutable triple of doubles in the fields a, b and c, and changes it in place: setting,
 * copying, adding, subtracting, negating, scaling, scale-adding, interpolating, taking absolute
 * values and clamping, plus exact and tolerance-based equality, a hash and a text form. The text
 * form gets its two separators from a string table that the static initializer decrypts with DES;
 * each entry is decrypted again on first use and cached. Those lookups run through call sites
 * that, after their first call, switch to returning a constant. Linkage$ keeps the handles and
 * call sites in four slots, each created lazily and shared by all callers.
 */
package javax.vecmath;

import app.strings.Bootstrap3;

import java.io.Serializable;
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

public abstract class E implements Serializable {
    /**
     * Class-wide long that the static block and toString XOR with constants to get their key
     * values; its value comes from Bootstrap3, whose code is elsewhere.
     */
    private static final long d = Bootstrap3.create(0x4C138B99F27DB8E0L, 0xACADB52F48AB3727L, MethodHandles.lookup().lookupClass()).scale(0xE09CCD25841L);
    public double a;
    public double b;
    public double c;
    /**
     * Cache of decoded strings, filled slot by slot by a(int, long); a null slot means the entry
     * is not decoded yet.
     */
    private static final String[] f;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread reuses its own cipher objects.
     */
    private static final Map g = new HashMap<>(13);
    /**
     * Encrypted table read by a(int, long); the entry index is derived from that method's two
     * arguments.
     */
    private static final String[] e;

    // Decrypts the class's encrypted string table in chunks; each chunk after the first starts with its length.
    static {
        try {
            final long n = E.d ^ (0x1638c6450f303a7L ^ 0x163c8b246c960b3L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The 8 key bytes are n in big-endian order: for n = 0x0102030405060708 the loop gives
            // 01, 02, ... 08.
            keyBytes[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(n << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[2];
            int count = 0;
            final String blob = "";
            final int length = "".length();
            // The first chunk has a fixed length of 16; every later length is read from the char
            // just before its chunk.
            int chunkLength = 16;
            int offset = -1;
            while (true) {
                // Pre-increment steps over the length char; on entry offset is -1, so the first
                // chunk starts at 0.
                ++offset;
                final String chunk = blob.substring(offset, offset + chunkLength);
                strings[count++] = a(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // For example, after the first chunk offset is 16; if that is still inside the
                // blob, charAt(16) gives the next length and the next chunk starts at 17.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = blob.charAt(offset);
            }
            e = strings;
            f = new String[2];
        }
        catch (Throwable undeclared) {
            // Rethrows any checked cryptographic or encoding exception unchanged, without wrapping
            // it.
            throw rethrow$(undeclared);
        }
    }

    /**
     * Runs on the first call through a call site: it decodes the string from the collected (int,
     * long) arguments, then sets the site's target to a constant that ignores both arguments, so
     * later calls skip decryption and return the same String.
     */
    private static Object a(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String value = a(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, value), 0, (Class[])new Class[] { (Class)Integer.TYPE, (Class)Long.TYPE }));
        return value;
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target is handle$0 with lookup,
     * site and name bound, and the call arguments gathered into an Object[]. explicitCastArguments
     * adapts that handle back to methodType so callers can use invokeExact.
     */
    private static CallSite a(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle$0().asCollector((Class)Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
            return mutableCallSite;
        }
        catch (Exception e) {
            throw new RuntimeException("javax/vecmath/E" + " : " + s + " : " + methodType.toString(), e);
        }
    }

    public final void a(final double x, final double y, final double z) {
        this.a = x;
        this.b = y;
        this.c = z;
    }

    /**
     * Writes the three components into array slots 0 to 2; the array needs at least three slots.
     */
    public final void b(final double[] array) {
        array[0] = this.a;
        array[1] = this.b;
        array[2] = this.c;
    }

    /**
     * Absolute value per component; -0.0 is left as is because it is not less than 0.0.
     */
    public final void b() {
        if (this.a < 0.0) {
            this.a = -this.a;
        }
        if (this.b < 0.0) {
            this.b = -this.b;
        }
        if (this.c < 0.0) {
            this.c = -this.c;
        }
    }

    /**
     * Float form of b(double): any component above n is lowered to n.
     */
    @Deprecated
    public final void b(final float n) {
        if (this.a > n) {
            this.a = n;
        }
        if (this.b > n) {
            this.b = n;
        }
        if (this.c > n) {
            this.c = n;
        }
    }

    /**
     * Copies the three fields of the F argument into this one.
     */
    public final void a(final F tuple) {
        this.a = tuple.a;
        this.b = tuple.b;
        this.c = tuple.c;
    }

    /**
     * Sets this to n times vector3; it also works when vector3 is this.
     */
    public final void a(final double n, final E vector3) {
        this.a = n * vector3.a;
        this.b = n * vector3.b;
        this.c = n * vector3.c;
    }

    public final void a() {
        this.a = -this.a;
        this.b = -this.b;
        this.c = -this.c;
    }

    /**
     * Subtracts vector3 from this, component by component.
     */
    public final void c(final E vector3) {
        this.a -= vector3.a;
        this.b -= vector3.b;
        this.c -= vector3.c;
    }

    /**
     * Raises any component below n up to n, a lower clamp; NaN components stay NaN because every
     * comparison with them is false.
     */
    public final void a_6(final double n) {
        if (this.a < n) {
            this.a = n;
        }
        if (this.b < n) {
            this.b = n;
        }
        if (this.c < n) {
            this.c = n;
        }
    }

    /**
     * Clamps to [n, n2], lower bound first: (-1, 5, 3) with a(0, 4) becomes (0, 5, 3), then (0, 4,
     * 3). If n > n2, every component ends up n2.
     */
    public final void a(final double n, final double n2) {
        this.a_6(n);
        this.b(n2);
    }

    /**
     * Linear interpolation toward vector3 with weight n: this.a = 2, vector3.a = 6, n = 0.25 gives
     * 0.75*2 + 0.25*6 = 3. n = 0 keeps this and n = 1 copies vector3.
     */
    public final void a_3(final E vector3, final double n) {
        final double n2 = 1.0 - n;
        this.a = n2 * this.a + n * vector3.a;
        this.b = n2 * this.b + n * vector3.b;
        this.c = n2 * this.c + n * vector3.c;
    }

    /**
     * Copies in the reverse direction: this instance's values are written into vector3.
     */
    public final void b(final E vector3) {
        vector3.a = this.a;
        vector3.b = this.b;
        vector3.c = this.c;
    }

    /**
     * Scale-add: this becomes n*this + vector3.
     */
    public final void b(final double n, final E vector3) {
        this.a = n * this.a + vector3.a;
        this.b = n * this.b + vector3.b;
        this.c = n * this.c + vector3.c;
    }

    /**
     * Copies vector3, then applies the lower clamp n.
     */
    public final void c(final double n, final E vector3) {
        this.a_4(vector3);
        this.a_6(n);
    }

    public final void b(final E vector3, final E vector4) {
        this.a = vector3.a - vector4.a;
        this.b = vector3.b - vector4.b;
        this.c = vector3.c - vector4.c;
    }

    public final void d(final E vector3) {
        this.a = -vector3.a;
        this.b = -vector3.b;
        this.c = -vector3.c;
    }

    /**
     * Adds vector3 into this and returns this cast to P, which fails with ClassCastException
     * unless the instance is a P.
     */
    public final P a(final E vector3) {
        this.a += vector3.a;
        this.b += vector3.b;
        this.c += vector3.c;
        return (P)this;
    }

    public final void a_4(final E vector3) {
        this.a = vector3.a;
        this.b = vector3.b;
        this.c = vector3.c;
    }

    /**
     * Copies vector3, then takes absolute values.
     */
    public final void e(final E vector3) {
        this.a_4(vector3);
        this.b();
    }

    /**
     * Copies vector3, then clamps to [n, n2] as a(double, double) does.
     */
    public final void a(final double n, final double n2, final E vector3) {
        this.a_4(vector3);
        this.a(n, n2);
    }

    /**
     * Sets this to n*vector3 + vector4, reading each component of both arguments before writing
     * it, so either argument may be this.
     */
    public final void a(final double n, final E vector3, final E vector4) {
        this.a = n * vector3.a + vector4.a;
        this.b = n * vector3.b + vector4.b;
        this.c = n * vector3.c + vector4.c;
    }

    public final void a(final E vector3, final E vector4) {
        this.a = vector3.a + vector4.a;
        this.b = vector3.b + vector4.b;
        this.c = vector3.c + vector4.c;
    }

    /**
     * Copies vector3, then applies the upper clamp n.
     */
    public final void d(final double n, final E vector3) {
        this.a_4(vector3);
        this.b(n);
    }

    /**
     * Upper clamp: any component above n is lowered to n.
     */
    public final void b(final double n) {
        if (this.a > n) {
            this.a = n;
        }
        if (this.b > n) {
            this.b = n;
        }
        if (this.c > n) {
            this.c = n;
        }
    }

    /**
     * Float form of c(double, E): copies vector3, then raises components below n.
     */
    @Deprecated
    public final void a(final float n, final E vector3) {
        this.a_4(vector3);
        this.a(n);
    }

    /**
     * Float form of a_6: any component below n is raised to n.
     */
    @Deprecated
    public final void a(final float n) {
        if (this.a < n) {
            this.a = n;
        }
        if (this.b < n) {
            this.b = n;
        }
        if (this.c < n) {
            this.c = n;
        }
    }

    /**
     * Float form of a(double, double, E): copies vector3, then clamps to [n, n2].
     */
    @Deprecated
    public final void a(final float n, final float n2, final E vector3) {
        this.a_4(vector3);
        this.a(n, n2);
    }

    /**
     * Float form of d(double, E): copies vector3, then lowers components above n.
     */
    @Deprecated
    public final void b(final float n, final E vector3) {
        this.a_4(vector3);
        this.b(n);
    }

    /**
     * Float form of the [n, n2] clamp; the lower bound is applied before the upper.
     */
    @Deprecated
    public final void a(final float n, final float n2) {
        this.a(n);
        this.b(n2);
    }

    @Override
    public String toString() {
        // The key value passed to both separator lookups comes from d, so the table entries decode
        // only with this derived value.
        final long n = E.d ^ (0xf06e3d311ffa4defL ^ 0xf06e3fc65021031eL);
        return "(" + this.a + site$0(-851944392 ^ -851957139, 0x96470868a9ff58d8L ^ 0xbbc19d64e5088eddL ^ n) + this.b + site$1(1715597002 ^ 1715587427, 0x596f61f89096e4dbL ^ 0x235792513a956323L ^ n) + this.c + ")";
    }

    @Override
    public int hashCode() {
        // Each double's raw bits are folded high half into low half, and the three results are
        // XORed, so equal bit patterns always give equal hashes.
        final long doubleToLongBits = Double.doubleToLongBits(this.a);
        final long doubleToLongBits2 = Double.doubleToLongBits(this.b);
        final long doubleToLongBits3 = Double.doubleToLongBits(this.c);
        return (int)(((doubleToLongBits ^ doubleToLongBits >> 32) ^ (doubleToLongBits2 ^ doubleToLongBits2 >> 32)) ^ (doubleToLongBits3 ^ doubleToLongBits3 >> 32));
    }

    /**
     * Exact comparison of components; returns false for null, and also when either side has a NaN
     * component, because NaN != NaN.
     */
    public boolean a_5(final E vector3) {
        if (vector3 == null || this.a != vector3.a) {
            return false;
        }
        if (this.b != vector3.b) {
            return false;
        }
        if (this.c != vector3.c) {
            return false;
        }
        return true;
    }

    public boolean a(final E vector3, final double n) {
        final String[] flags = F.r();
        // Each axis passes when its absolute difference is at most n: this = (0,0,0), other =
        // (0.1,0,0), n = 0.1 gives a difference equal to n, so comparison is 0 and the check goes
        // on.
        double difference = Math.abs(vector3.a - this.a);
        int comparison = difference < n ? -1 : (difference == n ? 0 : 1);
        if (flags == null) {
            if (comparison > 0) {
                return false;
            }
            difference = Math.abs(vector3.b - this.b);
            comparison = difference < n ? -1 : (difference == n ? 0 : 1);
            if (comparison > 0) {
                return false;
            }
            difference = Math.abs(vector3.c - this.c);
            comparison = difference < n ? -1 : (difference == n ? 0 : 1);
            if (comparison > 0) {
                return false;
            }
            // Reached only after all three axes pass; setting the low bit makes the return below
            // true.
            comparison = 1;
        }
        // When F.r() returns an array, only the x comparison decides the result
        return (comparison & 1) != 0;
    }

    /**
     * Copies vector3, then interpolates toward vector4 with a float weight. If this is vector4,
     * the copy overwrites it first, so the result equals vector3.
     */
    @Deprecated
    public final void a(final E vector3, final E vector4, final float n) {
        this.a_4(vector3);
        this.a(vector4, n);
    }

    @Deprecated
    public final void a(final E vector3, final float n) {
        // The weight is computed in float and promoted to double when multiplied by the
        // components.
        final float n2 = 1.0f - n;
        this.a = n2 * this.a + n * vector3.a;
        this.b = n2 * this.b + n * vector3.b;
        this.c = n2 * this.c + n * vector3.c;
    }

    /**
     * Scales in place and returns this, so calls can be chained.
     */
    public final E a(final double n) {
        this.a *= n;
        this.b *= n;
        this.c *= n;
        return this;
    }

    /**
     * All components start at zero.
     */
    public E() {
        this.a = 0.0;
        this.b = 0.0;
        this.c = 0.0;
    }

    /**
     * Result is (1-n)*vector3 + n*vector4, built by copying vector3 and then interpolating. If
     * this is vector4, the copy replaces it first and the result is vector3.
     */
    public final void a(final E vector3, final E vector4, final double n) {
        this.a_4(vector3);
        this.a_3(vector4, n);
    }

    /**
     * Reads slots 0 to 2; a shorter array throws ArrayIndexOutOfBoundsException before all fields
     * are set.
     */
    public final void a(final double[] array) {
        this.a = array[0];
        this.b = array[1];
        this.c = array[2];
    }

    /**
     * Takes the first three entries; any further entries are ignored.
     */
    public E(final double[] array) {
        this.a = array[0];
        this.b = array[1];
        this.c = array[2];
    }

    public E(final E vector3) {
        this.a = vector3.a;
        this.b = vector3.b;
        this.c = vector3.c;
    }

    public E(final F tuple) {
        this.a = tuple.a;
        this.b = tuple.b;
        this.c = tuple.c;
    }

    public E(final double x, final double y, final double z) {
        this.a = x;
        this.b = y;
        this.c = z;
    }

    // Decodes bytes in a UTF-8 like form: one-, two- and three-byte sequences
    private static String a(final byte[] array) {
        int count = 0;
        final int length = array.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int lead = 0xFF & array[i];
            // Bytes below 0xC0 are copied as single chars, continuation bytes included.
            if (lead < 192) {
                chars[count++] = (char)lead;
            }
            else if (lead < 224) {
                // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(lead & 0x1F) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(array[i] & 0x3F));
            }
            else if (i < length - 2) {
                final char high = (char)((char)(lead & 0x0F) << 12);
                ++i;
                final char middle = (char)(high | (char)(array[i] & 0x3F) << 6);
                ++i;
                chars[count++] = (char)(middle | (char)(array[i] & 0x3F));
            }
        }
        // count can be smaller than the byte length, so only the filled part of chars is used.
        return new String(chars, 0, count);
    }

    // Decrypts one entry of the string table on first use, caching cipher objects per thread
    private static String a(final int n, final long n2) {
        try {
            // The table index mixes n with the low 15 bits of n2 and a fixed constant; n2 then
            // also supplies the DES key.
            final int index = n ^ (int)(n2 & 0x7FFFL) ^ 0x329D;
            if (f[index] == null) {
                Object[] state;
                try {
                    // The cipher objects are keyed by thread, and the cipher is set up again on
                    // every miss, so its state from one entry never carries into the next.
                    final Long threadId = Thread.currentThread().getId();
                    state = (Object[])g.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        g.put(threadId, state);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("javax/vecmath/E", ex);
                }
                // Same big-endian key layout as the static block, here taken from n2.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(n2 << i * 8 >>> 56);
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(spec);
                ((Cipher)state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)state[2]);
                final byte[] bytes = E.e[index].getBytes("ISO-8859-1");
                // Decrypted bytes go through a(byte[]) and are cached, so each index is decrypted
                // at most once while its slot stays set.
                f[index] = a(((Cipher)state[0]).doFinal(bytes));
            }
            return f[index];
        }
        catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Throws the given Throwable unchanged, checked ones included, because T is erased; the
     * RuntimeException return type lets callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Slot 0 caches a static handle of type type$0(); a lookup failure is stored as a LinkageError
     * and thrown again by get() on every call.
     */
    private static MethodHandle handle$0() {
        Linkage$ value = Linkage$.cells.get(0);
        if (value == null) {
            try {
                value = Linkage$.keep(0, MethodHandles.lookup().findStatic(E.class, "", type$0()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage$.keep(0, null, Linkage$.failure(ex));
            }
            catch (LinkageError linkageError2) {
                value = Linkage$.keep(0, null, linkageError2);
            }
        }
        return (MethodHandle)value.get();
    }

    private static MethodType type$0() {
        return MethodType.methodType((Class)Object.class, (Class[])new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Slot 1 holds a call site created once through handle$1 with type (int, long) -> String; each
     * call then invokes the site's current target exactly.
     */
    private static String site$0(final int n, final long n2) {
        Linkage$ value = Linkage$.cells.get(1);
        if (value == null) {
            try {
                value = Linkage$.keep(1, Linkage$.site(handle$1(), MethodHandles.lookup(), "", type$2()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage$.keep(1, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable pass) {
            throw Linkage$.pass(pass);
        }
    }

    /**
     * Slot 2 caches a static handle of type type$1(), the signature of a call-site factory.
     */
    private static MethodHandle handle$1() {
        Linkage$ value = Linkage$.cells.get(2);
        if (value == null) {
            try {
                value = Linkage$.keep(2, MethodHandles.lookup().findStatic(E.class, "", type$1()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage$.keep(2, null, Linkage$.failure(ex));
            }
            catch (LinkageError linkageError2) {
                value = Linkage$.keep(2, null, linkageError2);
            }
        }
        return (MethodHandle)value.get();
    }

    private static MethodType type$1() {
        return MethodType.methodType((Class)CallSite.class, (Class[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType type$2() {
        return MethodType.methodType((Class)String.class, (Class[])new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Same as site$0 but uses slot 3, so the two separators have their own call sites and cached
     * constants.
     */
    private static String site$1(final int n, final long n2) {
        Linkage$ value = Linkage$.cells.get(3);
        if (value == null) {
            try {
                value = Linkage$.keep(3, Linkage$.site(handle$1(), MethodHandles.lookup(), "", type$2()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage$.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable pass) {
            throw Linkage$.pass(pass);
        }
    }

    /**
     * One cached result: either a value or the LinkageError raised while creating it.
     */
    private static final class Linkage$
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<Linkage$> cells;

        Linkage$(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first result stored in a slot; a thread that loses the race
         * gets the winner's entry, so all callers share one handle or site.
         */
        static Linkage$ keep(final int n, final Object o, final LinkageError error) {
            Linkage$.cells.compareAndSet(n, null, new Linkage$(o, error));
            return Linkage$.cells.get(n);
        }

        /**
         * Invokes a factory handle with (lookup, name, type); anything other than a CallSite whose
         * target type equals the requested type is an error, and non-Error failures are wrapped in
         * BootstrapMethodError.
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
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is Lookup; the result passes
         * through identity of the class in array[2], which casts it to that type.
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
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the exception maps to
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default, and the error's cause is set to the
         * original cause or, if there is none, the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow$, used for failures raised by call-site targets.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }

        /**
         * A cached failure is thrown on every call instead of trying the lookup again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static {
            // Four slots: 0 and 2 hold handles, 1 and 3 hold the separator call sites.
            cells = new AtomicReferenceArray(4);
        }
    }
}
