/*
 * Static front end over one Translator2 delegate, which supplies the translation map and
 * formatting. The delegate must be installed through setDelegate before any other method is
 * called, because each one reads it directly.
 */
package app.strings;

import java.util.Map;

public class Strings2
{

    public static Map getTranslations()
    {
        return delegate.translations;
    }

    public static String format(String s, Object... args)
    {
        return delegate.format(s, args);
    }

    public static String of(String s, Object... args)
    {
        // Just another name for format, with identical arguments and result.
        return format(s, args);
    }
    /** The translation of key, or fallback when the loaded language has none. */
    public static String translate(String key, String fallback)
    {
        String found = (String) delegate.translations.get(key);
        return found != null ? found : fallback;
    }

    /**
     * Package-private, so only classes in this package can swap the translator. The change affects
     * every caller at once.
     */
    static void setDelegate(Translator2 translator)
    {
        delegate = translator;
    }

    private static Translator2 delegate;
}
