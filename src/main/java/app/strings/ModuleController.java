package app.strings;

/**
 * A combat module that other modules give way to while it is on.
 */
public class ModuleController extends Feature {
    private static ModuleController instance;

    public ModuleController(Descriptor descriptor) {
        super(descriptor);
        instance = this;
    }

    public static boolean isEnabled() {
        return instance != null && instance.isRegistered();
    }
}
