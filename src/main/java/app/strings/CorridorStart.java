/*
 * Seeds a layout with one MazeSegment built from 0, (chunkX << 4) + 2 and (chunkZ << 4) + 2; for
 * example, chunk (1, -1) gives 18 and -14. That segment then adds its children to the shared
 * children list, after which the shape is reset and placeRelative runs with 10.
 */
package app.strings;

import java.util.Random;

public class CorridorStart extends LayoutNode {
	public static boolean $assertionsDisabled$;

	public CorridorStart(World flags, Random random, int chunkX, int chunkZ) {
		super(chunkX, chunkZ);
		MazeSegment corridorSegment = new MazeSegment(0, random, (chunkX << 4) + 2, (chunkZ << 4) + 2);

		// The segment is added before addChildren runs, so the list that call grows already
		// contains it.
		this.children.add(corridorSegment);
		corridorSegment.addChildren(corridorSegment, this.children, random);
		this.resetShape();
		this.placeRelative(flags, random, 10);
	}

	public CorridorStart() {
	}
}
