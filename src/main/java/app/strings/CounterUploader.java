/*
 * Saves and restores each registered module's integer mode as one JSON object keyed by the module
 * host's key, using the shared session to read and write this resource's file. The resource name
 * is computed once in the static initializer and handed to the Resource constructor, so class
 * initialization must succeed before any instance exists. interact applies stored modes quietly,
 * module by module, and update rebuilds the object from every module's current mode.
 */
package app.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CounterUploader extends Resource {

    /**
     * Computed at class load; static initializers run in textual order, so this must stay above
     * the static block that reads it.
     */
    private static final long key = Bootstrap3.create(0xca602d6f30a291c0L ^ 0xb663b4ad467f9fe4L,
            0xf4b43cb9f4b0b4f3L ^ 0xa626a8cc06dbff5fL, CounterUploader.class).scale(0x283cd654cfb302c8L ^ 0x283c4a5d911fa39fL);

    private static final String name1;

    // Derives a DES key from the long key and decrypts the resource name.
    static {
        try {
            // A second constant is XORed in to get the 64-bit value whose eight bytes form the DES
            // key.
            long desKey = key ^ (0x2283dcd1cd9f1d41L ^ 0x2283ef3f946e11e9L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Bytes are taken most significant first: for desKey 0x0102030405060708, i = 1
                // shifts 0x02 to the top and yields 2, giving keyBytes {1, 2, ..., 8}.
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }
            // CBC needs an IV of one 8-byte DES block; an all-zero one is used here.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            name1 = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable ex) {
            // Checked exceptions escape without a throws clause and fail class initialization.
            throw rethrow(ex);
        }
    }

    /**
     * Turns the decrypted bytes back into a string made of one-, two- or
     * three-byte sequences.
     */
    private static String decode(byte[] bs) {
        int index = 0;
        int length = bs.length;
        // Each sequence yields one char, so the output never needs more room than the input.
        char[] out = new char[length];
        int i = 0;

        while (i < length) {
            int c0 = bs[i] & 255;
            if (c0 < 192) {
                out[index++] = (char) c0;
            } else if (c0 < 224) {
                // c1 holds the signed byte, but masking with 63 keeps only its low six bits; for
                // C3 A9 this gives (3 << 6) | 41 = 0xE9.
                int c1 = bs[++i];
                out[index++] = (char) (((c0 & 31) << 6) | (c1 & 63));
            } else if (i < length - 2) {
                int c1 = bs[++i];
                int c2 = bs[++i];
                out[index++] = (char) (((c0 & 15) << 12) | ((c1 & 63) << 6) | (c2 & 63));
            }
            i++;
        }
        return new String(out, 0, index);
    }

    public CounterUploader() {
        super(name1);
    }

    @Override
    public void interact(SyncSession session) {
        BufferedReader reader;
        try {
            reader = session.openReader(this);
        } catch (Exception ex) {
            // The reader returned by prepareReader is discarded, so a failed open applies no modes
            // this time.
            session.prepareReader(this);
            return;
        }
        JsonElement element = new JsonParser().parse(reader);
        // Each module's key, by the module's name.
        for (Object item : Services.instance.getRegistry().getItems()) {
            Feature module = (Feature) item;
            try {
                // A missing key makes getAsJsonPrimitive return null; that and any non-object root
                // or non-int value are swallowed per module, so one bad entry leaves the others
                // applied.
                module.setModeQuietly(element.getAsJsonObject().getAsJsonPrimitive(module.getHost().getKey()).getAsInt());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void update() {
        SyncSession session = Services.instance.getSession();
        JsonObject result = new JsonObject();
        for (Object item : Services.instance.getRegistry().getItems()) {
            Feature module = (Feature) item;
            // A later module with the same key replaces the earlier value in the object.
            result.addProperty(module.getHost().getKey(), module.getMode());
        }
        try {
            // Write failures are ignored, so a failed save leaves no trace.
            session.writeFile(this, result.toString());
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
