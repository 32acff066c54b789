/*
 * Builds one room spanning two maze cells, over x 0 to 15 and z 0 to 7 in the piece's own
 * coordinates, with rootCell in the western half and its east neighbour in the eastern half.
 * generate first passes each cell's downward open flag to carveMaze when the depth is high enough,
 * then caps each half that has no cell above. It then lays three perimeter rings and a central
 * block, and last cuts a doorway for each open side, so door air overwrites ring walls.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Structure piece spanning a cell and its east neighbour.
 */

public class GeneMutation extends MazeBuilder
{
	private static final long mutationKey = Bootstrap3.create( 0x048c6dbf6530ceb5L , 0x86c90bb63d7dad22L , MethodHandles.lookup().lookupClass() ).scale( 0x32044e8ef6f5L );

	// When set, generation aborts with a NullPointerException.
	public static boolean trapEnabled;

	public GeneMutation()
	{
	}

	public GeneMutation( final Direction direction , final MazeCell cell , final Random rand )
	{
		super( 1 , direction , cell , 2 , 1 , 1 );
	}

	@Override
	public boolean generate( final World args , final Random rand , final Box path )
	{
		final long key = mutationKey ^ 0x3710ac895fe9L;
		final MazeCell neigCell = this.rootCell.neighbors[ Direction.EAST.index() ];
		final MazeCell root = this.rootCell;

		// Integer division makes this hold only from depth 25 up: 24 gives 0 and skips, 25 gives
		// 1, and a negative depth such as -30 gives -1 and also skips.
		if( this.rootCell.depth / 25 > 0 )
		{
			// The flag is checked before and after each conditional fill, so an exception at the
			// second check leaves that fill already applied.
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			// Offsets 8 and 0 are the first columns of the neighbour's and root's halves.
			carveMaze( args , path , 8 , 0 , neigCell.openSides[ Direction.DOWN.index() ] );
			carveMaze( args , path , 0 , 0 , root.openSides[ Direction.DOWN.index() ] );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		if( root.neighbors[ Direction.UP.index() ] == null )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			// With no cell above, layer y 4 over the root half's interior, x 1 to 7 and z 1 to 6,
			// becomes spaceBlock.
			fillLayer( args , path , 1 , 4 , 1 , 7 , 4 , 6 , spaceBlock );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		if( neigCell.neighbors[ Direction.UP.index() ] == null )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			// Same cap for the neighbour half, x 8 to 14.
			fillLayer( args , path , 8 , 4 , 1 , 14 , 4 , 6 , spaceBlock );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		// Rings around the whole 16 by 8 footprint: wall at y 3, spaceBlock at y 2, wall at y 1,
		// each drawn as four edge runs.
		fillWithBlocks( args , path , 0 , 3 , 0 , 0 , 3 , 7 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 15 , 3 , 0 , 15 , 3 , 7 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 1 , 3 , 0 , 15 , 3 , 0 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 1 , 3 , 7 , 14 , 3 , 7 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 0 , 2 , 0 , 0 , 2 , 7 , spaceBlock , spaceBlock , false );
		fillWithBlocks( args , path , 15 , 2 , 0 , 15 , 2 , 7 , spaceBlock , spaceBlock , false );
		fillWithBlocks( args , path , 1 , 2 , 0 , 15 , 2 , 0 , spaceBlock , spaceBlock , false );
		fillWithBlocks( args , path , 1 , 2 , 7 , 14 , 2 , 7 , spaceBlock , spaceBlock , false );
		fillWithBlocks( args , path , 0 , 1 , 0 , 0 , 1 , 7 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 15 , 1 , 0 , 15 , 1 , 7 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 1 , 1 , 0 , 15 , 1 , 0 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 1 , 1 , 7 , 14 , 1 , 7 , wallBlock , wallBlock , false );
		// Central block x 5 to 10 from the north edge to z 4, hollowed at y 2 over x 6 to 9 and z
		// 0 to 3; the two wallBlockRef placements then set the inner corners at z 3.
		fillWithBlocks( args , path , 5 , 1 , 0 , 10 , 1 , 4 , wallBlock , wallBlock , false );
		fillWithBlocks( args , path , 6 , 2 , 0 , 9 , 2 , 3 , spaceBlock , spaceBlock , false );
		fillWithBlocks( args , path , 5 , 3 , 0 , 10 , 3 , 4 , wallBlock , wallBlock , false );
		placeBlock( args , wallBlockRef , 6 , 2 , 3 , path );
		placeBlock( args , wallBlockRef , 9 , 2 , 3 , path );

		if( root.openSides[ Direction.NORTH.index() ] )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			// Doorways are two wide and two high; the root's use x 3 to 4 or z 3 to 4, the
			// neighbour's x 11 to 12, and the shared inner side gets none.
			fillWithBlocks( args , path , 3 , 1 , 0 , 4 , 2 , 0 , airBlock , airBlock , false );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		if( root.openSides[ Direction.SOUTH.index() ] )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			fillWithBlocks( args , path , 3 , 1 , 7 , 4 , 2 , 7 , airBlock , airBlock , false );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		if( root.openSides[ Direction.WEST.index() ] )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			fillWithBlocks( args , path , 0 , 1 , 3 , 0 , 2 , 4 , airBlock , airBlock , false );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		if( neigCell.openSides[ Direction.NORTH.index() ] )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			fillWithBlocks( args , path , 11 , 1 , 0 , 12 , 2 , 0 , airBlock , airBlock , false );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		if( neigCell.openSides[ Direction.SOUTH.index() ] )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			fillWithBlocks( args , path , 11 , 1 , 7 , 12 , 2 , 7 , airBlock , airBlock , false );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		if( neigCell.openSides[ Direction.EAST.index() ] )
		{
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
			fillWithBlocks( args , path , 15 , 1 , 3 , 15 , 2 , 4 , airBlock , airBlock , false );
			if( trapEnabled )
			{
				throw new NullPointerException();
			}
		}

		return true;
	}
}
