/*
 * Keeps a 36-slot item inventory for a movable entity. Stacks can be taken, split, stored with a
 * count cap, saved as a list of slot-tagged compound tags and dropped when the entity dies; the
 * entity also gets redstone-dependent drag. Tag keys and the default name come through per-helper
 * call sites. Each helper links its site once via bootstrapHandle, and the site's target calls
 * resolve, which decrypts with decryptString and rebinds the site to a constant. The static
 * initializer must first fill the string tables and the per-thread cipher map, and CallSiteLinkage
 * caches every linked handle, site or linkage error in a shared atomic array.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class SlotEntity extends Creature2 implements Stateful {
   /**
    * Five table entries, indexed by decryptString; filled once by the static initializer.
    */
   private static final String[] encryptedStrings;
   /**
    * Inventory backing array: 36 entries from the constructors, resized to getSize() when loaded
    * from a tag; null marks an empty slot.
    */
   private ItemStack[] slots;
   /**
    * Maps a thread id to that thread's cached cipher, key factory and IV, so decryptString builds
    * these objects once per thread.
    */
   private static final Map cipherByThread;
   /**
    * When true, many methods reach a throw null and fail with a NullPointerException instead of
    * continuing.
    */
   public static boolean assertionsDisabled;
   /**
    * Base value that every method XORs with its own constant to get the seed it passes to the
    * string helpers.
    */
   private static final long key = Bootstrap3.create(0xdd95906cd61174f0L ^ 0x84f3bb9a924d1b14L, 0xc46524b4afac9132L ^ 0xe9d868e7067a4d1cL, MethodHandles.lookup().lookupClass()).scale(0x183a5647b82f8568L ^ 0x183ab27c18062918L);
   /**
    * Gates whether setDead drops the inventory; starts true and is cleared only by
    * travelToDimension.
    */
   private boolean dirty;
   /**
    * Lazily filled cache parallel to encryptedStrings; a non-null entry means that index is
    * already decrypted.
    */
   private static final String[] decryptedStrings;

   /**
    * Returns the stored reference directly, with no copy, so changes to it change the inventory;
    * an index outside 0..35 throws ArrayIndexOutOfBoundsException.
    */
   @Override
   public ItemStack getSlot(int slot) {
      return this.slots[slot];
   }

   public SlotEntity(World flags, double x, double y, double z) {
      super(flags, x, y, z);
      // Every slot starts null, that is, empty.
      this.slots = new ItemStack[36];
      this.dirty = true;
   }

   public SlotEntity(World flags) {
      super(flags);
      this.slots = new ItemStack[36];
      this.dirty = true;
   }

   @Override
   public String getName() {
      long seed = key ^ (0x145917deb88342a4L ^ 0x145956dd7971e8b5L);
      String name;
      try {
         if (this.hasCustomName()) {
            name = this.getCustomName();
            if (assertionsDisabled) {
               throw null;
            }
            return name;
         }
      } catch (PayloadException e) {
         throw rethrowCallError(e);
      }
      name = defaultName((int) ((long) -1772817665 ^ -1772827835), 0x155d062baa5b2d50L ^ 0x6e3c96a88b76484fL ^ seed);
      return name;
   }

   // Empties every slot.
   @Override
   public void markDirty() {
      long seed = key ^ (0x2d7383893c0d8e32L ^ 0x2d73e81197391b86L);
      int slot = 0;
      try {
         while (slot < this.slots.length) {
            this.slots[slot] = null;
            slot++;
            if (assertionsDisabled) {
               throw null;
            }
         }
      } catch (PayloadException e) {
         throw rethrowCallError(e);
      }
   }

   /**
    * The guard is read once, before the loop; a non-zero guard makes the method return before the
    * list is written, so only the superclass data is saved.
    */
   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      long seed = key ^ (0xe6caa4dd3c50959cL ^ 0xe6cae84b15bdef69L);
      super.writeEntityToNBT(tag);
      int guard = Flags.writeGuard();
      ListTag list = new ListTag();
      int skip = guard;
      int slot = 0;
      while (slot < this.slots.length) {
         slotEntry: {
            try {
               if (skip != 0) {
                  return;
               }
               // Empty slots are skipped, so the list holds only occupied slots, each tagged with
               // its own index.
               if (this.slots[slot] == null) {
                  break slotEntry;
               }
            } catch (PayloadException e) {
               throw rethrowCallError(e);
            }
            if (assertionsDisabled) {
               throw null;
            }
            CompoundTag entry = new CompoundTag();
            // The slot index is stored as a byte, which fits all 36 indices; readEntityFromNBT
            // masks it back to 0..255.
            entry.putByte(writeSlotKey((int) ((long) 1251426068 ^ 1251424148), 0x66a3f076cebbc42L ^ 0x3eeb091a31c3882L ^ seed), (byte) slot);
            this.slots[slot].save(entry);
            list.add(entry);
         }
         slot++;
         if (skip != 0) {
            break;
         }
      }
      // An inventory with no items still writes an empty list under the key.
      tag.put(writeListKey((int) ((long) 33162287 ^ 33186291), 0xee7f2a193dc0396dL ^ 0xbfc470cc0514d0f3L ^ seed), list);
   }

   /**
    * Used as the per-slot stack cap by sendStack.
    */
   @Override
   public int getRevision() {
      return 64;
   }

   /**
    * Takes the whole stack out of the slot, leaving it empty; an empty slot gives null.
    */
   @Override
   public ItemStack getStack(int slot) {
      long seed = key ^ (0xa43b038c15e0b9c7L ^ 0xa43b533466d54dcfL);
      if (this.slots[slot] != null) {
         ItemStack stack = this.slots[slot];
         this.slots[slot] = null;
         return stack;
      }
      return null;
   }

   @Override
   public void swapSlots(int first, int second) {
   }

   /**
    * Horizontal drag grows with redstone signal: signal 0 gives 0.98 + 15 * 0.001 = 0.995, while
    * signal 15 gives 0.98, so the entity slows faster. Vertical motion is zeroed on every call.
    */
   @Override
   protected void applyDrag() {
      float drag = 0.98F + (float)(15 - Container.getRedstoneSignal(this)) * 0.001F;
      this.motionX *= (double)drag;
      this.motionY *= 0.0D;
      this.motionZ *= (double)drag;
   }

   /**
    * Clearing dirty before the superclass call means a later setDead on this instance will not
    * drop the inventory.
    */
   @Override
   public void travelToDimension(int value) {
      this.dirty = false;
      super.travelToDimension(value);
   }

   /**
    * After the superclass drop, the current slot contents are dropped into the world.
    */
   @Override
   public void dropAsItem(ExprNode source) {
      super.dropAsItem(source);
      PanelLogic.dropInventory(this.world, this, this);
   }

   /**
    * Removes up to amount items. With count 10 and amount 3, split takes 3 and leaves 7. With
    * count 3 and amount 3 or 5, the whole stack is taken and the slot is cleared.
    */
   @Override
   public ItemStack getStackAt(int slot, int amount) {
      long seed = key ^ (0x3e24259ae002d8e0L ^ 0x3e2431c425d8e0feL);
      split: {
         try {
            if (this.slots[slot] == null) {
               return null;
            }
            if (this.slots[slot].count > amount) {
               break split;
            }
         } catch (PayloadException e) {
            throw rethrowCallError(e);
         }
         if (assertionsDisabled) {
            throw null;
         }
         ItemStack whole = this.slots[slot];
         this.slots[slot] = null;
         return whole;
      }
      ItemStack part = this.slots[slot].split(amount);
      try {
         // A slot whose remaining count is zero after the split is set to null, so no empty stack
         // is left behind.
         if (this.slots[slot].count != 0) {
            return part;
         }
         this.slots[slot] = null;
      } catch (PayloadException e) {
         throw rethrowCallError(e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return part;
   }

   @Override
   public int getComparatorValue(int id) {
      return 0;
   }

   @Override
   public int getSlotCount() {
      return 0;
   }

   /**
    * The slot array is rebuilt at getSize() entries before reading; slots absent from the list
    * stay null.
    */
   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      long seed = key ^ (0xf5ee9fd170454643L ^ 0xf5ee8d01da46f57dL);
      super.readEntityFromNBT(tag);
      // Element type 10 selects compound entries, matching the getCompound reads below.
      ListTag list = tag.getList(readListKey((int) ((long) -684049506 ^ -684034255), 0x774c18b688b6ae6bL ^ 0x336bd735c769a74cL ^ seed), 10);
      this.slots = new ItemStack[this.getSize()];
      int index = 0;
      while (index < list.size()) {
         CompoundTag entry = list.getCompound(index);
         // The & 255 mask turns the signed byte into 0..255, so the >= 0 test always passes and
         // only the upper bound check drops entries.
         int slot = entry.getByte(readSlotKey((int) ((long) -2083577691 ^ -2083581156), 0x9f96dfa40ce027e7L ^ 0xa9b92a810654d1d3L ^ seed)) & 255;
         try {
            if (slot >= 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               // Entries whose index is past the current array length are ignored, not stored.
               if (slot < this.slots.length) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  this.slots[slot] = ItemStack.fromTag(entry);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }
         } catch (PayloadException e) {
            throw rethrowCallError(e);
         }
         index++;
      }
   }

   /**
    * Stores the given stack as is, then caps its count at getRevision(). A stack of 80 is cut to
    * 64, and the caller's object itself is changed. A null stack just clears the slot.
    */
   @Override
   public void sendStack(int slot, ItemStack stack) {
      long seed = key ^ (0x7882a93a8516d3c3L ^ 0x7882904df1afb524L);
      try {
         this.slots[slot] = stack;
         if (stack == null) {
            return;
         }
         if (stack.count <= this.getRevision()) {
            return;
         }
      } catch (PayloadException e) {
         throw rethrowCallError(e);
      }
      try {
         if (assertionsDisabled) {
            throw null;
         }
         stack.count = this.getRevision();
      } catch (PayloadException e) {
         throw rethrowCallError(e);
      }
      if (assertionsDisabled) {
         throw null;
      }
   }

   /**
    * Usable only while alive and within squared distance 64, that is, a distance of at most 8.
    */
   @Override
   public boolean isUsableByPlayer(Player player) {
      long seed = key ^ (0x6ba7a9fa3a2515f2L ^ 0x6ba7ce60290e850dL);
      try {
         if (this.isDead) {
            if (assertionsDisabled) {
               throw null;
            }
            return false;
         }
      } catch (PayloadException e) {
         throw rethrowCallError(e);
      }
      try {
         if (player.getDistanceSqToEntity(this) <= 64.0D) {
            if (assertionsDisabled) {
               throw null;
            }
            return true;
         }
      } catch (PayloadException e) {
         throw rethrowCallError(e);
      }
      return false;
   }

   /**
    * Returns its argument unchanged, so each throw rethrowCallError(e) rethrows the same
    * exception.
    */
   private static PayloadException rethrowCallError(PayloadException exception) {
      return exception;
   }

   @Override
   public SecretText getState() {
      return SecretText.EMPTY;
   }

   @Override
   public void setState(SecretText state) {
   }

   /**
    * The container opens only when the world is not remote; the method returns true on both sides.
    */
   @Override
   public boolean canUseItem(Player player) {
      long seed = key ^ (0x3d0a8c18d9e174ebL ^ 0x3d0ac464ff49193aL);
      if (!this.world.isRemote) {
         try {
            player.openContainer((ItemContainer)this);
         } catch (PayloadException e) {
            throw rethrowCallError(e);
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
      return true;
   }

   @Override
   public void tick() {
   }

   /**
    * The inventory is dropped only while dirty is true, and it is dropped before the superclass
    * marks the entity dead.
    */
   @Override
   public void setDead() {
      long seed = key ^ (0xd4b0d73fc39da457L ^ 0xd4b09bb9f80cf2c1L);
      if (this.dirty) {
         try {
            PanelLogic.dropInventory(this.world, this, this);
         } catch (PayloadException e) {
            throw rethrowCallError(e);
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
      super.setDead();
   }

   @Override
   public void closeInventory(Player player) {
   }

   @Override
   public void openInventory(Player player) {
   }

   @Override
   public boolean isReady() {
      return false;
   }

   /**
    * Builds a mutable call site whose first target collects the call's arguments into an Object[]
    * and passes them, with lookup, site and name bound in front, to the handle from
    * resolverHandle. explicitCastArguments makes that target fit the requested type. A failure is
    * wrapped in a RuntimeException that carries the name and type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   // Decrypts the requested string once, then binds the call site to it as a constant.
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // After this first call the site's target ignores its int and long arguments and returns the
      // decrypted string, so later calls skip decryption.
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   /**
    * Signature of every string call site: (int id, long seed) returning String.
    */
   private static MethodType decryptSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Generic cast lets any Throwable, checked or not, leave without a throws clause; the
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Decrypts the string at the derived index with a per-thread DES cipher and caches the result.
   private static String decryptString(int id, long seed) {
      try {
         // The table index comes from id XORed with low bits of the seed and a fixed constant, so
         // the id and seed must come together from the same call site.
         int index = id ^ (int)(seed & (0x33f01ad02121e118L ^ 0x33f01ad021219ee7L)) ^ (int)((long)-107134537 ^ -107128347);
         if (decryptedStrings[index] == null) {
            Object[] cached;
            created: {
               try {
                  // Per-thread lookup: a thread reuses its own three-element array of cipher, key
                  // factory and IV, which are created and stored on its first call.
                  Long thread = Thread.currentThread().getId();
                  cached = (Object[])cipherByThread.get(thread);
                  if (cached != null) {
                     break created;
                  }
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherByThread.put(thread, cached);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // The eight key bytes are the seed in big-endian order: byte i is (seed << 8i) >>> 56,
            // so a seed of 0x0102030405060708 yields bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);
            int position = 1;
            while (position < 8) {
               keyBytes[position] = (byte)(seed << position * 8 >>> 56);
               position++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // Mode 2 below is Cipher.DECRYPT_MODE, so the entry is decrypted with DES in CBC mode
            // with PKCS5 padding.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
            // ISO-8859-1 maps each char to one byte unchanged, turning the stored string back into
            // raw cipher bytes.
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher)cached[0]).doFinal(bytes));
         }
         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public boolean setStack(int slot, ItemStack stack) {
      return true;
   }

   // Decodes modified UTF-8 style byte sequences into a string.
   private static String bytesToString(byte[] bytes) {
      // count tracks chars written and can end smaller than the byte length, so only the first
      // count chars form the result.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         // Bytes below 0xC0, including continuation-range bytes, each become one char with the
         // same value.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: the five low bits of the lead and six of the next byte. Bytes C3 A9
            // give (3 << 6) | 0x29 = 233.
            char high = (char)((char)(value & 31) << 6);
            index++;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            // Three-byte form: four bits from the lead and six from each of the next two bytes; a
            // lead with fewer than two bytes after it is dropped.
            char high = (char)((char)(value & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   /**
    * Cell 0 caches a handle to a static method with the constantBootstrapType signature, the one
    * resolve has; a lookup failure is stored as a LinkageError and rethrown by get on each later
    * call.
    */
   private static MethodHandle resolverHandle() {
      SlotEntity.CallSiteLinkage linked = SlotEntity.CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = SlotEntity.CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(SlotEntity.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = SlotEntity.CallSiteLinkage.keep(0, null, SlotEntity.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = SlotEntity.CallSiteLinkage.keep(0, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Cell 2 caches a handle with the bootstrapType signature, the shape of bootstrap; failures are
    * cached the same way as in resolverHandle.
    */
   private static MethodHandle bootstrapHandle() {
      SlotEntity.CallSiteLinkage linked = SlotEntity.CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = SlotEntity.CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(SlotEntity.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = SlotEntity.CallSiteLinkage.keep(2, null, SlotEntity.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = SlotEntity.CallSiteLinkage.keep(2, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Cell 1 holds this helper's own call site; the first call links it through bootstrapHandle,
    * and later calls reuse it. invokeExact needs the exact (int, long) to String type.
    */
   private static String defaultName(int id, long seed) {
      SlotEntity.CallSiteLinkage linked = SlotEntity.CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = SlotEntity.CallSiteLinkage.keep(1, SlotEntity.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = SlotEntity.CallSiteLinkage.keep(1, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw SlotEntity.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern as defaultName, using cell 3; it supplies the slot key written by
    * writeEntityToNBT.
    */
   private static String writeSlotKey(int id, long seed) {
      SlotEntity.CallSiteLinkage linked = SlotEntity.CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = SlotEntity.CallSiteLinkage.keep(3, SlotEntity.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = SlotEntity.CallSiteLinkage.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw SlotEntity.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern using cell 4; it supplies the list key written by writeEntityToNBT.
    */
   private static String writeListKey(int id, long seed) {
      SlotEntity.CallSiteLinkage linked = SlotEntity.CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = SlotEntity.CallSiteLinkage.keep(4, SlotEntity.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = SlotEntity.CallSiteLinkage.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw SlotEntity.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern using cell 5; it supplies the list key read by readEntityFromNBT.
    */
   private static String readListKey(int id, long seed) {
      SlotEntity.CallSiteLinkage linked = SlotEntity.CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = SlotEntity.CallSiteLinkage.keep(5, SlotEntity.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = SlotEntity.CallSiteLinkage.keep(5, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw SlotEntity.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern using cell 6; it supplies the slot key read by readEntityFromNBT.
    */
   private static String readSlotKey(int id, long seed) {
      SlotEntity.CallSiteLinkage linked = SlotEntity.CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = SlotEntity.CallSiteLinkage.keep(6, SlotEntity.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = SlotEntity.CallSiteLinkage.keep(6, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw SlotEntity.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Signature of resolve: lookup, call site, name and collected arguments, returning Object.
    */
   private static MethodType constantBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Decrypts the packed string table and prepares the cache for lazily decrypted strings.
   static {
      // The map is created first because decryptString stores per-thread ciphers in it.
      try {
         cipherByThread = new HashMap<>(13);
         // Key bytes are built from this seed the same way as in decryptString.
         long seed = key ^ (0x79cf8ad022e02246L ^ 0x79cfa2afc66305eaL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);
         int position = 1;
         while (position < 8) {
            keyBytes[position] = (byte)(seed << position * 8 >>> 56);
            position++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Both packed strings decode into this one five-entry array, filled in order by count.
         String[] strings = new String[5];
         int count = 0;
         String packed = "";
         int length = "".length();
         int chunk = 16;
         int offset = -1;
         outer:
         while (true) {
            // Each chunk starts one char after the previous position. The first length is fixed
            // (16 here, 40 for the second string), and each later length is read from the char
            // right after the previous chunk.
            offset++;
            String part = packed.substring(offset, offset + chunk);
            int pass = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               // Each chunk is decrypted, decoded with bytesToString and interned before it is
               // stored.
               String decoded = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     strings[count++] = decoded;
                     if ((offset += chunk) < length) {
                        chunk = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // The tables are published only once the second packed string is used up;
                     // decryptedStrings starts empty and fills lazily.
                     encryptedStrings = strings;
                     decryptedStrings = new String[5];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunk) < length) {
                        chunk = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     // When the first packed string is used up, parsing switches to the second and
                     // pass becomes 0, so its end publishes the tables instead of switching again.
                     packed = "";
                     length = "".length();
                     chunk = 40;
                     offset = -1;
                     break;
               }
               offset++;
               part = packed.substring(offset, offset + chunk);
               pass = 0;
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Signature of bootstrap: lookup, name and method type, returning a CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Holds one cached linkage result, either a value or the LinkageError from trying to make it.
    */
   private static final class CallSiteLinkage {
      final Object value;
      final LinkageError error;
      /**
       * Seven cells shared by all the helpers: 0 and 2 hold method handles, and 1 and 3 to 6 hold
       * call sites.
       */
      static final AtomicReferenceArray<SlotEntity.CallSiteLinkage> cells = new AtomicReferenceArray<>(7);

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first result stored in a cell. A thread that loses a race gets the
       * winner's entry, so every caller sees one shared site or error.
       */
      static SlotEntity.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new SlotEntity.CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Calls the bootstrap with lookup, name and type, then requires a CallSite whose target type
       * equals the requested type. Errors pass through unchanged, and any other throwable becomes
       * a BootstrapMethodError.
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
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the error type follows the exception:
       * IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError
       * by default. Its cause is the original cause, or the exception itself if there is none.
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
       * Rethrows any throwable unchecked, as rethrow does, for the helpers' invokeExact failures.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A cached failure is thrown again on every call, so a cell that failed to link never
       * retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }
   }
}
