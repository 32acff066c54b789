package app.strings;

/**
 * The groups that the client's modules are sorted into; HIDDEN modules get no panel entry.
 */
public enum ItemCategory {
    COMBAT("Combat"),
    MOVEMENT("Movement"),
    RENDER("Render"),
    PLAYER("Player"),
    WORLD("World"),
    MISC("Misc"),
    HIDDEN("Hidden");

    private final String name;

    ItemCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
