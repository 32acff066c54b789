package app.strings;

/**
 * The numbers of the block states: the block's id in the low twelve bits and its metadata above.
 */
public class StateRegistry {
    public static final StateRegistry INSTANCE = new StateRegistry();

    public BlockState byId(int id) {
        return Block.getStateById(id);
    }

    public int idOf(Table state) {
        return Block.getStateId(state);
    }
}
