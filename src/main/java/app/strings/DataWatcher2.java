/*
 * Keeps a table of typed values keyed by small ids and encodes them to and from a ProtocolByteBuf.
 * Each value goes out as a header byte holding the type code in its top three bits and the id in
 * its low five, then the value itself, and a 127 byte ends every stream. register and
 * registerTypeOnly fill the table under the write lock. update and markChanged flag single entries
 * and the watcher as dirty, drainChanged collects and clears those entries for writeList, and
 * readEntries with applyAll copies received values back into registered entries. Error texts come
 * from a static table decrypted with DES, partly at class load and partly on first use through
 * method-handle call sites cached in CallSiteLinkage cells.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.ObjectUtils;

public class DataWatcher2 {
   /**
    * Told through onEntryChanged whenever update or applyAll changes a value, with the entry's id.
    */
   private final Entity2 changeTracker;
   /**
    * Starts true in the constructor and becomes false on the first register or registerTypeOnly;
    * isClean reports it.
    */
   private boolean clean;
   /**
    * Watcher-wide change flag, set by update, markChanged and applyAll and cleared by drainChanged
    * and clearChanged. It lets drainChanged skip the scan when nothing changed.
    */
   private boolean dirty;
   /**
    * Maps Integer id to Entry. Being a HashMap, its iteration order, and so the order in which
    * writeAll and listEntries emit entries, does not follow the ids.
    */
   private final Map entries = Maps.newHashMap();
   /**
    * Guards the entries map. The clean and dirty flags are written outside it.
    */
   private ReadWriteLock lock = new ReentrantReadWriteLock();
   // per-thread cipher, key factory and IV used by decryptString
   private static final Map newCacheBuilder = new HashMap<>(13);
   /**
    * Maps a value's exact class to its wire type code 0 to 7, filled in the static block. The
    * codes must match the switch cases in writeEntry and readEntries.
    */
   private static final Map typeIds;

   /**
    * Ciphertext for each string slot, carried as ISO-8859-1 characters, as collected by the static
    * block.
    */
   private static final String[] strings;
   /**
    * Decrypted text per slot, filled lazily by decryptString so that each slot is deciphered once.
    */
   private static final String[] stringCache;
   /**
    * Base value for every seed in this class. Each method XORs it with its own constants before
    * passing it to the string helpers.
    */
   private static final long key = Bootstrap3.create(0x662618f89b2f9a7cL ^ 0xc9cc658f7d9631deL,
           0xb178b0a99a11e62cL ^ 0x40dd356acfc7b6caL, MethodHandles.lookup().lookupClass())
           .derive(0xf418281bdffebb7aL ^ 0xf4181ed461b3848dL);

   public DataWatcher2(Entity2 changeTracker) {
      this.clean = true;
      this.changeTracker = changeTracker;
   }

   public void register(int id, Object value) {
      // Seed for this method's error texts. Each decryptSite call mixes it again with its own
      // constants to pick and decrypt one message slot.
      long seed = key ^ (0x6d11047c7833fad8L ^ 0x6d1174e6e41f20bcL);
      // Lookup is by the exact runtime class, so an Integer gives type 2 and a class missing from
      // typeIds, such as Long, is rejected.
      Integer type = (Integer)typeIds.get(value.getClass());
      if(type == null) {
         throw new IllegalArgumentException(decryptSite0(26483, 0xa465f97f719f2e07L ^ 0xb6efeef1ca7e0732L ^ seed) + value.getClass());
      } else if(id > 31) {
         throw new IllegalArgumentException(decryptSite1(8432, 0xf6dada0a51ebd62eL ^ 0xf204cd276914b899L ^ seed) + id + decryptSite2(10031, 0xe2c46f5487aafc98L ^ 0xd15a7787a93815f2L ^ seed) + 31 + "");
      } else if(this.entries.containsKey(Integer.valueOf(id))) {
         throw new IllegalArgumentException(decryptSite3(24975, 0xa647fede76c7be93L ^ 0xafeb1bf40108115cL ^ seed) + id + "");
      } else {
         // A new Entry starts dirty, so the first drainChanged after registration includes it.
         Entry entry = new Entry(type.intValue(), id, value);
         this.lock.writeLock().lock();
         this.entries.put(Integer.valueOf(id), entry);
         this.lock.writeLock().unlock();
         this.clean = false;
      }
   }

   /**
    * Unlike register, this does no range or duplicate check and replaces any entry already under
    * the id. The value stays null until update or applyAll sets it, so the primitive getters throw
    * NullPointerException when they unbox it before then.
    */
   public void registerTypeOnly(int id, int type) {
      Entry entry = new Entry(type, id, (Object)null);
      this.lock.writeLock().lock();
      this.entries.put(Integer.valueOf(id), entry);
      this.lock.writeLock().unlock();
      this.clean = false;
   }

   /**
    * Throws ClassCastException if the entry holds another type, and NullPointerException if the id
    * was never registered, because getEntry then returns null.
    */
   public byte getByte(int id) {
      return ((Byte)this.getEntry(id).getValue()).byteValue();
   }

   /**
    * Accepts any Number and narrows it. For example, an Integer 70000 returns 4464, which is 70000
    * minus 65536.
    */
   public short getShort(int id) {
      return ((Number)this.getEntry(id).getValue()).shortValue();
   }

   public int getInt(int id) {
      return ((Integer)this.getEntry(id).getValue()).intValue();
   }

   public float getFloat(int id) {
      return ((Float)this.getEntry(id).getValue()).floatValue();
   }

   public String getString(int id) {
      return (String)this.getEntry(id).getValue();
   }

   public ItemStack getIdentifier(int id) {
      return (ItemStack)this.getEntry(id).getValue();
   }

   public Vector3f getVector3f(int id) {
      return (Vector3f)this.getEntry(id).getValue();
   }

   /**
    * Returns null for an unregistered id; every typed getter and update depend on this lookup. The
    * read lock lets many readers look up at once while excluding register, registerTypeOnly and
    * applyAll.
    */
   private Entry getEntry(int id) {
      long seed = key ^ (0x46336253dd0fa05aL ^ 0x46335a97026ca16cL);
      Entry entry = null;
      this.lock.readLock().lock();
      try {
         entry = (Entry)this.entries.get(Integer.valueOf(id));
      } catch (Throwable thrown) {
         CrashReport report = CrashReport.create(thrown, decryptSite4(30788, 0x25d9bb8a62314805L ^ 0x3dbee31451aa551L ^ seed));
         CrashReportSystemDetails category = report.addCategory(decryptSite6(15426, 0x345529c1ee1aae1dL ^ 0x3d05775a1fcc8749L ^ seed));
         category.addDetail(decryptSite5(12842, 0x49ca7adc1850dd09L ^ 0x28c97bfbaa367a32L ^ seed), (Object)Integer.valueOf(id));
         throw new ReportedException(report);
      }

      this.lock.readLock().unlock();
      return entry;
   }

   /**
    * Compares with ObjectUtils.notEqual, which is null-safe, so an unchanged value leaves every
    * flag alone and the tracker is not told. An unregistered id throws NullPointerException on the
    * entry.
    */
   public void update(int id, Object value) {
      Entry entry = this.getEntry(id);
      if(ObjectUtils.notEqual(value, entry.getValue())) {
         entry.setValue(value);
         this.changeTracker.onEntryChanged(id);
         entry.setDirty(true);
         this.dirty = true;
      }

   }

   /**
    * Flags the entry and the watcher even when the value is unchanged, forcing the next
    * drainChanged to include it.
    */
   public void markChanged(int id) {
      Entry entry = this.getEntry(id);
      entry.setDirty(true);
      this.dirty = true;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   /**
    * A null list still produces a valid stream that holds only the 127 terminator.
    */
   public static void writeList(List list, ProtocolByteBuf buffer) throws IOException {
      if(list != null) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            writeEntry(buffer, entry);
         }
      }

      // 127 equals the header a type-3 entry with id 31 would produce (3 << 5 | 31), and
      // readEntries stops at it, so that pair cannot be sent as an entry.
      buffer.writeByte(127);
   }

   /**
    * Returns null when no entry is dirty, otherwise the dirty entries themselves, not copies, with
    * their flags cleared.
    */
   public List drainChanged() {
      ArrayList changed = null;
      if(this.dirty) {
         this.lock.readLock().lock();
         Iterator iterator = this.entries.values().iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            if(entry.isDirty()) {
               entry.setDirty(false);
               if(changed == null) {
                  changed = Lists.newArrayList();
               }

               changed.add(entry);
            }
         }

         this.lock.readLock().unlock();
      }

      // Cleared on both paths, so a second call without new changes returns null.
      this.dirty = false;
      return changed;
   }

   /**
    * Writes every entry whatever its dirty flag and clears no flags, then ends with 127 like
    * writeList.
    */
   public void writeAll(ProtocolByteBuf buffer) throws IOException {
      this.lock.readLock().lock();
      Iterator iterator = this.entries.values().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         writeEntry(buffer, entry);
      }

      this.lock.readLock().unlock();
      buffer.writeByte(127);
   }

   /**
    * Returns null for an empty table, otherwise every Entry object in map order.
    */
   public List listEntries() {
      ArrayList list = null;
      this.lock.readLock().lock();

      Entry entry;
      // The add sits in the loop's update clause, so it runs after the body has created the list
      // on the first pass.
      for(Iterator iterator = this.entries.values().iterator(); iterator.hasNext(); list.add(entry)) {
         entry = (Entry)iterator.next();
         if(list == null) {
            list = Lists.newArrayList();
         }
      }

      this.lock.readLock().unlock();
      return list;
   }

   private static void writeEntry(ProtocolByteBuf buffer, Entry entry) throws IOException {
      // Example: type 2 with id 5 gives 2 << 5 | 5 = 69, and type 7 with id 31 gives 255. Masking
      // with 31 and then 255 keeps the id from spilling into the type bits and the result within
      // one byte.
      int header = (entry.getType() << 5 | entry.getId() & 31) & 255;
      buffer.writeByte(header);
      // Each case must read the same way in readEntries. A type code outside 0 to 7 writes only
      // the header.
      switch(entry.getType()) {
      case 0:
         buffer.writeByte(((Byte)entry.getValue()).byteValue());
         break;
      case 1:
         buffer.writeShort(((Short)entry.getValue()).shortValue());
         break;
      case 2:
         buffer.writeInt(((Integer)entry.getValue()).intValue());
         break;
      case 3:
         buffer.writeFloat(((Float)entry.getValue()).floatValue());
         break;
      case 4:
         buffer.writeString((String)entry.getValue());
         break;
      case 5:
         ItemStack stack = (ItemStack)entry.getValue();
         buffer.writeSlot(stack);
         break;
      case 6:
         // A BlockPos is written as three ints in x, y, z order.
         BlockPos pos = (BlockPos)entry.getValue();
         buffer.writeInt(pos.getX());
         buffer.writeInt(pos.getY());
         buffer.writeInt(pos.getZ());
         break;
      case 7:
         Vector3f vector = (Vector3f)entry.getValue();
         buffer.writeFloat(vector.getX());
         buffer.writeFloat(vector.getY());
         buffer.writeFloat(vector.getZ());
      }

   }

   /**
    * Runs on the first call through a site built by bootstrap. It decrypts the text, then sets the
    * site's target to a constant handle that ignores the int and long arguments, so later calls
    * through the same site return the stored string without deciphering again.
    */
   private static Object bootstrapString(Lookup lookup, MutableCallSite site, String name, Object ... arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return value;
   }

   /**
    * The site's first target collects the int and long arguments into an Object array and puts
    * lookup, site and name in front, which routes the first call to bootstrapString.
    * explicitCastArguments adapts that handle's Object return to the site's String type.
    */
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         // Any failure while building the target is wrapped with the requested name and type.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      return site;
   }

   /**
    * Deciphers one slot on first request and returns the cached text afterward. Any Throwable,
    * including an out-of-range slot, is rethrown unchecked.
    */
   private static String decryptString(int index, long seed) {
      try {
         // Slot comes from the index, the low 15 bits of the seed and a fixed constant, and must
         // fall within the seven slots of strings and stringCache.
         int slot = index ^ (int)(seed & 32767L) ^ 2557;
         if(stringCache[slot] == null) {
            Object[] crypto;
            try {
               // The cipher, key factory and IV are kept per thread id because a Cipher object
               // holds state between init and doFinal.
               Long threadId = Thread.currentThread().getId();
               crypto = (Object[])newCacheBuilder.get(threadId);
               if(crypto == null) {
                  crypto = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0})};
                  newCacheBuilder.put(threadId, crypto);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};

            for(int i = 0; i < 8; ++i) {
               // Byte i is taken from the seed counting from its most significant end; for
               // example, seed 0x0102030405060708 gives key bytes 01 through 08.
               keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)crypto[1]).generateSecret(spec);
            ((Cipher)crypto[0]).init(2, secretKey, (IvParameterSpec)crypto[2]);
            // ISO-8859-1 maps each character from 0 to 255 to one byte, so the string yields the
            // ciphertext bytes unchanged.
            byte[] encrypted = strings[slot].getBytes("ISO-8859-1");
            // Mode 2 in the init above is Cipher.DECRYPT_MODE. The plaintext bytes are decoded by
            // decodeModifiedUtf8 and cached so later calls skip the cipher.
            stringCache[slot] = decodeModifiedUtf8(((Cipher)crypto[0]).doFinal(encrypted));
         }

         return stringCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Links cell 0 on first use by running the bootstrap handle with a lookup, an empty name and
    * stringType. A LinkageError is stored in the cell, so every later call rethrows it from get().
    */
   private static String decryptSite0(int index, long seed) {
      CallSite site = null;
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if(linkage == null) {
         try {
            site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
            linkage = CallSiteLinkage.keep(0, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the target's type to be exactly (int, long) String. Checked
         // throwables leave unchecked through pass.
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (RuntimeException e) {
         throw e;
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, using cell 2.
    */
   private static String decryptSite1(int index, long seed) {
      CallSite site = null;
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if(linkage == null) {
         try {
            site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
            linkage = CallSiteLinkage.keep(2, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (RuntimeException e) {
         throw e;
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, using cell 3.
    */
   private static String decryptSite2(int index, long seed) {
      CallSite site = null;
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if(linkage == null) {
         try {
            site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
            linkage = CallSiteLinkage.keep(3, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (RuntimeException e) {
         throw e;
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, using cell 4.
    */
   private static String decryptSite3(int index, long seed) {
      CallSite site = null;
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if(linkage == null) {
         try {
            site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
            linkage = CallSiteLinkage.keep(4, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (RuntimeException e) {
         throw e;
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, using cell 5.
    */
   private static String decryptSite4(int index, long seed) {
      CallSite site = null;
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
      if(linkage == null) {
         try {
            site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
            linkage = CallSiteLinkage.keep(5, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (RuntimeException e) {
         throw e;
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, using cell 6.
    */
   private static String decryptSite5(int index, long seed) {
      CallSite site = null;
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
      if(linkage == null) {
         try {
            site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
            linkage = CallSiteLinkage.keep(6, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (RuntimeException e) {
         throw e;
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, using cell 7.
    */
   private static String decryptSite6(int index, long seed) {
      CallSite site = null;
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
      if(linkage == null) {
         try {
            site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
            linkage = CallSiteLinkage.keep(7, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (RuntimeException e) {
         throw e;
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   static {
      try {
         // Builds a DES key from this seed the same way decryptString does, with the most
         // significant byte first, and an all-zero IV.
         long seed = key ^ (0x1de555b82a3b9c8L ^ 0x1de4eb9191d0206L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));
         int index = 1;

         while(index < 8) {
            keyBytes[index] = (byte)((int)(seed << index * 8 >>> 56));
            ++index;
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0}));
         // Two packed blobs are read in turn; the char after each chunk holds the next chunk's length.
         String[] decoded = new String[7];
         int count = 0;
         String blob = "";
         int blobLength = "".length();
         int chunkLength = 40;
         // Position starts at -1 because each pass increments it before reading. After the first
         // chunk, this skips the length character that precedes every later chunk.
         int position = -1;
         boolean lastBlob = false;

         while(true) {
            ++position;
            String chunk = blob.substring(position, position + chunkLength);
            // Each chunk fills the next slot in order; interning gives equal texts one shared
            // String.
            decoded[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            position += chunkLength;
            if(position < blobLength) {
               chunkLength = blob.charAt(position);
            } else if(lastBlob) {
               break;
            } else {
               lastBlob = true;
               blob = "";
               blobLength = "".length();
               chunkLength = 16;
               position = -1;
            }
         }

         // The results become the ciphertext table for decryptString, with a cache of the same
         // seven slots.
         strings = decoded;
         stringCache = new String[7];
         typeIds = Maps.newHashMap();
         // These codes define which classes register accepts and which case of writeEntry encodes
         // each one.
         typeIds.put(Byte.class, Integer.valueOf(0));
         typeIds.put(Short.class, Integer.valueOf(1));
         typeIds.put(Integer.class, Integer.valueOf(2));
         typeIds.put(Float.class, Integer.valueOf(3));
         typeIds.put(String.class, Integer.valueOf(4));
         typeIds.put(ItemStack.class, Integer.valueOf(5));
         typeIds.put(BlockPos.class, Integer.valueOf(6));
         typeIds.put(Vector3f.class, Integer.valueOf(7));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Resolves the static bootstrap method once and stores it in cell 1. A reflective failure is
    * turned into a LinkageError by failure and stored, so later callers get the same error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      MethodHandle handle = linkage != null?(MethodHandle)linkage.get():null;
      if(handle == null) {
         try {
            MethodHandle found = MethodHandles.lookup().findStatic(DataWatcher2.class, "", bootstrapType());
            linkage = CallSiteLinkage.keep(1, found, (LinkageError)null);
            handle = (MethodHandle)linkage.get();
         } catch (ReflectiveOperationException e) {
            linkage = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(e));
            handle = (MethodHandle)linkage.get();
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(1, (Object)null, error);
            handle = (MethodHandle)linkage.get();
         }
      }

      return handle;
   }

   /**
    * Parameter list of bootstrap: a Lookup, a name and a MethodType, returning a CallSite.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      MethodType type = MethodType.methodType(CallSite.class, parameters);
      return type;
   }

   /**
    * Type of every decryptSite call: an int index and a long seed, returning a String.
    */
   private static MethodType stringType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      MethodType type = MethodType.methodType(String.class, parameters);
      return type;
   }

   /**
    * Same caching as bootstrapHandle, using cell 8 for the bootstrapString handle.
    */
   private static MethodHandle bootstrapStringHandle() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
      MethodHandle handle = linkage != null?(MethodHandle)linkage.get():null;
      if(handle == null) {
         try {
            MethodHandle found = MethodHandles.lookup().findStatic(DataWatcher2.class, "", bootstrapStringType());
            linkage = CallSiteLinkage.keep(8, found, (LinkageError)null);
            handle = (MethodHandle)linkage.get();
         } catch (ReflectiveOperationException e) {
            linkage = CallSiteLinkage.keep(8, (Object)null, CallSiteLinkage.failure(e));
            handle = (MethodHandle)linkage.get();
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(8, (Object)null, error);
            handle = (MethodHandle)linkage.get();
         }
      }

      return handle;
   }

   /**
    * Matches bootstrapString: lookup, mutable site, name and the collected arguments, returning
    * Object.
    */
   private static MethodType bootstrapStringType() {
      Class[] parameters = new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class};
      MethodType type = MethodType.methodType(Object.class, parameters);
      return type;
   }

   /**
    * The cast to T is erased, so any Throwable leaves without being declared or wrapped. The
    * return type lets callers write throw rethrow(...) for flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Decodes one-, two- and three-byte sequences into chars. For example, C3 A9 gives (3 << 6) |
    * 0x29 = 0xE9. A three-byte lead without two bytes after it adds no char, and any byte below
    * 192 is copied as it is.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;

      for(int i = 0; i < bytes.length; ++i) {
         int current = 255 & bytes[i];
         if(current < 192) {
            chars[count++] = (char)current;
         } else if(current < 224) {
            char c = (char)(current & 31);
            ++i;
            c = (char)(c << 6);
            c = (char)(c | bytes[i] & 63);
            chars[count++] = c;
         } else if(i < bytes.length - 2) {
            char c = (char)(current & 15);
            ++i;
            c = (char)(c << 6);
            c = (char)(c | bytes[i] & 63 & 255);
            ++i;
            c = (char)(c << 6);
            c = (char)(c | bytes[i] & 63);
            chars[count++] = c;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Copies each incoming value into the registered entry with the same id and tells the tracker.
    * Ids not registered here are skipped, entry flags stay as they were, and the watcher is marked
    * dirty even for an empty list.
    */
   public void applyAll(List list) {
      this.lock.writeLock().lock();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Entry incoming = (Entry)iterator.next();
         Entry existing = (Entry)this.entries.get(Integer.valueOf(incoming.getId()));
         if(existing != null) {
            existing.setValue(incoming.getValue());
            this.changeTracker.onEntryChanged(incoming.getId());
         }
      }

      this.lock.writeLock().unlock();
      this.dirty = true;
   }

   /**
    * Returns null when the first byte is the 127 terminator. Otherwise each header is followed by
    * a value in the layout writeEntry uses for its type.
    */
   public static List readEntries(ProtocolByteBuf buffer) throws IOException {
      ArrayList list = null;
      for(int header = buffer.readByte(); header != 127; header = buffer.readByte()) {
         if(list == null) {
            list = Lists.newArrayList();
         }

         // readByte sign-extends, so masking is needed. For example, byte 0xE5 reads as -27, and
         // -27 & 224 = 224 gives type 7, while -27 & 31 gives id 5.
         int type = (header & 224) >> 5;
         int id = header & 31;
         Object entry = null;
         switch(type) {
         case 0:
            entry = new Entry(type, id, Byte.valueOf(buffer.readByte()));
            break;
         case 1:
            entry = new Entry(type, id, Short.valueOf(buffer.readShort()));
            break;
         case 2:
            entry = new Entry(type, id, Integer.valueOf(buffer.readInt()));
            break;
         case 3:
            entry = new Entry(type, id, Float.valueOf(buffer.readFloat()));
            break;
         case 4:
            // Strings longer than 32767 characters are not accepted from the buffer.
            entry = new Entry(type, id, buffer.readString(32767));
            break;
         case 5:
            entry = new Entry(type, id, buffer.readSlot());
            break;
         case 6:
            int x = buffer.readInt();
            int y = buffer.readInt();
            int z = buffer.readInt();
            entry = new Entry(type, id, new BlockPos(x, y, z));
            break;
         case 7:
            float vectorX = buffer.readFloat();
            float vectorY = buffer.readFloat();
            float vectorZ = buffer.readFloat();
            entry = new Entry(type, id, new Vector3f(vectorX, vectorY, vectorZ));
         }

         list.add(entry);
      }

      return list;
   }

   /**
    * Resets only the watcher flag. Entry flags stay set, so a later drainChanged after a new
    * change still picks them up.
    */
   public void clearChanged() {
      this.dirty = false;
   }

   public boolean isClean() {
      return this.clean;
   }

   /**
    * Holds, for each of nine cells, either a linked object or the LinkageError from linking it.
    * Cells 0 and 2 to 7 hold call sites, and cells 1 and 8 hold the two bootstrap handles.
    */
   private static final class CallSiteLinkage {

      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(9);
      final Object value;
      final LinkageError error;


      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // Only the first value stored in a cell is kept. A thread that loses the race gets the
         // winner's linkage, so all threads share one result per cell.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      /**
       * A stored error is thrown on every call, so a failed link fails the same way each time.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap and requires a CallSite whose target type equals arguments[2], the
       * requested MethodType. Errors pass through, and other throwables become
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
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

      /**
       * Requires a bootstrap taking at least two parameters with a Lookup first. The result is
       * passed through an identity handle for the class in arguments[2], which casts or converts
       * it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object made = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class)arguments[2]).invoke(made);
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Reuses a LinkageError cause when there is one. Otherwise it maps IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException to the matching Error, and anything else to
       * IncompatibleClassChangeError, keeping the original cause.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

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

         error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrow, used by the decryptSite methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }

   /** One watched value: its type, its id and whether it changed since it was last sent. */
   public static class Entry {
      private final int type;
      private final int id;
      private Object value;
      /**
       * Set by update and markChanged, cleared by drainChanged. applyAll does not touch it.
       */
      private boolean dirty;

      public Entry(int type, int id, Object value) {
         this.type = type;
         this.id = id;
         this.value = value;
         // New entries start dirty, including those built by readEntries, whose flags applyAll
         // never copies.
         this.dirty = true;
      }

      public int getId() {
         return this.id;
      }

      public int getType() {
         return this.type;
      }

      public Object getValue() {
         return this.value;
      }

      public void setValue(Object value) {
         this.value = value;
      }

      public boolean isDirty() {
         return this.dirty;
      }

      public void setDirty(boolean dirty) {
         this.dirty = dirty;
      }
   }
}
