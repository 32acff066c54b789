package app.strings;

/** Unchecked failure passed through tab completion. */
public class CompletionFailure extends RuntimeException {
}
