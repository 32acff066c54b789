/*
 * Implements a server command that adds a named profile to the ban list, disconnects the matching
 * player when one is found and the flag bits are zero, and reports feedback; the command name,
 * usage text and every message are stored as DES-encrypted text. Each message helper links a
 * MutableCallSite once per slot, and the first call through that site runs bootstrapDecrypt, which
 * decrypts by index through decryptString31 and then replaces the site's target with a constant.
 * The static initializer gets keyseed from Bootstrap3, decrypts the string table into
 * encryptedStrings and creates decodedCache, so it must finish before any lookup. Linkage cells
 * and the per-thread cipher map are shared by all of these calls.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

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

/**
 * Ban command built on BaseCommand; its visible strings come only from the decrypt helpers below.
 */
public class EncryptedStrings4 extends BaseCommand {

    /**
     * Six entries produced by the static initializer; each is still ciphertext, read back as
     * ISO-8859-1 bytes and decrypted on demand with a per-call key.
     */
    private static final String[] encryptedStrings;
    /**
     * Parallel to encryptedStrings; a non-null slot means that index is already decrypted and is
     * returned without touching the cipher.
     */
    private static final String[] decodedCache;
    // Per-thread cipher, key factory and IV
    private static final Map<Long, Object[]> threadCache5 = new HashMap<>(13);
    /**
     * Assigned once in the static initializer; callers XOR it with fixed constants to form the
     * long key that reaches decryptString31.
     */
    private static final long keyseed;

