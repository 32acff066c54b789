package app.strings;

import java.util.List;

/**
 * The end boss: a long flying body that circles its island, dives at players and strikes what it flies
 * through, heals from the nearest crystal, and dies in a slow burst that leaves experience and a portal
 * home. It keeps its last 64 yaws and heights, so the model bends neck and tail along the path it flew.
 */
public class SegmentedFlyingBoss extends Creature implements Spawnable {
   private final double[][] path = new double[64][2];
   private int pathIndex = -1;
   public float prevWingFlap;
   public float wingFlap;
   /** The crystal that heals it, and that the renderer draws a beam to. */
   public EndCrystal nearestCrystal;
   /** The plain death tilt the renderer reads; this boss dies by its own long death, so it stays 0. */
   public int dyingTicks;
   private double targetX;
   private double targetY = 100.0D;
   private double targetZ;
   private Entity2 target;
   private boolean forceNewTarget;

   public SegmentedFlyingBoss(World world) {
      super(world);
      this.setSize(16.0F, 8.0F);
      this.noClip = true;
      this.isImmuneToFire = true;
      this.ignoreFrustumCheck = true;
      this.setHealth(this.getMaxHealth());
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttribute(Attributes3.maxHealth).setBaseValue(200.0D);
   }

   public void placeAt(double x, double y, double z, float yaw, float pitch) {
      this.setLocationAndAngles(x, y, z, yaw, pitch);
   }

   /** The yaw and height it had the given number of ticks ago, between that tick and the one before. */
   public double[] getInterpolatedPos(int ticksAgo, float partialTicks) {
      if (this.getHealth() <= 0.0F) {
         partialTicks = 0.0F;
      }
      float back = 1.0F - partialTicks;
      int now = this.pathIndex - ticksAgo & 63;
      int before = this.pathIndex - ticksAgo - 1 & 63;
      double yaw = this.path[before][0] + wrapAngle((float) (this.path[now][0] - this.path[before][0])) * back;
      double y = this.path[before][1] + (this.path[now][1] - this.path[before][1]) * back;
      return new double[] {yaw, y};
   }

   @Override
   public void onLivingUpdate() {
      this.prevWingFlap = this.wingFlap;
      if (this.getHealth() <= 0.0F) {
         return;
      }
      this.updateCrystal();
      float speed = (float) Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
      this.wingFlap += 0.2F / (speed * 10.0F + 1.0F) * (float) Math.pow(2.0D, this.motionY);
      this.yaw = wrapAngle(this.yaw);
      if (this.pathIndex < 0) {
         for (double[] entry : this.path) {
            entry[0] = this.yaw;
            entry[1] = this.posY;
         }
      }
      this.pathIndex = this.pathIndex + 1 & 63;
      this.path[this.pathIndex][0] = this.yaw;
      this.path[this.pathIndex][1] = this.posY;
      if (this.world.isRemote) {
         if (this.newPosRotationIncrements > 0) {
            double x = this.posX + (this.newPosX - this.posX) / this.newPosRotationIncrements;
            double y = this.posY + (this.newPosY - this.posY) / this.newPosRotationIncrements;
            double z = this.posZ + (this.newPosZ - this.posZ) / this.newPosRotationIncrements;
            this.yaw += wrapAngle((float) (this.newRotationYaw - this.yaw)) / this.newPosRotationIncrements;
            this.pitch += (float) (this.newRotationPitch - this.pitch) / this.newPosRotationIncrements;
            this.newPosRotationIncrements--;
            this.setPosition(x, y, z);
         }
      } else {
         this.steer();
         this.strikeNearby();
      }
      this.bodyYaw = this.yaw;
      this.headYaw = this.yaw;
   }

   /** Turns towards the target point and flies on; picks a new one when there, stuck or hurt. */
   private void steer() {
      if (this.target != null) {
         this.targetX = this.target.posX;
         this.targetZ = this.target.posZ;
         double flat = Math.sqrt((this.targetX - this.posX) * (this.targetX - this.posX) + (this.targetZ - this.posZ) * (this.targetZ - this.posZ));
         // dive at the target from above, lower the closer it gets
         this.targetY = this.target.boundingBox.minY + Math.min(flat / 80.0D - 0.6D, 10.0D);
         if (this.target.isDead) {
            this.target = null;
         }
      } else {
         this.targetX += this.random.nextGaussian() * 2.0D;
         this.targetZ += this.random.nextGaussian() * 2.0D;
      }
      double dx = this.targetX - this.posX;
      double dy = this.targetY - this.posY;
      double dz = this.targetZ - this.posZ;
      double distanceSq = dx * dx + dy * dy + dz * dz;
      if (this.forceNewTarget || distanceSq < 100.0D || distanceSq > 22500.0D || this.isCollidedHorizontally || this.isCollidedVertically) {
         this.pickTarget();
      }
      double flat = Math.sqrt(dx * dx + dz * dz);
      double climb = MathHelper.clampDouble(dy / Math.max(flat, 1.0D), -0.6D, 0.6D);
      this.motionY += climb * 0.1D;
      float wantedYaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
      float turn = MathHelper.clampFloat(wrapAngle(wantedYaw - this.yaw), -50.0F, 50.0F);
      this.randomYawVelocity = this.randomYawVelocity * 0.8F + turn * 0.7F / (speedFactor() + 1.0F);
      this.yaw += this.randomYawVelocity * 0.1F;
      this.moveFlying(0.0F, 1.0F, 0.06F * (1.0F / (Math.abs(turn) / 50.0F + 1.0F)));
      this.moveEntity(this.motionX, this.motionY, this.motionZ);
      this.motionX *= 0.8D;
      this.motionY *= 0.91D;
      this.motionZ *= 0.8D;
   }

