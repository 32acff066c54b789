/*
 * Draws a horizontal slider bar for a bounded numeric value and lets the mouse drag it to set that
 * value. render computes the track edges from the position and width, draws a grey track with a
 * theme-coloured fill proportional to the value's place between min and max, and prints the label
 * and formatted value above it. tick and accepts both pass the pointer to checkBarHit, which reads
 * those same edges and the highlighted flag, so render must run before hit tests are meaningful.
 * Display text such as the number pattern is fetched at runtime through cached call sites that
 * DES-decrypt strings and keep the results.
 */
package app.strings;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A draggable bar that shows and edits a bounded value.
 */
public class BarChartRenderer extends Slot3 {

    /**
     * Built in the constructor from a decrypted pattern string, then used by render to format the
     * current value.
     */
    private final DecimalFormat valueFormat;
    /**
     * The same object as contents, cast once so the min, max and value getters can be used; the
     * constructor throws ClassCastException if the value is not a BoundedValue.
     */
    BoundedValue dataSeries;

    /**
     * Screen coordinates of the track, recomputed on every render and read by checkBarHit; they
     * stay zero until the first render.
     */
    int left, right, top;
    /**
     * True while a drag is in progress; once set, every hit check updates the value wherever the
     * pointer is, until onResize clears it.
     */
    boolean highlighted;

    /**
     * @param value The value to represent in the bar
     */
    public BarChartRenderer(LabeledValue value, int width) {
        // The key for decryptSite1 comes from XORing the class-wide cipherKey with a fixed mask,
        // and then XORing the result again with the literal below.
        long l = cipherKey ^ 0x4E26208940A4L;
        valueFormat = new DecimalFormat(decryptSite1(2620, 0x013303D59DC9F66CL ^ l));
        this.contents = value;
        dataSeries = (BoundedValue) value;
        this.width = width;
        this.contentHeight = 16;
    }

    @Override
    public void onResize(int containerWidth, int containerHeight, int scaleFactor) {
        long l = cipherKey ^ 0x6384A58A9BDCL;
        // Prints a decrypted string to standard output on every resize.
        System.out.println(decryptSite0(3219, 0x765E9406CE822BBAL ^ l));

        // Clearing the flag here ends any active drag, so the bar stops following the pointer
        // after a resize.
        highlighted = false;
    }

    @Override
    public void tick(int mouseX, int mouseY, int button) {
        // Passing definitive as false means a tick inside the track can start a drag, and an
        // ongoing drag keeps updating the value.
        checkBarHit(mouseX, mouseY, button, false);
    }

    @Override
    public boolean accepts(int mouseX, int mouseY, int button, long code, boolean definitive) {
        // With definitive true, a hit cannot start a new drag but still continues one already
        // active; the result tells the caller whether the bar is being dragged.
        return checkBarHit(mouseX, mouseY, button, definitive);
    }

