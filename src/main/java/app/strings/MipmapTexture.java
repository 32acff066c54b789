/*
 * Builds the mipmap chain for an ARGB texture and can upload empty storage for each of its levels
 * to OpenGL. mipmapSizes lists the reduced sizes, buildLevels fills each size by averaging 2x2
 * blocks of the level before it through averagePixels and averageColor, and toBuffers can copy the
 * levels into IntBuffers. The warning text in mipmapSizes comes from decryptString, which decrypts
 * entries of stringTable with DES and caches them in stringCache. Both tables are set by the
 * static initializer, so it must finish before decryptString can be used.
 */
package app.strings;

import java.awt.Dimension;
import java.lang.invoke.MethodHandles;
import java.nio.IntBuffer;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class MipmapTexture {
    private final int width;
    private final int height;
    private final int[] pixels;
    private Dimension[] levelSizes;
    private int[][] levels;
    private IntBuffer[] buffers;
    private final boolean useBuffers;
    private final String name;
    /**
     * Shared base value; each method XORs it with its own constant into a local k, which
     * mipmapSizes passes on to decryptString.
     */
    private static final long key = Bootstrap3.create(0x844921d7f43b312L ^ 0xb0546af6953a00d9L,
            0x1daf0a583e308b29L ^ 0x208a69703c6b7623L, MethodHandles.lookup().lookupClass())
            .derive(0x78723ec445668c44L ^ 0x7872360aa9b5d79bL);
    /**
     * Maps a thread id to that thread's Object[] of cipher, key factory and IV, so a Cipher is
     * never shared between threads during its init and doFinal steps.
     */
    private static final Map threadCiphers;

    /**
     * Decodes UTF-8-style bytes into chars. A lead byte below 192 is copied as is, below 224 it
     * joins the next byte, and otherwise it joins the next two if two remain. For example, 0xC3
     * 0xA9 gives ((195 & 31) << 6) | (0xA9 & 63) = 192 | 41 = 233.
     */
    private static String bytesToString(byte[] data) {
        int position = 0;
        char[] charBuffer = new char[data.length];
        for(int index = 0; index < charBuffer.length;) {
            int octet;
            if((octet = data[index] & 255) < 192) {
                charBuffer[position++] = (char)octet;
            }
            else if(octet < 224) {
                charBuffer[position++] = (char)(((char)(octet & 31) << 6) |
                        (char)(data[++index] & 63));
            }
            else if(index < charBuffer.length - 2) {
                charBuffer[position++] = (char)(((char)(octet & 15) << 12) |
                        ((char)(data[++index] & 63) << 6) |
                        (char)(data[++index] & 63));
            }
            ++index;
        }
        // position counts the chars written, which is fewer than the bytes when multi-byte
        // sequences occur.
        return new String(charBuffer, 0, position);
    }

    static {
        try {
            threadCiphers = new HashMap(1730219734 ^ 1730219739);
            String[] strings = new String[1153863964 ^ 1153863966];
            // k seeds the DES key below, so changing key or this constant changes every decrypted
            // table entry.
            long k = key ^ (0xa91c71318be5a6e9L ^ 0xa91c766e2181467aL);
            Cipher cipher1;
            Cipher c = cipher1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cInit = 234306717 ^ 234306719;
            int aInit = 463204663 ^ 463204663;
            String strT1 = "";
            SecretKeyFactory secretKeyFactory1 = SecretKeyFactory.getInstance("DES");
            SecretKeyFactory keyFactory = secretKeyFactory1;
            byte[] keyBytes;
            (keyBytes = new byte[1035980216 ^ 1035980208])[2016115753 ^ 2016115753] = (byte)(k >>> (-2072321310 ^ -2072321318));
            for(int keyCounter = 1409365833 ^ 1409365832; keyCounter < (398244980 ^ 398244988); ++keyCounter) {
                keyBytes[keyCounter] = (byte)(k << keyCounter * (-881190685 ^ -881190677) >>> (-836872517 ^ -836872573));
            }
            KeySpec keySpec = new DESKeySpec(keyBytes);
            cipher1.init(cInit, keyFactory.generateSecret(keySpec), new IvParameterSpec(
                    new byte[359414860 ^ 359414852]));
            int index = aInit;
            int next = strT1.length();
            int previous = 659483498 ^ -659483499;
            // Each block after the first is preceded by a char holding its length
            for(int blockSize = -1962546649 ^ -1962546633;;) {
                String block = strT1.substring(++previous, previous + blockSize);
                // Each block is ISO-8859-1 text, so every char maps back to exactly one ciphertext
                // byte before decryption.
                String strT2 = bytesToString(c.doFinal(block.getBytes("ISO-8859-1"))).intern();
                strings[index++] = strT2;
                if((previous += blockSize) >= next) {
                    break;
                }
                blockSize = strT1.charAt(previous);
            }
            stringTable = strings;
            // Starts with every slot null; decryptString fills a slot the first time that index is
            // asked for.
            stringCache = new String[40353534 ^ 40353532];
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }
    private static final String[] stringTable;
    private static final String[] stringCache;

    public MipmapTexture(final String name, final int width, final int height, final int[] pixels, final boolean use) {
        long k = key ^ (0x6d711a0c4b3192c7L ^ 0x6d71522461ecd901L);
        this.name = name;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.useBuffers = use;
        // The sizes are computed first because buildLevels allocates one level per size and reads
        // the source at full width.
        this.levelSizes = mipmapSizes(width, height, name);
        this.levels = buildLevels(pixels, width, height, this.levelSizes);
        // buffers stays null unless use is true.
        if (use) {
            this.buffers = toBuffers(this.levelSizes, this.levels);
        }
    }

    public static IntBuffer[] toBuffers(final Dimension[] levelSizes, final int[][] levels) {
        long k = MipmapTexture.key ^ (0x3af11796dcc7e13dL ^ 0x3af1139bf30860e1L);
        // A null size list gives a null result rather than an empty array.
        if (levelSizes == null) {
            return null;
        }
        final IntBuffer[] buffers = new IntBuffer[levelSizes.length];
        for (int i = 0; i < levelSizes.length; ++i) {
            final Dimension size = levelSizes[i];
            // Each buffer's capacity is width times height of its level, so levels[i] must not be
            // longer than that.
            final IntBuffer buffer = BufferFactory.createIntBuffer(size.width * size.height);
            final int[] pixels = levels[i];
            buffer.clear();
            buffer.put(pixels);
            // The second clear resets position to zero after the put, so readers start at the
            // first pixel.
            buffer.clear();
            buffers[i] = buffer;
        }
        return buffers;
    }

    public static Dimension[] mipmapSizes(final int width, final int height, final String name) {
        long k = MipmapTexture.key ^ (0xfa83d4666567dd06L ^ 0xfa83cd51b783fabdL);
        final int np2width = GraphicsUtil.roundUpToPowerOfTwo(width);
        final int np2height = GraphicsUtil.roundUpToPowerOfTwo(height);
        // A dimension that is not a power of two differs from its rounded-up value, so the method
        // warns and returns early. The array returned then holds no Dimension objects.
        if (np2width != width || np2height != height) {
            Config.warn(decryptString(1481932489 ^ 1481928836, 0xc1b70871fabbb9c4L ^ 0xb9f20fb84e927a5eL ^ k) + name
                    + decryptString(-1772139660 ^ -1772158070, 0x1df9b570be16999aL ^ 0x668c433b4719cb2L ^ k) + width
                    + "" + height);
            return new Dimension[1792662010 ^ 1792662010];
        }
        final List list = new ArrayList();
        int w = np2width;
        int h = np2height;
        while (true) {
            // Each pass divides both sides first, so the full-size image is never in the list.
            w /= (1800377664 ^ 1800377666);
            h /= (1219385038 ^ 1219385036);
            if (w <= 0 && h <= 0) {
                break;
            }
            // Once one side reaches zero it is held at a floor value, so a non-square texture
            // keeps shrinking along its longer side until both sides reach zero.
            if (w <= 0) {
                w = -1474062100 ^ -1474062099;
            }
            if (h <= 0) {
                h = 973220906 ^ 973220907;
            }
            final int dim = w * h * (244452372 ^ 244452368);
            list.add(new Dimension(w, h));
        }
        return (Dimension[]) (Object)list.toArray(new Dimension[list.size()]);
    }

    public static void uploadMipmaps(final int width, final int height, final String name) {
        long k = MipmapTexture.key ^ (0xc3418105c180a00aL ^ 0xc341aa3e75bd019cL);
        final Dimension[] dims = mipmapSizes(width, height, name);
        // The GL level passed is i plus a fixed offset, since the list starts below the full-size
        // level.
        for (int i = 1587613707 ^ 1587613707; i < dims.length; ++i) {
            final Dimension dim = dims[i];
            // A null data buffer makes glTexImage2D allocate storage without uploading pixels. A
            // texture must be bound in the current GL context.
            GL11.glTexImage2D(-2127262050 ^ -2127264897, i + (-2022747483 ^ -2022747484), 2094378093 ^ 2094380389, dim.width, dim.height, 684063515 ^ 684063515, -2112962848 ^ -2112995839, 1650793570 ^ 1650827013, (IntBuffer)null);
        }
    }

    private static int averageColor(int c1, int c2) {
        long k = MipmapTexture.key ^ (0x5aec6655fc390bdeL ^ 0x5aec5391c489dafbL);
        // The alpha of each color is extracted with a mask and shift, and those alphas then act as
        // weights for the colour channels.
        int a1 = (c1 & (-571339259 ^ 586288645)) >> (1283378440 ^ 1283378448) & (-2115276072 ^ -2115276249);
        int a2 = (c2 & (270403825 ^ -283244303)) >> (-971177405 ^ -971177381) & (957476429 ^ 957476530);
        int c3 = (a1 + a2) / (1403650587 ^ 1403650585);
        // When both alphas are zero, both weights are set to a constant so the divisions by a1 +
        // a2 below cannot divide by zero.
        if (a1 == 0 && a2 == 0) {
            a1 = -321095785 ^ -321095786;
            a2 = 709071523 ^ 709071522;
        } else {
            // A fully transparent color contributes no RGB and halves the alpha again
            if (a1 == 0) {
                c1 = c2;
                c3 /= (105561215 ^ 105561213);
            }
            if (a2 == 0) {
                c2 = c1;
                c3 /= (1900527180 ^ 1900527182);
            }
        }
        // Each colour channel is the alpha-weighted mean (ch1*a1 + ch2*a2) / (a1 + a2). Channels
        // 200 and 100 with weights 3 and 1 give (600 + 100) / 4 = 175.
        return c3 << (709317655 ^ 709317647) | ((c1 >> (-1323116831 ^ -1323116815) & (1857735154 ^ 1857734925)) * a1
                + (c2 >> (118913413 ^ 118913429) & (-943660594 ^ -943660751)) * a2)
                / (a1 + a2) << (1743869059 ^ 1743869075) | ((c1 >> (-625001613 ^ -625001605)
                & (-1731183879 ^ -1731184122)) * a1
                + (c2 >> (99941423 ^ 99941415) & (27744621 ^ 27744658)) * a2) / (a1 + a2)
                << (870730785 ^ 870730793) | ((c1 & (-1165057132 ^ -1165057173)) * a1
                + (c2 & (2081009920 ^ 2081010175)) * a2) / (a1 + a2);
    }

    private int averageColorFast(final int c1, final int c2) {
        return (((c1 & (898864344 ^ -896297768)) >> (1622534768 ^ 1622534760) & (-542709276 ^ -542709477))
                + ((c2 & (1819709901 ^ -1820945971)) >> (-2016079921 ^ -2016079913) & (7260148 ^ 7259915))
                >> (448377511 ^ 448377510) << (-1484757049 ^ -1484757025))
                + ((c1 & (-753599963 ^ -739638053)) + (c2 & (1656549769 ^ 1648496503)) >> (-1298243795 ^ -1298243796));
    }

    public static int averagePixels(final int c1, final int c2, final int c3, final int c4) {
        // With the argument order used by buildLevels, the top pair and the bottom pair of each
        // 2x2 block are averaged first, and then the two results.
        return averageColor(averageColor(c1, c2), averageColor(c3, c4));
    }

    public static int[][] buildLevels(final int[] pixels, final int width, final int height, final Dimension[] levelSizes) {
        long k = MipmapTexture.key ^ (0x613de96c6c77d34bL ^ 0x613dd4e4eb75920eL);
        int[] input = pixels;
        int inputWidth = width;
        int inputHeight = height;
        int step = -341317024 ^ -341317023;
        // One output array per entry of levelSizes, with each level reading from the one before
        // it.
        final int[][] levels = new int[levelSizes.length][];
        for (int level = 741425507 ^ 741425507; level < levelSizes.length; ++level) {
            final Dimension dim = levelSizes[level];
            final int levelWidth = dim.width;
            final int levelHeight = dim.height;
            final int[] output = new int[levelWidth * levelHeight];
            levels[level] = output;
            if (step != 0) {
                for (int x = -1748587971 ^ -1748587971; x < levelWidth; ++x) {
                    for (int y = -415069787 ^ -415069787; y < levelHeight; ++y) {
                        // Output (x, y) reads input (2x, 2y), (2x+1, 2y), (2x+1, 2y+1) and (2x,
                        // 2y+1). With inputWidth 4, output (1, 0) reads indices 2, 3, 7 and 6.
                        output[x + y * levelWidth] = averagePixels(input[2 * x + (y * 2) * inputWidth], input[2 * x + 1 + (y * 2) * inputWidth], input[2 * x + 1 + (y * 2 + 1) * inputWidth], input[2 * x + (y * 2 + 1) * inputWidth]);
                    }
                }
            }
            // The new level becomes the source for the next, so each level depends on the one
            // before it.
            input = output;
            inputWidth = levelWidth;
            inputHeight = levelHeight;
            // Levels after one that is a single pixel wide or high are left unfilled
            if (inputWidth <= (873472165 ^ 873472164) || inputHeight <= (1676798230 ^ 1676798231)) {
                step = 1275352533 ^ 1275352533;
            }
        }
        return levels;
    }

    private static String decryptString(int info, final long space) {
        try {
            // The real table index is info XORed with the low bits of space and a constant, so a
            // caller must pass the matching pair.
            info ^= (int)(space & (0xb89cbd9a83d08ba8L ^ 0xb89cbd9a83d0f457L)) ^ (1538642850 ^ 1538629880);
            final Object stringData = stringCache[info];
            if (stringData == null) {
                Object[] data;
                // The cipher objects are created once per thread and reused for every later miss
                // on that thread.
                if ((data = (Object[]) threadCiphers.get(Thread.currentThread().getId())) == null) {
                    try {
                        data = new Object[1033377530 ^ 1033377529];
                        data[1772068306 ^ 1772068306] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        data[1848501797 ^ 1848501796] = SecretKeyFactory.getInstance("DES");
                        data[-1283093179 ^ -1283093177] = new IvParameterSpec(new byte[2022345046 ^ 2022345054]);
                        threadCiphers.put(Thread.currentThread().getId(), data);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                // The key bytes are derived from space in the same way as in the static
                // initializer.
                final byte[] keyBytes = new byte[-1764407106 ^ -1764407114];
                keyBytes[-1028791960 ^ -1028791960] = (byte)(space >>> (-1455066453 ^ -1455066477));
                for (int keyCounter = 1630745527 ^ 1630745526; keyCounter < (-2130061736 ^ -2130061744); ++keyCounter) {
                    keyBytes[keyCounter] = (byte)(space << keyCounter * (-597887290 ^ -597887282) >>> (-975383667 ^ -975383627));
                }
                final KeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)data[-1637272744 ^ -1637272743]).generateSecret(keySpec);
                ((Cipher)data[-289575505 ^ -289575505]).init(423931472 ^ 423931474, secretKey, (IvParameterSpec)data[481106585 ^ 481106587]);
                // The table entry is read back as ISO-8859-1 so each char gives one ciphertext
                // byte, and the plaintext is decoded by bytesToString.
                final byte[] stringBytes = stringTable[info].getBytes("ISO-8859-1");
                stringCache[info] = bytesToString(((Cipher)data[-213445918 ^ -213445918]).doFinal(stringBytes));
            }
            return stringCache[info];
        }
        catch (Throwable t) {
            // Any failure, including a bad index or bad padding, is rethrown unchecked.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(t), so this method never returns normally.
        throw (T) thrown;
    }
}
