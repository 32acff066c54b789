package app.strings;

/**
 * A living entity driven by goals: it runs its goal and target selectors, follows paths with its navigator
 * and move controller, keeps an attack target, and despawns far from players.
 */
public abstract class Creature extends LivingEntity {
   // The selectors time their goals on the world's profiler.
   public final ServiceManager goalSelector = new ServiceManager(this.world.profiler);
   public final ServiceManager tasks = this.goalSelector;
   public final ServiceManager sensor = this.goalSelector;
   public final ServiceManager targetSelector = new ServiceManager(this.world.profiler);
   public final ServiceManager targetTasks = this.targetSelector;
   protected PathNavigatorBase navigator;
   protected MoveController moveHelper;
   protected LookController lookHelper;
   protected DirtyFlagTracker jumpHelper;
   private final VisibilityTracker senses = new VisibilityTracker(this);
   private final SmoothFollower bodyHelper = new SmoothFollower(this);
   public int livingSoundTime;
   protected int experienceValue;
   private LivingEntity attackTarget;
   private boolean persistenceRequired;
   private boolean leashed;
   private Entity2 leashHolder;
   private boolean canPickUpLoot;

   public Creature(World world) {
      super(world);
      this.navigator = this.createView(world);
      this.moveHelper = new MoveController(this);
      this.lookHelper = new LookController(this);
      this.jumpHelper = new DirtyFlagTracker(this);
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttributeMap().registerAttribute(Attributes3.followRange).setBaseValue(16.0D);
   }

   /** The navigator this mob walks its paths with. */
   protected PathNavigatorBase createView(World world) {
      return new NavigatorHolder(this, world);
   }

   public PathNavigatorBase getNavigator() {
      return this.navigator;
   }

   public PathNavigatorBase getNavigation() {
      return this.navigator;
   }

   public PathNavigatorBase getView() {
      return this.navigator;
   }

   public MoveController getMoveHelper() {
      return this.moveHelper;
   }

   /** Remembers, for one tick, which entities this mob can see. */
   public VisibilityTracker getSensing() {
      return this.senses;
   }

   /** Makes the mob jump on its next tick when marked. */
   public DirtyFlagTracker getJumpHelper() {
      return this.jumpHelper;
   }

   public LookController getLookHelper() {
      return this.lookHelper;
   }

   public LookController getAimController() {
      return this.lookHelper;
   }

   /** How far the head turns up or down in one tick. */
   public int getVerticalFaceSpeed() {
      return 40;
   }

   public LivingEntity getAttackTarget() {
      return this.attackTarget;
   }

   public void setAttackTarget(LivingEntity target) {
      this.attackTarget = target;
   }

   /** Whether this mob may attack entities of the given class. */
   public boolean canAttackClass(Class type) {
      return type != Ghast.class;
   }

   /** Walks forward at the given speed; the move controller sets it each tick. */
   @Override
   public void setAIMoveSpeed(float speed) {
      super.setAIMoveSpeed(speed);
      this.setMoveForward(speed);
   }

   /** Sets the forward input the move controller walks with. */
   public void setMoveForward(float forward) {
      this.moveForward = forward;
   }

   @Override
   protected void updateEntityActionState() {
      super.updateEntityActionState();
      this.despawnEntity();
      this.senses.clear();
      this.targetSelector.refresh();
      this.goalSelector.refresh();
      this.navigator.onTick();
      this.prepareGoals();
      this.moveHelper.update();
      this.lookHelper.onUpdateLook();
      this.jumpHelper.flush();
   }

   /** The body follows the head: at once while walking, slowly once it stands still. */
   @Override
   protected void turnBody() {
      this.bodyHelper.update();
   }

   /** Runs the mob's own AI work each tick, after its goals. */
   protected void prepareGoals() {
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      if (!this.world.isRemote) {
         this.updateLeashedState();
      }
   }

   /** Lets go of the lead when its holder is gone. */
   protected void updateLeashedState() {
      if (this.leashed && (this.leashHolder == null || this.leashHolder.isDead)) {
         this.clearLeashed(true, true);
      }
   }

   public boolean getLeashed() {
      return this.leashed;
   }

   public Entity2 getLeashHolder() {
      return this.leashHolder;
   }

   /** Ties the mob to the holder, a player or a fence knot. */
   public void setLeashHolder(Entity2 holder, boolean sendPacket) {
      this.leashed = true;
      this.leashHolder = holder;
   }

   /** Unties the mob; the lead drops as an item when asked. */
   public void clearLeashed(boolean sendPacket, boolean dropLead) {
      if (this.leashed) {
         this.leashed = false;
         this.leashHolder = null;
         if (!this.world.isRemote && dropLead) {
            this.dropItem(Items.lead, 1);
         }
      }
   }

