/*
 * Mutable holder of two ints plus a ticks counter that the constructor leaves at zero.
 */
package app.strings;

public class IntPair
{
    public int first;
    public int second;
    public int ticks;
    public static boolean assertionsOff;
    public IntPair(final int first, final int second) {
        this.first = first;
        this.second = second;
    }
}
