package app.strings;

public class FixedLimitEvaluator extends BlockItem {
    public static boolean disabled;
    public FixedLimitEvaluator(Block s) {
        super(s);
    }
    @Override
    public int getLimit(int currentstack) {
        return 7;
    }
}
