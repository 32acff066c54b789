package app.strings;

import com.mojang.authlib.GameProfile;

/**
 * A player: its profile, inventory, abilities, hunger, experience, the container it has open,
 * its fishing hook, and sleeping; it saves all of these with the living entity's values.
 */
public abstract class Player extends LivingEntity {
   public PlayerInventory inventory;
   /** The player's own inventory screen, and the container open now: that one, or a chest's, a furnace's... */
   public Container inventoryContainer;
   public Container openContainer;
   public final DisplaySettings abilities = new DisplaySettings();
   public final DisplaySettings capabilities = this.abilities;
   protected FoodStats foodStats = new FoodStats();
   public int experienceLevel;
   public int experienceTotal;
   public float experience;
   public FishHook fishHook;
   /** The stack being eaten, drunk or drawn, and the ticks of use left. */
   public ItemStack itemInUse;
   public int itemInUseCount;
   /** Ticks before the player may pick up the next experience orb; the server's player counts it down. */
   public int xpCooldown;
   public float prevCameraYaw;
   public float cameraYaw;
   /** The view's tilt while falling or jumping, as the camera bobs. */
   public float cameraPitch;
   protected boolean sleeping;
   protected int sleepTimer;
   private final GameProfile gameProfile;
   /** The bed the player lies in while asleep. */
   public BlockPos spawnPos;
   /** Where the player comes back after death, set by a bed or a command; null for the world's spawn. */
   private BlockPos spawnPoint;
   private boolean spawnForced;
   private int score;

