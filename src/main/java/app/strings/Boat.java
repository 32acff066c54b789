/*
 * Runs a boat entity that floats, can be steered by a living rider, and breaks into items when hit
 * hard, crashed or dropped from a height. Each tick onUpdate decays the hit timer and damage,
 * measures how much of the hull is in water and spawns splashes at speed. An interpolating client
 * then lerps toward a received position and stops there; otherwise buoyancy, rider thrust, a speed
 * cap, block clearing, movement, drag and turning follow. setPositionAndRotation2 feeds that lerp
 * through the server fields and lerpSteps, and setVelocity keeps a copy of motion that it later
 * restores.
 */
package app.strings;

import java.util.List;

public class Boat extends Entity2
{
	/**
	 * When true, a client-side boat follows the server fields over lerpSteps ticks instead of
	 * simulating physics; onUpdate and setPositionAndRotation2 both branch on it.
	 */
	private boolean interpolating;
	/**
	 * Target position and rotation last taken in by setPositionAndRotation2; onUpdate moves toward
	 * them.
	 */
	private double serverX;
	private double serverY;
	private double serverZ;
	private double serverYaw;
	private double serverPitch;
	/**
	 * Ticks left to reach the server target; each interpolating tick covers 1/lerpSteps of the
	 * remaining gap and decrements it.
	 */
	private int lerpSteps;
	/**
	 * Thrust factor for rider input, ramped between 0.07 and 0.35 in onUpdate.
	 */
	private double maxSpeed = 0.07D;

	public void setInterpolating(boolean interpolating)
	{
		this.interpolating = interpolating;
	}

	public Boat(World world)
	{
		super(world);
		preventEntitySpawning = true;
		this.interpolating = (int) ((long) -783634518 ^ -783634517) != 0;
		// Height 0.6 gives the five buoyancy slices in onUpdate 0.12 each.
		this.setSize(1.5f, 0.6f);
	}

	@Override
	protected boolean canTriggerWalking()
	{
		return (int) ((long) -254682660 ^ -254682660) != 0;
	}

	@Override
	protected void entityInit()
	{
		this.dataWatcher.register((int) ((long) -2087186779 ^ -2087186764),
				new Integer((int) ((long) -1149517046 ^ -1149517046)));
		this.dataWatcher.register((int) ((long) 1551569544 ^ 1551569562),
				new Integer((int) ((long) 1033722790 ^ 1033722791)));
		this.dataWatcher.register((int) ((long) 1508317109 ^ 1508317094), new Float(0.0F));
	}

	@Override
	public BoundingBox getCollisionBox(Entity2 entity)
	{
		return entity.getBoundingBox();
	}

	@Override
	public BoundingBox getCollisionBoundingBox()
	{
		return this.getBoundingBox();
	}

	@Override
	public boolean canBeCollidedWith()
	{
		return (int) ((long) -753658864 ^ -753658863) != 0;
	}

	public Boat(World world, double x, double y, double z)
	{
		this(world);
		this.setPosition(x, y, z);
		this.motionX = 0.0D;
		this.motionY = 0.0D;
		this.motionZ = 0.0D;
		// Previous position starts equal to the current one, so the boat begins with no recorded
		// displacement.
		this.prevPosX = x;
		this.prevPosY = y;
		this.prevPosZ = z;
	}

	@Override
	public double getYOffset()
	{
		// Height times zero drops out, so the offset is about -0.3 whatever the size;
		// updateRiderPosition adds it below posY.
		return (double) this.height * 0.0D - 0.30000001192092896D;
	}

