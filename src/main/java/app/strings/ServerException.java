package app.strings;

/** Unchecked failure passed through the server's command code. */
public class ServerException extends RuntimeException {
}
