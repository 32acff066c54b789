package app.strings;

/**
 * The states of a block under the name that some block files give them.
 */
public class BlockStateContainer extends StateCombinations {
    public BlockStateContainer(Block block, Property3... properties) {
        super(block, properties);
    }
}
