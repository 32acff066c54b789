/*
 * Builds one texture by layering images named by resource paths, and decodes its error message
 * when the class loads. The static block turns key into a DES key, decrypts the message, decodes
 * it with decodeModifiedUtf8 and sets up the logger. load releases the current texture, then reads
 * each path in order and draws it at the top-left of an ARGB canvas. The canvas is sized from the
 * first image read, and the result is uploaded to this texture's id.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({ "resource", "unused" })
public class StitchedImageTask
extends AbstractTexture {
    private static final Logger log;
    private static final String errorMessage;
    public final List sources;
    public static boolean assertionsDisabled;
    // Computed once when the class is initialised, from Bootstrap3 and this class's lookup; it is
    // XORed into the DES seed below and into load's local j.
    private static final long key = Bootstrap3.create(0xf2bf896a55ef06abL ^ 0x722bbfeae5ed837aL,
            0xc4391626da74701dL ^ 0x2dc53c88727f5f78L, MethodHandles.lookup().lookupClass())
            .scale(0x1559b494770236ffL ^ 0x15590cb81898cf9dL);

    static {
        try {
            final long seed = key ^ (0x375059eee3308eb2L ^ 0x37501b69f61ecff1L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int cipherMode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are the seed written out big-endian
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int n = 1;
            while (n < 8) {
                // Shifting left by n*8 drops the n higher bytes, and >>>56 keeps the next one, so
                // n=1 gives the second-highest byte of seed.
                keyBytes[n] = (byte) (seed << n * 8 >>> 56);
                n++;
                if (StitchedImageTask.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (StitchedImageTask.assertionsDisabled) {
                throw null;
            }
            // The decrypted bytes are decoded and interned before anything is assigned, so a
            // failure leaves both errorMessage and log unset and goes to rethrow.
            final String message = decodeModifiedUtf8(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
            if (StitchedImageTask.assertionsDisabled) {
                throw null;
            }
            errorMessage = message;
            if (StitchedImageTask.assertionsDisabled) {
                throw null;
            }
            log = LogManager.getLogger();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public StitchedImageTask(final String[] a) {
        // The array is copied into a new list, and later changes to the array do not reach
        // sources.
        this.sources = Lists.newArrayList(a);
    }

    @Override
    public void load(final Application arg) throws IOException {
        final long j = StitchedImageTask.key ^ (0x60BD5CFEF3747E3L ^ 0x60BA84F788A22E5L);
        // The state is read once, after this.release(). If it is nonzero, the loop returns at the
        // first entry, so nothing is uploaded.
        final int w = Flags.state();
        this.release();
        final int flag = w;
        BufferedImage stitched = null;
        try {
            final Iterator iterator = this.sources.iterator();
            while (iterator.hasNext()) {
                final String s = (String) iterator.next();
                if (flag != 0) {
                    return;
                }
                if (s == null) {
                    continue;
                }
                if (StitchedImageTask.assertionsDisabled) {
                    throw null;
                }
                final BufferedImage image = ImageLoader.readImage(arg.openEntryFor(new ResourceLocation(s)).openStream());
                if (stitched == null) {
                    if (StitchedImageTask.assertionsDisabled) {
                        throw null;
                    }
                    // The canvas takes the first image's size. A later 32x32 image drawn on a
                    // 16x16 canvas shows only its top-left 16x16 pixels.
                    stitched = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                }
                // Later images are drawn over earlier ones, and transparent pixels let the layers
                // below show through.
                stitched.getGraphics().drawImage(image, 0, 0, (ImageObserver) null);
            }
        }
        catch (IOException e) {
            // One unreadable source ends the whole stitch, and nothing is uploaded.
            StitchedImageTask.log.error(StitchedImageTask.errorMessage, e);
            return;
        }
        if (StitchedImageTask.assertionsDisabled) {
            throw null;
        }
        // stitched is still null here if the list is empty or every entry was null.
        ImageLoader.uploadImage(this.getTextureId(), stitched);
    }

    private static String decodeModifiedUtf8(final byte[] array) {
        int length = 0;
        final int length2;
        final char[] charArray = new char[length2 = array.length];
        int n = 0;
        while (n < length2) {
            final int n2;
            // A lead below 192 is copied as one char. A lead in 192..223 combines its low five
            // bits with the next byte's low six, so 0xC3 0xA9 gives 233.
            if ((n2 = 255 & array[n]) < 192) {
                charArray[length++] = (char) n2;
                if (StitchedImageTask.assertionsDisabled) {
                    throw null;
                }
            }
            else if (n2 < 224) {
                final char c = (char) ((char) (n2 & 31) << 6);
                n++;
                final char c2 = (char) (c | (char) (array[n] & 63));
                charArray[length++] = c2;
                if (StitchedImageTask.assertionsDisabled) {
                    throw null;
                }
            }
            else if (n < length2 - 2) {
                final char c = (char) ((char) (n2 & 15) << 12);
                n++;
                final char c2 = (char) (c | (char) (array[n] & 63) << 6);
                n++;
                final char c3 = (char) (c2 | (char) (array[n] & 63));
                charArray[length++] = c3;
            }
            n++;
            if (StitchedImageTask.assertionsDisabled) {
                throw null;
            }
        }
        return new String(charArray, 0, length);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
