/*
 * Implements a nine-slot item container that keeps stacks in an array, clamps stored stacks to 64
 * items, and saves and restores them through compound tags. Every tag key and the default name are
 * kept as encrypted text. A static initializer DES-decrypts a table of entries. Each decryptSiteN
 * method links a MutableCallSite on first use; that site's first invocation runs decryptString6
 * and then retargets itself to return the resulting constant. CallSiteLinker keeps each linked
 * site or bootstrap handle, or the LinkageError raised while building it, in a shared atomic array
 * so each link is built once. Methods XOR the class-wide secretKey with their own constant to form
 * the key they pass to a site.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TileEntityInventory extends AbstractSettingsNode implements ItemContainer, Clearable {

   /**
    * Holds one stack or null per slot; the length 9 matches getSize(), and readFromNbt replaces
    * the array with a new one of getSize() length, dropping earlier contents.
    */
   private ItemStack[] slots = new ItemStack[9];
   /**
    * Null means no custom name: isEnabled() tests exactly this, getTitle() then falls back to a
    * decrypted default, and writeToNbt() skips the name entry.
    */
   protected String customName;
   /**
    * Lazily filled cache parallel to encryptedStrings; decryptString6 fills an entry the first
    * time its slot is requested and returns the stored text afterwards.
    */
   private static final String[] decodedStrings;
   /**
    * Class-wide base key computed once at class initialization; it is declared above the static
    * block so it is already set when that block XORs it, and each method XORs it with its own
    * constant to form the key it hands to a decrypt site.
    */
   private static final long secretKey = Bootstrap3.of(0x15ab9113de293922L ^ 0xdb85b3988f0cec0bL,
           0xed7452a3662b9667L ^ 0x287359f428b724abL, MethodHandles.lookup().lookupClass())
           .derive(0x4c17a9d1b3ffa890L ^ 0x4c172a4004bd24aeL);
   /**
    * Maps a thread id to a three-element array: a DES/CBC cipher, a DES key factory and a zero
    * eight-byte IV, so a thread reuses its own cipher instead of creating one per decryption.
    */
   private static final Map cipherCache = new HashMap<>(13);
   /**
    * Filled by the static block with first-pass results, which then serve as the input that
    * decryptString6 decrypts a second time.
    */
   private static final String[] encryptedStrings;
   /**
    * Shared source of randomness for pickRandomFreeSlot.
    */
   private static final Random random;

   /**
    * Maps the index and key to a table slot, and on the first request for that slot decrypts the
    * entry with a DES key built from the same long, caching the result so later calls skip the
    * cipher entirely.
    */
   private static String decryptString6(int index, long key) {
      try {
         int slot = index ^ (int)(key & (0x25bee9da0bbfb4cL ^ 0x25bee9da0bb84b3L)) ^ (-1255680841 ^ -1255686722);
         if (decodedStrings[slot] == null) {
            Object[] cached;
            // cipher objects are cached per thread
            try {
               Long threadId = Thread.currentThread().getId();
               cached = (Object[])cipherCache.get(threadId);
               if (cached == null) {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               }
            } catch (Exception exc) {
               throw new RuntimeException("", exc);
            }

            // Unpacks the long into eight big-endian bytes, where byte i is (key << 8i) >>> 56;
            // for key 0x0102030405060708 the array is 01, 02, ... 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));
            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec)cached[2]);
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored text turns back
            // into the exact bytes the cipher expects.
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = bytesToString(((Cipher)cached[0]).doFinal(bytes));
         }

         return decodedStrings[slot];
      } catch (Throwable exc) {
         // rethrow lets checked exceptions from the cipher escape unwrapped from a method that
         // declares none.
         throw rethrow(exc);
      }
   }

   @Override
   public ItemStack getSlot(int index) {
      // Returns the live stack without copying or removing it; an index outside 0..8 throws
      // ArrayIndexOutOfBoundsException.
      return this.slots[index];
   }

   public void setCustomName(String name) {
      this.customName = name;
   }

   @Override
   public String getName() {
      long key = secretKey ^ (0x4d3cfa177448c135L ^ 0x4d3cf321248b4934L);
      // Always answers the decrypted default name and ignores customName.
      return decryptSite0(306834271 ^ 306807083, 0x7e1b99c60e77404L ^ 0x306b65adfe086e13L ^ key);
   }

   @Override
   public String getTitle() {
      long key = secretKey ^ (0xeef9fd7ade097543L ^ 0xeef9dbde7164a0deL);
      // Uses customName when one is set, otherwise a decrypted default from a different site than
      // getName.
      return this.isEnabled() ? this.customName : decryptSite1(-2017433042 ^ -2017431076, 0x7ff634ff77206f89L ^ 0x4b8c1c48c45ad987L ^ key);
   }

   @Override
   public boolean isEnabled() {
      long key = secretKey ^ (0xc26c2c6f4ccb5146L ^ 0xc26c1c6c617c2694L);
      // True exactly when customName is non-null; writeToNbt and getTitle both rely on this test.
      return this.customName != null;
   }

   @Override
   public void sendStack(int index, ItemStack stack) {
      // The stack is stored before the clamp, so the clamp changes the same object now in the
      // slot; a stack of 70 ends up holding 64.
      this.slots[index] = stack;
      if (stack != null && stack.count > this.getRevision()) {
         stack.count = this.getRevision();
      }

      // tick() runs after every store, including a null store that empties the slot.
      this.tick();
   }

   static {
      try {
         // The first-pass key is the class key XORed with a block-specific constant, unpacked into
         // bytes the same big-endian way as in decryptString6.
         long num = secretKey ^ (0xd01384ad17f38c6bL ^ 0xd013ab711827251cL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] arr = new byte[8];
         arr[0] = (byte)((int)(num >>> 56));

         for(int index = 1; index < 8; ++index) {
            arr[index] = (byte)((int)(num << index * 8 >>> 56));
         }

         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(arr)), new IvParameterSpec(new byte[8]));

         // the table is read from two blobs of length-prefixed encrypted chunks
         String[] arr1 = new String[8];
         // count indexes the output table; offset starts at -1 because the loop increments it
         // before reading, and that same increment skips the length char that precedes each chunk
         // after the first.
         int count = 0;
         String blob = "";
         int length = blob.length();
         int chunkLength = 16;
         int offset = -1;
         boolean secondBlob = false;

         while(true) {
            ++offset;
            // The first chunk of each blob has length 16; each later chunk's length is the char
            // value stored right after the previous chunk.
            String chunk = blob.substring(offset, offset + chunkLength);
            // Each decrypted chunk is interned and becomes one table entry, in blob order.
            arr1[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) < length) {
               chunkLength = blob.charAt(offset);
               continue;
            }

            // The loop covers two blobs: when the first ends it resets to the second, and the end
            // of the second stops it.
            if (secondBlob) {
               break;
            }

            secondBlob = true;
            blob = "";
            length = blob.length();
            chunkLength = 16;
            offset = -1;
         }

         encryptedStrings = arr1;
         decodedStrings = new String[8];
         random = new Random();
      } catch (Throwable exc) {
         throw rethrow(exc);
      }
   }

   /**
    * Type of the call-site bootstrap: (Lookup, String, MethodType) returning CallSite, matching
    * bootstrap().
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type every decrypt site exposes: (int index, long key) returning String.
    */
   private static MethodType decryptType() {
      return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
   }

   /**
    * Type of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
    */
   private static MethodType bootstrapConstantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Resolves the static method with the call-site bootstrap type once and keeps it in cell 1; a
    * failed lookup is stored as a LinkageError, so later calls rethrow it instead of retrying.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker handle = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(1);
      if (handle == null) {
         try {
            handle = TileEntityInventory.CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(TileEntityInventory.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException exc) {
            // failure() turns the reflective exception into the matching LinkageError subtype.
            handle = TileEntityInventory.CallSiteLinker.keep(1, (Object)null, TileEntityInventory.CallSiteLinker.failure(exc));
         } catch (LinkageError error) {
            handle = TileEntityInventory.CallSiteLinker.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)handle.get();
   }

   /**
    * Same scheme as bootstrapHandle, but for the bootstrapConstant type, kept in cell 6.
    */
   private static MethodHandle bootstrapConstantHandle() {
      TileEntityInventory.CallSiteLinker handle = (TileEntityInventory.CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(6);
      if (handle == null) {
         try {
            handle = TileEntityInventory.CallSiteLinker.keep(6, MethodHandles.lookup().findStatic(TileEntityInventory.class, "", bootstrapConstantType()), (LinkageError)null);
         } catch (ReflectiveOperationException exc) {
            handle = CallSiteLinker.keep(6, (Object)null, CallSiteLinker.failure(exc));
         } catch (LinkageError error) {
            handle = CallSiteLinker.keep(6, (Object)null, error);
         }
      }

      return (MethodHandle)handle.get();
   }

   /**
    * First-call target of each decrypt site: decrypts using the index and key collected into args,
    * then swaps the site's target for a constant handle, so later calls through that site return
    * the stored string.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the call's own arguments in order: the boxed int index first and the boxed long
      // key second.
      String value = decryptString6(((Integer)args[-2087271401 ^ -2087271401]).intValue(), ((Long)args[53568696 ^ 53568697]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[1500031877 ^ 1500031879];
      dropped[-1675573973 ^ -1675573973] = Integer.TYPE;
      dropped[-214249141 ^ -214249142] = Long.TYPE;
      // Dropping the int and long parameter types reshapes the ()String constant into (int,
      // long)String, the site's own type, which setTarget requires.
      handle = MethodHandles.dropArguments(handle, -1230033704 ^ -1230033704, dropped);
      site.setTarget(handle);
      // Returning the value answers this first call; only later calls go through the new target.
      return value;
   }

   /**
    * Creates a MutableCallSite of the requested type whose first target is bootstrapConstant, with
    * lookup, site and name pre-bound and the call's arguments gathered into an array.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs as many trailing arguments as the site type has parameters into one
         // Object[], which becomes bootstrapConstant's last parameter.
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[-348104541 ^ -348104544];
         leading[-377848595 ^ -377848595] = lookup;
         leading[1769137053 ^ 1769137052] = site;
         leading[-116405606 ^ -116405608] = name;
         // Inserting the three leading values at position 0 leaves only the collected arguments
         // for the caller to supply.
         handle = MethodHandles.insertArguments(handle, -419367795 ^ -419367795, leading);
         // explicitCastArguments boxes the int and long into the collector's Object slots and
         // casts the Object result to String, so the handle's type equals the site's.
         handle = MethodHandles.explicitCastArguments(handle, type);
         site.setTarget(handle);
      } catch (Exception exc) {
         // The message carries the name and type so the failing site can be told apart.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                 .append(type.toString()).toString(), exc);
      }

      return site;
   }

   @Override
   public boolean isUsableByPlayer(Player player) {
      long key = secretKey ^ (0x83b670990ba75154L ^ 0x83b670a47613be27L);
      // The block is usable only while the world still maps this position to this very object and
      // the player is within squared distance 64, that is 8 units, of the block centre (hence the
      // 0.5 offsets); a player 9 units away on one axis gives 81 and is refused.
      return this.world.getTileEntity(this.position) != this ? false : player.getDistanceSq(this.position.getX() + 0.5D, this.position.getY() + 0.5D, this.position.getZ() + 0.5D) <= 64.0D;
   }

   private static PayloadException wrapException(PayloadException exc) {
      return exc;
   }

   @Override
   public void readFromNbt(CompoundTag tag) {
      long key = secretKey ^ (0xb472c66e33cc2d83L ^ 0xb472e5895b83588eL);
      // super.readFromNbt runs first so the base fields load before the slots.
      super.readFromNbt(tag);
      ListTag tag2 = tag.getList(decryptSite5(-974197069 ^ -974206830, 0xcdee92a19122bc8dL ^ 0xb416d5ff146d97c6L ^ key), -1891080481 ^ -1891080491);
      // Reallocating here discards whatever the slots held, so reading replaces the contents
      // rather than merging.
      this.slots = new ItemStack[this.getSize()];

      for(int i = -1537070396 ^ -1537070396; i < tag2.size(); ++i) {
         CompoundTag tag3 = tag2.getCompound(i);
         // The slot byte is masked before use, and entries whose index falls outside the array are
         // skipped instead of throwing.
         int slot = tag3.getByte(decryptSite6(539505697 ^ 539496643, 0x7ab72fe6312a686L ^ 0x257b3152ecd60f09L ^ key)) & (-95707957 ^ -95708108);
         if (slot >= 0 && slot < this.slots.length) {
            this.slots[slot] = ItemStack.loadFromTag(tag3);
         }
      }

      // The name is read only when the tag holds it, so loading a tag without one keeps whatever
      // customName was already set.
      boolean flag = tag.hasKey(decryptSite7(765719035 ^ 765707895, 0x481565918e1c4f98L ^ 0x9a18e3c106df57aL ^ key), 1580114507 ^ 1580114499);
      if (flag) {
         this.customName = tag.getString(decryptSite8(-1937345009 ^ -1937358461, 0x32a0c2339c1fd1a2L ^ 0x7314299e026e6b40L ^ key));
      }

   }

   @Override
   public boolean setStack(int index, ItemStack stack) {
      // Accepts any stack for any slot without checking it.
      return true;
   }

   /**
    * Decodes a variable-length byte encoding into chars: the range of the lead byte selects a
    * one-, two- or three-byte sequence, whose masked bits are shifted together into one char.
    */
   private static String bytesToString(byte[] bytes) {
      int count = -2116158777 ^ -2116158777;
      char[] chars = new char[bytes.length];
      int index = 1503192522 ^ 1503192522;

      while(index < bytes.length) {
         int first = bytes[index] & (-694626486 ^ -694626379);
         if (first < (-1293302817 ^ -1293303009)) {
            chars[count++] = (char)first;
         } else if (first < (865384444 ^ 865384220)) {
            char high = (char)((char)(first & (96104305 ^ 96104302)) << (-688594079 ^ -688594073));
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & (1413430657 ^ 1413430718)));
         } else if (index < bytes.length - (-187265902 ^ -187265904)) {
            char high = (char)((char)(first & (1794132736 ^ 1794132751)) << (1692240930 ^ 1692240942));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (1224655621 ^ 1224655674)) << (765180840 ^ 765180846));
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & (1745655459 ^ 1745655452)));
         }

         ++index;
      }

      // count can be smaller than bytes.length, so only the filled prefix becomes the string.
      return new String(chars, 1831939188 ^ 1831939188, count);
   }

   @Override
   public int getComparatorValue(int index) {
      return 897282015 ^ 897282015;
   }

   @Override
   public void openInventory(Player player) {
   }

   @Override
   public void closeInventory(Player player) {
   }

   @Override
   public ItemStack getStack(int index) {
      // Removes and returns the whole stack; unlike getStackAt it does not call tick().
      if (this.slots[index] != null) {
         ItemStack stack = this.slots[index];
         this.slots[index] = null;
         return stack;
      } else {
         return null;
      }
   }

   /**
    * Throws its argument unchanged: the cast to T is erased, so a checked Throwable escapes
    * undeclared, and the RuntimeException return type only lets callers write throw rethrow(e).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   @Override
   public int getRevision() {
      // Per-slot stack size limit that sendStack enforces.
      return 64;
   }

   /** Empties every slot. */
   public void clear() {
      long key = secretKey ^ (0xf2ad6c7487a7ad97L ^ 0xf2ad604b420c47afL);

      // Sets each slot to null without calling tick().
      for(int i = -276263991 ^ -276263991; i < this.slots.length; ++i) {
         this.slots[i] = null;
      }

   }

   /**
    * Decrypt site using cell 10: the first call links a call site through bootstrapHandle with the
    * (int, long)String type and stores it, or the LinkageError raised, so linking happens once;
    * each call then invokes the site's current target.
    */
   private static String decryptSite8(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(10, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(10, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the String cast and the int and long argument types to match the site
         // type exactly, or it throws WrongMethodTypeException.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw, unchanged.
         throw TileEntityInventory.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Picks one occupied slot uniformly at random by reservoir sampling, or returns -1 when every
    * slot is empty.
    */
   public int pickRandomFreeSlot() {
      long key = secretKey ^ (0x6cd710e14ae2dbfcL ^ 0x6cd76bbbe9dca815L);
      // A value XORed with its own complement is -1, the answer when nothing is occupied; the
      // counter starts at 1.
      int result = -540200717 ^ 540200716;
      int amt = -2023309394 ^ -2023309393;

      for(int i = 1380462098 ^ 1380462098; i < this.slots.length; ++i) {
         // The k-th occupied slot replaces the choice with probability 1/k: nextInt(1) is always
         // 0, so the first is always taken, the second then wins half the time and the third a
         // third, leaving each of three slots a 1/3 chance.
         if (this.slots[i] != null && random.nextInt(amt++) == 0) {
            result = i;
         }
      }

      return result;
   }

   /**
    * Places the stack into the first slot that is null or whose stack has no item, going through
    * sendStack so the limit and tick() apply; returns that index, or -1 when no slot qualifies.
    */
   public int addStack(ItemStack stack) {
      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] == null || this.slots[i].getItem() == null) {
            this.sendStack(i, stack);
            return i;
         }
      }

      return -1;
   }

   /**
    * Same linking scheme as the other decrypt sites, using cell 2.
    */
   private static String decryptSite1(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(2, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw TileEntityInventory.CallSiteLinker.pass(thrown);
      }
   }

   @Override
   public int getSlotCount() {
      // Always zero, independent of getSize().
      return -148776431 ^ -148776431;
   }

   @Override
   public int getSize() {
      // Size that readFromNbt uses to rebuild the slot array.
      return 9;
   }

   @Override
   public void writeToNbt(CompoundTag tag) {
      long key = secretKey ^ (0xde704c57143cda59L ^ 0xde7028f08c89ca86L);

      // Base fields are written first, then one compound per occupied slot, in slot order.
      super.writeToNbt(tag);
      ListTag items = new ListTag();

      for(int i = -1726891431 ^ -1726891431; i < this.slots.length; ++i) {
         if (this.slots[i] != null) {
            CompoundTag entry = new CompoundTag();
            // The slot index is saved as a byte so readFromNbt can put each stack back in its
            // slot; empty slots produce no entry.
            entry.setByte(decryptSite2(374602909 ^ 374588513, 0xdc5781c9d8663d23L ^ 0xc1f772a6f1216d66L ^ key), (byte)i);
            this.slots[i].writeToTag(entry);
            items.add(entry);
         }
      }

      tag.setTag(decryptSite3(-315686577 ^ -315665096, 0x11a079fca44ddd5dL ^ 0x6f1c56bcba8e191L ^ key), items);
      if (this.isEnabled()) {
         // The name is written only when isEnabled() sees one, matching the hasKey check in
         // readFromNbt.
         tag.setString(decryptSite4(-1406242804 ^ -1406239531, 0x8bacb58cb9816c09L ^ 0xe737a503dd27086aL ^ key), this.customName);
      }

   }

   /**
    * Decrypt site linked through cell 7.
    */
   private static String decryptSite5(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(7, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw TileEntityInventory.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Decrypt site linked through cell 9.
    */
   private static String decryptSite7(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(9, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw TileEntityInventory.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Decrypt site linked through cell 5.
    */
   private static String decryptSite4(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(5, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw TileEntityInventory.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Decrypt site linked through cell 0.
    */
   private static String decryptSite0(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(0, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw TileEntityInventory.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Does nothing; both slots keep their contents.
    */
   @Override
   public void swapSlots(int first, int second) {
   }

   /**
    * Decrypt site linked through cell 4.
    */
   private static String decryptSite3(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(4, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Decrypt site linked through cell 3.
    */
   private static String decryptSite2(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)TileEntityInventory.CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = TileEntityInventory.CallSiteLinker.keep(3, TileEntityInventory.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = TileEntityInventory.CallSiteLinker.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw TileEntityInventory.CallSiteLinker.pass(thrown);
      }
   }

   @Override
   public Container createRenderer(PlayerInventory context, Player player) {
      return new StripeLayout(context, this);
   }

   /**
    * Takes up to amount items from a slot: a slot holding no more than amount is emptied and its
    * stack returned whole, otherwise splitStack removes amount; 10 items with amount 4 returns 4
    * and leaves 6.
    */
   @Override
   public ItemStack getStackAt(int index, int amount) {
      long key = secretKey ^ (0x6492bae7125bb0ffL ^ 0x6492c91eb91ef76dL);
      if (this.slots[index] == null) {
         return null;
      } else if (this.slots[index].count <= amount) {
         ItemStack stack = this.slots[index];
         this.slots[index] = null;
         this.tick();
         return stack;
      } else {
         ItemStack stack = this.slots[index].splitStack(amount);
         // A split that leaves zero items clears the slot so no empty stack remains.
         if (this.slots[index].count == 0) {
            this.slots[index] = null;
         }

         this.tick();
         return stack;
      }
   }

   /**
    * Decrypt site linked through cell 8.
    */
   private static String decryptSite6(int index, long key) {
      CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Stores one value or one LinkageError per cell in a shared 11-entry array: cells 1 and 6 hold
    * the bootstrap handles, and the others hold each decrypt site's linked CallSite.
    */
   private static final class CallSiteLinker {
      static final AtomicReferenceArray cells = new AtomicReferenceArray(11);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet from null means the first stored result wins; a thread that loses a race
         // gets the winner's entry back, so a cell never changes once set.
         cells.compareAndSet(cell, (Object)null, new CallSiteLinker(value, error));
         return (CallSiteLinker)cells.get(cell);
      }

      /**
       * Replays a stored failure on every access, so callers see the same LinkageError each time.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap and checks the result: it must be a CallSite whose target type equals the
       * requested type in arguments[2]; Errors pass through, and any other throwable becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
       * Runs a constant bootstrap after checking that it takes enough parameters and that the
       * first is a Lookup, then passes the result through an identity handle of the requested
       * class, which casts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < (1101627104 ^ 1101627106) || bootstrap.type().parameterType(-1080347803 ^ -1080347803) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object result = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class)arguments[1092147808 ^ 1092147810]).invoke(result);
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is;
       * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
       * IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything else maps to
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The recorded cause is the underlying cause when there is one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, used by the decrypt sites.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
