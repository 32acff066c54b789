/*
 * Draws and drives one row of a settings panel tied to a Feature: the row shows the host's key
 * name, or a waiting label while it listens for a key, and can unfold a ShapeGroup of the
 * feature's settings beneath it. tick routes mouse buttons to reset, toggle the settings group or
 * start listening, and typeChar consumes the next key while listening. render reads the listening
 * and expanded flags that those two methods set. Two display strings come from a DES-encrypted
 * string table: resolveChatFormat and resolveListeningLabel each link a MutableCallSite once
 * through the Linkage cells, and its first call decrypts the entry and rebinds the site to a
 * constant. Decrypted strings are cached per index in stringCache, and cipher objects per thread
 * in cipherCache.
 */
package app.strings;

import java.awt.Color;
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
 * Row widget whose contentHeight grows by the settings group's height while expanded; posX, posY
 * and width come from the Widget base.
 */
public class TypedTextBox extends Widget {
    /**
     * Decrypted strings, filled lazily by decrypt at the index derived from id and key; a null
     * slot means that entry has not been decrypted yet.
     */
    private static final String[] stringCache;
    // Per-thread cipher state: cipher, key factory and IV
    private static final Map cipherCache;
    /**
     * True when the feature had at least one setting at construction; it is assigned only in the
     * constructor, so settings added later do not enable the toggle or the icon.
     */
    private boolean hasSettings;
    /**
     * Shared seed built once at class load; each method XORs it with its own constant to form the
     * key it hands to the string resolvers, so changing this expression changes every derived key
     * and index.
     */
    private static final long KEY_SEED = Bootstrap3.create(0x7cdd770fe767bfb1L ^ 0xc8e6df6ca5fbd18bL,
            0xd04b7be995c50f82L ^ 0x2f7e27ee654d720bL, MethodHandles.lookup().lookupClass())
            .scale(0xc5fe57a9ddd75ec0L ^ 0xc5fed385fa20aff8L);
    /**
     * Cipher-text entries, one per chunk read in the static initializer, kept as ISO-8859-1
     * strings so each char maps back to exactly one byte.
     */
    private static final String[] encryptedStrings;
    /**
     * When true, each check of this flag runs throw null, which raises a NullPointerException and
     * cuts off the surrounding path; nothing in this class assigns it.
     */
    public static boolean assertionsDisabled;
    /**
     * Row height in pixels; render centres text against the same 18 as a literal, so the two must
     * change together.
     */
    public static final int HEIGHT = 18;
    /**
     * Set by tick on button 2 and cleared by typeChar; while true, render shows the listening
     * label and the next typed key is consumed.
     */
    private boolean listening;
    /**
     * Toggled by button 1 in tick; controls whether the settings group is ticked, rendered and
     * counted in contentHeight.
     */
    private boolean expanded;
    private final Feature feature;
    /**
     * Child widget for the feature's settings, repositioned under the row on each render.
     */
    private ShapeGroup settingsGroup;

