/*
 * An immutable description of a versioned entry. It holds a name, label, sequence number, size,
 * type and three flags, all fixed by the constructor and exposed through getters; isEnabled
 * reports the stable flag. Its ordering, reached through the raw Comparable compareTo, puts higher
 * sequence numbers first and breaks ties by the name's natural String order, so a sort yields the
 * newest entries first.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class VersionKey implements Comparable {
   private final String label;
   private final String name;
   private final long sequence;
   private final long size;
   private final ConfigEntry type;
   private final boolean stable;
   private final boolean hidden;
   private final boolean loaded;
   private static final long key = Bootstrap3.create(0x134a941b5d534fbfL ^ 0x4917b84103dbdb74L, 0x1d927d5fecce4b7cL ^ 0x3dc2ae9ba4bfe4f6L, MethodHandles.lookup().lookupClass()).derive(0x4bcce5bd5d9336baL ^ 0x4bcc3608df42e5a6L);
   private static boolean assertionsOff;

   public String getLabel() {
      return this.label;
   }

   public ConfigEntry getType() {
      return this.type;
   }

   public int compareVersion(VersionKey other) {
      long derivedKey = key ^ (0xb4c756ca4cce889eL ^ 0xb4c735449ddcf1f9L);
      // Long.compare avoids the overflow that subtracting two longs could cause. For example,
      // comparing sequence 5 with 9 gives a negative order, so 1 is returned and 9 sorts first. A
      // null other throws here.
      int order = Long.compare(this.sequence, other.sequence);
      // higher sequence numbers sort first, ties fall back to the name
      if (order < 0) {
         return 1;
      }

      if (order > 0) {
         return -1;
      }

      return this.name.compareTo(other.name);
   }

   public VersionKey(String name, String label, long sequence, long size, ConfigEntry type, boolean stable, boolean hidden, boolean loaded) {
      this.name = name;
      this.label = label;
      this.sequence = sequence;
      this.size = size;
      this.type = type;
      this.stable = stable;
      this.hidden = hidden;
      this.loaded = loaded;
   }

   public long getSequence() {
      return this.sequence;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public boolean isEnabled() {
      return this.stable;
   }

   public boolean isHidden() {
      return this.hidden;
   }

   public long getSize() {
      return this.size;
   }

   public String getName() {
      return this.name;
   }

   @Override
   public int compareTo(Object other) {
      // The raw Comparable signature means a non-VersionKey argument fails this cast with a
      // ClassCastException.
      return this.compareVersion((VersionKey)other);
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }
}
