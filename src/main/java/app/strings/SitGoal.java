package app.strings;

/**
 * Keeps a tame creature sitting while its owner told it to: it stands still and does not jump. It gets
 * up to defend an owner close by that something is attacking.
 */
public class SitGoal extends Goal2 {
   private final AbstractCreature pet;
   private boolean active;

   public SitGoal(AbstractCreature pet) {
      this.pet = pet;
      this.setPriority(5);
   }

   @Override
   public boolean findTarget() {
      if (!this.pet.hasSavedFlag() || this.pet.isInWater() || !this.pet.onGround) {
         return false;
      }
      LivingEntity owner = this.pet.getOwner();
      if (owner == null) {
         return true;
      }
      if (this.pet.getDistanceSqToEntity(owner) < 144.0D && owner.getAITarget() != null) {
         return false;
      }
      return this.active;
   }

   @Override
   public void start() {
      this.pet.getView().clearPath();
      this.pet.setSneaking(true);
   }

   @Override
   public void clearTarget() {
      this.pet.setSneaking(false);
   }

   /** Whether the owner told the creature to sit. */
   public void setActive(boolean active) {
      this.active = active;
   }
}
