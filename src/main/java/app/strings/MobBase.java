package app.strings;

public abstract class MobBase extends Creature implements Base {
   public static boolean assertionsOff;

   /** Ambient mobs cannot be put on a lead. */
   public boolean isSpecial() {
      return false;
   }

   @Override
   protected boolean canUseItem(Player player) {
      return false;
   }

   public MobBase(World flags) {
      super(flags);
   }
}
