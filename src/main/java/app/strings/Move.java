/*
 * Groups a BlockPos, BlockState and CompoundTag in public final fields, set once by the
 * constructor.
 */
package app.strings;

class Move{
    public final CompoundTag first;
    public final BlockPos second;
    public final BlockState third;
    public Move(BlockPos second, BlockState third, CompoundTag first){
        this.second = second;
        this.third = third;
        this.first = first;
    }
}
