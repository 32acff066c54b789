package app.strings;

public class ModelWitch extends ModelBase {
    /**
     * Each part is built and given its rest pose once in the constructor. On each frame,
     * renderExtra rewrites the pivots and angles, and render then draws the parts that apply. Many
     * fields share a pivot, and several are posed by copying another part's pivot and angles, so
     * they move as one rigid group.
     */
    private ModelPart body;
    private ModelPart head;
    private ModelPart snout;
    private ModelPart jaw;
    private ModelPart neck;
    private ModelPart leftWing;
    private ModelPart leftFrontLowerLeg;
    private ModelPart rightWing;
    private ModelPart tailBase;
    private ModelPart rightLowerWing;
    private ModelPart rightFrontLeg;
    private ModelPart leftFrontFoot;
    private ModelPart rightFrontFoot;
    private ModelPart leftFrontLeg;
    private ModelPart leftFootUpper;
    private ModelPart leftFootLower;
    private ModelPart torso;
    private ModelPart chest;
    private ModelPart belly;
    private ModelPart hip;
    private ModelPart rightLeg;
    private ModelPart tail;
    private ModelPart tailTip;
    private ModelPart back;
    private ModelPart rightFlipper;
    private ModelPart leftFlipper;
    private ModelPart ribs;
    private ModelPart rightUpperLeg;
    private ModelPart rightHindLeg;
    private ModelPart leftArmLower;
    private ModelPart rightThigh;
    private ModelPart rightWingTip;
    private ModelPart rightArmLower;
    private ModelPart rightMidArm;
    private ModelPart rightFoot;
    private ModelPart rightFinger;
    private ModelPart rightHand;
    private ModelPart lowerBody;
    private ModelPart mouth;

