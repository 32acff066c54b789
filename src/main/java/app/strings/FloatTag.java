/*
 * Holds one float as a numeric tag with type id 5, written and read as four big-endian bytes. read
 * charges the Budget before reading. The int, short and byte getters go through MathHelper.floor,
 * getLong casts directly, and getDouble widens the value. equals and hashCode combine the
 * superclass result with the stored float.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class FloatTag extends NumericTag
{
    public static boolean poisoned;
    private float value;
    private static final long cipherKey = Bootstrap3.create(0x7a7ceb07fc5dd9e5L ^ 0x91b7ffbc12f7f088L, 0x7b341cf3fbd13ebdL ^ 0x3a1a2d9b6c043439L, MethodHandles.lookup().lookupClass()).scale(0x51dfa9ebe056bf61L ^ 0x51df70ce6788b8c8L);
    
    FloatTag()
    {
    }

    public FloatTag(float value)
    {
        this.value = value;
    }

    @Override
    void write(DataOutput out) throws IOException
    {
        out.writeFloat(this.value);
    }

    @Override
    void read(DataInput in, int depth, Budget budget) throws IOException
    {
        // Charges 32 units, the bit width of a float.
        budget.charge(32L);
        this.value = in.readFloat();
    }

    @Override
    public byte getId2()
    {
        return 5;
    }

    @Override
    public String toString()
    {
        return "" + this.value + "";
    }

    @Override
    public Tag copy()
    {
        return new FloatTag(this.value);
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
            FloatTag floattag = (FloatTag)obj;

            if (this.value != floattag.value)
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
        // Uses the raw IEEE bits of the float, XORed with the superclass hash.
        return super.hashCode() ^ Float.floatToIntBits(this.value);
    }

    @Override
    public long getLong()
    {
        // The cast truncates toward zero rather than flooring, so -1.5f gives -1 here.
        return (long)this.value;
    }

    @Override
    public int getInt()
    {
        return MathHelper.floor(this.value);
    }

    @Override
    public short getShort()
    {
        return (short)(MathHelper.floor(this.value) & '\uffff');
    }

    @Override
    public byte getByte()
    {
        // Keeps only the low 8 bits of the floored value.
        return (byte)(MathHelper.floor(this.value) & 255);
    }

    @Override
    public double getDouble()
    {
        return (double)this.value;
    }

    @Override
    public float getFloat()
    {
        return this.value;
    }
}
