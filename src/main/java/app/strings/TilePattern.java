package app.strings;

/**
 * A recipe matching that searches for a fixed pattern.
 */
public class TilePattern implements Candidate {

  private final int width, height;
  private final ItemStack[] cells;
  private final ItemStack base;
  private boolean merging;

  public TilePattern(final int width, final int height, final ItemStack[] cells, final ItemStack base) {
    this.width = width;
    this.height = height;
    this.cells = cells;
    this.base = base;
  }

  @Override
  public boolean accepts(final ActionList actions, final World flags) {
    // The grid is always 3x3
    for (int i = 0; i <= 3 - this.width; i++) {
      for (int j = 0; j <= 3 - this.height; j++) {
        if (this.matchesAt(actions, i, j, true)) {
          return true;
        }
        if (this.matchesAt(actions, i, j, false)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int getPriority() {
    // Priority is the pattern's area, e.g. 2 wide by 3 high gives 6.
    return this.width * this.height;
  }

  @Override
  public ItemStack getEntry(final ActionList actions) {
    // Works on a copy of the base, so any tag set below lands on the returned stack, not on base.
    final ItemStack stack = this.getDefaultEntry().copy();

    if (this.merging) {
      // When several slots carry a tag, the last one in slot order wins.
      for (int i = 0; i < actions.getSize(); i++) {
        final ItemStack slotStack = actions.getSlot(i);
        if (slotStack != null && slotStack.hasTag()) {
          stack.setTag((CompoundTag) slotStack.getTag().copyTag());
        }
      }
    }

    return stack;
  }

  public TilePattern enableMerging() {
    this.merging = true;
    return this;
  }

  @Override
  public ItemStack[] getEntries(final ActionList actions) {
    // Same length as the grid. A slot gets a fresh stack of its item's container item; every other
    // entry stays null.
    final ItemStack[] cells = new ItemStack[actions.getSize()];

    for (int i = 0; i < cells.length; i++) {
      final ItemStack stack = actions.getSlot(i);
      if (stack != null && stack.getItem().hasContainerItem()) {
        cells[i] = new ItemStack(stack.getItem().getContainerItem());
      }
    }

    return cells;
  }

  @Override
  public ItemStack getDefaultEntry() {
    return this.base;
  }

  /**
   * Checks if this pattern matches at the given offset.
   *
   * @param actions actions
   * @param xOff x offset
   * @param yOff y offset
   * @param flipped whether to flip the pattern
   * @return match
   */
  private boolean matchesAt(final ActionList actions, final int xOff, final int yOff,
      final boolean flipped) {
    // Every grid cell is checked, so cells outside the placed pattern must be empty for a match.
    for (int i = 0; i < 3; i++) {
      int j = 0;

      while (j < 3) {
        // Get coordinates with the offset
        final int usedX = i - xOff;
        final int usedY = j - yOff;

        // Get the pattern item at the given coordiantes, or null if there
        // is no item there
        ItemStack arrayStack = null;
        if (usedX >= 0 && usedY >= 0 && usedX < this.width && usedY < this.height) {
          if (flipped) {
            int nx = this.width - usedX - 1;
            // Mirrors the column: with width 3, usedX 0 reads column 2.
            arrayStack = this.cells[usedY * this.width + nx];
          } else {
            arrayStack = this.cells[usedX + usedY * this.width];
          }
        }

        // Get the grid item at the given coordinates, or null if there is
        // no item there
        final ItemStack gridStack = actions.getSlotAt(i, j);

        if (arrayStack == null && gridStack == null) {
          // Nothing needs to be checked
        } else if (gridStack == null && arrayStack != null || arrayStack == null) {
          return false;
        } else if (arrayStack.getItem() != gridStack.getItem()) {
          return false;
        } else {
          // Check equality on metas, unless the pattern uses the wildcard
          // value 32767
          if (arrayStack.getMetadata() != 32767 && arrayStack.getMetadata() != gridStack.getMetadata()) {
            return false;
          }
        }
        j = j + 1;
      }
    }

    return true;
  }

}
