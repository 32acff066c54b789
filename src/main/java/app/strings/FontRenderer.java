/*
 * Draws and measures formatted text with OpenGL. Characters found in a lookup table come from one
 * bitmap font image, and all others come from paged glyph textures. Widths are measured from the
 * font image or unpacked from a byte table. The public draw methods reset the styles, split the
 * packed color into float channels, and pass the text to renderSegment, which walks it, applies
 * any code that follows a marker, and advances posX. getStringWidth, trimStringToWidth and
 * findWrapIndex use the same widths to measure, trim and wrap without drawing. onReload refills
 * the widths and clears the static glyph-page cache, and lookup strings are decrypted once through
 * cached call sites.
 */
package app.strings;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.lwjgl.opengl.GL11;

/**
 * fontHeight and lineHeight, which the constructor assigns, are inherited from FontRenderer3;
 * onReload is the ReloadListener hook that rereads every resource this renderer depends on.
 */
public class FontRenderer extends FontRenderer3 implements ReloadListener
{
    /**
     * Holds the result of one lazy linkage step, either a value (a CallSite or MethodHandle) or
     * the LinkageError raised while producing it, so a failed link is reported the same way on
     * every later call instead of being retried.
     */
    private static final class LinkageCell {
        /**
         * One slot per linkage: slots 0, 2, 3, 4, 5, 7, 8 and 9 hold the call sites of
         * linkedString0 through linkedString7, slot 1 holds the siteBootstrap handle and slot 6
         * holds the colorBootstrap handle.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(10);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty slot, so when two threads link the same slot at
         * once the first stored cell wins and both callers read back that same cell; the loser's
         * freshly built value is discarded.
         */
        static LinkageCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        /**
         * Replays the stored error, so a linkage that failed once throws the identical
         * LinkageError on every use.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a call-site bootstrap with arguments in the order lookup, name, MethodType, then
         * checks that the result is a CallSite whose target type equals that MethodType
         * (arguments[2]); the later invokeExact calls in linkedString0 to linkedString7 depend on
         * this exact match.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. If the exception's cause is already a LinkageError, that
         * cause is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself, so the stack trace of the lookup failure is kept.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Throws any Throwable, checked or not, without declaring it; the RuntimeException return
         * type only lets callers write "throw LinkageCell.pass(t)" so the compiler sees the branch
         * end. It never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Base key for all string lookups: each method XORs it with its own constant to form the long
     * key it hands to a linkedString call, and the static initializer derives the key for the bulk
     * decryption from it the same way.
     */
    private static final long cipherKey = Bootstrap3.create(0x88feca8a919ddf1cL ^ 0x45a484cd476bbe32L,
            0xe8dcf5882674ae88L ^ 0x991a662c1217a881L, MethodHandles.lookup().lookupClass())
            .derive(0xe48eaf451de465fcL ^ 0xe48ed1f21f6155efL);

    /**
     * Maps a thread id to a three-element array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, letting decryptString reuse one Cipher per thread; a Cipher keeps state
     * between init and doFinal, so one instance cannot serve two threads at once.
     */
    private static final Map<Long, Object[]> threadCipherCache;

    /**
     * Ciphertext strings produced by the static initializer, in the order their chunks were read;
     * decryptString picks one by its computed cacheIndex.
     */
    private static final String[] encodedStrings;

    /**
     * Plaintext for each entry of encodedStrings, filled on first request by decryptString; a null
     * slot means that string has not been decrypted yet.
     */
    private static final String[] stringCache;

    /**
     * When true, every step guarded by "if (assertionsDisabled) throw null" throws a
     * NullPointerException; nothing in this class assigns it, so its value comes from outside.
     */
    public static boolean assertionsDisabled;

