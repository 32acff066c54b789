/*
 * A villager whose profession lives in data watcher slot 16 and picks one of five rows of trade
 * makers. Its trade list stays null until the first getSavedStates call or a load; after that,
 * each completed trade may append another through addTrade. customer holds the single trading
 * player set through setScene. On the server it also gathers nearby dropped food into its
 * eight-slot inventory, which canBreed and hasSeeds then inspect.
 */
package app.strings;

import java.util.Random;

/**
 * A villager. Its profession (0 farmer, 1 librarian, 2 priest, 3 smith, 4 butcher) picks its coat and
 * its trades; it trades with one player at a time, and each trade it makes may add another. It keeps
 * eight slots of food it picks up and shares, plays while a child, and runs from zombies.
 */
public class EntityVillager extends AgeableMob implements ClickListener {
   private static final int PROFESSION = 16;
   private final ChunkArray inventory = new ChunkArray("Items", false, 8);
   /**
    * Non-null while a player is trading, and canUseItem opens no trades for anyone else meanwhile.
    */
   private Player customer;
   /**
    * Null until first needed; writeEntityToNBT saves offers only once they are built.
    */
   private EntryList4 trades;
   private boolean playing;

   public EntityVillager(World world) {
      this(world, 0);
   }

   public EntityVillager(World world, int profession) {
      super(world);
      this.setProfession(profession);
      this.setSize(0.6F, 1.8F);
      ((NavigatorHolder) this.getView()).setAvoidWater(true);
      this.goalSelector.addGoal(0, new GoalFloat(this));
      this.goalSelector.addGoal(1, new GoalMeleeAttack(this, new com.google.common.base.Predicate() {
         @Override
         public boolean apply(Object entity) {
            return entity instanceof EntityHost;
         }
      }, 8.0F, 0.6D, 0.6D));
      this.goalSelector.addGoal(1, new TargetSearchGoal(this));
      this.goalSelector.addGoal(1, new NearestTargetGoal2(this));
      this.goalSelector.addGoal(2, new MoveToTargetGoal(this));
      this.goalSelector.addGoal(4, new CooldownTask(this, true));
      this.goalSelector.addGoal(5, new NearestTargetGoal(this));
      this.goalSelector.addGoal(6, new TargetSeekTask(this, 0.32D));
      // Decided from the constructor's argument alone: a later setProfession, as readEntityFromNBT
      // does after the one-argument constructor passed 0, neither adds nor removes this goal.
      if (profession == 0) {
         this.goalSelector.addGoal(6, new EntityGoal(this, 0.6D));
      }
      this.goalSelector.addGoal(9, new ItemDropGoal(this));
      this.goalSelector.addGoal(9, new MoveToPositionGoal(this, 0.6D));
      this.goalSelector.addGoal(10, new TargetNearestGoal(this, Player.class, 8.0F));
      this.goalSelector.addGoal(10, new RandomWanderGoal(this));
      // Without this flag onLivingUpdate gathers nothing.
      this.setCanPickUpLoot(true);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.dataWatcher.register(PROFESSION, Integer.valueOf(0));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.5D);
   }

   public int getProfession() {
      // The stored raw value is folded into 0 to 4, keeping TRADES indexes in range: 7 gives 2,
      // and -3 gives -3 % 5 = -3, raised to 0.
      return Math.max(this.dataWatcher.getInt(PROFESSION) % 5, 0);
   }

   public void setProfession(int profession) {
      this.dataWatcher.update(PROFESSION, Integer.valueOf(profession));
   }

   public ChunkArray getItemSlots() {
      return this.inventory;
   }

   public boolean isTrading() {
      return this.customer != null;
   }

   public boolean isPlaying() {
      return this.playing;
   }

   public void setPlaying(boolean playing) {
      this.playing = playing;
   }

   /** Whether it has food to spare for another villager: bread, potatoes, carrots, or wheat to bake. */
   public boolean canBreed() {
      for (int slot = 0; slot < this.inventory.getSize(); ++slot) {
         ItemStack stack = this.inventory.getSlot(slot);
         // Counts are per slot, not summed: two slots of 2 bread give false, while one slot of 3
         // gives true.
         if (stack != null && ((stack.getItem() == Items.BREAD || stack.getItem() == Items.POTATO || stack.getItem() == Items.CARROT)
               && stack.count >= 3 || stack.getItem() == Items.WHEAT && stack.count >= 9)) {
            return true;
         }
      }
      return false;
   }

   /** Whether it carries something to plant: seeds, potatoes or carrots. */
   public boolean hasSeeds() {
      for (int slot = 0; slot < this.inventory.getSize(); ++slot) {
         ItemStack stack = this.inventory.getSlot(slot);
         if (stack != null && (stack.getItem() == Items.wheatSeeds || stack.getItem() == Items.POTATO || stack.getItem() == Items.CARROT)) {
            return true;
         }
      }
      return false;
   }

   /** Picks up the food it may carry. */
   @Override
   public void onLivingUpdate() {
      super.onLivingUpdate();
      if (!this.world.isRemote && this.canPickUpLoot()) {
         // The box grows by 1 sideways but not vertically; each drop's stack is merged by
         // coalesce, which returns what would not fit.
         for (Object object : this.world.getEntitiesOfType(Creeper.class, this.boundingBox.expand(1.0D, 0.0D, 1.0D))) {
            Creeper drop = (Creeper) object;
            ItemStack stack = drop.getStack();
            if (drop.isDead || stack == null) {
               continue;
            }
            Item item = stack.getItem();
            if (item == Items.BREAD || item == Items.POTATO || item == Items.CARROT || item == Items.WHEAT || item == Items.wheatSeeds) {
               ItemStack left = this.inventory.coalesce(stack);
               // If everything is absorbed the drop is removed; otherwise the drop keeps only the
               // leftover count.
               if (left == null) {
                  drop.setDead();
               } else {
                  stack.count = left.count;
               }
            }
         }
      }
   }

   @Override
   protected boolean canDespawn() {
      return false;
   }

   /** A click opens its trades, unless it is a child or already trading. */
   @Override
   public boolean canUseItem(Player player) {
      // A sneaking player, a child, or a villager already trading falls through to super.
      if (this.isEntityAlive() && !this.isTrading() && !this.isChild() && !player.isSneaking()) {
         // Opens the window only on the server and only with at least one trade, building the list
         // if needed; the client still returns true.
         if (!this.world.isRemote && !this.getSavedStates(player).isEmpty()) {
            this.setScene(player);
            player.openWindow(this);
         }
         return true;
      }
      return super.canUseItem(player);
   }

   @Override
   public Label getTitle() {
      return new Label(this.getName());
   }

   @Override
   public EntryList4 getSavedStates(Player player) {
      // Lazily builds the list with one trade; addTrade needs this.trades to be non-null before it
      // emits.
      if (this.trades == null) {
         this.trades = new EntryList4();
         this.addTrade(this.random);
      }
      return this.trades;
   }

   /** A trade was made: the next one may be new, and the villager gains some experience to drop. */
   @Override
   public void handleEvent(SavedState trade) {
      trade.advance();
      this.livingSoundTime = -this.getTalkInterval();
      // Using the newest offer always adds one; using any other gives a one-in-five chance.
      // Example: with three offers, using the third adds a fourth.
      if (trade == this.trades.get(this.trades.size() - 1) || this.random.nextInt(5) == 0) {
         this.addTrade(this.random);
      }
      if (!this.world.isRemote) {
         // The Baby spawned here gets 3 + nextInt(4), so 3 to 6.
         this.world.spawnEntity(new Baby(this.world, this.posX, this.posY + 0.5D, this.posZ, 3 + this.random.nextInt(4)));
      }
   }

   @Override
   public void handleNotice(ItemStack offered) {
   }

   @Override
   public Player getScene() {
      return this.customer;
   }

   @Override
   public void setScene(Player player) {
      this.customer = player;
   }

   /** Each profession's trades (the Emitter family): goods for an emerald, emeralds for goods, enchanted goods, cooking. */
   private static final Emitter[][] TRADES = {
      {new LiteralEmitter(Items.wheat, new RandomRange(8, 19)), new SignedEmitter(Items.bread, new RandomRange(-4, -1)), new SignedEmitter(Items.apple, new RandomRange(-4, -1))},
      {new LiteralEmitter(Items.paper, new RandomRange(8, 19)), new ConstantEmitter()},
      {new LiteralEmitter(Items.rottenFlesh, new RandomRange(8, 19)), new LiteralEmitter(Items.goldIngot, new RandomRange(8, 19)), new SignedEmitter(Items.redstone, new RandomRange(-4, -1))},
      {new LiteralEmitter(Items.coal, new RandomRange(8, 19)), new LiteralEmitter(Items.ironIngot, new RandomRange(8, 19)), new OffsetEmitter(Items.ironSword, new RandomRange(1, 3))},
      {new LiteralEmitter(Items.coal, new RandomRange(8, 19)), new BinaryEmitter(Items.porkchop, new RandomRange(1, 4), Items.cookedPorkchop, new RandomRange(1, 4))}
   };

   /** Adds one trade of its profession, picked at random from its list. */
   private void addTrade(Random random) {
      // The rows have 3, 2, 3, 3 and 2 entries; each call appends one offer to this.trades through
      // emit.
      Emitter[] offers = TRADES[this.getProfession()];
      offers[random.nextInt(offers.length)].emit(this.trades, random);
   }

   @Override
   public EntityVillager findTarget(AgeableMob mate) {
      // The mate is ignored and the child gets a random profession from 0 to 4, which also fixes
      // whether it gets the profession-0 goal.
      return new EntityVillager(this.world, this.random.nextInt(5));
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      // Saves the folded profession, so a raw 7 is written as 2.
      tag.putInt("Profession", this.getProfession());
      if (this.trades != null) {
         tag.putCompound("Offers", this.trades.toTag());
      }
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.setProfession(tag.getInt("Profession"));
      // Without an Offers key the field is left as it was, and a fresh villager builds its list
      // lazily later.
      if (tag.hasKey("Offers")) {
         this.trades = new EntryList4(tag.getCompound("Offers"));
      }
   }
}
