package app.strings;

/**
 * The numbers of the block states: the block's id in the low twelve bits and its metadata above.
 */
public class StateRegistry {
    public static final StateRegistry INSTANCE = new StateRegistry();
    /** The vertex format of the world's blocks as the baked quads hold them, 7 ints a vertex: position, colour, texture and light. */
    public static final VertexFormat primary = new VertexFormat();

    static {
        primary.add(new Slot6(0, Slot6.Owner.FLOAT, Slot6.Mode.POSITION, 3));
        primary.add(new Slot6(0, Slot6.Owner.UBYTE, Slot6.Mode.COLOR, 4));
        primary.add(new Slot6(0, Slot6.Owner.FLOAT, Slot6.Mode.UV, 2));
        primary.add(new Slot6(1, Slot6.Owner.SHORT, Slot6.Mode.UV, 2));
    }

    public BlockState byId(int id) {
        return Block.getStateById(id);
    }

    public int idOf(Table state) {
        return Block.getStateId(state);
    }
}
