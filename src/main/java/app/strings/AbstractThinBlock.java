package app.strings;

/** The name some files give to a block that holds a tile entity, {@link PlantBlockBase}. */
public abstract class AbstractThinBlock extends PlantBlockBase {
    protected AbstractThinBlock(Modifier material) {
        super(material);
    }
}