    /**
     * Maps an obscured index to a table slot, decrypts that slot once with a DES key built from
     * timeKey, caches the text and returns it; any failure leaves through rethrow unchanged.
     */
    private static String decryptString31(int index, long timeKey) {
        try {
            // The index is unmasked with the low 15 bits of timeKey and a fixed constant, so the
            // result must fall in 0..5 or the array reads below throw.
            int realIndex = index ^ (int) (timeKey & 0x7FFFL) ^ 8103;

            // Two threads may both see null here and both decrypt; they store the same text, so
            // the race only costs repeated work.
            if (decodedCache[realIndex] == null) {
                Object[] ciphers;

                cached: {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        // A thread that already holds its cipher objects skips creation; each
                        // thread gets its own because Cipher instances keep state between init and
                        // doFinal.
                        if ((ciphers = threadCache5.get(threadId)) != null) {
                            break cached;
                        }
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        // Same fixed IV as the static initializer uses, so both decrypt paths
                        // agree.
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCache5.put(threadId, ciphers);
                    } catch (Exception ex) {
                        // A missing DES provider becomes an unchecked RuntimeException carrying
                        // the cause.
                        throw new RuntimeException("", ex);
                    }
                    if (checksDisabled) {
                        throw null;
                    }
                }

                // The DES key is taken from the bytes of the per-call key
                byte[] keyArray = new byte[8];
                // Bytes are taken big-endian: for timeKey 0x0102030405060708 the array becomes
                // {1,2,3,4,5,6,7,8}.
                keyArray[0] = (byte) (timeKey >>> 56);

                for (int j = 1; j < 8; ++j) {
                    // Shifting left by j*8 drops the j higher bytes, then >>> 56 keeps the next
                    // one.
                    keyArray[j] = (byte) (timeKey << j * 8 >>> 56);
                    if (checksDisabled) {
                        throw null;
                    }
                }

                DESKeySpec dks = new DESKeySpec(keyArray);
                // The key changes with timeKey, so the shared cipher is re-initialised in decrypt
                // mode on every uncached call.
                SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(dks);
                ((Cipher) ciphers[0]).init(2, key, (IvParameterSpec) ciphers[2]);
                String encryptedString = encryptedStrings[realIndex];
                // ISO-8859-1 turns each char 0..255 into exactly one byte, giving back the raw
                // ciphertext.
                byte[] values = encryptedString.getBytes("ISO-8859-1");
                // doFinal removes the PKCS5 padding before the bytes are decoded to characters.
                decodedCache[realIndex] = bytesToString(((Cipher) ciphers[0]).doFinal(values));
            }

            return decodedCache[realIndex];
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave without being declared or wrapped.
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 style bytes into a string
    private static String bytesToString(byte[] data) {
        // i counts characters written and j bytes read; one character uses one to three bytes, so
        // the output never exceeds the input length.
        int i = 0;
        int length = data.length;
        char[] character = new char[length];
        int j = 0;

        while (j < length) {
            int value = 255 & data[j];
            // Values below 192 become one character each, including 0x80..0xBF bytes that show up
            // without a lead byte.
            if (value < 192) {
                character[i++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                ++j;
                character[i++] = (char) (high | (char) (data[j] & 63));
            } else if (j < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                ++j;
                char middle = (char) (high | (char) (data[j] & 63) << 6);
                ++j;
                character[i++] = (char) (middle | (char) (data[j] & 63));
            }
            // Steps past the last byte consumed by whichever branch ran.
            ++j;
            if (checksDisabled) {
                throw null;
            }
        }

        // Only the first i slots are filled, so the string is cut there.
        return new String(character, 0, i);
    }

    @Override
    public boolean accepts(CommandSender icommandsender) {
        // The ban list being disabled rejects the sender before the inherited permission check
        // runs.
        if (!Server.getInstance().getPlayerList().getBanList().isEnabled()) {
            return false;
        }
        if (!super.accepts(icommandsender)) {
            return false;
        }
        if (checksDisabled) {
            throw null;
        }
        return true;
    }

    @Override
    public List collect(CommandSender icommandsender, String[] astring, BlockPos blockpos) {
        // Suggestions come from the server's player names for any position once an argument
        // exists; with none, null is returned.
        if (astring.length >= 1) {
            List list = filterSuggestions(astring, Server.getInstance().getPlayerNames());
            if (checksDisabled) {
                throw null;
            }
            return list;
        }
        return null;
    }

    @Override
    public int getPermissionLevel() {
        return 3;
    }

    @Override
    public void execute(CommandSender sender, String args[]) throws CommandException {
        // Base key for this call; each message helper XORs it with another constant pair, so every
        // passed key depends on keyseed.
        long key = keyseed ^ (0x39dac7bb6787f047L ^ 0x39dab149085750faL);
        String reason = null;
        // A non-zero flags value changes the checks, skips the disconnect, redirects feedback and
        // always ends at the final throw.
        int flags = Flags.getBits();

        Server server;

        if ((flags != 0) || (args.length >= 1)) {
            if (flags == 0 && checksDisabled) {
                throw null;
            }
            // With zero flags an empty first argument counts as missing; with non-zero flags only
            // the argument count matters.
            if ((flags != 0 ? args.length : args[0].length()) > 0) {
                server = Server.getInstance();
                // The profile is looked up by the typed name; the ban needs a profile, so an
                // unknown name ends here with the name as message argument.
                GameProfile targetProfile = server.getProfileCache().getProfileByName(args[0]);

                if (targetProfile == null) {
                    throw new CommandException(decryptFirst(2051300061 ^ 2051290989,
                            0x2a7a461f3a872895L ^ 0x5a69b6c63dcd7437L ^ key), new Object[] { args[0] });
                }

                // The reason is built by parseComponentAt from the arguments starting at index 1;
                // with only a name it stays null.
                if (args.length >= 2) {
                    reason = parseComponentAt(sender, args, 1).getText();
                }

                // The entry records the sender's title as its source; the nulls are passed as
                // given.
                SerializableProfile entry = new SerializableProfile(targetProfile, null, sender.getTitle(), null, reason);
                server.getPlayerList().getBanList().addEntry(entry);
                // findPlayer is queried only after the entry is added, so the ban is in place
                // before any disconnect.
                ServerPlayer player = server.getPlayerList().findPlayer(args[0]);

                // No disconnect happens when findPlayer returns null or the flags are non-zero.
                if ((flags == 0) && (player != null)) {
                    if (checksDisabled) {
                        throw null;
                    }
                    player.connection.disconnect(decryptSecond(808195202 ^ 808204107,
                            0x1889b88db982f57cL ^ 0x78e082f972a9e7a5L ^ key));
                }

                // Feedback goes to the sender when flags is zero and to the found player
                // otherwise.
                CommandSender target = (flags != 0) ? player : sender;
                logFeedback(target, this, decryptThird(559154891 ^ 559155411,
                        0xea6da9e226ed7be1L ^ 0xda2377c6c17bc4eaL ^ key), new Object[] { args[0] });
                // Only zero flags return after a ban; otherwise control falls through to the
                // exception below.
                if (flags == 0) {
                    return;
                }
            }
        }

        // Reached for a missing or empty name, and after every non-zero-flags run.
        throw new EncryptedMessageVariant(decryptFourth(-1528632897 ^ -1528627501,
                0xb333901bb2865a84L ^ 0x97d9c03c70cffcfdL ^ key), new Object[0]);
    }

    @Override
    public String getName() {
        // The name is decrypted on the first call; after that its call site returns the cached
        // constant.
        return decryptFifth(623858959 ^ 623865429,
                0x2b8eb9fe08080173L ^ 0x7b0176b207dbc293L ^ (keyseed ^ (0x7f125052d46ce322L ^ 0x7f1218da2c2f8a34L)));
    }

    @Override
    public String describe(CommandSender icommandsender) {
        // Usage text from its own slot, linked and cached like getName.
        return decryptSixth(-1452949742 ^ -1452936919,
                0x7e808eb4e8714e0cL ^ 0x7fb0a2e2e6f63dd4L ^ (keyseed ^ (0x698b185e39859a1aL ^ 0x698b797ac9483650L)));
    }

    /**
     * Links the call site in cell 0 on first use, then invokes it with (id, magicID); the first
     * call decrypts and later calls return the constant.
     */
    private static String decryptFirst(int id, long magicID) {
        // compareAndSet inside keep means racing threads all end up using the one site stored
        // first.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // The linkage error is stored so every later call throws the same error instead of
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int,long)String type, which site checked against
            // decryptType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, magicID);
        } catch (Throwable thrown) {
            // pass throws the original throwable unchanged, checked or not.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking as decryptFirst using cell 2; cell 1 holds the bootstrap handle.
     */
    private static String decryptSecond(int id, long magicID) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, magicID);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking as decryptFirst using cell 3.
     */
    private static String decryptThird(int id, long magicID) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, magicID);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking as decryptFirst using cell 4.
     */
    private static String decryptFourth(int id, long magicID) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, magicID);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking as decryptFirst using cell 5.
     */
    private static String decryptFifth(int id, long magicID) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, magicID);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking as decryptFirst using cell 6.
     */
    private static String decryptSixth(int id, long magicID) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, magicID);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    static {
        // keyseed must be set first because the table key just below is computed from it.
        keyseed = Bootstrap3.create(
                0xe6e702d3c6fb1ae4L ^ 0xe7037e589cc81340L,
                0xe327697978b15d5L ^ 0x64831302b58fd0b5L,
                MethodHandles.lookup().lookupClass()
        ).deriveKey(0x81f7c9326b859b31L ^ 0x81f7ec56c099c790L);

        try {
            // Table key: keyseed XOR a fixed pair, split into bytes in the same big-endian order
            // as decryptString31.
            long seed = EncryptedStrings4.keyseed ^ (0x9c9bea0b40beaf88L ^ 0x9c9b96ddba1f4c3fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int decryptMode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);

            for (int function = 1; function < 8; ++function) {
                keyBytes[function] = (byte) (seed << function * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE; one cipher instance decrypts every slice, each as a
            // complete message.
            cipher.init(decryptMode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Six slots, matching decodedCache and the table indexes.
            String[] temp = new String[6];
            int index = 0;
            String encryptedString = "";
            int encryptedStringLength = encryptedString.length();
            // The first slice of the first run has a fixed length of 16 chars; each later length
            // is read from the char just before its slice.
            int slicesCharCount = 16;
            int slicesCharIndex = -1;

            // Each slice is prefixed with its length; the data holds two runs of slices
            label44:
            while (true) {
                ++slicesCharIndex;
                // The index starts at -1 and is bumped, so the first slice begins at char 0.
                String slice = encryptedString.substring(slicesCharIndex, slicesCharIndex + slicesCharCount);
                int cipherMode = -1;

                while (true) {
                    // Interning makes equal table entries share one String instance.
                    String decoded = bytesToString(cipher.doFinal(slice.getBytes("ISO-8859-1"))).intern();
                    // -1 marks slices of the first run and 0 those of the second.
                    switch (cipherMode) {
                        case 0:
                            temp[index++] = decoded;
                            slicesCharIndex += slicesCharCount;

                            if (slicesCharIndex < encryptedStringLength) {
                                // break leaves only the switch; the next slice is read at the
                                // bottom of the inner loop.
                                slicesCharCount = encryptedString.charAt(slicesCharIndex);
                                break;
                            }

                            // The table is published only after the second run ends, together with
                            // an empty cache of the same size.
                            encryptedStrings = temp;
                            decodedCache = new String[6];
                            break label44;
                        default:
                            temp[index++] = decoded;
                            slicesCharIndex += slicesCharCount;

                            if (slicesCharIndex < encryptedStringLength) {
                                slicesCharCount = encryptedString.charAt(slicesCharIndex);
                                // Restarting the outer loop sets cipherMode back to -1 for the
                                // next first-run slice.
                                continue label44;
                            }

                            // End of the first run: switch to the second data with a fixed
                            // first-slice length of 40.
                            encryptedString = "";
                            encryptedStringLength = encryptedString.length();
                            slicesCharCount = 40;
                            slicesCharIndex = -1;
                            break;
                    }

                    ++slicesCharIndex;
                    slice = encryptedString.substring(slicesCharIndex, slicesCharIndex + slicesCharCount);
                    // From here on the inner loop stays in second-run mode until it breaks out.
                    cipherMode = 0;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Java infers T as RuntimeException at call sites, so callers can write throw rethrow(x) while
     * any throwable goes out unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Per-slot holder of either a linked object or the LinkageError from linking; cells 0 and 2..6
     * hold call sites, 1 and 7 hold bootstrap handles.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int channel, Object value, LinkageError error) {
            // Only the first non-null value per cell is kept; returning the stored one lets losing
            // threads adopt it.
            cells.compareAndSet(channel, null, new Linkage(value, error));
            return cells.get(channel);
        }

        Object get() {
            if (this.error != null) {
                // A stored linking failure is thrown again on every use.
                throw this.error;
            }else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with (lookup, name, type), checks that a CallSite came back whose
         * target type equals arguments[2], passes Errors through and wraps any other throwable in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }else if (!((CallSite)site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            }catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                Class cause;
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    cause = (Class)arguments[2];
                    return MethodHandles.identity(cause).invoke(bootstrap.invokeWithArguments(arguments));
                }else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError type, or reuses its cause if
         * that is already one; the last matching instanceof check decides the type.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }else {
                Object error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }
                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }
                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }
                ((LinkageError)error).initCause(exception.getCause() == null ? exception : exception.getCause());
                return (LinkageError)error;
            }
        }

        /**
         * Same unwrapped rethrow as rethrow, used around call site invocations.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwtable) throws  T {
            throw (T) throwtable;
        }
    }

    /**
     * Unboxes the collected (int, long) pair, decrypts, then points the site at a constant that
     * ignores both arguments, so later calls skip decryption; this call still returns the string.
     */
    private static Object bootstrapDecrypt(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String str = decryptString31(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle mh = MethodHandles.constant(String.class, str);
        mh = MethodHandles.dropArguments(mh, 0, (Class[])(new Class[]{Integer.TYPE, Long.TYPE}));
        site.setTarget(mh);
        return str;
    }

    /**
     * Cell 1 holds the static method of this class found by findStatic with type (Lookup, String,
     * MethodType)CallSite; reflective failures are stored through Linkage.failure.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        Linkage keep = (Linkage)Linkage.cells.get(1);
        if (keep == null) {
            try {
                keep = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings4.class, "", bootstrapCallSiteType()), (LinkageError)null);
            }catch (ReflectiveOperationException error) {
                keep = Linkage.keep(1, (Object)null, Linkage.failure(error));
            }catch (LinkageError error) {
                keep = Linkage.keep(1, (Object)null, error);
            }
        }
        return (MethodHandle)keep.get();
    }

    /**
     * Builds (int,long)String, the type every message helper invokes.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, MethodType.methodType(String.class, Integer.TYPE, Long.TYPE).parameterList());
    }

    /**
     * Cell 7 holds the static method found with bootstrapDecryptType, resolved once like cell 1.
     */
    private static MethodHandle bootstrapDecryptHandle() {
        Linkage keep = (Linkage)Linkage.cells.get(7);
        if (keep == null) {
            try {
                keep = Linkage.keep(7, MethodHandles.lookup().findStatic(EncryptedStrings4.class, "", bootstrapDecryptType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                keep = Linkage.keep(7, (Object)null, Linkage.failure(error));
            } catch (LinkageError error) {
                keep = Linkage.keep(7, (Object)null, error);
            }
        }
        return (MethodHandle) keep.get();
    }

    /**
     * Public and static; setting it true makes many paths in this class throw a
     * NullPointerException through throw null.
     */
    public static boolean checksDisabled;

    private static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The new site's target boxes the call's arguments into an Object[], prefixes lookup, site and
     * name, and casts the Object result back to the site type, so the first invocation reaches the
     * decrypt bootstrap.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle collector = bootstrapDecryptHandle().asCollector(Object[].class, type.parameterCount());
            MethodHandle target = MethodHandles.insertArguments(collector, 0, new Object[]{lookup, site, name});
            target = MethodHandles.explicitCastArguments(target, type);
            site.setTarget(target);
        } catch (Exception e) {
            // Any failure while building the target is reported with the name and type.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        if (checksDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object, the shape the collector and
     * insertArguments above expect.
     */
    private static MethodType bootstrapDecryptType() {
        return MethodType.methodType(Object.class, MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class).parameterList());
    }
}
