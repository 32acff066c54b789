/*
 * Marks an item usable for every stack: isUsable always returns true.
 */
package app.strings;

public class TriggerRule extends Item {
    public static boolean $assertionsDisabled$;

    @Override
    public boolean isUsable(ItemStack stack) {
        return (int) ((long) 726221667 ^ 726221666) != 0;
    }
}
