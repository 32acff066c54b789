package app.strings;

/** The small spider of the mine shafts: a smaller, weaker spider whose bite poisons, longer on harder difficulties. */
public class Endermite extends HostileCreature {
   public Endermite(World world) {
      super(world);
      this.setSize(0.7F, 0.5F);
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(12.0D);
   }

   @Override
   public boolean attackEntityAsMob(Entity2 target) {
      if (!super.attackEntityAsMob(target)) {
         return false;
      }
      if (target instanceof LivingEntity) {
         Difficulty difficulty = this.world.getDifficulty();
         int seconds = difficulty == Difficulty.NORMAL ? 7 : difficulty == Difficulty.HARD ? 15 : 0;
         if (seconds > 0) {
            ((LivingEntity) target).addEffect(new ListItem(ItemKind.poison.typeId, seconds * 20, 0));
         }
      }
      return true;
   }

   /** Spawns plain: none of the spider's effects. */
   @Override
   public EntityData onSpawn(DaylightLevel difficulty, EntityData data) {
      return data;
   }

   @Override
   public float getEyeHeight() {
      return 0.45F;
   }
}
