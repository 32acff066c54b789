/*
 * Abstract widget whose content height is always 16, with a shared default spacing of 5 set at
 * class load.
 */
package app.strings;

public abstract class Slot3 extends Widget
{
    protected ChartContext contents;
    public static int defaultSpacing;
    public static boolean assertionsDisabled;
    
    @Override
    public int getContentHeight() {
        return 16;
    }
    
    static {
        Slot3.defaultSpacing = 5;
    }
}
