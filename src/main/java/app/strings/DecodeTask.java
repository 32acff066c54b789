/*
 * Turns an index into display text using strings that are stored only in encrypted form. call()
 * chooses one of four text methods by index. Each of these links its own MutableCallSite through
 * bootstrap and caches it in LinkageCache. The first call through a site runs resolve, which
 * decodes the slot with decodeString and then rebinds the site to a constant, so later calls
 * return the text directly. The static initializer must finish first, because it fills
 * encryptedStrings and decodedStrings.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DecodeTask implements Callable<String> {
    /**
     * Class-wide seed obtained from Bootstrap3 for this class. Each method that needs a key XORs
     * it with its own constant instead of using it directly, so changing either side changes every
     * decoded string.
     */
    private static final long key = Bootstrap3.forClass(0x39ee34993b0b61a6L ^ 0x21b88aa17f8ecd9bL,
            0x4e51eb7fcb56c176L ^ 0x973b80a89166ee33L, MethodHandles.lookup().lookupClass())
            .deriveKey(0x239985ad47d625faL ^ 0x2399c6859ab0137eL);
    /**
     * Ciphertext for each slot, filled once by the static initializer. decodedStrings caches
     * plaintexts by the same slot number and holds null until a slot is first decoded.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV. A Cipher keeps state
     * between init and doFinal, so each thread reuses only its own.
     */
    private static final Map cipherCache;
    private static final String[] decodedStrings;
    final ParticleManager manager;
    final int index;

    /**
     * Returns the text for this.index. When Flags.labelFlag() is zero, the index is tested against
     * three values in turn. Otherwise a single comparison decides between textForThree and the
     * fallback. An index that matches nothing gets a decoded prefix followed by the number itself.
     */
    @Override
    public String call() {
        // Per-call key. Each text method gets a salt built from it, and decodeString uses that
        // salt both to unmask the slot and as the DES key.
        long localKey = key ^ (0x41b896c1115993edL ^ 0x41b8a88c9c18219cL);
        int flag = Flags.labelFlag();
        int value = this.index;
        int expected;
        if (flag == 0) {
            if (value == 0) {
                return textForZero((int) ((long) -716032096 ^ -716036367), 0xbb8218d0fcb7926bL ^ 0xda556d9e2e82f055L ^ localKey);
            }
            expected = (int) ((long) -1111905760 ^ -1111905759);
            if (value == expected) {
                return textForOne((int) ((long) -1974279186 ^ -1974283304), 0xab1f473ea118ff73L ^ 0xf3d785216026bc29L ^ localKey);
            }
            expected = (int) ((long) 445369006 ^ 445369005);
        } else {
            expected = (int) ((long) -1111905760 ^ -1111905759);
        }
        if (value == expected) {
            return textForThree((int) ((long) 15760808 ^ 15752130), 0x4c30239e7942043fL ^ 0xc44b67cbe0ed13bL ^ localKey);
        }
        // String concatenation appends the int in decimal after the decoded prefix.
        return fallbackPrefix((int) ((long) -933826325 ^ -933849465), 0x31c5cd034d3b22c8L ^ 0x31e98062e5c937c9L ^ localKey) + this.index;
    }

    /**
     * Decodes in the UTF-8 style. A byte below 0x80 maps directly, a lead byte below 0xE0 takes
     * one continuation byte, and other lead bytes take two. Example: C3 A9 gives (0x03 << 6) |
     * 0x29 = 0xE9. A three-byte lead with fewer than two bytes after it is dropped, so the result
     * can be shorter than the input.
     */
    private static String decodeBytes(byte[] bytes) {
        char[] chars = new char[bytes.length];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0b11111111;
            if (c < 0b10000000) {
                chars[j++] = (char) c;
            } else if (c < 0b11100000) {
                char c2 = (char) (bytes[++i] & 0b00111111);
                chars[j++] = (char) (((char) (c & 0b00011111) << 6) | c2);
            } else if (i < bytes.length - 2) {
                char c2 = (char) (bytes[++i] & 0b00111111);
                char c3 = (char) (bytes[++i] & 0b00111111);
                chars[j++] = (char) (((char) (c & 0b00001111) << 12) | c2 << 6 | c3);
            }
        }
        // j counts the chars written, which is at most bytes.length, so only that prefix becomes
        // the string.
        return new String(chars, 0, j);
    }

    /**
     * Returns the plaintext for a slot, decoding it on the first request and caching it in
     * decodedStrings, so the DES work runs once per slot.
     */
    private static String decodeString(int index, long key) {
        try {
            // The caller's slot number is masked. XOR with the low bits of key and a fixed
            // constant gives the table position, so a slot resolves correctly only with its
            // matching salt.
            index = index ^ ((int) (key & (0xa881d4b4ea126b66L ^ 0xa881d4b4ea121499L))) ^ ((int) ((long) 2095624526 ^ 2095626123));

            if (decodedStrings[index] == null) {
                Object[] objects = null;
                try {
                    // Cipher objects are created on a thread's first decode and reused for every
                    // later decode on that thread.
                    Long threadId = Thread.currentThread().getId();
                    objects = (Object[]) cipherCache.get(threadId);
                    if (objects == null) {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);

                        cipherCache.put(threadId, objects);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Splits key big-endian into the eight DES key bytes, so 0x0102030405060708
                // becomes 01, 02, … 08. Shifting left first clears the higher bytes, so >>> 56
                // isolates byte i.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) ((key << 8 * i) >>> 56);
                }

                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) objects[1]).generateSecret(desKeySpec);

                Cipher cipher1 = (Cipher) objects[0];
                // The cached cipher is re-initialized on every decode because each slot can arrive
                // with a different key.
                cipher1.init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) objects[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, which recovers the
                // raw ciphertext held in the String.
                byte[] enc = encryptedStrings[index].getBytes("ISO-8859-1");
                byte[] bytes = cipher1.doFinal(enc);
                decodedStrings[index] = decodeBytes(bytes);
            }
            return decodedStrings[index];

        } catch (Throwable e) {
            // rethrow passes checked failures, such as bad padding, out unchanged.
            throw rethrow(e);
        }
    }

    // Links a call site whose first call decodes the string and then fixes it as a constant.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's int and long arguments into one Object[] to fit
            // resolve's last parameter. lookup, site and name are bound in front, and
            // explicitCastArguments boxes the arguments and narrows the Object result to String to
            // match type.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[(int) ((long) 26009362 ^ 26009361)];
            bound[0] = lookup;
            bound[1] = site;
            bound[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Runs only on the first call through a site. It decodes the text, then replaces the site's
     * target with a constant that ignores the int and long arguments, so later calls skip
     * decoding. The first call still returns the text itself.
     */
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String text = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, text);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return text;
    }

    static {
        // Must complete before any decode. It builds the cipher cache and fills both string
        // tables, and any failure propagates out of class initialization.
        try {
            cipherCache = new HashMap((int) ((long) 1584295866 ^ 1584295863));
            // The key for the bundled ciphertext is derived from key with its own constant, then
            // split into DES key bytes the same way as in decodeString.
            long localKey = key ^ (0xa2ba1a5d84d6c9eL ^ 0xa2b81ca63fe6796L);
            Cipher cipher;
            Cipher cipher1 = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            int opmode = (int) ((long) 452464509 ^ 452464511);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -2018594536 ^ -2018594544)];
            keyBytes[(int) ((long) 1521792291 ^ 1521792291)] = (byte) (localKey >>> (int) ((long) 1526902428 ^ 1526902436));
            for (int i = (int) ((long) 663912814 ^ 663912815); i < (int) ((long) 1189421389 ^ 1189421381); i++) {
                keyBytes[i] = (byte) (localKey << i * (int) ((long) -1812671377 ^ -1812671385) >>> (int) ((long) -46473143 ^ -46473103));
            }

            cipher1.init(
                    opmode,
                    secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1277985255 ^ 1277985263)]));

            String[] strings = new String[(int) ((long) -995174857 ^ -995174861)];
            int count = (int) ((long) 916435863 ^ 916435863);
            String encrypted = "";
            int n = encrypted.length();
            int end = (int) ((long) 1619392177 ^ 1619392169);
            int start = (int) ((long) 303915441 ^ -303915442);
            // The blob is a run of records, each a length char followed by that many ciphertext
            // chars. start points at the length char, and start++ moves to the first data char.
            // Each record is decrypted, interned and appended, and start += end jumps to the next
            // length char.
            outer:
            while (true) {
                start++;
                String part = encrypted.substring(start, start + end);
                int stage = (int) ((long) 1837778243 ^ -1837778244);
                while (true) {
                    String s = decodeBytes(
                            cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // Stage 0 publishes the table once its blob is used up. The other stage, when
                    // its blob is used up, switches to a second blob and restarts at stage 0, so
                    // the strings from both blobs land in one array in order.
                    switch (stage) {
                        case 0:
                            strings[count++] = s;
                            if ((start += end) < n) {
                                end = encrypted.charAt(start);
                                break;
                            }
                            // The tables are assigned only after every record is decoded, so each
                            // final field is set exactly once.
                            encryptedStrings = strings;
                            decodedStrings = new String[(int) ((long) -494510935 ^ -494510931)];
                            break outer;
                        default:
                            strings[count++] = s;
                            if ((start += end) < n) {
                                end = encrypted.charAt(start);
                                continue outer;
                            }
                            encrypted = "";
                            n = encrypted.length();
                            end = (int) ((long) -830758549 ^ -830758581);
                            start = (int) ((long) 957450967 ^ -957450968);
                            break;
                    }
                    start = start + 1;
                    part = encrypted.substring(start, start + end);
                    stage = (int) ((long) -211156064 ^ -211156064);
                }
            }
        } catch (Throwable ca) {
            throw rethrow(ca);
        }
    }

    DecodeTask(ParticleManager manager, int index) {
        this.manager = manager;
        this.index = index;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown as is without wrapping.
     * The RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up the static method of type resolverType once and caches it in cell 0. A lookup
     * failure is also cached as a LinkageError, so every later call rethrows the same error
     * instead of retrying.
     */
    private static MethodHandle resolverHandle() {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(0, MethodHandles.lookup().findStatic(DecodeTask.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCache.keep(0, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCache.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 1 holds this method's own call site, created by running bootstrap once. invokeExact
     * needs exactly the (int, long) String shape of siteType. The first call runs resolve, and
     * later calls return the constant.
     */
    private static String textForZero(int slot, long salt) {
        LinkageCache linked = LinkageCache.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(1, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, salt);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 2 caches the bootstrap-shaped handle that LinkageCache.site invokes for cells 1, 3, 4
     * and 5.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCache linked = LinkageCache.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(2, MethodHandles.lookup().findStatic(DecodeTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCache.keep(2, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCache.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as textForZero but with cell 3, so it links a separate site and caches a separate
     * string.
     */
    private static String textForOne(int slot, long salt) {
        LinkageCache linked = LinkageCache.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, salt);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 4, giving this method its own call site and cached text.
     */
    private static String textForThree(int slot, long salt) {
        LinkageCache linked = LinkageCache.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(4, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, salt);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Same pattern with cell 5. The text it returns is the prefix that call() puts before the raw
     * index.
     */
    private static String fallbackPrefix(int slot, long salt) {
        LinkageCache linked = LinkageCache.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(5, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, salt);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Write-once slots, indexed 0 to 5, each holding either a linked value or the LinkageError
     * that linking raised.
     */
    private static final class LinkageCache {

        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }


        static LinkageCache keep(int pos, Object value, LinkageError error) {
            // compareAndSet keeps only the first entry. A thread that loses the race discards its
            // own entry and returns the winner's, so all threads share one result per cell.
            cells.compareAndSet(pos, null, new LinkageCache(value, error));
            return cells.get(pos);
        }

        /**
         * Rethrows a cached failure on every access, so a failed link never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }


        /**
         * Calls the bootstrap with lookup, name and type. The result must be a CallSite whose
         * target type equals args[2]. Otherwise the WrongMethodTypeException or ClassCastException
         * is wrapped as a BootstrapMethodError, while Errors pass through unchanged.
         */
        static Object site(MethodHandle bootstrapper, Object... args) {
            try {

                Object callSite = bootstrapper.invokeWithArguments(args);

                if (callSite instanceof java.lang.invoke.CallSite) {
                    CallSite cs = (CallSite) callSite;
                    if (!cs.getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return callSite;
                } else {
                    throw new ClassCastException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires at least two bootstrap parameters with a Lookup first. The bootstrap's result
         * goes through an identity handle of the class in args[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrapper, Object... args) {
            try {
                if (bootstrapper.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrapper.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).
                            invoke(bootstrapper.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError. An existing LinkageError
         * cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and NoSuchField
         * exceptions map to their Error forms, anything else becomes IncompatibleClassChangeError,
         * and the original cause is attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError res = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) res = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) res = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) res = new NoSuchFieldError(e.getMessage());
            res.initCause(e.getCause() == null ? e : e.getCause());
            return res;
        }

        /**
         * The same unchecked rethrow as DecodeTask.rethrow, so a Throwable from invokeExact leaves
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

}
