/*
 * Answers the legacy server-list ping on a Netty channel before the normal packet handlers read
 * the bytes. channelRead marks the buffer and checks a leading byte. It then picks one of three
 * request shapes by how many bytes remain. A match logs the client address, formats a status text
 * from the Server that ServerContext2 returns for the stored connection, writes it with
 * encodeString and sendBuffer, and closes the channel. Anything else is rewound and fired on after
 * a named handler is removed. Its log lines, format patterns and names come from a DES-encrypted
 * table, opened entry by entry through call sites cached in LinkageCell.
 */
package app.strings;

import com.google.common.base.Charsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerPingHandler extends ChannelInboundHandlerAdapter {

    private final static Logger log;
    /**
     * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec.
     * The array is built on the first decryptString miss on that thread. A Cipher keeps state
     * between init and doFinal, so each thread works on its own instance.
     */
    private static final Map threadCache;
    /**
     * Plaintext for each table index. An entry stays null until decryptString first opens it, and
     * later calls return the stored string.
     */
    private static final String[] decoded;
    /**
     * Entries written by the static block. Each is still ciphertext for the key that its call site
     * passes to decryptString, carried in a String whose chars are the raw bytes.
     */
    private static final String[] encoded;
    /**
     * Class key, obtained once through Bootstrap3. The static block and each method XOR it with a
     * constant of their own before using it.
     */
    private final static long key = Bootstrap3.create(0x8031023dee73162dL ^ 0x20219cc1eb982c3L, 0x9a53408b09effd34L ^ 0x2231767ecf0fea16L, MethodHandles.lookup().lookupClass()).deriveKey(0x23268745ef44146bL ^ 0x2326f50583c9d373L);

    static {
        threadCache = new HashMap<>((int) ((long) 1688893499 ^ 1688893494));
        try {
            long key = ServerPingHandler.key ^ (0x4f3287282d91ef86L ^ 0x4f32f0b7fd2f50adL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The DES key bytes are cut from the local long key by shifts, and the cipher is
            // opened for decryption. This first layer therefore depends only on the class key.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (key >>> ((int) ((long) 505481026 ^ 505481082))), (byte) (key << ((int) ((long) 263243893 ^ 263243901)) * 1 >>> ((int) ((long) 1699055733 ^ 1699055693))), (byte) (key << ((int) ((long) 263243893 ^ 263243901)) * 2 >>> ((int) ((long) 1699055733 ^ 1699055693))), (byte) (key << ((int) ((long) 263243893 ^ 263243901)) * 3 >>> ((int) ((long) 1699055733 ^ 1699055693))), (byte) (key << ((int) ((long) 263243893 ^ 263243901)) * 4 >>> ((int) ((long) 1699055733 ^ 1699055693))), (byte) (key << ((int) ((long) 263243893 ^ 263243901)) * 5 >>> ((int) ((long) 1699055733 ^ 1699055693))), (byte) (key << ((int) ((long) 263243893 ^ 263243901)) * 6 >>> ((int) ((long) 1699055733 ^ 1699055693))), (byte) (key << ((int) ((long) 263243893 ^ 263243901)) * 7 >>> ((int) ((long) 1699055733 ^ 1699055693)))})), new IvParameterSpec(new byte[(int) ((long) -1040428354 ^ -1040428362)]));
            // Receives one entry per chunk, in the order the chunks appear across the two data
            // strings.
            final String[] encoded_ = new String[(int) ((long) 421226258 ^ 421226267)];
            int encodedIndex = (int) ((long) -388474069 ^ -388474069);
            String s = "";
            int length = s.length();
            // i holds the length of the chunk about to be read and j the index just before it, so
            // the ++j in the substring call steps over the stored length char.
            int i = (int) ((long) 1779782370 ^ 1779782346);
            int j = (int) ((long) -1567346968 ^ 1567346967);
            boolean secondPart = false;
            // The table is split into encrypted chunks; each following chunk's length is stored just before it
            while (true) {
                String chunk = s.substring(++j, j + i);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk string
                // yields the ciphertext bytes unchanged. The decrypted bytes go through
                // decodeModifiedUtf8 and are interned.
                encoded_[(encodedIndex++)] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk, j points at the char that stores the next chunk's length.
                // Reaching the end means the current data string is used up.
                if ((j += i) < length) {
                    i = s.charAt(j);
                    continue;
                }
                // The table is spread over two data strings. The first time one runs out, the loop
                // restarts on the second with that string's own first chunk length; the second
                // time, it stops.
                if (secondPart)
                    break;
                secondPart = true;
                s = "";
                length = s.length();
                i = (int) ((long) 163088020 ^ 163088012);
                j = (int) ((long) 233307171 ^ -233307172);
            }
            encoded = encoded_;
            decoded = new String[(int) ((long) -1692059156 ^ -1692059163)];
            log = LogManager.getLogger();
        } catch (Throwable error) {
            // rethrow passes the failure out unchanged, checked or not, so class initialisation
            // fails with the original exception as its cause.
            throw rethrow(error);
        }
    }

    /**
     * Used only to look up the Server whose motd, counts and version go into the replies.
     */
    private ServerContext2 connection;

    public ServerPingHandler(ServerContext2 connection) {
        this.connection = connection;
    }

    /**
     * Builds a reply buffer: one marker byte, the string's char count as a 16-bit value, then
     * every char as two big-endian bytes. For example, "ab" becomes the marker, then 00 02, 00 61,
     * 00 62.
     */
    private ByteBuf encodeString(String packetData) {
        long key = ServerPingHandler.key ^ (0x1060f49ac60d80a6L ^ 0x1060d49605182ad0L);
        ByteBuf output = Unpooled.buffer();
        output.writeByte((int) ((long) 26775365 ^ 26775482));
        char[] dataInChar = packetData.toCharArray();
        output.writeShort(dataInChar.length);
        for (char c : dataInChar)
            output.writeChar(c);
        return output;
    }

    /**
     * Makes the MutableCallSite behind each decryptSite method. The lookup, the site itself and
     * the name are filled in first, and asCollector gathers the call's own arguments into an
     * Object[]. The result is then cast to the site's type. The first call through the site
     * therefore runs the string bootstrap, which can relink the very site it was handed.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle bootstrap_method = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bootstrap_arguments = new Object[(int) ((long) -1534717038 ^ -1534717039)];
            bootstrap_arguments[(int) ((long) 898815016 ^ 898815016)] = lookup;
            bootstrap_arguments[(int) ((long) 2010570773 ^ 2010570772)] = site;
            bootstrap_arguments[(int) ((long) -124866627 ^ -124866625)] = name;

            bootstrap_method = MethodHandles.insertArguments(bootstrap_method, (int) ((long) -1795315243 ^ -1795315243), bootstrap_arguments);
            bootstrap_method = MethodHandles.explicitCastArguments(bootstrap_method, type);
            site.setTarget(bootstrap_method);
        } catch (Exception e) {
            throw new RuntimeException(("" + "" + name + "" + type.toString()), e);
        }
        return site;
    }

    /**
     * Returns the plaintext for one table entry. The index is the number XORed with low bits of
     * the key and a fixed constant. On a miss it takes or makes this thread's cipher set, builds a
     * DES key from the key's bytes, decrypts encoded[index] and decodes it. The result is stored
     * in decoded, so each index is decrypted only until its slot is filled.
     */
    private static String decryptString(int number, long key) {
        try {
            var index = (int) (number ^ (int) (key & (0x417b6e2db7ed2931L ^ 0x417b6e2db7ed56ceL)) ^ (int) ((long) -1868456221 ^ -1868453887));

            if (decoded[index] == null) {
                Object[] decode;
                try {
                    // Thread ids key the cache, so two live threads never share one Cipher
                    // instance.
                    var id = Thread.currentThread().getId();
                    decode = (Object[]) threadCache.get(id);
                    if (decode == null) {
                        decode = new Object[(int) ((long) -1598942682 ^ -1598942683)];
                        decode[(int) ((long) -326349335 ^ -326349335)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        decode[(int) ((long) -101162023 ^ -101162024)] = SecretKeyFactory.getInstance("DES");
                        decode[(int) ((long) 1027972433 ^ 1027972435)] = new IvParameterSpec(new byte[(int) ((long) 715490919 ^ 715490927)]);
                        threadCache.put(id, decode);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Second layer: the DES key here comes from the key argument, not the class key,
                // so the value each call site passes decides what the entry decrypts to.
                byte[] keyBytes = new byte[(int) ((long) 1772807188 ^ 1772807196)];
                keyBytes[(int) ((long) -1960113886 ^ -1960113886)] = (byte) (key >>> ((int) ((long) -108064126 ^ -108064070)));
                for (int i = (int) ((long) 771226135 ^ 771226134); i < (int) ((long) 2135255359 ^ 2135255351); i++) {
                    keyBytes[i] = (byte) (key << (i * (int) ((long) 1946794893 ^ 1946794885)) >>> ((int) ((long) -1363371714 ^ -1363371770)));
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key2 = ((SecretKeyFactory) decode[(int) ((long) -635102534 ^ -635102533)]).generateSecret(spec);
                ((Cipher) decode[(int) ((long) 2106074770 ^ 2106074770)]).init((int) ((long) 289212569 ^ 289212571), key2, (IvParameterSpec) decode[(int) ((long) -62479778 ^ -62479780)]);
                byte[] binary = encoded[index].getBytes("ISO-8859-1");
                byte[] decoded = ((Cipher) decode[(int) ((long) -1852295677 ^ -1852295677)]).doFinal(binary);
                ServerPingHandler.decoded[index] = decodeModifiedUtf8(decoded);
            }
            return decoded[index];
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Writes from the pipeline's first handler context, so the reply goes toward the socket
     * without running through the outbound handlers. ChannelFutureListener.CLOSE closes the
     * channel once the write completes, whether or not it succeeded.
     */
    private void sendBuffer(ChannelHandlerContext channel, ByteBuf buffer) {
        channel.pipeline().firstContext().writeAndFlush(buffer).addListener(ChannelFutureListener.CLOSE);
    }

    /**
     * passOn stays true on every early return and on any RuntimeException. In those cases the
     * finally block rewinds the buffer, removes the table-named handler and fires the message on.
     * Only a fully answered ping releases the buffer and stops it here.
     */
    public void channelRead(ChannelHandlerContext channel, Object message) {
        long key = ServerPingHandler.key ^ (0x6053a250fa4ae27L ^ 0x605054d9f8be125L);
        ByteBuf buffer = (ByteBuf) message;
        // The mark lets the finally block rewind to the first byte when the buffer turns out not
        // to be a ping.
        buffer.markReaderIndex();
        boolean passOn = true;

        try {
            // A different first byte returns at once. The finally block still runs and hands the
            // buffer on untouched.
            if (buffer.readUnsignedByte() != ((int) ((long) 1766158905 ^ 1766159047)))
                return;

            final InetSocketAddress address = (InetSocketAddress) channel.channel().remoteAddress();
            final Server server = ServerContext2.getServerContext(connection);

            // What remains after the first byte tells the three request forms apart: nothing,
            // exactly one byte, or a longer structured request.
            switch (buffer.readableBytes()) {
                // Shortest form: the formatted reply carries only the motd, the player count and
                // the maximum.
                case 0:
                    log.debug(decryptSite0(((int) ((long) -127736792 ^ -127735087))
                            , 0xe194fab179c70ddeL ^ 0x9abe38605059460bL ^ key),
                            address.getAddress(),
                            address.getPort());
                    sendBuffer(channel, encodeString(String.format(decryptSite1(((int) ((long) 1767974736 ^ 1767984421))
                            , 0x26805a34d24ad63L ^ 0x10189b7e66a40234L ^ key),
                            server.getMotd(),
                            server.getPlayerCount(),
                            server.getMaxPlayers())));
                    break;
                // One-byte form: that byte must match too. The reply puts a fixed number and the
                // server version before the motd and the counts.
                case 1:
                    if (buffer.readUnsignedByte() != ((int) ((long) -1424330016 ^ -1424330015)))
                        return;
                    log.debug(decryptSite2(((int) ((long) 1548151215 ^ 1548128257))
                            , 0x54e400be868eea01L ^ 0x129de20803625689L ^ key),
                            address.getAddress(),
                            address.getPort());
                    sendBuffer(channel, encodeString(String.format(decryptSite3(((int) ((long) 1160539512 ^ 1160518243))
                            , 0x92fc58850acd6e6fL ^ 0xd59f6a729a91dc54L ^ key),
                            ((int) ((long) -502293647 ^ -502293746)),
                            server.getVersion(),
                            server.getMotd(),
                            server.getPlayerCount(),
                            server.getMaxPlayers())));
                    break;
                default:
                    // Every field is read even after a mismatch, so the checks are combined without short-circuiting
                    boolean valid = buffer.readUnsignedByte() == ((int) ((long) 267831455 ^ 267831454));
                    valid &= buffer.readUnsignedByte() == ((int) ((long) 518887031 ^ 518887053));
                    // The next field is a string whose length is read as a short and scaled to a
                    // byte count. It is decoded as UTF-16BE and compared with a table string. If
                    // fewer bytes remain, readBytes throws, and that exception sends the buffer on
                    // unchanged.
                    valid &= decryptSite4(((int) ((long) -783189567 ^ -783215302))
                            , 0xfc7e52acfa2cbb92L ^ 0xfcae86f6728f124eL ^ key)
                            .equals(new String(buffer.readBytes(buffer.readShort() * ((int) ((long) 180370808 ^ 180370810))).array(), Charsets.UTF_16BE));
                    // Declared length of the rest of the request, checked below against the size
                    // of the host string that follows it.
                    int length = buffer.readUnsignedShort();
                    valid &= buffer.readUnsignedByte() >= ((int) ((long) -819931448 ^ -819931519));
                    // The declared length must equal the host string's byte count plus two fixed
                    // amounts, so a truncated or padded request fails.
                    valid &= ((int) ((long) 269278917 ^ 269278918))
                            + buffer.readBytes(buffer.readShort() * ((int) ((long) -1020589947 ^ -1020589945))).array().length
                            + ((int) ((long) 1874826262 ^ 1874826258)) == length;
                    // The final int has an upper bound, and the next check requires that nothing
                    // follows it.
                    valid &= buffer.readInt() <= ((int) ((long) -1497393796 ^ -1497404797));
                    valid &= buffer.readableBytes() == 0;
                    if (!valid)
                        return;

                    log.debug(decryptSite5(((int) ((long) 820254205 ^ 820264863))
                            , 0x85ec2de9b0608953L ^ 0xad43dd96f3ebe614L ^ key),
                            address.getAddress(),
                            address.getPort());

                    ByteBuf response = encodeString(String.format(decryptSite6(((int) ((long) 1219878275 ^ 1219869758))
                            , 0x7cbbf5014cd91c30L ^ 0xcebb3fc3795b8a9L ^ key),
                            ((int) ((long) -302856050 ^ -302855951)),
                            server.getVersion(),
                            server.getMotd(),
                            server.getPlayerCount(),
                            server.getMaxPlayers()));
                    // retain gives the write its own reference, which the write releases. The
                    // finally block can then drop this method's reference whether or not
                    // sendBuffer throws.
                    try {
                        sendBuffer(channel, response.retain());
                    } finally {
                        response.release();
                    }
            }
            // Reached only after a reply was sent. Releasing the request and clearing passOn keeps
            // the buffer from going further down the pipeline.
            buffer.release();
            passOn = false;
        } catch (RuntimeException ignored) {
            // malformed data is handed on to the rest of the pipeline below
        } finally {
            if (passOn) {
                // Rewinds to the mark so the next handler reads the message from its first byte.
                buffer.resetReaderIndex();
                // The handler named by a table string is taken out of the pipeline before the
                // message is fired on to the handlers that remain.
                channel.channel().pipeline().remove(decryptSite7(((int) ((long) 656286510 ^ 656310180)), 0x9c47ae59884976beL ^ 0xf44ce1a733ee6f15L ^ key));

                channel.fireChannelRead(message);
            }
        }
    }

    /**
     * Turns decrypted bytes into a String. The lead byte's value range picks a one-, two- or
     * three-byte character form. The char array is sized to the byte count, since every char uses
     * at least one byte. A three-byte lead too close to the end writes nothing.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = (int) ((long) 1579775474 ^ 1579775474);
        char[] buffer = new char[bytes.length];
        for (int i = (int) ((long) -1600212814 ^ -1600212814); i < bytes.length; ) {
            int a = (int) ((long) 1935614853 ^ 1935614842) & bytes[i];
            if (a < (int) ((long) -32086225 ^ -32086033))
                buffer[count++] = (char) a;
            else if (a < (int) ((long) -1988319181 ^ -1988319021))
                buffer[count++] = (char)
                        ((char) (a & (int) ((long) -2052590137 ^ -2052590120)) << ((int) ((long) 77270925 ^ 77270923))
                                | ((char) (bytes[++i] & (int) ((long) -1983125577 ^ -1983125624))));
            else if (i < bytes.length - (int) ((long) -462674350 ^ -462674352))
                buffer[count++] = (char)
                        ((char) (a & (int) ((long) 1865406085 ^ 1865406090)) << ((int) ((long) -525428072 ^ -525428076))
                                | ((char) (bytes[++i] & (int) ((long) -1267829131 ^ -1267829174)) << ((int) ((long) 1051797683 ^ 1051797685))
                                | ((char) (bytes[++i] & (int) ((long) 653896599 ^ 653896616)))));
            i++;
        }
        return new String(buffer, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }

    /**
     * First call through a string site: it decrypts using the int and long arguments, then relinks
     * the site to a constant handle that drops both. Later calls skip decryption and return the
     * same string.
     */
    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String _string = decryptString(
                ((Integer) args[(int) ((long) 1857994828 ^ 1857994828)]).intValue(),
                ((Long) args[(int) ((long) -1830882201 ^ -1830882202)]).longValue()
        );
        MethodHandle handle = MethodHandles.constant(String.class, _string);
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1242625186 ^ -1242625186), new Class[]{int.class, long.class}));
        return _string;
    }

    /**
     * Finds the static method of bootstrapType's shape once and caches it in slot 0. A lookup
     * failure is cached too, as a LinkageError that every later call rethrows.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null)
            try {
                cell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(ServerPingHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(0, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = new Class[4];
        args[0] = MethodHandles.Lookup.class;
        args[1] = MutableCallSite.class;
        args[2] = String.class;
        args[3] = Object[].class;
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Each decryptSite method owns one LinkageCell slot, here slot 1. The first call builds a call
     * site through siteBootstrapHandle and keeps it. Every call then invokes the site's target
     * exactly with (int, long), a type LinkageCell.site has already verified.
     */
    private static String decryptSite0(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(1);
        if (site == null)
            try {
                site = LinkageCell.keep(1, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(1, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 2 caches the static method shaped like bootstrapCallSite. All decryptSite methods share
     * this one handle.
     */
    private static MethodHandle siteBootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null)
            try {
                cell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(ServerPingHandler.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(2, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        return (MethodHandle) cell.get();
    }

    /**
     * Lookup, name and MethodType returning a CallSite: the shape of bootstrapCallSite.
     */
    private static MethodType siteBootstrapType() {
        Class<?>[] args = new Class[3];
        args[0] = MethodHandles.Lookup.class;
        args[1] = String.class;
        args[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * (int, long) returning String, the type each decryptSite call site must have for invokeExact
     * to accept it.
     */
    private static MethodType siteMethodType() {
        Class<?>[] args = new Class[2];
        args[0] = int.class;
        args[1] = long.class;
        return MethodType.methodType(String.class, args);
    }

    /**
     * Slot 3; otherwise the same lazy link and exact call as decryptSite0.
     */
    private static String decryptSite1(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(3);
        if (site == null)
            try {
                site = LinkageCell.keep(3, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(3, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 4; otherwise the same as decryptSite0.
     */
    private static String decryptSite2(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(4);
        if (site == null)
            try {
                site = LinkageCell.keep(4, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(4, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 5; otherwise the same as decryptSite0.
     */
    private static String decryptSite3(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(5);
        if (site == null)
            try {
                site = LinkageCell.keep(5, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(5, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 6; supplies the string that the long request's first text field is compared against.
     */
    private static String decryptSite4(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(6);
        if (site == null)
            try {
                site = LinkageCell.keep(6, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(6, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 7; otherwise the same as decryptSite0.
     */
    private static String decryptSite5(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(7);
        if (site == null)
            try {
                site = LinkageCell.keep(7, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(7, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 8; supplies the format pattern for the long request's reply.
     */
    private static String decryptSite6(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(8);
        if (site == null)
            try {
                site = LinkageCell.keep(8, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(8, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 9; supplies the name of the handler removed before a non-ping message is passed on.
     */
    private static String decryptSite7(int arg0, long arg1) {
        LinkageCell site = LinkageCell.cells.get(9);
        if (site == null)
            try {
                site = LinkageCell.keep(9, LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                site = LinkageCell.keep(9, null, error);
            }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it. cells has 14 slots, and
     * this class uses slots 0 to 9.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first cell into a slot. Every caller gets back whatever is
         * stored, so racing threads link to the same value or the same error.
         */
        static LinkageCell keep(int index, Object value, LinkageError error) {
            LinkageCell cell = new LinkageCell(value, error);
            cells.compareAndSet(index, null, cell);
            return cells.get(index);
        }

        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Runs a call-site bootstrap and requires a CallSite whose target type equals the
         * MethodType passed third. Errors pass through unchanged, and other throwables become a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. It then runs the
         * bootstrap and converts the result through an identity handle for the class passed third.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is.
         * IllegalAccess, NoSuchMethod and NoSuchField map to their Error counterparts, and
         * anything else to IncompatibleClassChangeError. The original cause, or the exception
         * itself, is attached.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used for failures from the linked call sites.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
