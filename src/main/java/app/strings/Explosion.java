/*
 * Models a single explosion at a point in a world: it finds the blocks it reaches, damages and
 * pushes nearby entities, then applies sound, particles, block drops and fire. Callers build it,
 * call calculateAffectedBlocks, then doExplosionEffects, which walks the list that the first call
 * filled. The affectedBlocks list and the entityKnockback map are shared mutable state, and their
 * getters hand out the live collections. The constructor that takes a block list pre-fills
 * affectedBlocks, so effects can run without tracing rays.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Explosion {
   private final World world;
   private final double posY;
   private final Entity2 source;
   private final boolean particles;
   private final float size;
   private static boolean assertionsOff;
   private static final long keySeed = Bootstrap3.create(0x2fb23ed6fc30d11cL ^ 0xcab32b4c33cb36f5L, 0xd0fda73539c4661fL ^ 0x4e4059c0aae178b8L, MethodHandles.lookup().lookupClass()).scale(0xde62226119bb21a8L ^ 0xde62130c48430a78L);
   private final boolean destroysBlocks;
   /**
    * Maps each pushed Player to the push vector before any reduction; filled by
    * calculateAffectedBlocks.
    */
   private final Map entityKnockback;
   private final double posZ;
   /**
    * Used only for the one-in-three fire roll; all other randomness comes from world.random.
    */
   private final Random random;
   private final List affectedBlocks;
   // Sound played by the explosion, decrypted when the class loads.
   private static final String soundName;
   private final double posX;

   // Turns the decrypted bytes back into chars, taking one to three bytes per char.
   private static String decodeString(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;
      int length = bytes.length;

      while(true) {
         if (index >= length) {
            return new String(chars, 0, count);
         }

         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            chars[count++] = (char)((char)(value & 31) << 6 | (char)(bytes[++index] & 63));
         } else if (index < length - 2) {
            chars[count++] = (char)((char)(value & 15) << 12 | (char)(bytes[++index] & 63) << 6 | (char)(bytes[++index] & 63));
         }

         ++index;
      }
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException unwrapError(PayloadException error) {
      return error;
   }

   public void clearAffected() {
      this.affectedBlocks.clear();
   }

   /**
    * Returns the list itself, so changes made by the caller are seen by doExplosionEffects.
    */
   public List getAffectedBlocks() {
      return this.affectedBlocks;
   }

   /**
    * Copies the given positions into this explosion's own list after the main constructor creates
    * it.
    */
   public Explosion(World world, Entity2 source, double x, double y, double z, float size, boolean destroysBlocks, boolean particles, List blocks) {
      this(world, source, x, y, z, size, destroysBlocks, particles);
      this.affectedBlocks.addAll(blocks);
   }

   /**
    * Resolves the responsible entity: null stays null, a DroppedItemEntity yields whatever its
    * getItem returns, a LivingEntity is returned as is, and any other source gives null.
    */
   public LivingEntity getSourceEntity() {
      long key = keySeed ^ (0x606a2557afd00be0L ^ 0x606a4d892cfe2bdbL);

      try {
         if (this.source == null) {
            return null;
         }
      } catch (PayloadException e) {
         throw unwrapError(e);
      }

      try {
         if (this.source instanceof DroppedItemEntity) {
            return ((DroppedItemEntity)this.source).getItem();
         }
      } catch (PayloadException e) {
         throw unwrapError(e);
      }

      return this.source instanceof LivingEntity ? (LivingEntity)this.source : null;
   }

   public void doExplosionEffects(boolean spawnParticles) {
      long key = keySeed ^ (0x271f727a10f5f75eL ^ 0x271f0ad841e7c410L);
      Iterator iterator;

      // Volume is fixed at 4; pitch is (1 + (r1 - r2) * 0.2) * 0.7 with r1 and r2 in [0, 1), so it
      // falls between 0.56 and 0.84.
      this.world.playSound(this.posX, this.posY, this.posZ, soundName, 4.0F, (1.0F + (this.world.random.nextFloat() - this.world.random.nextFloat()) * 0.2F) * 0.7F);
      if (this.size >= 2.0F && this.particles) {
         this.world.spawnParticle(ParticleType.hugeExplosion, this.posX, this.posY, this.posZ, 1.0, 0.0, 0.0, new int[0]);
      } else {
         this.world.spawnParticle(ParticleType.largeExplosion, this.posX, this.posY, this.posZ, 1.0, 0.0, 0.0, new int[0]);
      }

      // Blocks are dropped and replaced only inside this branch, so an explosion built with
      // particles false leaves its affected blocks in place.
      if (this.particles) {
         iterator = this.affectedBlocks.iterator();

         while(iterator.hasNext()) {
            BlockPos pos = (BlockPos)iterator.next();
            Block block = this.world.getBlockState(pos).getFactory();
            if (spawnParticles) {
               // Picks a random point inside the block, then aims the particle away from the
               // centre with speed 0.5 / (distance / size + 0.1), scaled by a factor from 0.3 to
               // 1.3. For distance 2 and size 4 the base speed is 0.5 / 0.6, about 0.83.
               double x = (double)((float)pos.getX() + this.world.random.nextFloat());
               double y = (double)((float)pos.getY() + this.world.random.nextFloat());
               double z = (double)((float)pos.getZ() + this.world.random.nextFloat());
               double dx = x - this.posX;
               double dy = y - this.posY;
               double dz = z - this.posZ;
               double distance = (double) MathHelper.sqrt((float) (dx * dx + dy * dy + dz * dz));
               dx /= distance;
               dy /= distance;
               dz /= distance;
               double speed = 0.5 / (distance / (double)this.size + 0.1);
               speed *= (double)(this.world.random.nextFloat() * this.world.random.nextFloat() + 0.3F);
               dx *= speed;
               dy *= speed;
               dz *= speed;
               // Smoke starts halfway between the random point and the centre; the spark starts at
               // the point itself.
               this.world.spawnParticle(ParticleType.smoke, (x + this.posX * 1.0) / 2.0, (y + this.posY * 1.0) / 2.0, (z + this.posZ * 1.0) / 2.0, dx, dy, dz, new int[0]);
               this.world.spawnParticle(ParticleType.spark, x, y, z, dx, dy, dz, new int[0]);
            }

            if (block.getMaterial() != Material.lenientDefault) {
               if (block.canDropFrom(this)) {
                  // Drop chance is 1 / size, so a size 4 explosion drops each block with chance
                  // 0.25.
                  block.dropBlockAsItemWithChance(this.world, pos, this.world.getBlockState(pos), 1.0F / this.size, 0);
               }

               this.world.setBlockState(pos, Blocks.Config.getDefaultState(), 3);
               // The block was read before it was replaced, so onExploded is called on the block
               // that stood there.
               block.onExploded(this.world, pos, this);
            }
         }
      }

      if (this.destroysBlocks) {
         iterator = this.affectedBlocks.iterator();

         while(iterator.hasNext()) {
            BlockPos pos = (BlockPos)iterator.next();
            // Fire is only placed on a Material.lenientDefault position that sits above a solid
            // block, and then only with chance one in three.
            if (this.world.getBlockState(pos).getFactory().getMaterial() == Material.lenientDefault
                  && this.world.getBlockState(pos.down()).getFactory().isSolid()
                  && this.random.nextInt(3) == 0) {
               this.world.setBlockState(pos, Blocks.fire.getDefaultState());
            }
         }
      }
   }

   public void calculateAffectedBlocks() {
      long key = keySeed ^ (0x6f37481b2f929093L ^ 0x6f370e48506638dfL);
      // A set, because neighbouring rays often reach the same position and each position must be
      // listed once.
      HashSet positions = Sets.newHashSet();
      // While this flag is set, no rays are traced and no entity is pushed or damaged.
      int flag = Flags.controlFlag();

      if (flag == 0) {
         for(int x = 0; x < 16; ++x) {
            for(int y = 0; y < 16; ++y) {
               for(int z = 0; z < 16; ++z) {
                  // Rays are cast only through the outer shell of the 16x16x16 grid.
                  if (x == 0 || x == 15 || y == 0 || y == 15 || z == 0 || z == 15) {
                     double dirX = (double)((float)x / 15.0F * 2.0F - 1.0F);
                     double dirY = (double)((float)y / 15.0F * 2.0F - 1.0F);
                     double dirZ = (double)((float)z / 15.0F * 2.0F - 1.0F);
                     double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
                     dirX /= length;
                     dirY /= length;
                     dirZ /= length;
                     // Initial ray strength is size times a factor from 0.7 to 1.3.
                     float strength = this.size * (0.7F + this.world.random.nextFloat() * 0.6F);
                     double rayX = this.posX;
                     double rayY = this.posY;
                     double rayZ = this.posZ;

                     // Each step moves 0.3 blocks and costs 0.225 strength, plus (resistance +
                     // 0.3) * 0.3 for every position whose material is not
                     // Material.lenientDefault. With size 4 and the top factor, strength is 5.2
                     // and the ray takes 24 steps through open space, reaching about 6.9 blocks.
                     for(float step = 0.3F; strength > 0.0F; strength -= 0.22500001F) {
                        BlockPos pos = new BlockPos(rayX, rayY, rayZ);
                        BlockState state = this.world.getBlockState(pos);
                        if (state.getFactory().getMaterial() != Material.lenientDefault) {
                           // A source entity may supply its own resistance value; otherwise the
                           // block's own resistance is used.
                           float resistance = this.source != null
                                 ? this.source.getExplosionResistance(this, this.world, pos, state)
                                 : state.getFactory().getExplosionResistance((Entity2)null);
                           strength -= (resistance + 0.3F) * 0.3F;
                        }

                        // A position counts only while the ray still has strength left after
                        // paying for it, and a source entity can reject it through canDetonate.
                        if (strength > 0.0F && (this.source == null || this.source.canDetonate(this, this.world, pos, state, strength))) {
                           positions.add(pos);
                        }

                        rayX += dirX * 0.30000001192092896;
                        rayY += dirY * 0.30000001192092896;
                        rayZ += dirZ * 0.30000001192092896;
                     }
                  }
               }
            }
         }

         this.affectedBlocks.addAll(positions);
      }

      // Entities are gathered from a box padded one block beyond twice the size, and the source is
      // passed along with the box to getEntitiesInBox.
      float radius = this.size * 2.0F;
      int minX = MathHelper.floorDouble(this.posX - (double)radius - 1.0);
      int maxX = MathHelper.floorDouble(this.posX + (double)radius + 1.0);
      int minY = MathHelper.floorDouble(this.posY - (double)radius - 1.0);
      int maxY = MathHelper.floorDouble(this.posY + (double)radius + 1.0);
      int minZ = MathHelper.floorDouble(this.posZ - (double)radius - 1.0);
      int maxZ = MathHelper.floorDouble(this.posZ + (double)radius + 1.0);
      List entities = this.world.getEntitiesInBox(this.source, new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ));
      Vector3 center = new Vector3(this.posX, this.posY, this.posZ);

      for(int i = 0; i < entities.size(); ++i) {
         Entity2 entity = (Entity2)entities.get(i);
         if (flag != 0) {
            break;
         }

         if (!entity.isImmune()) {
            // Distance is scaled so that 0 is the centre and 1 is the radius; entities beyond the
            // radius are skipped.
            double distance = entity.getDistance(this.posX, this.posY, this.posZ) / (double)radius;
            if (distance <= 1.0) {
               double dx = entity.posX - this.posX;
               double dy = entity.posY + (double)entity.getEyeHeight() - this.posY;
               double dz = entity.posZ - this.posZ;
               double length = (double)MathHelper.sqrt((float) (dx * dx + dy * dy + dz * dz));
               // An entity whose eye point is exactly at the centre has no direction and is left
               // untouched.
               if (length != 0.0) {
                  dx /= length;
                  dy /= length;
                  dz /= length;
                  double impact = (1.0 - distance) * this.world.getBlockDensity(center, entity.getBoundingBox());
                  // Damage is (impact^2 + impact) / 2 * 8 * radius + 1, truncated. For radius 8
                  // and impact 0.5 that is 0.375 * 64 + 1 = 25, and impact 0 still deals 1.
                  entity.attackEntityFrom(ExprNode.explosion(this), (int)((impact * impact + impact) / 2.0 * 8.0 * (double)radius + 1.0));
                  // Living entities get their push reduced through their inventory; other entities
                  // are pushed by the full impact.
                  double knockback = entity instanceof LivingEntity ? TieredStat.reduceByResistance(((LivingEntity) entity)::getInventory, impact) : impact;
                  entity.motionX += dx * knockback;
                  entity.motionY += dy * knockback;
                  entity.motionZ += dz * knockback;
                  if (entity instanceof Player) {
                     // The stored vector uses the unreduced impact, so it can differ from the
                     // motion actually added to the player.
                     this.entityKnockback.put((Player)entity, new Vector3(dx * impact, dy * impact, dz * impact));
                  }
               }
            }
         }
      }
   }

   public Map getEntityKnockback() {
      return this.entityKnockback;
   }

   /**
    * Uses destroysBlocks false and particles true.
    */
   public Explosion(World world, Entity2 source, double x, double y, double z, float size, List blocks) {
      this(world, source, x, y, z, size, false, true, blocks);
   }

   /**
    * Main constructor; the other two constructors delegate here, and this is where the list, the
    * map and the Random are created.
    */
   public Explosion(World world, Entity2 source, double x, double y, double z, float size, boolean destroysBlocks, boolean particles) {
      this.random = new Random();
      this.affectedBlocks = Lists.newArrayList();
      this.entityKnockback = Maps.newHashMap();
      this.world = world;
      this.source = source;
      this.size = size;
      this.posX = x;
      this.posY = y;
      this.posZ = z;
      this.destroysBlocks = destroysBlocks;
      this.particles = particles;
   }

   /**
    * Type erasure lets a checked Throwable be thrown without declaring it; the return type only
    * lets callers write throw rethrow(e).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      try {
         long key = keySeed ^ (0x7a08301e7ff599e7L ^ 0x7a0832b049172e8dL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 1174980292 ^ 1174980294;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-1996124791 ^ -1996124799];
         keyBytes[-1969089098 ^ -1969089098] = (byte)((int)(key >>> (-51140004 ^ -51139996)));

         for(int i = 484274158 ^ 484274159; i < (2063947946 ^ 2063947938); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (-422780499 ^ -422780507) >>> (891222316 ^ 891222292)));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1018484456 ^ 1018484448]));
         String decoded = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsOff) {
            throw null;
         }

         soundName = decoded;
      } catch (Throwable e) {
         // Any failure while preparing soundName, checked or not, is passed on unchanged, so the
         // class fails to initialise.
         throw rethrow(e);
      }
   }
}
