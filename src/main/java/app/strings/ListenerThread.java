/*
 * Listens on a UDP multicast group and passes each received datagram's text and sender address to
 * a PeerRegistry, on a daemon thread that stops when interrupted or on a receive error. The thread
 * name, group address and log messages come from a DES-encrypted string table: the static
 * initializer loads the ciphertexts, and each linkStringN method links its own MutableCallSite,
 * whose first call decrypts one entry through decryptString and then rebinds the site to a
 * constant. CallSiteLinkage keeps each linked site or handle, or the LinkageError it failed with,
 * in one of six cells, so linking happens once per cell.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ListenerThread extends Thread {

    private final PeerRegistry registry;
    private final InetAddress group;
    private final MulticastSocket socket;

    /**
     * Binding and joining happen here, so a failure surfaces as an IOException from the
     * constructor rather than inside run().
     */
    public ListenerThread(PeerRegistry registry) throws IOException {
        // super(...) must come first, so its key is derived inline; the counter suffix gives each
        // new listener a distinct thread name.
        super(linkString0(3616, 0x3a39947f74ba2fdL ^ 0x2620ea8842405170L
                ^ key ^ (0x6169b04131a4a01L ^ 0x616b870531cd3a4L))
                + DiscoveryContext.getThreadCounter().incrementAndGet());
        // Key for the group-address lookup: the class key XORed with fixed constants, as every
        // linkString call does.
        long l = key ^ (0x6169b04131a4a01L ^ 0x616b870531cd3a4L);
        this.registry = registry;

        // As a daemon the listener never keeps the JVM alive on its own.
        this.setDaemon(true);

        // Binds UDP port 4445; senders must target this port for their datagrams to arrive.
        this.socket = new MulticastSocket(4445);
        this.group = InetAddress.getByName(linkString1(7709, 0x4a7f20a48e8680b8L ^ 0x293440d558b0630aL ^ l));

        // Without the timeout receive() could block indefinitely and the interrupt check in run()
        // would never be reached.
        this.socket.setSoTimeout(5000);
        this.socket.joinGroup(group);
    }

    @Override
    public void run() {
        // Key for the two log-string lookups inside the loop.
        long l = key ^ (0xd7e724501718fc4cL ^ 0xd7e762d62d4030c0L);
        // One 1024-byte buffer serves every packet; a longer datagram is cut to its first 1024
        // bytes.
        byte[] buffer = new byte[1024];

        while (!isInterrupted()) {
            // A fresh packet each pass resets its length to the whole buffer; reusing one would
            // cap the next receive at the previous datagram's size.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            try {
                socket.receive(packet);
            } catch (SocketTimeoutException ignored) {
                // nothing arrived within the timeout, poll again
                continue;
            } catch (IOException e) {
                // Any IO error other than a timeout is logged and ends the loop, after which the
                // group is left and the socket closed.
                DiscoveryContext.getLog().error(linkString2(7429, 0x122a00f18844a350L ^ 0x6ca117bf233d96d0L ^ l), e);
                break;
            }

            // Decodes only the bytes actually received, using the platform default charset.
            String payload = new String(packet.getData(), packet.getOffset(), packet.getLength());

            DiscoveryContext.getLog().debug(packet.getAddress() +
              linkString3(26564, 0x4b9225264c98c785L ^ 0x633727716ffd88c6L ^ l) + payload);

            // The registry decides whether this payload adds a new peer or refreshes a known one.
            registry.registerPeer(payload, packet.getAddress());
        }

        try {
            socket.leaveGroup(group);
        } catch (IOException ignored) {
            // the socket is closed below either way
        }

        socket.close();
    }

    /**
     * Each entry is a Latin-1 string carrying the raw encrypted bytes of one table entry, indexed
     * 0 to 3.
     */
    private static final String[] cipherTexts;
    /**
     * Cache of decrypted entries filled on demand by decryptString, same indices as cipherTexts.
     */
    private static final String[] plainTexts;
    /**
     * Base key computed once by Bootstrap3 at class initialization; each use XORs it with
     * constants to get the DES key it needs.
     */
    private static final long key = Bootstrap3.create(0x4ee554969c172fe3L ^ 0x56230e6f77a21a8cL,
            0x676b4636b3ede67cL ^ 0x23f8d9f09df94bf8L, MethodHandles.lookup().lookupClass())
            .scale(0x3cb8df7339503e05L ^ 0x3cb8d653dab798c3L);
    /**
     * Per-thread Cipher, SecretKeyFactory and zero IV keyed by thread id, so a thread reuses its
     * own cipher objects across decryptString calls.
     */
    private static final Map threadParams = new HashMap<>(13);

    // Decrypts the string table: each blob is a sequence of chunks, every chunk after the first
    // is preceded by a char holding its length.
    static {
        try {
            long l = key ^ (0xc45b913b06210342L ^ 0xc45bec71005fa0b7L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long into 8 key bytes, most significant first: for l = 0x0102030405060708
            // the bytes are 01 through 08.
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 and then unsigned right by 56 isolates byte i counted from
                // the top.
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            String[] decoded = new String[4];
            int count = 0;
            String blob = "";
            int length = blob.length();
            // A blob's first chunk has a fixed length (16 here, 40 for the second blob) instead of
            // a length prefix.
            int chunk = 16;
            int offset = -1;
            boolean secondBlob = false;
            while (true) {
                // Steps past the length char; starting offset at -1 makes the first chunk begin at
                // 0.
                offset++;
                String piece = blob.substring(offset, offset + chunk);
                // ISO-8859-1 maps each char to a single byte, so the ciphertext bytes come back
                // unchanged before decryption.
                decoded[count++] = bytesToString(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                // Moves to the next length char; if input remains, its char value is the next
                // chunk's length. Example: a 16-char chunk at offset 0 ends at 16, the char at 16
                // gives the next length, and that chunk starts at 17.
                if ((offset += chunk) < length) {
                    chunk = blob.charAt(offset);
                    continue;
                }
                // The two blobs are read in turn and the loop ends after the second.
                if (secondBlob) {
                    break;
                }
                secondBlob = true;
                blob = "";
                length = blob.length();
                chunk = 40;
                offset = -1;
            }
            cipherTexts = decoded;
            plainTexts = new String[4];
        } catch (Throwable x) {
            // Any failure escapes the initializer unchanged, so the class fails to initialize.
            throw rethrow(x);
        }
    }

    /**
     * Runs on a call site's first invocation, with the (int, long) call arguments in args; it then
     * rebinds the site to a constant that drops both arguments, so later calls return the same
     * string without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite cs, String name, Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, value);
        Class[] pt = new Class[2];
        pt[0] = int.class;
        pt[1] = long.class;
        cs.setTarget(MethodHandles.dropArguments(target, 0, pt));
        return value;
    }

    /**
     * Decodes bytes UTF-8 style: below 0xC0 a byte is one char, 0xC0–0xDF leads a two-byte char,
     * 0xE0 and up a three-byte char when two more bytes follow. Example: C3 A9 gives (0x03 << 6) |
     * 0x29 = 0xE9; E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
     */
    private static String bytesToString(byte[] bytes) {
        int d = 0;
        int length = bytes.length;
        char[] chars = new char[length];

        for (int i = 0; i < length; ++i) {
            int v = 0xFF & bytes[i];
            if (v < 0xC0) {
                chars[d++] = (char) v;
            } else if (v < 0xE0) {
                char high = (char) ((char) (v & 0x1F) << 6);
                chars[d++] = (char) (high | (char) (bytes[++i] & 0x3F));
            } else if (i < length - 2) {
                char high = (char) ((char) (v & 0xF) << 12);
                char middle = (char) (high | (char) (bytes[++i] & 0x3F) << 6);
                chars[d++] = (char) (middle | (char) (bytes[++i] & 0x3F));
            }
        }

        // d counts chars written, fewer than the byte count whenever multi-byte sequences occur.
        return new String(chars, 0, d);
    }

    private static String decryptString(int encryptionKey, long key) {
        try {
            // Table index = first argument XOR low 15 bits of key XOR 11061; it must land in 0 to
            // 3.
            int index = encryptionKey ^ (int) (key & 0x7FFFL) ^ 11061;
            // Decrypts only while the entry is still null; afterwards the cached string is
            // returned directly.
            if (plainTexts[index] == null) {
                Object[] params;
                try {
                    Long t = Thread.currentThread().getId();
                    params = (Object[]) threadParams.get(t);
                    if (params == null) {
                        params = new Object[3];
                        params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        params[1] = SecretKeyFactory.getInstance("DES");
                        params[2] = new IvParameterSpec(new byte[8]);
                        threadParams.put(t, params);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[8];
                // Same big-endian 8-byte split as the static initializer, here taken from the key
                // argument.
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }

                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey sk = ((SecretKeyFactory) params[1]).generateSecret(desKeySpec);
                ((Cipher) params[0]).init(Cipher.DECRYPT_MODE, sk, (IvParameterSpec) params[2]);
                byte[] encryptedBytes = cipherTexts[index].getBytes("ISO-8859-1");
                plainTexts[index] = bytesToString(((Cipher) params[0]).doFinal(encryptedBytes));
            }

            return plainTexts[index];
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    /**
     * Builds a MutableCallSite whose first target is collectorHandle (bootstrapConstant's
     * signature) with lookup, site and name bound in front and the call arguments packed into an
     * Object[].
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite cs = new MutableCallSite(type);

        try {
            MethodHandle target = collectorHandle().asCollector(Object[].class, type.parameterCount());
            Object[] params = new Object[3];
            params[0] = lookup;
            params[1] = cs;
            params[2] = name;
            MethodHandle methodHandle = MethodHandles.insertArguments(target, 0, params);
            // Adapts the Object return and boxed arguments to the site's exact type, e.g. (int,
            // long)String.
            target = MethodHandles.explicitCastArguments(methodHandle, type);
            cs.setTarget(target);
            return cs;
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
    }

    // Caches linked call sites and method handles, remembering a linkage failure per cell.
    private static final class CallSiteLinkage {

        /**
         * Cells 0, 2, 3 and 4 hold the call sites for linkString0–3, cell 1 the bootstrap handle,
         * cell 5 the collector handle.
         */
        static final AtomicReferenceArray<ListenerThread.CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ListenerThread.CallSiteLinkage keep(int idx, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result; a thread losing the race gets the
            // winner's cell, so all callers share one site.
            cells.compareAndSet(idx, null, new ListenerThread.CallSiteLinkage(value, error));
            return cells.get(idx);
        }

        /**
         * A stored error is rethrown on every call, so a failed link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: its cause if already one, else
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other kind.
         */
        static LinkageError failure(ReflectiveOperationException x) {
            if (x.getCause() instanceof LinkageError) {
                return (LinkageError) x.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(x.getMessage());
                if (x instanceof IllegalAccessException) {
                    error = new IllegalAccessError(x.getMessage());
                }

                if (x instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(x.getMessage());
                }

                if (x instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(x.getMessage());
                }

                error.initCause(x.getCause() == null ? x : x.getCause());
                return error;
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]; Errors pass through, anything else becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object guard = bootstrap.invokeWithArguments(args);
                if (!(guard instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) guard).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return guard;
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters, the first a Lookup, and casts its
         * result to the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Rethrows any throwable, checked or not, without declaring it; the RuntimeException
         * return type lets callers write throw pass(x).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Links cell 0's call site on first use, then invokes its target; after the first call the
     * site returns its cached string.
     */
    private static String linkString0(int fieldIndex, long encryptionKey) {
        ListenerThread.CallSiteLinkage c = ListenerThread.CallSiteLinkage.cells.get(0);
        if (c == null) {
            try {
                c = ListenerThread.CallSiteLinkage.keep(0, ListenerThread.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                c = ListenerThread.CallSiteLinkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact needs the call type (int, long)String exactly, which the String cast and
            // the int and long arguments supply.
            return (String) ((CallSite) c.get()).getTarget().invokeExact(fieldIndex, encryptionKey);
        } catch (Throwable x) {
            throw ListenerThread.CallSiteLinkage.pass(x);
        }
    }

    /**
     * Shared by every linkString method and looked up once, in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        ListenerThread.CallSiteLinkage c = ListenerThread.CallSiteLinkage.cells.get(1);
        if (c == null) {
            try {
                c = ListenerThread.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ListenerThread.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException x) {
                c = ListenerThread.CallSiteLinkage.keep(1, null, ListenerThread.CallSiteLinkage.failure(x));
            } catch (LinkageError e) {
                c = ListenerThread.CallSiteLinkage.keep(1, null, e);
            }
        }

        return (MethodHandle) c.get();
    }

    /**
     * The standard bootstrap signature (Lookup, String, MethodType)CallSite, matching bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, paramTypes);
    }

    private static MethodType stringSiteType() {
        Class<?>[] paramTypes = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * Same as linkString0 but with its own cell, so each call site caches a different string.
     */
    private static String linkString1(int fieldIndex, long encryptionKey) {
        ListenerThread.CallSiteLinkage c = ListenerThread.CallSiteLinkage.cells.get(2);
        if (c == null) {
            try {
                c = ListenerThread.CallSiteLinkage.keep(2, ListenerThread.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                c = ListenerThread.CallSiteLinkage.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(fieldIndex, encryptionKey);
        } catch (Throwable x) {
            throw ListenerThread.CallSiteLinkage.pass(x);
        }
    }

    private static String linkString2(int fieldIndex, long encryptionKey) {
        ListenerThread.CallSiteLinkage c = ListenerThread.CallSiteLinkage.cells.get(3);
        if (c == null) {
            try {
                c = ListenerThread.CallSiteLinkage.keep(3, ListenerThread.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                c = ListenerThread.CallSiteLinkage.keep(3, null, e);
            }
        }

        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(fieldIndex, encryptionKey);
        } catch (Throwable x) {
            throw ListenerThread.CallSiteLinkage.pass(x);
        }
    }

    private static String linkString3(int fieldIndex, long encryptionKey) {
        ListenerThread.CallSiteLinkage c = ListenerThread.CallSiteLinkage.cells.get(4);
        if (c == null) {
            try {
                c = ListenerThread.CallSiteLinkage.keep(4, ListenerThread.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                c = ListenerThread.CallSiteLinkage.keep(4, null, e);
            }
        }

        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(fieldIndex, encryptionKey);
        } catch (Throwable x) {
            throw ListenerThread.CallSiteLinkage.pass(x);
        }
    }

    /**
     * Cell 5 holds the handle that bootstrap places behind each new call site.
     */
    private static MethodHandle collectorHandle() {
        ListenerThread.CallSiteLinkage c = ListenerThread.CallSiteLinkage.cells.get(5);
        if (c == null) {
            try {
                c = ListenerThread.CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(ListenerThread.class, "", collectorType()), null);
            } catch (ReflectiveOperationException x) {
                c = ListenerThread.CallSiteLinkage.keep(5, null, ListenerThread.CallSiteLinkage.failure(x));
            } catch (LinkageError e) {
                c = ListenerThread.CallSiteLinkage.keep(5, null, e);
            }
        }

        return (MethodHandle) c.get();
    }

    private static MethodType collectorType() {
        Class<?>[] paramTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, paramTypes);
    }
}
