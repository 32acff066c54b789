/*
 * Shows a settings screen that lays out one widget per entry type in two columns plus a done
 * button, and writes slot clicks back into the registry. It resolves its title and button label
 * from encrypted text at run time. Class initialisation derives a long key, decrypts packed chunks
 * into encryptedStrings with DES, and fixes the entry order. resolveTitle and resolveButtonLabel
 * each link a call site once through a bootstrap handle and then call its target with an int and a
 * long. A site built by bootstrap decrypts one entry through decodeString on its first call, then
 * keeps returning that string. Linkage keeps each linked handle, site or linking failure in a
 * shared four-slot array.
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

public class StringDecoder4 extends ComponentBase
{
    /**
     * Derived once at class initialisation. Each method that needs a key XORs this value with its
     * own constant pair rather than storing separate keys.
     */
    private static final long cipherKey = Bootstrap3.forClass(0xe187200763a440d0L ^ 0xf42d6385e66aa7cfL, 0x24ec7d8be5e202d8L ^ 0x2b688143e7fb9f5dL, MethodHandles.lookup().lookupClass()).derive(0x723b094d45aed750L ^ 0x723baeb668177acaL);
    /**
     * Runs parallel to encryptedStrings. An entry stays null until decodeString first decrypts
     * that index, and it is reused after that.
     */
    private static final String[] decodedCache;
    /**
     * Built in the constructor around this screen, and given the mouse position and the widget
     * list at the end of every drawScreen.
     */
    private EncryptedStringTable itemRenderer;
    private ComponentBase parent;
    /**
     * Holds the first-stage decryption of each packed chunk. These values are still ciphertext
     * that decodeString decrypts again with a key taken from its long argument.
     */
    private static final String[] encryptedStrings;
    /**
     * Order matters: initGui places entry i in column i % 2 and row i / 2. With seven entries, the
     * last row holds only the left column.
     */
    private static Context2.EntryType[] entryTypes;
    private Context2 registry;
    protected String title;
    // Per-thread cipher, key factory and IV, keyed by thread id
    private static final Map<Long, Object[]> threadCache = new HashMap<>(13);
    public static boolean assertionsDisabled;

    static {
        try {
            final long j = StringDecoder4.cipherKey ^ (0xa4b31f30390ac3bL ^ 0xa4b19950ff40b1bL);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int n = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            // DES key bytes are taken from the derived long, highest byte first
            final byte[] array = new byte[8];
            array[0] = (byte)(j >>> 56);
            int i = 1;
            while (i < 8) {
                array[i] = (byte)(j << i * 8 >>> 56);
                ++i;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is all zero bytes. The same cipher object
            // is reused for every chunk, which works because doFinal resets it for the next call.
            instance.init(n, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[2];
            int count = 0;
            final String packed = "";
            final int length = "".length();
            int len = 32;
            int pos = -1;
            // Chunks are length-prefixed; the first one has a fixed length
            while (true) {
                ++pos;
                final String substring = packed.substring(pos, pos + len);
                // ISO-8859-1 maps each char to exactly one byte, so the chunk's chars pass to the
                // cipher unchanged. Each result is interned.
                strings[count++] = decodeBytes(instance.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                // pos now points at the char after the chunk. That char's code is read as the next
                // chunk's length, and the ++pos at the top of the loop steps over it.
                if ((pos += len) >= length) {
                    break;
                }
                len = packed.charAt(pos);
            }
            encryptedStrings = strings;
            decodedCache = new String[2];
            entryTypes = new Context2.EntryType[] { Context2.EntryType.LEFT_TOP, Context2.EntryType.RIGHT_TOP, Context2.EntryType.LEFT_UPPER, Context2.EntryType.RIGHT_UPPER, Context2.EntryType.LEFT_LOWER, Context2.EntryType.RIGHT_LOWER, Context2.EntryType.LEFT_BOTTOM };
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The parent is the screen to return to when the done button is pressed. The registry supplies
     * display strings and receives slot values.
     */
    public StringDecoder4(final ComponentBase parent, final Context2 registry) {
        this.itemRenderer = new EncryptedStringTable(this);
        this.parent = parent;
        this.registry = registry;
    }

    // Decodes one-, two- and three-byte character sequences
    private static String decodeBytes(final byte[] bytes) {
        int n = 0;
        final int length = bytes.length;
        final char[] array = new char[length];
        int i = 0;
        while (i < length) {
            final int b = 0xFF & bytes[i];
            if (b < 192) {
                array[n++] = (char)b;
            }
            else if (b < 224) {
                final char high = (char)((char)(b & 31) << 6);
                ++i;
                array[n++] = (char)(high | (char)(bytes[i] & 63));
            }
            else if (i < length - 2) {
                final char high = (char)((char)(b & 15) << 12);
                ++i;
                final char middle = (char)(high | (char)(bytes[i] & 63) << 6);
                ++i;
                array[n++] = (char)(middle | (char)(bytes[i] & 63));
            }
            ++i;
        }
        return new String(array, 0, n);
    }

    /**
     * The site's first target binds the lookup, the site itself and the name in front of the
     * call's own arguments. These are collected into an Object[] and cast to the site's type. The
     * handle it calls can then swap the site's target.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            final MethodHandle target = constantBootstrapHandle().asCollector((Class)Object[].class, type.parameterCount());
            final Object[] array = new Object[3];
            array[0] = (Object)lookup;
            array[1] = (Object)mutableCallSite;
            array[2] = (Object)name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0, array), type));
        }
        catch (Exception ex) {
            // Wraps any linking failure with the name and type of the site so the failing call can
            // be identified.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
        }
        return mutableCallSite;
    }

    @Override
    protected void actionPerformed(final Element clickedComponent) {
        final long j = StringDecoder4.cipherKey ^ (0x7739c22166ce769cL ^ 0x77399b07086e40e5L);
        if (!clickedComponent.visible) {
            return;
        }
        if (clickedComponent.layer < 200) {
            if (clickedComponent instanceof SlotWidget) {
                this.registry.setValue(((SlotWidget)clickedComponent).getSlot(), 1);
                clickedComponent.text = this.registry.getDisplayString(Context2.EntryType.byId(clickedComponent.layer));
            }
            return;
        }
        if (clickedComponent.layer != 200) {
            return;
        }
        this.client.settings.save();
        this.client.displayScreen(this.parent);
    }

    /**
     * The cache index comes from XORing n, the low 15 bits of n2 and a constant. The whole of n2
     * also supplies the DES key bytes, most significant first, so 0x0102030405060708L gives the
     * bytes 01 through 08.
     */
    private static String decodeString(final int n, final long n2) {
        try {
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 17958;
            if (StringDecoder4.decodedCache[n3] == null) {
                Object[] value;
                try {
                    // Cipher objects carry state, so each thread id gets its own cipher, key
                    // factory and zero IV. These are created the first time that thread decodes
                    // anything.
                    final Long id = Thread.currentThread().getId();
                    value = StringDecoder4.threadCache.get(id);
                    if (value == null) {
                        value = new Object[3];
                        value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[1] = SecretKeyFactory.getInstance("DES");
                        value[2] = new IvParameterSpec(new byte[8]);
                        StringDecoder4.threadCache.put(id, value);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                final byte[] array = new byte[8];
                array[0] = (byte)(n2 >>> 56);
                int i = 1;
                while (i < 8) {
                    array[i] = (byte)(n2 << i * 8 >>> 56);
                    ++i;
                }
                // The cipher is initialised again for decryption on every cache miss, because each
                // call may carry a different key.
                final DESKeySpec desKeySpec = new DESKeySpec(array);
                final SecretKey secret = ((SecretKeyFactory)value[1]).generateSecret(desKeySpec);
                ((Cipher)value[0]).init(2, secret, (IvParameterSpec)value[2]);
                final byte[] bytes = StringDecoder4.encryptedStrings[n3].getBytes("ISO-8859-1");
                StringDecoder4.decodedCache[n3] = decodeBytes(((Cipher)value[0]).doFinal(bytes));
            }
            return StringDecoder4.decodedCache[n3];
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void initGui() {
        final long j = StringDecoder4.cipherKey ^ (0x88606932528616b4L ^ 0x886041ba5dc51fc5L);
        final int l = Flags.state();
        this.title = Localization.format(resolveTitle(25641, 0x1421998fe4b4e9f4L ^ 0x4eeac29a2200850dL ^ j), new Object[0]);
        this.dataWatcher.clear();
        int i = 0;
        while (i < StringDecoder4.entryTypes.length) {
            final Context2.EntryType type = StringDecoder4.entryTypes[i];
            // The columns are 160 apart and the rows 21 apart. With width 320 and height 240,
            // entry 0 sits at (5, 28) and entry 3 at (165, 49).
            final int x = this.width / 2 - 155 + i % 2 * 160;
            final int y = this.height / 6 + 21 * (i / 2) - 12;
            final boolean range = type.isRange();
            if (l != 0) {
                return;
            }
            // Range entries get a slider. All other entries get a slot button labelled with the
            // registry's current display string for that entry.
            if (!range) {
                this.dataWatcher.add(new SlotWidget(type.getId(), x, y, type, this.registry.getDisplayString(type)));
            }
            else {
                this.dataWatcher.add(new SliderWidget2(type.getId(), x, y, type));
            }
            ++i;
        }
        // The done button uses id 200, which actionPerformed treats as save-and-return.
        this.dataWatcher.add(new Element(200, this.width / 2 - 100, this.height / 6 + 168 + 11, Localization.format(resolveButtonLabel(23507, 0xb04c40aab7682fa3L ^ 0xd720d3e275087ca1L ^ j), new Object[0])));
    }

    /**
     * Runs on a site's first call, with args holding that call's int and long. It replaces the
     * site's target with a constant that ignores both arguments, so later calls skip decodeString
     * entirely.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] args) {
        final String decoded = decodeString((int)args[0], (long)args[1]);
        final MethodHandle constant = MethodHandles.constant((Class)String.class, (Object)decoded);
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decoded;
    }

    @Override
    public void drawScreen(final int mouseX, final int mouseY, final float partialTicks) {
        this.drawBackground();
        this.drawCenteredString(this.fontRenderer, this.title, (float)(this.width / 2), 15.0f, 16777215);
        super.drawScreen(mouseX, mouseY, partialTicks);
        this.itemRenderer.updateNearby(mouseX, mouseY, this.dataWatcher);
    }

    /**
     * Generic erasure removes the cast, so any Throwable, checked or not, is thrown unchanged. The
     * declared return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 keeps the looked-up handle, which has the four-parameter shape from
     * constantBootstrapType. A failed lookup is kept as a LinkageError and rethrown on every later
     * call rather than retried.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(StringDecoder4.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 1 keeps the site once it is linked. invokeExact needs the target to be exactly (int,
     * long) to String, which Linkage.site has already checked.
     */
    private static String resolveTitle(int p0, long p1) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 2 keeps the handle both resolve methods use to build their sites. It is looked up with
     * the three-parameter shape from callSiteBootstrapType.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(StringDecoder4.class, "", callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType callSiteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as resolveTitle, but the site is kept in cell 3, so each caller keeps a separate site
     * and a separate constant.
     */
    private static String resolveButtonLabel(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked bootstrap handles and call sites, or the error that linking raised
    private static final class Linkage {
        /**
         * Cells 0 and 2 hold method handles, and cells 1 and 3 hold call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first value stored in a cell is kept. A thread that loses the race gets the
         * winner's entry back, so every caller sees the same handle, site or error.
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
         * The arguments are the lookup, the name and the type, so arguments[2] is the type the
         * returned site's target must match. Errors pass through as they are, and other throwables
         * become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
         * Requires at least two parameters, with a Lookup first. The bootstrap's result is then
         * passed through an identity handle of the class in arguments[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
         * as it is. Otherwise, IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their error forms, and anything else becomes
         * IncompatibleClassChangeError. The cause is set to the original cause, or to the
         * exception itself if it has none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
         * Rethrows the target's own exception unwrapped, in the same way as rethrow above.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
