/*
 * Accepts a grid when its non-empty cells and the listed stacks pair off one to one, in any order,
 * and then yields a copy of the base stack, plus any container items left behind in the grid.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ListPattern implements Candidate {

  private final ItemStack base;
  private final List items;


  public ListPattern(final ItemStack base, final List items) {
    this.base = base;
    this.items = items;
  }

  @Override
  public ItemStack[] getEntries(final ActionList actions) {
    // Slots whose item has no container item stay null in the result.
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

  @Override
  public int getPriority() {
    // Priority is the count of listed stacks, so a pattern listing three stacks ranks 3.
    return this.items.size();
  }

  @Override
  public boolean accepts(final ActionList actions, final World flags) {
    // Works on a copy so each listed stack can be crossed off once per call without changing
    // this.items.
    final ArrayList<ItemStack> copy = Lists.newArrayList(this.items);

    for (int y = 0; y < actions.getHeight(); ++y) {
      for (int x = 0; x < actions.getWidth(); ++x) {
        final ItemStack testStack = actions.getSlotAt(x, y);

        if (testStack != null) {
          boolean found = false;

          for (final ItemStack stack : copy) {
            // A listed metadata of 32767 matches any metadata
            if (testStack.getItem() == stack.getItem()
                && (stack.getMetadata() == 32767 || testStack.getMetadata() == stack.getMetadata())) {
              found = true;
              // Breaking right after the removal stops the for-each from touching the changed
              // list, which would throw ConcurrentModificationException.
              copy.remove(stack);
              break;
            }
          }

          if (!found) {
            return false;
          }
        }
      }
    }

    // Leftover entries mean the grid held too few stacks: the list [A, A] against a grid with one
    // A leaves [A] and fails, while a grid with three A fails earlier at the found check.
    return (copy.isEmpty());
  }

  @Override
  public ItemStack getEntry(final ActionList actions) {
    // Returns a copy, so callers may change the result without altering base.
    return this.base.copy();
  }

}