   @Override
   public void onEntityUpdate() {
      super.onEntityUpdate();
      if (this.isEntityAlive() && this.random.nextInt(1000) < this.livingSoundTime++) {
         this.livingSoundTime = -this.getTalkInterval();
         this.playLivingSound();
      }
   }

   public int getTalkInterval() {
      return 80;
   }

   public void playLivingSound() {
      String sound = this.getAmbientSound();
      if (sound != null) {
         this.playSound(sound, this.getSoundVolume(), this.getSoundPitch());
      }
   }

   protected String getAmbientSound() {
      return null;
   }

   @Override
   protected int getExperiencePoints(Player player) {
      return this.experienceValue > 0 ? this.experienceValue + this.random.nextInt(3) : 0;
   }

   /** Whether the mob may despawn when no player is near. */
   /** Whether this creature attacks players on its own, as monsters do. */
   public boolean isHostile() {
      return false;
   }

   protected boolean canDespawn() {
      return true;
   }

   public void enablePersistence() {
      this.persistenceRequired = true;
   }

   public boolean isNoDespawnRequired() {
      return this.persistenceRequired;
   }

   /** Removes the mob when it is far from every player, or at random when it is a little far. */
   protected void despawnEntity() {
      if (this.persistenceRequired || !this.canDespawn()) {
         return;
      }
      Entity2 player = this.world.getClosestPlayer(this, -1.0D);
      if (player != null) {
         double distanceSq = player.getDistanceSqToEntity(this);
         if (distanceSq > 16384.0D) {
            this.setDead();
         }
         if (this.entityAge > 600 && this.random.nextInt(800) == 0 && distanceSq > 1024.0D) {
            this.setDead();
         } else if (distanceSq < 1024.0D) {
            this.entityAge = 0;
         }
      }
   }

   public boolean canPickUpLoot() {
      return this.canPickUpLoot;
   }

   public void setCanPickUpLoot(boolean canPickUpLoot) {
      this.canPickUpLoot = canPickUpLoot;
   }

   /** Whether the mob may spawn where it stands: free of blocks and other entities, and not in liquid. */
   public boolean getCanSpawnHere() {
      return this.world.getCollisions(this, this.boundingBox).isEmpty() && !this.world.isAnyLiquid(this.boundingBox);
   }

   /** Whether the mob's box is free of other entities and of blocks and liquid. */
   public boolean isNotColliding() {
      return this.world.getEntitiesInBox(this, this.boundingBox).isEmpty() && this.getCanSpawnHere();
   }

   public int getMaxSpawnedInChunk() {
      return 4;
   }

   /** Called once when the mob is spawned into the world; returns the data to share with the rest of its group. */
   public EntityData onSpawn(DaylightLevel difficulty, EntityData data) {
      return data;
   }

   /** Turns the head towards the entity, by at most the given steps. */
   public void faceEntity(Entity2 entity, float maxYawStep, float maxPitchStep) {
      double dx = entity.posX - this.posX;
      double dz = entity.posZ - this.posZ;
      double dy = entity.posY + entity.getEyeHeight() - (this.posY + this.getEyeHeight());
      double flat = Math.sqrt(dx * dx + dz * dz);
      float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
      float pitch = (float) -(Math.atan2(dy, flat) * 180.0D / Math.PI);
      this.pitch = this.updateRotation(this.pitch, pitch, maxPitchStep);
      this.yaw = this.updateRotation(this.yaw, yaw, maxYawStep);
   }

   private float updateRotation(float current, float target, float maxStep) {
      float delta = wrapAngle(target - current);
      if (delta > maxStep) {
         delta = maxStep;
      }
      if (delta < -maxStep) {
         delta = -maxStep;
      }
      return current + delta;
   }

   /** The equipment slot a stack is worn in: 4 to 1 from helmet to boots, 0 for the hand. */
   public static int getItemTier(ItemStack stack) {
      if (stack.getItem() == Item.getItemFromBlock(Blocks.pumpkin) || stack.getItem() == Items.skull) {
         return 4;
      }
      if (stack.getItem() instanceof IndexedItem) {
         return 4 - ((IndexedItem) stack.getItem()).slotIndex;
      }
      return 0;
   }

   /** Attacks the entity in melee with the mob's attack damage. */
   public boolean attackEntityAsMob(Entity2 target) {
      float damage = (float) this.getEntityAttribute(Attributes3.attackDamage).getValue();
      return target.attackEntityFrom(ExprNode.mob(this), damage);
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putBoolean("CanPickUpLoot", this.canPickUpLoot);
      tag.putBoolean("PersistenceRequired", this.persistenceRequired);
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.canPickUpLoot = tag.getBoolean("CanPickUpLoot");
      this.persistenceRequired = tag.getBoolean("PersistenceRequired");
   }
}
