package app.strings;

/**
 * A golem of snow: it throws snowballs at hostile mobs, leaves a trail of snow where it walks, and
 * takes damage in water and where the ground is too warm for snow.
 */
public class SmallGolem extends Mob implements Attacker {
   public SmallGolem(World world) {
      super(world);
      this.setSize(0.7F, 1.9F);
      this.sensor.addTask(1, new TrackingController(this, 1.25, 20, 10.0F));
      this.sensor.addTask(2, new RandomStrollGoal(this, 1.0));
      this.sensor.addTask(3, new TargetNearestGoal(this, Player.class, 6.0F));
      this.sensor.addTask(4, new RandomWanderGoal(this));
      this.targetTasks.addTask(1, new TargetSearchTask(this, Animal2.class, true));
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(4.0);
      this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.2);
   }

   @Override
   public void onLivingUpdate() {
      super.onLivingUpdate();
      if (this.world.isRemote) {
         return;
      }
      if (this.isWet()) {
         this.attackEntityFrom(ExprNode.secondPiercing, 1.0F);
      }
      BlockPos feet = new BlockPos(this.posX, this.posY, this.posZ);
      if (this.world.getBiome(feet).getTemperatureAt(feet) > 1.0F) {
         this.attackEntityFrom(ExprNode.fire, 1.0F);
      }
      // Snow settles at the four corners under the golem where there is air and the ground is cold.
      for (int corner = 0; corner < 4; ++corner) {
         double x = this.posX + (corner % 2 * 2 - 1) * 0.25D;
         double z = this.posZ + (corner / 2 % 2 * 2 - 1) * 0.25D;
         BlockPos pos = new BlockPos(x, this.posY, z);
         if (this.world.isAirBlock(pos) && this.world.getBiome(pos).getTemperatureAt(pos) < 0.8F
               && Blocks.snowLayer.canPlaceBlockAt(this.world, pos)) {
            this.world.setBlockState(pos, Blocks.snowLayer.getDefaultState());
         }
      }
   }

   /** Throws a snowball at the target, aimed a little high so that it arcs onto it. */
   @Override
   public void attack(LivingEntity target, float distanceFactor) {
      EffectEntity snowball = new EffectEntity(this.world, this);
      double dx = target.posX - this.posX;
      double dy = target.posY + target.getEyeHeight() - 1.1D - snowball.posY;
      double dz = target.posZ - this.posZ;
      double lift = Math.sqrt(dx * dx + dz * dz) * 0.2D;
      snowball.draw(dx, dy + lift, dz, 1.6F, 12.0F);
      this.world.spawnEntity(snowball);
   }

   @Override
   protected void spawnPages(boolean playerKilled, int lootingLevel) {
      int count = this.random.nextInt(16);
      if (count > 0) {
         this.dropItem(Items.snowball, count);
      }
   }

   @Override
   public float getEyeHeight() {
      return 1.7F;
   }
}
