package app.strings;

import com.google.common.eventbus.Subscribe;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ThrottleHandler extends Feature {
    private static final String key;
    // When set, the guarded steps abort with a NullPointerException.
    public static boolean guardTripped;
    private static final long keyId = Bootstrap3.of(0x4210a98b4350a972L ^ 0xcc8be4efed4acd7cL,
            0xdd221e6b98ef5b68L ^ 0x25280579848ea3c1L, MethodHandles.lookup().lookupClass())
            .scale(0x116486a18cad8d2L ^ 0x1166a7e04845daaL);

    private long lastTriggerTime;

    @Override
    public String getTitle() {
        return null;
    }

    // Decrypts the entry name that onEvent looks up.
    static {
        try {
            long kInd = keyId ^ (0xa1efaeb8b882727bL ^ 0xa1eff476146a26daL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] der = new byte[8];
            der[0] = (byte) (kInd >>> 56);
            for (int i = 1; i < 8; i++) {
                der[i] = (byte) (kInd << (8 * i) >>> 56);
                if (guardTripped) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(der)), new IvParameterSpec(new byte[8]));
            if (guardTripped) {
                throw null;
            }
            String ciphered = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (guardTripped) {
                throw null;
            }
            key = ciphered;
            if (guardTripped) {
                throw null;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static PayloadException passThrough(PayloadException e) {
        return e;
    }

    private static String decodeBytes(byte[] bs) {
        int i = 0, j = 0;
        int length;
        char[] out = new char[length = bs.length];
        while (j < length) {
            int c = 0xff & bs[j];
            if (c < 0xc0) {
                out[i++] = (char) c;
                if (guardTripped) {
                    throw null;
                }
            } else if (c < 0xe0) {
                out[i++] = (char) ((0x1f & c) << 6 | bs[++j] & 63);
                if (guardTripped) {
                    throw null;
                }
            } else if (j < length - 2) {
                out[i++] = (char) ((0xf & c) << 12 | (bs[++j] & 63) << 6 | bs[++j] & 63);
            }
            ++j;
            if (guardTripped) {
                throw null;
            }
        }
        return new String(out, 0, i);
    }
    public ThrottleHandler(Descriptor descriptor) {
        super(descriptor);
    }

    @Subscribe
    public void onEvent(TypedHolder event) {
        final int finalizer = Flags.currentFlags();
        boolean triggerMove;
        try {
            triggerMove = minecraft.getServerData().userName.contains(key);
            if (finalizer == 0) {
                if (!triggerMove) {
                    return;
                }
                if (guardTripped) {
                    throw null;
                }
                triggerMove = event.getState() instanceof PlayerPositionLook;
                if (guardTripped) {
                    throw null;
                }
            }
        } catch (PayloadException finale) { throw passThrough(finale); }
        if (triggerMove && (System.currentTimeMillis() - lastTriggerTime) > 560) {

        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
