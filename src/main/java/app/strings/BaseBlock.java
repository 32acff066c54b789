package app.strings;

/** The name some files give to {@link Block}. */
public class BaseBlock extends Block {
    public BaseBlock(Modifier material) {
        super(material);
    }

    public BaseBlock(Modifier material, boolean ignoreSimilarity) {
        super(material, ignoreSimilarity);
    }
}
