/*
 * Holds one int-to-object mapping together with its precomputed hash and a link to the next entry,
 * forming the bucket chains that IntHashMap builds. When Flags.flagB() returns zero, equality
 * compares the key and then the value, and hashCode reuses the map's own key hashing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class Entry {
   private static boolean assertionsOff;
   private static final long key2 = Bootstrap3.create(0x3f5425ea7dc1b492L ^ 0xa5ec74a592c09370L ^ 1L, 0x4d06d9727c15eee5L ^ 0x56e1ba1e11c9ed80L ^ 1L, MethodHandles.lookup().lookupClass()).scale(0x355b69f3c14b3a2L ^ 0x355902b5b44e617L);
   Object value;
   final int key;
   /**
    * Link to the next entry in the same bucket, or null at the end of the chain; IntHashMap
    * rewrites it when inserting, unlinking or transferring entries.
    */
   Entry next;
   /**
    * Stored at creation so that a resize can place the entry again without spreading the key a
    * second time.
    */
   final int hash;

   public final int getKey() {
      return this.key;
   }

   /**
    * The new entry becomes a bucket head with n as its successor, which is how addEntry uses it.
    */
   Entry(int h, int k, Object v, Entry n) {
      this.value = v;
      this.next = n;
      this.key = k;
      this.hash = h;
   }

   private static PayloadException rethrow(PayloadException failure) {
      return failure;
   }

   @Override
   public final String toString() {
      return this.getKey() + "=" + this.getValue();
   }

   public final Object getValue() {
      return this.value;
   }

   @Override
   public final boolean equals(Object o) {
      long mask = key2 ^ (0xab30e639cf05b578L ^ 0xab30e133e9a42689L);
      int flag = Flags.flagB();
      if (flag == 0 && !(o instanceof Entry)) {
         if (assertionsOff) {
            throw null;
         }
         return false;
      }

      Entry e = (Entry)o;
      // Keys are boxed so the check below can try reference identity first and then fall back to
      // equals; equal ints always pass equals even when boxing yields distinct objects.
      Integer k1 = this.getKey();
      Integer k2 = e.getKey();
      Object v1;
      // with the flag set the key is compared against the other value
      if (flag != 0) {
         v1 = k1;
      } else {
         if (k1 != k2) {
            if (assertionsOff) {
               throw null;
            }
            if (assertionsOff) {
               throw null;
            }
            if (k1 == null) {
               return false;
            }
            if (assertionsOff) {
               throw null;
            }
            if (!k1.equals(k2)) {
               return false;
            }
            if (assertionsOff) {
               throw null;
            }
         }
         v1 = this.getValue();
         if (assertionsOff) {
            throw null;
         }
      }

      Object v2 = e.getValue();
      if (flag != 0) {
         // Here v1 holds the boxed key, so an entry with key 5 matches another entry whose value
         // is the Integer 5.
         return v1.equals(v2);
      }
      // Identical references count as equal, including two null values; a null value on this side
      // alone makes the entries unequal.
      if (v1 != v2) {
         if (assertionsOff) {
            throw null;
         }
         if (assertionsOff) {
            throw null;
         }
         if (v1 == null) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         if (!v1.equals(v2)) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Only the key is hashed, so entries that are equal get the same code, and entries with
      // equal keys but different values also share it.
      return IntHashMap.hash(this.key);
   }
}
