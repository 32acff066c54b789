/*
 * Holds one chunk column's blocks in up to sixteen 16-high sections, made only when something is
 * put in them. A height map per column and the sky light are kept in step with block changes
 * through updateColumn. Entities are filed in sixteen lists by y over 16 and tile entities in a
 * map by position. onLoad and onUnload hand both to the world, and the loaded flag decides whether
 * tile entity changes reach it. The modified and dirty flags with lastUpdate drive needsSaving,
 * and prepare runs population once per chunk when its neighbours are present.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A 16x256x16 column of the world: sixteen sections of blocks and light, the biome ids, a height map
 * of the highest light-blocking block, the tile entities and the entities standing in it.
 */
public class Chunk {
   private final World world;
   public final int xPosition;
   public final int zPosition;
   /**
    * Indexed by y >> 4; a null entry stands for a section of all air with no stored light.
    */
   private ChunkStorage[] sections = new ChunkStorage[16];
   /**
    * Indexed by z << 4 | x. Byte -1, read as 255, marks a column whose biome is not yet known (see
    * getBiome).
    */
   private byte[] biomeIds = new byte[256];
   /**
    * Indexed by z << 4 | x. Each entry is one above the highest block with nonzero light opacity,
    * or 0 for a column with none.
    */
   private final int[] heightMap = new int[256];
   private final Map tileEntities = Maps.newHashMap();
   /**
    * Entity lists by y / 16, clamped to 0..15.
    */
   private final List[] entityLists = new List[16];
   /**
    * True between onLoad and onUnload. addTileEntity only tells the world, and removeTileEntity
    * only removes anything, while it is true.
    */
   private boolean loaded;
   private boolean terrainPopulated;
   private boolean lightPopulated;
   private boolean modified;
   private boolean dirty;
   private long lastUpdate;
   private long inhabitedTime;

   public Chunk(World world, int x, int z) {
      this.world = world;
      this.xPosition = x;
      this.zPosition = z;
      for (int i = 0; i < this.entityLists.length; ++i) {
         this.entityLists[i] = new ArrayList();
      }
      java.util.Arrays.fill(this.biomeIds, (byte) -1);
   }

   /** Copies the states that a generator put into the primer; air is left out. */
   public Chunk(World world, CipherStrings primer, int x, int z) {
      this(world, x, z);
      boolean sky = world.provider.hasSkyLight();
      for (int bx = 0; bx < 16; ++bx) {
         for (int bz = 0; bz < 16; ++bz) {
            for (int y = 0; y < 256; ++y) {
               BlockState state = primer.getAt(bx, y, bz);
               // Null and air are skipped, so sections that would hold only air stay null.
               if (state != null && state.getBlock() != Blocks.AIR) {
                  if (this.sections[y >> 4] == null) {
                     // A section is built with its base y: y 70 gives index 4 and base 64.
                     this.sections[y >> 4] = new ChunkStorage(y >> 4 << 4, sky);
                  }
                  this.sections[y >> 4].set(bx, y & 15, bz, state);
               }
            }
         }
      }
   }

   public World getWorld() {
      return this.world;
   }

   public boolean isAt(int x, int z) {
      return x == this.xPosition && z == this.zPosition;
   }

   public GridPos getPos() {
      return new GridPos(this.xPosition, this.zPosition);
   }

   public BlockState getBlockState(BlockPos pos) {
      int y = pos.getY();
      try {
         // Negative y, and y of 256 or more, fall through to air without touching the array.
         if (y >= 0 && y >> 4 < this.sections.length) {
            ChunkStorage section = this.sections[y >> 4];
            if (section != null) {
               return section.get(pos.getX() & 15, y & 15, pos.getZ() & 15);
            }
         }
      } catch (Throwable t) {
         // Any failure while reading is rethrown wrapped in a crash report that names the
         // position.
         CrashReport report = CrashReport.create(t, "Reading a block of a chunk");
         report.addSection("Block being read").add("Location", new BlockPosLabel(this, pos));
         throw new ReportedException(report);
      }
      return Blocks.AIR.getDefaultState();
   }

   public Block getBlock(BlockPos pos) {
      return this.getBlockState(pos).getBlock();
   }

