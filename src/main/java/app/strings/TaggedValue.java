/*
 * Holds an immutable pairing of a string tag with a GlyphFontRenderer; both are fixed at
 * construction and only read afterwards.
 */
package app.strings;

public class TaggedValue {
    private final String tag;
    private final GlyphFontRenderer value;

    public GlyphFontRenderer getValue() {
        return value;
    }

    public TaggedValue(String tag, GlyphFontRenderer value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

}
