/*
 * Each tick, onUpdate runs the parent update, then onLivingUpdate (server-position interpolation,
 * AI, jumping, moveEntityWithHeading, pushing) and then turnBody. onEntityUpdate separately
 * handles suffocation, drowning, hurt timers, the death countdown, forgetting attackers and potion
 * effects. Damage runs from attackEntityFrom through the hurt-resistance window into damageEntity,
 * which applies armour and then absorption before lowering health; reaching zero health calls
 * onDeath, which drops loot and credits the killer. Health, effect colour and arrow count live in
 * data-watcher slots, and effects live in a map keyed by type id. A dirty flag tells
 * updatePotionEffects when to recompute how the effects are shown.
 */
package app.strings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An entity with health: attributes, damage and death, knockback, jumping, walking with friction and gravity,
 * the held item and armour, the swing of arms and limbs, and the body and head turn.
 */
public abstract class LivingEntity extends Entity2 {
   /**
    * Created lazily by getAttributeMap, so read it only through that getter.
    */
   private AbstractAttributeMap attributeMap;
   /**
    * One running effect per type id; adding a second effect of the same type merges into the first
    * instead of adding an entry.
    */
   private final Map<Integer, ListItem> activeEffects = new HashMap<>();
   /**
    * Slot 0 is the held item and slots 1 to 4 are armour, matching how getHeldItem and
    * getCurrentArmor index it.
    */
   private final ItemStack[] equipment = new ItemStack[5];
   public boolean isSwingInProgress;
   /**
    * Runs from -1, set by swingItem, up through 5; when it reaches 6 the swing ends and it resets
    * to 0, so a swing lasts six updates.
    */
   public int swingProgressInt;
   /**
    * The server's arrow count; onUpdate copies it into watcher slot 9 on every server tick.
    */
   public int arrowHitTimer;
   public int hurtTime;
   public int maxHurtTime;
   public float attackedAtYaw;
   public int deathTime;
   public float prevSwingProgress;
   public float swingProgress;
   public float prevLimbSwingAmount;
   public float limbSwingAmount;
   public float limbSwing;
   /**
    * Length of the hurt window in ticks. A hit lands inside the window while hurtResistantTime is
    * above half of this, that is above 10 for the default 20.
    */
   public int maxHurtResistantTime = 20;
   public float bodyYaw;
   public float prevBodyYaw;
   public float headYaw;
   public float prevHeadYaw;
   /**
    * Acceleration used in the air, where the ground speed from getAIMoveSpeed is not used.
    */
   public float jumpMovementFactor = 0.02F;
   protected Player attackingPlayer;
   /**
    * Ticks left, starting from 100 after a player hit, during which a death counts as a player
    * kill for experience and rare drops; attackingPlayer is cleared once it reaches 0.
    */
   protected int recentlyHit;
   protected boolean dead;
   protected int entityAge;
   /**
    * The largest damage taken in the current hurt window; a later hit in the window deals only its
    * excess over this.
    */
   protected float lastDamage;
   protected boolean isJumping;
   public float moveStrafing;
   public float moveForward;
   protected float randomYawVelocity;
   /**
    * Ticks left to reach newPos; each onLivingUpdate covers 1/n of the remaining gap.
    */
   protected int newPosRotationIncrements;
   protected double newPosX;
   protected double newPosY;
   protected double newPosZ;
   protected double newRotationYaw;
   protected double newRotationPitch;
   private LivingEntity revengeTarget;
   /**
    * ticksExisted at the moment revengeTarget was set, including when it was set to null.
    */
   private int revengeTimer;
   private LivingEntity lastAttacker;
   private int lastAttackerTime;
   /**
    * Base ground acceleration, as returned by getAIMoveSpeed.
    */
   private float landMovementFactor;
   /**
    * Cooldown after a ground jump, so holding jump re-jumps at most every 10 ticks.
    */
   private int jumpTicks;
   /**
    * Extra health used up before real health in damageEntity; never negative.
    */
   private float absorptionAmount;
   private final TargetTracker combatTracker = new TargetTracker(this);
   /** Points the killer of this entity gets. */
   protected int scoreValue;
   /** Set when the running effects changed and their colour and invisibility must be shown anew. */
   private boolean effectsDirty = true;

   public LivingEntity(World world) {
      super(world);
      // Attributes must be registered before setHealth, which clamps to the max-health attribute.
      this.initAttributes();
      this.setHealth(this.getMaxHealth());
      this.preventEntitySpawning = true;
      this.setPosition(this.posX, this.posY, this.posZ);
      this.yaw = (float) (Math.random() * Math.PI * 2.0D);
      this.headYaw = this.yaw;
      this.stepHeight = 0.6F;
   }

   @Override
   protected void entityInit() {
      // Slot 6 holds health, 7 the mixed effect colour and 9 the arrow count; 8 is cleared
      // together with 7 by resetEffectData. Health starts at 1 until the constructor sets it to
      // max.
      this.dataWatcher.register(7, Integer.valueOf(0));
      this.dataWatcher.register(8, Byte.valueOf((byte) 0));
      this.dataWatcher.register(9, Byte.valueOf((byte) 0));
      this.dataWatcher.register(6, Float.valueOf(1.0F));
   }

   /** Registers the attributes every living entity has; subclasses add theirs and set base values. */
   protected void initAttributes() {
      this.getAttributeMap().registerAttribute(Attributes3.maxHealth);
      this.getAttributeMap().registerAttribute(Attributes3.knockbackResistance);
      this.getAttributeMap().registerAttribute(Attributes3.movementSpeed);
   }

