package app.strings;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Base of everything that lives in a world and moves: position, motion, rotation, the collision box,
 * movement against the world's boxes, fire, riding, damage hooks and NBT save and load.
 */
public abstract class Entity2 {
   private static int nextEntityId;
   public int entityId;
   public World world;
   public double posX;
   public double posY;
   public double posZ;
   public double prevPosX;
   public double prevPosY;
   public double prevPosZ;
   public double lastTickPosX;
   public double lastTickPosY;
   public double lastTickPosZ;
   public double motionX;
   public double motionY;
   public double motionZ;
   public float yaw;
   public float pitch;
   public float prevYaw;
   public float prevPitch;
   public BoundingBox boundingBox;
   public boolean onGround;
   public boolean isCollidedHorizontally;
   public boolean isCollidedVertically;
   public boolean isCollided;
   public boolean velocityChanged;
   public boolean isAirBorne;
   public boolean isDead;
   public float width = 0.6F;
   public float height = 1.8F;
   public float prevDistanceWalked;
   public float distanceWalked;
   private int nextStepDistance = 1;
   public float fallDistance;
   public float stepHeight;
   public boolean noClip;
   /** How much of a push from another entity this one ignores, from 0 to 1. */
   public float collisionReduction;
   /** Set for entities that float: walking then adds no gravity. */
   public boolean noGravity;
   public float ySize;
   public Random random = new Random();
   /** The same generator as {@link #random}, under the name some subclasses read. */
   public final Random rand = this.random;
   public int ticksExisted;
   public int fire;
   public int fireResistance = 1;
   protected boolean inWater;
   public int hurtResistantTime;
   protected boolean firstUpdate = true;
   protected boolean isImmuneToFire;
   public DataWatcher2 dataWatcher;
   public Entity2 riddenByEntity;
   public Entity2 ridingEntity;
   public boolean addedToChunk;
   public int chunkCoordX;
   public int chunkCoordY;
   public int chunkCoordZ;
   public int serverPosX;
   public int serverPosY;
   public int serverPosZ;
   public boolean ignoreFrustumCheck;
   public double renderDistanceWeight = 1.0D;
   public int dimension;
   public int timeUntilPortal;
   /** Stands in a portal this tick, and the ticks it has stood there. */
   public boolean inPortal;
   public int portalCounter;
   public boolean preventEntitySpawning;
   public UUID uuid = UUID.randomUUID();
   private String customName = "";
   private boolean invulnerable;
   private boolean silent;

