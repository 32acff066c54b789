/*
 * Mutable holder of one int, usable where EntityData is expected.
 */
package app.strings;

public class IntHolder implements EntityData
{

    public IntHolder(int value)
    {
        this.value = value;
    }

    public int value;
    public static boolean assertionsDisabled;
}
