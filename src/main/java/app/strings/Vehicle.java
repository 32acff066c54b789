package app.strings;

/**
 * The horse and its kin, by variant: 0 horse, 1 donkey, 2 mule, 3 zombie horse, 4 skeleton horse.
 * A wild one is tamed by riding it until it stops throwing its rider off; a tame adult takes a
 * saddle, horse armour (horses only) or a chest (donkeys and mules), all kept in its own inventory
 * (slot 0 saddle, slot 1 armour, then the chest), and a saddled one is steered by its rider. It
 * eats grass, rears and opens its mouth now and then; the model reads these as progress values.
 */
public class Vehicle extends Animal3 {
   private static final int TAME = 2;
   private static final int SADDLED = 4;
   private static final int CHESTED = 8;
   private static final int EATING = 32;
   private static final int REARING = 64;
   private static final int MOUTH_OPEN = 128;
   // Watched values: 16 the flags above, 19 the variant, 20 the coat (low byte) and markings, 22 the armour kind.

   /** Slot 0 the saddle, slot 1 the armour, then fifteen chest slots when a chest is fitted. */
   public ItemContainer inventory;
   /** The rider that holds the reins, as the model sees it; null when nobody rides. */
   public Entity2 heldItem;
   /** Ticks left of the tail's wag. */
   public int pollinationTimer;
   private int temper;
   private int eatingTicks;
   private int mouthTicks;
   private float eatingAmount;
   private float prevEatingAmount;
   private float rearingAmount;
   private float prevRearingAmount;
   private float mouthAmount;
   private float prevMouthAmount;
   private String[] textureLayers;
   private String textureName;

