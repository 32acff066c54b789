/*
 * Gives Element2 a fixed default configuration. The static initializer decrypts embedded bytes
 * with DES under a key built from a long, decodes the result to a string, takes its hash as
 * keyHash and builds defaultOptions with that hash as its first argument. The constructor hands
 * everything to Element2, then replaces worldInfo with one made from defaultOptions if the
 * existing info is not initialized.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GenerationSettings extends Element2 {
    /**
     * String.hashCode of the decrypted text widened to long, so it always lies in int range.
     */
    private static final long keyHash;
    /**
     * Shared by every instance; holds whatever markDirty returns on the new SpriteOptions.
     */
    public static final SpriteOptions defaultOptions;
    public static boolean assertionsDisabled;

    static {
        try {
            // This long is used only to build the DES key bytes below.
            long l = Bootstrap3.create(0x9edde2845f960d2fL ^ 0xbe37a92f18419232L, 0xc41e3188f6063e4eL ^ 0x19a6f29a13e8f946L, MethodHandles.lookup().lookupClass()).scale(0xb296b8c55493bcbaL ^ 0xb296d171f91ece3aL) ^ (0x1c54554c8191a974L ^ 0x1c543280729370b9L);
            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = (int)((long)2055913224 ^ 2055913226);
            SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
            byte[] bs = new byte[(int)((long)-1407014213 ^ -1407014221)];
            bs[(int)((long)-2029205249 ^ -2029205249)] = (byte)(int)(l >>> (int)((long)-1109075863 ^ -1109075887));
            int i1 = (int)((long)-526618825 ^ -526618826);
            while (i1 < (int)((long)-1443441536 ^ -1443441528)) {
                // Bytes of l are laid out from most to least significant, the first one set just
                // above.
                bs[i1] = (byte)(int)(l << i1 * (int)((long)-374716524 ^ -374716516) >>> (int)((long)-1416564613 ^ -1416564669));
                ++i1;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(i, instance1.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[(int)((long)253394588 ^ 253394580)]));
            int i2 = (int)((long)-1369718310 ^ 1369718309);
            if (assertionsDisabled) {
                throw null;
            }
            // Each char of the literal becomes one ISO-8859-1 byte before decryption; the
            // plaintext is decoded by decodeString.
            String s = GenerationSettings.decodeString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            String s1 = s;
            if (assertionsDisabled) {
                throw null;
            }
            // String.hashCode is fixed by the language spec, so the same text gives the same value
            // on every run.
            keyHash = s1.hashCode();
            // The first flag's operands differ only in the lowest bit, making it true; the
            // second's are equal, making it false.
            defaultOptions = new SpriteOptions(keyHash, ConfigEntry.SURVIVAL, (int)((long)-786084021 ^ -786084022) != 0, (int)((long)1036832360 ^ 1036832360) != 0, Channel2.PRIMARY).markDirty();
        }
        catch (Throwable throwable) {
            // Any failure escapes unchecked and aborts class initialization.
            throw GenerationSettings.rethrow(throwable);
        }
    }

    // Decodes modified UTF-8 bytes (one to three bytes per char) into a string.
    private static String decodeString(byte[] bs) {
        int n = (int)((long)1537063677 ^ 1537063677);
        int n2;
        // One byte yields at most one char, so the byte count bounds the output; n counts chars
        // written.
        char[] chars = new char[n2 = bs.length];
        int n3 = (int)((long)-973224798 ^ -973224798);
        while (n3 < n2) {
            int n4;
            if ((n4 = bs[n3] & (int)((long)-538390125 ^ -538390164)) < (int)((long)1620388096 ^ 1620388288)) {
                chars[n++] = (char)n4;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n4 < (int)((long)739922568 ^ 739922536)) {
                char c = (char)((char)(n4 & (int)((long)112397290 ^ 112397301)) << (int)((long)2076257743 ^ 2076257737));
                ++n3;
                char c1 = (char)(c | (char)(bs[n3] & (int)((long)-1800812905 ^ -1800812888)));
                chars[n++] = c1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n3 < n2 - (int)((long)767017864 ^ 767017866)) {
                char c = (char)((char)(n4 & (int)((long)-830803664 ^ -830803649)) << (int)((long)1459740251 ^ 1459740247));
                ++n3;
                char c1 = (char)(c | (char)(bs[n3] & (int)((long)1409521911 ^ 1409521864)) << (int)((long)7832364 ^ 7832362));
                ++n3;
                char c2 = (char)(c1 | (char)(bs[n3] & (int)((long)643909047 ^ 643909000)));
                chars[n++] = c2;
            }
            ++n3;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first n slots hold decoded chars.
        return new String(chars, (int)((long)-1064975908 ^ -1064975908), n);
    }

    public GenerationSettings(Server server, WorldSaveHandler worldSaveHandler, EntryValue entryValue, int n, Profiler profiler) {
        super(server, worldSaveHandler, entryValue, n, profiler);
        // A new demo world takes the demo's seed and settings; a saved one has them already.
        if (!this.worldInfo.isInitialized()) {
            // Only the old info's name carries over into the replacement.
            this.worldInfo = new EntryValue(defaultOptions, this.worldInfo.getName());
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions pass without
        // a throws clause.
        throw (T) throwable;
    }
}