   /**
    * Built on first use, so initAttributes, called during construction, and every later caller get
    * the same map.
    */
   public AbstractAttributeMap getAttributeMap() {
      if (this.attributeMap == null) {
         this.attributeMap = new KeyedRegistry2();
      }
      return this.attributeMap;
   }

   public IAttributeInstance getEntityAttribute(IAttribute attribute) {
      return this.getAttributeMap().getInstance(attribute);
   }

   public IAttributeInstance getAttribute(IAttribute attribute) {
      return this.getEntityAttribute(attribute);
   }

   /** Keeps the hits of the current fight, for the death message. */
   public TargetTracker getCombatTracker() {
      return this.combatTracker;
   }

   /** Called when the entity is first hurt by a living thing after a calm spell. */
   public void onEnterCombat() {
   }

   /** Called when a fight has been over for a while. */
   public void onLeaveCombat() {
   }

   public float getHealth() {
      return this.dataWatcher.getFloat(6);
   }

   public void setHealth(float health) {
      // Clamped to the range from 0 to max health. With max 20, setting 25 stores 20 and setting
      // -3 stores 0.
      this.dataWatcher.update(6, Float.valueOf(Math.max(0.0F, Math.min(health, this.getMaxHealth()))));
   }

   public final float getMaxHealth() {
      return (float) this.getEntityAttribute(Attributes3.maxHealth).getValue();
   }

   public void heal(float amount) {
      float health = this.getHealth();
      // An entity at zero health cannot be healed back.
      if (health > 0.0F) {
         this.setHealth(health + amount);
      }
   }

   public float getAbsorptionAmount() {
      return this.absorptionAmount;
   }

   public void setAbsorptionAmount(float amount) {
      this.absorptionAmount = Math.max(0.0F, amount);
   }

   @Override
   public boolean isEntityAlive() {
      // Alive needs both the isDead flag unset and health above zero.
      return !this.isDead && this.getHealth() > 0.0F;
   }

   @Override
   public boolean isAlive() {
      return this.isEntityAlive();
   }

   public MobType getMobType() {
      return MobType.UNDEFINED;
   }

   /** The scoreboard team this entity is on, or null. */
   public ProgressCriterion getTeam() {
      // Looked up on the world scoreboard by the UUID string.
      return this.world.getScoreboard().getEntryByKey(this.getUniqueID().toString());
   }

   /** Whether the other entity is on this one's scoreboard team. */
   public boolean isSameTeam(LivingEntity other) {
      ProgressCriterion team = this.getTeam();
      // A null team never matches, so two entities that both have no team are not on the same
      // team.
      return team != null && other != null && team == other.getTeam();
   }

   @Override
   public void onKillCommand() {
      // The largest float through creativePiercing; the usual checks in attackEntityFrom still
      // apply.
      this.attackEntityFrom(ExprNode.creativePiercing, Float.MAX_VALUE);
   }

   public boolean isChild() {
      return false;
   }

   /** The arrows stuck in the body, which the renderer draws; the server counts them and the watcher carries them. */
   public int getArrowCount() {
      return this.dataWatcher.getByte(9);
   }

   public void setArrowCount(int count) {
      this.arrowHitTimer = count;
      this.dataWatcher.update(9, Byte.valueOf((byte) count));
   }

   public LivingEntity getAITarget() {
      return this.revengeTarget;
   }

   public LivingEntity getRevengeTarget() {
      return this.revengeTarget;
   }

   public int getRevengeTimer() {
      return this.revengeTimer;
   }

   public void setRevengeTarget(LivingEntity target) {
      this.revengeTarget = target;
      this.revengeTimer = this.ticksExisted;
   }

   /** The entity to blame for this one's damage: the player that hit it last, else the one it seeks revenge on. */
   public LivingEntity getAttacker() {
      // attackingPlayer is dropped once recentlyHit runs out, after which the revenge target is
      // used.
      return this.attackingPlayer != null ? this.attackingPlayer : this.revengeTarget;
   }

   public LivingEntity getLastAttacker() {
      return this.lastAttacker;
   }

   public int getLastAttackerTime() {
      return this.lastAttackerTime;
   }

   public void setLastAttacker(Entity2 entity) {
      // A non-living attacker is stored as null, but the time is still stamped.
      this.lastAttacker = entity instanceof LivingEntity ? (LivingEntity) entity : null;
      this.lastAttackerTime = this.ticksExisted;
   }

   public int getAge() {
      return this.entityAge;
   }

