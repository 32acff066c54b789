package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server's world of one dimension. It loads and saves its chunks through a ChunkCache over the
 * save and the dimension's generator, ticks time, weather and the block updates, tells the entity
 * tracker of the entities that come and go, and has the player chunk map send the players the
 * chunks around them. The server ticks it; GenerationSettings (the demo world), PlayerTicker and
 * LinkedContext (the other dimensions) build on it.
 */
public class Element2 extends World {
   private static final Logger LOGGER = LogManager.getLogger();
   private final Server server;
   private final EntityTracker tracker;
   private final PlayerChunkMap playerChunkMap;
   private final Map entitiesByUuid = Maps.newHashMap();
   private final Wanderer siege = new Wanderer(this);
   /** The chunk provider, typed: the player chunk map loads and drops chunks through it. */
   public ChunkCache chunkCache;
   /** Set by the save-off command: the chunk cache then writes nothing. */
   public boolean savingDisabled;
   /** Ticks this world has run; the entity tracker is handed it. */
   public int currentTick;
   /** While the spawn point is looked for, missing chunks are loaded or generated rather than left empty. */
   private boolean findingSpawnPoint;
   /** The block events of this tick (a piston moving, a note playing), each once, run at the tick's end. */
   private final List<Slot5> blockEvents = Lists.newArrayList();

   public Element2(Server server, WorldSaveHandler saveHandler, EntryValue info, int dimensionId, Profiler profiler) {
      super(saveHandler, info, WorldRenderer.forDimension(dimensionId), profiler, false);
      this.server = server;
      this.tracker = new EntityTracker(this);
      this.scoreboard = new ProgressTracker(server);
      this.playerChunkMap = new PlayerChunkMap(this);
      this.provider.init2(this);
      this.chunkProvider = this.createTracker();
      this.initSkylight();
      this.initWeather();
   }

   /** Finishes setting the world up once it is built; the other dimensions share their parent's data here. */
   public World prepare() {
      return this;
   }

   /** On the world's first start, finds its spawn point. */
   public void applyOptions(SpriteOptions settings) {
      if (!this.worldInfo.isInitialized()) {
         this.createSpawnPosition();
         this.worldInfo.setInitialized(true);
      }
   }

   /**
    * Where no one may respawn the spawn stands at the dimension's ground level over 0, 0. Elsewhere
    * it is a column in one of the biomes that players spawn in near 0, 0, moved at random until
    * the dimension accepts it, 1000 tries at most.
    */
   private void createSpawnPosition() {
      if (!this.provider.canRespawnHere()) {
         this.worldInfo.setSpawn(new BlockPos(0, this.provider.getSkyHeight(), 0));
         return;
      }
      this.findingSpawnPoint = true;
      TileMap biomes = this.provider.getRenderer();
      Random random = new Random(this.getSeed());
      BlockPos found = biomes.findRandomCell(0, 0, 256, biomes.getAllowedTypes(), random);
      int x = 0;
      int z = 0;
      if (found != null) {
         x = found.getX();
         z = found.getZ();
      } else {
         LOGGER.warn("No biome fit to spawn in was found");
      }
      int tries = 0;
      while (!this.provider.isSolidBlock(x, z)) {
         x += random.nextInt(64) - random.nextInt(64);
         z += random.nextInt(64) - random.nextInt(64);
         if (++tries == 1000) {
            break;
         }
      }
      this.worldInfo.setSpawn(new BlockPos(x, this.provider.getSkyHeight(), z));
      this.findingSpawnPoint = false;
   }

   @Override
   protected WorldAccess2 createTracker() {
      this.chunkCache = new ChunkCache(this, this.saveHandler.open(this.provider), this.provider.createWorldRenderer());
      return this.chunkCache;
   }

   @Override
   protected int getViewDistance() {
      return this.server.getPlayerList().getViewDistance();
   }

   public Server getServer() {
      return this.server;
   }

   public EntityTracker getTracker() {
      return this.tracker;
   }

   /** A lightning bolt strikes: the players within sight of it see it too. */
   @Override
   public boolean addEffect(Entity2 effect) {
      this.server.getPlayerList().broadcastNear(effect.posX, effect.posY, effect.posZ, this.getViewDistance() * 16.0D, this.provider.getDimension(), TrackedEntry.createSpawnPacket(effect));
      return super.addEffect(effect);
   }

   public PlayerChunkMap getPlayerChunkMap() {
      return this.playerChunkMap;
   }

   /** Where players arrive in this dimension through a portal; null where they arrive at the spawn point. */
   public BlockPos getEntrancePos() {
      return this.provider.getFogTarget();
   }

   /** Runs the task on the server thread between two ticks. */
   public ListenableFuture schedule(Runnable task) {
      return this.server.submit(task);
   }

   // ---- the tick