    @Override
    public void render(int containerWidth, int containerHeight, float depth) {
        // The track is inset by defaultSpacing on both sides: posX 10, width 100 and spacing 4
        // give left 14 and right 106.
        left = posX + defaultSpacing;
        // A mode of 0 makes the value text include the source's display name.
        int renderMode = Flags.renderMode();
        right = posX + width - defaultSpacing;
        top = posY + contentHeight - 4;

        // The fill colour comes from whatever component is registered for ThemeModule.
        int colMode = ((ThemeModule) Services.instance.getComponents().findByClass(ThemeModule.class)).getColorRgb();

        int remainingWidth = right - left;
        String valStr = valueFormat.format(dataSeries.getValue());

        // Percent based bar
        double percent = (dataSeries.getValue() - dataSeries.getMinValue()) / (dataSeries.getMaxValue() - dataSeries.getMinValue());
        // For min 0, max 10, value 2.5 and a 92 px track, percent is 0.25 and the fill is 23 px
        // wide.
        double partWidth = percent * remainingWidth;

        // The full grey track is drawn first, so the coloured fill drawn next covers its left
        // part.
        RenderUtil.drawRect(left, right,
                top, 2,
                new Color(120, 120, 120).getRGB());

        // Draw colored highlight bar
        RenderUtil.drawRect(left, (int) (left + partWidth),
                top, 2, colMode);

        String s = valStr;
        if (renderMode == 0) {
            // The name is appended directly after the number with no separator, and nothing is
            // appended when there is no source.
            s += this.dataSeries.hasSource() ? "" + dataSeries.getSource().getDisplayName() : "";
        }

        RenderUtil.resetColorState();

        // Draw metadata
        FontRenderer2.font16.drawString(contents.getLabel(), left, top - FontRenderer2.font16.getHeight(contents.getLabel()) - 4.0F, 0xFFFFFFFF);
        // The value is right-aligned by subtracting its width from right, and it uses the label's
        // height so both strings sit on the same baseline.
        FontRenderer2.font16.drawString(s, right - FontRenderer2.font16.getWidth(s), top - FontRenderer2.font16.getHeight(contents.getLabel()) - 4.0F, 0xFFFFFFFF);

        RenderUtil.resetGl();
    }

    private boolean checkBarHit(int mouseX, int mouseY, int button, boolean definitive) {

        // newWidth is the distance from the pointer to the right edge, clamped below to the range
        // from 0 to the track width.
        double remainingWidth = right - left;
        double newWidth = right - mouseX;

        boolean active;
        // Clamp to fit in the bar
        if (newWidth < 0) {
            newWidth = 0;
        }

        if (newWidth > remainingWidth) {
            newWidth = remainingWidth;
        }

        active = highlighted;

        // Start dragging when the bar is clicked
        if (!active) {
            // The hit box spans the track width and is 4 px tall, centred on top.
            boolean inside = RenderUtil.isInsideRect(mouseX, mouseY, left, top - 2, right - left, 4);
            // Outside the box, or on a definitive check, no drag starts and the value stays
            // unchanged.
            if (!inside || definitive) {
                return highlighted;
            }
        }

        highlighted = true;

        // Set the data value
        double newValue = (remainingWidth * dataSeries.getMinValue() - newWidth * dataSeries.getMinValue() +
                newWidth * dataSeries.getMaxValue()) / remainingWidth;

        // newValue interpolates from min to max by the fraction measured from the right, and this
        // line mirrors it. For min 0, max 10, a 100 px track and the pointer 30 px from left,
        // newWidth is 70, newValue 7 and value 3.
        double value = dataSeries.getMaxValue() - newValue + dataSeries.getMinValue();
        // Both the stored value and the live value are set to the same result.
        dataSeries.setStoredValue(Double.valueOf(value));
        dataSeries.setValue(value);

        return highlighted;
    }

    /**
     * Keyed by thread id, it gives each thread its own Cipher, key factory and zero IV, so cipher
     * state is not shared between threads.
     */
    private static final Map threadCipherCache = new HashMap<Long, Object[]>(13);
    /**
     * Resolved once during class initialisation; every string key in this class is derived from it
     * by XOR.
     */
    private static final long cipherKey = Bootstrap3.forClass(0x64891903EEB54A0CL, 0x4A3744A46FDAFB45L,
            BarChartRenderer.class).resolve(0x92171785C372L);
    private static final String[] encryptedStrings;
    /**
     * A lazy cache with two slots, so the unmasked index must be 0 or 1.
     */
    private static final String[] decryptedStrings = new String[2];

