/*
 * Runs a command that sets or shifts the time of day on every element of Server.getInstance(), or
 * copies a time value into the sender's QUERY_RESULT slot, and offers tab-completion for its
 * words. Every word the command compares, suggests or prints comes from a stringSiteN accessor.
 * Each accessor resolves a call site once, keeps it in a Linkage cell, and then calls it with an
 * (int, long) pair built from baseKey. The static initializer fills encryptedStrings before any
 * accessor runs. decryptString maps the pair to an index into that array, decrypts the entry with
 * DES and caches the plaintext in decryptedStrings.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringVault3 extends BaseCommand {
    /**
     * Computed once at class initialization from Bootstrap3.create(...).derive(...). Each method
     * XORs it with its own constant pair to get a local key, so every string index and DES key
     * below depends on this value.
     */
    private static final long baseKey = Bootstrap3.create(0x5cf72905ad2a8a9dL ^ 0xeb3390b8eca86b9cL,
            0xa697112ec6e3c609L ^ 0x4c9aa3e2a3727549L, MethodHandles.lookup().lookupClass())
            .derive(0x1f2ebbf3531fe11L ^ 0x1f2ac32dcb6cf9dL);
    // When set, the guarded code paths throw a NullPointerException.
    public static boolean flowGuard;
    /**
     * Returns the text from accessor site 0. baseKey is folded into the second argument, so the
     * index and DES key that decryptString derives from it both depend on baseKey.
     */
    @Override
    public String getName()
    {
        return stringSite0(-663254663 ^ -663252180, 0xf4ea5e3b752831daL ^ 0xea16fa90224aa792L ^ (baseKey ^ (0xb1fd179f1f1d21d7L ^ 0xb1fd5f0f0028b3e1L)));
    }
    /**
     * Ciphertext entries, one per string, filled by the static initializer. Each char holds one
     * byte, and decryptString reads the entries back through ISO-8859-1.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to a three-slot array holding a Cipher, a SecretKeyFactory and a zero IV,
     * so each thread reuses its own DES objects across calls to decryptString. The 13 is only the
     * initial capacity.
     */
    private static final Map<Long, Object[]> threadCache = new HashMap<>(13);
    /**
     * Dispatches on args[0] across three sub-commands: set, add and query, each matched against a
     * word from a different accessor site. Each of them needs at least two arguments. Any other
     * shape reaches the CommandFailure at the end. The outer catch passes every Throwable on with
     * its original type, so CommandException and runtime errors reach the caller unchanged.
     */
    @Override
    public void execute(CommandSender context, String[] args) throws CommandException
    {
        try
        {
            // Shared key for the accessor calls in this method; each call XORs it with a further
            // pair of constants.
            long key = baseKey ^ (0x288a510ef463f53L ^ 0x288d3fa67e064ceL);
            // Every sub-command needs a second argument, so one or zero arguments skip straight to
            // the failure message.
            if (args.length > 1)
            {
                if (flowGuard)
                {
                    throw null;
                }
                // First sub-command: its word comes from site 1, and a match makes the branch
                // below set an absolute value.
                boolean isSet = args[0].equals(stringSite1(-261762036 ^ -261755311, 0xa9c81b065c3e2130L ^ 0xd382d4da34995ed6L ^ key));
                if (flowGuard)
                {
                    throw null;
                }
                if (isSet)
                {
                    // The value written to every element. Two keywords map to fixed values; any
                    // other word is parsed as a number.
                    int maxValue;
                    if (flowGuard)
                    {
                        throw null;
                    }
                    // A match with the site 2 word selects 1000; a match with the site 3 word
                    // below selects 13000.
                    if (args[1].equals(stringSite2(1769433393 ^ 1769414737, 0x78035d8962b21bd2L ^ 0x449e0d0c8c9d970dL ^ key)))
                    {
                        maxValue = 1000;
                    }
                    else if (args[1].equals(stringSite3(-1858604551 ^ -1858628835, 0x377e1d2aaf289743L ^ 0x4c463aa2cf14b01dL ^ key)))
                    {
                        maxValue = 13000;
                    }
                    else
                    {
                        // Any other word is handed to parseIntMin with 0 as its second argument.
                        // Whatever it throws on unparsable text leaves the command through the
                        // outer catch unchanged.
                        maxValue = parseIntMin(args[1], 0);
                        if (flowGuard)
                        {
                            throw null;
                        }
                    }
                    // Runs before the feedback is logged, so the message appears only after the
                    // loop over all elements completes. An exception partway through leaves the
                    // earlier elements already changed and logs nothing.
                    applyToAll(context, maxValue);
                    // Format text from site 4. The array built below passes maxValue as its only
                    // argument.
                    String playerName = stringSite4(-492964885 ^ -492988610, 0x75801c8ba9bbf527L ^ 0x3657c371a903d447L ^ key);
                    Object[] args4 = new Object[1];
                    args4[0] = maxValue;
                    logFeedback(context, this, playerName, args4);
                    return;
                }
                // Second sub-command: a match with the site 5 word adds a relative amount instead
                // of setting a value.
                if (args[0].equals(stringSite5(-554832651 ^ -554845928, 0x42f3b14bfc82e03dL ^ 0x6cc20f36ee1bf062L ^ key)))
                {
                    if (flowGuard)
                    {
                        throw null;
                    }
                    // No keywords apply here; the amount always goes through parseIntMin with the
                    // same 0 argument as the set branch.
                    int maxValue = parseIntMin(args[1], 0);
                    addToAll(context, maxValue);
                    // Feedback format from site 6, again given the amount as its single argument.
                    String playerName1 = stringSite6(-334953451 ^ -334935372, 0x678e1446d7e3e622L ^ 0x3c797af931146d22L ^ key);
                    Object[] args5 = new Object[1];
                    args5[0] = maxValue;
                    logFeedback(context, this, playerName1, args5);
                    return;
                }
                // Third sub-command: it only reads values. If args[1] matches neither the site 8
                // word nor the site 10 word, control falls out of this block to the failure.
                if (args[0].equals(stringSite7(-1128613872 ^ -1128612274, 0x164235734abd4458L ^ 0x5f9bd6b0551a87b5L ^ key)))
                {
                    if (flowGuard)
                    {
                        throw null;
                    }
                    if (args[1].equals(stringSite8(-1143169415 ^ -1143147569, 0x5741035bef163ac2L ^ 0x1476907f85df12c4L ^ key)))
                    {
                        if (flowGuard)
                        {
                            throw null;
                        }
                        // The remainder keeps the value inside int range before the cast. For
                        // example, a time of 2147483650 gives 2147483650 % 2147483647 = 3.
                        int maxValue = (int) (context.getRules().getTimeOfDay() % Integer.MAX_VALUE);
                        // The value is stored in the sender's QUERY_RESULT slot as well as
                        // printed, so later logic can read the result.
                        context.setSlot(ChangeKind.QUERY_RESULT, maxValue);
                        String playerName2 = stringSite9(810824527 ^ 810843924, 0xf1feace04e1142c8L ^ 0xc1084e07c2f3cb2eL ^ key);
                        Object[] args6 = new Object[1];
                        args6[0] = maxValue;
                        logFeedback(context, this, playerName2, args6);
                        return;
                    }
                    if (args[1].equals(stringSite10(1268716966 ^ 1268732357, 0x1adad20bf3b84640L ^ 0x5746b057b8f6c780L ^ key)))
                    {
                        if (flowGuard)
                        {
                            throw null;
                        }
                        // Same reduction as above, applied to getTotalTime instead of
                        // getTimeOfDay.
                        int maxValue = (int) (context.getRules().getTotalTime() % Integer.MAX_VALUE);
                        context.setSlot(ChangeKind.QUERY_RESULT, maxValue);
                        String playerName3 = stringSite11(1872721804 ^ 1872701235, 0x5a8af970becfcd42L ^ 0x6ce0c6383fa3d849L ^ key);
                        Object[] args7 = new Object[1];
                        args7[0] = maxValue;
                        logFeedback(context, this, playerName3, args7);
                        return;
                    }
                }
            }
            // Reached when there are fewer than two arguments, when args[0] matches no
            // sub-command, or when a query word is unknown. The message comes from site 12 and has
            // no format arguments.
            throw new CommandFailure(stringSite12(1661659543 ^ 1661658979, 0x5d786af86b1ea6L ^ 0x7f73e84e72f055f7L ^ key), new Object[0]);
        }
        catch (Throwable error)
        {
            // rethrow throws error under its own type, so nothing is wrapped; the throw keyword
            // here only satisfies the compiler.
            throw rethrow(error);
        }
    }
    /**
     * Writes value, widened to long, as the time of day of every element. Elements before a
     * failing one keep the new time.
     */
    protected void applyToAll(CommandSender context, int value)
    {
        try
        {
            long key = baseKey ^ (0xce5bb7338c6bf6daL ^ 0xce5bdaedc89c5f6fL);
            try
            {
                // The loop re-reads Server.getInstance().elements on each test and each access
                // rather than holding the array.
                for (int i = 0; i < Server.getInstance().elements.length; i++)
                {
                    Server.getInstance().elements[i].setTimeOfDay((long) value);
                    if (flowGuard)
                    {
                        throw null;
                    }
                }
            }
            catch (PayloadException failure)
            {
                // identity returns its argument, so the same PayloadException is thrown again. The
                // outer catch then passes it on unchanged.
                throw identity(failure);
            }
        }
        catch (Throwable error)
        {
            throw rethrow(error);
        }
    }
    /**
     * Shifts each element's time of day by amount relative to its current value. For example, a
     * time of 500 with an amount of 250 becomes 750, and a negative amount moves time back.
     */
    protected void addToAll(CommandSender context, int amount)
    {
        long key = baseKey ^ (0xa752cffd02ed575aL ^ 0xa752a42fc0281467L);
        for (int i = 0; i < Server.getInstance().elements.length; i++)
        {
            Element2 world = Server.getInstance().elements[i];
            // Each element is read and then written in turn, so every element moves by the same
            // amount from its own starting time.
            world.setTimeOfDay(world.getTimeOfDay() + amount);
            if (flowGuard)
            {
                throw null;
            }
        }
    }
    /**
     * Returns the usage text from accessor site 13, with its key derived from baseKey in the same
     * way as in getName.
     */
    @Override
    public String describe(CommandSender context)
    {
        return stringSite13(1132473981 ^ 1132475791, 0x1061fc1351a29a83L ^ 0x1f47a41e7ee483fL ^ (baseKey ^ (0xc844bfc2a3664363L ^ 0xc844defeb4dd1409L)));
    }
    @Override
    public int getPermissionLevel()
    {
        return 2;
    }
    /**
     * Describes (Lookup, MutableCallSite, String, Object[]) returning Object, the same parameter
     * list that bootstrapConstant declares; constantHandle uses it for its lookup.
     */
    private static MethodType constantType()
    {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }
    /**
     * Plaintext cache with the same 21 slots as encryptedStrings. A null slot means the string has
     * not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    static {
        // Key for the bulk pass below, derived from baseKey like every other local key.
        long firstKey = baseKey ^ (0x3eb897924668d1dfL ^ 0x3eb89fb2b6ff3488L);
        String data = "";
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is the big-endian byte form of the derived long.
            byte[] keyBytes = new byte[8];
            // Byte 0 is the top 8 bits of the long.
            keyBytes[0] = (byte) (firstKey >>> 56);
            for (int i = 1; i < 8; i++)
            {
                // Shifting left by i*8 and then right by 56 without sign extension isolates byte
                // i. For example, 0x0102030405060708L with i = 1 gives 0x02.
                keyBytes[i] = (byte) (firstKey << i * 8 >>> 56);
                if (flowGuard)
                {
                    throw null;
                }
            }
            // DESKeySpec takes the 8 bytes as the key material; the same big-endian layout is
            // rebuilt in decryptString.
            SecretKey key = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(cipherMode, key, new IvParameterSpec(new byte[8]));
            String[] decoded = new String[21];
            int index = 0;
            int length = data.length();
            // The first chunk has a fixed length of 16. Each later length is read from the char
            // that follows the previous chunk.
            int pos = 16;
            // Starting at -1 lets the ++i in the loop both skip each length char and begin the
            // first chunk at 0.
            int i = -1;
            boolean lastPart = false;
            // Each chunk is prefixed by its length; the data comes in two parts.
            while (true)
            {
                // ++i runs before i + pos is evaluated, so the first chunk is substring(0, 16).
                // After it, i becomes 16, the char at 16 gives the next length (8, say), and the
                // next chunk is substring(17, 25).
                String block = data.substring(++i, i + pos);
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
                // as they were stored. Each decrypted string is interned before it is stored.
                decoded[index++] = decodeModifiedUtf8(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
                // While data remains, read the next chunk length and continue. At the end of a
                // part, fall through to the part switch.
                if ((i += pos) < length)
                {
                    pos = data.charAt(i);
                    if (flowGuard)
                    {
                        throw null;
                    }
                    continue;
                }
                // The second part ends the loop. Once the first part is done, the state below
                // resets index i and length pos for the second part and marks it as the last.
                if (lastPart)
                {
                    break;
                }
                data = "";
                length = data.length();
                pos = 16;
                i = -1;
                lastPart = true;
            }
            // Filled only after both parts decode, so a failure in any chunk leaves class
            // initialization failed rather than half-filled.
            encryptedStrings = decoded;
            decryptedStrings = new String[21];
        }
        catch (Throwable error)
        {
            throw rethrow(error);
        }
    }
    /**
     * T is erased, so the cast is never checked and any Throwable, checked or not, is thrown under
     * its own type. The RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T
    {
        throw (T)error;
    }
    /**
     * Derives the slot as stringIndex ^ (key & 0x7FFF) ^ a fixed constant, then decrypts that slot
     * only on first use and returns the cached plaintext after that. For example, a key whose low
     * 15 bits are 5 XORs 5 into stringIndex before the constant.
     */
    private static String decryptString(int stringIndex, long key)
    {
        try
        {
            int index = stringIndex ^ (int) (key & 0x7FFFL) ^ (1803912634 ^ 1803939517);
            // A null slot means this string has not been decrypted yet; once filled, later calls
            // skip the cipher work.
            if (decryptedStrings[index] == null)
            {
                Object[] cache;
                try
                {
                    // The thread id is boxed to a Long so it can key threadCache.
                    Long threadId = Thread.currentThread().getId();
                    cache = threadCache.get(threadId);
                    // The first call on a thread creates that thread's Cipher, key factory and
                    // zero IV; later calls on the same thread reuse them.
                    if (cache == null)
                    {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, cache);
                        if (flowGuard)
                        {
                            throw null;
                        }
                    }
                }
                catch (Exception exc)
                {
                    // Exceptions from creating the DES objects are wrapped in a RuntimeException
                    // with an empty message, with the original kept as its cause.
                    throw new RuntimeException("", exc);
                }
                // Same big-endian expansion of the long as in the static initializer, but using
                // the key passed in for this call.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i)
                {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    if (flowGuard)
                    {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(keySpec);
                ((Cipher)cache[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cache[2]);
                // Turns the stored chars back into the exact ciphertext bytes, as in the static
                // initializer.
                byte[] encryptedBytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeModifiedUtf8(((Cipher)cache[0]).doFinal(encryptedBytes));
            }
            // Also reached directly when the slot was already filled by an earlier call.
            return decryptedStrings[index];
        }
        catch (Throwable error)
        {
            throw rethrow(error);
        }
    }
    /**
     * A resolution result for one cell: either a value or a LinkageError, never replaced once a
     * cell holds it.
     */
    private static final class Linkage
    {
        /**
         * 25 cells, all used: accessor sites use 0, 2 to 14 and 16 to 24, bootstrapHandle uses 1
         * and constantHandle uses 15.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet against null lets only the first result into a cell. Reading the cell back
         * returns that winner, so threads racing to resolve the same cell all end up with one
         * shared Linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * A stored error is thrown again on every call, so a failed resolution fails the same way
         * each time instead of being retried.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }
        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2]. Errors pass through as they are; any other
         * Throwable is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args)
        {
            try
            {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Requires a bootstrap whose first parameter is Lookup and which takes at least two
         * parameters. Its result is passed through an identity handle of the class in args[2],
         * which casts the value to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Turns a reflective failure into a LinkageError. An existing LinkageError cause is
         * returned as it is. Otherwise the default is IncompatibleClassChangeError, replaced by a
         * more specific error when one matches: for example, a NoSuchMethodException becomes a
         * NoSuchMethodError whose cause is the exception's own cause, or the exception itself if
         * it has none.
         */
        static LinkageError failure(ReflectiveOperationException failure)
        {
            if (failure.getCause() instanceof LinkageError)
            {
                return (LinkageError)failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(failure.getMessage());
            }
            error.initCause(failure.getCause() != null ? failure.getCause() : failure);
            return error;
        }
        /**
         * Same erased-cast throw as rethrow, used by the accessors to pass on whatever the
         * call-site target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T)thrown;
        }
        static
        {
            cells = new AtomicReferenceArray<>(25);
        }
    }
    /**
     * Every accessor's call-site target must have exactly this (int, long) to String type;
     * Linkage.site checks it, and invokeExact relies on it.
     */
    private static MethodType decryptType()
    {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }
    /**
     * Finds a static method of this class with bootstrapType()'s signature and keeps it in cell 1.
     * A lookup failure is also kept there as a LinkageError, so later calls rethrow it rather than
     * looking the method up again.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null)
        {
            try
            {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(StringVault3.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException lookup)
            {
                cell = Linkage.keep(1, null, Linkage.failure(lookup));
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)cell.get();
    }
    /**
     * Describes (Lookup, String, MethodType) returning CallSite, the parameter list that bootstrap
     * declares.
     */
    private static MethodType bootstrapType()
    {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }
    /**
     * Resolves its call site once into cell 0, then calls the site's current target on each use.
     * Every later stringSiteN method repeats this pattern with its own cell. A failure during
     * resolution is stored, so every later call fails the same way.
     */
    private static String stringSite0(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(0);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(0, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(0, null, error);
            }
        }
        try
        {
            // invokeExact needs the call's static types to match the target exactly: int and long
            // in, String out. The cast to String supplies the return type.
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the set keyword in execute, resolved into cell 2.
     */
    private static String stringSite1(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(2, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(2, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the keyword that selects 1000, resolved into cell 3.
     */
    private static String stringSite2(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(3, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(3, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the keyword that selects 13000, resolved into cell 4.
     */
    private static String stringSite3(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(4, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(4, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the set feedback format, resolved into cell 5.
     */
    private static String stringSite4(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(5, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(5, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the add keyword, resolved into cell 6.
     */
    private static String stringSite5(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(6, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(6, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the add feedback format, resolved into cell 7.
     */
    private static String stringSite6(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(7, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(7, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the query keyword, resolved into cell 8.
     */
    private static String stringSite7(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(8, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(8, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the first query word, the one that reads getTimeOfDay; resolved into cell 9.
     */
    private static String stringSite8(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(9, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(9, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the feedback of that query, resolved into cell 10.
     */
    private static String stringSite9(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(10, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(10, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the second query word, the one that reads getTotalTime; resolved into cell 11.
     */
    private static String stringSite10(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(11, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(11, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the feedback of the total-time query, resolved into cell 12.
     */
    private static String stringSite11(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(12, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(12, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Finds a static method of this class with constantType()'s signature and keeps it, or the
     * failure, in cell 15. bootstrap builds every call-site target around this handle.
     */
    private static MethodHandle constantHandle()
    {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null)
        {
            try
            {
                cell = Linkage.keep(15, MethodHandles.lookup().findStatic(StringVault3.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException lookup)
            {
                cell = Linkage.keep(15, null, Linkage.failure(lookup));
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(15, null, error);
            }
        }
        return (MethodHandle)cell.get();
    }
    /**
     * Accessor for the failure message, resolved into cell 13.
     */
    private static String stringSite12(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(13, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(13, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    // Decrypts the string once and rebinds the call site to a constant returning it.
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] constant)
    {
        // constant holds the call's own two arguments, boxed as an Integer and a Long, and they
        // are unboxed here as the index and key for decryptString.
        String constantValue = decryptString(((Integer)constant[0]).intValue(), ((Long)constant[1]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, constantValue);
        Class[] paramTypes = new Class[2];
        paramTypes[0] = int.class;
        paramTypes[1] = long.class;
        // dropArguments makes the constant accept and ignore the (int, long) pair, so the new
        // target still has the site's type. Every later call returns the cached text without
        // decrypting.
        site.setTarget(MethodHandles.dropArguments(target, 0, paramTypes));
        // This first call still needs its value, so the plaintext is returned directly as well as
        // being installed in the site.
        return constantValue;
    }
    /**
     * Returns its argument unchanged; the callers throw the result, which sends the caught
     * exception on with its own type.
     */
    private static Exception identity(Exception value)
    {
        return value;
    }
    /**
     * Accessor for the usage text returned by describe, resolved into cell 14.
     */
    private static String stringSite13(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(14, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(14, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * First of the three first-word suggestions in collect, resolved into cell 16.
     */
    private static String stringSite14(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(16, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(16, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Second first-word suggestion, resolved into cell 17.
     */
    private static String stringSite15(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(17, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(17, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Third first-word suggestion, resolved into cell 18.
     */
    private static String stringSite16(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(18, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(18, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Decodes Java's modified UTF-8 form. A byte below 192 becomes one char as it is, a lead byte
     * from 192 to 223 combines with one following byte, and a higher lead byte combines with two.
     * For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, and 0xE2 0x82 0xAC gives 0x20AC.
     */
    private static String decodeModifiedUtf8(byte[] bytes)
    {
        int index = 0;
        int length = bytes.length;
        // Each char consumes at least one byte, so the byte count is an upper bound on the number
        // of chars.
        char[] chars = new char[length];
        int pos = 0;
        while (pos < length)
        {
            int value = bytes[pos] & 0xFF;
            if (value < 192)
            {
                chars[index++] = (char)value;
                if (flowGuard)
                {
                    throw null;
                }
            }
            else if (value < 224)
            {
                char v1 = (char)((char)(value & 0x1F) << 6);
                char v2 = (char)(bytes[++pos] & 0x3F);
                chars[index++] = (char)(v1 | v2);
                if (flowGuard)
                {
                    throw null;
                }
            }
            else if (pos < length - 2)
            {
                char v1 = (char)((char)(value & 0x0F) << 12);
                char v2 = (char)((char)(bytes[++pos] & 0x3F) << 6);
                char v3 = (char)(bytes[++pos] & 0x3F);
                chars[index++] = (char)(v1 | v2 | v3);
            }
            // Moves past the last byte this step used: the lead byte itself, or the final
            // continuation byte.
            ++pos;
            if (flowGuard)
            {
                throw null;
            }
        }
        // Only the first index chars were written, so the String is trimmed to them.
        return new String(chars, 0, index);
    }
    /**
     * Creates a MutableCallSite of the requested type. Its first target forwards the caller, the
     * site, the name and the call's own arguments to constantHandle's method, which can then
     * replace the target. Any failure is wrapped in a RuntimeException whose message includes the
     * name and type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
    {
        MutableCallSite site = new MutableCallSite(type);
        try
        {
            // asCollector gathers the trailing call arguments into one Object[]. For the (int,
            // long) type that is two values, boxed as an Integer and a Long.
            MethodHandle constant = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[3];
            args[0] = caller;
            args[1] = site;
            args[2] = name;
            // insertArguments binds caller, site and name in front. explicitCastArguments then
            // adapts the Object result and the argument types so the target has exactly the site's
            // type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constant, 0, args), type));
        }
        catch (Exception exc)
        {
            throw new RuntimeException("" + "" + name + "" + type.toString(), exc);
        }
        if (flowGuard)
        {
            throw null;
        }
        return site;
    }
    /**
     * Accessor for the args[0] word that enables the first two-argument suggestions in collect,
     * resolved into cell 19.
     */
    private static String stringSite17(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(19);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(19, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(19, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * First option for that word, resolved into cell 20.
     */
    private static String stringSite18(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(20);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(20, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(20, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Second option for that word, resolved into cell 21.
     */
    private static String stringSite19(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(21);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(21, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(21, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Accessor for the args[0] word that enables the other two-argument suggestions, resolved into
     * cell 22.
     */
    private static String stringSite20(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(22);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(22, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(22, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * First option for that word, resolved into cell 23.
     */
    private static String stringSite21(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(23);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(23, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(23, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Second option for that word, resolved into cell 24.
     */
    private static String stringSite22(int siteIndex, long siteKey)
    {
        Linkage cell = Linkage.cells.get(24);
        if (cell == null)
        {
            try
            {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[3];
                args[0] = MethodHandles.lookup();
                args[1] = "";
                args[2] = decryptType();
                cell = Linkage.keep(24, Linkage.site(bootstrap, args), null);
            }
            catch (LinkageError error)
            {
                cell = Linkage.keep(24, null, error);
            }
        }
        try
        {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(siteIndex, siteKey);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Offers suggestions based on how many arguments have been typed. One argument gets three
     * sub-command words. Two arguments get two options chosen by args[0], from either the site 17
     * word or the site 20 word. Every other case returns null.
     */
    @Override
    public List collect(CommandSender context, String[] args, BlockPos sender)
    {
        try
        {
            long key = baseKey ^ (0xc272c83c7459e656L ^ 0xc272e0c5990cea01L);
            try
            {
                // With a single argument, the three candidate words are filtered against what has
                // been typed.
                if (args.length == 1)
                {
                    String[] temp_tabcomp = new String[3];
                    temp_tabcomp[0] = stringSite14(1075823587 ^ 1075824028, 0xa82f7a183ce804a8L ^ 0xb3f27201620590a5L ^ key);
                    temp_tabcomp[1] = stringSite15(1224057366 ^ 1224081002, 0xde51735ec95fd8e0L ^ 0xa1622282b4c296f4L ^ key);
                    temp_tabcomp[2] = stringSite16(1613785295 ^ 1613769405, 0x74012cd4b089504eL ^ 0x1d7ba983b5578056L ^ key);
                    List list = filterSuggestions(args, temp_tabcomp);
                    if (flowGuard)
                    {
                        throw null;
                    }
                    return list;
                }
            }
            catch (PayloadException naught)
            {
                // Sends the PayloadException on unchanged through identity; the outer catch passes
                // it through again.
                throw identity(naught);
            }
            // The first two-argument case; its options come from sites 18 and 19.
            if (args.length == 2 && args[0].equals(stringSite17(-466862999 ^ -466863594, 0x9d83c4bd7cd974c6L ^ 0x865ecca42234e0cbL ^ key)))
            {
                if (flowGuard)
                {
                    throw null;
                }
                String[] options = new String[2];
                options[0] = stringSite18(479787539 ^ 479785386, 0x9f04f7b808935ed4L ^ 0xe3491035b2f4c719L ^ key);
                options[1] = stringSite19(-145075602 ^ -145095560, 0xb07319e22c253c18L ^ 0x9661280726fb7875L ^ key);
                List list = filterSuggestions(args, options);
                if (flowGuard)
                {
                    throw null;
                }
                return list;
            }
            // Reached when args[0] did not match the site 17 word; any count other than two gets
            // no suggestions.
            if (args.length != 2)
            {
                return null;
            }
            // The last case: only args[0] equal to the site 20 word gets the options from sites 21
            // and 22.
            if (!args[0].equals(stringSite20(-1066474668 ^ -1066491610, 0xddb6cbb8514fa53L ^ 0x64a1e9ec80ca2a4bL ^ key)))
            {
                return null;
            }
            if (flowGuard)
            {
                throw null;
            }
            String[] tempVar = new String[2];
            tempVar[0] = stringSite21(1874018110 ^ 1874023205, 0x8e135945fe1cf07eL ^ 0x81fa4cafbfc10e18L ^ key);
            tempVar[1] = stringSite22(194657516 ^ 194670083, 0xd6fb8ff7a510a527L ^ 0xa6afddefda2065beL ^ key);
            List list = filterSuggestions(args, tempVar);
            if (flowGuard)
            {
                throw null;
            }
            return list;
        }
        catch (Throwable error)
        {
            // Same pass-through as in execute: any Throwable from the suggestion lookups leaves
            // with its original type.
            throw rethrow(error);
        }
    }
}