   @Override
   public void onEntityUpdate() {
      // Saved before onLivingUpdate advances the swing, so getSwingProgress can interpolate from
      // it.
      this.prevSwingProgress = this.swingProgress;
      super.onEntityUpdate();
      // One damage per tick while the eyes are in a solid block; the hurt window in
      // attackEntityFrom limits how often it actually lands.
      if (this.isEntityAlive() && this.isEntityInsideOpaqueBlock()) {
         this.attackEntityFrom(ExprNode.piercing, 1.0F);
      }
      if (this.isEntityAlive() && this.isInsideOfWater() && !this.canBreatheUnderwater()) {
         // Air falls each tick by decreaseAirSupply. At -20 it is reset to 0 and 2 damage is
         // dealt, so once air runs out the entity takes damage every 20 ticks; from 300 the first
         // hit comes after 320 ticks.
         this.setAir(this.decreaseAirSupply(this.getAir()));
         if (this.getAir() == -20) {
            this.setAir(0);
            this.attackEntityFrom(ExprNode.secondPiercing, 2.0F);
         }
      } else {
         // Out of water, air refills completely in a single tick.
         this.setAir(300);
      }
      if (this.hurtTime > 0) {
         this.hurtTime--;
      }
      if (this.hurtResistantTime > 0) {
         this.hurtResistantTime--;
      }
      // The death countdown advances on every tick spent at zero health, until onDeathUpdate
      // removes the entity.
      if (this.getHealth() <= 0.0F) {
         this.onDeathUpdate();
      }
      if (this.recentlyHit > 0) {
         this.recentlyHit--;
      } else {
         this.attackingPlayer = null;
      }
      // The last attacker is forgotten after 100 ticks or once it dies.
      if (this.lastAttacker != null && (!this.lastAttacker.isEntityAlive() || this.ticksExisted - this.lastAttackerTime > 100)) {
         this.setLastAttacker(null);
      }
      if (this.revengeTarget != null && !this.revengeTarget.isEntityAlive()) {
         this.setRevengeTarget(null);
      }
      this.updatePotionEffects();
      this.combatTracker.reset();
      // Previous angles are copied last, so renderers interpolate between this tick and the next.
      this.prevBodyYaw = this.bodyYaw;
      this.prevHeadYaw = this.headYaw;
      this.prevYaw = this.yaw;
      this.prevPitch = this.pitch;
   }

   /** Whether the entity's eyes are inside a solid block. */
   public boolean isEntityInsideOpaqueBlock() {
      if (this.noClip) {
         return false;
      }
      // The eye point is floored to the block that contains it.
      BlockPos pos = new BlockPos((int) Math.floor(this.posX), (int) Math.floor(this.posY + this.getEyeHeight()), (int) Math.floor(this.posZ));
      return this.world.getBlockState(pos).getBlock().isNormalCube();
   }

   /** Whether the entity's eyes are under water. */
   public boolean isInsideOfWater() {
      // Tests a tiny box, 0.001 each way around the eye point, for water; the inWater flag must
      // also be set.
      return this.inWater && this.world.isMaterialInBB(new BoundingBox(this.posX - 0.001D, this.posY + this.getEyeHeight() - 0.001D, this.posZ - 0.001D, this.posX + 0.001D, this.posY + this.getEyeHeight() + 0.001D, this.posZ + 0.001D), Material.WATER);
   }

   public boolean canBreatheUnderwater() {
      return false;
   }

   protected int decreaseAirSupply(int air) {
      return air - 1;
   }

   /** Counts the death animation; the entity is removed after twenty ticks. */
   protected void onDeathUpdate() {
      this.deathTime++;
      if (this.deathTime == 20) {
         // Experience drops only on the server, only when a player hit the entity within the last
         // 100 ticks or it is a player itself, and only if canDropLoot allows it.
         if (!this.world.isRemote && (this.recentlyHit > 0 || this.isPlayer()) && this.canDropLoot()) {
            int experience = this.getExperiencePoints(this.attackingPlayer);
            // Each pass takes the share Baby.tierFor gives for what is left and spawns one Baby
            // carrying it, until nothing is left.
            while (experience > 0) {
               int split = Baby.tierFor(experience);
               experience -= split;
               this.world.spawnEntity(new Baby(this.world, this.posX, this.posY, this.posZ, split));
            }
         }
         this.setDead();
      }
   }

   protected boolean canDropLoot() {
      return !this.isChild();
   }

   protected boolean isPlayer() {
      return false;
   }

