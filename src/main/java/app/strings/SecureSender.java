/*
 * On each reload, pixel data is read from the given provider at a fixed resource location and
 * installed as the shared color lookup table. That location is built once, when the class
 * initializes: a DES key is derived from a bootstrap value, bytes are decrypted with it, and the
 * result is decoded into a string. Class initialization must succeed before any reload can run.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecureSender implements ReloadListener
{

    public SecureSender()
    {
    }

    @Override
    public void onReload(ContentProvider filemanager)
    {
        try
        {
            // The table is replaced only after loadPixels returns, so an IOException leaves the
            // previous table untouched and the method returns without reporting it.
            ColorLookup.setTable(ImageLoader.loadPixels(filemanager, secret));
        }
        catch(IOException ioexception)
        {
            return;
        }
        if($assertionsDisabled$)
        {
            throw null;
        }
    }

    // Decodes a UTF-8 style byte sequence with one to three bytes per char
    private static String decodeBytes(byte abyte0[])
    {
        int i = 0;
        char ac[] = new char[abyte0.length];
        int j = 0;
        for(int k = abyte0.length; j < k; j++)
        {
            // Masking with 0xff turns the signed byte into 0 to 255, so the lead-byte range checks
            // below work for values of 128 and above.
            int l = abyte0[j] & 0xff;
            if(l < 192)
            {
                // Values below 192 are copied through unchanged, including bytes in 128 to 191
                // that appear without a lead byte.
                ac[i++] = (char)l;
                if($assertionsDisabled$)
                {
                    throw null;
                }
            } else
            if(l < 224)
            {
                // For a two-byte form, the lead's low five bits go above the next byte's low six.
                // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char c = (char)(((char)(0x1f & l)) << 6);
                j++;
                char c1 = (char)(c | (char)(abyte0[j] & 0x3f));
                ac[i++] = c1;
                if($assertionsDisabled$)
                {
                    throw null;
                }
            } else
            if(j < abyte0.length - 2)
            {
                // A three-byte form is decoded only when two more bytes remain, otherwise its lead
                // byte is dropped. For example, 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C =
                // 0x20AC.
                char c2 = (char)(((char)(abyte0[j] & 0xf)) << 12);
                char c4 = (char)(c2 | (((char)(abyte0[++j] & 0x3f)) << 6));
                c4 |= (char)(abyte0[++j] & 0x3f);
                ac[i++] = c4;
            }
            if($assertionsDisabled$)
            {
                throw null;
            }
        }

        // Each char consumes at least one byte, so i never exceeds the input length and the array
        // sized to it always suffices.
        return new String(ac, 0, i);
    }

    private static final ResourceLocation secret;
    public static boolean $assertionsDisabled$;

    static 
    {
        try
        {
            // The DES key is spread from the bootstrap value, highest byte first
            long l = Bootstrap3.create(0xfe89e22a7c68b7f0L ^ 0x1bcf0a9d96d473f2L, 0xe197ff103b0316f2L ^ 0x7602afc36ede4cf6L, MethodHandles.lookup().lookupClass()).scale(0x3d9ec312d9211406L ^ 0x3d9e20d9d5ea86a8L);
            l = l ^ (0x6dc3f4072edc1bd0L ^ 0x6dc3beace8a91cebL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            byte abyte0[] = new byte[8];
            abyte0[0] = (byte)(int)(l >>> 56);
            for(int j = 1; j < 8; j++)
            {
                // Shifting left by j*8 and then unsigned right by 56 isolates byte j. For example,
                // 0x0102030405060708L yields the bytes 01 through 08.
                abyte0[j] = (byte)(int)(l << j * 8 >>> 56);
                if($assertionsDisabled$)
                {
                    throw null;
                }
            }

            cipher.init(i, secretkeyfactory.generateSecret(new DESKeySpec(abyte0)), new IvParameterSpec(new byte[8]));
            if($assertionsDisabled$)
            {
                throw null;
            }
            // The decrypted bytes go through decodeBytes rather than a standard charset, and the
            // interned result names the location used on every reload.
            String s = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if($assertionsDisabled$)
            {
                throw null;
            }
            String s1 = s;
            if($assertionsDisabled$)
            {
                throw null;
            }
            secret = new ResourceLocation(s1);
        }
        catch(Throwable throwable)
        {
            // Any failure here escapes unwrapped from the static block, so the class fails to
            // initialize and onReload can never run.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
