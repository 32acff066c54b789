/*
 * Keeps one socket to a host and port open for a series of requests, and coordinates two worker
 * threads started in the constructor through this object's monitor. addRequest puts each handle on
 * two queues. takeSentRequest hands handles out one at a time, and peekRequest shows the oldest
 * handle still awaiting its response; both block in one-second waits that also check the idle
 * limit. handleResponse matches a response to that oldest handle, submits new requests for up to
 * five redirects, and reads headers that can close the link or change its idle limit and request
 * cap. Every failure goes through closeWithError, which closes at most once, fails or resubmits
 * the waiting handles, interrupts both threads and drops the socket.
 */
package app.strings;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.net.Proxy;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HttpConnection {

    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    public static final int DEFAULT_READ_TIMEOUT = 5000;

    private static final String NEWLINE = "\n";

    private String host = null;

    private int port = 0;

    private Proxy proxy = Proxy.NO_PROXY;

    /**
     * Handles that have been added but not yet answered. The head is the handle whose response is
     * expected next, and it is removed only by handleResponse or failPending.
     */
    private List pendingRequests = new LinkedList();

    /**
     * Holds the same handles as pendingRequests, but each takeSentRequest call removes one,
     * independently of pendingRequests.
     */
    private List sentRequests = new LinkedList();

    private Socket socket = null;

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    /**
     * Both threads are interrupted by closeWithError, so either one blocked in a wait in this
     * class gets an InterruptedException.
     */
    private RequestWriter receiver = null;

    private RequestWorker sender = null;

    /**
     * Counts every accepted addRequest call over the connection's life and is never decreased.
     */
    private int requestCount = 0;

    /**
     * Becomes true at the first matched response and stays true; after that, failPending resubmits
     * every waiting handle instead of failing the head.
     */
    private boolean pipelined = false;

    /**
     * Idle limit that checkTimeout uses when nothing is pending; parseHeaders can replace it with
     * a header value in seconds times 1000.
     */
    private long timeoutMillis = 5000;

    private int maxRequests = 1000;

    /**
     * Refreshed when a socket is attached, a queue head is taken, a response matches, or
     * refreshIdleTimer is called; checkTimeout measures idleness from this time.
     */
    private long lastActivityMillis = System.currentTimeMillis();

    /**
     * Set once by closeWithError and never cleared. Afterwards, new requests are refused and
     * sockets and responses are ignored.
     */
    private boolean closed = false;

    public HttpConnection(String host, int port) {
        this(host, port, Proxy.NO_PROXY);
    }

    /**
     * Both threads start before the constructor returns, while no socket exists yet; any stream
     * accessor they call waits until setSocketChannel supplies the streams.
     */
    public HttpConnection(String host, int port, Proxy proxy) {
        this.host = host;
        this.port = port;
        this.proxy = proxy;

        this.receiver = new RequestWriter(this);
        this.receiver.start();

        this.sender = new RequestWorker(this);
        this.sender.start();
    }

    /**
     * Attaches a socket only once: a second socket raises IllegalArgumentException, and a closed
     * connection ignores the call and leaves the given socket untouched. Output is buffered, which
     * is why takeSentRequest flushes it, and notifyAll wakes threads waiting in the stream
     * accessors.
     */
    public synchronized void setSocketChannel(Socket socket) throws IOException {
        // Combines the class key with a per-method constant; decryptString needs this value
        // together with an id to reach the intended string.
        long methodKey = key ^ (0x8454aff2c484ec1bL ^ 0x8454e15378f913d2L);
        if (closed) {
            return;
        }
        if (this.socket != null) {
            throw new IllegalArgumentException(decryptString((int) ((long) 1662669959 ^ 1662659783),
                    0x159c942a2ba50c01L ^ 0x6b625ed3a989b0bdL ^ methodKey));
        }
        this.socket = socket;
        this.socket.setTcpNoDelay(true);
        inputStream = this.socket.getInputStream();
        outputStream = new BufferedOutputStream(this.socket.getOutputStream());
        updateLastActivity();
        notifyAll();
    }

    /**
     * Returns false without queuing once the connection is closed or at the request cap. Example:
     * with maxRequests 2, the third call returns false even after the first two are answered.
     */
    public synchronized boolean addRequest(RequestHandle requestHandle) {
        if (isExhausted()) {
            return false;
        }
        enqueue(requestHandle, pendingRequests);
        enqueue(requestHandle, sentRequests);
        requestCount++;
        return true;
    }

    /**
     * notifyAll requires the monitor, which addRequest, the only caller, holds; the notification
     * wakes a thread waiting in takeRequest for this queue.
     */
    private void enqueue(RequestHandle requestHandle, List queue) {
        queue.add(requestHandle);
        notifyAll();
    }

    /**
     * Closes the connection when no activity is recorded within the limit, but only once a socket
     * exists, so waiting before a socket arrives never times out here. Example: with timeoutMillis
     * at 15000, an idle connection with nothing pending closes after 15 s, but one with a request
     * pending closes after 5 s.
     */
    private void checkTimeout() {
        long methodKey = key ^ (0xed94aa84d238bebdL ^ 0xed948eb282a03321L);
        long timeout = timeoutMillis;
        if (pendingRequests.size() > 0) {
            // fixed limit while requests are waiting
            timeout = 5000;
        }
        long now = System.currentTimeMillis();

        if (socket != null && now > lastActivityMillis + timeout) {
            closeWithError(new InterruptedException(decryptString((int) ((long) 691582537 ^ 691598997),
                    0x88193211fbb2a1f3L ^ 0xf2ebaff6cd435789L ^ methodKey) + timeout));
        }
    }

    /**
     * Called by closeWithError after closed is already set. Example: three pending handles and no
     * response yet give one onFailure for the head, which is then re-enabled, and two
     * resubmissions through HttpClient2.submit. sentRequests is left as it is.
     */
    private void failPending(Exception exception) {
        if (pendingRequests.size() <= 0) {
            return;
        }

        if (!pipelined) {
            RequestHandle requestHandle = (RequestHandle) pendingRequests
                    .remove(0);
            requestHandle.getListener().onFailure(requestHandle.getRequest(),
                    exception);
            requestHandle.setEnabled(true);
        }

        while (pendingRequests.size() > 0) {
            RequestHandle requestHandle = (RequestHandle) pendingRequests
                    .remove(0);
            HttpClient2.submit(requestHandle);
        }
    }

    /**
     * Each wait releases the monitor for up to one second, and checkTimeout runs between waits, so
     * a stalled connection closes while a thread is still waiting. Callers must hold the monitor,
     * which wait requires.
     */
    private RequestHandle takeRequest(List queue, boolean removeFromQueue)
            throws InterruptedException {
        while (queue.size() <= 0) {
            checkTimeout();
            wait(1000);
        }
        updateLastActivity();
        if (removeFromQueue) {
            return (RequestHandle) queue.remove(0);
        } else {
            return (RequestHandle) queue.get(0);
        }
    }

    /**
     * The handle is not removed, so repeated calls return the same handle until handleResponse or
     * failPending takes it off.
     */
    public synchronized RequestHandle peekRequest()
            throws InterruptedException {
        return takeRequest(pendingRequests, false);
    }

    /**
     * Flushes the buffered output before blocking on an empty queue, so bytes already written
     * reach the socket while no further handle is handed out.
     */
    public synchronized RequestHandle takeSentRequest()
            throws InterruptedException, IOException {
        if (sentRequests.size() <= 0 && outputStream != null) {
            outputStream.flush();
        }
        return takeRequest(sentRequests, true);
    }

    /**
     * After closeWithError sets the stream to null, this loop waits again, and with no socket
     * checkTimeout cannot end it, so only an interrupt does.
     */
    public synchronized OutputStream getOutputStream()
            throws IOException, InterruptedException {
        while (outputStream == null) {
            checkTimeout();
            wait(1000);
        }
        return outputStream;
    }

    public synchronized InputStream getInputStream()
            throws IOException, InterruptedException {
        while (inputStream == null) {
            checkTimeout();
            wait(1000);
        }
        return inputStream;
    }

    /**
     * requestCount only grows, but parseHeaders can raise maxRequests, which can turn this false
     * again while the connection is still open.
     */
    public synchronized boolean isExhausted() {
        if (closed) {
            return true;
        }
        if (requestCount >= maxRequests) {
            return true;
        }
        return false;
    }

    public synchronized boolean hasPendingRequests() {
        if (pendingRequests.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only pushes back the idle deadline, whichever handle is passed.
     */
    public synchronized void refreshIdleTimer(RequestHandle requestHandle) {
        if (closed) {
            return;
        }
        updateLastActivity();
    }

    public Proxy getProxy() {
        return this.proxy;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public int getRequestCount() {
        return this.requestCount;
    }

    /**
     * A failure reported for any single handle closes the whole connection, and every waiting
     * handle is dealt with through failPending.
     */
    public synchronized void handleFailure(RequestHandle requestHandle,
                                             Exception exception) {
        closeWithError(exception);
    }

    /**
     * Behaves exactly like handleFailure.
     */
    public synchronized void abortRequest(RequestHandle requestHandle,
                                          Exception exception) {
        closeWithError(exception);
    }

    /**
     * On the path where Flags.check() returns zero, a closed connection returns quietly. A
     * response is accepted only for the head of pendingRequests; a response for any other handle
     * leaves the queue unchanged and ends in IllegalArgumentException naming that handle.
     */
    public synchronized void handleResponse(RequestHandle requestHandle,
                                            HttpResult response) {
        long methodKey = key ^ (0x3aa6d0bfa249dbadL ^ 0x3aa6868a5991bd6bL);
        int flag = Flags.check();
        boolean current;
        if (flag != 0) {
            current = closed;
            if (current) {
                pendingRequests.get(0);
            }
        } else {
            if (closed) {
                return;
            }
            // Set before the listener is told, so a failure raised afterwards makes failPending
            // resubmit every waiting handle.
            pipelined = true;
            updateLastActivity();
            current = pendingRequests.size() > 0 && pendingRequests.get(0) == requestHandle;
            if (current) {
                pendingRequests.remove(0);
            }
        }

        if (current) {
            requestHandle.setEnabled(true);
            // The header name comes from decryptString; when the header is absent, the redirect
            // test fails and the response is delivered unchanged.
            String location = response.getHeader(decryptString((int) ((long) -876181392 ^ -876174260),
                    0x2b4a3d11e1c380d3L ^ 0x1246260938e1f117L ^ methodKey));
            // redirects are followed with a new request, at most five times
            if (response.getStatus() / 100 == 3 && location != null && flag == 0
                    && requestHandle.getRequest().getRetryCount() < 5) {
                try {
                    // Example: status 302 gives 302 / 100 == 3, and a request with retryCount 4
                    // yields a new one with retryCount 5. A further redirect of that one goes to
                    // onResponse because 5 < 5 fails. The new handle reuses the listener, so the
                    // listener hears the final outcome.
                    RequestConfig config = HttpClient2.create(resolveUrl(location, requestHandle.getRequest()), requestHandle.getRequest().getProxy());
                    config.setRetryCount(requestHandle.getRequest().getRetryCount() + 1);
                    RequestHandle retryHandle = new RequestHandle(config, requestHandle.getListener());
                    HttpClient2.submit(retryHandle);
                } catch (IOException e) {
                    // A failure while building the redirect is reported against the original
                    // request, and the connection stays open.
                    requestHandle.getListener().onFailure(requestHandle.getRequest(), e);
                }
            } else {
                requestHandle.getListener().onResponse(requestHandle.getRequest(), response);
            }
            // Headers are read after the listener runs, redirects included, so a close requested
            // by them takes effect only after delivery.
            parseHeaders(response);
            if (flag == 0) {
                return;
            }
        }
        throw new IllegalArgumentException(decryptString((int) ((long) 1647663325 ^ 1647673146),
                0x422911f555c12262L ^ 0x3c92627017f75870L ^ methodKey) + requestHandle);
    }

    /**
     * A present first header whose lower-cased value differs from a decrypted value closes the
     * connection with EOFException. Reading still continues, so the second header can still change
     * the limits on the closed object. The second header is split into parts, and each part is
     * split at its first '='; only parts that have a value are compared against two decrypted
     * names.
     */
    private void parseHeaders(HttpResult response) {
        long methodKey = key ^ (0xd6db7b498bb8b253L ^ 0xd6db6dc4f6c1fe22L);
        String connection = response
                .getHeader(decryptString((int) ((long) 801979665 ^ 801991123),
                        0x30e75a961a640109L ^ 0x11c182117d252286L ^ methodKey));
        if ((connection != null && !connection.toLowerCase().equals(
                decryptString((int) ((long) 79653508 ^ 79647062),
                        0x4602a35496220181L ^ 0x7aa0636fdc29cd10L ^ methodKey)))) {
            closeWithError(new EOFException(decryptString((int) ((long) 1613767284 ^ 1613762624),
                    0x157301f4ed30c1bdL ^ 0x69be59ec296504c3L ^ methodKey)));
        }

        String keepAlive = response
                .getHeader(decryptString((int) ((long) -1408593480 ^ -1408576439),
                        0x4dbcabc0747eedf1L ^ 0x10df44ed5be6df45L ^ methodKey));

        if (keepAlive == null) {
            return;
        }

        String[] params = Config.split(keepAlive, decryptString((int) ((long) -812511485 ^ -812495359),
                0xe1faec9c9614f4efL ^ 0xc83dd6e548d0c2a3L ^ methodKey));
        for (int i = 0; i < params.length; i++) {
            String[] values = splitOnce(params[i], '=');
            if (values.length >= 2) {

                if (values[0].equals(decryptString((int) ((long) -1971776934 ^ -1971751769),
                        0xde0b32d78ff85885L ^ 0x939cce745104c93fL ^ methodKey))) {
                    // A parsed value not above zero leaves the limit unchanged. Example: a value
                    // of 15 becomes 15000 ms.
                    int timeout = Config.parseInt(values[1], -1);
                    if (timeout > 0) {
                        timeoutMillis = timeout * 1000;
                    }
                }

                if (values[0].equals(decryptString((int) ((long) 666338222 ^ 666362070),
                        0xb8983e4038243310L ^ 0xed19702f59632720L ^ methodKey))) {
                    // Any positive value replaces the cap, larger or smaller, and isExhausted
                    // compares requestCount against it.
                    int max = Config.parseInt(values[1], -1);
                    if (max > 0) {
                        this.maxRequests = max;
                    }
                }
            }
        }
    }

    /**
     * Sets closed first, so isExhausted is already true while failPending hands handles to
     * HttpClient2.submit. The threads are interrupted before the socket closes. The streams are
     * set to null so the blocking accessors wait again. Handles still in sentRequests are not
     * touched.
     */
    private synchronized void closeWithError(Exception exception) {
        if (closed) {
            return;
        }
        closed = true;

        failPending(exception);

        if (receiver != null) {
            receiver.interrupt();
        }

        if (sender != null) {
            sender.interrupt();
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // the socket is dropped below either way
        }

        socket = null;
        inputStream = null;
        outputStream = null;
    }

    private void updateLastActivity() {
        lastActivityMillis = System.currentTimeMillis();
    }

    /**
     * A URL that matches ABSOLUTE_URL_PATTERN comes back unchanged, and one starting with a
     * decrypted prefix gets another decrypted prefix in front.
     */
    private String resolveUrl(String url, RequestConfig request) {
        long methodKey = key ^ (0x18a724d4c4666ef2L ^ 0x18a73757f32cab04L);
        if (ABSOLUTE_URL_PATTERN.matcher(url).matches()) {
            return url;
        }

        if (url.startsWith(decryptString((int) ((long) 678431471 ^ 678443944),
                0x6550ef3761ab2c7fL ^ 0x7d0e93d493e1e3ffL ^ methodKey))) {
            return decryptString((int) ((long) 1606240825 ^ 1606238794),
                    0x92fa0f97738631d0L ^ 0xdfa864c9182bc768L ^ methodKey) + url;
        }

        // The base is the request's getUrl(), with getStatusCode() appended whenever it is not 80.
        String urlStart = request.getUrl();
        if (request.getStatusCode() != 80) {
            urlStart = urlStart + "" + request.getStatusCode();
        }

        if (url.startsWith("")) {
            return decryptString((int) ((long) -1440732276 ^ -1440727072),
                    0x26ad1a7affff12b0L ^ 0x54ef857d4b5d781dL ^ methodKey) + urlStart + url;
        }

        String contentType = request.getContentType();
        int lastSlash;
        if ((lastSlash = contentType.lastIndexOf("")) >= 0) {
            return decryptString((int) ((long) 1279114472 ^ 1279115722),
                    0x86f5269ed8596d3fL ^ 0xe0a72588f94b6edbL ^ methodKey) + urlStart
                    + contentType.substring(0, lastSlash + 1) + url;
        }

        return decryptString((int) ((long) -1270269025 ^ -1270266179),
                0x4fed311d80323aeeL ^ 0x29bf320ba120390aL ^ methodKey) + urlStart + "" + url;
    }

    /**
     * Splits at the first occurrence only: "a=b=c" gives "a" and "b=c". Text without the character
     * gives a one-element array, which parseHeaders skips.
     */
    private String[] splitOnce(String s, char ch) {
        int pos = s.indexOf(ch);
        if (pos < 0) {
            return new String[]{s};
        }
        return new String[]{s.substring(0, pos), s.substring(pos + 1)};
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, leave without being declared.
     * The RuntimeException return type lets callers write throw rethrow(t), so the compiler treats
     * the branch as ended.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Static initializers run in textual order, so this value is set before the static block
     * below, which needs it; Bootstrap3 derives it for this class through MethodHandles.lookup().
     */
    private static final long key = Bootstrap3.forClass(0xdd39e51cdc0ac81L ^ 0xa901a5a107c5b66fL,
            0x2ce17e350ed45e2aL ^ 0xf105874ca828bbeaL, MethodHandles.lookup().lookupClass())
            .derive(0x97c2245f2161a755L ^ 0x97c223e90310487eL);

    /**
     * encodedStrings receives the results of the static block's first decryption pass, and
     * decryptString decrypts each one again on demand into the same index of decodedStrings.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to that thread's own Cipher, SecretKeyFactory and IV, so each thread reuses
     * its own cipher objects.
     */
    private static final Map threadArgsCache;
    private static final Pattern ABSOLUTE_URL_PATTERN;

    static {
        // Any failure here, including missing DES support, goes out unchanged through rethrow and
        // makes initialization of the class fail.
        try {
            long staticKey = key ^ (0x797125e3a3c1bac1L ^ 0x79714315e524ef20L);
            threadArgsCache = new HashMap<>((int) ((long) 2058918707 ^ 2058918718));

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 683661942 ^ 683661940);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            // DES key taken from the bytes of the derived long
            byte[] keyBytes = new byte[(int) ((long) 830735556 ^ 830735564)];
            keyBytes[(int) ((long) 533774083 ^ 533774083)] = (byte) (int) (staticKey
                    >>> (int) ((long) 1648611827 ^ 1648611787));
            for (int i = (int) ((long) 1263871698 ^ 1263871699); i < (int) ((long) -1529682213 ^ -1529682221); i++) {
                keyBytes[i] = (byte) (int) (staticKey << i * (int) ((long) -462429076 ^ -462429084)
                        >>> (int) ((long) 69740869 ^ 69740925));
            }
            // The cipher is initialized once and reused for every chunk, because doFinal returns
            // it to the state set by init.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -791600454 ^ -791600462)]));

            // the data holds length-prefixed chunks in two parts
            String[] decoded = new String[(int) ((long) -194834724 ^ -194834740)];
            int count = (int) ((long) 1538262377 ^ 1538262377);
            String coded = "";
            int codedLength = "".length();
            int chunkLength = (int) ((long) -1865839167 ^ -1865839151);
            // offset starts one below the first chunk because the loop increments it before
            // reading. After each chunk, the char at the new offset gives the length of the next
            // chunk.
            int offset = (int) ((long) 321294329 ^ -321294330);
            boolean secondPart = false;
            while (true) {
                offset++;
                String chunk = coded.substring(offset, offset + chunkLength);
                // ISO-8859-1 turns each char into one byte, so the chunk reaches the cipher as raw
                // bytes; intern shares equal results.
                decoded[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < codedLength) {
                    chunkLength = coded.charAt(offset);
                    continue;
                }
                // The first part ends by switching the loop to the second part exactly once, and
                // the loop stops when the second part is also used up.
                if (secondPart) {
                    break;
                }
                coded = "";
                codedLength = "".length();
                chunkLength = (int) ((long) 1864609394 ^ 1864609386);
                offset = (int) ((long) -756801039 ^ 756801038);
                secondPart = true;
            }

            encodedStrings = decoded;
            decodedStrings = new String[(int) ((long) 1030076002 ^ 1030076018)];
            // Compiled last because decryptString reads encodedStrings and decodedStrings, which
            // are assigned just above.
            ABSOLUTE_URL_PATTERN = Pattern.compile(decryptString((int) ((long) 1359251605 ^ 1359269230),
                    0x4c835860f0412922L ^ 0x56d8dc0c95ba0200L ^ staticKey));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The id and the low bits of oneKey together pick the table slot. A slot is decrypted on first
     * use and then served from decodedStrings. The key for that slot is built from the bytes of
     * oneKey, the same way the static block uses staticKey.
     */
    private static String decryptString(int id, long oneKey) {
        try {
            int index = id ^ (int) (oneKey & (0x28684d7902e3227fL ^ 0x28684d7902e35d80L))
                    ^ (int) ((long) 661141752 ^ 661140661);

            if (decodedStrings[index] == null) {
                Object[] args;
                try {
                    // A thread's first call creates its cipher objects; later calls on that thread
                    // reuse them.
                    Long tid = Thread.currentThread().getId();
                    args = (Object[]) threadArgsCache.get(tid);
                    if (args == null) {
                        args = new Object[(int) ((long) -1926955567 ^ -1926955566)];
                        args[(int) ((long) 1268470366 ^ 1268470366)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        args[(int) ((long) 1481140023 ^ 1481140022)] = SecretKeyFactory.getInstance("DES");
                        args[(int) ((long) -511079390 ^ -511079392)] = new IvParameterSpec(new byte[(int) ((long) 1316359046
                                ^ 1316359054)]);
                        threadArgsCache.put(tid, args);
                    }
                } catch (Exception e) {
                    // Failures while creating the per-thread objects are wrapped with an empty
                    // message; failures after that leave unchanged through rethrow.
                    throw new RuntimeException("", e);
                }

                byte[] tmp = new byte[(int) ((long) 1136975182 ^ 1136975174)];
                tmp[(int) ((long) -818144515 ^ -818144515)] = (byte) (int) (oneKey
                        >>> (int) ((long) -1300177102 ^ -1300177142));
                for (int t = (int) ((long) -1659852961 ^ -1659852962); t < (int) ((long) -199182635 ^ -199182627); t++) {
                    tmp[t] = (byte) (int) (oneKey << t * (int) ((long) 1556852599 ^ 1556852607)
                            >>> (int) ((long) -1663537953 ^ -1663537945));
                }

                DESKeySpec ks = new DESKeySpec(tmp);
                SecretKey k = ((SecretKeyFactory) args[(int) ((long) -1978669798 ^ -1978669797)]).generateSecret(ks);

                ((Cipher) args[(int) ((long) -980289342 ^ -980289342)])
                        .init((int) ((long) -1531989363 ^ -1531989361), k,
                                (IvParameterSpec) args[(int) ((long) -1777861341 ^ -1777861343)]);

                byte[] pc = encodedStrings[index].getBytes("ISO-8859-1");

                // The result is cached in the slot, so later calls for that index skip the cipher.
                decodedStrings[index] = decodeUtf8(((Cipher) args[(int) ((long) 1897875729 ^ 1897875729)]).doFinal(pc));
            }
            return decodedStrings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes UTF-8 sequences of one to three bytes by hand. chars is sized to the byte count, an
     * upper bound because every char uses at least one byte, and count gives the length actually
     * filled. Each lead byte is masked first: the first branch copies it, the second joins its low
     * bits with the next byte, and the third joins three bytes only when enough bytes remain; a
     * lead byte that passes none of these is dropped.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = (int) ((long) -2121223099 ^ -2121223099);
        int length;
        char[] chars = new char[length = bytes.length];
        int i = (int) ((long) -1766211483 ^ -1766211483);
        while (i < length) {
            int c;
            if ((c = (int) ((long) -1282498522 ^ -1282498343) & bytes[i]) < (int) ((long) -1810978097 ^ -1810978289)) {
                chars[count++] = (char) c;
            } else if (c < (int) ((long) -753922606 ^ -753922766)) {
                char high = (char) ((char) (c & (int) ((long) -295961136 ^ -295961137))
                        << (int) ((long) -1703416426 ^ -1703416432));
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & (int) ((long) -216138048 ^ -216137985)));
            } else if (i < length - (int) ((long) -396711855 ^ -396711853)) {
                char high = (char) ((char) (c & (int) ((long) 1971204534 ^ 1971204537))
                        << (int) ((long) 350988851 ^ 350988863));
                i++;
                char mid = (char) (high | (char) (bytes[i] & (int) ((long) 199043385 ^ 199043334))
                        << (int) ((long) -508501389 ^ -508501387));
                i++;
                chars[count++] = (char) (mid | (char) (bytes[i] & (int) ((long) -933786933 ^ -933786892)));
            }
            i++;
        }
        return new String(chars, (int) ((long) 404519529 ^ 404519529), count);
    }

}
