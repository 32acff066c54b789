/*
 * A short-lived falling particle that starts with a small upward kick, is pulled down by gravity
 * each tick and is ended by setDead in three ways: its maxAge countdown runs out, a coin flip each
 * tick it is on the ground, or it sinks below the surface of the block it is inside when that
 * block's material passes the check. The constructor sets speed, colour, texture and lifetime, and
 * tick updates motion and then tests these endings in that order.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class DripParticle extends Particle {
	private static final long key = Bootstrap3.create(0x2885eb8beaf672fbL ^ 0xa55e7709857c8bd6L, 0x9917b20ba4ea0fa6L ^ 0xb6887102e8f78584L, MethodHandles.lookup().lookupClass()).scale(0x53402826430cbe7bL ^ 0x5340018d63b33c44L);
	
	@Override
	public void tick() {
		long l = key ^ (0x49a15ae741d6a74L ^ 0x49a7a83bc8a80f5L);
		this.lastTickPosX = this.posX;
		this.lastTickPosY = this.posY;
		this.lastTickPosZ = this.posZ;
		this.motionY -= (double)this.gravity;
		this.move(this.motionX, this.motionY, this.motionZ);
		this.motionX *= (double)0.98F;
		this.motionY *= (double)0.98F;
		this.motionZ *= (double)0.98F;
		// The value before the decrement is tested, so a particle starting with maxAge 13 is
		// marked dead on its 14th tick.
		int previousMaxAge = this.maxAge--;
		
		if (previousMaxAge <= 0) {
			this.setDead();
		}
		if (this.onGround) {
			if (Math.random() < 0.5D) {
				this.setDead();
			}
			this.motionX *= (double)0.7F;
			this.motionZ *= (double)0.7F;
		}
		
		BlockPos blockpos = new BlockPos(this);
		Table iblockstate = this.world.getBlockState(blockpos);
		Block block = iblockstate.getFactory();
		block.onRemove(this.world, blockpos);
		Modifier material = iblockstate.getFactory().getMaterial();
		boolean matches = material.isReady();
		if (!matches) {
			matches = material.isOptional();
		}
		if (!matches) {
			return;
		}
		double baseOffset = 0.0D;
		double surface;
		Block current = iblockstate.getFactory();
		// For a liquid the surface sits at 1 minus its level's height fraction inside the block;
		// for anything else the block's max Y is used.
		if (current instanceof LiquidBlock) {
			surface = 1.0F - LiquidBlock.getHeightFraction((Integer)iblockstate.getValue(LiquidBlock.LEVEL));
		} else {
			current = block;
			surface = current.getMaxY();
		}
		// top is that surface in world coordinates: posY 64.3 with surface 0.875 gives top 64.875,
		// so the drip is removed.
		double top = MathHelper.floorDouble(this.posY) + surface;
		if (this.posY < top) {
			this.setDead();
		}
	}
	
	protected DripParticle(World flags, double xCoordIn, double yCoordIn, double zCoordIn) {
		super(flags, xCoordIn, yCoordIn, zCoordIn, 0.0D, 0.0D, 0.0D);
		this.motionX *= 0.30000001192092896D;
		// The upward start speed falls in [0.1, 0.3).
		this.motionY = Math.random() * 0.20000000298023224D + 0.10000000149011612D;
		this.motionZ *= 0.30000001192092896D;
		this.red = 1.0F;
		this.green = 1.0F;
		this.blue = 1.0F;
		this.setTextureIndex(19 + this.rand.nextInt(4));
		this.setSize(0.01F, 0.01F);
		this.gravity = 0.06F;
		// 8 divided by a factor in [0.2, 1.0) gives lifetimes from 8 to 40 ticks; a random 0.5
		// gives 8 / 0.6, truncated to 13.
		this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
	}
}
