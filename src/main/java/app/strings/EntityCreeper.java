/*
 * Runs a mob whose server logic and client rendering share state through data-watcher slots:
 * health (HEALTH), collar colour (COLLAR), begging (BEGGING) and the ANGRY bit of the flag byte at
 * slot 16. On the server, prepareGoals mirrors health and recomputes begging, and onUpdate starts
 * a shake after the mob gets wet, broadcasting SHAKE so clients run the same timer through
 * handleStatusUpdate. The render getters interpolate per-tick shake and head-tilt values with
 * partialTicks. canUseItem feeds, dyes, toggles the stats goal or tames with a bone, and NBT keeps
 * the angry flag and collar colour.
 */
package app.strings;

/**
 * The wolf. A wild one hunts sheep and turns angry at whoever hurts it, calling the pack; a bone may
 * tame it. A tame wolf follows its owner, sits on command, fights what its owner fights or what hurts
 * its owner, heals on meat and wears a collar that dye recolours.
 */
public class EntityCreeper extends AbstractCreature {
   /**
    * Watcher slot holding a copy of current health, written in prepareGoals and read by getSize so
    * clients can angle the tail.
    */
   private static final int HEALTH = 18;
   private static final int COLLAR = 20;
   /**
    * Bit mask within the shared flag byte at watcher slot 16.
    */
   private static final int ANGRY = 2;
   private static final int BEGGING = 19;
   /**
    * Entity state id that onUpdate broadcasts and handleStatusUpdate turns into a shake start.
    */
   private static final byte SHAKE = 8;
   /** Wet from water or rain; shaking it off once on dry land. */
   private boolean wet;
   private boolean shaking;
   /**
    * Advances by 0.05 per tick while shaking; prevShakeTime trails it by one tick for
    * interpolation.
    */
   private float shakeTime;
   private float prevShakeTime;
   /** How far the head is tilted while begging, 0 to 1. */
   private float headTilt;
   private float prevHeadTilt;

