/*
 * Builds and runs a settings screen: the constructor stores the parent screen and a Context2
 * settings object, buildLayout places one control per columnTypes entry in a two-column grid
 * followed by fixed buttons, update draws the title, a status line, a right-aligned hint and the
 * controls, and actionPerformed reacts to the pressed element's layer by toggling a setting or
 * saving settings and opening another screen. Each shown text comes from a stringSiteN helper,
 * which links a MutableCallSite on first use through bootstrapCallSite and bootstrapString, and
 * then returns decryptString's result as a constant. decryptString DES-decrypts an entry of
 * encodedStrings, which the static initializer fills, and memoises it in decodedStrings. The
 * instance methods derive their string keys by XORing seedKey with a constant, and the string
 * helpers share the CallSiteCache slot array.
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

/**
 * Extends ComponentBase, whose stateBuilder, buttonList, width, height and fontRenderer the
 * methods below read and change.
 */
public class Painter extends ComponentBase {

    /**
     * Title text: the constructor sets a first value, buildLayout replaces it with a formatted
     * one, and update draws it centred near the top.
     */
    protected String label;
    /**
     * Built around this screen in the constructor; after the controls are drawn, update passes it
     * the mouse position and the current buttonList.
     */
    private EncryptedStringTable renderer;
    /**
     * Screen that actionPerformed opens again, after saving settings, when the element with one
     * fixed layer value is pressed.
     */
    private ComponentBase parentScreen;
    /**
     * Settings object that buttons toggle through setValue and label through resolve; its guiScale
     * is compared before and after a press, and it is handed to every sub-screen that
     * actionPerformed opens.
     */
    private Context2 layout;

    // Guard flag; every guarded path throws when it is set.
    public static boolean tripwire;

    /**
     * Base key for the class: the static initializer and every instance method XOR it with a
     * constant, so each derived key, seed and table index depends on it.
     */
    private static final long seedKey;
    /**
     * Per-thread cipher objects for decryptString, keyed by thread id; each value is an Object[]
     * holding a Cipher, a SecretKeyFactory and an IvParameterSpec.
     */
    private static final Map<Long, Object[]> threadArgsCache;

    /**
     * Ciphertext table for decryptString; it holds the output of the static initializer's first
     * decryption, and each entry is decrypted a second time on demand.
     */
    private static final String[] encodedStrings;
    /**
     * Same indexing as encodedStrings; an entry stays null until decryptString first decrypts it,
     * then it is reused.
     */
    private static final String[] decodedStrings;

    /**
     * Options shown by buildLayout; an option's index in this array fixes its column and row in
     * the grid, so reordering the array moves the controls.
     */
    private static Context2.CodecMode[] columnTypes;

