package app.strings;

/**
 * A small farm bird: it flaps its wings and glides down instead of falling, takes no fall damage,
 * lays an egg every five to ten minutes once grown, is bred and tempted with seeds, and drops
 * feathers and meat.
 */
public class PassiveAnimal extends Animal3 {
   /** The wing angle and how far the wings are spread, with their values one tick before. */
   public float wobble;
   public float prevWobble;
   public float progress2;
   public float prevProgress;
   private float wingSpeed = 1.0F;
   private int eggTimer;

   public PassiveAnimal(World world) {
      super(world);
      this.setSize(0.4F, 0.7F);
      this.eggTimer = this.random.nextInt(6000) + 6000;
      this.sensor.addTask(0, new GoalFloat(this));
      this.sensor.addTask(1, new MoveToPositionTask(this, 1.4));
      this.sensor.addTask(2, new BreedAnimalGoal(this, 1.0));
      this.sensor.addTask(3, new PursueTargetGoal(this, 1.0, Items.wheatSeeds, false));
      this.sensor.addTask(4, new FollowTargetGoal(this, 1.1));
      this.sensor.addTask(5, new RandomStrollGoal(this, 1.0));
      this.sensor.addTask(6, new TargetNearestGoal(this, Player.class, 6.0F));
      this.sensor.addTask(7, new RandomWanderGoal(this));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(4.0);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.25);
   }

   /** Sets the growing age: below zero the bird is a chick for that many ticks. */
   public void setAge(int age) {
      this.setProgress(age);
   }

   @Override
   public float getEyeHeight() {
      return this.height;
   }

   @Override
   public void onLivingUpdate() {
      super.onLivingUpdate();
      this.prevWobble = this.wobble;
      this.prevProgress = this.progress2;
      // The wings spread quickly in the air and fold slowly on the ground.
      this.progress2 += (this.onGround ? -1.0F : 4.0F) * 0.3F;
      this.progress2 = Math.max(0.0F, Math.min(1.0F, this.progress2));
      if (!this.onGround && this.wingSpeed < 1.0F) {
         this.wingSpeed = 1.0F;
      }
      this.wingSpeed *= 0.9F;
      if (!this.onGround && this.motionY < 0.0D) {
         this.motionY *= 0.6D;
      }
      this.wobble += this.wingSpeed * 2.0F;
      if (!this.world.isRemote && !this.isChild() && --this.eggTimer <= 0) {
         this.dropItem(Items.egg, 1);
         this.eggTimer = this.random.nextInt(6000) + 6000;
      }
   }

   @Override
   public void fall(float distance, float damageMultiplier) {
   }

   @Override
   public boolean isValidTarget(ItemStack stack) {
      return stack != null && stack.getItem() == Items.wheatSeeds;
   }

   @Override
   protected void spawnPages(boolean playerKilled, int lootingLevel) {
      int feathers = this.random.nextInt(3) + this.random.nextInt(1 + lootingLevel);
      if (feathers > 0) {
         this.dropItem(Items.feather, feathers);
      }
      this.dropItem(Items.chicken, 1);
   }

   @Override
   public PassiveAnimal findTarget(AgeableMob mate) {
      return new PassiveAnimal(this.world);
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putInt("EggLayTime", this.eggTimer);
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      if (tag.hasKey("EggLayTime")) {
         this.eggTimer = tag.getInt("EggLayTime");
      }
   }
}