   /** Experience dropped when the given player kills this entity. */
   protected int getExperiencePoints(Player player) {
      return 0;
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      // The client never applies damage itself.
      if (this.isEntityInvulnerable(source) || this.world.isRemote) {
         return false;
      }
      // entityAge is reset on any server hit that passes the first check, even one rejected below.
      this.entityAge = 0;
      if (this.getHealth() <= 0.0F) {
         return false;
      }
      if (source.isBurning() && this.isImmuneToFire()) {
         return false;
      }
      this.limbSwingAmount = 1.5F;
      boolean fresh = true;
      // Inside the hurt window only the excess over lastDamage is dealt. Example: a 4-point hit,
      // then a 6-point hit within the window, deals 2 more; a following 5-point hit is rejected.
      if (this.hurtResistantTime > this.maxHurtResistantTime / 2.0F) {
         if (amount <= this.lastDamage) {
            return false;
         }
         this.damageEntity(source, amount - this.lastDamage);
         this.lastDamage = amount;
         fresh = false;
      } else {
         this.lastDamage = amount;
         this.hurtResistantTime = this.maxHurtResistantTime;
         this.damageEntity(source, amount);
         // The hurt flash and a new window start only for a fresh hit.
         this.hurtTime = this.maxHurtTime = 10;
      }
      this.attackedAtYaw = 0.0F;
      Entity2 attacker = source.getEntity();
      if (attacker != null) {
         if (attacker instanceof LivingEntity) {
            this.setRevengeTarget((LivingEntity) attacker);
         }
         if (attacker instanceof Player) {
            // A player hit gives 100 ticks of player credit.
            this.recentlyHit = 100;
            this.attackingPlayer = (Player) attacker;
         }
      }
      if (fresh) {
         // State 2 is broadcast so that viewers play the hurt effect in handleStatusUpdate.
         this.world.setEntityState(this, (byte) 2);
         this.setBeenAttacked();
         if (attacker != null) {
            double dx = attacker.posX - this.posX;
            double dz;
            // If the attacker stands at almost the same spot (squared distance below 1e-4), a tiny
            // random offset is chosen until it is big enough, so the direction is defined.
            for (dz = attacker.posZ - this.posZ; dx * dx + dz * dz < 1.0E-4D; dz = (Math.random() - Math.random()) * 0.01D) {
               dx = (Math.random() - Math.random()) * 0.01D;
            }
            // The attacker's direction in degrees, taken relative to this entity's yaw.
            this.attackedAtYaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI - this.yaw);
            this.knockBack(attacker, amount, dx, dz);
         } else {
            // Without a source entity the direction is 0 or 180 at random.
            this.attackedAtYaw = (float) ((int) (Math.random() * 2.0D) * 180);
         }
      }
      // Any hit that brings health to 0 plays the death sound and calls onDeath; the hurt sound
      // plays only for a fresh hit that leaves the entity alive.
      if (this.getHealth() <= 0.0F) {
         this.playSound(this.getDeathSound(), this.getSoundVolume(), this.getSoundPitch());
         this.onDeath(source);
      } else if (fresh) {
         this.playSound(this.getHurtSound(), this.getSoundVolume(), this.getSoundPitch());
      }
      return true;
   }

   /** Takes the damage off the health, after armour and absorption. */
   protected void damageEntity(ExprNode source, float amount) {
      if (this.isEntityInvulnerable(source)) {
         return;
      }
      // Armour first, then absorption. Example: 10 damage at armour 5 becomes 8; 3 absorption
      // takes 3 of it, and health 20 drops to 15.
      amount = this.applyArmorCalculations(source, amount);
      float absorbed = Math.min(amount, this.getAbsorptionAmount());
      this.setAbsorptionAmount(this.getAbsorptionAmount() - absorbed);
      amount -= absorbed;
      // If absorption took all of it, health and the combat tracker are left alone.
      if (amount != 0.0F) {
         float health = this.getHealth();
         this.combatTracker.track(source, amount, health);
         this.setHealth(health - amount);
      }
   }

   /** Armour takes off a part of the damage unless the source ignores it. */
   protected float applyArmorCalculations(ExprNode source, float amount) {
      if (!source.isIgnoringArmor()) {
         // Each armour point removes 4% of the damage; at 25 armour nothing gets through.
         int cover = 25 - this.getTotalArmorValue();
         amount = amount * cover / 25.0F;
      }
      return amount;
   }

   public int getTotalArmorValue() {
      return 0;
   }

   /** Pushes the entity away from an attacker at the given offset. */
   public void knockBack(Entity2 attacker, float strength, double dx, double dz) {
      // A resistance of r skips the knockback with chance r, so 1 makes the entity immune.
      if (this.random.nextDouble() >= this.getEntityAttribute(Attributes3.knockbackResistance).getValue()) {
         this.velocityChanged = true;
         // The offset points from this entity to the attacker, so subtracting its unit vector
         // pushes away from the attacker.
         float length = (float) Math.sqrt(dx * dx + dz * dz);
         float push = 0.4F;
         // Existing motion is halved, then a 0.4 push is added sideways and upward; upward motion
         // is capped at 0.4.
         this.motionX /= 2.0D;
         this.motionY /= 2.0D;
         this.motionZ /= 2.0D;
         this.motionX -= dx / length * push;
         this.motionY += push;
         this.motionZ -= dz / length * push;
         if (this.motionY > 0.4D) {
            this.motionY = 0.4D;
         }
      }
   }

   /** Called once when the entity dies. */
   public void onDeath(ExprNode source) {
      // The dead flag makes a second call do nothing.
      if (this.dead) {
         return;
      }
      Entity2 killer = source.getEntity();
      this.dead = true;
      if (!this.world.isRemote && this.canDropLoot()) {
         // The looting level counts only when the killer is living.
         int looting = killer instanceof LivingEntity ? EnchantmentHelper.getLootingLevel((LivingEntity) killer) : 0;
         this.spawnPages(this.recentlyHit > 0, looting);
         this.dropEquipment(this.recentlyHit > 0, looting);
         // A player kill has a 5-in-200 chance (2.5%) of the rare drop.
         if (this.recentlyHit > 0 && this.random.nextInt(200) < 5) {
            this.dropEquipment();
         }
      }
      // A negative scoreValue gives no points.
      if (this.scoreValue >= 0 && killer instanceof LivingEntity) {
         ((LivingEntity) killer).awardKill(this, this.scoreValue);
      }
      if (killer instanceof LivingEntity) {
         ((LivingEntity) killer).onKillEntity(this);
      }
      // State 3 tells viewers the entity died.
      this.world.setEntityState(this, (byte) 3);
   }

   /** The entity that did this one the most harm, a player before others. */
   public LivingEntity getKiller() {
      return this.combatTracker.getTarget();
   }

   /** Credits this entity with a kill worth the given points; players add them to their score. */
   public void awardKill(Entity2 killed, int points) {
   }

   /** Called when this entity kills another. */
   public void onKillEntity(LivingEntity killed) {
   }

   /** The item this entity drops when it dies, or null. */
   protected Item getDefaultLootTable() {
      return null;
   }

   /** Drops up to two of the loot item, and one more for each looting level. */
   protected void spawnPages(boolean playerKilled, int lootingLevel) {
      Item item = this.getDefaultLootTable();
      if (item != null) {
         // Base count is 0 to 2, plus 0 to looting level more; at looting 2 this gives 0 to 4
         // items.
         int count = this.random.nextInt(3);
         if (lootingLevel > 0) {
            count += this.random.nextInt(lootingLevel + 1);
         }
         for (int i = 0; i < count; i++) {
            this.dropItem(item, 1);
         }
      }
   }

   /** Drops the rare item that some mobs leave, now and then, when a player kills them. */
   protected void dropEquipment() {
   }

   /** Drops the held item and armour. */
   protected void dropEquipment(boolean playerKilled, int lootingLevel) {
   }

   protected String getHurtSound() {
      return "game.neutral.hurt";
   }

   protected String getDeathSound() {
      return "game.neutral.die";
   }

   protected float getSoundVolume() {
      return 1.0F;
   }

   /**
    * The pitch varies by up to 0.2 either way, around 1.0 for adults and 1.5 for children.
    */
   protected float getSoundPitch() {
      return this.isChild() ? (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.5F : (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
   }

   @Override
   public void fall(float distance, float damageMultiplier) {
      super.fall(distance, damageMultiplier);
      // The first 3 blocks of a fall are free. A 5.5-block fall with multiplier 1 gives ceil(2.5)
      // = 3 damage and the small sound; more than 4 damage uses the big one.
      int damage = (int) Math.ceil((distance - 3.0F) * damageMultiplier);
      if (damage > 0) {
         this.playSound(damage > 4 ? "game.neutral.hurt.fall.big" : "game.neutral.hurt.fall.small", 1.0F, 1.0F);
         this.attackEntityFrom(ExprNode.thirdPiercing, damage);
      }
   }

   public boolean isOnLadder() {
      return false;
   }

   /** Reacts to an entity state sent by the server: 2 is hurt, 3 is death. */
   @Override
   public void handleStatusUpdate(byte id) {
      if (id == 2) {
         this.limbSwingAmount = 1.5F;
         this.hurtResistantTime = this.maxHurtResistantTime;
         this.hurtTime = this.maxHurtTime = 10;
         this.attackedAtYaw = 0.0F;
         this.attackEntityFrom(ExprNode.fourthPiercing, 0.0F);
      } else if (id == 3) {
         // The death is replayed locally by zeroing health and running onDeath.
         this.setHealth(0.0F);
         this.onDeath(ExprNode.fourthPiercing);
      }
   }

   public ItemStack getHeldItem() {
      return this.equipment[0];
   }

   public ItemStack getEquipmentInSlot(int slot) {
      return this.equipment[slot];
   }

   /**
    * Armour slots 0 to 3 map to equipment 1 to 4.
    */
   public ItemStack getCurrentArmor(int slot) {
      return this.equipment[slot + 1];
   }

   public void setCurrentItemOrArmor(int slot, ItemStack stack) {
      this.equipment[slot] = stack;
   }

   public ItemStack[] getInventory() {
      return this.equipment;
   }

   /** Starts the swing of the arm. */
   public void swingItem() {
      // A swing is started or restarted only when none is running, or the running one is at step 3
      // or later, or has not stepped yet.
      if (!this.isSwingInProgress || this.swingProgressInt >= 3 || this.swingProgressInt < 0) {
         this.swingProgressInt = -1;
         this.isSwingInProgress = true;
      }
   }

   protected void updateArmSwingProgress() {
      if (this.isSwingInProgress) {
         this.swingProgressInt++;
         if (this.swingProgressInt >= 6) {
            this.swingProgressInt = 0;
            this.isSwingInProgress = false;
         }
      } else {
         this.swingProgressInt = 0;
      }
      // Steps 0 to 5 give progress 0, 1/6, and so on up to 5/6.
      this.swingProgress = this.swingProgressInt / 6.0F;
   }

   public float getSwingProgress(float partialTicks) {
      float change = this.swingProgress - this.prevSwingProgress;
      // When a swing wraps from 5/6 back to 0 the change is negative, so 1 is added to keep
      // interpolating forward. Example: prev 5/6 and current 0 give change 1/6; at partial tick
      // 0.5 the result is 5/6 + 1/12.
      if (change < 0.0F) {
         change++;
      }
      return this.prevSwingProgress + change * partialTicks;
   }

   protected float getJumpUpwardsMotion() {
      return 0.42F;
   }

   protected void jump() {
      this.motionY = this.getJumpUpwardsMotion();
      if (this.isSprinting()) {
         // A sprint jump adds 0.2 of horizontal speed along the facing direction; yaw is converted
         // to radians first.
         float angle = this.yaw * (float) Math.PI / 180.0F;
         this.motionX -= Math.sin(angle) * 0.2F;
         this.motionZ += Math.cos(angle) * 0.2F;
      }
      this.velocityChanged = true;
   }

   public void setJumping(boolean jumping) {
      this.isJumping = jumping;
   }

   public float getAIMoveSpeed() {
      return this.landMovementFactor;
   }

   public void setAIMoveSpeed(float speed) {
      this.landMovementFactor = speed;
   }

   /** Moves with the given strafe and forward input: swimming, or walking with friction and gravity. */
   public void moveEntityWithHeading(float strafe, float forward) {
      // In water: 0.02 acceleration, 0.8 drag and 0.02 sinking per tick.
      if (this.isInWater()) {
         double startY = this.posY;
         this.moveFlying(strafe, forward, 0.02F);
         this.moveEntity(this.motionX, this.motionY, this.motionZ);
         this.motionX *= 0.8D;
         this.motionY *= 0.8D;
         this.motionZ *= 0.8D;
         this.motionY -= 0.02D;
         // When blocked sideways, and the spot 0.6 higher relative to the start of this tick is
         // free, motionY is set to 0.3 so the entity climbs out.
         if (this.isCollidedHorizontally && this.isOffsetPositionInLiquid(this.motionX, this.motionY + 0.6D - this.posY + startY, this.motionZ)) {
            this.motionY = 0.3D;
         }
         this.updateLimbSwing();
         return;
      }
      if (this.isInLava()) {
         double startY = this.posY;
         this.moveFlying(strafe, forward, 0.02F);
         this.moveEntity(this.motionX, this.motionY, this.motionZ);
         // Lava uses the same rules with a stronger 0.5 drag.
         this.motionX *= 0.5D;
         this.motionY *= 0.5D;
         this.motionZ *= 0.5D;
         this.motionY -= 0.02D;
         if (this.isCollidedHorizontally && this.isOffsetPositionInLiquid(this.motionX, this.motionY + 0.6D - this.posY + startY, this.motionZ)) {
            this.motionY = 0.3D;
         }
         this.updateLimbSwing();
         return;
      }
      float friction = 0.91F;
      if (this.onGround) {
         friction = this.getGroundSlipperiness() * 0.91F;
      }
      // For a slipperiness of 0.6, friction is 0.546 and 0.546³ ≈ 0.16277, so the factor is about
      // 1. Slipperier ground raises friction and lowers the factor, and with it the acceleration.
      float factor = 0.16277136F / (friction * friction * friction);
      float accel = this.onGround ? this.getAIMoveSpeed() * factor : this.jumpMovementFactor;
      this.moveFlying(strafe, forward, accel);
      friction = 0.91F;
      if (this.onGround) {
         friction = this.getGroundSlipperiness() * 0.91F;
      }
      if (this.isOnLadder()) {
         // On a ladder, horizontal speed is clamped to ±0.15, fall distance is cleared and the
         // descent is capped at 0.15 per tick.
         this.motionX = Math.max(-0.15D, Math.min(0.15D, this.motionX));
         this.motionZ = Math.max(-0.15D, Math.min(0.15D, this.motionZ));
         this.fallDistance = 0.0F;
         if (this.motionY < -0.15D) {
            this.motionY = -0.15D;
         }
      }
      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      // Pushing into a wall while on a ladder climbs at 0.2.
      if (this.isCollidedHorizontally && this.isOnLadder()) {
         this.motionY = 0.2D;
      }
      // Gravity comes before drag; from rest, one tick gives -0.08 * 0.98 = -0.0784.
      if (!this.noGravity) {
         this.motionY -= 0.08D;
      }
      this.motionY *= 0.98D;
      this.motionX *= friction;
      this.motionZ *= friction;
      this.updateLimbSwing();
   }

   /** Slipperiness of the block below the feet. */
   protected float getGroundSlipperiness() {
      // The block one below the floored bottom of the box.
      BlockPos below = new BlockPos((int) Math.floor(this.posX), (int) Math.floor(this.boundingBox.minY) - 1, (int) Math.floor(this.posZ));
      return this.world.getBlockState(below).getBlock().slipperiness;
   }

   /** Whether the box moved by the offset is free of solid blocks and touches no liquid. */
   public boolean isOffsetPositionInLiquid(double dx, double dy, double dz) {
      BoundingBox box = this.boundingBox;
      BoundingBox moved = new BoundingBox(box.minX + dx, box.minY + dy, box.minZ + dz, box.maxX + dx, box.maxY + dy, box.maxZ + dz);
      // True only when the moved box hits no block and touches no liquid.
      return this.world.getCollisions(this, moved).isEmpty() && !this.world.isAnyLiquid(moved);
   }

   protected void updateLimbSwing() {
      this.prevLimbSwingAmount = this.limbSwingAmount;
      double dx = this.posX - this.prevPosX;
      double dz = this.posZ - this.prevPosZ;
      // Horizontal distance times 4, capped at 1; the swing amount eases 40% of the way toward it.
      // Example: a 0.1-block step from rest gives 0.4, and the amount becomes 0.16.
      float speed = (float) Math.sqrt(dx * dx + dz * dz) * 4.0F;
      if (speed > 1.0F) {
         speed = 1.0F;
      }
      this.limbSwingAmount += (speed - this.limbSwingAmount) * 0.4F;
      this.limbSwing += this.limbSwingAmount;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      if (!this.world.isRemote) {
         // The server pushes its arrow count into slot 9 every tick.
         this.dataWatcher.update(9, Byte.valueOf((byte) this.arrowHitTimer));
      }
      this.onLivingUpdate();
      this.turnBody();
   }

   /** Turns the body toward where it moves or strikes, at most 75 degrees from where it looks. */
   protected void turnBody() {
      double dx = this.posX - this.prevPosX;
      double dz = this.posZ - this.prevPosZ;
      float bodyTurn = this.bodyYaw;
      // Moving more than 0.05 blocks in a tick (0.0025 squared) aims the body along the movement.
      if (dx * dx + dz * dz > 0.0025D) {
         bodyTurn = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
      }
      // While the arm swings, the body faces where the entity looks.
      if (this.swingProgress > 0.0F) {
         bodyTurn = this.yaw;
      }
      // The body turns 30% of the wrapped gap per tick.
      this.bodyYaw += wrapAngle(bodyTurn - this.bodyYaw) * 0.3F;
      float headTurn = wrapAngle(this.yaw - this.bodyYaw);
      // The head stays within 75 degrees of the body by moving the body instead. Example: yaw 100
      // and body 0 clamp to 75, so the body becomes 25; since 75² > 2500 it moves a further 15, to
      // 40.
      if (headTurn < -75.0F) {
         headTurn = -75.0F;
      }
      if (headTurn >= 75.0F) {
         headTurn = 75.0F;
      }
      this.bodyYaw = this.yaw - headTurn;
      if (headTurn * headTurn > 2500.0F) {
         this.bodyYaw += headTurn * 0.2F;
      }
   }

   protected static float wrapAngle(float angle) {
      // Returns an angle in the range -180 up to but not including 180: 370 gives 10, 190 gives
      // -170, and -190 gives 170.
      angle %= 360.0F;
      if (angle >= 180.0F) {
         angle -= 360.0F;
      }
      if (angle < -180.0F) {
         angle += 360.0F;
      }
      return angle;
   }

   /** Moves towards the position the server sent, runs the AI, then walks and pushes others. */
   public void onLivingUpdate() {
      if (this.jumpTicks > 0) {
         this.jumpTicks--;
      }
      if (this.newPosRotationIncrements > 0) {
         // Example: 3 steps from x 0 toward x 3 move to 1, then 2, then 3. Yaw uses the wrapped
         // difference so it turns the short way round.
         double x = this.posX + (this.newPosX - this.posX) / this.newPosRotationIncrements;
         double y = this.posY + (this.newPosY - this.posY) / this.newPosRotationIncrements;
         double z = this.posZ + (this.newPosZ - this.posZ) / this.newPosRotationIncrements;
         double turn = wrapAngle((float) (this.newRotationYaw - this.yaw));
         this.yaw = (float) (this.yaw + turn / this.newPosRotationIncrements);
         this.pitch = (float) (this.pitch + (this.newRotationPitch - this.pitch) / this.newPosRotationIncrements);
         this.newPosRotationIncrements--;
         this.setPosition(x, y, z);
         this.setRotation(this.yaw, this.pitch);
      } else if (!this.isServerWorld()) {
         this.motionX *= 0.98D;
         this.motionY *= 0.98D;
         this.motionZ *= 0.98D;
      }
      // Motion below 0.005 on an axis is snapped to zero.
      if (Math.abs(this.motionX) < 0.005D) {
         this.motionX = 0.0D;
      }
      if (Math.abs(this.motionY) < 0.005D) {
         this.motionY = 0.0D;
      }
      if (Math.abs(this.motionZ) < 0.005D) {
         this.motionZ = 0.0D;
      }
      // At zero health, all input is cleared and the AI does not run.
      if (this.isMovementBlocked()) {
         this.isJumping = false;
         this.moveStrafing = 0.0F;
         this.moveForward = 0.0F;
         this.randomYawVelocity = 0.0F;
      } else if (this.isServerWorld()) {
         this.updateEntityActionState();
      }
      // Holding jump in liquid rises 0.04 per tick; on the ground it jumps once per 10-tick
      // cooldown; releasing jump clears the cooldown.
      if (this.isJumping) {
         if (this.isInWater() || this.isInLava()) {
            this.motionY += 0.04D;
         } else if (this.onGround && this.jumpTicks == 0) {
            this.jump();
            this.jumpTicks = 10;
         }
      } else {
         this.jumpTicks = 0;
      }
      // Inputs decay by 2% per tick until the AI sets them again.
      this.moveStrafing *= 0.98F;
      this.moveForward *= 0.98F;
      this.randomYawVelocity *= 0.9F;
      this.moveEntityWithHeading(this.moveStrafing, this.moveForward);
      if (!this.world.isRemote) {
         this.collideWithNearbyEntities();
      }
      this.updateArmSwingProgress();
   }

   /** Whether this side moves the entity itself: the server, or a client for its own player. */
   public boolean isServerWorld() {
      return !this.world.isRemote;
   }

   protected boolean isMovementBlocked() {
      return this.getHealth() <= 0.0F;
   }

   /** Decides what the entity does this tick; mobs run their AI here. */
   protected void updateEntityActionState() {
      this.entityAge++;
   }

   protected void collideWithNearbyEntities() {
      BoundingBox box = this.boundingBox;
      // The box is widened by 0.2 horizontally only.
      for (Object other : this.world.getEntitiesInBox(this, new BoundingBox(box.minX - 0.2D, box.minY, box.minZ - 0.2D, box.maxX + 0.2D, box.maxY, box.maxZ + 0.2D))) {
         Entity2 entity = (Entity2) other;
         if (entity.canBePushed()) {
            this.collideWith(entity);
         }
      }
   }

   protected void collideWith(Entity2 entity) {
      entity.applyEntityCollision(this);
   }

   @Override
   public boolean canBeCollidedWith() {
      return !this.isDead;
   }

   @Override
   public boolean canBePushed() {
      return !this.isDead;
   }

   @Override
   public void setPositionAndRotation2(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
      this.newPosX = x;
      this.newPosY = y;
      this.newPosZ = z;
      this.newRotationYaw = yaw;
      this.newRotationPitch = pitch;
      this.newPosRotationIncrements = steps;
   }

   public float getRotationYawHead() {
      return this.headYaw;
   }

   public void setRotationYawHead(float yaw) {
      this.headYaw = yaw;
   }

   /** Whether nothing solid stands between the eyes of this entity and those of the other. */
   public boolean canEntityBeSeen(Entity2 other) {
      // A null ray-trace result means no block lies between the two eye points.
      return this.world.rayTraceBlocks(new Vector3(this.posX, this.posY + this.getEyeHeight(), this.posZ), new Vector3(other.posX, other.posY + other.getEyeHeight(), other.posZ)) == null;
   }

   /** Lets the target's worn enchantments answer the attacker and the attacker's act on the target. */
   protected void applyEnchantments(LivingEntity attacker, Entity2 target) {
      if (target instanceof LivingEntity) {
         EnchantmentHelper.addVisitor((LivingEntity) target, attacker);
         EnchantmentHelper.applyRemoval(attacker, (LivingEntity) target);
      }
   }

   public Collection<ListItem> getActivePotionEffects() {
      // A live view of the map's values, not a copy.
      return this.activeEffects.values();
   }

   public boolean isPotionActive(int potionId) {
      return this.activeEffects.containsKey(Integer.valueOf(potionId));
   }

   public boolean isPotionActive(ItemKind kind) {
      return this.isPotionActive(kind.typeId);
   }

   /** The running effect of the kind, or null. */
   public ListItem getActivePotionEffect(ItemKind kind) {
      return (ListItem) this.activeEffects.get(Integer.valueOf(kind.typeId));
   }

   /** Whether the effect can take hold of this entity; some mobs are immune to some kinds. */
   public boolean isPotionApplicable(ListItem effect) {
      return true;
   }

   /** Adds an effect, or merges it into the running one of the same kind. */
   public void addEffect(ListItem effect) {
      if (!this.isPotionApplicable(effect)) {
         return;
      }
      ListItem running = this.activeEffects.get(Integer.valueOf(effect.getType()));
      if (running != null) {
         // A merged effect notifies with the flag but does not set the dirty flag; only a new
         // entry does.
         running.merge(effect);
         this.sendStatusUpdateWithFlag(running, true);
      } else {
         this.activeEffects.put(Integer.valueOf(effect.getType()), effect);
         this.sendStatusUpdate(effect);
         this.effectsDirty = true;
      }
   }

   /** Applies each running effect for this tick and drops the ones that ran out. */
   protected void updatePotionEffects() {
      if (!this.world.isRemote) {
         for (Iterator<ListItem> it = this.activeEffects.values().iterator(); it.hasNext();) {
            ListItem effect = it.next();
            // An effect whose update returns false has ended; removing it through the iterator
            // keeps the loop valid.
            if (!effect.update(this)) {
               it.remove();
               this.sendInventoryUpdate(effect);
               this.effectsDirty = true;
            }
         }
         // The display is recomputed at most once per tick, and only after a change.
         if (this.effectsDirty) {
            this.respawnIfDead();
            this.effectsDirty = false;
         }
      }
   }

   public void markEffectsDirty() {
      this.effectsDirty = true;
   }

   /** Shows the running effects: their mixed colour for the particles, and invisibility. */
   protected void respawnIfDead() {
      if (this.activeEffects.isEmpty()) {
         this.resetEffectData();
         this.setInvisible(false);
         return;
      }
      int red = 0;
      int green = 0;
      int blue = 0;
      for (ListItem effect : this.activeEffects.values()) {
         ItemKind kind = ItemKind.registry[effect.getType()];
         if (kind != null) {
            int color = kind.getMaxLevel();
            // The colour is an average over the effects. Example: 0xFF0000 and 0x0000FF give 127
            // red and 127 blue, which is 0x7F007F. Every running effect counts in the divisor,
            // including one whose kind is not registered.
            red += color >> 16 & 255;
            green += color >> 8 & 255;
            blue += color & 255;
         }
      }
      int count = this.activeEffects.size();
      // Each channel is divided with integer division before being packed back into one int.
      this.dataWatcher.update(7, Integer.valueOf(red / count << 16 | green / count << 8 | blue / count));
      this.setInvisible(this.isPotionActive(ItemKind.invisibility));
   }

   /** Clears the effect colour, so no effect particles show. */
   protected void resetEffectData() {
      this.dataWatcher.update(7, Integer.valueOf(0));
      this.dataWatcher.update(8, Byte.valueOf((byte) 0));
   }

   /** Hooks for a new, a changed and a finished effect; the server's player tells its client. */
   protected void sendStatusUpdate(ListItem effect) {
   }

   protected void sendStatusUpdateWithFlag(ListItem effect, boolean requiresAdd) {
   }

   protected void sendInventoryUpdate(ListItem effect) {
   }

   /** Ends the running effect of this kind, as the server tells its client. */
   public void removeEffect(int type) {
      // The dirty flag is set only when an effect was actually removed.
      if (this.activeEffects.remove(Integer.valueOf(type)) != null) {
         this.effectsDirty = true;
      }
   }

   public void clearActivePotions() {
      this.activeEffects.clear();
      this.effectsDirty = true;
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      tag.putFloat("Health", this.getHealth());
      tag.putFloat("AbsorptionAmount", this.getAbsorptionAmount());
      tag.putShort("HurtTime", (short) this.hurtTime);
      tag.putShort("DeathTime", (short) this.deathTime);
      if (!this.activeEffects.isEmpty()) {
         ListTag effects = new ListTag();
         for (ListItem effect : this.activeEffects.values()) {
            effects.add(effect.write(new CompoundTag()));
         }
         tag.put("ActiveEffects", effects);
      }
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      // Health is read only if present, otherwise the max set by the constructor stays; it is
      // clamped to the current max health.
      this.setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
      if (tag.hasKey("Health")) {
         this.setHealth(tag.getFloat("Health"));
      }
      this.hurtTime = tag.getShort("HurtTime");
      this.deathTime = tag.getShort("DeathTime");
      // List type 10 is the compound tag. Effects go through addEffect, so the applicability check
      // and merging apply to loaded effects too.
      ListTag effects = tag.getList("ActiveEffects", 10);
      for (int i = 0; i < effects.tagCount(); i++) {
         ListItem effect = ListItem.read(effects.getCompoundTagAt(i));
         if (effect != null) {
            this.addEffect(effect);
         }
      }
   }
}