   public EntityCreeper(World world) {
      super(world);
      this.setSize(0.6F, 0.8F);
      ((NavigatorHolder) this.getView()).setAvoidWater(true);
      this.goalSelector.addGoal(1, new GoalFloat(this));
      // The same stats object is switched with setActive by attackEntityFrom and canUseItem.
      this.goalSelector.addGoal(2, this.stats);
      this.goalSelector.addGoal(3, new MoveTowardsTargetGoal(this, 0.4F));
      this.goalSelector.addGoal(4, new GoalWander(this, LivingEntity.class, 1.0D, true));
      this.goalSelector.addGoal(5, new PathFollower(this, 1.0D, 10.0F, 2.0F));
      this.goalSelector.addGoal(6, new BreedAnimalGoal(this, 1.0D));
      this.goalSelector.addGoal(7, new MoveToPositionGoal(this, 1.0D));
      this.goalSelector.addGoal(8, new TargetNearestGoal(this, Player.class, 8.0F));
      this.goalSelector.addGoal(9, new RandomWanderGoal(this));
      this.targetSelector.addGoal(1, new PathApproachTask(this));
      this.targetSelector.addGoal(2, new GoalDefendVillage(this, true, new Class[0]));
      this.targetSelector.addGoal(3, new NearestTargetGoal4(this, Animal.class, false, null));
      this.targetSelector.addGoal(4, new TargetSearchTask(this, BiomeTypeC.class, false));
      // Applies the wild base stats at construction: max health 8.
      this.setTamedWolf(false);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(HEALTH, Float.valueOf(0.0F));
      this.dataWatcher.register(COLLAR, Byte.valueOf((byte) BitMasks.RED.getMetadata()));
      this.dataWatcher.register(BEGGING, Byte.valueOf((byte) 0));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.3D);
      this.getAttribute(Attributes3.maxHealth).setBaseValue(8.0D);
      // setTamedWolf later sets this base to 4 in either state.
      this.getAttributeMap().registerAttribute(Attributes3.attackDamage).setBaseValue(2.0D);
   }

   /** Taming makes it tougher. */
   private void setTamedWolf(boolean tamed) {
      this.setRiding(tamed);
      // Max health is 20 when tame and 8 when wild; attack damage is 4 in both cases.
      this.getAttribute(Attributes3.maxHealth).setBaseValue(tamed ? 20.0D : 8.0D);
      this.getAttribute(Attributes3.attackDamage).setBaseValue(4.0D);
   }

   public boolean isAngry() {
      return (this.dataWatcher.getByte(16) & ANGRY) != 0;
   }

   public void setAngry(boolean angry) {
      byte flags = this.dataWatcher.getByte(16);
      // Read-modify-write keeps the other bits: flags 5 become 7 when set and 5 again when
      // cleared.
      this.dataWatcher.update(16, Byte.valueOf((byte) (angry ? flags | ANGRY : flags & ~ANGRY)));
   }

   public int getCollarColor() {
      // Only the low four bits count, so setCollarColor(18) is stored as 2.
      return this.dataWatcher.getByte(COLLAR) & 15;
   }

   public void setCollarColor(int color) {
      this.dataWatcher.update(COLLAR, Byte.valueOf((byte) (color & 15)));
   }

   /** An angry wolf strikes at whatever it targets; a tame one follows its owner's fights. */
   @Override
   public void setAttackTarget(LivingEntity target) {
      super.setAttackTarget(target);
      // Clearing the target always calms the mob, but a target makes it angry only when
      // hasSavedFlag() is false.
      if (target == null) {
         this.setAngry(false);
      } else if (!this.hasSavedFlag()) {
         this.setAngry(true);
      }
   }

   public boolean isBegging() {
      return this.dataWatcher.getByte(BEGGING) == 1;
   }

   /** Begs at a player close by who holds what it wants: a bone while wild, meat once tame. */
   private void updateBegging() {
      // Only a player within 8 blocks counts, and an angry mob never begs.
      Player player = this.world.getClosestPlayer(this, 8.0D);
      boolean begging = false;
      if (player != null && !this.isAngry()) {
         ItemStack held = player.inventory.getCurrentItem();
         // When hasSavedFlag() is true, the held item must pass isValidTarget; otherwise it must
         // be a bone.
         begging = held != null && (this.hasSavedFlag() ? this.isValidTarget(held) : held.getItem() == Items.bone);
         if (begging) {
            this.getLookHelper().lookAt(player, 10.0F, this.getVerticalFaceSpeed());
         }
      }
      // Written on every call, so begging stops as soon as the player leaves or changes item.
      this.dataWatcher.update(BEGGING, Byte.valueOf((byte) (begging ? 1 : 0)));
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      this.prevHeadTilt = this.headTilt;
      // Eases 40% of the remaining gap per tick: from 0 it goes 0.4, 0.64, 0.784 toward 1.
      this.headTilt += ((this.isBegging() ? 1.0F : 0.0F) - this.headTilt) * 0.4F;
      // While wet the shake is cancelled and reset, so the shake only begins once the mob is out
      // of the water.
      if (this.isWet()) {
         this.wet = true;
         this.shaking = false;
         this.shakeTime = 0.0F;
         this.prevShakeTime = 0.0F;
      } else if (this.wet && !this.shaking && this.onGround && !this.world.isRemote && this.getView().getPath() == null) {
         this.shaking = true;
         this.shakeTime = 0.0F;
         this.prevShakeTime = 0.0F;
         this.world.setEntityState(this, SHAKE);
      }
      if (this.shaking) {
         this.prevShakeTime = this.shakeTime;
         this.shakeTime += 0.05F;
         // The shake ends once the previous value reaches 2.0, which takes about 41 ticks.
         if (this.prevShakeTime >= 2.0F) {
            this.wet = false;
            this.shaking = false;
            this.shakeTime = 0.0F;
            this.prevShakeTime = 0.0F;
         }
      }
   }

   @Override
   public void handleStatusUpdate(byte id) {
      if (id == SHAKE) {
         this.shaking = true;
         this.shakeTime = 0.0F;
         this.prevShakeTime = 0.0F;
      } else {
         // Any other id keeps the superclass handling.
         super.handleStatusUpdate(id);
      }
   }

   /** Whether its coat is still wet, which the renderer darkens. */
   public boolean isShaded() {
      return this.wet;
   }

   /** How dark the wet coat is drawn: darkest when it starts shaking. */
   public float getShading(float partialTicks) {
      float shake = this.prevShakeTime + (this.shakeTime - this.prevShakeTime) * partialTicks;
      // Brightness runs from 0.75 at the shake start to 1.0 once the interpolated shake reaches
      // 2.0.
      return 0.75F + 0.125F * Math.min(shake, 2.0F);
   }

   /** The sideways swing of a body part while it shakes water off; parts further back start later. */
   public float getShakeAngle(float partialTicks, float offset) {
      // The offset delays a part's start, and the swing spans 1.8 units of shake time, clamped to
      // 0..1.
      float progress = (this.prevShakeTime + (this.shakeTime - this.prevShakeTime) * partialTicks + offset) / 1.8F;
      progress = MathHelper.clampFloat(progress, 0.0F, 1.0F);
      // An envelope of sin(pi·p) times sin(10·pi·p) gives five swings, peaking near 0.45; at p =
      // 0.05 it is about 0.156 × 1 × 0.45 ≈ 0.07.
      return MathHelper.fastSin(progress * (float) Math.PI) * MathHelper.fastSin(progress * (float) Math.PI * 10.0F) * 0.45F;
   }

   /** The sideways tilt of the head while begging. */
   public float getHeadTilt(float partialTicks) {
      return (this.prevHeadTilt + (this.headTilt - this.prevHeadTilt) * partialTicks) * 0.45F;
   }

   /** The tail angle: raised when angry, low when wild, and for a tame wolf lower as it is hurt. */
   public float getSize() {
      if (this.isAngry()) {
         return (float) Math.PI / 2.0F;
      }
      if (this.hasSavedFlag()) {
         // At full health 20/20 this is 0.55π, at 10/20 it is 0.375π, and at zero health it falls
         // to 0.2π, level with the untamed angle.
         return (float) Math.PI * (0.2F + 0.35F * this.dataWatcher.getFloat(HEALTH) / this.getMaxHealth());
      }
      return (float) Math.PI / 5.0F;
   }

   @Override
   protected void prepareGoals() {
      super.prepareGoals();
      // The health copy is refreshed before begging is recomputed, on each call.
      this.dataWatcher.update(HEALTH, Float.valueOf(this.getHealth()));
      this.updateBegging();
   }

   @Override
   protected boolean canDespawn() {
      // Only mobs with hasSavedFlag() false can despawn, and only after 2400 ticks.
      return !this.hasSavedFlag() && this.ticksExisted > 2400;
   }

   @Override
   public boolean attackEntityAsMob(Entity2 target) {
      // Damage is cut to a whole number before it is dealt, so 4.0 stays 4 and 2.7 would become 2.
      boolean hit = target.attackEntityFrom(ExprNode.mob(this), (float) (int) this.getEntityAttribute(Attributes3.attackDamage).getValue());
      if (hit) {
         // Enchantments are applied only when the hit lands.
         this.applyEnchantments(this, target);
      }
      return hit;
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      // An invulnerable hit returns before the stats goal is touched.
      if (this.isEntityInvulnerable(source)) {
         return false;
      }
      // Any other hit switches the stats goal off, even one that deals no damage later.
      this.stats.setActive(false);
      Entity2 attacker = source.getEntity();
      if (attacker != null && !(attacker instanceof Player) && !(attacker instanceof ArrowEntity)) {
         // Damage from any attacker that is neither a Player nor an ArrowEntity is nearly halved:
         // 6 becomes 3.5 and 1 stays 1; with no attacker the damage is left whole.
         amount = (amount + 1.0F) / 2.0F;
      }
      return super.attackEntityFrom(source, amount);
   }

   /** Meat breeds it; a tame wolf takes any meat. */
   @Override
   public boolean isValidTarget(ItemStack stack) {
      // Null-safe: the item must be a TimedChanceEffect whose isLooping() is true.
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
               // Healing takes the item's getIntensity value, read after the count has already
               // dropped.
               this.heal(((TimedChanceEffect) stack.getItem()).getIntensity(stack));
               if (stack.count <= 0) {
                  player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
               }
               return true;
            }
            if (stack.getItem() == Items.dye) {
               // A dye matching the current collar is not used up and falls through to the owner
               // check.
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
         // Only the owner, matched by UUID string, and only on the server; food that failed the
         // health check above skips this step.
         if (player.getUniqueID().toString().equals(this.getOwnerId()) && !this.world.isRemote && !this.isValidTarget(stack)) {
            // The stats goal is set to the opposite of isHidden(), and jumping, the path and the
            // target are cleared; the call then still goes on to the superclass.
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
            // Taming succeeds on a one-in-three roll; the bone is used up either way.
            if (this.random.nextInt(3) == 0) {
               this.setTamedWolf(true);
               this.getView().clearPath();
               this.setAttackTarget(null);
               this.stats.setActive(true);
               // Set after setTamedWolf has raised max health to 20, so the mob starts at full
               // health.
               this.setHealth(20.0F);
               this.setOwnerId(player.getUniqueID().toString());
               this.world.setEntityState(this, (byte) 7);
            } else {
               this.world.setEntityState(this, (byte) 6);
            }
         }
         // Returns true on both sides even though only the server decides the outcome.
         return true;
      }
      return super.canUseItem(player);
   }

   @Override
   public EntityCreeper findTarget(AgeableMob mate) {
      EntityCreeper pup = new EntityCreeper(this.world);
      // A pup of a mob with hasSavedFlag() true gets the parent's owner and the tame stats; the
      // mate is ignored.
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
      // A tag without CollarColor keeps the default from entityInit.
      if (tag.hasKey("CollarColor")) {
         this.setCollarColor(tag.getByte("CollarColor"));
      }
      // Reapplies the tame attribute bases after the superclass has loaded its state.
      if (this.hasSavedFlag()) {
         this.setTamedWolf(true);
      }
   }
}
