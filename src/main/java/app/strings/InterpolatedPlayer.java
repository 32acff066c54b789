/*
 * Player subclass whose position and rotation ease toward targets stored by
 * setPositionAndRotation2: each onLivingUpdate covers a 1/lerpSteps share of the remaining gap and
 * counts lerpSteps down. onLivingUpdate also smooths camera bob and tilt. onUpdate derives limb
 * swing from the horizontal distance moved, and starts or stops item use as isEating changes, with
 * usingItem as the flag shared between calls. Chat messages go to the GUI history.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

public class InterpolatedPlayer extends Player {
    private double targetX, targetY, targetZ;
    private double targetYaw, targetPitch;
    private int lerpSteps;
    private boolean usingItem;

    public InterpolatedPlayer(World levelObj, GameProfile gameProfile) {
        super(levelObj, gameProfile);
        this.fallDistance = 0.0f;
        // Gravity is off. The 0.25 stepHeight lasts only until the first onUpdate, which sets it
        // to 0 on every call.
        this.noGravity = true;
        this.stepHeight = 0.25f;
        this.renderDistanceWeight = 10.0;
    }

    /**
     * Returns true without changing health or any other field.
     */
    @Override
    public boolean attackEntityFrom(ExprNode sourceObj, float amount) {
        return true;
    }

    /**
     * targetY receives the incoming x, targetZ the y and targetX the z; onLivingUpdate reads them
     * in that same crossed order, so x still ends up on posX. The teleport flag is ignored.
     */
    @Override
    public void setPositionAndRotation2(double tarX2, double tarY2, double tarZ2, float tarYaw, float tarPitch, int steps, boolean teleport) {
        this.targetY = tarX2;
        this.targetZ = tarY2;
        this.targetX = tarZ2;
        this.targetYaw = tarYaw;
        this.targetPitch = tarPitch;
        this.lerpSteps = steps;
    }

    @Override
    public void onLivingUpdate() {
        double newX, newY, newZ;
        double yawDiff;
        // Example: posX 0, target 9, lerpSteps 3 gives 3, then 3+(9-3)/2=6, then 6+3/1=9, reaching
        // the target exactly as lerpSteps hits 0.
        if (this.lerpSteps > 0) {
            // Move a fraction of the remaining distance towards the target each step
            newX = this.posX + (this.targetY - this.posX) / this.lerpSteps;
            newY = this.posY + (this.targetZ - this.posY) / this.lerpSteps;
            newZ = this.posZ + (this.targetX - this.posZ) / this.lerpSteps;
            yawDiff = this.targetYaw - this.yaw;
            // Wrap the yaw difference into [-180, 180) so the shortest turn is taken
            while (yawDiff < -180.0) {
                yawDiff += 360.0;
            }
            while (yawDiff >= 180.0) {
                yawDiff -= 360.0;
            }
            // Example: yaw 170, target -170 gives a diff of -340, which wraps to +20, so the turn
            // passes through 180.
            this.yaw = (float) (this.yaw + yawDiff / this.lerpSteps);
            this.pitch = (float) ((double) this.pitch + (this.targetPitch - (double) this.pitch) / (double) this.lerpSteps);
            --this.lerpSteps;
            this.setPosition(newX, newY, newZ);
            this.setRotation(this.yaw, this.pitch);
        }
        this.prevCameraYaw = this.cameraYaw;
        this.updateArmSwingProgress();
        // Bob strength is horizontal speed capped at 0.1, and zero when off the ground or dead.
        // Tilt is atan(-motionY*0.2)*15, zeroed on the ground or when dead.
        float speed = MathHelper.sqrtOfDouble(this.motionX * this.motionX + this.motionZ * this.motionZ);
        float tilt = (float) Math.atan(-this.motionY * 0.20000000298023224) * 15.0f;
        if (speed > 0.1f) {
            speed = 0.1f;
        }
        if (!this.onGround || this.getHealth() <= 0.0f) {
            speed = 0.0f;
        }
        if (this.onGround || this.getHealth() <= 0.0f) {
            tilt = 0.0f;
        }
        // cameraYaw closes 40% of the gap per call and cameraPitch 80%.
        this.cameraYaw += (speed - this.cameraYaw) * 0.4f;
        this.cameraPitch += (tilt - this.cameraPitch) * 0.8f;
    }

    /**
     * Returns false for every level and command name.
     */
    public boolean canUseCommand(int level, String commandName) {
        return false;
    }

    @Override
    public void sendMessage(Node message) {
        GameClient.getInstance().gui.getHistory().addMessage(message);
    }

    @Override
    public void onUpdate() {
        this.stepHeight = 0.0f;
        super.onUpdate();
        this.prevLimbSwingAmount = this.limbSwingAmount;
        double xDiff = this.posX - this.prevPosX;
        double zDiff = this.posZ - this.prevPosZ;
        // Example: moving 0.1 blocks horizontally gives 0.4; anything of 0.25 blocks or more is
        // capped at 1. limbSwingAmount then eases 40% toward it.
        float speed = MathHelper.sqrtOfDouble(xDiff * xDiff + zDiff * zDiff) * 4.0f;
        if (speed > 1.0f) {
            speed = 1.0f;
        }
        this.limbSwingAmount += (speed - this.limbSwingAmount) * 0.4f;
        this.limbSwing += this.limbSwingAmount;
        // usingItem keeps setItemInUse to one call until isEating turns false.
        if (!this.usingItem && this.isEating() && this.inventory.main[this.inventory.currentItem] != null) {
            ItemStack item = this.inventory.main[this.inventory.currentItem];
            this.setItemInUse(this.inventory.main[this.inventory.currentItem], item.getItem().getMaxUseDuration(item));
            this.usingItem = true;
        } else if (this.usingItem && !this.isEating()) {
            this.stopUsingItem();
            this.usingItem = false;
        }
    }

    /**
     * Slot 0 replaces the currently selected main item, and slot n replaces armor[n-1]. A negative
     * slot, or one past the armor array, throws ArrayIndexOutOfBoundsException.
     */
    public void setInventorySlot(int slot, ItemStack stack) {
        if (slot == 0) {
            this.inventory.main[this.inventory.currentItem] = stack;
        } else {
            this.inventory.armor[slot - 1] = stack;
        }
    }

    /**
     * Each coordinate is offset by half a block before the BlockPos is built.
     */
    public BlockPos getCenterPosition() {
        return new BlockPos(this.posX + 0.5, this.posY + 0.5, this.posZ + 0.5);
    }
}
