/*
 * Registers six fonts loaded from class-path resources under string tags, looks them up by tag,
 * and recovers its tag, resource-path and message strings at run time from DES-encrypted text.
 * Class initialization first computes baseKey, then the static block decrypts packed ciphertext
 * into the encrypted table. Each stringSiteN call links a call site through bootstrap; the first
 * invocation runs bootstrapConstant, which asks decryptString for the plaintext at a derived index
 * and rebinds the site to return it as a constant. initialize builds the tagged renderers, and
 * getByName searches the items kept by the superclass. CallSiteLinkage caches each call site and
 * method handle, or the LinkageError from creating it, in an array of 15 cells.
 */
package app.strings;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Renderers are kept in the list the constructor hands to the superclass; initialize adds them and
 * getByName reads them back through getItems.
 */
public class FontRegistry extends Registry4 {
    /**
     * encrypted holds up to 11 entries with the outer DES layer already removed; decrypted caches
     * the fully decrypted text at the same index and is filled lazily by decryptString.
     */
    private static final String[] encrypted, decrypted;

    public static boolean assertionsDisabled;

    /**
     * Computed before the static block because static initializers run in textual order and the
     * block derives its DES key from this value; initialize, getByName and the call-site keys also
     * mix it in.
     */
    private static final long baseKey = Bootstrap3.create(
            0xe591f74c3781e5d9L ^ 0xb76bfa12e8e1cc46L,
            0x6a9481536d9a9106L ^ 0x70c70a1d2fad8f8cL,
            MethodHandles.lookup().lookupClass()
    ).scale(0xe0e663b3cb5487c5L ^ 0xe0e6e9e3491e5cd9L);

