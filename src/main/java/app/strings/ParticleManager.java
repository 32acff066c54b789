/*
 * Keeps live particles in a grid of lists, indexed by the layer that Particle.getRenderPass
 * returns and by a pass chosen from the particle's scale, plus a separate list of ParticleSpawner
 * objects that follow entities. Particles come in through createParticle, which looks up a factory
 * registered under an integer id, or through addParticle directly, or through the block helpers
 * spawnAtSide and spawnBlockParticles. tick advances and prunes every list, render draws layers 0
 * to 2 with shared GL state, and renderLitParticles draws layer 3. When a particle throws during
 * tick or render, a crash report is built whose labels come from a DES-encrypted string table,
 * decrypted on first use and cached through lazily linked mutable call sites. setWorld swaps the
 * world and empties every list.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ParticleManager {
   /**
    * Outer index is the layer from getRenderPass, 0 to 3. Inner index is the pass: 0 for particles
    * whose scale is not exactly 1.0, and 1 for those at 1.0. The constructor fills all eight
    * cells, so later code indexes them without null checks. A render pass outside 0..3 throws
    * ArrayIndexOutOfBoundsException in addParticle.
    */
   private List[][] layers = new List[4][];
   protected World world;
   private HandlerRegistry renderer;
   private Random random = new Random();
   /**
    * Cache of plain strings filled by decrypt, parallel to encryptedStrings; a null slot means
    * that entry has not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Strings produced by the static initializer; decrypt reads them back as ISO-8859-1 bytes and
    * applies one more DES pass with a per-call key.
    */
   private static final String[] encryptedStrings;
   /**
    * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and a zero IV, so each
    * thread reuses its own cipher objects in decrypt.
    */
   private static final Map threadCipherCache;
   /**
    * Computed once at class load from Bootstrap3; each method xors it with its own constant to get
    * a local seed, which updateParticle and render mix into the keys of their string lookups.
    */
   private static final long cipherSeed = Bootstrap3.forClass(0x646c5aa320f45030L ^ 0x7d17c15c7ab23296L, 0xa301e03c5a1318feL ^ 0x4a26e3ff7d443c9dL, MethodHandles.lookup().lookupClass()).derive(0xf197231f526957f5L ^ 0xf19729a23e31c1c0L);
   /**
    * Identifier activated on the renderer for layers 0 and 2 in render; its text is decrypted from
    * the string table at class load.
    */
   private static final ResourceIdentifier renderState;
   /**
    * Particle type id to factory, filled by registerParticles; registering an id that is already
    * present replaces the earlier factory.
    */
   private Map factories = Maps.newHashMap();
   /**
    * Holds ParticleSpawner objects rather than Particles; tick casts each element to
    * ParticleSpawner, and spawnParticles is the only method here that adds to it.
    */
   private List particles = Lists.newArrayList();
   /**
    * Read only as the loop condition of the do-while in the static initializer.
    */
   private static boolean assertionsOff;

   public ParticleManager(World world, HandlerRegistry renderer) {
      long seed = cipherSeed ^ (0x40a44bbed40fa845L ^ 0x40a47c3606150b98L);

      // All eight lists must exist before registerParticles and any addParticle call, because no
      // later code checks for null.
      for(int layer = 0; layer < 4; ++layer) {
         this.layers[layer] = new List[2];

         for(int pass = 0; pass < 2; ++pass) {
            this.layers[layer][pass] = Lists.newArrayList();
         }
      }

      this.world = world;
      this.renderer = renderer;
      this.registerParticles();
   }

   /**
    * The id is autoboxed to an Integer key, so createParticle must look it up with the same int
    * value.
    */
   public void registerFactory(int id, ParticleFactory factory) {
      this.factories.put(id, factory);
   }

   /**
    * Returns null when no factory is registered for id or the factory returns null. A non-null
    * result has been passed to addParticle, which may still drop it (trails disabled) or merge it
    * into an existing billboard, so the returned particle is not necessarily in any list.
    */
   public Particle createParticle(int id, double x, double y, double z, double motionX, double motionY, double motionZ, int[] parameters) {
      long seed = cipherSeed ^ (0x9fce4e264ed06dbfL ^ 0x9fce6371de7cd16dL);
      ParticleFactory factory = (ParticleFactory)this.factories.get(id);
      if(factory != null) {
         Particle particle = factory.create(id, this.world, x, y, z, motionX, motionY, motionZ, parameters);
         if(particle != null) {
            this.addParticle(particle);
            return particle;
         }
      }

      return null;
   }

   public void addParticle(Particle particle) {
      long seed = cipherSeed ^ (0xd82b4817aa3d2204L ^ 0xd82b0f09bd456f1eL);
      // Null particles are ignored, and so are TrailParticle instances while
      // Config.trailsEnabled() is false; no error is raised in either case.
      if(particle != null && (!(particle instanceof TrailParticle) || Config.trailsEnabled())) {
         int layer = particle.getRenderPass();
         // Example: a particle with scale 0.5 goes to pass 0, which render draws with depth writes
         // off; one with scale 1.0 goes to pass 1, drawn with depth writes on.
         int pass = particle.getScale() != 1.0F?0:1;
         // Each cell holds at most 4000 particles: when it is full, the oldest (index 0) is
         // dropped before the new one is handled. This happens even if the new particle then
         // merges and adds nothing.
         if(this.layers[layer][pass].size() >= 4000) {
            this.layers[layer][pass].remove(0);
         }

         // Only BillboardParticle instances try to merge. If tryMerge finds a billboard at exactly
         // the same position, that one's age is reset and the new particle is discarded.
         if(particle instanceof BillboardParticle && this.tryMerge(particle, this.layers[layer][pass])) {
            return;
         }

         this.layers[layer][pass].add(particle);
      }

   }

   /**
    * Ticks all four layers in order 0 to 3, then every spawner. Spawners that report isDead after
    * their own tick are removed at the end.
    */
   public void tick() {
      long seed = cipherSeed ^ (0x9eca38474caa5c2bL ^ 0x9eca2643054aaf8aL);

      int layer;
      for(layer = 0; layer < 4; ++layer) {
         this.tickLayer(layer);
      }

      // Dead spawners are collected first and removed after the walk, because removing while the
      // iterator runs would make it throw ConcurrentModificationException.
      ArrayList finished = Lists.newArrayList();
      Iterator iterator = this.particles.iterator();

      while(iterator.hasNext()) {
         ParticleSpawner spawner = (ParticleSpawner)iterator.next();
         spawner.tick();
         if(spawner.isDead) {
            finished.add(spawner);
         }
      }

      this.particles.removeAll(finished);
   }

   /**
    * Ticks pass 0 before pass 1 for the given layer.
    */
   private void tickLayer(int layer) {
      long seed = cipherSeed ^ (0xc08c5566ec2f081bL ^ 0xc08c469a7c2f23feL);

      for(int pass = 0; pass < 2; ++pass) {
         this.tickParticles(this.layers[layer][pass]);
      }

   }

   /**
    * Ticks every particle in one cell, then removes those that set isDead during their tick.
    */
   private void tickParticles(List list) {
      long seed = cipherSeed ^ (0x51e4f6f4f5297b6dL ^ 0x51e4fc9c244d0043L);
      ArrayList finished = Lists.newArrayList();

      // size() is re-read on every step, so a particle appended to this same list during the loop
      // is ticked in the same call.
      for(int index = 0; index < list.size(); ++index) {
         Particle particle = (Particle)list.get(index);
         this.updateParticle(particle);
         if(particle.isDead) {
            finished.add(particle);
         }
      }

      // Dead particles stay in the list until the whole cell has been ticked. removeAll then drops
      // every element equal to one of them.
      list.removeAll(finished);
   }

   /**
    * Any Throwable from the particle's tick, errors included, becomes a crash report that records
    * the particle and its layer, and is rethrown as PayloadException, so one failing particle ends
    * the whole tick.
    */
   private void updateParticle(Particle particle) {
      long seed = cipherSeed ^ (0x9cdb19a63b730f1eL ^ 0x9cdb3bb43bdb2965L);

      try {
         particle.tick();
      } catch (Throwable thrown) {
         // Each label comes from its own call site with an index and a key mixed with this
         // method's seed. The first call decrypts the text and later calls return the cached
         // constant.
         CrashReport report = CrashReport.fromThrowable(thrown, stringSite1(1344898914 ^ 1344929155, 0x5f392d17bff7fd42L ^ 0x2d771119aee6ae3dL ^ seed));
         CrashReportCategory category = report.addCategory(stringSite2(1814115309 ^ 1814107305, 0xf87baba2936dcecdL ^ 0xc5961ac0532f4012L ^ seed));
         int layer = particle.getRenderPass();
         category.recordCall(stringSite3(-1160791741 ^ -1160793155, 0x645500812ae9f942L ^ 0x4c599753a20ada26L ^ seed), new ParticleDetail(this, particle));
         category.recordCall(stringSite4(1903961494 ^ 1903976696, 0x24f71f448d8e1e9dL ^ 0x7909152eced7f26fL ^ seed), new LayerDetail(this, layer));
         throw new PayloadException(report);
      }
   }

   /**
    * Draws layers 0 to 2 only; layer 3 is left to renderLitParticles. Camera values are read once
    * per frame and the same values are passed to every particle.
    */
   public void render(Entity2 entity, float partialTicks) {
      long seed = cipherSeed ^ (0x8689761c5e4cce80L ^ 0x868904f08fd78f87L);
      float sinYaw = CameraHelper.getSinYaw();
      int flagBits = Flags.getFlagBits();
      float cosYaw = CameraHelper.getCosYaw();
      float lookX = CameraHelper.getLookX();
      float lookZ = CameraHelper.getLookZ();
      float cosPitch = CameraHelper.getCosPitch();
      GlStateManager.enableAlphaBlend();
      // Interpolates the viewer position between ticks. Example: prevPosX 10, posX 12 and
      // partialTicks 0.25 give 10.5. These static offsets are shared by every particle drawn after
      // this point.
      Particle.viewOffsetX = entity.prevPosX + (entity.posX - entity.prevPosX) * (double)partialTicks;
      Particle.viewOffsetY = entity.prevPosY + (entity.posY - entity.prevPosY) * (double)partialTicks;
      Particle.viewOffsetZ = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * (double)partialTicks;
      // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, giving ordinary alpha blending.
      // 516 is GL_GREATER, and 0.003921569 is 1/255, so only pixels with alpha above one step from
      // zero are drawn.
      GlStateManager.blendFunc(770, 771);
      GlStateManager.alphaFunc(516, 0.003921569F);
      int layer = 0;

      // Works like a for loop over layers 0, 1 and 2; when layer reaches 3, control falls to the
      // state reset below and returns.
      while(true) {
         if(layer < 3) {
            for(int pass = 0; pass < 2; ++pass) {
               // Empty cells are skipped entirely, so they cost no state change and no tessellator
               // draw.
               if(!this.layers[layer][pass].isEmpty()) {
                  // Pass 0 (scaled particles) is drawn without writing depth, and pass 1 writes
                  // depth.
                  switch(pass) {
                  case 0:
                     GlStateManager.setDepthMask(false);
                     break;
                  case 1:
                     GlStateManager.setDepthMask(true);
                  }

                  // Layer 1 binds TileMap2.rootKey; layers 0 and 2 fall to the default branch and
                  // bind renderState.
                  switch(layer) {
                  case 1:
                     this.renderer.activate(TileMap2.rootKey);
                     break;
                  default:
                     this.renderer.activate(renderState);
                  }

                  GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
                  // Each non-empty cell is one batch: begun here, filled by the particles, then
                  // drawn by process after the inner loop.
                  Tessellator chunkRenderer = Tessellator.getDefault();
                  BufferBuilder batch = chunkRenderer.getData();
                  batch.beginDefault();

                  for(int index = 0; index < this.layers[layer][pass].size(); ++index) {
                     Particle particle = (Particle)this.layers[layer][pass].get(index);
                     // Each particle's brightness for this frame is handed to the batch before the
                     // particle writes its vertices.
                     batch.setDepth(particle.getBrightnessForRender(partialTicks));

                     try {
                        // The camera values go in the order sinYaw, cosPitch, cosYaw, lookX,
                        // lookZ; renderLitParticles fills the same parameter slots with values it
                        // computes itself.
                        particle.render(batch, entity, partialTicks, sinYaw, cosPitch, cosYaw, lookX, lookZ);
                     } catch (Throwable thrown) {
                        // A throw here leaves the current batch begun but never processed, and is
                        // rethrown as PayloadException with the particle and the layer recorded.
                        CrashReport report = CrashReport.fromThrowable(thrown, stringSite5(1095244634 ^ 1095248298, 0x4a1dd8d35ce1ee24L ^ 0x4314494099d9237L ^ seed));
                        CrashReportCategory category = report.addCategory(stringSite6(-871754745 ^ -871751564, 0x6164913062628c52L ^ 0x2cbd892a537a76c0L ^ seed));
                        category.recordCall(stringSite7(-1255220352 ^ -1255226030, 0xe5390ec5e32945f6L ^ 0xde5b2b15f4fc95c1L ^ seed), new ParticleDetailB(this, particle));
                        category.recordCall(stringSite8(-1857303644 ^ -1857307321, 0x8425cad9a36e6e43L ^ 0xe05ebcd33197564dL ^ seed), new app.strings.DecodeTask(this, layer));
                        throw new PayloadException(report);
                     }
                  }

                  chunkRenderer.process();
               }
            }

            ++layer;
            continue;
         }

         // Restores depth writes, turns blending off and sets the alpha threshold back to 0.1
         // after the last layer.
         GlStateManager.setDepthMask(true);
         GlStateManager.disableBlending();
         GlStateManager.alphaFunc(516, 0.1F);
         return;
      }
   }

   /**
    * Draws layer 3 using rotation values computed from the entity's own yaw and pitch instead of
    * CameraHelper. It changes no GL state, sets no view offsets, neither begins nor processes the
    * batch, and lets particle exceptions propagate without a crash report.
    */
   public void renderLitParticles(Entity2 entity, float partialTicks) {
      long seed = cipherSeed ^ (0x849b82ef53f6786bL ^ 0x849bdfa30a920c53L);
      // 0.017453292 is pi/180, the degrees-to-radians factor. Example: yaw 90 becomes about
      // 1.5708, so cosYaw is about 0 and sinYaw is 1.
      float degreesToRadians = 0.017453292F;
      float cosYaw = MathUtil.cos(entity.yaw * 0.017453292F);
      float sinYaw = MathUtil.sin(entity.yaw * 0.017453292F);
      // At pitch 0 both rotationYZ and rotationXY are 0; at pitch 90 they reduce to -sinYaw and
      // cosYaw.
      float rotationYZ = -sinYaw * MathUtil.sin(entity.pitch * 0.017453292F);
      float rotationXY = cosYaw * MathUtil.sin(entity.pitch * 0.017453292F);
      float cosPitch = MathUtil.cos(entity.pitch * 0.017453292F);

      for(int pass = 0; pass < 2; ++pass) {
         List list = this.layers[3][pass];
         if(!list.isEmpty()) {
            BufferBuilder batch = Tessellator.getDefault().getData();

            for(int index = 0; index < list.size(); ++index) {
               Particle particle = (Particle)list.get(index);
               batch.setDepth(particle.getBrightnessForRender(partialTicks));
               particle.render(batch, entity, partialTicks, cosYaw, cosPitch, sinYaw, rotationYZ, rotationXY);
            }
         }
      }

   }

   /**
    * Spawns one particle just outside the given face of the block at pos. Blocks whose render type
    * is -1 produce nothing.
    */
   public void spawnAtSide(BlockPos pos, Direction side) {
      long seed = cipherSeed ^ (0xb3d484ac4198b47fL ^ 0xb3d4f0245d5c68a9L);
      Table state = this.world.getBlockState(pos);
      Block block = state.getFactory();
      if(block.getRenderType() != -1) {
         int blockX = pos.getX();
         int blockY = pos.getY();
         int blockZ = pos.getZ();
         float margin = 0.1F;
         // The coordinate is random within the block's bounds, kept 0.1 away from each edge.
         // Example: bounds 0..1 and blockX 5 give x = 5 + r*0.8 + 0.1, a value in [5.1, 5.9).
         double x = (double)blockX + this.random.nextDouble() * (double)(block.getMaxX() - block.getMinX() - (double)(margin * 2.0F)) + (double)margin + block.getMinX();
         double y = (double)blockY + this.random.nextDouble() * (double)(block.getMaxY() - block.getMinY() - (double)(margin * 2.0F)) + (double)margin + block.getMinY();
         double z = (double)blockZ + this.random.nextDouble() * (double)(block.getMaxZ() - block.getMinZ() - (double)(margin * 2.0F)) + (double)margin + block.getMinZ();
         // The coordinate along the face's axis is then moved 0.1 outside that face. Example: UP
         // on a full block at y 64 gives y 65.1. Any other side leaves all three coordinates
         // random inside the block.
         if(side == Direction.DOWN) {
            y = (double)blockY + block.getMinY() - (double)margin;
         }

         if(side == Direction.UP) {
            y = (double)blockY + block.getMaxY() + (double)margin;
         }

         if(side == Direction.NORTH) {
            z = (double)blockZ + block.getMinZ() - (double)margin;
         }

         if(side == Direction.SOUTH) {
            z = (double)blockZ + block.getMaxZ() + (double)margin;
         }

         if(side == Direction.WEST) {
            x = (double)blockX + block.getMinX() - (double)margin;
         }

         if(side == Direction.EAST) {
            x = (double)blockX + block.getMaxX() + (double)margin;
         }

         // Starts with zero velocity, takes its brightness from pos, then has its motion scaled by
         // 0.2 and its size by 0.6.
         SpawnedParticle particle = (SpawnedParticle)(new SpawnedParticle(this.world, x, y, z, 0.0D, 0.0D, 0.0D, state)).multiplyBrightness(pos).scaleMotion(0.2F).multiplySize(0.6F);
         this.addParticle(particle);
      }

   }

   public void spawnBlockParticles(BlockPos pos, Table state) {
      long seed = cipherSeed ^ (0x992633695b562acL ^ 0x9922ec5613818b1L);
      boolean spawn;
      // Without both dispatcher hooks, particles spawn unless the block's material is
      // Modifier.lenientDefault.
      if(!Dispatcher.blockAddDestroyEffects.isAvailable() || !Dispatcher.blockIsAir.isAvailable()) {
         spawn = state.getFactory().getMaterial() != Modifier.lenientDefault;
      } else {
         Block block = state.getFactory();
         Dispatcher.dispatch(block, Dispatcher.blockIsAir, new Object[]{this.world, pos});
         // particles spawn only if neither hook handled the block
         spawn = !Dispatcher.dispatch(block, Dispatcher.blockIsAir, new Object[]{this.world, pos}) && !Dispatcher.dispatch(block, Dispatcher.blockAddDestroyEffects, new Object[]{this.world, pos, this});
      }

      if(spawn) {
         Table particleState = state.getFactory().getParticleState(state, this.world, pos);
         // Spawns a 4x4x4 grid, 64 particles in all, at offsets (step+0.5)/4, that is 0.125,
         // 0.375, 0.625 and 0.875 inside the block.
         int steps = 4;

         for(int stepX = 0; stepX < steps; ++stepX) {
            for(int stepY = 0; stepY < steps; ++stepY) {
               for(int stepZ = 0; stepZ < steps; ++stepZ) {
                  double x = (double)pos.getX() + ((double)stepX + 0.5D) / (double)steps;
                  double y = (double)pos.getY() + ((double)stepY + 0.5D) / (double)steps;
                  double z = (double)pos.getZ() + ((double)stepZ + 0.5D) / (double)steps;
                  // Velocity is the particle's offset from the block centre, so the particles
                  // burst outward. Example: stepX 0 gives x offset 0.125 and x velocity -0.375.
                  // Each one still goes through addParticle, so the cap and merging apply.
                  SpawnedParticle particle = (new SpawnedParticle(this.world, x, y, z, x - (double)pos.getX() - 0.5D, y - (double)pos.getY() - 0.5D, z - (double)pos.getZ() - 0.5D, particleState)).multiplyBrightness(pos);
                  this.addParticle(particle);
               }
            }
         }
      }

   }

   public void spawnForEntity(BlockPos pos, Context context) {
      long seed = cipherSeed ^ (0x6141e6b96536b2c6L ^ 0x6141d993d30de849L);
      Block block = this.world.getBlockState(pos).getFactory();
      // The hit-effect hook runs first. When it reports the block as handled, no default particle
      // is spawned.
      boolean handled = Dispatcher.dispatch(block, Dispatcher.blockAddHitEffects, new Object[]{this.world, context, this});
      if(block != null && !handled) {
         // Falls back to one particle outside the face given by context.route.
         this.spawnAtSide(pos, context.route);
      }

   }

   public void moveToOpaque(Particle particle) {
      // Moves the particle from pass 1 to pass 0 in every layer where it is found.
      this.moveBetweenLayers(particle, 1, 0);
   }

   public void moveToTranslucent(Particle particle) {
      // Moves the particle from pass 0 to pass 1 in every layer where it is found.
      this.moveBetweenLayers(particle, 0, 1);
   }

   private void moveBetweenLayers(Particle particle, int fromPass, int toPass) {
      long seed = cipherSeed ^ (0x9171e009837a22a8L ^ 0x9171c29c29df3ad5L);

      // contains and remove are linear scans that act on the first equal element. The target cell
      // is not checked against the 4000 cap.
      for(int layer = 0; layer < 4; ++layer) {
         if(this.layers[layer][fromPass].contains(particle)) {
            this.layers[layer][fromPass].remove(particle);
            this.layers[layer][toPass].add(particle);
         }
      }

   }

   public void setWorld(World world) {
      long seed = cipherSeed ^ (0x11707e12ab59106fL ^ 0x1170306868514541L);
      // Swapping the world also drops every particle and spawner, so nothing ticked afterwards
      // refers to the previous world.
      this.world = world;

      for(int layer = 0; layer < 4; ++layer) {
         for(int pass = 0; pass < 2; ++pass) {
            this.layers[layer][pass].clear();
         }
      }

      this.particles.clear();
   }

   public void spawnParticles(Entity2 entity, ParticleType type) {
      // The spawner is ticked by tick until it reports isDead.
      this.particles.add(new ParticleSpawner(this.world, entity, type));
   }

   private boolean tryMerge(Particle particle, List list) {
      long seed = cipherSeed ^ (0x127e4197a06b76b8L ^ 0x127e1ccd985be702L);
      // Scans the cell for a BillboardParticle whose position equals the new particle's exactly,
      // using double equality, so nearly equal coordinates do not merge.
      Iterator iterator = list.iterator();

      Particle other;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         other = (Particle)iterator.next();
      } while(!(other instanceof BillboardParticle) || particle.posX != other.posX || particle.posY != other.posY || particle.posZ != other.posZ);

      // Resetting the age of the existing particle stands in for adding a duplicate; the caller
      // then drops the new one.
      other.age = 0;
      return true;
   }

   private void registerParticles() {
      // Type ids map to factories. FlameFactory is registered for both FLAME and FLAME_B as two
      // separate instances, and if two types share an id, the later line wins.
      this.registerFactory(ParticleType.GRAVITY.getId(), new GravityParticleFactory());
      this.registerFactory(ParticleType.SMOKE.getId(), new SmokeParticleFactory());
      this.registerFactory(ParticleType.RAIN.getId(), new ParticleRainFactory());
      this.registerFactory(ParticleType.FADING.getId(), new FadingParticleFactory());
      this.registerFactory(ParticleType.SPIN.getId(), new SmokeParticleFactory2());
      this.registerFactory(ParticleType.PARTICLE_SMOKE.getId(), new ParticleSmokeFactory());
      this.registerFactory(ParticleType.FLAME.getId(), new FlameFactory());
      this.registerFactory(ParticleType.SPLASH.getId(), new SplashParticleFactory());
      this.registerFactory(ParticleType.SPLASH_SPAWNER.getId(), new SplashParticleSpawner());
      this.registerFactory(ParticleType.CLOUD.getId(), new CloudParticleFactory());
      this.registerFactory(ParticleType.LARGE_SMOKE.getId(), new LargeSmokeParticleFactory());
      this.registerFactory(ParticleType.PLAIN_EXPLOSION.getId(), new PlainExplosionFactory());
      this.registerFactory(ParticleType.OFFSET_EXPLOSION.getId(), new OffsetExplosionFactory());
      this.registerFactory(ParticleType.POSITIONED_EXPLOSION.getId(), new PositionedExplosionFactory());
      this.registerFactory(ParticleType.SCALED_EXPLOSION.getId(), new ScaledExplosionFactory());
      this.registerFactory(ParticleType.SHADED_EXPLOSION.getId(), new ShadedExplosionFactory());
      this.registerFactory(ParticleType.BUBBLE.getId(), new BubbleParticleFactoryB());
      this.registerFactory(ParticleType.BUBBLE_A.getId(), new SpawnerParticleFactory());
      this.registerFactory(ParticleType.WATER_SPLASH.getId(), new SplashParticleSpecialFactory());
      this.registerFactory(ParticleType.BURST_FLAME.getId(), new BurstFlameFactory());
      this.registerFactory(ParticleType.FLAME_B.getId(), new FlameFactory());
      this.registerFactory(ParticleType.HEART.getId(), new RisingParticleFactory());
      this.registerFactory(ParticleType.NOTE.getId(), new RisingParticleColoredFactory());
      this.registerFactory(ParticleType.CRIT.getId(), new FadeParticleFactory2());
      this.registerFactory(ParticleType.ENCHANT.getId(), new EnchantParticleFactory());
      this.registerFactory(ParticleType.DROPLET.getId(), new DropletParticleFactory());
      this.registerFactory(ParticleType.WITCH.getId(), new TexturedQuadParticleFactory());
      this.registerFactory(ParticleType.FLAME_C.getId(), new FlameParticleFactory());
      this.registerFactory(ParticleType.LAVA.getId(), new SplashParticleNormalFactory());
      this.registerFactory(ParticleType.TERRAIN_B.getId(), new TerrainParticleFactoryB());
      this.registerFactory(ParticleType.SPARK.getId(), new SparkParticleFactory());
      this.registerFactory(ParticleType.TERRAIN_A.getId(), new TerrainParticleFactoryA());
      this.registerFactory(ParticleType.WATER_SPLASH_B.getId(), new DripParticleFactory());
      this.registerFactory(ParticleType.BILLBOARD.getId(), new BillboardParticleFactory());
      this.registerFactory(ParticleType.TERRAIN.getId(), new TerrainParticleFactory());
      this.registerFactory(ParticleType.SPAWNED.getId(), new SpawnedParticleFactory());
      this.registerFactory(ParticleType.ITEM_DROP.getId(), new ItemDropFactory());
      this.registerFactory(ParticleType.PORTAL.getId(), new FadeParticleFactory());
      this.registerFactory(ParticleType.CHIMNEY_SMOKE.getId(), new ChimneySmokeFactory());
      this.registerFactory(ParticleType.TRAIL.getId(), new TrailParticleFactory());
      this.registerFactory(ParticleType.ENTITY_MODEL.getId(), new EntityModelParticleFactory());
   }

   public String describe() {
      // Counts the particles in all eight cells and returns the total as decimal text; spawners in
      // the particles list are not counted.
      int count = 0;
      long seed = cipherSeed ^ (0xcf08feda368e2acdL ^ 0xcf08e1367c7ab1a4L);

      for(int layer = 0; layer < 4; ++layer) {
         for(int pass = 0; pass < 2; ++pass) {
            count += this.layers[layer][pass].size();
         }
      }

      return "" + count;
   }

   // Decrypts the string table entry selected by the index and key, caching the result.
   private static String decrypt(int index, long key) {
      try {
         // The table index is the passed index xored with the low 15 bits of key and a fixed
         // constant, so callers never pass the raw slot number.
         index = index ^ (int)(key & 32767L) ^ 8932;
         // Each slot is decrypted at most once per thread race; afterwards the cached string is
         // returned without touching the cipher.
         if(decryptedStrings[index] == null) {
            Object[] cipherState;
            try {
               // Cipher objects are not safe to share between threads, so each thread builds its
               // own set on first use and reuses it.
               Long threadId = Thread.currentThread().getId();
               cipherState = (Object[])threadCipherCache.get(threadId);
               if(cipherState == null) {
                  cipherState = new Object[3];
                  cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[1] = SecretKeyFactory.getInstance("DES");
                  cipherState[2] = new IvParameterSpec(new byte[8]);
                  threadCipherCache.put(threadId, cipherState);
               }
            } catch (Exception exception) {
               throw new RuntimeException("", exception);
            }

            // Splits the key into eight bytes, most significant first. Example: key
            // 0x0102030405060708 becomes bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)((key << position * 8) >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
            ((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
            // ISO-8859-1 turns each char 0 to 255 back into exactly one byte, preserving the
            // stored ciphertext bytes.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher)cipherState[0]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         // Any failure is rethrown unchanged and unchecked through rethrow.
         throw rethrow(thrown);
      }
   }

   // Decodes the modified UTF-8 style byte layout of the decrypted strings.
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];

      for(int index = 0; index < length; ++index) {
         // Bytes below 0xC0 become one char each, including the 0x80 to 0xBF range. Leads 0xC0 to
         // 0xDF take one continuation byte, and higher leads take two.
         int value = 255 & bytes[index];
         if(value < 192) {
            chars[count++] = (char)value;
         } else if(value < 224) {
            // Two-byte example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
            char high = (char)((char)(value & 31) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
         } else if(index < length - 2) {
            // Three-byte example: 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 8364.
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }
      }

      // count can be smaller than the byte length, so only the filled prefix of chars is used.
      return new String(chars, 0, count);
   }

   private static MethodHandle bootstrapConstantHandle() {
      // Caches in cell 2 a handle to a static method of this class whose type matches
      // constantBootstrapType. A failed lookup is stored as an error and rethrown by get on every
      // later call instead of being retried.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ParticleManager.class, "", constantBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      // (Lookup, MutableCallSite, String, Object[]) returning Object, the same signature as
      // bootstrapConstant.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Resolves a string call site once and then binds it to the decrypted constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The call site's int and long arguments arrive collected in this array, the int at position
      // 0 and the long at position 1.
      long key = ((Long)arguments[1]).longValue();
      int index = ((Integer)arguments[0]).intValue();
      String value = decrypt(index, key);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      // Retargets the site to a constant handle that ignores its int and long arguments, so later
      // calls return this string without calling decrypt.
      site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
      return value;
   }

   private static MethodHandle bootstrapHandle() {
      // Caches in cell 1 a handle to a static method of this class with bootstrapType's signature,
      // using the same store-the-error rule as bootstrapConstantHandle.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ParticleManager.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // (Lookup, String, MethodType) returning CallSite, the signature that bootstrap has.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with a target that gathers the caller's arguments into an Object[] and
      // passes them, with lookup, site and name bound in front, to the constant bootstrap. For an
      // (int, long) String site, the two arguments become a two-element array.
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle collector = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         // explicitCastArguments adapts the collector's Object-based type to the site's exact
         // type, boxing the int and long and casting the returned Object to String.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception exception) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
      }

      return site;
   }

   private static String stringSite0(int index, long key) {
      // Cell 0; used only by the static initializer to name renderState. Every stringSiteN follows
      // this pattern: link once, cache in its own cell, then call the target with invokeExact,
      // which needs the exact (int, long) String type.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite1(int index, long key) {
      // Cell 3; supplies the crash report title in updateParticle.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite2(int index, long key) {
      // Cell 4; supplies the crash category name in updateParticle.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite3(int index, long key) {
      // Cell 5; labels the particle detail in updateParticle.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite4(int index, long key) {
      // Cell 6; labels the layer detail in updateParticle.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite5(int index, long key) {
      // Cell 7; supplies the crash report title in render.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite6(int index, long key) {
      // Cell 8; supplies the crash category name in render.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite7(int index, long key) {
      // Cell 9; labels the particle detail in render.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stringSite8(int index, long key) {
      // Cell 10; labels the layer detail in render.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodType stringType() {
      // The (int, long) String type that every string call site is linked with and that
      // invokeExact has to match.
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Throws any Throwable without wrapping and without a checked-exception declaration. The
    * RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Decrypts the encrypted string table in length-prefixed chunks and resolves the texture id.
   static {
      try {
         // Builds a DES decrypt cipher keyed from this block's seed. It then walks two blob
         // strings, taking 32 and 48 as their first chunk lengths and reading each later chunk's
         // length from the char just before that chunk. Every chunk is decrypted, decoded and
         // interned into strings in order.
         long seed = cipherSeed ^ (0x645335afc5f676adL ^ 0x64532f48e4b966aeL);
         threadCipherCache = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int position = 1; position < 8; ++position) {
            keyBytes[position] = (byte)((int)((seed << position * 8) >>> 56));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[9];
         int count = 0;
         String blob = "";
         int blobLength = "".length();
         int chunkLength = 32;
         int offset = -1;

         decoding:
         while(true) {
            ++offset;
            String chunk = blob.substring(offset, offset + chunkLength);
            int stage = -1;

            do {
               String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(stage) {
               case 0:
                  strings[count++] = value;
                  // After storing a chunk, the offset moves past it. If data remains, the char at
                  // the new offset gives the next chunk's length; otherwise the walk moves on to
                  // the second blob or stops.
                  if((offset += chunkLength) < blobLength) {
                     chunkLength = blob.charAt(offset);
                     break;
                  }

                  break decoding;
               default:
                  strings[count++] = value;
                  if((offset += chunkLength) < blobLength) {
                     chunkLength = blob.charAt(offset);
                     continue decoding;
                  }

                  blob = "";
                  blobLength = "".length();
                  chunkLength = 48;
                  offset = -1;
               }

               ++offset;
               chunk = blob.substring(offset, offset + chunkLength);
               stage = 0;
            } while(!assertionsOff);

            throw null;
         }

         // The values stored here are still ciphertext for decrypt, which applies the second,
         // per-call-key pass.
         encryptedStrings = strings;
         decryptedStrings = new String[9];
         // Must come after both tables are assigned, because stringSite0 reaches decrypt, which
         // reads encryptedStrings and decryptedStrings.
         renderState = new ResourceIdentifier(stringSite0(1210796956 ^ 1210784705, 0xd28b377feb71fb51L ^ 0xc2024f9c23ddb4ecL ^ seed));
      } catch (Throwable thrown) {
         // A failure here is rethrown unchanged; the JVM reports it as a failure to initialize
         // this class.
         throw rethrow(thrown);
      }
   }

   /**
    * Crash report detail that yields the layer number as decimal text; call delegates to value.
    */
   class LayerDetail implements CrashReportCallable {
      final int layer;
      final ParticleManager manager;

      LayerDetail(ParticleManager manager, int layer) {
         this.manager = manager;
         this.layer = layer;
      }

      public String value() {
         return String.valueOf(this.layer);
      }

      public Object call() {
         return this.value();
      }
   }

   /**
    * Crash report detail that yields the particle's toString, used from updateParticle.
    */
   class ParticleDetail implements CrashReportCallable {
      final Particle particle;
      final ParticleManager manager;

      ParticleDetail(ParticleManager manager, Particle particle) {
         this.manager = manager;
         this.particle = particle;
      }

      public String value() {
         return this.particle.toString();
      }

      public Object call() {
         return this.value();
      }
   }

   /**
    * Same output as ParticleDetail; used from render.
    */
   class ParticleDetailB implements CrashReportCallable {
      final Particle particle;
      final ParticleManager manager;

      ParticleDetailB(ParticleManager manager, Particle particle) {
         this.manager = manager;
         this.particle = particle;
      }

      public String value() {
         return this.particle.toString();
      }

      public Object call() {
         return this.value();
      }
   }

   /**
    * Crash report detail that yields the layer number as decimal text, used from render.
    */
   class DecodeTask implements CrashReportCallable {
      final int layer;
      final ParticleManager manager;

      DecodeTask(ParticleManager manager, int layer) {
         this.manager = manager;
         this.layer = layer;
      }

      public String value() {
         return String.valueOf(this.layer);
      }

      public Object call() {
         return this.value();
      }
   }

   // Holds a lazily linked call site or bootstrap handle, or the error raised while linking it.
   private static final class CallSiteLinkage {
      /**
       * The linked CallSite or MethodHandle, or null when linking failed.
       */
      final Object value;
      /**
       * The error from a failed link; when set, get throws it instead of returning value.
       */
      final LinkageError error;
      /**
       * Eleven slots: 1 and 2 hold the bootstrap handles, while 0 and 3 to 10 hold the string call
       * sites used by stringSite0 to stringSite8.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(11);

      /**
       * Calls the bootstrap with the arguments and passes the result through an identity handle of
       * the type in arguments[2], which casts it. A bootstrap with fewer than two parameters or
       * without Lookup first fails with BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            // Errors pass through unchanged, and any other Throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Runs the bootstrap and accepts only a CallSite whose target type equals the MethodType in
       * arguments[2]. Anything else is turned into BootstrapMethodError by the catch below.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet from null means the first stored linkage wins. The returned value is
         // whatever occupies the cell, which may be another thread's result.
         cells.compareAndSet(cell, (Object)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      /**
       * A cause that is already a LinkageError is returned as is. Otherwise IllegalAccessException
       * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
       * NoSuchFieldException becomes NoSuchFieldError, and the rest become
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // Attaches the underlying cause when there is one, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, used by the string call sites.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      Object get() {
         // A stored error is thrown on every call, so a cell that failed to link stays failed for
         // the life of the class.
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }
   }
}
