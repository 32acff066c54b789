/*
 * Starts a background attempt to connect to a host and port, and lets the caller cancel or close
 * it. connect hands this object to a new HostConnectorThread, which reads the cancelled flag and
 * the listener and stores the resulting NetworkManager through the package-level static accessors
 * below. stop and disconnect act on that same shared state from the caller's thread. The static
 * initializer sets the thread name and logger, so it must complete before any connection thread
 * can be created.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostConnector {
    private static boolean assertionsOff;
    /**
     * Written by stop on the caller's thread and polled by the connection thread between steps;
     * volatile makes the write visible to that thread without locking.
     */
    private volatile boolean cancelled = false;
    private static final Logger logger;
    private static final long key;
    /**
     * Stays null until the connection thread's TCP connect succeeds and it calls setConnection.
     */
    private NetworkManager connection;
    private final GameScreen2 listener;
    private static final String threadName;

    /**
     * Only raises the flag: a running attempt returns at its next check, and an already open
     * connection is not closed here.
     */
    public void stop() {
        this.cancelled = true;
    }

    private static PayloadException passThrough(final PayloadException failure) {
        return failure;
    }

    static GameScreen2 getListener(final HostConnector connector) {
        return connector.listener;
    }

    /**
     * Each call starts its own thread, and every such thread stores its connection into the same
     * field.
     */
    public void connect(final String host, final int port) {
        new HostConnectorThread(this, HostConnector.threadName, host, port).start();
    }

    public void disconnect() {
        // When the flag is zero, a missing connection makes this a no-op and an open channel gets
        // tick() instead of a close; only a channel that is no longer open, or any nonzero flag,
        // reaches handleClose.
        final int flag = Flags.value();
        if (flag == 0) {
            if (this.connection == null) {
                return;
            }
            if (HostConnector.assertionsOff) {
                throw null;
            }
            if (this.connection.isChannelOpen()) {
                if (HostConnector.assertionsOff) {
                    throw null;
                }
                this.connection.tick();
                return;
            }
        }
        this.connection.handleClose();
    }

    public HostConnector(final GameScreen2 listener) {
        this.listener = listener;
    }

    static Logger getLogger() {
        return HostConnector.logger;
    }

    // Decodes modified UTF-8 bytes (one to three bytes per char)
    private static String decodeChars(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int value = 0xFF & bytes[index];
            // Bytes below 0xC0, including continuation bytes 0x80 to 0xBF met on their own, become
            // one char each.
            if (value < 0xC0) {
                chars[count++] = (char) value;
                if (HostConnector.assertionsOff) {
                    throw null;
                }
            } else if (value < 0xE0) {
                // Two-byte form: for C3 A9, (0x03 << 6) | 0x29 gives 0xE9.
                final char high = (char) ((char) (value & 0x1F) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
                if (HostConnector.assertionsOff) {
                    throw null;
                }
            } else if (index < length - 2) {
                // Runs only when two more bytes follow; for E2 82 AC the parts 0x2000, 0x80 and
                // 0x2C combine to 0x20AC. A three-byte lead with fewer bytes after it is skipped
                // and adds no char.
                final char high = (char) ((char) (value & 0x0F) << 12);
                ++index;
                final char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            ++index;
            if (HostConnector.assertionsOff) {
                throw null;
            }
        }
        // count can be smaller than bytes.length, so only the filled prefix becomes the string.
        return new String(chars, 0, count);
    }

    static NetworkManager setConnection(final HostConnector connector, final NetworkManager connection) {
        return connector.connection = connection;
    }

    static boolean isCancelled(final HostConnector connector) {
        return connector.cancelled;
    }

    static NetworkManager getConnection(final HostConnector connector) {
        return connector.connection;
    }

    /**
     * T is inferred as an unchecked type at each call, so checked exceptions pass through without
     * a throws clause; the RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The DES key is derived from key, and the thread name is decrypted once with a zero IV
        // and interned. Any failure, checked or not, leaves through rethrow, which fails class
        // initialization so connect can never run.
        key = Bootstrap3.create(0x101196fe7d532c77L ^ 0xab1de65968b2bf58L, 0xb050a84580bd99e0L ^ 0x63d7cb43280b5fadL, MethodHandles.lookup().lookupClass()).scale(0xe6cefb7fefc53f4dL ^ 0xe6cee8a11d960474L);
        try {
            final long seed = key ^ (0x29fc6b9e41f9a3c3L ^ 0x29fc45583a9d559eL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits seed big-endian into eight key bytes: 0x0102030405060708 gives bytes 01
            // through 08.
            keyBytes[0] = (byte)(seed >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte)(seed << index * 8 >>> 56);
                ++index;
                if (HostConnector.assertionsOff) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (HostConnector.assertionsOff) {
                throw null;
            }
            final String decoded = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (HostConnector.assertionsOff) {
                throw null;
            }
            threadName = decoded;
            if (HostConnector.assertionsOff) {
                throw null;
            }
            // Log4j's no-argument getLogger names the logger after the calling class.
            logger = LogManager.getLogger();
        }
        catch (final Throwable t) {
            throw rethrow(t);
        }
    }
}