    static {
        try {
            // The class-wide key is baseKey XORed with a fixed mask; its eight bytes become the
            // DES key below.
            long key = baseKey ^ (0xe1a3c1d14cbcee55L ^ 0xe1a3af6cb116c5d2L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long big-endian: shifting left by i*8 and then right by 56 keeps byte i
            // counted from the top, so 0x1122334455667788L gives the bytes 11 22 33 44 55 66 77
            // 88.
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            DESKeySpec dks = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(dks);
            // decryptString builds the same IV and cipher mode, so both layers share this setup.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, iv);
            // Room for 11 entries across both packed segments; count is the next free slot.
            String[] strings = new String[11];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunk = 40;
            // Starting at -1 lets the pos++ at the top of each pass land on index 0 for the first
            // entry, whose length comes from chunk; every later entry is preceded by one character
            // holding its length, which that pos++ steps over.
            int pos = -1;
            // Two packed segments: each entry is preceded by its length character
            outer:
            while (true) {
                pos++;
                String part = data.substring(pos, pos + chunk);
                boolean firstSegment = true;
                if (assertionsDisabled) {
                    throw null;
                }
                while (true) {
                    // Each part is ciphertext stored one byte per char; ISO-8859-1 maps chars 0 to
                    // 255 back to the same byte values before decryption.
                    byte[] plain = cipher.doFinal(part.getBytes("ISO-8859-1"));
                    // Entries are stored in reading order, first segment then second, so an
                    // entry's slot is its position in that sequence; interning shares equal
                    // strings.
                    strings[count++] = bytesToString(plain).intern();
                    // pos moves past the entry just read; if data remains, the char there is the
                    // next entry's length.
                    if ((pos += chunk) < length) {
                        chunk = data.charAt(pos);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // While still in the first segment, restarting the outer loop sets
                        // firstSegment again, skips the length char and reads the next entry.
                        if (firstSegment) {
                            continue outer;
                        }
                    } else if (firstSegment) {
                        // The first segment is used up: switch to the second packed segment, whose
                        // first entry is 32 chars, and reset pos so the pos++ below lands on index
                        // 0.
                        data =
                                "";
                        length = data.length();
                        chunk = 32;
                        pos = -1;
                    } else {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // Parsing ends once the second segment has no data left.
                        break outer;
                    }
                    // Reached after switching segments or while reading the second one; clearing
                    // firstSegment makes the next end of data break out instead of switching
                    // again.
                    pos++;
                    part = data.substring(pos, pos + chunk);
                    firstSegment = false;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
            encrypted = strings;
            // All slots start null; decryptString fills a slot the first time its index is asked
            // for.
            decrypted = new String[11];
        } catch (Throwable thrown) {
            // rethrow passes the failure out unchanged, checked or not, so class initialization
            // fails with the original cause.
            throw rethrow(thrown);
        }
    }

    /**
     * Registers six renderers, each pairing a decrypted tag with a TrueType font (createFont type
     * 0) read from a decrypted resource path and derived in plain style (0) at the given point
     * size.
     */
    @Override
    public void initialize() {
        // k is mixed into every call-site key below, so the key each decryptString call receives
        // depends on baseKey.
        long k = baseKey ^ (0x4d3350d79c5ae50fL ^ 0x4d330cd178db54baL);

        try {
            // Each stringSiteN gets an int and a long; only the first call at a site decrypts, and
            // later calls there return the same cached string whatever arguments they pass.
            this.add3(new TaggedValue(stringSite0(1384382480 ^ 1384400140, 0x8ed87aeea1401000L ^ 0xee4dca7ed7eaf800L ^ k),
                    (new GlyphFontRenderer(
                            Font.createFont(0, getClass()
                                    .getResourceAsStream(stringSite1(-1803384665 ^ -1803355090,
                                            0xf000d64a76712b66L ^ 0xd3438c4cca90f2fdL ^ k)))
                                    .deriveFont(0, 20.0F), false))));

            this.add3(new TaggedValue(stringSite2(212562717 ^ 212544395, 0x86e2ecc8cc539a28L ^ 0xb886a4ddf4656fa7L ^ k),
                    (new GlyphFontRenderer(Font.createFont(0, getClass()
                            .getResourceAsStream(stringSite3(-683371035 ^ -683347571,
                                    0x920e08598a1334f0L ^ 0xbbae08edfa6dfd80L ^ k))
                    ).deriveFont(0, 19.0F), true))));

            this.add3(new TaggedValue(stringSite4(-1198114327 ^ -1198128529, 0xe6ec495412dca80cL ^ 0x929278b7d50a3e91L ^ k),
                    (new GlyphFontRenderer(
                            Font.createFont(0, getClass()
                                    .getResourceAsStream(stringSite5(-660165997 ^ -660161092,
                                            0xbbdc995337fa0e96L ^ 0xfe797bdcc22b34a3L ^ k))
                            ).deriveFont(0, 16.0F), true))));

            this.add3(new TaggedValue(stringSite6(-202571855 ^ -202581644, 0x2ef7250dee46b8c4L ^ 0x39c635aaa4feb311L ^ k),
                    (new GlyphFontRenderer(
                            Font.createFont(0, getClass()
                                    .getResourceAsStream(stringSite7(1571243782 ^ 1571246121,
                                            0xfec70a650784275bL ^ 0xbb62e8eaf2551d6eL ^ k))
                            ).deriveFont(0, 13.0F), true))));

            this.add3(new TaggedValue(stringSite8(-636370900 ^ -636370156, 0x8a2725632ffecd52L ^ 0xd7b55fcf6d67637bL ^ k),
                    (new GlyphFontRenderer(
                            Font.createFont(0, getClass()
                                    .getResourceAsStream(stringSite9(875808935 ^ 875814792,
                                            0x95b51a09ac3cfc4L ^ 0x4cfeb32f6f12f5f1L ^ k))
                            ).deriveFont(0, 84.0F), true))));

            this.add3(new TaggedValue(stringSite10(-243109156 ^ -243112313, 0xba9d8f63f349c753L ^ 0x8810a8a5c46d7e16L ^ k),
                    (new GlyphFontRenderer(
                            Font.createFont(0, getClass()
                                    .getResourceAsStream(stringSite11(831911897 ^ 831900721,
                                            0xc39645b48704e1b1L ^ 0xa89efb2cbbbd7744L ^ k))
                            ).deriveFont(0, 30.0F), false))));
        } catch (FontFormatException|IOException ignored) {
            // A font that fails to parse or read ends initialization early: renderers added before
            // it stay registered, the rest are skipped, and no error reaches the caller.
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Returns its argument unchanged, so getByName rethrows the very exception it built.
     */
    private static NoSuchElementException unwrap(NoSuchElementException cause) {
        return cause;
    }

    /**
     * Returns the first item, in the superclass list order, whose tag equals name ignoring case;
     * with duplicate tags the earliest registration wins, and a null name matches nothing because
     * equalsIgnoreCase returns false for null.
     */
    public TaggedValue getByName(String name) {
        long s = baseKey ^ (0x2274167ea6f4cef8L ^ 0x22743bdd4c383300L);
        try {
            int ctx = Flags.get();
            Iterator iterator = this.getItems().iterator();
            TaggedValue fr = null;
            while (iterator.hasNext()) {
                fr = (TaggedValue) iterator.next();
                if (ctx != 0) {
                    return fr;
                }
                if (fr.getTag().equalsIgnoreCase(name)) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return fr;
                }
            }
            // Reached when nothing matched, including an empty list; the message is a decrypted
            // prefix followed by the requested name.
            throw new NoSuchElementException(stringSite12(-951941076 ^ -951923169,
                    0x56f94fe68623534dL ^ 0x3b1c517abb32742cL ^ s) + name);
        } catch (NoSuchElementException e) {
            throw unwrap(e);
        }
    }

    /**
     * Decodes bytes in a UTF-8-style scheme; out is sized to the byte count because each char
     * consumes at least one byte, and only the i2 chars written are kept.
     */
    private static String bytesToString(byte[] data) {
        int len = data.length;
        int i = 0;
        int i2 = 0;
        char[] out = new char[len];
        while (i < len) {
            int c2, c3;
            int c1 = data[i] & 0xFF;
            // Bytes below 0xC0, continuation bytes included, are copied as one char each.
            if (c1 < 0xC0) {
                out[i2++] = (char) c1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (c1 < 0xE0) {
                i++;
                c2 = data[i];
                out[i2++] = (char) (((c1 & 0x1F) << 6) | (c2 & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < len - 2) {
                i++;
                c2 = data[i];
                i++;
                c3 = data[i];
                out[i2++] = (char) (((c1 & 0x0F) << 12) | ((c2 & 0x3F) << 6) | (c3 & 0x3F));
            }
            // Steps past the last byte consumed by whichever branch ran.
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(out, 0, i2);
    }

    /**
     * Builds a call site of the caller's type, (int, long) to String for the stringSiteN calls,
     * whose first target hands the lookup, the site itself, the name and the caller's arguments to
     * the method found by bootstrapHandle1.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType callerType) {
        MutableCallSite callSite = new MutableCallSite(callerType);
        try {
            // asCollector gathers the caller's parameterCount trailing arguments into the final
            // Object[] parameter, so an (int, long) call arrives as an Integer and a Long in one
            // array.
            MethodHandle handle = bootstrapHandle1().asCollector(Object[].class,
                    callerType.parameterCount());
            Object[] params = new Object[3];
            params[0] = lookup;
            params[1] = callSite;
            params[2] = name;
            // Binds the first three parameters, leaving only the caller's arguments open.
            handle = MethodHandles.insertArguments(handle, 0, params);
            // Casts the Object result to String and the boxed parameters back to primitives so the
            // handle's type equals callerType, which setTarget requires.
            handle = MethodHandles.explicitCastArguments(handle, callerType);
            callSite.setTarget(handle);
        } catch (Exception e) {
            // A failure while building the handle is wrapped with the name and caller type in its
            // message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(callerType.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return callSite;
    }

    /**
     * First-call target for each site: decrypts the string, then replaces the site's target with a
     * constant so later calls skip decryption and ignore their arguments.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] params) {
        // Casting Object to int unboxes the Integer the collector built.
        int varIdx = (int) (params[0]);
        long varKey = (long) (params[1]);
        String value = decryptString(varIdx, varKey);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // dropArguments gives the constant the site's (int, long) parameters, because a
        // MutableCallSite's type cannot change.
        handle = MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class});
        callSite.setTarget(handle);
        // Returned directly for this first call, since the new target only serves later
        // invocations.
        return value;
    }

    /**
     * Removes the second DES layer from one encrypted entry with a key supplied per call site,
     * storing the plaintext in decrypted so a stored index is not decrypted again.
     */
    private static String decryptString(int i, long key) {
        try {
            // The table index mixes the caller's int with the low 16 bits of key and a fixed mask,
            // so both values from the call site are needed to pick the entry.
            int index = i ^ (int) (key & 0xFFFFL) ^ (1603350778 ^ 1603367581);
            // Only an empty slot is decrypted; a stored result is returned as is.
            if (decrypted[index] == null) {
                // One cipher set per thread
                Long threadId = Thread.currentThread().getId();
                // A Cipher keeps state between init and doFinal, so each thread gets its own
                // cipher, key factory and IV, looked up in cache by thread id and created on its
                // first use.
                Object[] ctx = (Object[]) cache.get(threadId);
                if (ctx == null) {
                    try {
                        ctx = new Object[3];
                        ctx[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ctx[1] = SecretKeyFactory.getInstance("DES");
                        ctx[2] = new IvParameterSpec(new byte[8]);
                        cache.put(threadId, ctx);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                Cipher cipher = (Cipher) ctx[0];
                SecretKeyFactory keyFactory = (SecretKeyFactory) ctx[1];
                IvParameterSpec ivSpec = (IvParameterSpec) ctx[2];

                // Key bytes come from key in the same big-endian order as in the static block.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int idx = 1; idx < 8; idx++) {
                    keyBytes[idx] = (byte) (key << (idx * 8) >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = keyFactory.generateSecret(keySpec);

                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                // The outer layer's plaintext chars are turned back into bytes for this second
                // decryption.
                byte[] encryptedBytes = encrypted[index].getBytes("ISO-8859-1");
                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
                // Unlike the entries from the static block, this result is not interned.
                decrypted[index] = bytesToString(decryptedBytes);
            }
            return decrypted[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws its argument unchanged; the cast to T is erased, so checked exceptions pass without
     * being declared. The RuntimeException return type never yields a value and only lets callers
     * write throw rethrow(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 to a call site made by calling bootstrap through bootstrapHandle0, then invokes
     * the site's current target with p0 and p1; the stored site, or the LinkageError from making
     * it, is reused on every later call.
     */
    private static String stringSite0(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                // keep stores the new linkage only if the cell is still empty, so when threads
                // race each one uses whichever linkage was stored first.
                linkage = CallSiteLinkage.keep(0, object, null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so later calls rethrow the same error
                // rather than retry.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String type; CallSiteLinkage.site has
            // checked that the target has the stringType signature.
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            // Failures from the target, decryption errors included, pass through unchanged.
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Finds the static method of this class with bootstrapType's signature and caches the handle,
     * or a LinkageError, in cell 1; each stringSiteN uses it to create its site.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                Object object = MethodHandles.lookup().findStatic(FontRegistry.class, "", bootstrapType());
                linkage = CallSiteLinkage.keep(1, object, null);
            } catch (ReflectiveOperationException error) {
                // Reflection failures become the matching LinkageError so the cell can hold them.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches bootstrap: a lookup, a name and a MethodType in, a CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The type every string call site must have: an int and a long in, a String out.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 2.
     */
    private static String stringSite1(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(2, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 3.
     */
    private static String stringSite2(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(3, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 4.
     */
    private static String stringSite3(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(4, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 5.
     */
    private static String stringSite4(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(5, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 6.
     */
    private static String stringSite5(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(6, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 7.
     */
    private static String stringSite6(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(7, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 8.
     */
    private static String stringSite7(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(8, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 9.
     */
    private static String stringSite8(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(9, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 10.
     */
    private static String stringSite9(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(10, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 11.
     */
    private static String stringSite10(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(11, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 12.
     */
    private static String stringSite11(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(12, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Finds the static method with constantType's signature, which bootstrap places at the front
     * of each site's first target; cached in cell 13.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                Object object = MethodHandles.lookup().findStatic(FontRegistry.class, "", constantType());
                linkage = CallSiteLinkage.keep(13, object, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(13, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches bootstrapConstant: lookup, call site, name and the collected arguments in, Object
     * out.
     */
    private static MethodType constantType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Works like stringSite0, with its linkage kept in cell 14; used for getByName's message.
     */
    private static String stringSite12(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType());
                linkage = CallSiteLinkage.keep(14, object, null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) CallSite.class.cast(linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Protected, so instances come from subclasses or this package; the superclass starts with a
     * new empty list.
     */
    protected FontRegistry() {
        super(new ArrayList<>());
    }

    /**
     * Holds either one resolved value or one LinkageError; cells is shared by every call-site and
     * handle lookup above, at indexes 0 to 14.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a linkage with compareAndSet and returns what the cell holds afterwards, which
         * is the earlier entry if another thread stored first.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error on each call, so a failed link fails the same way every time.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes a bootstrap handle and checks that the result is a CallSite whose target type
         * equals the MethodType in arguments[2]; Errors propagate as they are, and any other
         * failure, these two checks included, is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                CallSite callSite = (CallSite) result;
                if (!(callSite.getTarget().type().equals(arguments[2]))) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2
                        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Class<?> wanted = (Class<?>) arguments[2];
                    return MethodHandles.identity(wanted).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Turns a reflection failure into a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
         * their Error counterparts and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                result = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(cause.getMessage());
            }
            // The new error records the underlying cause if there is one, else the reflection
            // exception itself.
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
            return result;
        }

        /**
         * Rethrows any throwable unchanged, in the same way as the outer class's rethrow.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }

    /**
     * Maps thread ids to per-thread cipher objects for decryptString. It is declared after the
     * static block, so it is still null while that block runs, and decryptString must not be
     * reached during class initialization.
     */
    private static final Map cache = new HashMap(13);
}
