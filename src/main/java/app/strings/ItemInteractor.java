/*
 * A single-method contract that turns a stack into a result stack for a given context; NOOP hands
 * back the stack unchanged.
 */
package app.strings;

public interface ItemInteractor {
   ItemStack apply(final ActionContext p0, final ItemStack p1);
   ItemInteractor NOOP = new NoOpItemInteractor();
}
