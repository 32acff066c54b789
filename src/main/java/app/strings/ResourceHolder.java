/*
 * Client-side world that keeps its own sets of tracked and pending entities, retries failed spawns
 * a few at a time, refreshes chunk ambience in batches of ten, and routes sounds, particles, light
 * levels and saved data to the game client. Per-method keys are formed by XOR with cipherKey; text
 * constants come from linkStringN helpers, which link a call site on first use. That site's first
 * call decrypts one entry of the string table filled by the static initializer and then pins the
 * result as a constant. CallSiteLinkage stores each linked site or its linkage error in a shared
 * atomic array of seventeen cells.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceHolder extends World {
   /**
    * Reused by spawnParticles for every sampled position, so that loop allocates no new position
    * objects.
    */
   private OctreeNode mutablePos;
   /**
    * Coordinates already handled in the current round of updateChunks; cleared once every active
    * chunk has been handled.
    */
   private final Set sentChunks;
   /**
    * Lazy cache filled by decryptString, one slot per entry of encodedStrings; a null slot means
    * that entry has not been decrypted yet.
    */
   private static final String[] decodedStrings;
   /**
    * Entities added through addEntity or spawnEntity; trackEntity requeues only entities found
    * here, and despawnEntity and removeEntity remove them.
    */
   private final Set trackedEntities;
   private Config2 session;
   /**
    * Entities whose spawn failed or that were tracked again while alive; updateWorld retries up to
    * ten per call.
    */
   private final Set pendingEntities;
   public static boolean assertionsDisabled;
   /**
    * Output of the static initializer's decryption pass; decryptString decrypts a slot's entry
    * again with the caller's key before caching it.
    */
   private static final String[] encodedStrings;
   /**
    * Base value that methods XOR with a constant to get the local key they pass along with each
    * string index.
    */
   private static final long cipherKey = Bootstrap3.forClass(0xb523cb8e01cb160dL ^ 0xcd4ec78d9f6873ccL, 0xe29aaf5f1717c6ebL ^ 0x95a0135d1ad70665L, MethodHandles.lookup().lookupClass()).derive(0xb72e04758f1fa56L ^ 0xb72163a5da0f5caL);
   /**
    * Cipher objects keyed by thread id, so each thread reuses its own Cipher, key factory and IV
    * spec after its first lookup.
    */
   private static final Map cipherCache = new HashMap<>(13);
   /**
    * Set by createTracker and used for chunk load, unload and the queued unloads in updateWorld.
    */
   private EntryTable2 entryTable;
   private final GameClient client;
   /**
    * True only while setBlockState runs under a controller that isRemoteClient reports as in a
    * call.
    */
   private boolean lightPass;
   // the client keeps saved data (maps) in memory only; null while World's constructor runs
   private SymbolTable symbolTable;

   // Decrypts the encrypted string table with a key derived from cipherKey.
   static {
      try {
         // The static initializer has its own local key, separate from the per-method keys.
         long key = cipherKey ^ (0xa1450edaf4d684f7L ^ 0xa1454572caaf5ecbL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The long is split big-endian into eight key bytes: byte i is (key << 8*i) >>> 56, so
         // 0x0102030405060708 gives bytes 01 through 08.
         byte[] keyData = new byte[8];
         keyData[0] = (byte)((int)(key >>> 56));
         int keyIndex = 1;

         while(keyIndex < 8) {
            keyData[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
            ++keyIndex;
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and every decryption uses an IV of eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
         // Fourteen slots, matching the size of decodedStrings.
         String[] strings = new String[14];
         int count = 0;
         String data = "";
         int length = "".length();
         // The first chunk length is fixed; each later length is the char right after the previous
         // chunk, and the pre-increment of offset skips that length char.
         int chunkLength = 24;
         int offset = -1;
         boolean lastBlock = false;

         while(true) {
            ++offset;
            // Trace: offset goes from -1 to 0, chars [0,24) are read and offset becomes 24; if
            // text remains, charAt(24) is the next length, and the next pass reads from 25.
            String chunk = data.substring(offset, offset + chunkLength);
            // Each chunk is decrypted, turned back into text by decodeUtf8 and interned.
            strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // Once this block is used up, the loop either stops or, the first time, switches to
            // the second block.
            if ((offset += chunkLength) < length) {
               chunkLength = data.charAt(offset);
               continue;
            }

            if (lastBlock) {
               break;
            }

            // continue with the second block of encrypted strings
            data = "";
            length = "".length();
            // The second block starts with a 32-char chunk instead of 24.
            chunkLength = 32;
            offset = -1;
            lastBlock = true;
         }

         encodedStrings = strings;
         decodedStrings = new String[14];
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the initializer as an unchecked throw, so class
         // init fails with ExceptionInInitializerError.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected void untrackEntity(Entity2 entity) {
      super.untrackEntity(entity);
      // Drops the entity from the retry queue so updateWorld does not spawn it again after it has
      // been untracked.
      if (this.pendingEntities.contains(entity)) {
         this.pendingEntities.remove(entity);
      }

   }

   @Override
   protected WorldAccess2 createTracker() {
      // Kept in a field as well as returned; the constructor stores the result as chunkProvider,
      // and markChunkDirty and updateWorld call entryTable directly.
      this.entryTable = new EntryTable2(this);
      return this.entryTable;
   }

   private static PayloadException rethrow(PayloadException exception) {
      return exception;
   }

   public boolean getLightPass() {
      return this.lightPass;
   }

   @Override
   protected void trackEntity(Entity2 entity) {
      super.trackEntity(entity);
      // Only entities this world tracks get special handling: live ones are queued for a later
      // respawn and dead ones are forgotten; any other entity gets only the base behaviour.
      if (this.trackedEntities.contains(entity)) {
         if (entity.isAlive()) {
            this.pendingEntities.add(entity);
         } else {
            this.trackedEntities.remove(entity);
         }
      }

   }

   public void tick() {
      // Unloaded entities leave the loaded list first, then leave their chunk, are passed to
      // trackEntity, and the unloaded list is cleared last so each is handled once.
      this.loadedEntities.removeAll(this.unloadedEntities);

      for(int index = 0; index < this.unloadedEntities.size(); ++index) {
         Entity2 entity = (Entity2)this.unloadedEntities.get(index);
         int chunkX = entity.chunkCoordX;
         int chunkZ = entity.chunkCoordZ;
         // An entity is removed from a chunk only if it was added to one and that chunk is loaded.
         if (entity.addedToChunk && this.isChunkLoaded(chunkX, chunkZ, true)) {
            this.getChunk(chunkX, chunkZ).removeEntity(entity);
         }
      }

      for(int index = 0; index < this.unloadedEntities.size(); ++index) {
         this.trackEntity((Entity2)this.unloadedEntities.get(index));
      }

      this.unloadedEntities.clear();

      for(int index = 0; index < this.loadedEntities.size(); ++index) {
         Entity2 entity = (Entity2)this.loadedEntities.get(index);
         // A rider whose mount is alive and still points back to it is skipped for this tick, dead
         // check included; a broken link is cleared on both sides.
         if (entity.ridingEntity != null) {
            if (!entity.ridingEntity.isDead && entity.ridingEntity.riddenByEntity == entity) {
               continue;
            }

            entity.ridingEntity.riddenByEntity = null;
            entity.ridingEntity = null;
         }

         if (entity.isDead) {
            int chunkX = entity.chunkCoordX;
            int chunkZ = entity.chunkCoordZ;
            if (entity.addedToChunk && this.isChunkLoaded(chunkX, chunkZ, true)) {
               this.getChunk(chunkX, chunkZ).removeEntity(entity);
            }

            // The post-decrement makes up for the shift after removal: removing index 3 moves the
            // old index 4 into 3, and the loop's increment visits 3 again.
            this.loadedEntities.remove(index--);
            this.trackEntity(entity);
         }
      }

   }

   public void addEntity(int entityId, Entity2 entity) {
      // An entity already holding this id is despawned first, so one id never maps to two live
      // entities.
      Entity2 existing = this.getEntityById(entityId);
      if (existing != null) {
         this.despawnEntity(existing);
      }

      this.trackedEntities.add(entity);
      // The id is set before spawnEntity so the base class and the id map see the same id.
      entity.setEntityId(entityId);
      // spawnEntity also adds to trackedEntities and pendingEntities; both are sets, so the extra
      // adds here change nothing.
      if (!this.spawnEntity(entity)) {
         this.pendingEntities.add(entity);
      }

      // The id map is updated even when the spawn failed, so later lookups find the queued entity.
      this.entitiesById.put(entityId, entity);
   }

   @Override
   public CrashReportCategory createRenderers(CrashReport report) {
      // Each text method builds a local key this way; XOR with a per-call constant gives the long
      // passed with each string index.
      long key = cipherKey ^ (0xc8a2c213c7533737L ^ 0xc8a29499945c519fL);
      CrashReportCategory recorder = super.createRenderers(report);
      // Adds four detail lines to the crash report category; each label comes from a decrypted
      // string and each value from a callable holding this world.
      recorder.addDetail(linkString0(630578007 ^ 630573278, 0xd5926ef4845a23f8L ^ 0xad8cd2885baa0991L ^ key), new ListSizeCallable(this));
      recorder.addDetail(linkString1(740562855 ^ 740587481, 0xe5c213ddb85e2858L ^ 0xd85cb2764efbf1ceL ^ key), new ItemCountCallable(this));
      recorder.addDetail(linkString2(-902769604 ^ -902785165, 0x7d45b23106a917d1L ^ 0x78683d59c9a7ed75L ^ key), new DescriptorCallable(this));
      recorder.addDetail(linkString3(-550274614 ^ -550282344, 0xb99f930dbd94605cL ^ 0xecad9a0fcd2c7be2L ^ key), new DecryptingCallable2(this));
      return recorder;
   }

   @Override
   public void disconnect() {
      long key = cipherKey ^ (0xbd551d23c27a2c3dL ^ 0xbd556a6a5725fbbaL);
      // Disconnects through the session's connection, sending a message built from a decrypted
      // string.
      this.session.getConnection().disconnect(new TextMessage(linkString4(-1748616672 ^ -1748625619, 0xa5a25834311e495fL ^ 0xbcdc3b8254c86c9cL ^ key)));
   }

   @Override
   protected int getViewDistance() {
      return this.client.gameSettings.renderDistance;
   }

   private static String decryptString(int index, long key) {
      try {
         // The slot comes from the index XOR the key's low fifteen bits XOR 11423; for example,
         // index 3 with low bits equal to 11423 gives slot 3.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 11423;
         // Each slot is decrypted only once; after that the cached text is returned without
         // touching the cipher.
         if (decodedStrings[slot] == null) {
            Object[] cipherParts;
            try {
               Long threadId = Thread.currentThread().getId();
               // Thread id boxed as a Long is the cache key, so each thread builds its cipher
               // objects at most once.
               cipherParts = (Object[])cipherCache.get(threadId);
               if (cipherParts == null) {
                  cipherParts = new Object[3];
                  cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[1] = SecretKeyFactory.getInstance("DES");
                  cipherParts[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cipherParts);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Same big-endian split as the static initializer, but here the caller's key becomes
            // the DES key.
            byte[] keyData = new byte[8];
            keyData[0] = (byte)((int)(key >>> 56));
            int keyIndex = 1;

            while(keyIndex < 8) {
               keyData[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
               ++keyIndex;
            }

            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(keySpec);
            ((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
            byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = decodeUtf8(((Cipher)cipherParts[0]).doFinal(encoded));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public Entity2 removeEntity(int entityId) {
      // Returns null and changes nothing when no entity holds the id.
      Entity2 entity = (Entity2)this.entitiesById.remove(entityId);
      if (entity != null) {
         // Untracking before despawn stops trackEntity from queuing the entity for a respawn.
         this.trackedEntities.remove(entity);
         this.despawnEntity(entity);
      }

      return entity;
   }

   public void playSoundAt(BlockPos pos, String soundName, float volume, float pitch, boolean delayed) {
      // Adding 0.5 on each axis plays the sound at the block's centre: BlockPos (10,64,-3) becomes
      // (10.5,64.5,-2.5).
      this.playSound((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D, soundName, volume, pitch, delayed);
   }

   static GameClient getContext(ResourceHolder holder) {
      return holder.client;
   }

   @Override
   public void updateWorld() {
      // Total time grows by one per call; time of day grows only while the game rule named by a
      // decrypted string is true.
      long key = cipherKey ^ (0x4e25d5723e6c4c00L ^ 0x4e25f613ce47c8c9L);
      super.updateWorld();
      this.setTotalTime(this.getTotalTime() + 1L);
      if (this.getGameRules().getBoolean(linkString5(127251410 ^ 127253987, 0xbec28ddbef1fd340L ^ 0x818a8aeb26bc86fdL ^ key))) {
         this.setTimeOfDay(this.getTimeOfDay() + 1L);
      }

      this.profiler.startSection(linkString6(573289438 ^ 573287610, 0xc59575b8fe314409L ^ 0xa8bfe316697500efL ^ key));

      // At most ten pending entities are retried per call; each is removed before the attempt, and
      // a failed spawnEntity puts it back in the set.
      for(int count = 0; count < 10 && !this.pendingEntities.isEmpty(); ++count) {
         Entity2 entity = (Entity2)this.pendingEntities.iterator().next();
         this.pendingEntities.remove(entity);
         // Entities already in the loaded list are dropped from the queue without a second spawn.
         if (!this.loadedEntities.contains(entity)) {
            this.spawnEntity(entity);
         }
      }

      this.profiler.endStartSection(linkString7(63238245 ^ 63221364, 0x7f25ca0948601dcfL ^ 0x11d6b780b0ea985dL ^ key));
      // Queued chunk unloads run before updateChunks, so the ambience pass works on the chunks
      // that remain.
      this.entryTable.unloadQueuedChunks();
      this.profiler.endStartSection(linkString8(1516213782 ^ 1516228608, 0x54f632ac3756df0eL ^ 0x3040e4a818a8429eL ^ key));
      this.updateChunks();
      this.profiler.endSection();
   }

   // Decodes one to three bytes per char.
   private static String decodeUtf8(byte[] data) {
      // Decoded text never has more chars than the input has bytes, so the buffer is sized to
      // data.length and trimmed to count at the end.
      int count = 0;
      char[] chars = new char[data.length];
      int index = 0;
      int length = chars.length;

      while(index < length) {
         int value;
         // Bytes below 0xC0, including stray continuation bytes, become one char each.
         if ((value = 255 & data[index]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            chars[count++] = (char)(high | (char)(data[index] & 63));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(data[index] & 63) << 6);
            ++index;
            chars[count++] = (char)(middle | (char)(data[index] & 63));
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   @Override
   public int getLightLevel(BlockPos pos, int flags) {
      int light = super.getLightLevel(pos, flags);
      // With dynamic lights on, LightCache may adjust the base light level for this position.
      if (Config.isDynamicLights()) {
         light = LightCache.applyLightLevelAt(pos, light);
      }

      return light;
   }

   public void setSpawnData(GraphRegistry scoreboard) {
      // Assigns the inherited scoreboard field.
      this.scoreboard = scoreboard;
   }

   public void invalidateRegion(int x1, int y1, int z1, int x2, int y2, int z2) {
   }

   /**
    * Calls the superclass setBlockState directly with flags 3, so the lightPass handling in this
    * class's setBlockState does not run on this path.
    */
   public boolean invalidateAndPlace(BlockPos pos, BlockState state) {
      int x = pos.getX();
      int y = pos.getY();
      int z = pos.getZ();
      this.invalidateRegion(x, y, z, x, y, z);
      return super.setBlockState(pos, state, 3);
   }

   /**
    * Loading or unloading goes to entryTable; unloading also marks the chunk's whole column dirty.
    */
   public void markChunkDirty(int chunkX, int chunkZ, boolean load) {
      if (load) {
         this.entryTable.loadChunk(chunkX, chunkZ);
      } else {
         this.entryTable.unloadChunk(chunkX, chunkZ);
      }

      if (!load) {
         // Chunk (2,-1) covers x 32..47 and z -16..-1, with y from 0 to 256.
         this.markRangeDirty(chunkX * 16, 0, chunkZ * 16, chunkX * 16 + 15, 256, chunkZ * 16 + 15);
      }

   }

   @Override
   public void despawnEntity(Entity2 entity) {
      super.despawnEntity(entity);
      // Removing from trackedEntities means a later trackEntity call will not queue this entity
      // for a respawn.
      this.trackedEntities.remove(entity);
   }

   protected void clearBuffers() {
   }

   @Override
   public Entity2 getEntityById(int entityId) {
      // The local player answers for its own id without a lookup in the base class.
      return entityId == this.client.player.getEntityId() ? this.client.player : super.getEntityById(entityId);
   }

   public Block getBlockState(int x, int y, int z) {
      // Allocates a new BlockPos on each call.
      return this.getBlockState(new BlockPos(x, y, z)).getBlock();
   }

   @Override
   public boolean setBlockState(BlockPos pos, Table state, int flags) {
      // The flag is set only for the length of the superclass call and is reset once it returns.
      this.lightPass = this.isRemoteClient();
      boolean placed = super.setBlockState(pos, state, flags);
      this.lightPass = false;
      return placed;
   }

   @Override
   public void playSound(double x, double y, double z, String soundName, float volume, float pitch, boolean delayed) {
      double distanceSq = this.client.getViewEntity().distanceSq(x, y, z);
      Scrollbar sound = new Scrollbar(new ResourceIdentifier(soundName), volume, pitch, (float)x, (float)y, (float)z);
      // Only delayed sounds more than ten blocks away (squared distance over 100) wait; the delay
      // in ticks is distance / 40 * 20, so 20 blocks gives 10 ticks.
      if (delayed && distanceSq > 100.0D) {
         double distance = Math.sqrt(distanceSq) / 40.0D;
         this.client.getSoundHandler().playDelayed(sound, (int)(distance * 20.0D));
      } else {
         this.client.getSoundHandler().play(sound);
      }

   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Builds a mutable site whose first target collects the call's arguments into an Object[]
      // and passes them to the linkHandle1 handle, ahead of the bound lookup, site and name.
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle collector = linkHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{lookup, site, name};
         MethodHandle target = MethodHandles.insertArguments(collector, 0, arguments);
         // The explicit cast adapts the collector's Object signature to the requested call-site
         // type, such as (int,long)String.
         target = MethodHandles.explicitCastArguments(target, type);
         site.setTarget(target);
         return site;
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }
   }

   public void spawnParticles(int centerX, int centerY, int centerZ) {
      // Each axis offset is nextInt(16) minus nextInt(16), so it runs from -15 to 15 and falls
      // near zero most often.
      int range = 16;
      Random random = new Random();
      ItemStack heldItem = this.client.player.getHeldItem();
      boolean showBarriers;
      // Barrier particles are shown only in creative mode while the held item's block is a
      // barrier.
      if (this.client.controller.getGameType() == ConfigEntry.CREATIVE && heldItem != null) {
         showBarriers = Block.fromItem(heldItem.getItem()) == Blocks.BARRIER;
      } else {
         showBarriers = false;
      }

      OctreeNode pos = this.mutablePos;

      for(int attempt = 0; attempt < 1000; ++attempt) {
         // Positions use the world's random, while the display ticks get the local Random made
         // above.
         int x = centerX + this.random.nextInt(range) - this.random.nextInt(range);
         int y = centerY + this.random.nextInt(range) - this.random.nextInt(range);
         int z = centerZ + this.random.nextInt(range) - this.random.nextInt(range);
         // The shared mutable position is moved in place rather than replaced.
         pos.setOrigin(x, y, z);
         BlockState state = this.getBlockState(pos);
         state.getBlock().randomDisplayTick(this, pos, state, random);
         if (showBarriers && state.getBlock() == Blocks.BARRIER) {
            this.spawnParticle(ParticleType.BARRIER, (double)((float)x + 0.5F), (double)((float)y + 0.5F), (double)((float)z + 0.5F), 0.0D, 0.0D, 0.0D, new int[0]);
         }
      }

   }

   @Override
   public void setTimeOfDay(long time) {
      long key = cipherKey ^ (0x4bc74fac0adde16bL ^ 0x4bc733c38ea91b00L);
      // A negative time is stored as its absolute value: -6000 becomes 6000, and the game rule
      // named by one decrypted string gets one of two decrypted values.
      if (time < 0L) {
         time = -time;
         this.getGameRules().setValue(linkString9(2125124553 ^ 2125134296, 0x7ef753e179619a30L ^ 0x2f7035a4204b9504L ^ key), linkString10(-468415136 ^ -468414869, 0x985dd4a197db7deL ^ 0x41c9d2f712cf11fcL ^ key));
      } else {
         this.getGameRules().setValue(linkString11(-1557799535 ^ -1557792896, 0xe81abbba20766df0L ^ 0xb99dddff795c62c4L ^ key), linkString12(-1857195011 ^ -1857207918, 0xf79923895e48d714L ^ 0xbde4558fc1bf405dL ^ key));
      }

      super.setTimeOfDay(time);
   }

   @Override
   protected void updateChunks() {
      long key = cipherKey ^ (0x1dcdde352ef052f8L ^ 0x1dcd812b5d449a41L);
      super.updateChunks();
      // Chunks that are no longer active are dropped first; if every active chunk has been
      // handled, the round starts over.
      this.sentChunks.retainAll(this.activeChunks);
      if (this.sentChunks.size() == this.activeChunks.size()) {
         this.sentChunks.clear();
      }

      int updated = 0;

      for(ChunkCoord coord : (Set<ChunkCoord>)this.activeChunks) {
         if (!this.sentChunks.contains(coord)) {
            int x = coord.x * 16;
            int z = coord.z * 16;
            this.profiler.startSection(linkString13(620822324 ^ 620796068, 0x4df8dd8cf5dd602L ^ 0x571caba625782667L ^ key));
            Chunk chunk = this.getChunk(coord.x, coord.z);
            this.updateChunkAmbience(x, z, chunk);
            this.profiler.endSection();
            this.sentChunks.add(coord);
            ++updated;
            // At most ten chunks are handled per call: 25 active chunks take calls of 10, 10 and
            // 5, and the next call clears the set.
            if (updated >= 10) {
               return;
            }
         }
      }

   }

   private boolean isRemoteClient() {
      // True only when the controller is the ReentrantGuard put in place by the constructor and it
      // reports being inside a call.
      if (this.client.controller instanceof ReentrantGuard) {
         return ((ReentrantGuard)this.client.controller).isInCall();
      } else {
         return false;
      }
   }

   @Override
   public boolean spawnEntity(Entity2 entity) {
      boolean spawned = super.spawnEntity(entity);
      // Every entity passed here is tracked, so trackEntity can requeue it later.
      this.trackedEntities.add(entity);
      if (!spawned) {
         this.pendingEntities.add(entity);
      } else if (entity instanceof Creature2) {
         this.client.getSoundHandler().play(new MovingEntitySound((Creature2)entity));
      }

      return spawned;
   }

   @Override
   public SavedData loadData(Class type, String name) {
      // Once symbolTable is assigned, reads and writes go to it instead of the superclass store.
      return this.symbolTable == null ? super.loadData(type, name) : this.symbolTable.loadEntry(type, name);
   }

   @Override
   public void setData(String name, SavedData data) {
      if (this.symbolTable == null) {
         super.setData(name, data);
      } else {
         this.symbolTable.putEntry(name, data);
      }
   }

   static Set getTrackedEntities(ResourceHolder holder) {
      return holder.trackedEntities;
   }

   public ResourceHolder(Config2 session, SpriteOptions settings, int dimension, Difficulty difficulty, Profiler profiler) {
      // The superclass constructor runs before any field of this class is set, which is why the
      // overrides check symbolTable for null.
      super(new CacheStore(), new EntryValue(settings, linkString14(1658669873 ^ 1658671754, 0x49c702a90ccfc4b7L ^ 0x484bb02b9fbde995L ^ (cipherKey ^ (0xe2677497e110d45L ^ 0xe262119c7cde69dL)))), WorldRenderer.forDimension(dimension), profiler, true);
      this.client = GameClient.getInstance();
      // The entity sets are created before anything else here runs, so calls that use them, such
      // as spawnEntity, find them ready.
      this.trackedEntities = Sets.newHashSet();
      this.pendingEntities = Sets.newHashSet();
      this.sentChunks = Sets.newHashSet();
      this.mutablePos = new OctreeNode(0, 0, 0, 3);
      this.lightPass = false;
      this.session = session;
      this.getWorldInfo().setDifficulty(difficulty);
      this.provider.init2(this);
      this.setSpawnPoint(new BlockPos(8, 64, 8));
      // createTracker also stores entryTable, so the chunk provider and entryTable are the same
      // object.
      this.chunkProvider = this.createTracker();
      this.symbolTable = new SymbolTable();
      this.initSkylight();
      this.initWeather();
      // Passes this world to the worldInit hook once setup is complete.
      Dispatcher.dispatch(Dispatcher.worldInit, new Object[]{this});
      // The controller is wrapped only when its class is exactly ActionController; subclasses and
      // null are left unchanged.
      if (this.client.controller != null && this.client.controller.getClass() == ActionController.class) {
         this.client.controller = new ReentrantGuard(this.client, session);
      }

   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The two collected arguments are the string index and key from the linkString call.
      int index = (Integer)arguments[0];
      long key = (Long)arguments[1];
      String value = decryptString(index, key);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // After the first call, the site returns the decrypted text directly, ignoring its int and
      // long arguments, so decryption runs once per call site.
      handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return value;
   }

   @Override
   public void addParticle(double x, double y, double z, double motionX, double motionY, double motionZ, CompoundTag tag) {
      this.client.particleManager.addParticle(new ParticleBurst(this, x, y, z, motionX, motionY, motionZ, this.client.particleManager, tag));
   }

   static Set getPendingEntities(ResourceHolder holder) {
      return holder.pendingEntities;
   }

   /**
    * The cast to a type variable lets any Throwable, checked or not, escape without a throws
    * clause; the method never returns, so callers can write throw around it.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String linkString0(int index, long key) {
      // Cell 0 holds this method's linked call site, or the linkage error from the first attempt,
      // which get() then rethrows on every call.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            // The site is built by invoking linkHandle0's handle with a lookup, a name and the
            // type (int,long)String.
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact types (int,long)String, which the int and long parameters
         // and the String cast supply.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle linkHandle0() {
      // Cell 1 caches a static handle whose type, from linkType0, matches the bootstrap method's
      // signature.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ResourceHolder.class, "", linkType0()), null);
         } catch (ReflectiveOperationException error) {
            // Reflection failures become the matching LinkageError so the cell can store them.
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType linkType0() {
      // Type of a call-site bootstrap: lookup, name and type in, CallSite out.
      return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType linkType1() {
      return MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
   }

   private static String linkString1(int index, long key) {
      // Same as linkString0, using cell 2.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString2(int index, long key) {
      // Same as linkString0, using cell 3.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString3(int index, long key) {
      // Same as linkString0, using cell 4.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString4(int index, long key) {
      // Same as linkString0, using cell 5.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString5(int index, long key) {
      // Same as linkString0, using cell 6.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString6(int index, long key) {
      // Same as linkString0, using cell 7.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString7(int index, long key) {
      // Same as linkString0, using cell 8.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString8(int index, long key) {
      // Same as linkString0, using cell 9.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle linkHandle1() {
      // Cell 10 caches the handle that bootstrap binds as each site's first target; its type
      // matches bootstrapConstant's signature.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(ResourceHolder.class, "", linkType2()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType linkType2() {
      // Lookup, site, name and the collected arguments in, the resolved value out.
      return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   private static String linkString9(int index, long key) {
      // Same as linkString0, using cell 11.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString10(int index, long key) {
      // Same as linkString0, using cell 12.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString11(int index, long key) {
      // Same as linkString0, using cell 13.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString12(int index, long key) {
      // Same as linkString0, using cell 14.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString13(int index, long key) {
      // Same as linkString0, using cell 15.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString14(int index, long key) {
      // Same as linkString0, using cell 16, the last of the seventeen cells.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static final class CallSiteLinkage {
      /**
       * Cells 0 to 16 are shared by every linkStringN and linkHandleN method; each holds one
       * result once set.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells;
      final Object value;
      final LinkageError error;

      static {
         cells = new AtomicReferenceArray(17);
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result, so threads racing to link the same cell
         // all read back the same value or error.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A stored error is thrown again on every access, so a failed link is never retried.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object site;
         try {
            site = bootstrap.invokeWithArguments(arguments);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            }

            // arguments[2] is the expected MethodType; a site whose target type differs is
            // rejected with WrongMethodTypeException.
            if (((CallSite)site).getTarget().type().equals(arguments[2])) {
               return site;
            }

            throw new WrongMethodTypeException();
         } catch (Error error) {
            // Errors pass through unchanged, and any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only a bootstrap with at least two parameters whose first is a Lookup; the
            // result is cast through an identity handle for the class in arguments[2].
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException exception) {
         // A cause that is already a LinkageError is returned as is; otherwise the exception type
         // picks the error subclass.
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(exception.getMessage());
            // IncompatibleClassChangeError is the default, replaced by IllegalAccessError,
            // NoSuchMethodError or NoSuchFieldError when the exception type matches.
            if (exception instanceof IllegalAccessException) {
               error = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(exception.getMessage());
            }

            ((LinkageError)error).initCause(exception.getCause() == null ? exception : exception.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same trick as sneakyThrow: rethrows the call site's throwable unchanged, without wrapping.
       */
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T)throwable;
      }
   }
}