	@Override
	public boolean attackEntityFrom(ExprNode source, float amount)
	{
		if (this.isInvulnerableTo(source))
		{
			return (int) ((long) -1432380237 ^ -1432380237) != 0;
		}
		else if (!this.world.isRemote && !this.isDead)
		{
			// A hit whose source entity is the boat's own rider and whose source is a PageResolver
			// is turned away before any damage is recorded.
			if (this.riddenByEntity != null && this.riddenByEntity == source.getEntity()
					&& source instanceof PageResolver)
			{
				return (int) ((long) 1496791932 ^ 1496791932) != 0;
			}
			else
			{
				this.setForwardDirection(-this.getForwardDirection());
				this.setTimeSinceHit((int) ((long) -1228538510 ^ -1228538504));
				// Damage grows by ten times the amount and decays by one per tick; amount 5 adds
				// 50 and breaks the boat at once, while two hits of amount 2 reach at most 40,
				// which does not pass the limit.
				this.setDamageTaken(this.getDamageTaken() + amount * 10.0F);
				this.setBeenAttacked();

				boolean creative = source.getEntity() instanceof Player
						&& ((Player) source.getEntity()).abilities.creative;

				// A creative Player breaks the boat on any hit regardless of damage, and no item
				// is dropped for it.
				if (creative || this.getDamageTaken() > 40.0F)
				{
					if (this.riddenByEntity != null)
					{
						// The rider's mountEntity is called with this boat before the boat is set
						// dead.
						this.riddenByEntity.mountEntity(this);
					}

					if (!creative)
					{
						this.dropItem(Items.boat,
								(int) ((long) 1040536561 ^ 1040536560), 0.0F);
					}

					this.setDead();
				}

				return (int) ((long) 1249677637 ^ 1249677636) != 0;
			}
		}
		else
		{
			return (int) ((long) 32888850 ^ 32888851) != 0;
		}
	}

	public void onHit()
	{
		this.setForwardDirection(-this.getForwardDirection());
		this.setTimeSinceHit((int) ((long) 216179894 ^ 216179900));
		// Multiplies rather than adds, so damage 2 becomes 22, while zero damage stays zero.
		this.setDamageTaken(this.getDamageTaken() * 11.0F);
	}

	/**
	 * Copy of the last velocity given to setVelocity; setPositionAndRotation2 puts it back into
	 * motion on a new target, and zeroes both on a teleport.
	 */
	private double savedMotionX;
	private double savedMotionY;
	private double savedMotionZ;

