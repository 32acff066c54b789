package app.strings;

public interface SlotFactory {
    AbstractEntity createSlot(Flags p0, int p1);
}
