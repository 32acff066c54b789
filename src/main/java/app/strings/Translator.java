package app.strings;
public interface Translator
{
    String translate(final String text);

    /** The translation of the key with the arguments in place, as Strings2 gives it. */
    static String format(String key, Object... args)
    {
        return Strings2.format(key, args);
    }
}
