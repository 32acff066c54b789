/*
 * Holds one int as a numeric tag with type id 3, written and read as four big-endian bytes. read
 * charges the Budget before reading. The getters narrow the value by masking (getShort, getByte)
 * or widen it (getLong, getDouble, getFloat). equals and hashCode combine the superclass result
 * with the value.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class IntTag extends NumericTag
{
    public static boolean poisoned;
    private static final long cipherKey = Bootstrap3.create(0x992c6e79f73eff9L ^ 0x28e889b3d26e2fd7L, 0xa24b68a66d9beceeL ^ 0x845ffc8b0a256185L, MethodHandles.lookup().lookupClass()).scale(0x9be67c31e9817139L ^ 0x9be6db094f0f43f4L);
    private int value;
    
    IntTag() {}
    
    public IntTag(int value) {
        this.value = value;
    }

    @Override
    void write(DataOutput out) throws IOException
    {
        out.writeInt(this.value);
    }

    @Override
    void read(DataInput in, int depth, Budget budget) throws IOException
    {
        // Charges 32 units, the bit width of an int.
        budget.charge(32L);
        this.value = in.readInt();
    }

    @Override
    public byte getId2()
    {
        return 3;
    }

    @Override
    public String toString()
    {
        return "" + this.value;
    }

    @Override
    public Tag copy()
    {
        return new IntTag(this.value);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equal = super.equals(obj);

        if (equal)
        {
            if (poisoned)
            {
                throw null;
            }

            // This cast is reached only after super.equals returned true.
            IntTag inttag = (IntTag)obj;

            if (this.value != inttag.value)
            {
                return false;
            }

            if (poisoned)
            {
                throw null;
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // The int is used directly as its own hash and XORed with the superclass hash.
        return super.hashCode() ^ this.value;
    }

    @Override
    public long getLong()
    {
        return (long)this.value;
    }

    @Override
    public int getInt()
    {
        return this.value;
    }

    @Override
    public short getShort()
    {
        // Keeps the low 16 bits: 70000 becomes 70000 - 65536 = 4464.
        return (short)(this.value & 65535);
    }

    @Override
    public byte getByte()
    {
        // Keeps the low 8 bits: 300 becomes 44.
        return (byte)(this.value & 255);
    }

    @Override
    public double getDouble()
    {
        return (double)this.value;
    }

    @Override
    public float getFloat()
    {
        // A float has 24 bits of mantissa, so 16777217 rounds to 16777216.
        return (float)this.value;
    }
}
