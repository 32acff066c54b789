package app.strings;

public class Frame {
    public Node2 first;
    public Node2 second;
    public Node2 third;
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
