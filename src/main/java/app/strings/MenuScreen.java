/*
 * Builds an options menu that lays out one entry per mode in two columns, plus a done control, and
 * reacts to clicks by changing values in a data source or by saving options and going back to the
 * parent screen. The title and the done label come from a two-entry string table that the static
 * initializer decrypts with DES using a key derived from `Bootstrap3`. Each entry is then
 * decrypted a second time on first use and cached. Lookups go through `linkedString0` and
 * `linkedString1`, which link a `MutableCallSite` once. After the first call, that site returns
 * the decrypted string directly.
 */
package app.strings;

import app.strings.Context2.CodecMode;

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

public class MenuScreen extends ComponentBase {

    protected String title;
    private EncryptedStringTable renderer = new EncryptedStringTable(this);
    private Screen parentScreen;
    /**
     * Order of the modes sets the layout: even indexes go in the left column and odd ones in the
     * right, two per row.
     */
    private static CodecMode[] levelKinds;
    private Context2 dataSource;
    /**
     * Assigned once in the static initializer; every seed in this class is this value XORed with a
     * per-use constant.
     */
    private static final long key;
    // Guard flag; when set, the guarded methods throw a NullPointerException
    public static boolean tamperTrap;

    @Override
    protected void actionPerformed(Element element) {
        // Hidden elements are ignored entirely, so neither branch below can fire for them.
        if (!element.visible) return;
        // Layers below 200 are mode entries, whose ids come from the mode ids in
        // `populateEntries`; layer 200 is the done control.
        if (element.layer < 200) {
            if (tamperTrap) throw null;
            if (element instanceof Button) {
                // Changes the value at the button's slot by 1, then rereads the label so the
                // button text matches the new value.
                dataSource.changeValue(((Button) element).getSlot(), 1);
                element.text = this.dataSource.getLabel(CodecMode.fromId(element.layer));
            }
            return;
        }

        switch (element.layer) {
            case 200:
                // Options are saved before the parent screen opens, so the parent sees the stored
                // values.
                this.stateBuilder.options.save();
                this.stateBuilder.open(parentScreen);
                if (tamperTrap) throw null;
                break;
        }
    }

