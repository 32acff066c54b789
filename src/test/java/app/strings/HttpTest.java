/*
 * Starts a JDK HttpServer on a loopback port before each test and stops it afterwards. The server
 * returns the skin bytes with status 200 for one exact path and query, and 404 with the body
 * "missing" for anything else. The tests check that fetch returns a body, that fetch throws on a
 * 404 while execute returns the status and body, and that a refused connection throws.
 */
package app.strings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Downloads of skins and resources through HttpClient2, against a server on this machine. */
public class HttpTest {
    /**
     * The bytes include 0 and 0xff, so the test checks that a binary body arrives byte for byte.
     */
    private static final byte[] SKIN = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
    private HttpServer server;
    private String base;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port, which the base URL reads back once the server
        // has started.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            // The match is on the full request URI, so a request that drops or changes the query
            // gets a 404.
            boolean found = exchange.getRequestURI().toString().equals("/skins/steve.png?v=2");
            byte[] body = found ? SKIN : "missing".getBytes(StandardCharsets.UTF_8);
            // Headers must be sent, with the body length as the content length, before anything is
            // written to the response body.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        this.server.start();
        this.base = "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        this.server.stop(0);
    }

    @Test
    public void fetchReturnsTheBodyWithPathAndQuery() throws IOException {
        assertArrayEquals(SKIN, HttpClient2.fetch(this.base + "/skins/steve.png?v=2", Proxy.NO_PROXY));
    }

    // fetch (resources) throws on a 404; execute (skin images) hands back the status to check.
    @Test
    public void notFoundIsAnErrorForFetchAndAStatusForExecute() throws IOException {
        String url = this.base + "/skins/nobody.png";
        try {
            HttpClient2.fetch(url, Proxy.NO_PROXY);
            fail("a 404 must not give bytes");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
        HttpResult result = HttpClient2.execute(HttpClient2.create(url, Proxy.NO_PROXY));
        assertEquals(404, result.getStatus());
        assertArrayEquals("missing".getBytes(StandardCharsets.UTF_8), result.getBody());
    }

    @Test(expected = IOException.class)
    public void refusedConnectionThrows() throws IOException {
        int port;
        // The socket is opened only to learn a free port and is closed at once, so nothing is
        // listening there when fetch connects.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        // The test passes only if fetch throws an IOException, as the annotation requires.
        HttpClient2.fetch("http://127.0.0.1:" + port + "/pack.zip", Proxy.NO_PROXY);
    }
}
