/*
 * A 150x20 slider that maps a ratio in 0..1 onto the range minValue..maxValue. Whenever the ratio
 * changes, text is rebuilt through buildText and, in most paths, the listener gets the new value.
 * A click passes hitTest, which sets the ratio from the mouse and sets dirty. While dirty,
 * onRender keeps following the mouse until onRelease clears the flag. The unit suffix is decrypted
 * once at class load in the same way as the chat button label.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SliderWidget extends Element {
    private static final long cipherKey = Bootstrap3.of(0xf6c6ffa15caea12dL ^ 0x49ac6004faaf68dL,
            0x7498a2ed2d0db14eL ^ 0x3221ab1af331ca83L, MethodHandles.lookup().lookupClass())
            .derive(0x61b729a15063e669L ^ 0x61b7696d09d9b200L);
    public static boolean guard;
    /**
     * Set by hitTest and cleared by onRelease; while true, onRender recomputes the ratio from the
     * mouse each frame.
     */
    public boolean dirty;
    private ValueFormatter formatter;
    private final ValueListener listener;
    /**
     * Fraction of the range; getCurrentPosition turns it into a value, e.g. min 0, max 2, ratio
     * 0.25 gives 0.5.
     */
    private float ratio = 1.0F;
    private final float minValue;

    private final float maxValue;

    private String formatPattern;
    private static final String unitSuffix;

    // Decrypts the separator text with a DES key derived from the class key.
    static {
        try {
            // Key bytes are taken big-endian from the derived long, as in ChatInputBox.
            long key = cipherKey ^ (0xcafcdbd08c868c4eL ^ 0xcafcdf9fb2bfa539L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (guard) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (guard) {
                throw null;
            }
            String suffix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (guard) {
                throw null;
            }
            unitSuffix = suffix;
            if (guard) {
                throw null;
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Without a formatter the caption is localized pattern + unitSuffix + value; with one, the
     * formatter builds the whole caption from the layer, the localized pattern and the value.
     */
    private String buildText() {
        if (formatter == null) {
            String result = LocalizationHub.format(formatPattern, new Object[0]) + unitSuffix + getCurrentPosition();
            if (guard) {
                throw null;
            }
            return result;
        }
        return formatter.formatValue(layer, LocalizationHub.format(formatPattern, new Object[0]), getCurrentPosition());
    }

    @Override
    protected void onRender(GameClient client, int mouseX, int mouseY) {
        // A disabled slider returns early, so it neither tracks the mouse nor draws its knob.
        boolean active = enabled;
        // The slider only follows the mouse while dragged
        if (!active) {
            return;
        }
        if (guard) {
            throw null;
        }
        active = dirty;
        if (active) {
            // The track is inset 4 px on each side: x=10, width=150, mouseX=85 gives (85-14)/142 =
            // 0.5.
            ratio = (mouseX - (x + 4.0F)) / (width - 8);
            if (ratio < 0.0F) {
                ratio = 0.0F;
            }
            // order is positive only for ratios above 1, which are clamped to the right end.
            int order = ratio > 1.0F ? 1 : ratio == 1.0F ? 0 : -1;
            if (order > 0) {
                ratio = 1.0F;
                if (guard) {
                    throw null;
                }
            }
            text = buildText();
            listener.onFloatValue(layer, getCurrentPosition());
        }
        RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
        // The knob is drawn as two 4-px halves taken from texture columns 0 and 196 at row 66,
        // giving an 8-px knob.
        drawTexturedModalRect(x + (int) (ratio * (width - 8)), y, 0, 66, 4, 20);
        drawTexturedModalRect(x + (int) (ratio * (width - 8)) + 4.0F, y, 196, 66, 4, 20);
    }


    public float getRatio() {
        return ratio;
    }

    /**
     * Takes a value in range units, not a ratio, and does not clamp it; with notify false only the
     * caption is updated.
     */
    public void setRatioAndNotify(float value, boolean notify) {
        ratio = (value - minValue) / (maxValue - minValue);
        text = buildText();
        if (!notify) {
            return;
        }
        listener.onFloatValue(layer, getCurrentPosition());
        if (guard) {
            throw null;
        }
    }

    /**
     * initial is converted to a ratio, e.g. min 1, max 3, initial 1.5 gives 0.25; min equal to max
     * makes it NaN or infinite.
     */
    public SliderWidget(ValueListener listener, int layer, int x, int y, String key, float min, float max, float initial, ValueFormatter formatter) {
        super(layer, x, y, 150, 20, "");
        this.formatPattern = key;
        this.minValue = min;
        this.maxValue = max;
        this.ratio = (initial - min) / (max - min);
        this.formatter = formatter;
        this.listener = listener;
        text = buildText();
    }

    @Override
    public boolean hitTest(GameClient client, int mouseX, int mouseY) {
        // The superclass bounds test runs first, so clicks outside leave the ratio and dirty
        // unchanged.
        if (!super.hitTest(client, mouseX, mouseY)) {
            return false;
        }
        ratio = (mouseX - (x + 4.0F)) / (width - 8);
        if (ratio < 0.0F) {
            if (guard) {
                throw null;
            }
            ratio = 0.0F;
        }
        if (ratio > 1.0F) {
            ratio = 1.0F;
            if (guard) {
                throw null;
            }
        }
        text = buildText();
        listener.onFloatValue(layer, getCurrentPosition());
        dirty = true;
        return true;
    }

    /**
     * Takes a ratio directly, without clamping, and always notifies the listener.
     */
    public void setRatioOnly(float value) {
        this.ratio = value;
        text = buildText();
        listener.onFloatValue(layer, getCurrentPosition());
    }

    @Override
    public void onRelease(int mouseX, int mouseY) {
        dirty = false;
    }


    private static String bytesToString(byte[] data) {
        char[] out = new char[data.length];
        int length = 0;
        for (int i = 0; i < out.length; ++i) {
            int c = data[i] & 255;
            if (c < 192) {
                out[length++] = (char) c;
                if (guard) {
                    throw null;
                }
            }
            else if (c < 224) {
                out[length++] = (char) (((c & 31) << 6) | (data[++i] & 63));
                if (guard) {
                    throw null;
                }
            }
            else if (i < out.length - 2) {
                out[length++] = (char) (((c & 15) << 12) | (data[++i] & 63) << 6 | (data[++i] & 63));
            }
            if (guard) {
                throw null;
            }
        }
        return new String(out, 0, length);
    }

    @Override
    protected int computeState(boolean hovered) {
        // Returns 0 whatever the hover state.
        return 0;
    }

    public float getCurrentPosition() {
        return this.minValue + (this.maxValue - this.minValue) * this.ratio;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
