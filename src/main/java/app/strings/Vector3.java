/*
 * Holds an immutable 3D vector of doubles with arithmetic, rotation about the X and Y axes,
 * normalization, distances and clipping of a segment against an axis-aligned plane, and every
 * operation returns a new instance. The constructor turns negative zero into positive zero. The
 * text that toString puts between the coordinates is stored as ciphertext. The static initializer
 * unpacks a DES-encrypted table into encryptedStrings, and decryptString decrypts single entries
 * of it a second time. The two string call sites are linked lazily through CallLinkage to
 * bootstrap; the first call through a site runs bootstrapConstant, and later calls get that result
 * as a constant.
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
 * All three coordinates are final, so an instance never changes after construction and can be
 * shared freely.
 */
public class Vector3 {
    private static boolean assertionsOff;
    public final double x;
    /**
     * Cache filled by decryptString, one slot per table entry, where null means the entry has not
     * been decrypted yet.
     */
    private static final String[] decryptedStrings;
    public final double y;
    /**
     * Long obtained from Bootstrap3 for this class; each method XORs it with its own constant to
     * get a local salt, which the static initializer and toString use as key material.
     */
    private static final long stringKey = Bootstrap3.create(0xeb55fe682e206ea1L ^ 0x1b30e45be39aee4cL, 0xa963823a312f00c7L ^ 0xa3d9d7764cdb470bL, MethodHandles.lookup().lookupClass()).deriveKey(0xb2209af50731d747L ^ 0xb22025a219e32ff0L);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV spec, so each thread uses
     * its own Cipher, which keeps state between init and doFinal.
     */
    private static final Map cipherCache = new HashMap((int) ((long) 544766110 ^ 544766099));
    public final double z;
    /**
     * Filled by the static initializer; each entry still goes through the second, per-entry
     * decryption in decryptString before it is returned.
     */
    private static final String[] encryptedStrings;

