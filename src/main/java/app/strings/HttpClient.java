/*
 * Static HTTP helpers: a form POST through a proxy picked from GameClient, a plain GET,
 * URL-encoding a map into a request body, submitting DownloadTask jobs to a shared pool, and
 * finding a local port. String literals are held as ciphertext. The stringSiteN methods link a
 * MutableCallSite on first use, and its target hands the int and long arguments to decryptString.
 * The site is then rebound to the resulting constant, so later calls skip decryption. The static
 * block must fill encryptedStrings and decryptedStrings before it calls stringSite0 to name the
 * executor's threads.
 */
package app.strings;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpClient {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Base value for every per-method key in this class, built by Bootstrap3 from this class. It
     * is declared before the static block, so it is initialized first; the static block's key
     * already depends on it.
     */
    private static final long cipherSeed = Bootstrap3.create(0x1ad4a99c94647c9eL ^ 0xa1c7df054061e3bcL, 0xefc57f4339d532f8L ^ 0xcec500f511850430L, MethodHandles.lookup().lookupClass()).scale(0x107b1f5f84e5be10L ^ 0x107b062e58223920L);
    /**
     * Lazily filled cache of plaintext strings, indexed like encryptedStrings; a null slot means
     * that entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    private static final AtomicInteger counter;
    /**
     * Pool behind submitRequest, a cached thread pool wrapped so that submit returns
     * ListenableFuture; its thread factory is configured in the static block.
     */
    public static final ListeningExecutorService executor;
    /**
     * Ciphertext table produced by the static block; decryptString decrypts an entry a second
     * time, with a key taken from its long argument.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
     * decryptString reuses these objects per thread instead of creating them on every call.
     */
    private static final Map cipherCache;

    static Logger getLogger() {
        return logger;
    }

    /**
     * Returns the plaintext for one table entry. The slot index mixes p0 with the low bits of p1,
     * and the DES key bytes are cut from p1. Each result is stored in decryptedStrings, so only
     * the first call for an index decrypts. Any failure escapes unchecked through rethrow.
     */
    private static String decryptString(int p0, long p1) {
        try {
            // The index depends on both arguments, so a caller has to pass the matching int and
            // long pair; the stringSite callers XOR their long with the method's key before
            // passing it.
            int index = p0 ^ (int) (p1 & (0x96993cc1727fe532L ^ 0x96993cc1727f9acdL)) ^ (int) ((long) -57179119 ^ -57148038);
            if (decryptedStrings[index] == null) {
                Object[] ciphers;
                try {
                    Long threadId = Thread.currentThread().getId();
                    // The per-thread cipher objects are created on the first miss for this thread
                    // id and then stored for reuse.
                    if ((ciphers = (Object[]) cipherCache.get(threadId)) == null) {
                        (ciphers = new Object[(int) ((long) -1001095545 ^ -1001095548)])[(int) ((long) 1637066677 ^ 1637066677)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) ((long) -441248086 ^ -441248085)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) ((long) 95364371 ^ 95364369)] = new IvParameterSpec(new byte[(int) ((long) -1859290969 ^ -1859290961)]);
                        cipherCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    // Wraps lookup failures such as an unavailable algorithm so they surface as an
                    // unchecked exception; the outer catch passes them on unchanged.
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes;
                (keyBytes = new byte[(int) ((long) -1371942075 ^ -1371942067)])[(int) ((long) 1834265948 ^ 1834265948)] = (byte) (p1 >>> (int) ((long) -1513300707 ^ -1513300699));
                int i = (int) ((long) -1841058994 ^ -1841058993);
                do {
                    keyBytes[i] = (byte) (p1 << i * (int) ((long) -286377019 ^ -286377011) >>> (int) ((long) 1835688809 ^ 1835688785));
                } while (++i < (int) ((long) -452963370 ^ -452963362));
                DESKeySpec dks = new DESKeySpec(keyBytes);
                // A fresh key is generated on every decryption because each string can carry its
                // own key in p1.
                SecretKey sk = ((SecretKeyFactory) ciphers[(int) ((long) -1197164537 ^ -1197164538)]).generateSecret(dks);
                ((Cipher) ciphers[(int) ((long) -481766822 ^ -481766822)])
                        .init((int) ((long) -2057600638 ^ -2057600640), sk, (IvParameterSpec) ciphers[(int) ((long) 1983673811 ^ 1983673809)]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored
                // string turns back into the original ciphertext bytes.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                byte[] decrypted = ((Cipher) ciphers[(int) ((long) -943711146 ^ -943711146)])
                        .doFinal(encrypted);
                decryptedStrings[index] = bytesToString(decrypted);
            }
            return decryptedStrings[index];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static Exception passThrough(Exception p0) {
        return p0;
    }

    /**
     * Turns bytes into chars, using one, two or three input bytes per char depending on the masked
     * value of the lead byte. For a lead byte below the first threshold the char is that value.
     * Below the second threshold its low bits are joined with the low bits of the next byte.
     * Otherwise three bytes combine, but only when enough bytes remain; if they do not, the lead
     * byte is skipped. The index c counts the chars written, and only that many are returned.
     */
    private static String bytesToString(byte[] p0) {
        int c = (int) ((long) 14703720 ^ 14703720);
        int length;
        char[] r = new char[length = p0.length];
        int i = (int) ((long) -1696287999 ^ -1696287999);
        while (i < length) {
            int v;
            // The mask removes sign extension from the signed byte before the value is compared
            // with the thresholds.
            if ((v = (int) ((long) 2026913278 ^ 2026913025) & p0[i]) < (int) ((long) -1855348273 ^ -1855348465)) {
                r[c++] = (char) v;
            } else if (v < (int) ((long) -1523656442 ^ -1523656218)) {
                // The inner ++i consumes the continuation byte here, and the i++ at the end of the
                // loop then steps past it.
                r[c++] = (char) ((char) ((char) (v & (int) ((long) 1105736086 ^ 1105736073)) << (int) ((long) -956154540 ^ -956154542))
                        | (char) (p0[++i] & (int) ((long) -1850884305 ^ -1850884336)));
            } else if (i < length - (int) ((long) -747305339 ^ -747305337)) {
                r[c++] = (char) ((char) ((char) (v & (int) ((long) -1270418046 ^ -1270418035)) << (int) ((long) 1223907533 ^ 1223907521))
                        | (char) (p0[++i] & (int) ((long) 1075301620 ^ 1075301579))
                        << (int) ((long) -680063787 ^ -680063789) | (char) (p0[++i] & (int) ((long) 772956328 ^ 772956311)));
            }
            i++;
        }
        return new String(r, (int) ((long) -1480228930 ^ -1480228930), c);
    }

    /**
     * Encodes the map with buildQueryString and posts it as the request body; p2 suppresses error
     * logging inside post.
     */
    public static String postForm(URL p0, Map p1, boolean p2) {
        return post(p0, buildQueryString(p1), p2);
    }

    /**
     * Sends p1 as the body of a request to p0 and returns the response lines, each followed by a
     * separator char. If the connection or I/O fails it returns an empty string instead of
     * throwing, logging the error unless p2 is true. Failures outside the inner try, such as one
     * in Flags.value, propagate through rethrow.
     */
    private static String post(URL p0, String p1, boolean p2) {
        try {
            // Per-method key; each stringSite call below XORs its own constant with it to rebuild
            // the long that decryptString needs.
            long key = cipherSeed ^ (0x4877f34099a8d8a1L ^ 0x4877ba842237c3c3L);
            int f = Flags.value();
            try {
                Proxy p;
                GameClient registry = GameClient.getInstance();
                // Both branches yield the GameClient proxy when an instance exists and null
                // otherwise; the second branch fetches the instance again.
                if (f == 0) {
                    p = registry == null ? null : registry.getProxy();
                } else if (registry == null) {
                    p = null;
                } else {
                    p = GameClient.getInstance().getProxy();
                }
                // a missing proxy means a direct connection
                if (p == null) {
                    p = Proxy.NO_PROXY;
                }
                HttpURLConnection connection = (HttpURLConnection) p0.openConnection(p);
                // The request method name, like the header names and values below, comes from a
                // decrypted string.
                connection.setRequestMethod(
                        stringSite4((int) ((long) 1761332968 ^ 1761334861), 0x8ccca3394b33f230L ^ 0xcad0bf53face4ed6L ^ key));
                connection.setRequestProperty(
                        stringSite5((int) ((long) 1490573356 ^ 1490572036), 0x5ab0f0f4e6492800L ^ 0x765a0fe13e9a8766L ^ key),
                        stringSite6((int) ((long) 2110088689 ^ 2110086497), 0xde3b28e60c6a896fL ^ 0xbe159da31a5215b0L ^ key));
                // This header's value is the body's length in bytes under the platform default
                // charset.
                connection.setRequestProperty(
                        stringSite7((int) ((long) -1555544303 ^ -1555555797), 0xcddc2444d95cd7f0L ^ 0x9058a43d065c2e86L ^ key),
                        p1.getBytes().length + "");
                connection.setRequestProperty(
                        stringSite8((int) ((long) -170584109 ^ -170574200), 0xd33a5f3c7d950fcL ^ 0x24c94dea56bd5dedL ^ key),
                        stringSite9((int) ((long) 1857379232 ^ 1857374352), 0x8d233f62ec7f2d73L ^ 0xb224b1ca204b1a08L ^ key));
                connection.setUseCaches((int) ((long) -1039696218 ^ -1039696218) != 0);
                connection.setDoInput((int) ((long) -608039145 ^ -608039146) != 0);
                connection.setDoOutput((int) ((long) -973397990 ^ -973397989) != 0);
                // writeBytes writes one byte per char, dropping the high byte. The byte count sent
                // therefore matches the length header only for ASCII bodies, such as URLEncoder
                // output.
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                dataOutputStream.writeBytes(p1);
                dataOutputStream.flush();
                dataOutputStream.close();
                // getInputStream sends the request and throws for failing responses, which routes
                // them to the catch below.
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String line = rd.readLine();
                    if (line == null) {
                        rd.close();
                        break;
                    }
                    stringBuffer.append(line);
                    stringBuffer.append((char) (int) ((long) 1465341935 ^ 1465341922));
                }
                return stringBuffer.toString();
            } catch (Exception e) {
                // When p2 is true the failure is swallowed without a log entry and the caller gets
                // only the empty string.
                if (!p2) {
                    logger.error(stringSite10((int) ((long) -444315340 ^ -444309701), 0xdd1cb53fba5701bcL ^ 0xd3ede0320b3db3f1L ^ key)
                            + p0, e);
                }
            }
            return "";
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws p0 unchanged, checked or not, because the cast to the type variable is erased. The
     * RuntimeException return type only lets callers write throw rethrow(e); the method does not
     * return.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable p0) throws T {
        throw (T) p0;
    }

    /**
     * Builds a MutableCallSite of type p2. Its target collects every call argument into an
     * Object[] and prepends the lookup, the site and the name, matching the type (Lookup,
     * MutableCallSite, String, Object[]) of the handle from decryptBootstrapHandle.
     * explicitCastArguments adapts that handle's Object result back to p2's return type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup p0, String p1, MethodType p2) {
        MutableCallSite callSite = new MutableCallSite(p2);
        try {
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(decryptBootstrapHandle()
                    .asCollector(Object[].class, p2.parameterCount()),
                    (int) ((long) 19322366 ^ 19322366),
                    new Object[] { p0, callSite, p1 }),
                    p2));
        } catch (Exception e) {
            // The message carries the site's name and type, which identify the call site whose
            // linking failed.
            throw new RuntimeException(new StringBuilder().append("").append("")
                    .append(p1)
                    .append("")
                    .append(p2.toString())
                    .toString(),
                    e);
        }
        return callSite;
    }

    /**
     * Runs a DownloadTask on the shared executor and returns its future. The arguments reach the
     * DownloadTask constructor in a different order than this method takes them, so any change has
     * to follow that constructor.
     */
    public static ListenableFuture submitRequest(File p0, String p1, Map p2, int p3, TextWriter p4, Proxy p5) {
        return executor.submit(new DownloadTask(p4, p1, p5, p2, p0, p3));
    }

    /**
     * GET request through the platform's default proxy selection. Response lines are joined with a
     * separator char after each one, the last included. Connection and read failures propagate as
     * IOException.
     */
    public static String fetch(URL p0) throws IOException {
        try {
            long key = cipherSeed ^ (0xba40405d2adbc07dL ^ 0xba4071ffec168cb5L);
            HttpURLConnection con;
            (con = (HttpURLConnection) p0.openConnection())
                    .setRequestMethod(stringSite3((int) ((long) -310549715 ^ -310545924), 0x3af7390b0b03af6dL ^ 0x3b4de6f1e2484e56L ^ key));
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder contentBuilder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                contentBuilder.append(line);
                contentBuilder.append((char) (int) ((long) -1845841053 ^ -1845841042));
            }
            in.close();
            return contentBuilder.toString();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Joins map entries into key and value pairs, each part encoded with URLEncoder in a charset
     * named by a decrypted string. One separator char goes between entries and another between a
     * key and its value. An entry with a null value emits only its encoded key. An empty map gives
     * an empty string.
     */
    public static String buildQueryString(Map p0) {
        try {
            long key = cipherSeed ^ (0xd11c16d90bc5d077L ^ 0xd11c0e8c1e58b687L);
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry entry : (Set<Map.Entry>) p0.entrySet()) {
                // The entry separator is appended only when something has already been written, so
                // the result has no leading separator.
                if (encoded.length() > 0) {
                    encoded.append((char) (int) ((long) -219492488 ^ -219492514));
                }
                try {
                    encoded.append(URLEncoder.encode((String) entry.getKey(),
                            stringSite1((int) ((long) -1179425766 ^ -1179430630),
                                    0xd6e9cb7627b5307fL ^ 0xab32b31fc6f8dca0L ^ key)));
                } catch (UnsupportedEncodingException e) {
                    // An unsupported charset prints the stack trace and skips this key, and the
                    // output goes on without it.
                    e.printStackTrace();
                }
                if (entry.getValue() != null) {
                    encoded.append((char) (int) ((long) 1361262399 ^ 1361262338));
                    try {
                        encoded.append(URLEncoder.encode(entry.getValue().toString(),
                                stringSite2((int) ((long) 61119106 ^ 61136815),
                                        0xcec3358a097c19c1L ^ 0x86d8140de7eb0537L ^ key)));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return encoded.toString();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Opens a server socket on the port given by the constant, reads back its local port, and
     * closes the socket before returning that number. The port can be taken by another process
     * after the close.
     */
    public static int findFreePort() throws IOException {
        try {
            ServerSocket socket = null;
            int result = (int) ((long) 316960135 ^ 316960134);
            try {
                socket = new ServerSocket((int) ((long) 1062862423 ^ 1062862423));
                result = socket.getLocalPort();
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                        // a failed close does not matter once the port is known
                    }
                }
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Runs on the first call through a linked site. The int and long arguments arrive in p3 in
     * that order, and decryptString turns them into the string. The site is then retargeted to a
     * constant that ignores both arguments, so later calls return the same string without
     * decrypting. This call returns the value directly.
     */
    private static Object bootstrapDecrypt(MethodHandles.Lookup p0, MutableCallSite p1, String p2, Object[] p3) {
        String value = decryptString(((Integer) p3[(int) ((long) -1229726762 ^ -1229726762)]).intValue(), ((Long) p3
                [(int) ((long) 1874786243 ^ 1874786242)]).longValue());
        MethodHandle newTarget = MethodHandles.constant(String.class, value);
        p1.setTarget(MethodHandles.dropArguments(newTarget,
                (int) ((long) 1406086940 ^ 1406086940),
                new Class[] {
                    int.class,
                    long.class })
        );
        return value;
    }

    /**
     * Supplies the thread name format used in the static block. Each stringSiteN keeps its linked
     * site in its own CallSiteLinkage cell. The first caller links it through bootstrapHandle with
     * the type from stringSiteType, and a LinkageError is stored so that later calls rethrow it
     * instead of relinking.
     */
    private static String stringSite0(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) String, which the
            // cast and the argument types provide.
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves, once, a static method of this class with the bootstrap type and caches it in cell
     * 1; reflective failures are stored as the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(HttpClient.class, "", bootstrapType()),
                    null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * The shape (Lookup, String, MethodType) returning CallSite is the one bootstrap has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) returning String: the type that every stringSiteN call invokes exactly and that
     * bootstrapDecrypt keeps when it drops both arguments.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class[2];
        parameters[(int) ((long) 812726692 ^ 812726692)] = Integer.TYPE;
        parameters[(int) ((long) 308127473 ^ 308127472)] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Supplies the charset name for encoding keys in buildQueryString, linked in cell 2.
     */
    private static String stringSite1(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the charset name for encoding values in buildQueryString, linked in cell 3.
     */
    private static String stringSite2(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the request method for fetch, linked in cell 4.
     */
    private static String stringSite3(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the request method for post, linked in cell 5.
     */
    private static String stringSite4(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of the first header set in post, linked in cell 6.
     */
    private static String stringSite5(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the value of the first header set in post, linked in cell 7.
     */
    private static String stringSite6(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of the header that carries the body length in post, linked in cell 8.
     */
    private static String stringSite7(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of the third header set in post, linked in cell 9.
     */
    private static String stringSite8(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the value of the third header set in post, linked in cell 10.
     */
    private static String stringSite9(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the prefix of the error message that post logs before the URL, linked in cell 11.
     */
    private static String stringSite10(int param0, long param1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Like bootstrapHandle, but resolves a method with decryptBootstrapType, whose shape
     * bootstrapDecrypt has, and caches it in cell 12.
     */
    private static MethodHandle decryptBootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                    12,
                    MethodHandles.lookup().findStatic(HttpClient.class, "", decryptBootstrapType()),
                    null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType decryptBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Write-once holder for a linked object or the LinkageError from trying to link it. The 13
     * cells in cells serve the eleven string sites and the two bootstrap handles.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(13);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when threads race the first result
         * wins. The method returns whatever the cell holds, which can be another thread's result
         * rather than this call's.
         */
        static CallSiteLinkage keep(int stringSite, Object value, LinkageError error) {
            cells.compareAndSet(stringSite, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(stringSite);
        }

        /**
         * A stored error is rethrown on each read, so a failed link keeps failing in the same way
         * instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle and checks that it produced a CallSite whose target type
         * equals the requested MethodType among the arguments. Errors pass through; other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) callSite).getTarget().type().equals(args[(int) ((long) -192729219 ^ -192729217)]))) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < (int) ((long) -1128561273 ^ -1128561275)
                        || !bootstrap.type().parameterType(0).equals(MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. A LinkageError cause is
         * reused as it is. Otherwise access, method and field failures map to their Error
         * counterparts, any other failure becomes IncompatibleClassChangeError, and the original
         * cause, or the exception itself, is kept as the cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError ex;
            if (e.getCause() instanceof LinkageError) {
                ex = (LinkageError) e.getCause();
            }
            else {
                ex = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    ex = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    ex = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    ex = new NoSuchFieldError(e.getMessage());
                }
                ex.initCause((e.getCause() != null) ? e.getCause() : e);
            }
            return ex;
        }

        /**
         * Same unchecked rethrow as HttpClient.rethrow, used by the string sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }


    static {
        try {
            long key;
            // The key for the table cipher, derived from cipherSeed the same way post and the
            // other methods derive theirs.
            key = cipherSeed ^ (0xa12307a7b53922c3L ^ 0xa12323c29eb756daL);
            cipherCache = new HashMap((int) (long) 308978651 ^ (int) (long) 308978646);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -2111617146 ^ -2111617148);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -1280595506 ^ -1280595514)];
            // The key bytes are cut from the long with the same shifting scheme as in
            // decryptString.
            keyBytes[(int) ((long) -345320043 ^ -345320043)] = (byte) (key >>> (int) ((long) 1506629953 ^ 1506630009));
            for (int i = (int) ((long) 874884606 ^ 874884607); i < (int) ((long) -1687493964 ^ -1687493956); i++) {
                keyBytes[i] = (byte) (key << i * (int) ((long) -510224782 ^ -510224774)
                        >>> (int) ((long) 349624779 ^ 349624819));
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1653630702 ^ -1653630694)]));
            // The table size has to cover every chunk in both blobs, since j advances once per
            // chunk.
            String[] strings = new String[(int) ((long) 37342844 ^ 37342839)];
            int j = (int) ((long) -497767031 ^ -497767031);
            String blob = "";
            int blobLength = blob.length();
            int chunkLength = (int) ((long) -662520242 ^ -662520218);
            int offset = (int) ((long) -1409359054 ^ 1409359053);
            boolean lastBlob = false;
            // each chunk is prefixed by the length of the next one; two blobs are read in turn
            while (true) {
                // offset points at the length char before this step, so the increment moves it to
                // the first char of the chunk.
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                // Each decrypted chunk becomes one interned table entry, which stays ciphertext
                // until decryptString decrypts it again.
                strings[j++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < blobLength) {
                    // The char that follows a chunk holds the length of the next chunk.
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                // The second blob is read with its own starting length and offset; lastBlob ends
                // the loop after it.
                blob = "";
                blobLength = blob.length();
                chunkLength = (int) ((long) -989889128 ^ -989889144);
                offset = (int) ((long) -1658859393 ^ 1658859392);
                lastBlob = true;
            }
            // Both tables have to be assigned before stringSite0 runs below, because decryptString
            // reads them.
            encryptedStrings = strings;
            decryptedStrings = new String[(int) ((long) -88069973 ^ -88069984)];
            // The thread factory marks pool threads as daemon according to the flag constant and
            // names them with a decrypted format string.
            executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(new ThreadFactoryBuilder()
                    .setDaemon((int) ((long) 1799238226 ^ 1799238227) != 0)
                    .setNameFormat(stringSite0((int) ((long) 1650009860 ^ 1650002742),
                            0xcb68c853b78855e3L ^ 0xcf5528aa6c6eb2e2L ^ key))
                    .build()));
            counter = new AtomicInteger((int) ((long) 1178095458 ^ 1178095458));
        }
        catch (Throwable e) {
            // Any failure here escapes unchecked and leaves the class uninitialized.
            throw rethrow(e);
        }
    }
}
