package app.strings;

/**
 * A combat module that the module list registers under a hidden name. No file shows what it does
 * while it is on, so it only takes its place in the list (its key and on/off state work as for
 * every module).
 */
public class SyncModule extends Feature {
    public SyncModule(Descriptor descriptor) {
        super(descriptor);
    }
}