   public Block getBlock(int x, int y, int z) {
      return this.getBlock(new BlockPos(x, y, z));
   }

   public int getBlockMetadata(BlockPos pos) {
      BlockState state = this.getBlockState(pos);
      try {
         return state.getBlock().getMetaFromState(state);
      } catch (Throwable t) {
         CrashReport report = CrashReport.create(t, "Reading the metadata of a block of a chunk");
         report.addSection("Block being read").add("Location", new BlockPosLabelAlt(this, pos));
         throw new ReportedException(report);
      }
   }

   public int getOpacity(BlockPos pos) {
      BlockState state = this.getBlockState(pos);
      return state.getBlock().getLightOpacity(state);
   }

   /**
    * Puts the state in and returns the one that stood there, or null when nothing changed. Keeps the
    * height map and the column's sky light in step.
    */
   public BlockState setBlockState(BlockPos pos, Table state) {
      int x = pos.getX() & 15;
      int y = pos.getY();
      int z = pos.getZ() & 15;
      BlockState old = this.getBlockState(pos);
      // Returns null with no change when the same state is already there, or when y lies outside
      // 0..255.
      if (old == state || y < 0 || y >= 256) {
         return null;
      }
      ChunkStorage section = this.sections[y >> 4];
      try {
         if (section == null) {
            // Air put into a missing section changes nothing, so no section is made for it.
            if (state.getBlock() == Blocks.AIR) {
               return null;
            }
            section = this.sections[y >> 4] = new ChunkStorage(y >> 4 << 4, this.world.provider.hasSkyLight());
         }
         section.set(x, y & 15, z, state);
         // Only a change of block kind breaks the old block (on the server side only), drops its
         // tile entity and creates one for a SlotFactory block. A change of state within one block
         // keeps its tile entity.
         if (old.getBlock() != state.getBlock()) {
            if (!this.world.isRemote) {
               old.getBlock().breakBlock(this.world, pos, old);
            }
            this.removeTileEntity(pos);
            if (state.getBlock() instanceof SlotFactory) {
               this.world.setTileEntity(pos, ((SlotFactory) state.getBlock()).createSlot(this.world, state.getBlock().getMetaFromState(state)));
            }
         }
         // The column is recomputed when opacity changes or y is at or above one below the height.
         // With height 64, any y of 63 or more recomputes, since it may raise or lower the top.
         if (old.getBlock().getLightOpacity(old) != state.getBlock().getLightOpacity(state) || y >= this.heightMap[z << 4 | x] - 1) {
            this.updateColumn(x, z);
         }
      } catch (Throwable t) {
         CrashReport report = CrashReport.create(t, "Setting a block of a chunk");
         report.addSection("Block being set").add("Location", new ChunkPosLabel(this, x, y, z));
         throw new ReportedException(report);
      }
      this.modified = true;
      return old;
   }

   public int getHeight(int x, int z) {
      return this.heightMap[(z & 15) << 4 | x & 15];
   }

   /**
    * Returns the base y of the highest non-empty section, or 0 when there is none: sections filled
    * up to index 4 give 64.
    */
   public int getTopFilledSegment() {
      for (int i = this.sections.length - 1; i >= 0; --i) {
         if (this.sections[i] != null && !this.sections[i].isEmpty()) {
            return this.sections[i].getYIndex();
         }
      }
      return 0;
   }

   public ChunkStorage[] getSections() {
      return this.sections;
   }

   public void setSections(ChunkStorage[] sections) {
      this.sections = sections;
   }

   public byte[] getBiomeIds() {
      return this.biomeIds;
   }

   public void setBiomeIds(byte[] biomeIds) {
      this.biomeIds = biomeIds;
   }

   /** The stored biome of the column, asking the biome map once for columns not yet set. */
   public Biome getBiome(BlockPos pos, TileMap map) {
      int index = (pos.getZ() & 15) << 4 | pos.getX() & 15;
      int id = this.biomeIds[index] & 255;
      // 255 is the unset mark set by the constructor. The first lookup asks the map and stores the
      // id, so later calls read it directly.
      if (id == 255) {
         id = map.tileAtOr(pos, Biome.defaultBiome).id;
         this.biomeIds[index] = (byte) id;
      }
      return Biome.byId(id, Biome.defaultBiome);
   }

