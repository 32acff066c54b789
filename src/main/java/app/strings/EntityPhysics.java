/*
 * Drives a creature ridden by a player and keeps several pieces of state between calls. findTarget
 * keeps the goal active only while a living rider is a Player and either the onGround flag is set
 * or the cow reports a special rider. Each tick turns the creature toward the rider's yaw and
 * eases currentSpeed toward targetSpeed. While the onGround flag set by initialize is up, tick
 * adds a sine-shaped surge over a random number of ticks. It then probes the block ahead for
 * clearance, may wear the rider's held item, and moves the creature forward.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class EntityPhysics extends Goal2 {
	private static final long key = Bootstrap3.create(0x41df118eeddf04ecL ^ 0x6eeb68d857ba4703L, 0xa044e575201c0cc1L ^ 0x476e5929a75b705L, MethodHandles.lookup().lookupClass()).scale(0x255209cc24d35252L ^ 0x255208484505251eL);
	public static boolean assertionsDisabled;
	private final Creature entity;
	/**
	 * Upper limit for currentSpeed; tick also compares speed against fractions of it.
	 */
	private final float targetSpeed;
	/**
	 * Starts at 0 in start and clearTarget, then approaches targetSpeed a little each tick.
	 */
	private float currentSpeed;
	/**
	 * Set true by initialize and cleared by tick once tickCounter passes spawnDelay; while it is
	 * set, findTarget succeeds without the special-rider check and isSpeedAboveThreshold reports
	 * false.
	 */
	private boolean onGround;
	/**
	 * Counts the ticks of the current surge; spawnDelay below is its random length, chosen in
	 * initialize.
	 */
	private int tickCounter;
	private int spawnDelay;

	public EntityPhysics(Creature entity, float targetSpeed) {
	this.entity = entity;
	this.targetSpeed = targetSpeed;
	this.setPriority((int) ((long) -999404501 ^ -999404500));
}

@Override
	public void clearTarget() {
	// Self-XOR gives 0, so this ends any surge and drops the speed to rest.
	this.onGround = (int) ((long) -2141728595 ^ -2141728595) != 0;
	this.currentSpeed = 0.0F;
}

@Override
	public void start() {
	// Only the speed is reset here, so an onGround flag already set by initialize is kept.
	this.currentSpeed = 0.0F;
}

public boolean isOnGround() {
	return this.onGround;
}

/**
 * Returns the exception unchanged, so each catch block can write throw rethrow(ex).
 */
private static PayloadException rethrow(PayloadException ex) {
	return ex;
}

/**
 * False during a surge; otherwise true only above 30% of targetSpeed, e.g. 0.4 against a target of
 * 1.0 gives true, while 0.3 gives false.
 */
