package app.strings;

import java.util.Map;

/** An HTTP response as it was read: the status code and line, the headers and the body. */
public class HttpResult {
    private final int status;
    private final String statusLine;
    private final Map<String, String> headers;
    private final byte[] body;

    public HttpResult(int status, String statusLine, Map<String, String> headers, byte[] body) {
        this.status = status;
        this.statusLine = statusLine;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return this.status;
    }

    public String getHeader(String name) {
        return this.headers.get(name);
    }

    public byte[] getBody() {
        return this.body;
    }

    @Override
    public String toString() {
        return this.statusLine;
    }
}
