/*
 * Builds a localized death message naming the killer, the victim and, in one case, a held item,
 * while the message key fragments are kept as DES-encrypted text and recovered at run time. The
 * static initializer decrypts a packed table into encoded and allocates decoded; decrypt then
 * decrypts one entry with a key derived from its seed and caches the result. decryptFirst and
 * decryptSecond reach decrypt through a MutableCallSite made by bootstrap, and its first call
 * (linkString) swaps in a constant handle so later calls skip the cipher. LinkageCell slots hold
 * each handle or call site, or the LinkageError met while making it.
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

public class StringReference extends ExprNode {


    /**
     * Computed once during class initialization; every use XORs it with a local constant, so it
     * matters only through those derived seeds.
     */
    private static final long key = Bootstrap3.create(0xde9f7fec51b6b3cfL, 0x8a2b4812b9faf3caL,
            MethodHandles.lookup().lookupClass()).scale(0x5bd330adb2e5L);
    /**
     * Starts false and is set only by enable(); getDeathMessage does not read it.
     */
    private boolean enabled = false;
    // per-thread cipher, key factory and IV, keyed by thread id
    private static final Map threadState = new HashMap(13);

    // Decrypts one entry of the string table on first use and caches it.
    private static String decrypt(int decoder, long package_saved) {
        try {
            // The slot index is decoder XOR the low 15 bits of the seed XOR a fixed mask; for
            // example decoder 0x7d19 with a seed whose low 15 bits are zero gives index 1, and an
            // index outside 0..1 throws ArrayIndexOutOfBoundsException, rethrown unchanged below.
            int cur = decoder ^ (int) (package_saved & 0x7fff) ^ 0x7d18;
            // A non-null slot is returned directly, so each entry normally pays for the cipher
            // once.
            if (decoded[cur] == null) {
                Object[] threadCache;
                try {
                    Long tid = Thread.currentThread().getId();
                    threadCache = (Object[]) threadState.get(tid);
                    // A Cipher holds its init state, so each thread builds its own cipher, key
                    // factory and IV instead of sharing one.
                    if (threadCache == null) {
                        threadCache = new Object[3];

                        threadCache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadCache[1] = SecretKeyFactory.getInstance("DES");
                        threadCache[2] = new IvParameterSpec(new byte[8]);

                        threadState.put(tid, threadCache);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Spreads the seed into 8 bytes, most significant first: shifting left by i*8 and
                // then unsigned right by 56 isolates byte i, so 0x0102030405060708 gives 01 02 03
                // 04 05 06 07 08.
                byte[] data = new byte[8];
                data[0] = (byte) (package_saved >>> 56);
                for (int i = 1; i < 8; i++) {
                    data[i] = (byte) (package_saved << i * 8 >>> 56);
                }

                DESKeySpec rawKey = new DESKeySpec(data);
                SecretKey key = ((SecretKeyFactory) threadCache[1]).generateSecret(rawKey);
                ((Cipher) threadCache[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) threadCache[2]);

                // ISO-8859-1 maps each char 0..255 to exactly one byte, so the stored text turns
                // back into ciphertext byte for byte.
                byte[] input = encoded[cur].getBytes("ISO-8859-1");
                // doFinal also checks the PKCS5 padding, so a mismatched seed usually fails here
                // with BadPaddingException.
                decoded[cur] = bytesToString(((Cipher) threadCache[0]).doFinal(input));
            }

            return decoded[cur];
        } catch (Throwable t) {
            // Rethrows the original Throwable unchecked, so callers see the cipher's own checked
            // exceptions without a wrapper.
            throw rethrow(t);
        }
    }

    // Decodes one-, two- and three-byte sequences into characters.
    private static String bytesToString(byte[] buf) {
        // Decoding never yields more chars than bytes, so buf.length is an upper bound and idx
        // counts the chars actually written.
        char[] ret = new char[buf.length];
        int idx = 0;
        for (int i = 0; i < ret.length; i++) {
            int b = buf[i] & 0xFF;
            // Bytes below 0xC0, including lone continuation bytes 0x80..0xBF, become single chars
            // unchanged.
            if (b < 0xC0) {
                ret[idx++] = (char) b;
            } else if (b < 0xE0) {
                char tmp = (char) ((b & 0x1F) << 6);
                tmp |= buf[++i] & 0x3F;
                ret[idx++] = tmp;
            } else if (i < ret.length - 2) {
                char tmp = (char) ((b & 0x0F) << 12);
                tmp |= (buf[++i] & 0x3F) << 6;
                tmp |= (buf[++i] & 0x3F);
                ret[idx++] = tmp;
            }
        }
        return new String(ret, 0, idx);
    }

    /**
     * Read by getDeathMessage, isScaled and getEntity.
     */
    protected Entity2 target;

    public StringReference(String label, Entity2 target) {
        // getDeathMessage later reads the inherited name field when it builds the message key.
        super(label);
        this.target = target;
    }

    @Override
    public Node getDeathMessage(LivingEntity player) {
        // Each decryptFirst or decryptSecond call XORs this with its own literal to form the seed
        // handed to decrypt.
        long package_saved = key ^ 0x20c5ca331771L;
        ItemStack heldItem;
        if (target instanceof LivingEntity) {
            heldItem = ((LivingEntity) target).getHeldItem();
        } else {
            heldItem = null;
        }
        // The short key is a decrypted prefix followed by the inherited name.
        String itemName = decryptFirst(27335, 0x64de43a9fe449883L ^ package_saved) + this.name;
        // This local key shadows the static key field for the rest of the method.
        String key = itemName + decryptSecond(16878, 0x59d14344f1aab3abL ^ package_saved);
        // The three-argument message is chosen only when heldItem is non-null, isEmpty() returns
        // true and SessionFacade reports a translation for the longer key; otherwise the short key
        // with two arguments is used.
        boolean withItem = heldItem != null && heldItem.isEmpty() && SessionFacade.hasTranslation(key);
        if (withItem) {
            return new ChatMessage(key, new Object[]{
                    player.getName(),
                    target.getName(),
                    heldItem.getDisplayName()
            });
        } else {
            return new ChatMessage(itemName, new Object[]{
                    player.getName(),
                    target.getName()
            });
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isScaled() {
        // True only for a target that is a LivingEntity but not a Player.
        return target != null && (target instanceof LivingEntity && !(target instanceof Player));
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public StringReference enable() {
        enabled = true;
        return this;
    }

    @Override
    public Entity2 getEntity() {
        return target;
    }

    // Decrypts the packed string table; each chunk's length is stored in the char before it.
    static {
        // Table seed derived from the class key with its own constant and split into key bytes as
        // in decrypt.
        long k = key ^ 0x397a625b48fbL;
        try {
            Cipher cipher1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode1 = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory1 = SecretKeyFactory.getInstance("DES");
            byte[] data1 = new byte[8];
            data1[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                data1[i] = (byte) (k << i * 8 >>> 56);
            }
            DESKeySpec rawKey1 = new DESKeySpec(data1);
            SecretKey key1 = keyFactory1.generateSecret(rawKey1);
            IvParameterSpec ivSpec1 = new IvParameterSpec(new byte[8]);
            cipher1.init(mode1, key1, ivSpec1);
            // Two slots, matching decoded; the loop stores one entry per chunk.
            String[] table = new String[2];
            int i = 0;
            String xEncoded = "";
            int k1 = xEncoded.length();
            // The first chunk is 16 chars; after each chunk, the char at pos gives the next length
            // and pos++ skips it, so the first pass reads 0..16, then charAt(16) sets chunk and
            // the next read starts at 17.
            int chunk = 16;
            int pos = -1;
            while (true) {
                pos++;
                String toEnc = xEncoded.substring(pos, pos + chunk);
                byte[] encData = cipher1.doFinal(toEnc.getBytes("ISO-8859-1"));
                String xResult = bytesToString(encData);
                // This first decryption yields the second-stage ciphertext that decrypt turns back
                // into bytes with ISO-8859-1.
                table[i++] = xResult.intern();
                pos += chunk;
                if (pos >= k1) break;
                chunk = xEncoded.charAt(pos);
            }
            encoded = table;
            // All slots start null, which decrypt reads as not yet decrypted.
            decoded = new String[2];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Assigned in the static block above; decrypt reads them only after class initialization has
     * finished.
     */
    private static final String[] encoded;
    private static final String[] decoded;

    // Links a call site whose target resolves the encrypted string once and then returns it as a constant.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the call's arguments into one Object[], so linkString finds the
            // index at arguments[0] and the seed at arguments[1].
            MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // insertArguments fixes lookup, site and name, and explicitCastArguments adapts the
            // Object result to the site's type, (int,long)String for decryptType.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    /**
     * Runs on a site's first call: decrypts, then installs a constant handle that drops the int
     * and long arguments, so later invokeExact calls return the cached String without entering
     * decrypt.
     */
    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    private static String decryptFirst(int index, long seed) {
        // Slot 0 is built lazily; keep lets only the first stored cell win, and a cached
        // LinkageError is rethrown by cell.get() on every later call.
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int,long)String shape, hence the primitive arguments
            // and the String cast.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle both call sites use; reflective failures are turned
        // into the matching LinkageError before caching.
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(StringReference.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }

        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSecond(int index, long seed) {
        // Same as decryptFirst with slot 2, so the second fragment has its own call site and
        // constant.
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle stringBootstrapHandle() {
        // Slot 3 caches the handle whose type, from stringBootstrapType, matches linkString.
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, MethodHandles.lookup().findStatic(StringReference.class, "", stringBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(3, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }

        return (MethodHandle) cell.get();
    }

    private static MethodType stringBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * T is inferred as an unchecked type at the call, so a checked Throwable escapes without a
     * throws clause; the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class LinkageCell {
        final Object value;
        final LinkageError error;
        /**
         * Slots 0 and 2 hold call sites, slots 1 and 3 method handles.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // If another thread stored first, this thread's new cell is discarded and the winner
            // is returned.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Accepts the bootstrap's result only if it is a CallSite whose target type equals
         * arguments[2], the requested MethodType; Errors pass through, anything else becomes
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two parameters with Lookup first, then casts the bootstrap's
                // result through identity of the class in arguments[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is; otherwise each reflective exception gets
            // its matching error, others IncompatibleClassChangeError, with the cause chained.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow, for use inside the nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
