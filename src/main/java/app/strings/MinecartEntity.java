/*
 * Models a carried block state that falls under gravity, then either places the block where it
 * lands or drops it as an item, damages entities it lands on while powered, and saves its fields
 * to a tag compound. The keys for crash details, game rules and tags come from stringSiteN helpers
 * rather than literals. Each helper links a call site through bootstrap on first use; that site's
 * target calls resolve, which asks decrypt for one entry of the table built in the static
 * initializer and then rebinds the site to return that string directly. Linkage stores each lazily
 * made handle or call site, or the error that making it raised, in one of 29 atomic cells.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MinecartEntity extends Entity2 {
   /**
    * Read as the loop condition of the static initializer's inner loop; if it is true when that
    * test runs, the initializer reaches its throw and class loading fails.
    */
   public static boolean haltFlag;
   // per-thread cipher objects used to decrypt the string table
   private static final Map cipherCache;
   /**
    * When true, a block that cannot be placed, or that times out in the air, is dropped as an
    * item, provided the checked game rule also allows it; it stays true unless a saved value
    * overrides it.
    */
   public boolean carriageFlag;
   /**
    * The block state being carried; getFactory yields its Block. describeTo and writeEntityToNBT
    * allow null, while updatePhysics and travelWithInput dereference it directly, so it must be
    * set before ticking.
    */
   private Table displayedBlock;
   /**
    * Tag data merged into the placed block's tile entity on landing; it is written on save only
    * when non-null.
    */
   public CompoundTag extraData;
   /**
    * Per-slot cache of plain strings, filled lazily by decrypt; a null entry means that slot has
    * not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Ciphertext per slot, held as ISO-8859-1 strings so that each char carries exactly one byte;
    * filled once by the static initializer.
    */
   private static final String[] encryptedStrings;
   /**
    * Ticks since spawn, post-incremented in updatePhysics so that the value 0 marks the first
    * tick; it is saved as a byte and masked with 255 when read back.
    */
   public int idleTicks;
   /**
    * Computed once at class initialization; each method XORs it with its own constant to form the
    * key it passes to the string sites.
    */
   private static final long KEY_BASE = Bootstrap3.create(0xa3add10d6d70d0cdL ^ 0x605d05c27a62d51cL,
         0x4cc6b9fe260a8cf5L ^ 0xb6438bcbd54f5996L, MethodHandles.lookup().lookupClass())
         .derive(0xd3d6fd2ebf77384aL ^ 0xd3d633f1d409bcecL);
   /**
    * Multiplies the step count when travelWithInput works out damage; saved and loaded with the
    * other powered settings.
    */
   private float speedMultiplier;
   /**
    * Gates the damage in travelWithInput; loaded from a tag, or defaulted to true for POWERED_RAIL
    * when that tag is absent.
    */
   private boolean powered;
   /**
    * Set once the level property would pass 2; it stops both placement and the fallback item drop
    * on landing.
    */
   private boolean stalled;
   /**
    * Upper bound on the damage that travelWithInput deals to each entity.
    */
   private int maxSpeed;

   static {
      // Every failure in cipher setup or decoding is rethrown unchanged through sneakyThrow, so
      // checked exceptions need no declaration here.
      try {
         cipherCache = new HashMap<>(13);
         // This key is used for the table cipher only; decrypt later gets a separate key with each
         // request.
         long key = KEY_BASE ^ (0x18cb3e6a3ac65840L ^ 0x18cb2c81833e5750L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // The long is split big-endian into DES key bytes; for example, key 0x0102030405060708
         // gives bytes 01, 02, … 08, because byte i is taken as (key << 8i) >>> 56.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
         }
         // A zero IV means the first CBC block depends only on the key.
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Holds 23 entries, the same size as decryptedStrings, so slots line up between the two
         // arrays.
         String[] decoded = new String[23];
         int count = 0;
         String packed = "";
         int length = "".length();
         // The first chunk is 32 chars long; each later chunk's length is read from the single
         // char just before it.
         int chunk = 32;
         // Starts at -1 so the first increment lands on index 0; after each chunk, the increment
         // skips the length char.
         int offset = -1;
         // the packed table is read in two batches of length-prefixed chunks
         outer:
         while (true) {
            offset++;
            String part = packed.substring(offset, offset + chunk);
            int batch = -1;
            do {
               // ISO-8859-1 maps each char 0–255 back to one byte, recovering the ciphertext; the
               // decrypted bytes go through decodeUtf and the result is interned.
               String text = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               // batch -1 means the first source string is being read, and 0 the second; the
               // second is read inside the do-while.
               switch (batch) {
                  case 0:
                     decoded[count++] = text;
                     // Advances past the chunk just decoded; if text remains, the char there gives
                     // the next chunk's length and the loop goes on.
                     if ((offset += chunk) < length) {
                        chunk = packed.charAt(offset);
                        break;
                     }
                     break outer;
                  default:
                     decoded[count++] = text;
                     if ((offset += chunk) < length) {
                        chunk = packed.charAt(offset);
                        continue outer;
                     }
                     // The first source is used up, so the state resets to read the second source
                     // from its start with a 32-char first chunk.
                     packed = "";
                     length = "".length();
                     chunk = 32;
                     offset = -1;
                     break;
               }
               offset++;
               part = packed.substring(offset, offset + chunk);
               batch = 0;
            } while (!haltFlag);
            // Reached only when haltFlag ends the inner loop; throwing null raises a
            // NullPointerException, which the catch passes on.
            throw null;
         }
         // Assigned only after both sources are fully read, so a partial table is never published.
         encryptedStrings = decoded;
         decryptedStrings = new String[23];
      } catch (Throwable thrown) {
         // sneakyThrow never returns; writing throw keeps the compiler's definite-assignment rule
         // for the static finals satisfied.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Spawns at an exact position; setting the last-tick positions equal to it means the first
    * frame has no interpolated jump from the origin.
    */
   public MinecartEntity(World world, double x, double y, double z, Table state) {
      super(world);
      this.carriageFlag = true;
      this.maxSpeed = 40;
      this.speedMultiplier = 2.0F;
      this.displayedBlock = state;
      // Collision is turned off here; only this constructor sets it.
      this.noClip = true;
      this.setSize(0.98F, 0.98F);
      this.setPosition(x, y, z);
      this.motionX = 0.0D;
      this.motionY = 0.0D;
      this.motionZ = 0.0D;
      this.lastTickPosX = x;
      this.lastTickPosY = y;
      this.lastTickPosZ = z;
   }

   /**
    * Leaves displayedBlock null, so readEntityFromNBT or a caller must set it before the entity
    * ticks.
    */
   public MinecartEntity(World world) {
      super(world);
      this.carriageFlag = true;
      this.maxSpeed = 40;
      this.speedMultiplier = 2.0F;
   }

   /**
    * Makes a mutable call site whose first target collects the call's own arguments into an
    * Object[] and calls resolve through resolverHandle, with lookup, site and name bound in front.
    * For type (int,long)String, asCollector(2) packs the int and the long; explicitCastArguments
    * boxes them and casts resolve's Object result to String.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         // The target is set before the site is returned, so the first invocation always passes
         // through resolve.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         // The wrapped message carries the site's name and type for diagnosis.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }
      return site;
   }

   // decodes the modified UTF-8 form produced for the string table
   private static String decodeUtf(byte[] bytes) {
      // count tracks chars written and index tracks bytes read; the array is sized to the byte
      // count because each char uses at least one byte.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         // A lead byte below 192 is copied as one char; this includes bytes 128–191, which are not
         // rejected.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            // Two-byte form: 5 bits from the lead and 6 from the next byte; for example, 0xC3 0xA9
            // gives (3 << 6) | 0x29 = 0xE9.
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }
         // Each branch leaves index on the last byte it consumed, so this step moves to the next
         // lead byte.
         index++;
      }
      // Only the filled prefix is used, so multi-byte sequences yield a shorter string than the
      // byte count.
      return new String(chars, 0, count);
   }

   @Override
   public void describeTo(CrashReportCategory section) {
      // This method's key for the string sites, derived as described at KEY_BASE.
      long key = KEY_BASE ^ (0xa96377bc01cc0402L ^ 0xa9631ddde531f897L);
      super.describeTo(section);
      // The two details, block id and metadata, are added only when a block is carried.
      if (this.displayedBlock != null) {
         Block block = this.displayedBlock.getFactory();
         section.addDetail(stringSite0(-124951471 ^ -124976657, 0xac9dad3cb9dfdaeeL ^ 0xcc13264d53f2d966L ^ key),
               Integer.valueOf(Block.getId(block)));
         section.addDetail(stringSite1(-13579215 ^ -13582648, 0x2b87fd683a957aceL ^ 0x411904dc9dd6e03L ^ key),
               Integer.valueOf(block.getMetaFromState(this.displayedBlock)));
      }
   }

   public Table getDisplayedBlock() {
      return this.displayedBlock;
   }

   /**
    * Always false here; no driving behaviour is shown in this entity.
    */
   protected boolean isDrivenByPlayer() {
      return false;
   }

   /**
    * Intentionally empty: this entity registers no extra tracked data.
    */
   @Override
   protected void entityInit() {
   }

   public World getWorld() {
      return this.world;
   }

   @Override
   public boolean isAlive() {
      return !this.isDead;
   }

   public void setPowered(boolean powered) {
      this.powered = powered;
   }

   // it is not drawn burning
   public boolean isPersistent() {
      return false;
   }

   /**
    * Runs only on a site's first invocation. It decrypts the string named by the index and key,
    * then retargets the site to a constant that ignores its (int,long) arguments, so later calls
    * return the same string with no decryption and no argument check.
    */
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The casts undo the boxing that explicitCastArguments applied in bootstrap.
      String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      // The value is returned directly because this first call was already routed through the old
      // target.
      return value;
   }

   public void updatePhysics() {
      // This method's key for the string sites, derived as described at KEY_BASE.
      long key = KEY_BASE ^ (0x27c95cb7094ffe35L ^ 0x27c96df6674e5facL);
      Block block = this.displayedBlock.getFactory();
      // An entity carrying air has nothing to place, so it removes itself at once.
      if (block.getMaterial() == Material.AIR) {
         this.setDead();
         return;
      }
      // The previous position is recorded before moving, so rendering can interpolate across this
      // tick.
      this.lastTickPosX = this.posX;
      this.lastTickPosY = this.posY;
      this.lastTickPosZ = this.posZ;

      // Post-increment: previousTicks is 0 only on the first tick, and that is when the source
      // block is taken out of the world.
      int previousTicks = this.idleTicks++;
      if (previousTicks == 0) {
         BlockPos start = new BlockPos(this);
         // If the block at the spawn position no longer matches, the server kills the entity so
         // the block is not duplicated; clients keep it, since they cannot decide this.
         if (this.world.getBlockState(start).getFactory() == block) {
            this.world.removeBlock(start);
         } else if (!this.world.isRemote) {
            this.setDead();
            return;
         }
      }

      // Gravity then drag; from rest, after one tick motionY is -0.04 × 0.98 = -0.0392.
      this.motionY -= 0.04F;
      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      this.motionX *= 0.98F;
      this.motionY *= 0.98F;
      this.motionZ *= 0.98F;
      // Clients only simulate movement; landing, placement and despawn happen on the server.
      if (this.world.isRemote) {
         return;
      }

      BlockPos pos = new BlockPos(this);
      if (this.onGround) {
         // Ground friction slows horizontal motion to 70%, and vertical motion reverses at half
         // strength.
         this.motionX *= 0.7F;
         this.motionZ *= 0.7F;
         this.motionY *= -0.5D;
         // While the block under the entity's position is a moving block, it waits instead of
         // landing.
         if (this.world.getBlockState(pos).getFactory() == Blocks.MOVING_BLOCK) {
            return;
         }

         // The entity is marked dead before trying placement, so it is removed whether the block
         // is placed, dropped or lost.
         this.setDead();
         // The checks short-circuit, so setBlockState, which changes the world, runs only when the
         // entity is not stalled, the block can be placed there, and the block below cannot be
         // fallen into; the value 3 is passed as its flags.
         if (!this.stalled
               && this.world.canPlace(block, pos, true, Direction.UP, (Entity2) null, (ItemStack) null)
               && !SpreadBlock.canFallInto(this.world, pos.stepDown())
               && this.world.setBlockState(pos, this.displayedBlock, 3)) {
            if (block instanceof SpreadBlock) {
               ((SpreadBlock) block).onLanded(this.world, pos);
            }

            // Tile data is merged only for SlotFactory blocks that carry extraData.
            if (this.extraData == null || !(block instanceof SlotFactory)) {
               return;
            }

            TileEntity tile = this.world.getTileEntity(pos);
            if (tile != null) {
               // The tile writes its current state first, and stored entries are then laid over
               // it, so saved values win while keys missing from extraData keep the tile's values.
               CompoundTag data = new CompoundTag();
               tile.writeToNbt(data);
               Iterator iterator = this.extraData.getKeySet().iterator();

               while (iterator.hasNext()) {
                  String name = (String) iterator.next();
                  Tag value = this.extraData.getTag(name);
                  if (!name.equals("") && !name.equals("") && !name.equals("")) {
                     // Each value is copied so that the tile does not share tag objects with this
                     // entity.
                     data.set(name, value.copy());
                  }
               }

               // The merged data is read back into the tile, and markDirty makes sure it is saved.
               tile.readFromNbt(data);
               tile.markDirty();
            }

            return;
         }

         // Runs when placement failed: the block is dropped as a one-item stack with its damage
         // value, if carriageFlag is set, the entity is not stalled, and the game rule read here
         // is true.
         if (this.carriageFlag && !this.stalled && this.world.getGameRules()
               .getBoolean(stringSite10(-378795738 ^ -378773551, 0x439b3870b121eb46L ^ 0x8c1b869e3a7869fL ^ key))) {
            this.dropItem(new ItemStack(block, 1, block.getDamageValue((BlockState) this.displayedBlock)), 0.0F);
         }
         return;
      }

      // Despawns in the air: after 100 ticks outside heights 1–256, or after 600 ticks anywhere.
      // For example, an entity at y = 0 on tick 101 is removed, and one at y = 64 lasts until tick
      // 601.
      if ((this.idleTicks > 100 && !this.world.isRemote && (pos.getY() < 1 || pos.getY() > 256))
            || this.idleTicks > 600) {
         if (this.carriageFlag && this.world.getGameRules()
               .getBoolean(stringSite11(1693519512 ^ 1693547710, 0xe0a5c84ed7cae276L ^ 0x8380ddb7b075ab72L ^ key))) {
            this.dropItem(new ItemStack(block, 1, block.getDamageValue((BlockState) this.displayedBlock)), 0.0F);
         }

         // Dies whether or not the item was dropped.
         this.setDead();
      }
   }

   /**
    * Returns its argument unchanged; callers write throw taintCheck(e), which rethrows the same
    * exception.
    */
   private static PayloadException taintCheck(PayloadException e) {
      return e;
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      // This method's key for the string sites, derived as described at KEY_BASE.
      long key = KEY_BASE ^ (0x13599a1cf6c4519fL ^ 0x1359b2c386b86407L);
      Block found;
      try {
         if (this.displayedBlock != null) {
            found = this.displayedBlock.getFactory();
         } else {
            // Used when no block is carried, so a registry name and metadata can still be written.
            found = Blocks.Config;
         }
      } catch (PayloadException e) {
         throw taintCheck(e);
      }

      Block block = found;
      // The registry lookup can give null; the write below then stores a fixed fallback string
      // instead of failing.
      ResourceIdentifier id = (ResourceIdentifier) Block.registry.getByValue(block);

      try {
         tag.set(stringSite2(-1744924416 ^ -1744913464, 0x484d5513a9619fddL ^ 0x1cac3006d9cd9a35L ^ key),
               id == null ? "" : id.toString());
         tag.set(stringSite3(527615493 ^ 527611316, 0x4afbf11d60e277d5L ^ 0x10e8c5f4e5432b40L ^ key),
               (byte) block.getMetaFromState(this.displayedBlock));
         // Stored as a byte, so 200 becomes -56 and 300 becomes 44; masking with 255 on load
         // recovers 200, but any count above 255 wraps.
         tag.set(stringSite4(-779031057 ^ -779034419, 0x1fb2d2ceff8ff58L ^ 0x3a4bce90ec44dd57L ^ key),
               (byte) this.idleTicks);
         tag.set(stringSite5(-1558752953 ^ -1558769505, 0xa27f26888a2594aL ^ 0x59b56bcc85ad37adL ^ key),
               this.carriageFlag);
         tag.set(stringSite6(-268082817 ^ -268093475, 0xd08df2b9e9bff9b1L ^ 0xe1d84ac0d1808039L ^ key),
               this.powered);
         tag.set(stringSite7(-291288190 ^ -291300071, 0x168b321fa008962eL ^ 0x37e5294fce7c6f9cL ^ key),
               this.speedMultiplier);
         tag.set(stringSite8(1850232707 ^ 1850235533, 0x596665566420d0b7L ^ 0x65473c0d387ea87L ^ key),
               this.maxSpeed);
         // extraData is the last field written, so returning here skips only that entry.
         if (this.extraData == null) {
            return;
         }

         tag.set(stringSite9(1542835687 ^ 1542824489, 0x873ac1676d327875L ^ 0xcb56fb236dd53887L ^ key),
               this.extraData);
      } catch (PayloadException e) {
         throw taintCheck(e);
      }
   }

   /**
    * Returns the plain string for one slot, decrypting it on first request and caching it. The
    * slot comes from the index, the low 15 bits of the key and a fixed constant; the same long
    * then supplies the DES key, with the same big-endian byte layout as the static initializer.
    */
   private static String decrypt(int index, long key) {
      try {
         int slot = index ^ (int) (key & 0x7FFF) ^ 15162;
         if (decryptedStrings[slot] == null) {
            Object[] cached;
            try {
               // Cipher instances are stateful and not thread-safe, so each thread id gets its own
               // cipher, key factory and zero IV, created on first use.
               Long threadId = Thread.currentThread().getId();
               cached = (Object[]) cipherCache.get(threadId);
               if (cached == null) {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int position = 1; position < 8; position++) {
               keyBytes[position] = (byte) (key << position * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            // Two threads missing the same slot at once each decrypt the same bytes with the same
            // key, and both store an equal string.
            decryptedStrings[slot] = decodeUtf(((Cipher) cached[0]).doFinal(bytes));
         }
         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      // This method's key for the string sites, derived as described at KEY_BASE.
      long key = KEY_BASE ^ (0x7fc6b9c255fe783dL ^ 0x7fc6cf5ba66c846eL);
      // Metadata is masked to 0–255, the range that the byte write in writeEntityToNBT can
      // restore.
      int meta = tag.getInt(stringSite12(-1756743085 ^ -1756737765, 0x40ca4b318fa52c61L ^ 0x2aa2b487090bbfcaL ^ key)) & 255;
      // The block is chosen in order: a string tag (type 8) looked up by name, then a tag of any
      // numeric type (99) looked up by id, then a plain int whose low 8 bits are used as the id.
      if (tag.hasKeyOfType(stringSite13(199622753 ^ 199628931, 0xceda80744ebd9fd7L ^ 0xb02959a7a06961d2L ^ key), 8)) {
         this.displayedBlock = Block.getBlockByName(tag.getString(stringSite14(910840452 ^ 910838374,
               0x30c21c6775550c35L ^ 0x4e31c5b49b81f230L ^ key))).getStateFromMeta(meta);
      } else if (tag.hasKeyOfType(stringSite15(375448202 ^ 375451250, 0x35e61c3c620d55ccL ^ 0x66b7ae0b7504bfdaL ^ key), 99)) {
         this.displayedBlock = Block.getBlockById(tag.getInteger(stringSite16(660405942 ^ 660390097,
               0xc622d139926fc939L ^ 0xd767ffafa24891b7L ^ key))).getStateFromMeta(meta);
      } else {
         this.displayedBlock = Block.getBlockById(tag.getInt(stringSite17(-1604201021 ^ -1604217179,
               0xb53d838d160c423bL ^ 0xcfd5de96f64ae7b0L ^ key)) & 255).getStateFromMeta(meta);
      }

      // The mask undoes the signed byte write, as at the matching write in writeEntityToNBT.
      this.idleTicks = tag.getInt(stringSite18(-1962304013 ^ -1962283191, 0x85752aa5e8755134L ^ 0x8896dd6d459f456eL ^ key)) & 255;
      Block block = this.displayedBlock.getFactory();
      // powered, speedMultiplier and maxSpeed load only when this key exists as a number;
      // otherwise the constructor defaults of 2.0 and 40 stay, and powered becomes true only for
      // POWERED_RAIL.
      if (tag.hasKeyOfType(stringSite19(1321052052 ^ 1321059169, 0xc23a1b18ce568888L ^ 0x85b82568b9dc0a8cL ^ key), 99)) {
         this.powered = tag.getBoolean(stringSite20(-1445039545 ^ -1445062990, 0xc98aaf55097390b5L ^ 0x8e0891257ef912b1L ^ key));
         this.speedMultiplier = tag.getFloat(stringSite21(848906771 ^ 848905496, 0xf1ec940878a9d2bcL ^ 0xb70bb3ff737a3b52L ^ key));
         this.maxSpeed = tag.getInteger(stringSite22(1705898307 ^ 1705895133, 0xf42ec88974c50c5dL ^ 0xea68820db5817f29L ^ key));
      } else if (block == Blocks.POWERED_RAIL) {
         this.powered = true;
      }

      // carriageFlag keeps its constructor value of true unless a numeric tag is present.
      if (tag.hasKeyOfType(stringSite23(2007842556 ^ 2007832357, 0xdc3f643a7c032cbcL ^ 0xc9c034604663e389L ^ key), 99)) {
         this.carriageFlag = tag.getBoolean(stringSite24(1250958626 ^ 1250964731, 0x8e5cf0409371ee2dL ^ 0x9ba3a01aa9112118L ^ key));
      }

      // Type 10 is a compound; without it, extraData keeps whatever value it already had.
      if (tag.hasKeyOfType(stringSite25(-1925349316 ^ -1925336732, 0x4b27d6096afd486bL ^ 0x212baa6204619fc0L ^ key), 10)) {
         this.extraData = tag.getCompound(stringSite26(-1332569538 ^ -1332565146, 0x78598943b066d90L ^ 0x6d89e4ff559aba3bL ^ key));
      }

      try {
         // A null or air block is replaced by the air default state, so displayedBlock is not left
         // as an unusable state.
         if (block == null || block.getMaterial() == Material.AIR) {
            this.displayedBlock = Blocks.AIR_BLOCK.getDefaultState();
         }

      } catch (PayloadException e) {
         throw taintCheck(e);
      }
   }

   /**
    * Damages entities in the bounding box when powered. The step count is ceil(amount - 1); for
    * amount 3.5 that is 3, and each entity takes min(floor(3 × 2.0), 40) = 6 with the default
    * settings. Nothing happens for amount 2 or less.
    */
   public void travelWithInput(float amount, float factor) {
      Block block = this.displayedBlock.getFactory();
      if (this.powered) {
         int steps = MathHelper.ceil(amount - 1.0F);
         if (steps > 0) {
            // Iterating a copy means that entities removed by the damage cannot disturb the loop.
            ArrayList list = Lists.newArrayList(this.world.getEntitiesInBox(this, this.getBoundingBox()));
            boolean onRail = block == Blocks.POWERED_RAIL;
            // The damage source depends on whether the carried block is POWERED_RAIL.
            ExprNode source = onRail ? ExprNode.thirdPlain : ExprNode.fourthPlain;

            for (Entity2 entity : (ArrayList<Entity2>) list) {
               entity.attackEntityFrom(source, Math.min(MathHelper.floorDouble(steps * this.speedMultiplier), this.maxSpeed));
            }

            // The chance rises with steps: 0.05 + 3 × 0.05 = 0.2 for three steps. Levels go 0 to 1
            // to 2, and the next hit sets stalled instead of a level of 3.
            if (onRail && this.random.nextFloat() < 0.05F + steps * 0.05) {
               int level = (Integer) this.displayedBlock.getValue(ConnectedBlock.levelProperty);
               ++level;
               if (level > 2) {
                  this.stalled = true;
               } else {
                  this.displayedBlock = this.displayedBlock.put(ConnectedBlock.levelProperty, Integer.valueOf(level));
               }
            }
         }
      }

   }

   /**
    * Generic T is inferred as RuntimeException at call sites, so any throwable passes out
    * undeclared; the method never returns normally.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 holds a handle to a static method of this class with resolverType's signature. A
    * lookup failure is stored as a LinkageError, so every later call rethrows the same error
    * instead of retrying.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(MinecartEntity.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(0, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches resolve's parameters: lookup, call site, name and the collected arguments.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Gives the first crash-detail key in describeTo. Cell 1 holds the call site, linked once
    * through bootstrapHandle and checked by Linkage.site to have stringSiteType.
    */
   private static String stringSite0(int index, long key) {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      try {
         // invokeExact needs the exact (int,long)String type, so the String cast and the argument
         // types must not change, or a WrongMethodTypeException is thrown.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Failures from the target, including resolve's decryption errors, are passed on
         // unchanged.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 2 holds the handle to bootstrap, shared by every stringSiteN; it is found by the
    * bootstrapType signature.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(MinecartEntity.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Mirrors bootstrap's parameters and its CallSite result.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Every string site has this type; Linkage.site compares the linked target against it.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Gives the second crash-detail key in describeTo; it uses cell 3, since stringSiteN uses cell
    * N + 2.
    */
   private static String stringSite1(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the first key written by writeEntityToNBT, the block's registry name; it uses cell 4.
    */
   private static String stringSite2(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the metadata key in writeEntityToNBT; it uses cell 5.
    */
   private static String stringSite3(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the idleTicks key in writeEntityToNBT; it uses cell 6.
    */
   private static String stringSite4(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the carriageFlag key in writeEntityToNBT; it uses cell 7.
    */
   private static String stringSite5(int index, long key) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the powered key in writeEntityToNBT; it uses cell 8.
    */
   private static String stringSite6(int index, long key) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the speedMultiplier key in writeEntityToNBT; it uses cell 9.
    */
   private static String stringSite7(int index, long key) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the maxSpeed key in writeEntityToNBT; it uses cell 10.
    */
   private static String stringSite8(int index, long key) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the extraData key in writeEntityToNBT, used only when that data is non-null; it uses
    * cell 11.
    */
   private static String stringSite9(int index, long key) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the game rule checked before dropping after a failed placement; it uses cell 12.
    */
   private static String stringSite10(int index, long key) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the game rule checked before dropping on despawn; it uses cell 13.
    */
   private static String stringSite11(int index, long key) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the metadata key read first in readEntityFromNBT; it uses cell 14.
    */
   private static String stringSite12(int index, long key) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key tested for the string-name form of the block; it uses cell 15.
    */
   private static String stringSite13(int index, long key) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key read for the block name; it uses cell 16.
    */
   private static String stringSite14(int index, long key) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key tested for the numeric id form; it uses cell 17.
    */
   private static String stringSite15(int index, long key) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key read for the numeric block id; it uses cell 18.
    */
   private static String stringSite16(int index, long key) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key for the fallback plain-int id; it uses cell 19.
    */
   private static String stringSite17(int index, long key) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the idleTicks key read in readEntityFromNBT; it uses cell 20.
    */
   private static String stringSite18(int index, long key) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key whose presence decides whether the powered settings are loaded; it uses cell
    * 21.
    */
   private static String stringSite19(int index, long key) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the powered key read in readEntityFromNBT; it uses cell 22.
    */
   private static String stringSite20(int index, long key) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the speedMultiplier key read in readEntityFromNBT; it uses cell 23.
    */
   private static String stringSite21(int index, long key) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the maxSpeed key read in readEntityFromNBT; it uses cell 24.
    */
   private static String stringSite22(int index, long key) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key tested before carriageFlag is loaded; it uses cell 25.
    */
   private static String stringSite23(int index, long key) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the carriageFlag key read in readEntityFromNBT; it uses cell 26.
    */
   private static String stringSite24(int index, long key) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the key tested as a compound before extraData is loaded; it uses cell 27.
    */
   private static String stringSite25(int index, long key) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Gives the extraData key read in readEntityFromNBT; it uses cell 28, the last of the 29 cells.
    */
   private static String stringSite26(int index, long key) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // lazily linked method handles and call sites, one cell each
   private static final class Linkage {
      /**
       * Cell 0 holds the resolver handle, cell 2 the bootstrap handle, and cells 1 and 3–28 the
       * call sites, so the array needs 29 entries.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
      /**
       * Set when linking succeeded; a failed entry instead stores a null value together with the
       * error.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets only the first writer per cell win; every caller then reads the stored
       * entry, so all threads share one handle or one error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored failure is thrown again on every access, so a cell that failed to link stays
       * failed.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Calls a bootstrap with the given arguments and checks that it returned a CallSite whose
       * target type equals arguments[2]. Errors propagate as they are, and any other throwable is
       * wrapped in BootstrapMethodError, as the JVM does for invokedynamic linkage.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters, the first a Lookup; its result is
       * passed through an identity handle for the class in arguments[2], which checks and casts it
       * to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into the matching linkage error: IllegalAccessError,
       * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError for any other
       * kind. A cause that is already a LinkageError is returned as it is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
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
         // The cause kept is the underlying one if present, otherwise the reflective exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Uses the same unchecked rethrow as sneakyThrow: the throwable leaves unchanged, and the
       * declared return only lets callers write throw.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