    private static String decryptString(int index, long key) {
        try {
            // The caller's index is unmasked by XOR with the low 15 bits of the key and a
            // constant.
            index = index ^ (int) (key & 0x7FFFL) ^ 0x6B40;
            if (decryptedStrings[index] == null) {
                String encrypted = encryptedStrings[index];
                Object[] cipherData = ((Object[]) (threadCipherCache.get(Thread.currentThread().getId())));
                if (cipherData == null) {
                    try {
                        cipherData = new Object[]{
                                Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                SecretKeyFactory.getInstance("DES"),
                                new IvParameterSpec(new byte[8])
                        };
                        threadCipherCache.put(Thread.currentThread().getId(), cipherData);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                // The key is split into 8 big-endian bytes: byte i holds bits 63-8i down to 56-8i.
                byte[] keyData = new byte[8];
                keyData[0] = ((byte) (key >>> 56));
                for (int i = 1; i < 8; i++) {
                    keyData[i] = (byte) (key << i * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(keyData);
                SecretKey secretKey = ((SecretKeyFactory) cipherData[1]).generateSecret(keySpec);
                ((Cipher) cipherData[0]).init(Cipher.DECRYPT_MODE, secretKey, ((IvParameterSpec) cipherData[2]));

                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so ciphertext
                // stored in a String converts back to bytes unchanged.
                byte[] encryptedBytes = encrypted.getBytes("ISO-8859-1");
                byte[] decryptedBytes = ((Cipher) cipherData[0]).doFinal(encryptedBytes);

                decryptedStrings[index] = decodeBytesToString(decryptedBytes);
            }

            return decryptedStrings[index];
        } catch (Throwable e) {
            // Rethrows the original throwable as is, checked or not, instead of wrapping it.
            throw rethrow(e);
        }
    }

    /**
     * Decodes UTF-8-style sequences: a byte below 0xC0 becomes one char, a lead byte from 0xC0 to
     * 0xDF takes one continuation byte, and a higher lead takes two. For example, 0xC3 0xA9 gives
     * (3<<6)|0x29 = 0xE9. A three-byte lead among the last two bytes produces no char.
     */
    private static String decodeBytesToString(byte[] bytes) {
        int strIndex = 0;
        char[] decodedChars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;

            if (b < 0xC0) {
                decodedChars[strIndex++] = ((char) b);
            } else if (b < 0xE0) {
                decodedChars[strIndex++] = ((char) (((char) (b & 0x1F)) << 6 | ((char) (bytes[++i]) & 0x3F)));
            } else if (i < bytes.length - 2) {
                decodedChars[strIndex++] = ((char) (((char) (b & 0x0F)) << 12 | ((char) (bytes[++i]) & 0x3F) << 6 |
                        ((char) (bytes[++i]) & 0x3F)));
            }
        }
        // strIndex counts decoded chars, which is fewer than the byte count when multi-byte
        // sequences appear.
        return new String(decodedChars, 0, strIndex);
    }

    private static PayloadException passThrough(PayloadException throwable) {
        return throwable;
    }

    /**
     * Because of erasure, the cast to T does nothing at runtime, so any throwable escapes without
     * being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable obj) throws T {
        throw (T) obj;
    }

    static {
        // Uses a DES key derived from cipherKey to decrypt length-prefixed chunks: the first chunk
        // is 40 chars, and each later length is the char just before its chunk. Each result is
        // decoded, interned and stored in order.
        try {
            long l = ((cipherKey) ^ 0x64283498F274L);
            Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            byte[] keyData = new byte[8];
            keyData[0] = ((byte) (l >>> 56));
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (l << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKey key = skf.generateSecret(keySpec);
            desCipher.init(Cipher.DECRYPT_MODE, key, iv);
            String encryptedData = "";
            String[] decryptedArray = new String[2];
            for (int decStringIndex = 0, i = -1, keyIndex = "".length(), keyLen = 40; ; keyLen = encryptedData.charAt(i), decStringIndex++) {
                i = i + 1;
                String keyStr = encryptedData.substring(i, i + keyLen);
                decryptedArray[decStringIndex] = decodeBytesToString(desCipher.doFinal(keyStr.getBytes("ISO-8859-1"))).intern();
                // i moves past the chunk just read, and the loop stops once it reaches keyIndex.
                if ((i = i + keyLen) >= keyIndex) {
                    break;
                }
            }
            encryptedStrings = decryptedArray;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final class LinkageCell {
        /**
         * Slot 1 holds the bootstrap handle, slot 2 the constant handle, and slots 0 and 3 the
         * call sites used by decryptSite0 and decryptSite1.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored result, so threads that race here all get
            // the same cell.
            cells.compareAndSet(slot, null, new LinkageCell(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A stored failure is thrown again on every access, so a failed link keeps failing
            // with the same error.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... info) {
            try {
                Object result = bootstrap.invokeWithArguments(info);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // The result must be a CallSite whose target type equals the requested type in
                // info[2].
                if (!((CallSite) result).getTarget().type().equals(info[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... info) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passing the result through identity on the class in info[2] casts it to the
                // expected type.
                return MethodHandles.identity((Class<?>) info[2]).invoke(bootstrap.invokeWithArguments(info));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // Each reflective exception is mapped to the matching LinkageError, and its cause is
            // kept.
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * On the first call, decrypts the string and rebinds the site to a constant that ignores the
     * int and long arguments, so later calls return the cached string without decrypting.
     */
    private static Object bootstrapConstant22(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String decrypted = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle value = MethodHandles.constant(String.class, decrypted);
        site.setTarget(MethodHandles.dropArguments(value, 0, new Class[]{int.class, long.class}));
        return decrypted;
    }

    private static MethodHandle constantHandle() {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell != null) return (MethodHandle) cell.get();
        try {
            return (MethodHandle) LinkageCell.keep(2, MethodHandles.lookup().findStatic(BarChartRenderer.class, "", constantType()), null).get();
        } catch (ReflectiveOperationException failure) {
            return (MethodHandle) LinkageCell.keep(2, null, LinkageCell.failure(failure)).get();
        } catch (LinkageError failure) {
            return (MethodHandle) LinkageCell.keep(2, null, failure).get();
        }
    }

    private static MethodType constantType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        // The site's target collects the call arguments into an Object[], prefixed with caller,
        // site and name, and routes them to the constant handle.
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle value = constantHandle().asCollector(Object[].class, type.parameterCount());
            value = MethodHandles.insertArguments(value, 0, caller, site, name);
            // Adapts the handle to the site type (int, long) to String.
            value = MethodHandles.explicitCastArguments(value, type);
            site.setTarget(value);
        } catch (Exception e) {
            throw new RuntimeException("" + " : "
                    + name + " : " + type.toString(), e);
        }
        return site;
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell != null) return (MethodHandle) cell.get();
        try {
            return (MethodHandle) LinkageCell.keep(1, MethodHandles.lookup().findStatic(BarChartRenderer.class, "", bootstrapType()), null).get();
        } catch (ReflectiveOperationException failure) {
            return (MethodHandle) LinkageCell.keep(1, null, LinkageCell.failure(failure)).get();
        } catch (LinkageError failure) {
            return (MethodHandle) LinkageCell.keep(1, null, failure).get();
        }
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class,
                new Class<?>[]{Integer.TYPE, Long.TYPE});
    }

    private static String decryptSite0(int i, long l) {
        try {
            // invokeExact needs the exact type (int, long) to String, which matches decryptType.
            return (String) site(0).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite1(int i, long l) {
        try {
            // Uses slot 3 instead of 0, so each method links and caches its own call site.
            return (String) site(3).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static CallSite site(int slot) {
        LinkageCell cell = LinkageCell.cells.get(slot);
        // Returns the cached site, or rethrows its cached error, without linking again.
        if (cell != null) return (CallSite) cell.get();
        try {
            return (CallSite) LinkageCell.keep(slot, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null).get();
        } catch (LinkageError failure) {
            return (CallSite) LinkageCell.keep(slot, null, failure).get();
        }
    }

}