   public Player(World world, GameProfile gameProfile) {
      super(world);
      this.uuid = gameProfile.getId() != null ? gameProfile.getId() : this.uuid;
      this.gameProfile = gameProfile;
      this.inventory = new PlayerInventory(this);
      this.inventoryContainer = new InventoryMenu(this.inventory, !world.isRemote, this);
      this.openContainer = this.inventoryContainer;
      this.setLocationAndAngles(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttributeMap().registerAttribute(Attributes3.attackDamage).setBaseValue(1.0D);
      this.getEntityAttribute(Attributes3.movementSpeed).setBaseValue(0.1D);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(10, Byte.valueOf((byte) 0));
      this.dataWatcher.register(16, Byte.valueOf((byte) 0));
      this.dataWatcher.register(17, Float.valueOf(0.0F));
      this.dataWatcher.register(18, Integer.valueOf(0));
   }

   /** Whether the player's settings show the given part of the skin. */
   public boolean isPartShown(Category5 part) {
      return (this.dataWatcher.getByte(10) & part.getMask()) == part.getMask();
   }

   public GameProfile getGameProfile() {
      return this.gameProfile;
   }

   @Override
   public String getName() {
      return this.gameProfile.getName();
   }

   @Override
   protected boolean isPlayer() {
      return true;
   }

   public boolean isSpectator() {
      return false;
   }

   public boolean isCreative() {
      return this.abilities.creative;
   }

   public FoodStats getFoodStats() {
      return this.foodStats;
   }

   public boolean canEat(boolean ignoreHunger) {
      return (ignoreHunger || this.foodStats.needsFood()) && !this.abilities.invulnerable;
   }

   public void addExhaustion(float amount) {
      if (!this.abilities.invulnerable && !this.world.isRemote) {
         this.foodStats.addExhaustion(amount);
      }
   }

   @Override
   public ItemStack getHeldItem() {
      return this.inventory.getCurrentItem();
   }

   /** Whether the block drops for this player: it needs no tool, or the held item is the tool. */
   public boolean canHarvestBlock(Block block) {
      ItemStack held = this.getHeldItem();
      return block.getMaterial().isEnabledByDefault() || held != null && held.canHarvest(block);
   }

   /** Empties the hand once its item is used up. */
   public void broadcastBreak() {
      this.inventory.setInventorySlotContents(this.inventory.currentItem, null);
   }

   public ItemStack getCurrentEquippedItem() {
      return this.inventory.getCurrentItem();
   }

   public ItemStack getCurrentItem() {
      return this.inventory.getCurrentItem();
   }

   public void setItemInUse(ItemStack stack, int duration) {
      if (stack != this.itemInUse) {
         this.itemInUse = stack;
         this.itemInUseCount = duration;
         if (!this.world.isRemote) {
            this.setEating(true);
         }
      }
   }

   public boolean isUsingItem() {
      return this.itemInUse != null;
   }

   public int getItemInUseCount() {
      return this.isUsingItem() ? this.itemInUseCount : 0;
   }

   /** Lets go of the item in use, as when the use button is released early. */
   public void stopUsingItem() {
      if (this.itemInUse != null) {
         this.itemInUse.getItem().apply(this.itemInUse, this.world, this, this.itemInUseCount);
      }
      this.clearItemInUse();
   }

   /** The item in use has run its time: eaten, drunk... its result takes its slot. */
   protected void finishUsingItem() {
      if (this.itemInUse != null) {
         ItemStack result = this.itemInUse.getItem().process(this.itemInUse, this.world, this);
         this.inventory.main[this.inventory.currentItem] = result != null && result.count == 0 ? null : result;
         this.clearItemInUse();
      }
   }

   public void clearItemInUse() {
      this.itemInUse = null;
      this.itemInUseCount = 0;
      if (!this.world.isRemote) {
         this.setEating(false);
      }
   }

   /** Shows a chat line to this player; the server's player sends it to its client. */
   public void sendMessage(Node message) {
   }

   /** Opens a chest's or other block's inventory; the server's player sends the window to its client. */
   public void openContainer(ItemContainer inventory) {
   }

   @Override
   public int getMaxInPortalTime() {
      return this.abilities.invulnerable ? 0 : 80;
   }

   @Override
   public int getPortalCooldown() {
      return 10;
   }

   /** Whether this player may hurt the other one; the server's player refuses while PvP is off. */
   public boolean canAttack(Player other) {
      return true;
   }

   /** Hurt but alive: a full food bar heals the player. */
   public boolean shouldHeal() {
      return this.getHealth() > 0.0F && this.getHealth() < this.getMaxHealth();
   }

   /** Opens a tame horse's inventory (saddle, armour, chest); the server's player sends the window to its client. */
   public void openContainer(Vehicle horse, ItemContainer inventory) {
   }

   /** Back to the player's own inventory screen from a chest's, a furnace's...; the server's player tells its client. */
   public void closeScreen() {
      this.openContainer = this.inventoryContainer;
   }

   /** Resets a statistic to zero; the server's player keeps statistics and overrides it. */
   public void handleSlotUpdate(Unit stat) {
   }

   /** Called when a hit lands as a critical; the server's player shows it to the clients. */
   public void onSpectatorTarget(Entity2 target) {
   }

   /** Called when a hit gains from enchantments; the server's player shows it to the clients. */
   public void sendSpectateUpdate(Entity2 target) {
   }

   /** Moves the player to the position; the server's player tells its client as well. */
   public void sendPosition(double x, double y, double z) {
      this.setLocationAndAngles(x, y, z, this.yaw, this.pitch);
   }

   /** Opens a written book; the server's player tells its client to show it. */
   public void handleItemSwing(ItemStack book) {
   }

   /** Spends the given number of levels, as enchanting does. */
   public void setExpLevel(int levels) {
      this.experienceLevel -= levels;
      if (this.experienceLevel < 0) {
         this.experienceLevel = 0;
         this.experience = 0.0F;
         this.experienceTotal = 0;
      }
   }

   /** Opens the trading window of a villager; the server's player sends it to its client. */
   public void openWindow(ClickListener merchant) {
   }

   /** Changes the game mode; the server's player keeps it and tells its client. */
   public void setGameMode(ConfigEntry gameMode) {
   }

   /** Sends the abilities to the client; only the server's player has one. */
   public void sendRespawn() {
   }

   /** Opens the window of a block that has one (crafting table, anvil, enchanting table...). */
   public void displayGui(Describable gui) {
   }

   /** Opens the editor of a sign the player placed. */
   public void applyTemplate(TemplateBlocks sign) {
   }

   /** Shows a status line over the hot bar. */
   public void sendSpawnPosition(Node message) {
   }

   /** Whether the player may open a container locked with the code: an empty code, or a held item named the code. */
   public boolean canOpen(SecretText code) {
      if (code.isEmpty()) {
         return true;
      }
      ItemStack held = this.getCurrentEquippedItem();
      return held != null && held.getDisplayName().equals(code.getValue());
   }

   @Override
   public ProgressCriterion getTeam() {
      return this.world.getScoreboard().getEntryByKey(this.getName());
   }

   /**
    * Uses the held item on the entity: the entity answers first (trading, breeding, taming, riding,
    * milking), else the item acts on a living one (a saddle, a name tag, a dye).
    */
   public boolean interactWith(Entity2 target) {
      if (target.canUseItem(this)) {
         return true;
      }
      ItemStack held = this.getHeldItem();
      if (held == null || !(target instanceof LivingEntity) || !held.getItem().canDrop(held, this, (LivingEntity) target)) {
         return false;
      }
      if (held.count <= 0) {
         this.broadcastBreak();
      }
      return true;
   }

   /** Strikes the entity with the held item: harder while falling, with a push while sprinting. */
   public void setCameraTarget(Entity2 target) {
      if (!target.canBeCollidedWith() || target.hitByEntity(this)) {
         return;
      }
      float damage = (float) this.getEntityAttribute(Attributes3.attackDamage).getValue();
      if (damage <= 0.0F) {
         return;
      }
      boolean critical = this.fallDistance > 0.0F && !this.onGround && !this.isOnLadder() && !this.isInWater() && this.ridingEntity == null;
      if (critical) {
         damage *= 1.5F;
      }
      int knockback = this.isSprinting() ? 1 : 0;
      if (!target.attackEntityFrom(ExprNode.player(this), damage)) {
         return;
      }
      if (knockback > 0) {
         float angle = this.yaw * (float) Math.PI / 180.0F;
         target.addVelocity(-Math.sin(angle) * knockback * 0.5D, 0.1D, Math.cos(angle) * knockback * 0.5D);
         this.motionX *= 0.6D;
         this.motionZ *= 0.6D;
         this.setSprinting(false);
      }
      if (critical) {
         this.onSpectatorTarget(target);
      }
      if (target instanceof LivingEntity) {
         this.applyEnchantments(this, target);
         ItemStack held = this.getCurrentEquippedItem();
         if (held != null) {
            held.damageItem(1, this);
            if (held.count <= 0) {
               this.inventory.setInventorySlotContents(this.inventory.currentItem, null);
            }
         }
      }
      this.addExhaustion(0.3F);
   }

   @Override
   public boolean isSleeping() {
      return this.sleeping;
   }

   /** Called when the player picks up an item or orb; the server tells the clients to show it. */
   public void onPickup(Entity2 entity, int count) {
   }

   @Override
   public void awardKill(Entity2 killed, int points) {
      this.addScore(points);
   }

   /** Takes over from the player this one replaces: everything after a change of world, after a death what is left. */
   public void copyFrom(Player original, boolean death) {
      System.arraycopy(original.inventory.main, 0, this.inventory.main, 0, this.inventory.main.length);
      System.arraycopy(original.inventory.armor, 0, this.inventory.armor, 0, this.inventory.armor.length);
      this.inventory.currentItem = original.inventory.currentItem;
      this.score = original.score;
      if (!death) {
         this.setHealth(original.getHealth());
         this.foodStats = original.foodStats;
         this.experienceLevel = original.experienceLevel;
         this.experienceTotal = original.experienceTotal;
         this.experience = original.experience;
      }
   }

   /** Drops a stack: thrown ahead from the player's hands, or let fall at random around it. */
   public Creeper dropItem(ItemStack stack, boolean thrown) {
      if (stack == null || stack.count == 0) {
         return null;
      }
      Creeper item = new Creeper(this.world, this.posX, this.posY + this.getEyeHeight() - 0.3D, this.posZ, stack);
      item.clearCharge();
      if (thrown) {
         Vector3 look = this.getLookVec();
         item.motionX = look.x * 0.3D;
         item.motionY = look.y * 0.3D + 0.1D;
         item.motionZ = look.z * 0.3D;
      } else {
         float speed = this.random.nextFloat() * 0.5F;
         float angle = this.random.nextFloat() * (float) Math.PI * 2.0F;
         item.motionX = -Math.sin(angle) * speed;
         item.motionY = 0.2D;
         item.motionZ = Math.cos(angle) * speed;
      }
      this.world.spawnEntity(item);
      return item;
   }

   public int getScore() {
      return this.score;
   }

   public void addScore(int amount) {
      this.score += amount;
   }

   /** Counts a statistic up by the given amount; players that keep statistics override it. */
   public void addStat(Object stat, int amount) {
   }

   public void addStat(Object stat) {
      this.addStat(stat, 1);
   }

   /** Adds experience points, going up levels as the bar fills. */
   public void addExperience(int amount) {
      this.score += amount;
      int room = Integer.MAX_VALUE - this.experienceTotal;
      if (amount > room) {
         amount = room;
      }
      this.experience += (float) amount / this.xpBarCap();
      this.experienceTotal += amount;
      while (this.experience >= 1.0F) {
         this.experience = (this.experience - 1.0F) * this.xpBarCap();
         this.addExperienceLevel(1);
         this.experience /= this.xpBarCap();
      }
   }

   public void addExperienceLevel(int levels) {
      this.experienceLevel += levels;
      if (this.experienceLevel < 0) {
         this.experienceLevel = 0;
         this.experience = 0.0F;
         this.experienceTotal = 0;
      }
   }

   /** Points needed to fill the bar of the current level. */
   public int xpBarCap() {
      return this.experienceLevel >= 30 ? 112 + (this.experienceLevel - 30) * 9 : (this.experienceLevel >= 15 ? 37 + (this.experienceLevel - 15) * 5 : 7 + this.experienceLevel * 2);
   }

   @Override
   protected int getExperiencePoints(Player player) {
      int points = this.experienceLevel * 7;
      return points > 100 ? 100 : points;
   }

   /** Marks that the client's modules put on a player; the health tags show them. */
   public final Marks state = new Marks();

   public static class Marks {
      public boolean visible;
      public boolean highlighted;
   }

   private final StringDecryptor21 enderChest = new StringDecryptor21();

   @Override
   public boolean replaceSlot(int slot, ItemStack stack) {
      if (slot < 0 || slot >= this.inventory.main.length) {
         return false;
      }
      this.inventory.main[slot] = stack;
      return true;
   }

   /** The player's own ender chest slots. */
   public StringDecryptor21 getTool() {
      return this.enderChest;
   }

   // The head turn and pitch that renderers draw, taken at the end of each tick.
   public float renderYawHead;
   public float prevRenderYawHead;
   public float renderPitch;
   public float prevRenderPitch;

   @Override
   public void onUpdate() {
      this.tickPlayer();
   }

   /** The player's own update; the server's player runs it when its client reports a move, and its world tick does the rest. */
   public void tickPlayer() {
      this.noClip = this.isSpectator();
      if (this.sleeping) {
         this.sleepTimer++;
         if (this.sleepTimer > 100) {
            this.sleepTimer = 100;
         }
      } else if (this.sleepTimer > 0) {
         this.sleepTimer++;
         if (this.sleepTimer >= 110) {
            this.sleepTimer = 0;
         }
      }
      if (this.itemInUse != null) {
         if (this.inventory.getCurrentItem() != this.itemInUse) {
            this.clearItemInUse();
         } else if (--this.itemInUseCount == 0 && !this.world.isRemote) {
            this.finishUsingItem();
         }
      }
      super.onUpdate();
      this.prevRenderYawHead = this.renderYawHead;
      this.prevRenderPitch = this.renderPitch;
      this.renderYawHead = this.headYaw;
      this.renderPitch = this.pitch;
      if (!this.world.isRemote) {
         this.foodStats.onPlayerUpdate(this);
      }
   }

   @Override
   public void onLivingUpdate() {
      this.prevCameraYaw = this.cameraYaw;
      super.onLivingUpdate();
      float speed = (float) Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
      if (speed > 0.1F) {
         speed = 0.1F;
      }
      if (!this.onGround || this.getHealth() <= 0.0F) {
         speed = 0.0F;
      }
      this.cameraYaw += (speed - this.cameraYaw) * 0.4F;
      if (this.getHealth() > 0.0F && !this.isSpectator()) {
         BoundingBox box = this.boundingBox;
         for (Object other : this.world.getEntitiesInBox(this, new BoundingBox(box.minX - 1.0D, box.minY - 0.5D, box.minZ - 1.0D, box.maxX + 1.0D, box.maxY + 0.5D, box.maxZ + 1.0D))) {
            Entity2 entity = (Entity2) other;
            if (!entity.isDead) {
               entity.onCollideWithPlayer(this);
            }
         }
      }
   }

   @Override
   public void setPositionAndRotation2(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
      this.setPosition(x, y, z);
      this.setRotation(yaw, pitch);
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (this.isEntityInvulnerable(source)) {
         return false;
      }
      if (this.abilities.invulnerable && !source.isCreativeAllowed()) {
         return false;
      }
      if (this.getHealth() <= 0.0F) {
         return false;
      }
      return amount != 0.0F && super.attackEntityFrom(source, amount);
   }

   /** What came of lying down in a bed. */
   public enum SleepResult {
      SUCCESS, DENIED, BLOCKED
   }

   /** Lies down in the bed at the given position: only at night, and with no monster close by. */
   public SleepResult tryStartSleeping(BlockPos pos) {
      if (!this.world.isRemote) {
         if (this.world.isDaytime()) {
            return SleepResult.DENIED;
         }
         BoundingBox around = new BoundingBox(pos.getX() - 8.0D, pos.getY() - 5.0D, pos.getZ() - 8.0D, pos.getX() + 8.0D, pos.getY() + 5.0D, pos.getZ() + 8.0D);
         for (Object other : this.world.getEntitiesOfType(Creature.class, around)) {
            if (((Creature) other).isHostile()) {
               return SleepResult.BLOCKED;
            }
         }
      }
      if (this.isRiding()) {
         this.mountEntity(null);
      }
      this.setPosition(pos.getX() + 0.5D, pos.getY() + 0.6875D, pos.getZ() + 0.5D);
      this.motionX = this.motionY = this.motionZ = 0.0D;
      this.sleeping = true;
      this.sleepTimer = 0;
      this.spawnPos = pos;
      return SleepResult.SUCCESS;
   }

   /** Wakes the player: at once, or letting the sleep timer run out its last ticks. */
   public void updateAbilities(boolean immediately, boolean updateWorld, boolean setSpawn) {
      if (setSpawn && this.spawnPos != null) {
         this.setSpawnPoint(this.spawnPos, false);
      }
      this.sleeping = false;
      this.sleepTimer = immediately ? 0 : 100;
   }

   public BlockPos getSpawnPoint() {
      return this.spawnPoint;
   }

   /** Whether the spawn point holds even without a bed there. */
   public boolean isSpawnForced() {
      return this.spawnForced;
   }

   public void setSpawnPoint(BlockPos pos, boolean forced) {
      this.spawnPoint = pos;
      this.spawnForced = pos != null && forced;
   }

   public boolean isPlayerSleeping() {
      return this.sleeping;
   }

   public boolean isPlayerFullyAsleep() {
      return this.sleeping && this.sleepTimer >= 100;
   }

   public int getSleepTimer() {
      return this.sleepTimer;
   }

   @Override
   public float getEyeHeight() {
      return this.isSneaking() ? 1.54F : 1.62F;
   }

   /** Whether the player may change the block at the given position from the given side with the stack. */
   public boolean canEdit(BlockPos pos, Direction side, ItemStack stack) {
      return this.abilities.allowEdit;
   }

   public boolean canPlace(BlockPos pos, Direction side, ItemStack stack) {
      return this.canEdit(pos, side, stack);
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      tag.putInt("XpLevel", this.experienceLevel);
      tag.putInt("XpTotal", this.experienceTotal);
      tag.putFloat("XpP", this.experience);
      tag.putInt("Score", this.score);
      tag.putBoolean("Sleeping", this.sleeping);
      tag.putShort("SleepTimer", (short) this.sleepTimer);
      this.foodStats.write(tag);
      this.abilities.writeTo(tag);
      tag.put("EnderItems", this.enderChest.collectItems());
      if (this.spawnPoint != null) {
         tag.putInt("SpawnX", this.spawnPoint.getX());
         tag.putInt("SpawnY", this.spawnPoint.getY());
         tag.putInt("SpawnZ", this.spawnPoint.getZ());
         tag.putBoolean("SpawnForced", this.spawnForced);
      }
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.experienceLevel = tag.getInt("XpLevel");
      this.experienceTotal = tag.getInt("XpTotal");
      this.experience = tag.getFloat("XpP");
      this.score = tag.getInt("Score");
      this.sleeping = tag.getBoolean("Sleeping");
      this.sleepTimer = tag.getShort("SleepTimer");
      this.foodStats.read(tag);
      this.abilities.readFrom(tag);
      if (tag.hasKey("EnderItems", 9)) {
         this.enderChest.restoreItems(tag.getList("EnderItems", 10));
      }
      if (tag.hasKey("SpawnX")) {
         this.setSpawnPoint(new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ")), tag.getBoolean("SpawnForced"));
      }
   }
}