    /**
     * Parts that are meant to move together get the same rotation point here. For example, head,
     * snout and jaw all use (0, 3, 14), and torso and most parts in the upper group use (0, 4,
     * -10) with a pitch of 0.5235988 rad (π/6). renderExtra later copies values between these
     * parts, which assumes these shared pivots.
     */
    public ModelWitch() {
        // The texture offsets passed to each ModelPart below only make sense against this 128
        // by 128 size.
        this.textureOffsetX = 128;
        this.textureOffsetY = 128;
        // The body is the largest box, at 10 by 10 by 24 units. renderExtra gives it no rest pitch
        // and only tilts it by the stinger blend.
        this.body = new ModelPart(this, 0, 34);
        this.body.addBox(-5.0F, -8.0F, -19.0F, 10, 10, 24);
        this.body.setRotationPoint(0.0F, 11.0F, 9.0F);
        // Head, snout and jaw share one pivot, so renderExtra can rotate all three by copying the
        // head's pivot and yaw onto the other two.
        this.head = new ModelPart(this, 44, 0);
        this.head.addBox(-1.0F, -1.0F, 0.0F, 2, 2, 3);
        this.head.setRotationPoint(0.0F, 3.0F, 14.0F);
		this.setPartAngles(head, -1.134464F, 0.0F, 0.0F);
		this.snout = new ModelPart(this, 38, 7);
        this.snout.addBox(-1.5F, -2.0F, 3.0F, 3, 4, 7);
        this.snout.setRotationPoint(0.0F, 3.0F, 14.0F);
		this.setPartAngles(snout, -1.134464F, 0.0F, 0.0F);
		this.jaw = new ModelPart(this, 24, 3);
        this.jaw.addBox(-1.5F, -4.5F, 9.0F, 3, 4, 7);
        this.jaw.setRotationPoint(0.0F, 3.0F, 14.0F);
		this.setPartAngles(jaw, -1.40215F, 0.0F, 0.0F);
		// neck is the upper segment of a three-box limb, with leftWing and leftFrontLowerLeg below
		// it. renderExtra keeps neck's pivot fixed and moves the lower boxes along a circle of
		// radius 7 around it.
		this.neck = new ModelPart(this, 78, 29);
        this.neck.addBox(-2.5F, -2.0F, -2.5F, 4, 9, 5);
        this.neck.setRotationPoint(4.0F, 9.0F, 11.0F);
		this.leftWing = new ModelPart(this, 78, 43);
        this.leftWing.addBox(-2.0F, 0.0F, -1.5F, 3, 5, 3);
        this.leftWing.setRotationPoint(4.0F, 16.0F, 11.0F);
		this.leftFrontLowerLeg = new ModelPart(this, 78, 51);
        this.leftFrontLowerLeg.addBox(-2.5F, 5.1F, -2.0F, 4, 3, 4);
        this.leftFrontLowerLeg.setRotationPoint(4.0F, 16.0F, 11.0F);
		// rightWing, tailBase and rightLowerWing mirror the previous limb at X = -4. renderExtra
		// drives them with the opposite sign of the walk swing.
		this.rightWing = new ModelPart(this, 96, 29);
        this.rightWing.addBox(-1.5F, -2.0F, -2.5F, 4, 9, 5);
        this.rightWing.setRotationPoint(-4.0F, 9.0F, 11.0F);
		this.tailBase = new ModelPart(this, 96, 43);
        this.tailBase.addBox(-1.0F, 0.0F, -1.5F, 3, 5, 3);
        this.tailBase.setRotationPoint(-4.0F, 16.0F, 11.0F);
		this.rightLowerWing = new ModelPart(this, 96, 51);
        this.rightLowerWing.addBox(-1.5F, 5.1F, -2.0F, 4, 3, 4);
        this.rightLowerWing.setRotationPoint(-4.0F, 16.0F, 11.0F);
		// These three-box limbs sit at Z = -8. Their upper pivots are rewritten every frame by
		// renderExtra, so the constructor values here only matter until the first renderExtra
		// call.
		this.rightFrontLeg = new ModelPart(this, 44, 29);
        this.rightFrontLeg.addBox(-1.9F, -1.0F, -2.1F, 3, 8, 4);
        this.rightFrontLeg.setRotationPoint(4.0F, 9.0F, -8.0F);
		this.leftFrontFoot = new ModelPart(this, 44, 41);
        this.leftFrontFoot.addBox(-1.9F, 0.0F, -1.6F, 3, 5, 3);
        this.leftFrontFoot.setRotationPoint(4.0F, 16.0F, -8.0F);
		this.rightFrontFoot = new ModelPart(this, 44, 51);
        this.rightFrontFoot.addBox(-2.4F, 5.1F, -2.1F, 4, 3, 4);
        this.rightFrontFoot.setRotationPoint(4.0F, 16.0F, -8.0F);
		this.leftFrontLeg = new ModelPart(this, 60, 29);
        this.leftFrontLeg.addBox(-1.1F, -1.0F, -2.1F, 3, 8, 4);
        this.leftFrontLeg.setRotationPoint(-4.0F, 9.0F, -8.0F);
		this.leftFootUpper = new ModelPart(this, 60, 41);
        this.leftFootUpper.addBox(-1.1F, 0.0F, -1.6F, 3, 5, 3);
        this.leftFootUpper.setRotationPoint(-4.0F, 16.0F, -8.0F);
		this.leftFootLower = new ModelPart(this, 60, 51);
        this.leftFootLower.addBox(-1.6F, 5.1F, -2.1F, 4, 3, 4);
        this.leftFootLower.setRotationPoint(-4.0F, 16.0F, -8.0F);
		// torso is the parent of the group at (0, 4, -10). Most parts in that group copy its pivot
		// and angles in renderExtra rather than being attached as children.
		this.torso = new ModelPart(this, 0, 0);
        this.torso.addBox(-2.5F, -10.0F, -1.5F, 5, 5, 7);
        this.torso.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(torso, 0.5235988F, 0.0F, 0.0F);
		this.chest = new ModelPart(this, 24, 18);
        this.chest.addBox(-2.0F, -10.0F, -7.0F, 4, 3, 6);
        this.chest.setRotationPoint(0.0F, 3.95F, -10.0F);
		this.setPartAngles(chest, 0.5235988F, 0.0F, 0.0F);
		this.belly = new ModelPart(this, 24, 27);
        this.belly.addBox(-2.0F, -7.0F, -6.5F, 4, 2, 5);
        this.belly.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(belly, 0.5235988F, 0.0F, 0.0F);
		// chest and belly are the only parts attached as children. For that reason, renderExtra
		// gives them small pivot offsets of their own instead of copying torso's pivot.
		this.torso.addChild(this.chest);
        this.torso.addChild(this.belly);
        this.hip = new ModelPart(this, 0, 0);
        this.hip.addBox(0.45F, -12.0F, 4.0F, 2, 3, 1);
        this.hip.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(hip, 0.5235988F, 0.0F, 0.0F);
		this.rightLeg = new ModelPart(this, 0, 0);
        this.rightLeg.addBox(-2.45F, -12.0F, 4.0F, 2, 3, 1);
        this.rightLeg.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(rightLeg, 0.5235988F, 0.0F, 0.0F);
		// tail and tailTip mirror each other in roll (±0.2617994 rad). render draws them only for
		// variants 1 and 2, in place of hip and rightLeg.
		this.tail = new ModelPart(this, 0, 12);
        this.tail.addBox(-2.0F, -16.0F, 4.0F, 2, 7, 1);
        this.tail.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(tail, 0.5235988F, 0.0F, 0.2617994F);
		this.tailTip = new ModelPart(this, 0, 12);
        this.tailTip.addBox(0.0F, -16.0F, 4.0F, 2, 7, 1);
        this.tailTip.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(tailTip, 0.5235988F, 0.0F, -0.2617994F);
		this.back = new ModelPart(this, 0, 12);
        this.back.addBox(-2.05F, -9.8F, -2.0F, 4, 14, 8);
        this.back.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(back, 0.5235988F, 0.0F, 0.0F);
		// Both flippers are yawed by π/2 (1.5707964 rad). render draws them only while an adult is
		// slamming.
		this.rightFlipper = new ModelPart(this, 0, 34);
        this.rightFlipper.addBox(-3.0F, 0.0F, 0.0F, 8, 8, 3);
        this.rightFlipper.setRotationPoint(-7.5F, 3.0F, 10.0F);
		this.setPartAngles(rightFlipper, 0.0F, 1.5707964F, 0.0F);
		this.leftFlipper = new ModelPart(this, 0, 47);
        this.leftFlipper.addBox(-3.0F, 0.0F, 0.0F, 8, 8, 3);
        this.leftFlipper.setRotationPoint(4.5F, 3.0F, 10.0F);
		this.setPartAngles(leftFlipper, 0.0F, 1.5707964F, 0.0F);
		// The ribs group pivots at (0, 2, 2). render draws it only when an adult is flying or
		// hovering, and renderExtra moves it only in that case under state 0.
		this.ribs = new ModelPart(this, 80, 0);
        this.ribs.addBox(-5.0F, 0.0F, -3.0F, 10, 1, 8);
        this.ribs.setRotationPoint(0.0F, 2.0F, 2.0F);
		this.rightUpperLeg = new ModelPart(this, 106, 9);
        this.rightUpperLeg.addBox(-1.5F, -1.0F, -3.0F, 3, 1, 2);
        this.rightUpperLeg.setRotationPoint(0.0F, 2.0F, 2.0F);
		this.rightHindLeg = new ModelPart(this, 80, 9);
        this.rightHindLeg.addBox(-4.0F, -1.0F, 3.0F, 8, 1, 2);
        this.rightHindLeg.setRotationPoint(0.0F, 2.0F, 2.0F);
		this.leftArmLower = new ModelPart(this, 74, 0);
        this.leftArmLower.addBox(-0.5F, 6.0F, -1.0F, 1, 2, 2);
        this.leftArmLower.setRotationPoint(5.0F, 3.0F, 2.0F);
		this.rightThigh = new ModelPart(this, 70, 0);
        this.rightThigh.addBox(-0.5F, 0.0F, -0.5F, 1, 6, 1);
        this.rightThigh.setRotationPoint(5.0F, 3.0F, 2.0F);
		this.rightWingTip = new ModelPart(this, 74, 4);
        this.rightWingTip.addBox(-0.5F, 6.0F, -1.0F, 1, 2, 2);
        this.rightWingTip.setRotationPoint(-5.0F, 3.0F, 2.0F);
		this.rightArmLower = new ModelPart(this, 80, 0);
        this.rightArmLower.addBox(-0.5F, 0.0F, -0.5F, 1, 6, 1);
        this.rightArmLower.setRotationPoint(-5.0F, 3.0F, 2.0F);
		this.rightMidArm = new ModelPart(this, 74, 13);
        this.rightMidArm.addBox(1.5F, -8.0F, -4.0F, 1, 2, 2);
        this.rightMidArm.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(rightMidArm, 0.5235988F, 0.0F, 0.0F);
		this.rightFoot = new ModelPart(this, 74, 13);
        this.rightFoot.addBox(-2.5F, -8.0F, -4.0F, 1, 2, 2);
        this.rightFoot.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(rightFoot, 0.5235988F, 0.0F, 0.0F);
		this.rightFinger = new ModelPart(this, 44, 10);
        this.rightFinger.addBox(2.6F, -6.0F, -6.0F, 0, 3, 16);
        this.rightFinger.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.rightHand = new ModelPart(this, 44, 5);
        this.rightHand.addBox(-2.6F, -6.0F, -6.0F, 0, 3, 16);
        this.rightHand.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.lowerBody = new ModelPart(this, 58, 0);
        this.lowerBody.addBox(-1.0F, -11.5F, 5.0F, 2, 16, 4);
        this.lowerBody.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(lowerBody, 0.5235988F, 0.0F, 0.0F);
		// mouth is the only part built with addBoxF and the extra 0.2F argument. It uses the torso
		// pivot and pitch, so it can follow torso once renderExtra copies torso's values.
		this.mouth = new ModelPart(this, 80, 12);
        this.mouth.addBoxF(-2.5F, -10.1F, -7.0F, 5, 5, 12, 0.2F);
        this.mouth.setRotationPoint(0.0F, 4.0F, -10.0F);
		this.setPartAngles(mouth, 0.5235988F, 0.0F, 0.0F);
	}

