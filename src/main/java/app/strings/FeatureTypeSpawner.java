/*
 * Decides whether a maze cell can grow a feature toward Direction.SIDE, then builds it. accepts()
 * is true only when the cell's SIDE opening is set and the neighbor there is not yet linked.
 * create() marks the cell and that neighbor as linked and hands back a GeneMutation builder, so
 * callers should call accepts() first. The shared linked flags on cells keep a neighbor from being
 * claimed twice.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class FeatureTypeSpawner implements FeatureFactory
{
    /**
     * Computed once at class load from Bootstrap3, keyed to this class; accepts() derives a local
     * from it.
     */
    private static final long seed = Bootstrap3.forClass( 0xe72cdc2e214f37c7L ^ 0x7b45e8712c7d900aL, 0xb2c533442673e91eL ^ 0xe3b6446d78e00adaL, MethodHandles.lookup().lookupClass() ).scale( 0xa7e058e8680344a9L ^ 0xa7e06f78904af29eL );
    public static        boolean assertionsDisabled;

    FeatureTypeSpawner()
    {
    }

    @Override
    public boolean accepts( MazeCell paramCell )
    {
        long l = seed ^ (0xad4b6ca4322278b5L ^ 0xad4b46d318ab6168L);
        try
        {
            // A closed SIDE opening rejects the cell at once, without reading the neighbors array.
            int j = paramCell.openSides[ Direction.SIDE.index() ] ? 1 : 0;
            if ( j == 0 )
            {
                j = (int)(-1488464256L ^ -1488464256L);
                return j != 0;
            }
            else
            {
                if ( assertionsDisabled ) {
                    throw null;
                }
                // Read only after the open check, so a non-null neighbor is needed only on an open
                // side.
                j = paramCell.neighbors[ Direction.SIDE.index() ].linked ? 1 : 0;
                if ( j != 0 ) {
                    j = (int)(-1488464256L ^ -1488464256L);
                } else {
                    // The XOR is nonzero, so an unlinked neighbor makes accepts() return true.
                    j = (int)(-429764793L ^ -429764794L);
                }
                if ( assertionsDisabled ) {
                    throw null;
                }
                return j != 0;
            }
        } catch ( PayloadException localPayloadException )
        {
            // wrapError hands back the same exception unchanged.
            throw wrapError( localPayloadException );
        }
    }

    @Override
    public MazeBuilder create( final Direction paramDirection, final MazeCell paramCell, Random paramRandom )
    {
        // Both flags become true, so a later accepts() whose SIDE neighbor is this neighbor
        // returns false.
        paramCell.linked = ((int)(-181525133L ^ -181525134L) != 0);
        paramCell.neighbors[ Direction.SIDE.index() ].linked = ((int)(1432332323L ^ 1432332322L) != 0);
        return new GeneMutation( paramDirection, paramCell, paramRandom );
    }

    private static PayloadException wrapError( PayloadException paramPayloadException )
    {
        return paramPayloadException;
    }
}