   /** Height map of every column, then sky light 15 above it and 0 below. */
   public void refresh() {
      for (int x = 0; x < 16; ++x) {
         for (int z = 0; z < 16; ++z) {
            this.updateColumn(x, z);
         }
      }
      this.modified = true;
   }

   public void finish() {
      this.refresh();
      // Also flags lighting as done, which refresh alone does not.
      this.lightPopulated = true;
   }

   private void updateColumn(int x, int z) {
      // The scan starts at the top of the highest filled section, 16 above its base, so empty
      // sections above it are skipped.
      int top = this.getTopFilledSegment() + 16;
      int y = top;
      // Walks down through blocks of opacity 0. With the highest opaque block at y 63 the loop
      // stops at 64, which becomes the height.
      while (y > 0 && this.getOpacity(new BlockPos(x, y - 1, z)) == 0) {
         --y;
      }
      this.heightMap[z << 4 | x] = y;
      // Without sky light only the height map is kept.
      if (!this.world.provider.hasSkyLight()) {
         return;
      }
      // Only existing sections get light, 15 from the height up and 0 below it, so every block
      // under the top opaque block is set dark.
      for (int ly = 0; ly < top; ++ly) {
         ChunkStorage section = this.sections[ly >> 4];
         if (section != null) {
            section.setSkyLight(x, ly & 15, z, ly >= y ? 15 : 0);
         }
      }
   }

   public int getLightFor(Heightmap type, BlockPos pos) {
      int y = pos.getY();
      ChunkStorage section = y >= 0 && y < 256 ? this.sections[y >> 4] : null;
      // Outside any section the value is the type's default where the sky is visible, else 0.
      if (section == null) {
         return this.canSeeSky(pos) ? type.defaultValue : 0;
      }
      // SIGNAL reads sky light, which is 0 in a world without sky; any other type reads block
      // light.
      if (type == Heightmap.SIGNAL) {
         return !this.world.provider.hasSkyLight() ? 0 : section.getSkyLight(pos.getX() & 15, y & 15, pos.getZ() & 15);
      }
      return section.getBlockLight(pos.getX() & 15, y & 15, pos.getZ() & 15);
   }

   public void setLightFor(Heightmap type, BlockPos pos, int value) {
      int y = pos.getY();
      if (y < 0 || y >= 256) {
         return;
      }
      ChunkStorage section = this.sections[y >> 4];
      if (section == null) {
         // A new section holds no light yet, so refresh recomputes heights and sky light for all
         // columns before the value is written.
         section = this.sections[y >> 4] = new ChunkStorage(y >> 4 << 4, this.world.provider.hasSkyLight());
         this.refresh();
      }
      this.modified = true;
      if (type == Heightmap.SIGNAL) {
         section.setSkyLight(pos.getX() & 15, y & 15, pos.getZ() & 15, value);
      } else {
         section.setBlockLight(pos.getX() & 15, y & 15, pos.getZ() & 15, value);
      }
   }

   /** The brighter of the sky light, lessened by amount, and the block light. */
   public int getLightLevel(BlockPos pos, int amount) {
      // Sky light 15 with amount 11 gives 4; block light 7 then wins, giving 7.
      int sky = !this.world.provider.hasSkyLight() ? 0 : this.getLightFor(Heightmap.SIGNAL, pos) - amount;
      int block = this.getLightFor(Heightmap.LIGHT, pos);
      return Math.max(sky, block);
   }

   public boolean canSeeSky(BlockPos pos) {
      return pos.getY() >= this.heightMap[(pos.getZ() & 15) << 4 | pos.getX() & 15];
   }

