/*
 * A provider that lists one PlayerList3 and one HudGroup and answers getPrimary with a
 * TextMessage. That message's text is decrypted with DES once during class initialisation and then
 * shared. The key comes from a per-class long and the same byte-extraction and decoding steps used
 * in ComponentList.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DefaultProvider implements Provider {

    @Override
    public List getItems() {
        return items;
    }

    /**
     * Created eagerly and filled by the constructor; getItems returns this list itself, so callers
     * can change it.
     */
    private final List items = Lists.newArrayList();
    private static final long key = Bootstrap3.create(0x16737e4555aee212L ^ 0xd87784b93987d23fL,
            0x6781a8df91108baeL ^ 0xe9c361a316792ee1L, MethodHandles.lookup().lookupClass())
            .scale(0x72ddbb00be47e68cL ^ 0x72dd67863e51c8c8L);
    public static boolean $assertionsDisabled$;
    private static final String primaryText;

    static {
        try {
            long seed = key ^ (0x38a22bf0a0cce646L ^ 0x38a23884a13fd946L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is the seed's bytes, most significant first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Decrypted and interned once, so every getPrimary call shares the same String; any
            // failure here makes initialisation of the class fail.
            primaryText = decodeBytes(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Each instance gets two freshly created items, always in this order.
     */
    public DefaultProvider() {
        items.add(new PlayerList3());
        items.add(new HudGroup());
    }

    /**
     * Same decoding as ComponentList.decodeBytes: a lead byte of 224 or more with fewer than two
     * following bytes is dropped, and the output is trimmed to pos chars.
     */
    private static String decodeBytes(byte[] input)
    {
        int pos = 0;
        char[] outBuffer = new char[input.length];
        for (int i = 0; i < outBuffer.length; i++) {
            int raw = 0xFF & input[i];
            if (raw < 192) {
                outBuffer[(pos++)] = ((char) raw);
            }
            else if (raw < 224)
            {
                char c = (char) ((char) (raw & 0x1F) << '\006');
                outBuffer[(pos++)] = ((char) (c | (char) (input[(++i)] & 0x3F)));
            }
            else if (i < outBuffer.length - 2)
            {
                char c = (char) ((char) (raw & 0xF) << '\f');
                c = (char) (c | (char) (input[(++i)] & 0x3F) << '\006');
                c = (char) (c | (char) (input[(++i)] & 0x3F));

                outBuffer[(pos++)] = c;
            }
        }
        return new String(outBuffer, 0, pos);
    }


    @Override
    public Node getPrimary() {
        long k = (DefaultProvider.key ^ (0xc3be764f442dc5d5L ^
                0xc3be61fc52b99fbdL));

        // Returns a new TextMessage on each call, always wrapping the same cached text.
        return new TextMessage(primaryText);
    }

    /**
     * Throws the argument as-is through an unchecked cast, so checked exceptions escape the static
     * block unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
