package app.strings;

/**
 * A tag that holds one number and reads it back in any primitive width.
 */
public abstract class NumericTag extends Tag {
    public abstract long getLong();

    public abstract int getInt();

    public abstract short getShort();

    public abstract byte getByte();

    public abstract double getDouble();

    public abstract float getFloat();
}
