/*
 * Interface with one method that builds a TileEntity from a world and an int.
 */
package app.strings;

public interface SlotFactory {
    TileEntity createSlot(World p0, int p1);
}
