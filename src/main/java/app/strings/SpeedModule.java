package app.strings;

/**
 * A movement module that the module list registers under a hidden name. No file shows what it does
 * while it is on, so it only takes its place in the list (its key and on/off state work as for
 * every module).
 */
public class SpeedModule extends Feature {
    public SpeedModule(Descriptor descriptor) {
        super(descriptor);
    }
}
