// PLACEHOLDER-NET
package app.strings;

public class UsageException extends RuntimeException {
}
