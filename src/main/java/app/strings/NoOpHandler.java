package app.strings;

public class NoOpHandler extends Feature {
    public static boolean guardTripped;

    public NoOpHandler(Descriptor descriptor) {
        super(descriptor);
    }
}
