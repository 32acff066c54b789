/*
 * Runs a tile entity whose spawning behaviour lives in a SecureSettingsCallbacks instance bound to
 * it, and forwards ticking, event handling and NBT persistence to that instance. The static
 * initialiser decrypts one string constant with DES in CBC mode, using a key derived from
 * lookupKey, and stores the result in secret. getInventory writes the full state into a fresh tag,
 * removes the entry keyed by that string, and packs the rest into a SlotPacket2 together with the
 * entity's position. decodeUtf8 turns the decrypted bytes into the String.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecureSettings extends TileEntity implements PacketHandler {
    /**
     * Created with this entity as owner, so the callbacks read the world and position from it; it
     * is built once per instance and never replaced.
     */
    private final SpawnerLogic callbacks = new SecureSettingsCallbacks(this);
    private static final String secret;
    public static boolean assertionsDisabled;
    private static final long lookupKey = Bootstrap3
            .create(0xeca2859b6affc48dL ^ 0x6a33d33a4a985b22L, 0x54ecb86174ab4189L ^ 0xa67c08a13636d4e6L,
                    MethodHandles.lookup().lookupClass()).scale(0xac015dba28a411b0L ^ 0xac01e23e3bd4e590L);

    public SecureSettings() {
    }

    public SpawnerLogic getCallbacks() {
        return this.callbacks;
    }

    @Override
    public boolean shouldTick(int id, int type) {
        long methodKey = lookupKey ^ (0xf7f0ca5798e9de00L ^ 0xf7f0f149a75a1ff6L);
        int guard = Flags.guardB();
        int result;
        fallback:
        {
            PayloadException failure;
            try {
                // A nonzero guard skips the callbacks and defers to the superclass; with a zero
                // guard, the callbacks' handleEvent decides whether this returns a fixed constant
                // or also falls back to the superclass.
                if (guard != 0) {
                    break fallback;
                }
                if (!this.callbacks.handleEvent(id)) {
                    break fallback;
                }
            } catch (PayloadException e) {
                try {
                    throw unwrap(e);
                } catch (PayloadException rethrown) {
                    failure = rethrown;
                    throw unwrap(failure);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                result = (int) ((long) -1337167597 ^ -1337167598);
                if (assertionsDisabled) {
                    throw null;
                }
                return result != 0;
            } catch (PayloadException e) {
                failure = e;
            }
            throw unwrap(failure);
        }
        result = super.shouldTick(id, type) ? 1 : 0;
        return result != 0;
    }

    @Override
    public void tick() {
        this.callbacks.tick();
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        super.writeToNbt(tag);
        // The callbacks write into the same tag after the superclass, and readFromNbt reads them
        // back in the same order from one tag.
        this.callbacks.writeToNbt(tag);
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        super.readFromNbt(tag);
        this.callbacks.readFromNbt(tag);
    }

    @Override
    public Packet getInventory() {
        long methodKey = lookupKey ^ (0x77dab48944684792L ^ 0x77dad47bdfd4f752L);
        CompoundTag tag = new CompoundTag();
        // Serialising through writeToNbt includes the callbacks' data; the entry whose key is the
        // decrypted secret is then removed so it is not placed in the packet.
        this.writeToNbt(tag);
        tag.remove(secret);
        return new SlotPacket2(this.position, (int) ((long) -1022091618 ^ -1022091617), tag);
    }

    // Decodes modified UTF-8; a truncated three-byte sequence at the end is skipped.
    private static String decodeUtf8(byte[] bytes) {
        // count tracks the characters produced, which can be fewer than the bytes because each
        // multi-byte sequence yields one char; only the first count chars form the result.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];

        for (int index = (int) ((long) -1262372661 ^ -1262372661); index < length; ++index) {
            int value;
            // The byte is masked to an unsigned value and compared against constants to choose the
            // one-, two- or three-byte form.
            if ((value = (int) ((long) -1090180439 ^ -1090180522) & bytes[index]) < (int) ((long) 1242909775 ^ 1242909839)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) 1350915029 ^ 1350914869)) {
                char high = (char) ((char) (value & (int) ((long) -1974727321 ^ -1974727304))
                        << (int) ((long) 229635358 ^ 229635352));
                ++index;
                char decoded = (char) (high | (char) (bytes[index] & (int) ((long) -673205390 ^ -673205427)));
                chars[count++] = decoded;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -268317131 ^ -268317129)) {
                char high = (char) ((char) (value & (int) ((long) 165800421 ^ 165800426))
                        << (int) ((long) -1329645853 ^ -1329645841));
                ++index;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1260595423 ^ 1260595424))
                        << (int) ((long) -1245065332 ^ -1245065334));
                ++index;
                // A three-byte sequence merges bits from the lead byte and two continuation bytes
                // into one char, each part shifted into place by the constant shifts above.
                char decoded = (char) (middle | (char) (bytes[index] & (int) ((long) 1578071100 ^ 1578071043)));
                chars[count++] = decoded;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, (int) ((long) 1222480338 ^ 1222480338), count);
    }

    private static PayloadException unwrap(PayloadException cause) {
        return cause;
    }

    /**
     * The type parameter makes the cast unchecked, so any Throwable, checked or not, can escape
     * the static initialiser; the declared return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts the string constant with a DES key derived from lookupKey.
    static {
        try {
            // seed is lookupKey XORed with a class constant; element 0 of the key array is set
            // from one shift of it, and the loop fills the remaining elements from further shifts.
            long seed = lookupKey ^ (0x4ad1ea7cf0faba64L ^ 0x4ad18d62a47bd72aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1059438435 ^ 1059438433);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 668038588 ^ 668038580)];
            keyBytes[(int) ((long) 2076708650 ^ 2076708650)] = (byte) ((int) (seed >>> (int) ((long) 1787488084 ^ 1787488108)));

            for (int index = (int) ((long) 29643541 ^ 29643540);
                 index < (int) ((long) -1273360295 ^ -1273360303); ++index) {
                keyBytes[index] = (byte) ((int) (seed << index * (int) ((long) -1807304096 ^ -1807304088) >>> (int) ((long) 516481012 ^ 516480972)));
                if (assertionsDisabled) {
                    throw null;
                }
            }

            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -737381383 ^ -737381391)]));
            int marker = (int) ((long) -509966921 ^ 509966920);
            if (assertionsDisabled) {
                throw null;
            }
            // The literal's chars become bytes through ISO-8859-1, one byte per char, before
            // decryption; the plaintext is then decoded and interned before being stored.
            String decoded = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            secret = decoded;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable failure) {
            // Any failure, including cipher, key or charset errors, is rethrown unchanged, so
            // initialisation of SecureSettings itself fails with that error.
            throw rethrow(failure);
        }
    }
}
