/*
 * Builds an 8-byte DES key from a seed computed at class initialization and decrypts a stored
 * string with DES/CBC and an all-zero IV. It then decodes the plaintext bytes into characters,
 * interns the result into text, and the constructor hands it to the superclass. The two static
 * blocks run in source order, so seed is set before the key is derived from it. Every writer
 * override ignores its arguments.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds a text that is decrypted once when the class is initialized.
 * All writer callbacks are no-ops.
 */
public class CipherTextHolder extends VertexWriter {
    // When set, the decoding code throws instead of running.
    public static boolean poisoned;

    /**
     * Read by the second static block and by the constructor; set once by the first block.
     */
    private static final long seed;

    static {
        // Must stay above the block that declares text, because static initializers run top to
        // bottom.
        seed = Bootstrap3
                .create(0x57bea6bc43cf039cL ^ 0x70707c9921e55c0fL, 0xafb08c6be8956587L ^ 0x916359c49d608d01L,
                        MethodHandles.lookup().lookupClass())
                .scale(0x4c7b55dcf60a09f9L ^ 0x4c7bc372df8ef750L);
    }

    private static final String text;

    static {
        try {
            String cipheredText = "";
            String cipherAlg = "DES/CBC/PKCS5Padding";
            String secretKeyFactoryAlg = "DES";
            // Only the 8 bytes of this long become the DES key, as built below.
            long key = (seed ^ 0xb44bced2c2ebfad5L) ^ 0xb44bbddd2f7542d8L;

            Cipher cipher = Cipher.getInstance(cipherAlg);
            int mode = Cipher.DECRYPT_MODE;

            SecretKeyFactory instance = SecretKeyFactory.getInstance(secretKeyFactoryAlg);
            byte[] keyBytes = new byte[8];

            // the 8 bytes of the key, most significant first:
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i bytes and then right by 56 leaves byte i counted from the
                // top; for i = 1 these are bits 48 to 55.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (poisoned) {
                    throw null;
                }
            }

            cipher.init(mode, instance.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (poisoned) {
                throw null;
            }

            // The bytes go through decode rather than a standard charset decoder.
            String decode = decode(cipher.doFinal(cipheredText.getBytes("ISO-8859-1"))).intern();
            if (poisoned) {
                throw null;
            }

            text = decode;
            if (poisoned) {
                throw null;
            }
        } catch (Throwable error) {
            // A failure here leaves the class uninitialized, and any thrown value that is not an
            // Error reaches callers wrapped in ExceptionInInitializerError.
            throw sneakyThrow(error);
        }
    }

    @Override
    public void putInt4(int x, int y, int z, int w) {}

    /**
     * Decodes a UTF-8-like byte sequence. Lead bytes below 0xC0 are taken as
     * single characters, below 0xE0 as two-byte and otherwise as three-byte sequences.
     */
    private static String decode(byte[] finalData) {
        int count = 0;
        int length;
        // charOut is sized to the byte count, which is the most characters the input can give;
        // count tracks how many are used.
        char[] charOut = new char[length = finalData.length];
        int i = 0;
        while (i < length) {
            int c;
            if ((c = 0xff & finalData[i]) < 0xC0) {
                charOut[count++] = (char) c;
                if (poisoned) {
                    throw null;
                }
            } else if (c < 0xE0) {
                // For the bytes 0xC3 0xA9, this gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (c & 0x1F) << 6);
                i++;
                char combined = (char) (high | (char) (finalData[i] & 0x3F));
                charOut[count++] = combined;
                if (poisoned) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (c & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (finalData[i] & 0x3F) << 6);
                i++;
                // For the bytes 0xE2 0x82 0xAC, this gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                char combined = (char) (middle | (char) (finalData[i] & 0x3F));
                charOut[count++] = combined;
            }
            i++;
            if (poisoned) {
                throw null;
            }
        }
        return new String(charOut, 0, count);
    }

    @Override
    public void putMatrix4(float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13,
            float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33) {}

    @Override
    public void putFloat3(float x, float y, float z) {}

    public CipherTextHolder() {
        super(text, 4, 1, (TextureAtlas) null);

        long seed = CipherTextHolder.seed;
        seed ^= 0x8824cbcb6ab00eb7L ^ 0x88249b3869d26500L;
    }

    @Override
    public void putArray(float[] values) {}

    @Override
    public void putFloat1(float value) {}

    @Override
    public void setFloat4(float x, float y, float z, float w) {}

    @Override
    public void putValue(javax.vecmath.l value) {}

    @Override
    public void putFloat2(float x, float y) {}

    @Override
    public void putFloat4(float x, float y, float z, float w) {}

    /**
     * Generic erasure makes the cast a no-op, so checked exceptions pass through undeclared. The
     * RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
