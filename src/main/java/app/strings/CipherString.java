/*
 * Keeps one named option: a label, the current choice, the allowed choices, a default value and a
 * list of items, with methods that select, cycle, reset and compare the current choice against the
 * default. Its display strings, meaning the three public constants and the pieces joined in
 * buildEncoded, buildLabel and toString, come from a DES-encrypted static table instead of
 * literals. Each decryptSiteN method links a CallSite once and stores it in a CallSiteLinkage
 * cell. On its first call that site decrypts through decode and then swaps its own target for a
 * constant handle. The static initializer must finish first, because it builds the encrypted
 * table, the cache and key that every salt is derived from.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class CipherString
{

    private String name;
    private String label;
    /**
     * The selected choice: selectOption and selectNext move it among options, resetValue copies
     * value into it, and isModified compares the two with Config.equal.
     */
    private String current;
    /**
     * Allowed choices searched by indexOfOption; the constructor stores the array it is given,
     * while getOptions hands out a clone.
     */
    private String[] options;
    private String value;
    /**
     * Null unless the constructor receives a non-null item, in which case it starts as a
     * one-element array.
     */
    private String[] items;
    /**
     * Defaults to true and is read or changed only through isIgnoreCase and setIgnoreCase.
     */
    private boolean ignoreCase = true;
    private boolean enabled = true;

    /**
     * Assigned once in the static initializer through decryptSite0, so it has a value only after
     * the encrypted table and the key-derived salt exist; PREFIX and SEPARATOR follow the same
     * path through decryptSite1 and decryptSite2.
     */
    public static final String DEFAULT_LABEL;

    public static final String PREFIX;

    public static final String SEPARATOR;

    // per-thread cipher, key factory and IV, keyed by thread id
    private static final Map threadCiphers;
    /**
     * Ciphertext table filled by the static loop; each entry holds raw bytes as chars, which
     * decode turns back into bytes with ISO-8859-1 before decrypting the slot it computes.
     */
    private static final String[] encrypted;
    /**
     * Plaintext cache parallel to encrypted: a null slot means not yet decrypted, and decode fills
     * it on first use.
     */
    private static final String[] strings;
    /**
     * Root value for every salt in the class: the static block, buildEncoded, buildLabel and
     * toString each XOR it with their own constant, so changing it changes every DES key derived
     * below.
     */
    private static final long key = Bootstrap3.create(0x1840c5a5aa3e7627L ^ 0x6adcd78f1dbddd68L, 0x5b0f3de813f5ca20L ^ 0xaa8940c817a520c7L, MethodHandles.lookup().lookupClass()).build(0x6be2abb342599d9dL ^ 0x6be2b4625a46f700L);

    static {
        try {
            threadCiphers = new HashMap<>((int) ((long) 1968385737 ^ 1968385732));
            // Key material for decrypting the table, and also folded into the salt of each of the
            // three constants assigned at the end of this block.
            long derived = key ^ (0xb113a6587c247861L ^ 0xb113c006ca298d3bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -38955041 ^ -38955043);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -842807335 ^ -842807343)];
            // Bytes come out most significant first: for derived 0x0102030405060708, (derived <<
            // 8) >>> 56 is 0x02, so the eight key bytes read 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (derived >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derived << i * 8 >>> 56);
            }
            // The mode is the XOR value computed above, and the IV is eight zero bytes; decode
            // sets up its per-thread cipher the same way, with a salt-derived key in place of this
            // one.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[(int) ((long) 2061963105 ^ 2061963115)];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunkLength = 16;
            int position = -1;
            boolean lastPart = false;
            // the encrypted table is read in two parts of length-prefixed chunks
            while (true) {
                // Position starts at -1 so this increment puts the first chunk at offset 0; after
                // each chunk position rests on the length char, and the next increment steps past
                // it, so with a 16-char first chunk the length sits at 16 and the second chunk
                // starts at 17.
                position++;
                String chunk = data.substring(position, position + chunkLength);
                // ISO-8859-1 maps each char from 0 to 255 back to one byte, rend rebuilds the
                // text, and intern shares equal strings.
                decrypted[count++] = rend(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((position += chunkLength) < length) {
                    // The char value itself is the length of the next chunk.
                    chunkLength = data.charAt(position);
                    continue;
                }
                // The second pass ends the loop; after the first pass the state is reset so the
                // second part is read from offset 0 with a fresh first-chunk length of 16.
                if (lastPart) {
                    break;
                }
                data = "";
                length = "".length();
                chunkLength = 16;
                position = -1;
                lastPart = true;
            }
            encrypted = decrypted;
            // Cache of decrypted strings; decode reads and writes it by the same slot index it
            // uses for encrypted.
            strings = new String[(int) ((long) 1493027456 ^ 1493027466)];
            // Each constant uses its own call site (cells 0, 2 and 3), and derived is XORed into
            // each salt so the site receives a salt tied to key.
            DEFAULT_LABEL = decryptSite0((int) ((long) 871123788 ^ 871135969), 0x5bf83010d014b55L ^ 0x5151b288427dc456L ^ derived);
            PREFIX = decryptSite1((int) ((long) -312766414 ^ -312739042), 0x779ab397e83fc683L ^ 0x7466dd4912381306L ^ derived);
            SEPARATOR = decryptSite2((int) ((long) -1272972643 ^ -1273003924), 0xa8e26d06ae743f68L ^ 0xf2ac63aa0d837b3dL ^ derived);
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave the initializer unwrapped; any failure here
            // stops class initialization, and the JVM wraps non-Error throwables in
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // decrypts the string at the slot derived from index and salt, caching the result
    private static String decode(int index, long salt) {
        try {
            // The slot mixes index with only the masked low bits of salt and a constant, so one
            // index used with two different salts reaches two slots; the result must fall inside
            // the table, or the array access throws and rethrow passes it on.
            int h = index ^ (int) (salt & (0x51b86407b87217e3L ^ 0x51b86407b872681cL)) ^ (int) ((long) -1514870834 ^ -1514885317);

            if (strings[h] == null) {
                Object[] em;
                try {
                    // Cipher objects are not shared between threads: each thread id gets its own
                    // array holding a Cipher, a SecretKeyFactory and an IvParameterSpec, each at
                    // an XOR-computed index that the reads below must match.
                    Long threadId = Thread.currentThread().getId();
                    em = (Object[]) threadCiphers.get(threadId);
                    if (em == null) {
                        em = new Object[(int) ((long) 108956007 ^ 108956004)];

                        em[(int) ((long) 1393277619 ^ 1393277619)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        em[(int) ((long) 1624598768 ^ 1624598769)] = SecretKeyFactory.getInstance("DES");
                        em[(int) ((long) 842492905 ^ 842492907)] = new IvParameterSpec(new byte[(int) ((long) -1898686023 ^ -1898686031)]);
                        threadCiphers.put(threadId, em);
                    }
                } catch (Exception e) {
                    // Failure to obtain the DES cipher or key factory is wrapped in a
                    // RuntimeException with an empty message.
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[((int) ((long) 2032771093 ^ 2032771101))];

                // The same most-significant-first split as in the static block, applied to salt,
                // so salt itself is the DES key for this slot.
                keyBytes[(int) ((long) -688614982 ^ -688614982)] = (byte) (salt >>> (int) ((long) 374785400 ^ 374785344));
                for (int i = (int) ((long) 741034022 ^ 741034023); i < (int) ((long) -1483647248 ^ -1483647240); i++) {
                    keyBytes[i] = (byte) (salt << i * (int) ((long) 728937054 ^ 728937046) >>> (int) ((long) -349619896 ^ -349619856));
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) em[(int) ((long) -1046175691 ^ -1046175692)]).generateSecret(spec);
                ((Cipher) em[(int) ((long) -1046335476 ^ -1046335476)]).init((int) ((long) -312854491 ^ -312854489), secretKey,
                        (IvParameterSpec) em[(int) ((long) 252309043 ^ 252309041)]);
                // The cipher is initialized again for every slot because each slot has its own
                // key.
                byte[] bytes = encrypted[h].getBytes("ISO-8859-1");

                // Stored before returning, so later calls for the same slot skip the cipher work
                // entirely.
                strings[h] = CipherString.rend(((Cipher) em[(int) ((long) 1619343404 ^ 1619343404)]).doFinal(bytes));
            }
            return strings[h];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // decodes modified UTF-8 bytes
    private static String rend(byte[] bytes) {
        // Works like modified UTF-8: a byte below 0xC0 is copied as is, 0xC0 to 0xDF takes one
        // continuation byte, and 0xE0 and above takes two only when two bytes remain, otherwise it
        // is dropped; for example C3 A9 gives (0x03 << 6) | 0x29, which is 0xE9, one char from two
        // bytes.
        int count = 0;
        int length;
        // The output never has more chars than there are input bytes, so this size always suffices
        // and count marks the used part.
        char[] chars = new char[length = bytes.length];
        for (int i = 0; i < length; i++) {
            int b = 0xFF & bytes[i];
            if (b < 0xC0) {
                chars[count++] = (char) b;
            } else if (b < 0xE0) {
                char c = (char) ((char) (b & 0x1F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                char c = (char) ((char) (b & 0x0F) << 12);
                i++;
                c = (char) (c | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, escape without a throws
     * clause; it never returns, and the return type only lets callers write throw rethrow(t) so
     * the compiler treats the branch as ended.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Result of one linkage attempt, a value or a LinkageError; cells has one slot per resolved
     * item: 1 and 5 for the two bootstrap handles, and 0, 2, 3, 4 and 6 to 11 for decryptSite0
     * through decryptSite9.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int id, Object value, LinkageError error) {
            // compareAndSet from null makes the first stored result win; a thread that loses the
            // race drops its own and returns the stored one, so all callers see the same outcome.
            cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return cells.get(id);
        }

        /**
         * A stored error is thrown again on every call, so a failed link fails the same way each
         * time without retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Expects args to be a lookup, a name and a MethodType, as in the calls below; the result
         * must be a CallSite whose target type equals that MethodType, which is what makes the
         * invokeExact in each decryptSite method match.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object raw = bsm.invokeWithArguments(args);
                if (!(raw instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) raw;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflection failure to the matching LinkageError: a LinkageError cause is returned
         * as it is, otherwise later checks override the IncompatibleClassChangeError default, and
         * the new error's cause is the original cause or, when there is none, the exception
         * itself.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError adapted = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                adapted = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                adapted = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                adapted = new NoSuchFieldError(error.getMessage());
            }
            adapted.initCause(error.getCause() == null ? error : error.getCause());
            return adapted;
        }

        /**
         * Same unchecked-cast throw as rethrow, used to pass on whatever invokeExact throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public CipherString(String name, String label, String current, String[] options, String value, String item) {
        this.name = name;
        this.label = label;
        this.current = current;
        this.options = options;
        this.value = value;
        // With a null item, items stays null.
        if (item == null) {
            return;
        }
        this.items = new String[] { item };
    }

    /**
     * Base version rejects every value.
     */
    public boolean isValid(String value) {
        return false;
    }

    public boolean acceptsOption(String option)
    {
        return false;
    }

    /**
     * The salt is specific to this method; text is label after Config.expand, joined by
     * StringUtils2.join with one decrypted piece, and the lookup key passed to translate is a
     * decrypted prefix, getName and a decrypted suffix, with text as the second argument.
     */
    public String buildEncoded()
    {
        long salt = key ^ (0xd2bcf3e6af64afeeL ^ 0xd2bcc56c4f37e1e5L);
        String text = StringUtils2.join(Config.expand(label),
                decryptSite7((int) ((long) -1489962286 ^ -1489979673), 0xa5b74b48ffbed9d7L ^ 0xc8598b42c1eb101fL ^ salt));
        return LocalizationHub.translate(decryptSite8((int) ((long) -337176371 ^ -337172718), 0xc56a81ae2ea33276L ^ 0xb44e8c21f6098857L ^ salt)
                + getName() + decryptSite9((int) ((long) 1950120548 ^ 1950089865), 0xa8b227564b2af0aL ^ 0x7bb060742a8a521cL ^ salt), text);
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getCurrent()
    {
        return current;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Linear search by equals returning the first match, or -1 when the option is absent or the
     * array is empty.
     */
    private static int indexOfOption(String option, String[] options)
    {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(option)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * current changes only when o is one of options; the return value tells whether it changed.
     */
    public boolean selectOption(String o)
    {

        int i = indexOfOption(o, options);
        if (i < 0)
            return false;

        this.current = o;
        return true;
    }

    public String getValue() {
        return value;
    }

    public String[] getItems() {
        return items;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Wraps around: with options {a, b, c} and current c, i is 2 and (2 + 1) % 3 is 0, so current
     * becomes a; when current is not among options nothing changes.
     */
    public void selectNext()
    {
        int i = indexOfOption(this.current, this.options);
        if (i >= 0)
            this.current = this.options[(i + 1) % this.options.length];
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
    }

    public String[] getOptions()
    {
        // A copy, so callers editing the result do not change this option's choices.
        return this.options.clone();
    }

    public String getName()
    {
        return name;
    }

    public void resetValue()
    {
        // After this, isModified returns false as long as Config.equal treats equal values as
        // equal.
        this.current = this.value;
    }

    public boolean isModified()
    {
        return !Config.equal(current, value);
    }

    /**
     * Translates the decrypted prefix followed by name, passing name as the second argument; the
     * salt is specific to this method.
     */
    public String buildLabel()
    {
        long salt = key ^ (0x4d5fbf211f59fa6dL ^ 0x4d5f9d8fa85000cbL);
        return LocalizationHub.translate(decryptSite3((int) ((long) 2131103727 ^ 2131103819), 0x92b3a529d1f8ca06L ^ 0xf091774675d964f5L ^ salt) + name, name);
    }

    public String getDefaultText(String option) {
        return "";
    }

    public String formatOption(String option) {
        return option;
    }

    public void addItems(String[] items)
    {
        // The list is taken from items as they stood before the loop, and each argument is
        // appended through Config.append only if it was absent from that list.
        List listItems = Arrays.asList(this.items);
        int i = 0;
        while (i < items.length) {
            String item = items[i];
            if (!listItems.contains(item)) {
                this.items = (String[]) Config.append(this.items, item);
            }
            i++;
        }
    }

    public String getSummary() {
        return null;
    }

    public boolean containsOption(String option)
    {
        int i = indexOfOption(option, this.options);
        return i >= 0;
    }

    @Override
    public String toString() {
        // Prints name, current, value and the Config.format output of items, joined by three
        // separators that each come from their own call site; a null field prints as null.
        long salt = key ^ (0x4dab522e5823fb4dL ^ 0x4dab197808010b19L);
        return "" + name + decryptSite4((int) ((long) 2137005046 ^ 2137011071), 0x861ae9f6279e28c8L ^ 0xdf1c2a1606183beaL ^ salt)
                + current + decryptSite5((int) ((long) 1017671085 ^ 1017671436), 0xa11eb7c9aed57fc9L ^ 0xcaf8082480c7c6ceL ^ salt) + value
                + decryptSite6((int) ((long) 588627963 ^ 588620676), 0x9a66bc5f9f65da83L ^ 0xacf5d044bcf3fd5fL ^ salt)
                + Config.format((Object[]) items);
    }

    /**
     * Returns a MutableCallSite of the requested type whose first target gathers the call's
     * arguments into an Object[] and passes them, after caller, site and name, to the handle from
     * bootstrapHandle1, so the first call runs bootstrapConstant.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle bootstrap = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            Object[] seed = {
                    caller,
                    site,
                    name
            };
            // explicitCastArguments adapts the collector's Object-based type to the exact type the
            // site was created with, which setTarget requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, seed), type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return site;
    }

    /**
     * args holds the boxed int index and long salt of the first call; after one decode the site is
     * relinked to a constant handle that ignores both, so later calls return the same string
     * without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String resolved = decode(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle base = MethodHandles.constant(String.class, resolved);
        site.setTarget(MethodHandles.dropArguments(base, 0, new Class<?>[] { int.class, long.class }));
        return resolved;
    }


    /**
     * Resolves, once, a static method with the bootstrapType0 shape, the same shape as
     * bootstrapCallSite, and keeps it in cell 1; a failure is kept as a LinkageError and thrown
     * again on each call.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage current = CallSiteLinkage.cells.get(1);
        if (current == null) {
            try {
                current = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CipherString.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException error) {
                current = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                current = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) current.get();
    }

    /**
     * Same lazy resolution as bootstrapHandle0, for the bootstrapType2 shape that
     * bootstrapConstant has, kept in cell 5.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage current = CallSiteLinkage.cells.get(5);
        if (current == null) {
            try {
                current = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(CipherString.class, "", bootstrapType2()), null);
            } catch (ReflectiveOperationException error) {
                current = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                current = CallSiteLinkage.keep(5, null, error);
            }
        }
        return (MethodHandle) current.get();
    }

    /**
     * Links the call site once through CallSiteLinkage.site and keeps it in cell 0; invokeExact
     * needs the target to be exactly (int, long) String, which site checked against bootstrapType1
     * during linking.
     */
    private static String decryptSite0(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 2.
     */
    private static String decryptSite1(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 3.
     */
    private static String decryptSite2(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 4; buildLabel is its caller.
     */
    private static String decryptSite3(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Type of a bootstrap method that takes a lookup, a name and a call type and returns a
     * CallSite.
     */
    private static MethodType bootstrapType0() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        });
    }

    /**
     * Call type of every decryptSite target: index and salt in, decrypted string out.
     */
    private static MethodType bootstrapType1() {
        return MethodType.methodType(String.class, new Class<?>[] {
                int.class,
                long.class
        });
    }

    /**
     * Type of a method taking a lookup, a mutable call site, a name and the collected call
     * arguments, returning Object.
     */
    private static MethodType bootstrapType2() {
        return MethodType.methodType(Object.class, new Class<?>[] {
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class
        });
    }

    /**
     * Same as decryptSite0, using cell 6; toString uses it for its first separator.
     */
    private static String decryptSite4(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 7.
     */
    private static String decryptSite5(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 8.
     */
    private static String decryptSite6(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 9; buildEncoded passes its result to StringUtils2.join.
     */
    private static String decryptSite7(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 10.
     */
    private static String decryptSite8(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite0, using cell 11, the last slot in cells.
     */
    private static String decryptSite9(int hash, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(CipherString.bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hash, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

}
