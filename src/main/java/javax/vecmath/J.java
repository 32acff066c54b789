/*
 * Holds four float components a, b, c and d and offers componentwise arithmetic on them: copying,
 * adding, subtracting, scaling, negating, clamping, absolute value, interpolation, and exact or
 * tolerance comparison. Most of these read one or two other J instances or a float array and write
 * the result into this object, while b(J) and b(float[]) write this object's values out instead.
 * toString gets its separator strings through lazily linked call sites, each bootstrapped through
 * a handle looked up in J, whose target decrypts a slot of the string table with DES and then
 * rebinds the site to a constant. The table g is filled once in the static initializer with a key
 * derived from e, final strings are cached in h, and cipher objects are kept per thread in i. The
 * Linkage$ cells record each link or its failure so that later calls see the same outcome.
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

/**
 * The component fields are public and mutable, and the instance methods read and write them
 * directly, so callers may change them between calls.
 */
public abstract class J implements Serializable {
    public float a;
    /**
     * Base value for the string keys, computed once at class initialization and later XORed with
     * constants in the static block and in toString; changing it changes every derived DES key.
     */
    private static final long e = Bootstrap3.create(0xc8ba42be3b27cafbL ^ 0x6e7240816339b110L,
            0x4de22defa8e66286L ^ 0xcf5dd0274354d90aL, MethodHandles.lookup().lookupClass())
            .mix(0x5100db33d43b5b71L ^ 0x51000b0a04dc27caL);
    public float d;
    public float b;
    /**
     * Holds one string per packed chunk after the first decryption layer; a(int, long) decrypts an
     * entry again with a per-call key before use.
     */
    private static final String[] g;
    private static boolean $assertionsOff;
    public float c;
    /**
     * Caches final strings by slot; a null entry means the slot has not been decoded yet.
     */
    private static final String[] h;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so a Cipher,
     * which keeps state between init and doFinal, is reused only within one thread.
     */
    private static final Map i = new HashMap<>((int) ((long) 1649507274 ^ 1649507271));