	@Override
	public void setVelocity(double x, double y, double z)
	{
		this.motionX = x;
		this.savedMotionX = x;
		this.motionY = y;
		this.savedMotionY = y;
		this.motionZ = z;
		this.savedMotionZ = z;
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();

		// Timer and damage count down by one each tick while positive; damage 0.5 becomes -0.5
		// once and then stops changing.
		if (this.getTimeSinceHit() > 0)
		{
			this.setTimeSinceHit(this.getTimeSinceHit() - 1);
		}

		if (this.getDamageTaken() > 0.0F)
		{
			this.setDamageTaken(this.getDamageTaken() - 1.0F);
		}

		// Saved before any movement so the yaw step near the end can compare where the boat was
		// with where it ended up.
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;

		// share of the hull under water, sampled in horizontal slices
		int slices = 5;
		double submerged = 0.0D;

		for (int slice = 0; slice < slices; ++slice)
		{
			// Each slice is a fifth of the hull height, shifted down 0.125; with minY 10 and
			// height 0.6, slice 0 spans 9.875 to 9.995 and slice 4 spans 10.355 to 10.475. Any
			// water in a slice adds a fifth to submerged.
			double sliceMinY = this.getBoundingBox().minY
					+ (this.getBoundingBox().maxY - this.getBoundingBox().minY) * slice / slices
					- 0.125D;
			double sliceMaxY = this.getBoundingBox().minY
					+ (this.getBoundingBox().maxY - this.getBoundingBox().minY) * (slice + 1) / slices
					- 0.125D;
			BoundingBox sliceBox = new BoundingBox(
					this.getBoundingBox().minX, sliceMinY, this.getBoundingBox().minZ,
					this.getBoundingBox().maxX, sliceMaxY, this.getBoundingBox().maxZ);

			if (this.world.isMaterialInBB(sliceBox, Material.water))
			{
				submerged += 1.0D / slices;
			}
		}

		// Horizontal speed before this tick's thrust; it is reused later for the crash test and
		// the maxSpeed ramp.
		double speed = Math.sqrt(
				this.motionX * this.motionX + this.motionZ * this.motionZ);

		if (speed > 0.2975D)
		{
			double cos = Math.cos(
					(double) this.yaw * Math.PI / 180.0D);
			double sin = Math.sin(
					(double) this.yaw * Math.PI / 180.0D);

			// The count grows with speed: at 0.3 the bound is 19, so 19 splashes are spawned this
			// tick.
			for (int splash = 0; splash < 1.0D + speed * 60.0D; ++splash)
			{
				double across = (double) (this.random.nextFloat() * 2.0F - 1.0F);
				double side = (double) (this.random.nextInt(2) * 2 - 1) * 0.7D;

				// Half the splashes land 0.7 to either side across the yaw direction with 0.8 of
				// spread along it; the rest land one block ahead along the yaw direction with up
				// to 0.7 of sideways spread.
				if (this.random.nextBoolean())
				{
					double splashX = this.posX - cos * across * 0.8D + sin * side;
					double splashZ = this.posZ - sin * across * 0.8D - cos * side;
					this.world.spawnParticle(ParticleType.SPLASH, splashX,
							this.posY - 0.125D, splashZ, this.motionX,
							this.motionY, this.motionZ, new int[0]);
				}
				else
				{
					double splashX = this.posX + cos + sin * across * 0.7D;
					double splashZ = this.posZ + sin - cos * across * 0.7D;
					this.world.spawnParticle(ParticleType.SPLASH, splashX,
							this.posY - 0.125D, splashZ, this.motionX,
							this.motionY, this.motionZ, new int[0]);
				}
			}
		}

		// client side: follow the position sent by the server
		if (this.world.isRemote && this.interpolating)
		{
			// Each tick closes 1/lerpSteps of the remaining gap, so the target is reached when
			// lerpSteps hits zero; a gap of 0.9 over 3 steps moves 0.3 each tick. The wrapped yaw
			// difference turns the short way round.
			if (this.lerpSteps > 0)
			{
				double newX = this.posX + (this.serverX - this.posX) / (double) this.lerpSteps;
				double newY = this.posY + (this.serverY - this.posY) / (double) this.lerpSteps;
				double newZ = this.posZ + (this.serverZ - this.posZ) / (double) this.lerpSteps;
				double yawDelta = MathHelper.wrapDegrees(this.serverYaw - (double) this.yaw);
				this.yaw = (float) ((double) this.yaw + yawDelta / (double) this.lerpSteps);
				this.pitch = (float) ((double) this.pitch
						+ (this.serverPitch - (double) this.pitch) / (double) this.lerpSteps);
				--this.lerpSteps;
				this.setPosition(newX, newY, newZ);
				this.setRotation(this.yaw, this.pitch);
				// Returning skips buoyancy, steering, block clearing and all server-only work
				// below.
				return;
			}

			// With no steps left the client dead-reckons on its current motion with the same
			// ground and drag factors as the full simulation.
			double newX = this.posX + this.motionX;
			double newY = this.posY + this.motionY;
			double newZ = this.posZ + this.motionZ;
			this.setPosition(newX, newY, newZ);

			if (this.onGround)
			{
				this.motionX *= 0.5D;
				this.motionY *= 0.5D;
				this.motionZ *= 0.5D;
			}

			this.motionX *= 0.9900000095367432D;
			this.motionY *= 0.949999988079071D;
			this.motionZ *= 0.9900000095367432D;
			return;
		}

		if (submerged < 1.0D)
		{
			// Lift is submerged times two minus one, so a dry boat gains -0.04 a tick and lift
			// turns positive only when more than half the slices are wet; 0.6 gives +0.008. A
			// fully submerged boat instead halves downward motion and adds a small fixed rise.
			double lift = submerged * 2.0D - 1.0D;
			this.motionY += 0.03999999910593033D * lift;
		}
		else
		{
			if (this.motionY < 0.0D)
			{
				this.motionY /= 2.0D;
			}

			this.motionY += 0.007000000216066837D;
		}

		if (this.riddenByEntity instanceof LivingEntity)
		{
			LivingEntity rider = (LivingEntity) this.riddenByEntity;
			// Strafing turns the thrust 90 degrees per unit of moveStrafing; thrust scales with
			// maxSpeed and moveForward, so strafing without forward input adds nothing.
			float heading = this.riddenByEntity.yaw + -rider.moveStrafing * 90.0F;
			this.motionX += -Math.sin(heading * 3.1415927F / 180.0F)
					* this.maxSpeed * rider.moveForward * 0.05000000074505806D;
			this.motionZ += Math.cos(heading * 3.1415927F / 180.0F)
					* this.maxSpeed * rider.moveForward * 0.05000000074505806D;
		}

		double newSpeed = Math.sqrt(
				this.motionX * this.motionX + this.motionZ * this.motionZ);

		// Horizontal speed is capped at 0.35 by scaling both components; motion 0.3, 0.3 has speed
		// about 0.424 and is scaled by about 0.825.
		if (newSpeed > 0.35D)
		{
			double scale = 0.35D / newSpeed;
			this.motionX *= scale;
			this.motionZ *= scale;
			newSpeed = 0.35D;
		}

		// When speeding up, maxSpeed moves 1/35 of its gap toward 0.35, so 0.07 becomes 0.078;
		// otherwise it moves 1/35 back toward 0.07. The clamps hold it within 0.07 to 0.35.
		if (newSpeed > speed && this.maxSpeed < 0.35D)
		{
			this.maxSpeed += (0.35D - this.maxSpeed) / 35.0D;

			if (this.maxSpeed > 0.35D)
			{
				this.maxSpeed = 0.35D;
			}
		}
		else
		{
			this.maxSpeed -= (this.maxSpeed - 0.07D) / 35.0D;

			if (this.maxSpeed < 0.07D)
			{
				this.maxSpeed = 0.07D;
			}
		}

		// clear the two block layers under each corner of the boat
		for (int corner = 0; corner < 4; ++corner)
		{
			// corner % 2 and corner / 2 give the four combinations of 0.4 either side of the
			// centre in x and z; each column is checked at floor(posY) and one block above.
			int blockX = MathHelper.floorDouble(
					this.posX + ((double) (corner % 2) - 0.5D) * 0.8D);
			int blockZ = MathHelper.floorDouble(
					this.posZ + ((double) (corner / 2) - 0.5D) * 0.8D);

			for (int layer = 0; layer < 2; ++layer)
			{
				int blockY = MathHelper.floorDouble(this.posY) + layer;
				BlockPos pos = new BlockPos(blockX, blockY, blockZ);
				Block block = this.world.getBlockState(pos).getBlock();

				// Blocks.Bus is removed outright and a lily pad goes through destroyBlock; either
				// one clears isCollidedHorizontally.
				if (block == Blocks.Bus)
				{
					this.world.removeBlock(pos);
					this.isCollidedHorizontally = false;
				}
				else if (block == Blocks.lilyPad)
				{
					this.world.destroyBlock(pos, true);
					this.isCollidedHorizontally = false;
				}
			}
		}

		if (this.onGround)
		{
			this.motionX *= 0.5D;
			this.motionY *= 0.5D;
			this.motionZ *= 0.5D;
		}

		this.moveEntity(this.motionX, this.motionY, this.motionZ);

		// The crash test uses the speed from the start of the tick, so a boat above 0.2 that is
		// stopped sideways breaks on the server into three Item.owner(Blocks.Resource) and two
		// Items.stick.
		if (this.isCollidedHorizontally && speed > 0.2D)
		{
			if (!this.world.isRemote && !this.isDead)
			{
				this.setDead();

				for (int plank = 0; plank < 3; ++plank)
				{
					this.dropItem(Item.owner(Blocks.Resource), 1, 0.0F);
				}

				for (int stick = 0; stick < 2; ++stick)
				{
					this.dropItem(Items.stick, 1, 0.0F);
				}
			}
		}
		else
		{
			// Drag is applied only when the boat did not crash at speed.
			this.motionX *= 0.9900000095367432D;
			this.motionY *= 0.949999988079071D;
			this.motionZ *= 0.9900000095367432D;
		}

		this.pitch = 0.0F;
		double targetYaw = (double) this.yaw;
		// These are previous minus current, so atan2 sees the reverse of this tick's displacement;
		// a heading is taken only when the squared move exceeds 0.001, about 0.032 blocks.
		double movedX = this.prevPosX - this.posX;
		double movedZ = this.prevPosZ - this.posZ;

		if (movedX * movedX + movedZ * movedZ > 0.001D)
		{
			targetYaw = (double) ((float) (Math.atan2(movedZ, movedX) * 180.0D / Math.PI));
		}

		// The turn is wrapped into one revolution and limited to 20 degrees a tick, so a 90 degree
		// change of heading takes five ticks.
		double yawChange = MathHelper.wrapDegrees(targetYaw - (double) this.yaw);

		if (yawChange > 20.0D)
		{
			yawChange = 20.0D;
		}

		if (yawChange < -20.0D)
		{
			yawChange = -20.0D;
		}

		this.yaw = (float) ((double) this.yaw + yawChange);
		this.setRotation(this.yaw, this.pitch);

		// Pushing other boats and dropping a dead rider run only on the server.
		if (this.world.isRemote)
		{
			return;
		}

		List nearby = this.world.getEntitiesInBox(this, this.getBoundingBox()
				.expand(0.20000000298023224D, 0.0D, 0.20000000298023224D));

		if (nearby != null && !nearby.isEmpty())
		{
			for (int index = 0; index < nearby.size(); ++index)
			{
				Entity2 entity = (Entity2) nearby.get(index);

				// Only other boats that can be isCollidedHorizontally with, and that are not the rider, are
				// pushed.
				if (entity != this.riddenByEntity && entity.canBeCollidedWith()
						&& entity instanceof Boat)
				{
					entity.applyEntityCollision(this);
				}
			}
		}

		// Dropping a dead rider's reference stops updateRiderPosition and the rider checks from
		// using it.
		if (this.riddenByEntity != null && this.riddenByEntity.isDead)
		{
			this.riddenByEntity = null;
		}
	}

