/*
 * Holds a host string and a port number taken from a DnsStringDecoder parse. parsePair is the
 * public way to build one, because the constructor is protected.
 */
package app.strings;

public class Pair2 {
    private final int first;
    private final String second;

    /**
     * Arguments arrive host first, but the port is stored in first and the host in second.
     */
    protected Pair2(String host, int port) {
        second = host;
        first = port;
    }

    public int getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public static Pair2 parsePair(String cookie) {
        DnsStringDecoder q = DnsStringDecoder.parse(cookie);
        return new Pair2(q.getAsciiHost(), q.getPort());
    }
}