    static {
        // Must run first in the initializer, because keyLong below is derived from seedKey.
        seedKey = Bootstrap3.create(0x6bb40dbc091786f0L ^ 0x97d2bccbf0967a12L,
            0xaaf9b23ed91a5ad9L ^ 0xa3b94703cee21658L,
            MethodHandles.lookup().lookupClass()).scale(0x766296c382ba01fdL ^ 0x76625d6badd611caL);
        // The initial capacity is computed from an XOR of two literals, like most integer
        // constants in this class.
        threadArgsCache = new HashMap<Long, Object[]>((int) ((long) 1417795769 ^ 1417795764));
        try {
            // Key material for the table decryption here; decryptString builds its keys from the
            // caller's salt instead.
            long keyLong = seedKey ^ (0xed686e23526de19fL ^ 0xed68194505482678L);
            // DES in CBC mode with PKCS5 padding; decryptString uses the same transformation, so
            // both stages share one block format.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Cipher mode passed to cipher.init below.
            int mode = (int) ((long) 386953915 ^ 386953913);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[(int) ((long) -1429624842 ^ -1429624834)];
            // The first key byte is the top byte of keyLong, moved down by an unsigned right
            // shift; the (byte) cast keeps its low eight bits.
            key[(int) ((long) -1083981717 ^ -1083981717)] = (byte) (int) (keyLong >>> (int) ((long) -1876221255 ^ -1876221311));
            for (int i = (int) ((long) -1488717545 ^ -1488717546); i < (int) ((long) 838548068 ^ 838548076); i++) {
                // For each later byte, the left shift by a multiple of i drops the bytes already
                // used so the next one reaches the top, and the unsigned right shift brings it
                // down to the lowest position before the (byte) cast.
                key[i] = (byte) (int) (keyLong << i * (int) ((long) 756184686 ^ 756184678)
                        >>> (int) ((long) 1745354335 ^ 1745354343));
                if (tripwire) {
                    throw null;
                }
            }
            // The IV is a fresh byte array, and DESKeySpec reads the first eight bytes of key.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(new byte[(int) ((long) 1397820465 ^ 1397820473)]));
            // Receives one decrypted string per encoded chunk, in order; its size must cover every
            // chunk, or the store below throws ArrayIndexOutOfBoundsException.
            String[] collector = new String[(int) ((long) -263271417 ^ -263271407)];
            int index = (int) ((long) 1512691642 ^ 1512691642);
            String part = "";
            int len = "".length();
            // The data is a series of records, each a length character followed by that many data
            // characters; seg holds the first record's length, and pos starts one before the data
            // because the loop increments it before reading.
            int seg = (int) ((long) 1103714023 ^ 1103714047);
            int pos = (int) ((long) 87898663 ^ -87898664);
            // Walks the records: each pass takes seg characters after the length character,
            // decrypts them and stores the result, then reads the next length character at pos +
            // seg while data remains.
            outer:
            while (true) {
                pos++;
                // pos has just been moved past the length character, so this substring is exactly
                // the record's data.
                String sub = part.substring(pos, pos + seg);
                int stage = (int) ((long) 199943595 ^ -199943596);
                if (tripwire) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char to a single byte of the same value, which gives
                    // the cipher the original bytes; intern makes equal results share one
                    // instance.
                    String dec = toModifiedUtf(cipher.doFinal(sub.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            collector[index++] = dec;
                            // pos now points at the next record's length character; the test
                            // against len detects the end of the data.
                            if ((pos += seg) < len) {
                                seg = part.charAt(pos);
                                if (tripwire) {
                                    throw null;
                                }
                                break;
                            }
                            // The case 0 branch ends all parsing when its data part is used up.
                            break outer;
                        default:
                            // The default branch handles the first data part; continue outer goes
                            // back to the pos++ and substring at the top of the outer loop for the
                            // next record.
                            collector[index++] = dec;
                            if ((pos += seg) < len) {
                                seg = part.charAt(pos);
                                if (tripwire) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // When the first part is used up, the four cursor variables are reset
                            // for a second data part, and parsing continues in the do loop below.
                            part = "";
                            len = "".length();
                            seg = (int) ((long) -1102852586 ^ -1102852554);
                            pos = (int) ((long) -72568993 ^ 72568992);
                            break;
                    }
                    // Skips the length character of the second part's first record, as the outer
                    // loop does for the first part.
                    pos++;
                    sub = part.substring(pos, pos + seg);
                    // XORing a value with itself gives zero, so later records take case 0, and the
                    // end of the second part exits through break outer.
                    stage = (int) ((long) -1938202446 ^ -1938202446);
                } while (!tripwire);
                throw null;
            }

            // The decrypted chunks become the second-stage ciphertext table for decryptString.
            encodedStrings = collector;
            // Sized apart from the collector; decryptString indexes both arrays with the same
            // slot, so this length must match encodedStrings' length.
            decodedStrings = new String[(int) ((long) -840544576 ^ -840544554)];
            if (tripwire) {
                throw null;
            }
            // The listed order is the grid order used by buildLayout: entries alternate between
            // the two columns and fill rows from the top.
            columnTypes = new Context2.CodecMode[] { Context2.CodecMode.ROW1_LEFT
                ,Context2.CodecMode.ROW1_RIGHT, Context2.CodecMode.ROW2_LEFT, Context2.CodecMode.ROW2_RIGHT, Context2.CodecMode.ROW3_LEFT,
                Context2.CodecMode.ROW3_RIGHT, Context2.CodecMode.ROW4_LEFT, Context2.CodecMode.ROW4_RIGHT, Context2.CodecMode
                .ROW5_LEFT, Context2.CodecMode.ROW5_RIGHT
                , Context2.CodecMode.ROW6_LEFT, Context2.CodecMode.ROW6_RIGHT };
        } catch (final Throwable t) {
            // Passes any failure on without wrapping, including checked exceptions from the cipher
            // classes; the JVM then reports the failed class initialisation.
            throw rethrow(t);
        }
    }

    /**
     * Dispatches on the pressed element's layer: a low layer on a Button toggles a setting, and
     * the fixed layer values below each open a screen or return to the parent.
     */
    @Override
    protected void actionPerformed(Element element) throws IOException {
        // Per-call key; each encrypted-string seed below is a constant pair XORed with it, so the
        // seeds depend on seedKey.
        final long key = seedKey ^ (0x684e9a795884ad6cL ^ 0x684ecde7647576f4L);
        // Presses on hidden elements do nothing.
        if (element.visible) {
            // Remembered so that a setting change that alters the GUI scale can be detected after
            // the toggle.
            int previousVersion = layout.guiScale;
            // Layers below the threshold are option buttons: setValue changes the setting in the
            // button's slot, and the label is rebuilt from the option that CodecMode.fromIndex
            // gives for this layer, so the text shows the new value.
            if (element.layer < (int) ((long) 2095260475 ^ 2095260659)
                    && element instanceof Button) {
                if (tripwire) {
                    throw null;
                }
                layout.setValue(((Button) element).getSlot(), (int) ((long) 322664610 ^ 322664611));
                element.text = layout.resolve(Context2.CodecMode.fromIndex(element.layer));
                if (tripwire) {
                    throw null;
                }
            }
            // Saves settings before returning to the parent screen, so the change persists when
            // this screen closes.
            if (element.layer == (int) ((long) 2126354543 ^ 2126354599)) {
                stateBuilder.settings.save();
                stateBuilder.open(parentScreen);
                if (tripwire) {
                    throw null;
                }
            }
            // Placed after the toggle so that a change to guiScale made by this press
            // re-initialises the screen at the new scaled size, computed from the display size.
            if (layout.guiScale != previousVersion) {
                AspectRatio r = new AspectRatio(stateBuilder, stateBuilder.displayWidth,
                    stateBuilder.displayHeight);
                int w = r.getWidth();
                int h = r.getHeight();
                setWorldAndResolution(stateBuilder, w, h);
            }
            // Each of the following sub-screen branches saves settings first, then opens a screen
            // built with this screen as its parent and the shared settings object.
            if (element.layer == (int) ((long) -1211201243 ^ -1211201044)) {
                stateBuilder.settings.save();
                MenuScreen menu = new MenuScreen(this, layout);
                stateBuilder.open(menu);
            }
            if (element.layer == (int) ((long) 600404922 ^ 600404848)) {
                stateBuilder.settings.save();
                // Requires layout to be a GameSettings at run time; any other Context2 makes this
                // cast throw ClassCastException.
                OptionsPanel list = new OptionsPanel(this, (GameSettings) layout); // the client's options are GameSettings
                stateBuilder.open(list);
            }
            if (element.layer == (int) ((long) 189336451 ^ 189336400)) {
                stateBuilder.settings.save();
                ScrollSlot scroll = new ScrollSlot(this, layout);
                stateBuilder.open(scroll);
            }
            if (element.layer == (int) ((long) -87234856 ^ -87235060)) {
                stateBuilder.settings.save();
                StringDecoder4 decoder = new StringDecoder4(this, layout);
                stateBuilder.open(decoder);
            }
            if (element.layer == (int) ((long) -1278087560 ^ -1278087514)) {
                stateBuilder.settings.save();
                InfoOverlay overlay = new InfoOverlay(this, layout);
                stateBuilder.open(overlay);
            }
            // Opens MapView only when every check fails: the blocked checks come first and fall
            // through to isReady only if isLoaded is false, then debug mode, then server mode, and
            // each check that passes shows its own message pair instead.
            if (element.layer == (int) ((long) 287967427 ^ 287967268)) {
                boolean blocked = Config.isLoaded();
                if (!blocked) {
                    if (tripwire) {
                        throw null;
                    }
                    blocked = Config.isReady();
                    if (blocked && tripwire) {
                        throw null;
                    }
                }
                if (blocked) {
                    // Both arguments are encrypted strings passed through TextLookup; the first
                    // pair of helpers gives one, the second gives the other.
                    Config.displayMessage(TextLookup.lookup(stringSite4((int) ((long) 1632324488 ^ 1632335905),
                            0x781ab5d099e5b874L ^ 0x55356ef3bcc7ec50L ^ key)),
                        TextLookup.lookup(stringSite5((int) ((long) -204559461 ^ -204556436),
                            0xa3d7ec2c6c68dafeL ^ 0xd1186a46e34ea199L ^ key)));
                } else if (Config.isDebug()) {
                    Config.displayMessage(TextLookup.lookup(stringSite0((int) ((long) 531700989 ^ 531707756),
                            0xa227bac575992d8eL ^ 0xfdee265e69226187L ^ key)),
                        TextLookup.lookup(stringSite1((int) ((long) 1894146199 ^ 1894147957),
                            0xbb3540e15706068fL ^ 0xf735e604d54166f2L ^ key)));
                } else if (Config.isServer()) {
                    Config.displayMessage(TextLookup.lookup(stringSite2((int) ((long) 1639622586 ^ 1639642662),
                            0xf2093262ae645900L ^ 0x98536197b1e2ef17L ^ key)),
                        TextLookup.lookup(stringSite3((int) ((long) -1439064275 ^ -1439043448),
                            0x792c9ed73c43200cL ^ 0xfc35b135f54a83eL ^ key)));
                } else {
                    // Settings are saved before MapView opens, as in the other sub-screen
                    // branches.
                    stateBuilder.settings.save();
                    MapView restricted = new MapView(this, layout);
                    stateBuilder.open(restricted);
                }
            }
        }
    }

    // Resolves an encrypted string once and pins the call site to it as a constant.
    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site,
            String stub, Object[] extra) {
        // extra is the Object[] that bootstrapCallSite's asCollector builds from the call's int
        // and long arguments, so the first element is the boxed index and the second the boxed
        // salt.
        int idx = ((Integer) extra[(int) ((long) -1446922771 ^ -1446922771)]).intValue();
        long salt = ((Long) extra[(int) ((long) 1691312272 ^ 1691312273)]).longValue();
        String plain = decryptString(idx, salt);
        // A constant handle returns the decrypted text without running decryptString again.
        MethodHandle cst = MethodHandles.constant(String.class, plain);
        // Drop the original arguments so the call site ignores them afterwards.
        cst = MethodHandles.dropArguments(cst,
                (int) ((long) -114417980 ^ -114417980),
                new Class[] { int.class, long.class});
        // Later invocations through this call site go to the constant, and this first call returns
        // the text directly to its caller.
        site.setTarget(cst);
        return plain;
    }

