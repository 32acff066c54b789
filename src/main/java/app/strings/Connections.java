package app.strings;

/** The rails beside a rail: on how many of its four sides a rail lies, level with it or a step up or down. */
public class Connections {
    private final World world;
    private final BlockPos pos;

    public Connections(Block rail, World world, BlockPos pos, Table state) {
        this.world = world;
        this.pos = pos;
    }

    public int count() {
        int count = 0;
        for (Direction side : Direction.HORIZONTALS) {
            BlockPos next = this.pos.offset(side);
            if (BasePressurePlate.isRailAt(this.world, next) || BasePressurePlate.isRailAt(this.world, next.up())
                || BasePressurePlate.isRailAt(this.world, next.down())) {
                ++count;
            }
        }
        return count;
    }
}
