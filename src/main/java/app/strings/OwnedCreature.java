package app.strings;

/**
 * The walking dead of the fiery world: immune to fire and daylight, it leaves players alone until one
 * hurts it or one of its kind nearby; then all of them stay angry at that player for a while.
 */
public class OwnedCreature extends EntityHost {
   private int angerLevel;
   private Entity2 angerTarget;

   public OwnedCreature(World world) {
      super(world);
      this.isImmuneToFire = true;
   }

   @Override
   protected void addTargetGoals() {
      this.targetTasks.addTask(1, new GoalDefendVillage(this, true, new Class[0]));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.5);
      this.getAttribute(Attributes3.ATTACK_DAMAGE).setBaseValue(5.0);
   }

   @Override
   protected boolean burnsInDaylight() {
      return false;
   }

   /** Puts a stack into an equipment slot (0 is the hand). */
   public void setCarriedItem(int slot, ItemStack stack) {
      this.setCurrentItemOrArmor(slot, stack);
   }

   public void setLocation(double x, double y, double z, float yaw, float pitch) {
      this.setLocationAndAngles(x, y, z, yaw, pitch);
   }

   public boolean isAngry() {
      return this.angerLevel > 0;
   }

   @Override
   public void onLivingUpdate() {
      if (this.angerLevel > 0) {
         this.angerLevel--;
         if (this.angerTarget instanceof LivingEntity && this.angerTarget.isEntityAlive()) {
            this.setAttackTarget((LivingEntity) this.angerTarget);
         }
      } else if (this.angerTarget != null) {
         this.angerTarget = null;
         this.setAttackTarget(null);
      }
      super.onLivingUpdate();
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      Entity2 attacker = source.getEntity();
      if (attacker instanceof Player && !this.isEntityInvulnerable(source)) {
         BoundingBox around = this.boundingBox.expand(32.0D, 32.0D, 32.0D);
         for (Object other : this.world.getEntitiesOfType(OwnedCreature.class, around)) {
            ((OwnedCreature) other).becomeAngryAt(attacker);
         }
         this.becomeAngryAt(attacker);
      }
      return super.attackEntityFrom(source, amount);
   }

   private void becomeAngryAt(Entity2 target) {
      this.angerTarget = target;
      this.angerLevel = 400 + this.random.nextInt(400);
   }

   @Override
   protected void spawnPages(boolean playerKilled, int lootingLevel) {
      int flesh = this.random.nextInt(2 + lootingLevel);
      if (flesh > 0) {
         this.dropItem(Items.rottenFlesh, flesh);
      }
      int nuggets = this.random.nextInt(2 + lootingLevel);
      if (nuggets > 0) {
         this.dropItem(Items.goldNugget, nuggets);
      }
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putShort("Anger", (short) this.angerLevel);
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.angerLevel = tag.getShort("Anger");
   }
}
