package app.strings;

/**
 * A module that the module list creates with no descriptor, so its name and category stood in its
 * own hidden strings: the name is left empty and the category is the player group it was filed
 * under. No file shows what it does while it is on, so it only takes its place in the list (its key
 * and on/off state work as for every module).
 */
public class NoFallModule extends Feature {
    public NoFallModule() {
        super(new Descriptor("", 0, ItemCategory.PLAYER));
    }
}
