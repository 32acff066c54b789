/*
 * Simulates a squid-like swimming creature. Each update advances a tentacle angle through a 2π
 * cycle, and in water it turns a stored movement vector into jet-driven motion. Out of water it
 * falls under gravity instead. RandomSwimGoal writes the movement vector through moveTowards,
 * updateNearbyItems scales it by jetStrength into motion, and travel applies that motion directly.
 * On the server each finished cycle sends entity event 19, and handleEntityEvent restarts the
 * angle on receipt.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class AnimatedLimb extends AbstractStep {

	public float xBodyRot;
	private float swimSpeed;
	private float movementX;
	private float movementY;
	private float movementZ;
	public float prevTentacleAngle;
	public float tentacleAngle;
	public float prevXBodyRot;
	private float tentacleSpeed;
	private float jetStrength;
	public float prevBodyPitch;
	public float bodyPitch;
	public float tentacleMovement;
	public float prevTentacleMovement;
	private static final long seed = Bootstrap3.create(0x3b2e0c1aac40d0e3L ^ 0x9e57e9d51c545f36L, 0x822bcea6fdfd84daL ^ 0x465e61fa17c15957L, MethodHandles.lookup().lookupClass()).deriveKey(0x7f3bc2079a1a4e41L ^ 0x7f3bc1b9c9d2251aL);
	public static boolean guard;

	@Override
	protected void initAttributes() {
		super.initAttributes();
		getAttribute(Attributes3.movementSpeed).setBaseValue(10.0D);
	}

	@Override
	public boolean isEnabled() {
		// Both height bounds are exclusive, so posY of exactly 45.0 or 63.0 fails before the
		// superclass is asked.
		if (!(this.posY > 45.0D))
			return false;
		if (!(this.posY < 63.0D))
			return false;
		if (!super.isEnabled())
			return false;
		return true;
	}

	public AnimatedLimb(World flags) {
		super(flags);
		setSize(0.95F, 0.95F);
		// Seeding from the entity id fixes this creature's starting tentacle speed. nextFloat lies
		// in [0,1), so the speed lies in (0.1, 0.2]: a draw of 0 gives 0.2.
		rand.setSeed(1 + getEntityId());
		tentacleSpeed = 1.0F / (rand.nextFloat() + 1.0F) * 0.2F;
		goals.addGoal(0, new RandomSwimGoal(this));
	}

	// true while any component of the movement vector is set
	public boolean checkLoadedFlag() {
		if (movementX != 0.0F)
			return true;
		if (movementY != 0.0F)
			return true;
		if (movementZ == 0.0F)
			return false;
		return true;
	}

	@Override
	protected Item getDefaultLootTable() {
		return null;
	}

	@Override
	protected void spawnPages(boolean idFromPlayer, int mapId) {
		// nextInt(3 + mapId) returns 0 to 2 + mapId, and one is added, so a mapId of 0 drops
		// between 1 and 3 single black dye stacks.
		int j = rand.nextInt(3 + mapId) + 1;

		for (int l = 0; l < j; ++l) {
			dropItem(new ItemStack(Items.dye, 1,
					BitMasks.black.getMetadata()), 0.0F);
		}

	}

	public void moveTowards(float x, float y, float z) {
		movementX = x;
		movementY = y;
		movementZ = z;
	}

	static boolean isInWater(AnimatedLimb squid) {
		return squid.inWater;
	}

	@Override
	public boolean isInWaterBelow() {
		return this.world.isMaterialInBB(
				this.getBoundingBox().offset(0.0D, -0.6000000238418579D, 0.0D),
				Material.water);
	}

	@Override
	public void travel(float strafe, float forward) {
		// The strafe and forward inputs are ignored, and the motion computed in updateNearbyItems
		// is applied unchanged.
		moveEntity(this.motionX, this.motionY, this.motionZ);
	}

	@Override
	public void updateNearbyItems() {
		super.updateNearbyItems();
		prevBodyPitch = bodyPitch;
		this.prevXBodyRot = xBodyRot;
		this.prevTentacleAngle = tentacleAngle;
		prevTentacleMovement = tentacleMovement;
		// At a speed of 0.2, one 2π cycle takes about 32 updates.
		tentacleAngle += tentacleSpeed;

		// On the client (world.isRemote) the angle is held at 2π, and no wrap or event 19 happens.
		if (tentacleAngle > Math.PI * 2D) {
			if (this.world.isRemote)
				tentacleAngle = (float) (Math.PI * 2D);
			else {
				tentacleAngle = (float) ((double) tentacleAngle
						- (Math.PI * 2D));
				// On roughly one cycle in ten, the speed is redrawn from the same (0.1, 0.2]
				// range.
				if (rand.nextInt(10) == 0)
					tentacleSpeed = 1.0F / (rand.nextFloat() + 1.0F)
							* 0.2F;
				// event 19 resets the tentacle angle, see handleEntityEvent
				this.world.setEntityState(this, (byte) 19);
			}
		}

		if (inWater) {
			if (tentacleAngle < (float) Math.PI) {
				// axisMultiplier runs from 0 to 1 over the first half cycle. sin(a²π)·π/4 peaks at
				// a ≈ 0.707 and returns to 0 at a = 1.
				float axisMultiplier = tentacleAngle / (float) Math.PI;
				tentacleMovement = MathHelper.fastSin(
						axisMultiplier * axisMultiplier * (float) Math.PI)
						* (float) Math.PI * 0.25F;

				// The stroke happens late in the first half, when jet and swim strength jump to 1.
				// Before that point swimSpeed shrinks by 0.8 per update.
				if (axisMultiplier > 0.75D) {
					jetStrength = 1.0F;
					swimSpeed = 1.0F;
				} else
					swimSpeed *= 0.8F;
			} else {
				tentacleMovement = 0.0F;
				// During the second half the jet fades by 10% per update, so the motion dies away
				// between strokes.
				jetStrength *= 0.9F;
				swimSpeed *= 0.99F;
			}

			// Only the server derives motion from the movement vector; a client keeps the motion
			// it already has.
			if (!this.world.isRemote) {
				motionX = movementX * jetStrength;
				motionY = movementY * jetStrength;
				motionZ = movementZ * jetStrength;
			}

			float f = MathHelper.sqrtOfDouble(
					motionX * motionX + motionZ * motionZ);
			// Yaw eases 10% per update toward the heading in degrees, and prevYaw is set to the
			// same value.
			yaw = yaw
					+ (-(float) Math.atan2(this.motionX,
							this.motionZ) * 180.0F / (float) Math.PI
							- yaw)
							* 0.1F;
			prevYaw = yaw;
			xBodyRot = (float) ((double) xBodyRot
					+ Math.PI * (double) swimSpeed * 1.5D);
			// Pitch eases 10% toward the angle between horizontal speed f and vertical speed.
			bodyPitch += (-(float) Math.atan2(f, (double) motionY)
					* 180.0F / (float) Math.PI - bodyPitch) * 0.1F;
		} else {
			// Out of water the tentacles flap as |sin(angle)|·π/4 over the whole cycle.
			tentacleMovement = MathHelper
					.absFloat(MathHelper.fastSin(tentacleAngle))
					* (float) Math.PI * 0.25F;
			if (!this.world.isRemote) {
				motionX = 0.0D;
				// Gravity is applied and then drag: from rest, motionY becomes -0.08 × 0.98 =
				// -0.0784 after one update.
				motionY -= 0.08D;
				motionY *= 0.9800000190734863D;
				motionZ = 0.0D;
			}

			// Pitch eases 2% per update toward -90 degrees.
			bodyPitch = (float) ((double) bodyPitch
					+ (-90.0F - bodyPitch) * 0.02D);
		}
	}

	@Override
	public float getEyeHeight() {
		return this.height * 0.5F;
	}

	@Override
	protected String getAmbientSound() {
		return null;
	}

	@Override
	protected String getHurtSound() {
		return null;
	}

	@Override
	protected String getDeathSound() {
		return null;
	}

	@Override
	protected float getSoundVolume() {
		return 0.4F;
	}

	@Override
	protected boolean isAffectedByFluids() {
		return false;
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == 19)
			tentacleAngle = 0.0F;
		else
			super.handleEntityEvent(id);
	}

}
