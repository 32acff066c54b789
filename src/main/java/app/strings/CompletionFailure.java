// PLACEHOLDER-NET
package app.strings;

public class CompletionFailure extends RuntimeException {
}