	/**
	 * Neither method saves or loads anything, so damage, direction and velocity are not kept in
	 * saved data by this class.
	 */
	@Override
	protected void writeEntityToNBT(CompoundTag tagCompound)
	{
	}

	@Override
	protected void readEntityFromNBT(CompoundTag tagCompound)
	{
	}

	@Override
	public void updateRiderPosition()
	{
		if (this.riddenByEntity != null)
		{
			// The riddenByEntity sits 0.4 blocks along the yaw direction.
			double offsetX = Math.cos((double) this.yaw * Math.PI / 180.0D) * 0.4D;
			double offsetZ = Math.sin((double) this.yaw * Math.PI / 180.0D) * 0.4D;
			// Rider height is posY plus the boat's offset of about -0.3 plus the rider's own
			// mounted offset.
			this.riddenByEntity.setPosition(this.posX + offsetX,
					this.posY + this.getYOffset() + this.riddenByEntity.getMountedYOffset(),
					this.posZ + offsetZ);
		}
	}

	/**
	 * Direction, hit time and damage live in dataWatcher rather than fields; each getter and
	 * setter pair must use the key and type, Integer or Float, of one entry registered in
	 * entityInit.
	 */
	public void setForwardDirection(int dir)
	{
		this.dataWatcher.update((int) ((long) -1958724888
				^ -1958724870), Integer.valueOf(dir));
	}

