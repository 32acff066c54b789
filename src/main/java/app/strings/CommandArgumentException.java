// PLACEHOLDER-NET
package app.strings;

public class CommandArgumentException extends RuntimeException {
}
