/*
 * Turns two registered settings, a list of four theme names and a boolean toggle, into one packed
 * RGB color: the toggle wins, otherwise the chosen name maps to an index and then to a fixed
 * color. Every setting name and resource name comes from a private lookup method that links a
 * cached MutableCallSite on first use. That site's first call decrypts an entry of a static string
 * table with DES in CBC mode, using a key built from the class key and the long passed in, and
 * then rebinds the site to a constant. The static initializer must fill the table before any
 * lookup runs, and setup must run before getColorRgb because it assigns the registry.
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
 * A feature that lets the user pick the color theme of the client.
 */
public class ThemeModule extends Feature {

/**
 * Not assigned anywhere in this class; while it keeps its default false, every guarded throw null
 * is skipped.
 */
public static boolean assertionsDisabled;

/**
 * Returns the RGB value of the selected theme color.
 */
public int getColorRgb() {
// Each method XORs the class key with its own constant, and each lookup XORs that result again
// with another constant, so every call site passes a different long to the decryptor.
long siteKey = key ^ (0x202048c70fcf5a33L ^ 0x2020574173b2c6aeL);
// The cast assumes the OptionList registered in setup stores its current choice as a String; the
// looked-up name must equal the name used when it was registered, or findByTargetAndName cannot
// find it.
String colorTheme = (String)this.registry.findByTargetAndName(this, modeLookupName(-2023172671 ^ -2023186333, 0xeb5291f114bcee17L ^ 0xa1065a15379f91dfL ^ siteKey)).getValue();
boolean rainbow = (boolean)this.registry.findByTargetAndName(this, toggleLookupName(2128929304 ^ 2128929690, 0xef8b7f46f04462bdL ^ 0xff039e62d380e954L ^ siteKey)).getValue();
// When the toggle is on, the theme name is read but ignored and the color comes from
// ColorUtil2.rainbow instead.
if (rainbow) {
if (assertionsDisabled) {
throw null;
}
return ColorUtil2.rainbow(-6000, 0);
}
// index of the matching theme name, -1 if none matches
int themeIndex = -1;
// Switching on hashCode and then confirming with equals means two names that share a hash cannot
// pick the wrong index; a name matching none of the four leaves the index at -1.
switch (colorTheme.hashCode()) {
case 69066467: {
if (colorTheme.equals(firstThemeName(-172400615 ^ -172422603, 0x3b58a70ee529fc41L ^ 0x32612f4c9bc79c0eL ^ siteKey))) {
themeIndex = 0;
}
break;
}
case 2073722: {
if (colorTheme.equals(secondThemeName(-1052363363 ^ -1052361744, 0x3bc62bbbde83295fL ^ 0x227fc00e80ab2d5fL ^ siteKey))) {
themeIndex = 1;
}
break;
}
case 2487702: {
if (colorTheme.equals(thirdThemeName(-1198201878 ^ -1198200475, 0x949b732c6d1899b3L ^ 0x9769378854c9995cL ^ siteKey))) {
themeIndex = 2;
}
break;
}
case 82033: {
// Index 4 has no case in the next switch, so this theme gets the default color (255, 50, 50), the
// same as an unmatched name.
if (colorTheme.equals(fourthThemeName(141599496 ^ 141620169, 0x78c0f720195c2a45L ^ 0x6e86f5d1854f0ecL ^ siteKey))) {
themeIndex = 4;
}
break;
}
}
Color guiColor = null;
// Example: index 1 gives Color(0, 80, 255), and getRGB packs it with alpha 255 as 0xFF0050FF,
// which is -16756481 as an int.
switch (themeIndex) {
case 0: {guiColor = new Color(50, 230, 20);
break;
}
case 1: {guiColor = new Color(0, 80, 255);
break;
}
case 2: {guiColor = new Color(255, 40, 220);
break;
}
default: {
guiColor = new Color(255, 50, 50);
break;
}
}
// Because alpha is always 255 here, the top bit is set and every non-rainbow result is a negative
// int.
return guiColor.getRGB();
}

public ThemeModule(final Descriptor descriptor) {
super(descriptor);
}

/**
 * Creates all the needed settings for the module
 */
@Override
public void setup() {
// setup assigns the registry that getColorRgb dereferences, so it must run before any color
// request.
long siteKey = key ^ (0xf30aacdd83cf87eeL ^ 0xf30aa9ea56fc25e2L);
this.registry = Services.Registry.get();
// The four option names given here are the values getColorRgb later compares against, so each pair
// of lookups has to produce identical strings.
this.registry.add(new OptionList(modeRegisterName(304484981 ^ 304491649, 0x4b53cad2c73eba3dL ^ 0x635ff3f39459b03aL ^ siteKey), this, new String[] { firstOptionName(1258085157 ^ 1258074886, 0xd52b143093b11baL ^ 0x233c169878c14d61L ^ siteKey), secondOptionName(1415970611 ^ 1415968195, 0x2c872533e9f459e2L ^ 0x1d7081cfd1cae7e6L ^ siteKey), thirdOptionName(-73768127 ^ -73785706, 0x71fec78fdb08164cL ^ 0x50dbef82811ddf6cL ^ siteKey), fourthOptionName(1132830085 ^ 1132841304, 0x4e5676eb7d1990f7L ^ 0x5fcd8ecd486470dfL ^ siteKey) }));
// The toggle starts off, so a fresh module reports a theme color rather than the rainbow one.
this.registry.add(new TaggedValue2(toggleRegisterName(-148762673 ^ -148754699, 0x6c679fc31771f95dL ^ 0x34e29e14aa626c91L ^ siteKey), this, false));
}

/**
 * Each tick loads a shader, shows the panel and then calls the inherited reset().
 */
@Override
public void tick() {
long siteKey = key ^ (0x7e36a1a969ae50ebL ^ 0x7e36f8779a6cd0c5L);
// The panel is built once on the first tick and the same instance is shown on every later tick.
if (this.state == null) {
this.state = new WidgetPanel();
if (assertionsDisabled) {
throw null;
}
}
// Clearing the current shader group first means the shader loaded next does not stack on top of an
// earlier one.
minecraft.entityRenderer.shaderGroup = null;
minecraft.entityRenderer.loadShader(new ResourceIdentifier(resourceName(1708417594 ^ 1708412076, 0x833813d3140db5bcL ^ 0x8f198764e09f8df8L ^ siteKey)));
minecraft.display(this.state);
this.reset();
}

/**
 * Declared above the static block, so it is already computed when that block XORs it into the
 * table key.
 */
private static final long key = Bootstrap3.forClass(0xd005d25c5717878eL ^ 0xc70da51d7477ce52L,
        0xf508313832560af3L ^ 0x643368127db17af1L, MethodHandles.lookup().lookupClass())
        .derive(0x3e45e010773b585fL ^ 0x3e454d2cbe3d8c9bL);

static {
    try {
        // Sized for the thirteen string slots; filled lazily by decrypt, one entry per thread id.
        threadCipherCache = new HashMap<>(13);
        long keyValue = key ^ (0xafe8824dc9ebaf8cL ^ 0xafe8d7d14fd2c806L);
        final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        // The key bytes are taken big-endian: each shift left then unsigned shift right by 56
        // isolates one byte, so 0x0102030405060708 yields bytes 01, 02, up to 08.
        final DESKeySpec keySpec = new DESKeySpec(new byte[] {
                (byte) (keyValue >>> 56),
                (byte) (keyValue << 8 >>> 56),
                (byte) (keyValue << 16 >>> 56),
                (byte) (keyValue << 24 >>> 56),
                (byte) (keyValue << 32 >>> 56),
                (byte) (keyValue << 40 >>> 56),
                (byte) (keyValue << 48 >>> 56),
                (byte) (keyValue << 56 >>> 56)
        });
        if (assertionsDisabled) {
            throw null;
        }
        // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
        cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

        // Thirteen slots, one for each string lookup method in the class.
        final String[] stringArray = new String[13];
        int decryptIndex = 0;
        String serialized = "";
        int decryptLen = serialized.length();
        int encryptIndex = -1;
        int segmentWidth = 40;
        // the table is stored in two parts, each a run of length-prefixed chunks
        boolean lastPart = false;
        // Each pass skips one prefix char, reads a chunk of segmentWidth chars, and then reads the
        // next width from the char right after the chunk. For example, with width 40 the first
        // chunk spans 0 to 40, the width of the next chunk is charAt(40), and that chunk starts at
        // 41.
        while (true) {
            encryptIndex++;
            final String keyChunk = serialized.substring(encryptIndex, encryptIndex + segmentWidth);
            if (assertionsDisabled) {
                throw null;
            }

            // ISO-8859-1 turns each char of the chunk into exactly one byte; the decrypted bytes
            // are then decoded into text by decodeUtf.
            stringArray[decryptIndex++] = decodeUtf(cipher.doFinal(keyChunk.getBytes("ISO-8859-1"))).intern();

            encryptIndex += segmentWidth;
            if (encryptIndex < decryptLen) {
                segmentWidth = serialized.charAt(encryptIndex);
                continue;
            }

            // After the second part has been consumed, the table is published, and the cache of
            // final strings starts with every slot empty.
            if (lastPart) {
                encryptedStrings = stringArray;
                decryptedStrings = new String[13];
                break;
            }

            // Resets the cursor for the second part, which begins with a first chunk width of 16.
            serialized = "";
            decryptLen = serialized.length();
            segmentWidth = 16;
            encryptIndex = -1;
            lastPart = true;
        }
    } catch (final Throwable local) {
        // Rethrows the original exception unchanged; the JVM then reports any failure here as an
        // error in class initialization.
        throw sneakyThrow(local);
    }
}
private ModuleList registry;
private WidgetPanel state;
/**
 * Maps a thread id (Long) to an Object[] holding that thread's Cipher, SecretKeyFactory and
 * IvParameterSpec.
 */
private static final Map threadCipherCache;
/**
 * Lazily filled: an entry stays null until decrypt first computes it, and then it is reused.
 */
private static final String[] decryptedStrings;
private static final String[] encryptedStrings;

/**
 * Builds a site typed (int, long) to String whose first target is bootstrapConstant with lookup,
 * site and name already bound. The first call through the site therefore decrypts, and
 * bootstrapConstant then replaces the target.
 */
private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
        // asCollector gathers the call's two arguments, the int and the long, into an Object[]
        // that bootstrapConstant reads as args[0] and args[1].
        MethodHandle handle = ThemeModule.constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
        // explicitCastArguments boxes the int and long and casts the Object result to String, so
        // the target matches the site type exactly.
        site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
    } catch (Exception e) {
        throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
    }
    if (assertionsDisabled) {
        throw null;
    }
    return site;
}

