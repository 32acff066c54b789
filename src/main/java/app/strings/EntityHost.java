package app.strings;

/**
 * The walking dead that come in the night: it hunts players, calls its kind when hurt, burns in
 * daylight unless it is a child, and may be a child or wear a villager's face (one in twenty each
 * when it spawns with no group).
 */
public class EntityHost extends Animal2 {
   private static final int CHILD = 12;
   private static final int VILLAGER = 13;

   public EntityHost(World world) {
      super(world);
      this.setSize(0.6F, 1.95F);
      this.sensor.addTask(0, new GoalFloat(this));
      this.sensor.addTask(1, new FeedTask(this));
      this.sensor.addTask(2, new SwitchTask(this));
      this.sensor.addTask(2, new GoalWander(this, Player.class, 1.0, false));
      this.sensor.addTask(5, new MoveToPositionGoal(this, 1.0));
      this.sensor.addTask(7, new RandomStrollGoal(this, 1.0));
      this.sensor.addTask(8, new TargetNearestGoal(this, Player.class, 8.0F));
      this.sensor.addTask(8, new RandomWanderGoal(this));
      this.addTargetGoals();
   }

   /** Strikes back at whatever hurts it, with its kind, and hunts players. */
   protected void addTargetGoals() {
      this.targetTasks.addTask(1, new GoalDefendVillage(this, true, new Class[0]));
      this.targetTasks.addTask(2, new TargetSearchTask(this, Player.class, true));
   }

   protected boolean burnsInDaylight() {
      return !this.isChild();
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(CHILD, Byte.valueOf((byte) 0));
      this.dataWatcher.register(VILLAGER, Byte.valueOf((byte) 0));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.followRange).setBaseValue(35.0);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.23);
      this.getAttribute(Attributes3.ATTACK_DAMAGE).setBaseValue(3.0);
   }

   @Override
   public boolean isChild() {
      return this.dataWatcher.getByte(CHILD) == 1;
   }

   public void setChild(boolean child) {
      this.dataWatcher.update(CHILD, Byte.valueOf((byte) (child ? 1 : 0)));
      if (child) {
         this.setSize(0.3F, 0.975F);
      } else {
         this.setSize(0.6F, 1.95F);
      }
   }

   public boolean isVillager() {
      return this.dataWatcher.getByte(VILLAGER) == 1;
   }

   /** A zombie villager shakes while it is being cured; no cure is in the game, so it never does. */
   public boolean isShaking() {
      return false;
   }

   public void setVillager(boolean villager) {
      this.dataWatcher.update(VILLAGER, Byte.valueOf((byte) (villager ? 1 : 0)));
   }

   /** Keeps the mob within the radius around the given centre. */
   public void setHome(BlockPos center, int radius) {
      this.setTarget(center, radius);
   }

   @Override
   public MobType getMobType() {
      return MobType.UNDEAD;
   }

   @Override
   public void onLivingUpdate() {
      if (!this.world.isRemote && this.world.isDaytime() && this.burnsInDaylight()) {
         BlockPos head = new BlockPos(this.posX, this.posY + this.getEyeHeight(), this.posZ);
         if (this.getBrightness(1.0F) > 0.5F && this.world.canSeeSky(head) && this.random.nextInt(20) == 0) {
            this.setFire(8);
         }
      }
      super.onLivingUpdate();
   }

   /** The spawn hook: a mob spawned alone decides its own group; the rest of a group share it. */
   public EntityData initSpawn(DaylightLevel difficulty, EntityData data) {
      data = super.onSpawn(difficulty, data);
      if (data == null) {
         data = new FlagPair(this, this.random.nextFloat() < 0.05F, this.random.nextFloat() < 0.05F);
      }
      if (data instanceof FlagPair) {
         FlagPair group = (FlagPair) data;
         if (group.visible) {
            this.setVillager(true);
         }
         if (group.enabled) {
            this.setChild(true);
         }
      }
      return data;
   }

   @Override
   public EntityData onSpawn(DaylightLevel difficulty, EntityData data) {
      return this.initSpawn(difficulty, data);
   }

   @Override
   protected Item getDefaultLootTable() {
      return Items.rottenFlesh;
   }

   @Override
   public float getEyeHeight() {
      return this.isChild() ? 0.93F : 1.74F;
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putBoolean("IsBaby", this.isChild());
      tag.putBoolean("IsVillager", this.isVillager());
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.setChild(tag.getBoolean("IsBaby"));
      this.setVillager(tag.getBoolean("IsVillager"));
   }
}
