/*
 * Builds one structure start at a chunk position: it places a start piece, grows the layout by
 * expanding pending pieces picked at random, then calls resetShape and layoutChild on the whole
 * layout. The Random passed in is shared with the caller, so the number of draws made here changes
 * what it yields afterward.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class LayerGenerator extends LayoutNode {
  private static final long key14 = Bootstrap3.create(0xC5301EE21B8D1419L ^ 0xD5561458FD8F948FL, 0xB6EF27F63700942EL ^ 0xEE398F9B8CD64645L, MethodHandles.lookup().lookupClass()).derive(0xFBFCEF966DA0A8C0L ^ 0xFBFC1D803D3B16DAL);
  public static boolean assertionsDisabled;

  public LayerGenerator()
  {
  }

  public LayerGenerator(World flags, Random requirements, int item, int items) {
    super(item, items);
    long salt = 0x6A9B15343A30389AL ^ 0x6A9B4726130F54E7L;
    long baseKey = key14;
    long derivedKey = salt ^ baseKey;
    // The start piece sits two units in from the chunk corner: chunk 3 gives 3 * 16 + 2 = 50.
    SlotGroup startPiece = new SlotGroup(requirements, (item << 4) + 2, (items << 4) + 2);
    this.children.add(startPiece);
    int flag = Flags.controlFlag();
    startPiece.addChildren(startPiece, this.children, requirements);
    // pending is the start piece's extras list itself, not a copy, so anything added to it while
    // the loop runs is picked up too.
    List pending = startPiece.extras;

    int branch = flag;

    // expand pending pieces in random order until none are left
    while (!pending.isEmpty()) {
      // Picking by random index makes the expansion order depend on the seed, and remove shrinks
      // the list so the loop can end.
      int index = requirements.nextInt(pending.size());
      StructurePiece piece = (StructurePiece) pending.remove(index);
      try {
        piece.addChildren(startPiece, this.children, requirements);
        // With a nonzero control flag the constructor returns after the first expansion and skips
        // the two calls after the loop.
        if (branch != 0) {
          return;
        }

        if (branch == 0) {
          continue;
        }
      } catch (PayloadException failure) {
        throw passThrough(failure);
      }

      if (assertionsDisabled) {
        throw null;
      }
      break;
    }

    // These two calls run only once the loop has emptied the pending list.
    this.resetShape();
    this.layoutChild(flags, requirements, 48, 70);
  }

  /**
   * Returns the exception unchanged so each catch rethrows it as is.
   */
  private static PayloadException passThrough(PayloadException failure) {
    return failure;
  }
}
