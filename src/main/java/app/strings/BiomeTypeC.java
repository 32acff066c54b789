package app.strings;

/**
 * The skeleton, under the name its callers use: a hostile mob of two kinds, the plain one (0) and
 * the larger dark one (1) that the nether spawns. Spiders carry one as a rider; a creeper that it
 * kills drops a record.
 */
public class BiomeTypeC extends Animal2 implements Attacker {
   /** Shoots while it holds a bow, every one to three seconds, from up to fifteen blocks. */
   private final WanderGoal bowGoal = new WanderGoal(this, 1.0D, 20, 60, 15.0F);
   private final GoalWander meleeGoal = new GoalWander(this, Player.class, 1.2D, false);

   public BiomeTypeC(World world) {
      super(world);
      this.goalSelector.addGoal(1, new GoalFloat(this));
      this.goalSelector.addGoal(3, new GoalMeleeAttack(this, new BiomeTypeCFilter(this), 6.0F, 1.0D, 1.2D));
      this.goalSelector.addGoal(5, new MoveToPositionGoal(this, 1.0D));
      this.goalSelector.addGoal(6, new TargetNearestGoal(this, Player.class, 8.0F));
      this.goalSelector.addGoal(6, new RandomWanderGoal(this));
      this.targetSelector.addGoal(1, new GoalDefendVillage(this, false, new Class[0]));
      this.targetSelector.addGoal(2, new TargetSearchTask(this, Player.class, true));
      if (!world.isRemote) {
         this.setCombatTask();
      }
   }

   /** Takes the bow goal while it holds a bow, the melee goal otherwise. */
   public void setCombatTask() {
      this.goalSelector.removeGoal(this.meleeGoal);
      this.goalSelector.removeGoal(this.bowGoal);
      ItemStack held = this.getHeldItem();
      this.goalSelector.addGoal(4, held != null && held.getItem() == Items.bow ? this.bowGoal : this.meleeGoal);
   }

   @Override
   public void setCurrentItemOrArmor(int slot, ItemStack stack) {
      super.setCurrentItemOrArmor(slot, stack);
      if (slot == 0 && !this.world.isRemote) {
         this.setCombatTask();
      }
   }

   /** Shoots an arrow at the target, aimed as the snow golem throws. */
   @Override
   public void attack(LivingEntity target, float distanceFactor) {
      this.world.spawnEntity(new ArrowEntity(this.world, this, target, 1.6F, 12.0F));
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(13, Byte.valueOf((byte) 0));
   }

   public int getVariant() {
      return this.dataWatcher.getByte(13);
   }

   /** The renderers draw the dark kind 1.2 times as large, so its box grows alike. */
   public void setVariant(int variant) {
      this.dataWatcher.update(13, Byte.valueOf((byte) variant));
      if (variant == 1) {
         this.setSize(this.width * 1.2F, this.height * 1.2F);
      }
   }

   /** The kind, as the model reads it. */
   public int getState() {
      return this.getVariant();
   }

   /** In the nether it comes as the dark kind with a sword, elsewhere as the plain one with a bow. */
   @Override
   public EntityData onSpawn(DaylightLevel difficulty, EntityData data) {
      data = super.onSpawn(difficulty, data);
      if (this.world.provider instanceof StringTable && this.rand.nextInt(5) > 0) {
         this.setVariant(1);
         this.setCurrentItemOrArmor(0, new ItemStack(Items.stoneSword));
      } else {
         this.setCurrentItemOrArmor(0, new ItemStack(Items.bow));
      }
      return data;
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putByte("Variant", (byte) this.getVariant());
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.setVariant(tag.getByte("Variant"));
   }
}
