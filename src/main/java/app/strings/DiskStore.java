/*
 * Picks a storage directory for a given renderer and returns a RegionChunkStorage over it, flushes
 * queued work and closes cached files, and stamps a version on entries before the base class
 * writes them. The directory names come from a string table that the static initializer decrypts
 * with DES in CBC mode, keyed from a seed built at class load. decryptString then decrypts a table
 * entry a second time with a per-call key and memoizes the result. decryptSite and decryptSiteAlt
 * reach that work through method-handle call sites that LinkCell links once per slot. Textual
 * order matters here: seed and threadCache are initialized before the static block that depends on
 * them.
 */
package app.strings;

import java.io.File;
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

public class DiskStore extends StoreBase {
    public DiskStore(File file, String name, boolean option) {
        super(file, name, option);
    }

    @Override
    public Backend open(WorldRenderer renderer) {
        // The key handed to the decrypt helpers mixes the class-wide seed with a constant, so
        // changing the seed changes every directory name resolved here.
        long key = seed ^ (0xeab15b0100f9f885L ^ 0xeab15d2d540a74beL);
        // A nonzero flag leaves the labeled block early. matches then still holds the StringTable
        // test, so a StringTable renderer falls through to the second subdirectory below instead
        // of the first.
        int flag = Flags.current();
        File directory = this.getWorldDirectory();
        boolean matches;
        check: {
            try {
                matches = renderer instanceof StringTable;
                if (flag != 0) {
                    break check;
                }
            } catch (FlowException e) {
                throw relay(e);
            }

            if (matches) {
                if (assertionsDisabled) {
                    throw null;
                }

                // The name is decrypted on each call. The result of mkdirs is ignored, so an
                // existing directory and a failed creation both go on to build the storage.
                File subdirectory = new File(directory, decryptSite(-1897830211 ^ -1897845379, 0x5ac3a8b14af35ae0L ^ 0x5d4f7ceebf6cfb5L ^ key));
                subdirectory.mkdirs();
                return new RegionChunkStorage(subdirectory);
            }

            // Reached only when the flag is zero and the renderer is not a StringTable.
            matches = renderer instanceof EncryptedStrings;
        }

        if (matches) {
            File subdirectory = new File(directory, decryptSiteAlt(1915440301 ^ 1915447772, 0x29504da2bc296736L ^ 0x5dc573b7a55892d3L ^ key));
            subdirectory.mkdirs();
            return new RegionChunkStorage(subdirectory);
        }

        // Any other renderer stores directly in the world directory.
        return new RegionChunkStorage(directory);
    }

    /**
     * Returns its argument unchanged, so the catch can be written as a throw expression.
     */
    private static FlowException relay(FlowException e) {
        return e;
    }

    @Override
    public void flush() {
        // If the task runner is interrupted while flushing, the trace is printed and files are
        // still closed before returning. Both paths end in FileCache.closeAll.
        try {
            TaskRunner.getInstance().flush();
        } catch (InterruptedException e) {
            e.printStackTrace();
            FileCache.closeAll();
            return;
        }

        if (assertionsDisabled) {
            throw null;
        }

        FileCache.closeAll();
    }

    @Override
    public void writeEntry(EntryValue entry, CompoundTag tag) {
        // The version is set before delegating, so the base class writes the entry with it.
        entry.setVersion(443550816 ^ 443565789);
        super.writeEntry(entry, tag);
    }

    /**
     * Public and mutable. Whenever it is true, every step guarded by it throws
     * NullPointerException through throw null.
     */
    public static boolean assertionsDisabled;
    /**
     * Computed once with this class as an argument. Both the static block and open derive their
     * keys from it.
     */
    private static final long seed = Bootstrap3.create(0x1d33c1afab59b596L ^ 0x366a16761f037491L, 0xe07b2b8f86b57f0fL ^ 0x1ea546fecd44d85L, MethodHandles.lookup().lookupClass()).mix(0x976a64864061c892L ^ 0x976a311085055ebfL);
    /**
     * Filled lazily, index for index with encryptedStrings. A null slot has not been decrypted
     * yet.
     */
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    /**
     * Keyed by thread id. Each value is an Object[] holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, in that slot order.
     */
    private static final Map threadCache = new HashMap(-928871188 ^ -928871199);