	/**
	 * Returns its argument unchanged, so each `throw rethrow(e)` in render rethrows the same
	 * PayloadException.
	 */
	private static PayloadException rethrow(PayloadException exception)
	{
		return exception;
	}

	/**
	 * Interpolates from angle1 toward angle2 in degrees along the shorter way around. For example,
	 * angle1 = 170 and angle2 = -170 give a difference of -340, which wraps to 20, so parTick =
	 * 0.5 yields 180 rather than 0.
	 */
	private float interpolateAngle(float angle1, float angle2, float parTick) {
        float f;
		
		// The loop has an empty body; its step adds 360 until the difference is at least -180.
		for (f = angle2 - angle1; f < -180.0F; f += 360.0F) 
		{
		}
        // Together with the loop above, this keeps the difference in [-180, 180), so the
        // interpolation never takes the long way around.
        while (f >= 180.0F) {
            f -= 360.0F;
        }
        // parTick = 0 returns angle1 exactly. parTick = 1 returns an angle equal to angle2 modulo
        // 360, which need not be the same number.
        return angle1 + parTick * f;
    }

    /**
     * Sets all three rotation angles in radians, replacing any earlier values.
     */
    private void setPartAngles(ModelPart modelRenderer, float x, float y, float z){
	    modelRenderer.rotateAngleX = x;
	    modelRenderer.rotateAngleY = y;
	    modelRenderer.rotateAngleZ = z;
    }

