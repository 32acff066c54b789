/*
 * Holds an immutable width and height, set by the constructor and read through the getters.
 */
package app.strings;

public class Size {


    public int getHeight() {
        return height;
    }

    private final int height;

    private final int width;

    public int getWidth() {
        return width;
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }


}
