package app.strings;

/**
 * A golem of iron: it guards its ground against hostile mobs and whatever hurts it, strikes hard and
 * throws its target up, and never despawns. One that a player built does not turn on players.
 */
public class LargeGolem extends Mob {
   private static final byte STRIKE = 4;
   private boolean playerCreated;
   private int attackTimer;

   public LargeGolem(World world) {
      super(world);
      this.setSize(1.4F, 2.9F);
      this.sensor.addTask(1, new ApproachAttackTask(this));
      this.sensor.addTask(2, new MoveToPositionGoal(this, 0.9));
      this.sensor.addTask(3, new RandomStrollGoal(this, 0.6));
      this.sensor.addTask(4, new TargetNearestGoal(this, Player.class, 6.0F));
      this.sensor.addTask(5, new RandomWanderGoal(this));
      this.targetTasks.addTask(1, new GoalDefendVillage(this, false, new Class[0]));
      this.targetTasks.addTask(2, new TargetSearchTask(this, Animal2.class, true));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(100.0);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.25);
      this.getAttribute(Attributes3.knockbackResistance).setBaseValue(1.0);
   }

   public boolean isPlayerCreated() {
      return this.playerCreated;
   }

   public void setPlayerCreated(boolean playerCreated) {
      this.playerCreated = playerCreated;
   }

   @Override
   public boolean canAttackClass(Class type) {
      if (this.playerCreated && Player.class.isAssignableFrom(type)) {
         return false;
      }
      return super.canAttackClass(type);
   }

   @Override
   protected boolean canDespawn() {
      return false;
   }

   @Override
   public void onLivingUpdate() {
      super.onLivingUpdate();
      if (this.attackTimer > 0) {
         this.attackTimer--;
      }
   }

   /** Strikes for 7 to 21 points and throws the target up. */
   @Override
   public boolean attackEntityAsMob(Entity2 target) {
      this.attackTimer = 10;
      this.world.setEntityState(this, STRIKE);
      boolean hit = target.attackEntityFrom(ExprNode.mob(this), 7 + this.random.nextInt(15));
      if (hit) {
         target.motionY += 0.4D;
      }
      return hit;
   }

   @Override
   public void handleStatusUpdate(byte id) {
      if (id == STRIKE) {
         this.attackTimer = 10;
      } else {
         super.handleStatusUpdate(id);
      }
   }

   public int getAttackTimer() {
      return this.attackTimer;
   }

   @Override
   protected void spawnPages(boolean playerKilled, int lootingLevel) {
      int flowers = this.random.nextInt(3);
      for (int i = 0; i < flowers; ++i) {
         this.dropItem(Item.getItemFromBlock(Blocks.redFlower), 1);
      }
      this.dropItem(Items.ironIngot, 3 + this.random.nextInt(3));
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putBoolean("PlayerCreated", this.playerCreated);
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.playerCreated = tag.getBoolean("PlayerCreated");
   }
}