    public static int getSlotIndex(Element target) {
        return target.height;
    }

    // Draws the tooltip box of the hovered option on the target screen.
    public static void forwardLayout(ComponentBase target, int a1, int a2, int a3, int a4,
            int a5, int a6) {
        ComponentBase.drawGradientRect(a1, a2, a3, a4, a5, a6);
    }

    /**
     * Rebuilds all controls from the current width and height; the grid of options comes first,
     * then three rows of paired buttons starting just below the grid, then one last element.
     */
    @Override
    public void buildLayout() {
        // Per-call key for this method's string seeds.
        final long key = seedKey ^ (0x11243513849f606aL ^ 0x11241323d98d84faL);
        // The format arguments are an empty array, since XORing a value with itself gives zero.
        label = LocalizationHub.format(stringSite6((int) ((long) 5984678 ^ 5972272),
                0xca60cf9c69341389L ^ 0x85eed84e833dbb83L ^ key), new Object[(int) ((long) -1953841180 ^ -1953841180)]);
        int base, cx, cy;
        // Clearing first keeps repeated calls, such as after a resize, from piling duplicate
        // controls onto the list.
        buttonList.clear();
        int slot = (int) ((long) 2046732129 ^ 2046732129);
        base = slot;
        // Visits every index of columnTypes; a null entry gets no control but still uses its
        // index, so the following options keep their grid positions.
        while (true) {
            if (slot < columnTypes.length) {
                Context2.CodecMode option = columnTypes[slot];
                if (tripwire) {
                    throw null;
                }
                if (option != null) {
                    // x grows from a centre-based left edge by one column step for each value of
                    // slot modulo the column count, and y grows by one row step for each value of
                    // slot divided by the same count.
                    cx = width / (int) ((long) 744390805 ^ 744390807) - (int) ((long) 394174530 ^ 394174681)
                            + slot % (int) ((long) 484474646 ^ 484474644) * (int) ((long) 1778401908 ^ 1778402004);
                    cy = height / (int) ((long) 1918890110 ^ 1918890104)
                            + (int) ((long) 967860783 ^ 967860794) * (slot / (int) ((long) -2049261289 ^ -2049261291))
                            - (int) ((long) -154956581 ^ -154956585);
                    // Range options get a PlainEntry built from the option alone, and other
                    // options get a Button labelled with the current value from layout.resolve.
                    if (option.isRange()) {
                        if (tripwire) {
                            throw null;
                        }
                        buttonList.add(new PlainEntry(option.getId(), cx, cy, option));
                    } else {
                        buttonList.add(new Button(option.getId(), cx, cy, option, layout.resolve(option)));
                        if (tripwire) {
                            throw null;
                        }
                    }
                }
                slot++;
                continue;
            }
            // Start y for the fixed buttons, one row below the last grid row, computed from the
            // array length with the same row step and divisor as the grid.
            base = height / (int) ((long) -2118792936 ^ -2118792930) + (int) ((long) -205205670 ^ -205205681)
                    * (columnTypes.length / (int) ((long) -587616475 ^ -587616473)) - (int) ((long) 851284257 ^ 851284269);
            break;
        }
        // Each fixed row pairs a left button and a right button; only the added horizontal offset
        // differs between the two x values.
        cx = width / (int) ((long) 321684454 ^ 321684452) - (int) ((long) 139371454 ^ 139371301)
                + (int) ((long) 1219208665 ^ 1219208665);
        buttonList.add(new Button(
            (int) ((long) -963213095 ^ -963213250), cx, base,
            TextLookup.lookup(stringSite7((int) ((long) -940088505 ^ -940111073),
                0x50bf87c36e701b5bL ^ 0x5f42c894fee12b98L ^ key))));
        cx = width / (int) ((long) 1774624153 ^ 1774624155) - (int) ((long) -1190526067 ^ -1190526186)
                + (int) ((long) -1802255447 ^ -1802255607);
        buttonList.add(new Button(
            (int) ((long) 1144096949 ^ 1144096895), cx, base,
            TextLookup.lookup(stringSite8((int) ((long) -279121200 ^ -279146418),
                0x8d33b61b85844d9bL ^ 0xd2534b3cfcd1f79cL ^ key))));
        // Moves down one row: the first fixed row sits at base, the second at base + 21 and the
        // third at base + 42.
        base += 21;
        cx = width / (int) ((long) -1209356049 ^ -1209356051) - (int) ((long) -228668976 ^ -228669109)
                + (int) ((long) -135387449 ^ -135387449);
        buttonList.add(new Button(
            (int) ((long) 321422982 ^ 321422927), cx, base,
            TextLookup.lookup(stringSite9((int) ((long) -1513399924 ^ -1513419537),
                0x4d1823dfb65e9e0L ^ 0x5ed37ff68c93e416L ^ key))));
        cx = width / (int) ((long) 1110936856 ^ 1110936858) - (int) ((long) 256761153 ^ 256761306)
                + (int) ((long) 797101103 ^ 797101199);
        buttonList.add(new Button(
            (int) ((long) 448753856 ^ 448753684), cx, base,
            TextLookup.lookup(stringSite10((int) ((long) -1818198428 ^ -1818207832),
                0x477968a5d7565320L ^ 0x596a91a96d27ac7dL ^ key))));
        base += 21;
        cx = width / (int) ((long) -925413934 ^ -925413936) - (int) ((long) 90092291 ^ 90092440)
                + (int) ((long) -688191257 ^ -688191257);
        buttonList.add(new Button(
            (int) ((long) 2009280673 ^ 2009280626), cx, base,
            TextLookup.lookup(stringSite11((int) ((long) 2061759754 ^ 2061749748),
                0xc7ce56fdc2b3b7b9L ^ 0xf0344e75bc6bd7d5L ^ key))));
        cx = width / (int) ((long) 794246379 ^ 794246377) - (int) ((long) 938452216 ^ 938452067)
                + (int) ((long) -401360475 ^ -401360635);
        buttonList.add(new Button(
            (int) ((long) 976873382 ^ 976873336), cx, base,
            TextLookup.lookup(stringSite12((int) ((long) -44510432 ^ -44512072),
                0x8682550dcf22d661L ^ 0xe417e97190311164L ^ key))));
        base += 21;
        // The last element is placed from height alone, not from base, so its position does not
        // follow the grid length.
        cx = width / (int) ((long) -1015494312 ^ -1015494310) - (int) ((long) -210871877 ^ -210871841);
        cy = height / (int) ((long) -1749601171 ^ -1749601173) + (int) ((long) 1631841752 ^ 1631841648)
                + (int) ((long) -1869501565 ^ -1869501560);
        buttonList.add(new Element((int) ((long) 432084780 ^ 432084964), cx, cy,
                LocalizationHub.format(stringSite13((int) ((long) 1597898391 ^ 1597895862),
                    0xa56831b76adb6401L ^ 0x9199d69bad0436a2L ^ key), new Object[(int) ((long) 23245269 ^ 23245269)])
            ));
    }

