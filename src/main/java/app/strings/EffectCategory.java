package app.strings;

/**
 * How an item is used while the use key is held: eaten, drunk, blocked with or drawn like a bow.
 */
public enum EffectCategory {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW;

    public static final EffectCategory CONSUME = EAT;
    public static final EffectCategory SWORD = BLOCK;
}
