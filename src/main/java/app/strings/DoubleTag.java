/*
 * Holds one double as a numeric tag with type id 6, written and read as eight big-endian bytes.
 * read charges the Budget before reading. The getters turn the value into the other numeric types:
 * getLong uses Math.floor, the int, short and byte getters go through MathHelper.floorDouble, and
 * getFloat narrows it directly. equals and hashCode combine the superclass result with the stored
 * value.
 */
package app.strings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class DoubleTag extends NumericTag
{
    private double value;
    private static final long cipherKey = Bootstrap3.create(0xeb4f9ade44394980L ^ 0x32e18a5d7be6ee8fL, 0xd101f65c95369e90L ^ 0xe3672888cd00d23aL, MethodHandles.lookup().lookupClass()).scale(0xe993a5f35957d9bfL ^ 0xe99381da5db8ce36L);
    public static boolean poisoned;
    
    DoubleTag()
    {
    }

    public DoubleTag(double d0)
    {
        this.value = d0;
    }

    @Override
    void write(DataOutput out) throws IOException
    {
        out.writeDouble(this.value);
    }

    @Override
    void read(DataInput in, int depth, Budget budget) throws IOException
    {
        // Charges 64 units, the bit width of a double, for each value read.
        budget.charge(64L);
        this.value = in.readDouble();
    }

    @Override
    public byte getId2()
    {
        return 6;
    }

    @Override
    public String toString()
    {
        return "" + this.value + "";
    }

    @Override
    public Tag copy()
    {
        return new DoubleTag(this.value);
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
            DoubleTag doubletag = (DoubleTag)obj;

            if (this.value != doubletag.value)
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
        long i = Double.doubleToLongBits(this.value);
        // Folds the 64 bits into 32 by XORing the high half onto the low half.
        return super.hashCode() ^ (int)(i ^ i >>> 32);
    }

    @Override
    public long getLong()
    {
        // Floors before the cast, so -1.5 becomes -2.
        return (long)Math.floor(this.value);
    }

    @Override
    public int getInt()
    {
        return MathHelper.floorDouble(this.value);
    }

    @Override
    public short getShort()
    {
        // Keeps only the low 16 bits of the floored int, so a floored value of 65537 becomes 1.
        return (short)(MathHelper.floorDouble(this.value) & 65535);
    }

    @Override
    public byte getByte()
    {
        return (byte)(MathHelper.floorDouble(this.value) & 255);
    }

    @Override
    public double getDouble()
    {
        return this.value;
    }

    @Override
    public float getFloat()
    {
        return (float)this.value;
    }
}
