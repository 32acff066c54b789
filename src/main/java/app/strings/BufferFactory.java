/*
 * Synchronized helpers for OpenGL display lists and for native-order direct NIO buffers, plus the
 * machinery that decrypts this class's own message text on demand. The static initializer
 * DES-decrypts packed tables into encryptedStrings, whose entries decryptString decrypts a second
 * time with a key taken from the caller's long and caches in decryptedCache. Each decryptSiteN
 * links its own call site once through a Linkage cell: bootstrap builds a MutableCallSite whose
 * first call runs bootstrapString, which decrypts the text and rebinds the site to a constant, so
 * later calls return the string directly. createLists uses four such sites to build its failure
 * message.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

public class BufferFactory {
    /**
     * When set, the scattered checks on this flag execute throw null, which raises a
     * NullPointerException.
     */
    private static boolean assertionsOff;
    /**
     * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec,
     * so each thread reuses its own Cipher, which is stateful during init and doFinal.
     */
    private static final Map cipherCache;
    /**
     * Class-wide key base; every key used here is this value XORed with a per-use constant.
     */
    private static final long seed = Bootstrap3.forClass(0xf40ffee75fc99140L ^ 0x72b8321c293db14fL, 0x63e321048c836881L ^ 0x8f765047594c2745L, MethodHandles.lookup().lookupClass()).deriveKey(0x68e477298b6720d0L ^ 0x68e41a15440eda64L);
    /**
     * Decrypted text by decoded index; a null slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    /**
     * First-stage results from the static initializer, still to be decrypted by decryptString.
     */
    private static final String[] encryptedStrings;

    static {
        try {
            cipherCache = new HashMap<>((int)((long) -482119081 ^ -482119078));
            // Key for the packed tables, derived from the class seed.
            long l = BufferFactory.seed ^ (0x5a9eac7902245afdL ^ 0x5a9e9f60ed3824ffL);
            // i6 is the mode later passed to cipher.init; the same cipher setup is rebuilt per
            // thread in decryptString.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i6 = (int)((long) -1013855835 ^ -1013855833);
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            // Each DES key byte is cut from the long l: byte 0 by one right shift, later bytes by
            // shifting l left by k times a fixed step and then right by a fixed amount, so each
            // byte picks up a different slice of l.
            byte[] abyte0 = new byte[(int)((long) -22677983 ^ -22677975)];
            abyte0[(int)((long) 2080500837 ^ 2080500837)] = (byte)(int)(l >>> (int)((long) 698129617 ^ 698129641));
            for(int k = (int)((long) -1314064229 ^ -1314064230); k < (int)((long) 1995724315 ^ 1995724307); k++)
                abyte0[k] = (byte)(int)(l << k * (int)((long) -239696397 ^ -239696389) >>> (int)((long) 1146285675 ^ 1146285651));

            cipher.init(i6, secretkeyfactory.generateSecret(new DESKeySpec(abyte0)), new IvParameterSpec(new byte[(int)((long) -2023618182 ^ -2023618190)]));
            // Loop state: s is the packed text, i4 its length, i5 the current chunk length, i2 the
            // read cursor and i1 the next free slot in strings.
            String[] strings = new String[(int)((long) -180745135 ^ -180745131)];
            int i1 = (int)((long) -1635801993 ^ -1635801993);
            String s = "";
            int i4 = "".length();
            int i5 = (int)((long) -66694292 ^ -66694332);
            int i2 = (int)((long) 882848342 ^ -882848343);
            // Each chunk of the packed table is decrypted into one entry; the first packed table is
            // followed by a second one, after which the string tables are published.
            chunks:
            while (true) {
                i2++;
                // The cursor was just moved past the length char, so the chunk is the next i5
                // chars.
                String s1 = s.substring(i2, i2 + i5);
                int state = (int)((long) -564885334 ^ 564885333);
                if (BufferFactory.assertionsOff)
                    throw null;
                do {
                    // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the ciphertext
                    // bytes come back unchanged before decryption.
                    String decoded = bytesToString(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
                    // State 0 handles the second table and publishes the arrays once it runs out;
                    // any other state handles the first table and switches to the second one when
                    // it runs out.
                    switch (state) {
                        case 0:
                            strings[i1++] = decoded;
                            if ((i2 += i5) < i4) {
                                // The char right after a chunk holds the length of the next chunk.
                                i5 = s.charAt(i2);
                                if (BufferFactory.assertionsOff)
                                    throw null;
                                break;
                            }
                            // Publishing happens only here, after both tables are read, so
                            // decryptString never sees a partly filled array.
                            encryptedStrings = strings;
                            decryptedCache = new String[(int)((long) -668615325 ^ -668615321)];
                            if (BufferFactory.assertionsOff)
                                throw null;
                            break chunks;
                        default:
                            strings[i1++] = decoded;
                            if ((i2 += i5) < i4) {
                                i5 = s.charAt(i2);
                                if (BufferFactory.assertionsOff)
                                    throw null;
                                continue chunks;
                            }
                            // Resets the cursor, length and text for the second table; the loop
                            // then reads its first chunk with state 0.
                            s = "";
                            i4 = "".length();
                            i5 = (int)((long) 2047601221 ^ 2047601165);
                            i2 = (int)((long) 882020610 ^ -882020611);
                            break;
                    }
                    i2++;
                    s1 = s.substring(i2, i2 + i5);
                    state = (int)((long) -1222091727 ^ -1222091727);
                } while (!BufferFactory.assertionsOff);
                throw null;
            }
        } catch (Throwable t) {
            // Cipher setup throws checked exceptions; rethrow lets them leave the static
            // initializer unwrapped, where the JVM reports them as ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    /**
     * Frees range consecutive display lists starting at list; synchronized on the class like the
     * other GL helpers.
     */
    public static synchronized void deleteLists(int list, int range) {
        GL11.glDeleteLists(list, range);
    }

    /**
     * Returns the base of range new display lists. When Flags.debugLevel() is 0 the result is
     * returned unchecked; otherwise a nonzero base is returned and 0, which glGenLists returns on
     * failure, raises an IllegalStateException holding range, the GL error code and its text.
     */
    public static synchronized int createLists(int range) {
        // Key from which the keys of this method's four decrypted message pieces are derived.
        long l = BufferFactory.seed ^ (0x8eee66d1e3f705e2L ^ 0x8eee6ff657848b7eL);
        int mode = Flags.debugLevel();
        int list = GL11.glGenLists(range);
        try {
            if(mode == 0)
                return list;
            if(list != 0)
                return list;
        } catch (IllegalStateException e) {
            throw passState(e);
        }
        if(BufferFactory.assertionsOff)
            throw null;
        // Reading glGetError also clears the GL error flag.
        int error = GL11.glGetError();
        // Default error text, replaced by the GLU description whenever glGetError reported a
        // nonzero code.
        String errorText = decryptSite0((int)((long) -2059402957 ^ -2059381686), (long)(l ^ (0xcf3cc1532bcd74bL ^ 0x2575fdcad42bd4d8L)));
        if(error != 0) {
            if(BufferFactory.assertionsOff)
                throw null;
            errorText = GLU.gluErrorString(error);
        }
        throw new IllegalStateException(decryptSite1((int)((long) -1766616620 ^ -1766600105), (long)(l ^ (0xe9c11a7fb8f7805eL ^ 0x8c87cae179351535L))) + range + decryptSite2((int)((long) 1019732309 ^ 1019722820), (long)(l ^ (0x6efe6cc4fa98a6f8L ^ 0x3f4a1a79e3052d00L))) + error + decryptSite3((int)((long) -805073774 ^ -805072282), (long)(l ^ (0x9d9383c3826a6302L ^ 0xb6978af349192b1dL))) + errorText);
    }

    /**
     * Direct buffers in native byte order, the layout LWJGL needs for buffers passed to GL.
     */
    public static synchronized ByteBuffer allocateNativeBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    /**
     * Returns the exception unchanged so a catch block can write throw passState(e).
     */
    private static IllegalStateException passState(IllegalStateException e) {
        return e;
    }

    public static synchronized void deleteList(int list) {
        GL11.glDeleteLists(list, (int)((long) 859176225 ^ 859176224));
    }

    /**
     * Runs on the first call of a call site: decrypts the text from the call's int and long, then
     * retargets the site to a constant handle that drops both arguments, so later calls skip
     * decryption. It returns the string for this first call.
     */
    private static Object bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object args[]) {
        String s1 = BufferFactory.decryptString(((Integer)args[(int)((long) 982667459 ^ 982667459)]).intValue(), ((Long)args[(int)((long) 1850521786 ^ 1850521787)]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
        Class aclass[] = new Class[(int)((long) -523083905 ^ -523083907)];
        aclass[(int)((long) -391609364 ^ -391609364)] = Integer.TYPE;
        aclass[(int)((long) 276726198 ^ 276726199)] = Long.TYPE;
        mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, (int)((long) -639476506 ^ -639476506), aclass));
        return s1;
    }

    /**
     * The slot index is i XORed with the masked low bits of l and a fixed constant; a filled slot
     * is returned at once, otherwise the entry is decrypted with a key cut from l and stored.
     */
    private static String decryptString(int i, long l) {
        try {
            int i1 = i ^ (int)(l & (0x731e41b29ce09cffL ^ 0x731e41b29ce0e300L)) ^ (int)((long) 1810782514 ^ 1810761064);
            if(BufferFactory.decryptedCache[i1] == null) {
                Object aobj[];
                cached: {
                    try {
                        // Keyed by thread id so each thread creates its cipher objects once and
                        // reuses them.
                        Long long2 = Long.valueOf(Thread.currentThread().getId());
                        aobj = (Object[])BufferFactory.cipherCache.get(long2);
                        if(aobj != null)
                            break cached;
                        aobj = new Object[(int)((long) 1268705564 ^ 1268705567)];
                        aobj[(int)((long) -1621864107 ^ -1621864107)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobj[(int)((long) -1634331009 ^ -1634331010)] = SecretKeyFactory.getInstance("DES");
                        aobj[(int)((long) -1054064989 ^ -1054064991)] = new IvParameterSpec(new byte[(int)((long) 270706594 ^ 270706602)]);
                        BufferFactory.cipherCache.put(long2, aobj);
                    }
                    catch(Exception exception)
                    {
                        throw new RuntimeException("", exception);
                    }
                    if(BufferFactory.assertionsOff)
                        throw null;
                }
                // Same key slicing as the static initializer, but from the caller's long l.
                byte abyte0[] = new byte[(int)((long) 1439488075 ^ 1439488067)];
                abyte0[(int)((long) -392773541 ^ -392773541)] = (byte)(int)(l >>> (int)((long) -1176533312 ^ -1176533256));
                for(int j = (int)((long) 126377592 ^ 126377593); j < (int)((long) 278342180 ^ 278342188); j++)
                    abyte0[j] = (byte)(int)(l << j * (int)((long) -258724917 ^ -258724925) >>> (int)((long) 676567782 ^ 676567774));

                DESKeySpec deskeyspec = new DESKeySpec(abyte0);
                SecretKey secretkey = ((SecretKeyFactory)aobj[(int)((long) -1456971450 ^ -1456971449)]).generateSecret(deskeyspec);
                ((Cipher)aobj[(int)((long) -718325947 ^ -718325947)]).init((int)((long) 1374039193 ^ 1374039195), secretkey, (IvParameterSpec)aobj[(int)((long) 157436487 ^ 157436485)]);
                byte abyte1[] = BufferFactory.encryptedStrings[i1].getBytes("ISO-8859-1");
                byte abyte2[] = ((Cipher)aobj[(int)((long) -251028357 ^ -251028357)]).doFinal(abyte1);
                // A thread that finds the slot empty decrypts it itself; for the same entry and
                // key the stored text is the same either way.
                BufferFactory.decryptedCache[i1] = bytesToString(abyte2);
            }
            return BufferFactory.decryptedCache[i1];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds a MutableCallSite of the requested type whose target collects the call's arguments
     * into an Object[] and calls bootstrapString with the lookup, the site itself and the name
     * filled in first, cast to the site's type.
     */
    private static CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String s, MethodType methodtype) {
        MutableCallSite mutablecallsite = new MutableCallSite(methodtype);
        try {
            java.lang.invoke.MethodHandle methodhandle = bootstrapStringHandle().asCollector(Object[].class, methodtype.parameterCount());
            Object aobj[] = new Object[(int)((long) 2045585253 ^ 2045585254)];
            aobj[(int)((long) 1457476946 ^ 1457476946)] = lookup;
            aobj[(int)((long) -68249799 ^ -68249800)] = mutablecallsite;
            aobj[(int)((long) 1730073998 ^ 1730073996)] = s;
            mutablecallsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle, (int)((long) -1592727955 ^ -1592727955), aobj), methodtype));
        }
        catch(Exception exception)
        {
            throw new RuntimeException((new StringBuilder()).append("").append("").append(s).append("").append(methodtype.toString()).toString(), exception);
        }
        if(BufferFactory.assertionsOff)
            throw null;
        return mutablecallsite;
    }

    /**
     * The element count is scaled to bytes by the left shift before allocation, and asIntBuffer
     * views those bytes as ints in native order; a negative result makes allocateDirect throw
     * IllegalArgumentException.
     */
    public static IntBuffer createIntBuffer(int count) {
        return allocateNativeBuffer(count << (int)((long) -2029996465 ^ -2029996467)).asIntBuffer();
    }

    /**
     * Same scaling as createIntBuffer, viewed as floats.
     */
    public static FloatBuffer createFloatBuffer(int count) {
        return allocateNativeBuffer(count << (int)((long) -689632764 ^ -689632762)).asFloatBuffer();
    }

    // Decodes modified UTF-8 style byte sequences (one to three bytes per char).
    private static String bytesToString(byte abyte0[]) {
        char ac[] = new char[abyte0.length];
        int l = (int)((long) 163846890 ^ 163846890);
        int i1 = (int)((long) 895772829 ^ 895772829);
        for(; l < abyte0.length; l++) {
            int j1;
            // The masked lead byte picks the form: below the first threshold it is a whole char,
            // below the second it joins its low bits with the next byte.
            if((j1 = abyte0[l] & (int)((long) 98586977 ^ 98587038)) < (int)((long) -1549920371 ^ -1549920435))
                ac[i1++] = (char)j1;
            else
            if(j1 < (int)((long) 1265378227 ^ 1265378131))
                ac[i1++] = (char)((char)((char)(j1 & (int)((long) 1114269357 ^ 1114269362)) << (int)((long) -1510150276 ^ -1510150278)) | (char)(abyte0[++l] & (int)((long) 847908031 ^ 847907968)));
            else
            if(l < abyte0.length - (int)((long) -987045065 ^ -987045067))
                ac[i1++] = (char)((char)((char)((char)(j1 & (int)((long) -399818276 ^ -399818285)) << (int)((long) 1252397443 ^ 1252397455)) | (char)((char)(abyte0[++l] & (int)((long) 2087788057 ^ 2087788070)) << (int)((long) -367904217 ^ -367904223))) | (char)(abyte0[++l] & (int)((long) -2034299573 ^ -2034299532)));
        }

        // Only the i1 chars actually written are used, which can be fewer than the input length.
        return new String(ac, (int)((long) 1381815395 ^ 1381815395), i1);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the declared
        // return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * Per-class call-site linkage cells.
     *
     * <p>Each cell is linked once and then read back for every later invocation. A linkage failure is recorded
     * once and rethrown for every later invocation.</p>
     */
    private static final class Linkage {
        /** Linked values, one cell per call site or handle. */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);

        /** Linked value, or {@code null} when linkage failed. */
        final Object value;

        /** Linkage failure rethrown on every use, or {@code null} on success. */
        final LinkageError error;

        /** Construct a linkage record. */
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /** Keep the first linked value in a cell and return the retained record. */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet keeps only the first record stored in a cell, so racing threads all
            // return the same record.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /** Return the retained linked value, rethrowing a stored linkage failure if necessary. */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /** Link one call site and check that its target type matches the requested type. */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a site of any other type would make the
                // later invokeExact fail.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /** Link one constant and cast it to the requested type. */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                // A constant bootstrap needs at least two parameters with a Lookup first.
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /** Convert a reflective linkage failure while preserving the original cause. */
        static LinkageError failure(final ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is; otherwise the most specific matching
            // error wins, as each later check overwrites the previous choice.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(e.getMessage());
            }
            mapped.initCause(e.getCause() == null ? e : e.getCause());
            return mapped;
        }

        /**
         * Pass a checked throwable upward without declaring it.
         *
         * @param failure checked throwable to rethrow
         * @param <T>     checked throwable type used only for compiler exception analysis
         * @return never returns normally
         * @throws T always rethrows the supplied throwable
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable failure) throws T {
            throw (T) failure;
        }
    }

    /**
     * Return the handle of the call-site bootstrap method.
     *
     * @return bootstrap handle
     */
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle or its failure; a stored failure makes every later
        // call throw the same error.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BufferFactory.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Return the call-site bootstrap method type.
     *
     * @return bootstrap method type
     */
    private static MethodType bootstrapType() {
        // Must match bootstrap's parameter list, or findStatic cannot resolve it.
        final Class<?>[] p = new Class<?>[3];
        p[0] = MethodHandles.Lookup.class;
        p[1] = String.class;
        p[2] = java.lang.invoke.MethodType.class;
        return MethodType.methodType(CallSite.class, p);
    }

    /**
     * Return the decrypt method type.
     *
     * @return String(int, long)
     */
    private static MethodType stringType() {
        // Matches decryptSiteN's (int, long) signature, which invokeExact needs exactly.
        final Class<?>[] p = new Class<?>[2];
        p[0] = Integer.TYPE;
        p[1] = Long.TYPE;
        return MethodType.methodType(String.class, p);
    }

    /**
     * Return the decrypted string for one call site.
     *
     * @param arg0 encoded string index
     * @param arg1 key used to decode the index and decrypt the string
     * @return decrypted string for this callsite
     */
    private static String decryptSite0(final int arg0, final long arg1) {

        // Cell 0 links this site once; after its first call the site's target is the constant
        // string, so later calls return it directly.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(BufferFactory.bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }

    }

    /**
     * Return the decrypted string for one call site.
     *
     * @param arg0 encoded string index
     * @param arg1 key used to decode the index and decrypt the string
     * @return decrypted string for this callsite
     */
    private static String decryptSite1(final int arg0, final long arg1) {

        // Cell 2; a separate cell gives this message piece its own site and constant.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(BufferFactory.bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }

    }

    /**
     * Return the decrypted string for one call site.
     *
     * @param arg0 encoded string index
     * @param arg1 key used to decode the index and decrypt the string
     * @return decrypted string for this callsite
     */
    private static String decryptSite2(final int arg0, final long arg1) {

        // Cell 3, linked and used the same way as decryptSite1.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(BufferFactory.bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }

    }

    /**
     * Return the decrypted string for one call site.
     *
     * @param arg0 encoded string index
     * @param arg1 key used to decode the index and decrypt the string
     * @return decrypted string for this callsite
     */
    private static String decryptSite3(final int arg0, final long arg1) {

        // Cell 4, linked and used the same way as decryptSite1.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(BufferFactory.bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }

    }

    /**
     * Return the handle of the method that binds a call site to its decrypted string.
     *
     * @return bootstrap handle
     */
    private static MethodHandle bootstrapStringHandle() {
        // Cell 5 holds the handle used by bootstrap as each site's first target, or its stored
        // failure.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, MethodHandles.lookup().findStatic(BufferFactory.class, "", bootstrapStringType()), null);
            } catch (final ReflectiveOperationException e) {
                linked = Linkage.keep(5, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Return the type of the method that binds a call site to its decrypted string.
     *
     * @return bootstrap method type
     */
    private static MethodType bootstrapStringType() {
        // Must match bootstrapString's parameters and Object return type; change both together.
        final Class<?>[] p = new Class<?>[4];
        p[0] = MethodHandles.Lookup.class;
        p[1] = MutableCallSite.class;
        p[2] = String.class;
        p[3] = Object[].class;
        return MethodType.methodType(Object.class, p);
    }

}
