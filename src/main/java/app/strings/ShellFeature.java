/*
 * Builds a small sandstone structure with water at its center. generate first lowers the origin to
 * the first non-air block and checks that this block is plain sand. It also rejects the site if
 * any column under the 5x5 footprint is open two blocks deep. It then builds a two-layer 5x5
 * sandstone base with a plus of water on top and a sandstone border ring one level higher, opened
 * by slabs at the midpoint of each side. Four corner pillars hold up a 3x3 slab roof with a
 * sandstone center.
 */
package app.strings;

import com.google.common.base.Predicates;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Random;

public class ShellFeature extends AbstractTickRule {
   /**
    * A bottom-half sand slab, used for the ring's openings and most of the roof.
    */
   private final BlockState outerState;
   private final BlockState innerState;
   private final BlockState edgeState;
   private static final MultiPredicate airPredicate;
   private static final long key;
   public static boolean $assertionsDisabled$;

    public ShellFeature() {
      this.outerState = Blocks.slab.defaultState().with(StoneSlabBlock.VARIANT, StoneSlabBlock.Kind.SAND).with(SlabBlock2.typeProperty, Fluid.SlabType.BOTTOM);
      this.innerState = Blocks.SANDSTONE.defaultState();
      this.edgeState = Blocks.FLOWING_WATER.defaultState();
   }

   @Override
   public boolean generate(World world, Random r, BlockPos origin) {
      // Sink through empty space, but never below y = 2.
      while (world.isAirBlock(origin)) {
         int y = origin.getY();
         if ($assertionsDisabled$) {
            throw null;
         }

         if (y <= 2) {
            break;
         }

         origin = origin.stepDown();
      }

      // Stopping at y = 2 can leave the origin on air, and that fails this sand check, so the
      // method returns without building.
      if (!airPredicate.matches(world.getBlockState(origin))) {
         if ($assertionsDisabled$) {
            throw null;
         }

         return false;
      }

      // Refuse to build over a hole two blocks deep.
      for (int x = -2; x <= 2; ++x) {
         for (int z = -2; z <= 2; ++z) {
            // One air block below the base is allowed and is later filled by the base's lower
            // layer. The site is rejected only when both -1 and -2 are air in the same column.
            if (world.isAirBlock(origin.offsetBy(x, -1, z))) {
               if ($assertionsDisabled$) {
                  throw null;
               }

               if (world.isAirBlock(origin.offsetBy(x, -2, z))) {
                  if ($assertionsDisabled$) {
                     throw null;
                  }

                  return false;
               }
            }
         }
      }

      // Layers -1 and 0 across x and z from -2 to 2 give 50 sandstone blocks, replacing the sand
      // surface and the layer under it.
      for (int y = -1; y <= 0; ++y) {
         for (int x = -2; x <= 2; ++x) {
            for (int z = -2; z <= 2; ++z) {
               world.setBlockState(origin.offsetBy(x, y, z), this.innerState, 2);
            }
         }
      }

      // The water has to come after the base, which would otherwise overwrite it. Together with
      // the loop below, it replaces the center and its four horizontal neighbours in the base's
      // top layer.
      world.setBlockState(origin, this.edgeState, 2);
      Iterator iterator = Direction.Plane.HORIZONTAL.iterator();

      while (iterator.hasNext()) {
         Direction blockFace = (Direction) iterator.next();
         world.setBlockState(origin.offsetByDirection(blockFace), this.edgeState, 2);
      }

      // Border ring one block above the base.
      for (int x = -2; x <= 2; ++x) {
         for (int z = -2; z <= 2; ++z) {
            if ($assertionsDisabled$) {
               throw null;
            }

            if (x == -2 || x == 2 || z == -2 || z == 2) {
               world.setBlockState(origin.offsetBy(x, 1, z), this.innerState, 2);
            }
         }
      }

      // Set after the ring so these slabs replace its sandstone at the four side midpoints, such
      // as (2, 1, 0).
      world.setBlockState(origin.offsetBy(2, 1, 0), this.outerState, 2);
      world.setBlockState(origin.offsetBy(-2, 1, 0), this.outerState, 2);
      world.setBlockState(origin.offsetBy(0, 1, 2), this.outerState, 2);
      world.setBlockState(origin.offsetBy(0, 1, -2), this.outerState, 2);

      // The roof sits at height 4, directly on the pillars that end at height 3. Its center cell
      // is sandstone and the other eight cells are slabs.
      for (int x = -1; x <= 1; ++x) {
         for (int z = -1; z <= 1; ++z) {
            if (x == 0 && z == 0) {
               world.setBlockState(origin.offsetBy(x, 4, z), this.innerState, 2);
            } else {
               world.setBlockState(origin.offsetBy(x, 4, z), this.outerState, 2);
            }
         }
      }

      // Corner pillars holding up the roof.
      for (int y = 1; y <= 3; ++y) {
         world.setBlockState(origin.offsetBy(-1, y, -1), this.innerState, 2);
         world.setBlockState(origin.offsetBy(-1, y, 1), this.innerState, 2);
         world.setBlockState(origin.offsetBy(1, y, -1), this.innerState, 2);
         world.setBlockState(origin.offsetBy(1, y, 1), this.innerState, 2);
      }

      // Once the site checks pass, the method always builds and returns true.
      return true;
   }

   static {
      key = Bootstrap3.create(0x856ecca85b672d9L ^ 0x9bfcff35847580L,
              0x7887bb5fa7ed1562L ^ 0x642a6cc6820f562cL, MethodHandles.lookup().lookupClass())
              .scale(0x8d16f27a94d290cL ^ 0x8d1abb0aa9ccc11L);
      airPredicate = MultiPredicate.of(Blocks.SAND).withPredicate(VariantBlock.VARIANT, Predicates.equalTo(PlantVariant.PLAIN));
   }
}