    // decrypts the string constants, stored as two blocks of length-prefixed chunks
    static {
        // Any failure in this block goes through rethrow unchanged, so class initialization fails
        // with the original throwable (wrapped by the JVM in ExceptionInInitializerError when it
        // is not an Error).
        try {
            threadCipherCache = new HashMap<>((int) ((long) -2005412699 ^ -2005412696));
            // The eight-byte DES key is built from this long the same way decryptString builds its
            // keys: the first byte from an unsigned right shift, each later byte by shifting left
            // to drop the bytes already used and then shifting right to isolate the next one.
            long key = cipherKey ^ (0x64e809ac57b9992bL ^ 0x64e86696b6ea3842L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1618325696 ^ 1618325698);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 331737306 ^ 331737298)];
            keyBytes[(int) ((long) 1271125714 ^ 1271125714)] = (byte) (key >>> (int) ((long) 1049916817 ^ 1049916841));
            for (int idx = (int) ((long) -1601318846 ^ -1601318845); idx < (int) ((long) 1094082841 ^ 1094082833); ++idx) {
                keyBytes[idx] = (byte) (key << idx * (int) ((long) -2032978587 ^ -2032978579) >>> (int) ((long) -1989209029 ^ -1989209085));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Initializes the cipher with the mode constant, the generated DES secret and a fixed
            // IV; it must run before the loop below, whose doFinal calls all reuse this one
            // cipher.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -1376391808 ^ -1376391800)]));
            // Holds the decrypted strings in the order their chunks appear in the two data
            // strings; count is the next free slot.
            String[] decoded = new String[(int) ((long) 2059434965 ^ 2059434962)];
            int count = (int) ((long) 1810653816 ^ 1810653816);
            String data = "";
            int length = "".length();
            int chunkLength = (int) ((long) 680869484 ^ 680869452);
            // Starting offset one below zero makes the ++offset at the top of the loop land on
            // position zero, so the first chunk has no length character before it and uses the
            // initial chunkLength; each later chunk is preceded by a character holding its length,
            // which the ++offset steps over.
            int offset = (int) ((long) 1967302263 ^ -1967302264);

            decode:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                // block is nonzero (its operands differ in sign) while chunks of the first data
                // string are read and set to zero once the second string is in use; it decides
                // whether running out of data switches strings or ends the loop.
                int block = (int) ((long) -1969219242 ^ 1969219241);
                if (assertionsDisabled) {
                    throw null;
                }
                while (true) {
                    // Each chunk is taken as raw ISO-8859-1 bytes so every char maps to one byte,
                    // decrypted with doFinal, turned back into text by decodeBytes and interned.
                    String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    decoded[count++] = value;
                    // When more data remains, the character at the new offset gives the next
                    // chunk's length; in the first block control returns to the outer loop, in the
                    // second the inner loop reads the next chunk directly.
                    if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (block != 0) {
                            continue decode;
                        }
                    } else if (block == 0) {
                        break decode;
                    } else {
                        // The first data string is used up, so the same reset as at the start is
                        // applied to the second string, and the next pass reads its chunks with
                        // block set to zero.
                        data = "";
                        length = "".length();
                        chunkLength = (int) ((long) -242320727 ^ -242320663);
                        offset = (int) ((long) -898279931 ^ 898279930);
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    block = (int) ((long) -1298663609 ^ -1298663609);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }

            encodedStrings = decoded;
            stringCache = new String[(int) ((long) -1291845424 ^ -1291845417)];
            if (assertionsDisabled) {
                throw null;
            }
            // glyphPages is static final, so it must be assigned here in the static initializer;
            // onReload later clears its entries but never replaces the array.
            glyphPages = new ResourceIdentifier[(int) ((long) 472071523 ^ 472071267)];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns its argument unchanged; onReload throws the result, so an exception raised while
     * clearing glyphPages propagates as is.
     */
    private static RuntimeException unwrapException(RuntimeException t) {
        return t;
    }

    /**
     * Same unchecked rethrow as LinkageCell.pass: the cast to T is erased, so any Throwable leaves
     * the method undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links its call site in slot 0 on first use through LinkageCell.site with the siteBootstrap
     * handle, caching a LinkageError instead if linking fails. It then calls the site's target
     * with exactly (int, long), which invokeExact requires to match the type site checked.
     * readCharWidths calls it with a string id and a key derived from cipherKey.
     */
    private static String linkedString0(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // Exceptions thrown by the target, checked or not, leave through LinkageCell.pass
            // without being wrapped.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Looks up a static method of this class with the siteBootstrapType signature once and caches
     * the handle in slot 1; reflective failures are first mapped to LinkageErrors, so every later
     * call throws the same error.
     */
    private static MethodHandle siteBootstrap() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(FontRenderer.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(exception));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * The shape (Lookup, String, MethodType) returning CallSite is the standard signature of an
     * invokedynamic bootstrap method, matching the argument order LinkageCell.site passes.
     */
    private static MethodType siteBootstrapType() {
        Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target collects the call's
     * arguments into an Object[] and hands them, together with the lookup, this call site and the
     * name, to the colorBootstrap handle. explicitCastArguments adapts the collected handle's
     * generic Object return back to the requested type.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup callerClass, String dynMethodName, MethodType dynMethodType) {
        MutableCallSite cs = new MutableCallSite(dynMethodType);
        try {
            // asCollector packs as many trailing arguments as the requested type has parameters
            // into one Object[], which is the final parameter of colorBootstrapType.
            MethodHandle mhInit = colorBootstrap().asCollector(Object[].class, dynMethodType.parameterCount());
            Object[] args = new Object[(int) ((long) -366522857 ^ -366522860)];
            args[(int) ((long) 150707878 ^ 150707878)] = callerClass;
            args[(int) ((long) 433828445 ^ 433828444)] = cs;
            args[(int) ((long) -409588241 ^ -409588243)] = dynMethodName;
            // insertArguments binds the lookup, the call site and the name ahead of the collected
            // array, leaving a handle that takes only the caller's own arguments.
            cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mhInit, (int) ((long) 977187798 ^ 977187798), args), dynMethodType));
        } catch (Exception e) {
            // Any failure while building the target is rethrown with the name and type in the
            // message so the failing link can be identified.
            throw new RuntimeException(new StringBuilder().append("").append("").append(dynMethodName).append("").append(dynMethodType.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return cs;
    }

    /**
     * Type of every linkedString call: an int string id and a long key, returning a String.
     */
    private static MethodType linkedStringType() {
        Class<?>[] array = {int.class, long.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Same lazy linking as linkedString0 but in slot 2; getGlyphWidth uses it to fetch the table
     * of characters drawn from the main font image.
     */
    private static String linkedString1(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 3; getGlyphPageLocation uses it to fetch the format pattern for glyph-page resource
     * names.
     */
    private static String linkedString2(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 4; readColorData uses it to fetch the name of the resource read into charWidthData.
     */
    private static String linkedString3(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 5; getColorCode uses it to fetch the table that maps a code character to a colorCodes
     * index.
     */
    private static String linkedString4(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Looks up a static method with the colorBootstrapType signature once and caches the handle in
     * slot 6, mapping reflective failures to LinkageErrors like siteBootstrap does.
     */
    private static MethodHandle colorBootstrap() {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, MethodHandles.lookup().findStatic(FontRenderer.class, "", colorBootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                cell = LinkageCell.keep(6, null, LinkageCell.failure(exception));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches the handle built in bootstrapSite: lookup, call site and name bound first, then the
     * caller's arguments collected into an Object[].
     */
    private static MethodType colorBootstrapType() {
        Class<?>[] array = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Runs on the first call through a linked site: it decrypts the string for the Integer id and
     * Long key in casedValues, then retargets the call site to a constant handle that ignores its
     * (int, long) arguments. Each site therefore decrypts once and later calls return the cached
     * String without calling decryptString.
     */
    private static Object bootstrapColor(MethodHandles.Lookup callerClass, MutableCallSite whatever, String lookupSiteDescr, Object[] casedValues) {
        String lookupConst = decryptString(((Integer) casedValues[(int) ((long) -1590806167 ^ -1590806167)]).intValue(), ((Long) casedValues[(int) ((long) 392977704 ^ 392977705)]).longValue());
        MethodHandle mhDeliverConst = MethodHandles.constant(String.class, lookupConst);
        Class<?>[] array = new Class[(int) ((long) 256011083 ^ 256011081)];
        array[(int) ((long) -1889462641 ^ -1889462641)] = int.class;
        array[(int) ((long) -482981646 ^ -482981645)] = long.class;
        // dropArguments makes the constant handle accept and discard the int and long, so the new
        // target still has the (int, long) type callers invoke exactly.
        whatever.setTarget(MethodHandles.dropArguments(mhDeliverConst, (int) ((long) 1869643272 ^ 1869643272), array));
        return lookupConst;
    }

    /**
     * Slot 7; getStyledCharWidth uses it to fetch the table of characters drawn from the main font
     * image.
     */
    private static String linkedString5(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 8; renderSegment uses it to look up the character following a formatting marker.
     */
    private static String linkedString6(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 9; renderSegment uses it to map each ordinary character to its glyph index in the main
     * font image.
     */
    private static String linkedString7(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", linkedStringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * One packed byte per char read from a resource by readColorData, indexed directly by char
     * value; its upper bits hold a glyph's start column and its lower bits the end column, and
     * zero means the char has no glyph.
     */
    private byte[] charWidthData;

    /**
     * Advance width of each glyph in the main font image, measured by readCharWidths from the
     * image and then possibly overridden by properties.
     */
    private float[] charWidths;

    /**
     * Offset used for bold, shadow and shift adjustments of non-bidi text; readCharWidths sets it
     * from the image scale or a property.
     */
    public float unicodeScale;

    /**
     * Starts true; drawString returns zero without drawing while it is false.
     */
    public boolean unicodeFlag;

    /**
     * When set, glyph-table lookups are skipped, so every char is measured and drawn from
     * charWidthData and the glyph pages, and fixed widths and offsets replace unicodeScale.
     */
    private boolean bidiFlag;

    /**
     * Static cache of resolved glyph-page locations indexed by page number, shared by all
     * instances and cleared by onReload.
     */
    private static final ResourceIdentifier[] glyphPages;

    /**
     * Pen position; renderString sets it, each drawn char advances posX by its width, and its
     * final value is the end x that renderString returns.
     */
    private float posX;

    private float posY;

    /**
     * The current color channels as fractions of 1, taken from the caller's color by renderString;
     * a reset code restores them with setGlColor after a color code changed the GL color.
     */
    private float green;

    private float blue;

    private float alpha;

    private float red;

    /**
     * Color of the last color code applied, or the color drawSplitString was given;
     * renderWrappedLines draws every line with it.
     */
    private int textColor;

    /**
     * Style flags toggled by formatting codes in renderSegment and cleared by resetStyles and by
     * any color code.
     */
    private boolean randomStyle;

    private boolean boldStyle;

    private boolean italicStyle;

    private boolean underlineStyle;

    private boolean strikethroughStyle;

    public Random fontRandom;

    /**
     * Palette indexed by color-code position; the constructor fills it and renderSegment adds 16
     * to reach the shadow variant of an entry.
     */
    private int[] colorCodes;

    /**
     * When set, text goes through shapeBidi before drawing and renderStringAtPos right-aligns each
     * line within its wrap width.
     */
    private boolean arabicShaping;

    public Context2 gameSettings;

    public ResourceIdentifier fontLocation;

    private ResourceIdentifier currentFontLocation;

    private final HandlerRegistry textureManager;

    /**
     * Fills the color palette and charWidthData; charWidths itself is filled by readCharWidths,
     * which onReload calls.
     */
    public FontRenderer(Context2 gameSettings, ResourceIdentifier fontLocation, HandlerRegistry textureManager, boolean bidiFlag) {
        this.charWidths = new float[(int) ((long) -78698628 ^ -78698884)];
        this.fontHeight = (int) ((long) 33158777 ^ 33158768);
        this.lineHeight = this.fontHeight;
        this.fontRandom = new Random();
        this.charWidthData = new byte[(int) ((long) 1065240925 ^ 1065306461)];
        this.colorCodes = new int[(int) ((long) -1006848585 ^ -1006848617)];
        this.unicodeFlag = (int) ((long) 1187602151 ^ 1187602150) != 0;
        this.unicodeScale = 1.0F;
        this.gameSettings = gameSettings;
        this.fontLocation = fontLocation;
        this.currentFontLocation = fontLocation;
        this.textureManager = textureManager;
        this.bidiFlag = bidiFlag;
        // Overrides the location assigned just above with ConfigLoader's resolved version, which
        // is what gets bound and read.
        this.currentFontLocation = ConfigLoader.resolveResource(this.fontLocation);
        this.bindTexture(this.currentFontLocation);
        // Builds one packed RGB value per palette entry from the bits of its index: one bit adds a
        // shared brightness term to all channels and three other bits each switch on one channel.
        for (int i = (int) ((long) 2009190434 ^ 2009190434); i < (int) ((long) 838457909 ^ 838457877); ++i) {
            int bright = (i >> (int) ((long) -748280011 ^ -748280010) & (int) ((long) -635034304 ^ -635034303)) * (int) ((long) 1971734233 ^ 1971734156);
            int red = (i >> (int) ((long) -302110158 ^ -302110160) & (int) ((long) -1538391999 ^ -1538392000)) * (int) ((long) 1251462985 ^ 1251463139) + bright;
            int green = (i >> (int) ((long) 709469003 ^ 709469002) & (int) ((long) -1927824322 ^ -1927824321)) * (int) ((long) 1888381710 ^ 1888381860) + bright;
            int blue = (i >> (int) ((long) -1402880607 ^ -1402880607) & (int) ((long) 1626363721 ^ 1626363720)) * (int) ((long) 1005957737 ^ 1005957827) + bright;

            // One entry has its red channel raised by 85 after the bit-derived values are
            // computed, giving it a distinct tint.
            if (i == (int) ((long) 439683576 ^ 439683582)) {
                red += 85;
                if (assertionsDisabled) {
                    throw null;
                }
            }

            // In anaglyph mode the channels are remixed: red becomes a weighted average of all
            // three and green and blue are each blended with red, so the colors stay readable
            // through colored 3D glasses.
            if (gameSettings.anaglyph) {
                int anaglyphRed = (red * (int) ((long) 646614136 ^ 646614118) + green * (int) ((long) 27469092 ^ 27469087) + blue * (int) ((long) -99270850 ^ -99270859)) / (int) ((long) -299566307 ^ -299566215);
                int anaglyphGreen = (red * (int) ((long) -1161000640 ^ -1161000610) + green * (int) ((long) -620971097 ^ -620971039)) / (int) ((long) -1550323884 ^ -1550323920);
                int anaglyphBlue = (red * (int) ((long) -1733438255 ^ -1733438257) + blue * (int) ((long) 1908741025 ^ 1908741095)) / (int) ((long) 1677286416 ^ 1677286516);
                red = anaglyphRed;
                green = anaglyphGreen;
                blue = anaglyphBlue;
            }

            // Entries from this index on are the darker variants renderSegment picks for shadows;
            // integer division scales each channel down.
            if (i >= (int) ((long) 1370729445 ^ 1370729461)) {
                red /= (int) ((long) 1360099254 ^ 1360099250);
                green /= (int) ((long) -446458241 ^ -446458245);
                blue /= (int) ((long) -1143673443 ^ -1143673447);
            }

            // Masks each channel to a byte and packs them as red, green, blue into the low bits of
            // one int; the masking keeps an anaglyph or brightness overflow from spilling into a
            // neighboring channel.
            this.colorCodes[i] = (red & (int) ((long) -974977701 ^ -974977628)) << (int) ((long) 444434551 ^ 444434535) | (green & (int) ((long) -1833717092 ^ -1833717149)) << (int) ((long) -1435985067 ^ -1435985059) | blue & (int) ((long) 519930259 ^ 519930220);
            if (assertionsDisabled) {
                throw null;
            }
        }

        this.readColorData();
    }

    /**
     * Rereads everything derived from resources: the font location is resolved again, every cached
     * glyph page is dropped so getGlyphPageLocation resolves them anew, and then the widths and
     * charWidthData are refilled.
     */
    @Override
    public void onReload(ContentProvider manager) {
        long key = cipherKey ^ (0x101c009a6a182a0bL ^ 0x101c2dc09bc911daL);
        this.currentFontLocation = ConfigLoader.resolveResource(this.fontLocation);
        int i = (int) ((long) -1277626256 ^ -1277626256);
        try {
            // Clearing instead of replacing the static array means other instances also lose their
            // cached pages and resolve them again on next use.
            while (i < glyphPages.length) {
                glyphPages[i] = null;
                ++i;
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } catch (RuntimeException e) {
            throw unwrapException(e);
        }

        this.readCharWidths();
        this.readColorData();
    }

    /**
     * Opens a resource through the game client's resource manager; being protected, it can be
     * overridden to read from elsewhere.
     */
    protected InputStream openResource(ResourceIdentifier location) throws IOException {
        return GameClient.getInstance().getResourceManager().openEntryFor(location).openStream();
    }

    /**
     * Measures each glyph of the main font image by finding its rightmost visible pixel column,
     * converts that to a width at the image's scale, and then lets properties override the
     * results.
     */
    private void readCharWidths() {
        long key = cipherKey ^ (0x14201ae1a6f27474L ^ 0x14201b004f705a68L);
        BufferedImage image;

        try {
            // An unreadable font image is fatal: the IOException is rethrown unchecked.
            image = ImageLoader.readImage(this.openResource(this.currentFontLocation));
        } catch (IOException ioexception) {
            throw new RuntimeException(ioexception);
        }

        if (assertionsDisabled) {
            throw null;
        }

        Properties properties = ConfigLoader.loadEntityConfig2(this.currentFontLocation);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The image is a fixed grid of glyph cells; each cell's size is the image size divided by
        // the grid dimension.
        int cellWidth = imageWidth / (int) ((long) 33155674 ^ 33155658);
        int cellHeight = imageHeight / (int) ((long) -1100121483 ^ -1100121499);
        // scale compares the image to a 128-pixel-wide image: a 256-pixel image gives scale 2, and
        // unicodeScale becomes 1 divided by scale passed through Config.clamp with bounds 1 and 2,
        // here 0.5.
        float scale = (float) imageWidth / 128.0F;
        this.unicodeScale = 1.0F / Config.clamp(scale, 1.0F, 2.0F);
        // The property defaults to -1, so a missing entry leaves the computed unicodeScale, while
        // any value of zero or above replaces it.
        float configuredScale = ConfigLoader.getFloatProperty(properties, linkedString0((int) ((long) 1404185074 ^ 1404190404), 0x75567a05567cb744L ^ 0x326cee3efa32b066L ^ key), -1.0F);

        if (configuredScale >= 0.0F) {
            this.unicodeScale = configuredScale;
            if (assertionsDisabled) {
                throw null;
            }
        }

        int[] pixels = new int[imageWidth * imageHeight];
        // getRGB copies the whole image into pixels row by row as default ARGB ints, with scansize
        // imageWidth, so pixel (x, y) is pixels[y * imageWidth + x].
        image.getRGB((int) ((long) -1846382266 ^ -1846382266), (int) ((long) 1068917115 ^ 1068917115), imageWidth, imageHeight, pixels, (int) ((long) 1428704156 ^ 1428704156), imageWidth);

        // Glyph index maps to a grid cell: column is index modulo the grid width and row is index
        // divided by it.
        for (int glyph = (int) ((long) -2071094962 ^ -2071094962); glyph < (int) ((long) -1340832818 ^ -1340833074); ++glyph) {
            int column = glyph % (int) ((long) 246811369 ^ 246811385);
            int row = glyph / (int) ((long) -1475703591 ^ -1475703607);
            int lastColumn;

            // rightmost column of the glyph cell that holds a visible pixel, -1 if none
            for (lastColumn = cellWidth - (int) ((long) -1643611954 ^ -1643611953); lastColumn >= 0; --lastColumn) {
                int x = column * cellWidth + lastColumn;
                boolean blank = true;

                // The scan of a column stops at the first pixel that passes the test, so a
                // non-blank column ends the search early.
                for (int y = (int) ((long) -1932777393 ^ -1932777393); y < cellHeight && blank; ++y) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    int rowStart = (row * cellHeight + y) * imageWidth;

                    // A pixel counts as visible when the channel taken by this shift and mask is
                    // above the threshold; faint pixels at or below it are treated as blank.
                    if ((pixels[x + rowStart] >> (int) ((long) -1152523992 ^ -1152523984) & (int) ((long) -1278210689 ^ -1278210688)) > (int) ((long) -2024855602 ^ -2024855586)) {
                        blank = false;
                    }
                }

                if (!blank) {
                    break;
                }

                if (assertionsDisabled) {
                    throw null;
                }
            }

            // One glyph gets a fixed width instead of its measured one: 2 * scale for images with
            // narrow cells and 1.5 * scale otherwise; at scale 2 with narrow cells lastColumn
            // becomes 4.
            if (glyph == (int) ((long) -299793065 ^ -299793033)) {
                if (cellWidth <= (int) ((long) 1022193865 ^ 1022193857)) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    lastColumn = (int) (2.0F * scale);

                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    lastColumn = (int) (1.5F * scale);
                }
            }

            // Width is the column count up to the last visible column divided by scale, so a
            // 256-pixel image halves the pixel measurement, plus 1 for spacing; a glyph with no
            // visible column keeps lastColumn at -1 and gets a small width.
            this.charWidths[glyph] = (float) (lastColumn + (int) ((long) 1043146819 ^ 1043146818)) / scale + 1.0F;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Runs last so values from the properties replace the measured widths.
        ConfigLoader.readFloatsInto(properties, this.charWidths);
    }

    /**
     * Binds the texture of the given glyph page; renderDefaultChar calls it before drawing each
     * char.
     */
    private void bindGlyphPage(int unicode) {
        this.bindTexture(this.getGlyphPageLocation(unicode));
    }

    /**
     * Resolves the location of a glyph page on first request and caches it in glyphPages; the
     * resource name is a pattern fetched through linkedString2 and formatted with the page number.
     */
    private ResourceIdentifier getGlyphPageLocation(int unicode) {
        long key = cipherKey ^ (0x5825a720bc000a09L ^ 0x5825f6746fff2920L);
        if (glyphPages[unicode] == null) {
            String s = String.format(linkedString2((int) ((long) -1879510360 ^ -1879528377), 0xb7f2cff1692d5e4dL ^ 0xf82e239879c39d84L ^ key), unicode);
            glyphPages[unicode] = new ResourceIdentifier(s);
            glyphPages[unicode] = ConfigLoader.resolveResource(glyphPages[unicode]);
            if (assertionsDisabled) {
                throw null;
            }
        }

        return glyphPages[unicode];
    }

    /**
     * Reads the resource named through linkedString3 into charWidthData with one read call; an
     * IOException is rethrown unchecked and the stream is closed in every case by the finally
     * block.
     */
    private void readColorData() {
        long key = cipherKey ^ (0x59a7974cc7d27097L ^ 0x59a78b5f2bd7e4a7L);
        InputStream inputstream = null;

        try {
            inputstream = this.openResource(new ResourceIdentifier(linkedString3((int) ((long) 608545816 ^ 608547858), 0xa70ff1200eedd32fL ^ 0xb6e28b1d5d1e611bL ^ key)));
            inputstream.read(this.charWidthData);
        } catch (IOException ioexception) {
            throw new RuntimeException(ioexception);
        } finally {
            IOUtils.closeQuietly(inputstream);
        }

        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * True for chars in either of two inclusive ranges or equal to either of two single values;
     * getFormatFromString appends such codes to the format string it builds.
     */
    private static boolean isWordBreakChar(char character) {
        return character >= (int) ((long) -831084680 ^ -831084781) && character <= (int) ((long) -201615431 ^ -201615402) ? (int) ((long) 939314382 ^ 939314383) != 0 : (character >= (int) ((long) 61139814 ^ 61139757) && character <= (int) ((long) 1680726941 ^ 1680726994) ? (int) ((long) 939314382 ^ 939314383) != 0 : (character == (int) ((long) -369216266 ^ -369216380) ? (int) ((long) 939314382 ^ 939314383) != 0 : (character == (int) ((long) -1751303761 ^ -1751303683) ? (int) ((long) 939314382 ^ 939314383) != 0 : (int) ((long) 2017659864 ^ 2017659864) != 0)));
    }

    /**
     * True for chars in either of two inclusive ranges, false below the lower bound or above the
     * upper bound, and true for anything in between; such codes replace the accumulated format in
     * getFormatFromString and turn bold off in findWrapIndex.
     */
    private static boolean isFormatCharacter(char character) {
        return character >= (int) ((long) -1254994328 ^ -1254994344) && character <= (int) ((long) 892662964 ^ 892662925) ? (int) ((long) -1904893907 ^ -1904893908) != 0 : (character >= (int) ((long) -1404738767 ^ -1404738736) && character <= (int) ((long) 1572831344 ^ 1572831254) ? (int) ((long) -1904893907 ^ -1904893908) != 0 : (character < (int) ((long) -2012278505 ^ -2012278442) ? (int) ((long) -771523415 ^ -771523415) != 0 : (character > (int) ((long) 1702351451 ^ 1702351389) ? (int) ((long) -771523415 ^ -771523415) != 0 : (int) ((long) -1904893907 ^ -1904893908) != 0)));
    }

    /**
     * Collects the formatting codes that should still apply at the end of text, used by
     * wrapFormattedText to carry styles onto the next line. Each code char found by
     * isFormatCharacter replaces everything gathered so far, and each found by isWordBreakChar is
     * appended. The codes are stored without their markers.
     */
    public static String getFormatFromString(String text) {
        String format = "";
        // Starts at -1 so the first search begins at position zero; indexOf returns -1 when no
        // further marker exists, which ends the loop.
        int index = (int) ((long) -1164547318 ^ 1164547317);
        int length = text.length();

        while ((index = text.indexOf((int) ((long) 497407183 ^ 497407080), index + (int) ((long) -392572440 ^ -392572439))) != (int) ((long) -394911546 ^ 394911545)) {
            // A marker in the last position has no code after it and is ignored.
            if (index < length - (int) ((long) -1033936873 ^ -1033936874)) {
                if (assertionsDisabled) {
                    throw null;
                }

                char code = text.charAt(index + (int) ((long) -104026190 ^ -104026189));

                if (isFormatCharacter(code)) {
                    format = "" + code;
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else if (isWordBreakChar(code)) {
                    format = format + "" + code;
                }

                if (assertionsDisabled) {
                    throw null;
                }
            }
        }

        return format;
    }

    private int renderStringAtPos(String text, float x, float y, int wrapWidth, int color, boolean dropShadow) {
        long key = cipherKey ^ (0x9bb7bb83088f4dcaL ^ 0x9bb7bfa2cc26679fL);
        if (this.arabicShaping) {
            x = x + wrapWidth - this.getStringWidth(this.shapeBidi(text));
        }

        return this.renderString(text, x, y, color, dropShadow);
    }

    /**
     * Shapes Arabic letters with ICU's ArabicShaping, then builds an ICU Bidi paragraph from the
     * result and returns it in visual order; if shaping fails the original text is returned and
     * drawn unshaped.
     */
    private String shapeBidi(String text) {
        try {
            Bidi bidi = new Bidi((new ArabicShaping((int) ((long) 1077863508 ^ 1077863516))).shape(text), (int) ((long) 1506256253 ^ 1506256130));
            bidi.setReorderingMode((int) ((long) 189186771 ^ 189186771));
            return bidi.writeReordered((int) ((long) 1080803655 ^ 1080803653));
        } catch (ArabicShapingException e) {
            return text;
        }
    }

    /**
     * Turns decrypted bytes back into chars with a variable-length scheme: one byte for a small
     * value, two for a medium one and three for a large one, with each byte contributing masked
     * bits shifted into place. chars is sized to the byte count, which no decoded string can
     * exceed.
     */
    private static String decodeBytes(byte[] bytes) {
        int bufferIndex = (int) ((long) 76203611 ^ 76203611);
        char[] chars = new char[bytes.length];
        for (int i = (int) ((long) -1164195324 ^ -1164195324); i < bytes.length; ++i) {
            int chr = (int) ((long) -1989707608 ^ -1989707689) & bytes[i];
            // Values below the first bound are single-byte chars used as they are.
            if (chr < (int) ((long) 985222458 ^ 985222650)) {
                chars[bufferIndex++] = (char) chr;
            } else if (chr < (int) ((long) 1995198395 ^ 1995198299)) {
                char javaChar = (char) ((char) (chr & (int) ((long) -605898832 ^ -605898833)) << (int) ((long) 426612781 ^ 426612779));
                ++i;
                chars[bufferIndex++] = (char) (javaChar | (char) (bytes[i] & (int) ((long) 865260792 ^ 865260743)));
            } else if (i < bytes.length - (int) ((long) -1252111641 ^ -1252111643)) {
                char javaChar = (char) ((char) (chr & (int) ((long) -668365141 ^ -668365148)) << (int) ((long) -1185042135 ^ -1185042139));
                ++i;
                javaChar = (char) (javaChar | (char) (bytes[i] & (int) ((long) 43862136 ^ 43862087)) << (int) ((long) -1811030423 ^ -1811030417));
                ++i;
                chars[bufferIndex++] = (char) (javaChar | (char) (bytes[i] & (int) ((long) -396746723 ^ -396746718)));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first bufferIndex slots hold decoded chars, since multi-byte sequences make the
        // result shorter than the input.
        return new String(chars, (int) ((long) -225605380 ^ -225605380), bufferIndex);
    }

    /**
     * Returns the plaintext for a string id and key, decrypting and caching it on first request.
     * The key's low bits and a constant are XORed with the id to pick the slot, so the same id
     * needs the matching key to reach the right entry.
     */
    private static String decryptString(int stringId, long key) {
        try {
            int cacheIndex = stringId ^ (int) (key & (0xb261a06a41df3297L ^ 0xb261a06a41df4d68L)) ^ (int) ((long) 1794661123 ^ 1794667150);
            if (stringCache[cacheIndex] == null) {
                Object[] context;
                try {
                    // Each thread keeps its own Cipher, factory and IV in threadCipherCache,
                    // created the first time that thread asks for a string.
                    Long threadId = Thread.currentThread().getId();
                    context = threadCipherCache.get(threadId);
                    if (context == null) {
                        context = new Object[(int) ((long) 2053860171 ^ 2053860168)];
                        context[(int) ((long) 369253567 ^ 369253567)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        context[(int) ((long) -1225404339 ^ -1225404340)] = SecretKeyFactory.getInstance("DES");
                        context[(int) ((long) 370805868 ^ 370805870)] = new IvParameterSpec(new byte[(int) ((long) -1364647069 ^ -1364647061)]);
                        threadCipherCache.put(threadId, context);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // Same byte extraction as in the static initializer, so the DES key is a function
                // of the long key passed in.
                byte[] keyBytes = new byte[(int) ((long) 630163622 ^ 630163630)];
                keyBytes[(int) ((long) -1854843185 ^ -1854843185)] = (byte) (key >>> (int) ((long) 1721358081 ^ 1721358137));
                for (int idx = (int) ((long) 102287388 ^ 102287389); idx < (int) ((long) 912774350 ^ 912774342); ++idx) {
                    keyBytes[idx] = (byte) (key << (idx * (int) ((long) -1289997162 ^ -1289997154)) >>> (int) ((long) 337207883 ^ 337207923));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec desKey = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) context[(int) ((long) -393717377 ^ -393717378)]).generateSecret(desKey);
                ((Cipher) context[(int) ((long) -1208273248 ^ -1208273248)]).init((int) ((long) 1878344365 ^ 1878344367), secretKey, (IvParameterSpec) context[(int) ((long) 1038408067 ^ 1038408065)]);
                // The ciphertext is read back as ISO-8859-1 so each char becomes the byte it was
                // built from, then decrypted and decoded with decodeBytes before being cached.
                byte[] decoded = encodedStrings[cacheIndex].getBytes("ISO-8859-1");
                stringCache[cacheIndex] = decodeBytes(((Cipher) context[(int) ((long) -1425602441 ^ -1425602441)]).doFinal(decoded));
            }
            return stringCache[cacheIndex];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Width used for measuring and wrapping. One marker char returns -1, which the callers treat
     * as the start of a formatting code, and one other char reuses a fixed charWidths entry. Chars
     * in the main-font table use their measured width unless bidiFlag is set, and all other chars
     * get a width unpacked from charWidthData.
     */
    private float getGlyphWidth(char character) {
        long key = cipherKey ^ (0xc0465f9c0b27174cL ^ 0xc046399b7003b975L);
        if (character == (int) ((long) 186472750 ^ 186472841)) return -1.0F;
        if (character == (int) ((long) -1286507557 ^ -1286507525)) return this.charWidths[(int) ((long) -1747894848 ^ -1747894816)];
        String chars = linkedString1((int) ((long) 1209207988 ^ 1209217982), 0x1ba33946227ac907L ^ 0x7d1df14ace7e63fL ^ key);
        int idx = chars.indexOf(character);
        // The lookup table is used only for non-zero chars and only when bidiFlag is off; with
        // bidi every char falls through to charWidthData.
        if (character > '\0' && idx != (int) ((long) -920584624 ^ 920584623) && !this.bidiFlag) {
            if (assertionsDisabled) {
                throw null;
            }
            return this.charWidths[idx];
        }
        if (this.charWidthData[character] == 0) return 0.0F;
        else {
            // Upper bits of the packed byte give the start column and lower bits the end column;
            // end is made exclusive by adding one.
            int startIndex = this.charWidthData[character] >>> (int) ((long) 1455370909 ^ 1455370905);
            int endIndex = this.charWidthData[character] & (int) ((long) -897664892 ^ -897664885);
            startIndex &= (int) ((long) -408424290 ^ -408424303);
            ++endIndex;
            // Integer arithmetic on the column span gives a whole-number width, matching the
            // half-size rendering renderDefaultChar uses but truncated.
            return (endIndex - startIndex) / (int) ((long) 823008455 ^ 823008453) + (int) ((long) -289713197 ^ -289713198);
        }
    }

    /**
     * Builds the longest run of text, read forward or backward, whose width fits in width,
     * skipping formatting codes for width purposes but keeping them in the result. Bold codes add
     * 1 per following char, as in getStringWidth.
     */
    public String trimStringToWidth(String text, int width, boolean reverse) {
        StringBuilder builder = new StringBuilder();
        float currentWidth = 0.0F;
        // Backward mode starts at the last char and steps down, inserting each char at the front
        // so the result keeps the original order.
        int start = reverse ? text.length() - (int) ((long) 475875842 ^ 475875843) : (int) ((long) 2131447680 ^ 2131447680);
        int step = reverse ? (int) ((long) 1252975906 ^ -1252975907) : (int) ((long) -1717401047 ^ -1717401048);
        boolean formatCode = (int) ((long) -1273318570 ^ -1273318570) != 0;
        boolean bold = (int) ((long) 1793251469 ^ 1793251469) != 0;

        if (reverse && assertionsDisabled) {
            throw null;
        }

        // The loop ends at either end of the string or once the accumulated width reaches the
        // limit.
        for (int i = start; i >= 0 && i < text.length() && currentWidth < width; i += step) {
            if (assertionsDisabled) {
                throw null;
            }

            char character = text.charAt(i);
            float charWidth = this.getGlyphWidth(character);

            // The char after a marker is a code: one pair of code chars turns bold on, another
            // pair turns it off, and any other code leaves bold unchanged; codes add no width.
            if (formatCode) {
                formatCode = (int) ((long) 1776737391 ^ 1776737391) != 0;

                if (character == (int) ((long) -1334991151 ^ -1334991171) || character == (int) ((long) -1717070668 ^ -1717070600)) {
                    bold = (int) ((long) 188015861 ^ 188015860) != 0;
                } else if (character == (int) ((long) -1078814860 ^ -1078814970) || character == (int) ((long) 911397148 ^ 911397198)) {
                    bold = (int) ((long) 1709625804 ^ 1709625804) != 0;
                }
            } else if (charWidth < 0.0F) {
                formatCode = (int) ((long) 201406270 ^ 201406271) != 0;
            } else {
                currentWidth += charWidth;

                if (bold) {
                    currentWidth += 1.0F;
                }
            }

            // The char that pushes the width past the limit is dropped, so the result never
            // exceeds width.
            if (currentWidth > width) {
                break;
            }

            if (reverse) {
                builder.insert((int) ((long) -1941787067 ^ -1941787067), character);
            } else {
                builder.append(character);
            }
        }

        return builder.toString();
    }

    /**
     * Forward trimming: reverse is false because the XOR operands are equal.
     */
    public String trimStringToWidth(String text, int width) {
        return this.trimStringToWidth(text, width, (int) ((long) -1247785167 ^ -1247785167) != 0);
    }

    /**
     * Draws one char from its glyph page and returns its advance. The page is a 256-pixel texture
     * of 16-pixel cells drawn at half size, and the packed charWidthData byte gives the glyph's
     * column span. For example, start column 2 and end column 11 give endX 12 and a returned
     * advance of (12 - 2) / 2 + 1 = 6.
     */
    private float renderDefaultChar(char character, boolean italic) {
        long key = cipherKey ^ (0x9c06749ed02f68ddL ^ 0x9c067602e10abe06L);
        if (this.charWidthData[character] == 0) return 0.0F;
        // Each glyph page holds a fixed block of chars, so the page number is the char divided by
        // that block size.
        this.bindGlyphPage(character / (int) ((long) -1764555115 ^ -1764554859));
        int startIndex = this.charWidthData[character] >>> (int) ((long) -385164943 ^ -385164939);
        int endIndex = this.charWidthData[character] & (int) ((long) 910375304 ^ 910375303);
        float startX = (float) (startIndex & (int) ((long) -1556335248 ^ -1556335233));
        float endX = (float) (endIndex + (int) ((long) -347512091 ^ -347512092));
        // Texture position of the glyph's cell within its page, with startX added so sampling
        // begins at the first used column.
        float renderStartX = (float) (character % (int) ((long) -1618428209 ^ -1618428193) * (int) ((long) 892382097 ^ 892382081)) + startX;
        float renderStartY = (float) ((character & (int) ((long) -1402324470 ^ -1402324235)) / (int) ((long) 1017303552 ^ 1017303568) * (int) ((long) -803699836 ^ -803699820));
        // The 0.02 trim keeps sampling from bleeding into the neighboring cell.
        float renderWidth = endX - startX - 0.02F;
        // Italic shifts the top vertices right and the bottom ones left by 1, slanting the glyph.
        float skew = italic ? 1.0F : 0.0F;
        if (italic && assertionsDisabled) {
            throw null;
        }
        // Four vertices in the order top-left, bottom-left, top-right, bottom-right; texture spans
        // 15.98 pixels vertically while the screen quad spans 7.99, which is where the half-size
        // drawing comes from.
        GL11.glBegin((int) ((long) 1813527131 ^ 1813527134));
        GL11.glTexCoord2f(renderStartX / 256.0F, renderStartY / 256.0F);
        GL11.glVertex3f(this.posX + skew, this.posY, 0.0F);
        GL11.glTexCoord2f(renderStartX / 256.0F, (renderStartY + 15.98F) / 256.0F);
        GL11.glVertex3f(this.posX - skew, this.posY + 7.99F, 0.0F);
        GL11.glTexCoord2f((renderStartX + renderWidth) / 256.0F, renderStartY / 256.0F);
        GL11.glVertex3f(this.posX + renderWidth / 2.0F + skew, this.posY, 0.0F);
        GL11.glTexCoord2f((renderStartX + renderWidth) / 256.0F, (renderStartY + 15.98F) / 256.0F);
        GL11.glVertex3f(this.posX + renderWidth / 2.0F - skew, this.posY + 7.99F, 0.0F);
        GL11.glEnd();
        return (endX - startX) / 2.0F + 1.0F;
    }

    /**
     * Protected wrappers around GlStateManager and the texture manager, so a subclass can change
     * how state is set without touching the drawing code.
     */
    protected void enableAlpha() {
        GlStateManager.enableAlpha();
    }

    protected void setGlColor(float r, float g, float b, float a) {
        GlStateManager.color(r, g, b, a);
    }

    protected void bindTexture(ResourceIdentifier location) {
        this.textureManager.bindTexture(location);
    }

    /**
     * Draws without a shadow and returns the end x; returns zero with nothing drawn while
     * unicodeFlag is false.
     */
    public int drawString(String text, float x, float y, int color) {
        if (!this.unicodeFlag) {
            if (assertionsDisabled) {
                throw null;
            }

            return (int) ((long) -2082465852 ^ -2082465852);
        }

        return this.renderStringInternal(text, x, y, color, (int) ((long) 318925527 ^ 318925527) != 0);
    }

    /**
     * Draws a shadow copy and then the text, returning the larger end x of the two.
     */
    public int drawStringWithShadow(String text, float x, float y, int color) {
        return this.renderStringInternal(text, x, y, color, (int) ((long) -1086108900 ^ -1086108899) != 0);
    }

    /**
     * Same as drawStringWithShadow.
     */
    public int drawShadowedString(String text, float x, float y, int color) {
        return this.drawStringWithShadow(text, x, y, color);
    }

    /**
     * Draws text wrapped to wrapWidth, one line per fontHeight step, with styles reset and the
     * given color as the starting color of every line; trailing newlines are removed first so they
     * add no empty lines.
     */
    public void drawSplitString(String text, float x, float y, int wrapWidth, int color) {
        this.resetStyles();
        this.textColor = color;
        this.renderWrappedLines(this.trimStringNewline(text), x, y, wrapWidth, (int) ((long) -2041643212 ^ -2041643212) != 0);
    }

    /**
     * Alpha is enabled and styles reset once before both passes. The shadow is drawn first at x +
     * 1, y + 1 with dimmed colors so the main text lands on top of it, and the larger of the two
     * end positions is returned.
     */
    public int renderStringInternal(String text, float x, float y, int color, boolean dropShadow) {
        this.enableAlpha();
        this.resetStyles();
        int endX;

        if (dropShadow) {
            endX = Math.max(this.renderString(text, x + 1.0F, y + 1.0F, color, (int) ((long) -151943625 ^ -151943626) != 0), this.renderString(text, x, y, color, (int) ((long) 1168790036 ^ 1168790036) != 0));
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            endX = this.renderString(text, x, y, color, (int) ((long) -453439436 ^ -453439436) != 0);
        }

        return endX;
    }

    /**
     * Sets the pen to (x, y), loads the color into GL and the fields renderSegment resets to,
     * draws the text, and returns the pen's final x truncated to int; null text draws nothing and
     * returns zero.
     */
    private int renderString(String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) {
            return (int) ((long) 936243565 ^ 936243565);
        } else {
            // Shaping happens here as well as in renderStringAtPos, since that method only
            // measures the shaped text and passes the original string on.
            if (this.arabicShaping) {
                text = this.shapeBidi(text);
            }

            // A color whose masked high bits are all zero has a constant ORed in before the
            // channels are split.
            if ((color & (int) ((long) -1196853929 ^ 1151956311)) == 0) {
                color |= (int) ((long) 455465162 ^ -467281718);
            }

            // For the shadow pass the bits kept by the first mask are shifted right, dimming each
            // color channel, while the bits kept by the second mask pass through unchanged.
            if (dropShadow) {
                color = (color & (int) ((long) -1249012516 ^ -1250858976)) >> (int) ((long) -839847795 ^ -839847793) | color & (int) ((long) -1734999496 ^ 1737884216);
            }

            // Each channel is the byte at its bit position divided by 255, so 0xFF becomes 1.0 and
            // 0x80 about 0.5.
            this.red = (float) (color >> (int) ((long) -1797505887 ^ -1797505871) & (int) ((long) 1049025083 ^ 1049025220)) / 255.0F;
            this.green = (float) (color >> (int) ((long) 1781570393 ^ 1781570385) & (int) ((long) -714571114 ^ -714571159)) / 255.0F;
            this.blue = (float) (color & (int) ((long) -2071390837 ^ -2071390860)) / 255.0F;
            this.alpha = (float) (color >> (int) ((long) -1534979466 ^ -1534979474) & (int) ((long) -1947818835 ^ -1947818926)) / 255.0F;
            this.setGlColor(this.red, this.green, this.blue, this.alpha);
            this.posX = x;
            this.posY = y;
            this.renderSegment(text, dropShadow);
            return (int) this.posX;
        }
    }

    /**
     * Draws text char by char at the pen position, applying formatting codes and styles, and moves
     * posX past each drawn char. Flags.get and MessageFilter, both read here, change the handling
     * of a string before anything is drawn.
     */
    private void renderSegment(String text, boolean shadow) {
        long key = cipherKey ^ (0x5f8f7bf463bbc627L ^ 0x5f8f49c0e3ec9f8dL);
        // with a non-zero mode, formatting codes are not read and only the first character is drawn
        int mode = Flags.get();
        // Index of the first char to draw; it is only moved off zero when a player exists, mode is
        // non-zero and the message filter is enabled.
        int start = (int) ((long) 1045608298 ^ 1045608298);

        if (GameClient.getInstance().player != null) {
            boolean filter = MessageFilter.isEnabled();

            if (mode != 0) {
                start = filter ? 1 : 0;
            } else {
                if (assertionsDisabled) {
                    throw null;
                }

                if (filter) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    // With the filter enabled, every occurrence of the local player's name is
                    // replaced by the configured text before drawing, so widths and wrapping
                    // already measured may not match what is drawn.
                    text = text.replace(GameClient.getInstance().player.getName(), MessageFilter.getReplacement());
                }
            }
        }

        for (int i = start; i < text.length(); ++i) {
            char character = text.charAt(i);
            int index;

            // In the non-zero mode the char value itself is the glyph index, with no table lookup.
            if (mode != 0) {
                index = character;
            } else {
                // A marker followed by at least one more char starts a code; a marker in the last
                // position falls through and is drawn like any other char.
                if (character == (int) ((long) 1838579661 ^ 1838579562)) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    if (i + (int) ((long) 1478765670 ^ 1478765671) < text.length()) {
                        String chars = linkedString6((int) ((long) 2021399562 ^ 2021401263), 0x7bbe2f1f96e1ef3fL ^ 0x34361b672cb33639L ^ key);
                        // The code char is lowered before lookup, so upper and lower case codes
                        // act the same.
                        int formatIndex = chars.indexOf(text.toLowerCase().charAt(i + (int) ((long) -1805908964 ^ -1805908963)));

                        // Indices below this bound are color codes, which clear every style; an
                        // unknown code gives -1, which also lands here and is replaced below by
                        // the default index, so an unrecognized code resets to the default color.
                        if (formatIndex < (int) ((long) 1041037951 ^ 1041037935)) {
                            if (assertionsDisabled) {
                                throw null;
                            }

                            this.randomStyle = (int) ((long) 131745659 ^ 131745659) != 0;
                            this.boldStyle = (int) ((long) 267736520 ^ 267736520) != 0;
                            this.strikethroughStyle = (int) ((long) -1365044198 ^ -1365044198) != 0;
                            this.underlineStyle = (int) ((long) 109174597 ^ 109174597) != 0;
                            this.italicStyle = (int) ((long) 1787260689 ^ 1787260689) != 0;

                            if (formatIndex < 0 || formatIndex > (int) ((long) 1299837030 ^ 1299837033)) {
                                formatIndex = (int) ((long) 508990612 ^ 508990619);
                            }

                            // Shadow text uses the darkened palette half, 16 entries further on.
                            if (shadow) {
                                formatIndex += 16;
                            }

                            int color = this.colorCodes[formatIndex];

                            // With custom colors enabled, ColorUtil may replace the palette color
                            // for this index.
                            if (Config.isCustomColors()) {
                                color = ColorUtil.getTextColor(formatIndex, color);
                            }

                            this.textColor = color;
                            // The color code changes only red, green and blue; the alpha from the
                            // caller's color is kept.
                            this.setGlColor((float) (color >> (int) ((long) 1077232980 ^ 1077232964)) / 255.0F, (float) (color >> (int) ((long) 727731834 ^ 727731826) & (int) ((long) 2028031882 ^ 2028031861)) / 255.0F, (float) (color & (int) ((long) -824833303 ^ -824833514)) / 255.0F, this.alpha);
                        } else if (formatIndex == (int) ((long) 508077383 ^ 508077399)) {
                            this.randomStyle = (int) ((long) -1243893156 ^ -1243893155) != 0;
                        } else if (formatIndex == (int) ((long) -923955519 ^ -923955504)) {
                            this.boldStyle = (int) ((long) 842489439 ^ 842489438) != 0;
                        } else if (formatIndex == (int) ((long) 1035615017 ^ 1035615035)) {
                            this.strikethroughStyle = (int) ((long) 570651478 ^ 570651479) != 0;
                        } else if (formatIndex == (int) ((long) 1824741510 ^ 1824741525)) {
                            this.underlineStyle = (int) ((long) -1340294891 ^ -1340294892) != 0;
                        } else if (formatIndex == (int) ((long) -77817370 ^ -77817358)) {
                            this.italicStyle = (int) ((long) 1137939050 ^ 1137939051) != 0;
                        } else if (formatIndex == (int) ((long) -171278446 ^ -171278457)) {
                            this.randomStyle = (int) ((long) -1075375528 ^ -1075375528) != 0;
                            this.boldStyle = (int) ((long) -1985086890 ^ -1985086890) != 0;
                            this.strikethroughStyle = (int) ((long) -855082839 ^ -855082839) != 0;
                            this.underlineStyle = (int) ((long) -734452781 ^ -734452781) != 0;
                            this.italicStyle = (int) ((long) -1909021885 ^ -1909021885) != 0;
                            this.setGlColor(this.red, this.green, this.blue, this.alpha);
                        }

                        // Together with the loop's increment this skips both the marker and its
                        // code char, so neither is drawn.
                        ++i;
                        continue;
                    }
                }

                // Chars missing from this table get index -1 and are drawn from the glyph pages by
                // getStyledCharWidth.
                String chars = linkedString7((int) ((long) -1252743739 ^ -1252733232), 0x8c05a0aeb54cc37cL ^ 0x8bfdae38dc6ccfcfL ^ key);
                index = chars.indexOf(character);

                if (assertionsDisabled) {
                    throw null;
                }
            }

            int glyph = index;

            // Random style swaps the glyph for a random one of equal integer width, keeping the
            // line's layout; glyphs at -1 are not swapped.
            if (mode == 0 && this.randomStyle) {
                if (assertionsDisabled) {
                    throw null;
                }

                // pick a random glyph of the same width
                if (glyph != (int) ((long) -1847007967 ^ 1847007966)) {
                    int candidate;

                    // The loop can pick the original glyph, so it ends as soon as any glyph of the
                    // same width is found.
                    do {
                        candidate = this.fontRandom.nextInt(this.charWidths.length);
                    } while ((int) this.charWidths[glyph] != (int) this.charWidths[candidate]);

                    glyph = candidate;
                }
            }

            float shift;
            boolean unicodeShadow;

            if (mode != 0) {
                shift = this.randomStyle ? 0.5F : this.unicodeScale;
                unicodeShadow = character != 0;
            } else {
                // Offset for this char: 0.5 for page glyphs or bidi text, otherwise unicodeScale.
                // unicodeShadow is only set in the shadow pass and only for the NUL char, page
                // glyphs or bidi text, whose shadow then sits closer to the text.
                shift = glyph == (int) ((long) -1847007967 ^ 1847007966) || this.bidiFlag ? 0.5F : this.unicodeScale;
                unicodeShadow = (character == 0 || glyph == (int) ((long) 1705232921 ^ -1705232922) || this.bidiFlag) && shadow;
            }

            if (assertionsDisabled) {
                throw null;
            }

            // The pen is moved back by the offset only for drawing the glyph and is restored right
            // after, so the advance is unaffected.
            if (mode != 0) {
                this.posY -= shift;
            } else if (unicodeShadow) {
                this.posX -= shift;
                this.posY -= shift;
            }

            // getStyledCharWidth both draws the glyph and returns its width.
            float charWidth = this.getStyledCharWidth(glyph, character, this.italicStyle);
            boolean drawUnderline;

            if (mode != 0) {
                drawUnderline = unicodeShadow;
            } else {
                if (unicodeShadow) {
                    this.posX += shift;
                    this.posY += shift;
                }

                // Bold draws the glyph a second time one offset to the right, repeating the shadow
                // adjustment around that draw, and widens the advance by the same offset.
                if (this.boldStyle) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    this.posX += shift;

                    if (unicodeShadow) {
                        this.posX -= shift;
                        this.posY -= shift;
                    }

                    this.getStyledCharWidth(glyph, character, this.italicStyle);
                    this.posX -= shift;

                    if (unicodeShadow) {
                        this.posX += shift;
                        this.posY += shift;
                    }

                    charWidth += shift;
                }

                // Strikethrough is an untextured 1-pixel-high quad across the char at a fraction
                // of fontHeight; texturing is turned off for the quad and back on afterwards.
                if (this.strikethroughStyle) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    Tessellator tessellator = Tessellator.getInstance();
                    VertexBatch worldrenderer = tessellator.getWorldRenderer();
                    GlStateManager.disableTexture2D();
                    worldrenderer.beginDefault();
                    worldrenderer.addVertex(this.posX, this.posY + this.fontHeight / (int) ((long) 1098170039 ^ 1098170037), 0.0D);
                    worldrenderer.addVertex(this.posX + charWidth, this.posY + this.fontHeight / (int) ((long) -1295543856 ^ -1295543854), 0.0D);
                    worldrenderer.addVertex(this.posX + charWidth, this.posY + this.fontHeight / (int) ((long) -2075269577 ^ -2075269579) - 1.0F, 0.0D);
                    worldrenderer.addVertex(this.posX, this.posY + this.fontHeight / (int) ((long) 273387045 ^ 273387047) - 1.0F, 0.0D);
                    tessellator.draw();
                    GlStateManager.enableTexture2D();
                }

                // In the normal mode an underline is drawn only when underline style is on.
                drawUnderline = this.underlineStyle;

                if (assertionsDisabled) {
                    throw null;
                }
            }

            if (drawUnderline) {
                Tessellator tessellator = Tessellator.getInstance();
                VertexBatch worldrenderer = tessellator.getWorldRenderer();
                GlStateManager.disableTexture2D();
                worldrenderer.beginDefault();
                // The underline starts one pixel left of the char when underline style is on in
                // the normal mode, so underlines of adjacent chars join up.
                int offset = this.underlineStyle ? (mode != 0 ? 1 : (int) ((long) -1980342742 ^ 1980342741)) : (int) ((long) 1478599245 ^ 1478599245);

                if (assertionsDisabled) {
                    throw null;
                }

                worldrenderer.addVertex(this.posX + offset, this.posY + this.fontHeight, 0.0D);
                worldrenderer.addVertex(this.posX + charWidth, this.posY + this.fontHeight, 0.0D);
                worldrenderer.addVertex(this.posX + charWidth, this.posY + this.fontHeight - 1.0F, 0.0D);
                worldrenderer.addVertex(this.posX + offset, this.posY + this.fontHeight - 1.0F, 0.0D);
                tessellator.draw();
                GlStateManager.enableTexture2D();
            }

            // Advance includes the bold offset added above, so the next char starts after the
            // doubled glyph.
            this.posX += charWidth;

            if (mode != 0) {
                break;
            }
        }
    }

    /**
     * Draws one glyph from the main font image and returns its measured width from charWidths. The
     * image is addressed as a 128-pixel texture with fixed-size cells, and the quad is drawn at
     * texture size less 1 pixel in width.
     */
    private float renderGlyph(int index, boolean italic) {
        // Cell position from the glyph index: column is index modulo the grid width and row is
        // index divided by it, each times the cell size.
        float texX = (float) (index % (int) ((long) 2026301896 ^ 2026301912) * (int) ((long) 425063052 ^ 425063044));
        float texY = (float) (index / (int) ((long) -2102372203 ^ -2102372219) * (int) ((long) 1783123164 ^ 1783123156));
        float skew = italic ? 1.0F : 0.0F;
        if (italic && assertionsDisabled) {
            throw null;
        }
        // The font texture is bound for every glyph, because renderDefaultChar may have bound a
        // glyph page for the previous char.
        this.bindTexture(this.currentFontLocation);
        float glyphWidth = 7.99F;
        GL11.glBegin((int) ((long) -1161252622 ^ -1161252617));
        GL11.glTexCoord2f(texX / 128.0F, texY / 128.0F);
        GL11.glVertex3f(this.posX + skew, this.posY, 0.0F);
        GL11.glTexCoord2f(texX / 128.0F, (texY + 7.99F) / 128.0F);
        GL11.glVertex3f(this.posX - skew, this.posY + 7.99F, 0.0F);
        GL11.glTexCoord2f((texX + glyphWidth - 1.0F) / 128.0F, texY / 128.0F);
        GL11.glVertex3f(this.posX + glyphWidth - 1.0F + skew, this.posY, 0.0F);
        GL11.glTexCoord2f((texX + glyphWidth - 1.0F) / 128.0F, (texY + 7.99F) / 128.0F);
        GL11.glVertex3f(this.posX + glyphWidth - 1.0F - skew, this.posY + 7.99F, 0.0F);
        GL11.glEnd();
        // The returned advance comes from charWidths, not from the quad size, so property
        // overrides change spacing but not the drawn shape.
        return this.charWidths[index];
    }

    /**
     * Clears all five style flags; the draw methods call it before drawing so styles from an
     * earlier string do not leak into the next one.
     */
    private void resetStyles() {
        this.randomStyle = (int) ((long) 1244080438 ^ 1244080438) != 0;
        this.boldStyle = (int) ((long) 1483637779 ^ 1483637779) != 0;
        this.italicStyle = (int) ((long) -2016790159 ^ -2016790159) != 0;
        this.underlineStyle = (int) ((long) -918496910 ^ -918496910) != 0;
        this.strikethroughStyle = (int) ((long) -586401089 ^ -586401089) != 0;
    }

    /**
     * Draws the char, when it has a glyph, and returns its advance. One char returns 4 with bidi
     * on and otherwise its charWidths entry, and another char returns 4 and draws nothing. Table
     * chars use renderGlyph unless bidiFlag is set, and the rest use renderDefaultChar.
     */
    private float getStyledCharWidth(int glyphIndex, char character, boolean italic) {
        long key = cipherKey ^ (0x40c67cb85b2337d3L ^ 0x40c65a2a4fa5fd6eL);
        if (character == (int) ((long) 1717989326 ^ 1717989358)) {
            float width;

            if (this.bidiFlag) {
                width = 4.0F;

                if (assertionsDisabled) {
                    throw null;
                } else {
                    return width;
                }
            }

            if (assertionsDisabled) {
                throw null;
            }

            // The char value itself indexes charWidths, which relies on that char lying within the
            // table.
            width = this.charWidths[character];
            if (assertionsDisabled) {
                throw null;
            }

            return width;
        }

        if (character == (int) ((long) -1566570870 ^ -1566570838)) {
            float width = 4.0F;
            if (assertionsDisabled) {
                throw null;
            } else {
                return width;
            }
        }

        String chars = linkedString5((int) ((long) -1672554810 ^ -1672549940), 0xf8a856c593137b31L ^ 0xe4daf002722c308dL ^ key);

        // glyphIndex from the caller is only used for table chars; page chars are drawn by their
        // char value instead.
        if (chars.indexOf(character) != (int) ((long) 811765903 ^ -811765904) && !this.bidiFlag) {
            if (assertionsDisabled) {
                throw null;
            }

            float width = this.renderGlyph(glyphIndex, italic);
            if (assertionsDisabled) {
                throw null;
            }

            return width;
        } else {
            return this.renderDefaultChar(character, italic);
        }
    }

    /**
     * Same as getStringWidth.
     */
    public int getWidth(String text) {
        return this.getStringWidth(text);
    }

    /**
     * Sums the widths of every char, skipping each formatting code with its marker and adding
     * extra width per char while bold is on; the total is truncated to int.
     */
    public int getStringWidth(String text) {
        if (text == null) {
            return (int) ((long) 273043001 ^ 273043001);
        } else {
            float width = 0.0F;
            boolean bold = (int) ((long) 926777388 ^ 926777388) != 0;

            for (int i = (int) ((long) -1361831176 ^ -1361831176); i < text.length(); ++i) {
                float charWidth = this.getGlyphWidth(text.charAt(i));

                // A marker followed by a code adds no width; only the bold-on and bold-off codes
                // change state.
                if (charWidth < 0.0F && i < text.length() - (int) ((long) -190718155 ^ -190718156)) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    ++i;
                    char code = text.charAt(i);

                    if (code == (int) ((long) 1590290609 ^ 1590290653) || code == (int) ((long) 5622789 ^ 5622857)) {
                        bold = (int) ((long) -794707811 ^ -794707812) != 0;
                    } else if (code == (int) ((long) 2067048531 ^ 2067048481) || code == (int) ((long) 844415532 ^ 844415614)) {
                        bold = (int) ((long) -1792356844 ^ -1792356844) != 0;
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }

                    charWidth = 0.0F;
                }

                width += charWidth;

                // Bold adds 1 with bidi on, otherwise unicodeScale, for each char of positive
                // width; with unicodeScale 0.5, bold "ab" with widths 6 and 6 measures 13.
                if (bold && charWidth > 0.0F) {
                    if (assertionsDisabled) {
                        throw null;
                    }

                    width += this.bidiFlag ? 1.0F : this.unicodeScale;
                }

                if (assertionsDisabled) {
                    throw null;
                }
            }

            return (int) width;
        }
    }

    /**
     * Rounds the glyph width to the nearest integer.
     */
    public int getColorCodeWidth(char colorCode) {
        return Math.round(this.getGlyphWidth(colorCode));
    }

    /**
     * Returns the palette color for a code char found in the table from linkedString4, possibly
     * replaced by ColorUtil when custom colors are on; a char outside the table or past the
     * palette returns a fixed constant.
     */
    public int getColorCode(char character) {
        String chars = linkedString4((int) ((long) 910640907 ^ 910623291), 0x3f32225d3dca0c0bL ^ 0xd09d106dc233115L ^ (cipherKey ^ (0xbac933b2b8ed0326L ^ 0xbac9795611efc502L)));
        int index = chars.indexOf(character);

        if (index >= 0 && index < this.colorCodes.length) {
            if (assertionsDisabled) {
                throw null;
            }

            int color = this.colorCodes[index];

            if (Config.isCustomColors()) {
                color = ColorUtil.getTextColor(index, color);
            }

            return color;
        } else return (int) ((long) 219398211 ^ 233586620);
    }

    /**
     * Splits on the newlines wrapFormattedText inserts; Arrays.asList returns a fixed-size list
     * backed by the array, so callers cannot add or remove lines.
     */
    public List splitIntoLines(String text, int maxLineWidth) {
        return Arrays.asList(this.wrapFormattedText(text, maxLineWidth).split("\n"));
    }

    /**
     * wrapText, wrapLines and splitText all delegate to splitIntoLines with the same arguments.
     */
    public List wrapText(String text, int maxLineWidth) {
        return this.splitIntoLines(text, maxLineWidth);
    }

    public List wrapLines(String text, int maxLineWidth) {
        return this.splitIntoLines(text, maxLineWidth);
    }

    public List splitText(String text, int maxLineWidth) {
        return this.splitIntoLines(text, maxLineWidth);
    }

    /**
     * Height is fontHeight times the number of wrapped lines, so three lines at fontHeight 9 give
     * 27.
     */
    public int getWrappedHeight(String text, int maxLineWidth) {
        return this.fontHeight * this.splitIntoLines(text, maxLineWidth).size();
    }

    /**
     * Recursively breaks text into lines no wider than wrapWidth, joining them with newlines. Each
     * later line starts with the formatting codes still active at the end of the previous one, so
     * colors and styles carry across breaks.
     */
    String wrapFormattedText(String text, int wrapWidth) {
        int wrapIndex = this.findWrapIndex(text, wrapWidth);

        // Text that fits entirely ends the recursion unchanged.
        if (text.length() <= wrapIndex) {
            return text;
        }

        String line = text.substring((int) ((long) -328760745 ^ -328760745), wrapIndex);
        char breakChar = text.charAt(wrapIndex);
        // When the char at the break is one of the two skip chars it is dropped instead of
        // starting the next line.
        boolean skipBreak = breakChar == (int) ((long) -1656156104 ^ -1656156136) || breakChar == (int) ((long) 2054586494 ^ 2054586484);

        if (skipBreak && assertionsDisabled) {
            throw null;
        }

        // The rest is prefixed with getFormatFromString of the finished line so its first char is
        // drawn in the same style.
        String rest = new StringBuilder().append(getFormatFromString(line)).append(text.substring(wrapIndex + (skipBreak ? (int) ((long) 2104260243 ^ 2104260242) : (int) ((long) 460698942 ^ 460698942)))).toString();
        return line + "\n" + this.wrapFormattedText(rest, wrapWidth);
    }

    /**
     * Removes every trailing newline, so "a\n\n" becomes "a"; null is returned unchanged.
     */
    private String trimStringNewline(String text) {
        while (text != null && text.endsWith("\n")) {
            if (assertionsDisabled) {
                throw null;
            }

            text = text.substring((int) ((long) 243794257 ^ 243794257), text.length() - (int) ((long) -721818435 ^ -721818436));

            if (assertionsDisabled) {
                throw null;
            }
        }

        return text;
    }

    /**
     * Draws each wrapped line at the same x, moving down by fontHeight per line, with the color
     * from textColor.
     */
    private void renderWrappedLines(String text, float x, float y, int wrapWidth, boolean addShadow) {
        for (Object entry : this.splitIntoLines(text, wrapWidth)) {
            String line = (String) entry;
            this.renderStringAtPos(line, x, y, wrapWidth, this.textColor, addShadow);

            y += this.fontHeight;

            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Returns how many chars of text fit in maxLength: it adds glyph widths, counting bold codes
     * as in getStringWidth, and stops at the first overflow. It then prefers to break at the last
     * space seen, falling back to the overflow position when no space was found or the end was
     * reached. With glyphs 6 wide and spaces 4 wide, "ab cd" at limit 20 reaches 22 at index 3 and
     * returns 2, the space.
     */
    private int findWrapIndex(String text, int maxLength) {
        long key = cipherKey ^ (0xbb09b272dae45393L ^ 0xbb09c765408e6473L);
        int length = text.length();
        float width = 0.0F;
        int index = (int) ((long) 122472408 ^ 122472408);
        // -1 means no space has been seen yet.
        int lastBreak = (int) ((long) -325882233 ^ 325882232);
        boolean bold = (int) ((long) 1624166454 ^ 1624166454) != 0;

        for (; index < length; ++index) {
            char character = text.charAt(index);

            switch (character) {
                case '\n':
                    --index;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    break;

                // A section sign followed by a code adds no width; bold turns on for two code
                // chars and off for two others or any char isFormatCharacter accepts.
                case '\u00a7':
                    if (index < length - (int) ((long) -1322191148 ^ -1322191147)) {
                        ++index;

                        char formatChar = text.charAt(index);

                        if (formatChar == (int) ((long) 1722571191 ^ 1722571227) || formatChar == (int) ((long) -1426970158 ^ -1426970210)) {
                            bold = (int) ((long) 2046733544 ^ 2046733545) != 0;
                        } else if (formatChar == (int) ((long) 1317019297 ^ 1317019347) || formatChar == (int) ((long) 1270880330 ^ 1270880280) || isFormatCharacter(formatChar)) {
                            bold = (int) ((long) -21080229 ^ -21080229) != 0;
                        }

                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    break;

                // A space records a break position and then falls through so its width is still
                // added.
                case ' ':
                    lastBreak = index;
                    // the space's width is added below

                default:
                    width += this.getGlyphWidth(character);

                    if (bold) {
                        ++width;
                    }
            }

            // This char forces a break right after itself, making everything up to and including
            // it the line.
            if (character == (int) ((long) -1219247123 ^ -1219247129)) {
                ++index;
                lastBreak = index;
                if (assertionsDisabled) {
                    throw null;
                }
                break;
            }

            // The loop stops on the char that overflows, so index points at it.
            if (width > maxLength) {
                if (assertionsDisabled) {
                    throw null;
                }
                break;
            }

            if (assertionsDisabled) {
                throw null;
            }
        }

        // When the whole text fits or no space was seen, the text is cut exactly at the overflow
        // position.
        if (index == length || lastBreak == (int) ((long) 252963960 ^ -252963961)) {
            return index;
        }

        if (assertionsDisabled) {
            throw null;
        }

        // A break position at or past index cannot be used, so index is returned instead.
        return lastBreak >= index ? index : lastBreak;
    }

    /**
     * Reads the flag that makes measuring and drawing bypass the main-font table.
     */
    public boolean getBidiFlag() {
        return this.bidiFlag;
    }

    /**
     * Takes effect for the next draw or measurement; widths already computed are not recalculated.
     */
    public void setBidiFlag(boolean bidiFlag) {
        this.bidiFlag = bidiFlag;
    }

    /**
     * Reads the flag that makes drawing shape the text with shapeBidi and right-align it within
     * the wrap width.
     */
    public boolean getArabicShaping() {
        return this.arabicShaping;
    }

    /**
     * Changes only how strings are drawn; getStringWidth still measures the unshaped text.
     */
    public void setArabicShaping(boolean arabicShaping) {
        this.arabicShaping = arabicShaping;
    }

}
