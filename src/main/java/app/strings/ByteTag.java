/*
 * Numeric tag holding a single byte. read charges the given Budget before it reads one byte from
 * the input, and write emits that byte back. The numeric getters widen the byte with its sign, and
 * equals and hashCode extend the superclass's checks with the byte value.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ByteTag extends NumericTag {

    private static final long key125 = Bootstrap3.create(0x23facf1565baa251L ^ 0x307ae41ff562147eL, 0xa1e43e6ec02fef19L ^ 0x2a03e3a463f62e77L, MethodHandles.lookup().lookupClass()).scale(0xdf8b86b429ee16e1L ^ 0xdf8b0808bc979f56L);
    private static PayloadException wrap(PayloadException ca) { return ca; }
    public static boolean assertionsDisabled;
    private byte value;

    @Override
    public short getShort() {
        return (short) this.value;
    }

    @Override
    void read(final DataInput input, final int n, final Budget acc) throws IOException
    {
        // Charging before reading means a budget over its limit throws before any input is
        // consumed.
        acc.charge(0xb6c93d9963d4d71aL ^ 0xb6c93d9963d4d712L);
        this.value = input.readByte();
    }

    @Override
    public Tag copy() {
        return new ByteTag(this.value);
    }

    @Override
    public float getFloat() {
        return this.value;
    }

    ByteTag() {}

    @Override
    public boolean equals(final Object o) {
        final long ofuscationsequence = key125 ^ (0xc89633887456af8fL ^ 0xc896660a6295e7fcL);
        try {
            if (!super.equals(o)) {
                // The constant expression is false, so a failing superclass check returns false.
                return (0xb44d4ed2 ^ 0xb44d4ed2) != 0x0;
            }
        } catch (PayloadException y) {
            throw wrap(y);
        }
        // When the flag is set, throw null raises a NullPointerException before the cast.
        if (ByteTag.assertionsDisabled) {
            throw null;
        }

        final ByteTag t = (ByteTag)o;
        try {
            if (this.value != t.value) {
                return (0xa9bb9746 ^ 0xa9bb9746) != 0x0;
            }
        }
        catch (PayloadException y) {
            try {
                throw wrap(y);
            }
            catch (PayloadException x) {
                throw wrap(x);
            }
        }
        // Reached only when the values match; the expression is true.
        return (-504826682 ^ -504826681) != 0x0;
    }

    @Override
    public String toString() {
        return "" + this.value + "";
    }

    @Override
    public byte getByte() {
        return this.value;
    }

    public ByteTag(final byte value) {
        this.value = value;
    }

    @Override
    public double getDouble() {
        return this.value;
    }

    @Override
    void write(final DataOutput output) throws IOException {
        output.writeByte((int)this.value);
    }

    @Override
    public long getLong() {
        return this.value;
    }

    @Override
    public byte getId2() {
        // Fixed id returned for every byte tag.
        return 1;
    }

    @Override
    public int hashCode() {
        // A negative byte is sign-extended before the XOR, so it changes the high bits of the
        // hash.
        return super.hashCode() ^ this.value;
    }

    @Override
    public int getInt() {
        return this.value;
    }
}
