/*
 * Recognises a grid holding exactly two banner stacks with the same StringDecryptTag count, one
 * with a positive total and one with a total of zero or less. accepts sorts each non-empty slot
 * into one of two roles and checks it against the stack already in the other role. getEntry
 * returns a one-item copy of the positive-total stack, and getEntries builds a per-slot array with
 * a one-item copy of that stack in its own slot. The three methods share no state; each rescans
 * the ActionList.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class StackSplitRule implements Candidate
{
    // Derived when the class loads; not read in this class.
    private static final long KEY = Bootstrap3.forClass(0x3ff0c6ef2323caa8L,
            0x7a500769a38a04a8L, MethodHandles.lookup().lookupClass())
            .derive(0xdb44fb1de0c3L);
    public static boolean assertionsDisabled;

    @Override
    public int getPriority()
    {
        // Fixed priority value, the same for every grid.
        return 2;
    }
    
    @Override
    public boolean accepts(final ActionList actions, final World flags)
    {
        // a holds the stack with a positive total, b the stack without one
        ItemStack a = null;
        ItemStack b = null;
        // Each branch below increments i before continuing, so every slot is visited exactly once.
        int i = 0;
        while (i < actions.getSize()) {
            final ItemStack posA = actions.getSlot(i);
            if (this.assertionsDisabled) {
                throw null;
            }
            // Empty slots are skipped and fill neither role.
            if (posA == null) {
                ++i;
                continue;
            }
            if (this.assertionsDisabled) {
                throw null;
            }
            // Every non-empty slot must hold Items.banner; any other item rejects the grid,
            // whatever slot it is in.
            if (posA.getItem() != Items.banner) {
                if (this.assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            // Once both roles are filled, any further banner rejects the grid, so a third stack
            // never gets past this check.
            if (a != null) {
                if (this.assertionsDisabled) {
                    throw null;
                }
                if (b != null) {
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                    return false;
                }
            }
            // readCount must match between the two stacks, while readTotal only decides which role
            // a stack takes.
            final int decryptA = StringDecryptTag.readCount(posA);
            final int splitCountA = StringDecryptTag.readTotal(posA);
            int splitCountFlagA = (splitCountA > 0) ? 1 : 0;
            if (this.assertionsDisabled) {
                throw null;
            }
            final int splitCountUsableA = splitCountFlagA;
            // With a set, the newcomer must have a total of zero or less and a's count. For
            // example, a has count 3 and total 2, so a banner with count 3 and total 0 becomes b,
            // but one with total 1 or count 4 returns false.
            if (a != null) {
                if (this.assertionsDisabled) {
                    throw null;
                }
                if (splitCountUsableA != 0) {
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                    return false;
                }
                if (decryptA != StringDecryptTag.readCount(a)) {
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                    return false;
                }
                b = posA;
                ++i;
                continue;
            }
            if (this.assertionsDisabled) {
                throw null;
            }
            // Mirror of the case above: with only b set, the newcomer must have a positive total
            // and b's count to become a.
            if (b != null) {
                if (this.assertionsDisabled) {
                    throw null;
                }
                if (splitCountUsableA == 0) {
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                    return false;
                }
                if (decryptA != StringDecryptTag.readCount(b)) {
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                    return false;
                }
                a = posA;
                ++i;
                continue;
            }
            // The first banner found takes its role from its own total.
            if (splitCountUsableA != 0) {
                if (this.assertionsDisabled) {
                    throw null;
                }
                a = posA;
            }
            else {
                b = posA;
            }
            ++i;
        }
        // Both roles are required. A lone banner fails here, and two banners whose totals are both
        // zero already failed at the check on b.
        if (a != null) {
            if (this.assertionsDisabled) {
                throw null;
            }
            if (b != null) {
                if (this.assertionsDisabled) {
                    throw null;
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    public ItemStack[] getEntries(final ActionList actions) {
        // One entry per slot at the same index; slots that match neither branch stay null.
        final ItemStack[] elements = new ItemStack[actions.getSize()];
        int n = 0;
        while (n < elements.length) {
            final ItemStack stack = actions.getSlot(n);
            if (stack != null) {
                // A container item wins over the copy branch, even for a stack with a positive
                // total.
                if (stack.getItem().hasContainerItem()) {
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                    elements[n] = new ItemStack(stack.getItem().getContainerItem());
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                }
                else if (stack.hasTag() && StringDecryptTag.readTotal(stack) > 0) {
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                    elements[n] = stack.copy();
                    elements[n].count = 1;
                    if (this.assertionsDisabled) {
                        throw null;
                    }
                }
            }
            ++n;
            if (this.assertionsDisabled) {
                throw null;
            }
        }
        return elements;
    }
    
    @Override
    public ItemStack getEntry(final ActionList actions) {
        // Returns the first positive-total stack found; in an accepted grid that is the stack held
        // as a. Unlike getEntries, there is no hasTag check.
        int n = 0;
        while (n < actions.getSize()) {
            final ItemStack stack = actions.getSlot(n);
            if (stack != null && StringDecryptTag.readTotal(stack) > 0) {
                if (this.assertionsDisabled) {
                    throw null;
                }
                final ItemStack copy = stack.copy();
                copy.count = 1;
                return copy;
            }
            ++n;
            if (this.assertionsDisabled) {
                throw null;
            }
        }
        // Reached when no slot has a positive total.
        return null;
    }
    
    @Override
    public ItemStack getDefaultEntry() {
        // This rule has no fixed default result.
        return null;
    }
}
