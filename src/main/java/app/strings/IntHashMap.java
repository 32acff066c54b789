/*
 * Maps primitive int keys to object values in an array of chained Entry buckets, so keys are never
 * boxed for lookup. Every public lookup or update spreads the key, masks it to a bucket with
 * indexFor, then walks that chain comparing raw keys. New keys are pushed onto a bucket head by
 * addEntry, which grows the table through resize once size reaches threshold. resize relinks the
 * entries into the new array through transfer, using the hash stored in each entry.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class IntHashMap {
   /**
    * Starts with 16 buckets; resize replaces this array, so code must read the field again after
    * any insertion instead of keeping a copy.
    */
   private transient Entry table[] = new Entry[16];
   /**
    * Raised by addEntry, lowered by removeEntry and reset by clear, which keeps the current table
    * length.
    */
   private transient int size;
   /**
    * resize multiplies the new capacity by this value to get the next threshold, for example 32
    * buckets give a threshold of 24.
    */
   private final float loadFactor;
   private static boolean assertionsOff;
   private static final long key = Bootstrap3.create(0x942daf86d5420a77L ^ 0x552facc72b0c1050L ^ 1L, 0xf436950c7b8d54d2L ^ 0xef9e6eaaa48457b6L, MethodHandles.lookup().lookupClass()).scale(0x23cff8e0aeb1f0deL ^ 0x23cf5de35d69038bL);
   private int threshold = (int) ((long) 732611813 ^ 732611817);

   final Entry getEntry(int key) {
      long key2 = IntHashMap.key ^ (0xe0e4d5caf43a13deL ^ 0xe0e4d8dcce4c4e7cL);
      int hash = spread(key);
      Entry entry = this.table[indexFor(hash, this.table.length)];

      // Different keys can share a bucket, so the chain is walked until an entry with the same raw
      // key is found or the chain ends.
      do {
         if (entry == null) {
            return null;
         }
         if (entry.key == key) {
            if (assertionsOff) {
               throw null;
            } else {
               return entry;
            }
         }
         entry = entry.next;
      } while (!assertionsOff);

      throw null;
   }

   /**
    * Moves every entry from the current table into newTable and empties each old bucket along the
    * way; each entry is pushed onto the head of its new bucket, so order within a chain can
    * reverse.
    */
   private void transfer(Entry[] newTable) {
      long key2 = key ^ (0x68d039917749ef8dL ^ 0x68d02a30c888c788L);
      Entry[] src = this.table;
      int newCapacity = newTable.length;
      int j = (int) ((long) 1354273853 ^ 1354273853);

      while(j < src.length) {
         Entry ex = src[j];
         if (ex != null) {
            src[j] = null;
            if (assertionsOff) {
               throw null;
            }

            Entry e;
            do {
               // The successor is saved first because relinking ex into the new bucket overwrites
               // its old chain link.
               e = ex.next;
               int i = indexFor(ex.hash, newCapacity);
               ex.next = newTable[i];
               newTable[i] = ex;
               ex = e;
            } while(e != null);
         }

         ++j;
         if (assertionsOff) {
            throw null;
         }
      }

   }

   /**
    * Lets Entry.hashCode use the same spreading as bucket selection.
    */
   static int hash(int h) {
      return spread(h);
   }

   public IntHashMap() {
      this.loadFactor = 0.75F;
   }

   final Entry removeEntry(int key) {
      long key2 = IntHashMap.key ^ (0xcd7025644879674dL ^ 0xcd70599db647e800L);
      int hash = spread(key);
      int i = indexFor(hash, this.table.length);
      Entry prev = this.table[i];
      Entry e = prev;

      while (e != null) {
         Entry next = e.next;
         if (assertionsOff) {
            throw null;
         }
         if (e.key != key) {
            prev = e;
            e = next;
            continue;
         }
         if (assertionsOff) {
            throw null;
         }
         --this.size;
         if (assertionsOff) {
            throw null;
         }
         // prev equals e only while the match is the bucket head, so the slot itself is replaced;
         // otherwise the predecessor skips over the removed entry.
         if (prev == e) {
            if (assertionsOff) {
               throw null;
            }
            this.table[i] = next;
            return e;
         }
         if (assertionsOff) {
            throw null;
         }
         prev.next = next;
         return e;
      }

      // Reached only when the chain ended without a match, so e is null here.
      return e;
   }

   private static PayloadException rethrow(PayloadException failure) {
      return failure;
   }

   /**
    * A key mapped to null also returns null, so the result alone does not show whether the key was
    * present.
    */
   public Object remove(int key) {
      long key2 = IntHashMap.key ^ (0xd5c5bd54cb4c413L ^ 0xd5c5a99cb6b1906L);
      Entry entry = this.removeEntry(key);
      if (entry == null) {
         if (assertionsOff) {
            throw null;
         }
         return null;
      }
      return entry.value;
   }

   /**
    * Inserts at the bucket head without checking for an existing key; put makes that check before
    * calling here.
    */
   private void addEntry(int hash, int key, Object value, int bucketIndex) {
      long key2 = IntHashMap.key ^ (0x9d6a03928b9d36baL ^ 0x9d6a34144f20cfb9L);
      Entry head = this.table[bucketIndex];
      this.table[bucketIndex] = new Entry(hash, key, value, head);
      int oldSize = this.size;
      this.size = oldSize + (int) ((long) -1623993571 ^ -1623993572);
      // The test uses the size from before the increment: with a threshold of 24, adding the 25th
      // entry (oldSize 24) triggers a resize.
      if (oldSize < this.threshold) {
         return;
      }
      this.resize((int) ((long) 326550506 ^ 326550504) * this.table.length);
      if (assertionsOff) {
         throw null;
      }
   }

   private void resize(int newCapacity) {
      long key2 = key ^ (0xf733a80a6e42fbacL ^ 0xf733d593371348a2L);
      Entry[] oldTable = this.table;
      int oldCapacity = oldTable.length;
      if (oldCapacity == (int) ((long) -1426866924 ^ -353125100)) {
         this.threshold = (int) ((long) 1877963892 ^ 269519755);
         if (assertionsOff) {
            throw null;
         }
      } else {
         Entry[] newTable = new Entry[newCapacity];
         this.transfer(newTable);
         // The table is swapped only after transfer has filled newTable, because transfer reads
         // this.table as its source.
         this.table = newTable;
         this.threshold = (int)(newCapacity * this.loadFactor);
      }
   }

   /**
    * Folds unsigned right-shifted copies of the key back into it with XOR, so higher bits affect
    * the bucket chosen by indexFor.
    */
   private static int spread(int h) {
      h ^= h >>> (int) ((long) -1527899830 ^ -1527899810) ^ h >>> (int) ((long) 981468596 ^ 981468600);
      return h ^ h >>> (int) ((long) 593588685 ^ 593588682) ^ h >>> (int) ((long) 299142870 ^ 299142866);
   }

   /**
    * Buckets are nulled in place, so a map that has grown keeps its larger array and threshold
    * after clearing.
    */
   public void clear() {
      long key2 = key ^ (0xf4552bdd37515a95L ^ 0xf45517002a4980a3L);
      Entry[] tab = this.table;
      int i = (int) ((long) -1612363805 ^ -1612363805);

      while(i < tab.length) {
         tab[i] = null;
         ++i;
         if (assertionsOff) {
            throw null;
         }
      }

      this.size = (int) ((long) 381805559 ^ 381805559);
   }

   public boolean containsKey(int key) {
      long key2 = IntHashMap.key ^ (0xa655841f7f36b5f7L ^ 0xa655e2453af2c01dL);
      if (this.getEntry(key) != null) {
         if (assertionsOff) {
            throw null;
         }
         return true;
      }
      return false;
   }

   /**
    * An existing key gets its value replaced in place and size is unchanged; only a new key
    * reaches addEntry, which may resize.
    */
   public void put(int key, Object value) {
      long key2 = IntHashMap.key ^ (0x6d27609188e7e25cL ^ 0x6d271100fe0ed028L);
      int hash = spread(key);
      int i = indexFor(hash, this.table.length);

      Entry e = this.table[i];
      while (e != null) {
         if (e.key == key) {
            if (assertionsOff) {
               throw null;
            } else {
               e.value = value;
               return;
            }
         }
         e = e.next;
         if (assertionsOff) {
            throw null;
         }
      }

      // The hash and index computed above are still valid here because the table has not changed
      // since they were computed.
      this.addEntry(hash, key, value, i);
   }

   /**
    * Returns null both for an absent key and for a key mapped to null; containsKey tells the two
    * cases apart.
    */
   public Object get(int key) {
      long key2 = IntHashMap.key ^ (0x3619c066d9f355bfL ^ 0x3619e63d52316bf3L);
      int hash = spread(key);
      Entry entry = this.table[indexFor(hash, this.table.length)];

      do {
         if (entry == null) {
            return null;
         }
         if (entry.key == key) {
            if (assertionsOff) {
               throw null;
            } else {
               return entry.value;
            }
         }
         entry = entry.next;
      } while(!assertionsOff);

      throw null;
   }

   private static int indexFor(int h, int length) {
      return h & length - (int) ((long) -1978993782 ^ -1978993781);
   }
}
