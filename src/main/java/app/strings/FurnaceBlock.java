package app.strings;

/**
 * The brewing stand: one property per bottle slot of its block entity tells whether a bottle
 * stands there, so the block shows the bottles it holds.
 */
public class FurnaceBlock extends Block {
    public static final BooleanProperty[] PROPERTIES = {
        BooleanProperty.create("has_bottle_0"), BooleanProperty.create("has_bottle_1"), BooleanProperty.create("has_bottle_2")
    };

    public FurnaceBlock(Modifier material) {
        super(material);
    }

    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, PROPERTIES);
    }
}
