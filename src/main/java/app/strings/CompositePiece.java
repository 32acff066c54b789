package app.strings;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

/**
 * The first piece of a stronghold: a stairwell (StairwellPiece) from which the rest of the
 * stronghold branches. It keeps the pieces that still have to
 * branch, the kind of piece placed last and the portal room once one is placed.
 */
public class CompositePiece extends StairwellPiece {
   public PieceLimit anchor;
   public StructurePiece child;
   public List children = Lists.newArrayList();

   public CompositePiece() {
   }

   public CompositePiece(int depth, Random random, int x, int z) {
      super(depth);
      this.orientation = Direction.fromHorizontalIndex(random.nextInt(4));
      this.state = PieceKind.a;
      this.boundingBox = new Box(x, 64, z, x + 4, 74, z + 4);
   }
}
