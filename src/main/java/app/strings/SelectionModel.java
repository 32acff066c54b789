package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class SelectionModel extends AbstractTreeNode {
    /**
     * Regular entries, rebuilt by loadChildren; they take the first slots, so slot i maps straight
     * to index i here.
     */
    private final List children;
    /**
     * Entries built by setExtraChildren; they come after the placeholder's slot, so their slot
     * indices are shifted by the children count plus one.
     */
    private final List extraChildren;
    /**
     * One shared entry, returned for the slot directly after the last regular child.
     */
    private final TreeEntry placeholder;
    private final NodeFactory factory;
    private static final long key = Bootstrap3.create(0x181b78ffd713f125L ^ 0xcc7c3e84f41d5c39L, 0x1c36a05c32ae50L ^ 0xe9bdeddf5ab66755L, MethodHandles.lookup().lookupClass()).scale(0xa0256232e0f90004L ^ 0xa025803c18a98008L);
    public static boolean assertionsDisabled;
    /**
     * Slot index that isSlotSelected compares against; setSelectedIndex stores it without checking
     * it against getSlotCount.
     */
    private int selectedIndex5;

    /**
     * Maps a slot across three regions: with 3 children, slot 2 gives children[2], slot 3 gives
     * the placeholder, and slot 5 gives extraChildren[5 - 3 - 1], which is extraChildren[1]; a
     * slot past the end fails in the list lookup.
     */
    @Override
    public TreeEntry getEntry(int slot) {
        long l = key ^ (0xacb586c6cd15ab53L ^ 0xacb5aa692e2fef14L);
        int index;
        int size;
        try {
            index = slot;
            size = this.children.size();
            if (index < size) {
                if (assertionsDisabled) {
                    throw null;
                }
                return (TreeEntry)this.children.get(slot);
            }
        }
        catch (PayloadException failure) {
            // passThrough returns the same exception, so it is rethrown unchanged.
            throw SelectionModel.passThrough(failure);
        }
        // Entries after the regular children: the placeholder, then the extra children
        int extraIndex = index - size;
        if (extraIndex == 0) {
            if (assertionsDisabled) {
                throw null;
            }
            return this.placeholder;
        }
        // Steps over the placeholder's slot so the first extra child lands on index zero.
        --extraIndex;
        return (TreeEntry)this.extraChildren.get(extraIndex);
    }

    public SelectionModel(NodeFactory nodeFactory, GameClient client, int width, int height, int top, int bottom, int slotHeight) {
        super(client, width, height, top, bottom, slotHeight);
        this.children = Lists.newArrayList();
        this.extraChildren = Lists.newArrayList();
        this.placeholder = new EmptyEntry();
        this.selectedIndex5 = (int)((long)1576327987 ^ -1576327988);
        this.factory = nodeFactory;
    }

    private static PayloadException passThrough(PayloadException failure) {
        return failure;
    }

    @Override
    protected int getHalfWidth() {
        return super.getHalfWidth() + (int)((long)686342754 ^ 686342780);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex5 = index;
    }

    /**
     * Must agree with getEntry's mapping of children, then the placeholder, then the extras, or
     * the last slots would point past extraChildren.
     */
    @Override
    protected int getSlotCount() {
        return this.children.size() + (int)((long)2012491161 ^ 2012491160) + this.extraChildren.size();
    }

    @Override
    protected boolean isSlotSelected(int slot) {
        boolean selected;
        long l = key;
        boolean bl2 = assertionsDisabled;
        l ^= 0xb67f419754f9e976L ^ 0xb67f275d589344f5L;
        if (slot == this.selectedIndex5) {
            selected = true;
            if (!bl2) return selected;
            throw null;
        }
        selected = false;
        return selected;
    }

    public void loadChildren(EncryptedItemStore childDataSource) {
        long l = key;
        long l2 = assertionsDisabled ? 1 : 0;
        l ^= 0xba53044196d32d0cL ^ 0xba530d193f1b8808L;
        // Clearing first makes repeated calls replace the children instead of appending; if the
        // source throws part way, only the entries built so far remain.
        this.children.clear();
        try {
            int i = (int)((long)-1340039586 ^ -1340039586);
            while (i < childDataSource.size()) {
                // Each item gets its own SyncNode built from the shared factory, in the source's
                // order.
                SyncNode syncNode = new SyncNode(this.factory, childDataSource.get(i));
                this.children.add((Object)syncNode);
                ++i;
                if (l2 == 0) continue;
                throw null;
            }
            return;
        }
        catch (PayloadException failure) {
            throw SelectionModel.passThrough(failure);
        }
    }

    @Override
    public int getScrollBarWidth() {
        return super.getScrollBarWidth() + (int)((long)603534199 ^ 603534114);
    }

    public int getSelectedIndex() {
        return this.selectedIndex5;
    }

    public void setExtraChildren(List list) {
        long l = key ^ (0xa5b313c54bfe0237L ^ 0xa5b302207afbe39aL);
        // The raw list is cast per element, so an element that is not a ChildDefinition raises
        // ClassCastException after the old extras are already cleared.
        this.extraChildren.clear();
        for (ChildDefinition childDefinition : (List<ChildDefinition>)list) {
            this.extraChildren.add(new ChildWrapper(this.factory, childDefinition));
        }
    }
}
