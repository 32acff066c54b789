/*
 * Builds a text description for one indexed task of a Block. call() gets a format pattern from a
 * lazily linked call site, fills it with the index, the owner's name and the owner's runtime class
 * name, and on any failure returns a second string with the index appended. The strings come from
 * two passes. The static initializer runs a DES/CBC cipher over chunks of a packed string, using a
 * key cut from the seed, and fills encoded. ldd then runs each entry through a cipher again, with
 * a key cut from its long argument, and caches the result in decoded. Method handles and call
 * sites are built once per slot in LinkageCell.cells and reused afterwards.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Each instance holds only its index and owner; the cipher tables, caches and linkage cells are
 * static and shared by every instance and thread.
 */
final class DescriptionTask implements Callable<String> {

    // Per-thread cipher, key factory and IV, keyed by thread id
    private static final Map<Long, Object[]> threadCache = new HashMap<>(13);

    /**
     * The seed is bound to this class through lookupClass and is XORed with constants both here in
     * static setup and in call(), so changing it changes every derived key and string slot.
     */
    private static final long seed = Bootstrap3
            .forClass(0x15a1f09f718cf90fL ^ 0xcf12ee8d482eaf65L,
                    0x2bee1ee63d321862L ^ 0xc96555ee44f36d8aL,
                    MethodHandles.lookup().lookupClass())
            .scale(0x9fce57cc01d80b9dL ^ 0x9fce7cb2f9532142L);

    final int index;
    /**
     * The owner is dereferenced in call(); a null owner makes the NullPointerException path end in
     * the fallback string.
     */
    final Block owner;

    /**
     * Holds the first-pass cipher output as chars that ldd turns back into bytes with ISO-8859-1,
     * so each char must stay within one byte.
     */
    private static final String[] encoded;
    /**
     * This cache is indexed like encoded, and a null entry means the slot has not been resolved
     * yet; both arrays are sized by separate constants, so any slot ldd computes must fit both.
     */
    private static final String[] decoded;

    static {
        try {
            long n = seed ^ 0xca081cef1d70b6feL ^ 0xca086f95e175d446L;
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = 0xb9fe7a5d ^ 0xb9fe7a5f;
            SecretKeyFactory f = SecretKeyFactory.getInstance("DES");
            // Each key byte is cut from n by a left shift that grows with j, followed by an
            // unsigned right shift, so later bytes take lower bits of n; ldd builds its keys the
            // same way from d.
            byte[] keyBytes = new byte[0x4f6cda2f ^ 0x4f6cda27];
            keyBytes[0x19f573f1 ^ 0x19f573f1] = (byte) (n >>> (0x10f21b97 ^ 0x10f21baf));
            for (int j = 0x48e3c5d7 ^ 0x48e3c5d6; j < (0x4924a930 ^ 0x4924a938); ++j) {
                keyBytes[j] = (byte) (n << j * (0xf69a721c ^ 0xf69a7214) >>> (0xe33d6dcd ^ 0xe33d6df5));
            }
            c.init(i, f.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[0xfaf642be ^ 0xfaf642b6]));
            // v counts chunks, so more chunks than slots throws ArrayIndexOutOfBoundsException,
            // which fails class initialization through the catch below.
            String[] strings = new String[0x51b9f877 ^ 0x51b9f875];
            int v = 0xfef33f49 ^ 0xfef33f49;
            String packed = "";
            int packedLength = packed.
                    
                    length();
            int chunk = 0x19e078bc ^ 0x19e078ac;
            int pos = 0xdffcc74f ^ 0x200338b0;
            // Each chunk is preceded by a char holding the length of the next one
            while (true){
                // The pre-increment steps over the length char before the chunk is read; the first
                // chunk's length comes from the initial value of chunk rather than from a char.
                String part = packed.substring(++pos, pos + chunk);
                strings[v++] = decode(c.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // pos now points at the next length char, or past the end, which stops the loop.
                if ((pos = pos + chunk) >= packedLength) {
                    break;
                }
                chunk = packed.charAt(pos);
            }
            encoded = strings;
            decoded = new String[0xd4adcbab ^ 0xd4adcba9];
        }
        catch (Throwable t) {
            // Rethrows the original throwable unchanged; because this happens in a static
            // initializer, a non-Error escapes as ExceptionInInitializerError and the class
            // becomes unusable.
            throw DescriptionTask.<RuntimeException>raise(t);
        }
    }


