// PLACEHOLDER-NET
package app.strings;

public class CommandFailure extends RuntimeException {
}
