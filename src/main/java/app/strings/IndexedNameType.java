/*
 * A BlockItem whose raw name joins the block description, a dot, and a name that nameFunction
 * computes from the stack. The String[] constructor wraps the names in IndexedNames, so the suffix
 * is chosen by the stack's meta value.
 */
package app.strings;

import com.google.common.base.Function;

public class IndexedNameType extends BlockItem {

    public static boolean disabled;

    public IndexedNameType(Block block, Block propertyKey, String[] names) {
        this(block, propertyKey, new IndexedNames(names));
    }

    protected final Block propertyKey;
    protected final Function nameFunction;

    @Override
    public String getRawName(ItemStack stack) {
        // With names {"red", "blue"} and meta 1, the result is the description followed by
        // ".blue". The cast requires nameFunction to return a String.
        return super.getDescription() + "." + (String) this.nameFunction.apply(stack);
    }

    public IndexedNameType(Block block, Block propertyKey, Function nameFunction) {
        super(block);
        this.propertyKey = propertyKey;
        this.nameFunction = nameFunction;
        this.setLevel(0);
        this.setEnabled(true);
    }

    @Override
    public int score(int index) {
        // Returns the index unchanged.
        return index;
    }
}