    /**
     * Draws the parts chosen by the entity's state. For non-adults, it draws three groups, each
     * under its own pushed and scaled matrix. The poses must already have been set by renderExtra.
     */
    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		 // The entity must be a Vehicle; any other type throws ClassCastException here.
		 Vehicle entityBee = (Vehicle) entity;
        int i = entityBee.getVariant();
        // Called with a partial tick of 0, so the child offset below does not interpolate between
        // ticks.
        float animationProgressSwing = entityBee.getAnimationProgress(0.0F);
        boolean adult = entityBee.isAdult();
        boolean flyOrHover;
		try
		{
			// Because of the short-circuit &&, isFlying is only queried for adults. Non-adults are
			// always treated as not flying.
			flyOrHover = adult && entityBee.isFlying();
		}
		catch (PayloadException exception)
		{
			throw rethrow(exception);
		}
		 boolean slamming;
		try
		{
			// Likewise, isSlamming is only queried for adults.
			slamming = adult && entityBee.isSlamming();
		}
		 catch (PayloadException exception)
		 {
			 throw rethrow(exception);
		 }
		 // Only variants 1 and 2 draw tail and tailTip; every other value draws hip and rightLeg.
		 boolean showWings = i == 1 || i == 2;
        // The growth factor scales the non-adult groups below. A value of 1 gives full size with
        // no offset.
        float rightArmAttacking = entityBee.getGrowth();
		 boolean holdingItem;
		try
		{
			holdingItem = entityBee.heldItem != null;
		}
		catch (PayloadException exception)
		{
			throw rethrow(exception);
		}

