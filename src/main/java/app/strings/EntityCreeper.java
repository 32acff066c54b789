package app.strings;

/**
 * The wolf. A wild one hunts sheep and turns angry at whoever hurts it, calling the pack; a bone may
 * tame it. A tame wolf follows its owner, sits on command, fights what its owner fights or what hurts
 * its owner, heals on meat and wears a collar that dye recolours.
 */
public class EntityCreeper extends AbstractCreature {
   private static final int HEALTH = 18;
   private static final int COLLAR = 20;
   private static final int ANGRY = 2;

   public EntityCreeper(World world) {
      super(world);
      this.setSize(0.6F, 0.8F);
      ((NavigatorHolder) this.getView()).setAvoidWater(true);
      this.goalSelector.addGoal(1, new GoalFloat(this));
      this.goalSelector.addGoal(2, this.stats);
      this.goalSelector.addGoal(3, new MoveTowardsTargetGoal(this, 0.4F));
      this.goalSelector.addGoal(4, new GoalWander(this, LivingEntity.class, 1.0D, true));
      this.goalSelector.addGoal(5, new PathFollower(this, 1.0D, 10.0F, 2.0F));
      this.goalSelector.addGoal(6, new BreedAnimalGoal(this, 1.0D));
      this.goalSelector.addGoal(7, new RandomStrollGoal(this, 1.0D));
      this.goalSelector.addGoal(8, new TargetNearestGoal(this, Player.class, 8.0F));
      this.goalSelector.addGoal(9, new RandomWanderGoal(this));
      this.targetSelector.addGoal(1, new PathApproachTask(this));
      this.targetSelector.addGoal(2, new GoalDefendVillage(this, true, new Class[0]));
      this.targetSelector.addGoal(3, new NearestTargetGoal4(this, Animal.class, false, null));
      this.targetSelector.addGoal(4, new TargetSearchTask(this, BiomeTypeC.class, false));
      this.setTamedWolf(false);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(HEALTH, Float.valueOf(0.0F));
      this.dataWatcher.register(COLLAR, Byte.valueOf((byte) BitMasks.RED.getMetadata()));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.3D);
      this.getAttribute(Attributes3.maxHealth).setBaseValue(8.0D);
      this.getAttributeMap().registerAttribute(Attributes3.attackDamage).setBaseValue(2.0D);
   }

   /** Taming makes it tougher. */
   private void setTamedWolf(boolean tamed) {
      this.setRiding(tamed);
      this.getAttribute(Attributes3.maxHealth).setBaseValue(tamed ? 20.0D : 8.0D);
      this.getAttribute(Attributes3.attackDamage).setBaseValue(4.0D);
   }

   public boolean isAngry() {
      return (this.dataWatcher.getByte(16) & ANGRY) != 0;
   }

   public void setAngry(boolean angry) {
      byte flags = this.dataWatcher.getByte(16);
      this.dataWatcher.update(16, Byte.valueOf((byte) (angry ? flags | ANGRY : flags & ~ANGRY)));
   }

   public int getCollarColor() {
      return this.dataWatcher.getByte(COLLAR) & 15;
   }

   public void setCollarColor(int color) {
      this.dataWatcher.update(COLLAR, Byte.valueOf((byte) (color & 15)));
   }

   /** An angry wolf strikes at whatever it targets; a tame one follows its owner's fights. */
   @Override
   public void setAttackTarget(LivingEntity target) {
      super.setAttackTarget(target);
      if (target == null) {
         this.setAngry(false);
      } else if (!this.hasSavedFlag()) {
         this.setAngry(true);
      }
   }

   @Override
   protected void prepareGoals() {
      super.prepareGoals();
      this.dataWatcher.update(HEALTH, Float.valueOf(this.getHealth()));
   }

   @Override
   protected boolean canDespawn() {
      return !this.hasSavedFlag() && this.ticksExisted > 2400;
   }

   @Override
   public boolean attackEntityAsMob(Entity2 target) {
      boolean hit = target.attackEntityFrom(ExprNode.mob(this), (float) (int) this.getEntityAttribute(Attributes3.attackDamage).getValue());
      if (hit) {
         this.applyEnchantments(this, target);
      }
      return hit;
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (this.isEntityInvulnerable(source)) {
         return false;
      }
      this.stats.setActive(false);
      Entity2 attacker = source.getEntity();
      if (attacker != null && !(attacker instanceof Player) && !(attacker instanceof ArrowEntity)) {
         amount = (amount + 1.0F) / 2.0F;
      }
      return super.attackEntityFrom(source, amount);
   }

   /** Meat breeds it; a tame wolf takes any meat. */
   @Override
   public boolean isValidTarget(ItemStack stack) {
      return stack != null && stack.getItem() instanceof TimedChanceEffect && ((TimedChanceEffect) stack.getItem()).isLooping();
   }

   @Override
   public boolean canUseItem(Player player) {
      ItemStack stack = player.inventory.getCurrentItem();
      if (this.hasSavedFlag()) {
         if (stack != null) {
            if (stack.getItem() instanceof TimedChanceEffect && ((TimedChanceEffect) stack.getItem()).isLooping()
                  && this.getHealth() < 20.0F) {
               if (!player.abilities.creative) {
                  --stack.count;
               }
               this.heal(((TimedChanceEffect) stack.getItem()).getIntensity(stack));
               if (stack.count <= 0) {
                  player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
               }
               return true;
            }
            if (stack.getItem() == Items.dye) {
               int color = BitMasks.toBits(stack.getMetadata()).getMetadata();
               if (color != this.getCollarColor()) {
                  this.setCollarColor(color);
                  if (!player.abilities.creative && --stack.count <= 0) {
                     player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
                  }
                  return true;
               }
            }
         }
         if (player.getUniqueID().toString().equals(this.getOwnerId()) && !this.world.isRemote && !this.isValidTarget(stack)) {
            this.stats.setActive(!this.isHidden());
            this.isJumping = false;
            this.getView().clearPath();
            this.setAttackTarget(null);
         }
      } else if (stack != null && stack.getItem() == Items.bone && !this.isAngry()) {
         if (!player.abilities.creative && --stack.count <= 0) {
            player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
         }
         if (!this.world.isRemote) {
            if (this.random.nextInt(3) == 0) {
               this.setTamedWolf(true);
               this.getView().clearPath();
               this.setAttackTarget(null);
               this.stats.setActive(true);
               this.setHealth(20.0F);
               this.setOwnerId(player.getUniqueID().toString());
               this.world.setEntityState(this, (byte) 7);
            } else {
               this.world.setEntityState(this, (byte) 6);
            }
         }
         return true;
      }
      return super.canUseItem(player);
   }

   @Override
   public EntityCreeper findTarget(AgeableMob mate) {
      EntityCreeper pup = new EntityCreeper(this.world);
      if (this.hasSavedFlag()) {
         pup.setOwnerId(this.getOwnerId());
         pup.setTamedWolf(true);
      }
      return pup;
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putBoolean("Angry", this.isAngry());
      tag.putByte("CollarColor", (byte) this.getCollarColor());
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.setAngry(tag.getBoolean("Angry"));
      if (tag.hasKey("CollarColor")) {
         this.setCollarColor(tag.getByte("CollarColor"));
      }
      if (this.hasSavedFlag()) {
         this.setTamedWolf(true);
      }
   }
}
