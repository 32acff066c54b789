/*
 * Holds a point size of zero, an all-zero colour and a depth of 1.
 */
package app.strings;

class ColorState {

    public int pointSize = (1120391911 ^ 1120391911);
    public Color4f color = new Color4f(0f, 0f, 0f, 0f);
    public double depth = 1d;

}
