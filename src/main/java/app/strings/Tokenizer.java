/*
 * Matches an ActionList holding exactly one primaryItem stack plus at least one secondaryItem
 * stack and nothing else. For such a list, getEntry builds a new primaryItem stack from the
 * secondary count and the parent's damage, and keeps the parent's name. accepts repeats the same
 * scan, and getEntries separately maps each filled slot to a fresh stack of its item's parent.
 */
package app.strings;

public class Tokenizer implements Candidate {

    @Override
    public ItemStack[] getEntries(final ActionList list) {
        // Results line up with the slots, and a slot stays null when it is empty or its item has
        // no parent.
        ItemStack[] result = new ItemStack[list.getSize()];

        for (int i = 0; i < result.length; ++i) {
            ItemStack stack = list.getSlot(i);
            if (stack == null) continue;

            if (stack.getItem().hasParent()) {
                result[i] = new ItemStack(stack.getItem().getParent());
            }
        }

        return result;
    }

    @Override
    public ItemStack getEntry(final ActionList list) {
        ItemStack parent = null;
        int count = 0;

        for (int i = 0; i < list.getSize(); ++i) {
            ItemStack current = list.getSlot(i);
            if (current == null) continue;

            if (current.getItem() == Items.primaryItem) {
                // A second primaryItem stack rejects the whole list rather than picking one.
                if (parent != null) return null;

                parent = current;
            } else if (current.getItem() == Items.secondaryItem) {
                ++count;
            } else {
                return null;
            }
        }

        if (parent == null || count < 1) return null;

        // Example: one primary and three secondary stacks give a count of 3, so the new stack is
        // built with 4.
        ItemStack result = new ItemStack(Items.primaryItem, count + 1, parent.getDamage());
        // A named parent passes its name on.
        if (parent.hasDisplayName()) {
            result.setDisplayName(parent.getDisplayName());
        }

        return result;
    }

    @Override
    public boolean accepts(final ActionList list, final World flags) {
        ItemStack parent = null;
        int count = 0;

        for (int i = 0; i < list.getSize(); ++i) {
            ItemStack stack = list.getSlot(i);
            if (stack == null) continue;

            if (stack.getItem() == Items.primaryItem) {
                if (parent != null) return false;

                parent = stack;
            } else if (stack.getItem() == Items.secondaryItem) {
                ++count;
            } else {
                return false;
            }
        }

        // Uses the same checks as getEntry, so this is true exactly when getEntry would return a
        // stack.
        return parent != null && count > 0;
    }

    @Override
    public ItemStack getDefaultEntry() {
        return null;
    }

    @Override
    public int getPriority() {
        return 9;
    }
}
