package app.strings;

public interface Translator
{
    String translate(final String text);
}
