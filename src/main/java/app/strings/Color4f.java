/*
 * Mutable RGBA colour; the no-argument constructor leaves all four components at 1, opaque white.
 */
package app.strings;

class Color4f {

    public float red = 1f;
    public float green = 1f;
    public float blue = 1f;
    public float alpha = 1f;


    public Color4f() {
    }

    /**
     * Stores the components as given, without clamping.
     */
    public Color4f(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

}
