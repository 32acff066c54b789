package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Base of the binary named-tag tree: each tag knows its type id, writes and reads its payload and
 * copies itself.
 */
public abstract class Tag {
    /** Type names by type id, for crash reports. */
    public static final String[] strings = {"END", "BYTE", "SHORT", "INT", "LONG", "FLOAT", "DOUBLE", "BYTE[]", "STRING", "LIST", "COMPOUND", "INT[]"};

    abstract void write(DataOutput out) throws IOException;

    abstract void read(DataInput in, int depth, Budget budget) throws IOException;

    @Override
    public abstract String toString();

    public abstract byte getId2();

    public abstract Tag copy();

    /** True when the tag holds nothing: an empty string, list or compound. */
    public boolean isEnd() {
        return false;
    }

    /** The value as plain text, without the quoting of toString. */
    public String toDisplayString() {
        return this.toString();
    }

    protected static Tag tagOfType(byte id) {
        switch (id) {
            case 0: return new EndTag();
            case 1: return new ByteTag();
            case 2: return new ShortTag();
            case 3: return new IntTag();
            case 4: return new LongTag();
            case 5: return new FloatTag();
            case 6: return new DoubleTag();
            case 7: return new ByteArrayTag();
            case 8: return new StringTag();
            case 9: return new ListTag();
            case 10: return new CompoundTag();
            case 11: return new IntArrayTag();
            default: return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && this.getId2() == ((Tag) o).getId2();
    }

    @Override
    public int hashCode() {
        return this.getId2();
    }
}