   /**
    * One tick of the world: weather, sky light, time and the due block updates (World), then the
    * mobs spawn near the players, the chunks queued for unloading go, random block ticks run near
    * the players, the player chunk map sends the changed chunks and a village may be besieged at
    * night. The entities tick apart from it (updateEntities).
    */
   public void updateGame() {
      ++this.currentTick;
      this.updateWorld();
      if (this.worldInfo.isHardcore() && this.getDifficulty() != Difficulty.HARD) {
         this.worldInfo.setDifficulty(Difficulty.HARD);
      }
      this.provider.getRenderer().reset();
      // the mob spawning game rule is kept under a hidden name, so mobs always spawn; animals every 400 ticks
      this.profiler.startSection("mobSpawner");
      CreatureSpawner.spawn(this, this.getDifficulty() != Difficulty.PEACEFUL, true, this.getTotalTime() % 400L == 0L);
      this.profiler.endStartSection("chunkSource");
      this.chunkProvider.isDirty();
      this.profiler.endStartSection("tickBlocks");
      this.updateChunks();
      this.profiler.endStartSection("chunkMap");
      this.playerChunkMap.tick();
      this.profiler.endStartSection("village");
      this.siege.update();
      this.profiler.endSection();
      this.runBlockEvents();
   }

   @Override
   public void addBlockEvent(BlockPos pos, Block block, int id, int param) {
      Slot5 event = new Slot5(pos, block, id, param);
      if (!this.blockEvents.contains(event)) {
         this.blockEvents.add(event);
      }
   }

   /** Runs the queued block events; those that they queue run in the same tick. */
   private void runBlockEvents() {
      while (!this.blockEvents.isEmpty()) {
         Slot5 event = this.blockEvents.remove(0);
         super.addBlockEvent(event.getOwner(), event.getHandler(), event.getIndex(), event.getFlags());
      }
   }

   /**
    * Besides the chunks' random ticks, a thunderstorm now and then strikes a chunk near a player,
    * at a living entity under the open sky near the spot where there is one; ice and snow form.
    */
   @Override
   protected void updateChunks() {
      super.updateChunks();
      for (ChunkCoord coord : this.activeChunks) {
         this.updateChunkAmbience(coord.x * 16, coord.z * 16, this.getChunk(coord.x, coord.z));
         if (this.isRaining() && this.isThundering() && this.random.nextInt(100000) == 0) {
            int bits = this.random.nextInt();
            BlockPos pos = this.getTopSolid(new BlockPos(coord.x * 16 + (bits & 15), 0, coord.z * 16 + (bits >> 8 & 15)));
            List near = this.getEntitiesOfType(LivingEntity.class, new BoundingBox(pos, new BlockPos(pos.getX(), this.getHeight(), pos.getZ())).expand(3.0D, 3.0D, 3.0D), new EntityFilter(this));
            if (!near.isEmpty()) {
               pos = ((Entity2) near.get(this.random.nextInt(near.size()))).getPosition();
            }
            if (this.isRainingAt(pos)) {
               this.addEffect(new SpawnEffect(this, pos.getX(), pos.getY(), pos.getZ()));
            }
         }
      }
   }

   /** Now and then a spot of the chunk near a player freezes: still water turns to ice, snow settles where it snows. */
   @Override
   protected void updateChunkAmbience(int x, int z, Chunk chunk) {
      if (this.random.nextInt(16) != 0) {
         return;
      }
      int bits = this.random.nextInt();
      BlockPos top = this.getTopSolid(new BlockPos(x + (bits & 15), 0, z + (bits >> 8 & 15)));
      if (this.canFreeze(top.down())) {
         this.setBlockState(top.down(), Blocks.ICE.getDefaultState());
      }
      if (this.isRaining() && this.canSnowAt(top)) {
         this.setBlockState(top, Blocks.SNOW_LAYER.getDefaultState());
      }
   }

   /** Counts the weather on, and tells this world's players where rain or thunder changed. */
   @Override
   protected void updateWeather() {
      boolean wasRaining = this.isRaining();
      float rain = this.rainStrength;
      float thunder = this.thunderStrength;
      super.updateWeather();
      if (rain != this.rainStrength) {
         this.sendToPlayers(new StringTable3(7, this.rainStrength));
      }
      if (thunder != this.thunderStrength) {
         this.sendToPlayers(new StringTable3(8, this.thunderStrength));
      }
      if (wasRaining != this.isRaining()) {
         // 1 starts the rain on the client, 2 ends it
         this.sendToPlayers(new StringTable3(wasRaining ? 2 : 1, 0.0F));
         this.sendToPlayers(new StringTable3(7, this.rainStrength));
         this.sendToPlayers(new StringTable3(8, this.thunderStrength));
      }
   }

   private void sendToPlayers(Packet packet) {
      for (Object player : this.players) {
         if (player instanceof ServerPlayer && ((ServerPlayer) player).connection != null) {
            ((ServerPlayer) player).connection.sendPacket(packet);
         }
      }
   }