    /**
     * This is the first target of a linked site: it resolves the string once from the boxed int
     * and long, then rebinds the site. Until another thread sees the new target, that thread may
     * run this again and get the entry ldd has already cached.
     */
    private static Object bstr(Lookup l, MutableCallSite s, String q, Object[] args) {
        String value = ldd(((Integer) args[0xe7bff4f7 ^ 0xe7bff4f7]).intValue(), ((Long) args[0x310276df ^ 0x310276de]).longValue());
        MethodHandle mh = MethodHandles.constant(String.class, value);
        // Later calls of the site return the decoded string directly
        s.setTarget(MethodHandles.dropArguments(mh, 0xc309a47b ^ 0xc309a47b, new Class[] {int.class, long.class}));
        return value;
    }

    /**
     * The initial target collects every call argument into an Object[] and prepends the lookup,
     * the site and the name, so bsm's handle receives them in bstr's parameter order.
     */
    private static CallSite lbs(Lookup l, String name, MethodType desc) {
        MutableCallSite site = new MutableCallSite(desc);
        try {
            MethodHandle mh = bsm().asCollector(Object[].class, desc.parameterCount());
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0x42550f35 ^ 0x42550f35, new Object[] {l, site, name}), desc));
        }
        catch (java.lang.Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + desc.toString(), e);
        }
        return site;
    }

    DescriptionTask(int i, Block n) {
        index = i;
        owner = n;
    }

    // Decrypts the string at the index derived from i and d, caching the result
    private static String ldd(int i, long d) {
        try {
            // The slot comes from i mixed with the low bits of d and fixed constants, so the same
            // i with a different d reaches a different slot.
            int n = i ^ (int) (d & (0x2c7f088678bc8935L ^ 0x2c7f088678bcf6caL)) ^ 0x65a107ec ^ 0x65a147c4;
            if (decoded[n] == null) {
                Object[] t;
                try {
                    // Each thread keeps its own Cipher, because a Cipher carries state between
                    // init and doFinal.
                    long id = Thread.currentThread().getId();
                    t = threadCache.get(id);
                    if (t == null) {
                        t = new Object[0x44fc7972 ^ 0x44fc7971];
                        t[0x1ea5e385 ^ 0x1ea5e385] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        t[0xbd52922d ^ 0xbd52922c] = SecretKeyFactory.getInstance("DES");
                        t[0x7ca10c9d ^ 0x7ca10c9f] = new IvParameterSpec(new byte[0xb6da7b78 ^ 0xb6da7b70]);
                        threadCache.put(id, t);
                    }
                }
                catch (java.lang.Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[0xb2837ee1 ^ 0xb2837ee9];
                keyBytes[0x745bca11 ^ 0x745bca11] = (byte) (d >>> (0xe311d8ae ^ 0xe311d896));
                for (int j = 0xdf7d0e0f ^ 0xdf7d0e0e; j < (0xdf976c32 ^ 0xdf976c3a); ++j) {
                    keyBytes[j] = (byte) (d << j * (0xb5708d2e ^ 0xb5708d26) >>> (0x563f0389 ^ 0x563f03b1));
                }
                DESKeySpec ks = new DESKeySpec(keyBytes);
                SecretKey k = ((SecretKeyFactory) t[0x21f3837d ^ 0x21f3837c]).generateSecret(ks);
                ((Cipher) t[0x39d67a9e ^ 0x39d67a9e]).init(0xa7fbbe22 ^ 0xa7fbbe20,
                        k, (IvParameterSpec) t[0x8a1bb1bf ^ 0x8a1bb1bd]);
                byte[] bytes = encoded[n].getBytes("ISO-8859-1");
                decoded[n] = decode(((Cipher) t[0x8b4e19dd ^ 0x8b4e19dd]).doFinal(bytes));
            }
            return decoded[n];
        }
        catch (Throwable t) {
            throw DescriptionTask.<RuntimeException>raise(t);
        }
    }

    @Override
    public String call() {
        long t = seed ^ 0x611483de93002e73L ^ 0x6114984864c4fe34L;
        try {
            // ssp's site is rebound on first use, so every later call returns the pattern resolved
            // by the first call.
            String g = ssp(0xa19dafd2 ^ 0xa19dd34e, 0xe0d6c43db353a15dL ^ 0xfab1734df1a9a67aL ^ t);
            Object[] oa = new Object[0x6df36c51 ^ 0x6df36c52];
            oa[0xd664002f ^ 0xd664002f] = index;
            oa[0x57f527b9 ^ 0x57f527b8] = owner.getName();
            oa[0x5f8bfe1a ^ 0x5f8bfe18] = owner.getClass().getCanonicalName();
            // A pattern that needs more arguments than oa holds throws here, and the catch below
            // turns that into the fallback result.
            return String.format(g, oa);
        }
        catch (Throwable x) {
            // saltySp has its own slot and call site, so its string stays distinct from the
            // pattern that ssp fixed.
            return saltySp(0xfb603ddb ^ 0xfb607f63, 0x9e625cb6f3e803bfL ^ 0xcafac79fd7223abdL ^ t) + index;
        }
    }

    // Decodes UTF-8 style one-, two- and three-byte sequences into chars
    private static String decode(byte[] ba) {
        int i = 0;
        int l;
        char[] r = new char[l = ba.length];
        for (int j = 0; j < l; j++) {
            int b;
            // The byte is masked before the comparisons; a value under the first bound becomes one
            // char, under the second it combines with the next byte, and otherwise it combines
            // with the next two if enough bytes remain.
            if ((b = (0xbd204d6f ^ 0xbd204d90) & ba[j]) < (0x84fb6f67 ^ 0x84fb6fa7)) {
                r[i++] = (char) b;
            }
            else if (b < (0xc32d92e0 ^ 0xc32d9200)) {
                // This reads the next byte without a bounds check, so input that ends in the
                // middle of a two-byte sequence throws.
                r[i++] = (char) ((char) (b & (0x34f816c1 ^ 0x34f816de)) << (0x21466af8 ^ 0x21466afe)
                                 | (char) (ba[++j] & (0x1c1a677f ^ 0x1c1a6740)));
            }
            else if (j < l - (0x56aa8a87 ^ 0x56aa8a85)) {
                r[i++] = (char) (
                                (char) (b & (0xf8db40df ^ 0xf8db40d0)) << (0x8558163b ^ 0x85581637)
                                | (char) (ba[++j] & (0xeac1e266 ^ 0xeac1e259)) << (0x6dd633df ^ 0x6dd633d9)
                                | (char) (ba[++j] & (0xdf66625c ^ 0xdf666263)));
            }
        }
        // A byte that matches no branch adds no char, so i can be smaller than l, and only the
        // first i chars are kept.
        return new String(r, 0xdddfb6f6 ^ 0xdddfb6f6, i);
    }

    /**
     * T is inferred as RuntimeException at each call, so checked throwables escape without a
     * throws clause; the return type lets callers write throw raise(t).
     */
    private static <T extends Throwable> RuntimeException raise(Throwable t)
            throws T {
        throw (T) t;
    }

    /**
     * Caches the handle for bstr's signature. If a lookup fails, the LinkageError is stored in the
     * cell instead, so each later call rethrows that same error from get().
     */
    private static MethodHandle bsm() {
        LinkageCell h = LinkageCell.cells.get(0x7c6bef0d ^ 0x7c6bef0d);
        if (h == null) {
            try {
                Lookup l = MethodHandles.lookup();
                h = LinkageCell.keep(0x8ab4f5c6 ^ 0x8ab4f5c6, l.findStatic(DescriptionTask.class, "", bsmt()), (LinkageError) null);
            }
            catch (java.lang.ReflectiveOperationException e) {
                h = LinkageCell.keep(0xb3ef67dc ^ 0xb3ef67dc, (Object) null, LinkageCell.failure(e));
            }
            catch (java.lang.LinkageError e) {
                h = LinkageCell.keep(0xe69ccd4e ^ 0xe69ccd4e, (Object) null, e);
            }
        }
        return (MethodHandle) h.get();
    }

    private static MethodType bsmt() {
        Class<?>[] args = new Class<?>[] {
                MethodHandles.Lookup.class, MutableCallSite.class,
                String.class, Object[].class
        };
        // This matches bstr's parameters (Lookup, MutableCallSite, String, Object[]), which is why
        // lbs prepends exactly three leading arguments.
        MethodType mt = MethodType.methodType(Object.class, args);
        return mt;
    }

    private static String ssp(int i, long d) {
        LinkageCell k = LinkageCell.cells.get(0xe41f1890 ^ 0xe41f1891);
        if (k == null) {
            try {
                k = LinkageCell.keep(0x5dcf6130 ^ 0x5dcf6131,
                                    LinkageCell.site(ssbh(), MethodHandles.lookup(), "", sspt()),
                                    (LinkageError) null);
            }
            catch (java.lang.LinkageError e) {
                k = LinkageCell.keep(0xefeb00aa ^ 0xefeb00ab,
                                    (Object) null, e);
            }
        }
        try {
            // invokeExact needs the call to match the site type exactly, (int, long) returning
            // String; the String cast and the primitive argument types both form part of that
            // match.
            return (String) ((CallSite) k.get()).getTarget().invokeExact(i,
                    d);
        }
        catch (Throwable y) {
            throw LinkageCell.pass(y);
        }
    }

    private static MethodHandle ssbh() {
        LinkageCell m = LinkageCell.cells.get(0xb4bb5089 ^ 0xb4bb508b);
        if (m == null) {
            try {
                Lookup l = MethodHandles.lookup();
                m = LinkageCell.keep(0x959a78ad ^ 0x959a78af, l.findStatic(
                        DescriptionTask.class, "", ssbt()), (LinkageError) null);
            }
            catch (java.lang.ReflectiveOperationException e) {
                m = LinkageCell.keep(0xc033beda ^ 0xc033bed8,
                                    (Object) null, LinkageCell.failure(e));
            }
            catch (java.lang.LinkageError e) {
                m = LinkageCell.keep(0xa6afb039 ^ 0xa6afb03b,
                        (Object) null, e);
            }
        }
        return (MethodHandle) m.get();
    }

    private static MethodType ssbt() {
        Class<?>[] t = new Class<?>[] {
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        // This matches lbs's signature, so ssbh's handle can serve as the bootstrap that
        // LinkageCell.site invokes.
        return MethodType.methodType(CallSite.class, t);
    }

    private static MethodType sspt() {
        Class<?>[] param = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, param);
    }

    private static String saltySp(int i, long d) {
        LinkageCell v = LinkageCell.cells
                .get(0x1801e9e9 ^ 0x1801e9ea);
        if (v == null) {
            try {
                v = LinkageCell.keep(0xb4652f45 ^ 0xb4652f46,
                        LinkageCell.site(ssbh(), MethodHandles.lookup(), "", sspt()),
                        (LinkageError) null);
            }
            catch (java.lang.LinkageError e) {
                v = LinkageCell.keep(0x4932e446 ^ 0x4932e445, (Object) null,
                                    e);
            }
        }
        try {
            return (String) ((CallSite) v.get()).getTarget().invokeExact(i,
                    d);
        }
        catch (Throwable y) {
            throw LinkageCell.pass(y);
        }
    }

    // Lazily linked method handles and call sites, stored once per slot
    private static final class LinkageCell {

        /**
         * Each slot is written at most once, through keep, and holds either a value or the error
         * from linking it.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(0x14b1f7ec ^ 0x14b1f7e8);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int id, Object value, LinkageError error) {
            // compareAndSet keeps the first cell stored. A thread that loses the race gets the
            // winner's cell back, so every thread uses the same call site or handle.
            cells.compareAndSet(id, null, new LinkageCell(value, error));
            return cells.get(id);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle h, Object... args) {
            try {
                Object rv = h.invokeWithArguments(args);
                // The bootstrap result must be a CallSite whose target type equals the indexed
                // argument, or linking fails before the site is used.
                if (!(rv instanceof CallSite)) {
                    throw new ClassCastException();
                }
                else if (!((CallSite) rv).getTarget()
                        .type().equals(args[0x721afd22 ^ 0x721afd20])) {
                    throw new WrongMethodTypeException();
                }
                return rv;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle h, Object... args) {
            try {
                // The handle must take a Lookup first and enough parameters; its result is then
                // passed through an identity handle of the class taken from args.
                if (h.type().parameterCount() < (0xfb8ee499 ^ 0xfb8ee49b) || h
                        .type().parameterType(0x40908529 ^ 0x40908529) != Lookup.class) {
                    throw new BootstrapMethodError();
                }
                else {
                    Object result = MethodHandles.identity((Class<?>) args[0x9672c4a6 ^ 0x9672c4a4])
                            .invoke(h.invokeWithArguments(args));
                    return result;
                }
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

        }

        static LinkageError failure(java.lang.ReflectiveOperationException q) {
            // A cause that is already a LinkageError is returned as is. Otherwise the later checks
            // overwrite the default, so that, for example, a NoSuchMethodException with no cause
            // becomes a NoSuchMethodError whose cause is the exception itself.
            if (q.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) q.getCause();
            }
            LinkageError t = new IncompatibleClassChangeError(q.getMessage());
            if (q instanceof IllegalAccessException) {
                t = new IllegalAccessError(q.getMessage());
            }
            if (q instanceof NoSuchMethodException) {
                t = new NoSuchMethodError(q.getMessage());
            }
            if (q instanceof NoSuchFieldException) {
                t = new NoSuchFieldError(q.getMessage());
            }
            t.initCause(q.getCause() == null ? q : q.getCause());
            return t;
        }

        /**
         * Works like raise, letting ssp and saltySp rethrow whatever the call site threw without
         * wrapping it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t)
                throws T {
            throw (T) t;
        }
    }
}
