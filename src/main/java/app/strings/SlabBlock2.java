package app.strings;

/** The name some files give to a slab, {@link Fluid}. */
public abstract class SlabBlock2 extends Fluid {
    public SlabBlock2(Modifier material) {
        super(material);
    }
}