    static {
        try {
            // DES key for the packed strings, derived from e
            long key = e ^ (0x30e3432e12a73659L ^ 0x30e3046ee3f3ebe6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1387225214 ^ 1387225212);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec reads the first eight bytes of this array, so it must be at least that
            // long.
            byte[] keyBytes = new byte[(int) ((long) -588320240 ^ -588320232)];
            // The (byte) casts keep only the low eight bits of each shifted value, so each key
            // byte is the slice of the long chosen by its shift counts.
            keyBytes[0] = (byte) (int) (key >>> (int) ((long) 232645706 ^ 232645746));
            int index = (int) ((long) 413072334 ^ 413072335);
            while (index < (int) ((long) -311710861 ^ -311710853)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 2069625466 ^ 2069625458)
                        >>> (int) ((long) 1877154242 ^ 1877154298));
                index++;
                if ($assertionsOff) {
                    throw null;
                }
            }
            // The cipher is initialized once before the loop; each doFinal returns it to that
            // initialized state, so one init serves every chunk.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1732252692 ^ 1732252700)]));
            String[] decoded = new String[(int) ((long) -1884507050 ^ -1884507052)];
            int count = 0;
            String packed = "";
            int packedLength = ""
                    .length();
            int chunkLength = (int) ((long) 647593365 ^ 647593349);
            int offset = (int) ((long) -260037026 ^ 260037025);
            // each chunk is prefixed by the length of the next one
            while (true) {
                // The offset is advanced before each substring, so after a chunk the next length
                // is read as a single char at the new offset, which the following pass then steps
                // over.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                if ($assertionsOff) {
                    throw null;
                }
                // Chunk chars go back to bytes with ISO-8859-1, which maps each char below 256 to
                // one byte; they are then decrypted and decoded by a(byte[]), and intern() makes
                // equal results share one instance.
                String value = a(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ($assertionsOff) {
                    throw null;
                }
                decoded[count++] = value;
                // The loop ends once the offset reaches or passes the packed length, so a length
                // char is read only when another chunk follows.
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(offset);
                if ($assertionsOff) {
                    throw null;
                }
            }
            g = decoded;
            // h starts all null; a(int, long) fills entries on demand.
            h = new String[(int) ((long) -799154497 ^ -799154499)];
            if ($assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Errors pass through unchanged; any other failure, checked ones included, surfaces as
            // ExceptionInInitializerError when J is first initialized.
            throw rethrow$(thrown);
        }
    }

    /**
     * Sets this to t1 minus t2 component by component; each component is read and written in one
     * statement, so this may also be passed as t1 or t2.
     */
    public final void b(J t1, J t2) {
        a = t1.a - t2.a;
        b = t1.b - t2.b;
        c = t1.c - t2.c;
        d = t1.d - t2.d;
    }

    /**
     * Copies tuple and then clamps each component into [min, max] via a(float, float); e.g. (-2,
     * 0.5, 3, 1) with min 0 and max 1 becomes (0, 0.5, 1, 1).
     */
    public final void a(float min, float max, J tuple) {
        a_4(tuple);
        a(min, max);
    }

    /**
     * Copies tuple, then raises any component below min to min.
     */
    public final void c(float min, J tuple) {
        a_4(tuple);
        b(min);
    }

    public J(I tuple) {
        a(tuple);
    }

    /**
     * Sets this to the negation of tuple.
     */
    public final void e(J tuple) {
        a = -tuple.a;
        b = -tuple.b;
        c = -tuple.c;
        d = -tuple.d;
    }

    // Decrypts string g[id ^ ...] once per slot and caches it in h; cipher objects are kept per thread.
    private static String a(int id, long seed) {
        try {
            // The slot is id XORed with the masked low bits of seed and a constant; it must index
            // within g and h, or the resulting ArrayIndexOutOfBoundsException is rethrown.
            int slot = id ^ (int) (seed & (0x787b35cd4ce2a41eL ^ 0x787b35cd4ce2dbe1L)) ^ (int) ((long) 183712081 ^ 183702754);
            if (h[slot] == null) {
                Object[] cached;
                found: {
                    try {
                        // Each thread builds its cipher objects once under its boxed id and then
                        // finds them here on later calls.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) J.i.get(threadId);
                        if (cached != null) {
                            break found;
                        }
                        cached = new Object[(int) ((long) 1649603785 ^ 1649603786)];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[(int) ((long) 781898765
                                ^ 781898757)]);
                        J.i.put(threadId, cached);
                    } catch (Exception error) {
                        // A failure creating the cipher objects is wrapped with the class path as
                        // the message.
                        throw new RuntimeException("javax/vecmath/J", error);
                    }
                    if ($assertionsOff) {
                        throw null;
                    }
                }
                // The per-string DES key is cut from seed the same way the static block cuts its
                // key from e.
                byte[] keyBytes = new byte[(int) ((long) 372634276 ^ 372634284)];
                keyBytes[0] = (byte) (int) (seed
                        >>> (int) ((long) -1125602971 ^ -1125602979));
                int index = (int) ((long) 1068792771 ^ 1068792770);
                while (index < (int) ((long) -421415315 ^ -421415323)) {
                    keyBytes[index] = (byte) (int) (seed << index * (int) ((long) -918413531 ^ -918413523)
                            >>> (int) ((long) 932854837 ^ 932854797));
                    index++;
                    if ($assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // The per-thread Cipher is initialized again for every slot decoded, since each
                // slot may have its own key.
                SecretKey key = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0])
                        .init((int) ((long) 2048481073 ^ 2048481075), key,
                        (IvParameterSpec) cached[2]);
                // The stored string goes back to bytes with ISO-8859-1, is decrypted and decoded
                // by a(byte[]), and stays in h so later calls for this slot skip all cipher work.
                byte[] bytes = g[slot].getBytes("ISO-8859-1");
                h[slot] = a(((Cipher) cached[0]).doFinal(bytes));
            }
            return h[slot];
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * True when every component differs from tuple's by at most epsilon; the negated <= tests make
     * a NaN difference fail. E.g. (1, 2, 3, 4) against (1.05, 2, 3, 4) gives true with epsilon 0.1
     * and false with 0.01.
     */
    public boolean a(J tuple, float epsilon) {
        if (!(Math.abs(tuple.a - a) <= epsilon)) {
            return false;
        }
        if (!(Math.abs(tuple.b - b) <= epsilon)) {
            return false;
        }
        if ($assertionsOff) {
            throw null;
        }
        if (!(Math.abs(tuple.c - c) <= epsilon)) {
            return false;
        }
        if ($assertionsOff) {
            throw null;
        }
        if (!(Math.abs(tuple.d - d) <= epsilon)) {
            return false;
        }
        if ($assertionsOff) {
            throw null;
        }
        if ($assertionsOff) {
            throw null;
        }
        return true;
    }

    // Target of the string call sites: decodes once, then binds the site to the constant.
    private static Object a(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args[0] and args[1] arrive boxed because the bootstrap collected the site's int and long
        // into an Object array.
        String value = a(((Integer) args[0]).intValue(),
                ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // After this relink the site drops its int and long arguments and returns the constant, so
        // a(int, long) runs once per site rather than once per call; this first call still returns
        // value directly.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Starts with all four components at zero.
     */
    public J() {
        a = 0.0F;
        b = 0.0F;
        c = 0.0F;
        d = 0.0F;
    }

    public final void e() {
        // F.r() is called on every invocation, and only whether it returns null chooses between
        // the two behaviours.
        String[] state = F.r();
        if (state != null) {
            // with a state from F only d is negated, and only when a is negative
            if (!(a < 0.0)) {
                return;
            }
            d = -d;
            return;
        }
        // Otherwise each negative component is negated, giving absolute values; -0.0 is not below
        // 0.0 and stays -0.0, and NaN stays NaN. E.g. (-1, 2, -3, 0) becomes (1, 2, 3, 0).
        if (a < 0.0) {
            if ($assertionsOff) {
                throw null;
            }
            a = -a;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (b < 0.0) {
            if ($assertionsOff) {
                throw null;
            }
            b = -b;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (c < 0.0) {
            if ($assertionsOff) {
                throw null;
            }
            c = -c;
            if ($assertionsOff) {
                throw null;
            }
        }
        if ($assertionsOff) {
            throw null;
        }
        if (d < 0.0) {
            d = -d;
        }
    }

    public final void a(I tuple) {
        a = (float) tuple.a;
        b = (float) tuple.b;
        c = (float) tuple.c;
        d = (float) tuple.d;
    }

    /**
     * The parameters shadow the fields, so each assignment goes through this.
     */
    public final void a(float a, float b, float c, float d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * Copies this instance's components into tuple, the reverse direction of a_4(J).
     */
    public final void b(J tuple) {
        tuple.a = a;
        tuple.b = b;
        tuple.c = c;
        tuple.d = d;
    }

    /**
     * values must hold at least four elements; only indices 0 to 3 are read.
     */
    public J(float[] values) {
        a(values);
    }

    /**
     * Computes scale times this plus tuple per component; e.g. scale 2, a = 3 and tuple.a = 1 give
     * a = 7.
     */
    public final void b(float scale, J tuple) {
        a = scale * a + tuple.a;
        b = scale * b + tuple.b;
        c = scale * c + tuple.c;
        d = scale * d + tuple.d;
    }

    /**
     * Copies t1 and then moves toward t2 by alpha through a_3, so alpha 0 yields t1 and alpha 1
     * yields t2.
     */
    public final void a(J t1, J t2, float alpha) {
        a_4(t1);
        a_3(t2, alpha);
    }

    /**
     * Linear interpolation: each component becomes (1 - alpha) times itself plus alpha times
     * tuple's; with a = 0, tuple.a = 4 and alpha 0.25, a becomes 0.75 * 0 + 0.25 * 4 = 1. alpha is
     * not bounded, so values outside 0 to 1 extrapolate.
     */
    public final void a_3(J tuple, float alpha) {
        float rest = 1.0F - alpha;
        a = rest * a + alpha * tuple.a;
        b = rest * b + alpha * tuple.b;
        c = rest * c + alpha * tuple.c;
        d = rest * d + alpha * tuple.d;
    }

    public final void c(J tuple) {
        a += tuple.a;
        b += tuple.b;
        c += tuple.c;
        d += tuple.d;
    }

    /**
     * Copies tuple and then applies e(), so the F.r() check there also governs this result.
     */
    public final void f(J tuple) {
        a_4(tuple);
        e();
    }

    /**
     * Raises to min first and then lowers to max, so if min exceeds max every component ends at
     * max; e.g. min 2 and max 1 turn 0 into 2 and then 1.
     */
    public final void a(float min, float max) {
        b(min);
        c(max);
    }

    /**
     * Exact comparison with !=: null gives false, any NaN component makes it false, and 0.0 counts
     * as equal to -0.0.
     */
    public boolean a(J tuple) {
        if (tuple == null || a != tuple.a) {
            return false;
        }
        if ($assertionsOff) {
            throw null;
        }
        if (b != tuple.b) {
            return false;
        }
        if ($assertionsOff) {
            throw null;
        }
        if (c != tuple.c) {
            return false;
        }
        if ($assertionsOff) {
            throw null;
        }
        if (d != tuple.d) {
            return false;
        }
        if ($assertionsOff) {
            throw null;
        }
        if ($assertionsOff) {
            throw null;
        }
        return true;
    }

    /**
     * Sets this to tuple times scale; tuple changes only when it is this instance.
     */
    public final void a(float scale, J tuple) {
        a = scale * tuple.a;
        b = scale * tuple.b;
        c = scale * tuple.c;
        d = scale * tuple.d;
    }

    @Override
    public String toString() {
        // Each site gets its own seed from e combined with constants, passed with an int id
        // through site$0 to site$2.
        long key = e ^ (0x1f8a316d1f979aeaL ^ 0x1f8a5cd5969edf2dL);
        // Prints a, b, c and d in parentheses, joined by the three strings from the sites; after
        // each site's first call its string returns without decryption.
        return "(" + a + site$0((int) ((long) 811908374 ^ 811925027), 0x681cf511bdcbeb5bL ^ 0x4471c45544af7093L ^ key) + b
                + site$1((int) ((long) 547364396 ^ 547373382), 0x6e77e85ac7c6c0f0L ^ 0x7c78dfa7ed6cc766L ^ key) + c
                + site$2((int) ((long) -1028226116 ^ -1028203306), 0x293a810fdd8eb95dL ^ 0x3b35b6f2f724becbL ^ key) + d
                + ")";
    }

    public final void d(J tuple) {
        a -= tuple.a;
        b -= tuple.b;
        c -= tuple.c;
        d -= tuple.d;
    }

    public J(float a, float b, float c, float d) {
        a(a, b, c, d);
    }

    /**
     * Copies tuple, then lowers any component above max to max.
     */
    public final void d(float max, J tuple) {
        a_4(tuple);
        c(max);
    }

    /**
     * The parameter a shadows the field: this.a is the field, the plain a in the later tests is
     * the limit, and b, c and d are fields. NaN components compare false and stay NaN.
     */
    public final void c(float a) {
        if (this.a > a) {
            this.a = a;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (b > a) {
            b = a;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (c > a) {
            c = a;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (d > a) {
            d = a;
            if ($assertionsOff) {
                throw null;
            }
        }
    }

    public J(J tuple) {
        a_4(tuple);
    }

    /**
     * Multiplies every component by scale in place.
     */
    public final void a(float scale) {
        a *= scale;
        b *= scale;
        c *= scale;
        d *= scale;
    }

    // Decodes modified UTF-8 style bytes into a string.
    private static String a(byte[] bytes) {
        int count = 0;
        int length;
        // chars is sized to the byte count; each char consumes at least one byte, so count never
        // exceeds it, and the String uses only the first count chars.
        char[] chars = new char[length = bytes.length];
        int pos = 0;
        while (pos < length) {
            int unit;
            // Masking into an int turns a negative byte into a positive unit, whose size then
            // picks the one-, two- or three-byte form by two limits.
            if ((unit = (int) ((long) 1330955190 ^ 1330955081) & bytes[pos]) < (int) ((long) 2144407305 ^ 2144407497)) {
                chars[count++] = (char) unit;
                if ($assertionsOff) {
                    throw null;
                }
            } else if (unit < (int) ((long) -148351451 ^ -148351291)) {
                // Two-byte form: the lead byte's low bits are shifted up and the next byte's
                // masked bits fill the rest of the char.
                char high = (char) ((char) (unit & (int) ((long) 1863974179 ^ 1863974204))
                        << (int) ((long) -1567136151 ^ -1567136145));
                pos++;
                char combined = (char) (high | (char) (bytes[pos] & (int) ((long) 1891920365 ^ 1891920338)));
                chars[count++] = combined;
                if ($assertionsOff) {
                    throw null;
                }
            } else if (pos < length - (int) ((long) 1531266254 ^ 1531266252)) {
                char high = (char) ((char) (unit & (int) ((long) 1675162199 ^ 1675162200))
                        << (int) ((long) 807308689 ^ 807308701));
                pos++;
                char middle = (char) (high | (char) (bytes[pos] & (int) ((long) 1852115003 ^ 1852114948))
                        << (int) ((long) 1407804313 ^ 1407804319));
                pos++;
                char combined = (char) (middle | (char) (bytes[pos] & (int) ((long) -1842452274 ^ -1842452239)));
                chars[count++] = combined;
            }
            // Each branch ends here, stepping past the last byte it consumed.
            pos++;
            if ($assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    // Bootstrap for the string call sites.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A MutableCallSite lets the target later replace itself with a constant.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's own arguments into one Object array, and
            // insertArguments puts lookup, site and name before it, giving the four-parameter
            // shape of type$2.
            MethodHandle handle = handle$1().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[3];
            bound[0] = lookup;
            bound[1] = site;
            bound[2] = name;
            // explicitCastArguments adapts the Object return to the site's declared type, such as
            // String for type$1.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    0, bound), type));
        } catch (Exception error) {
            throw new RuntimeException(new StringBuilder().append("javax/vecmath/J").append(" : ").append(name)
                    .append(" : ").append(type.toString()).toString(), error);
        }
        if ($assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Writes the components into values, which must have at least four elements.
     */
    public final void b(float[] values) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
    }

    @Override
    public int hashCode() {
        // XOR of the four bit patterns, so order does not matter: (1, 1, 0, 0) and (0, 1, 0, 1)
        // both hash to 0, since the bits of 1.0 cancel and 0.0 has no bits set.
        return Float.floatToIntBits(a) ^ Float.floatToIntBits(b) ^ Float.floatToIntBits(c) ^ Float.floatToIntBits(d);
    }

    /**
     * Copies tuple into this; the copy-then-operate methods start here.
     */
    public final void a_4(J tuple) {
        a = tuple.a;
        b = tuple.b;
        c = tuple.c;
        d = tuple.d;
    }

    /**
     * Mirror of c(float): raises each component below the limit to it, with the same shadowing of
     * field a.
     */
    public final void b(float a) {
        if (this.a < a) {
            this.a = a;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (b < a) {
            b = a;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (c < a) {
            c = a;
            if ($assertionsOff) {
                throw null;
            }
        }
        if (d < a) {
            d = a;
            if ($assertionsOff) {
                throw null;
            }
        }
    }

    /**
     * Sets this to scale times t1 plus t2; e.g. scale 3, t1.a 2 and t2.a 1 give 7.
     */
    public final void a(float scale, J t1, J t2) {
        a = scale * t1.a + t2.a;
        b = scale * t1.b + t2.b;
        c = scale * t1.c + t2.c;
        d = scale * t1.d + t2.d;
    }

    /**
     * A shorter array throws ArrayIndexOutOfBoundsException after the earlier components are
     * already set.
     */
    public final void a(float[] values) {
        a = values[0];
        b = values[1];
        c = values[2];
        d = values[3];
    }

    public final void a(J t1, J t2) {
        a = t1.a + t2.a;
        b = t1.b + t2.b;
        c = t1.c + t2.c;
        d = t1.d + t2.d;
    }

    /**
     * Negates all four components in place; unlike e(), it does not consult F.r().
     */
    public final void d() {
        a = -a;
        b = -b;
        c = -c;
        d = -d;
    }

    /**
     * The unchecked cast to T erases, so any Throwable, checked or not, leaves unwrapped while
     * callers can write throw rethrow$(...) to end the flow.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Fetches the call site from cell 0, linking it on first use with handle$0 as bootstrap and
     * type$1 as site type; a LinkageError there is stored so each later call rethrows it.
     */
    private static String site$0(int p0, long p1) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exact static types; the int and long parameters and the String
            // cast give (int, long)String, the type Linkage$.site checked against type$1.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Looks up a static method of J by type type$0 once and keeps the handle, or its failure
     * turned into a LinkageError by Linkage$.failure, in cell 1.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(J.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the shape of a call-site bootstrap.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long)String, the shape of each string call site.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as site$0 but in cell 2, so each site links separately and holds its own constant.
     */
    private static String site$1(int p0, long p1) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$2(int p0, long p1) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Handle for the relinking target, found by type type$2 and kept in cell 4 like handle$0.
     */
    private static MethodHandle handle$1() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4, MethodHandles.lookup().findStatic(J.class, "", type$2()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, site and name bound by the bootstrap, then the collected call arguments.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * One linked value or LinkageError per cell; cells 0, 2 and 3 hold call sites, 1 and 4 method
     * handles.
     */
    private static final class Linkage$ {
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into a null cell, so in a race the first entry wins and every
         * caller returns that same entry.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on each call, so a failed link fails the same way every
         * time rather than retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The result must be a CallSite whose target type equals arguments[2], the requested type;
         * otherwise ClassCastException or WrongMethodTypeException is raised and wrapped.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, invokes it, and
         * passes the result through an identity handle of the Class in arguments[2], casting it to
         * that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception kind picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, else
         * IncompatibleClassChangeError, with the cause set to the original cause or the exception
         * itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erasure-based rethrow as rethrow$, used after invokeExact, which is declared to
         * throw Throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
