package app.strings;

/**
 * The translation lookup under the name that some screens use; Strings2 holds the behaviour.
 */
public class I18n extends Strings2 {
}
