/*
 * A CipherString built from a single name. Its encoded form and label wrap that name in text
 * pieces decrypted at run time, then pass the result through LocalizationHub.translate. The static
 * initializer derives a DES key from the class key, fills encryptedNames chunk by chunk and sizes
 * the decryptedNames cache. decryptString then maps an id and key to a table slot, decrypts that
 * entry once with per-thread cipher objects and caches the text. Failures are rethrown unchanged
 * through sneakyThrow.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NamedDescriptor extends CipherString {

    /**
     * encryptedNames holds the table filled by the static initializer; decryptedNames caches each
     * entry's text at the same index once decryptString has produced it.
     */
    private static String[] decryptedNames, encryptedNames;
    private static long key32;
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so callers on different
     * threads each initialize their own Cipher.
     */
    private static Map threadCache;

    static {
        key32 = Bootstrap3.create(0xe88f43e903c699b8L ^ 0xbd71a6017421223dL, 0x601ee76ce373a986L ^ 0x206df31325e80822L, MethodHandles.lookup().lookupClass()).scale(0x3e5166c1456898dcL ^ 0x3e51a5502a7c8eb4L);
        try {
            threadCache = new HashMap((int) ((long) -1784387138 ^ -1784387149));
            long keyMask = key32 ^ (0x73ba97b3472f0556L ^ 0x73bad222584fc4eaL);
            int mode = Cipher.DECRYPT_MODE;
            Cipher initCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Key bytes are sliced from keyMask by shifting, one byte per index, and are wrapped
            // in a DESKeySpec below.
            byte[] keyBytes = new byte[(int) ((long) -945791761 ^ -945791769)];
            keyBytes[(int) ((long) 1181360873 ^ 1181360873)] = (byte) (keyMask >>> (int) ((long) 1535233682 ^ 1535233706));
            for (int i = 1; i < (int) ((long) 2116523203 ^ 2116523211); i++)
                keyBytes[i] = (byte) (keyMask << i * (int) ((long) 542542915 ^ 542542923) >>> (int) ((long) 2021804214 ^ 2021804174));
            initCipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -1833268311 ^ -1833268319)]));
            String[] encryptedArray = new String[(int) ((long) -1707333446 ^ -1707333447)];
            int asi = (int) ((long) -1634290753 ^ -1634290753);
            int blobLength = "".length();
            int chunkLength = (int) ((long) 1238612488 ^ 1238612496);
            int i = (int) ((long) -454673393 ^ 454673392);
            // Each chunk is followed by a char holding the length of the next chunk
            while (true) {
                i++;
                int marker = (int) ((long) 2036946281 ^ -2036946282);
                byte[] encryptedBytes = "".substring(i, i + chunkLength).getBytes("ISO-8859-1");
                // Each decrypted chunk is turned into chars and interned before it is stored.
                String decodedString = bytesToString9(initCipher.doFinal(encryptedBytes)).intern();
                encryptedArray[asi++] = decodedString;
                // The loop ends once the position reaches the blob length, so the next length char
                // is read only while more data remains.
                if ((i += chunkLength) >= blobLength)
                    break;
                chunkLength = "".charAt(i);
            }
            encryptedNames = encryptedArray;
            decryptedNames = new String[(int) ((long) -1026169753 ^ -1026169756)];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Turns bytes into chars by the range of each lead byte. A byte below the first bound is one
     * char, a byte below the second bound is combined with the next byte, and a higher byte is
     * combined with the next two. The char array is sized to the byte count because each char uses
     * at least one byte.
     */
    private static String bytesToString9(byte[] bytes) {
        int si = (int) ((long) -2078261175 ^ -2078261175);
        int blen = bytes.length;
        char[] name = new char[blen];
        for (int i = (int) ((long) 874087535 ^ 874087535); i < blen; i++) {
            int v = (int) ((long) -180715811 ^ -180715998) & bytes[i];
            if (v < (int) ((long) -1156010255 ^ -1156010447))
                name[si++] = (char) v;
            else if (v < (int) ((long) -724455459 ^ -724455619))
                name[si++] = (char) ((char) ((char) (v & (int) ((long) 924839741 ^ 924839714)) << (int) ((long) -591963446 ^ -591963444)) | (char) (bytes[++i] & (int) ((long) -1408093672 ^ -1408093657)));
            else if (i < blen - (int) ((long) -2041925095 ^ -2041925093)) {
                i += 1;
                name[si++] = (char) ((char) ((char) (v & (int) ((long) 1585745027 ^ 1585745036)) << (int) ((long) 1943755440 ^ 1943755452)) | (char) ((char) (bytes[i] & (int) ((long) -1704322272 ^ -1704322273)) << (int) ((long) -162387909 ^ -162387907)) | (char) (bytes[++i] & (int) ((long) 745909668 ^ 745909659)));
            }
        }
        // Only the si chars actually filled are returned.
        return new String(name, (int) ((long) 2121039267 ^ 2121039267), si);
    }

    // Decrypts the table entry chosen by id and key once, then serves it from the cache
    private static String decryptString(int id, long key) {
        try {
            // The slot index mixes id with bits masked from key and a fixed constant, so the same
            // id used with another key selects another slot.
            int cid = id ^ (int) (key & (0xf282fe81d73562c5L ^ 0xf282fe81d7351d3aL)) ^ (int) ((long) 1764570773 ^ 1764560949);
            // A filled slot skips all cipher work; two threads missing at once may each decrypt
            // and store the same text.
            if (decryptedNames[cid] == null) {
                Object[] ciphers = null;
                {
                    try {
                        // Reuses this thread's cipher bundle, creating and registering it on the
                        // first call from that thread.
                        ciphers = (Object[]) threadCache.get(Thread.currentThread().getId());
                        if (ciphers == null) {
                            ciphers = new Object[(int) ((long) 49493727 ^ 49493724)];
                            ciphers[(int) ((long) 1690181037 ^ 1690181037)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                            ciphers[(int) ((long) -913528018 ^ -913528017)] = SecretKeyFactory.getInstance("DES");
                            ciphers[(int) ((long) -1162561972 ^ -1162561970)] = new IvParameterSpec(new byte[(int) ((long) -803226805 ^ -803226813)]);
                            threadCache.put(Thread.currentThread().getId(), ciphers);
                        }
                    } catch (Exception ex) {
                        // Failure to create the cipher objects surfaces as a RuntimeException
                        // wrapping the cause.
                        throw new RuntimeException(new StringBuilder().append("").toString(), ex);
                    }
                }
                // The DES key is sliced from the call's key the same way the initializer slices
                // keyMask.
                byte[] keyBytes = new byte[(int) ((long) -806680292 ^ -806680300)];
                keyBytes[(int) ((long) 1773434884 ^ 1773434884)] = (byte) (key >>> (int) ((long) -159379180 ^ -159379156));
                for (int i = (int) ((long) 534677870 ^ 534677871); i < (int) ((long) 153083824 ^ 153083832); i++)
                    keyBytes[i] = (byte) (key << i * (int) ((long) -1804347468 ^ -1804347460) >>> (int) ((long) -1127592794 ^ -1127592802));
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key2 = ((SecretKeyFactory) ciphers[(int) ((long) -985260107 ^ -985260108)]).generateSecret(keySpec);
                ((Cipher) ciphers[(int) ((long) -1366688342 ^ -1366688342)]).init((int) ((long) -377643779 ^ -377643777), key2, (IvParameterSpec) ciphers[(int) ((long) -1016139813 ^ -1016139815)]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored string turns back
                // into the original cipher bytes.
                byte[] encryptedBytes = encryptedNames[cid].getBytes("ISO-8859-1");
                decryptedNames[cid] = bytesToString9(((Cipher) ciphers[(int) ((long) -1072704833 ^ -1072704833)]).doFinal(encryptedBytes));
            }
            return decryptedNames[cid];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only the name is passed to CipherString; the other arguments are null plus a fresh string
     * array.
     */
    public NamedDescriptor(String value) {
        super(value, (String) null, (String) null, new String[(int) ((long) 1169215888 ^ 1169215889)], (String) null, (String) null);
    }

    @Override
    public String buildEncoded() {
        // lName1 mixes the class key with a constant, and each decryptString key XORs it with
        // further constants, so both pieces depend on key32.
        long lName1 = key32 ^ (0xae394b6f0784d180L ^ 0xae3975eda515283aL);
        // The name sits between two decrypted pieces, and translate gets null as its second
        // argument, unlike in buildLabel.
        return LocalizationHub.translate(decryptString((int) ((long) 1318039227 ^ 1318053734), (0x93367ce503a5708dL ^ 0x94791e77ee7ad2faL ^ lName1)) + getName() + decryptString((int) ((long) 824977409 ^ 824983880), (0x7b0417b856e085daL ^ 0x29a0fd522385873bL ^ lName1)), (String) null);
    }

    @Override
    public String buildLabel() {
        long lName2 = key32 ^ (0x57a0bb0109fb4f62L ^ 0x57a091a7fc300275L);
        // The label is a decrypted prefix followed by the name, with the name itself passed as
        // translate's second argument.
        return LocalizationHub.translate(decryptString((int) ((long) 1266470098 ^ 1266453843), (0x79bfebbfb65ff5d0L ^ 0x37d6f405e5876b55L ^ lName2)) + getName(), getName());
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable escapes unchanged; the
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
