/*
 * A wall-mounted entity that faces one horizontal direction, rests against the block behind its
 * anchor position, and removes itself once that support is lost. On the server, onUpdate runs
 * isColliding every 101 ticks, and it checks that the wall behind is solid and that no other
 * HangingEntity overlaps. A failed check, a hit or any nonzero push marks the entity dead and
 * calls attackTarget. setType and setPosition both lead to updateBoundingBox, which derives the
 * centre and the box from position, type, width and height. The NBT key names come from static
 * helpers that link call sites once and decrypt cached strings with DES.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;

public abstract class HangingEntity extends Entity2 {
   // When set, the guarded paths below fail with a NullPointerException.
   public static boolean guardTripped;
   /**
    * Anchor block. updateBoundingBox derives posX/Y/Z and the box from it, and readEntityFromNBT
    * may move it one block along the facing.
    */
   protected BlockPos position;
   /**
    * Counts calls to onUpdate since the last support check on the server.
    */
   private int tickCount;
   /**
    * Facing. It is null until setType runs, and updateBoundingBox does nothing while it is null.
    */
   public Direction type;

   @Override
   public boolean canBePushed() {
      return true;
   }

   /**
    * Validate rejects null and non-horizontal directions. Yaw becomes id times 90 (id 2 gives 180
    * degrees). The box is then recomputed, so position must already be set or updateBoundingBox
    * fails on it.
    */
   protected void setType(Direction type) {
      Validate.notNull(type);
      Validate.isTrue(type.getShape().isHorizontal());
      this.type = type;
      this.yaw = (float)(this.type.getId() * 90);
      this.updateBoundingBox();
   }

   /**
    * Records the previous position each tick, then on the server runs the periodic support check.
    * A dead entity skips the check, and an unsupported one is killed with null passed to
    * attackTarget.
    */
   @Override
   public void onUpdate() {
      try {
         this.prevPosX = this.posX;
         this.prevPosY = this.posY;
         this.prevPosZ = this.posZ;
         // Post-increment compares the old count, so the check fires when the counter reads 100.
         // Resetting to 0 then makes the next check 101 calls later.
         if (this.tickCount++ == 100) {
            if (!this.world.isRemote) {
               if (guardTripped) {
                  throw null;
               }

               this.tickCount = 0;
               if (this.isDead) {
                  return;
               }

               if (guardTripped) {
                  throw null;
               }

               // isColliding returns true when the placement is still valid, so true means the
               // entity stays.
               if (this.isColliding()) {
                  return;
               }

               if (guardTripped) {
                  throw null;
               }

               this.setDead();
               this.attackTarget((Entity2)null);
               if (guardTripped) {
                  throw null;
               }
            }
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }
   }

   /**
    * Sets the anchor after the base constructor; the entity has no facing or real box until
    * setType is called.
    */
   public HangingEntity(World flags, BlockPos position) {
      this(flags);
      this.position = position;
   }

   /**
    * Width in sixteenths of a block, as isColliding divides it by 16 for whole blocks and
    * updateBoundingBox by 32 for half-extents.
    */
   public abstract int getWidth();

   public abstract int getHeight();

   /**
    * Server only, and ignored once dead. Any push of nonzero length kills the entity with no
    * attacker.
    */
   public void applyVelocity(double dx, double dy, double dz) {
      try {
         if (this.world.isRemote) {
            return;
         }

         if (this.isDead) {
            return;
         }

         if (guardTripped) {
            throw null;
         }

         // The negated comparison also returns for NaN components, since NaN > 0 is false.
         if (!(dx * dx + dy * dy + dz * dz > 0.0D)) {
            return;
         }

         if (guardTripped) {
            throw null;
         }

         this.setDead();
         this.attackTarget((Entity2)null);
         if (guardTripped) {
            throw null;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }
   }

   /**
    * Returns true only when the box meets no block collisions, every wall block behind the
    * footprint is solid or a RedstoneDiode, and no HangingEntity is found in the box.
    */
   public boolean isColliding() {
      try {
         if (!this.world.getCollisions((Entity2)this, this.getBoundingBox()).isEmpty()) {
            return false;
         } else {
            // Footprint in whole blocks, at least 1: width 32 gives 2 columns, while width 8
            // rounds down to 0 and is raised to 1.
            int w = Math.max(1, this.getWidth() / 16);
            int h = Math.max(1, this.getHeight() / 16);
            // Starts at the block behind the anchor (opposite the facing), then walks width
            // columns clockwise and height rows upward.
            BlockPos start = this.position.offsetByDirection(this.type.getOpposite());
            Direction clockWise = this.type.getClockWise();

            for(int width = 0; width < w; ++width) {
               for(int height = 0; height < h; ++height) {
                  BlockPos checkPos = start.offset(clockWise, width).offsetY(height);
                  Block state = this.world.getBlockState(checkPos).getBlock();
                  // A single non-solid block that is not a RedstoneDiode is enough to fail the
                  // check.
                  if (!state.getMaterial().isSolid() && !(state instanceof RedstoneDiode)) {
                     if (guardTripped) {
                        throw null;
                     }

                     return false;
                  }

                  if (guardTripped) {
                     throw null;
                  }
               }

               if (guardTripped) {
                  throw null;
               }
            }

            // Any HangingEntity returned for the same box counts as an overlap and fails the
            // placement.
            Iterator iterator = this.world.getEntitiesInBox(this, this.getBoundingBox()).iterator();

            while(iterator.hasNext()) {
               Entity2 other = (Entity2)iterator.next();
               if (other instanceof HangingEntity) {
                  return false;
               }
            }

            return true;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }
   }

   /**
    * Reads the anchor from three int keys, then takes the facing from the first key present: an
    * int facing that also moves the anchor one block along it, a second int facing, or else a byte
    * facing. An id with no horizontal match yields null from typeFromId, which setType rejects.
    */
   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      // Every key name comes from a helper given an int id and a long key, both built by XOR with
      // siteKey, so changing any constant changes which cached string the helper returns.
      long siteKey = decryptKey ^ (0x74ab1bfcd8c17deeL ^ 0x74ab4b50af4178b6L);
      this.position = new BlockPos(
            tag.getInt(readXKey(-2029480657 ^ -2029455849, 0x384c3feac4e9072L ^ 0x5ea68e83845539d2L ^ siteKey)),
            tag.getInt(readYKey(653094767 ^ 653095862, 0x813fb770433364b3L ^ 0x8048e93a026b32f1L ^ siteKey)),
            tag.getInt(readZKey(1042000102 ^ 1042019942, 0x6e56a1bb211f6f21L ^ 0x70ac1db70a2f7b34L ^ siteKey)));
      Direction clientType;
      if (tag.hasTagOfType(offsetTypeCheckKey(-1450107865 ^ -1450090368, 0x230c9f467105ec94L ^ 0x3127a9d1819cdaa1L ^ siteKey), 99)) {
         clientType = typeFromId(tag.getInt(offsetTypeKey(-2100801362 ^ -2100808865, 0xad69b5784cbf8bf4L ^ 0xa7f4acb4c4fea29cL ^ siteKey)));
         // Only this branch shifts the anchor, so the three key families do not all give the same
         // position.
         this.position = this.position.offsetByDirection(clientType);
         if (guardTripped) {
            throw null;
         }
      } else if (tag.hasTagOfType(altTypeCheckKey(-644554819 ^ -644568664, 0x951fa41beddd8011L ^ 0x97765176b6d73c93L ^ siteKey), 99)) {
         clientType = typeFromId(tag.getInt(altTypeKey(114065147 ^ 114034926, 0x6c6c7c2bd7e6d065L ^ 0x6e0589468cec6ce7L ^ siteKey)));
         if (guardTripped) {
            throw null;
         }
      } else {
         clientType = typeFromId(tag.getByte(defaultTypeKey(-32891512 ^ -32897823, 0x209852d7f7f5fed9L ^ 0x203a761f0e29ad23L ^ siteKey)));
      }

      // setType runs last, so updateBoundingBox sees the anchor after any shift.
      this.setType(clientType);
   }

   /**
    * Writes the facing as one byte and the anchor from getPosition as three ints; each key name
    * comes from its own helper and cell.
    */
   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long siteKey = decryptKey ^ (0xb193be523ec80e95L ^ 0xb193b0b8caa6c206L);
      tag.putByte(writeTypeKey(1000976695 ^ 1000994937, 0x5160d23a2e5ab383L ^ 0x4d43a719ae277996L ^ siteKey), (byte)this.type.getId());
      tag.putInt(writeXKey(1045873650 ^ 1045879870, 0x4adab119b694ce79L ^ 0x2a362433127ad2eaL ^ siteKey), this.getPosition().getX());
      tag.putInt(writeYKey(-794157070 ^ -794141693, 0x614e6ccaa71b0582L ^ 0x5569a56d7294c529L ^ siteKey), this.getPosition().getY());
      tag.putInt(writeZKey(-1986726191 ^ -1986736424, 0x8c0f7b11775d3fdbL ^ 0xbc4c1d47922e048fL ^ siteKey), this.getPosition().getZ());
   }

   /**
    * Invulnerable sources are refused with false. A dead entity, and any hit on the client, report
    * true without change. On the server the entity dies, is marked attacked, and passes the
    * source's entity to attackTarget. The force value is not used.
    */
   @Override
   public boolean attackEntityFrom(ExprNode node, float force) {
      try {
         if (this.isEntityInvulnerable(node)) {
            return false;
         }

         if (this.isDead) {
            return true;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }

      try {
         if (this.world.isRemote) {
            return true;
         } else {
            if (guardTripped) {
               throw null;
            }

            this.setDead();
            this.setBeenAttacked();
            this.attackTarget(node.getEntity());
            if (guardTripped) {
               throw null;
            }

            return true;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }
   }

   public BlockPos getPosition() {
      return this.position;
   }

   /**
    * Same rule as applyVelocity: on the server, any nonzero push kills a live entity with no
    * attacker.
    */
   public void applyImpulse(double dx, double dy, double dz) {
      try {
         if (this.world.isRemote) {
            return;
         }

         if (this.isDead) {
            return;
         }

         if (guardTripped) {
            throw null;
         }

         if (!(dx * dx + dy * dy + dz * dz > 0.0D)) {
            return;
         }

         if (guardTripped) {
            throw null;
         }

         this.setDead();
         this.attackTarget((Entity2)null);
         if (guardTripped) {
            throw null;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }
   }

   /**
    * Only players break it, through attackEntityFrom with zero force; any other entity gets false.
    */
   @Override
   public boolean hitByEntity(Entity2 entity) {
      try {
         if (entity instanceof Player) {
            boolean result = this.attackEntityFrom(ExprNode.player((Player) entity), 0.0F);
            if (guardTripped) {
               throw null;
            }

            return result;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }

      return false;
   }

   @Override
   protected void entityInit() {
   }

   /**
    * Stores the raw coordinates, then snaps the anchor to their block. Only a change of block
    * recomputes the box, which also overwrites posX/Y/Z with the centred position and sets
    * isAirBorne.
    */
   @Override
   public void setPosition(double x, double y, double z) {
      this.posX = x;
      this.posY = y;
      this.posZ = z;
      BlockPos oldPosition = this.position;
      this.position = new BlockPos(x, y, z);
      if (!this.position.equals(oldPosition)) {
         this.updateBoundingBox();
         this.isAirBorne = true;
         if (guardTripped) {
            throw null;
         }
      }
   }

   /**
    * For a size that is a multiple of 32 (an even number of blocks), the centre sits on a block
    * edge, so it shifts half a block: 32 or 64 give 0.5, while 16 or 48 give 0.
    */
   private double getHalfOffset(int size) {
      try {
         if (size % 32 == 0) {
            if (guardTripped) {
               throw null;
            }

            return 0.5D;
         }

         return 0.0D;
      } catch (PayloadException e) {
         throw wrapException(e);
      }
   }

   /**
    * Rebuilds centre and box from anchor, facing and size. For example, with an axis-Z facing,
    * width 32, height 16 and anchor (10,64,20), the centre starts at (10.5,64.5,20.5), moves
    * 0.46875 back along the facing step, gains 0 in height and moves x by 0.5 times the clockwise
    * step. The half-extents are then width 32/32=1, height 16/32=0.5 and depth 1/32.
    */
   private void updateBoundingBox() {
      try {
         if (this.type == null) {
            return;
         }
      } catch (PayloadException e) {
         throw wrapException(e);
      }

      if (guardTripped) {
         throw null;
      }

      double X = (double)this.position.getX() + 0.5D;
      double Y = (double)this.position.getY() + 0.5D;
      double Z = (double)this.position.getZ() + 0.5D;
      double dx = 0.46875D;
      double w = this.getHalfOffset(this.getWidth());
      double h = this.getHalfOffset(this.getHeight());
      // Moving back 0.46875 from the block centre leaves the centre 1/32 from the block face, so
      // with a half-thickness of 1/32 the box fills the sixteenth of a block against the wall.
      X -= (double)this.type.getStepX() * 0.46875D;
      Z -= (double)this.type.getStepZ() * 0.46875D;
      Y += h;
      Direction clockWise = this.type.getClockWise();
      X += w * (double)clockWise.getStepX();
      Z += w * (double)clockWise.getStepZ();
      this.posX = X;
      this.posY = Y;
      this.posZ = Z;
      double RX = (double)this.getWidth();
      double RY = (double)this.getHeight();
      double RZ = (double)this.getWidth();
      // Along the facing axis the box is one sixteenth thick; the other horizontal axis takes the
      // width.
      if (this.type.getAxis() == Direction.Axis.Z) {
         if (guardTripped) {
            throw null;
         }

         RZ = 1.0D;
      } else {
         RX = 1.0D;
      }

      RX /= 32.0D;
      RY /= 32.0D;
      RZ /= 32.0D;
      this.setBoundingBox(new BoundingBox(X - RX, Y - RY, Z - RZ, X + RX, Y + RY, Z + RZ));
   }

   protected boolean isFlying() {
      return false;
   }

   public Direction getType() {
      return this.type;
   }

   /**
    * Scans every direction and matches only horizontal ones by id; it returns null when none
    * matches.
    */
   private static Direction typeFromId(int id) {
      for (Direction direction : Direction.values()) {
         if (direction.getShape().isHorizontal() && direction.getId() == id) {
            return direction;
         }
      }

      return null;
   }

   // Links a string call site to a constant handle holding the decrypted string.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant handle accept and ignore the (int, long) pair, so once
      // setTarget runs, later calls at this site return the string without decrypting.
      handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return value;
   }

   /**
    * Starts as a 0.5 by 0.5 entity; the real box appears only once setType gives it a facing.
    */
   public HangingEntity(World flags) {
      super(flags);
      this.setSize(0.5F, 0.5F);
   }

   /**
    * Called just after the entity is marked dead, with null for support loss or pushes and with
    * the source's entity for hits.
    */
   public abstract void attackTarget(Entity2 target);

   /**
    * Base key that every string lookup XORs with. Static initialisers run in textual order, so it
    * is set before the static block below uses it.
    */
   private static final long decryptKey = Bootstrap3.create(0x9a7cd47d6db92e7eL ^ 0xa06a45626072f7d0L, 0x2e977e54465fc534L ^ 0xfdc40dc785f7893L, MethodHandles.lookup().lookupClass()).scale(0x22f922f8d023133bL ^ 0x22f9ff0b42fa618eL);
   /**
    * Encrypted entries, assigned only once the static block has consumed all of its data;
    * decryptString indexes them by slot.
    */
   private static final String[] cipherStrings;
   /**
    * Maps a thread id to its Cipher, DES key factory and zero IV; decryptString creates the entry
    * on that thread's first use.
    */
   private static final Map threadCiphers = new HashMap<>(13);
   /**
    * Decrypted strings by slot, filled on first use; it has length 11, like the decoded array.
    */
   private static final String[] plainCache;

   /**
    * Returns the exception as-is, so every catch that calls it rethrows the original
    * PayloadException.
    */
   private static PayloadException wrapException(PayloadException e) {
      return e;
   }

   static {
      // Builds a DES/CBC decryptor with a zero IV from the bytes of a key derived from decryptKey,
      // then decrypts each chunk of the packed data into decoded.
      try {
         long key = decryptKey ^ (0xb4cf2bd9cbaef374L ^ 0xb4cf2a513ad02804L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Big-endian split of the long: byte i holds bits 63-8i down to 56-8i.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            if (guardTripped) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
         String[] decoded = new String[11];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         int chunkLength = 16;
         int offset = -1;

         // Each chunk is prefixed by its length; the first block is read with stage -1, the second with stage 0.
         outer:
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            if (guardTripped) {
               throw null;
            }

            do {
               // Each decrypted chunk is turned into text by bytesToString and interned before
               // being stored.
               String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(stage) {
               case 0:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                     chunkLength = data.charAt(offset);
                     if (guardTripped) {
                        throw null;
                     }
                     break;
                  }

                  // The arrays are assigned only when the data is used up, which leaves plainCache
                  // empty for decryptString to fill.
                  cipherStrings = decoded;
                  plainCache = new String[11];
                  if (guardTripped) {
                     throw null;
                  }
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                     chunkLength = data.charAt(offset);
                     if (guardTripped) {
                        throw null;
                     }
                     continue outer;
                  }

                  data = "";
                  dataLength = data.length();
                  chunkLength = 16;
                  offset = -1;
               }

               ++offset;
               chunk = data.substring(offset, offset + chunkLength);
               stage = 0;
            } while(!guardTripped);

            throw null;
         }
      } catch (Throwable thrown) {
         // sneakyThrow rethrows the original Throwable without wrapping, so class initialisation
         // fails with that cause.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Signature of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
    */
   private static MethodType constantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Bootstrap signature (Lookup, String, MethodType) returning CallSite, which matches bootstrap.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every string call site: (int, long) to String, matching the invokeExact calls in the
    * key helpers.
    */
   private static MethodType stringType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Looks up a static method of this class with bootstrapType once and caches it in cell 1. A
    * failed lookup is cached as a LinkageError that every later get rethrows.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(HangingEntity.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(1, null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Same as bootstrapHandle, but for constantType, cached in cell 13.
    */
   private static MethodHandle constantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, MethodHandles.lookup().findStatic(HangingEntity.class, "", constantType()), null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(13, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(13, null, e);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Creates a mutable site whose first target gathers the call's arguments into an Object[] and
    * calls the constant handle with lookup, site and name in front. That first call decrypts the
    * string and swaps the target for a constant.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantHandle();
         handle = handle.asCollector(Object[].class, type.parameterCount());
         handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
         // explicitCastArguments adapts the collector handle back to the exact site type, which
         // site() later checks.
         site.setTarget(MethodHandles.explicitCastArguments(handle, type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (guardTripped) {
         throw null;
      }

      return site;
   }

   // Decrypts and caches the string at the slot derived from id and key; ciphers are kept per thread.
   private static String decryptString(int id, long key) {
      try {
         // Slot = id XOR the low 15 bits of key XOR 0x174A; it must fall within 0..10 to index the
         // arrays.
         int index = id ^ (int)(key & 0x7FFFL) ^ 0x174A;
         if (plainCache[index] == null) {
            // Entries are looked up by thread id, so each thread builds its own cipher objects
            // once and reuses them.
            Long threadId = Thread.currentThread().getId();
            Object[] ciphers = (Object[])threadCiphers.get(threadId);
            if (ciphers == null) {
               try {
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (guardTripped) {
                  throw null;
               }
            }

            // The long key becomes the 8 DES key bytes, most significant first, as in the static
            // block.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
               if (guardTripped) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(keySpec);
            ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
            byte[] encrypted = cipherStrings[index].getBytes("ISO-8859-1");
            // Once cached, the same slot is returned on later calls without using the cipher.
            plainCache[index] = bytesToString(((Cipher)ciphers[0]).doFinal(encrypted));
         }

         return plainCache[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decodes bytes in a UTF-8-like way: a byte below 192 is one char, 192..223 starts a two-byte
    * form (5+6 bits), and 224 and up a three-byte form (4+6+6 bits). For example, C3 A9 gives
    * (3<<6)|0x29 = 0xE9.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = 0; index < length; ++index) {
         int first;
         if ((first = 255 & bytes[index]) < 192) {
            chars[count++] = (char)first;
            if (guardTripped) {
               throw null;
            }
         } else if (first < 224) {
            char high = (char)((char)(first & 31) << 6);
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
            if (guardTripped) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char)((char)(first & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }

         if (guardTripped) {
            throw null;
         }
      }

      // count can be smaller than length, because each multi-byte form yields a single char.
      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast to T lets any Throwable leave a method that declares none; the return type
    * only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Links this helper's call site in cell 0 through bootstrapHandle on first use, then invokes
    * the site's current target with (id, key). After the first call that target returns the cached
    * constant. The other key helpers follow the same pattern with their own cells.
    */
   private static String writeTypeKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(0, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 2: x key for writeEntityToNBT.
    */
   private static String writeXKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(2, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 3: y key for writeEntityToNBT.
    */
   private static String writeYKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(3, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4: z key for writeEntityToNBT.
    */
   private static String writeZKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(4, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5: x key read by readEntityFromNBT.
    */
   private static String readXKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(5, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6: y key read by readEntityFromNBT.
    */
   private static String readYKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(6, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 7: z key read by readEntityFromNBT.
    */
   private static String readZKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(7, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 8: key whose presence selects the facing branch that also shifts the anchor.
    */
   private static String offsetTypeCheckKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(8, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 9: int facing key for that shifting branch.
    */
   private static String offsetTypeKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(9, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 10: key whose presence selects the second int facing branch.
    */
   private static String altTypeCheckKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(10, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 11: int facing key for the second branch.
    */
   private static String altTypeKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(11, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 12: byte facing key used when neither int key is present.
    */
   private static String defaultTypeKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(12, null, e);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Lazily links call sites and handles once, remembering either the result or the linkage error.
   private static final class CallSiteLinkage {
      /**
       * Cells 0 and 2 to 12 hold the key helpers' call sites, cell 1 the bootstrap handle and cell
       * 13 the constant handle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first record stored in a cell; a thread that loses the race gets
       * the winner's record, so all callers share one linkage.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the stored linkage error on every call instead of trying to link again.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error e) {
            throw e;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Runs the bootstrap and accepts the result only if it is a CallSite whose target type
       * equals arguments[2]. Other Throwables become BootstrapMethodError, while Errors pass
       * through unchanged.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective failure into a LinkageError. A LinkageError cause is returned directly;
       * otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their Error forms and
       * anything else to IncompatibleClassChangeError, with the cause chained.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked-cast rethrow as sneakyThrow, applied to whatever invokeExact throws.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
