/*
 * Builds a ChunkArray from a name, with flag false, or a Node.
 */
package app.strings;

public class ItemSlot2 extends ChunkArray {

  public ItemSlot2(String name, int item) {
    super(name, false, item);
  }

  public ItemSlot2(Node node, int item) {
    super(node, item);
  }
}
