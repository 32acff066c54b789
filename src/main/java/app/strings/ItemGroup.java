/*
 * Holds a fixed list of Describable2 items and uses one of them as the ChartContext value.
 * attachAll and detachAll walk the list in order and, for each item whose name equals the given
 * string, call setValue or replaceValue on the parent. getPrimary reads that value back as a
 * Describable2.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public final class ItemGroup extends ChartContext{
    /**
     * Fixed-size view over the constructor's array: add or remove throws
     * UnsupportedOperationException, and writes to the array show through it.
     */
    private final List items;
    private static final long KEY;
    public static boolean guardTripped;
    
    public List getItems() {
        return this.items;
    }
    
    public void attachAll(final String s) {
        // Items are visited in list order, so when several share the name, each calls setValue in
        // turn and the last match is the value left.
        this.items.forEach((Consumer<Describable2>)item -> this.attachOne(s, item));
    }
    
    public Describable2 getPrimary() {
        return (Describable2)super.getValue();
    }
    
    public ItemGroup(final String s, final Object o, final Describable2[] array) {
        // array[0] becomes the starting value, so an empty array fails with
        // ArrayIndexOutOfBoundsException before the list is built.
        super(s, o, array[0]);
        this.items = Arrays.asList(array);
    }
    
    private void detachOne(final String s, final Describable2 describable2) {
        final long key = ItemGroup.KEY ^ (0x50AA8AA03CB750A4L ^ 0x50AAC53B6FA2FD39L);
        try {
            // equals is called on the item's name, so a null name throws NullPointerException,
            // while a null s matches nothing.
            if (!describable2.getName().equals(s)) {
                return;
            }
            // Unlike attachOne, which calls setValue, this calls the parent's replaceValue with
            // the matching item.
            super.replaceValue(describable2);
            if (ItemGroup.guardTripped) {
                throw null;
            }
        }
        catch (PayloadException ex) {
            throw wrap(ex);
        }
    }
    
    private void attachOne(final String s, final Describable2 describable2) {
        final long key = ItemGroup.KEY ^ (0x640A0D471B299576L ^ 0x640A38389216CE9BL);
        try {
            if (!describable2.getName().equals(s)) {
                return;
            }
            super.setValue(describable2);
            if (ItemGroup.guardTripped) {
                throw null;
            }
        }
        catch (PayloadException ex) {
            throw wrap(ex);
        }
    }
    
    private static PayloadException wrap(final PayloadException ex) {
        return ex;
    }
    
    public void detachAll(final String s) {
        // Same order and name rule as attachAll, but each match goes through detachOne.
        this.items.forEach((Consumer<Describable2>)item -> this.detachOne(s, item));
    }
    
    static {
        KEY = Bootstrap3.forClass(0xE74791DB20B60EFFL ^ 0x6975739A35DC94F2L, 0x3C31C42EA50BAB68L ^ 0x89616087AFDCF16FL, MethodHandles.lookup().lookupClass()).resolve(0xD8DAECB647FED5B9L ^ 0xD8DAAB6F4581FFCBL);
    }
}
