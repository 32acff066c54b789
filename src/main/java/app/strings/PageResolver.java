/*
 * Builds a death message for a damage source that has a target and an optional parent entity, and
 * fetches its message keys from an encrypted string table at run time. The static initializer
 * derives keySeed and runs a first DES decryption over the packed table into encodedStrings.
 * decodeString decrypts one entry again by index, using a key the caller supplies, and caches the
 * result. firstString and secondString reach decodeString through call sites that are linked
 * lazily by method handle, and LinkageCell keeps each linked value, or its linkage error, in a
 * fixed slot.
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

public class PageResolver extends StringReference {

    /**
     * Once-decrypted entries that decodeString decrypts a second time; indexes line up with
     * decodedStrings.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache of fully decoded strings; a null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to a three-element array of cipher, key factory and IV, created on that
     * thread's first decode and reused afterwards.
     */
    private static final Map cipherCache2 = new HashMap(13);
    private static final long keySeed;

    static {
        // Computed once from Bootstrap3 with this class as returned by lookupClass; it must be set
        // before the try block, because the key below depends on it.
        keySeed = Bootstrap3.create(0xf3b1959de55826e0L ^ 0xf88e35d18cf615b6L, 0x11b5eae216be42b3L ^ 0xb705a628ba0f29dfL, MethodHandles.lookup().lookupClass()).scale(0x88e1eec0a8bfad6aL ^ 0x88e1a1b7ba42c262L);
        try {
            long seed;
            Cipher dec;
            // The 64-bit result is split big-endian into the eight DES key bytes on the next line.
            seed = (0x3e4a5598cba25d80L ^ 0x3e4a6bb971a331eaL) ^ keySeed;
            dec = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE, with an eight-byte IV of zeros.
            dec.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (seed >>> 56), (byte) (seed << 8 >>> 56), (byte) (seed << 16 >>> 56), (byte) (seed << 24 >>> 56), (byte) (seed << 32 >>> 56), (byte) (seed << 40 >>> 56), (byte) (seed << 48 >>> 56), (byte) (seed << 56 >>> 56)})), new IvParameterSpec(new byte[8]));

            String[] arr;
            // Two slots, the same size as decodedStrings; each loop pass fills the next one.
            arr = new String[2];

            int x2 = 0;

            String da = "";
            int da_length = da.length();

            // the first chunk is 24 chars long; every later chunk is preceded by its length
            int char_length = 24;
            // Starting at -1 lets the increment land on 0. After a chunk, j points at its length
            // character, and the increment skips it; for example, the first chunk spans 0 to 23,
            // the length n sits at 24, and the next chunk spans 25 to 24+n.
            int j = -1;
            while (true) {
                j++;
                String classy = da.substring(j, j + char_length);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the ciphertext
                // bytes come back unchanged.
                arr[x2++] = bytesToString2(dec.doFinal(classy.getBytes("ISO-8859-1"))).intern();
                // The loop ends once the end of the chunk reaches or passes the data length.
                if ((j += char_length) >= da_length) {
                    break;
                }
                char_length = da.charAt(j);
            }
            encodedStrings = arr;
            decodedStrings = new String[2];
        } catch (Throwable e) {
            // rethrow throws the original throwable through an unchecked generic cast, so it does
            // not have to be wrapped here.
            throw rethrow(e);
        }
    }

    /**
     * Entity credited with the kill and returned by getEntity; it may be null.
     */
    private Entity2 parent;

    public PageResolver(String text, Entity2 entity, Entity2 parent) {
        super(text, entity);
        this.parent = parent;
    }

    @Override
    public Node getDeathMessage(LivingEntity entity) {
        // Every key passed to the string lookups is XORed with this value, so decoding depends on
        // keySeed.
        long seed = keySeed ^ (0xfb0ea13a6ca9f4acL ^ 0xfb0ef6f372a9ad06L);
        // A nonzero flags value makes each condition below that ORs it in true.
        int flags = Flags.getFlags();
        // With flags at zero, the parent's display name is used when a parent exists, and
        // otherwise the target's.
        Node found = (flags != 0 || this.parent != null ? this.parent
        : this.target).getDisplayName();

        Node node = found;

        // A held item is read only when the parent is a living entity, or when flags is set;
        // otherwise choice stays null.
        ItemStack choice = flags != 0 || this.parent instanceof LivingEntity ? ((LivingEntity) this.parent).getHeldItem() : null;

        // decodeString later XORs the int argument with the low 15 bits of the long and with 18261
        // to choose a table slot, so both arguments must match for the right entry.
        String prefixed = firstString(385817786 ^ 385832128, 0x72cacba4d55bedfL ^ 0x343c773d03c63eadL ^ seed) + this.name;
        // The longer key, prefix plus name plus decoded suffix, is used only for the held-item
        // form of the message.
        String classx = prefixed + secondString(1241595413 ^ 1241611195, 0x90c2c2ec0ff89d1cL ^ 0xc630e5b6f9a890bbL ^ seed);

        // The item form needs a held item with a custom display name, and, unless flags is set, a
        // translation for classx in SessionFacade.
        if ((flags != 0 || choice != null) && choice.hasDisplayName() && (flags != 0 || SessionFacade.hasTranslation(classx))) {
            // Arguments are killed entity, killer name and item text, in that order.
            return new ChatMessage(classx, new Object[]{entity.getDisplayName(), node, choice.getTextComponent()});
        } else {
            // Without a qualifying item, the shorter key takes only the two names.
            return new ChatMessage(prefixed, new Object[]{entity.getDisplayName(), node});
        }
    }

    @Override
    public Entity2 getEntity() {
        // Returns the parent, the indirect source.
        return this.parent;
    }

    @Override
    public Entity2 getDirectEntity() {
        // Returns the target that the superclass stores, the direct source.
        return this.target;
    }

    // decodes modified UTF-8 style bytes into a string
    private static String bytesToString2(byte[] arr) {
        // count never exceeds arr.length, because each decoded char uses at least one byte, so
        // chars is large enough.
        int count = 0;
        char[] chars = new char[arr.length];
        int i = 0;
        while (i < chars.length) {
            int lead;
            // A lead below 192 is a single byte; 192 to 223 starts a two-byte form, for example
            // 0xC3 0xA9 gives (3<<6)|0x29 = 233.
            if ((lead = (255 & arr[i])) < 192) {
                chars[count++] = (char) lead;
            } else if (lead < 224) {
                char high = (char) ((char) (lead & 31) << 6);
                char combined = (char) (high | (char) (arr[++i] & 63));
                chars[count++] = combined;
            } else if (i < chars.length - 2) {
                char high = (char) ((char) (lead & 15) << 12);
                char middle = (char) (high | (char) (arr[++i] & 63) << 6);
                char combined = (char) (middle | (char) (arr[++i] & 63));
                chars[count++] = combined;
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    // decrypts the string at the index derived from the arguments and caches it
    private static String decodeString(int i, long l) {
        try {
            // The long doubles as the DES key, so the same pair selects both the slot and the key.
            int index = i ^ (int) (l & 0x7fffL) ^ 18261;
            if (decodedStrings[index] == null) {
                Object[] objects;
                // Cipher objects are kept per thread, because a Cipher carries state between init
                // and doFinal.
                long tid = Thread.currentThread().getId();
                if ((objects = (Object[]) cipherCache2.get(tid)) == null) {
                    try {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        cipherCache2.put(tid, objects);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                long tem = l;
                byte[] keyData = new byte[8];
                keyData[0] = (byte) (tem >>> 56);
                // Same big-endian split as in the static initializer: byte pos is bits 63-8pos
                // down to 56-8pos.
                for (int pos = 1; pos < 8; pos++) keyData[pos] = (byte) (tem << pos * 8 >>> 56);
                DESKeySpec ks = new DESKeySpec(keyData);
                // Reinitialized on every miss, because each entry comes with its own key.
                SecretKey ky = ((SecretKeyFactory) objects[1]).generateSecret(ks);
                ((Cipher) objects[0]).init(2, ky, (IvParameterSpec) objects[2]);
                byte[] tmp = encodedStrings[index].getBytes("ISO-8859-1");
                byte[] dst = ((Cipher) objects[0]).doFinal(tmp);
                tmp = dst;
                decodedStrings[index] = bytesToString2(tmp);

            }
            return decodedStrings[index];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static PayloadException unwrap3(PayloadException e) {
        return e;
    }

    public static boolean trapFlag;

    /**
     * Holds either a resolved value or the LinkageError raised while resolving it. Slot 0 is the
     * bootstrap handle, 1 the firstString call site, 2 the call-site bootstrap handle, and 3 the
     * secondString call site.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int slot, Object value, LinkageError error) {
            // compareAndSet lets the first writer win; racing callers then read back that same
            // cell, so all of them see one result.
            cells.compareAndSet(slot, null, new LinkageCell(value, error));
            return cells.get(slot);
        }

        /**
         * A stored error is thrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals args[2]. Errors pass
         * through, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object v = bootstrap.invokeWithArguments(args);
                if (!(v instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite) v).getTarget().type().equals(args[2])) {
                    return v;
                }
                throw new WrongMethodTypeException();
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap handle that does not take a Lookup first and at least two
                // parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, falling back to
         * IncompatibleClassChangeError. A LinkageError that is already the cause is returned as
         * is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Same unchecked-cast rethrow as rethrow, for use inside the nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    /**
     * The initial target collects the call arguments into an Object[] and prepends lookup, the
     * site itself and the name. explicitCastArguments then adapts the handle to the site's own
     * type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle b2 = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] obj = new Object[3];
            obj[0] = lookup;
            obj[1] = mutableCallSite;
            obj[2] = name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(b2, 0, obj), methodType));
            return mutableCallSite;
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + methodType.toString(), e);
        }
    }

    /**
     * On the first call this decodes the string and then rebinds the site to a constant that
     * ignores the int and long arguments, so later calls skip decoding. The value decoded here
     * serves the first call.
     */
    private static Object bootstrapConstant4(MethodHandles.Lookup lookup, MutableCallSite cs, String name, Object[] ref) {
        Object object = decodeString((int) ref[0], (long) ref[1]);
        MethodHandle mh = MethodHandles.constant(String.class, (String) object);
        cs.setTarget(MethodHandles.dropArguments(mh, 0, new Class[]{int.class, long.class}));
        return object;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Resolved once into slot 0; its type comes from bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell value = LinkageCell.cells.get(0);
        if (value == null) {
            try {
                value = LinkageCell.keep(0, MethodHandles.lookup().findStatic(PageResolver.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                value = LinkageCell.keep(0, null, LinkageCell.failure(e));
            } catch (LinkageError e2) {
                value = LinkageCell.keep(0, null, e2);
            }
        }
        return (MethodHandle) value.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrapConstant4's parameter list: lookup, site, name and argument array.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Links slot 1 on first use. invokeExact needs exactly (int, long) String, which
     * stringSiteType supplies and site checks.
     */
    private static String firstString(int i, long l) {
        LinkageCell value = LinkageCell.cells.get(1);
        if (value == null) {
            try {
                value = LinkageCell.keep(1, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                value = LinkageCell.keep(1, null, e);
            }
        }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(i, l);
        } catch (Throwable e) {
            throw LinkageCell.pass(e);
        }
    }

    /**
     * Resolved once into slot 2, with the standard call-site bootstrap signature from
     * bootstrapCallSiteType.
     */
    private static MethodHandle callSiteBootstrap() {
        LinkageCell value = LinkageCell.cells.get(2);
        if (value == null) {
            try {
                value = LinkageCell.keep(2, MethodHandles.lookup().findStatic(PageResolver.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException e) {
                value = LinkageCell.keep(2, null, LinkageCell.failure(e));
            } catch (LinkageError e2) {
                value = LinkageCell.keep(2, null, e2);
            }
        }
        return (MethodHandle) value.get();
    }

    private static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Same as firstString but uses slot 3, so its call site and the constant it caches stay
     * separate from firstString's.
     */
    private static String secondString(int i, long l) {
        LinkageCell value = LinkageCell.cells.get(3);
        if (value == null) {
            try {
                value = LinkageCell.keep(3, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                value = LinkageCell.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(i, l);
        } catch (Throwable e) {
            throw LinkageCell.pass(e);
        }
    }
}
