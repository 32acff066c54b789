/*
 * Handles the stream's start and stop notifications for a BandwidthTester and drives its
 * per-server state changes; every other callback is empty. startCallback lifts the pending-start
 * block and either starts timing or skips the server. stopCallback clears currentServer so the
 * next process() call moves on, or switches to CANCELLING after zeroBitrate. The two failure
 * message parts it prints are kept as DES ciphertext, decrypted on first use by decryptString into
 * a per-index cache with cipher objects cached per thread.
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

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;
import tv.twitch.broadcast.ArchivingState;
import tv.twitch.broadcast.ChannelInfo;
import tv.twitch.broadcast.GameInfoList;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.StreamInfo;
import tv.twitch.broadcast.UserInfo;

class StreamCallbacks implements IStreamCallbacks {
    /**
     * Ciphertext segments unpacked by the static block, indexed by the same bucket as
     * decryptCache.
     */
    private static final String[] decryptedStrings;
    /**
     * Keyed by thread id; each entry holds a Cipher, a SecretKeyFactory and an IvParameterSpec.
     */
    private static final Map threadCipherCache = new HashMap(13);
    private static final long cipherKey = Bootstrap3.create(0x9d4743b0b480e2e4L ^ 0xc295dfbfa65aea8bL,
            0xfe8623104f982629L ^ 0x4b8fc6164d32b526L, MethodHandles.lookup().lookupClass())
            .scale(0x25e70d677b1d982L ^ 0x25e88051edc03a8L);
    /**
     * Decrypted text for each bucket, filled on first use and returned on later calls.
     */
    private static final String[] decryptCache;
    final BandwidthTester owner;

    public void getGameNameListCallback(ErrorCode errorCode, GameInfoList gameList) {}

    @Override
    public void stopCallback(ErrorCode error) {
        // The per-call key is derived from cipherKey; together with the index argument it selects
        // and decrypts each message part.
        long key = cipherKey ^ (0x6119ef06c0e9eb43L ^ 0x6119ff832e49a0ddL);
        // Only a failed stop prints a message; a successful stop is silent.
        if (ErrorCode.failed(error)) {
            System.out.println(decryptString(-918999946 ^ -919002466, 0x60ee7361735d9501L ^ 0x318754d888459d80L ^ key)
                    + owner.currentServer.serverName
                    + decryptString(188087441 ^ 188077478, 0x25e56fab19f39910L ^ 0x2503d50aa669b64fL ^ key)
                    + error.toString());
        }
        // Clearing stopping and started and setting currentServer to null lets process() run again
        // and advance to the next server.
        owner.stopping = false;
        owner.started = false;
        owner.setState(TestState.DONE_TESTING_SERVER);
        owner.currentServer = null;
        // The listener sees DONE_TESTING_SERVER first and then CANCELLING when the bitrate was
        // zeroed.
        if (owner.bitrateZeroed) {
            owner.setState(TestState.CANCELLING);
        }
    }

    public void loginCallback(ErrorCode errorCode, ChannelInfo currentChannel) {}

    StreamCallbacks(BandwidthTester owner) {
        this.owner = owner;
    }

    public void runCommercialCallback(ErrorCode errorCode) {}

    public void startCallback(ErrorCode error) {
        // cancelled is cleared on success and on failure, so process() resumes either way.
        owner.cancelled = false;
        if (ErrorCode.succeeded(error)) {
            owner.started = true;
            // Timing restarts when the start is confirmed, so connection setup does not count
            // against testDurationMs.
            owner.startTimeMs = System.currentTimeMillis();
            owner.setState(TestState.CONNECTING);
        } else {
            // A failed start leaves currentServer set in DONE_TESTING_SERVER, so process() stops
            // it and then moves on.
            owner.reconnecting = false;
            owner.setState(TestState.DONE_TESTING_SERVER);
        }
    }

    public void setStreamInfoCallback(ErrorCode errorCode) {}

    public void requestAuthTokenCallback(ErrorCode errorCode, AuthToken authToken) {}

    public void getUserInfoCallback(ErrorCode errorCode, UserInfo currentUserInfo) {}

    /**
     * Same decoding as BandwidthTester.decodeBytes, switched on the high four bits: 0 to 11 is one
     * byte, 12 and 13 read one more byte, 14 and 15 read two more only when two bytes remain; the
     * signed continuation bytes are masked with & 63.
     */
    private static String decodeBytes(byte[] bytes) {
        int chario = 0;
        char[] chars = new char[bytes.length];

        for (int inio = 0; inio < bytes.length; ++inio) {
            int v = bytes[inio] & 255;
            switch (v >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    chars[chario++] = (char) v;
                    break;
                case 12:
                case 13:
                    int next = bytes[++inio];
                    chars[chario++] = (char) ((v & 31) << 6 | next & 63);
                    break;
                default:
                    if (inio < bytes.length - 2) {
                        next = bytes[++inio];
                        int last = bytes[++inio];
                        chars[chario++] = (char) ((v & 15) << 12 | (next & 63) << 6 | last & 63);
                    }
            }
        }

        return new String(chars, 0, chario);
    }

    public void sendActionMetaDataCallback(ErrorCode error) {}

    // Strings are stored encrypted and decrypted once on first use.
    private static String decryptString(int which, long key) {
        try {
            // The bucket must fall within the two-element arrays, or the index error is thrown on
            // through rethrow.
            int bucket = which ^ (int) (key & (0xd8e63282d191912fL ^ 0xd8e63282d191eed0L)) ^ (1081725832 ^ 1081736581);
            if (decryptCache[bucket] == null) {
                Object[] cache;
                try {
                    // Cipher objects are cached per thread id, because a Cipher holds state
                    // between init and doFinal.
                    Long id = Thread.currentThread().getId();
                    cache = (Object[]) threadCipherCache.get(id);
                    if (cache == null) {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(id, cache);
                    }
                } catch (Exception e) {
                    // A failed algorithm lookup is wrapped in a RuntimeException.
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) ((int) (key >>> 56));

                for (int i = 1; i < keyBytes.length; ++i) {
                    keyBytes[i] = (byte) ((int) ((key << i * 8) >>> 56));
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cache[1]).generateSecret(keySpec);
                ((Cipher) cache[0]).init(2, secretKey, (IvParameterSpec) cache[2]);
                // ISO-8859-1 maps each char from 0 to 255 to one byte, which gives back the raw
                // ciphertext bytes.
                byte[] bytes = decryptedStrings[bucket].getBytes("ISO-8859-1");
                decryptCache[bucket] = decodeBytes(((Cipher) cache[0]).doFinal(bytes));
            }

            return decryptCache[bucket];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void sendStartSpanMetaDataCallback(ErrorCode errorCode) {}

    public void sendEndSpanMetaDataCallback(ErrorCode error) {}

    public void getArchivingStateCallback(ErrorCode errorCode, ArchivingState State) {}

    public void getStreamInfoCallback(ErrorCode errorCode, StreamInfo currentStreamInfo) {}

    public void getIngestServersCallback(ErrorCode errorCode, IngestList ingestList) {}

    public void bufferUnlockCallback(long buffer) {}

    static {
        try {
            // The key is derived the same way as in decryptString, split into bytes most
            // significant first, and the cipher is used in decrypt mode 2.
            long key = cipherKey ^ (0x33cb57ff0a9c1f73L ^ 0x33cb162f125d2b53L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Packed segments, each preceded by its length character.
            String[] strings = new String[2];
            int stringIndex = 0;
            String string = "";
            int endofs = string.length();
            // The first segment is read from index 0 with a length of 80; after each segment, the
            // char at its end offset gives the next length, and the next segment starts one
            // position past it.
            int seglen = 80;
            int offset = -1;

            while (true) {
                ++offset;
                String segment = string.substring(offset, offset + seglen);
                // Each segment is decrypted, decoded and interned into the two-element array, so a
                // third segment would overflow it.
                strings[stringIndex++] = decodeBytes(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
                if ((offset += seglen) >= endofs) {
                    break;
                }

                seglen = string.charAt(offset);
            }

            decryptedStrings = strings;
            // Sized to match decryptedStrings, one cached plaintext per bucket.
            decryptCache = new String[2];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable is thrown unwrapped while callers can
        // still write throw rethrow(e).
        throw (T) thrown;
    }
}