   public Entity2(World world) {
      this.entityId = nextEntityId++;
      this.world = world;
      this.boundingBox = new BoundingBox(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
      this.setPosition(0.0D, 0.0D, 0.0D);
      this.dataWatcher = new DataWatcher2(this);
      this.dataWatcher.register(0, Byte.valueOf((byte) 0));
      this.dataWatcher.register(1, Short.valueOf((short) 300));
      this.entityInit();
   }

   /** Registers the entity's watched values; subclasses add their own. */
   protected void entityInit() {
   }

   public int getEntityId() {
      return this.entityId;
   }

   public void setEntityId(int id) {
      this.entityId = id;
   }

   public UUID getUniqueID() {
      return this.uuid;
   }

   public World getWorld() {
      return this.world;
   }

   public void setWorld(World world) {
      this.world = world;
   }

   public Random getRandom() {
      return this.random;
   }

   public DataWatcher2 getDataWatcher() {
      return this.dataWatcher;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Entity2 && ((Entity2) other).entityId == this.entityId;
   }

   @Override
   public int hashCode() {
      return this.entityId;
   }

   public void setDead() {
      this.isDead = true;
   }

   public boolean isEntityAlive() {
      return !this.isDead;
   }

   public boolean isAlive() {
      return !this.isDead;
   }

   public boolean isValid() {
      return !this.isDead;
   }

   public int getId() {
      return this.entityId;
   }

   public Entity2 getRidingEntity() {
      return this.ridingEntity;
   }

   public boolean isSleeping() {
      return false;
   }

   public Direction getFacing() {
      return this.getHorizontalFacing();
   }

   public double distanceSq(double x, double y, double z) {
      return this.getDistanceSq(x, y, z);
   }

   /** The squared distance from this entity to the centre of the block. */
   public double distanceSquaredTo(BlockPos pos) {
      return this.getDistanceSq(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
   }

   public void moveTo(double x, double y, double z, float yaw, float pitch) {
      this.setLocationAndAngles(x, y, z, yaw, pitch);
   }

   protected void setSize(float width, float height) {
      if (width != this.width || height != this.height) {
         float oldWidth = this.width;
         this.width = width;
         this.height = height;
         BoundingBox box = this.boundingBox;
         this.setBoundingBox(new BoundingBox(box.minX, box.minY, box.minZ, box.minX + width, box.minY + height, box.minZ + width));
         if (this.width > oldWidth && !this.firstUpdate && !this.world.isRemote) {
            this.moveEntity(oldWidth - this.width, 0.0D, oldWidth - this.width);
         }
      }
   }

   protected void setRotation(float yaw, float pitch) {
      this.yaw = yaw % 360.0F;
      this.pitch = pitch % 360.0F;
   }

   public void setPosition(double x, double y, double z) {
      this.posX = x;
      this.posY = y;
      this.posZ = z;
      float half = this.width / 2.0F;
      this.setBoundingBox(new BoundingBox(x - half, y, z - half, x + half, y + this.height, z + half));
   }

   public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
      this.prevPosX = this.posX = x;
      this.prevPosY = this.posY = y;
      this.prevPosZ = this.posZ = z;
      this.prevYaw = this.yaw = yaw;
      this.prevPitch = this.pitch = pitch;
      double turn = this.prevYaw - yaw;
      if (turn < -180.0D) {
         this.prevYaw += 360.0F;
      }
      if (turn >= 180.0D) {
         this.prevYaw -= 360.0F;
      }
      this.setPosition(this.posX, this.posY, this.posZ);
      this.setRotation(yaw, pitch);
   }

   public void setLocationAndAngles(double x, double y, double z, float yaw, float pitch) {
      this.lastTickPosX = this.prevPosX = this.posX = x;
      this.lastTickPosY = this.prevPosY = this.posY = y;
      this.lastTickPosZ = this.prevPosZ = this.posZ = z;
      this.yaw = yaw;
      this.pitch = pitch;
      this.setPosition(this.posX, this.posY, this.posZ);
   }

   /** Sets the position from the network; the client moves there in a few steps. */
   public void setPositionAndRotation2(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
      this.setPosition(x, y, z);
      this.setRotation(yaw, pitch);
   }

   public BoundingBox getBoundingBox() {
      return this.boundingBox;
   }

   public void setBoundingBox(BoundingBox box) {
      this.boundingBox = box;
   }

   /** The box other entities collide with, or null. */
   public BoundingBox getCollisionBoundingBox() {
      return null;
   }

   /** The box this entity collides with when it pushes against another one, or null. */
   public BoundingBox getCollisionBox(Entity2 other) {
      return null;
   }

   public void onUpdate() {
      this.onEntityUpdate();
   }

   public void tick() {
      this.onUpdate();
   }

   /** The work every entity does each tick: previous positions, riding, water, fire and the void. */
   public void onEntityUpdate() {
      if (this.ridingEntity != null && this.ridingEntity.isDead) {
         this.ridingEntity = null;
      }
      this.prevDistanceWalked = this.distanceWalked;
      this.prevPosX = this.posX;
      this.prevPosY = this.posY;
      this.prevPosZ = this.posZ;
      this.prevPitch = this.pitch;
      this.prevYaw = this.yaw;
      this.ticksExisted++;
      if (!this.world.isRemote && this.world instanceof Element2) {
         int maxTime = this.getMaxInPortalTime();
         if (this.inPortal) {
            if (((Element2) this.world).getServer().allowsNether()) {
               if (this.ridingEntity == null && this.portalCounter++ >= maxTime) {
                  this.portalCounter = maxTime;
                  this.timeUntilPortal = this.getPortalCooldown();
                  this.travelToDimension(this.dimension == -1 ? 0 : -1);
               }
               this.inPortal = false;
            }
         } else {
            this.portalCounter = Math.max(0, this.portalCounter - 4);
         }
         if (this.timeUntilPortal > 0) {
            this.timeUntilPortal--;
         }
      }
      this.handleWaterMovement();
      if (this.world.isRemote) {
         this.fire = 0;
      } else if (this.fire > 0) {
         if (this.isImmuneToFire) {
            this.fire -= 4;
            if (this.fire < 0) {
               this.fire = 0;
            }
         } else {
            if (this.fire % 20 == 0) {
               this.attackEntityFrom(ExprNode.piercingFire, 1.0F);
            }
            this.fire--;
         }
      }
      if (this.posY < -64.0D) {
         this.kill();
      }
      if (!this.world.isRemote) {
         this.setEntityFlag(0, this.fire > 0);
      }
      this.firstUpdate = false;
   }

   /** Called when the entity falls out of the world. */
   protected void kill() {
      this.setDead();
   }

   public boolean handleWaterMovement() {
      BoundingBox box = this.boundingBox;
      BoundingBox inner = new BoundingBox(box.minX + 0.001D, box.minY + 0.4D, box.minZ + 0.001D, box.maxX - 0.001D, box.maxY - 0.001D, box.maxZ - 0.001D);
      if (this.world.isMaterialInBB(inner, Material.WATER)) {
         if (!this.inWater && !this.firstUpdate) {
            this.onEnterWater();
         }
         this.fallDistance = 0.0F;
         this.inWater = true;
         this.fire = 0;
      } else {
         this.inWater = false;
      }
      return this.inWater;
   }

   /** Called when the entity first touches water. */
   protected void onEnterWater() {
   }

   public boolean isInWater() {
      return this.inWater;
   }

   public boolean isWet() {
      return this.inWater;
   }

   public boolean isInLava() {
      BoundingBox box = this.boundingBox;
      return this.world.isMaterialInBB(new BoundingBox(box.minX + 0.1D, box.minY + 0.4D, box.minZ + 0.1D, box.maxX - 0.1D, box.maxY - 0.4D, box.maxZ - 0.1D), Material.LAVA);
   }

   /** Moves by the given amounts, stopping at the world's boxes and stepping up low edges. */
   public void moveEntity(double dx, double dy, double dz) {
      if (this.noClip) {
         this.setBoundingBox(this.offset(this.boundingBox, dx, dy, dz));
         this.resetPositionToBB();
         return;
      }
      double startX = this.posX;
      double startZ = this.posZ;
      double wantedX = dx;
      double wantedY = dy;
      double wantedZ = dz;
      BoundingBox start = this.boundingBox;
      List<BoundingBox> boxes = this.world.getCollisions(this, this.expandTowards(start, dx, dy, dz));
      BoundingBox box = start;
      for (BoundingBox other : boxes) {
         dy = offsetY(other, box, dy);
      }
      box = this.offset(box, 0.0D, dy, 0.0D);
      boolean grounded = this.onGround || wantedY != dy && wantedY < 0.0D;
      for (BoundingBox other : boxes) {
         dx = offsetX(other, box, dx);
      }
      box = this.offset(box, dx, 0.0D, 0.0D);
      for (BoundingBox other : boxes) {
         dz = offsetZ(other, box, dz);
      }
      box = this.offset(box, 0.0D, 0.0D, dz);
      if (this.stepHeight > 0.0F && grounded && (wantedX != dx || wantedZ != dz)) {
         double stepX = wantedX;
         double stepY = this.stepHeight;
         double stepZ = wantedZ;
         List<BoundingBox> stepBoxes = this.world.getCollisions(this, this.expandTowards(start, wantedX, stepY, wantedZ));
         BoundingBox stepped = start;
         for (BoundingBox other : stepBoxes) {
            stepY = offsetY(other, stepped, stepY);
         }
         stepped = this.offset(stepped, 0.0D, stepY, 0.0D);
         for (BoundingBox other : stepBoxes) {
            stepX = offsetX(other, stepped, stepX);
         }
         stepped = this.offset(stepped, stepX, 0.0D, 0.0D);
         for (BoundingBox other : stepBoxes) {
            stepZ = offsetZ(other, stepped, stepZ);
         }
         stepped = this.offset(stepped, 0.0D, 0.0D, stepZ);
         double down = -stepY;
         for (BoundingBox other : stepBoxes) {
            down = offsetY(other, stepped, down);
         }
         stepped = this.offset(stepped, 0.0D, down, 0.0D);
         if (stepX * stepX + stepZ * stepZ > dx * dx + dz * dz) {
            dx = stepX;
            dy = stepY + down;
            dz = stepZ;
            box = stepped;
         }
      }
      this.setBoundingBox(box);
      this.resetPositionToBB();
      this.isCollidedHorizontally = wantedX != dx || wantedZ != dz;
      this.isCollidedVertically = wantedY != dy;
      this.onGround = this.isCollidedVertically && wantedY < 0.0D;
      this.isCollided = this.isCollidedHorizontally || this.isCollidedVertically;
      BlockPos below = new BlockPos((int) Math.floor(this.posX), (int) Math.floor(this.posY - 0.2D), (int) Math.floor(this.posZ));
      Block block = this.world.getBlockState(below).getBlock();
      this.updateFallState(dy, this.onGround, block, below);
      this.doBlockCollisions();
      if (wantedX != dx) {
         this.motionX = 0.0D;
      }
      if (wantedY != dy) {
         this.motionY = 0.0D;
      }
      if (wantedZ != dz) {
         this.motionZ = 0.0D;
      }
      if (this.canTriggerWalking() && this.ridingEntity == null) {
         double movedX = this.posX - startX;
         double movedZ = this.posZ - startZ;
         this.distanceWalked = (float) (this.distanceWalked + Math.sqrt(movedX * movedX + movedZ * movedZ) * 0.6D);
         if (this.onGround && this.distanceWalked > this.nextStepDistance && block != Blocks.air) {
            this.nextStepDistance = (int) this.distanceWalked + 1;
            this.playStepSound(below, block);
         }
      }
   }

   /**
    * Pushes the entity out of the solid block at the given point towards the nearest open side, the top
    * preferred; returns whether it was inside one.
    */
   protected boolean pushOutOfBlocks(double x, double y, double z) {
      BlockPos pos = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
      if (!this.world.isAirAt(pos)) {
         return false;
      }
      double fx = x - pos.getX();
      double fy = y - pos.getY();
      double fz = z - pos.getZ();
      int side = -1;
      double nearest = 9999.0D;
      double[] distances = {fx, 1.0D - fx, 1.0D - fy, fz, 1.0D - fz};
      BlockPos[] neighbours = {new BlockPos(pos.getX() - 1, pos.getY(), pos.getZ()), new BlockPos(pos.getX() + 1, pos.getY(), pos.getZ()),
            new BlockPos(pos.getX(), pos.getY() + 1, pos.getZ()), new BlockPos(pos.getX(), pos.getY(), pos.getZ() - 1), new BlockPos(pos.getX(), pos.getY(), pos.getZ() + 1)};
      for (int i = 0; i < neighbours.length; i++) {
         if (!this.world.isAirAt(neighbours[i]) && (distances[i] < nearest || i == 2 && distances[i] < nearest + 1.0D)) {
            nearest = distances[i];
            side = i;
         }
      }
      float push = this.random.nextFloat() * 0.2F + 0.1F;
      if (side == 0) {
         this.motionX = -push;
      } else if (side == 1) {
         this.motionX = push;
      } else if (side == 3) {
         this.motionZ = -push;
      } else if (side == 4) {
         this.motionZ = push;
      } else {
         this.motionY = push;
      }
      return true;
   }

   /** Lets every block the entity's box touches react to it, as pressure plates and cacti do. */
   protected void doBlockCollisions() {
      BoundingBox box = this.boundingBox;
      int minX = (int) Math.floor(box.minX + 0.001D);
      int minY = (int) Math.floor(box.minY + 0.001D);
      int minZ = (int) Math.floor(box.minZ + 0.001D);
      int maxX = (int) Math.floor(box.maxX - 0.001D);
      int maxY = (int) Math.floor(box.maxY - 0.001D);
      int maxZ = (int) Math.floor(box.maxZ - 0.001D);
      for (int x = minX; x <= maxX; x++) {
         for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
               BlockPos pos = new BlockPos(x, y, z);
               BlockState state = this.world.getBlockState(pos);
               state.getBlock().onEntityCollision(this.world, pos, state, this);
            }
         }
      }
   }

   private BoundingBox offset(BoundingBox box, double dx, double dy, double dz) {
      return new BoundingBox(box.minX + dx, box.minY + dy, box.minZ + dz, box.maxX + dx, box.maxY + dy, box.maxZ + dz);
   }

   private BoundingBox expandTowards(BoundingBox box, double dx, double dy, double dz) {
      return new BoundingBox(box.minX + Math.min(dx, 0.0D), box.minY + Math.min(dy, 0.0D), box.minZ + Math.min(dz, 0.0D),
            box.maxX + Math.max(dx, 0.0D), box.maxY + Math.max(dy, 0.0D), box.maxZ + Math.max(dz, 0.0D));
   }

   private static double offsetX(BoundingBox wall, BoundingBox box, double dx) {
      if (box.maxY <= wall.minY || box.minY >= wall.maxY || box.maxZ <= wall.minZ || box.minZ >= wall.maxZ) {
         return dx;
      }
      if (dx > 0.0D && box.maxX <= wall.minX) {
         return Math.min(dx, wall.minX - box.maxX);
      }
      if (dx < 0.0D && box.minX >= wall.maxX) {
         return Math.max(dx, wall.maxX - box.minX);
      }
      return dx;
   }

   private static double offsetY(BoundingBox wall, BoundingBox box, double dy) {
      if (box.maxX <= wall.minX || box.minX >= wall.maxX || box.maxZ <= wall.minZ || box.minZ >= wall.maxZ) {
         return dy;
      }
      if (dy > 0.0D && box.maxY <= wall.minY) {
         return Math.min(dy, wall.minY - box.maxY);
      }
      if (dy < 0.0D && box.minY >= wall.maxY) {
         return Math.max(dy, wall.maxY - box.minY);
      }
      return dy;
   }

   private static double offsetZ(BoundingBox wall, BoundingBox box, double dz) {
      if (box.maxX <= wall.minX || box.minX >= wall.maxX || box.maxY <= wall.minY || box.minY >= wall.maxY) {
         return dz;
      }
      if (dz > 0.0D && box.maxZ <= wall.minZ) {
         return Math.min(dz, wall.minZ - box.maxZ);
      }
      if (dz < 0.0D && box.minZ >= wall.maxZ) {
         return Math.max(dz, wall.maxZ - box.minZ);
      }
      return dz;
   }

   private void resetPositionToBB() {
      BoundingBox box = this.boundingBox;
      this.posX = (box.minX + box.maxX) / 2.0D;
      this.posY = box.minY;
      this.posZ = (box.minZ + box.maxZ) / 2.0D;
   }

   /** Plays the sound of a step on the given block. */
   protected void playStepSound(BlockPos pos, Block block) {
      this.playSound(block.soundType.getStepSound(), block.soundType.getVolume() * 0.15F, block.soundType.getPitch());
   }

   /** Adds up the fall distance and lands the entity when it reaches the ground. */
   protected void updateFallState(double dy, boolean onGround, Block block, BlockPos pos) {
      if (onGround) {
         if (this.fallDistance > 0.0F) {
            this.fall(this.fallDistance, 1.0F);
            this.fallDistance = 0.0F;
         }
      } else if (dy < 0.0D) {
         this.fallDistance = (float) (this.fallDistance - dy);
      }
   }

   /** Called when the entity lands after falling the given distance. */
   public void fall(float distance, float damageMultiplier) {
      if (this.riddenByEntity != null) {
         this.riddenByEntity.fall(distance, damageMultiplier);
      }
   }

   /** Whether moving this entity counts as walking (steps and distance walked). */
   protected boolean canTriggerWalking() {
      return true;
   }

   /** Turns by mouse input, keeping the pitch within straight up and straight down. */
   public void setAngles(float yaw, float pitch) {
      float oldPitch = this.pitch;
      float oldYaw = this.yaw;
      this.yaw = (float) (this.yaw + yaw * 0.15D);
      this.pitch = (float) (this.pitch - pitch * 0.15D);
      this.pitch = Math.max(-90.0F, Math.min(90.0F, this.pitch));
      this.prevPitch += this.pitch - oldPitch;
      this.prevYaw += this.yaw - oldYaw;
   }

   /** Accelerates in the direction the entity faces by the given strafe and forward input. */
   public void moveFlying(float strafe, float forward, float friction) {
      float amount = strafe * strafe + forward * forward;
      if (amount >= 1.0E-4F) {
         amount = (float) Math.sqrt(amount);
         if (amount < 1.0F) {
            amount = 1.0F;
         }
         amount = friction / amount;
         strafe *= amount;
         forward *= amount;
         float sin = (float) Math.sin(this.yaw * Math.PI / 180.0D);
         float cos = (float) Math.cos(this.yaw * Math.PI / 180.0D);
         this.motionX += strafe * cos - forward * sin;
         this.motionZ += forward * cos + strafe * sin;
      }
   }

   public void setVelocity(double x, double y, double z) {
      this.motionX = x;
      this.motionY = y;
      this.motionZ = z;
   }

   public void addVelocity(double x, double y, double z) {
      this.motionX += x;
      this.motionY += y;
      this.motionZ += z;
   }

   /** Pushes this entity and another apart when they overlap. */
   public void applyEntityCollision(Entity2 other) {
      if (other.riddenByEntity == this || other.ridingEntity == this) {
         return;
      }
      double dx = other.posX - this.posX;
      double dz = other.posZ - this.posZ;
      double distance = Math.max(Math.abs(dx), Math.abs(dz));
      if (distance >= 0.01D) {
         distance = Math.sqrt(distance);
         dx /= distance;
         dz /= distance;
         double scale = Math.min(1.0D, 1.0D / distance);
         dx *= scale * 0.05D * (1.0F - this.collisionReduction);
         dz *= scale * 0.05D * (1.0F - this.collisionReduction);
         if (this.riddenByEntity == null) {
            this.addVelocity(-dx, 0.0D, -dz);
         }
         if (other.riddenByEntity == null) {
            other.addVelocity(dx, 0.0D, dz);
         }
      }
   }

   public boolean canBeCollidedWith() {
      return false;
   }

   public boolean canBePushed() {
      return false;
   }

   /** Marks the entity's motion as changed so that it is sent to the clients. */
   protected void setBeenAttacked() {
      this.velocityChanged = true;
   }

   public boolean isEntityInvulnerable(ExprNode source) {
      return this.invulnerable && source != ExprNode.creativePiercing;
   }

   public boolean isInvulnerableTo(ExprNode source) {
      return this.isEntityInvulnerable(source);
   }

   public void setInvulnerable(boolean invulnerable) {
      this.invulnerable = invulnerable;
   }

   /** Takes damage; returns whether the entity took it. */
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (this.isEntityInvulnerable(source)) {
         return false;
      }
      this.setBeenAttacked();
      return false;
   }

   /** Called when a player hits this entity; true stops the attack. */
   public boolean hitByEntity(Entity2 entity) {
      return false;
   }

   /** Reacts to an entity state that the server sent. */
   public void handleStatusUpdate(byte id) {
   }

   /** Called when a player touches this entity. */
   public void onCollideWithPlayer(Player player) {
   }

   /** Called when a player uses its held item on this entity; true when something happened. */
   protected boolean canUseItem(Player player) {
      return false;
   }

   /** Drops the given number of an item at the entity's feet. */
   public Creeper dropItem(Item item, int count) {
      return this.dropItem(new ItemStack(item, count), 0.0F);
   }

   public Creeper dropItem(Item item, int count, float offsetY) {
      return this.dropItem(new ItemStack(item, count), offsetY);
   }

   /** Drops a stack at the given height above the entity's feet. */
   public Creeper dropItem(ItemStack stack, float offsetY) {
      if (stack.count == 0 || stack.getItem() == null) {
         return null;
      }
      Creeper item = new Creeper(this.world, this.posX, this.posY + offsetY, this.posZ, stack);
      item.clearCharge();
      this.world.spawnEntity(item);
      return item;
   }

   /** How far the entity may drop when it walks a path. */
   public int getMaxFallHeight() {
      return 3;
   }

   public float getEyeHeight() {
      return this.height * 0.85F;
   }

   public double getYOffset() {
      return 0.0D;
   }

   /** Height above this entity's position at which a rider sits. */
   public double getMountedYOffset() {
      return this.height * 0.75D;
   }

   public float getCollisionBorderSize() {
      return 0.1F;
   }

   public boolean isBurning() {
      return !this.isImmuneToFire && (this.fire > 0 || this.getEntityFlag(0));
   }

   // The texture loaded from the entity's own image file (a player's cape), once it has arrived.
   protected ResourceIdentifier image;

   /** The name the entity's image file is looked up by. */
   public String getImageName() {
      return this.getName();
   }

   public void setImage(ResourceIdentifier image) {
      this.image = image;
   }

   private final Category store = new Category();

   /** Where the results of the commands this entity runs are kept (the command stats). */
   public Category getStore() {
      return this.store;
   }

   /** Puts a stack into one of the entity's slots (the replaceitem command); false when it has no such slot. */
   public boolean replaceSlot(int slot, ItemStack stack) {
      return false;
   }

   /** Whether the entity passes over tripwires and pressure plates without setting them off. */
   public boolean ignoresTrigger() {
      return false;
   }

   /** Struck by a lightning bolt: burnt and set on fire. */
   public void onDamage(SpawnEffect bolt) {
      this.attackEntityFrom(ExprNode.plain, 5.0F);
      this.setFire(8);
   }

   public void setFire(int seconds) {
      int ticks = seconds * 20;
      if (this.fire < ticks) {
         this.fire = ticks;
      }
   }

   public void extinguish() {
      this.fire = 0;
   }

   public boolean isImmuneToFire() {
      return this.isImmuneToFire;
   }

   /** Touching a portal: the entity crosses once it has stood in it long enough, unless it crossed lately. */
   public void setInPortal() {
      if (this.timeUntilPortal > 0) {
         this.timeUntilPortal = this.getPortalCooldown();
      } else {
         this.inPortal = true;
      }
   }

   /** Ticks in a portal before the entity crosses. */
   public int getMaxInPortalTime() {
      return 0;
   }

   /** Ticks after crossing before a portal takes the entity again. */
   public int getPortalCooldown() {
      return 300;
   }

   /**
    * Moves the entity to another dimension: a copy loaded from its saved data goes into that world, the
    * nether at one block for eight, and this one is taken out.
    */
   public void travelToDimension(int dimension) {
      if (this.world.isRemote || this.isDead || !(this.world instanceof Element2)) {
         return;
      }
      Element2 to = ((Element2) this.world).getServer().getWorld(dimension == -1 ? 1 : dimension == 1 ? 2 : 0);
      if (to == null) {
         return;
      }
      double scale = dimension == -1 ? 0.125D : this.dimension == -1 ? 8.0D : 1.0D;
      CompoundTag tag = new CompoundTag();
      this.writeToNBT(tag);
      tag.putString("id", EntityRegistry.nameOf(this));
      this.world.despawnEntity(this);
      Entity2 copy = EntityRegistry.loadEntity(tag, to);
      if (copy != null) {
         copy.dimension = dimension;
         copy.setLocationAndAngles(this.posX * scale, this.posY, this.posZ * scale, this.yaw, this.pitch);
         to.spawnEntity(copy);
      }
   }

   /** An explosion that this entity causes leaves it alone when this is true. */
   public boolean isImmune() {
      return false;
   }

   /** How much a block resists an explosion that this entity causes. */
   public float getExplosionResistance(Explosion explosion, World world, BlockPos pos, BlockState state) {
      return state.getFactory().getExplosionResistance(this);
   }

   /** Whether an explosion that this entity causes may destroy the block. */
   public boolean canDetonate(Explosion explosion, World world, BlockPos pos, BlockState state, float power) {
      return true;
   }

   /** Whether the viewer's client is sent this entity; a spectator shows only itself, to others none. */
   public boolean isTrackedBy(ServerPlayer viewer) {
      return true;
   }

   /** Whether the player cannot see this entity: it is invisible, and the player is no spectator. */
   public boolean isInvisibleToPlayer(Player player) {
      return this.isInvisible() && !player.isSpectator();
   }

   /** The kill command: the entity is removed; living ones die instead. */
   public void onKillCommand() {
      this.setDead();
   }

   public boolean isRiding() {
      return this.ridingEntity != null;
   }

   public boolean isSneaking() {
      return this.getEntityFlag(1);
   }

   public void setSneaking(boolean sneaking) {
      this.setEntityFlag(1, sneaking);
   }

   public boolean isSprinting() {
      return this.getEntityFlag(3);
   }

   public void setSprinting(boolean sprinting) {
      this.setEntityFlag(3, sprinting);
   }

   public boolean isInvisible() {
      return this.getEntityFlag(5);
   }

   public void setInvisible(boolean invisible) {
      this.setEntityFlag(5, invisible);
   }

   public boolean isEating() {
      return this.getEntityFlag(4);
   }

   public void setEating(boolean eating) {
      this.setEntityFlag(4, eating);
   }

   protected boolean getEntityFlag(int flag) {
      return (this.dataWatcher.getByte(0) & 1 << flag) != 0;
   }

   protected void setEntityFlag(int flag, boolean set) {
      byte flags = this.dataWatcher.getByte(0);
      this.dataWatcher.update(0, Byte.valueOf((byte) (set ? flags | 1 << flag : flags & ~(1 << flag))));
   }

   /** Called when a watched value changes, on the side that received the change. */
   public void onEntryChanged(int id) {
   }

   public int getAir() {
      return this.dataWatcher.getShort(1);
   }

   public void setAir(int air) {
      this.dataWatcher.update(1, Short.valueOf((short) air));
   }

   public boolean isSilent() {
      return this.silent;
   }

   public void setSilent(boolean silent) {
      this.silent = silent;
   }

   public void playSound(String sound, float volume, float pitch) {
      if (!this.silent) {
         this.world.playSound(this.posX, this.posY, this.posZ, sound, volume, pitch);
      }
   }

   public float getDistanceToEntity(Entity2 other) {
      return (float) Math.sqrt(this.getDistanceSqToEntity(other));
   }

   public double getDistanceSq(Entity2 other) {
      return this.getDistanceSqToEntity(other);
   }

   public double getDistanceSqToEntity(Entity2 other) {
      double dx = this.posX - other.posX;
      double dy = this.posY - other.posY;
      double dz = this.posZ - other.posZ;
      return dx * dx + dy * dy + dz * dz;
   }

   public double getDistanceSq(double x, double y, double z) {
      double dx = this.posX - x;
      double dy = this.posY - y;
      double dz = this.posZ - z;
      return dx * dx + dy * dy + dz * dz;
   }

   public double getDistance(double x, double y, double z) {
      return Math.sqrt(this.getDistanceSq(x, y, z));
   }

   /** The horizontal direction the entity faces. */
   public Vector3 getLookVec() {
      return this.getLook(1.0F);
   }

   public Vector3 getLook(float partialTicks) {
      float yaw = partialTicks == 1.0F ? this.yaw : this.prevYaw + (this.yaw - this.prevYaw) * partialTicks;
      float pitch = partialTicks == 1.0F ? this.pitch : this.prevPitch + (this.pitch - this.prevPitch) * partialTicks;
      float yawCos = (float) Math.cos(-yaw * 0.017453292F - Math.PI);
      float yawSin = (float) Math.sin(-yaw * 0.017453292F - Math.PI);
      float pitchCos = (float) -Math.cos(-pitch * 0.017453292F);
      float pitchSin = (float) Math.sin(-pitch * 0.017453292F);
      return new Vector3(yawSin * pitchCos, pitchSin, yawCos * pitchCos);
   }

   public Direction getHorizontalFacing() {
      return Direction.byHorizontalIndex((int) Math.floor(this.yaw * 4.0F / 360.0F + 0.5D) & 3);
   }

   public BlockPos getPosition() {
      return new BlockPos((int) Math.floor(this.posX), (int) Math.floor(this.posY), (int) Math.floor(this.posZ));
   }

   /** Whether the camera at the given squared distance is near enough to draw this entity. */
   public boolean isInRangeToRenderDist(double distanceSq) {
      BoundingBox box = this.boundingBox;
      double size = ((box.maxX - box.minX) + (box.maxY - box.minY) + (box.maxZ - box.minZ)) / 3.0D * 64.0D * this.renderDistanceWeight;
      return distanceSq < size * size;
   }

   public float getBrightness(float partialTicks) {
      return 1.0F;
   }

   public int getBrightnessForRender(float partialTicks) {
      return 0xF000F0;
   }

   public float getShadowSize() {
      return this.height / 2.0F;
   }

   /** Mounts the given entity, or dismounts when it is null or already ridden. */
   public void mountEntity(Entity2 entity) {
      if (entity == null) {
         if (this.ridingEntity != null) {
            this.setLocationAndAngles(this.ridingEntity.posX, this.ridingEntity.boundingBox.minY + this.ridingEntity.height, this.ridingEntity.posZ, this.yaw, this.pitch);
            this.ridingEntity.riddenByEntity = null;
         }
         this.ridingEntity = null;
         return;
      }
      if (this.ridingEntity != null) {
         this.ridingEntity.riddenByEntity = null;
      }
      if (entity.riddenByEntity != null) {
         entity.riddenByEntity.ridingEntity = null;
      }
      this.ridingEntity = entity;
      entity.riddenByEntity = this;
   }

   /** Moves the rider along with this entity. */
   public void updateRiderPosition() {
      if (this.riddenByEntity != null) {
         this.riddenByEntity.setPosition(this.posX, this.posY + this.getMountedYOffset() + this.riddenByEntity.getYOffset(), this.posZ);
      }
   }

   /** Ticks an entity that rides another one. */
   public void updateRidden() {
      if (this.ridingEntity.isDead) {
         this.ridingEntity = null;
         return;
      }
      this.motionX = 0.0D;
      this.motionY = 0.0D;
      this.motionZ = 0.0D;
      this.onUpdate();
      if (this.ridingEntity != null) {
         this.ridingEntity.updateRiderPosition();
      }
   }

   public String getCustomName() {
      return this.customName;
   }

   public void setCustomName(String name) {
      this.customName = name == null ? "" : name;
   }

   public boolean hasCustomName() {
      return this.customName.length() > 0;
   }

   /** The name shown in chat. */
   public ChatMessage2 getDisplayName() {
      TextMessage name = new TextMessage(this.getName());
      name.getStyle().setHoverEvent(this.getHoverEvent());
      name.getStyle().setInsertion(this.getUniqueID().toString());
      return name;
   }

   /** The chat hover that shows this entity: its id, kind and name. */
   protected Binding getHoverEvent() {
      CompoundTag tag = new CompoundTag();
      tag.putString("id", this.getUniqueID().toString());
      String kind = EntityRegistry.nameOf(this);
      if (kind != null) {
         tag.putString("type", kind);
      }
      tag.putString("name", this.getName());
      return new Binding(Binding.Scope.SHOW_ENTITY, new TextMessage(tag.toString()));
   }

   public String getName() {
      return this.hasCustomName() ? this.customName : this.getClass().getSimpleName();
   }

   /** Saves the whole entity: the base values, then the subclass's own. */
   public void writeToNBT(CompoundTag tag) {
      tag.putDouble("PosX", this.posX);
      tag.putDouble("PosY", this.posY);
      tag.putDouble("PosZ", this.posZ);
      tag.putDouble("MotionX", this.motionX);
      tag.putDouble("MotionY", this.motionY);
      tag.putDouble("MotionZ", this.motionZ);
      tag.putFloat("Yaw", this.yaw);
      tag.putFloat("Pitch", this.pitch);
      tag.putFloat("FallDistance", this.fallDistance);
      tag.putShort("Fire", (short) this.fire);
      tag.putShort("Air", (short) this.getAir());
      tag.putBoolean("OnGround", this.onGround);
      tag.putInt("Dimension", this.dimension);
      tag.putBoolean("Invulnerable", this.invulnerable);
      tag.putLong("UUIDMost", this.uuid.getMostSignificantBits());
      tag.putLong("UUIDLeast", this.uuid.getLeastSignificantBits());
      if (this.hasCustomName()) {
         tag.putString("CustomName", this.customName);
      }
      this.writeEntityToNBT(tag);
   }

   /** Loads what {@link #writeToNBT} saved. */
   public void readFromNBT(CompoundTag tag) {
      this.motionX = tag.getDouble("MotionX");
      this.motionY = tag.getDouble("MotionY");
      this.motionZ = tag.getDouble("MotionZ");
      this.prevPosX = this.lastTickPosX = this.posX = tag.getDouble("PosX");
      this.prevPosY = this.lastTickPosY = this.posY = tag.getDouble("PosY");
      this.prevPosZ = this.lastTickPosZ = this.posZ = tag.getDouble("PosZ");
      this.prevYaw = this.yaw = tag.getFloat("Yaw");
      this.prevPitch = this.pitch = tag.getFloat("Pitch");
      this.fallDistance = tag.getFloat("FallDistance");
      this.fire = tag.getShort("Fire");
      this.setAir(tag.getShort("Air"));
      this.onGround = tag.getBoolean("OnGround");
      this.dimension = tag.getInt("Dimension");
      this.invulnerable = tag.getBoolean("Invulnerable");
      if (tag.hasKey("UUIDMost")) {
         this.uuid = new UUID(tag.getLong("UUIDMost"), tag.getLong("UUIDLeast"));
      }
      if (tag.hasKey("CustomName")) {
         this.setCustomName(tag.getString("CustomName"));
      }
      this.setPosition(this.posX, this.posY, this.posZ);
      this.setRotation(this.yaw, this.pitch);
      this.readEntityFromNBT(tag);
   }

   /** Saves the subclass's own values. */
   protected void writeEntityToNBT(CompoundTag tag) {
   }

   /** Loads the subclass's own values. */
   protected void readEntityFromNBT(CompoundTag tag) {
   }

   /** Writes the entity's details into a crash report. */
   public void describeTo(CrashReportCategory category) {
      category.add("Entity Type", new Entity2$1(this));
      category.addDetail("Entity ID", Integer.valueOf(this.entityId));
      category.add("Entity Name", new Entity2$2(this));
      category.addDetail("Precise position", String.format("%.2f, %.2f, %.2f", this.posX, this.posY, this.posZ));
      category.addDetail("Entity's Momentum", String.format("%.2f, %.2f, %.2f", this.motionX, this.motionY, this.motionZ));
      if (this.riddenByEntity != null) {
         category.add("Entity's Rider", new Entity2$3(this));
      }
      if (this.ridingEntity != null) {
         category.add("Entity's Vehicle", new Entity2$4(this));
      }
   }

   public String describe() {
      return this.getClass().getName() + "[id=" + this.entityId + ", x=" + this.posX + ", y=" + this.posY + ", z=" + this.posZ + "]";
   }

   @Override
   public String toString() {
      return String.format("%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", this.getClass().getSimpleName(), this.getName(), this.entityId, this.posX, this.posY, this.posZ);
   }
}
