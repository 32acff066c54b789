package app.strings;

/**
 * A module of the module list; what it does when on is not known from the program that is here.
 */
public class ScreenEffects extends Feature {
    public ScreenEffects(Descriptor descriptor) {
        super(descriptor);
    }
}
