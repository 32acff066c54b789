/*
 * Builds a tamable cat from a fixed goal list, keeps its coat as a byte in the data watcher, and
 * saves the coat under CatType. Taming runs through canUseItem: a fish is used up and, on the
 * server, a one-in-three roll sets the coat, the owner and the stats goal. After that,
 * hasSavedFlag separates the tame path from the wild one. Taking a hit switches the stats goal
 * off, and kittens from findTarget copy a tame parent's owner and coat.
 */
package app.strings;

/**
 * The jungle cat. A wild one is shy and hunts chickens; fed fish it may take to the player, then
 * follows its owner, sits on command and likes to sit on chests, beds and lit furnaces. Tame cats
 * come in three coats; the wild coat is kind 0.
 */
public class EntityHostile extends AbstractCreature {
   private static final int SKIN = 18;

   public EntityHostile(World world) {
      super(world);
      this.setSize(0.6F, 0.7F);
      ((NavigatorHolder) this.getView()).setAvoidWater(true);
      this.goalSelector.addGoal(1, new GoalFloat(this));
      // This is the same stats goal that canUseItem and attackEntityFrom switch on and off, so
      // those calls steer this entry.
      this.goalSelector.addGoal(2, this.stats);
      this.goalSelector.addGoal(3, new PursueTargetGoal(this, 0.6D, Items.fish, true));
      this.goalSelector.addGoal(5, new PathFollower(this, 1.0D, 10.0F, 5.0F));
      this.goalSelector.addGoal(6, new MeleeAttackTask(this, 0.8D));
      this.goalSelector.addGoal(7, new MoveTowardsTargetGoal(this, 0.3F));
      this.goalSelector.addGoal(8, new ApproachAttackTask(this));
      this.goalSelector.addGoal(9, new BreedAnimalGoal(this, 0.8D));
      this.goalSelector.addGoal(10, new MoveToPositionGoal(this, 0.8D));
      this.goalSelector.addGoal(11, new TargetNearestGoal(this, Player.class, 10.0F));
      this.targetSelector.addGoal(1, new NearestTargetGoal4(this, Arrow2.class, false, null));
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(SKIN, Byte.valueOf((byte) 0));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(10.0D);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.3D);
   }

   public int getSkin() {
      // Reads back the signed byte that setSkin wrote, so only 0 to 127 survive the round trip;
      // setSkin(200) reads back as -56.
      return this.dataWatcher.getByte(SKIN);
   }

   public void setSkin(int skin) {
      this.dataWatcher.update(SKIN, Byte.valueOf((byte) skin));
   }

   /** Wild cats wander off after two minutes; tame ones stay. */
   @Override
   protected boolean canDespawn() {
      // 2400 ticks; a cat with hasSavedFlag set, the flag canUseItem treats as tame, never
      // qualifies.
      return !this.hasSavedFlag() && this.ticksExisted > 2400;
   }

   @Override
   public void fall(float distance, float damageMultiplier) {
   }

   @Override
   public boolean attackEntityAsMob(Entity2 target) {
      // Deals a flat 3 damage, not the attack damage attribute.
      return target.attackEntityFrom(ExprNode.mob(this), 3.0F);
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (this.isEntityInvulnerable(source)) {
         return false;
      }
      // Runs before super, so the stats goal is cleared even when the superclass then rejects the
      // hit.
      this.stats.setActive(false);
      return super.attackEntityFrom(source, amount);
   }

   @Override
   public boolean isValidTarget(ItemStack stack) {
      return stack != null && stack.getItem() == Items.fish;
   }

   /** Its owner makes it sit or stand; a wild cat near a player with fish may be tamed by it. */
   @Override
   public boolean canUseItem(Player player) {
      ItemStack stack = player.inventory.getCurrentItem();
      if (this.hasSavedFlag()) {
         // Only the owner, compared by UUID string, toggles the goal, and only on the server while
         // not holding fish; a fish from the owner falls through to super.canUseItem.
         if (player.getUniqueID().toString().equals(this.getOwnerId()) && !this.world.isRemote && !this.isValidTarget(stack)) {
            this.stats.setActive(!this.isHidden());
         }
      } else if (stack != null && stack.getItem() == Items.fish && player.getDistanceSqToEntity(this) < 9.0D) {
         if (!player.abilities.creative) {
            --stack.count;
            if (stack.count <= 0) {
               player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
            }
         }
         if (!this.world.isRemote) {
            // On a one-in-three roll the coat becomes 1 to 3, and entity state 7 or 6 tells
            // clients whether taming worked.
            if (this.random.nextInt(3) == 0) {
               this.setRiding(true);
               this.setSkin(1 + this.random.nextInt(3));
               this.setOwnerId(player.getUniqueID().toString());
               this.stats.setActive(true);
               this.world.setEntityState(this, (byte) 7);
            } else {
               this.world.setEntityState(this, (byte) 6);
            }
         }
         // Returns true on the client too, though only the server rolls.
         return true;
      }
      return super.canUseItem(player);
   }

   @Override
   public EntityHostile findTarget(AgeableMob mate) {
      // The mate is ignored; a wild parent's kitten keeps the coat 0 registered in entityInit.
      EntityHostile kitten = new EntityHostile(this.world);
      if (this.hasSavedFlag()) {
         kitten.setOwnerId(this.getOwnerId());
         kitten.setRiding(true);
         kitten.setSkin(this.getSkin());
      }
      return kitten;
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putInt("CatType", this.getSkin());
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.setSkin(tag.getInt("CatType"));
   }
}