   public void addEntity(Entity2 entity) {
      int cx = (int) Math.floor(entity.posX / 16.0D);
      int cz = (int) Math.floor(entity.posZ / 16.0D);
      // An entity whose position lies in another chunk is ignored.
      if (cx != this.xPosition || cz != this.zPosition) {
         return;
      }
      // The section index is y / 16 clamped to 0..15: y -5 goes to 0 and y 300 to 15.
      int cy = Math.max(0, Math.min(this.entityLists.length - 1, (int) Math.floor(entity.posY / 16.0D)));
      // The entity records its chunk and section so that removeEntity can find its list.
      entity.addedToChunk = true;
      entity.chunkCoordX = this.xPosition;
      entity.chunkCoordY = cy;
      entity.chunkCoordZ = this.zPosition;
      this.entityLists[cy].add(entity);
      this.dirty = true;
   }

   public void removeEntity(Entity2 entity) {
      this.removeEntityAtIndex(entity, entity.chunkCoordY);
   }

   public void removeEntityAtIndex(Entity2 entity, int index) {
      // Clamped as in addEntity, so an index out of range still names a list.
      index = Math.max(0, Math.min(this.entityLists.length - 1, index));
      this.entityLists[index].remove(entity);
   }

   public List[] getEntitySections() {
      return this.entityLists;
   }

   /** Entities other than the given one whose boxes meet the box and pass the filter. */
   public void collectEntitiesIn(Entity2 except, BoundingBox box, List out, Predicate filter) {
      for (List list : this.sectionsAround(box)) {
         for (Object value : list) {
            Entity2 entity = (Entity2) value;
            if (entity != except && entity.getBoundingBox().intersects(box) && (filter == null || filter.apply(entity))) {
               out.add(entity);
            }
         }
      }
   }

