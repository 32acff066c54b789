/*
 * Callback contract receiving an EditHistory.
 */
package app.strings;

public interface Handler2 {
    void accept(EditHistory input);
}
