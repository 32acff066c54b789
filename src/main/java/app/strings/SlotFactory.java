package app.strings;

public interface SlotFactory {
    AbstractEntity createSlot(World p0, int p1);
}