public boolean isSpeedAboveThreshold() {
	long salt = key ^ (0x6a548e4c5a73f70L ^ 0x6a50c35661f77deL);
	int result;
	try {
	if (this.isOnGround()) {
	result = (int) ((long) 1276989248 ^ 1276989248);
	return result != 0;
	}
	if (!(this.currentSpeed > this.targetSpeed * 0.3F)) {
	result = (int) ((long) 1276989248 ^ 1276989248);
	return result != 0;
	}
	result = (int) ((long) 1110073218 ^ 1110073219);
	return result != 0;
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
}

@Override
	public boolean findTarget() {
	long salt = key ^ (0x72b155c2aa41c0e2L ^ 0x72b10dfcddfef696L);
	int result;
	try {
	// The checks run in order and the first failure returns false; the cow check runs only when no
	// surge is active.
	if (!this.entity.isAlive()) {
	result = (int) ((long) 276626606 ^ 276626606);
	return result != 0;
	}
	if (this.entity.riddenByEntity == null) {
	result = (int) ((long) 276626606 ^ 276626606);
	return result != 0;
	}
	if (!(this.entity.riddenByEntity instanceof Player)) {
	result = (int) ((long) 276626606 ^ 276626606);
	return result != 0;
	}
	if (this.onGround) {
	result = (int) ((long) 276626606 ^ 276626607);
	return result != 0;
	}
	// Reaching this line requires the entity to be an EntityCow, or the cast throws.
	if (!((EntityCow) this.entity).hasSpecialRider()) {
	result = (int) ((long) 276626606 ^ 276626606);
	return result != 0;
	}
	result = (int) ((long) -1947661593 ^ -1947661594);
	return result != 0;
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
}

@Override
	public void tick() {
	long salt = key ^ (0xfd7d820161dbfaa7L ^ 0xfd7db8e275c85d69L);
	int flags = Flags.current();
	Player player = (Player) this.entity.riddenByEntity;
	Mob entityLiving = (Mob) this.entity;
	// Half the wrapped yaw gap, e.g. rider at 30 and creature at 0 gives 15, which the checks
	// below clamp to 5, so turning is limited to 5 degrees per tick either way.
	float diffY = MathHelper.wrapDegreesFloat(player.yaw - this.entity.yaw) * 0.5F;
	int state = flags;
	int cmp;
	if (state != 0 || (cmp = diffY > 5.0F ? 1 : diffY == 5.0F ? 0 : -1) > 0) {
	if (!assertionsDisabled) {
	diffY = 5.0F;
	} else {
	throw null;
	}
	}
	if (state != 0 || (cmp = diffY < -5.0F ? -1 : diffY == -5.0F ? 0 : 1) < 0) {
	if (!assertionsDisabled) {
	diffY = -5.0F;
	} else {
	throw null;
	}
	}
	try {
	this.entity.yaw = MathHelper.wrapDegreesFloat(this.entity.yaw + diffY);
	// cmp is negative only while currentSpeed is still below targetSpeed.
	cmp = this.currentSpeed < this.targetSpeed ? -1 : this.currentSpeed == this.targetSpeed ? 0 : 1;
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	if (state != 0 || cmp < 0) {
	try {
	if (!assertionsDisabled) {
	// Closes 1% of the remaining gap each tick: from 0 toward 1.0 the speed goes 0.01, then
	// 0.0199, and so on.
	this.currentSpeed += (this.targetSpeed - this.currentSpeed) * 0.01F;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	}
	// Caps overshoot, so currentSpeed never stays above targetSpeed after this step.
	if (state != 0 || (cmp = this.currentSpeed > this.targetSpeed ? 1 : this.currentSpeed == this.targetSpeed ? 0 : -1) > 0) {
	try {
	if (!assertionsDisabled) {
	this.currentSpeed = this.targetSpeed;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	}
	// row is the forward input for this tick; the surge below raises it without changing
	// currentSpeed.
	float row = this.currentSpeed;
	int ix = MathHelper.floorDouble(this.entity.posX);
	int iy = MathHelper.floorDouble(this.entity.posY);
	int iz = MathHelper.floorDouble(this.entity.posZ);
	try {
	// While the flag is set, the speed pulses along a half sine wave until the counter passes the delay
	if (state != 0 || this.onGround) {
	int previousTicks;
	if (!assertionsDisabled) {
	previousTicks = this.tickCounter++;
	} else {
	throw null;
	}
	if (state != 0 || previousTicks > this.spawnDelay) {
	if (!assertionsDisabled) {
	this.onGround = false;
	} else {
	throw null;
	}
	}
	// The factor peaks halfway, e.g. tickCounter 50 of spawnDelay 100 gives sin(pi/2) = 1, so row
	// becomes 2.15 times currentSpeed.
	row += row * 1.15F * MathHelper.fastSin((float) this.tickCounter / (float) this.spawnDelay * 3.1415927F);
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	// 0.91 stays in force in the air; on the ground it is scaled by the slipperiness of the block
	// under the creature.
	float friction = 0.91F;
	Creature base;
	if (state != 0 || (base = this.entity).onGround) {
	try {
	if (!assertionsDisabled) {
	base = this.entity;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	friction = base.world.getBlockState(new BlockPos(MathHelper.floorDouble(ix), MathHelper.floorDouble(iy) - (int) ((long) 1661714640 ^ 1661714641), MathHelper.floorDouble(iz))).getBlock().slipperiness * 0.91F;
	}
	float slip = friction;
	// For slipperiness 0.6, friction is 0.546 and its cube is about 0.16277, so friction3 is about
	// 1; in the air it is about 0.216.
	float friction3 = 0.16277136F / (slip * slip * slip);
	float sinYaw = MathHelper.fastSin(entityLiving.yaw * 3.1415927F / 180.0F);
	float cosYaw = MathHelper.fastCos(entityLiving.yaw * 3.1415927F / 180.0F);
	// row / max(row, 1) caps the scale: for row 0.5 speed3 is 0.5 times AIMoveSpeed times
	// friction3, for row 2 just AIMoveSpeed times friction3.
	float speed3 = row * (entityLiving.getAIMoveSpeed() * friction3 / Math.max(row, 1.0F));
	float x = -(speed3 * sinYaw);
	float z = speed3 * cosYaw;
	try {
	// Probe only along the dominant axis, pushed out by half the entity's width
	if (state != 0 || MathHelper.absFloat(x) > MathHelper.absFloat(z)) {
	if (state != 0 || x < 0.0F) {
	try {
	if (!assertionsDisabled) {
	x -= this.entity.width / 2.0F;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	}
	if (state != 0 || x > 0.0F) {
	x += this.entity.width / 2.0F;
	}
	try {
	z = 0.0F;
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	} else {
	if (state != 0 || z < 0.0F) {
	try {
	if (!assertionsDisabled) {
	z -= this.entity.width / 2.0F;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	}
	if (state != 0 || z > 0.0F) {
	try {
	if (!assertionsDisabled) {
	z += this.entity.width / 2.0F;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	}
	try {
	x = 0.0F;
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	// Block column reached by the probe offset, compared with the current column ix, iz.
	int nx = MathHelper.floorDouble(this.entity.posX + x);
	int nz = MathHelper.floorDouble(this.entity.posZ + z);
	int stepX = MathHelper.floorDouble(this.entity.width + 1.0F);
	// Clearance height covers both the creature and its rider plus one block.
	int stepY = MathHelper.floorDouble(this.entity.height + player.height + 1.0F);
	int stepZ = MathHelper.floorDouble(this.entity.width + 1.0F);
	int blocked;
	try {
	// The clearance checks run only when the probe lands in a different block column.
	if (state != 0 || ix != nx || iz != nz) {
	Block tile = this.entity.world.getBlockState(new BlockPos(ix, iy, iz)).getBlock();
	// Tiles that are Liquid (stairs) or SlabBlock2, either directly or below a lenientDefault
	// tile, leave blocked at 0, so the clearance checks are skipped.
	if (state != 0 || isLiquidState(tile) || tile.getMaterial() == Material.lenientDefault && isLiquidState(this.entity.world.getBlockState(new BlockPos(ix, iy - (int) ((long) -370683979 ^ -370683980), iz)).getBlock())) {
	blocked = 0;
	} else {
	blocked = 1;
	}
	if (state != 0 || blocked != 0) {
	// The path is cleared only when the scan ahead at the current level returns 0 while the scans
	// one block up, both here and ahead, each return 1.
	if (state != 0 || GroundNavigator.scanNodeClearance(this.entity.world, this.entity, nx, iy, nz, stepX, stepY, stepZ, (int) ((long) -905059412 ^ -905059412) != 0, (int) ((long) 1040106841 ^ 1040106841) != 0, (int) ((long) 1379124175 ^ 1379124174) != 0) == (int) ((long) 1802350122 ^ 1802350122)) {
	if (state != 0 || GroundNavigator.scanNodeClearance(this.entity.world, this.entity, ix, iy + (int) ((long) 1201154367 ^ 1201154366), iz, stepX, stepY, stepZ, (int) ((long) 357501102 ^ 357501102) != 0, (int) ((long) -1063605993 ^ -1063605993) != 0, (int) ((long) 2123977040 ^ 2123977041) != 0) == (int) ((long) 101579638 ^ 101579639)) {
	if (state != 0 || GroundNavigator.scanNodeClearance(this.entity.world, this.entity, nx, iy + (int) ((long) -1405952812 ^ -1405952811), nz, stepX, stepY, stepZ, (int) ((long) 1384026448 ^ 1384026448) != 0, (int) ((long) -1799436926 ^ -1799436926) != 0, (int) ((long) 2047338354 ^ 2047338355) != 0) == (int) ((long) 2067517222 ^ 2067517223)) {
	try {
	if (!assertionsDisabled) {
	entityLiving.getNavigator().clearPath();
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	}
	}
	}
	}
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	// The item is worn only if the rider is not flying, speed is at least half of targetSpeed, a
	// random roll hits, no surge is active and the held item is Items.targetItem; flying is reused
	// to hold each check's result.
	int flying = player.abilities.flying ? 1 : 0;
	if (state != 0 || flying == 0) {
	try {
	if (!assertionsDisabled) {
	flying = this.currentSpeed > this.targetSpeed * 0.5F ? 1 : this.currentSpeed == this.targetSpeed * 0.5F ? 0 : -1;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	if (state != 0 || flying >= 0) {
	try {
	if (!assertionsDisabled) {
	// A 0.6% chance on each tick that passes the earlier checks.
	flying = this.entity.getRandom().nextFloat() < 0.006F ? 1 : 0;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	if (state != 0 || flying != 0) {
	try {
	flying = this.onGround ? 1 : 0;
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	if (state != 0 || flying == 0) {
	ItemStack stack = player.getHeldItem();
	if (state != 0 || stack != null) {
	try {
	if (!assertionsDisabled) {
	flying = stack.getItem() == Items.targetItem ? 1 : 0;
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	if (state != 0 || flying != 0) {
	try {
	if (!assertionsDisabled) {
	// Damages the held stack by 1, crediting the player.
	stack.damage((int) ((long) 2064360333 ^ 2064360332), player);
	} else {
	throw null;
	}
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
	// A used-up item is replaced in the held slot, keeping its damage value
	if (state != 0 || stack.count == 0) {
	ItemStack replacement = new ItemStack(Items.resultItem);
	replacement.setDamage(stack.getDamage());
	player.inventory.slots[player.inventory.currentItem] = replacement;
	}
	}
	}
	}
	}
	}
	}
	// Moves forward with row, so the surge affects only this movement.
	this.entity.moveEntityWithHeading(0.0F, row);
}

private boolean isLiquidState(Block tile) {
	long salt = key ^ (0x22a92d7fdb49e6daL ^ 0x22a95d85e6bed0ecL);
	int result;
	try {
	// True only for Liquid (stairs) and SlabBlock2 tiles.
	result = !(tile instanceof Liquid) && !(tile instanceof SlabBlock2) ? (int) ((long) 2139868040 ^ 2139868040) : (int) ((long) 1076005387 ^ 1076005386);
	return result != 0;
	} catch (PayloadException ex) {
	throw rethrow(ex);
	}
}

	/**
	 * Starts a surge: the flag becomes true, the counter restarts at 0 and a new random length is
	 * drawn.
	 */
	public void initialize() {
	this.onGround = (int) ((long) -1652955595 ^ -1652955596) != 0;
	this.tickCounter = (int) ((long) -1579655279 ^ -1579655279);
	this.spawnDelay = this.entity.getRandom().nextInt((int) ((long) -1031252440 ^ -1031252639)) + (int) ((long) -1613375268 ^ -1613375408);
}
}
