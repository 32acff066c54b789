package app.strings;

/**
 * The parts of a player's skin that can be shown or hidden; each has one bit of the player's mask.
 */
public enum Category5 {
    CAPE(0, "cape"),
    JACKET(1, "jacket"),
    LEFT_SLEEVE(2, "left_sleeve"),
    RIGHT_SLEEVE(3, "right_sleeve"),
    LEFT_PANTS(4, "left_pants_leg"),
    RIGHT_PANTS(5, "right_pants_leg"),
    HAT(6, "hat");

    private final int id;
    private final int mask;
    private final ChatMessage2 descriptor;

    Category5(int id, String name) {
        this.id = id;
        this.mask = 1 << id;
        this.descriptor = new TranslatedText("options.modelPart." + name);
    }

    public int getId() {
        return this.id;
    }

    public int getMask() {
        return this.mask;
    }

    public ChatMessage2 getDescriptor() {
        return this.descriptor;
    }
}