		try
		{
			// These parts are drawn before any scaling is pushed. This is consistent because
			// flyOrHover already requires an adult.
			if (flyOrHover) {
			    this.mouth.renderPart(scale);
				 ribs.renderPart(scale);
				 rightUpperLeg.renderPart(scale);
				 rightHindLeg.renderPart(scale);
				 rightThigh.renderPart(scale);
				 leftArmLower.renderPart(scale);
				 rightArmLower.renderPart(scale);
				 rightWingTip.renderPart(scale);
				 rightMidArm.renderPart(scale);
				 rightFoot.renderPart(scale);
				if (holdingItem) {
				     rightFinger.renderPart(scale);
				     rightHand.renderPart(scale);
				}
			}
			// Each of the three scaled groups for non-adults is opened by a push and closed by a
			// pop in the next `!adult` block. Adding or removing a block would unbalance the GL
			// matrix stack.
			if (!adult) {
				 GlStateManager.pushMatrix();
				// Stretches Y less than X and Z. For example, growth 0.5 scales by (0.5, 0.75,
				// 0.5) and shifts down by 0.95 × 0.5 = 0.475.
				final float f5 = 0.5f + rightArmAttacking * 0.5f;
				GlStateManager.scale(rightArmAttacking, f5, rightArmAttacking);
				GlStateManager.translate(0.0f, 0.95f * (1.0f - rightArmAttacking), 0.0f);
			}
			 this.neck.renderPart(scale);
			 leftWing.renderPart(scale);
			 leftFrontLowerLeg.renderPart(scale);
			 rightWing.renderPart(scale);
			 tailBase.renderPart(scale);
			 rightLowerWing.renderPart(scale);
			 rightFrontLeg.renderPart(scale);
			 leftFrontFoot.renderPart(scale);
			 rightFrontFoot.renderPart(scale);
			 leftFrontLeg.renderPart(scale);
			 leftFootUpper.renderPart(scale);
			 this.leftFootLower.renderPart(scale);

			// Pops the limb group's transform and pushes a fresh one, so the body group does not
			// inherit the limb scale.
			if (!adult) {
				GlStateManager.popMatrix();
				GlStateManager.pushMatrix();
				GlStateManager.scale(rightArmAttacking, rightArmAttacking, rightArmAttacking);
				GlStateManager.translate(0.0f, 1.35f * (1.0f - rightArmAttacking), 0.0f);
			}
			 // The body group is scaled uniformly. For example, growth 0.5 halves it and shifts it
			 // by 1.35 × 0.5 = 0.675.
			 this.body.renderPart(scale);
			 this.head.renderPart(scale);
			 this.snout.renderPart(scale);
			 jaw.renderPart(scale);
			 back.renderPart(scale);
			 lowerBody.renderPart(scale);
			if (!adult) {
				GlStateManager.popMatrix();
				GlStateManager.pushMatrix();
				// Uses the square of growth. For example, growth 0.5 gives 0.5 + 0.25 × 0.5 =
				// 0.625, so this group shrinks less than the others.
				final float f6 = 0.5f + rightArmAttacking * rightArmAttacking * 0.5f;
				GlStateManager.scale(f6, f6, f6);
				// Blends the Y offset between factors 0.9 and 1.35 by animation progress, and adds
				// a Z offset. For example, growth 0.5 and progress 1 give Y = 0.45 and Z = 0.075.
				if (animationProgressSwing > 0.0f) {
					GlStateManager.translate(0.0f, 0.9f * (1.0f - rightArmAttacking) * animationProgressSwing + 1.35f * (1.0f - rightArmAttacking) * (1.0f - animationProgressSwing),
							0.15f * (1.0f - rightArmAttacking) * animationProgressSwing);
				} else {
					GlStateManager.translate(0.0f, 1.35f * (1.0f - rightArmAttacking), 0.0f);
				}
			}
			// The variant check sits inside the third scaled group, so either pair gets the same
			// child transform as torso.
			if (showWings) {
				 this.tail.renderPart(scale);
				 tailTip.renderPart(scale);
			} else {
				 hip.renderPart(scale);
				 rightLeg.renderPart(scale);
			}
			 torso.renderPart(scale);
			// Closes the last group that was pushed, which leaves the matrix stack balanced for
			// non-adults.
			if (!adult) {
				GlStateManager.popMatrix();
			}
			// The flippers are drawn after the final pop, so they are never affected by the child
			// scaling.
			if (slamming) {
				 rightFlipper.renderPart(scale);
				 leftFlipper.renderPart(scale);
			}
		}
		catch (PayloadException exception)
		{
			throw rethrow(exception);
		}
    }
    
    /**
     * Computes every part's pivot and angles for one frame from the entity's interpolated yaw,
     * pitch, walk swing and progress values. It must run before render and overwrites all values
     * it touches.
     */
    @Override
    public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
        // The state is read once, so every branch below sees the same value.
        int renderer = Flags.state();
        super.renderExtra(entity, limbSwing, limbSwingAmount, partialTicks);
        // Body yaw and head yaw are interpolated separately with the wrap-aware helper.
        float f = this.interpolateAngle(entity.prevBodyYaw, entity.bodyYaw, partialTicks);
        float f1 = this.interpolateAngle(entity.prevHeadYaw, entity.headYaw, partialTicks);
        // Relative head yaw in degrees. For example, a body yaw of 10 and a head yaw of 45 give
        // 35, which is clamped to 20 under state 0.
        float f2 = f1 - f;
        // Pitch is interpolated linearly, with no wrapping.
        float f3 = entity.prevPitch + (entity.pitch - entity.prevPitch) * partialTicks;
        // Dividing by 57.295776, the number of degrees per radian, turns the pitch into radians.
        float netHeadYaw = f3 / 57.295776F;

		// headPitch starts as that pitch in radians and may then gain a sway term driven by limb
		// swing.
		float headPitch = netHeadYaw;
        // a non-zero state skips the yaw clamping and only sways the head while the yaw is above the limit
        if (renderer != 0) {
            if (f2 > 20.0F) {
                headPitch += MathHelper.cos(limbSwing * 0.4F) * 0.15F * limbSwingAmount;
            }
        } else {
            if (f2 > 20.0F) {
                f2 = 20.0F;
            }

            if (f2 < -20.0F) {
                f2 = -20.0F;
            }

            // Under state 0, the sway is added only while limbSwingAmount exceeds 0.2. At full
            // swing amount and a limbSwing of 0, it adds 0.15 rad.
            if (limbSwingAmount > 0.2F) {
                headPitch += MathHelper.cos(limbSwing * 0.4F) * 0.15F * limbSwingAmount;
            }
        }

        // The same cast as in render applies here: a non-Vehicle entity throws ClassCastException.
        Vehicle beeEntity = (Vehicle)entity;
        float animationProgressSwing = beeEntity.getAnimationProgress(partialTicks);
        // thing1 is the complement of the stinger progress. The blends below use the pair as
        // weights that sum to 1.
        float stingerTimer = beeEntity.getStingerProgress(partialTicks);
        float thing1 = 1.0F - stingerTimer;
        float thing2 = beeEntity.getOpenProgress(partialTicks);
        // Any non-zero pollinationTimer counts as pollinating.
        boolean pollinating = beeEntity.pollinationTimer != 0;
        boolean flyOrHover = beeEntity.isFlying();
        boolean holdingItem = beeEntity.heldItem != null;
        float ticksExistedInterpolated = entity.ticksExisted + partialTicks;
        // f7 equals -cos(limbSwing × 0.6662), so at limbSwing 0 it is -1. f8 scales it by 0.8 and
        // the swing amount; for example, an amount of 1 gives -0.8.
        float f7 = MathHelper.cos(limbSwing * 0.6662F + 3.1415927F);
        float f8 = f7 * 0.8F * limbSwingAmount;
        // These rest values are reset on every call before the blends below read them back.
        // Without the reset, each frame would blend from the previous frame's result and the pose
        // would drift.
        torso.rotationPointY = 4.0F;
        torso.rotationPointZ = -10.0F;
        this.head.rotationPointY = 3.0F;
        snout.rotationPointZ = 14.0F;
        leftFlipper.rotationPointY = 3.0F;
        leftFlipper.rotationPointZ = 10.0F;
        // body starts level, and only the stinger blend below tilts it.
        body.rotateAngleX = 0.0f;
        // The default torso pose is pitched π/6 plus headPitch and yawed by the relative head yaw
        // in radians. For example, f2 = 20 gives 0.349 rad. The next lines read this as their
        // fallback value.
        torso.rotateAngleX = 0.5235988F + headPitch;
        torso.rotateAngleY = f2 / 57.295776F;
        // Weights the stinger pose by stingerTimer and the animation pose by
        // animationProgressSwing, and gives the default pose what is left of the larger of the
        // two. For example, stinger 0.5 and progress 0 give 0.5(0.2618 + hp) + 0.5(0.5236 + hp) =
        // 0.3927 + hp.
        torso.rotateAngleX = stingerTimer * (0.2617994F + headPitch) + animationProgressSwing * 2.18166F
                + (1.0F - Math.max(stingerTimer, animationProgressSwing)) * torso.rotateAngleX;
        torso.rotateAngleY = stingerTimer * f2 / 57.295776F + (1.0F - Math.max(stingerTimer, animationProgressSwing)) * torso.rotateAngleY;
        // The pivot uses the same blend. Y runs from the default 4 to -6 at full stinger or 11 at
        // full progress, and Z runs from -10 to -1 or stays at -10.
        torso.rotationPointY = stingerTimer * -6.0F + animationProgressSwing * 11.0F + (1.0F - Math.max(stingerTimer, animationProgressSwing)) * torso.rotationPointY;
        torso.rotationPointZ = stingerTimer * -1.0F + animationProgressSwing * -10.0F + (1.0F - Math.max(stingerTimer, animationProgressSwing)) * torso.rotationPointZ;
        // The head pivot Y moves linearly from 3 to 9 as stingerTimer goes from 0 to 1.
        this.head.rotationPointY = stingerTimer * 9.0F + thing1 * this.head.rotationPointY;
        snout.rotationPointZ = stingerTimer * 18.0F + thing1 * snout.rotationPointZ;
        leftFlipper.rotationPointY = stingerTimer * 5.5F + thing1 * leftFlipper.rotationPointY;
        leftFlipper.rotationPointZ = stingerTimer * 15.0F + thing1 * leftFlipper.rotationPointZ;
        // body pitch runs from 0 to -45 degrees (-0.785 rad) at full stinger.
        body.rotateAngleX = stingerTimer * -45.0F / 57.295776F + thing1 * body.rotateAngleX;
        // The sibling parts copy torso's pivot and angles so they move rigidly with it. These
        // copies must come after the torso blends above.
        hip.rotationPointY = torso.rotationPointY;
        rightLeg.rotationPointY = torso.rotationPointY;
        this.tail.rotationPointY = torso.rotationPointY;
        tailTip.rotationPointY = torso.rotationPointY;
        back.rotationPointY = torso.rotationPointY;
        // chest and belly are children of torso, so they keep small offsets of their own instead
        // of torso's pivot.
        this.chest.rotationPointY = 0.02F;
        this.belly.rotationPointY = 0.0f;
        lowerBody.rotationPointY = torso.rotationPointY;
        hip.rotationPointZ = torso.rotationPointZ;
        rightLeg.rotationPointZ = torso.rotationPointZ;
        this.tail.rotationPointZ = torso.rotationPointZ;
        tailTip.rotationPointZ = torso.rotationPointZ;
        back.rotationPointZ = torso.rotationPointZ;
        // Open progress pulls chest and belly apart along Z by up to 1 unit each.
        this.chest.rotationPointZ = 0.02F - thing2 * 1.0F;
        this.belly.rotationPointZ = 0.0f + thing2 * 1.0F;
        lowerBody.rotationPointZ = torso.rotationPointZ;
        hip.rotateAngleX = torso.rotateAngleX;
        rightLeg.rotateAngleX = torso.rotateAngleX;
        this.tail.rotateAngleX = torso.rotateAngleX;
        tailTip.rotateAngleX = torso.rotateAngleX;
        back.rotateAngleX = torso.rotateAngleX;
        // At full open progress, chest tips by -0.094 rad and belly by +0.157 rad.
        this.chest.rotateAngleX = 0 - 0.094247783f * thing2;
        this.belly.rotateAngleX = 0 + 0.15707964f * thing2;
        lowerBody.rotateAngleX = torso.rotateAngleX;
        hip.rotateAngleY = torso.rotateAngleY;
        rightLeg.rotateAngleY = torso.rotateAngleY;
        this.tail.rotateAngleY = torso.rotateAngleY;
        tailTip.rotateAngleY = torso.rotateAngleY;
        back.rotateAngleY = torso.rotateAngleY;
        this.chest.rotateAngleY = 0.0F;
        this.belly.rotateAngleY = 0.0F;
        lowerBody.rotateAngleY = torso.rotateAngleY;
        // The flippers swing opposite ways by a fifth of f8; for example, f8 = -0.8 gives ±0.16
        // rad.
        rightFlipper.rotateAngleX = f8 / 5.0F;
        leftFlipper.rotateAngleX = -f8 / 5.0F;
        // Only the starting value of f16 comes from legAngleX; the branches below may replace it.
        float legAngleX = 1.5707964F;
        float f9 = 4.712389F;
        float f10 = -1.0471976F;
        // f11 adds up to π/12 of pitch to the upper limb segments at full stinger.
        float f11 = 0.2617994F * stingerTimer;
        float wingSpeed = 0.6F;
        // f13 oscillates with time alone, at a rate of 0.6 per tick, independently of the walk
        // swing.
        float f13 = MathHelper.cos(wingSpeed * ticksExistedInterpolated + 3.1415927F);
        // The front upper segments' pivots blend from (9, -8) to (-2, -2) with the stinger. They
        // must be set before the lower segments below are placed from them.
        rightFrontLeg.rotationPointY = -2.0F * stingerTimer + 9.0F * thing1;
        rightFrontLeg.rotationPointZ = -2.0F * stingerTimer + -8.0F * thing1;
        this.leftFrontLeg.rotationPointY = rightFrontLeg.rotationPointY;
        this.leftFrontLeg.rotationPointZ = rightFrontLeg.rotationPointZ;
        // sin(π/2 + a) = cos a and cos(3π/2 + a) = sin a, so the lower segment's pivot lands 7
        // units along the upper segment tipped by angle a. For example, a = 0 gives Y + 7 and Z +
        // 0, which is the bottom of the 9-tall neck box.
        leftWing.rotationPointY = neck.rotationPointY + MathHelper.sin(1.5707964F + f11 + thing1 * -f7 * 0.5F * limbSwingAmount) * 7.0F;
        leftWing.rotationPointZ = neck.rotationPointZ + MathHelper.cos(4.712389F + f11 + thing1 * -f7 * 0.5F * limbSwingAmount) * 7.0F;
        // The mirrored limb uses +f7 where the left uses -f7, so the two swing out of phase.
        tailBase.rotationPointY = rightWing.rotationPointY + MathHelper.sin(1.5707964F + f11 + thing1 * f7 * 0.5F * limbSwingAmount) * 7.0F;
        tailBase.rotationPointZ = rightWing.rotationPointZ + MathHelper.cos(4.712389F + f11 + thing1 * f7 * 0.5F * limbSwingAmount) * 7.0F;
        // The front upper angles blend a stinger pose of -π/3 ± f13 with the walk swing ±f8. This
        // is the same angle the lower pivots below are placed by.
        float f14 = (-1.0471976F + f13) * stingerTimer + f8 * thing1;
        float f15 = (-1.0471976F + -f13) * stingerTimer + -f8 * thing1;
        // The same circle placement hangs the front lower segments 7 units along their rotated
        // upper segments.
        leftFrontFoot.rotationPointY = rightFrontLeg.rotationPointY + MathHelper.sin(1.5707964F + f14) * 7.0F;
        leftFrontFoot.rotationPointZ = rightFrontLeg.rotationPointZ + MathHelper.cos(4.712389F + f14) * 7.0F;
        leftFootUpper.rotationPointY = this.leftFrontLeg.rotationPointY + MathHelper.sin(1.5707964F + f15) * 7.0F;
        leftFootUpper.rotationPointZ = this.leftFrontLeg.rotationPointZ + MathHelper.cos(4.712389F + f15) * 7.0F;
        // This angle equals the offset used at the leftWing placement, so the lower segment sits
        // at the tip of the rotated upper segment.
        neck.rotateAngleX = f11 + -f7 * 0.5F * limbSwingAmount * thing1;
        // When walking, the middle segment's bend is -x - max(0, x), where x = f7 × 0.5 × amount.
        // For example, x = 0.3 gives -0.6 and x = -0.3 gives 0.3.
        leftWing.rotateAngleX = -0.08726646F * stingerTimer + (-f7 * 0.5F * limbSwingAmount - Math.max(0.0f, f7 * 0.5F * limbSwingAmount)) * thing1;
        leftFrontLowerLeg.rotateAngleX = leftWing.rotateAngleX;
        rightWing.rotateAngleX = f11 + f7 * 0.5F * limbSwingAmount * thing1;
        tailBase.rotateAngleX = -0.08726646F * stingerTimer + (f7 * 0.5F * limbSwingAmount - Math.max(0.0f, -f7 * 0.5F * limbSwingAmount)) * thing1;
        rightLowerWing.rotateAngleX = tailBase.rotateAngleX;
        rightFrontLeg.rotateAngleX = f14;
        // Under the stinger, the foot adds up to 0.4π to the upper angle as f13 rises. When
        // walking, it adds the positive part of the swing to f8.
        leftFrontFoot.rotateAngleX = (rightFrontLeg.rotateAngleX + 3.1415927F * Math.max(0.0f, 0.2F + f13 * 0.2F)) * stingerTimer
                + (f8 + Math.max(0.0f, f7 * 0.5F * limbSwingAmount)) * thing1;
        this.rightFrontFoot.rotateAngleX = leftFrontFoot.rotateAngleX;
        this.leftFrontLeg.rotateAngleX = f15;
        leftFootUpper.rotateAngleX = (this.leftFrontLeg.rotateAngleX + 3.1415927F * Math.max(0.0f, 0.2F - f13 * 0.2F)) * stingerTimer
                + (-f8 + Math.max(0.0f, -f7 * 0.5F * limbSwingAmount)) * thing1;
        leftFootLower.rotateAngleX = leftFootUpper.rotateAngleX;
        // The lowest segments take the middle segments' pivots and angles, so each pair bends at
        // one joint.
        leftFrontLowerLeg.rotationPointY = leftWing.rotationPointY;
        leftFrontLowerLeg.rotationPointZ = leftWing.rotationPointZ;
        rightLowerWing.rotationPointY = tailBase.rotationPointY;
        rightLowerWing.rotationPointZ = tailBase.rotationPointZ;
        this.rightFrontFoot.rotationPointY = leftFrontFoot.rotationPointY;
        this.rightFrontFoot.rotationPointZ = leftFrontFoot.rotationPointZ;
        leftFootLower.rotationPointY = leftFootUpper.rotationPointY;
        leftFootLower.rotationPointZ = leftFootUpper.rotationPointZ;
        float f16 = legAngleX;
        // Under state 0, the ribs group is posed only while flying, and the head's rest pitch
        // depends on swing amount and pollination.
        if (renderer == 0) {
            if (flyOrHover) {
                // The ribs pivot blends from (2, 2) to (0.5, 11) with the stinger, and its
                // dependents copy it.
                ribs.rotationPointY = stingerTimer * 0.5F + thing1 * 2.0F;
                ribs.rotationPointZ = stingerTimer * 11.0F + thing1 * 2.0F;
                rightUpperLeg.rotationPointY = ribs.rotationPointY;
                rightHindLeg.rotationPointY = ribs.rotationPointY;
                rightThigh.rotationPointY = ribs.rotationPointY;
                rightArmLower.rotationPointY = ribs.rotationPointY;
                leftArmLower.rotationPointY = ribs.rotationPointY;
                rightWingTip.rotationPointY = ribs.rotationPointY;
                rightFlipper.rotationPointY = leftFlipper.rotationPointY;
                rightUpperLeg.rotationPointZ = ribs.rotationPointZ;
                rightHindLeg.rotationPointZ = ribs.rotationPointZ;
                rightThigh.rotationPointZ = ribs.rotationPointZ;
                rightArmLower.rotationPointZ = ribs.rotationPointZ;
                leftArmLower.rotationPointZ = ribs.rotationPointZ;
                rightWingTip.rotationPointZ = ribs.rotationPointZ;
                rightFlipper.rotationPointZ = leftFlipper.rotationPointZ;
                ribs.rotateAngleX = body.rotateAngleX;
                rightUpperLeg.rotateAngleX = body.rotateAngleX;
                rightHindLeg.rotateAngleX = body.rotateAngleX;
                // These parts follow torso's pivot and yaw. Finger and hand take headPitch
                // directly, while mouth and the small boxes take torso's blended pitch.
                rightFinger.rotationPointY = torso.rotationPointY;
                rightHand.rotationPointY = torso.rotationPointY;
                this.mouth.rotationPointY = torso.rotationPointY;
                rightMidArm.rotationPointY = torso.rotationPointY;
                rightFoot.rotationPointY = torso.rotationPointY;
                rightFinger.rotationPointZ = torso.rotationPointZ;
                rightHand.rotationPointZ = torso.rotationPointZ;
                this.mouth.rotationPointZ = torso.rotationPointZ;
                rightMidArm.rotationPointZ = torso.rotationPointZ;
                rightFoot.rotationPointZ = torso.rotationPointZ;
                rightFinger.rotateAngleX = headPitch;
                rightHand.rotateAngleX = headPitch;
                this.mouth.rotateAngleX = torso.rotateAngleX;
                rightMidArm.rotateAngleX = torso.rotateAngleX;
                rightFoot.rotateAngleX = torso.rotateAngleX;
                this.mouth.rotateAngleY = torso.rotateAngleY;
                rightMidArm.rotateAngleY = torso.rotateAngleY;
                rightFinger.rotateAngleY = torso.rotateAngleY;
                rightFoot.rotateAngleY = torso.rotateAngleY;
                rightHand.rotateAngleY = torso.rotateAngleY;
                // Holding an item pins the four small parts at -π/3 pitch with no roll. Otherwise
                // they swing with the walk.
                if (holdingItem) {
                    rightThigh.rotateAngleX = -1.0471976F;
                    leftArmLower.rotateAngleX = -1.0471976F;
                    rightArmLower.rotateAngleX = -1.0471976F;
                    rightWingTip.rotateAngleX = -1.0471976F;
                    rightThigh.rotateAngleZ = 0.0F;
                    leftArmLower.rotateAngleZ = 0.0F;
                    rightArmLower.rotateAngleZ = 0.0F;
                    rightWingTip.rotateAngleZ = 0.0F;
                } else {
                    // Pitch follows a third of f8. Roll takes a fifth of f8, with opposite signs
                    // for rightThigh and leftArmLower versus rightArmLower and rightWingTip.
                    rightThigh.rotateAngleX = f8 / 3.0F;
                    leftArmLower.rotateAngleX = f8 / 3.0F;
                    rightArmLower.rotateAngleX = f8 / 3.0F;
                    rightWingTip.rotateAngleX = f8 / 3.0F;
                    rightThigh.rotateAngleZ = f8 / 5.0F;
                    leftArmLower.rotateAngleZ = f8 / 5.0F;
                    rightArmLower.rotateAngleZ = -f8 / 5.0F;
                    rightWingTip.rotateAngleZ = -f8 / 5.0F;
                }
            }
            // The head pitch rises with swing amount and is capped at 0. For example, an amount of
            // 0 gives -1.3089, 0.5 gives -0.5589, and 0.8726 or more gives 0.
            f16 = -1.3089F + limbSwingAmount * 1.5F;
            if (f16 > 0.0F) {
                f16 = 0.0F;
            }

            // Pollinating overrides the pitch with 0 and sways the head's yaw with cos(0.7 per
            // tick).
            if (pollinating) {
                this.head.rotateAngleY = MathHelper.cos(ticksExistedInterpolated * 0.7F);
                f16 = 0.0F;
            } else {
                this.head.rotateAngleY = 0.0f;
            }
        } else {
            // Under a non-zero state, f16 keeps π/2 unless the entity is flying, and the head
            // never yaws.
            if (flyOrHover) {
                f16 = 0.0F;
            }
            this.head.rotateAngleY = 0.0f;
        }

        // This runs after the head yaw is chosen, so snout and jaw copy the final value and share
        // the head's pivot.
        snout.rotateAngleY = this.head.rotateAngleY;
        jaw.rotateAngleY = this.head.rotateAngleY;
        snout.rotationPointY = this.head.rotationPointY;
        jaw.rotationPointY = this.head.rotationPointY;
        snout.rotationPointZ = this.head.rotationPointZ;
        jaw.rotationPointZ = this.head.rotationPointZ;
        // The head and snout take f16 as pitch. The jaw is offset by a further -0.2618 rad (15
        // degrees).
        this.head.rotateAngleX = f16;
        snout.rotateAngleX = f16;
        jaw.rotateAngleX = -0.2618f + f16;
    }
}