    /**
     * Returns the string at a scrambled slot, decrypting it on first request and caching it in
     * `decryptedStrings`. The slot is `index` XORed with the low 15 bits of `seed` and then with a
     * fixed constant, and all four array accesses use the same expression. Checked exceptions
     * escape unchecked through `rethrow`.
     */
    private static String decryptString(int index, long seed) {
        try {
            if (MenuScreen.decryptedStrings[index ^ (((int) (seed & 32767)) ^ 29812)] == null) {
                Object[] crypto;
                try {
                    // Cipher objects are kept per thread id, because a `Cipher` carries state
                    // between `init` and `doFinal`.
                    Long threadId = Long.valueOf(Thread.currentThread().getId());
                    crypto = (Object[]) MenuScreen.cipherCache.get(threadId);
                    if (crypto == null) {
                        crypto = new Object[3];
                        crypto[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        crypto[1] = SecretKeyFactory.getInstance("DES");
                        crypto[2] = new IvParameterSpec(new byte[8]);
                        MenuScreen.cipherCache.put(threadId, crypto);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Key bytes are the eight bytes of `seed`, most significant first; for example, a
                // seed of 0x0102030405060708 gives bytes 01 through 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = ((byte) (seed >>> 56));
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = ((byte) (seed << i * 8 >>> 56));
                    if (tamperTrap) throw null;
                }

                SecretKey secretKey = ((SecretKeyFactory) crypto[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) crypto[0]).init(2, secretKey, (IvParameterSpec) crypto[2]);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the stored string
                // turns back into the original cipher bytes.
                byte[] bytes = MenuScreen.encryptedStrings[index ^ (((int) (seed & 32767)) ^ 29812)].getBytes("ISO-8859-1");

                MenuScreen.decryptedStrings[index ^ (((int) (seed & 32767)) ^ 29812)] = MenuScreen.decodeUtf(((Cipher) crypto[0]).doFinal(bytes));

            }

            return MenuScreen.decryptedStrings[index ^ (((int) (seed & 32767)) ^ 29812)];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs on the first call through a linked site. It decrypts the string and then retargets the
     * site to a constant that ignores its int and long arguments, so later calls skip decryption.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        String value = MenuScreen.decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences
    private static String decodeUtf(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int pos;
        for (pos = 0; pos < length; ++pos) {
            int lead = 255 & bytes[pos];
            if (lead < 192) {
                chars[count] = ((char) lead);
                ++count;
                if (tamperTrap) throw null;
                continue;
            }
            int twoByteLimit = 224;
            if (lead < twoByteLimit) {
                chars[count] = ((char) ((lead & 31) << 6 | bytes[pos + 1] & 63));
                ++count;
                ++pos;
                if (tamperTrap) throw null;
                continue;
            }
            if (pos < (length - 2)) {
                chars[count] = ((char) ((((char) ((lead & 15) << 12)) | ((char) ((bytes[pos + 1] & 63) << 6))) | ((char) (bytes[pos + 2] & 63))));
                count++;
                pos += 2;
                if (tamperTrap) throw null;
                continue;
            }
            if (tamperTrap) throw null;
        }

        // `count` can be less than the array length when multi-byte sequences were merged, so only
        // that prefix is used.
        return new String(chars, 0, count);
    }

    public MenuScreen(Screen parentScreen, Context2 dataSource) {
        super();
        this.parentScreen = parentScreen;
        this.dataSource = dataSource;
    }

    @Override
    public void populateEntries() {
        long seed = key ^ (0x56fd1523148fa336L ^ 0x56fd322699ff1398L);
        this.title = Strings2.format(linkedString0(23065, 0xb8d86fac27c497beL ^ 0xc045e4788a91f725L ^ seed), new Object[0]);
        // `state` is read once; if it is nonzero, the loop returns on its first pass, leaving the
        // list empty with no done control.
        int state = Flags.current();
        int index = 0;
        // Entries are rebuilt from scratch, so calling this again replaces rather than duplicates
        // them.
        dataWatcher.clear();
        while (index < levelKinds.length) {
            CodecMode mode = MenuScreen.levelKinds[index];
            // The columns are 160 apart and the rows 21 apart. For example, with width 320 and
            // height 240, index 3 gives x = 160 - 155 + 160 = 165 and y = 40 + 21 - 12 = 49.
            int x = (this.width / 2) - 155 + index % 2 * 160;
            int y = this.height / 6 + 21 * (index / 2) - 12;

            boolean plain = mode.isPlain();
            if (state != 0) {
                return;
            }
            if (tamperTrap) throw null;

            // Plain modes get a `PlainEntry` with no label; the others get a `Button` labelled
            // from the data source.
            if (plain) {
                this.dataWatcher.add(new PlainEntry(mode.getId(), x, y, mode));
            } else {
                this.dataWatcher.add(new Button(mode.getId(), x, y, mode, this.dataSource.getLabel(mode)));
            }

            ++index;
        }

        // Layer 200 is what `actionPerformed` treats as done; it sits 179 below one sixth of the
        // height, under the seven mode rows.
        this.dataWatcher.add(new Element(200, this.width / 2 - 100, this.height / 6 + 168 + 11, Strings2.format(linkedString1(31841, 0xdbb7a480eac11621L ^ 0x82ac444317b1d0c3L ^ seed), new Object[0])));
    }


    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        refresh();
        // The title is drawn centred at y 15 in colour 16777215, which is 0xFFFFFF white.
        drawCenteredString(fontRenderer, this.title, (float) (this.width / 2), 15.0f, 16777215);
        super.render(mouseX, mouseY, partialTicks);
        // Runs after the superclass draws, with the same mouse position and the current entry
        // list.
        this.renderer.updateNearby(mouseX, mouseY, dataWatcher);
    }

    /**
     * Creates the call site for `linkedString0` and `linkedString1`. Its target gathers the call's
     * own arguments into an Object[] and prepends the lookup, the site and the name, then calls
     * `bootstrapString`, which later replaces the target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);

        try {
            // Get the collector handle
            MethodHandle collector = MenuScreen.bootstrapStringHandle();

            // Arrange the arguments as they would be passed to bootstrap, then convert to collector
            MethodHandle temp = collector.asCollector(Object[].class, type.parameterCount());

            Object[] args = {caller, callSite, name};

            // Generate the MethodHandle, inserting the arguments and then cast before sending to the mutable call site
            MethodHandle classname = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(temp, 0, args), type);

            callSite.setTarget(classname);
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }

        if (tamperTrap) throw null;
        return callSite;
    }

    /**
     * Throws any `Throwable` without declaring it, because the unchecked generic cast is erased.
     * The `RuntimeException` return type lets callers write `throw rethrow(e)` so the compiler
     * sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        key = Bootstrap3.create(0x4739a95dfde8faaaL ^ 0x87aa17966c22bdc0L, 0xa3af23c5c4094d6fL ^ 0xa8040c3326099a84L, MethodHandles.lookup().lookupClass()).scale(0xe2820fa6a851c47dL ^ 0xe282cfd5c76b1d27L);
        try {
            // The key is made of the big-endian bytes of `seed`, as in `decryptString`.
            long seed = key ^ (0xf96421f972393833L ^ 0xf964779e20a25422L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                if (tamperTrap) throw null;
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The table has two slots, matching `decryptedStrings` and the two lookups in
            // `populateEntries`.
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunk = 24;
            // Starting at -1 lets the first `pos++` land on 0. Each later `pos++` skips the char
            // that held the next chunk's length.
            int pos = -1;
            // Each chunk is followed by a char holding the length of the next one
            while (true) {
                pos++;
                String part = packed.substring(pos, pos + chunk);
                String plain = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                strings[count++] = plain;
                // Stops once the position passes the packed length, so each decrypted chunk fills
                // one slot of `strings`.
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(pos);
            }
            // The results of this pass are stored as the table that `decryptString` decrypts again
            // on demand.
            encryptedStrings = strings;
            decryptedStrings = new String[2];

            CodecMode[] modes = new CodecMode[13];
            modes[0] = CodecMode.ROW1_LEFT;
            modes[1] = CodecMode.ROW1_RIGHT;
            modes[2] = CodecMode.ROW2_LEFT;
            modes[3] = CodecMode.ROW2_RIGHT;
            modes[4] = CodecMode.ROW3_LEFT;
            modes[5] = CodecMode.ROW3_RIGHT;
            modes[6] = CodecMode.ROW4_LEFT;
            modes[7] = CodecMode.ROW4_RIGHT;
            modes[8] = CodecMode.ROW5_LEFT;
            modes[9] = CodecMode.ROW5_RIGHT;
            modes[10] = CodecMode.ROW6_LEFT;
            modes[11] = CodecMode.ROW6_RIGHT;
            modes[12] = CodecMode.ROW7_LEFT;
            levelKinds = modes;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Static fields are initialised in text order, so this map is assigned after the static block;
     * that block must not call `decryptString`.
     */
    private static final Map cipherCache = new HashMap(13);
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    /**
     * Finds and caches the handle used as the bootstrap for the string sites in cell 1. A
     * reflective failure is stored as a `LinkageError`, and that error is rethrown on every later
     * call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
             try {
                 MethodHandle bootstrap = MethodHandles.lookup().findStatic(MenuScreen.class, "", MenuScreen.bootstrapType());
                 linkage = CallSiteLinkage.keep(1, bootstrap, null);
             } catch (ReflectiveOperationException e) {
                 linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
             } catch (LinkageError e) {
                 linkage = CallSiteLinkage.keep(1, null, e);
             }
         }

        return (MethodHandle) linkage.get();
    }

    /***
     * Keeps the first linkage result, value or error, of each cell.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

        CallSiteLinkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        static CallSiteLinkage keep(int num, Object v, LinkageError e) {
            // Only the first result stored in a cell survives a race. Every thread then reads back
            // that same result, so all callers see one outcome.
            cells.compareAndSet(num, null, new CallSiteLinkage(v, e));

            return cells.get(num);
        }

        Object get() {
            if (error != null)
                throw error;
             else
                return value;
        }

        /**
         * Calls a bootstrap and accepts the result only if it is a `CallSite` whose target type
         * equals `type` exactly. `Error`s pass through unchanged; anything else is wrapped in
         * `BootstrapMethodError`.
         */
        static Object site(MethodHandle bootstrap, Object caller, Object name, Object type) {
            try {
                Object out = bootstrap.invokeWithArguments(caller, name, type);
                if (!(out instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) out;

                if (!site.getTarget().type().equals(type)) {
                    throw new WrongMethodTypeException();
                }
                return out;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters, the first a `Lookup`, and
         * passes its result through an identity handle of the class given as `type`.
         */
        static Object constant(MethodHandle bootstrap, Object caller, Object name, Object type) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // Identify cast type
                MethodHandle cast = MethodHandles.identity((Class<?>) type);
                // Run bootstrap of which first argument is the return type
                Object constant = bootstrap.invokeWithArguments(caller, name, type);

                return cast.invoke(constant);
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Prefers a `LinkageError` cause when there is one. Otherwise it picks the error matching
         * the exception kind, falling back to `IncompatibleClassChangeError`, and keeps the
         * original as the cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                out = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(e.getMessage());
            }

            out.initCause((e.getCause() == null) ? e : e.getCause());

            return out;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    private static MethodType bootstrapStringType() {
        // Matches the signature of `bootstrapString`, and the Object[] position matches the
        // collector built in `bootstrap`.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class );
    }

    private static MethodType bootstrapType() {
        // Matches `decryptString`'s parameters and return type.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static MethodHandle bootstrapStringHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(MenuScreen.class , "", MenuScreen.bootstrapStringType());
                linkage = CallSiteLinkage.keep(3, bootstrap, null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }

        return  (MethodHandle) linkage.get();
    }

    /**
     * Links the cell-0 site on the first call and then invokes its target. `invokeExact` needs the
     * exact type (int, long) returning String, which `site` has already checked.
     */
    private static final String linkedString0(int s0, long s1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                Object site = CallSiteLinkage.site(MenuScreen.bootstrapHandle(), MethodHandles .lookup(), "", MenuScreen .stringType());
                linkage = CallSiteLinkage.keep(0, site, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Works like `linkedString0` but keeps its own site in cell 2, so each lookup caches its own
     * constant.
     */
    private static final String linkedString1(int s0, long s1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                Object site = CallSiteLinkage.site(MenuScreen.bootstrapHandle(), MethodHandles .lookup(), "", MenuScreen .stringType());
                linkage = CallSiteLinkage.keep(2, site, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(s0, s1);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

}
