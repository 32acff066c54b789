package app.strings;

/** The name some files give to a block that falls, {@link SpreadBlock}. */
public class BaseBlock extends SpreadBlock {
    public BaseBlock() {
        super();
    }

    public BaseBlock(Modifier material) {
        super(material);
    }
}
