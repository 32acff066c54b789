// PLACEHOLDER-NET
package app.strings;

public class ServerException extends RuntimeException {
}
