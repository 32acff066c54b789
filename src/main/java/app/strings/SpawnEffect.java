package app.strings;

import java.util.List;

/**
 * A lightning bolt. It sets fire where it strikes (unless the difficulty is peaceful or easy) and,
 * for the few ticks it flashes, burns and hurts the entities beside it. A bolt can flash more than
 * once before it goes. The world keeps it with its weather effects (World.addEffect).
 */
public class SpawnEffect extends Entity2 {
   // 2 when made; counts down each tick, a flash restarts it at 1
   private int lightningState = 2;
   // the seed of the bolt's shape, new for each flash
   public long boltVertex;
   // how many more flashes the bolt makes
   private int boltLivingTime;

   public SpawnEffect(World world, double x, double y, double z) {
      super(world);
      this.setLocationAndAngles(x, y, z, 0.0F, 0.0F);
      this.boltVertex = this.random.nextLong();
      this.boltLivingTime = this.random.nextInt(3) + 1;
      this.igniteAround(4);
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      --this.lightningState;
      if (this.lightningState < 0) {
         if (this.boltLivingTime == 0) {
            this.setDead();
         } else if (this.lightningState < -this.random.nextInt(10)) {
            --this.boltLivingTime;
            this.lightningState = 1;
            this.boltVertex = this.random.nextLong();
            this.igniteAround(0);
         }
      }
      if (this.lightningState >= 0 && !this.world.isRemote) {
         BoundingBox box = new BoundingBox(this.posX - 3.0D, this.posY - 3.0D, this.posZ - 3.0D, this.posX + 3.0D, this.posY + 9.0D, this.posZ + 3.0D);
         List entities = this.world.getEntitiesInBox(this, box);
         for (Object value : entities) {
            ((Entity2) value).onDamage(this);
         }
      }
   }

   /** Lights the spot of the bolt and, when spread is above 0, that many spots around it. */
   private void igniteAround(int spread) {
      if (this.world.isRemote || this.world.getDifficulty() == Difficulty.PEACEFUL || this.world.getDifficulty() == Difficulty.EASY) {
         return;
      }
      BlockPos center = new BlockPos(this);
      if (!this.world.isAreaLoaded(center, 10)) {
         return;
      }
      this.ignite(center);
      for (int i = 0; i < spread; ++i) {
         this.ignite(center.offsetBy(this.random.nextInt(3) - 1, this.random.nextInt(3) - 1, this.random.nextInt(3) - 1));
      }
   }

   private void ignite(BlockPos pos) {
      if (this.world.isAirBlock(pos) && Blocks.FIRE.canPlaceBlockAt(this.world, pos)) {
         this.world.setBlockState(pos, Blocks.FIRE.getDefaultState(), 3);
      }
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
   }
}
