/*
 * Backs the shared NOOP interactor by returning the given stack as is, with no world effects.
 */
package app.strings;

final class NoOpItemInteractor implements ItemInteractor {
   @Override
   public ItemStack apply(final ActionContext context, final ItemStack stack) {
      return stack;
   }
   public static boolean assertionsDisabled;
}
