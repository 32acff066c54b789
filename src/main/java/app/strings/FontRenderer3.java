package app.strings;

/**
 * The text-drawing calls that widgets make on the font; FontRenderer is the font that does them.
 */
public abstract class FontRenderer3 {
    public int fontHeight;

    public abstract int drawString(String text, float x, float y, int color);

    public abstract int getStringWidth(String text);

    public abstract String trimStringToWidth(String text, int width, boolean reverse);

    public String trimStringToWidth(String text, int width) {
        return this.trimStringToWidth(text, width, false);
    }

    public String trimToWidth(String text, int width) {
        return this.trimStringToWidth(text, width, false);
    }

    public String trimToWidthReverse(String text, int width) {
        return this.trimStringToWidth(text, width, true);
    }
}