    /**
     * Stores the parent screen and settings; label gets a first value here and is replaced when
     * buildLayout runs.
     */
    public Painter(ComponentBase target, Context2 c2) {
        super();
        final long key = seedKey ^ (0xa6c0c069a0b34884L ^ 0xa6c0f89ad8af9dd7L);
        label = stringSite14((int) ((long) 1446464298 ^ 1446460976), 0xef1fa8c78df1376bL ^ 0xfa4a62681167ab24L ^ key);
        renderer = new EncryptedStringTable(this);
        parentScreen = target;
        layout = c2;
    }

    // Links a string call site to bootstrapString, which replaces its target on first use.
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String stub,
            MethodType signature) {
        // The site starts with the caller's type, which for every string helper is (int, long)
        // String.
        MutableCallSite site = new MutableCallSite(signature);
        try {
            // bootstrapString's handle, typed (Lookup, MutableCallSite, String, Object[]) Object.
            MethodHandle mh = bootstrapStringHandle();
            // Makes the trailing parameter collect as many values as the site's signature has
            // parameters, so the int and long arguments arrive in bootstrapString as its extra
            // array.
            mh = mh.asCollector(Object[].class, signature.parameterCount());
            Object[] extra = new Object[] { caller, site, stub };
            // Binds caller, site and stub in front of the collected values, leaving a handle that
            // takes only the two collected values.
            mh = MethodHandles.insertArguments(mh, (int) ((long) -401139309 ^ -401139309), extra);
            // Boxes the int and long arguments and casts the Object result to String, so the
            // handle matches the site's type exactly.
            mh = MethodHandles.explicitCastArguments(mh, signature);
            site.setTarget(mh);
        } catch (final Exception e) {
            // Any failure while building the handle is wrapped, with stub and signature in the
            // message.
            throw new RuntimeException("" + "" + stub + "" + signature.toString(), e);
        }
        if (tripwire) {
            throw null;
        }
        return site;
    }

    // Decrypts a table entry on first use; cipher objects are cached per thread id.
    private static String decryptString(int idx, long salt) {
        try {
            // The table index combines idx, the masked low bits of salt and a constant;
            // stringSiteN callers pass a seed mixed with seedKey, so the index is only right with
            // the right seedKey.
            int slot = idx ^ (int) (salt & (0xf611666c624533f1L ^ 0xf611666c62454c0eL))
                    ^ (int) ((long) -423203472 ^ -423199983);
            // Decryption runs once per slot, and later calls return the stored string.
            if (decodedStrings[slot] == null) {
                Object[] ctx;
                try {
                    // Cipher objects hold state between init and doFinal, so each thread keeps its
                    // own set under its thread id.
                    Long tid = Thread.currentThread().getId();
                    ctx = (Object[]) threadArgsCache.get(tid);
                    if (ctx == null) {
                        // The array layout is fixed: the first element is the Cipher, the second
                        // the SecretKeyFactory, the third the IvParameterSpec, and the reads below
                        // use the same positions.
                        ctx = new Object[(int) ((long) -7326152 ^ -7326149)];
                        ctx[(int) ((long) -1920978018 ^ -1920978018)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ctx[(int) ((long) -1011673727 ^ -1011673728)] = SecretKeyFactory.getInstance("DES");
                        ctx[(int) ((long) 104010295 ^ 104010293)] = new IvParameterSpec(new byte[(int) ((long) -841890189 ^ -841890181)]);
                        threadArgsCache.put(tid, ctx);
                    }
                } catch (final Exception e) {
                    throw new RuntimeException("", e);
                }
                if (tripwire) {
                    throw null;
                }
                // The key bytes come from salt in the same way as the static initializer builds
                // its key from keyLong.
                byte[] keyBytes = new byte[(int) ((long) 1690017975 ^ 1690017983)];
                keyBytes[(int) ((long) -527789228 ^ -527789228)] = (byte) (int) (salt >>> (int) ((long) -2053404186 ^ -2053404194));
                for (int keyShift = (int) ((long) 822687884 ^ 822687885); keyShift < (int) ((long) -408189271 ^ -408189279); keyShift++) {
                    keyBytes[keyShift] = (byte) (int) (salt << keyShift * (int) ((long) -2046641153 ^ -2046641161) >>> (int) ((long) -574261481 ^ -574261457));
                    if (tripwire) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ctx[(int) ((long) -1254686526 ^ -1254686525)]).generateSecret(spec);
                ((Cipher) ctx[(int) ((long) -1373274491 ^ -1373274491)]).init((int) ((long) -1350796341 ^ -1350796343), secretKey,
                        (IvParameterSpec) ctx[(int) ((long) -625163629 ^ -625163631)]);

                // ISO-8859-1 turns each char of the stored ciphertext back into one byte.
                byte[] inData = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = toModifiedUtf(((Cipher) ctx[(int) ((long) -114331571 ^ -114331571)]).doFinal(inData));
            }
            return decodedStrings[slot];
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes one-, two- and three-byte sequences; an incomplete three-byte tail is skipped.
    private static String toModifiedUtf(byte[] bytes) {
        // oi counts chars written; it can fall behind i because multi-byte sequences yield one
        // char.
        int oi = (int) ((long) -116230774 ^ -116230774);
        int len;
        // The output never holds more chars than there are bytes, so bytes.length is a safe
        // capacity.
        final char[] out = new char[len = bytes.length];
        int i = (int) ((long) -1674490488 ^ -1674490488);
        while (i < len) {
            int c;
            // c is the masked byte; comparing it with the thresholds picks the one-byte, two-byte
            // or three-byte form.
            if ((c = (int) ((long) 272978660 ^ 272978459) & bytes[i]) < (int) ((long) -1222639004 ^ -1222638940)) {
                out[oi++] = (char) c;
                if (tripwire) {
                    throw null;
                }
            } else if (c < (int) ((long) 91152519 ^ 91152487)) {
                // The lead byte's payload bits are shifted up, and the next byte's low bits are
                // ORed in below them.
                char high = (char) ((char) (c & (int) ((long) 1751797335 ^ 1751797320))
                        << (int) ((long) -1151835943 ^ -1151835937));
                i++;
                out[oi++] = (char) (high | (char) (bytes[i] & (int) ((long) -1269221109 ^ -1269221068)));
                if (tripwire) {
                    throw null;
                }
            } else if (i < len - (int) ((long) 1185188573 ^ 1185188575)) {
                char high = (char) ((char) (c & (int) ((long) -597690734 ^ -597690723))
                        << (int) ((long) -694548801 ^ -694548813));
                i++;
                char mid = (char) (high | (char) (bytes[i] & (int) ((long) 624844690 ^ 624844717))
                        << (int) ((long) -1479319340 ^ -1479319342));
                i++;
                out[oi++] = (char) (mid | (char) (bytes[i] & (int) ((long) 1963610966 ^ 1963610985)));
            }
            // Moves past the last byte used by the branch above.
            i++;
            if (tripwire) {
                throw null;
            }
        }
        // Only the first oi chars are filled, so the string takes just that many.
        return new String(out, (int) ((long) 1168815401 ^ 1168815401), oi);
    }

    /**
     * Draws one frame: background first, then the text, then the controls through super.update,
     * then renderer.updateNearby with the mouse position.
     */
    @Override
    public void update(int a2, int a3, float a4) {
        // Per-call key for this method's string seeds.
        long key = seedKey ^ (0xac67d54f061257efL ^ 0xac67a6bca10195fdL);
        // Drawn first so the text and controls appear on top.
        drawBackground();
        drawString(fontRenderer, label, (float) (width / (int) ((long) -97105877 ^ -97105879)), 15.0f,
                (int) ((long) -1798286251 ^ -1808815190));
        // Default status text; the comparisons below replace it when modeStr matches one of the
        // listed values.
        String display = Config.getStatusText();
        String modeStr = stringSite15((int) ((long) -775121867 ^ -775107515), 0xb2e400f53558288eL ^ 0xfb1b02687eb98eefL ^ key);
        if (modeStr.equals(stringSite16((int) ((long) 64369484 ^ 64359645), 0xe029f60076b1a99fL ^ 0xb5d4cdf20802680aL ^ key))) {
            display = stringSite17((int) ((long) -340191821 ^ -340182688), 0x3d31c2ba18b4b9ccL ^ 0x4263eca0c690eb19L ^ key);
        }
        if (modeStr.equals(stringSite18((int) ((long) -889157262 ^ -889142047), 0x3fb65957a14c97a6L ^ 0x4e2abae742a1242dL ^ key))) {
            display = stringSite19((int) ((long) 1977063364 ^ 1977058689), 0x9305b9d6373ca9b0L ^ 0xe37b2ef9727d45e3L ^ key);
        }
        // An empty modeStr selects its own replacement text.
        if (modeStr.equals("") ) {
            display = stringSite20((int) ((long) 1642425424 ^ 1642422218), 0x13ed947eb1e2b3e4L ^ 0x7b08bb863651fe7bL ^ key);
        }
        // The status line is drawn near the bottom-left corner.
        drawString(fontRenderer, display, (int) ((long) 364259312 ^ 364259314), height - (int) ((long) 58227458 ^ 58227464),
                (int) ((long) -894490461 ^ -902846429));
        String hint = stringSite21((int) ((long) -1866318629 ^ -1866308182), 0xacb7618e264c94e0L ^ 0xd06fb22807cd338dL ^ key);
        // The hint is right-aligned: its x is the screen width minus its measured width minus a
        // small margin.
        int metric = fontRenderer.getStringWidth(hint);
        drawString(fontRenderer, hint, width - metric - (int) ((long) 49725766 ^ 49725764), height - (int) ((long) -1744983530 ^ -1744983524),
                (int) ((long) 182823193 ^ 174401945));
        // Controls are drawn after the text, and renderer runs last with the same mouse position
        // and buttonList.
        super.update(a2, a3, a4);
        renderer.updateNearby(a2, a3, buttonList);
    }

    public static int getSlotHeight(Element target) {
        return target.width;
    }

    /**
     * Throws any Throwable unchecked: T is inferred as an unchecked type at the call site, and the
     * declared return type lets callers write throw rethrow(t), so the compiler treats the path as
     * ended.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Text for the blocked-state message title in actionPerformed. On the first call it links a
     * call site through linkSite and keeps it in cell 0, or keeps the LinkageError; later calls
     * reuse the kept record.
     */
    private static String stringSite0(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                // A linking failure is kept too, so each later call rethrows the same error from
                // get.
                cache = CallSiteCache.keep(0, null, linkError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type; the first invocation runs
            // bootstrapString, which pins a constant, and later ones return it.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class with bootstrapCallSiteType and keeps the handle in
     * cell 1; a reflective failure is turned into a LinkageError by failure and kept in its place.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(
                        Painter.class,
                        "",
                        bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException linkError) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(linkError));
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(1, null, linkError);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Lookup, name and type to CallSite, matching bootstrapCallSite's parameters.
     */
    private static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class });
    }

    /**
     * The (int, long) String type each string helper invokes exactly, and the type that linkSite
     * checks the new site's target against.
     */
    private static MethodType decryptStringType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class});
    }

    /**
     * Text for the blocked-state message body in actionPerformed; it uses cell 2, since cell 1
     * holds the bootstrapCallSite handle.
     */
    private static String stringSite1(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(2, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Title of the message shown in debug mode.
     */
    private static String stringSite2(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(3, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Body of the message shown in debug mode.
     */
    private static String stringSite3(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(4, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Title of the server-mode message.
     */
    private static String stringSite4(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(5, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Body of the server-mode message.
     */
    private static String stringSite5(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(6, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Format string for the label that buildLayout sets.
     */
    private static String stringSite6(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(7, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caption of the left button in the first fixed row.
     */
    private static String stringSite7(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(8, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caption of the right button in the first fixed row.
     */
    private static String stringSite8(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(9, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caption of the left button in the second fixed row.
     */
    private static String stringSite9(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(10, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caption of the right button in the second fixed row.
     */
    private static String stringSite10(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(11, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caption of the left button in the third fixed row.
     */
    private static String stringSite11(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(12, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caption of the right button in the third fixed row.
     */
    private static String stringSite12(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(13, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Format string for the last element that buildLayout adds.
     */
    private static String stringSite13(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(14, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * First label value, set in the constructor.
     */
    private static String stringSite14(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(15, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(15, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Looks up the static method matching bootstrapStringType and keeps the handle in cell 16,
     * with the same error handling as bootstrapCallSiteHandle.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(16, MethodHandles.lookup().findStatic(
                        Painter.class,
                        "",
                        bootstrapStringType()), null);
            } catch (ReflectiveOperationException linkError) {
                cache = CallSiteCache.keep(16, null, CallSiteCache.failure(linkError));
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(16, null, linkError);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Matches bootstrapString's parameters; the Object[] position is what asCollector in
     * bootstrapCallSite fills.
     */
    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, new Class<?>[] {
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class });
    }

    /**
     * Value compared against in update; it uses cell 17, since cell 16 holds the bootstrapString
     * handle.
     */
    private static String stringSite15(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(17, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(17, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * First value that update compares modeStr against.
     */
    private static String stringSite16(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(18, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(18, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Status text update shows when the first comparison matches.
     */
    private static String stringSite17(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(19, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(19, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Second value that update compares modeStr against.
     */
    private static String stringSite18(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(20, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(20, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Status text update shows when the second comparison matches.
     */
    private static String stringSite19(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(21, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(21, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Status text update shows when modeStr is empty.
     */
    private static String stringSite20(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(22, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(22, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Hint text that update draws right-aligned; it uses cell 23, the last of the 24 cells.
     */
    private static String stringSite21(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(23, CallSiteCache.linkSite(
                        bootstrapCallSiteHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptStringType()), null);
            } catch (LinkageError linkError) {
                cache = CallSiteCache.keep(23, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * An immutable record holding either a linked value or the LinkageError met while linking;
     * cells keeps one record per string helper or bootstrap handle.
     */
    private static final class CallSiteCache {
        /**
         * Cells 1 and 16 hold the two bootstrap handles, and the other 22 cells belong to one
         * string helper each.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(24);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first record stored for a slot; a thread that loses the race
         * gets the winner's record back, so every thread uses the same call site.
         */
        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return cells.get(slot);
        }

        /**
         * Rethrows a kept linking error on each access instead of returning a value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, checks that the result is a CallSite
         * whose target type equals the requested type, and wraps any non-Error failure in
         * BootstrapMethodError, a LinkageError that the helpers' catch blocks handle.
         */
        static Object linkSite(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and has at least two parameters, calls
         * it, and converts the result through an identity handle of the requested class.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into a matching LinkageError: a LinkageError cause is
         * returned as is, IncompatibleClassChangeError is the default, and access, method and
         * field failures get their own types; for example, a NoSuchMethodException without a cause
         * becomes a NoSuchMethodError caused by that exception.
         */
        static LinkageError failure(ReflectiveOperationException throwable) {
            if (throwable.getCause() instanceof LinkageError) {
                return (LinkageError) throwable.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(throwable.getMessage());
            if (throwable instanceof IllegalAccessException) {
                error = new IllegalAccessError(throwable.getMessage());
            }
            if (throwable instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(throwable.getMessage());
            }
            if (throwable instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(throwable.getMessage());
            }
            error.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, so a Throwable from invokeExact reaches callers
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
