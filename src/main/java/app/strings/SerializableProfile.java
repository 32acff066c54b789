/*
 * Converts a game profile (its id and name) to and from a JSON object, on top of a TimedEntry base
 * that carries the dates, source and file fields. No JSON property name is a literal: each comes
 * from a linkedStringN helper. On first use, that helper links a call site whose target decrypts
 * one entry of the string table that the static initializer fills. Each helper then caches the
 * linked site in a CallSiteLinkage cell. The static field key must be set before that table is
 * built, and every lookup's second argument is derived from key, so class initialisation has to
 * finish before any profile is read or written.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Adds profile fields to the JSON written by the base entry and restores them when reading one
 * back.
 */
public class SerializableProfile extends TimedEntry
{
    /**
     * Read a profile from JSON.
     * 
     * @return the player profile, or null when a key is missing or the id is not a UUID.
     */

    private static GameProfile profileFromJson( JsonObject json )
    {
        // Each method derives siteKey from the class-wide key and a constant of its own. Each
        // lookup XORs its own constant pair with siteKey, so every key passed to a linkedString
        // helper depends on the shared key.
        long siteKey = key ^ (0x8eaff2d1779f01b9L ^ 0x8eafa200f070a6fcL);
        // Both properties must be present before either is read. If one is missing, the method
        // returns null instead of throwing, and the constructor at 146 passes that null profile on
        // to the base class.
        boolean has = json.has( linkedString2( 2424, 0xc41b90152d440c80L ^ 0xcd35228afc6fbb73L ^ siteKey ) );
        if( ! has ) {    
            return null;
        }
        has = json.has( linkedString3( 17936, 0x5c87d5bab8a5ce58L ^ 0xd0217fe63a236c2L ^ siteKey ) );
        if( ! has ) {    
            return null;
        }
        // This read uses the same first argument, 2424, as the presence check at 105, and the read
        // at 122 reuses 17936 from the check at 109. This pairing shows which check guards which
        // read.
        String uuid = json.get( linkedString4( 2424, 0x4a2be7d85211f8d5L ^ 0x43055547833a4f26L ^ siteKey ) ).getAsString();
        UUID id;
        try {    
            // UUID.fromString throws on text that is not in UUID form. The catch turns any such
            // failure into a null profile rather than a failed construction.
            id = UUID.fromString( uuid );
        }
        catch( Throwable t ) {
            return null;
        }

        return new GameProfile( id, json.get( linkedString5( 17936, 0x631d3ad8c020e883L ^ 0x3298f89c1b271019L ^ siteKey ) ).getAsString() );
    }

    // Constructor

    /**
     * Construct a serializable profile from a GameProfile object.
     * 
     * @param profile a GameProfile object.
     */

    public SerializableProfile(GameProfile profile)
    {
        // Delegates with null dates, source and file, so the base class decides how an entry
        // without them behaves.
        this( profile, null, null, null, null );
    }

    /**
     * Construct a serializable profile from a json object.
     * 
     * @param json a JsonObject object containing data for a serialized profile.
     */

    public SerializableProfile(JsonObject json )
    {
        // profileFromJson runs before the base constructor. A JSON object that lacks the profile
        // fields therefore still builds an entry, but with a null profile.
        super( profileFromJson( json ), json );
    }

    /**
     * Construct a serializable profile from a GameProfile object.
     * The first date is handed to the base class as the creation date,
     * the second as the last-update date.
     * 
     * @param profile  a profile object to wrap.
     */

    public SerializableProfile(GameProfile profile, Date creation, String system, Date lastUpdate, String file)
    {
        // The base class receives creation, system, lastUpdate and file in that order.
        super( profile, creation, system, lastUpdate, file );
    }

    /**
     * Convert a profile object to JSON.
     * 
     * @param json a JsonObject into which to add a profile object.
     */