    static {
        // Any failure here, including cipher setup, is rethrown unchecked, so the class fails to
        // initialise rather than running with a missing table.
        try {
            cipherCache = new HashMap<>((int) ((long) 1994225761 ^ 1994225772));
            // Key for the table loaded at class load, derived from KEY_SEED by XOR with a fixed
            // mask, in the same way as the per-method keys.
            long key = KEY_SEED ^ (0x68f20e84cf15e5fL ^ 0x68f42bee4f1228aL);
            // Same transformation and padding that decrypt uses, so entries handled here and there
            // go through identical cipher settings.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 702443802 ^ 702443800);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key bytes are taken from the derived key, most significant byte first
            byte[] keyBytes = new byte[(int) ((long) 1068649104 ^ 1068649112)];
            // The first byte comes straight from an unsigned right shift of the key; the loop
            // fills the rest by shifting the key left before the same right shift, so each later
            // byte comes from further down the key.
            keyBytes[(int) ((long) 434785725 ^ 434785725)] = (byte) (int) (key >>> (int) ((long) -1006181027 ^ -1006181019));
            int keyIndex = (int) ((long) 274475081 ^ 274475080);
            while (keyIndex < (int) ((long) 944875047 ^ 944875055)) {
                keyBytes[keyIndex] = (byte) (int) (key << keyIndex * (int) ((long) 1445839187 ^ 1445839195)
                        >>> (int) ((long) -2074729746 ^ -2074729770));
                keyIndex++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The IV is a fresh zero-filled array; decrypt builds its IV the same way.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -615082801 ^ -615082809)]));
            // Fixed-size table; count advances once per chunk, so the data must hold no more
            // chunks than this size.
            String[] decoded = new String[(int) ((long) -275456265 ^ -275456267)];
            int count = (int) ((long) 2091998526 ^ 2091998526);
            String data = "";
            int length = ""
                    .length();
            // Length of the first chunk; later lengths are read from the data itself.
            int chunkLength = (int) ((long) -1554743327 ^ -1554743367);
            int offset = (int) ((long) 1096329601 ^ -1096329602);
            // Each chunk is prefixed by its length character
            while (true) {
                // Steps past the prefix position before the chunk is sliced, which is why offset
                // starts just before the data.
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                // Each chunk's chars become bytes one-for-one via ISO-8859-1 and go through the
                // cipher; the result is then decoded and interned, so equal strings share one
                // instance.
                String value = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                decoded[count++] = value;
                // After the chunk, offset points at the next length character; reaching the end of
                // the data ends the loop.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                // The char value itself is the next chunk's length, so a chunk can be as long as
                // the largest char value.
                chunkLength = data.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = decoded;
            // The cache array is separate and starts empty; its size must cover every index
            // decrypt computes.
            stringCache = new String[(int) ((long) -1409243632 ^ -1409243630)];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets the checked exceptions from Cipher and getBytes escape a static
            // block.
            throw sneakyThrow(thrown);
        }
    }

    // Binds the call site to the decrypted string so later calls return it directly
    private static Object decryptBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the call's own int and long arguments, collected into an array by the handle
        // that bootstrap builds.
        String value = decrypt(((Integer) args[(int) ((long) 229251260 ^ 229251260)]).intValue(),
                ((Long) args[(int) ((long) -1335318443 ^ -1335318444)]).longValue());
        // A constant handle returns the same String on every call.
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[(int) ((long) 1236705274 ^ 1236705272)];
        types[(int) ((long) -619087439 ^ -619087439)] = int.class;
        types[(int) ((long) 273241349 ^ 273241348)] = long.class;
        // Dropping the int and long parameters at position 0 makes the new target match the site's
        // (int, long)String type, so the next invokeExact skips decryption entirely.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -105028986 ^ -105028986), types));
        return value;
    }

    /**
     * Consumes one key while listening: key code 1 cancels, and any other code becomes the
     * feature's mode and is announced in chat.
     */
    public void typeChar(char typedChar, int keyCode) {
        // Method-specific key for the chat format string, mixed again with another constant at the
        // call.
        long key = KEY_SEED ^ (0xbee4ccc8df6296b6L ^ 0xbee4ce6cdb97efe5L);
        try {
            if (!listening) {
                return;
            }
            // Key code 1 stops listening without changing the mode
            if (keyCode == (int) ((long) 408416279 ^ 408416278)) {
                if (assertionsDisabled) {
                    throw null;
                }
                // A value XORed with itself is zero, so this clears listening.
                listening = (int) ((long) 562155619 ^ 562155619) != 0;
                return;
            }
        } catch (PayloadException e) {
            throw passThrough(e);
        }
        // This runs outside the try block, so only the early checks are covered by the
        // PayloadException handler.
        feature.setMode(keyCode);
        Player player = GameClient.getInstance().player;
        // The format receives the host's key name and the typed character in upper case, in that
        // order, through String.format.
        String format = resolveChatFormat((int) ((long) -1607568413 ^ -1607567585), 0xe97066b42f54fdb5L ^ 0x9a590d4af380ab95L ^ key);
        Object[] args = new Object[(int) ((long) 1806887822 ^ 1806887820)];
        args[(int) ((long) 136881880 ^ 136881880)] = feature.getHost().getKey();
        // toUpperCase uses the default locale.
        args[(int) ((long) -1108813008 ^ -1108813007)] = String.valueOf(typedChar).toUpperCase();
        player.sendMessage(new ChatMessage(String.format(format, args)));
        // Listening ends after one key, so each capture needs a fresh button-2 click in tick.
        listening = (int) ((long) -226109486 ^ -226109486) != 0;
    }

    /**
     * Returns the field itself, so callers share the same group that render and tick use.
     */
    public ShapeGroup getInner() {
        return this.settingsGroup;
    }

    /**
     * Builds the call site for the string resolvers: a MutableCallSite whose first target forwards
     * to decryptBootstrap, with lookup, site and name bound in front and the call's own arguments
     * collected into an Object[].
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the trailing parameterCount() arguments, so for the (int, long)
            // resolver type args receives two elements.
            MethodHandle handle = decryptBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int) ((long) 1440077186 ^ 1440077185)];
            leading[(int) ((long) -1243174575 ^ -1243174575)] = lookup;
            leading[(int) ((long) -7526177 ^ -7526178)] = site;
            leading[(int) ((long) 374580576 ^ 374580578)] = name;
            // insertArguments binds the three leading values at position 0, and
            // explicitCastArguments adapts the Object result to the site's String return type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -476745544 ^ -476745544), leading), type));
        } catch (Exception e) {
            // Failures to build the handle become unchecked, with the name and type in the
            // message.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    public TypedTextBox(Feature feature, int width) {
        super();
        this.feature = feature;
        this.width = width;
        // Initial height without the settings group; tick recomputes it when the group opens or
        // closes.
        this.contentHeight = (int) ((long) -2025688434 ^ -2025688420);
        int flag;
        if (Services.instance.getSettings(feature).size() > 0) {
            flag = (int) ((long) 605575668 ^ 605575669);
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            flag = (int) ((long) 1981421085 ^ 1981421085);
        }
        this.hasSettings = flag != 0;
        // The group shares the row's width; tick reads its height only when toggling.
        this.settingsGroup = new ShapeGroup(feature, this.width);
    }

    /**
     * Resolves a string by id: the id is mixed with the low bits of key and a constant to give a
     * table index, and later calls for the same index return the cached string; any cipher or
     * encoding error is rethrown unchecked.
     */
    private static String decrypt(int id, long key) {
        try {
            // Only the masked low bits of key take part, so keys with the same low bits and the
            // same id map to the same index.
            int index = id ^ (int) (key & (0x5f39e7b657358436L ^ 0x5f39e7b65735fbc9L))
                    ^ (int) ((long) 1579319645 ^ 1579324146);
            if (stringCache[index] == null) {
                Object[] cipherState;
                cached: {
                    try {
                        // Each thread id gets its own cipher, key factory and IV, so cipher
                        // objects are not used from two threads.
                        Long threadId = Thread.currentThread().getId();
                        cipherState = (Object[]) cipherCache.get(threadId);
                        if (cipherState != null) {
                            break cached;
                        }
                        // Slot order is cipher, key factory, IV; the casts below depend on it.
                        cipherState = new Object[(int) ((long) -415988332 ^ -415988329)];
                        cipherState[(int) ((long) -2006705082 ^ -2006705082)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[(int) ((long) 399505524 ^ 399505525)] = SecretKeyFactory.getInstance("DES");
                        cipherState[(int) ((long) 1005918774 ^ 1005918772)] = new IvParameterSpec(new byte[(int) ((long) 527473084
                                ^ 527473076)]);
                        cipherCache.put(threadId, cipherState);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Key bytes are rebuilt from this call's key on every cache miss, in the same byte
                // order as the static initializer.
                byte[] keyBytes = new byte[(int) ((long) -254624148 ^ -254624156)];
                keyBytes[(int) ((long) 2144586754 ^ 2144586754)] = (byte) (int) (key >>> (int) ((long) 2037861896 ^ 2037861936));
                int keyIndex = (int) ((long) 1915944531 ^ 1915944530);
                while (keyIndex < (int) ((long) -983133122 ^ -983133130)) {
                    keyBytes[keyIndex] = (byte) (int) (key << keyIndex * (int) ((long) -1535063214 ^ -1535063206)
                            >>> (int) ((long) 178325231 ^ 178325207));
                    keyIndex++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // DESKeySpec reads the first eight bytes of the array.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) 1352951501 ^ 1352951500)]).generateSecret(spec);
                ((Cipher) cipherState[(int) ((long) -615911746 ^ -615911746)])
                        .init((int) ((long) -339411886 ^ -339411888), secretKey,
                        (IvParameterSpec) cipherState[(int) ((long) -882438130 ^ -882438132)]);
                // ISO-8859-1 maps each char to one byte, undoing how the table was stored.
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                // The cipher is re-initialised with this call's key before each use, so no key
                // from an earlier call carries over.
                stringCache[index] = decodeUtf8(((Cipher) cipherState[(int) ((long) 1413102270 ^ 1413102270)]).doFinal(bytes));
            }
            return stringCache[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged, so catch blocks can write throw passThrough(e) and rethrow
     * the original exception.
     */
    private static PayloadException passThrough(PayloadException exception) {
        return exception;
    }

    /**
     * Draws the row: a hover shade, the label, the expand icon and, when open, the settings group
     * below; the state from Flags gates the shade, the colouring and the icon.
     */
    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Key for the listening label, combined again at the call as in typeChar.
        long key = KEY_SEED ^ (0xc223dc4916b3e233L ^ 0xc223aee081835be9L);
        int state = Flags.getState();
        RenderUtil.resetGl();
        if (state == 0) {
            try {
                // The hover test covers only the row, not the open settings group.
                if (RenderUtil.isInsideRect(mouseX, mouseY, this.posX, this.posY, this.width, (int) ((long) -1841996110 ^ -1841996128))) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // The shade is black at 60% alpha across the row's full width.
                    DrawHelper.fillRect(this.posX, this.posY, this.posX + this.width, this.posY + (int) ((long) -1051632982 ^ -1051632968),
                            new Color(0.0F, 0.0F, 0.0F, 0.6F).getRGB());
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            } catch (PayloadException e) {
                throw passThrough(e);
            }
            RenderUtil.resetColorState();
        }

        // The accent colour is looked up from the ThemeModule on every frame.
        int accentColor = ((ThemeModule) Services.instance.getModuleManager().findByClass(ThemeModule.class)).getColorRgb();
        String name = this.feature.getHost().getKey();
        // Vertical centring: with a font height of 8, (18 - 8) / 2 places the text 5 pixels below
        // posY.
        float textOffset = (18.0F - FontRenderer2.font16.getHeight(name)) / 2.0F;
        GlyphFontRenderer font = FontRenderer2.font16;
        String label;
        // While listening, the row shows the resolved label in place of the host key.
        if (this.listening) {
            label = resolveListeningLabel((int) ((long) 994571383 ^ 994554033), 0x3d4503e7b0da7a3eL ^ 0x1e80b0c352d7acacL ^ key);
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            label = name;
        }

        float textX = this.posX + (int) ((long) -1197913802 ^ -1197913805);
        float textY = this.posY + textOffset;
        // Starts as 1 or 0 for registered or not; in state 0 it is replaced by the accent colour
        // when registered and by a fixed colour otherwise.
        int textColor = this.feature.isRegistered() ? 1 : 0;
        if (state == 0) {
            if (textColor == 0) {
                textColor = (int) ((long) 313221014 ^ -313221015);
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                textColor = accentColor;
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } else if (assertionsDisabled) {
            throw null;
        }

        font.drawString(label, textX, textY, textColor);
        // Outside state 0 the group's visibility stays at hasSettings, because the assignment from
        // expanded below runs only in state 0.
        boolean showSettings = this.hasSettings;
        if (state == 0) {
            if (showSettings) {
                if (assertionsDisabled) {
                    throw null;
                }
                int iconWidth = (int) ((long) 1291663091 ^ 1291663099);
                int iconHeight = (int) ((long) 1202955100 ^ 1202955097);
                // Centres the icon vertically by halving the height left over beside it.
                int iconOffset = ((int) ((long) -1797959590 ^ -1797959608) - iconHeight) / (int) ((long) 1166201218 ^ 1166201216);
                ResourceIdentifier icon;
                // The icon reflects the open state: topTexture when expanded, bottomTexture
                // otherwise.
                if (this.expanded) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    icon = this.topTexture;
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    icon = this.bottomTexture;
                }
                // The icon sits near the right edge, shifted left by half its width plus a fixed
                // margin.
                float iconX = this.posX + (this.width - iconWidth / (int) ((long) 1667349322 ^ 1667349320)
                        - (int) ((long) 936915592 ^ 936915586));
                float iconY = this.posY + iconOffset;
                // Same colour rule as the label: accent when registered, fixed colour otherwise.
                int iconColor = this.feature.isRegistered() ? 1 : 0;
                if (iconColor == 0) {
                    iconColor = (int) ((long) 275537860 ^ -275537861);
                } else {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    iconColor = accentColor;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                RenderUtil.drawTexture(icon, iconX, iconY, (float) iconWidth, (float) iconHeight, iconColor);
            }
            // From here on, in state 0 the group is shown only when expanded.
            showSettings = this.expanded;
            if (assertionsDisabled) {
                throw null;
            }
        }

        if (!showSettings) {
            return;
        }
        // The group is placed at a fixed offset below the row's top each frame, so moving the row
        // moves the group with it.
        this.settingsGroup.setPosition(this.posX, this.posY + (int) ((long) -1524120859 ^ -1524120841));
        if (assertionsDisabled) {
            throw null;
        }
        this.settingsGroup.render(mouseX, mouseY, partialTicks);
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeUtf8(byte[] bytes) {
        // count tracks the chars written, which can be fewer than the bytes because multi-byte
        // forms yield one char.
        int count = (int) ((long) 512811423 ^ 512811423);
        int length;
        // Buffer sized to the byte count, the most chars the input can yield.
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) -2087388712 ^ -2087388712);
        while (index < length) {
            int value;
            // Single-byte form: the byte, masked to its unsigned value, is the char itself.
            if ((value = (int) ((long) 285436724 ^ 285436875) & bytes[index]) < (int) ((long) 1642067452 ^ 1642067260)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) 555831018 ^ 555830794)) {
                // Two-byte form: the low bits of the lead byte become the high bits; for example
                // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & (int) ((long) -599470984 ^ -599471001))
                        << (int) ((long) -852239646 ^ -852239644));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) -377816986 ^ -377816999)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1229300359 ^ 1229300357)) {
                // Three-byte form: four bits from the lead byte and six from each of the next two;
                // it runs only when two more bytes remain, otherwise the lead byte is skipped.
                char high = (char) ((char) (value & (int) ((long) 1179867629 ^ 1179867618))
                        << (int) ((long) -116267692 ^ -116267688));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 151395217 ^ 151395246))
                        << (int) ((long) 1329994519 ^ 1329994513));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -620683312 ^ -620683281)));
                chars[count++] = combined;
            }
            // Advances past the last byte consumed by whichever form matched.
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the filled prefix of the buffer becomes the string.
        return new String(chars, (int) ((long) -2069649920 ^ -2069649920), count);
    }

    /**
     * Handles a click: the open settings group sees every click first, then a click inside the row
     * picks an action by button: 0 resets the feature, 1 toggles the group, 2 starts listening,
     * and others do nothing.
     */
    @Override
    public void tick(int mouseX, int mouseY, int button) {
        // Runs before the row hit test, so clicks below the row still reach the open group.
        if (this.expanded) {
            this.settingsGroup.tick(mouseX, mouseY, button);
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Row hit area only; clicks on the group stop here after being forwarded.
        if (!RenderUtil.isInsideRect(mouseX, mouseY, this.posX, this.posY, this.width, (int) ((long) 1519831367 ^ 1519831381))) {
            return;
        }
        switch (button) {
            case 0:
                this.feature.reset();
                if (assertionsDisabled) {
                    throw null;
                }
                return;
            case 1:
                break;
            // The next typeChar call takes the key.
            case 2:
                this.listening = (int) ((long) 1721584812 ^ 1721584813) != 0;
                return;
            default:
                return;
        }

        // Without settings, button 1 has no effect and the height stays unchanged.
        if (!this.hasSettings) {
            return;
        }
        int toggled;
        // Flips expanded: 1 when it was closed, 0 when it was open.
        if (!this.expanded) {
            if (assertionsDisabled) {
                throw null;
            }
            toggled = (int) ((long) 179083755 ^ 179083754);
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            toggled = (int) ((long) -331195066 ^ -331195066);
        }
        this.expanded = toggled != 0;
        // Group height is read at toggle time, so later size changes in the group are not
        // reflected until the next toggle.
        int settingsHeight = this.settingsGroup.getHeight();
        int baseHeight = (int) ((long) -919177898 ^ -919177916);
        int extraHeight;
        if (this.expanded) {
            extraHeight = settingsHeight;
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            extraHeight = (int) ((long) 893028733 ^ 893028733);
        }
        // For example, a group height of 40 gives the base height plus 40 when open and the base
        // height alone when closed.
        this.contentHeight = baseHeight + extraHeight;
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Throws any Throwable without declaring it: T is inferred as an unchecked type at the call
     * and the cast is erased, so checked exceptions pass through as they are; the RuntimeException
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves the chat format string through call site cell 0, linking it on first use; a linkage
     * failure is stored and rethrown on this and every later call.
     */
    private static String resolveChatFormat(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site runs the bootstrap with a fresh lookup, an empty name and the (int,
                // long)String type, then checks that the returned site matches that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape; the first call runs
            // decryptBootstrap, and later calls hit the constant target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // Anything the target throws propagates unchanged, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to this class's static bootstrap method, found once and shared by
     * both resolvers.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TypedTextBox.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so they can be
                // stored and rethrown like any other linkage error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of bootstrap: (Lookup, String, MethodType)CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long)String, the shape of both resolvers and of the call sites they invoke.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 holds the handle for decryptBootstrap's signature, which bootstrap uses to build each
     * site's first target.
     */
    private static MethodHandle decryptBootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(TypedTextBox.class, "", decryptBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object, matching decryptBootstrap.
     */
    private static MethodType decryptBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Works like resolveChatFormat but with its own cell 3, so the label has its own call site and
     * its own cached constant.
     */
    private static String resolveListeningLabel(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, or the error their linking raised
    private static final class Linkage {
        /**
         * Four slots: 0 and 3 hold call sites, 1 and 2 method handles; a null slot means not
         * linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        /**
         * Only one of value and error is meaningful; get checks the error first.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever Linkage landed first, so threads racing to link all get
         * the same stored value or error back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap and checks its result: it must be a CallSite whose target type equals
         * the MethodType at arguments[2].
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
                // Errors pass through; anything else, including the ClassCastException and
                // WrongMethodTypeException thrown above, is wrapped in a BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Resolves a constant through a bootstrap that takes at least two parameters with a Lookup
         * first, then converts the result to the Class at arguments[2] through an identity handle.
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
         * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as it is;
         * otherwise the checks run in order, the last match wins, and IncompatibleClassChangeError
         * is the default.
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
            // The cause is the original cause when there is one, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the resolvers to let errors from invoked
         * targets escape.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