	public int getForwardDirection()
	{
		return this.dataWatcher.getInt((int) ((long) 1829476576 ^ 1829476594));
	}

	public void setTimeSinceHit(int time)
	{
		this.dataWatcher.update((int) ((long) 194900952 ^ 194900937), Integer.valueOf(time));
	}

	public int getTimeSinceHit()
	{
		return this.dataWatcher.getInt((int) ((long) -1962790570 ^ -1962790585));
	}

	public void setDamageTaken(float damage)
	{
		this.dataWatcher.update((int) ((long) -1202309195 ^ -1202309210), Float.valueOf(damage));
	}

	public float getDamageTaken()
	{
		return this.dataWatcher.getFloat((int) ((long) 2140273657 ^ 2140273642));
	}

	@Override
	public boolean isEntityAlive()
	{
		return !this.isDead;
	}

	@Override
	public void setPositionAndRotation2(double x, double y, double z,
			float yaw, float pitch, int steps, boolean teleport)
	{
		// A teleport snaps only when someone is riding; it cancels any lerp and zeroes both motion
		// and saved motion.
		if (teleport && this.riddenByEntity != null)
		{
			this.posX = x;
			this.prevPosX = x;
			this.posY = y;
			this.prevPosY = y;
			this.posZ = z;
			this.prevPosZ = z;
			this.yaw = yaw;
			this.pitch = pitch;
			this.lerpSteps = (int) ((long) -2110516250 ^ -2110516250);
			this.setPosition(x, y, z);
			this.savedMotionX = 0.0D;
			this.motionX = 0.0D;
			this.savedMotionY = 0.0D;
			this.motionY = 0.0D;
			this.savedMotionZ = 0.0D;
			this.motionZ = 0.0D;
		}
		else
		{
			// Interpolating clients lerp over steps plus a fixed extra count; others ignore
			// updates within one block, squared distance at most 1, and use a fixed step count for
			// larger jumps.
			if (this.interpolating)
			{
				this.lerpSteps = steps + (int) ((long) -1043022619
						^ -1043022624);

			}
			else
			{
				double dx = x - this.posX;
				double dy = y - this.posY;
				double dz = z - this.posZ;

				if (dx * dx + dy * dy + dz * dz <= 1.0D)
				{
					return;
				}

				this.lerpSteps = (int) ((long) -273548445
						^ -273548448);
			}

			this.serverX = x;
			this.serverY = y;
			this.serverZ = z;
			this.serverYaw = yaw;
			this.serverPitch = pitch;
			// Restoring the saved velocity undoes changes made to motion since the last
			// setVelocity, so dead reckoning resumes from that velocity.
			this.motionX = this.savedMotionX;
			this.motionY = this.savedMotionY;
			this.motionZ = this.savedMotionZ;
		}
	}

