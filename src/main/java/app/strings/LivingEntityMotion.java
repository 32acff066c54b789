/*
 * Replaces heading movement for creatures with three cases: water, then lava, then ground or air.
 * Each case scales the input with moveFlying, moves by the current motion, and damps all three
 * motion axes. Afterwards the limb swing values are eased toward the horizontal distance covered
 * since the previous position. The fall hooks do nothing, and movement is never reported as
 * blocked.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class LivingEntityMotion
extends Creature {
    private static final long lookupKey = Bootstrap3.create(0x6635c67d5a1ec95dL ^ 0x3a001e62a96d6013L, 0x259aef7acccabde4L ^ 0xAF724583C7264040L, MethodHandles.lookup().lookupClass()).scale(0xC3AD87DA3C020C1FL ^ 0xC3AD4C60B5B94122L);
    public static boolean assertionsDisabled;

    @Override
    protected void updateFallState(double fallDistance, boolean grounded, Block block, BlockPos pos) {
    }

    @Override
    public boolean isMovementBlocked() {
        return (int) ((long) 1128195238 ^ 1128195238) != 0;
    }

    private static PayloadException unwrapThrowable(PayloadException payloadException) {
        return payloadException;
    }

    @Override
    public void moveEntityWithHeading(float strafe, float forward) {
        long key = lookupKey ^ (0xBB8A6EFCBE59375CL ^ 0xBB8A2C21958B6A01L);
        try {
            movement: {
                // Water is tested before lava, so a creature in both takes the water branch.
                boolean inLiquid = this.isInWater();
                if (inLiquid) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    this.moveFlying(strafe, forward, 0.02f);
                    this.addVelocity(this.motionX, this.motionY, this.motionZ);
                    // Water keeps 80% of motion each tick: 0.5 drops to 0.4.
                    this.motionX *= (double)0.8f;
                    this.motionY *= (double)0.8f;
                    this.motionZ *= (double)0.8f;
                    break movement;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                inLiquid = this.isInLava();
                if (assertionsDisabled) {
                    throw null;
                }
                if (inLiquid) {
                    this.moveFlying(strafe, forward, 0.02f);
                    this.addVelocity(this.motionX, this.motionY, this.motionZ);
                    // Lava keeps half: 0.5 drops to 0.25.
                    this.motionX *= 0.5;
                    this.motionY *= 0.5;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    this.motionZ *= 0.5;
                    break movement;
                }
                // Airborne creatures keep the default 0.91 for both friction and drag.
                float friction = 0.91f;
                if (this.onGround) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Reads the block one below the floored bottom of the bounding box: minY 64.0
                    // samples y 63.
                    friction = this.world.getBlockState(new BlockPos(MathHelper.floorDouble(this.posX), MathHelper.floorDouble(this.getBoundingBox().minY) - (int) ((long) -1435932483 ^ -1435932484), MathHelper.floorDouble(this.posZ))).getBlock().slipperiness * 0.91f;
                }
                // Cubing friction gives an acceleration near 1 for a slipperiness of 0.6: 0.546
                // cubed is about 0.16277, so speed is about 0.1; a slipperiness of 0.98 gives
                // about 0.023.
                float acceleration = 0.16277136f / (friction * friction * friction);
                float speed;
                if (this.onGround) {
                    speed = 0.1f * acceleration;
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    // In the air the acceleration is unused, and input always scales by 0.02.
                    speed = 0.02f;
                }
                this.moveFlying(strafe, forward, speed);
                float drag = 0.91f;
                if (this.onGround) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Same lookup as the friction above, repeated after moveFlying has applied the
                    // input.
                    drag = this.world.getBlockState(new BlockPos(MathHelper.floorDouble(this.posX), MathHelper.floorDouble(this.getBoundingBox().minY) - (int) ((long) -359365149 ^ -359365150), MathHelper.floorDouble(this.posZ))).getBlock().slipperiness * 0.91f;
                }
                this.addVelocity(this.motionX, this.motionY, this.motionZ);
                // Vertical motion is damped by the same ground drag as horizontal motion.
                this.motionX *= (double)drag;
                this.motionY *= (double)drag;
                this.motionZ *= (double)drag;
            }
            // Saves last tick's amount before it is eased below.
            this.prevLimbSwingAmount = this.limbSwingAmount;
            // Displacement is measured against prevPosX and prevPosZ, which this method reads but
            // does not set.
            double dx = this.posX - this.prevPosX;
            double dz = this.posZ - this.prevPosZ;
            // Horizontal distance moved times four, capped at 1.0. Moving 0.1 blocks gives 0.4,
            // and from a limbSwingAmount of 0 the 40% easing yields 0.16.
            float swing = MathHelper.sqrtOfDouble(dx * dx + dz * dz) * 4.0f;
            if (swing > 1.0f) {
                if (assertionsDisabled) {
                    throw null;
                }
                swing = 1.0f;
            }
            this.limbSwingAmount += (swing - this.limbSwingAmount) * 0.4f;
            // limbSwing accumulates the eased amount every tick, so it keeps growing while the
            // creature moves.
            this.limbSwing += this.limbSwingAmount;
        }
        catch (PayloadException payloadException) {
            // The helper returns its argument, so the exception propagates unchanged.
            throw LivingEntityMotion.unwrapThrowable(payloadException);
        }
    }

    @Override
    public void fall(float strafe, float forward) {
    }

    public LivingEntityMotion(World world) {
        super(world);
    }
}
