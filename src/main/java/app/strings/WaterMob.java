package app.strings;

/**
 * A creature that lives in water: it breathes only there, runs out of air on land and drowns, and
 * spawns where no other entity stands.
 */
public abstract class WaterMob extends Creature {
   public final GoalSelector goals = this.goalSelector;

   public WaterMob(World world) {
      super(world);
   }

   @Override
   public boolean canBreatheUnderwater() {
      return true;
   }

   /** The spawn check: only where no other entity stands. */
   public boolean isEnabled() {
      return this.world.getEntitiesInBox(this, this.boundingBox).isEmpty();
   }

   @Override
   public boolean getCanSpawnHere() {
      return this.isEnabled();
   }

   /** Whether the water reaches the mob; subclasses test a box of their own. */
   public boolean isInWaterBelow() {
      return super.isInWater();
   }

   @Override
   public boolean isInWater() {
      return this.isInWaterBelow();
   }

   /** Water mobs are not pushed by flowing water. */
   protected boolean isAffectedByFluids() {
      return false;
   }

   public void travel(float strafe, float forward) {
      super.moveEntityWithHeading(strafe, forward);
   }

   @Override
   public void moveEntityWithHeading(float strafe, float forward) {
      this.travel(strafe, forward);
   }

   public void updateNearbyItems() {
      super.onLivingUpdate();
   }

   @Override
   public void onLivingUpdate() {
      this.updateNearbyItems();
   }

   public void handleEntityEvent(byte id) {
      super.handleStatusUpdate(id);
   }

   @Override
   public void handleStatusUpdate(byte id) {
      this.handleEntityEvent(id);
   }

   @Override
   public int getTalkInterval() {
      return 120;
   }

   @Override
   protected boolean canDespawn() {
      return true;
   }

   @Override
   protected int getExperiencePoints(Player player) {
      return 1 + this.random.nextInt(3);
   }

   /** Out of water the air runs down; at -20 the mob takes drowning damage. */
   @Override
   public void onEntityUpdate() {
      int air = this.getAir();
      super.onEntityUpdate();
      if (this.isEntityAlive() && !this.isInWater()) {
         air--;
         this.setAir(air);
         if (air == -20) {
            this.setAir(0);
            this.attackEntityFrom(ExprNode.secondPiercing, 2.0F);
         }
      } else {
         this.setAir(300);
      }
   }
}
