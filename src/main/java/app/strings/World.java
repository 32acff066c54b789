package app.strings;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

/**
 * A dimension of blocks held in chunks that its chunk provider loads or generates, with the
 * entities and tile entities in them, scheduled block updates, time, light and weather. The client
 * world (ResourceHolder) builds on it.
 */
public abstract class World implements WorldAccess {
   public final Random random = new Random();
   public final boolean isRemote;
   public final WorldRenderer provider;
   public final Profiler profiler;
   protected final WorldSaveHandler saveHandler;
   protected EntryValue worldInfo;
   protected WorldAccess2 chunkProvider;
   protected GraphRegistry scoreboard = new GraphRegistry();
   public final List loadedEntities = Lists.newArrayList();
   // The chunks near players that the last updateChunks visited.
   protected final java.util.Set<ChunkCoord> activeChunks = new java.util.HashSet<>();
   // Lightning bolts: ticked with the entities, but kept in no chunk.
   public final List weatherEffects = Lists.newArrayList();
   protected final List unloadedEntities = Lists.newArrayList();
   public final List loadedTileEntities = Lists.newArrayList();
   private final List addedTileEntities = Lists.newArrayList();
   private final List removedTileEntities = Lists.newArrayList();
   public final List players = Lists.newArrayList();
   protected final IntHashMap entitiesById = new IntHashMap();
   private final ChunkIndexSet pendingUpdates = new ChunkIndexSet(new TreeSet());
   protected final ObjectCache dataStore;
   /** The listeners that hand block changes, events, sounds and particles on: the renderer, or the players' connections. */
   protected final List listeners = Lists.newArrayList();
   private boolean tickingTileEntities;
   protected int skylightSubtracted;
   protected float rainStrength;
   protected float thunderStrength;
   protected boolean spawnHostileMobs = true;
   protected boolean spawnPeacefulMobs = true;
   protected final ClusterManager clusters;
   /** The world border: the server world's, or on the client as the server's packets set it. */
   private final Tween tween;

   protected World(WorldSaveHandler saveHandler, EntryValue worldInfo, WorldRenderer provider, Profiler profiler, boolean isRemote) {
      this.saveHandler = saveHandler;
      this.dataStore = new ObjectCache(saveHandler);
      this.worldInfo = worldInfo;
      this.provider = provider;
      this.profiler = profiler;
      this.isRemote = isRemote;
      this.tween = provider.createWeatherState();
      ClusterManager saved = (ClusterManager) this.loadData(ClusterManager.class, "villages");
      this.clusters = saved != null ? saved : new ClusterManager(this);
      this.clusters.setWorld(this);
      this.setData(this.clusters.name, this.clusters);
   }

   /** The chunk provider of this world: a cache over the save and the generator, or the client's. */
   protected abstract WorldAccess2 createTracker();

   /** Chunks around each player that the light and random ticks reach. */
   protected abstract int getViewDistance();

   public Tween getTween() {
      return this.tween;
   }

   public EntryValue getWorldInfo() {
      return this.worldInfo;
   }

   public long getSeed() {
      return this.worldInfo.getSeed();
   }

   public long getTotalTime() {
      return this.worldInfo.getTotalTime();
   }

   public void setTotalTime(long time) {
      this.worldInfo.setTotalTime(time);
   }

   public long getTimeOfDay() {
      return this.worldInfo.getTimeOfDay();
   }

   public void setTimeOfDay(long time) {
      this.worldInfo.setTimeOfDay(time);
   }

   public Settings getGameRules() {
      return this.worldInfo.getGameRules();
   }

   public Difficulty getDifficulty() {
      return this.worldInfo.getDifficulty();
   }

   public BlockPos getSpawnPoint() {
      BlockPos spawn = new BlockPos(this.worldInfo.getSpawnX(), this.worldInfo.getSpawnY(), this.worldInfo.getSpawnZ());
      return spawn;
   }

   public void setSpawnPoint(BlockPos pos) {
      this.worldInfo.setSpawn(pos);
   }

   public int getSeaLevel() {
      return 63;
   }

   @Override
   public Channel2 getWorld() {
      return this.worldInfo.getChannel();
   }

   @Override
   public boolean isClient() {
      return false;
   }

   // ---- chunks

   public WorldAccess2 getChunkProvider() {
      return this.chunkProvider;
   }

   public Chunk getChunk(int chunkX, int chunkZ) {
      return this.chunkProvider.getChunk(chunkX, chunkZ);
   }

   public Chunk getChunk(BlockPos pos) {
      return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
   }

   protected boolean isChunkLoaded(int chunkX, int chunkZ, boolean allowEmpty) {
      return this.chunkProvider.isLoaded(chunkX, chunkZ) && (allowEmpty || !this.chunkProvider.getChunk(chunkX, chunkZ).isEmpty());
   }

   public boolean isValid(BlockPos pos) {
      return pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000 && pos.getY() >= 0 && pos.getY() < 256;
   }

