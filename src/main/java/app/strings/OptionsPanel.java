/*
 * Builds and runs an options screen. buildEntries lays out one widget per settings entry in a
 * two-column grid and adds two buttons below it, render draws the title and widgets, and
 * actionPerformed reacts to clicks by the element's layer id. The title and button labels come
 * from an encrypted string table. Each stringSiteN links once, through a LinkageCell slot, to a
 * MutableCallSite whose first call decrypts the string with DES and then rebinds the site to
 * return that string as a constant. The static initializer must run first, since it fills the
 * table, decodedCache and entries.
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

public class OptionsPanel extends ComponentBase implements Listener3
{
    // When set, the guarded paths below throw a NullPointerException.
    public static boolean assertionsDisabled;

    /**
     * Built with this panel; render passes it the mouse position and the widget list every frame.
     */
    private EncryptedStringTable renderer = new EncryptedStringTable(this);
    /**
     * Set once by the static initializer in row-major order: a position in this array decides the
     * widget's grid cell in buildEntries.
     */
    private static GameSettings.EntryType[] entries;

    private GameSettings layout;
    protected String title;
    private ComponentBase parent;

    /**
     * Computed once at class load; each method XORs it with its own constant pair into a local
     * __magic__, and that value feeds the string sites.
     */
    private static final long key = Bootstrap3.create(0x322048524c71bccbL ^ 0xad8bed68e91b4d80L, 0x9e4a9097698a9acdL ^ 0xce5e81eebb6a3823L, MethodHandles.lookup().lookupClass()).scale(0xa6225a31b9b3f732L ^ 0xa622a696e6d9b8b4L);
    /**
     * Both arrays have four slots. encodedStrings holds ciphertext as ISO-8859-1 text, and
     * decodedCache holds the plain strings, filled lazily per index.
     */
    private static final java.lang.String[] decodedCache, encodedStrings;
    /**
     * Maps a thread id to a three-slot array of Cipher, SecretKeyFactory and zero IV, created on
     * that thread's first decryption.
     */
    private static final Map threadParams = new HashMap<>(13);

    /**
     * parent is reopened by the layer-200 button; layout is the settings model read and changed by
     * the option buttons.
     */
    public OptionsPanel(ComponentBase parent, GameSettings layout)
    {
        this.parent = parent;
        this.layout = layout;
    }

    @Override
    protected void actionPerformed(Element element) {
        long __magic__ = key ^ (0x78096f84a0916d20L ^ 0x780957a30ae437acL);
    try {
        // Hidden elements ignore clicks.
        if (!element.visible) return;
        // Layers below 200 are option buttons, and the layer id doubles as the entry id passed to
        // byId.
        if (element.layer < 200) {
            if (assertionsDisabled) throw null;
            if (element instanceof Button) {
                if (assertionsDisabled) throw null;
                // Steps the setting by 1 and then rebuilds the label, so the button shows the new
                // value at once.
                this.layout.changeValue(((Button) element).getSlot(), 1);
                element.text = this.layout.getDisplayString(GameSettings.EntryType.byId(element.layer));
                if (assertionsDisabled) throw null;
            }
        }
        // Settings are saved before leaving, so the parent screen sees the stored values.
        if (element.layer == 200) {
            this.stateBuilder.settings.save();
            this.stateBuilder.open(parent);
            if (assertionsDisabled) throw null;
        }
        if (element.layer == 210) {
            this.stateBuilder.settings.save();
            // Opens a ListMenu whose parent is this panel, titled with a decrypted label, with an
            // empty string and 9999 as its remaining arguments.
            this.stateBuilder.open(new ListMenu(this, Strings2.format(stringSite0(4402, 0x455592913199e828L ^ 0x199a6c37fe02f72fL ^ __magic__), (java.lang.Object[]) new java.lang.Object[0]), "", 9999));
        }
    } catch (PayloadException ca) { throw passThrough(ca); }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        drawBackground();
        // The title is centered at half the width, 15 pixels down, in white (0xFFFFFF);
        // super.render then draws the widgets over the background.
        this.drawCenteredString(this.fontRenderer, this.title, (float) (this.width / 2), 15.0F, 0xFFFFFF);
        super.render(mouseX, mouseY, partialTicks);
        // Runs after the widgets are drawn, with the same list of widgets that buildEntries
        // filled.
        this.renderer.updateNearby(mouseX, mouseY, this.dataWatcher);
    }

    @Override
    public void buildEntries()
    {
        long __magic__ = key ^ (0xc8d05daa3094275dL ^ 0xc8d01423fb0242d9L);
        this.title = Strings2.format(stringSite1(27378, 0x3108dcce115f54b9L ^ 0x368d2c4928da0f74L ^ __magic__), (java.lang.Object[]) new java.lang.Object[0]);
        // Clearing first keeps repeated builds, such as after a resize, from stacking duplicate
        // widgets.
        this.dataWatcher.clear();
        // If Flags.state() is nonzero, the loop returns on its first pass, so no entry widgets and
        // neither bottom button are added.
        int w = Flags.state();
        for (int index = 0; index < OptionsPanel.entries.length; index++) {
            GameSettings.EntryType type = OptionsPanel.entries[index];
            // Two columns 160 pixels apart and rows 21 pixels apart. With width 400 and height
            // 240, index 0 sits at (45, 28), index 1 at (205, 28) and index 2 at (45, 49).
            int cx = this.width / 2 - 155 + index % 2 * 160;
            int cy = this.height / 6 + 21 * (index / 2) - 12;
            boolean plain = type.isPlain();
            if (w != 0) return;
            if (assertionsDisabled) throw null;
            // Entries that are not plain get a cycling button labeled with the current value; the
            // continue then skips the slider.
            if (!plain) {
                if (assertionsDisabled) throw null;
                this.dataWatcher.add(new Button(type.getLabel(), cx, cy, type, this.layout.getDisplayString(type)));
                if (w == 0) continue;
                if (assertionsDisabled) throw null;
            }
            // Plain entries get a slider instead of a button.
            this.dataWatcher.add(new SliderWidget2(type.getLabel(), cx, cy, type));
            if (assertionsDisabled) throw null;
        }
        // Layer 210 is placed 44 pixels above the layer-200 button: height/6 + 135 against
        // height/6 + 179, both 200 wide and centered at width/2 - 100.
        this.dataWatcher.add(new Element(210, this.width / 2 - 100, this.height / 6 + 168 + 11 - 44, Strings2.format(stringSite2(20525, 0xa3a02a07619e93e8L ^ 0xc0fd9cb502d172f9L ^ __magic__), (java.lang.Object[]) new java.lang.Object[0])));
        this.dataWatcher.add(new Element(200, this.width / 2 - 100, this.height / 6 + 168 + 11, Strings2.format(stringSite3(21532, 0xcc4c0232fdb0c0c5L ^ 0x871815d46bcea5e7L ^ __magic__), (java.lang.Object[]) new java.lang.Object[0])));
    }

    @Override
    public void setSelected(boolean selected, int index)
    {
        long __magic__ = key ^ (0x46813ca63a2d76e9L ^ 0x4681253553545f24L);
        // Only a selection clears the streaming client's state; either way this screen is
        // reopened.
        if (selected) {
            try {
                this.stateBuilder.getStreamingClient().clearState();
            } catch (PayloadException ca) { throw passThrough(ca); }
            if (assertionsDisabled) throw null;
        }
        this.stateBuilder.open(this);
    }

    /**
     * Any Throwable is thrown unchecked, because T is inferred as a runtime type at the call. It
     * never returns, and its return type only lets callers write throw rethrow(x).
     */
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Returns the same exception, so each catch clause rethrows the original PayloadException.
     */
    private static PayloadException passThrough(PayloadException exception) {
        return exception;
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to the bootstrap method, or the LinkageError from resolving it.
        // A stored failure makes every later call rethrow the same error.
        OptionsPanel.LinkageCell linked = OptionsPanel.LinkageCell.cells.get(1);
        if (linked == null) try {
            linked = OptionsPanel.LinkageCell.keep(1, MethodHandles.lookup().findStatic(OptionsPanel.class, "", OptionsPanel.bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            // Reflective failures are turned into the matching LinkageError before they are
            // stored.
            linked = OptionsPanel.LinkageCell.keep(1, null, OptionsPanel.LinkageCell.failure(e));
        } catch (LinkageError e) {
            linked = OptionsPanel.LinkageCell.keep(1, null, e);
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle constantHandle() {
        // Slot 2 holds the constant-producing handle, or its linkage error, in the same way as
        // slot 1.
        OptionsPanel.LinkageCell linked = OptionsPanel.LinkageCell.cells.get(2);
        if (linked == null) try {
            linked = OptionsPanel.LinkageCell.keep(2, MethodHandles.lookup().findStatic(OptionsPanel.class, "", OptionsPanel.constantType()), null);
        } catch (ReflectiveOperationException e) {
            linked = OptionsPanel.LinkageCell.keep(2, null, OptionsPanel.LinkageCell.failure(e));
        } catch (LinkageError e) {
            linked = OptionsPanel.LinkageCell.keep(2, null, e);
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
        Class<?>[] parameters = { MethodHandles.Lookup.class, java.lang.String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constantType() {
        // Matches bootstrapConstant's signature: (Lookup, MutableCallSite, String, Object[])
        // returning Object.
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, java.lang.String.class, java.lang.Object[].class };
        return MethodType.methodType(java.lang.Object.class, parameters);
    }

    private static MethodType stringType() {
        // Each string site has this exact type, and site() rejects a target of any other type.
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(java.lang.String.class, parameters);
    }

    private static java.lang.String stringSite0(int p0, long p1) {
        // stringSite0 uses slot 0, and stringSite1 to stringSite3 use slots 3 to 5. The first call
        // runs through bootstrapConstant and decrypts; after that the rebound target returns the
        // cached string and ignores both arguments.
        OptionsPanel.LinkageCell linked = OptionsPanel.LinkageCell.cells.get(0);
        if (linked == null) try {
            linked = OptionsPanel.LinkageCell.keep(0, OptionsPanel.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", OptionsPanel.stringType()), null);
        } catch (LinkageError e) {
            linked = OptionsPanel.LinkageCell.keep(0, null, e);
        }
        try {
            // invokeExact needs the call to match (int, long)String exactly; the String cast is
            // part of that signature.
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            // Rethrows whatever the target threw, unchecked and unwrapped.
            throw OptionsPanel.LinkageCell.pass(t);
        }
    }

    private static java.lang.String stringSite1(int p0, long p1) {
        OptionsPanel.LinkageCell linked = OptionsPanel.LinkageCell.cells.get(3);
        if (linked == null) try {
            linked = OptionsPanel.LinkageCell.keep(3, OptionsPanel.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", OptionsPanel.stringType()), null);
        } catch (LinkageError e) {
            linked = OptionsPanel.LinkageCell.keep(3, null, e);
        }
        try {
            // Same linking and call as stringSite0, with slot 3.
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw OptionsPanel.LinkageCell.pass(t);
        }
    }

    private static java.lang.String stringSite2(int p0, long p1) {
        OptionsPanel.LinkageCell linked = OptionsPanel.LinkageCell.cells.get(4);
        if (linked == null) try {
            linked = OptionsPanel.LinkageCell.keep(4, OptionsPanel.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", OptionsPanel.stringType()), null);
        } catch (LinkageError e) {
            linked = OptionsPanel.LinkageCell.keep(4, null, e);
        }
        try {
            // Same linking and call as stringSite0, with slot 4.
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw OptionsPanel.LinkageCell.pass(t);
        }
    }

    private static java.lang.String stringSite3(int p0, long p1) {
        OptionsPanel.LinkageCell linked = OptionsPanel.LinkageCell.cells.get(5);
        if (linked == null) try {
            linked = OptionsPanel.LinkageCell.keep(5, OptionsPanel.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", OptionsPanel.stringType()), null);
        } catch (LinkageError e) {
            linked = OptionsPanel.LinkageCell.keep(5, null, e);
        }
        try {
            // Same linking and call as stringSite0, with slot 5.
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (java.lang.Throwable t) {
            throw OptionsPanel.LinkageCell.pass(t);
        }
    }

    private static final class LinkageCell {
        /**
         * Six slots: 0, 3, 4 and 5 hold string call sites, 1 holds the bootstrap handle and 2
         * holds the constant handle.
         */
        static final AtomicReferenceArray<OptionsPanel.LinkageCell> cells = new AtomicReferenceArray<OptionsPanel.LinkageCell>(6);
        final java.lang.Object value;
        final LinkageError error;

        LinkageCell(java.lang.Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static OptionsPanel.LinkageCell keep(int i, java.lang.Object value, LinkageError error) {
            // compareAndSet lets only the first writer win. Later racers read back the winner's
            // cell, so all threads share one handle or one error per slot.
            OptionsPanel.LinkageCell.cells.compareAndSet(i, null, new OptionsPanel.LinkageCell(value, error));
            return OptionsPanel.LinkageCell.cells.get(i);
        }

        java.lang.Object get() {
            // A cell holds either a value or an error; a stored error is rethrown on every read.
            if (error != null) throw error;
            return value;
        }

        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable t) throws T {
            throw (T) t;
        }

        static java.lang.Object site(MethodHandle site, java.lang.Object... parms) {
            try {
                // parms[2] is the requested MethodType. The result must be a CallSite whose target
                // has exactly that type.
                java.lang.Object result = site.invokeWithArguments(parms);
                if (!(result instanceof CallSite)) throw new java.lang.ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(parms[2])) throw new WrongMethodTypeException();
                return result;
            } catch (java.lang.Error e) {
                throw e;
            } catch (java.lang.Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static java.lang.Object constant(MethodHandle bootstrap, java.lang.Object... parms) {
            try {
                // The bootstrap handle must take at least two parameters, the first a Lookup. Its
                // result is passed through an identity handle of the class in parms[2], which
                // casts it to that type.
                if (bootstrap.type().parameterCount() < 2  ||  bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) parms[2]).invoke(bootstrap.invokeWithArguments(parms));
            } catch (java.lang.Error e) {
                throw e;
            } catch (java.lang.Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is. Otherwise IllegalAccess, NoSuchMethod and
            // NoSuchField map to their Error twins, and anything else becomes
            // IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError result = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException) result = new java.lang.IllegalAccessError(e.getMessage());
            if (e instanceof java.lang.NoSuchMethodException) result = new java.lang.NoSuchMethodError(e.getMessage());
            if (e instanceof java.lang.NoSuchFieldException) result = new java.lang.NoSuchFieldError(e.getMessage());
            // Keeps the underlying cause when there is one, else the reflective exception itself.
            result.initCause((e.getCause() != null) ? e.getCause() : e);
            return result;
        }
    }

    /**
     * Decodes the 1-, 2- and 3-byte forms. The char array is sized to the byte count, since no
     * form yields more chars than bytes, and n counts the chars actually written.
     */
    private static java.lang.String decodeModifiedUtf8(byte[] data) {
        int n = 0;
        char[] chars = new char[data.length];

        for (int pos = 0, end = data.length; pos < end; ++pos) {
            int ch = (int) (data[pos]) & 0xff;
            if (ch < 0xc0) {
                chars[n++] = (char) ch;
                if (assertionsDisabled) throw null;
            } else if (ch < 0xe0) {
                // Two-byte form: (b0 & 0x1F) << 6 | (b1 & 0x3F). For 0xC3 0xA9 that gives 192 | 41
                // = 233.
                char lo = (char) ch;
                lo = (char) (lo & 0x1f);
                lo = (char) (lo << 6);
                ++pos;
                lo |= (char) (data[pos] & 0x3f);
                chars[n++] = lo;
                if (assertionsDisabled) throw null;
            } else if (pos < end-2) {
                // Three-byte form, taken only when two more bytes follow: (b0 & 0xF) << 12 | (b1 &
                // 0x3F) << 6 | (b2 & 0x3F). For 0xE2 0x82 0xAC that gives 8192 + 128 + 44 = 8364.
                char lo = (char) ch;
                lo = (char) (lo & 0xf);
                lo = (char) (lo << 12);
                ++pos;
                lo |= (char) ((data[pos] & 0x3f) << 6);
                ++pos;
                lo |= (char) (data[pos] & 0x3f);
                chars[n++] = lo;
            }
            if (assertionsDisabled) throw null;
        }
        return new java.lang.String(chars, 0, n);
    }

    // Decrypts the string at the derived table index once per index and caches it.
    private static java.lang.String decryptString(int index, long key) {
        try {
            // The table slot is the index XORed with the masked low bits of key and with 0x7fcb.
            // It must land in 0..3, or the array access throws and is rethrown below.
            int __magic__ = index ^ ((int)(key & (0xfb22c24205c16e6cL ^ 0xfb22c24205c11193L))) ^ 0x7fcb;
            java.lang.String default_result = decodedCache[__magic__];
            if (default_result == null) {
                java.lang.Object[] array;
                try {
                    java.lang.Long thread_id = Thread.currentThread().getId();
                    // Each thread gets its own Cipher, because init and doFinal change the
                    // cipher's state.
                    if ((array = (java.lang.Object[]) threadParams.get(thread_id)) == null) {
                        array = new java.lang.Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadParams.put(thread_id, array);
                    }
                } catch (java.lang.Exception exc) {
                    throw new java.lang.RuntimeException("", exc);
                }
                if (assertionsDisabled) throw null;

                byte[] password = new byte[8];
                // Splits key into eight bytes, most significant first: (key << i*8) >>> 56 is byte
                // i. For 0x0102030405060708 that gives 01 through 08.
                password[0] = (byte) (key >>> 56);
                for (int i = 1, n = 8; i < n; ++i) {
                    password[i] = (byte) (key << (i * 8) >>> 56);
                    if (assertionsDisabled) throw null;
                }
                DESKeySpec spec = new DESKeySpec(password);

                // Mode 2 is Cipher.DECRYPT_MODE, used with the zero IV kept in slot 2.
                SecretKey key_spec = ((SecretKeyFactory) array[1]).generateSecret(spec);
                ((Cipher) array[0]).init(2, key_spec, (IvParameterSpec) array[2]);

                // ISO-8859-1 maps each char from 0 to 255 to one byte, which turns the stored text
                // back into ciphertext bytes.
                byte[] decrypted = encodedStrings[__magic__].getBytes("ISO-8859-1");
                decodedCache[__magic__] = decodeModifiedUtf8(((Cipher) array[0]).doFinal(decrypted));
            }
            return decodedCache[__magic__];
        } catch (java.lang.Throwable undeclared) {
            // Rethrows any failure unchecked, so callers see the original exception type.
            throw rethrow(undeclared);
        }
    }

    private static CallSite bootstrap(MethodHandles.Lookup caller, java.lang.String name, MethodType type) {
        // A MutableCallSite is needed so that bootstrapConstant can swap in the constant target
        // after the first call.
        MutableCallSite result = new MutableCallSite(type);
        try {
            // asCollector packs the site's trailing (int, long) arguments into the Object[]
            // leftovers. insertArguments fixes caller, site and name in front, and
            // explicitCastArguments adapts the whole handle to the site's type.
            MethodHandle target = constantHandle().asCollector(Object[].class, type.parameterCount());
            java.lang.Object[] boot = new java.lang.Object[]{caller, result, name};
            result.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0, boot), type));
        } catch (java.lang.Exception e) {
            // The message carries the site's name and type.
            throw new RuntimeException(new java.lang.StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) throw null;
        return result;
    }

    // Replaces the call site's target with the decrypted string as a constant.
    private static java.lang.Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite static_handle, java.lang.String name, java.lang.Object[] leftovers) {
        // leftovers holds the first call's arguments boxed: an Integer index and a Long key.
        java.lang.String decrypted = decryptString(((java.lang.Integer) leftovers[0]).intValue(), ((java.lang.Long) leftovers[1]).longValue());
        MethodHandle decrypter = MethodHandles.constant(java.lang.String.class, decrypted);
        // dropArguments makes the constant accept and ignore (int, long), so later calls skip
        // decryption; the first call gets its string from the return below.
        static_handle.setTarget(MethodHandles.dropArguments(decrypter, 0, new Class[] { int.class, long.class }));
        return decrypted;
    }

    // Decrypts the encoded string table and builds the list of option entries.
    static {
        try {
        long __magic__ = key ^ (0x211479f5d6a7cfcbL ^ 0x2114496543d02a66L);
        Cipher decrypter = Cipher.getInstance("DES/CBC/PKCS5Padding");
        int mode = 2;

        SecretKeyFactory secret_key_factory = SecretKeyFactory.getInstance("DES");
        byte[] password = new byte[8];
        // Key bytes are taken most significant first, the same split as in decryptString.
        password[0] = (byte) (__magic__ >>> 56);
        for (int i = 1; i < 8; ++i) {
            password[i] = (byte) (__magic__ << i * 8 >>> 56);
            if (assertionsDisabled) throw null;
        }

        DESKeySpec spec = new DESKeySpec(password);
        java.security.Key key_obj = secret_key_factory.generateSecret(spec);
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        decrypter.init(mode, key_obj, iv);

        // Four slots, matching the length of decodedCache.
        java.lang.String[] encoded_strings = new java.lang.String[4];
        int encoded_index = 0;
        java.lang.String plain = "";
        int end = plain.length();
        // start is the length of the current chunk: 40 for the first, then read from the char just
        // past each chunk.
        int start = 40;
        int i = -1;

        outer:
        while (true) {
            i++;
            java.lang.String encoded = plain.substring(i, i + start);
            int stage = -1;
            if (assertionsDisabled) throw null;
            do {
                // Each chunk is decrypted, decoded and interned; the switch then stores it and
                // decides where the next chunk starts.
                java.lang.String decoded = OptionsPanel.decodeModifiedUtf8(decrypter.doFinal(encoded.getBytes("ISO-8859-1"))).intern();
                switch (stage) {
                    case 0: {
                        encoded_strings[encoded_index++] = decoded;
                        // When the second text is exhausted, the tables are published and entries
                        // is filled, which ends the loop.
                        if ((i += start) < end) {
                            start = plain.charAt(i);
                            if (assertionsDisabled) throw null;
                            break;
                        }
                        encodedStrings = encoded_strings;
                        decodedCache = new java.lang.String[4];
                        if (assertionsDisabled) throw null;

                        // Nine entries, as left/right pairs row by row, so index % 2 picks the
                        // column and index / 2 the row; the fifth row has only a left entry.
                        GameSettings.EntryType[] array = new GameSettings.EntryType[9];
                        array[0] = GameSettings.EntryType.FIRST_ROW_LEFT;
                        array[1] = GameSettings.EntryType.FIRST_ROW_RIGHT;
                        array[2] = GameSettings.EntryType.SECOND_ROW_LEFT;
                        array[3] = GameSettings.EntryType.SECOND_ROW_RIGHT;
                        array[4] = GameSettings.EntryType.THIRD_ROW_LEFT;
                        array[5] = GameSettings.EntryType.THIRD_ROW_RIGHT;
                        array[6] = GameSettings.EntryType.FOURTH_ROW_LEFT;
                        array[7] = GameSettings.EntryType.FOURTH_ROW_RIGHT;
                        array[8] = GameSettings.EntryType.FIFTH_ROW_LEFT;
                        entries = array;
                        break outer;
                    }
                    default:
                        encoded_strings[encoded_index++] = decoded;
                        if ((i += start) < end) {
                            start = plain.charAt(i);
                            if (assertionsDisabled) throw null;
                            continue outer;
                        }
                        // When the first text ends, parsing moves on to a second text whose first
                        // chunk is 32 long, and stage 0 handles its chunks.
                        plain = "";
                        end = plain.length();
                        start = 32;
                        i = -1;
                        break;
                }
                i++;
                encoded = plain.substring(i, i + start);
                stage = 0;
            } while (!assertionsDisabled);
            throw null;
        }

        } catch (java.lang.Throwable __magic__) {
            // Any failure during class setup is rethrown unchecked, which aborts initialization of
            // the class.
            throw rethrow(__magic__);
        }
    }
}