/**
 * Returns the decrypted value for this first call and rebinds the site, so later calls through it
 * skip decryption.
 */
private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
    String value = decrypt((Integer) args[0], (Long) args[1]);
    MethodHandle handle = MethodHandles.constant(String.class, value);
    // dropArguments keeps the (int, long) parameters the site type requires; the constant simply
    // ignores them.
    callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
    return value;
}

/**
 * Computes the table index as salt XOR the low 15 bits of siteKey XOR 3156. For example, salt 3160
 * with those low bits zero gives index 12. An index outside 0 to 12 throws, and the exception is
 * rethrown.
 */
private static String decrypt(final int salt, final long siteKey) {
    try {
        final int index = salt ^ (int)(siteKey & 0x7FFFL) ^ 3156;
        if (ThemeModule.decryptedStrings[index] == null) {
            Object[] cipherParts;
            try {
                // Each thread gets its own Cipher objects, because a Cipher carries state between
                // init and doFinal.
                final Long id = Thread.currentThread().getId();
                cipherParts = (Object[]) ThemeModule.threadCipherCache.get(id);
                if (cipherParts == null) {
                    cipherParts = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                    ThemeModule.threadCipherCache.put(id, cipherParts);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
            catch (final Exception ex) {
                throw new RuntimeException("", ex);
            }
            // Uses the same big-endian byte layout as the static block, but built from the
            // per-call long rather than the class key.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(siteKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(siteKey << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(desKeySpec);
            ((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
            // The table holds the output of the first decryption in the static block; this is the
            // second decryption, under the per-call key.
            final byte[] bytes = ThemeModule.encryptedStrings[index].getBytes("ISO-8859-1");
            ThemeModule.decryptedStrings[index] = decodeUtf(((Cipher)cipherParts[0]).doFinal(bytes));
        }
        return ThemeModule.decryptedStrings[index];
    }
    catch (final Throwable t) {
        throw sneakyThrow(t);
    }
}

/**
 * Decodes three patterns: a byte below 0xC0 becomes one char as-is, a lead byte below 0xE0
 * combines with one following byte, and a higher lead byte combines with two following bytes. A
 * three-byte lead with fewer than two bytes after it is dropped. For example, C3 A9 gives (3 << 6)
 * | 0x29, which is 0xE9.
 */
private static String decodeUtf(final byte[] bytes) {
    int count = 0;
    final int length = bytes.length;
    final char[] chars = new char[length];
    for (int i = 0; i < length; ++i) {
        final int value = 0xFF & bytes[i];
        if (value < 192) {
            chars[count++] = (char)value;
        }
        else if (value < 224) {
            chars[count++] = (char)(((char)(value & 0x1F)) << 6 | ((char)(bytes[++i] & 0x3F)));
        }
        else if (i < length - 2) {
            chars[count++] = (char)(((char)(value & 0xF)) << 12 | ((char)(bytes[++i] & 0x3F)) << 6 | ((char)(bytes[++i] & 0x3F)));
        }
        if (assertionsDisabled) {
            throw null;
        }
    }
    // count never exceeds length, so only the chars actually written become the string.
    return new String(chars, 0, count);
}

/**
 * The cast to T is erased at runtime, so t is thrown unchanged, including checked exceptions; the
 * return type lets callers write throw sneakyThrow(t), and the method never returns normally.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T)t;
}

/**
 * Uses cell 0. The first call builds a call site through bootstrapHandle and stores it, or stores
 * the LinkageError, through keep; later calls reuse the stored cell, so a failed link fails the
 * same way every time.
 */
private static String modeLookupName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(0, null, e);
        }
    }
    try {
        // invokeExact requires the exact type (int, long) to String; the String cast and the int
        // and long argument types supply it.
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
/**
 * Cell 1 caches the handle to the static bootstrap method; a reflective failure is stored as the
 * matching LinkageError through failure.
 */
private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ThemeModule.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(1, null, e);
        }
    }
    return (MethodHandle)linked.get();
}
/**
 * Matches the signature of bootstrap: Lookup, String and MethodType in, CallSite out.
 */
