package app.strings;

import java.util.Random;

/**
 * A dungeon: a small room of cobblestone and mossy cobblestone under ground, with a spawner in the
 * middle and up to two loot chests against its walls. It is built only where the floor and the
 * ceiling are solid all over and the walls have one to five openings into caves.
 */
public class DungeonFeature extends AbstractTickRule {

   @Override
   public boolean generate(World world, Random random, BlockPos pos) {
      int height = 3;
      int radiusX = random.nextInt(2) + 2;
      int radiusZ = random.nextInt(2) + 2;
      int openings = 0;
      for (int x = -radiusX - 1; x <= radiusX + 1; ++x) {
         for (int y = -1; y <= height + 1; ++y) {
            for (int z = -radiusZ - 1; z <= radiusZ + 1; ++z) {
               BlockPos at = pos.offsetBy(x, y, z);
               boolean solid = world.getBlockState(at).getBlock().getMaterial().isSolid();
               if ((y == -1 || y == height + 1) && !solid) {
                  return false;
               }
               boolean wall = x == -radiusX - 1 || x == radiusX + 1 || z == -radiusZ - 1 || z == radiusZ + 1;
               if (wall && y == 0 && world.isAirBlock(at) && world.isAirBlock(at.up())) {
                  ++openings;
               }
            }
         }
      }
      if (openings < 1 || openings > 5) {
         return false;
      }
      for (int x = -radiusX - 1; x <= radiusX + 1; ++x) {
         for (int y = height; y >= -1; --y) {
            for (int z = -radiusZ - 1; z <= radiusZ + 1; ++z) {
               BlockPos at = pos.offsetBy(x, y, z);
               boolean inside = x != -radiusX - 1 && y != -1 && z != -radiusZ - 1 && x != radiusX + 1 && y != height + 1 && z != radiusZ + 1;
               if (inside) {
                  if (world.getBlockState(at).getBlock() != Blocks.CHEST) {
                     world.removeBlock(at);
                  }
               } else if (at.getY() >= 0 && !world.getBlockState(at.down()).getBlock().getMaterial().isSolid()) {
                  world.removeBlock(at);
               } else if (world.getBlockState(at).getBlock().getMaterial().isSolid() && world.getBlockState(at).getBlock() != Blocks.CHEST) {
                  // the floor is a quarter moss; the walls are plain
                  Block stone = y == -1 && random.nextInt(4) != 0 ? Blocks.mossyCobblestone : Blocks.cobblestone;
                  world.setBlockState(at, stone.getDefaultState(), 2);
               }
            }
         }
      }
      for (int chest = 0; chest < 2; ++chest) {
         for (int attempt = 0; attempt < 3; ++attempt) {
            BlockPos at = pos.offsetBy(random.nextInt(radiusX * 2 + 1) - radiusX, 0, random.nextInt(radiusZ * 2 + 1) - radiusZ);
            if (world.isAirBlock(at) && this.wallsBeside(world, at) == 1) {
               world.setBlockState(at, Blocks.CHEST.getDefaultState(), 2);
               TileEntity tile = world.getTileEntity(at);
               if (tile instanceof ItemContainer) {
                  SpawnGroupEntry.spawnIntoChest(random, StringPool.getEntries(), (ItemContainer) tile, 8);
               }
               break;
            }
         }
      }
      world.setBlockState(pos, Blocks.SPAWNER.getDefaultState(), 2);
      TileEntity spawner = world.getTileEntity(pos);
      if (spawner instanceof SecureSettings) {
         ((SecureSettings) spawner).getCallbacks().setId(EntityRegistry.nameOf(MOBS[random.nextInt(MOBS.length)]));
      }
      return true;
   }

   /** What the spawner makes: a skeleton, a zombie (twice as likely) or a spider. */
   private static final Class[] MOBS = {BiomeTypeC.class, EntityHost.class, EntityHost.class, HostileCreature.class};

   /** How many of the four sides of pos are solid. */
   private int wallsBeside(World world, BlockPos pos) {
      int walls = 0;
      for (Direction side : Direction.Plane.HORIZONTAL) {
         if (world.getBlockState(pos.offsetByDirection(side)).getBlock().getMaterial().isSolid()) {
            ++walls;
         }
      }
      return walls;
   }
}
