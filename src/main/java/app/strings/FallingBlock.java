package app.strings;

/**
 * A block falling as an entity: it drops under gravity and, when it lands, is placed again where it
 * stops, or dropped as an item when that cell can't take it.
 */
public class FallingBlock extends Entity2 {
   private BlockState state;
   public int fallTime;
   public boolean shouldDropItem = true;

   public FallingBlock(World world) {
      super(world);
   }

   public FallingBlock(World world, double x, double y, double z, BlockState state) {
      super(world);
      this.state = state;
      this.setSize(0.98F, 0.98F);
      this.setPosition(x, y, z);
      this.motionX = 0.0D;
      this.motionY = 0.0D;
      this.motionZ = 0.0D;
      this.prevPosX = x;
      this.prevPosY = y;
      this.prevPosZ = z;
   }

   public BlockState getBlock() {
      return this.state;
   }

   @Override
   protected boolean canTriggerWalking() {
      return false;
   }

   @Override
   public boolean canBeCollidedWith() {
      return !this.isDead;
   }

   @Override
   public void onUpdate() {
      Block block = this.state.getBlock();
      if (block.getMaterial() == Material.AIR) {
         this.setDead();
         return;
      }
      this.prevPosX = this.posX;
      this.prevPosY = this.posY;
      this.prevPosZ = this.posZ;
      BlockPos start = new BlockPos(this);
      if (this.fallTime++ == 0) {
         if (this.world.getBlockState(start).getBlock() == block) {
            this.world.setBlockState(start, Blocks.AIR.getDefaultState());
         } else if (!this.world.isRemote) {
            this.setDead();
            return;
         }
      }
      this.motionY -= 0.04D;
      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      this.motionX *= 0.98D;
      this.motionY *= 0.98D;
      this.motionZ *= 0.98D;
      if (this.world.isRemote) {
         return;
      }
      BlockPos pos = new BlockPos(this);
      if (this.onGround) {
         this.motionX *= 0.7D;
         this.motionZ *= 0.7D;
         this.motionY *= -0.5D;
         if (this.world.getBlockState(pos).getBlock() != Blocks.movingPiston) {
            this.setDead();
            boolean replaceable = this.world.getBlockState(pos).getBlock().isReplaceable(this.world, pos);
            if (replaceable && !BaseBlock.canFallInto(this.world, pos.down())) {
               this.world.setBlockState(pos, this.state, 3);
            } else if (this.shouldDropItem) {
               this.dropItem(new ItemStack(block, 1, block.damageDropped(this.state)), 0.0F);
            }
         }
      } else if (this.fallTime > 100 && (pos.getY() < 1 || pos.getY() > 256) || this.fallTime > 600) {
         if (this.shouldDropItem) {
            this.dropItem(new ItemStack(block, 1, block.damageDropped(this.state)), 0.0F);
         }
         this.setDead();
      }
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      Block block = this.state != null ? this.state.getBlock() : Blocks.AIR;
      Object name = Block.REGISTRY.getNameForObject(block);
      tag.setString("Block", name == null ? "" : name.toString());
      tag.setByte("Data", (byte) block.getMetaFromState(this.state));
      tag.setByte("Time", (byte) this.fallTime);
      tag.setBoolean("DropItem", this.shouldDropItem);
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      Block block = Block.getBlockFromName(tag.getString("Block"));
      int meta = tag.getByte("Data") & 255;
      this.state = block == null ? Blocks.sand.getDefaultState() : (BlockState) block.getStateFromMeta(meta);
      this.fallTime = tag.getByte("Time") & 255;
      if (tag.hasKey("DropItem")) {
         this.shouldDropItem = tag.getBoolean("DropItem");
      }
   }
}
