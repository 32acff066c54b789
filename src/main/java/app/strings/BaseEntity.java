/*
 * A burning projectile entity that moves under a constant acceleration, leaves smoke or bubbles,
 * and passes the first block or entity on its swept path to the subclass's onHit. When
 * Flags.mode() returns 0, each onUpdate tick checks the shooter and loaded chunk on the server,
 * counts ticks lodged in a block, ray-traces blocks and then nearby entities, moves, turns, and
 * applies acceleration and inertia. The NBT key strings come from decryptString, which
 * DES-decrypts entries of a table built by the static initializer, using keys derived from
 * baseKey. It caches the results and keeps one set of cipher objects per thread. Attacking the
 * projectile turns it along the attacker's look vector.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class BaseEntity extends Entity2 {
   /**
    * Entity credited with the projectile. On the server the projectile removes itself once this
    * entity is dead, and it cannot be hit by its own projectile until 25 ticks in the air. A
    * living attacker replaces it.
    */
   public LivingEntity shooter;
   /**
    * Per-tick acceleration, added to motion before inertia. The direction constructors set the
    * three components to the unit direction times 0.1, so the vector has length 0.1.
    */
   public double accelX;
   private int yTile;
   public double accelZ;
   private int zTile;
   private int ticksInAir;
   /**
    * Block expected at (xTile, yTile, zTile) while inGround is set. If a different block is found
    * there, the projectile is freed.
    */
   private Block inBlock;
   /**
    * Tile coordinates start at -1. They are saved and restored as shorts, so values outside
    * -32768..32767 wrap.
    */
   private int xTile;
   private boolean inGround;
   /**
    * Lazily filled plain-text cache, indexed like encodedStrings (12 slots).
    */
   private static final String[] decodedStrings;
   /**
    * Maps a thread id to {Cipher, SecretKeyFactory, IvParameterSpec}, so a thread reuses its own
    * cipher objects on later decryptString calls.
    */
   private static final Map cipherCache;
   public double accelY;
   /**
    * Computed once at class load. Every key in this class is baseKey XORed with a constant.
    */
   private static final long baseKey = Bootstrap3.forClass(0x150869bf083fd274L ^ 0x90e2d6f7462c8a56L,
           0x4d02a796b2daa21cL ^ 0xca77dacc0e520f78L, MethodHandles.lookup().lookupClass())
           .derive(0x82827adaa3e2a4e1L ^ 0x8282333f0cd358d3L);
   /**
    * Read by each "throw null" check and by the initializer's do-while. While it stays false,
    * those checks do nothing.
    */
   public static boolean flowGuard;
   private static final String[] encodedStrings;
   /**
    * Counts consecutive ticks spent in the same block. At 600 the projectile dies.
    */
   private int ticksInGround;

   static {
      try {
         cipherCache = new HashMap<>(13);
         long derived = baseKey ^ (0x2500fe44eaadfc23L ^ 0x25009eb5c7d7e2b7L);
         // Mode 2 is Cipher.DECRYPT_MODE. Decryption uses DES/CBC with PKCS5 padding and an
         // all-zero IV, matching decryptString.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key is split big-endian: shifting left by 8*i and then right by 56 leaves byte i.
         // For example, 0x0102030405060708 becomes bytes 01 through 08.
         keyBytes[0] = (byte) (int) (derived >>> 56);
         int keyIndex = 1;
         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte) (int) (derived << keyIndex * 8 >>> 56);
            keyIndex++;
            if (flowGuard) {
               throw null;
            }
         }
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The table is read from two blobs of length-prefixed encrypted chunks.
         String[] table = new String[12];
         // Index of the next free table slot.
         int count = 0;
         String blob = "";
         int blobLength = ""
                 .length();
         // The first chunk of a blob is 16 chars long. After each chunk, the char at the new
         // offset gives the next chunk's length, and the offset++ steps past it.
         int chunkLength = 16;
         int offset = -1;
         outer: while (true) {
            offset++;
            String chunk = blob.substring(offset, offset + chunkLength);
            int part = -1;
            if (flowGuard) {
               throw null;
            }
            do {
               // ISO-8859-1 maps each char 0-255 to exactly one byte, so the string carries the
               // raw ciphertext unchanged.
               String decoded = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // part is -1 while the first blob is read. The default case then switches to the
               // second blob and sets part to 0. Case 0 ends the loop once the second blob is used
               // up.
               switch (part) {
                  case 0:
                     table[count++] = decoded;
                     if ((offset += chunkLength) < blobLength) {
                        chunkLength = blob.charAt(offset);
                        if (flowGuard) {
                           throw null;
                        }
                        break;
                     }
                     if (flowGuard) {
                        throw null;
                     }
                     break outer;
                  default:
                     table[count++] = decoded;
                     if ((offset += chunkLength) < blobLength) {
                        chunkLength = blob.charAt(offset);
                        if (flowGuard) {
                           throw null;
                        }
                        continue outer;
                     }
                     blob = "";
                     blobLength = ""
                             .length();
                     chunkLength = 16;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = blob.substring(offset, offset + chunkLength);
               part = 0;
            } while (!flowGuard);
            throw null;
         }
         encodedStrings = table;
         decodedStrings = new String[12];
      } catch (Throwable thrown) {
         // Any failure, checked or not, propagates out of class initialization.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   @Override
   protected void entityInit() {
   }

   /**
    * Resolves an id and a key to a table slot as id ^ (low 15 bits of key) ^ 627. For example, id
    * 627 with low key bits 0 gives slot 0. The slot is decrypted only on its first request and is
    * cached after that.
    */
   private static String decryptString(int id, long key) {
      try {
         int index = id ^ (int) (key & 0x7FFF) ^ 627;
         if (decodedStrings[index] == null) {
            Object[] cached;
            lookup: {
               try {
                  // Per-thread lookup, because a Cipher carries state between init and doFinal.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[]) cipherCache.get(threadId);
                  if (cached != null) {
                     break lookup;
                  }
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               } catch (Exception exception) {
                  throw new RuntimeException("", exception);
               }
               if (flowGuard) {
                  throw null;
               }
            }
            // Same big-endian split as in the static initializer, but here the key comes from the
            // caller.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte) (int) (key << keyIndex * 8 >>> 56);
               keyIndex++;
               if (flowGuard) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeUtf8(((Cipher) cached[0]).doFinal(bytes));
         }
         return decodedStrings[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public boolean canBeCollidedWith() {
      return true;
   }

   @Override
   public void onUpdate() {
      long key = baseKey ^ (0xb29e9ccd9ed6c399L ^ 0xb29eda690b1ebabdL);
      // The whole tick below assumes flag is 0. Any other value skips the shooter, chunk and
      // lodged-block checks and the entity scan, and leaves the rotation unsmoothed.
      int flag = Flags.mode();
      boolean check;
      groundCheck: {
         alive: {
            // Clients (isRemote) skip the shooter and chunk checks and go straight to the base
            // update.
            check = world.isRemote;
            if (flag != 0) {
               break groundCheck;
            }
            if (check) {
               break alive;
            }
            if (flowGuard) {
               throw null;
            }
            if (shooter != null) {
               if (flowGuard) {
                  throw null;
               }
               if (shooter.isDead) {
                  setDead();
                  return;
               }
               if (flowGuard) {
                  throw null;
               }
            }
            if (flowGuard) {
               throw null;
            }
            // The server removes a projectile whose block position is in an unloaded chunk.
            check = world.isBlockLoaded(new BlockPos(this));
            if (check) {
               break alive;
            }
            if (flowGuard) {
               throw null;
            }
            setDead();
            return;
         }
         super.onUpdate();
         // Re-ignites each tick, so the projectile keeps burning.
         setFire(1);
         if (flowGuard) {
            throw null;
         }
         check = inGround;
         if (flowGuard) {
            throw null;
         }
      }

      airTicks: {
         if (check) {
            if (flag == 0) {
               if (flowGuard) {
                  throw null;
               }
               // Still lodged in the same block: the tick ends here without moving. ticksInGround
               // reaching 600 kills the projectile.
               if (world.getBlockState(new BlockPos(xTile, yTile, zTile)).getBlock() == inBlock) {
                  if (flowGuard) {
                     throw null;
                  }
                  ticksInGround += 1;
                  if (flowGuard) {
                     throw null;
                  }
                  if (ticksInGround != 600) {
                     return;
                  }
                  if (flowGuard) {
                     throw null;
                  }
                  setDead();
                  return;
               }
               // The block has changed, so the projectile is freed. Each motion component is
               // scaled by a random factor in [0, 0.2), and both counters restart.
               inGround = false;
               motionX *= (double) (rand.nextFloat() * 0.2F);
               motionY *= (double) (rand.nextFloat() * 0.2F);
               motionZ *= (double) (rand.nextFloat() * 0.2F);
               ticksInGround = 0;
               ticksInAir = 0;
               break airTicks;
            }
            ticksInAir = 0;
         }
         if (flowGuard) {
            throw null;
         }
         // Reached only by projectiles not marked inGround.
         ticksInAir += 1;
      }

      Vector3 start = new Vector3(posX, posY, posZ);
      Vector3 end = new Vector3(posX + motionX, posY + motionY, posZ + motionZ);
      Context hit = (world.rayTraceBlocks(start, end));
      // The segment is rebuilt. If a block was hit, end moves to the block's hit point, so
      // entities behind that block are ignored.
      start = new Vector3(posX, posY, posZ);
      end = new Vector3(posX + motionX, posY + motionY, posZ + motionZ);
      if (flag == 0 && hit != null) {
         end = new Vector3(hit.config.x, hit.config.y, hit.config.z);
         if (flowGuard) {
            throw null;
         }
      }

      Entity2 closest = null;
      // Candidates are found in the bounding box stretched along this tick's motion and grown by 1
      // on every side.
      List entities = world.getEntitiesInBox(this, getBoundingBox().addCoord(motionX, motionY, motionZ).expand(1.0, 1.0, 1.0));
      // 0.0 doubles as "nothing found yet" in the comparison below.
      double closestDistance = 0.0;
      int index = 0;
      while (index < entities.size()) {
         Entity2 candidate = (Entity2) entities.get(index);
         if (flag != 0) {
            break;
         }
         if (flowGuard) {
            throw null;
         }
         if (candidate.canBeCollidedWith()) {
            if (flowGuard) {
               throw null;
            }
            boolean isShooter = candidate.equals(shooter);
            if (flowGuard) {
               throw null;
            }
            // The shooter itself can only be hit after 25 ticks of flight.
            if (!isShooter || ticksInAir >= 25) {
               float margin = 0.3F;
               // Each candidate's box is grown by 0.3, making it easier to hit.
               Context intercept = (candidate.getBoundingBox().expand(margin, margin, margin).calculateIntercept(start, end));
               if (intercept != null) {
                  if (flowGuard) {
                     throw null;
                  }
                  double distance = start.distanceTo(intercept.config);
                  if (distance < closestDistance || closestDistance == 0.0) {
                     closest = candidate;
                     closestDistance = distance;
                  }
               }
            }
         }
         index++;
      }

      if (closest != null) {
         // An entity hit replaces the block hit. Its intercept lies within the segment, which
         // already ends at the block, so it is never farther away.
         hit = new Context(closest);
      }

      if (hit != null) {
         // onHit runs at most once per tick, with either the block hit or the nearest entity.
         onHit(hit);
         if (flowGuard) {
            throw null;
         }
      }

      posX += motionX;
      posY += motionY;
      posZ += motionZ;
      float horizontal = MathHelper.sqrtOfDouble(motionX * motionX + motionZ * motionZ);
      // Converts to degrees. Moving along +X gives atan2(0, 1) = 0, so yaw is 90. Moving straight
      // up gives atan2(0, 1) = 0, so pitch is -90.
      yaw = (float) (Math.atan2(motionZ, motionX) * 180.0 / 3.141592653589793) + 90.0F;
      pitch = (float) (Math.atan2(horizontal, motionY) * 180.0 / 3.141592653589793) - 90.0F;

      rotation: {
         pitchDone: {
            pitchLow: {
               // prev angles are unwrapped so the difference lies in [-180, 180). For example,
               // pitch 170 with prevPitch -170 gives a difference of 340, so prevPitch becomes 190
               // and the difference becomes -20.
               while (pitch - prevPitch < -180.0F) {
                  prevPitch -= 360.0F;
                  if (flag != 0) {
                     break pitchLow;
                  }
               }
               while (pitch - prevPitch >= 180.0F) {
                  prevPitch += 360.0F;
                  if (flag != 0) {
                     break pitchDone;
                  }
               }
            }
            while (yaw - prevYaw < -180.0F) {
               prevYaw -= 360.0F;
               if (flag != 0) {
                  break rotation;
               }
               if (flowGuard) {
                  throw null;
               }
            }
         }
         while (yaw - prevYaw >= 180.0F) {
            prevYaw += 360.0F;
            if (flag != 0) {
               break rotation;
            }
            if (flowGuard) {
               throw null;
            }
         }
         // Moves only 20% of the way toward the new angles each tick, which smooths the turning.
         pitch = prevPitch + (pitch - prevPitch) * 0.2F;
         yaw = prevYaw + (yaw - prevYaw) * 0.2F;
      }

      // Subclasses may override the 0.95 default. In water it is forced to 0.8.
      float inertia = getInertia();
      if (flag == 0) {
         if (isInWater()) {
            if (flowGuard) {
               throw null;
            }
            int bubble = 0;
            while (bubble < 4) {
               float offset = 0.25F;
               // Bubbles spawn a quarter of a motion step behind the projectile.
               world.spawnParticle(ParticleType.BUBBLE, posX - motionX * offset, posY - motionY * offset, posZ - motionZ * offset, motionX, motionY, motionZ,
                       new int[0]);
               bubble++;
            }
            inertia = 0.8F;
         }
         // Acceleration is added before scaling, so speed settles where v = (v + a) * k. With a =
         // 0.1 and k = 0.95, that gives 0.095 / 0.05 = 1.9 per tick.
         motionX += accelX;
         motionY += accelY;
         motionZ += accelZ;
         motionX *= (double) inertia;
         motionY *= (double) inertia;
         motionZ *= (double) inertia;
         world.spawnParticle(ParticleType.SMOKE, posX, posY + 0.5, posZ, 0.0, 0.0, 0.0, new int[0]);
      }
      setPosition(posX, posY, posZ);
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long key = baseKey ^ (0x9129fa28731afe4eL ^ 0x9129a512f8af136bL);
      // Tile coordinates are written as shorts under keys from decryptString. readEntityFromNBT
      // reads them back with matching ids and keys.
      tag.setShort(decryptString((int) ((long) 1718156985 ^ 1718136315), 0x4056b98cccb4c615L ^ 0x38a204717160833fL ^ key), (short) xTile);
      tag.setShort(decryptString((int) ((long) 1909286273 ^ 1909265515), 0xcedc621a80875d68L ^ 0xda5dd16d00be3ae3L ^ key), (short) yTile);
      tag.setShort(decryptString((int) ((long) -348744988 ^ -348726023), 0xe3de19b2e05f5fb8L ^ 0xa5842e61829e07c5L ^ key), (short) zTile);
      ResourceIdentifier id = (ResourceIdentifier) Block.registry.getByValue(inBlock);
      String blockKey = decryptString((int) ((long) -1655118573 ^ -1655124774), 0xc60743796e0f86f2L ^ 0xe0f2d1e1dafc3958L ^ key);
      String blockName;
      // An unregistered block is stored as an empty name.
      if (id == null) {
         blockName = "";
         if (flowGuard) {
            throw null;
         }
      } else {
         blockName = id.toString();
      }
      tag.setString(blockKey, blockName);
      String groundKey = decryptString((int) ((long) 452229080 ^ 452219042), 0xe0e476d5ab13372bL ^ 0xaddf8392230c0634L ^ key);
      int grounded;
      if (inGround) {
         grounded = 1;
         if (flowGuard) {
            throw null;
         }
      } else {
         grounded = 0;
      }
      // Stored as byte 1 or 0. Only 1 reads back as grounded.
      tag.setByte(groundKey, (byte) grounded);
      String motionKey = decryptString((int) ((long) -1773935687 ^ -1773953584), 0x52afe1c2775ab34aL ^ 0x3f6d731c1c01db49L ^ key);
      double[] motion = new double[3];
      motion[0] = motionX;
      motion[1] = motionY;
      motion[2] = motionZ;
      // Saved as X, Y, Z in that order, which is the order readEntityFromNBT reads by index.
      tag.setTag(motionKey, newDoubleList(motion));
   }

   /** A list tag of the values, as the motion is saved. */
   protected static ListTag newDoubleList(double... values) {
      // The values keep their argument order.
      ListTag list = new ListTag();
      for (double value : values) {
         list.add(new DoubleTag(value));
      }
      return list;
   }

   /**
    * Called from onUpdate with a block hit or with a Context wrapping the entity hit. Effects,
    * including removing the projectile, are up to the subclass.
    */
   protected abstract void onHit(Context hit);

   @Override
   public float getShadowSize() {
      return 1.0F;
   }

   /**
    * Decrypts once, then retargets the call site to a constant handle that ignores its (int, long)
    * arguments. Later calls through that site return the same String without decrypting again.
    */
   private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   /**
    * The direction is normalised and scaled to 0.1. A zero direction makes the length 0, so the
    * accel fields become NaN (0/0).
    */
   public BaseEntity(World world, double x, double y, double z, double dirX, double dirY, double dirZ) {
      super(world);
      this.xTile = -1;
      this.yTile = -1;
      this.zTile = -1;
      this.setSize(1.0F, 1.0F);
      // Position and angles are set first, using the entity's current yaw and pitch, then the
      // position is committed through setPosition.
      this.setLocationAndAngles(x, y, z, this.yaw, this.pitch);
      this.setPosition(x, y, z);
      double length = MathHelper.sqrtOfDouble(dirX * dirX + dirY * dirY + dirZ * dirZ);
      this.accelX = dirX / length * 0.1D;
      this.accelY = dirY / length * 0.1D;
      this.accelZ = dirZ / length * 0.1D;
   }

   @Override
   public float getBrightness(float partialTicks) {
      return 1.0F;
   }

   /**
    * Creates a call site whose first target collects the call's arguments into an Object[]. The
    * lookup, the site and the name are prepended, and the result goes to a static method of this
    * class with the (Lookup, MutableCallSite, String, Object[]) signature. explicitCastArguments
    * adapts it to the call site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = MethodHandles.lookup().findStatic(BaseEntity.class, "",
                 MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class))
                 .asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception exception) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                 .append(type.toString()).toString(), exception);
      }
      if (flowGuard) {
         throw null;
      }
      return site;
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      long key = baseKey ^ (0x9477bd9f7432ec35L ^ 0x9477bce37c69c8dbL);
      this.xTile = tag.getShort(decryptString((int) ((long) -2073405623 ^ -2073425348), 0x8937193357d8c3caL ^ 0xcd7a7c97141ec11dL ^ key));
      this.yTile = tag.getShort(decryptString((int) ((long) 531214148 ^ 531223198), 0xc9e72485350a5ce2L ^ 0xa8f14dc127677e98L ^ key));
      this.zTile = tag.getShort(decryptString((int) ((long) 1028130186 ^ 1028134782), 0x843ed7f0d70a9545L ^ 0xb197fff1ddb9d81eL ^ key));
      // Tag type 8 is a string. If the name is present the block is looked up by name; otherwise a
      // byte id is used, masked with 255 so it reads as 0-255.
      if (tag.hasKey(decryptString((int) ((long) 1877034554 ^ 1877017480), 0x7aaffdefe9a82007L ^ 0x490b33c59c1a3a18L ^ key), 8)) {
         this.inBlock = Block.byName(tag.getString(decryptString((int) ((long) -988065773 ^ -988055078), 0x7bed194fffd6eabaL ^ 0x5d18d591c8cb9cdbL ^ key)));
         if (flowGuard) {
            throw null;
         }
      } else {
         this.inBlock = Block.byId(tag.getByte(decryptString((int) ((long) 418063334 ^ 418056751), 0x24dbebf6a3cce87L ^ 0x24b872615d21b8e6L ^ key)) & 255);
      }

      int grounded;
      if (tag.getByte(decryptString((int) ((long) 378282483 ^ 378298180), 0x8a848aca9ec3583dL ^ 0xee644a3f12d07926L ^ key)) == 1) {
         grounded = 1;
         if (flowGuard) {
            throw null;
         }
      } else {
         grounded = 0;
      }

      this.inGround = grounded != 0;
      // Requires a list (type 9) of doubles (type 6). Without it the entity is set dead instead of
      // keeping zero motion.
      if (tag.hasKey(decryptString((int) ((long) 189326755 ^ 189331059), 0x8245236ab7a515e8L ^ 0x956a68966d3e5991L ^ key), 9)) {
         ListTag motion = tag.getList(decryptString((int) ((long) -740314336 ^ -740307639), 0xdc3a78a50d2e8924L ^ 0xb1f8b43de59b28ecL ^ key), 6);
         this.motionX = motion.getDouble(0);
         this.motionY = motion.getDouble(1);
         this.motionZ = motion.getDouble(2);
         if (flowGuard) {
            throw null;
         }
      } else {
         this.setDead();
      }
   }

   /**
    * The projectile starts at the shooter's position and angles with zero motion. Each direction
    * axis gets Gaussian noise with standard deviation 0.4 before normalising, so the 0.1
    * acceleration points only roughly along the given direction.
    */
   public BaseEntity(World world, LivingEntity shooter, double dirX, double dirY, double dirZ) {
      super(world);
      this.xTile = -1;
      this.yTile = -1;
      this.zTile = -1;
      this.shooter = shooter;
      this.setSize(1.0F, 1.0F);
      this.setLocationAndAngles(shooter.posX, shooter.posY, shooter.posZ, shooter.yaw, shooter.pitch);
      this.setPosition(this.posX, this.posY, this.posZ);
      this.motionZ = 0.0D;
      this.motionY = 0.0D;
      this.motionX = 0.0D;
      dirX += this.rand.nextGaussian() * 0.4D;
      dirY += this.rand.nextGaussian() * 0.4D;
      dirZ += this.rand.nextGaussian() * 0.4D;
      double length = MathHelper.sqrtOfDouble(dirX * dirX + dirY * dirY + dirZ * dirZ);
      this.accelX = dirX / length * 0.1D;
      this.accelY = dirY / length * 0.1D;
      this.accelZ = dirZ / length * 0.1D;
   }

   @Override
   public int getBrightnessForRender(float partialTicks) {
      return 15728880;
   }

   protected float getInertia() {
      return 0.95F;
   }

   /**
    * Returns false if the source is invulnerable or has no entity. Otherwise the projectile is
    * deflected and true is returned, even when the look vector is null.
    */
   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      long key = baseKey ^ (0xdd5d81e08ca233f4L ^ 0xdd5dad97dfe69a29L);
      if (isInvulnerableTo(source)) {
         return false;
      }
      setBeenAttacked();
      if (source.getEntity() != null) {
         Vector3 look = source.getEntity().getLookVec();
         if (look != null) {
            motionX = look.x;
            motionY = look.y;
            motionZ = look.z;
            // Acceleration becomes a tenth of the new motion, so the deflected projectile keeps
            // speeding up along the attacker's look.
            accelX = motionX * 0.1;
            accelY = motionY * 0.1;
            accelZ = motionZ * 0.1;
            if (flowGuard) {
               throw null;
            }
         }
         if (source.getEntity() instanceof LivingEntity) {
            shooter = (LivingEntity) source.getEntity();
            if (flowGuard) {
               throw null;
            }
         }
         return true;
      }
      return false;
   }

   /**
    * The accel fields keep their default 0.0 here, and readEntityFromNBT does not restore them.
    */
   public BaseEntity(World world) {
      super(world);
      this.xTile = -1;
      this.yTile = -1;
      this.zTile = -1;
      this.setSize(1.0F, 1.0F);
   }

   /**
    * Decodes 1-, 2- and 3-byte UTF-8 sequences. For example, C3 A9 becomes (3 << 6) | 0x29 = 233,
    * which is 'é'. A 3-byte lead with fewer than two bytes after it is dropped.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (flowGuard) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
            if (flowGuard) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }
         index++;
         if (flowGuard) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   @Override
   public boolean isInRangeToRenderDist(double distance) {
      long key = baseKey ^ (0x2808d5feb07905e4L ^ 0x2808f4cceb35e385L);
      // For a 1x1x1 box the range is 256, so the argument, treated as a squared distance, must be
      // below 65536.
      double range = getBoundingBox().getAverageEdgeLength() * 4.0 * 64.0;
      if (distance < range * range) {
         if (flowGuard) {
            throw null;
         }
         return true;
      }
      return false;
   }

   /**
    * The unchecked cast to T lets a checked Throwable escape without being declared. The method
    * never returns, and its RuntimeException return type lets callers write "throw
    * sneakyThrow(x)".
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
