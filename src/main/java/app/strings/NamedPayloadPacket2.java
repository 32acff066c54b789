/*
 * Holds a name and a raw byte payload. It writes the name as a string followed by the payload
 * bytes, and reads the name back before taking all remaining readable bytes as the payload;
 * payloads over 1048576 bytes are rejected both at construction and on read. Its error messages
 * come from two rounds of DES decryption: the static initializer decrypts a packed table into
 * strings, and decryptString decrypts one entry again with a key built from its long argument,
 * caching the result per index. decryptText and decryptMessage reach decryptString through lazily
 * linked MutableCallSite objects, and Linkage keeps each linked handle or site, or its linkage
 * failure, in one of four atomic cells.
 */
package app.strings;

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

public class NamedPayloadPacket2 implements Packet {
    private String name;
    /**
     * Written after the name with no length prefix, so a reader learns its size only from what is
     * left in the frame.
     */
    private ProtocolByteBuf payload;

    // Decodes a modified UTF-8 style byte sequence; a trailing incomplete three-byte group is skipped.
    private static String decodeBytes(byte[] bytes) {
        int len = bytes.length;
        char[] chars = new char[len];
        int i = 0;
        int j = 0;
        int char2;
        int char3;
        while (i < len) {
            int c = ((bytes[i++]) & 0xff);
            // The high nibble of the lead byte chooses the width: 0-11 (0x00-0xBF) copy one byte
            // as a char, 12-13 take one continuation byte, 14-15 take two.
            switch (c >> 4) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                case 8: case 9: case 10: case 11:
                // single byte
                chars[j++] = (char) c;
                break;
                case 12: case 13:
                // 110x xxxx 10xx xxxx
                char2 = bytes[i++];
                // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9; masking with 0x3F also drops
                // the sign extension from widening the byte to int.
                chars[j++] = (char)(((c & 0x1F) << 6) | (char2 &0x3F));
                break;
                case 14: case 15:
                // 111x xxxx 10xx xxxx 10xx xxxx
                if(i < len-1) {
                    char2 = bytes[i++];
                    char3 = bytes[i++];
                    // Example: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                    chars[j++] = (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | (char3 & 0x3F) );
                }
                break;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // j counts the chars actually produced, which can be fewer than len, so only that filled
        // prefix becomes the string.
        return new String(chars, 0, j);
    }
    /**
     * Builds a MutableCallSite of the requested type whose first target is bootstrapConstant with
     * caller, the site itself and name bound in front, so the call's own arguments arrive packed
     * into the Object[] parameter.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the type.parameterCount() trailing arguments, here the int slot
            // and long number, into one Object[].
            MethodHandle bootstrapBootstrap = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] boostrapBootstrapArgs = new Object[] {
                    caller,
                    site,
                    name,
            };
            MethodHandle bootstrap = MethodHandles.insertArguments(bootstrapBootstrap, 0, boostrapBootstrapArgs);
            // explicitCastArguments adapts the Object-returning handle to the site's exact type,
            // because setTarget rejects a target of any other type.
            site.setTarget(MethodHandles.explicitCastArguments(bootstrap, type));
        } catch (Exception e) {
            // A lookup or adaptation failure surfaces as a RuntimeException carrying the site name
            // and type.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Resolves the string once, then pins the call site to the constant result.
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String value = decryptString((int)args[0], (long)args[1]);
        MethodHandle result = MethodHandles.constant(String.class, value);
        // dropArguments lets the constant accept and ignore (int, long), keeping the target type
        // equal to the site type as setTarget requires.
        site.setTarget(MethodHandles.dropArguments(result, 0, new Class[] {
                int.class,
                long.class,
        }));
        // The first caller still needs an answer, so the decrypted value is returned directly too.
        return value;
     }
    
    /**
     * Shared base that each method below XORs with its own constants to form the long it uses for
     * key bytes and index selection.
     */
    private static final long seed = Bootstrap3.create(0xe8a4e0db4c2e15e8L ^ 0x7f44cebf9be4de64L, 0xa6876ba4f7a0f80bL ^ 0x3ff77eebbf9ddcc5L, MethodHandles.lookup().lookupClass()).scale(0x15ddc490c3cb9b2eL ^ 0x15dd79a167c050f8L);
  
    /**
     * Per-thread cipher objects keyed by thread id: entry 0 is the Cipher, 1 the SecretKeyFactory,
     * 2 the IvParameterSpec, created on a thread's first cache miss in decryptString.
     */
    private static final Map<Long, Object[]> threadCiphers = new HashMap<>(13);

    // Decrypts the packed string table; each part is prefixed by the length of the next one.
    static {
        try {
            long k = seed ^ (0x85f3b29128e975eL ^ 0x85f4940ba2140b4L);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            DESKeySpec ks;
            byte[] key = new byte[8];
                        // The eight DES key bytes are the long's bytes from most to least
                        // significant; for k = 0x0102030405060708 the key would be 01 02 03 04 05
                        // 06 07 08.
                        key[0] = (byte) (k >>> 56);
            for (int ky = 1; ky < 8; ++ky) {
                            // Shifting left by ky bytes, then unsigned right by 56, isolates byte
                            // ky counting from the top.
                            key[ky] = (byte) ((k << (ky * 8) >>> 56));
                if (NamedPayloadPacket2.assertionsDisabled) {
                    throw null;
                }
            }
                        ks = new DESKeySpec(key);
                        SecretKey ky = sk.generateSecret(ks);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
                        c.init(mode, ky, iv);
                    String[] tempStrings = new String[2];
                        int index = 0;
                        String data = "";
                        int partLength = data.length();
                        // The first chunk is 80 chars; after each chunk, the char at the current
                        // index gives the next chunk's length, and the ++dataIndex at the loop
                        // head steps past that length char. Example: a length char of 16 at index
                        // 80 makes the second chunk cover indexes 81 to 96.
                        int processedLength = 80;
                        int dataIndex = -1;
                        while (true) {
                ++dataIndex;
                            String part = data.substring(dataIndex, dataIndex + processedLength);
                            if (NamedPayloadPacket2.assertionsDisabled) {
                                throw null;
                            }
                            // ISO-8859-1 maps each char 0-255 to one byte, so the chunk's chars
                            // pass to the cipher as bytes unchanged.
                            byte[] ciphertext = c.doFinal(part.getBytes("ISO-8859-1"));
                            String plaintext = decodeBytes(ciphertext);
                            if (NamedPayloadPacket2.assertionsDisabled) {
                                throw null;
                            }
                // tempStrings has two entries, so the table may hold at most two chunks; a third
                // store would throw ArrayIndexOutOfBoundsException.
                tempStrings[index++] = plaintext.intern();
                            // Ends once the index reaches or passes the table length, so the last
                            // chunk carries no trailing length char.
                            if ((dataIndex += processedLength) >= partLength) {
                                break;
                            }
                            processedLength = data.charAt(dataIndex);
                            if (NamedPayloadPacket2.assertionsDisabled) {
                                throw null;
                            }
                        }
                    strings = tempStrings;
            // decryptCache parallels strings entry for entry, and null means that entry has not
            // been decrypted yet.
            decryptCache = new String[2];
            if (NamedPayloadPacket2.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable e) { throw rethrow(e); }
    }

    private static final String[] strings;
    private final static String[] decryptCache;
    
    /**
     * Returns the plaintext for one table entry by decrypting strings[index] again with a DES key
     * from number's eight bytes; later calls for the same index return the cached string.
     */
    private static String decryptString(int slot, long number) {
        try {
            // The index mixes slot with the low bits of number and a fixed constant, so the result
            // depends on both arguments; it must come out as 0 or 1 to fit the two-entry tables.
            int index = slot ^ ((int)(number & (0x42fc160c04834379L ^ 0x42fc160c04833c86L))) ^ 11206;
            if (decryptCache[index] == null) {
                Object[] cipherCache;
                // A Cipher keeps state between init and doFinal, so each thread gets its own set
                // rather than sharing one.
                Long threadId = Thread.currentThread().getId();
                cipherCache = threadCiphers.get(threadId);
                if (cipherCache == null) {
                    try {
                        cipherCache = new Object[3];
                                cipherCache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                                cipherCache[1] = SecretKeyFactory.getInstance("DES");
                                cipherCache[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherCache);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                Cipher c = (Cipher) cipherCache[0];
                
                byte[] key = new byte[8];
                
                        // Same big-endian byte split as in the static initializer, here applied to
                        // number.
                        key[0] = (byte) (number >>> 56);
                
                for (int i = 1; i < 8; ++i) {
                            key[i] = (byte) ((number << (i * 8) >>> 56));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec keySpec = new DESKeySpec(key);

                SecretKeyFactory keyFactory = (SecretKeyFactory) cipherCache[1];
                SecretKey cipherKey = keyFactory.generateSecret(keySpec);
            // init is repeated on every miss because the key changes per call while the Cipher
            // object is reused.
            c.init(Cipher.DECRYPT_MODE, cipherKey, (IvParameterSpec) cipherCache[2]);

                decryptCache[index] = decodeBytes(c.doFinal(strings[index].getBytes("ISO-8859-1"))); 
            }
            
            return decryptCache[index];
        } catch (Throwable e) { throw rethrow(e); }
    }
    public static boolean assertionsDisabled;


    /**
     * k is the seed-derived value that, XORed with the two constants below, yields the number
     * handed to decryptText for the message.
     */
    public NamedPayloadPacket2(String name, ProtocolByteBuf payload) {
        long k = seed ^ (0xfbd464a78a24b4bdL ^ 0xfbd4423273b43155L);
        this.name = name;
        this.payload = payload;
        // writerIndex is the count of bytes written into the payload; above 1048576 (1 MiB) the
        // constructor throws, so no such packet is ever built.
        if (payload.writerIndex() > 1048576)
            throw new IllegalArgumentException(decryptText(8721,
                0x67efb290904fa73L ^ 0xf0d685ba13e3ea6L ^ k));
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        // Name first, then the payload bytes, in the order readFrame expects.
        buf.writeString(name);
        buf.writeBytes(payload);
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        // j is XORed with constants below to form the number passed to decryptMessage.
        long j = seed ^ (0x9b85d7d70e3a9a81L ^ 0x9b85cf9f01280059L);
        name = buf.readString(20);
        int state = Flags.value();
        // Everything left after the name is the payload, because writeFrame writes no length for
        // it.
        int length = buf.readableBytes();
        // Only a zero state returns normally; any other state ends in the exception below.
        invalid: {
            if (state == 0) {
                if (length < 0) {
                    break invalid;
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (length > 1048576) {
                break invalid;
            }
            // The payload is taken before the state test, so a nonzero state still consumes these
            // bytes and then throws.
            payload = new ProtocolByteBuf(buf.readBytes(length));
            if (state == 0) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Reached through either break or a nonzero state; the message comes from decryptMessage.
        throw new IOException(decryptMessage(309,
            0x6fe6f4325360760L ^ 0x19c7903cf55e7fa0L ^ j));
    }

    public NamedPayloadPacket2() {}

    public ProtocolByteBuf getPayload() {
        return payload;
    }

    public void accept(ClientPacketHandler2 visitor) {
        visitor.visit(this);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((ClientPacketHandler2) visitor);
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable, checked or not, leaves unwrapped; the
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the handle to bootstrapConstant; a lookup failure is turned into a
     * LinkageError and cached, so every later call rethrows it from get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(NamedPayloadPacket2.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links cell 1 to a call site made by bootstrapSite, then calls the site's current target: the
     * first call decrypts, and later calls hit the pinned constant.
     */
    private static String decryptText(int slot, long number) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the static types (int, long)String to match decryptStringType
            // exactly, which the parameters and the cast provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 2 holds the handle to bootstrapSite, shared by decryptText and decryptMessage.
     */
    private static MethodHandle bootstrapSiteHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(NamedPayloadPacket2.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptStringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like decryptText but links cell 3, so the two methods own separate call sites, each
     * pinned to its own first result.
     */
    private static String decryptMessage(int slot, long number) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, number);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked handles and call sites, one cell each; a linkage failure is kept and rethrown.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell, so when threads race, the first stored Linkage
         * wins and every caller gets that one back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are (lookup, name, type), so arguments[2] is the expected MethodType that the
         * new site's target must match.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass, defaulting to
         * IncompatibleClassChangeError and keeping the cause; a cause that is already a
         * LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked-cast rethrow as the outer rethrow, used to pass call-site exceptions
         * through unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