    @Override
    protected void serialize( JsonObject json )
    {
        long siteKey = key ^ (0x94f1c6c4e00c3ca0L ^ 0x94f1ae514b503846L);
        // With no profile, nothing is written, and super.serialize is skipped too, so the base
        // fields are also left out of the JSON.
        if ( this.getProfile() == null ) {
            return;
        }

        String uuidKey = linkedString0( 11135, 0x13e6b876e140db5dL ^ 0x1dfe52d8ef1bed09L ^ siteKey );
        // An empty string stands in for a null id, so the id property is written whenever a
        // profile exists.
        String uuidValue = "";
        UUID uuid = ( ( GameProfile ) this.getProfile() ).getId();
        if( uuid != null ) {
            uuidValue = uuid.toString();
        }
        json.addProperty( uuidKey, uuidValue );
        json.addProperty( linkedString1( 28488, 0x73c2481d232d5240L ^ 0x3392fa55ba352022L ^ siteKey ),
                          ( ( GameProfile ) this.getProfile() ).getName() );
        // The base fields are added after the two profile properties, into the same object.
        super.serialize( json );
    }

    /**
     * Keyed by thread id. Each value is an array holding a Cipher, a DES SecretKeyFactory and a
     * zero IV, so each thread re-initialises its own Cipher instead of sharing one across init and
     * doFinal.
     */
    private static final Map cipherCache = new HashMap( 13 );
    /**
     * Holds the ciphertexts built in the static block. decryptedStrings2 has the same length and
     * is filled lazily by decryptString.
     */
    private static final String[] encryptedStrings2;
    private static final String[] decryptedStrings2;
    /**
     * Static initialisers run in textual order, so key is set by the Bootstrap3 call before the
     * static block at 196 reads it.
     */
    private static final long key = Bootstrap3.create(0xa123c068f904e50L ^ 0x1f288df4d0ef49b9L,
                                                      0x950822ece4033ca3L ^ 0xa70c051f9f3a0ba9L,
                                                      MethodHandles.lookup().lookupClass())
                                              .keyFor(0x8dfe881860e01e1cL ^ 0x8dfe6ddf869ec439L);

