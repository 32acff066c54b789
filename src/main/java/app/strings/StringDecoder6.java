/*
 * Builds an Attribute whose constructor text comes from a DES-encrypted string table, decrypted
 * lazily through call sites that are linked by hand. The static initializer decrypts a packed
 * block into encryptedStrings13 using a key derived from the key field. Each linkStringN method
 * links one MutableCallSite, cached in its own slot of the shared cells array, through
 * bootstrapCallSite. On the first call that site runs bootstrapConstant, which asks
 * decryptString23 to decrypt one entry with a per-entry DES key and then retargets the site to
 * return that string as a constant. Field order matters: key must be assigned before the static
 * block reads it, and cells is only initialized after that block, which never touches it.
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

public class StringDecoder6 extends Attribute {
    private static final String[] encryptedStrings13;
    /**
     * Maps a thread id to an Object[3] of that thread's Cipher, SecretKeyFactory and IV, so a
     * Cipher is only re-initialized by the thread that owns it.
     */
    private static final Map threadCiphers = new HashMap(13);
    /**
     * Parallel to encryptedStrings13 by index; a null slot means that entry has not been decrypted
     * yet.
     */
    private static final String[] decodedCache;
    /**
     * Comes from Bootstrap3, given this class from the lookup; it is XORed into the static block's
     * table key and into every seed the constructor passes.
     */
    private static final long key = Bootstrap3.create(0x8624fa29266e052aL ^ 0xa345c2b2d5ea2565L, 0xc9e2e03d565628ddL ^ 0xfa72340c374beb34L, MethodHandles.lookup().lookupClass()).derive(0x278585e2eac4a3bL ^ 0x278a86c039bb122L);


    public StringDecoder6(LivingEntity name, LivingEntity type) {
        // Each linkStringN call passes a fixed int and a long mixed with key; together these
        // select and unlock one table entry.
        super(linkString0(31854, 0x0d43551decd51088L ^ key));
        // name is dereferenced unconditionally, so a null name fails here with a
        // NullPointerException; type is optional.
        this.putExtra(linkString1(1015, 0x42176807bdaa6f12L ^ key), name.getName());
        if (type != null) {
            this.putExtra(linkString2(6082, 0x21cb0fef8eed7b22L ^ key), type.getName());
        }
        // With a type, the value is three decrypted pieces around the two names; without one, two
        // pieces surround the name alone.
        if (type != null) {
            this.setValue(linkString3(28596, 0x275fa650ecc48355L ^ key) + name.getName() + linkString4(23031, 0x79229dbeba213510L ^ key) + type.getName());
        } else {
            this.setValue(linkString5(1543, 0x51d969d921f2eae4L ^ key) + name.getName() + linkString6(5885, 0x255f22bd461d7a19L ^ key));
        }

    }

    // Decodes UTF-8-style encoded bytes into a string.
    private static String bytesToString(byte[] bytes) {
        // length counts the chars actually written; each char uses at least one byte, so it never
        // exceeds bytes.length.
        int length = 0;
        char[] chars = new char[bytes.length];
        int index = 0;

        for(int size = bytes.length; index < size; ++index) {
            int value;
            // Values below 0xC0, including lone continuation bytes 0x80–0xBF, are copied through
            // as single chars.
            if ((value = bytes[index] & 255) < 192) {
                chars[length++] = (char)value;
            } else if (value < 224) {
                char high = (char)(value & 31);
                char low = (char)(bytes[++index] & 63);
                chars[length++] = (char)(high << 6 | low);
            } else if (index < bytes.length - 2) {
                char high = (char)(value & 15);
                char middle = (char)(bytes[++index] & 63);
                char low = (char)(bytes[++index] & 63);
                chars[length++] = (char)(high << 12 | middle << 6 | low);
            }
        }

        // Only the first length chars are used, since multi-byte forms leave the tail of chars
        // unfilled.
        return new String(chars, 0, length);
    }

    // Decrypts the table entry selected by the index and seed, caching the result.
    private static String decryptString23(int index, long seed) {
        try {
            // The real slot is the caller's index XOR the low 15 bits of seed XOR 25685; for
            // example index 25687 with those bits zero gives slot 2.
            index = index ^ (int) (seed & 0x7FFFL) ^ 25685;
            // An out-of-range slot throws ArrayIndexOutOfBoundsException, which the outer catch
            // passes on unchanged.
            if (decodedCache[index] == null) {
                Object[] ciphers;
                // Cipher objects are created once per thread and then reused, because init changes
                // a Cipher's state.
                if ((ciphers = (Object[])threadCiphers.get(Thread.currentThread().getId())) == null) {
                    try {
                        (ciphers = new Object[3])[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(Thread.currentThread().getId(), ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }

                byte[] keyBytes = new byte[8];
                // The key bytes are the seed in big-endian order: 0x0102030405060708 gives bytes
                // 01 through 08, so the whole seed, not just its low bits, forms the key.
                keyBytes[0] = (byte)((int)(seed >>> 56));

                for(int b = 1; b < 8; ++b) {
                    keyBytes[b] = (byte)((int)(seed << b * 8 >>> 56));
                }

                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 turns each char 0–255 into one byte, recovering the raw ciphertext
                // that the static block stored as a string.
                byte[] encrypted = encryptedStrings13[index].getBytes("ISO-8859-1");
                decodedCache[index] = bytesToString(((Cipher)ciphers[0]).doFinal(encrypted));
            }

            return decodedCache[index];
        } catch (Throwable t) {
            // rethrow lets checked exceptions leave unchanged without being declared.
            throw rethrow(t);
        }
    }

    /**
     * Reached through the handle that bootstrapCallSite installs; args holds the boxed int and
     * long from the caller's invokeExact.
     */
    private  static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        int index = ((Integer)args[0]).intValue();
        long seed = ((Long)args[1]).longValue();
        String value = decryptString23(index, seed);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // Dropping both leading parameters keeps the site's (int,long)String type, so later calls
        // through the site return value without decrypting again.
        site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
    }
    private  static PayloadException wrapFailure(PayloadException failure) {
        return failure;
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite mycallsite = new MutableCallSite(type);
        try {
            MethodHandle handle ;
            // asCollector packs the call site's parameters (two, for the int and long) into the
            // trailing Object[] parameter of bootstrapConstant.
            handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{lookup,
                    mycallsite, name};
            // Binding lookup, site and name up front leaves a handle that takes only the two
            // collected values.
            handle = MethodHandles.insertArguments(handle, 0, args);

            // explicitCastArguments boxes the int and long and casts the Object result to String,
            // giving the exact site type.
            mycallsite.setTarget(MethodHandles.explicitCastArguments(handle, type));
        } catch (Exception e) {
            // The message carries the name and type so a failed link can be traced back to its
            // call site.
            throw new RuntimeException(new StringBuilder().append("").append("")
                    .append(name).append("").append(type.toString()).toString(), e);
        }

        return mycallsite;
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable is thrown as is; the return type
     * lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts the packed string table: a first block read in 16-byte chunks, then a second in 40-byte chunks.
    static {
        try {

            // The table key is key XOR a fixed mask, so this block yields the right table only
            // when key has its expected value.
            long keyLong = key ^ (0xc2cad14522a6fb26L ^ 0xc2ca88f016eec09eL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(keyLong >>> 56));

            for(int b = 1; b < 8; ++b) {
                keyBytes[b] = (byte)((int)(keyLong << b * 8 >>> 56));
            }

            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));

            // One Cipher is initialized once and reused for every chunk, since each doFinal resets
            // it for the next message.
            cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
            // Sized to match decodedCache; count must not go past seven entries.
            String[] decoded = new String[7];
            int count = 0;

            String packed = "";
            int length = packed.length();
            // The first chunk is 16 chars; each later chunk's length is the single char just
            // before it, e.g. with a length char 24 at offset 16, the next chunk spans offsets 17
            // to 41.
            int chunk = 16;
            int pos = -1;
            boolean lastBlock = false;

            while (true) {
                // pos starts at -1 so this increment lands on 0 first and afterwards skips the
                // length char.
                ++pos;
                String part = packed.substring(pos, pos + chunk);
                byte[] partBytes = part.getBytes("ISO-8859-1");
                // Each result is still ciphertext for decryptString23, which later decrypts it
                // again with that entry's own seed key.
                decoded[count++] = bytesToString(cipher.doFinal(partBytes)).intern();
                if ((pos += chunk) < length) {
                    chunk = packed.charAt(pos);
                    continue;
                }
                // lastBlock allows exactly one switch, to a second block with a first chunk of 40
                // chars, and ends the loop after that block.
                if (lastBlock) {
                    break;
                }
                lastBlock = true;
                packed = "";
                length = "".length();
                chunk = 40;
                pos = -1;
            }

            encryptedStrings13 = decoded;
            decodedCache = new String[7];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Caches either a linked value or the LinkageError from linking it, so a failed link rethrows
     * the same error on every later call.
     */
    private final static class Linkage {
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so when threads race, the first one's result
         * wins and every thread gets that stored instance back.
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
         * arguments are the lookup, name and MethodType; the target's type must equal that
         * MethodType, and non-Error failures become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * The bootstrap must take at least two parameters, starting with a Lookup; arguments[2] is
         * used as the Class that the result is cast to.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the default
         * IncompatibleClassChangeError is replaced by the subtype matching the exception type.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                e = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(failure.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself.
            return (LinkageError) e.initCause(failure.getCause() == null ? failure : failure.getCause());
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    /**
     * Nine slots: 0 and 2–7 hold the sites of linkString0–6, 1 holds the bootstrapCallSite handle,
     * and 8 holds the bootstrapConstant handle.
     */
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(9);

    private  static String linkString0(int key, long count) {
        Linkage linked = cells.get(0);
        if (linked == null) {
            try {
                // Only the first call links; the site stays bound to whatever entry that first
                // call decrypted, whatever arguments later calls pass.
                linked = Linkage.keep(0, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, hence the primitive arguments and
            // the String cast.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, count);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private  static MethodHandle bootstrapCallSiteHandle() {
        Linkage linked = cells.get(1);
        if (linked == null) {
            try {
                // Resolved once and cached in cell 1; reflective failures are turned into
                // LinkageErrors by Linkage.failure.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StringDecoder6.class,
                        "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
    private  static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class,
                String.class, MethodType.class });
    }
    /**
     * Must match the (int,long)String shape used by invokeExact and checked by Linkage.site.
     */
    private  static MethodType decryptStringType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    private static MethodHandle bootstrapConstantHandle() {
        Linkage linked;
        linked = cells.get(8);
        if (linked == null) {
            try {
                // Cached in cell 8 and shared by every site that bootstrapCallSite builds.
                linked = Linkage.keep(8, MethodHandles.lookup()
                        .findStatic(StringDecoder6.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) linked.get();

    }
    /**
     * Must match bootstrapConstant's parameters, or findStatic fails.
     */
    private static MethodType bootstrapConstantType() {
        return MethodType.methodType(Object.class, new Class[] {
                MethodHandles.Lookup.class, MutableCallSite.class, String.class,
                Object[].class });
    }
    private  static String linkString1(int key, long count) {
        Linkage linked = cells.get(2);
        if (linked == null) {
            try {
                // Same scheme as linkString0, using cell 2.
                linked = Linkage.keep(2, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, count);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
    private static String linkString2(int key, long count) {
        Linkage linked = cells.get(3);
        if (linked == null) {
            try {
                // Same scheme, using cell 3.
                linked = Linkage.keep(3, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, count);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
    private static String linkString3(int key, long count) {
        Linkage linked = cells.get(4);
        if (linked == null) {
            try {
                // Same scheme, using cell 4.
                linked = Linkage.keep(4, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, count);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
    private static String linkString4(int key, long count) {
        Linkage linked = cells.get(5);
        if (linked == null) {
            try {
                // Same scheme, using cell 5.
                linked = Linkage.keep(5, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, count);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
    private static String linkString5(int key, long count) {
        Linkage linked = cells.get(6);
        if (linked == null) {
            try {
                // Same scheme, using cell 6.
                linked = Linkage.keep(6, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, count);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
    private static String linkString6(int key, long count) {
        Linkage linked = cells.get(7);
        if (linked == null) {
            try {
                // Same scheme, using cell 7, the last string slot; cell 8 holds a handle instead.
                linked = Linkage.keep(7, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, count);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
}
