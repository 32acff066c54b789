/*
 * Shows a form for editing a server entry's host and user name, plus a button that cycles its
 * resource-pack mode, and writes the edits into a SessionRecord before reporting the outcome to
 * the owner screen. initGui builds three buttons and two text fields. keyTyped and mouseClicked
 * pass input to the fields, and actionPerformed either saves and confirms, cancels, or advances
 * the mode. The fixed label keys, other than those modeName builds, are stored DES-encrypted: the
 * static initializer decrypts a pool into encodedStrings, and each stringSiteN method lazily links
 * a MutableCallSite whose first call runs decryptString and then rebinds itself to the constant
 * result. CallSiteLinker keeps each linked site or bootstrap handle, or its linkage failure, in
 * one slot of a shared atomic array.
 */
package app.strings;

import java.io.IOException;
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

import org.lwjgl.input.Keyboard;

/**
 * The layout is computed from the inherited width and height, so they must be set before initGui
 * runs.
 */
public class ControlsScreen extends Screen {

    /**
     * Parent screen that gets confirmClicked(true, 0) on save and confirmClicked(false, 0) on
     * cancel.
     */
    private final Screen owner;
    /**
     * Kept apart from elements so actionPerformed can relabel it in place after each mode change.
     */
    private Element modeButton;

    /**
     * Host field. It is null until the first initGui, which is how initGui tells a first build
     * from a rebuild.
     */
    private TextField firstBox;
    private TextField secondBox;

    /**
     * Read to seed the fields and the mode label. Host and user name are written only when the
     * done button fires, but the mode is written on every cycle click.
     */
    private final SessionRecord settings;

    /**
     * Nine strings produced by the static initializer's DES pass. decryptString decrypts an entry
     * again with a key taken from its per-call seed.
     */
    private static final String[] encodedStrings;
    /**
     * Base value from which each method derives its seed by XOR with a fixed mask. It is declared
     * above the static block, so it is already set when that block reads it.
     */
    private static final long key = Bootstrap3.create(0x70db6876dd8b9c6eL ^ 0x918469cfb7f6184cL,
            0x75a521addfd93c21L ^ 0x1ee710c4ce23354dL, MethodHandles.lookup().lookupClass())
            .scale(0x7996704be1c48802L ^ 0x79969ac7bf67963bL);
    /**
     * Per-thread triples of Cipher, SecretKeyFactory and IV, keyed by thread id, so each thread
     * initializes its own Cipher.
     */
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * The throw null guards throughout raise a NullPointerException only while this public flag is
     * true, and it starts false.
     */
    public static boolean assertionsDisabled;
    /**
     * Lazily filled cache of finished strings, indexed like encodedStrings. A null slot means the
     * string has not been decrypted yet.
     */
    private static final String[] decodedStrings;

    public ControlsScreen(Screen owner, SessionRecord settings) {
        this.owner = owner;
        this.settings = settings;
    }

