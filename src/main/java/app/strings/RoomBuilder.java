/*
 * Builds one structure layout at a chunk. A root composite piece is placed two blocks inside the
 * chunk corner and attaches its children. Pending pieces are then expanded in random order until
 * the list is empty. Finally the shape is recomputed and the layout is placed relative to the
 * world.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class RoomBuilder extends LayoutNode {
	
	private static final long classKey = Bootstrap3.create(0xC449B6EA1C84B28BL ^ 0xF575FD96B0A85442L, 0x1F805B3B5B2DB2CFL ^ 0x94390C726E3602L, MethodHandles.lookup().lookupClass()).derive(0xF1B4643AE3CD2675L ^ 0xF1B4FC5EC2E21B5AL);
	public static boolean assertionsDisabled;
	
	public RoomBuilder() {
	}
	
	public RoomBuilder(World world, Random random, int chunkX, int chunkZ) {
		super(chunkX, chunkZ);
		long methodKey = classKey ^ (0xEEA8B6937B9BA1F4L ^ 0xEEA8CBC78A2AB96AL);
		WeightedFactories.reset();
		// Chunk-to-block conversion: chunk 3 gives 3 << 4 = 48, plus 2 is block 50.
		CompositePiece piece = new CompositePiece(0x0, random, (chunkX << 0x4) + 0x2, (chunkZ << 0x4) + 0x2);
		children.add(piece);
		piece.addChildren(piece, children, random);
		List childList = piece.children;
		// Each pass removes one pending piece at a random index, so expansion order depends on the
		// random source.
		while (!childList.isEmpty()) {
			int x = random.nextInt(childList.size());
			StructurePiece child = (StructurePiece) childList.remove(x);
			child.addChildren(piece, children, random);
		}
		resetShape();
		placeRelative(world, random, 0xA);
	}
}