    // Decrypts the packed string table once when the class is loaded.
    static {
        try {
            // Only the top bits of keySeed go into the first key byte. The loop then shifts
            // keySeed left by a fixed step per position and takes the top bits again, filling
            // bytes from most significant downward.
            long keySeed = seed ^ (0xdce36eee75c5562dL ^ 0xdce30bc43ed6055aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 445850652 ^ 445850654;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[980602479 ^ 980602471];
            keyBytes[2036653518 ^ 2036653518] = (byte) (int) (keySeed >>> (-898238977 ^ -898239033));
            int position = 379408485 ^ 379408484;

            while (position < (-768015357 ^ -768015349)) {
                keyBytes[position] = (byte) (int) (keySeed << position * (-946249906 ^ -946249914) >>> (-166917272 ^ -166917296));
                ++position;
                if (assertionsDisabled) {
                    throw null;
                }
            }

            // The cipher is initialized once and reused for every chunk, because doFinal returns
            // it to its initialized state after each call.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-544118894 ^ -544118886]));
            String[] strings = new String[-106100092 ^ -106100090];
            int count = 562801475 ^ 562801475;
            String packed = "";
            int length = "".length();
            int chunkLength = -752830415 ^ -752830431;
            // offset is pre-incremented at the top of each pass, which steps over the
            // one-character length prefix that precedes every chunk after the first.
            int offset = -1934278579 ^ 1934278578;

            while (true) {
                ++offset;
                String chunk = packed.substring(offset, offset + chunkLength);
                int reserved = -1298651015 ^ 1298651014;
                if (assertionsDisabled) {
                    throw null;
                }

                // ISO-8859-1 maps each char back to exactly one byte, so the chunk's bytes reach
                // the cipher unchanged.
                String decoded = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }

                strings[count++] = decoded;
                // The loop stops once offset reaches the end of the packed text.
                if ((offset += chunkLength) >= length) {
                    break;
                }

                // Each later chunk's length is read from the single character just before it.
                chunkLength = packed.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            // These first-layer plaintexts become the ciphertext that decryptString decrypts again
            // with its per-call key.
            encryptedStrings = strings;
            decryptedStrings = new String[536592301 ^ 536592303];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable error) {
            // Any failure leaves class initialization through rethrow without wrapping. A
            // non-Error throwable still surfaces as ExceptionInInitializerError.
            throw rethrow(error);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8-style sequences into chars. count tracks how many
     * chars were written, and the returned string is trimmed to it.
     */
    private static String decodeUtf(byte[] bytes) {
        int count = 504829119 ^ 504829119;
        int length = bytes.length;
        char[] chars = new char[length];
        int position = 1183217537 ^ 1183217537;

        while(position < length) {
            int value;
            // The lead byte is masked to an unsigned value before the range tests choose its
            // sequence length.
            if ((value = (1198501900 ^ 1198502131) & bytes[position]) < (-37768532 ^ -37768596)) {
                chars[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (1061497757 ^ 1061497725)) {
                char high = (char)((char)(value & (630190344 ^ 630190359)) << (649854950 ^ 649854944));
                ++position;
                chars[count++] = (char)(high | (char)(bytes[position] & (-1442812738 ^ -1442812799)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (position < length - (-420790062 ^ -420790064)) {
                char high = (char)((char)(value & (-1370766447 ^ -1370766434)) << (-1385665425 ^ -1385665437));
                ++position;
                char middle = (char)(high | (char)(bytes[position] & (-1239888558 ^ -1239888531)) << (-1895713981 ^ -1895713979));
                ++position;
                chars[count++] = (char)(middle | (char)(bytes[position] & (732638769 ^ 732638734)));
            }

            ++position;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, -1325701702 ^ -1325701702, count);
    }

    /**
     * Decrypts on the first call, then retargets the site to a constant handle that drops the int
     * and long arguments. Later calls through the same site return the cached string without
     * decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString((Integer)args[534141524 ^ 534141524], (Long)args[766415880 ^ 766415881]);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[-1244576286 ^ -1244576288];
        dropped[971141096 ^ 971141096] = Integer.TYPE;
        dropped[1596802319 ^ 1596802318] = Long.TYPE;
        site.setTarget(MethodHandles.dropArguments(handle, 166878145 ^ 166878145, dropped));
        return value;
    }

    private static String decryptString(int id, long key) {
        try {
            // The table index depends on both id and the low bits of key, so the same id paired
            // with a different key selects a different slot.
            int index = id ^ (int)(key & (0x565c1350022dfad3L ^ 0x565c1350022d852cL)) ^ (-1288817318 ^ -1288804616);
            // Memoized per index, so a given slot is decrypted at most once after it is stored.
            if (decryptedStrings[index] == null) {
                Object[] ciphers;
                cached: {
                    try {
                        // Each thread builds its own Cipher, key factory and IV on first use and
                        // reuses them afterward, so threads do not share Cipher state.
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[])threadCache.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }

                        ciphers = new Object[834872879 ^ 834872876];
                        ciphers[2101207397 ^ 2101207397] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[549059688 ^ 549059689] = SecretKeyFactory.getInstance("DES");
                        ciphers[-1770023919 ^ -1770023917] = new IvParameterSpec(new byte[-2034353477 ^ -2034353485]);
                        threadCache.put(threadId, ciphers);
                    } catch (Exception e) {
                        // Failures while creating the cipher objects are wrapped in
                        // RuntimeException with an empty message.
                        throw new RuntimeException("", e);
                    }

                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Key bytes are built from key the same way the static block builds them from
                // keySeed.
                byte[] keyBytes = new byte[1880512874 ^ 1880512866];
                keyBytes[-1781421296 ^ -1781421296] = (byte)((int)(key >>> (-1061772338 ^ -1061772298)));
                int position = -657563833 ^ -657563834;

                while(position < (1135698941 ^ 1135698933)) {
                    keyBytes[position] = (byte)((int)(key << position * (2051805673 ^ 2051805665) >>> (1014164076 ^ 1014164052)));
                    ++position;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)ciphers[-1624677955 ^ -1624677956]).generateSecret(spec);
                ((Cipher)ciphers[1546644604 ^ 1546644604]).init(-775334174 ^ -775334176, secretKey, (IvParameterSpec)ciphers[-113150335 ^ -113150333]);
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeUtf(((Cipher)ciphers[50394789 ^ 50394789]).doFinal(encrypted));
            }

            return decryptedStrings[index];
        } catch (Throwable error) {
            // Checked exceptions from decryption escape unchanged through rethrow.
            throw rethrow(error);
        }
    }

    /**
     * The generic throws clause lets a checked Throwable leave without being declared. It never
     * returns, and the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * The site's first target gathers the call's arguments into an Object[] and prepends lookup,
     * site and name. It then calls the bootstrapHandle handle, cast to the site's type, which has
     * the argument shape bootstrapConstant expects.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[-1655858431 ^ -1655858430];
            leading[-1689721895 ^ -1689721895] = lookup;
            leading[1323795042 ^ 1323795043] = site;
            leading[631349141 ^ 631349143] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 762849627 ^ 762849627, leading), type));
        } catch (Exception e) {
            // The failure message carries the site name and type for diagnosis.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }

        if (assertionsDisabled) {
            throw null;
        }

        return site;
    }

    /**
     * The standard bootstrap shape (Lookup, String, MethodType) returning CallSite, the same shape
     * bootstrapSite has.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Uses LinkCell slot 3. invokeExact needs an exact (int, long) to String signature, matching
     * decryptType. A linkage error stored in the slot is rethrown on every later call.
     */
    private static String decryptSiteAlt(int id, long key) {
        LinkCell linked = LinkCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkCell.keep(3, LinkCell.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * The (int, long) to String type that call sites must have. LinkCell.site checks it against
     * the target.
     */
    private static MethodType decryptType() {
        Class[] parameters = new Class[-1324954879 ^ -1324954877];
        parameters[1586382069 ^ 1586382069] = Integer.TYPE;
        parameters[333623107 ^ 333623106] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2 caches the site handle. Reflective lookup failures are converted into a matching
     * LinkageError before being stored.
     */
    private static MethodHandle siteHandle() {
        LinkCell linked = LinkCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkCell.keep(2, MethodHandles.lookup().findStatic(DiskStore.class, "", siteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkCell.keep(2, null, LinkCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkCell.keep(2, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    // Links each call site once and remembers either the result or the linkage error.
    private static final class LinkCell {
        /**
         * Four slots: 0 holds the constant bootstrap handle, 1 and 3 hold the call sites, and 2
         * holds the site bootstrap handle.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * A stored error is rethrown on every call, so a failed link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * compareAndSet lets the first writer win. Later writers get the winner's cell, so all
         * threads see one outcome per slot.
         */
        static LinkCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkCell(value, error));
            return cells.get(cell);
        }

        /**
         * Invokes the bootstrap and requires a CallSite whose target type equals arguments[2], the
         * requested MethodType. Errors pass through unchanged, and any other throwable is wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
         * Requires at least two parameters with Lookup first. The bootstrap's result is then
         * passed through an identity handle of the class in arguments[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, defaulting to
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-rethrow pattern as rethrow, so callers can write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

    /**
     * Slot 0 caches the handle that bootstrapSite prepends its arguments to.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell linked = LinkCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkCell.keep(0, MethodHandles.lookup().findStatic(DiskStore.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkCell.keep(0, null, LinkCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkCell.keep(0, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the same parameter list as
     * bootstrapConstant.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same linkage path as decryptSiteAlt, but cached in slot 1, so the two helpers keep separate
     * call sites.
     */
    private static String decryptSite(int id, long key) {
        LinkCell linked = LinkCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkCell.keep(1, LinkCell.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(1, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }
}