    // Decrypts the packed string table with a DES key derived from stringKey.
    static {
        try {
            // The salt supplies the DES key bytes for the outer layer that wraps the whole table.
            long salt = stringKey ^ (0x203e361e190f8f9bL ^ 0x203e262c30269eb0L);
            Cipher cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            {
                int mode = (int) ((long) 561679023 ^ 561679021);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                byte[] keyBytes = new byte[(int) ((long) 1320272945 ^ 1320272953)];
                // The key bytes are cut out of salt with shifts, one byte per loop pass, so the
                // same salt always yields the same DES key.
                keyBytes[(int) ((long) 438566129 ^ 438566129)] = (byte) (salt >>> (int) ((long) -1989753730 ^ -1989753786));
                int k = (int) ((long) 1483989041 ^ 1483989040);
                while (k < (int) ((long) -1636021457 ^ -1636021465)) {
                    keyBytes[k] = (byte) (salt << k * (int) ((long) 1782111184 ^ 1782111192) >>> (int) ((long) -1136457941 ^ -1136457965));
                    k++;
                    if (assertionsOff) throw null;
                }
                // The cipher is initialized once and reused for every chunk; doFinal returns a
                // Cipher to its initialized state, so each chunk decrypts independently with the
                // same key and IV.
                cipherRef.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -1580958585 ^ -1580958577)]));
            }
            String[] strings = new String[(int) ((long) -1650449132 ^ -1650449130)];
            int index = (int) ((long) 742857884 ^ 742857884);
            // The packed text is a run of chunks: the first chunk's length comes from len, and
            // each later chunk is preceded by one char that holds its length.
            String packed = "";
            int packedLength = packed.length();
            int len = (int) ((long) 395760306 ^ 395760290);
            int pos = (int) ((long) 596033628 ^ -596033629);
            while (true) {
                // After pos += len, pos points at the length char, so this increment steps past it
                // to the first char of the chunk.
                pos++;
                String chunk = packed.substring(pos, pos + len);
                int skip = (int) ((long) -330444217 ^ 330444216);
                if (assertionsOff) throw null;
                {
                    // ISO-8859-1 maps each char in 0..255 to exactly one byte, which turns the
                    // chunk back into raw ciphertext; the plaintext is decoded by bytesToString
                    // and interned.
                    String decoded = bytesToString(cipherRef.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    if (assertionsOff) throw null;
                    strings[index++] = decoded;
                }
                // The loop stops once the next position reaches the end of the packed text, so the
                // number of entries equals the number of chunks.
                if ((pos += len) >= packedLength) break;
                len = packed.charAt(pos);
                if (assertionsOff) throw null;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[(int) ((long) 508039813 ^ 508039815)];
            if (assertionsOff) throw null;
        } catch (Throwable undeclared) {
            // rethrow passes the original throwable on unchanged; because this happens in a static
            // initializer, the JVM wraps any non-Error in ExceptionInInitializerError, and the
            // class then fails to initialize.
            throw rethrow(undeclared);
        }
    }

    // Decrypts one table entry on first use; cipher objects are cached per thread.
    private static String decryptString(int key, long seedValue) {
        try {
            // The slot index is recovered from both arguments together, so an int only selects a
            // given entry when it comes paired with the matching seed.
            int slot = key ^ (int) (seedValue & (0xffb8cea715043840L ^ 0xffb8cea7150447bfL)) ^ (int) ((long) -1485341749 ^ -1485356332);
            // Only the first request for a slot decrypts it; after that the cached string is
            // returned directly.
            if (decryptedStrings[slot] == null) {
                Object[] ciphers;
                cache: {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) cipherCache.get(threadId);
                        if (ciphers != null) {
                            break cache;
                        }
                        // Per-thread holder: the Cipher is at index zero, followed by the key
                        // factory and the IV spec, in the order in which they are read back below.
                        ciphers = new Object[(int) ((long) 1776960131 ^ 1776960128)];
                        ciphers[(int) ((long) 885879454 ^ 885879454)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) ((long) -1065839225 ^ -1065839226)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) ((long) 204077042 ^ 204077040)] = new IvParameterSpec(new byte[(int) ((long) 890594981 ^ 890594989)]);
                        cipherCache.put(threadId, ciphers);
                    } catch (Exception ex) {
                        // A missing DES provider or cipher mode surfaces as a RuntimeException
                        // that carries the original cause.
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsOff) throw null;
                }
                {
                    // The per-entry key is cut from seedValue with the same shifting scheme the
                    // static initializer applies to salt, so seedValue acts as that entry's key.
                    byte[] keyBytes = new byte[(int) ((long) 959114897 ^ 959114905)];
                    keyBytes[(int) ((long) -1596085377 ^ -1596085377)] = (byte) (seedValue >>> (int) ((long) 174911772 ^ 174911780));
                    int j = (int) ((long) -190114163 ^ -190114164);
                    while (j < (int) ((long) 694627896 ^ 694627888)) {
                        keyBytes[j] = (byte) (seedValue << j * (int) ((long) -1215945788 ^ -1215945780) >>> (int) ((long) -1100996096 ^ -1100996040));
                        j++;
                        if (assertionsOff) throw null;
                    }
                    DESKeySpec spec = new DESKeySpec(keyBytes);
                    SecretKey key2 = ((SecretKeyFactory) ciphers[(int) ((long) 764645536 ^ 764645537)]).generateSecret(spec);
                    ((Cipher) ciphers[(int) ((long) -1208429490 ^ -1208429490)]).init((int) ((long) 1450535011 ^ 1450535009), key2, (IvParameterSpec) ciphers[(int) ((long) -258480040 ^ -258480038)]);
                    // The stored entry is turned back into raw bytes through ISO-8859-1, one byte
                    // per char, before it is decrypted.
                    byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                    decryptedStrings[slot] = bytesToString(((Cipher) ciphers[(int) ((long) -435746065 ^ -435746065)]).doFinal(bytes));
                }
            }
            return decryptedStrings[slot];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public Vector3 subtract(Vector3 cn) {
        return new Vector3(cn.x - this.x, cn.y - this.y, cn.z - this.z);
    }

    public Vector3 rotateX(float angle) {
        float cos = MathHelper.fastCos(angle);
        float sin = MathHelper.fastSin(angle);
        double keptX = this.x;
        double ny = this.y * cos + this.z * sin;
        double nz = this.z * cos - this.y * sin;
        return new Vector3(keptX, ny, nz);
    }

    public Vector3 cross(Vector3 cn) {
        return new Vector3(this.y * cn.z - this.z * cn.y, this.z * cn.x - this.x * cn.z, this.x * cn.y - this.y * cn.x);
    }

    // Point on the segment towards cn where x equals bound, or null if there is none.
    public Vector3 clipAtX(Vector3 cn, double bound) {
        long salt = stringKey ^ (0xbae9aa12db93ea03L ^ 0xbae999b34e8e12d8L);
        double dx = cn.x - this.x;
        double dy = cn.y - this.y;
        double dz = cn.z - this.z;
        try {
            // If dx is almost zero (its square below about 1e-7), the segment runs almost parallel
            // to the plane, so null is returned instead of dividing by a tiny number.
            if (dx * dx < 1.0000000116860974E-7) {
                return null;
            }
        } catch (PayloadException failure) {
            throw wrapException(failure);
        }
        // t is the fraction of the way from this to cn at which x reaches bound; for example, this
        // (0,0,0), cn (10,4,2) and bound 5 give t = 0.5.
        double t = (bound - this.x) / dx;
        try {
            Vector3 result;
            try {
                // A t outside [0,1] means the plane is crossed beyond either end of the segment;
                // NaN fails both comparisons and also yields null.
                if (!(t >= 0.0) || !(t <= 1.0)) {
                    result = null;
                    return result;
                }
            } catch (PayloadException failure) {
                throw wrapException(failure);
            }
            if (assertionsOff) throw null;
            {
                // Continuing the example, t = 0.5 gives the point (5,2,1).
                result = new Vector3(this.x + dx * t, this.y + dy * t, this.z + dz * t);
                if (assertionsOff) throw null;
                return result;
            }
        } catch (PayloadException failure) {
            throw wrapException(failure);
        }
    }

    public Vector3 normalize() {
        long salt = stringKey ^ (0x36101b461b06cd28L ^ 0x3610426725e97ce8L);
        // For example, (3,4,0) has length 5 and normalizes to (0.6,0.8,0).
        double len = MathHelper.sqrtDouble(this.x * this.x + this.y * this.y + this.z * this.z);
        Vector3 result;
        try {
            // Vectors shorter than 1e-4 return the zero vector rather than being blown up by
            // division by a near-zero length.
            if (len < 1.0E-4) {
                result = new Vector3(0.0, 0.0, 0.0);
                if (assertionsOff) throw null;
                return result;
            }
        } catch (PayloadException failure) {
            throw wrapException(failure);
        }
        result = new Vector3(this.x / len, this.y / len, this.z / len);
        return result;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String bytesToString(byte[] bs) {
        int out = (int) ((long) -735997219 ^ -735997219);
        int length;
        char[] cs = new char[length = bs.length];
        {
            int i = (int) ((long) 701239385 ^ 701239385);
            while (i < length) {
                int b;
                // Masking with the byte makes it unsigned; values below the first limit are
                // single-byte chars and are copied through as they are.
                if ((b = (int) ((long) -1886144262 ^ -1886144507) & bs[i]) < (int) ((long) 619481066 ^ 619480874)) {
                    cs[out++] = (char) b;
                    if (assertionsOff) throw null;
                } else if (b < (int) ((long) 267484393 ^ 267484169)) {
                    char c = (char) ((char) (b & (int) ((long) 991239980 ^ 991239987)) << (int) ((long) 762888376 ^ 762888382));
                    i++;
                    char c1 = (char) (c | (char) (bs[i] & (int) ((long) 129010758 ^ 129010809)));
                    cs[out++] = c1;
                    if (assertionsOff) throw null;
                } else if (i < length - (int) ((long) 1198387105 ^ 1198387107)) {
                    char c = (char) ((char) (b & (int) ((long) 750454820 ^ 750454827)) << (int) ((long) -893337533 ^ -893337521));
                    i++;
                    char c1 = (char) (c | (char) (bs[i] & (int) ((long) 426435860 ^ 426435883)) << (int) ((long) 882867332 ^ 882867330));
                    i++;
                    char c2 = (char) (c1 | (char) (bs[i] & (int) ((long) -2087295085 ^ -2087295060)));
                    cs[out++] = c2;
                }
                i++;
                if (assertionsOff) throw null;
            }
            return new String(cs, (int) ((long) -1749489695 ^ -1749489695), out);
        }
    }

    /**
     * Returns its argument unchanged, so every throw wrapException(x) rethrows the same
     * PayloadException.
     */
    private static PayloadException wrapException(PayloadException failure) {
        return failure;
    }

    /**
     * Goes through subtractComponents and offset with the components negated, so the result is
     * this minus cn.
     */
    public Vector3 minus(Vector3 cn) {
        return this.subtractComponents(cn.x, cn.y, cn.z);
    }

    // Point on the segment towards cn where y equals bound, or null if there is none.
    public Vector3 clipAtY(Vector3 cn, double bound) {
        long salt = stringKey ^ (0x114edca364a53047L ^ 0x114e986372555831L);
        int primaryFlag = Flags.primary();
        double dx = cn.x - this.x;
        int flag = primaryFlag;
        double dy = cn.y - this.y;
        double dz = cn.z - this.z;
        {
            double num;
            double den;
            divide: {
                PayloadException failure;
                check: {
                    try {
                        // Same parallel test as clipAtX, applied to dy: a squared step below about
                        // 1e-7 returns null.
                        num = dy * dy;
                        den = 1.0000000116860974E-7;
                        if (flag != 0) {
                            break divide;
                        }
                        if (!(num < den)) {
                            break check;
                        }
                    } catch (PayloadException caught) {
                        try {
                            throw wrapException(caught);
                        } catch (PayloadException rethrown) {
                            failure = rethrown;
                            throw wrapException(failure);
                        }
                    }
                    try {
                        if (assertionsOff) throw null;
                        return null;
                    } catch (PayloadException caught) {
                        failure = caught;
                    }
                    throw wrapException(failure);
                }
                // Numerator and denominator of t, the fraction of the segment at which y reaches
                // bound.
                num = bound - this.y;
                den = dy;
            }
            double t = num / den;
            Vector3 result;
            nullResult: {
                int sign;
                test: {
                    PayloadException failure;
                    try {
                        // sign holds the three-way comparison of t with 0; a negative t leaves the
                        // nullResult block and returns null, and NaN also lands there because both
                        // tests fail.
                        sign = t > 0.0 ? 1 : t == 0.0 ? 0 : -1;
                        if (flag != 0) {
                            break test;
                        }
                        if (sign < 0) {
                            break nullResult;
                        }
                    } catch (PayloadException caught) {
                        try {
                            throw wrapException(caught);
                        } catch (PayloadException rethrown) {
                            failure = rethrown;
                            throw wrapException(failure);
                        }
                    }
                    try {
                        if (assertionsOff) throw null;
                    } catch (PayloadException caught) {
                        failure = caught;
                        throw wrapException(failure);
                    }
                    // sign is reused for the comparison with 1, so sign <= 0 below means t <= 1.
                    sign = t < 1.0 ? -1 : t == 1.0 ? 0 : 1;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                try {
                    if (sign <= 0) {
                        // For example, this (0,0,0), cn (2,8,4) and bound 2 give t = 0.25 and the
                        // point (0.5,2,1).
                        result = new Vector3(this.x + dx * t, this.y + dy * t, this.z + dz * t);
                        if (assertionsOff) throw null;
                        return result;
                    }
                } catch (PayloadException failure) {
                    throw wrapException(failure);
                }
            }
            result = null;
            return result;
        }
    }

    /**
     * The float factor is widened to double before each multiplication.
     */
    public Vector3 scale(float factor) {
        return new Vector3(this.x * factor, this.y * factor, this.z * factor);
    }

    @Override
    public String toString() {
        long salt = stringKey ^ (0x1b0f68cfe0780c2dL ^ 0x1b0f0df40a3797b5L);
        // The two separators come from separate string call sites, each given its own index and a
        // key mixed with salt; the first call decrypts, and later calls get the cached constant.
        return "(" + this.x + stringSite0((int) ((long) 1549359440 ^ 1549338889), 0x84c8dc44617ae4b5L ^ 0x868e80fb09a15a14L ^ salt) + this.y + stringSite1((int) ((long) -569911882 ^ -569908241), 0xc618e703b239a38eL ^ 0xe5bc7c93d383fb2eL ^ salt) + this.z + ")";
    }

    /**
     * Returns this minus the given components by passing the negated values to offset.
     */
    public Vector3 subtractComponents(double dx, double dy, double dz) {
        return this.offset(-dx, -dy, -dz);
    }

    // Point on the segment towards cn where z equals bound, or null if there is none.
    public Vector3 clipAtZ(Vector3 cn, double bound) {
        long salt = stringKey ^ (0xeb5e9de7d34769L ^ 0xeb46535b6bd81cL);
        double dx = cn.x - this.x;
        double dy = cn.y - this.y;
        double dz = cn.z - this.z;
        {
            double num;
            double den;
            divide: {
                PayloadException failure;
                check: {
                    try {
                        // Parallel test on dz: if its square is below about 1e-7, null is returned
                        // before any division.
                        num = dz * dz;
                        den = 1.0000000116860974E-7;
                        if (!(num < den)) {
                            break check;
                        }
                    } catch (PayloadException caught) {
                        try {
                            throw wrapException(caught);
                        } catch (PayloadException rethrown) {
                            failure = rethrown;
                            throw wrapException(failure);
                        }
                    }
                    try {
                        if (assertionsOff) throw null;
                        return null;
                    } catch (PayloadException caught) {
                        failure = caught;
                    }
                    throw wrapException(failure);
                }
                // t is (bound - z) / dz; for example, this (0,0,0), cn (4,2,10) and bound 5 give t
                // = 0.5 and the point (2,1,5).
                num = bound - this.z;
                den = dz;
            }
            double t = num / den;
            Vector3 result;
            nullResult: {
                int sign;
                test: {
                    PayloadException failure;
                    try {
                        // A negative t, including NaN, leaves nullResult; the second comparison
                        // keeps only t <= 1, so both ends of the segment count as hits.
                        sign = t > 0.0 ? 1 : t == 0.0 ? 0 : -1;
                        if (sign < 0) {
                            break nullResult;
                        }
                    } catch (PayloadException caught) {
                        try {
                            throw wrapException(caught);
                        } catch (PayloadException rethrown) {
                            failure = rethrown;
                            throw wrapException(failure);
                        }
                    }
                    try {
                        if (assertionsOff) throw null;
                    } catch (PayloadException caught) {
                        failure = caught;
                        throw wrapException(failure);
                    }
                    sign = t < 1.0 ? -1 : t == 1.0 ? 0 : 1;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                try {
                    if (sign <= 0) {
                        result = new Vector3(this.x + dx * t, this.y + dy * t, this.z + dz * t);
                        if (assertionsOff) throw null;
                        return result;
                    }
                } catch (PayloadException failure) {
                    throw wrapException(failure);
                }
            }
            result = null;
            return result;
        }
    }

    public Vector3 add(Vector3 cn) {
        return this.offset(cn.x, cn.y, cn.z);
    }

    /**
     * Copies the position's coordinates through the main constructor, so the zero handling there
     * applies here as well.
     */
    public Vector3(BlockPos bw) {
        this(bw.getX(), bw.getY(), bw.getZ());
    }

    public double dot(Vector3 cn) {
        return this.x * cn.x + this.y * cn.y + this.z * cn.z;
    }

    /**
     * Shared by add and subtractComponents; the sum goes through the constructor, so a component
     * that comes out as -0.0 is stored as 0.0.
     */
    public Vector3 offset(double dx, double dy, double dz) {
        return new Vector3(this.x + dx, this.y + dy, this.z + dz);
    }

    /**
     * Creates a mutable call site whose first target is bootstrapConstant with lookup, site and
     * name already bound in front; that target later swaps itself for a constant.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            {
                // asCollector packs the call's own arguments, an int index and a long key, into
                // the trailing Object[] that bootstrapConstant expects.
                MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
                Object[] args = new Object[(int) ((long) -211430659 ^ -211430658)];
                args[(int) ((long) 1498480797 ^ 1498480797)] = lookup;
                args[(int) ((long) -428502691 ^ -428502692)] = site;
                args[(int) ((long) -660910515 ^ -660910513)] = name;
                // insertArguments binds lookup, site and name at position zero, and
                // explicitCastArguments adapts the Object result to the site's declared String
                // return type.
                site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) -828255700 ^ -828255700), args), type));
            }
        } catch (Exception ex) {
            // The message names the call site and its type, so a failure to link can be traced to
            // its caller.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), ex);
        }
        if (assertionsOff) throw null;
        return site;
    }

    public double distanceTo(Vector3 cn) {
        double dx = cn.x - this.x;
        double dy = cn.y - this.y;
        double dz = cn.z - this.z;
        return MathHelper.sqrtDouble(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Skips the square root, which makes it the cheaper choice for comparing distances; from
     * (0,0,0) to (1,2,2) it is 9, while distanceTo gives 3.
     */
    public double squaredDistanceTo(Vector3 cn) {
        double dx = cn.x - this.x;
        double dy = cn.y - this.y;
        double dz = cn.z - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double length() {
        return MathHelper.sqrtDouble(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    /**
     * Runs only on the first call through a site: it decrypts the string, points the site at a
     * constant handle that ignores the int and long arguments, and returns the value for this
     * call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString(((Integer) args[(int) ((long) -1460602150 ^ -1460602150)]).intValue(), ((Long) args[(int) ((long) -1274510963 ^ -1274510964)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] cs = new Class[(int) ((long) 975727880 ^ 975727882)];
        cs[(int) ((long) -1346808989 ^ -1346808989)] = int.class;
        cs[(int) ((long) 610627997 ^ 610627996)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 144083086 ^ 144083086), cs));
        return value;
    }

    public Vector3(double x, double y, double z) {
        long salt = stringKey ^ (0x65ec5ceed36c7f62L ^ 0x65ec5646392080b1L);
        // == treats 0.0 and -0.0 as equal, so every zero is stored as positive zero and toString
        // never prints -0.0.
        if (x == -0.0) {
            x = 0.0;
        }
        if (y == -0.0) {
            y = 0.0;
        }
        if (z == -0.0) {
            z = 0.0;
        }
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Rotation in the x-z plane: x' = x·cos + z·sin and z' = z·cos − x·sin, with y unchanged; an
     * angle of 0 gives the same vector back.
     */
    public Vector3 rotateY(float angle) {
        float cos = MathHelper.fastCos(angle);
        float sin = MathHelper.fastSin(angle);
        double nx = this.x * cos + this.z * sin;
        double keptY = this.y;
        double nz = this.z * cos - this.x * sin;
        return new Vector3(nx, keptY, nz);
    }

    /**
     * The unchecked cast to T is erased, so any throwable, checked or not, propagates as is
     * without being wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links the call site in cell 0 on first use; a LinkageError is stored as well, so every later
     * call rethrows the same error instead of retrying.
     */
    private static String stringSite0(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the target's type to be exactly (int,long)String, which
            // CallLinkage.site checked when linking.
            String invokeExact = (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
            return invokeExact;
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Finds and caches the bootstrap method handle in cell 1, turning reflective lookup failures
     * into LinkageErrors through CallLinkage.failure.
     */
    private static MethodHandle bootstrapHandle0() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(Vector3.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of bootstrap: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class[] parameters = new Class[] { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as stringSite0, but with its own call site in cell 2, so each site keeps its own
     * constant.
     */
    private static String stringSite1(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            String invokeExact = (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
            return invokeExact;
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 3 the handle with constantType's signature that bootstrap wraps as the
     * initial target of each site.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(Vector3.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(3, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrapConstant: Lookup, MutableCallSite, String and Object[] in, Object out.
     */
    private static MethodType constantType() {
        Class[] parameters = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Write-once holder for the results of lazy linking: the four cells store call sites and
     * method handles, or the LinkageError raised while making them.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(4);

        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored result; a thread that loses the race gets the
         * winner's entry back, so all callers share one outcome.
         */
        static CallLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a failed link keeps failing the same
         * way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap, then checks that it returned a CallSite whose target type equals
         * the requested type in arguments[2]; Errors pass through and any other throwable becomes
         * a BootstrapMethodError.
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
         * Requires a bootstrap whose first parameter is a Lookup, invokes it, and passes the
         * result through identity for the class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Reuses a LinkageError cause when there is one; otherwise it maps the exception to the
         * matching error type, falling back to IncompatibleClassChangeError, and keeps the cause.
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
         * Same erased-cast rethrow as the outer rethrow, used to pass invocation failures on
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
