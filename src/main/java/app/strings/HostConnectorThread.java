/*
 * Runs one connection attempt away from the caller's thread. It resolves the host, opens a TCP
 * NetworkManager, attaches an EncryptionLoginHandler, and sends a handshake and then a login
 * packet, checking the owner's cancelled flag between those steps. Failures are logged and shown
 * to the user as a TextListPanel carrying a ChatMessage. Their texts come from a table of
 * encrypted strings that the static initializer loads and that decryptString decrypts on first use
 * and then caches.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class HostConnectorThread extends Thread {
    final int port;
    private static boolean assertionsOff;
    /**
     * Parallel to encryptedStrings with the same seven slots; each starts null and is filled by
     * the first decryptString call for that slot.
     */
    private static final String[] decryptedStrings;
    private static final long key;
    // per-thread cipher objects used for decrypting strings
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Ciphertext per slot kept as ISO-8859-1 text, so each char maps back to exactly one byte.
     */
    private static final String[] encryptedStrings;
    final String host;
    final HostConnector owner;

    static {
        // Builds the DES key from key with the same big-endian byte split used elsewhere, then
        // fills the ciphertext table. Any failure is rethrown unchanged and fails class
        // initialization.
        key = Bootstrap3.create(0x61e2ad1598fb5546L ^ 0x9b46d32b5a69d2c8L, 0xd16c2032788ebdc9L ^ 0x5f515d6f17b1a4edL, MethodHandles.lookup().lookupClass()).scale(0x9bc8941845814db4L ^ 0x9bc80dadfdee5f30L);
        try {
            final long seed = key ^ (0x614b3df2207160e3L ^ 0x614b0c6f54a64516L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte)(seed << index * 8 >>> 56);
                ++index;
                if (HostConnectorThread.assertionsOff) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // the string table is stored as length-prefixed encrypted chunks
            final String[] strings = new String[7];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 48;
            // offset starts at -1 because each read pre-increments it, which also skips the length
            // char: the first chunk is [0,48), and if the char at 48 holds L, the next chunk is
            // [49, 49+L).
            int offset = -1;
            table:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int part = -1;
                if (HostConnectorThread.assertionsOff) {
                    throw null;
                }
                do {
                    final String decoded = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // part is -1 while the first segment is read, so default handles it; when that
                    // segment runs out it switches data to the second segment with a first chunk
                    // of 56 and sets part to 0, after which case 0 leaves the table loop once that
                    // segment is used up.
                    switch (part) {
                        case 0: {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                // The char after each chunk is read as a number: the length of the
                                // chunk that follows.
                                chunkLength = data.charAt(offset);
                                if (HostConnectorThread.assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            break table;
                        }
                        default: {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (HostConnectorThread.assertionsOff) {
                                    throw null;
                                }
                                continue table;
                            }
                            data = "";
                            length = data.length();
                            chunkLength = 56;
                            offset = -1;
                            break;
                        }
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    part = 0;
                } while (!HostConnectorThread.assertionsOff);
                throw null;
            }
            encryptedStrings = strings;
            // Nothing is decrypted up front; slots are decrypted lazily.
            decryptedStrings = new String[7];
            if (HostConnectorThread.assertionsOff) {
                throw null;
            }
        }
        catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void run() {
        try {
            // seed is mixed into every decryptString call below together with a per-call constant,
            // so each call decrypts with its own key.
            final long seed = key ^ (0x50b93e863633a7caL ^ 0x50b977ac8b1e0fa4L);
            final int flag = Flags.value();
            InetAddress address = null;
            try {
                address = InetAddress.getByName(this.host);
                // A cancelled attempt returns silently at each check before the next network step,
                // so no error screen is shown for it.
                boolean cancelled = HostConnector.isCancelled(this.owner);
                // With a nonzero flag the connect, handler and handshake steps are skipped, and
                // the single cancel check above is all that guards the login packet.
                if (flag == 0) {
                    if (cancelled) {
                        if (HostConnectorThread.assertionsOff) {
                            throw null;
                        }
                        return;
                    }
                    HostConnector.setConnection(this.owner, NetworkManager.connectTcp(address, this.port));
                    cancelled = HostConnector.isCancelled(this.owner);
                    if (cancelled) {
                        if (HostConnectorThread.assertionsOff) {
                            throw null;
                        }
                        return;
                    }
                    // The login handler is attached to the connection before any packet is sent on
                    // it.
                    HostConnector.getConnection(this.owner).setVisitor(new EncryptionLoginHandler(HostConnector.getConnection(this.owner), GameClient.getInstance(), HostConnector.getListener(this.owner).getListView()));
                    cancelled = HostConnector.isCancelled(this.owner);
                    if (cancelled) {
                        if (HostConnectorThread.assertionsOff) {
                            throw null;
                        }
                        return;
                    }
                    // Handshake with protocol number 47 and next state LOGIN; the login packet is
                    // sent only after it and after one more cancel check.
                    HostConnector.getConnection(this.owner).send(new HandshakePacket(47, this.host, this.port, ChannelState.LOGIN));
                    cancelled = HostConnector.isCancelled(this.owner);
                    if (HostConnectorThread.assertionsOff) {
                        throw null;
                    }
                }
                if (cancelled) {
                    return;
                }
                HostConnector.getConnection(this.owner).send(new LoginSuccessPacket(GameClient.getInstance().getSession().getProfile()));
            }
            catch (final UnknownHostException ex) {
                if (flag == 0) {
                    if (HostConnector.isCancelled(this.owner)) {
                        if (HostConnectorThread.assertionsOff) {
                            throw null;
                        }
                        return;
                    }
                    HostConnector.getLogger().error(decryptString(1633816400 ^ 1633826001, 0xa0abe1cfe6b5d99cL ^ 0xe7c0304abed67620L ^ seed), ex);
                    final Screen listener = HostConnector.getListener(this.owner).getListView();
                    final String screenText = decryptString(652301321 ^ 652294233, 0x517a0b7021daf97aL ^ 0x15e56effe4e60115L ^ seed);
                    final String chatText = decryptString(-1754599718 ^ -1754614162, 0xeb5a215e22e44240L ^ 0xf300696aaa108eceL ^ seed);
                    final Object[] arguments = new Object[1];
                    // The screen's single message argument joins a decrypted prefix with the host
                    // that failed to resolve.
                    arguments[0] = decryptString(-1793414245 ^ -1793423629, 0x9560bf42cd25b7fcL ^ 0xbdfd9a6fff350eafL ^ seed) + this.host + "";
                    // Swaps the client's screen for an error panel built on the listener's list
                    // view.
                    GameClient.getInstance().setScreen(new TextListPanel(listener, screenText, new ChatMessage(chatText, arguments)));
                }
                if (HostConnectorThread.assertionsOff) {
                    throw null;
                }
                return;
            }
            catch (final Exception ex) {
                // With a nonzero flag neither the cancel check nor the log runs, and the error
                // panel is always shown.
                if (flag == 0) {
                    if (HostConnector.isCancelled(this.owner)) {
                        if (HostConnectorThread.assertionsOff) {
                            throw null;
                        }
                        return;
                    }
                    HostConnector.getLogger().error(decryptString(1014851069 ^ 1014828512, 0xf4e17b991c21ed5fL ^ 0xdc11b59367ba117eL ^ seed), ex);
                }
                String message = ex.toString();
                // address stays null when getByName itself threw, and then the message is used
                // unchanged; replaceAll treats the address-and-port text as a regular expression.
                if (address != null) {
                    message = message.replaceAll(address.toString() + "" + this.port, "");
                }
                final Screen listener = HostConnector.getListener(this.owner).getListView();
                final String screenText = decryptString(-899734492 ^ -899711872, 0x7cc9c0d0ac2dc2d1L ^ 0x4af523deb8778e4dL ^ seed);
                final String chatText = decryptString(-915549401 ^ -915543296, 0x200c5ca639cdeb66L ^ 0x1a5159cf0935c778L ^ seed);
                final Object[] arguments = new Object[1];
                arguments[0] = message;
                GameClient.getInstance().setScreen(new TextListPanel(listener, screenText, new ChatMessage(chatText, arguments)));
                return;
            }
            if (HostConnectorThread.assertionsOff) {
                throw null;
            }
        }
        catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * name becomes the Java thread name; host and port are kept for both resolution and the
     * handshake.
     */
    HostConnectorThread(final HostConnector owner, final String name, final String host, final int port) {
        super(name);
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    private static UnknownHostException passException(final UnknownHostException ex) {
        return ex;
    }

    /**
     * Maps index and seed to a slot and decrypts that slot only once, caching the plain text in
     * decryptedStrings. The cipher objects are reused per thread, but the DES key is rebuilt from
     * seed on every first decryption.
     */
    private static String decryptString(final int index, final long seed) {
        try {
            // The mix of index, the low bits of seed and a constant must land in 0 to 6; any other
            // result throws ArrayIndexOutOfBoundsException, which rethrow passes on.
            final int slot = index ^ (int) (seed & (0xce41976a3f7f5236L ^ 0xce41976a3f7f2dc9L)) ^ (-1748844928 ^ -1748843592);
            if (decryptedStrings[slot] == null) {
                Object[] entry;
                try {
                    // Cipher objects keep state between init and doFinal, so each thread id gets
                    // its own cipher, key factory and zero IV.
                    final Long threadId = Thread.currentThread().getId();
                    entry = (Object[]) cipherCache.get(threadId);
                    if (entry == null) {
                        entry = new Object[3];
                        entry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        entry[1] = SecretKeyFactory.getInstance("DES");
                        entry[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, entry);
                        if (HostConnectorThread.assertionsOff) {
                            throw null;
                        }
                    }
                } catch (final Exception e) {
                    // Lookup failures are wrapped so they surface as a RuntimeException with the
                    // cause attached.
                    throw new RuntimeException("", e);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int position = 1;
                while (position < 8) {
                    // Same split as the static block: byte i holds bits 63-8i down to 56-8i of
                    // seed.
                    keyBytes[position] = (byte) (seed << position * 8 >>> 56);
                    position++;
                    if (HostConnectorThread.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) entry[1]).generateSecret(spec);
                ((Cipher) entry[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) entry[2]);
                final byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                // Uses the same modified UTF-8 decoding as in HostConnector.
                decryptedStrings[slot] = decodeChars(((Cipher) entry[0]).doFinal(bytes));
            }
            // Later calls for this slot skip the cipher entirely and return the cached string.
            return decryptedStrings[slot];
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes modified UTF-8 bytes (one to three bytes per char)
    private static String decodeChars(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int value = 0xFF & bytes[index];
            // Bytes below 0xC0 map one-to-one; two- and three-byte forms combine 5+6 and 4+6+6
            // payload bits, and a three-byte lead with too few bytes after it is skipped.
            if (value < 0xC0) {
                chars[count++] = (char) value;
                if (HostConnectorThread.assertionsOff) {
                    throw null;
                }
            } else if (value < 0xE0) {
                final char high = (char) ((char) (value & 0x1F) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
                if (HostConnectorThread.assertionsOff) {
                    throw null;
                }
            } else if (index < length - 2) {
                final char high = (char) ((char) (value & 0x0F) << 12);
                ++index;
                final char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            ++index;
            if (HostConnectorThread.assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * T is inferred as unchecked, so checked exceptions leave run, decryptString and the static
     * block without throws clauses.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
