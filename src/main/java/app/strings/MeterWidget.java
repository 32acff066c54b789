package app.strings;

/**
 * A module of the module list; what it does when on is not known from the program that is here.
 */
public class MeterWidget extends Feature {
    public MeterWidget(Descriptor descriptor) {
        super(descriptor);
    }
}
