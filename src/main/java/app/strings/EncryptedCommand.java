/*
 * Runs a command that adds experience to the sender or to a named player, and reports the change.
 * A first argument ending in a suffix adds or removes whole levels; otherwise it adds points. All
 * message text and the command name come from a DES-encrypted string table. The static initializer
 * fills that table under a key derived from baseKey. Each stringSiteN method then links a
 * MutableCallSite on first use: bootstrap points the site at bootstrapConstant, which decrypts one
 * entry through decryptString and then fixes the site to return that String. Linkage caches each
 * site, handle or linking error in a shared atomic array.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedCommand extends BaseCommand {

    @Override
    public boolean matches(String[] args, int index) {
        // Returns true only for index 1, the position where execute reads the optional player
        // name.
        return index == 1;
    }

    @Override
    public void execute(CommandSender ctx, String[] args) throws CommandException {
        // Per-call mask; each stringSite call below XORs its own constant pair with it, so the
        // long it passes depends on baseKey.
        long key = baseKey ^ (0x430d82748a0d31f0L ^ 0x430db7a53855c93aL);
        // With no arguments the command fails before any parsing.
        if(args.length <= 0)
            throw new CommandFailure(stringSite0(150044913 ^ 150052291,
                    0x82781927d233f031L ^ 0xe613a0652ba8f182L ^ key), new Object[0]);
        String first = args[0];

        // A trailing suffix selects the level form; it is stripped before parsing.
        boolean a = first.endsWith("") || first.endsWith("");

        // The length check leaves a one-character argument as it is, so the suffix is never
        // stripped down to an empty string.
        if(a && (first.length()>1))
            first = first.substring(0,first.length()-1);

        int n = parseInt(first);
        // The sign is kept apart so level mode can choose between adding and removing; for example
        // "-5" with the suffix gives n = 5 and negative = true, and addExperienceLevel(-5) is
        // called.
        boolean negative = n < 0;

        if(negative)
            n *= -1;

        // Target another player when a name is given.
        ServerPlayer target;
        // A second argument names the target; otherwise the sender itself must resolve to a
        // player.
        if(args.length > 1)
            target = resolvePlayer(ctx, args[1]);
        else
            target = requirePlayer(ctx);

        if(a) {
            // The target's level before the change is recorded as the query result.
            ctx.setSlot(ChangeKind.QUERY_RESULT, target.experienceLevel);
            if(negative) {
                target.addExperienceLevel(-n);
                logFeedback(ctx, this, stringSite1(-533284540 ^ -533274812,
                        0xdc84985b702d175fL ^ 0xb56825fbce27eddbL ^ key), n, target.getName());
            } else {
                target.addExperienceLevel(n);
                logFeedback(ctx, this, stringSite2(691051941 ^ 691055372,
                        0xcbe67a8f0749a17L ^ 0x5efc844f36db303eL ^ key), n, target.getName());
            }
            // Level mode ends here, so the points branch below never runs for it.
            return;
        }

        // The point total before the change is recorded, and only then are negative values
        // rejected, so points mode never removes experience.
        ctx.setSlot(ChangeKind.QUERY_RESULT, target.experienceTotal);
        if(negative)
            throw new CommandException(stringSite3(-1608691983 ^ -1608693574,
                    0xbe08aeeb373d22f5L ^ 0xf2b985b6a02db83bL ^ key), new Object[0]);
        target.addExperience(n);

        logFeedback(ctx, this, stringSite4(-593524908 ^ -593513383,
                0x5d0b5259d84b88b5L ^ 0x7f65e1f7b5bd273fL ^ key), n, target.getName());
    }

    /**
     * Player names offered as completions for the target argument.
     */
    protected String[] defaultArgs(){
        return Server.getInstance().getPlayerNames();
    }

    @Override
    public List collect(CommandSender ctx, String[] args, BlockPos block) {
        // Suggestions apply only while the second argument, the player name, is being typed; any
        // other argument count gets null.
        if(args.length!=2)
            return null;
        return filterSuggestions(args, defaultArgs());
    }

    @Override
    public int getPermissionLevel() {

        return 2;
    }

    @Override
    public String getName() {

        // The name is resolved through the call site held in Linkage cell 7, with the mask
        // computed inline.
        return stringSite5(-1139973575 ^ -1139984954,
                0xf3e30fab19184c7cL ^ 0x919af8f57f92ceaaL ^ (baseKey ^ (0x7b5292c544a1b3e3L ^ 0x7b52996e616a8282L)));
    }

    @Override
    public String describe(CommandSender ctx) {

        return stringSite6(-366538774 ^ -366539443,
                0x45dad16649ca8933L ^ 0x57e64e7070939be5L ^ (baseKey ^ (0x88e79bd5852b995cL ^ 0x88e7b9d2a86e6d61L)));
    }


    // Key material for the string tables below.
    private static final long baseKey = Bootstrap3.create(0x64f22fe5766fce96L ^ 0xe52dcba2ba7c6d7fL,
            0x3cbdfb6c03c83e9eL ^ 0xd90a870151d2ad36L, MethodHandles.lookup().lookupClass())
            .mix(0x84a39a41eda407f0L ^ 0x84a3d452af8c50afL);
    /**
     * Per-thread Cipher, SecretKeyFactory and IV, keyed by thread id, so decryptString reuses them
     * instead of creating new ones on every call.
     */
    private static final Map threadCache = new HashMap(13);
    /**
     * Entries produced by the static initializer's first decryption pass; decryptString decrypts
     * an entry a second time under a per-call key.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext by table index; null means that entry has not been decrypted yet. It has seven
     * slots, one per entry.
     */
    private static final String[] cache;


    /**
     * Last step of linking a string site: it decrypts the entry named by the site's (int, long)
     * arguments, then retargets the site to a constant handle that drops both arguments. Later
     * calls then return the String without calling decryptString. The first call gets the value
     * directly.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite call_site, String name, Object[] arguments) {
        final int id = ((Integer) arguments[0]).intValue();
        final long key = ((Long) arguments[1]).longValue();
        final Object message = decryptString(id, key);
        final MethodHandle target = MethodHandles.constant(String.class, (String) message);
        call_site.setTarget(MethodHandles.dropArguments(target, 0, int.class, long.class));
        return message;
    }

    private static String decryptString(int id, long key) {
        String string;
        try {
            // Unmasks id with the low 15 bits of key and 0x3232; for example, low key bits 0x0005
            // give mask 0x3237, so an encoded id of 0x3231 becomes index 6.
            id ^= (int) (key & 0x7FFFL) ^ 0x3232;
            string = cache[id];
            if (string == null) {
                Object[] data;
                try {
                    // Cipher objects are looked up or created for the current thread, because a
                    // Cipher keeps state between init and doFinal.
                    Long threadId = Thread.currentThread().getId();
                    data = (Object[]) threadCache.get(threadId);
                    if (data == null) {
                        data = new Object[3];
                        data[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        data[1] = SecretKeyFactory
                                .getInstance("DES");
                        data[2]
                                = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, data);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // The 64-bit key is split big-endian into 8 bytes, with byte i taken from bits
                // 63-8i down to 56-8i; key 0x0102030405060708 gives bytes 01 through 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec dks = new DESKeySpec(keyBytes);
                // Mode 2 is Cipher.DECRYPT_MODE, used here with an IV of eight zero bytes.
                SecretKey key1 = ((SecretKeyFactory) data[1]).generateSecret(dks);
                ((Cipher) data[0]).init(2, key1, (IvParameterSpec) data[2]);

                // ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored String yields
                // the exact ciphertext bytes.
                byte[] bytes = encryptedStrings[id].getBytes("ISO-8859-1");
                // The result is stored so later calls for this index skip decryption.
                cache[id] = decodeUtf(((Cipher) data[0]).doFinal(bytes));
            }
            return cache[id];
        } catch (Throwable throwable) {
            // Checked failures, such as padding or encoding errors, leave through rethrow
            // unwrapped and undeclared.
            throw rethrow(throwable);
        }
    }

    /**
     * Decodes UTF-8-style bytes. Values below 192 become one char, 192 to 223 start a two-byte
     * sequence (5+6 bits) and higher values a three-byte one (4+6+6 bits); for example C3 A9 gives
     * (0x03<<6)|0x29 = 0xE9.
     */
    private static String decodeUtf(byte[] bytes) {
        int index = 0;
        char[] chars = new char[bytes.length];
        for (int i = 0, length = chars.length; i < length; i++) {
            int v;
            if ((v = bytes[i] & 0xFF) < 192) {
                chars[index++] = (char) v;
            } else if (v < 224) {
                char char1 = (char) (char) ((v & 0x1F) << 6);
                chars[index++] = (char) (char1 | bytes[++i] & 63);
            } else if (i < length - 2) {
                char char1 = (char) (char) ((v & 0xF) << 12);
                char char2 = (char) (char) ((bytes[++i] & 63) << 6);
                chars[index++] = (char) (char1 | char2 | bytes[++i] & 63);
            }
        }
        // index counts the chars written, which is never more than bytes.length, so the array is
        // cut to that length.
        return new String(chars, 0, index);
    }

    static {
        try {
            // Needs baseKey, which is declared above this block and so is set first in textual
            // initialization order.
            long value = baseKey ^ (0x96dd1d3f1b2d8170L ^ 0x96dd54dceeafc4c2L);
            Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (value >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (value << i * 8
                        >>> 56);
            }
            instance.init(mode, keyFactory.generateSecret(new DESKeySpec(bytes)),
                    new IvParameterSpec(new byte[8]));

            // The two blocks together fill seven entries, matching cache.
            String[] strings = new String[7];
            int count = 0;
            // Two packed blocks; the first entry's length is known, each later
            // entry is preceded by its length stored as a char.
            String packed = "";
            int length = packed.length();
            int size = 72;
            // index starts at -1 because each pass first steps over one char, the length char
            // before each later entry. The first pass lands on 0 and reads 72 chars, the char at
            // 72 sets the next size, and the next entry starts at 73.
            int index = -1;
            do {
                index++;
                String chunk = packed.substring(index, index + size);
                // Each chunk is decrypted, decoded and interned, then stored at the next free
                // slot.
                strings[count++] = decodeUtf(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                index += size;
                if (index < length) {
                    size = packed.charAt(index);
                }
            } while (index < length);

            packed = "";
            length = packed.length();
            size = 40;
            index = -1;
            do {
                index++;
                String chunk = packed.substring(index, index + size);
                strings[count++] = decodeUtf(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                index += size;
                if (index < length) {
                    size = packed.charAt(index);
                }
            } while (index < length);

            encryptedStrings = strings;
            cache = new String[7];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable pass through undeclared; the RuntimeException
     * return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
        throw (T)t;
    }

    /**
     * Cells 0, 2 to 5, 7 and 8 hold string call sites, and cells 1 and 6 hold bootstrap handles.
     * Each cell holds either a value or the LinkageError raised while linking it.
     */
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null keeps only the first result stored in a cell. A thread that
         * loses the race reads the winner's Linkage, so every caller sees the same site or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached linking error is thrown again on every access.
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), then requires a CallSite whose target
         * type equals arguments[2]. Other Errors pass through; any other Throwable becomes
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(arguments[2]))
                    throw new java.lang.invoke.WrongMethodTypeException();
                return value;
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup, and casts
         * its result to the class in arguments[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                Object value = bootstrap.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise access, method and field lookup
         * failures map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything
         * else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as rethrow, used by the site methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception)
                throws T {
            throw (T) exception;
        }
    }

    /**
     * Links cell 0 on first use, then invokes the site's target with (id, key); invokeExact needs
     * the exact (int, long) to String type that stringType gives. Before bootstrapConstant has
     * run, the target is bootstrap's collector handle; afterwards it is a constant.
     */
    private static String stringSite0(int p0, long p1) {
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                link = Linkage.keep(0, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 2.
     */
    private static String stringSite1(int p0, long p1) {
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String stringSite2(int p0, long p1) {
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String stringSite3(int p0, long p1) {
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String stringSite4(int p0, long p1) {
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String stringSite5(int p0, long p1) {
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String stringSite6(int p0, long p1) {
        Linkage link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looks up the static bootstrap of type callSiteType once and caches either the handle or the
     * mapped error in cell 1.
     */
    private static MethodHandle stringBootstrap() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedCommand.class, "", callSiteType()), null);
            } catch (ReflectiveOperationException error) {
                link = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                link = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Looks up the handle of bootstrapConstant's type and caches it or its error in cell 6.
     */
    private static MethodHandle callSiteBootstrap() {
        Linkage link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6, MethodHandles.lookup().findStatic(EncryptedCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                link = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                link = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * The signature of every string site; both the site checks and invokeExact depend on it.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    private static MethodType callSiteType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Creates the site with the requested type and points it at bootstrapConstant, with caller,
     * site and name bound in front. Its own arguments are gathered into an Object[], and
     * explicitCastArguments adapts the Object return to String. The first call therefore runs
     * bootstrapConstant, which replaces this target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite call_site = new MutableCallSite(type);
        try {
            MethodHandle bootstrap = callSiteBootstrap();
            // For stringType the count is 2, so id and key are boxed into Integer and Long inside
            // an Object[2], which bootstrapConstant unboxes.
            bootstrap = bootstrap.asCollector(Object[].class, type.parameterCount());
            bootstrap = MethodHandles.insertArguments(
                    bootstrap, 0, new Object[] { caller, call_site, name });
            call_site.setTarget(MethodHandles.explicitCastArguments(bootstrap, type));
        } catch (Exception ex) {
            throw new RuntimeException(
                    "" + "" + name + "" + type.toString(), ex);
        }
        return call_site;
    }
}
