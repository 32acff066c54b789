package app.strings;

import java.util.EnumSet;
import java.util.Set;

/** The coordinates of a teleport that are offsets from where the player is; one bit each on the wire. */
public enum Flag {
   X,
   Y,
   Z,
   YAW,
   PITCH;

   private int mask() {
      return 1 << this.ordinal();
   }

   public static Set<Flag> unpackFlags(int packed) {
      Set<Flag> flags = EnumSet.noneOf(Flag.class);
      for (Flag flag : values()) {
         if ((packed & flag.mask()) != 0) {
            flags.add(flag);
         }
      }
      return flags;
   }

   public static int packFlags(Set<Flag> flags) {
      int packed = 0;
      for (Flag flag : flags) {
         packed |= flag.mask();
      }
      return packed;
   }
}
