/*
 * Block-backed item whose score ignores the given stack count and always returns 7.
 */
package app.strings;

public class FixedLimitEvaluator extends BlockItem {
    public static boolean disabled;
    public FixedLimitEvaluator(Block s) {
        super(s);
    }
    @Override
    public int score(int currentstack) {
        return 7;
    }
}
