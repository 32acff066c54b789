/*
 * Immutable pairing of a BlockPos with a Direction, fixed at construction; getState returns the
 * Direction.
 */
package app.strings;

public class StatePair
{


    private final BlockPos position;

    private final Direction state;

    public StatePair(BlockPos position,Direction s)
    {
        this.position=position;
        this.state=s;
    }

    public BlockPos getPosition()
    {
        return position;
    }

    public Direction getState()
    {
        return this.state;
    }
}
