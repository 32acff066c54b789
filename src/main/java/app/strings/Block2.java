package app.strings;

/** The name some files give to {@link Block}. */
public class Block2 extends Block {
    public Block2(Modifier material) {
        super(material);
    }
}
