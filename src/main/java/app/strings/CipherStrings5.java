/*
 * Provides a command whose name, description and one chat message are stored as DES-encrypted
 * strings and recovered at run time through hand-built call sites. Each stringSiteN helper links
 * one MutableCallSite on first use through bootstrapHandle and Linkage, then calls it with an int
 * id and a long key mixed with seed. The site's first target hands both to bootstrapString16,
 * which decrypts through decryptString40 and relinks the site to a constant. The static
 * initializer must finish first, since it fills encoded and decoded. The command methods then
 * report a permission level, check readiness and send the sender's world seed.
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

public class CipherStrings5 extends BaseCommand {
    /**
     * Ciphertext table, filled once by the static initializer and indexed by the value
     * decryptString40 derives from an id and key pair.
     */
    private static final String[] encoded;
    /**
     * Plaintext cache parallel to encoded; an entry stays null until its first decryption.
     */
    private static final String[] decoded;
    /**
     * Mixed into the key of every string lookup and into the static initializer's DES key, so all
     * decrypted text depends on what Bootstrap3 produces.
     */
    private static final long seed = Bootstrap3.create(0xd63a18a592a7a4ecL ^ 0x487199cae04c6c06L, 0x86b440af80491864L ^ 0x14f063ce21a3ba0bL, MethodHandles.lookup().lookupClass()).scale(0x33892993522ce02fL ^ 0x3389c69fd6c2b4a6L);
    /**
     * Maps a thread id to that thread's Object[] of cipher, key factory and IV; decryptString40
     * fills it lazily.
     */
    private static final Map threadCiphers = new HashMap((int) ((long) -87467030 ^ -87467033));
    /**
     * Each guard that tests this flag throws a NullPointerException when the flag is true, so the
     * methods run normally only while it stays false.
     */
    public static boolean assertionsDisabled;

    // Decrypts the string table with a DES key derived from the seed.
    static {
        try {
            // Key material for the table cipher, taken from seed so the table decrypts correctly
            // only with the expected seed.
            long temp = seed ^ (0x363e14e36fad3cdL ^ 0x363db3cdd53675dL);
            Cipher defaultCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = (int) ((long) 1272455029 ^ 1272455031);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -762095015 ^ -762095023)];
            // The first key byte comes from an unsigned right shift of temp; the loop below fills
            // the rest.
            keyBytes[(int) ((long) 1033277113 ^ 1033277113)] = (byte) (temp >>> (int) ((long) -949065431 ^ -949065455));
            for (int k = (int) ((long) -1892395749 ^ -1892395750); k < (int) ((long) -1937235778 ^ -1937235786); k++ )
            {
                // Shifting left by an amount that grows with k, then right by a fixed amount, puts
                // a different part of temp in each key byte.
                keyBytes[k] = (byte) (temp << k * (int) ((long) -1163164801 ^
                        -1163164809) >>> (int) ((long) -199494294 ^
                        -199494318));
                if ( assertionsDisabled ) throw null ;
            }
            // Uses a zero-byte IV, as decryptString40 also does, so both paths set up CBC
            // decryption the same way.
            defaultCipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 861547728 ^ 861547736)]));
            String[] d = new String[(int) ((long) -216890346 ^ -216890347)];
            int ord = (int) ((long) 1306004860 ^ 1306004860);
            String data = "";
            int n = "".length();
            int c = (int) ((long) -489236478 ^ -489236462);
            int i = (int) ((long) 1126985866 ^ -1126985867);
            // Each pass decrypts the chunk of length c after position i, interns it and stores it
            // in d; the character right after a chunk gives the next chunk's length, and the loop
            // stops once i reaches n.
            while ( true ) {
                i++;
                String chunk = data.substring(i, i + c);
                if ( assertionsDisabled ) throw null ;
                String plain = decodeChars(defaultCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ( assertionsDisabled ) throw null ;
                d[ord++ ] = plain;
                if ( ( i+= c ) >= n ) break ;
                c = data.charAt( i );
                if ( assertionsDisabled ) throw null ;
            }
            encoded = d;
            // A fresh array with every entry null, so decryptString40 decrypts each entry on its
            // first request.
            decoded = new String[(int) ((long) 1118494200 ^ 1118494203)];
            if ( assertionsDisabled ) throw null ;
        }
        catch ( Throwable thrown ) {
            // Rethrows unchanged; because this runs in a static initializer, anything that is not
            // an Error reaches callers wrapped in ExceptionInInitializerError.
            throw sneakyThrow( thrown );
        }
    }

    private static Exception passThrough(Exception exception) {
        return exception;
    }

    private static String decryptString40(int id, long key) {
        try {
            // The index mixes id with the masked low bits of key and a constant, so only the id
            // and key pair a call site was built with selects the intended entry.
            int index = id ^ (int) (key & (0x74fc62f00cb8f5e4L ^ 0x74fc62f00cb88a1bL)) ^ (int) ((long) -402431709 ^ -402424911);
            // Decryption happens only on a cache miss; later calls return the stored string.
            if ( decoded[ index ] == null )
            {
                // One cipher, key factory and IV per thread
                long threadId = Thread.currentThread().getId();
                // Each thread keeps its own Cipher, because init and doFinal change a Cipher's
                // state and would clash if threads shared one.
                Object[] cipherState = (Object[]) threadCiphers.get(threadId);
                if ( cipherState == null ) {
                    try
                    {
                        // Slots hold the Cipher, the SecretKeyFactory and the zero IV, in the
                        // order read below.
                        cipherState = new Object[(int) ((long) -106828106 ^ -106828107)];
                        cipherState[(int) ((long) -2079260748 ^ -2079260748) ] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[(int) ((long) -1625230228 ^ -1625230227) ] = SecretKeyFactory.getInstance("DES");
                        cipherState[(int) ((long) -693054742 ^ -693054744) ] = new IvParameterSpec(new byte[(int) ((long) -943286421 ^ -943286429)]);
                        threadCiphers.put(threadId, cipherState);
                    }
                    catch ( Exception e ) {
                        // Wraps checked crypto lookup failures in an unchecked exception with an
                        // empty message.
                        throw new RuntimeException("", e);
                    }
                    if ( assertionsDisabled ) throw null ;
                }

                // The DES key comes from key by the same shifting scheme the static initializer
                // applies to temp.
                byte[] keyBytes = new byte[(int) ((long) 734843381 ^ 734843389)];
                keyBytes[(int) ((long) 1948554030 ^ 1948554030)] = (byte) (key >>> (int) ((long) 137176435 ^ 137176395));
                for (int k = (int) ((long) -1797164795 ^ -1797164796); k < (int) ((long) 200583201 ^ 200583209); k++ )
                {
                    keyBytes[k] = (byte) (key << k * (int) ((long) 331007999 ^ 331007991) >>> (int) ((long) -37245171 ^ -37245131));
                    if (assertionsDisabled) throw null;
                }
                // The thread's cipher is reinitialised with this key on every miss, because each
                // id and key pair may carry a different key.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) -1041132946 ^ -1041132945)]).generateSecret(spec);
                ((Cipher) cipherState[(int) ((long) 274182437 ^ 274182437)]).init((int) ((long) -1428262039 ^ -1428262037), secretKey, (IvParameterSpec) cipherState[(int) ((long) 164216972 ^ 164216974)]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored ciphertext turns
                // back into its original bytes.
                byte[] bytes = encoded[index].getBytes("ISO-8859-1");
                decoded[ index ] = decodeChars(((Cipher) cipherState[(int) ((long) -638059794 ^ -638059794)]).doFinal(bytes));
            }
            return decoded[ index ];
        }
        catch ( Throwable thrown ) {
            // Checked exceptions from encoding or decryption escape unwrapped through sneakyThrow.
            throw sneakyThrow( thrown );
        }
    }

    // Decodes modified UTF-8 style byte sequences into characters
    private static String decodeChars(byte[] bytes) {
        // count tracks how many chars have been written, which may be fewer than the bytes read.
        int count = (int) ((long) -731495592 ^ -731495592);
        int length = bytes.length;
        // Sized to the byte count, which is enough because every char uses at least one byte.
        char[] chars = new char[ length ];
        int value;
        for ( int pos = (int) ((long) -1886840373 ^ -1886840373); pos < length; pos++ ) {
            // A masked lead byte below the first threshold is a one-byte char, copied straight
            // through.
            if ( ( value = (int) ((long) 2032127325 ^ 2032127394) & bytes[ pos ] ) < (int) ((long) -417503922 ^ -417503858) ) {
                chars[ count++ ] = (char) value;
                if ( assertionsDisabled ) throw null ;
            }
            else if ( value < (int) ((long) 138665996 ^ 138666220) ) {
                // Two-byte form: low bits of the lead byte are shifted up and joined with the
                // masked bits of the next byte.
                chars[ count++ ] = (char) ( ( (char) ( value & (int) ((long) -642908364 ^ -642908373) ) << (int) ((long) -1121835862 ^ -1121835860) ) | ( (char) ( bytes[++pos] & (int) ((long) 1174483087 ^ 1174483120) ) ) );
                if ( assertionsDisabled ) throw null ;
            }
            else if ( pos < length - (int) ((long) 416037866 ^ 416037864) ) chars[ count++ ] = (char) ( ( (char) ( value & (int) ((long) -1772038652 ^ -1772038645) ) << (int) ((long) -1753149324 ^ -1753149320) ) | ( (char) ( bytes[++pos] & (int) ((long) 1783150393 ^ 1783150342) ) << (int) ((long) 1587649938 ^ 1587649940) ) | ( (char) ( bytes[++pos] & (int) ((long) 847603196 ^ 847603139) ) ) );
            if ( assertionsDisabled ) throw null ;
        }
        // Only the first count chars are used, trimming the slack left by multi-byte sequences.
        return new String(chars, (int) ((long) -313633704 ^ -313633704), count);
    }

    // Resolves the string once and relinks the call site to a constant
    private static Object bootstrapString16(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the id as an Integer and the key as a Long, boxed by the asCollector step in
        // bootstrapCallSite.
        String value = decryptString40(((Integer) args[(int) ((long) -357131842 ^ -357131842)]).intValue(), ((Long) args[(int) ((long) 2072072328 ^ 2072072329)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) -866800048 ^ -866800046) ];
        dropped[(int) ((long) -398977970 ^ -398977970)] = int.class;
        dropped[(int) ((long) 1356101220 ^ 1356101221)] = long.class;
        // The constant handle drops the int and long parameters so it matches the site's (int,
        // long) String type, and later calls skip decryption.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1736217771 ^ -1736217771), dropped));
        // This first call still returns the decrypted value directly.
        return value;
    }

    /**
     * Matches bootstrapType: it builds a site whose first target routes to the resolver, bound to
     * this lookup, site and name.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // The resolver takes an Object[], so the site's own parameters are collected into one
            // array.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int) ((long) -1741534226 ^ -1741534227)];
            leading[(int) ((long) -2061857431 ^ -2061857431)] = lookup;
            leading[(int) ((long) 1638683960 ^ 1638683961)] = site;
            leading[(int) ((long) -866044562 ^ -866044564)] = name;
            // Prepends lookup, site and name, then casts the handle to the exact site type so
            // invokeExact in the stringSiteN helpers succeeds.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) 742423159 ^ 742423159), leading), type));
        }
        catch ( Exception e ) {
            // Adds the call site name and type to the failure message.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if ( assertionsDisabled ) throw null ;
        return site;
    }

    @Override
    public String getName() {
        // The key XORs constants with seed, so the result is correct only when seed has its
        // expected value.
        return stringSite0((int) ((long) 1406928324 ^ 1406929825), 0x75659025ef3b838eL ^ 0x307859f7b5d7064L ^ (seed ^ (0x240706566cc3f06fL ^ 0x240753e9a9771e25L)));
    }

    @Override
    public int getPermissionLevel() {
        return (int) ((long) 1753270136 ^ 1753270138);
    }

    @Override
    public String describe(CommandSender sender) {
        // Same pattern as getName, but through its own call site in cell 3 with a different id and
        // key.
        return stringSite1((int) ((long) -758067236 ^ -758063602),0x4eea828bc8628c5aL ^ 0x3c75d04141a6255aL ^ (seed ^ (0xf8438796559eb223L ^ 0xf843fb8598a49935L)));
    }

    @Override
    public boolean accepts(CommandSender sender) {
        try {
            long temp = seed ^ (0x345dd14675c3d890L ^ 0x345d80067a454031L);
            // Returns true when the server is ready; otherwise it defers to super.accepts and
            // returns true only if that allows the sender.
            boolean ready = Server.getInstance().isReady();
            if ( !ready ) {
                if ( assertionsDisabled ) throw null ;
                boolean allowed = super.accepts( sender );
                if ( assertionsDisabled ) throw null ;
                if ( !allowed ) return false;
                if ( assertionsDisabled ) throw null ;
                ready = true;
            }
            if ( assertionsDisabled ) throw null ;
            return ready;
        }
        catch ( Throwable thrown ) {
            throw sneakyThrow( thrown );
        }
    }

    @Override
    public void execute(CommandSender sender, String[] args) throws CommandException {
        try {
            World flags;
            long temp = seed ^ (0x7a5249c2250d8b23L ^ 0x7a522207772aacc2L);
            // At level 0 a sender that is not a Player gets a world from the server by index;
            // otherwise the sender is treated as a Player and its world is used.
            int level = Flags.level();
            if ( level == 0 && !( sender instanceof Player ) ) flags = Server.getInstance().getWorld((int) ((long) 1646453511 ^ 1646453511));
            else
            {
                if ( level == 0 && assertionsDisabled ) throw null ;
                flags = ( (Player) sender ).world;
                if ( assertionsDisabled ) throw null ;
            }

            // The key includes temp, which comes from seed, so this message also depends on seed.
            String message = stringSite2((int) ((long) 1228380001 ^ 1228401038), 0x43e6c9c077047e69L ^ 0x94f3d6787b5b4a0L ^
                    temp);
            // The message gets exactly one argument, the chosen world's seed.
            Object[] messageArgs = new Object[(int) ((long) -1256619970 ^ -1256619969)];
            messageArgs[(int) ((long) -2025975710 ^ -2025975710)] = flags.getSeed();
            sender.setHandler(new ChatMessage(message, messageArgs));
        }
        catch ( Throwable thrown ) {
            throw sneakyThrow( thrown );
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is rethrown unchanged; the return
     * type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this helper's linked site; a LinkageError from linking is stored there too, so
     * later calls rethrow it instead of relinking.
     */
    private static String stringSite0(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long) String, which Linkage.site
            // checks.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a static method of this class of the bootstrapType shape; reflective failures
     * become LinkageErrors through Linkage.failure and are cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CipherStrings5.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same shape as bootstrapCallSite: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every string site is linked to and called with.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 caches a static method of this class of the resolverType shape, the same shape as
     * bootstrapString16.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(CipherStrings5.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as stringSite0 but linked in cell 3, giving describe its own call site.
     */
    private static String stringSite1(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same as stringSite0 but linked in cell 4, used by execute.
     */
    private static String stringSite2(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each
    private static final class Linkage {
        /**
         * Five cells: 0, 3 and 4 hold call sites; 1 and 2 hold method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell, so when threads race, the first value stored
         * wins and every caller gets that stored value back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every access, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType; the result must be a CallSite whose target has
         * exactly that type. Errors pass through and other throwables become BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters and Lookup first, then passes its
         * result through an identity handle for the class in arguments[2].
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
         * A LinkageError cause is reused as is; otherwise the reflective exception maps to the
         * matching error, with IncompatibleClassChangeError as the default.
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
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow trick as sneakyThrow, so callers can rethrow whatever invokeExact
         * raises.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