    static
    {
        try
        {
            // The table-wide DES key comes from key XOR a constant. Each lookup later uses its own
            // key at 311.
            long seed = key ^ (0x2b7647416eb40a18L ^ 0x2b7655e2aa2406afL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian. Shifting left by 8*i and then unsigned-right by 56
            // isolates byte i, so a seed of 0x0102030405060708 gives the bytes 1, 2, ..., 8.
            keyBytes[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; ++i)
            {
                keyBytes[i] = (byte)(seed << 8 * i >>> 56);
            }
            // The IV is all zero, so the first block of every string decrypts with no per-string
            // IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                        new IvParameterSpec(new byte[8]));

            // Two packed segments; the first chunk of each is 16 chars long,
            // every later chunk is preceded by a char holding its length.
            String[] strings = new String[4];
            int count = 0;
            String packed = "";
            int length = packed.length();
            int chunkLength = 16;
            // pos starts at -1 because the loop pre-increments it. The first chunk then spans
            // 0..15, pos lands on 16 (the next length char), and the next chunk starts at 17.
            int pos = -1;
            boolean lastSegment = false;
            while (true)
            {
                pos++;
                String chunk = packed.substring(pos, pos + chunkLength);
                // ISO-8859-1 maps each char 0–255 to exactly one byte, which keeps the ciphertext
                // bytes unchanged. intern makes equal decrypted strings share one instance.
                strings[count++] = decodeBytes2(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunkLength) < length)
                {
                    chunkLength = packed.charAt(pos);
                    continue;
                }
                // After the first segment is used up, the state is reset for the second one.
                // Finishing the second segment ends the loop.
                if (lastSegment)
                {
                    break;
                }
                lastSegment = true;
                packed = "";
                length = packed.length();
                chunkLength = 16;
                pos = -1;
            }
            // The final fields are assigned inside the try. Any failure is rethrown, so the class
            // never initialises with the tables unset.
            encryptedStrings2 = strings;
            decryptedStrings2 = new String[4];
        }
        catch (Throwable t)
        {
            // sneakyThrow rethrows the original throwable unwrapped, including checked exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Decrypts once, then retargets the call site to a constant handle that drops the int and long
     * arguments. Later calls through that site return the cached string without reaching
     * decryptString.
     */
    private static Object bootstrapConstant2(MethodHandles.Lookup lookup1, MutableCallSite callSite,
                                             String constantName, Object[] bootstrapArgs)
    {
        String s = decryptString(((Integer)bootstrapArgs[0]).intValue(),
                                                   ((Long)bootstrapArgs[1]).longValue());
        MethodHandle methodHandle1 = MethodHandles.constant(String.class, s);
        callSite.setTarget(MethodHandles.dropArguments(methodHandle1, 0, new Class[] { int.class, 
                                                                                       long.class }));
        return s;
    }

    /**
     * A byte below 0xC0 becomes one char as is, including 0x80–0xBF. A lead byte from 0xC0 to 0xDF
     * combines with one following byte: for example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. A
     * lead from 0xE0 upward combines with two following bytes only when two remain; otherwise it
     * is dropped. curPos counts the chars produced, which is never more than ba.length.
     */
    private static String decodeBytes2(byte[] ba)
    {
       int curPos = 0;
       char[] chCurString = new char[ba.length];
       for (int i = 0; i < ba.length; i++) {
          int currByte = (0xFF & ba[i]);
          if (currByte < 0xC0) {
             chCurString[curPos++] = (char)currByte;
             continue;
          }
          if (currByte < 0xE0)
             chCurString[curPos++] = (char)(((char)(currByte & 0x1F)) << 6 |
             (char)(ba[(++i)] & 0x3F)); 
          else if (i < ba.length - 2)
             chCurString[curPos++] = (char)(((char)(currByte & 0x0F)) <<
                                                         12 |
                                                        ((char)(ba[(++i)] & 0x3F)) <<
                                                         6 |
                                                        (char)(ba[(++i)] & 0x3F)); 
       } 
       return new String(chCurString, 0, curPos);
    }

    private static String decryptString(int encryptedStrIndex, long key)
    {
        try
        {
            Object ciphers[];

            // The index passed in is unmasked by XOR with the low 15 bits of key and a fixed value
            // before it is used to index both tables.
            encryptedStrIndex ^= ((int)(key & 0x7FFF)) ^ 4174;
            // A string is decrypted only while its slot is empty, and the result stays there for
            // later calls.
            if (decryptedStrings2[encryptedStrIndex] == null)
            {
                try
                {
                    // The thread id is boxed to a Long so it can be used as the cache key.
                    Long curThreadId = Thread.currentThread().getId();
                    ciphers = (Object[])cipherCache.get(curThreadId);
                    if (ciphers == null)
                    {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(curThreadId, ciphers);
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException("", e);
                }

                // Same big-endian byte extraction as at 204, but from the per-call key, so each
                // string can be under a different DES key from the table-wide one.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i)
                {
                    keyBytes[i] = (byte)(key << 8 * i >>> 56);
                }

                DESKeySpec dks = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(dks);
                ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, ((IvParameterSpec)ciphers[2]));
                byte[] encryptedBytes = encryptedStrings2[encryptedStrIndex].getBytes("ISO-8859-1");
                byte[] decryptedBytes = ((Cipher)ciphers[0]).doFinal(encryptedBytes);
                decryptedStrings2[encryptedStrIndex] = decodeBytes2(decryptedBytes);
            }
            return decryptedStrings2[encryptedStrIndex];
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a MutableCallSite whose target gathers the call's arguments into an Object[]. It then
     * calls the handle from callSiteHandle with lookup, the site itself and the name bound in
     * front. explicitCastArguments adapts that handle's Object result to the site's declared type
     * mt.
     */
    private static CallSite bootstrapCallSite2(MethodHandles.Lookup lookup, String bootstrapName, MethodType mt)
    {
        MutableCallSite callSite = new MutableCallSite(mt);
        try
        {
            MethodHandle mh = callSiteHandle().asCollector(Object[].class, mt.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = callSite;
            args[2] = bootstrapName;
            
            MethodHandle targetMethod = MethodHandles.insertArguments(mh, 0, args);
            callSite.setTarget(MethodHandles.explicitCastArguments(targetMethod, mt));
        }
        catch (Exception e)
        {
            // The message is the bootstrap name followed by the method type, which identifies the
            // site that failed to link.
            throw new RuntimeException("" + "" + bootstrapName + "" + mt.toString(), e);
        }
        return callSite;
    }

    /**
     * The unchecked cast to T lets any throwable, checked ones included, leave without a throws
     * clause. The RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Memoises, per index in an 8-slot array, either a linked value or the LinkageError raised
     * while linking it. The layout is: cells 0 and 2–6 for the string helpers, 1 for decryptHandle
     * and 7 for callSiteHandle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(8);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first result for an index stick. A thread that loses the
            // race gets the winner's entry from the get, so all callers of one index see the same
            // outcome.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A stored error is rethrown on every call, so a site that failed to link fails
                // the same way each time rather than retrying.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType. The bootstrap's site must have exactly that
                // type, otherwise invokeExact in the helpers would fail later.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error t) {
                throw t;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup. The
                // result is then checked against the class in args[2] through an identity handle.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error t) {
                throw t;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps reflective exceptions to the matching LinkageError subclass and prefers an existing
         * LinkageError cause. IncompatibleClassChangeError covers any other kind.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError wrapped = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                wrapped = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                wrapped = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                wrapped = new NoSuchFieldError(failure.getMessage());
            }
            // The original exception is kept as the cause when it has none of its own, so the
            // failure remains traceable.
            wrapped.initCause(failure.getCause() == null ? failure : failure.getCause());
            return wrapped;
        }

        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }

    /**
     * The string-lookup helpers differ only in their cell index. invokeExact needs the site's type
     * to be exactly (int, long)String, which stringType supplies and site checks.
     */
    private static String linkedString0(int num, long key)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(num, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString1(int num, long key)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(num, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString2(int num, long key)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(num, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString3(int num, long key)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(num, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString4(int num, long key)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(num, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkedString5(int num, long key)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(num, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The type each string call site must have: an int and a long in, a String out.
     */
    private static MethodType stringType() {
        MethodType type = MethodType.methodType(String.class, new Class[] { 
                                                      int.class, long.class
                                             });
        return type;
    }

    /**
     * Cell 1 holds the bootstrap that creates a call site. Its type, from callSiteType, takes
     * Lookup, String and MethodType and returns a CallSite.
     */
    private static MethodHandle decryptHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SerializableProfile.class, "", callSiteType()), null);
            }
            catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        return (MethodHandle) linkage.get();
    }

    private static MethodType callSiteType() {
        MethodType type = MethodType.methodType(CallSite.class, new Class[] { 
                                                        MethodHandles.Lookup.class, 
                                                        String.class, MethodType.class
                                               });
        return type;
    }

    /**
     * Cell 7 holds the handle that bootstrapCallSite2 binds in front of each call's arguments. Its
     * type comes from constantType.
     */
    private static MethodHandle callSiteHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null)
            try {
                linkage = CallSiteLinkage.keep(7, MethodHandles.lookup().findStatic(SerializableProfile.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        return (MethodHandle) linkage.get();
    }

    /**
     * Lookup, MutableCallSite, String, Object[] to Object: the same parameter list as
     * bootstrapConstant2.
     */
    private static MethodType constantType() {
        MethodType type = MethodType.methodType(
                                            Object.class, new Class[] { 
                                                MethodHandles.Lookup.class, 
                                                MutableCallSite.class, String.class, Object[].class
                                            });
        return type;
    }

}