   public boolean isBlockLoaded(BlockPos pos) {
      return this.isValid(pos) && this.isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4, true);
   }

   public boolean isAreaLoaded(BlockPos from, BlockPos to) {
      if (to.getY() < 0 || from.getY() >= 256) {
         return false;
      }
      for (int x = from.getX() >> 4; x <= to.getX() >> 4; ++x) {
         for (int z = from.getZ() >> 4; z <= to.getZ() >> 4; ++z) {
            if (!this.isChunkLoaded(x, z, true)) {
               return false;
            }
         }
      }
      return true;
   }

   public boolean isAreaLoaded(BlockPos center, int radius) {
      return this.isAreaLoaded(center.offsetBy(-radius, -radius, -radius), center.offsetBy(radius, radius, radius));
   }

   // ---- blocks

   public BlockState getBlockState(BlockPos pos) {
      if (!this.isValid(pos)) {
         return Blocks.AIR.getDefaultState();
      }
      return this.getChunk(pos).getBlockState(pos);
   }

   @Override
   public BlockState getInventory(BlockPos pos) {
      return this.getBlockState(pos);
   }

   public boolean isAirBlock(BlockPos pos) {
      return this.getBlockState(pos).getBlock() == Blocks.AIR;
   }

   @Override
   public boolean isAirAt(BlockPos pos) {
      return this.isAirBlock(pos);
   }

   public boolean setBlockState(BlockPos pos, Table state) {
      return this.setBlockState(pos, state, 3);
   }

   /**
    * Flag 1 tells the neighbours, flag 2 tells the clients (the chunk is marked changed), flag 4
    * keeps the client from re-rendering. Returns false where the position is outside the world or
    * nothing changed.
    */
   public boolean setBlockState(BlockPos pos, Table state, int flags) {
      if (!this.isValid(pos)) {
         return false;
      }
      Chunk chunk = this.getChunk(pos);
      BlockState old = chunk.setBlockState(pos, state);
      if (old == null) {
         return false;
      }
      if (old.getBlock() != state.getBlock() && !this.isRemote) {
         state.getBlock().onBlockAdded(this, pos, (BlockState) state);
      }
      if ((flags & 2) != 0) {
         this.notifyBlockUpdate(pos);
      }
      if ((flags & 1) != 0 && !this.isRemote) {
         this.notifyNeighbors(pos, old.getBlock());
      }
      return true;
   }

   /** Tells the listeners that the block at pos changed, so clients get it again. */
   public void notifyBlockUpdate(BlockPos pos) {
      for (Object listener : this.listeners) {
         ((PacketSink) listener).breakBlock(pos);
      }
   }

   /** True where the block at pos has a solid top that things can stand or be placed on. */
   public static boolean hasSolidTop(WorldAccess world, BlockPos pos) {
      Block block = world.getInventory(pos).getBlock();
      return block.getMaterial().isOpaque() && block.isFullCube();
   }

   public boolean removeBlock(BlockPos pos) {
      return this.setBlockState(pos, Blocks.AIR.getDefaultState(), 3);
   }

   /** Sets the block to air, playing the break event and dropping the block when asked. */
   public boolean destroyBlock(BlockPos pos, boolean drop) {
      BlockState state = this.getBlockState(pos);
      Block block = state.getBlock();
      if (block == Blocks.AIR) {
         return false;
      }
      this.playEvent(2001, pos, Block.getStateId(state));
      if (drop) {
         block.dropBlockAsItem(this, pos, state, 0);
      }
      return this.setBlockState(pos, Blocks.AIR.getDefaultState(), 3);
   }

   public boolean destroyBlock(BlockPos pos) {
      return this.destroyBlock(pos, true);
   }

   /** Puts out a fire on the face of pos that is struck; true when one was put out. */
   public boolean tryStart(Player player, BlockPos pos, Direction face) {
      pos = pos.offset(face);
      if (this.getBlockState(pos).getBlock() != Blocks.FIRE) {
         return false;
      }
      this.playEvent(player, 1004, pos, 0);
      return this.removeBlock(pos);
   }

   /** Tells the six blocks around pos that the block there changed. */
   public void notifyNeighbors(BlockPos pos) {
      this.notifyNeighbors(pos, this.getBlockState(pos).getBlock());
   }

   public void notifyNeighbors(BlockPos pos, Block changed) {
      this.notifyBlock(pos.stepNegativeX(), changed);
      this.notifyBlock(pos.stepX(), changed);
      this.notifyBlock(pos.stepSouth(), changed);
      this.notifyBlock(pos.stepY(), changed);
      this.notifyBlock(pos.stepNegativeZ(), changed);
      this.notifyBlock(pos.stepDown(), changed);
   }

   /** Tells the blocks around pos, all but the one on the skipped side, that the block there changed. */
   public void notifyNeighborsExcept(BlockPos pos, Block changed, Direction skipped) {
      for (Direction side : Direction.values()) {
         if (side != skipped) {
            this.notifyBlock(pos.offset(side), changed);
         }
      }
   }

   public void notifyBlock(BlockPos pos, Block changed) {
      if (!this.isRemote) {
         BlockState state = this.getBlockState(pos);
         state.getBlock().neighborChanged(this, pos, state, changed);
      }
   }

   /** The highest position in the column of pos above which no block stops light. */
   public BlockPos getTopPosition(BlockPos pos) {
      int y = this.isValid(new BlockPos(pos.getX(), 0, pos.getZ())) && this.isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4, true)
            ? this.getChunk(pos).getHeight(pos.getX() & 15, pos.getZ() & 15) : 0;
      return new BlockPos(pos.getX(), y, pos.getZ());
   }

   /** The position above the highest block in the column that blocks movement or is liquid, leaves aside. */
   public BlockPos getTopSolid(BlockPos pos) {
      Chunk chunk = this.getChunk(pos);
      BlockPos at = new BlockPos(pos.getX(), chunk.getTopFilledSegment() + 16, pos.getZ());
      while (at.getY() >= 0) {
         BlockPos below = at.down();
         Modifier material = chunk.getBlock(below).getMaterial();
         if (material.isOptional() && material != Material.LEAVES || material.isReady()) {
            break;
         }
         at = below;
      }
      return at;
   }

   /** The villages of this world. */
   public ClusterManager getClusters() {
      return this.clusters;
   }

   /** A random that depends only on the seed, the two coordinates and the salt. */
   public Random getSeededRandom(int x, int z, int salt) {
      long seed = (long) x * 341873128712L + (long) z * 132897987541L + this.getSeed() + (long) salt;
      this.random.setSeed(seed);
      return this.random;
   }

   /** How hard the world is at pos: the difficulty, the world's age, the time spent near pos, the moon. */
   public DaylightLevel getDifficultyAt(BlockPos pos) {
      long inhabited = this.isBlockLoaded(pos) ? this.getChunk(pos).getInhabitedTime() : 0L;
      return new DaylightLevel(this.getDifficulty(), this.getTimeOfDay(), inhabited, this.getSpawnChanceFactor());
   }

   /** 1 at full moon down to 0 at new moon. */
   public float getSpawnChanceFactor() {
      return Math.abs(4 - this.provider.getMoonPhase(this.getTimeOfDay())) / 4.0F;
   }

   /** Today's date, for the mobs that act on it. */
   public Calendar getCalendar() {
      return Calendar.getInstance();
   }

   public Biome getBiome(BlockPos pos) {
      if (this.isBlockLoaded(pos)) {
         return this.getChunk(pos).getBiome(pos, this.provider.getRenderer());
      }
      return this.provider.getRenderer().tileAtOr(pos, Biome.defaultBiome);
   }

   @Override
   public Biome getTile(BlockPos pos) {
      return this.getBiome(pos);
   }

   public TileMap getBiomeSource() {
      return this.provider.getRenderer();
   }

   // ---- light

   /** Height of the world: blocks stand at y 0 to 255. */
   public int getHeight() {
      return 256;
   }

   /** The name some block callers use for getLightLevel(type, pos). */
   public int getHeight(Heightmap type, BlockPos pos) {
      return this.getLightLevel(type, pos);
   }

   /** Light of the given kind stored at pos. */
   public int getLightLevel(Heightmap type, BlockPos pos) {
      if (!this.isValid(pos)) {
         return type.defaultValue;
      }
      if (!this.isBlockLoaded(pos)) {
         return type.defaultValue;
      }
      return this.getChunk(pos).getLightFor(type, pos);
   }

   public void setLightFor(Heightmap type, BlockPos pos, int value) {
      if (this.isBlockLoaded(pos)) {
         this.getChunk(pos).setLightFor(type, pos, value);
      }
   }

   /** Light at pos with the sky light lessened by the time of day. */
   public int getLight(BlockPos pos) {
      if (pos.getY() < 0) {
         return 0;
      }
      if (pos.getY() >= 256) {
         pos = new BlockPos(pos.getX(), 255, pos.getZ());
      }
      return this.isBlockLoaded(pos) ? this.getChunk(pos).getLightLevel(pos, this.skylightSubtracted) : 0;
   }

   /** Light at pos with the sky light lessened by the time of day. */
   public int getLightLevel(BlockPos pos) {
      return this.getLight(pos);
   }

   /** Sky light in the high 16 bits and block light in the low ones, each at least minLight. */
   public int getLightLevel(BlockPos pos, int minLight) {
      int sky = this.getLightLevel(Heightmap.SIGNAL, pos);
      int block = this.getLightLevel(Heightmap.LIGHT, pos);
      if (block < minLight) {
         block = minLight;
      }
      return sky << 20 | block << 4;
   }

   @Override
   public int getPower(BlockPos pos, int minLight) {
      return this.getLightLevel(pos, minLight);
   }

   @Override
   public int lightAt(BlockPos pos, Direction side) {
      BlockState state = this.getBlockState(pos);
      return state.getBlock().getSignalStrength(this, pos, state, side);
   }

   public boolean canSeeSky(BlockPos pos) {
      return this.getChunk(pos).canSeeSky(pos);
   }

   /** True where the block at pos sends power out towards side. */
   public boolean isSidePowered(BlockPos pos, Direction side) {
      return this.lightAt(pos, side) > 0;
   }

   /** Whether the block at pos is a full opaque cube; the default where its chunk isn't loaded. */
   public boolean isNormalCube(BlockPos pos, boolean orDefault) {
      if (!this.isValid(pos) || !this.isBlockLoaded(pos)) {
         return orDefault;
      }
      return this.getBlockState(pos).getBlock().isNormalCube();
   }

   /** The strongest power that the blocks around pos send into it. */
   public int getPowerAt(BlockPos pos) {
      int strongest = 0;
      for (Direction side : Direction.values()) {
         strongest = Math.max(strongest, this.lightAt(pos.offsetByDirection(side), side));
      }
      return strongest;
   }

   public boolean isBlockPowered(BlockPos pos) {
      for (Direction side : Direction.values()) {
         if (this.lightAt(pos.offsetByDirection(side), side) > 0) {
            return true;
         }
      }
      return false;
   }

   /** Angle of the sun, 0 at noon and 0.5 at midnight. */
   public float getCelestialAngle(float partialTicks) {
      return this.provider.getSunAngle(this.getTimeOfDay(), partialTicks);
   }

   /** Sky light lost to the night and the weather, 0 by day and up to 11. */
   public int calculateSkylightSubtracted(float partialTicks) {
      float angle = this.getCelestialAngle(partialTicks);
      float light = 1.0F - ((float) Math.cos(angle * (float) Math.PI * 2.0F) * 2.0F + 0.5F);
      light = Math.max(0.0F, Math.min(1.0F, light));
      light = 1.0F - light;
      light = (float) ((double) light * (1.0D - (double) (this.rainStrength * 5.0F) / 16.0D));
      light = (float) ((double) light * (1.0D - (double) (this.thunderStrength * 5.0F) / 16.0D));
      light = 1.0F - light;
      return (int) (light * 11.0F);
   }

   public boolean isDaytime() {
      return this.skylightSubtracted < 4;
   }

   public int getSkyDarkness() {
      return this.skylightSubtracted;
   }

   public void setSkyDarkness(int darkness) {
      this.skylightSubtracted = darkness;
   }

   protected void initSkylight() {
      this.skylightSubtracted = this.calculateSkylightSubtracted(1.0F);
   }

   // ---- weather

   protected void initWeather() {
      if (this.worldInfo.isRaining()) {
         this.rainStrength = 1.0F;
         if (this.worldInfo.isThundering()) {
            this.thunderStrength = 1.0F;
         }
      }
   }

   public boolean isRaining() {
      return this.rainStrength > 0.2F;
   }

   public boolean isThundering() {
      return this.thunderStrength * this.rainStrength > 0.9F;
   }

   /** Whether rain falls on pos: it rains, nothing stands above pos and its biome has rain (not snow). */
   public boolean isRainingAt(BlockPos pos) {
      if (!this.isRaining() || !this.canSeeSky(pos) || this.getTopPosition(pos).getY() > pos.getY()) {
         return false;
      }
      return this.getBiome(pos).canRain();
   }

   /** Cold enough at pos for ice and snow. */
   private boolean isFreezing(BlockPos pos) {
      return this.getBiome(pos).getTemperatureAt(pos) < 0.15F;
   }

   /** Whether the still water at pos turns to ice. */
   public boolean canFreeze(BlockPos pos) {
      BlockState state = this.getBlockState(pos);
      return this.isFreezing(pos) && (state.getBlock() == Blocks.WATER || state.getBlock() == Blocks.FLOWING_WATER) && (Integer) state.getValue(LiquidBlock.LEVEL) == 0;
   }

   /** Whether a snow layer forms at pos: cold air where a snow layer can stand. */
   public boolean canSnowAt(BlockPos pos) {
      return this.isFreezing(pos) && this.isAirBlock(pos) && Blocks.SNOW_LAYER.canSurvive(this, pos);
   }

   /**
    * Counts the weather on: a set spell of clear weather holds it dry; otherwise rain and thunder
    * each turn on or off when their time runs out, and get a new time, longer for the dry spells.
    * Rain and thunder then fade in or out a little each tick.
    */
   protected void updateWeather() {
      if (!this.provider.hasWeather()) {
         return;
      }
      if (!this.isRemote) {
         EntryValue info = this.worldInfo;
         int clear = info.getClearWeatherTime();
         if (clear > 0) {
            info.setClearWeatherTime(clear - 1);
            info.setThunderTime(info.isThundering() ? 1 : 2);
            info.setRainTime(info.isRaining() ? 1 : 2);
         }
         int thunder = info.getThunderTime();
         if (thunder <= 0) {
            info.setThunderTime(info.isThundering() ? this.random.nextInt(12000) + 3600 : this.random.nextInt(168000) + 12000);
         } else {
            info.setThunderTime(--thunder);
            if (thunder <= 0) {
               info.setThundering(!info.isThundering());
            }
         }
         int rain = info.getRainTime();
         if (rain <= 0) {
            info.setRainTime(info.isRaining() ? this.random.nextInt(12000) + 12000 : this.random.nextInt(168000) + 12000);
         } else {
            info.setRainTime(--rain);
            if (rain <= 0) {
               info.setRaining(!info.isRaining());
            }
         }
      }
      this.rainStrength = Math.max(0.0F, Math.min(1.0F, this.rainStrength + (this.worldInfo.isRaining() ? 0.01F : -0.01F)));
      this.thunderStrength = Math.max(0.0F, Math.min(1.0F, this.thunderStrength + (this.worldInfo.isThundering() ? 0.01F : -0.01F)));
   }

   // ---- tile entities

   public TileEntity getTileEntity(BlockPos pos) {
      if (!this.isValid(pos)) {
         return null;
      }
      if (this.tickingTileEntities) {
         for (Object value : this.addedTileEntities) {
            TileEntity entity = (TileEntity) value;
            if (!entity.isActive() && entity.getPosition().equals(pos)) {
               return entity;
            }
         }
      }
      return this.getChunk(pos).getTileEntity(pos);
   }

   @Override
   public TileEntity getEntity(BlockPos pos) {
      return this.getTileEntity(pos);
   }

   public void setTileEntity(BlockPos pos, TileEntity entity) {
      if (entity != null && !entity.isActive() && this.isValid(pos)) {
         if (this.tickingTileEntities) {
            entity.setPosition(pos);
            this.addedTileEntities.removeIf(added -> ((TileEntity) added).getPosition().equals(pos));
            this.addedTileEntities.add(entity);
         } else {
            this.addTileEntity(entity);
            this.getChunk(pos).addTileEntity(pos, entity);
         }
      }
   }

   public void removeTileEntity(BlockPos pos) {
      TileEntity entity = this.getTileEntity(pos);
      if (entity != null && this.tickingTileEntities) {
         entity.activate();
         this.addedTileEntities.remove(entity);
      } else {
         if (entity != null) {
            this.addedTileEntities.remove(entity);
            this.loadedTileEntities.remove(entity);
         }
         this.getChunk(pos).removeTileEntity(pos);
      }
   }

   public void addTileEntity(TileEntity entity) {
      if (!this.loadedTileEntities.contains(entity)) {
         this.loadedTileEntities.add(entity);
      }
   }

   public void addTileEntities(Collection entities) {
      if (this.tickingTileEntities) {
         this.addedTileEntities.addAll(entities);
      } else {
         for (Object entity : entities) {
            this.addTileEntity((TileEntity) entity);
         }
      }
   }

   public void markTileEntityForRemoval(TileEntity entity) {
      this.removedTileEntities.add(entity);
   }

   // ---- boxes

   /** The collision boxes of the blocks that meet box. */
   public List getCollisions(Entity2 entity, BoundingBox box) {
      List boxes = Lists.newArrayList();
      for (int x = (int) Math.floor(box.minX); x < (int) Math.floor(box.maxX + 1.0D); ++x) {
         for (int z = (int) Math.floor(box.minZ); z < (int) Math.floor(box.maxZ + 1.0D); ++z) {
            for (int y = (int) Math.floor(box.minY) - 1; y < (int) Math.floor(box.maxY + 1.0D); ++y) {
               BlockPos pos = new BlockPos(x, y, z);
               if (!this.isBlockLoaded(pos)) {
                  continue;
               }
               BlockState state = this.getBlockState(pos);
               BoundingBox blockBox = state.getBlock().getCollisionBox(this, pos, state);
               if (blockBox != null && blockBox.intersects(box)) {
                  boxes.add(blockBox);
               }
            }
         }
      }
      return boxes;
   }

   /**
    * The share of straight lines from points spread through box to the point from that no block
    * with a collision box stands in; an explosion hurts an entity by this share.
    */
   public float getBlockDensity(Vector3 from, BoundingBox box) {
      double stepX = 1.0D / ((box.maxX - box.minX) * 2.0D + 1.0D);
      double stepY = 1.0D / ((box.maxY - box.minY) * 2.0D + 1.0D);
      double stepZ = 1.0D / ((box.maxZ - box.minZ) * 2.0D + 1.0D);
      int clear = 0;
      int total = 0;
      for (double fx = 0.0D; fx <= 1.0D; fx += stepX) {
         for (double fy = 0.0D; fy <= 1.0D; fy += stepY) {
            for (double fz = 0.0D; fz <= 1.0D; fz += stepZ) {
               double x = box.minX + (box.maxX - box.minX) * fx;
               double y = box.minY + (box.maxY - box.minY) * fy;
               double z = box.minZ + (box.maxZ - box.minZ) * fz;
               if (this.isLineClear(x, y, z, from.x, from.y, from.z)) {
                  ++clear;
               }
               ++total;
            }
         }
      }
      return total == 0 ? 0.0F : (float) clear / (float) total;
   }

   /** Whether the line between the two points passes through no block that has a collision box. */
   private boolean isLineClear(double x1, double y1, double z1, double x2, double y2, double z2) {
      double length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
      int steps = Math.max(1, (int) Math.ceil(length * 4.0D));
      BlockPos last = null;
      for (int i = 0; i <= steps; ++i) {
         double t = (double) i / steps;
         BlockPos pos = new BlockPos(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t, z1 + (z2 - z1) * t);
         if (pos.equals(last)) {
            continue;
         }
         last = pos;
         BlockState state = this.getBlockState(pos);
         if (state.getBlock().getCollisionBox(this, pos, state) != null) {
            return false;
         }
      }
      return true;
   }

   public Context rayTraceBlocks(Vector3 start, Vector3 end) {
      return this.rayTraceBlocks(start, end, false, false, false);
   }

   public Context rayTraceBlocks(Vector3 start, Vector3 end, boolean stopOnLiquid) {
      return this.rayTraceBlocks(start, end, stopOnLiquid, false, false);
   }

   /**
    * The first block that the segment from start to end hits, walking the blocks in its way, or null.
    * Liquids stop it only with stopOnLiquid; a block without a collision box is passed with
    * ignoreNoBox and otherwise hit by its selection box. With returnLastMiss a segment that hits
    * nothing gives the last block it passed, as a MISS.
    */
   public Context rayTraceBlocks(Vector3 start, Vector3 end, boolean stopOnLiquid, boolean ignoreNoBox, boolean returnLastMiss) {
      int x = (int) Math.floor(start.x);
      int y = (int) Math.floor(start.y);
      int z = (int) Math.floor(start.z);
      int endX = (int) Math.floor(end.x);
      int endY = (int) Math.floor(end.y);
      int endZ = (int) Math.floor(end.z);
      double dx = end.x - start.x;
      double dy = end.y - start.y;
      double dz = end.z - start.z;
      // the share of the segment that crosses one block along each axis, and where it next leaves one
      double deltaX = dx == 0.0D ? Double.MAX_VALUE : Math.abs(1.0D / dx);
      double deltaY = dy == 0.0D ? Double.MAX_VALUE : Math.abs(1.0D / dy);
      double deltaZ = dz == 0.0D ? Double.MAX_VALUE : Math.abs(1.0D / dz);
      double nextX = dx == 0.0D ? Double.MAX_VALUE : (dx > 0.0D ? x + 1 - start.x : start.x - x) * deltaX;
      double nextY = dy == 0.0D ? Double.MAX_VALUE : (dy > 0.0D ? y + 1 - start.y : start.y - y) * deltaY;
      double nextZ = dz == 0.0D ? Double.MAX_VALUE : (dz > 0.0D ? z + 1 - start.z : start.z - z) * deltaZ;
      Direction side = Direction.UP;
      Context last = null;
      for (int steps = 0; steps <= 200; ++steps) {
         BlockPos pos = new BlockPos(x, y, z);
         BlockState state = this.getBlockState(pos);
         Block block = state.getBlock();
         if (block != Blocks.AIR) {
            BoundingBox box;
            if (block.getMaterial().isLiquid()) {
               box = stopOnLiquid ? block.getSelectedBox(this, pos, state) : null;
            } else {
               box = block.getCollisionBox(this, pos, state);
               if (box == null && !ignoreNoBox) {
                  box = block.getSelectedBox(this, pos, state);
               }
            }
            Context hit = box == null ? null : box.calculateIntercept(start, end);
            if (hit != null) {
               return new Context(hit.config, hit.route, pos);
            }
            last = new Context(Context.Mode.MISS, end, side, pos);
         }
         if (x == endX && y == endY && z == endZ) {
            break;
         }
         if (nextX < nextY && nextX < nextZ) {
            x += dx > 0.0D ? 1 : -1;
            nextX += deltaX;
            side = dx > 0.0D ? Direction.WEST : Direction.EAST;
         } else if (nextY < nextZ) {
            y += dy > 0.0D ? 1 : -1;
            nextY += deltaY;
            side = dy > 0.0D ? Direction.DOWN : Direction.UP;
         } else {
            z += dz > 0.0D ? 1 : -1;
            nextZ += deltaZ;
            side = dz > 0.0D ? Direction.NORTH : Direction.SOUTH;
         }
      }
      return returnLastMiss ? last : null;
   }

   /** Whether a block of the material stands anywhere in box. */
   public boolean isMaterialInBB(BoundingBox box, Modifier material) {
      for (int x = (int) Math.floor(box.minX); x < (int) Math.floor(box.maxX + 1.0D); ++x) {
         for (int y = (int) Math.floor(box.minY); y < (int) Math.floor(box.maxY + 1.0D); ++y) {
            for (int z = (int) Math.floor(box.minZ); z < (int) Math.floor(box.maxZ + 1.0D); ++z) {
               if (this.getBlockState(new BlockPos(x, y, z)).getBlock().getMaterial() == material) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /** Pushes the entity along the flow of the blocks of the material in box; true where any stands there. */
   public boolean handleFlow(BoundingBox box, Modifier material, Entity2 entity) {
      boolean found = false;
      Vector3 flow = new Vector3(0.0D, 0.0D, 0.0D);
      for (int x = (int) Math.floor(box.minX); x < (int) Math.floor(box.maxX + 1.0D); ++x) {
         for (int y = (int) Math.floor(box.minY); y < (int) Math.floor(box.maxY + 1.0D); ++y) {
            for (int z = (int) Math.floor(box.minZ); z < (int) Math.floor(box.maxZ + 1.0D); ++z) {
               BlockPos pos = new BlockPos(x, y, z);
               Block block = this.getBlockState(pos).getBlock();
               if (block.getMaterial() == material) {
                  found = true;
                  flow = block.modifyAcceleration(this, pos, entity, flow);
               }
            }
         }
      }
      if (flow.length() > 0.0D) {
         flow = flow.normalize();
         entity.motionX += flow.x * 0.014D;
         entity.motionY += flow.y * 0.014D;
         entity.motionZ += flow.z * 0.014D;
      }
      return found;
   }

   /** Whether the player may change the block at pos. */
   public boolean isModifiable(Player player, BlockPos pos) {
      return true;
   }

   /** Whether water or lava stands anywhere in box. */
   public boolean isAnyLiquid(BoundingBox box) {
      return this.isMaterialInBB(box, Material.WATER) || this.isMaterialInBB(box, Material.LAVA);
   }

   /** How bright pos looks, 0 to 1, from its light through the dimension's brightness curve. */
   public float getBrightness(BlockPos pos) {
      return this.provider.getBrightnessCurve()[this.getLight(pos)];
   }

   public GraphRegistry getScoreboard() {
      return this.scoreboard;
   }

   // ---- entities

   /** Adds the entity to its chunk and to the loaded list; false where its chunk isn't loaded. */
   public boolean spawnEntity(Entity2 entity) {
      int chunkX = (int) Math.floor(entity.posX / 16.0D);
      int chunkZ = (int) Math.floor(entity.posZ / 16.0D);
      if (!(entity instanceof Player) && !this.isChunkLoaded(chunkX, chunkZ, true)) {
         return false;
      }
      if (entity instanceof Player) {
         this.players.add(entity);
      }
      this.getChunk(chunkX, chunkZ).addEntity(entity);
      this.loadedEntities.add(entity);
      this.trackEntity(entity);
      return true;
   }

   protected void trackEntity(Entity2 entity) {
      this.entitiesById.put(entity.getEntityId(), entity);
      for (Object listener : this.listeners) {
         ((PacketSink) listener).addItem(entity);
      }
   }

   protected void untrackEntity(Entity2 entity) {
      this.entitiesById.remove(entity.getEntityId());
      for (Object listener : this.listeners) {
         ((PacketSink) listener).removeItem(entity);
      }
   }

   /** The nearest player within range of the entity (any distance where range is negative), or null. */
   public Player getClosestPlayer(Entity2 entity, double range) {
      return this.getClosestPlayer(entity.posX, entity.posY, entity.posZ, range);
   }

   /** The nearest player within range of the point (any distance where range is negative), or null. */
   public Player getClosestPlayer(double x, double y, double z, double range) {
      Player closest = null;
      double best = -1.0D;
      for (Object value : this.players) {
         Player player = (Player) value;
         double distance = player.getDistanceSq(x, y, z);
         if ((range < 0.0D || distance < range * range) && (best == -1.0D || distance < best)) {
            best = distance;
            closest = player;
         }
      }
      return closest;
   }

   public Player findPlayer(UUID id) {
      for (Object value : this.players) {
         Player player = (Player) value;
         if (id.equals(player.getUniqueID())) {
            return player;
         }
      }
      return null;
   }

   public Player findPlayer(String name) {
      for (Object value : this.players) {
         Player player = (Player) value;
         if (name.equals(player.getName())) {
            return player;
         }
      }
      return null;
   }

   /** Hands the status to the entity here; the server world sends it to the players watching. */
   public void setEntityState(Entity2 entity, byte state) {
      entity.handleStatusUpdate(state);
   }

   /** Marks the entity dead; the next entity update takes it out of its chunk and the lists. */
   public void despawnEntity(Entity2 entity) {
      if (entity.riddenByEntity != null) {
         entity.riddenByEntity.mountEntity(null);
      }
      if (entity.ridingEntity != null) {
         entity.mountEntity(null);
      }
      entity.setDead();
      if (entity instanceof Player) {
         this.players.remove(entity);
      }
   }

   public Entity2 getEntityById(int id) {
      return (Entity2) this.entitiesById.get(id);
   }

   public void loadEntities(Collection entities) {
      this.loadedEntities.addAll(entities);
      for (Object entity : entities) {
         this.trackEntity((Entity2) entity);
      }
   }

   public void unloadEntities(Collection entities) {
      this.unloadedEntities.addAll(entities);
   }

   /** Adds a weather effect (a lightning bolt) to the world. */
   public boolean addEffect(Entity2 effect) {
      this.weatherEffects.add(effect);
      return true;
   }

   public List getEntitiesInBox(Entity2 except, BoundingBox box) {
      return this.getEntitiesInBox(except, box, null);
   }

   /** Entities other than except whose boxes meet box and that pass the filter. */
   public List getEntitiesInBox(Entity2 except, BoundingBox box, Predicate filter) {
      List found = Lists.newArrayList();
      for (int x = (int) Math.floor((box.minX - 2.0D) / 16.0D); x <= (int) Math.floor((box.maxX + 2.0D) / 16.0D); ++x) {
         for (int z = (int) Math.floor((box.minZ - 2.0D) / 16.0D); z <= (int) Math.floor((box.maxZ + 2.0D) / 16.0D); ++z) {
            if (this.isChunkLoaded(x, z, true)) {
               this.getChunk(x, z).collectEntitiesIn(except, box, found, filter);
            }
         }
      }
      return found;
   }

   /** Whether no live entity that keeps blocks out, other than except, stands in box. */
   public boolean checkNoEntityCollision(BoundingBox box, Entity2 except) {
      for (Object found : this.getEntitiesInBox(null, box)) {
         Entity2 entity = (Entity2) found;
         if (!entity.isDead && entity.preventEntitySpawning && entity != except) {
            return false;
         }
      }
      return true;
   }

   /**
    * Whether block can be placed at pos against side: the block there can be replaced, no entity
    * other than entity stands in the new block's collision box (unless skipCollisionCheck) and the
    * block accepts that side.
    */
   public boolean canPlace(Block block, BlockPos pos, boolean skipCollisionCheck, Direction side, Entity2 entity, ItemStack stack) {
      BoundingBox box = skipCollisionCheck ? null : block.getCollisionBox(this, pos, block.getDefaultState());
      if (box != null && !this.checkNoEntityCollision(box, entity)) {
         return false;
      }
      return this.getBlockState(pos).getBlock().getMaterial().isSticky() && block.canPlaceBlockOnSide(this, pos, side);
   }

   /** The entity of the type in box that stands closest to the given one, or null. */
   @SuppressWarnings("unchecked")
   public <T> T findNearestEntity(Class type, BoundingBox box, Entity2 closestTo) {
      Entity2 nearest = null;
      double best = Double.MAX_VALUE;
      for (Object value : this.getEntitiesOfType(type, box)) {
         Entity2 entity = (Entity2) value;
         double distance = closestTo.getDistanceSqToEntity(entity);
         if (entity != closestTo && distance <= best) {
            nearest = entity;
            best = distance;
         }
      }
      return (T) nearest;
   }

   public List getEntitiesOfType(Class type, BoundingBox box) {
      return this.getEntitiesOfType(type, box, null);
   }

   public List getEntitiesOfType(Class type, BoundingBox box, Predicate filter) {
      List found = Lists.newArrayList();
      for (int x = (int) Math.floor((box.minX - 2.0D) / 16.0D); x <= (int) Math.floor((box.maxX + 2.0D) / 16.0D); ++x) {
         for (int z = (int) Math.floor((box.minZ - 2.0D) / 16.0D); z <= (int) Math.floor((box.maxZ + 2.0D) / 16.0D); ++z) {
            if (this.isChunkLoaded(x, z, true)) {
               this.getChunk(x, z).collectEntities(type, box, found, filter);
            }
         }
      }
      return found;
   }

   /** The players of the type that the filter accepts. */
   public List collectMatching(Class type, Predicate filter) {
      return collectFrom(this.players, type, filter);
   }

   /** The loaded entities of the type that the filter accepts. */
   public List collectAll(Class type, Predicate filter) {
      return collectFrom(this.loadedEntities, type, filter);
   }

   private static List collectFrom(List entities, Class type, Predicate filter) {
      List found = Lists.newArrayList();
      for (Object entity : entities) {
         if (type.isInstance(entity) && filter.apply(entity)) {
            found.add(entity);
         }
      }
      return found;
   }

   /** Moves each living entity a tick on, and drops the dead and unloaded ones from their chunks. */
   public void updateEntities() {
      this.profiler.startSection("entities");
      for (int i = 0; i < this.weatherEffects.size(); ++i) {
         Entity2 effect = (Entity2) this.weatherEffects.get(i);
         effect.onUpdate();
         if (effect.isDead) {
            this.weatherEffects.remove(i--);
         }
      }
      this.loadedEntities.removeAll(this.unloadedEntities);
      for (Object value : this.unloadedEntities) {
         Entity2 entity = (Entity2) value;
         if (entity.addedToChunk && this.isChunkLoaded(entity.chunkCoordX, entity.chunkCoordZ, true)) {
            this.getChunk(entity.chunkCoordX, entity.chunkCoordZ).removeEntity(entity);
         }
         this.untrackEntity(entity);
      }
      this.unloadedEntities.clear();
      for (int i = 0; i < this.loadedEntities.size(); ++i) {
         Entity2 entity = (Entity2) this.loadedEntities.get(i);
         if (entity.ridingEntity != null) {
            if (!entity.ridingEntity.isDead && entity.ridingEntity.riddenByEntity == entity) {
               continue;
            }
            entity.ridingEntity.riddenByEntity = null;
            entity.ridingEntity = null;
         }
         if (!entity.isDead) {
            entity.onUpdate();
            this.moveToChunk(entity);
         }
         if (entity.isDead) {
            if (entity.addedToChunk && this.isChunkLoaded(entity.chunkCoordX, entity.chunkCoordZ, true)) {
               this.getChunk(entity.chunkCoordX, entity.chunkCoordZ).removeEntity(entity);
            }
            this.loadedEntities.remove(i--);
            this.untrackEntity(entity);
         }
      }
      this.profiler.endStartSection("blockEntities");
      this.tickingTileEntities = true;
      this.loadedTileEntities.removeAll(this.removedTileEntities);
      this.removedTileEntities.clear();
      for (Iterator iterator = this.loadedTileEntities.iterator(); iterator.hasNext();) {
         TileEntity entity = (TileEntity) iterator.next();
         if (!entity.isActive() && entity instanceof PacketHandler && this.isBlockLoaded(entity.getPosition())) {
            ((PacketHandler) entity).tick();
         }
         if (entity.isActive()) {
            iterator.remove();
            if (this.isBlockLoaded(entity.getPosition())) {
               this.getChunk(entity.getPosition()).removeTileEntity(entity.getPosition());
            }
         }
      }
      this.tickingTileEntities = false;
      for (Object value : this.addedTileEntities) {
         TileEntity entity = (TileEntity) value;
         if (!entity.isActive()) {
            this.addTileEntity(entity);
            if (this.isBlockLoaded(entity.getPosition())) {
               this.getChunk(entity.getPosition()).addTileEntity(entity.getPosition(), entity);
            }
         }
      }
      this.addedTileEntities.clear();
      this.profiler.endSection();
   }

   private void moveToChunk(Entity2 entity) {
      int chunkX = (int) Math.floor(entity.posX / 16.0D);
      int chunkY = (int) Math.floor(entity.posY / 16.0D);
      int chunkZ = (int) Math.floor(entity.posZ / 16.0D);
      if (!entity.addedToChunk || entity.chunkCoordX != chunkX || entity.chunkCoordY != chunkY || entity.chunkCoordZ != chunkZ) {
         if (entity.addedToChunk && this.isChunkLoaded(entity.chunkCoordX, entity.chunkCoordZ, true)) {
            this.getChunk(entity.chunkCoordX, entity.chunkCoordZ).removeEntityAtIndex(entity, entity.chunkCoordY);
         }
         if (this.isChunkLoaded(chunkX, chunkZ, true)) {
            this.getChunk(chunkX, chunkZ).addEntity(entity);
         } else {
            entity.addedToChunk = false;
         }
      }
   }

   // ---- scheduled updates

   /** Runs the block's updateTick at pos after delay ticks, unless one is already waiting there. */
   public void scheduleUpdate(BlockPos pos, Block block, int delay) {
      this.scheduleUpdate(pos, block, delay, 0);
   }

   /** As above; among updates due in the same tick the lower priority runs first. */
   public void scheduleUpdate(BlockPos pos, Block block, int delay, int priority) {
      SortKey update = new SortKey(pos, block).setPriority(this.getTotalTime() + delay);
      update.setRank(priority);
      if (!this.isUpdateScheduled(pos, block)) {
         this.pendingUpdates.add(update);
      }
   }

   /** Has the block at pos run the event (a piston moving, a note playing); the server world runs it at the tick's end. */
   public void addBlockEvent(BlockPos pos, Block block, int id, int param) {
      BlockState state = this.getBlockState(pos);
      if (state.getBlock() == block) {
         block.onBlockEvent(this, pos, state, id, param);
      }
   }

   public boolean isUpdateScheduled(BlockPos pos, Block block) {
      for (Object value : this.pendingUpdates) {
         SortKey update = (SortKey) value;
         if (update.getTag() == block && update.owner.equals(pos)) {
            return true;
         }
      }
      return false;
   }

   /** Runs the updates that are due, at most 1000 a tick; false once none is left. */
   public boolean tickUpdates() {
      int count = 0;
      while (!this.pendingUpdates.isEmpty() && count++ < 1000) {
         SortKey update = (SortKey) this.pendingUpdates.first();
         if (update.priority > this.getTotalTime()) {
            break;
         }
         this.pendingUpdates.remove(update);
         if (this.isAreaLoaded(update.owner, 0)) {
            BlockState state = this.getBlockState(update.owner);
            if (state.getBlock() == update.getTag()) {
               update.getTag().updateTick(this, update.owner, state, this.random);
            }
         }
      }
      return !this.pendingUpdates.isEmpty();
   }

   /** The updates waiting in the chunk, taken out of the queue where remove is set; null where there are none. */
   public List getScheduledTicks(Chunk chunk, boolean remove) {
      List found = null;
      int minX = chunk.xPosition << 4;
      int minZ = chunk.zPosition << 4;
      // the set walks only the chunk's own updates while its bounds are set
      this.pendingUpdates.setBounds(minX, minZ, minX + 15, minZ + 15);
      for (Iterator iterator = this.pendingUpdates.iterator(); iterator.hasNext();) {
         SortKey update = (SortKey) iterator.next();
         if (update.owner.getX() >= minX && update.owner.getX() < minX + 16 && update.owner.getZ() >= minZ && update.owner.getZ() < minZ + 16) {
            if (found == null) {
               found = Lists.newArrayList();
            }
            found.add(update);
         }
      }
      this.pendingUpdates.clearBounds();
      if (remove && found != null) {
         for (Object update : found) {
            this.pendingUpdates.remove(update);
         }
      }
      return found;
   }

   /** One tick of the world: time, weather, sky light and the scheduled block updates. */
   public void updateWorld() {
      this.updateWeather();
      this.skylightSubtracted = this.calculateSkylightSubtracted(1.0F);
      if (!this.isRemote) {
         this.setTotalTime(this.getTotalTime() + 1L);
         this.setTimeOfDay(this.getTimeOfDay() + 1L);
         this.tickUpdates();
         this.clusters.tick();
      }
   }

   /** Random ticks for the chunks around each player, three blocks a section. */
   protected void updateChunks() {
      this.activeChunks.clear();
      int range = Math.min(this.getViewDistance(), 7);
      for (Object value : this.players) {
         Entity2 player = (Entity2) value;
         int cx = (int) Math.floor(player.posX / 16.0D);
         int cz = (int) Math.floor(player.posZ / 16.0D);
         for (int x = cx - range; x <= cx + range; ++x) {
            for (int z = cz - range; z <= cz + range; ++z) {
               if (this.isChunkLoaded(x, z, false) && this.activeChunks.add(new ChunkCoord(x, z))) {
                  this.tickChunk(this.getChunk(x, z));
               }
            }
         }
      }
   }

   /** A chunk near a player, at block x and z, gets its ambience updated; the base world has none to update. */
   protected void updateChunkAmbience(int x, int z, Chunk chunk) {
   }

   private void tickChunk(Chunk chunk) {
      for (ChunkStorage section : chunk.getSections()) {
         if (section == null || section.isEmpty()) {
            continue;
         }
         for (int i = 0; i < 3; ++i) {
            int bits = this.random.nextInt();
            int x = bits & 15;
            int y = bits >> 8 & 15;
            int z = bits >> 16 & 15;
            BlockState state = section.get(x, y, z);
            if (state.getBlock().getTickRandomly()) {
               BlockPos pos = new BlockPos(x + chunk.xPosition * 16, y + section.getYIndex(), z + chunk.zPosition * 16);
               state.getBlock().randomTick(this, pos, state, this.random);
            }
         }
      }
   }

   // ---- events, sounds and particles: the world hands them to its listeners, which show them
   // (the renderer) or send them to the players' clients (the server's listener).

   public void addListener(PacketSink listener) {
      this.listeners.add(listener);
   }

   public void playEvent(int type, BlockPos pos, int data) {
      this.playEvent(null, type, pos, data);
   }

   /** The nearest structure of that name (the stronghold...) from pos, as the generator places them; null when none. */
   public BlockPos findNearby(String structure, BlockPos pos) {
      return this.chunkProvider.resolveBlock(this, structure, pos);
   }

   /** A firework burst with the rocket's explosions; only the client world shows it. */
   public void addParticle(double x, double y, double z, double motionX, double motionY, double motionZ, CompoundTag tag) {
   }

   /** Starts the record at pos for the listeners; null stops it. */
   public void playRecord(BlockPos pos, String record) {
      for (Object listener : this.listeners) {
         ((PacketSink) listener).showMessage(record, pos);
      }
   }

   /** Plays the event at pos for everyone near it but the player who caused it. */
   public void playEvent(Player except, int type, BlockPos pos, int data) {
      for (Object listener : this.listeners) {
         ((PacketSink) listener).spawnEntity(except, type, pos, data);
      }
   }

   public void playSound(double x, double y, double z, String sound, float volume, float pitch) {
      for (Object listener : this.listeners) {
         ((PacketSink) listener).playSound(null, sound, x, y, z, volume, pitch);
      }
   }

   public void playSoundAt(Entity2 entity, String sound, float volume, float pitch) {
      this.playSound(entity.posX, entity.posY, entity.posZ, sound, volume, pitch);
   }

   /** Shows how far the entity has broken the block at pos, 0 to 9; other values take the cracks away. */
   public void sendBlockProgress(int entityId, BlockPos pos, int progress) {
      for (Object listener : this.listeners) {
         ((PacketSink) listener).setEffect(entityId, pos, progress);
      }
   }

   public void playSound(double x, double y, double z, String sound, float volume, float pitch, boolean delayed) {
   }

   public void spawnParticle(ParticleType type, double x, double y, double z, double dx, double dy, double dz, int... data) {
      for (Object listener : this.listeners) {
         ((PacketSink) listener).spawnParticles(type.getId(), false, x, y, z, dx, dy, dz, data);
      }
   }

   public Explosion createExplosion(Entity2 source, double x, double y, double z, float size, boolean smoking) {
      return this.createExplosion(source, x, y, z, size, false, smoking);
   }

   /** Blows up at x, y, z: the blocks that the blast reaches break, the entities near it are hurt and pushed. */
   public Explosion createExplosion(Entity2 source, double x, double y, double z, float size, boolean flaming, boolean smoking) {
      Explosion explosion = new Explosion(this, source, x, y, z, size, flaming, smoking);
      explosion.calculateAffectedBlocks();
      explosion.doExplosionEffects(true);
      return explosion;
   }

   /** Marks the blocks between the corners for re-rendering; only the client world draws them. */
   public void markRangeDirty(int x1, int y1, int z1, int x2, int y2, int z2) {
      for (Object listener : this.listeners) {
         ((PacketSink) listener).fillRegion(x1, y1, z1, x2, y2, z2);
      }
   }

   // ---- saved data

   /** The data saved under the name, read from the save the first time; null where there is none. */
   public SavedData loadData(Class type, String name) {
      return this.dataStore.loadEntry(type, name);
   }

   public void setData(String name, SavedData data) {
      this.dataStore.putEntry(name, data);
   }

   /** The next free number for data of the kind, counting from 0. */
   public int getUniqueDataId(String kind) {
      return this.dataStore.idFor(kind);
   }

   // ---- crash reports and leaving

   public CrashReportCategory createRenderers(CrashReport report) {
      CrashReportCategory category = report.addCategory("Affected level", 1);
      category.add("All players", new VaultSummary(this));
      category.add("Chunk stats", new OwnerDescriber(this));
      return category;
   }

   /** Checks, before chunks are written, that this process still holds the save. */
   public void prepareSave() throws SecretException {
      if (this.saveHandler != null) {
         this.saveHandler.close();
      }
   }

   /** Leaves the server; only the client world has a connection to close. */
   public void disconnect() {
   }
}
