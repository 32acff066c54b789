/*
 * Encodes outgoing packets for a Netty pipeline by writing each packet's numeric id as a VarInt
 * and then letting the packet write its own frame. The id comes from the channel's state attribute
 * for this encoder's ConnectionState. Log messages, the log marker name and the error text are not
 * literals: each comes from a lazily linked call site whose target decrypts a table entry with DES
 * on first use and then is rebound to the plain string. Linked call sites and method handles are
 * kept in the atomic cells of the nested Linkage class, so each is linked once and reused.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

public class PacketEncoder extends MessageToByteEncoder
{
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so decryptString builds them
     * once per thread.
     */
    private static final Map threadCipherCache;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Base key for the class; the static block and encodePacket each XOR it with their own
     * constant to get the DES key they pass on.
     */
    private static final long cipherKey = Bootstrap3.create(0x55134364565866E6L, 0x9B815E4CFCA08C66L, MethodHandles.lookup().lookupClass()).scale(0x785ACF3FEC0BL);
    private static final Logger logger;
    private static final Marker packetMarker;
    /**
     * Kept per encoder and passed to getPacketId, so one packet class can map to different ids
     * depending on the connection state.
     */
    private final ConnectionState protocolState;
    
    static {
        try {
            // The static block relies on cipherKey already being assigned, which its declaration
            // order guarantees, since it is initialized before this block runs.
            final long key = cipherKey ^ 0x4AD8BD2DF462L;
            threadCipherCache = new HashMap<>(13);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the 64-bit key into 8 bytes, most significant first; for example a key of
            // 0x0102030405060708 gives the bytes 1, 2, 3, 4, 5, 6, 7, 8.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The packed table holds length-prefixed encrypted chunks; the first chunk is 32 chars long
            final String[] strings = new String[3];
            int count = 0;
            final String packed = "";
            final int length = "".length();
            // The offset starts at -1 because each pass of the loop first advances it by one past
            // the length character.
            int chunkLength = 32;
            int offset = -1;
            while (true) {
                offset++;
                final String chunk = packed.substring(offset, offset + chunkLength);
                // Each chunk is turned into bytes one char per byte through ISO-8859-1, decrypted,
                // decoded and interned into the next slot of the three-entry table.
                strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length) {
                    break;
                }
                // After the first chunk, the char just after a chunk gives the length of the next
                // one; the loop stops once the offset reaches the end of the packed text.
                chunkLength = packed.charAt(offset);
            }
            encryptedStrings = strings;
            decryptedStrings = new String[3];
            logger = LogManager.getLogger();
            // The marker is created as a child of the network manager's packet marker, so filters
            // on that parent also see these debug lines.
            packetMarker = MarkerManager.getMarker(markerName(4367, 0x6193A2255D009CBFL ^ key), NetworkManager.packetMarker);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Links a string call site to resolveString, passing the lookup, the site and the name in front
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // A mutable site is used so resolveString can later swap its target for a constant.
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            // asCollector packs the call's arguments into one Object[]; for the (int, long) String
            // type used here, a call with index and key arrives as an array of an Integer and a
            // Long.
            final MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = mutableCallSite;
            leading[2] = name;
            // explicitCastArguments adapts the Object-returning resolver to the exact site type,
            // so invokeExact with (int, long) and a String result matches.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception ex) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), ex);
        }
        return mutableCallSite;
    }
    
    @Override
    protected void encode(final ChannelHandlerContext channelHandlerContext, final Object o, final ByteBuf byteBuf) throws IOException {
        // Netty hands over an untyped message; the cast means any non-Packet message fails here
        // with a ClassCastException.
        this.encodePacket(channelHandlerContext, (Packet)o, byteBuf);
    }
    
    private static String decryptString(final int index, final long key) {
        try {
            // Turns the caller's index and the low 15 bits of its key into a slot of the
            // three-entry tables; the result must land in 0 to 2.
            final int slot = index ^ (int)(key & 0x7FFFL) ^ 16934;
            // A filled slot is returned at once, so each string is decrypted once per slot.
            if (PacketEncoder.decryptedStrings[slot] == null) {
                Object[] cache;
                // One cipher, key factory and IV per thread
                try {
                    // The thread id is the cache key, so each thread gets its own Cipher, which is
                    // not shared between calls on different threads.
                    final Long threadId = Thread.currentThread().getId();
                    cache = (Object[])PacketEncoder.threadCipherCache.get(threadId);
                    if (cache == null) {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        PacketEncoder.threadCipherCache.put(threadId, cache);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Same byte split as in the static block: byte i of the array is byte i of the
                // key, counting from the most significant end.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(desKeySpec);
                ((Cipher)cache[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cache[2]);
                // The stored entry is read back as bytes one char per byte and decrypted again
                // with the caller's key.
                final byte[] bytes = PacketEncoder.encryptedStrings[slot].getBytes("ISO-8859-1");
                PacketEncoder.decryptedStrings[slot] = decodeUtf8(((Cipher)cache[0]).doFinal(bytes));
            }
            return PacketEncoder.decryptedStrings[slot];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Decodes a modified UTF-8 style byte sequence of one, two or three bytes per char
    private static String decodeUtf8(final byte[] array) {
        // length counts chars written, n walks the input; the output array is sized to the input
        // since no byte sequence yields more than one char.
        int length = 0;
        final int size = array.length;
        final char[] array2 = new char[size];
        int n = 0;
        while (n < size) {
            final int n2 = 255 & array[n];
            // Bytes below 0xC0, including 0x80 to 0xBF, are copied straight through as chars.
            if (n2 < 192) {
                array2[length++] = (char)n2;
            }
            else if (n2 < 224) {
                final char c = (char)((char)(n2 & 0x1F) << 6);
                ++n;
                array2[length++] = (char)(c | (char)(array[n] & 0x3F));
            }
            else if (n < size - 2) {
                final char c = (char)((char)(n2 & 0x0F) << 12);
                ++n;
                final char c2 = (char)(c | (char)(array[n] & 0x3F) << 6);
                ++n;
                array2[length++] = (char)(c2 | (char)(array[n] & 0x3F));
            }
            ++n;
        }
        // Only the filled part of the array becomes the string, since multi-byte forms make it
        // shorter than the input.
        return new String(array2, 0, length);
    }
    
    // Decrypts the string on first use and rebinds the call site to a constant
    private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] array) {
        // The collected arguments are the index and key boxed by asCollector, in that order.
        final String value = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // The new target ignores its int and long arguments and always returns the decrypted
        // value, so later calls through this site skip decryption.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return value;
    }
    
    public PacketEncoder(final ConnectionState protocolState) {
        this.protocolState = protocolState;
    }
    
    protected void encodePacket(final ChannelHandlerContext channelHandlerContext, final Packet packet, final ByteBuf byteBuf) throws IOException {
        try {
            // The key for this method's three strings, each further XORed with its own constant
            // before being passed on.
            final long key = PacketEncoder.cipherKey ^ 0x6B67DD8F5E79L;
            final int flag = Flags.state();
            // A null id means the channel state has no mapping for this packet class in this
            // protocol state.
            final Integer packetId = ((ChannelState)channelHandlerContext.channel().attr(NetworkManager.stateKey).get()).getPacketId(this.protocolState, packet);
            final Logger log = PacketEncoder.logger;
            // Debug text is built when the flag reads 0 or debug is enabled, and the log call
            // checks the level again itself.
            if (flag == 0 || log.isDebugEnabled()) {
                final String message = debugMessage(16046, 0x44B9D5AE9EB71904L ^ key);
                final Object[] args = new Object[3];
                args[0] = channelHandlerContext.channel().attr(NetworkManager.stateKey).get();
                args[1] = packetId;
                args[2] = packet.getClass().getName();
                log.debug(PacketEncoder.packetMarker, message, args);
            }
            // The id check comes before anything is written, so a packet without an id leaves the
            // buffer untouched.
            if (packetId == null) {
                throw new IOException(missingIdMessage(6222, 0x305111993C51BFE6L ^ key));
            }
            final ProtocolByteBuf packetBuffer = new ProtocolByteBuf(byteBuf);
            // The id goes first as a VarInt; the frame the packet writes follows it directly.
            packetBuffer.writeVarInt(packetId.intValue());
            try {
                // Errors thrown while the packet writes its frame are only logged, so the id and
                // any bytes written before the failure stay in the buffer.
                packet.writeFrame(packetBuffer);
            }
            catch (Throwable t) {
                PacketEncoder.logger.error(t);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Throws any Throwable, checked ones included, without wrapping; the RuntimeException return
     * type lets callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    private static String markerName(final int index, final long key) {
        // Cell 0 holds this method's call site; the first caller links it through the bootstrap
        // handle and later callers reuse it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(invokeBootstrap(), MethodHandles.lookup(), "", decryptStringType()), null);
            }
            catch (LinkageError error) {
                // A linking failure is stored in the cell too, so every later call rethrows the
                // same error instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The site's target is called with the exact (int, long) String type that the type
            // check in Linkage.site enforced.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 1 holds the handle to a static method of this class with the bootstrap signature,
     * shared by the three string methods.
     */
    private static MethodHandle invokeBootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PacketEncoder.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError before being stored,
                // so get throws an Error on every later call.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Same shape as the bootstrap method: a lookup, a name and a type in, a CallSite out.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * The type every string call site is linked with: an int index and a long key in, a String
     * out.
     */
    private static MethodType decryptStringType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Cell 2 holds the handle to the resolver that bootstrap wraps, with the parameters given by
     * resolverType.
     */
    private static MethodHandle bootstrapStringHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(PacketEncoder.class, "", resolverType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Matches resolveString: the three leading arguments bound by bootstrap, then the collected
     * call arguments.
     */
    private static MethodType resolverType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Links and caches its call site in cell 3, in the same way as markerName does with cell 0.
     */
    private static String debugMessage(final int index, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(invokeBootstrap(), MethodHandles.lookup(), "", decryptStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Links and caches its call site in cell 4; the string it returns becomes the IOException
     * message for packets with no id.
     */
    private static String missingIdMessage(final int index, final long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(invokeBootstrap(), MethodHandles.lookup(), "", decryptStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    // Lazily linked call sites and method handles, one cell each
    private static final class Linkage
    {
        /**
         * Five cells, indexed 0 to 4 by the methods above; each holds a value or a stored error
         * once linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet keeps only the first stored result, and the return reads the cell back, so
         * threads racing to link all end up using the same value or error.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        /**
         * A stored error is thrown on every call rather than returning null.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle with a lookup, name and type, and checks that it returns a
         * CallSite whose target has exactly that type, the third argument.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Calls a bootstrap that must take a Lookup first and at least two parameters, then casts
         * its result to the class given as the third argument.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Converts a failed reflective lookup into the LinkageError the JVM would raise for the
         * same failure; a cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the exception's own cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used so the string methods pass target
         * failures through without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
