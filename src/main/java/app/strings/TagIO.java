package app.strings;

/**
 * The tag reader and writer under the name its stream callers use; Parser holds the behaviour.
 */
public class TagIO extends Parser {
}
