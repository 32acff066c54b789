package app.strings;

/**
 * The chat line wrapper under the name that the chat log and the sign renderer use; TextSplitter
 * holds it.
 */
public class TextWrapper extends TextSplitter {
}
