/*
 * Builds the two lists of Slot4 entries that a SlotGroup holds. After the LayoutPiece setup, the
 * constructor copies StringDecoder3's entries into items and its alternate entries into tail,
 * clearing each slot's count on the way. current is declared here but never set in this class.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class SlotGroup extends LayoutPiece {
    public Slot4 current;
    public List items;
    public List tail;
    /**
     * Created empty for every instance, including those made with the no-argument constructor,
     * unlike items and tail.
     */
    public List extras = Lists.newArrayList();

    public static boolean assertionsDisabled;

    private static final long key24 = Bootstrap3.create(
            0xa3763793999c599bL ^ 0x26fcbe9b277bc4ceL,
            0xae527dee1ecf684dL ^ 0x31ec6fc9d7914289L,
            MethodHandles.lookup().lookupClass())
        .scale(0x4b6f4816be0bc8L ^ 0x4b75a27537028cL);

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }

    /**
     * Puts every Slot4 from getEntries into items and every Slot4 from getAltEntries into tail. It
     * resets slotIndex to 0 on the Slot4 objects themselves before adding them.
     */
    public SlotGroup(Random random, int quadA, int quadD) {
        super(random, quadA, quadD);
        long j = key24 ^ 0xe52f340a2ae62f79L ^ 0xe52f1c8533933036L;
        this.items = Lists.newArrayList();
        Slot4[] entries = StringDecoder3.getEntries();
        for (Slot4 entry : entries) {
            entry.slotIndex =
                    (int) ((long) -303378296 ^ -303378296);
            this.items.add(entry);
        }

        this.tail = Lists.newArrayList();
        for (Slot4 entry : StringDecoder3.getAltEntries()) {
            entry.slotIndex =
                    (int) ((long) 534055576 ^ 534055576);
            this.tail.add(entry);
        }
    }

    /**
     * Leaves items, tail and current null; only extras gets a list.
     */
    public SlotGroup() {}
}
