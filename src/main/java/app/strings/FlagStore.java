/*
 * Saves and restores the items of the registry's DefaultBlockContainer as a JSON object whose keys
 * are block keys and whose values are all true. interact reads the resource's lines, falling back
 * to prepareReader only when the file is not found, then adds the Block for each key; stored
 * values are ignored. Loading only adds, so items already in the container stay. update writes
 * every current item back through the session.
 */
package app.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FlagStore extends Resource {

    private static final long key = Bootstrap3.create(0xb2d6ca658079bd3eL ^ 0x5d32d8a391cb6c97L,
            0xb320bc121eb3a209L ^ 0x100ba5eb384e3529L, FlagStore.class).scale(0xb18c4a087a2c48d5L ^ 0xb18c6d773ef912d1L);

    private static final String name2;

    // Derives a DES key from the long key and decrypts the resource name.
    static {
        try {
            // The extra XOR constant turns the loaded long into the value split into DES key
            // bytes.
            long desKey = key ^ (0x7ffc9a6d8e6f33d7L ^ 0x7ffcb3d91b1ee6ccL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Byte i is bits 63-8i down to 56-8i of desKey, most significant first.
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Interning makes the name the canonical String instance for equal text.
            name2 = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    public FlagStore() {
        super(name2);
    }

    @Override
    public void interact(SyncSession session) {
        BufferedReader reader;
        try {
            reader = session.openReader(this);
        } catch (FileNotFoundException ex1) {
            // Only a missing file falls back here; the prepared reader is then read like a normal
            // one.
            reader = session.prepareReader(this);
        }

        // Read all lines up front; an empty file leaves the flags untouched.
        List<String> lines = reader.lines().collect(Collectors.toList());
        if (lines.size() == 0) {
            return;
        }

        // The container is looked up by its class in the registry and cast.
        DefaultBlockContainer set = (DefaultBlockContainer) Services.instance.getRegistry().findByClass(DefaultBlockContainer.class);

        // The lines are rejoined with newlines; the cast requires the top-level value to be a JSON
        // object.
        JsonObject result = (JsonObject) new JsonParser().parse(String.join("\n", lines));
        for (Map.Entry<String, JsonElement> entry : result.entrySet()) {
            // Only the entry's key is used; its value, true when written by update, is never
            // checked.
            Block block = Block.of(entry.getKey());
            set.items.add(block);
        }
    }

    @Override
    public void update() {
        SyncSession session = Services.instance.getSession();

        JsonObject result = new JsonObject();
        DefaultBlockContainer set = (DefaultBlockContainer) Services.instance.getRegistry().findByClass(DefaultBlockContainer.class);

        for (Block key : set.items) {
            // Block.keyOf gives the block's key, turned into a string for the property name.
            result.addProperty(String.valueOf(Block.keyOf(key)), true);
        }

        try {
            session.writeFile(this, result.toString());
        } catch (IOException ex) {
            // The failure is printed and the save is skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Turns the decrypted bytes back into a string made of one-, two- or
     * three-byte sequences.
     */
    private static String decode(byte[] bs) {
        int index = 0;
        int length = bs.length;
        char[] out = new char[length];
        int i = 0;

        while (i < length) {
            int c0 = bs[i] & 255;
            // Lead values below 192, including the 128 to 191 range, are copied as single chars.
            if (c0 < 192) {
                out[index++] = (char) c0;
            } else if (c0 < 224) {
                int c1 = bs[++i];
                out[index++] = (char) (((c0 & 31) << 6) | (c1 & 63));
            } else if (i < length - 2) {
                int c1 = bs[++i];
                int c2 = bs[++i];
                out[index++] = (char) (((c0 & 15) << 12) | ((c1 & 63) << 6) | (c2 & 63));
            }
            i++;
        }
        // index counts chars written, so multi-byte sequences leave it below length.
        return new String(out, 0, index);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
