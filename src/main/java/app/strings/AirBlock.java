package app.strings;

/** The name some files give to a liquid block; the still and the flowing liquids extend it. */
public abstract class AirBlock extends LiquidBlock {
    protected AirBlock(Modifier material) {
        super(material);
    }
}
