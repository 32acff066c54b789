package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Spawns the mobs that come on their own. Each server tick, for every creature type that is allowed
 * and under its cap, one group of a kind that the chunk generator lists there tries to come up at a
 * random place in a random chunk near the players.
 */
public final class CreatureSpawner {
   private static final Logger LOGGER = LogManager.getLogger();
   /** The chunks within this many of a player's chunk count towards the caps: 17 by 17 of them. */
   private static final int CHUNK_RADIUS = 8;
   /** The number of chunks around one player that a type's cap is given for. */
   private static final int CAP_AREA = 289;
   /** No mob comes up this close to a player. */
   private static final double PLAYER_DISTANCE = 24.0D;

   private CreatureSpawner() {
   }

   /**
    * Spawns what the world may have this tick: hostile types where hostile is set, the harmless ones
    * where peaceful is set, and animals only where animals is set too. Returns how many mobs came.
    */
   public static int spawn(Element2 world, boolean hostile, boolean peaceful, boolean animals) {
      if (!hostile && !peaceful) {
         return 0;
      }
      Set near = Sets.newLinkedHashSet();
      for (Object value : world.players) {
         Player player = (Player) value;
         if (player.isSpectator()) {
            continue;
         }
         int playerX = MathHelper.floorDouble(player.posX / 16.0D);
         int playerZ = MathHelper.floorDouble(player.posZ / 16.0D);
         for (int dx = -CHUNK_RADIUS; dx <= CHUNK_RADIUS; ++dx) {
            for (int dz = -CHUNK_RADIUS; dz <= CHUNK_RADIUS; ++dz) {
               near.add((long) (playerX + dx) << 32 | (playerZ + dz) & 0xFFFFFFFFL);
            }
         }
      }
      if (near.isEmpty()) {
         return 0;
      }
      List chunks = Lists.newArrayList(near);
      int spawned = 0;
      for (CreatureType type : CreatureType.values()) {
         if (type.isPeaceful() ? !peaceful : !hostile) {
            continue;
         }
         if (type.isAnimal() && !animals) {
            continue;
         }
         if (countEntities(world, type.getCreatureClass()) >= type.getCap() * chunks.size() / CAP_AREA) {
            continue;
         }
         long chunk = (Long) chunks.get(world.random.nextInt(chunks.size()));
         spawned += spawnGroup(world, type, (int) (chunk >> 32), (int) chunk);
      }
      return spawned;
   }

   private static int countEntities(World world, Class creatureClass) {
      int count = 0;
      for (Object entity : world.loadedEntities) {
         if (creatureClass.isInstance(entity)) {
            ++count;
         }
      }
      return count;
   }

   /** Tries one group of the type at a random position in the chunk; returns how many of it came. */
   private static int spawnGroup(Element2 world, CreatureType type, int chunkX, int chunkZ) {
      if (!world.isChunkLoaded(chunkX, chunkZ, false)) {
         return 0;
      }
      Random random = world.random;
      Chunk chunk = world.getChunk(chunkX, chunkZ);
      int top = Math.min(chunk.getTopFilledSegment() + 16, world.getHeight());
      int x = chunkX * 16 + random.nextInt(16);
      int y = random.nextInt(top);
      int z = chunkZ * 16 + random.nextInt(16);
      BlockPos start = new BlockPos(x, y, z);
      if (world.getBlockState(start).getBlock().isNormalCube()) {
         return 0;
      }
      List entries = world.chunkCache.findEntities(type, start);
      if (entries == null || WeightedPicker.totalWeight(entries) <= 0) {
         return 0;
      }
      ClassBinding entry = (ClassBinding) WeightedPicker.pick(random, entries);
      int size = entry.level + random.nextInt(Math.max(1, 1 + entry.slot - entry.level));
      EntityData data = null;
      int spawned = 0;
      for (int i = 0; i < size; ++i) {
         x += random.nextInt(6) - random.nextInt(6);
         z += random.nextInt(6) - random.nextInt(6);
         BlockPos at = new BlockPos(x, y, z);
         if (!canSpawnAt(world, type, at) || world.getClosestPlayer(x + 0.5D, y, z + 0.5D, PLAYER_DISTANCE) != null) {
            continue;
         }
         Creature creature = create(entry.type, world);
         if (creature == null) {
            return spawned;
         }
         creature.setLocationAndAngles(x + 0.5D, y, z + 0.5D, random.nextFloat() * 360.0F, 0.0F);
         if (creature.getCanSpawnHere() && creature.isNotColliding()) {
            data = creature.onSpawn(world.getDifficultyAt(at), data);
            if (world.spawnEntity(creature) && ++spawned >= creature.getMaxSpawnedInChunk()) {
               return spawned;
            }
         }
      }
      return spawned;
   }

   /**
    * The animals a chunk gets when it is populated: while a roll stays under the biome's rate, a group
    * of one of its creatures, each on the ground within the 16 by 16 blocks from x, z, four tries each.
    */
   public static void spawnFirstAnimals(World world, Biome biome, int x, int z, Random random) {
      List entries = biome.getSpawns(CreatureType.CREATURE);
      while (!entries.isEmpty() && random.nextFloat() < biome.getEntityRate()) {
         ClassBinding entry = (ClassBinding) WeightedPicker.pick(world.random, entries);
         int size = entry.level + random.nextInt(1 + entry.slot - entry.level);
         EntityData data = null;
         int startX = x + random.nextInt(16);
         int startZ = z + random.nextInt(16);
         int atX = startX;
         int atZ = startZ;
         for (int i = 0; i < size; ++i) {
            boolean placed = false;
            for (int tries = 0; !placed && tries < 4; ++tries) {
               BlockPos pos = world.getTopSolid(new BlockPos(atX, 0, atZ));
               if (canSpawnAt(world, CreatureType.CREATURE, pos)) {
                  Creature creature = create(entry.type, world);
                  if (creature == null) {
                     return;
                  }
                  creature.setLocationAndAngles(atX + 0.5D, pos.getY(), atZ + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                  world.spawnEntity(creature);
                  data = creature.onSpawn(world.getDifficultyAt(pos), data);
                  placed = true;
               }
               // the next try is a step away; one that leaves the 16 by 16 steps from the start again
               atX += random.nextInt(5) - random.nextInt(5);
               atZ += random.nextInt(5) - random.nextInt(5);
               while (atX < x || atX >= x + 16 || atZ < z || atZ >= z + 16) {
                  atX = startX + random.nextInt(5) - random.nextInt(5);
                  atZ = startZ + random.nextInt(5) - random.nextInt(5);
               }
            }
         }
      }
   }

   /** A free spot on solid ground, or for water creatures one in water over water. */
   private static boolean canSpawnAt(World world, CreatureType type, BlockPos pos) {
      if (pos.getY() < 1 || !world.isBlockLoaded(pos)) {
         return false;
      }
      Block block = world.getBlockState(pos).getBlock();
      Block below = world.getBlockState(pos.down()).getBlock();
      Block above = world.getBlockState(pos.up()).getBlock();
      if (type == CreatureType.WATER_CREATURE) {
         return block.getMaterial() == Material.WATER && below.getMaterial() == Material.WATER && !above.isNormalCube();
      }
      return below.isNormalCube() && below != Blocks.bedrock
            && !block.isNormalCube() && !block.getMaterial().isLiquid() && !above.isNormalCube();
   }

   private static Creature create(Class type, World world) {
      try {
         return (Creature) type.getConstructor(World.class).newInstance(world);
      } catch (Exception e) {
         LOGGER.warn("Could not spawn " + type, e);
         return null;
      }
   }
}
