/*
 * Wraps an existing Slot2 so it can sit in another slot list under a new index. Every overridden
 * query and change is passed to the wrapped slot, so stack state stays there and not in the
 * wrapper. The constructor takes the wrapped slot's container and the given index, and unwrap
 * hands back the original slot.
 */
package app.strings;

class DelegatingSlot extends Slot2 {
  public static boolean debugDisabled = false;

  final CategoryItemScreen owner;
  
  private final Slot2 delegate;
  
  @Override
  public boolean mayPlace(ItemStack stack) {
    return this.delegate.mayPlace(stack);
  }
  
  @Override
  public void putStack(ItemStack stack) {
    this.delegate.putStack(stack);
  }
  
  @Override
  public int getItemLimit(ItemStack stack) {
    return this.delegate.getItemLimit(stack);
  }
  
  @Override
  public int getMaxStackSize() {
    return this.delegate.getMaxStackSize();
  }
  
  @Override
  public void onSlotUpdate(Player player, ItemStack itemstack) {
    this.delegate.onSlotUpdate(player, itemstack);
  }
  
  @Override
  public void refresh() {
    this.delegate.refresh();
  }
  
  static Slot2 unwrap(DelegatingSlot slot) {
    return slot.delegate;
  }
  
  @Override
  public boolean isSameSlot(ItemContainer inventory, int index) {
    return this.delegate.isSameSlot(inventory, index);
  }
  
  @Override
  public boolean hasStack() {
    return this.delegate.hasStack();
  }
  
  public DelegatingSlot(CategoryItemScreen screen, Slot2 slot, int idx) {
    // Position is left at 0,0 here. Reads and writes of the stack go to the delegate, not to this
    // slot's own index.
    super(slot.container, idx, 0, 0);
    this.owner = screen;
    this.delegate = slot;
  }
  
  @Override
  public ItemStack getStack() {
    return this.delegate.getStack();
  }
  
  @Override
  public String getName() {
    return this.delegate.getName();
  }
  
  @Override
  public ItemStack takeStack(int amount) {
    return this.delegate.takeStack(amount);
  }
}
