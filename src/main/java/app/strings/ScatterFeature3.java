/*
 * Scatters plant blocks around an origin: each of 64 random tries picks a nearby spot and places
 * the plant with the stored configuration wherever the spot is air and the plant accepts it.
 * setConfig must be called before generate, because placement passes that configuration on.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterFeature3 extends AbstractTickRule {
   private WirePower config;
   public static boolean $assertionsDisabled$;
   private static final long key;

    public void setConfig(WirePower config) {
      this.config = config;
   }

   @Override
   public boolean generate(World world, Random r, BlockPos origin) {
      boolean placed = false;

      for (int attempt = 0; attempt < 64; ++attempt) {
         // Each axis subtracts two nextInt draws, which gives an x and z range of -7..7 and a y
         // range of -3..3, with offsets near zero more likely. For example, 5 - 2 gives +3.
         BlockPos target = origin.offsetBy(r.nextInt(8) - r.nextInt(8), r.nextInt(4) - r.nextInt(4), r.nextInt(8) - r.nextInt(8));
         boolean free = world.isAirBlock(target);
         if ($assertionsDisabled$) {
            throw null;
         }

         if (free) {
            // With a ceiling, stay below y = 254.
            if (!world.provider.hasSkyLight() && target.getY() >= 254) {
               continue;
            }

            if (Blocks.plant.canPlaceAt(world, target)) {
               Blocks.plant.placeAt(world, target, this.config, 2);
               placed = true;
            }
         }
      }

      // True if at least one attempt placed a plant.
      return placed;
   }

   static {
      key = Bootstrap3.create(0x71949c2b1a85f992L ^ 0x520660573bd56686L,
              0x50eb73c5accc90b2L ^ 0xe40525acd75bce94L, MethodHandles.lookup().lookupClass())
              .scale(0x2a90912439be951bL ^ 0x2a90752874989ca7L);
   }
}
