package app.strings;

/**
 * A font's metadata section: for each of the 256 characters of a glyph page its width and the two
 * spacings, read by ModelDeserializer.
 */
public class ShapeData implements LayerSource {
    public final float[] widths;
    public final float[] spacings;
    public final float[] offsets;

    public ShapeData(float[] widths, float[] spacings, float[] offsets) {
        this.widths = widths;
        this.spacings = spacings;
        this.offsets = offsets;
    }
}
