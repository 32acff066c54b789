package app.strings;

/** The name some files give to {@link Block}. */
public class Block3 extends Block {
    public Block3(Modifier material) {
        super(material);
    }
}
