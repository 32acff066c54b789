/*
 * Builds HTTP request text from a request's configuration and writes it to a socket opened through
 * the connection's proxy, on a dedicated thread. The string constants it sends are held as
 * encrypted text and decrypted with DES on first use, with the key derived from SEED. Each
 * linkString method caches a call site in a CallSiteCell slot. That call site first routes through
 * bootstrap and resolveString into decryptString, then rebinds itself to return the plain string
 * directly. The static initializer must finish filling cipherTexts and decryptCache before any of
 * these lookups, including the thread name passed by the constructor.
 */
package app.strings;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RequestWriter extends Thread {
    /**
     * Base value for every key in the class: each use XORs it with its own constant to get a
     * per-site key, so changing SEED changes every derived key at once.
     */
    private static final long SEED = Bootstrap3.forClass(0x24732581c3fdfbfcL ^ 0x41aff077db7638d4L,
            0x2142c153d57295c6L ^ 0x58f992f5bc86a4cbL, MethodHandles.lookup().lookupClass())
            .derive(0x1684a836c28f01a7L ^ 0x16843dc7c8c8266fL);
    /**
     * Charset used by writeText; it is set at the end of the static initializer, so no text can be
     * written before class initialization completes.
     */
    private static Charset charset;
    /**
     * Supplies the host, port, proxy and request queue, and receives the opened socket; it is set
     * once by the constructor.
     */
    private HttpConnection connection = null;
    /**
     * Plain strings already decrypted, indexed the same way as cipherTexts; a null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decryptCache;
    private static final String initText;
    /**
     * Per-thread cipher objects keyed by thread id, so each thread reuses its own Cipher,
     * SecretKeyFactory and IV instead of creating new ones on every decryption.
     */
    private static final Map argCache;
    private static boolean assertionsOff;
    /**
     * Encrypted string constants, read by decryptString; each entry is decrypted and decoded on
     * first request.
     */
    private static final String[] cipherTexts;

    // Decrypts the class's string constants once when the class is loaded
    static {
        try {
            // Per-initializer key: SEED XORed with a constant, also fed into the final two string
            // lookups below.
            long key = SEED ^ (0x8b06971ab4a8b34dL ^ 0x8b06f35f2f77bbbeL);
            argCache = new HashMap<>((int) ((long) -1261927908 ^ -1261927919));
            Cipher decryptor;
            // The same Cipher instance is reached through both names; it decrypts every chunk in
            // the loop below.
            Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -455491282 ^ -455491284);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key material: the first byte comes from the key's high bits, and each later byte
            // comes from shifting the key left by a multiple of its position and then right, so
            // each byte takes a different slice of the 64-bit key.
            byte[] keyBytes = new byte[(int) ((long) 196536489 ^ 196536481)];
            keyBytes[(int) ((long) 362586307 ^ 362586307)] = (byte) (int) (key >>> (int) ((long) -461827165 ^ -461827173));
            int index = (int) ((long) -924010833 ^ -924010834);
            while (index < (int) ((long) -1784394431 ^ -1784394423)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -2041162996 ^ -2041163004)
                        >>> (int) ((long) -2144086626 ^ -2144086618));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The cipher is initialised once here with the derived key, and every chunk below is
            // decrypted with this same setup.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -2055857300 ^ -2055857308)]));
            // Receives each decrypted chunk in order; it becomes cipherTexts once all chunks are
            // read.
            String[] decoded = new String[(int) ((long) 1979655892 ^ 1979655890)];
            int count = (int) ((long) 676367830 ^ 676367830);
            String data = "";
            int dataLength = ""
                    .length();
            // Length-prefixed layout: the current chunk spans chunkLength characters starting just
            // after offset, and the character right after each chunk gives the next chunk's
            // length.
            int chunkLength = (int) ((long) -1720074030 ^ -1720074046);
            int offset = (int) ((long) -1367845520 ^ 1367845519);
            // Reads chunks until the final data block is exhausted; the labelled loop lets the
            // switch jump to the next chunk or leave entirely.
            chunks: while (true) {
                offset++;
                // Characters are converted to bytes as ISO-8859-1 so each char maps back to
                // exactly one byte before decryption.
                String chunk = data.substring(offset, offset + chunkLength);
                int pass = (int) ((long) 1264390905 ^ -1264390906);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Interning lets equal decrypted strings share one instance.
                    String plain = decodeModifiedUtf8(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // pass selects the block being read: the default branch handles the first
                    // block and then switches data to the second, and case 0 handles the second
                    // block and finishes initialization.
                    switch (pass) {
                        case 0:
                            decoded[count++] = plain;
                            // Advance past the chunk; if more data remains, the next length
                            // character is read and the loop continues.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // Order matters here: cipherTexts and decryptCache must be assigned
                            // before linkString0 and linkString1, because those calls end in
                            // decryptString, which reads both arrays.
                            cipherTexts = decoded;
                            decryptCache = new String[(int) ((long) -2102350451 ^ -2102350453)];
                            // initText and the charset name are themselves encrypted constants,
                            // resolved through the call-site path now that the tables exist.
                            initText = linkString0((int) ((long) -1993538777 ^ -1993527065),
                                    0xc99e928eaa431611L ^ 0xae64b20dbfcb72b1L ^ key);
                            if (assertionsOff) {
                                throw null;
                            }
                            charset = Charset.forName(linkString1((int) ((long) 94860951 ^ 94857808),
                                    0x88607d01fba28003L ^ 0xfc015117ff4bcba7L ^ key));
                            break chunks;
                        default:
                            decoded[count++] = plain;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            // The first block is done, so data, length and offset are reset for
                            // the second block, and pass is set to 0 below.
                            data = "";
                            dataLength = ""
                                    .length();
                            chunkLength = (int) ((long) -1446347550 ^ -1446347534);
                            offset = (int) ((long) 1529078341 ^ -1529078342);
                            break;
                    }
                    // Step past the length character to the start of the next chunk.
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    pass = (int) ((long) 72688428 ^ 72688428);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable undeclared) {
            // Any failure, checked or not, is rethrown unchanged; from a static initializer the
            // JVM reports it as an initialization error, and the class becomes unusable.
            throw rethrow(undeclared);
        }
    }

    public RequestWriter(HttpConnection connection) {
        // The thread name is a decrypted constant, so constructing a writer triggers the first
        // string lookup if it has not run already.
        super(linkString6((int) ((long) -1490822850 ^ -1490841722),
                0xf4b4066578929991L ^ 0xa44b11b60b14cee2L ^ (SEED ^ (0x29ed03f3301564d0L ^ 0x29ed5fd056ea3a89L))));
        this.connection = connection;
    }

    /**
     * Connects once, then repeatedly takes the next request from the connection, writes it to the
     * connection's output stream and refreshes the idle timer for it, stopping when the thread is
     * interrupted.
     */
    @Override
    public void run() {
        RequestHandle request = null;
        try {
            // If connecting fails, request is still null when it reaches abortRequest below.
            this.connect();
            while (!Thread.interrupted()) {
                // InterruptedException from this or any later call ends the thread quietly,
                // without aborting a request.
                request = connection.takeSentRequest();
                RequestConfig rc = request.getRequest();
                OutputStream out = this.connection.getOutputStream();
                writeRequest(rc, out);
                // The timer is refreshed only after the whole request text has been written.
                this.connection.refreshIdleTimer(request);
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
            // Any other exception is handed to the connection with the request in progress, or
            // null if none was taken yet, and the thread then ends.
            this.connection.abortRequest(request, e);
        }
    }

    /**
     * Decodes modified UTF-8: one-byte, two-byte and three-byte forms are each combined from the
     * payload bits of their bytes. The output never has more chars than there are input bytes,
     * which is why the array is sized to bytes.length and trimmed to count.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = (int) ((long) -1916871986 ^ -1916871986);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1709410925 ^ 1709410925);
        while (index < length) {
            int value;
            // Masking with the byte mask first turns the signed byte into an unsigned value before
            // the range tests.
            if ((value = (int) ((long) -1381681541 ^ -1381681532) & bytes[index]) < (int) ((long) 2064238073 ^ 2064237881)) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) 1963377757 ^ 1963377853)) {
                char high = (char) ((char) (value & (int) ((long) 1088139134 ^ 1088139105))
                        << (int) ((long) 2058513639 ^ 2058513633));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1656553435 ^ -1656553446)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 709532520 ^ 709532522)) {
                char high = (char) ((char) (value & (int) ((long) 1778863135 ^ 1778863120))
                        << (int) ((long) -500137225 ^ -500137221));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1996041330 ^ 1996041293))
                        << (int) ((long) -2079308165 ^ -2079308163));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -1949209344 ^ -1949209281)));
                chars[count++] = combined;
            }
            // Step past the last byte consumed by whichever form matched.
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) -838675731 ^ -838675731), count);
    }

    /**
     * Invokedynamic-style bootstrap: it creates a mutable site whose first target collects the
     * call's arguments into an Object[] and passes lookup, site and name ahead of them to the
     * handle from resolveHandle, matching the parameter order of resolveType.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs all of the call's own parameters into the trailing Object[]
            // parameter.
            MethodHandle handle = resolveHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[(int) ((long) -1596609505 ^ -1596609508)];
            arguments[(int) ((long) -1793618420 ^ -1793618420)] = lookup;
            arguments[(int) ((long) -2119015018 ^ -2119015017)] = site;
            arguments[(int) ((long) 150801383 ^ 150801381)] = name;
            // explicitCastArguments adapts the Object return to the call site's declared type, so
            // the site accepts the caller's exact signature.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 1584274796 ^ 1584274796), arguments), type));
        } catch (Exception e) {
            // The failure message names the method and its type, so a failed link can be traced to
            // its call.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Returns its argument unchanged; used so the rethrow call below receives a plain Exception.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * Writes the start text built from method, content type and user agent plus a constant suffix,
     * then one line per header as name, separator, value and terminator, then a closing constant.
     */
    private void writeRequest(RequestConfig rc, OutputStream out) throws IOException {
        // Per-method key; each linkString call below XORs it with its own constant.
        long key = SEED ^ (0x35b00056d1b16c06L ^ 0x35b022ef5f1c7694L);
        //START
        this.writeText(out,
                rc.getMethod() + "" + rc.getContentType() + "" + rc.getUserAgent()
                + linkString2((int) ((long) 1863255426 ^ 1863272130), 0x807774e15b72b850L ^ 0xad5efc2689053e13L ^ key));

        //HEADERS
        for (String name : (Set<String>) rc.getHeaders().keySet()) {
            // Values are looked up by name, so each key in the header map produces exactly one
            // written line.
            String value = (String) rc.getHeaders().get(name);
            try {
                this.writeText(out,
                        name + linkString3((int) ((long) -147105896 ^ -147125596),
                        0xfcf6efb8b3421cc4L ^ 0x9dbf8db145ab04ffL ^ key) + value + linkString4((int) ((long) -501759264
                        ^ -501754828), 0x81df86dab62d4724L ^ 0xfb649caf186814f6L ^ key));
            } catch (IOException e) {
                // Rethrows the IOException unchanged, so the caller sees the original I/O failure.
                throw rethrow(passThrough(e));
            }
        }

        this.writeText(out, linkString5((int) ((long) 1023017902 ^ 1023022458), 0xcd8323db167ff6d6L ^ 0xb73839aeb83aa504L ^ key));
    }

    /**
     * Returns the plain text of one cipherTexts entry, decrypting it on first request and serving
     * the cached copy afterwards.
     */
    private static String decryptString(int id, long key) {
        try {
            // The slot index mixes the id with the low bits of the key and a constant, so the same
            // id paired with a different key selects a different entry.
            int index = id ^ (int) (key & (0xa47762193de5c6feL ^ 0xa47762193de5b901L))
                    ^ (int) ((long) -590840274 ^ -590847812);
            if (decryptCache[index] == null) {
                Object[] cipherData;
                ready: {
                    try {
                        // one cipher set per thread
                        Long threadId = Thread.currentThread().getId();
                        // On a later call from the same thread, the existing cipher set is used
                        // and creation is skipped.
                        cipherData = (Object[]) RequestWriter.argCache.get(threadId);
                        if (cipherData != null) {
                            break ready;
                        }
                        // Slot layout used below: the cipher, then the key factory, then the IV.
                        cipherData = new Object[(int) ((long) -57536562 ^ -57536563)];
                        cipherData[(int) ((long) 1149643776 ^ 1149643776)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherData[(int) ((long) -1476853228 ^ -1476853227)] = SecretKeyFactory.getInstance("DES");
                        cipherData[(int) ((long) -1462442183 ^ -1462442181)] = new IvParameterSpec(new byte[(int) ((long) 629616822
                                ^ 629616830)]);
                        // Stored under the thread id so the next call on this thread skips
                        // creation.
                        RequestWriter.argCache.put(threadId, cipherData);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Same key-byte derivation as in the static initializer, applied to this call's
                // key.
                byte[] keyBytes = new byte[(int) ((long) 1900225074 ^ 1900225082)];
                keyBytes[(int) ((long) 654672361 ^ 654672361)] = (byte) (int) (key >>> (int) ((long) -1857052800 ^ -1857052744));
                int position = (int) ((long) -1234408011 ^ -1234408012);
                while (position < (int) ((long) 1953006127 ^ 1953006119)) {
                    keyBytes[position] = (byte) (int) (key << position * (int) ((long) -116248848 ^ -116248840)
                            >>> (int) ((long) 181351211 ^ 181351187));
                    position++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The cipher is re-initialised on each uncached call because the key differs
                // between call sites.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherData[(int) ((long) -1865866632 ^ -1865866631)]).generateSecret(spec);
                ((Cipher) cipherData[(int) ((long) 1323217028 ^ 1323217028)])
                        .init((int) ((long) 196641768 ^ 196641770), secretKey,
                        (IvParameterSpec) cipherData[(int) ((long) 1572796185 ^ 1572796187)]);
                // ISO-8859-1 maps each char back to a single byte, which is how the ciphertext was
                // stored.
                byte[] bytes = cipherTexts[index].getBytes("ISO-8859-1");
                decryptCache[index] = decodeModifiedUtf8(((Cipher) cipherData[(int) ((long) -291422133 ^ -291422133)]).doFinal(bytes));
            }
            // From here on, the entry is returned from the cache without decrypting.
            return decryptCache[index];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Call site target: decrypts once, then binds the site to the constant result
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The int and long arguments are the id and key the call site was invoked with.
        String value = decryptString(((Integer) arguments[(int) ((long) 699709240 ^ 699709240)]).intValue(),
                ((Long) arguments[(int) ((long) 2091692277 ^ 2091692276)]).longValue());
        // Binding the site to a constant handle means later calls skip decryption entirely.
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[(int) ((long) 124551254 ^ 124551252)];
        parameterTypes[(int) ((long) 1763002510 ^ 1763002510)] = int.class;
        parameterTypes[(int) ((long) 1928117613 ^ 1928117612)] = long.class;
        // dropArguments keeps the site's (int, long) signature while ignoring both values, as a
        // MutableCallSite target must match the site's type.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 966899111 ^ 966899111), parameterTypes));
        return value;
    }

    /**
     * Opens the socket through the connection's proxy and hands it to the connection, which run
     * then uses for its output stream.
     */
    private void connect() throws IOException {
        String host = connection.getHost();
        int port = connection.getPort();
        Proxy proxy = connection.getProxy();

        Socket socket = new Socket(proxy);
        // Connecting times out after 5000 ms, surfacing as an IOException caught in run.
        socket.connect(new InetSocketAddress(host, port), 5000); // timeout in milliseconds

        this.connection.setSocketChannel(socket);
    }

    /**
     * Encodes with the charset chosen during class initialization.
     */
    private void writeText(OutputStream out, String s) throws IOException {
        out.write((s.getBytes(charset)));
    }

    /**
     * The generic cast lets a checked Throwable escape without a throws clause. Its return type
     * lets callers write throw rethrow(...) so the compiler sees the path end, though the method
     * itself always throws.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links slot 0 on first use by calling the bootstrap with this lookup and the (int, long) to
     * String type, then invokes the site's current target with id and key. A LinkageError during
     * linking is cached, so every later call rethrows it.
     */
    private static String linkString0(int id, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // keep resolves a race between threads so that all of them end up using the same
                // stored cell.
                linked = CallSiteCell.keep(0, CallSiteCell.site(linkString6Handle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's types to match stringType exactly, so the cast and
            // the int, long arguments must stay as written.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Looks up and caches, in slot 1, the static bootstrap method of this class with the
     * linkString6Type signature; the linkString methods all share this handle.
     */
    private static MethodHandle linkString6Handle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(RequestWriter.class, "", linkString6Type()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError and cached like
                // other link errors.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType linkString6Type() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type of every linked string site: (int, long) returning String.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and invocation as linkString0, using slot 2.
     */
    private static String linkString1(int id, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(linkString6Handle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Caches, in slot 3, the handle that bootstrap installs as each new site's first target.
     */
    private static MethodHandle resolveHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, MethodHandles.lookup().findStatic(RequestWriter.class, "", resolveType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(3, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, matching the leading arguments
     * bootstrap inserts and the array asCollector builds.
     */
    private static MethodType resolveType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as linkString0, using slot 4.
     */
    private static String linkString2(int id, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(linkString6Handle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same as linkString0, using slot 5.
     */
    private static String linkString3(int id, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, CallSiteCell.site(linkString6Handle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same as linkString0, using slot 6.
     */
    private static String linkString4(int id, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6, CallSiteCell.site(linkString6Handle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same as linkString0, using slot 7.
     */
    private static String linkString5(int id, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7, CallSiteCell.site(linkString6Handle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same as linkString0, using slot 8.
     */
    private static String linkString6(int id, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8, CallSiteCell.site(linkString6Handle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Holds either a linked object or the LinkageError that stopped linking, so both outcomes are
     * computed once per slot.
     */
    private static final class CallSiteCell {
        /**
         * Nine slots, indices 0 to 8, one for each cached link in the enclosing class.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first cell stored in a slot; reading the slot back returns
         * the winner even when this call lost the race.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every access, so a failed link fails the same way on every
         * call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls a bootstrap handle and checks its result, mirroring JVM linking: the result must
         * be a CallSite whose target type equals the requested type in arguments[2].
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

        /**
         * Calls a constant-style bootstrap, which must take at least two parameters with a Lookup
         * first. It passes the result through identity on the class in arguments[2], so a
         * mismatched type fails as a cast.
         */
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
         * Maps a reflective exception to the LinkageError the JVM would report: an existing
         * LinkageError cause is returned as is, and otherwise the error kind follows the exception
         * type, defaulting to IncompatibleClassChangeError.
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
            // The original cause is preferred, and the exception itself is used when it has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the enclosing class's rethrow, for use inside the linking
         * code.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
