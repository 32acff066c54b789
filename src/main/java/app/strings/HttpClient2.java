/*
 * Builds GET requests from a URL string and either sends them at once through HttpURLConnection,
 * waiting for the full answer, or queues them on one shared HttpConnection per host and port.
 * create fills a RequestConfig with host, port, path and a Host header. execute sends it and packs
 * status, headers and body into an HttpResult. fetch chains the two and accepts only 2xx answers.
 */
package app.strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The HTTP client: requests built from a URL, sent at once and waited for, or handed to the
 * pipelined {@link HttpConnection} that serves their host and port.
 */
public final class HttpClient2 {
    /**
     * Keyed by host and port joined with a colon. It is only touched inside the synchronized
     * submit.
     */
    private static final Map<String, HttpConnection> CONNECTIONS = new HashMap<>();

    private HttpClient2() {
    }

    public static RequestConfig create(String url, Proxy proxy) throws IOException {
        URL parsed = new URL(url);
        // getFile includes the query, so only a URL with neither path nor query gets "/".
        String path = parsed.getFile().isEmpty() ? "/" : parsed.getFile();
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Host", parsed.getHost());
        // A URL without an explicit port reports -1, so the protocol's default port is used
        // instead, 80 for http.
        return new RequestConfig(parsed.getHost(), parsed.getPort() < 0 ? parsed.getDefaultPort() : parsed.getPort(),
            proxy, "GET", path, "HTTP/1.1", headers);
    }

    // Queues the request on the connection to its host; a used-up connection is replaced.
    public static synchronized void submit(RequestHandle handle) {
        RequestConfig request = handle.getRequest();
        String key = request.getUrl() + ":" + request.getStatusCode();
        HttpConnection connection = CONNECTIONS.get(key);
        // addRequest returning false means the connection takes no more requests. A new one
        // replaces it in the map and gets the request.
        if (connection == null || !connection.addRequest(handle)) {
            connection = new HttpConnection(request.getUrl(), request.getStatusCode(), request.getProxy());
            CONNECTIONS.put(key, connection);
            connection.addRequest(handle);
        }
    }

    // Sends the request and waits for the whole answer.
    public static HttpResult execute(RequestConfig request) throws IOException {
        // The scheme is always http. getUrl supplies the host, getStatusCode the port and
        // getContentType the path and query.
        URL url = new URL("http", request.getUrl(), request.getStatusCode(), request.getContentType());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(request.getProxy());
        connection.setConnectTimeout(HttpConnection.DEFAULT_CONNECT_TIMEOUT);
        connection.setReadTimeout(HttpConnection.DEFAULT_READ_TIMEOUT);
        connection.setRequestMethod(request.getMethod());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // getResponseCode sends the request and reads the status.
        int status = connection.getResponseCode();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line's null key is skipped, and only the first value of a repeated header
            // is kept.
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        // Error statuses have their body on the error stream, which can be null. A null stream
        // gives an empty body.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        try {
            byte[] body = in == null ? new byte[0] : IOUtils.toByteArray(in);
            // Header field 0 of an HttpURLConnection is the status line, which HttpResult.toString
            // returns.
            return new HttpResult(status, connection.getHeaderField(0), headers, body);
        } finally {
            // Runs even when reading the body throws, so the stream is closed and the connection
            // released either way.
            IOUtils.closeQuietly(in);
            connection.disconnect();
        }
    }

    public static byte[] fetch(String url, Proxy proxy) throws IOException {
        HttpResult result = execute(create(url, proxy));
        // Integer division keeps only the hundreds. For example, 204 passes and 404 or 301 throw.
        if (result.getStatus() / 100 != 2) {
            throw new IOException("HTTP response " + result.getStatus() + " for " + url);
        }
        return result.getBody();
    }
}