    static {
        // Any failure is rethrown unchanged through rethrow, so a crypto error here fails class
        // initialization.
        try {
            // Pool key, derived from key by a fixed XOR mask.
            long keyBits = key ^ (0x3c94b1dce87b782eL ^ 0x3c94bc91a6dcb8acL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long big-endian into eight key bytes: byte i is the value shifted left
            // i*8 bits, then right 56, so 0x0102030405060708 yields 01, 02 and so on up to 08.
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, the same one
            // decryptString uses.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Each encrypted chunk is preceded by a char holding the length of the next chunk.
            String[] strings = new String[9];
            // Next free slot in strings, which has room for nine results.
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // Width of the first chunk. Later widths are read from the data itself.
            int chunkLength = 16;
            // Starts at -1 because the loop increments it first, which also steps past each length
            // char read at the end of the previous round. For example, the first chunk spans chars
            // 0 to 15, the char at 16 gives the next width L, and the next round reads from 17 up
            // to 17 + L.
            int position = -1;
            boolean lastPool = false;
            while (true) {
                position++;
                String chunk = data.substring(position, position + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char to one byte, so the chunk's chars become the
                // ciphertext bytes unchanged. Each result is interned.
                strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // position now points just past the chunk. If that is still inside the data, the
                // char there holds the next chunk width.
                if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                // After the first pool runs out, the loop restarts once on a second pool with a
                // first width of 32. lastPool makes the second run-out end the loop.
                if (lastPool) {
                    break;
                }
                lastPool = true;
                data = "";
                dataLength = "".length();
                chunkLength = 32;
                position = -1;
            }
            encodedStrings = strings;
            // Sized like encodedStrings, so decryptString can use one index for both arrays.
            decodedStrings = new String[9];
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw ControlsScreen.rethrow(throwable);
        }
    }

    /**
     * Example of the slot formula: if the seed's low 15 bits are 0x7514 and id is 3, the index is
     * 3 ^ 0x7514 ^ 0x7514 = 3.
     */
    private static String decryptString(int id, long seed) {
        try {
            // Only the low 15 bits of seed pick the slot, while the key uses all 64 bits, so id
            // and seed must arrive as the pair that the call site supplies.
            int index = id ^ (int) (seed & 0x7FFF) ^ 0x7514;
            // A filled slot is returned at once, without touching the cipher.
            if (ControlsScreen.decodedStrings[index] == null) {
                Object[] cached;
                created: {
                    try {
                        // Keyed by thread id because a Cipher carries state from init through
                        // doFinal.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break created;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    }
                    catch (Exception exception) {
                        // Lookup failures are wrapped unchecked with an empty message, and the
                        // cause is kept.
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                // Same big-endian byte split as the static initializer, applied to seed.
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(keySpec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                ControlsScreen.decodedStrings[index] = ControlsScreen.bytesToString(((Cipher) cached[0]).doFinal(bytes));
            }
            return ControlsScreen.decodedStrings[index];
        }
        catch (Throwable throwable) {
            throw ControlsScreen.rethrow(throwable);
        }
    }

    /**
     * Decodes bytes in a UTF-8-like scheme. A byte below 192 becomes one char as is, 192 to 223
     * starts a two-byte char, and 224 or above starts a three-byte char. For example, C3 A9 gives
     * (3 << 6) | 0x29 = 0xE9.
     */
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        // The byte count is an upper bound on the char count because each char takes at least one
        // byte. count tracks how many chars are filled.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 255 & bytes[index];
            // Bytes 128 to 191 also land here and become single chars.
            if (value < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                char c = (char) ((char) (value & 31) << 6);
                index++;
                c = (char) (c | (char) (bytes[index] & 63));
                chars[count++] = c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                // For example, E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
                char c = (char) ((char) (value & 15) << 12);
                index++;
                c = (char) (c | (char) (bytes[index] & 63) << 6);
                index++;
                c = (char) (c | (char) (bytes[index] & 63));
                chars[count++] = c;
            }
            // Steps past the last byte used in this round.
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Throws the throwable unchecked: the cast to T is erased, so checked exceptions escape
     * without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public void onGuiClosed() {
        // Undoes the enableRepeatEvents(true) from initGui so held keys stop repeating after this
        // screen closes.
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public void initGui() {
        // Method seed. Each string call below XORs it with its own masks to get that string's
        // seed.
        long seed = key ^ (0x26177651a838c508L ^ 0x261772771a19d0e0L);
        Keyboard.enableRepeatEvents(true);
        // Cleared first because initGui can run again on a rebuild, and adding without clearing
        // would duplicate the buttons.
        this.elements.clear();
        // Added first, so elements.get(0) in initGui and keyTyped refers to this button. With a
        // height of 240 it sits at y = 60 + 96 + 18 = 174.
        this.elements.add(new Element(0, this.width / 2 - 100, this.height / 4 + 96 + 18,
                LocalizationHub.format(ControlsScreen.stringSite5(1732886324 ^ 1732888479, 0xc65c6253e957eddaL ^ 0xe7bf1a2eab192e90L ^ seed), new Object[0])));
        // Placed 24 pixels below the first button. Its label comes through the same
        // decrypt-then-localize path.
        this.elements.add(new Element(1, this.width / 2 - 100, this.height / 4 + 120 + 18,
                LocalizationHub.format(ControlsScreen.stringSite6(937688077 ^ 937685786, 0x8745d86e949ffb65L ^ 0xc4f7a3693e354f92L ^ seed), new Object[0])));
        // The label is a localized prefix, a separator string and the current mode's name.
        // actionPerformed rebuilds the same three parts after each cycle.
        this.modeButton = new Element(2, this.width / 2 - 100, this.height / 4 + 72,
                LocalizationHub.format(ControlsScreen.stringSite7(692035501 ^ 692038356, 0x2a62896d25cd2097L ^ 0x3272aff0a995ae0cL ^ seed), new Object[0])
                + ControlsScreen.stringSite8(-445229343 ^ -445228283, 0xfb0067a3ed998edL ^ 0x71ac581800002eeaL ^ seed)
                + modeName(this.settings.getMode()));
        this.elements.add(this.modeButton);
        // The old fields are read before they are replaced, so typed text survives a rebuild. On
        // the first call the fields are null, and the saved settings fill them instead.
        String host = this.firstBox != null ? this.firstBox.getText() : this.settings.host;
        String userName = this.secondBox != null ? this.secondBox.getText() : this.settings.userName;
        this.firstBox = new TextField(0, this.fontRenderer, this.width / 2 - 100, 66, 200, 20);
        // The host field starts focused. Tab in keyTyped toggles both fields' focus flags.
        this.firstBox.setFocused(true);
        this.firstBox.setText(host);
        this.secondBox = new TextField(1, this.fontRenderer, this.width / 2 - 100, 106, 200, 20);
        // The user name is capped at 128 chars. The host field keeps TextField's default limit.
        this.secondBox.setMaxStringLength(128);
        this.secondBox.setText(userName);
        Element doneButton = (Element) this.elements.get(0);
        // check stays nonzero only if every test passes in turn, because a zero skips the later
        // ifs. For example, user name "ab" with an empty host gives 2, then 2 pieces from split,
        // then host length 0, so the button is hidden.
        int check = this.secondBox.getText().length();
        // The button shows only when both boxes hold text.
        if (check > 0) {
            // A non-empty string splits into at least one piece, so this step does not change the
            // outcome.
            check = this.secondBox.getText().split("").length;
        }
        if (check > 0) {
            check = this.firstBox.getText().length();
        }
        check = check > 0 ? 1 : 0;
        doneButton.visible = (check & 1) != 0;
    }

    @Override
    protected void actionPerformed(Element element) throws IOException {
        try {
            long seed = key ^ (0x97db46889821b54dL ^ 0x97db33004be39fadL);
            // Hidden buttons do nothing. This matters because keyTyped calls here on Enter even
            // while the done button is hidden.
            if (!element.visible) {
                return;
            }
            if (element.layer == 2) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Advances to the next mode and wraps around: with three modes, ordinal 2 goes to
                // (2 + 1) % 3 = 0. The record changes at once, so a later cancel keeps the new
                // mode.
                this.settings.setMode(SessionRecord.Mode.values()[(this.settings.getMode().ordinal() + 1) % SessionRecord.Mode.values().length]);
                // Relabels the kept button reference, so no rebuild is needed.
                this.modeButton.text = LocalizationHub.format(ControlsScreen.stringSite3(-443724715 ^ -443715719, 0xe6b6d18cb0b051a8L ^ 0xa6bdc151204c7667L ^ seed), new Object[0])
                        + ControlsScreen.stringSite4(-1563540359 ^ -1563546276, 0x1f64943c0b842893L ^ 0x4bae5caea183c55bL ^ seed)
                        + modeName(this.settings.getMode());
                if (assertionsDisabled) {
                    throw null;
                }
                return;
            }
            if (element.layer == 1) {
                // Cancel leaves the record's host and userName untouched.
                this.owner.confirmClicked(false, 0);
                if (assertionsDisabled) {
                    throw null;
                }
                return;
            }
            // Any other layer is ignored.
            if (element.layer != 0) {
                return;
            }
            // Both values are stored before the owner is told, so the owner sees them inside
            // confirmClicked(true, 0).
            this.settings.host = this.firstBox.getText();
            this.settings.userName = this.secondBox.getText();
            this.owner.confirmClicked(true, 0);
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw ControlsScreen.rethrow(throwable);
        }
    }

    @Override
    public void updateScreen() {
        // Advances each field's cursor counter once per update.
        this.firstBox.updateCursorCounter();
        this.secondBox.updateCursorCounter();
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        try {
            // Every key goes to both fields before the Tab and Enter checks.
            this.firstBox.textboxKeyTyped(typedChar, keyCode);
            this.secondBox.textboxKeyTyped(typedChar, keyCode);
            // Tab switches focus between the two boxes.
            if (keyCode == 15) {
                // Toggling both flags swaps focus only while exactly one field is focused. If both
                // flags matched, Tab would flip them together.
                this.firstBox.setFocused(!this.firstBox.isFocused());
                this.secondBox.setFocused(!this.secondBox.isFocused());
            }
            // Enter and keypad enter act like the first button.
            if (keyCode == 28 || keyCode == 156) {
                // The visible flag checked inside still holds the value set after the previous key
                // or by initGui, since it is recomputed only below.
                this.actionPerformed((Element) this.elements.get(0));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            Element doneButton = (Element) this.elements.get(0);
            // Same rule as in initGui: the button shows only when both fields hold text.
            doneButton.visible = this.secondBox.getText().length() > 0
                    && this.secondBox.getText().split("").length > 0
                    && this.firstBox.getText().length() > 0;
        }
        catch (Throwable throwable) {
            throw ControlsScreen.rethrow(throwable);
        }
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.mouseClicked(mouseX, mouseY, mouseButton);
        // Each field gets the click after super has handled it.
        this.secondBox.mouseClicked(mouseX, mouseY, mouseButton);
        this.firstBox.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        // Method seed for the three label lookups below.
        long seed = key ^ (0xbcf1ce847b860770L ^ 0xbcf19f6133a6341aL);
        // Drawing order sets the layering: background, labels, fields, then super.drawScreen last,
        // so what it draws ends up on top.
        this.drawDefaultBackground();
        this.drawString(this.fontRenderer, LocalizationHub.format(ControlsScreen.stringSite0(-1425926493 ^ -1425922841, 0x43a6676cfd19bd51L ^ 0x14ed48078e119273L ^ seed), new Object[0]), (float) (this.width / 2), 17.0F, 482718511 ^ 473582800);
        // The two labels sit at y 53 and 94, just above the fields at y 66 and 106, and line up
        // with them at width / 2 - 100.
        this.drawString(this.fontRenderer, LocalizationHub.format(ControlsScreen.stringSite1(-1642586243 ^ -1642581480, 0x1f0555f401617821L ^ 0x7ba851078a1fc821L ^ seed), new Object[0]), this.width / 2 - 100, 53.0F, 1429286069 ^ 1435601941);
        this.drawString(this.fontRenderer, LocalizationHub.format(ControlsScreen.stringSite2(-1923520783 ^ -1923529015, 0x18ba51b762b0b113L ^ 0x497ddec555d58c4fL ^ seed), new Object[0]), this.width / 2 - 100, 94.0F, 1214949371 ^ 1221199707);
        this.firstBox.drawTextBox();
        this.secondBox.drawTextBox();
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    /**
     * Builds one string's call site. Its target packs the (int, long) arguments into an Object[]
     * and calls the constant bootstrap handle with the lookup, this site and the name in front.
     * explicitCastArguments then adapts the handle back to methodType. A failure becomes a
     * RuntimeException whose message holds the name and type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers the site's parameterCount arguments into the single trailing
            // Object[] that resolveString expects.
            MethodHandle methodHandle = ControlsScreen.constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = mutableCallSite;
            leading[2] = name;
            // insertArguments binds the first three parameters, leaving only the collected array
            // open.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, leading), methodType));
        }
        catch (Exception exception) {
            throw new RuntimeException("" + "" + name + "" + methodType.toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    // Decrypts the string once, then binds the call site to the constant result.
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        // arguments holds the boxed id and seed packed by the collector from bootstrap.
        String value = ControlsScreen.decryptString((Integer) arguments[0], (Long) arguments[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class<?>[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments keeps the site's (int, long) shape, so callers invoke it unchanged while
        // the arguments are ignored.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, dropped));
        // The first call returns its value directly. Later calls go through the constant handle.
        return value;
    }

    /**
     * Links its call site on first use and caches it in cell 0. A LinkageError is cached too, so
     * later calls rethrow that same error instead of retrying.
     */
    private static String stringSite0(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(0);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(0, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the static types to be exactly (int, long) returning String,
            // which the primitive arguments and the String cast provide.
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            // pass rethrows the throwable unchanged, checked or not.
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the handle for a bootstrap with bootstrapType's signature. failure turns
     * reflective errors into LinkageErrors, which are cached like a success.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(1);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ControlsScreen.class, "", ControlsScreen.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, which is the shape of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) returning String, the shape every string call site must have. site checks each
     * made target against it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as stringSite0, using cell 2.
     */
    private static String stringSite1(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(2);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(2, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 3.
     */
    private static String stringSite2(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(3);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(3, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 4.
     */
    private static String stringSite3(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(4);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(4, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 5.
     */
    private static String stringSite4(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(5);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(5, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 6 holds the handle that bootstrap wraps with asCollector and insertArguments. It has
     * constantBootstrapType's signature.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(6);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(6, MethodHandles.lookup().findStatic(ControlsScreen.class, "", ControlsScreen.constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinker = CallSiteLinker.keep(6, null, CallSiteLinker.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(6, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, which is the shape of
     * resolveString.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same pattern as stringSite0, using cell 7.
     */
    private static String stringSite5(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(7);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(7, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 8.
     */
    private static String stringSite6(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(8);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(8, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 9.
     */
    private static String stringSite7(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(9);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(9, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 10.
     */
    private static String stringSite8(int id, long seed) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(10);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(10, CallSiteLinker.site(ControlsScreen.bootstrapHandle(), MethodHandles.lookup(), "", ControlsScreen.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Immutable holder of either one linked value or one LinkageError.
     */
    private static final class CallSiteLinker {
        /**
         * Cells 0, 2 to 5 and 7 to 10 hold the nine string sites, cell 1 holds bootstrapHandle's
         * result and cell 6 holds constantBootstrapHandle's result.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError linkageError) {
            // compareAndSet lets only the first writer install a holder. A thread that loses the
            // race gets the winner's holder back, so all threads share one result per cell.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, linkageError));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap and requires a CallSite whose target type equals arguments[2], the
         * requested MethodType. Any non-Error failure is wrapped in BootstrapMethodError, while
         * Errors pass through as they are.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) made;
                if (callSite.getTarget().type().equals(arguments[2])) {
                    return made;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup, then
         * casts its result to the class in arguments[2] through an identity handle. Failures are
         * wrapped the same way as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
                Object result = bootstrap.invokeWithArguments(arguments);
                return identity.invoke(result);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching linkage error. A LinkageError cause is
         * returned as is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as ControlsScreen.rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    // The shown name of the server's resource pack mode.
    private static String modeName(SessionRecord.Mode mode) {
        String key = mode == SessionRecord.Mode.UNSET ? "prompt" : mode.name().toLowerCase(java.util.Locale.ROOT);
        return LocalizationHub.format("addServer.resourcePack." + key, new Object[0]);
    }
}
