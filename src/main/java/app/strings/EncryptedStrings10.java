/*
 * Implements a command that logs a feedback message to the sender when the server's elements field
 * is non-null, and then always halts the server. The message, description and name texts are
 * stored encrypted. Class initialization derives a 64-bit seed, uses it to build a DES key, and
 * decrypts a packed table into encryptedStrings, whose entries are themselves still DES
 * ciphertexts. Each text accessor runs through a lazily linked MutableCallSite. On its first call,
 * bootstrapConstant decrypts the slot's ciphertext with a key taken from the call's long argument.
 * It then rebinds the site to a constant, so later calls return the cached String. Linkage keeps
 * the looked-up handles and call sites in five atomic slots.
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

public class EncryptedStrings10 extends BaseCommand
{
    /**
     * When this flag is true, each check of it throws NullPointerException through throw null.
     * Nothing in this class assigns it, so here it keeps its default value, false.
     */
    public static boolean assertionsDisabled;
    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple,
     * created on first use in decryptString48. Access is not synchronized.
     */
    private static final Map threadArguments;
    /**
     * Caches decrypted text by slot; a slot stays null until it is first decrypted. It has the
     * same length as encryptedStrings.
     */
    private static final String[] decryptedCache7;
    /**
     * Holds second-layer ciphertexts as ISO-8859-1 strings, so each char stands for exactly one
     * byte.
     */
    private static final String[] encryptedStrings;
    // base key material; every DES key of this class is derived from it
    private static final long seed = Bootstrap3.of(0x8B1243987BCB71C5L ^ 0x32ABEB6ACEEDBC1FL,
            0xC034514D0FBFA23CL ^ 0x58EF416A1C0F6B73L, MethodHandles.lookup().lookupClass())
            .derive(0x7412A0A8105612D6L ^ 0x74123A0B412B0C9DL);
    
    static {
        // Local variables
        DESKeySpec dESKeySpec;
        Cipher cipher;
        int n;
        byte[] array;
        SecretKey secretKey;
        SecretKeyFactory secretKeyFactory;
        String[] array2;
        int n2;
        int n3;
        int n4;
        String string;
        try{
            // Created before the cipher work, so the final field is assigned even though the map
            // is only filled later.
            threadArguments = new HashMap(13);
            // The key for the packed table is the seed combined with two more constants by XOR.
            long l2 = seed ^ 0x6EDBB0B0EC74CB09L ^ 0x6EDBF8E2BB20DAA8L;
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            n = Cipher.DECRYPT_MODE;
            secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // DES keys are 8 bytes; the char literal '\b' has the value 8.
            array = new byte['\b'];
            // Spreads the long big-endian. Byte 0 is the top 8 bits, and for n5 the left shift by
            // 8*n5 followed by an unsigned shift right by 56 isolates byte n5. For example,
            // 0x0102030405060708L gives {1,2,3,4,5,6,7,8}.
            array[0] = (byte)(l2 >>> 56);
            for (int n5 = 1; n5 < 8; ++n5)
            {
                array[n5] = (byte)(l2 << n5 * 8 >>> 56);
            }
            dESKeySpec = new DESKeySpec(array);
            secretKey = secretKeyFactory.generateSecret(dESKeySpec);
            // The IV is eight zero bytes. Because doFinal resets the cipher to this state, each
            // chunk decrypts on its own, with no chaining to the previous chunk.
            cipher.init(n, secretKey, new IvParameterSpec(new byte['\b']));
            array2 = new String[3];
            n4 = 0;
            string = "";
            n2 = string.length();
            // The first chunk is always 40 chars long. The length of each later chunk is read from
            // the char that follows the previous chunk.
            n3 = 40;
            // each chunk is prefixed by the length of the next one
            for (int n5 = -1; ; n3 = string.charAt(n5))
            {
                // Trace: n5 starts at -1 and becomes 0, the chunk is [0,40) and n5 becomes 40. If
                // data remains, n3 becomes charAt(40), and the next pass reads from 41 onward.
                n5++;
                String string2 = string.substring(n5, n5 + n3);
                n5 += n3;
                // Interning makes equal decrypted strings share one instance.
                String s2 = decodeChars(cipher.doFinal(string2.getBytes("ISO-8859-1"))).intern();
                // array2 has three slots, so the packed data must hold at most three chunks, or
                // this store throws ArrayIndexOutOfBoundsException.
                array2[n4++] = s2;
                if (n5 >= n2)
                {
                    break;
                }
            }
            encryptedStrings = array2;
            decryptedCache7 = new String[3];
        }catch(Throwable thrown){
            // A failure here propagates out of the static initializer, so the JVM wraps any
            // non-Error in ExceptionInInitializerError, and the class becomes unusable.
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void execute(CommandSender cmdSender, String[] stringArray)
        throws CommandException
    {
        // Each method derives its own key from the seed, and the argument passed below mixes
        // further constants with it.
        long l1 = seed ^ 0xD860549F939CA6FEL ^ 0xD8605E76B22450A9L;
        Server registry = Server.getInstance();
        // The feedback is optional, but halt runs in both branches.
        if (registry.elements != null) {
            if (assertionsDisabled) {
                throw null;
            }
            // The empty Object[] supplies no format arguments.
            logFeedback(cmdSender, this, messageSite(7778, 0xD0B2169D7515B2AAL ^ 0xA28C24FF8353305AL ^ l1), new Object[0]);
            if (assertionsDisabled) {
                throw null;
            }
        }
        registry.halt();
    }

    @Override
    public String describe(CommandSender cmdSender)
    {
            // The long argument depends on the seed, so the key and slot index change if the seed
            // does.
            return descriptionSite(18405, 0x7F7F825F550ADE82L ^ 0x5265510BD8F0900L ^ seed ^ 0xDD4C1D6A6F6159BBL ^ 0xDD4C0055D1C4A31BL);
    }

    @Override
    public String getName()
    {
            return nameSite(16665, 0x3DA1C1E5D501B3DFL ^ 0x3BA9D668FCE627FCL ^ seed ^ 0x80D753996348DDDL ^ 0x80D41AA201FB221L);
    }


    /**
     * Returns the cached text for the slot if there is one. Otherwise it builds an 8-byte DES key
     * from l1, decrypts encryptedStrings[slot] with this thread's cipher, decodes the bytes and
     * caches the result. Two threads can both decrypt the same slot, and each writes an equal
     * string.
     */
    private static String decryptString48(int n, long l1)
    {
        try
        {
            // Local variables
            int n2;
            // slot index is mixed from the int argument and the low 15 bits of the key
            n2 = n ^ (int)(l1 & 0x7FFF) ^ 12838;
            if (decryptedCache7[n2] == null)
            {
                Object[] objectArray = null;
                try
                {
                    // Keying by thread id gives each thread its own Cipher, because a Cipher
                    // instance holds state between init and doFinal.
                    Long l3 = Long.valueOf(Thread.currentThread().getId());
                    objectArray = (Object[])threadArguments.get(l3);
                    if (objectArray == null)
                    {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte['\b']);
                        threadArguments.put(l3, objectArray);
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException("", e);
                }
                // Uses the same big-endian byte spread as the static block, here applied to l1.
                byte[] array = new byte['\b'];
                array[0] = (byte)(l1 >>> 56);
                for (int i = 1; i < 8; i++)
                {
                    array[i] = (byte)(l1 << i * 8 >>> 56);
                    if (assertionsDisabled)
                    {
                        throw null;
                    }
                }
                DESKeySpec dESKeySpec = new DESKeySpec(array);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)objectArray[2]);
                // ISO-8859-1 maps chars 0..255 back to the same byte values, which reverses how
                // the ciphertext was stored.
                byte[] byteArray = encryptedStrings[n2].getBytes("ISO-8859-1");
                byte[] byteArray2 = ((Cipher)objectArray[0]).doFinal(byteArray);
                decryptedCache7[n2] = decodeChars(byteArray2);
            }
            return decryptedCache7[n2];
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    // decodes one, two and three byte sequences in the style of modified UTF-8
    private static String decodeChars(byte[] byteArray)
    {
        // Every decoded sequence yields exactly one char, so the output never exceeds the input
        // length. i counts the chars written.
        char[] charArray = new char[byteArray.length];
        int i = 0;
        final int b = byteArray.length;
        for (int j = 0; j < b; j++)
        {
            final int k = byteArray[j] & 0xFF;
            // A three-byte lead takes its low 4 bits plus two 6-bit continuations. For example, E2
            // 82 AC gives (2<<12)|(2<<6)|0x2C = 0x20AC.
            if (k >= 224)
            {
                // If fewer than two bytes follow, the lead byte is dropped and nothing is written.
                if (j < b - 2)
                {
                    // Local variables
                    char c1;
                    char c2;
                    char c3;
                    c1 = (char)((char)(k & 0xF) << 12);
                    c2 = (char)((char)(byteArray[(++j)] & 0x3F) << 6);
                    c3 = (char)(byteArray[(++j)] & 0x3F);
                    charArray[i++] = (char)(c1 | c2 | c3);
                }
            }
            else if (k >= 192)
            {
                // Local variables
                char c1;
                char c2;
                // A two-byte lead takes its low 5 bits plus one 6-bit continuation. For example,
                // C3 A9 gives (3<<6)|0x29 = 0xE9.
                c1 = (char)((char)(k & 0x1F) << 6);
                c2 = (char)(byteArray[(++j)] & 0x3F);
                charArray[i++] = (char)(c1 | c2);
            }
            else
            {
                // Bytes below 192, including stray continuation bytes 128..191, become the char of
                // the same value.
                charArray[i++] = (char)k;
            }
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        return new String(charArray, 0, i);
    }

    /**
     * Builds a site of type t. Its target gathers the call's arguments into an Object[], fixes the
     * lookup, the site and the name in front, and passes them to constantHandle's method.
     * explicitCastArguments adapts the Object result to t's return type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup l, String name, MethodType t)
    {
        final MutableCallSite cs = new MutableCallSite(t);
        try {
            final MethodHandle mh = constantHandle().asCollector(Object[].class, t.parameterCount());
            final MethodHandle target = MethodHandles.insertArguments(mh, 0, new Object[] {
                l, cs, name
            });
            cs.setTarget(MethodHandles.explicitCastArguments(target, t));
         } catch(Exception e) {
             throw new RuntimeException("" + " : " + name + " : " + t.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return cs;
    }

    /**
     * a[0] and a[1] arrive boxed as Integer and Long from the collector.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup l, MutableCallSite cs, String n, Object[] a) {

       String value = decryptString48((Integer)a[0], (Long)a[1]); // decrypt once

       final MethodHandle mh = MethodHandles.constant(String.class, value);

       // dropArguments makes the constant accept (int, long), matching the site's type, which
       // setTarget requires. Later calls then ignore their arguments and skip decryption.
       cs.setTarget(MethodHandles.dropArguments(mh, 0, Integer.TYPE, Long.TYPE) );
       return value;
    }

    /**
     * T is inferred as RuntimeException at each call, so checked exceptions pass through
     * undeclared. The method never returns, and its return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle constantHandle() {
        // Slot 0 holds a handle typed like bootstrapConstant, (Lookup, MutableCallSite, String,
        // Object[])Object.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(EncryptedStrings10.class, "", constantHandleType()), null);
            } catch (ReflectiveOperationException error) {
                // The lookup failure is stored as a LinkageError, so every later call rethrows the
                // same error instead of retrying.
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantHandleType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String messageSite(int p0, long p1) {
        // Slot 1 holds this accessor's call site, built once through bootstrapHandle.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which stringSiteType supplies and
            // Linkage.site checks.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 2 holds the handle for the method with bootstrapType's signature.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(EncryptedStrings10.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String descriptionSite(int p0, long p1) {
        // Slot 3 follows the same pattern as messageSite.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nameSite(int p0, long p1) {
        // Slot 4 follows the same pattern as messageSite.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    public EncryptedStrings10() {
    }

    // lazily linked handles and call sites, one slot each, first link wins
    private static final class Linkage {
        /**
         * The slots are indexed 0..4, one for each lazy helper above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot. When threads race, all of them return
         * the first Linkage stored, even if theirs differed, for example a success against a
         * failure.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are (lookup, name, type). The result must be a CallSite whose target type
         * equals arguments[2]. Errors pass through unchanged, and anything else is wrapped in
         * BootstrapMethodError.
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
         * Reuses a LinkageError cause when there is one. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their matching Error types, and
         * everything else to IncompatibleClassChangeError.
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
            // The cause is the original exception's own cause when it has one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
