package app.strings;

/** The kinds of item an enchantment may go on. */
public enum Category3 {
   ALL,
   ARMOR,
   ARMOR_FEET,
   ARMOR_LEGS,
   ARMOR_TORSO,
   ARMOR_HEAD,
   WEAPON,
   DIGGER,
   FISHING_ROD,
   BREAKABLE,
   BOW;

   // The same kinds under the names the enchantments use for them.
   public static final Category3 GENERAL = ALL;
   public static final Category3 primary = ARMOR;
   public static final Category3 secondary = ARMOR_FEET;
   public static final Category3 FIRE = WEAPON;
   public static final Category3 octonaryKind = WEAPON;
   public static final Category3 DIGGING = DIGGER;
   public static final Category3 vicenaryKind = DIGGER;
   public static final Category3 denaryKind = FISHING_ROD;
   public static final Category3 DURABLE = BREAKABLE;
   public static final Category3 ARROW = BOW;

   /** Whether an enchantment of this kind may go on the item. */
   public boolean accepts(Item item) {
      if (this == ALL) {
         return true;
      }
      if (this == BREAKABLE) {
         return item.isDamageable();
      }
      if (item instanceof IndexedItem) {
         if (this == ARMOR) {
            return true;
         }
         int slot = ((IndexedItem) item).slotIndex;
         return slot == 0 ? this == ARMOR_HEAD : slot == 1 ? this == ARMOR_TORSO : slot == 2 ? this == ARMOR_LEGS : this == ARMOR_FEET;
      }
      if (item instanceof ItemSword) {
         return this == WEAPON;
      }
      if (item instanceof NodeEvaluator) {
         return this == DIGGER;
      }
      if (item instanceof TickingEffect) {
         return this == BOW;
      }
      return item == Items.fishingRod && this == FISHING_ROD;
   }
}