   // ---- chunks

   /** Whether the chunk lies within 128 blocks of the spawn point; those stay loaded in a dimension players respawn in. */
   public boolean isKeptLoaded(int chunkX, int chunkZ) {
      BlockPos spawn = this.getSpawnPoint();
      int dx = chunkX * 16 + 8 - spawn.getX();
      int dz = chunkZ * 16 + 8 - spawn.getZ();
      return dx >= -128 && dx <= 128 && dz >= -128 && dz <= 128;
   }

   /** Whether a chunk that isn't loaded must be read or generated now rather than stand in empty. */
   public boolean forcesChunkLoading() {
      return this.findingSpawnPoint;
   }

   /** The tile entities whose positions lie from the first corner up to (not including) the second. */
   public List getTileEntitiesIn(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
      List found = Lists.newArrayList();
      for (Object value : this.loadedTileEntities) {
         TileEntity entity = (TileEntity) value;
         BlockPos pos = entity.getPosition();
         if (pos.getX() >= minX && pos.getY() >= minY && pos.getZ() >= minZ && pos.getX() < maxX && pos.getY() < maxY && pos.getZ() < maxZ) {
            found.add(entity);
         }
      }
      return found;
   }

   // ---- saving

   /**
    * Writes the level file and the changed chunks (all of them where all is set, else a batch),
    * then queues for unloading the chunks that no player watches. Does nothing while saving is off.
    */
   public void save(boolean all, TextWriter progress) throws SecretException {
      if (!this.chunkProvider.isEmpty()) {
         return;
      }
      if (progress != null) {
         progress.writeName("Saving level");
      }
      this.release();
      if (progress != null) {
         progress.writeText("Writing chunks");
      }
      this.chunkProvider.trySetState(all, progress);
      for (Object value : Lists.newArrayList(this.chunkCache.getChunks())) {
         Chunk chunk = (Chunk) value;
         if (chunk != null && !this.playerChunkMap.hasChunk(chunk.xPosition, chunk.zPosition)) {
            this.chunkCache.queueChunk(chunk.xPosition, chunk.zPosition);
         }
      }
   }

   /** Writes out what the chunk storage still holds; nothing while saving is off. */
   public void flush() {
      if (this.chunkProvider.isEmpty()) {
         this.chunkProvider.flush();
      }
   }

   /** Writes the level file (with the host's data) and the world's saved data, once it is sure that the save is still this process's. */
   protected void release() throws SecretException {
      this.prepareSave();
      this.saveHandler.writeEntry(this.worldInfo, this.server.getPlayerList().getWorldState());
      this.dataStore.saveAll();
   }

   // ---- entities

   @Override
   protected void trackEntity(Entity2 entity) {
      super.trackEntity(entity);
      this.entitiesByUuid.put(entity.getUniqueID(), entity);
   }

   @Override
   protected void untrackEntity(Entity2 entity) {
      super.untrackEntity(entity);
      this.entitiesByUuid.remove(entity.getUniqueID());
   }

   public Entity2 getEntityByUuid(UUID id) {
      return (Entity2) this.entitiesByUuid.get(id);
   }

   /** Takes the entity out of this world at once without killing it, as a player going to another dimension. */
   public void removeEntity(Entity2 entity) {
      if (entity.riddenByEntity != null) {
         entity.riddenByEntity.mountEntity(null);
      }
      if (entity.ridingEntity != null) {
         entity.mountEntity(null);
      }
      this.players.remove(entity);
      if (entity.addedToChunk && this.isChunkLoaded(entity.chunkCoordX, entity.chunkCoordZ, true)) {
         this.getChunk(entity.chunkCoordX, entity.chunkCoordZ).removeEntity(entity);
      }
      this.loadedEntities.remove(entity);
      this.untrackEntity(entity);
   }

   /** Sends the status to the players that see the entity, and to the entity itself where it is a player. */
   @Override
   public void setEntityState(Entity2 entity, byte state) {
      this.tracker.sendPacket(entity, new PacketEntityAction(entity, state));
   }

   /**
    * The server's form of a particle effect: count particles spread around x, y, z by the offsets,
    * moving at up to speed; with no count the offsets times speed are the one particle's motion.
    */
   public void spawnParticle(ParticleType type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... data) {
      if (count == 0) {
         super.spawnParticle(type, x, y, z, dx * speed, dy * speed, dz * speed, data);
         return;
      }
      for (int i = 0; i < count; ++i) {
         super.spawnParticle(type, x + this.random.nextGaussian() * dx, y + this.random.nextGaussian() * dy, z + this.random.nextGaussian() * dz,
               this.random.nextGaussian() * speed, this.random.nextGaussian() * speed, this.random.nextGaussian() * speed, data);
      }
   }
}