   private float speedFactor() {
      return (float) Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ) + 1.0F;
   }

   /** Half the time a player within reach, else a point in the air over the island. */
   private void pickTarget() {
      this.forceNewTarget = false;
      Player player = this.world.getClosestPlayer(this, 150.0D);
      if (this.random.nextInt(2) == 0 && player != null && !player.abilities.invulnerable) {
         this.target = player;
         return;
      }
      this.target = null;
      do {
         this.targetX = (this.random.nextFloat() * 2.0F - 1.0F) * 60.0F;
         this.targetY = 70.0F + this.random.nextFloat() * 50.0F;
         this.targetZ = (this.random.nextFloat() * 2.0F - 1.0F) * 60.0F;
      } while (this.getDistanceSq(this.targetX, this.targetY, this.targetZ) < 100.0D);
   }

   /** Strikes and throws aside every living thing it flies through. */
   private void strikeNearby() {
      List entities = this.world.getEntitiesInBox(this, this.boundingBox.expand(1.0D, 1.0D, 1.0D));
      for (Object object : entities) {
         if (!(object instanceof LivingEntity)) {
            continue;
         }
         Entity2 entity = (Entity2) object;
         double dx = entity.posX - this.posX;
         double dz = entity.posZ - this.posZ;
         double flat = Math.max(dx * dx + dz * dz, 0.1D);
         if (entity.attackEntityFrom(ExprNode.mob(this), 10.0F)) {
            entity.addVelocity(dx / flat * 4.0D, 0.2D, dz / flat * 4.0D);
            this.applyEnchantments(this, entity);
         }
      }
   }

   /** Heals one point every half second from the nearest crystal; looks for one now and then. */
   private void updateCrystal() {
      if (this.nearestCrystal != null) {
         if (this.nearestCrystal.isDead) {
            this.nearestCrystal = null;
            this.forceNewTarget = true;
         } else if (this.ticksExisted % 10 == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(1.0F);
         }
      }
      if (this.random.nextInt(10) == 0) {
         EndCrystal closest = null;
         double closestSq = Double.MAX_VALUE;
         for (Object object : this.world.getEntitiesOfType(EndCrystal.class, this.boundingBox.expand(32.0D, 32.0D, 32.0D))) {
            EndCrystal crystal = (EndCrystal) object;
            double distanceSq = crystal.getDistanceSqToEntity(this);
            if (distanceSq < closestSq) {
               closestSq = distanceSq;
               closest = crystal;
            }
         }
         this.nearestCrystal = closest;
      }
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (source.getEntity() instanceof Player || source.isExplosive()) {
         this.forceNewTarget = true;
      }
      return super.attackEntityFrom(source, amount);
   }

   /** Rises and bursts for ten seconds, dropping experience towards the end, then opens the portal home. */
   @Override
   protected void onDeathUpdate() {
      this.deathTime++;
      if (this.deathTime >= 180 && this.deathTime <= 200) {
         float dx = (this.random.nextFloat() - 0.5F) * 8.0F;
         float dy = (this.random.nextFloat() - 0.5F) * 4.0F;
         float dz = (this.random.nextFloat() - 0.5F) * 8.0F;
         this.world.spawnParticle(ParticleType.hugeExplosion, this.posX + dx, this.posY + 2.0D + dy, this.posZ + dz, 0.0D, 0.0D, 0.0D);
      }
      if (!this.world.isRemote) {
         if (this.deathTime > 150 && this.deathTime % 5 == 0) {
            this.dropExperience(1000);
         }
         if (this.deathTime == 200) {
            this.dropExperience(2000);
            this.placePortal(this.world.getTopSolid(new BlockPos(0, 0, 0)));
         }
      }
      this.moveEntity(0.0D, 0.1D, 0.0D);
      this.yaw += 20.0F;
      this.bodyYaw = this.yaw;
      if (this.deathTime == 200 && !this.world.isRemote) {
         this.setDead();
      }
   }

   private void dropExperience(int points) {
      while (points > 0) {
         int split = Baby.tierFor(points);
         points -= split;
         this.world.spawnEntity(new Baby(this.world, this.posX, this.posY, this.posZ, split));
      }
   }

   /** A bedrock rim around a pool of portal, with a pillar in the middle. */
   private void placePortal(BlockPos centre) {
      for (int x = -4; x <= 4; ++x) {
         for (int z = -4; z <= 4; ++z) {
            double distance = Math.sqrt(x * x + z * z);
            if (distance > 3.5D) {
               continue;
            }
            BlockPos pos = centre.offsetBy(x, -1, z);
            this.world.setBlockState(pos, Blocks.bedrock.getDefaultState());
            if (distance < 2.5D) {
               this.world.setBlockState(pos.up(), Blocks.endPortal.getDefaultState());
            } else {
               this.world.setBlockState(pos.up(), Blocks.bedrock.getDefaultState());
            }
         }
      }
      for (int y = 0; y < 4; ++y) {
         this.world.setBlockState(centre.offsetBy(0, y, 0), Blocks.bedrock.getDefaultState());
      }
   }

   @Override
   protected boolean canDespawn() {
      return false;
   }

   @Override
   protected int getExperiencePoints(Player player) {
      return 0;
   }

   @Override
   public void fall(float distance, float damageMultiplier) {
   }

   // the boss bar reads the name and the health against the maximum
   @Override
   public Node getBounds() {
      return this.getDisplayName();
   }

   @Override
   public float getWidth() {
      return this.getMaxHealth();
   }

   @Override
   public float getHeight() {
      return this.getHealth();
   }
}
