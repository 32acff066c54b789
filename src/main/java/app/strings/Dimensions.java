/*
 * Holds a width and height; scaled returns a new pair at 80% of the width and 60% of the height.
 */
package app.strings;

public class Dimensions {
    public float width;
    public float height;
    public Dimensions(float width, float height) { this.width = width; this.height = height; }
    public Dimensions scaled() { return new Dimensions(width * 0.8f, height * 0.6f); }
}