   public Vehicle(World world) {
      super(world);
      this.setSize(1.4F, 1.6F);
      this.stepHeight = 1.0F;
      this.inventory = new ChunkArray("Horse", false, 17);
      this.sensor.addTask(0, new GoalFloat(this));
      this.sensor.addTask(1, new MoveToPositionTask(this, 1.2));
      this.sensor.addTask(2, new BreedAnimalGoal(this, 1.0));
      this.sensor.addTask(4, new FollowTargetGoal(this, 1.0));
      this.sensor.addTask(6, new MoveToPositionGoal(this, 0.7));
      this.sensor.addTask(7, new TargetNearestGoal(this, Player.class, 6.0F));
      this.sensor.addTask(8, new RandomWanderGoal(this));
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(16, Integer.valueOf(0));
      this.dataWatcher.register(19, Byte.valueOf((byte) 0));
      this.dataWatcher.register(20, Integer.valueOf(0));
      this.dataWatcher.register(22, Integer.valueOf(0));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(15.0 + this.random.nextInt(8) + this.random.nextInt(9));
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.1125 + (this.random.nextDouble() + this.random.nextDouble() + this.random.nextDouble()) * 0.075);
   }

   private boolean getFlag(int flag) {
      return (this.dataWatcher.getInt(16) & flag) != 0;
   }

   private void setFlag(int flag, boolean on) {
      int flags = this.dataWatcher.getInt(16);
      this.dataWatcher.update(16, Integer.valueOf(on ? flags | flag : flags & ~flag));
   }

   public int getVariant() {
      return this.dataWatcher.getByte(19);
   }

   public void setVariant(int variant) {
      this.dataWatcher.update(19, Byte.valueOf((byte) variant));
      this.textureLayers = null;
   }

   public boolean isAdult() {
      return !this.isChild();
   }

   /** The size against a grown one: 1 for an adult, from 0.5 up while it grows. */
   public float getGrowth() {
      int age = this.getProgress();
      return age >= 0 ? 1.0F : 0.5F + (-24000.0F - age) / -24000.0F * 0.5F;
   }

   public boolean isTame() {
      return this.getFlag(TAME);
   }

   /** Saddled: the model draws the saddle, and a rider can steer. */
   public boolean isFlying() {
      return this.getFlag(SADDLED);
   }

   /** Has a chest: the model draws the bags, and the inventory screen the chest slots. */
   public boolean isSlamming() {
      return this.hasChest();
   }

   public boolean hasChest() {
      return this.getFlag(CHESTED);
   }

   /** Wants to breed. */
   public boolean isActive() {
      return this.isInvulnerable();
   }

   /** Only a horse wears armour. */
   public boolean canWearArmor() {
      return this.getVariant() == 0;
   }

   public static boolean isArmor(Item item) {
      return item == Items.ironHorseArmor || item == Items.goldenHorseArmor || item == Items.diamondHorseArmor;
   }

   private static int armorKind(ItemStack stack) {
      if (stack == null) {
         return 0;
      }
      Item item = stack.getItem();
      return item == Items.ironHorseArmor ? 1 : item == Items.goldenHorseArmor ? 2 : item == Items.diamondHorseArmor ? 3 : 0;
   }

   @Override
   public int getTotalArmorValue() {
      return new int[]{0, 5, 7, 11}[this.dataWatcher.getInt(22)];
   }

   /** How far the head is down to eat grass. */
   public float getAnimationProgress(float partialTicks) {
      return this.prevEatingAmount + (this.eatingAmount - this.prevEatingAmount) * partialTicks;
   }

   /** How far it stands on its hind legs. */
   public float getStingerProgress(float partialTicks) {
      return this.prevRearingAmount + (this.rearingAmount - this.prevRearingAmount) * partialTicks;
   }

   /** How far the mouth is open. */
   public float getOpenProgress(float partialTicks) {
      return this.prevMouthAmount + (this.mouthAmount - this.prevMouthAmount) * partialTicks;
   }

   /** A horse is drawn from layers (coat, markings, armour); the others have one texture each. */
   public boolean hasCustomTexture() {
      return this.getVariant() == 0;
   }

   public boolean canLoadTexture() {
      return this.getTextureData().length > 0;
   }

   public String getTextureName() {
      this.getTextureData();
      return this.textureName;
   }

   public String[] getTextureData() {
      int coat = this.dataWatcher.getInt(20);
      int armor = this.dataWatcher.getInt(22);
      String name = "horse/" + (coat & 255) + "_" + (coat >> 8) + "_" + armor;
      if (this.textureLayers == null || !name.equals(this.textureName)) {
         this.textureName = name;
         this.textureLayers = armor > 0
               ? new String[]{"horse/coat_" + (coat & 255), "horse/markings_" + (coat >> 8), "horse/armor_" + armor}
               : new String[]{"horse/coat_" + (coat & 255), "horse/markings_" + (coat >> 8)};
      }
      return this.textureLayers;
   }

   /** Puts the saddle and armour slots in the watched values, so that all clients draw them. */
   private void updateEquipment() {
      if (!this.world.isRemote) {
         this.setFlag(SADDLED, this.inventory.getSlot(0) != null);
         this.dataWatcher.update(22, Integer.valueOf(this.canWearArmor() ? armorKind(this.inventory.getSlot(1)) : 0));
      }
   }

   private void tame(Player player) {
      this.setFlag(TAME, true);
      this.setOwner(player);
      this.world.setEntityState(this, (byte) 7);
   }

   private void rear() {
      if (!this.world.isRemote) {
         this.setFlag(REARING, true);
         this.setFlag(EATING, false);
      }
   }

   @Override
   public boolean canUseItem(Player player) {
      ItemStack stack = player.inventory.getCurrentItem();
      if (stack != null && stack.getItem() == Items.spawnEgg) {
         return super.canUseItem(player);
      }
      if (this.isTame() && this.isAdult() && player.isSneaking()) {
         if (!this.world.isRemote) {
            player.openContainer(this, this.inventory);
         }
         return true;
      }
      if (this.isAdult() && this.riddenByEntity != null) {
         return super.canUseItem(player);
      }
      if (stack != null) {
         Item item = stack.getItem();
         boolean used = false;
         if (this.isTame() && this.isAdult() && isArmor(item) && this.canWearArmor() && this.inventory.getSlot(1) == null) {
            this.inventory.sendStack(1, new ItemStack(item, 1));
            this.updateEquipment();
            used = true;
         } else if (this.isTame() && this.isAdult() && item == Items.saddle && this.inventory.getSlot(0) == null) {
            this.inventory.sendStack(0, new ItemStack(item, 1));
            this.updateEquipment();
            used = true;
         } else if (this.isTame() && this.isAdult() && (this.getVariant() == 1 || this.getVariant() == 2) && !this.hasChest()
               && item == Item.getItemFromBlock(Blocks.CHEST)) {
            this.setFlag(CHESTED, true);
            used = true;
         } else if (item == Items.sugar || item == Items.wheat || item == Items.apple || item == Items.bread) {
            if (this.getHealth() < this.getMaxHealth() || this.isChild()) {
               this.heal(item == Items.sugar ? 1.0F : item == Items.apple ? 3.0F : 2.0F);
               if (this.isChild()) {
                  this.move(item == Items.sugar ? 30 : item == Items.apple ? 60 : 20, true);
               }
               this.temper += 3;
               used = true;
            }
         } else if (this.isValidTarget(stack)) {
            return super.canUseItem(player);
         }
         if (used) {
            this.setFlag(MOUTH_OPEN, true);
            this.mouthTicks = 30;
            this.applyMovement(player, stack);
            return true;
         }
      }
      if (this.isAdult() && this.getVariant() < 3 && !this.world.isRemote) {
         player.yaw = this.yaw;
         player.pitch = this.pitch;
         player.mountEntity(this);
         return true;
      }
      return super.canUseItem(player);
   }

   /** Golden apples and carrots make a tame adult ready to breed. */
   @Override
   public boolean isValidTarget(ItemStack stack) {
      return stack != null && this.isTame() && (stack.getItem() == Items.goldenApple || stack.getItem() == Items.goldenCarrot);
   }

   @Override
   public boolean isSameEntity(Animal3 other) {
      return other != this && other instanceof Vehicle && this.isTame() && ((Vehicle) other).isTame()
            && this.getVariant() < 3 && ((Vehicle) other).getVariant() < 3
            && this.isInvulnerable() && other.isInvulnerable();
   }

   /** A horse and a donkey give a mule; otherwise the foal takes a parent's kind, and a horse foal the coat of one of them. */
   @Override
   public Vehicle findTarget(AgeableMob mate) {
      Vehicle other = (Vehicle) mate;
      Vehicle foal = new Vehicle(this.world);
      int a = this.getVariant();
      int b = other.getVariant();
      foal.setVariant(a == b ? a : (a == 0 && b == 1) || (a == 1 && b == 0) ? 2 : this.random.nextBoolean() ? a : b);
      if (foal.getVariant() == 0) {
         foal.dataWatcher.update(20, Integer.valueOf((this.random.nextBoolean() ? this : other).dataWatcher.getInt(20)));
      }
      return foal;
   }

   @Override
   public void onLivingUpdate() {
      if (!this.world.isRemote) {
         this.updateEquipment();
         if (this.random.nextInt(900) == 0 && this.deathTime == 0) {
            this.heal(1.0F);
         }
         if (this.riddenByEntity == null && !this.getFlag(REARING) && this.isAdult() && this.random.nextInt(300) == 0
               && this.world.getBlockState(new BlockPos(this.posX, this.posY - 1.0D, this.posZ)).getBlock() == Blocks.GRASS) {
            this.setFlag(EATING, true);
            this.eatingTicks = 40;
         }
         if (this.eatingTicks > 0 && --this.eatingTicks == 0) {
            this.setFlag(EATING, false);
         }
         if (this.mouthTicks > 0 && --this.mouthTicks == 0) {
            this.setFlag(MOUTH_OPEN, false);
         }
         // A wild horse tries to throw its rider; each failure makes it likelier to give in.
         if (this.riddenByEntity instanceof Player && !this.isTame() && this.random.nextInt(50) == 0) {
            if (this.random.nextInt(100) < this.temper) {
               this.tame((Player) this.riddenByEntity);
            } else {
               this.temper += 5;
               this.riddenByEntity.mountEntity(null);
               this.rear();
            }
         }
      }
      super.onLivingUpdate();
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      this.heldItem = this.riddenByEntity;
      if (this.pollinationTimer > 0 && ++this.pollinationTimer > 8) {
         this.pollinationTimer = 0;
      }
      if (this.random.nextInt(200) == 0) {
         this.pollinationTimer = 1;
      }
      this.prevEatingAmount = this.eatingAmount;
      this.eatingAmount = step(this.eatingAmount, this.getFlag(EATING), 0.2F, 0.05F);
      this.prevRearingAmount = this.rearingAmount;
      this.rearingAmount = step(this.rearingAmount, this.getFlag(REARING), 0.2F, 0.2F);
      if (this.rearingAmount >= 1.0F && !this.world.isRemote) {
         this.setFlag(REARING, false);
      }
      this.prevMouthAmount = this.mouthAmount;
      this.mouthAmount = step(this.mouthAmount, this.getFlag(MOUTH_OPEN), 0.2F, 0.2F);
   }

   private static float step(float value, boolean up, float rise, float fall) {
      return up ? Math.min(1.0F, value + rise) : Math.max(0.0F, value - fall);
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      boolean hurt = super.attackEntityFrom(source, amount);
      if (hurt && this.riddenByEntity == null) {
         this.pollinationTimer = 1;
         this.rear();
      }
      return hurt;
   }

   /** A saddled horse goes where its rider looks and leans; otherwise it moves as any animal. */
   @Override
   public void moveEntityWithHeading(float strafe, float forward) {
      if (this.riddenByEntity instanceof LivingEntity && this.isFlying()) {
         LivingEntity rider = (LivingEntity) this.riddenByEntity;
         this.prevYaw = this.yaw = rider.yaw;
         this.pitch = rider.pitch * 0.5F;
         this.bodyYaw = this.yaw;
         strafe = rider.moveStrafing * 0.5F;
         forward = rider.moveForward <= 0.0F ? rider.moveForward * 0.25F : rider.moveForward;
         this.jumpMovementFactor = this.getAIMoveSpeed() * 0.1F;
         if (!this.world.isRemote) {
            this.setAIMoveSpeed((float) this.getAttribute(Attributes3.movementSpeed).getValue());
         }
         super.moveEntityWithHeading(strafe, forward);
         return;
      }
      this.jumpMovementFactor = 0.02F;
      super.moveEntityWithHeading(strafe, forward);
   }

   @Override
   public double getMountedYOffset() {
      return this.height * 0.75D - 0.1D;
   }

   @Override
   protected void spawnPages(boolean playerKilled, int lootingLevel) {
      int count = this.random.nextInt(3);
      if (count > 0 && this.getVariant() < 3) {
         this.dropItem(Items.leather, count);
      }
      for (int slot = 0; slot < this.inventory.getSize(); slot++) {
         ItemStack stack = this.inventory.getSlot(slot);
         if (stack != null) {
            this.dropItem(stack, 0.0F);
         }
      }
      if (this.hasChest()) {
         this.dropItem(Item.getItemFromBlock(Blocks.CHEST), 1);
      }
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putInt("Type", this.getVariant());
      tag.putInt("Variant", this.dataWatcher.getInt(20));
      tag.putBoolean("Tame", this.isTame());
      tag.putBoolean("ChestedHorse", this.hasChest());
      tag.putInt("Temper", this.temper);
      for (int slot = 0; slot < this.inventory.getSize(); slot++) {
         ItemStack stack = this.inventory.getSlot(slot);
         if (stack != null) {
            tag.setTag("Slot" + slot, stack.save(new CompoundTag()));
         }
      }
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.setVariant(tag.getInt("Type"));
      this.dataWatcher.update(20, Integer.valueOf(tag.getInt("Variant")));
      this.setFlag(TAME, tag.getBoolean("Tame"));
      this.setFlag(CHESTED, tag.getBoolean("ChestedHorse"));
      this.temper = tag.getInt("Temper");
      for (int slot = 0; slot < this.inventory.getSize(); slot++) {
         if (tag.hasKey("Slot" + slot)) {
            this.inventory.sendStack(slot, ItemStack.fromTag(tag.getCompound("Slot" + slot)));
         }
      }
      this.updateEquipment();
   }
}
