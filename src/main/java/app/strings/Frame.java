/*
 * Plain holder of public mutable fields: three NibbleArrays, three ListTags, two byte arrays, a
 * stamp and a ready flag. The constructor sets only the fixed width and height and leaves the rest
 * at their defaults.
 */
package app.strings;

public class Frame {
    public NibbleArray first;
    public NibbleArray second;
    public NibbleArray third;
    public ListTag wrapper;
    public ListTag extra;
    public ListTag aux;
    public final int width;
    public final int height;
    public boolean ready;
    public byte[] data;
    public byte[] payload;
    public long stamp;

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