	@Override
	public void updateFallState(double dy, boolean grounded, Block block,
			BlockPos pos)
	{
		if (grounded)
		{
			// Landing after more than 3 blocks of fall breaks the boat on the server into the same
			// items as a crash; only this branch resets fallDistance.
			if (this.fallDistance > 3.0F)
			{
				this.fall(this.fallDistance, 1.0F);

				if (!this.world.isRemote && !this.isDead)
				{
					this.setDead();

					for (int plank = (int) ((long) -6425194
							^ -6425194); plank < (int) ((long) 1260919122
									^ 1260919121); ++plank)
					{
						this.dropItem(Item.owner(Blocks.Resource), (int) ((long) -1702975747 ^ -1702975748), 0.0F);
					}

					for (int stick = (int) ((long) 332823434
							^ 332823434); stick < (int) ((long) -744016684
									^ -744016682); ++stick)
					{
						this.dropItem(Items.stick, (int) ((long) 1550742659 ^ 1550742658), 0.0F);
					}
				}

				this.fallDistance = 0.0F;
			}
		}
		else if (this.world
				.getBlockState(new BlockPos(this).down()).getBlock()
				.getMaterial() != Material.water
				&& dy < 0.0D)
		{
			// dy is negative here, so subtracting it grows fallDistance. Fall distance only
			// builds while the block below is not water.
			this.fallDistance = (float) ((double) this.fallDistance - dy);
		}
	}

	@Override
	public boolean canUseItem(Player player)
	{
		// A boat ridden by a different Player turns the player away; otherwise the server mounts
		// the player on it, and the client only returns.
		if (this.riddenByEntity != null
				&& this.riddenByEntity instanceof Player
				&& this.riddenByEntity != player)
		{
			return (int) ((long) 1434306766
					^ 1434306767) != 0;
		}
		else
		{
			if (!this.world.isRemote)
			{
				player.mountEntity(this);
			}

			return (int) ((long) -664425678 ^ -664425677) != 0;
		}
	}

}
