package app.strings;

/**
 * The enchantments that bring more of what is gathered (drops of a kill, of a mined block, of a
 * catch); one of them does not go with the enchantment that keeps mined blocks whole.
 */
public class ToggleEntry extends NamedEntry3 {

    protected ToggleEntry(int id, ResourceIdentifier identifier, int weight, Category3 kind) {
        super(id, identifier, weight, kind);
    }

    @Override
    public boolean isDifferentFrom(NamedEntry3 other) {
        return super.isDifferentFrom(other) && other.index != NamedEntry3.septendenaryEntry.index;
    }
}
