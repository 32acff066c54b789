package app.strings;

/**
 * The text-drawing calls that widgets make on the font; FontRenderer is the font that does them.
 */
public abstract class FontRenderer3 {
    public int fontHeight;
    /** The same line height, under the name some callers read. */
    public int lineHeight;

    public abstract int drawString(String text, float x, float y, int color);

    public abstract int getStringWidth(String text);

    public int stringWidth(String text) {
        return this.getStringWidth(text);
    }

    public abstract String trimStringToWidth(String text, int width, boolean reverse);

    public String trimStringToWidth(String text, int width) {
        return this.trimStringToWidth(text, width, false);
    }

    public String trimText(String text, int width) {
        return this.trimStringToWidth(text, width, false);
    }

    public int drawStringUnicode(String text, float x, float y, int color) {
        return this.drawString(text, x, y, color);
    }

    public int drawCenteredString(String text, float x, float y, int color) {
        return this.drawString(text, x - (float)(this.getStringWidth(text) / 2), y, color);
    }

    public String trimToWidth(String text, int width) {
        return this.trimStringToWidth(text, width, false);
    }

    public String trimToWidthReverse(String text, int width) {
        return this.trimStringToWidth(text, width, true);
    }
}