   public void collectEntities(Class type, BoundingBox box, List out, Predicate filter) {
      for (List list : this.sectionsAround(box)) {
         for (Object value : list) {
            Entity2 entity = (Entity2) value;
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && (filter == null || filter.apply(entity))) {
               out.add(entity);
            }
         }
      }
   }

   private List<List> sectionsAround(BoundingBox box) {
      // The box is widened by 2 above and below before sections are chosen. An entity filed in a
      // neighbouring section whose box still reaches into the query box is then checked: minY 30
      // and maxY 33 give sections 1 and 2.
      int low = Math.max(0, Math.min(15, (int) Math.floor((box.minY - 2.0D) / 16.0D)));
      int high = Math.max(0, Math.min(15, (int) Math.floor((box.maxY + 2.0D) / 16.0D)));
      List<List> lists = new ArrayList<>();
      for (int i = low; i <= high; ++i) {
         lists.add(this.entityLists[i]);
      }
      return lists;
   }

   public TileEntity getTileEntity(BlockPos pos) {
      TileEntity entity = (TileEntity) this.tileEntities.get(pos);
      // A tile entity whose isActive is true has been taken away; it is dropped from the map here
      // and null is returned.
      if (entity != null && entity.isActive()) {
         this.tileEntities.remove(pos);
         return null;
      }
      return entity;
   }

   public void addTileEntity(TileEntity entity) {
      this.addTileEntity(entity.getPosition(), entity);
      // The world is told only while the chunk is loaded; onLoad hands over the rest.
      if (this.loaded) {
         this.world.addTileEntity(entity);
      }
   }

   // A block entity's own code calls activate() as it is taken away and deactivate() as it is put
   // back (the furnace that lights, the piston's moving block), so isActive() is true once it is gone.
   public void addTileEntity(BlockPos pos, TileEntity entity) {
      entity.setWorld(this.world);
      entity.setPosition(pos);
      TileEntity old = (TileEntity) this.tileEntities.put(pos, entity);
      // A different entity already at the position is replaced and marked gone by activate.
      if (old != null && old != entity) {
         old.activate();
      }
      entity.deactivate();
   }

   public void removeTileEntity(BlockPos pos) {
      if (this.loaded) {
         TileEntity entity = (TileEntity) this.tileEntities.remove(pos);
         if (entity != null) {
            entity.activate();
         }
      }
   }

   public Map getTileEntities() {
      return this.tileEntities;
   }

   public void onLoad() {
      this.loaded = true;
      // Tile entities, then each entity list, are handed to the world.
      this.world.addTileEntities(this.tileEntities.values());
      for (List list : this.entityLists) {
         this.world.loadEntities(list);
      }
   }

   public void onUnload() {
      this.loaded = false;
      for (Object entity : this.tileEntities.values()) {
         this.world.markTileEntityForRemoval((TileEntity) entity);
      }
      for (List list : this.entityLists) {
         this.world.unloadEntities(list);
      }
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public void markModified() {
      this.modified = true;
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }

   public boolean needsSaving(boolean all) {
      if (all) {
         // With all set, a dirty chunk is saved once the world time differs from lastUpdate.
         // Otherwise it waits until 600 or more after it: with lastUpdate 1000, a dirty chunk
         // waits until 1600. A modified chunk is saved in both cases.
         return this.dirty && this.world.getTotalTime() != this.lastUpdate || this.modified;
      }
      return this.dirty && this.world.getTotalTime() >= this.lastUpdate + 600L || this.modified;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public boolean getTerrainPopulated() {
      return this.terrainPopulated;
   }

   public void setTerrainPopulated(boolean populated) {
      this.terrainPopulated = populated;
   }

   public boolean getLightPopulated() {
      return this.lightPopulated;
   }

   public void setLightPopulated(boolean populated) {
      this.lightPopulated = populated;
   }

   public long getLastUpdate() {
      return this.lastUpdate;
   }

   public void setLastUpdate(long time) {
      this.lastUpdate = time;
   }

   public long getInhabitedTime() {
      return this.inhabitedTime;
   }

   public void setInhabitedTime(long time) {
      this.inhabitedTime = time;
   }

   /** Decorates this chunk once the three neighbours towards +x and +z are there too. */
   public void prepare(WorldAccess2 provider, WorldAccess2 generator, int x, int z) {
      // The eight neighbours, taken by offset from x, z.
      boolean south = provider.isLoaded(x, z - 1);
      boolean east = provider.isLoaded(x + 1, z);
      boolean north = provider.isLoaded(x, z + 1);
      boolean west = provider.isLoaded(x - 1, z);
      boolean southWest = provider.isLoaded(x - 1, z - 1);
      boolean northEast = provider.isLoaded(x + 1, z + 1);
      boolean northWest = provider.isLoaded(x - 1, z + 1);
      boolean southEast = provider.isLoaded(x + 1, z - 1);
      // Each test covers one 2x2 square that holds this chunk. When the other three are loaded,
      // the square's lowest-x, lowest-z chunk is populated, so one call may populate this chunk,
      // its neighbours at -x or -z, or several of them.
      if (east && north && northEast) {
         this.populate(provider, generator, x, z);
      }
      if (west && north && northWest) {
         this.populate(provider, generator, x - 1, z);
      }
      if (south && east && southEast) {
         this.populate(provider, generator, x, z - 1);
      }
      if (south && west && southWest) {
         this.populate(provider, generator, x - 1, z - 1);
      }
   }

   private static void populate(WorldAccess2 provider, WorldAccess2 generator, int x, int z) {
      Chunk chunk = provider.getChunk(x, z);
      if (!chunk.terrainPopulated) {
         // The flag is set before the generator runs, so reaching populate again for this chunk
         // while it runs does nothing.
         chunk.terrainPopulated = true;
         generator.copyTo(provider, x, z);
         chunk.markModified();
      }
   }

   public boolean isPopulated() {
      return this.terrainPopulated;
   }

   public Random getRandomWithSeed(long seed) {
      // + binds tighter than ^, so the seed is xored onto the whole sum.
      return new Random(this.world.getSeed() + (long) (this.xPosition * this.xPosition * 4987142) + (long) (this.xPosition * 5947611)
            + (long) (this.zPosition * this.zPosition) * 4392871L + (long) (this.zPosition * 389711) ^ seed);
   }

   public boolean isEmpty() {
      return false;
   }

   public boolean isRangeEmpty(int startY, int endY) {
      // Steps one section at a time, so the range 0..31 checks sections 0 and 1. A null section
      // counts as empty.
      for (int y = Math.max(0, startY); y < 256 && y <= endY; y += 16) {
         ChunkStorage section = this.sections[y >> 4];
         if (section != null && !section.isEmpty()) {
            return false;
         }
      }
      return true;
   }
}
