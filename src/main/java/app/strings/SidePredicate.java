/*
 * Filters entities by facing for the Horse search in RedstoneWire5.getMaxInputSignal: an entity
 * matches only when it is non-null and faces the direction this predicate was created with.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

/**
 * Guava Predicate bound to one direction; the owner block is kept as a field.
 */
class SidePredicate
implements Predicate {
    private static boolean assertionsOff;

    final Direction direction;
    final RedstoneWire5 owner;
    private static final long key = Bootstrap3.create( 0x9480f7263b977d57L ^ 0xaa5702ae437cef84L, 0xcc7ab4f3f40962d2L ^ 0xeb11ad684ba662beL, MethodHandles.lookup().lookupClass() ).scale( 0x193a010e721e298cL ^ 0x193ab4834e4319b9L );

    SidePredicate( RedstoneWire5 owner, Direction direction )
    {
        this.owner = owner;
        this.direction = direction;
    }

    public boolean matches( Entity2 entity )
    {
        long seed = key ^ ( 0xbd224c222223462eL ^ 0xbd2275e592b93a6bL );
        // A null entity is rejected before its facing is read.
        if ( entity == null ) {
            return (int) ( 1531279933L ^ 1531279933L ) != 0;
        }
        if ( assertionsOff ) throw null;
        // A facing equal to the stored direction gives the constant result; any other facing gives
        // false.
        if ( entity.getFacing() == direction ) {
            if ( assertionsOff ) throw null;
            return (int) ( 1800917623L ^ 1800917622L ) != 0;
        }
        return (int) ( 1531279933L ^ 1531279933L ) != 0;
    }

    @Override
    public boolean apply( Object entity )
    {
        // The argument is cast to Entity2, so any other type throws ClassCastException.
        return matches( (Entity2) entity );
    }

    private static PayloadException passThrough( PayloadException exception )
    {
        return exception;
    }
}