private static MethodType bootstrapType() {
    Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
}
/**
 * The type every string call site must have; site checks each built target against it.
 */
private static MethodType stringSiteType() {
    Class<?>[] parameters = new Class[]{int.class, long.class};
    return MethodType.methodType(String.class, parameters);
}
/**
 * Same linking pattern as modeLookupName, using cell 2.
 */
private static String toggleLookupName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(2, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
/**
 * Cells 3 to 6 hold the sites for the four theme names compared in getColorRgb.
 */
private static String firstThemeName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(3, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String secondThemeName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(4, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String thirdThemeName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(5, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String fourthThemeName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(6, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
/**
 * Cells 7 to 12 hold the sites for the names registered in setup.
 */
private static String modeRegisterName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(7, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String firstOptionName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(8, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String secondOptionName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(9, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String thirdOptionName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(10, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String fourthOptionName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(11, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
private static String toggleRegisterName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(12, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
/**
 * Cell 13 caches the handle to bootstrapConstant that bootstrap wraps as each site's first target.
 */
private static MethodHandle constantBootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(13, MethodHandles.lookup().findStatic(ThemeModule.class, "", constantBootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(13, null, CallSiteLinkage.failure(e));
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(13, null, e);
        }
    }
    return (MethodHandle)linked.get();
}
/**
 * Mirrors bootstrapConstant exactly: Lookup, MutableCallSite, String and Object[] in, Object out.
 */
private static MethodType constantBootstrapType() {
    Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
}
/**
 * Cell 14 holds the site for the shader resource name loaded in tick.
 */
private static String resourceName(int salt, long registerSiteKey) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
    if(linked == null) {
        try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(14, null, e);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(salt, registerSiteKey);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}
/**
 * A one-shot holder for each of the 15 slots, keeping either a linked value or the LinkageError
 * raised while linking it.
 */
private static final class CallSiteLinkage {

    /**
     * Slots 1 and 13 hold method handles; every other slot holds a string call site.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }
    /**
     * compareAndSet installs an entry only into an empty slot; when two threads race, the loser
     * gets back the winner's entry, so all threads share one result per slot.
     */
    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
        cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
        return cells.get(index);
    }
    /**
     * A stored error is thrown again on every access instead of linking being retried.
     */
    Object get() {
        if(this.error != null) {
            throw this.error;
        } else {
            return this.value;
        }
    }
    /**
     * args[2] is the MethodType, so a site whose target type differs is rejected. Errors pass
     * through, and any other throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrapHandle, Object... args) {
        try {
            Object made = bootstrapHandle.invokeWithArguments(args);
            if(!(made instanceof CallSite)) {
                throw new ClassCastException();
            } else if(!((CallSite) made).getTarget().type().equals(args[2])) {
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
    static Object constant(MethodHandle bootstrapHandle, Object... args) {
        try {
            if(bootstrapHandle.type().parameterCount() >= 2 && bootstrapHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                Object value = bootstrapHandle.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } else {
                throw new BootstrapMethodError();
            }
        } catch (Error error) {
            throw error;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }
    /**
     * Unwraps a LinkageError cause when there is one; otherwise the last matching check decides
     * the error type. For example, NoSuchMethodException becomes NoSuchMethodError, with the
     * exception itself as the cause.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
        if(cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
        } else {
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if(cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if(cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if(cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null?cause:cause.getCause());
            return error;
        }
    }
    /**
     * Same erased-cast rethrow as sneakyThrow, used to pass invokeExact failures through
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable>RuntimeException pass(Throwable thrown) throws T {
       throw (T)thrown;
    }
}
}
