/*
 * Builds a 5-by-9 grid of display slots backed by CategoryItemScreen.getEmptyItem(), with nine
 * player inventory slots beneath it, and fills the grid with a scrolled window of the slots2 list.
 * The constructor adds the 45 grid slots first and the inventory row after them, then calls
 * updateLayout(0). The pickup, insert and shift-click rules key off slot position or index, so
 * they depend on that order.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

class SlotContainer extends Container {
  private static final long key = Bootstrap3.create(0xc8a68d4988e70a39L ^ 0x4cb16f295f690ae0L, 
    0xe46a234261dd89b5L ^ 0xe83dc2805b33b218L, MethodHandles.lookup()
        .lookupClass()).scale(0xb8ca3f3c727abcbaL ^ 0xb8cab3aef52a8de7L);
  
  public List slots2 = Lists.newArrayList();
  
  public static boolean debugDisabled = false;
  
  @Override
  public boolean canPickUp(Slot2 slot) {
    long k = key ^ (0xce4c5c39df73ec09L ^ 0xce4c502c5b971548L);
    try {
      // Inventory slots pass at once. Other slots need yPos above 90 and xPos at most 162. The
      // grid slots built here lie at y 18 to 90, so they fail the y test unless their container is
      // a PlayerInventory.
      if (slot.container instanceof PlayerInventory) return true; 
      
      if (slot.yPos <= 90) return false;
      if (debugDisabled)
        throw null;
      if (slot.xPos > 162) return false;
      if (debugDisabled)
        throw null;
      return true;
    } catch (PayloadException e) {
      throw wrap(e);
    } 
  }
  
  @Override
  public boolean canInsertInto(ItemStack stack, Slot2 slot) {
    long k = key ^ (0x7bbbd991dec038eeL ^ 0x7bbbcc6fafc711eaL);
    
    // Only slots below y 90 accept items, which in this layout means the inventory row at y 112.
    return (slot.yPos > 90) ? (
        debugDisabled ? null : true)
        : false;
  }
  
  @Override
  protected void clickSlot(int slotId, int button, boolean shift, Player player) {
  }
  
  private static PayloadException wrap(PayloadException e) {
    return e;
  }
  
  @Override
  public boolean canUse(Player player) {
    return (1353487963 ^ 0x50B4A4DB) != 0;
  }
  
  
  public void updateLayout(float pos) {
    long k = key ^ (0x64a3452f66468205L ^ 0x64a307a1603e46a9L);
    // The entry count is rounded up to whole rows, the five visible rows are taken away, and pos
    // scales what is left. Example: 100 entries make 12 rows, 7 of them hidden. A pos of 0.5 gives
    // 3.5 + 0.5 = 4, so the top-left cell shows entry 36.
    int skip = (int)(pos
        * ((slots2.size() + 8) / 9
          - 5)
          + 0.5);
    // With fewer than five rows the product goes negative, so it is clamped to 0.
    if (skip < 0) {
      if (debugDisabled)
        throw null;
      skip = 0;
    } 
    
    for (int y = 0; y < 5; y++) {
      for (int x = 0; x < 9; x++) {
        // Cell (x, y) reads entry x + (y + skip) * 9 of slots2 and writes grid cell x + y * 9.
        // Cells past the end of the list are sent null.
        int slotIndex = x + (y + skip) * 9;
        boolean inRange = false;
        if (slotIndex >= 0) {
          if (debugDisabled)
            throw null;
          inRange = slotIndex < slots2.size();
        } 
        if (inRange) {
          (CategoryItemScreen.getEmptyItem()).sendStack(
              x + y * 9, 
              (ItemStack)this.slots2.get(slotIndex));
        } else {
          (CategoryItemScreen.getEmptyItem()).sendStack(
              x + y * 9, 
              null);
          if (debugDisabled)
            throw null;
        } 
      } 
    } 
  }
  
  public boolean hasItems() {
    long k = key ^ (0xc128c072bc5c58f0L ^ 0xc128a91d5b9198b1L);
    // More than 45 entries means the list does not fit in the 5-by-9 grid at once.
    return (this.slots2.size() > 45) ? (
        debugDisabled ? null : true)
        : false;
  }
  
  public SlotContainer(Player player) {
    super();
    long k = key ^ (0x1ebea6b4c6cb5e45L ^ 0x1ebef333964c3e9eL);
    PlayerInventory playerInv = player.inventory;
    int i = 0;
    while (i < 5) {
      for (int j = 0; j < 9; j++) {
        // Grid cells are 18 pixels apart starting from (9, 18), so the last row sits at y 90.
        addSlot(new Slot2(CategoryItemScreen.getEmptyItem(), 
              j + i * 9,
              9 + j * 18,
              18 + i * 18));
        if (debugDisabled)
          throw null;
      } 
      i++;
      if (debugDisabled)
        throw null;
    } 
    int j = 0;
    while (j < 9) {
      // Player inventory indices 0 to 8 go in one row at y 112. Because they are added after the
      // grid, they take container indices 45 to 53.
      addSlot(new Slot2(playerInv, j, 
            9 + j * 18,
            112));
      j++;
      if (debugDisabled)
        throw null;
    } 
    updateLayout(0.0F);
  }
  
  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    long k = key ^ (0x4c07fc51d981539dL ^ 0x4c079410e893b0d9L);
    
    // Only the last nine slots, the inventory row, are handled. With the 54 slots the constructor
    // adds, those are indices 45 to 53.
    if (index < slots.size() - 9 || index >= slots.size())
      return null; 
    if (debugDisabled)
      throw null;
    Slot2 slot = (Slot2)slots.get(index);
    if (slot == null || !slot.hasStack())
      return null; 
    if (debugDisabled)
      throw null;
    // A shift-click on an inventory slot empties it instead of moving the stack, and null is
    // returned in every case.
    slot.putStack(null);
    if (debugDisabled)
      throw null;
    return null;
  }
}
