/*
 * Builds and poses a model of eight boxed parts, then draws them. The constructor fixes each
 * part's box, texture origin and resting pivot. setRotationAngles aims the head from the view
 * angles. renderExtra, given an EntityCreeper, switches the parts between a hidden pose and a
 * walking pose and adds roll. Part angles persist between calls, so render draws with whatever
 * pose the last renderExtra call left.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class BipedModel extends ModelBase {
	public ModelPart leftArm;
	public ModelPart head;
	ModelPart hat;
	private static final long keyStamp = Bootstrap3.create(0x747F8BA3C6CC804CL ^ 0x92DA8F66A9A15028L, 0x64E78497C164E0B5L ^ 0xE43F6ACD937CC59AL, MethodHandles.lookup().lookupClass()).scale(0xAB269107293A8C64L ^ 0xAB26011D7F2D5841L);
	public ModelPart body;
	public ModelPart rightLeg;
	public static boolean disabled = false;
	public ModelPart leftLeg;
	ModelPart waist;
	public ModelPart rightArm;

	@Override
	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		long k = keyStamp ^ 0x30EC4A3AC56EFCA5L ^ 0x30EC7F65784184B2L;

		super.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
		setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		// With showModel set, the head is drawn at full size, offset by 5·scale in y and 2·scale
		// in z, and every other part at half size; each group has its own push/pop so neither
		// transform leaks.
		if (showModel) {
			float shrink = 2.0F;

			GlStateManager.pushMatrix();
			GlStateManager.translate(0.0F, 5.0F * scale, 2.0F * scale);
			this.head.renderCompiled(scale);
			GlStateManager.popMatrix();
			GlStateManager.pushMatrix();
			// The scale comes before the translate, so the 24·scale shift is halved too: with
			// scale 0.0625 the 1.5 shift moves the parts 0.75 in parent space.
			GlStateManager.scale(1.0F / shrink, 1.0F / shrink, 1.0F / shrink);
			GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
			this.body.renderPart(scale);
			this.leftLeg.renderPart(scale);
			this.rightLeg.renderPart(scale);
			this.leftArm.renderPart(scale);
			this.rightArm.renderPart(scale);
			this.waist.renderCompiled(scale);
			this.hat.renderPart(scale);
			GlStateManager.popMatrix();
			if (disabled)
				throw null;
		} else {
			// Without showModel every part is drawn at full size with no extra transform.
			this.head.renderCompiled(scale);
			this.body.renderPart(scale);
			this.leftLeg.renderPart(scale);
			this.rightLeg.renderPart(scale);
			this.leftArm.renderPart(scale);
			this.rightArm.renderPart(scale);
			this.waist.renderCompiled(scale);
			this.hat.renderPart(scale);
		}

	}

	public BipedModel() {
		float inflate = 0.0F;
		float headY = 13.5F;

		// These pivots match the walking pose that renderExtra restores, except the hat, whose z
		// pivot becomes -3 there.
		this.head = new ModelPart(this, 0, 0);
		this.head.addBoxF(-3.0F, -3.0F, -2.0F,
			6, 6, 4, inflate);
		this.head.setRotationPoint(-1.0F, headY, -7.0F);
		this.body = new ModelPart(this, 18, 14);
		this.body.addBoxF(-4.0F, -2.0F, -3.0F, 6, 9, 6, inflate);
		this.body.setRotationPoint(0.0F, 14.0F, 2.0F);
		this.hat = new ModelPart(this, 21, 0);
		this.hat.addBoxF(-4.0F, -3.0F, -3.0F, 8, 6, 7, inflate);
		this.hat.setRotationPoint(-1.0F, 14.0F, 2.0F);
		// All four limbs share texture origin (0,18) and the same 2×8×2 box, so only their pivots
		// tell them apart.
		this.leftLeg = new ModelPart(this, 0, 18);
		this.leftLeg.addBoxF(-1.0F, 0.0F, -1.0F, 2, 8, 2, inflate);
		this.leftLeg.setRotationPoint(-2.5F, 16.0F, 7.0F);
		this.rightLeg = new ModelPart(this, 0, 18);
		this.rightLeg.addBoxF(-1.0F, 0.0F, -1.0F, 2, 8, 2, inflate);
		this.rightLeg.setRotationPoint(0.5F, 16.0F, 7.0F);
		this.leftArm = new ModelPart(this, 0, 18);
		this.leftArm.addBoxF(-1.0F, 0.0F, -1.0F, 2, 8, 2, inflate);
		this.leftArm.setRotationPoint(-2.5F, 16.0F, -4.0F);
		this.rightArm = new ModelPart(this, 0, 18);
		this.rightArm.addBoxF(-1.0F, 0.0F, -1.0F, 2, 8, 2, inflate);
		this.rightArm.setRotationPoint(0.5F, 16.0F, -4.0F);
		this.waist = new ModelPart(this, 9, 18);
		this.waist.addBoxF(-1.0F, 0.0F, -1.0F, 2, 8, 2, inflate);
		this.waist.setRotationPoint(-1.0F, 12.0F, 8.0F);
		// The head gains two 2×2×1 boxes at x -3 and 1 that share texture origin (16,14), and a
		// 3×3×4 box reaching to z -5.
		this.head.setTextureOffset(16, 14)
				.addBoxF(-3.0F, -5.0F, 0.0F, 2, 2, 1, inflate);
		this.head.setTextureOffset(16, 14).addBoxF(1.0F, -5.0F, 0.0F, 2, 2, 1, inflate);
		this.head.setTextureOffset(0, 10).addBoxF(-1.5F, 0.0F, -5.0F, 3, 3, 4, inflate);
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
		super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		// View angles arrive in degrees; dividing by 57.295776 (180/π) gives radians.
		this.head.rotateAngleX = headPitch / 57.295776F;
		this.head.rotateAngleY = netHeadYaw / 57.295776F;
		// renderExtra sets only the waist's yaw and roll, so the waist pitch stays at ageInTicks.
		this.waist.rotateAngleX = ageInTicks;
	}

	@Override
	public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
		long k = keyStamp ^ 0x737B9D30147E204EL ^ 0x737BDD00401782D2L;
		// Any entity that is not an EntityCreeper makes this cast throw ClassCastException.
		EntityCreeper creature2 = (EntityCreeper) entity;

		// The waist yaw is held at 0 while the tail is still. Otherwise it swings with the limbs,
		// up to 1.4 × limbSwingAmount radians.
		if (creature2.isAngry()) {
			if (disabled)
				throw null;
			this.waist.rotateAngleY = 0.0F;
			if (disabled)
				throw null;
		} else {
			this.waist.rotateAngleY = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
			if (disabled)
				throw null;
		}
		pose: {
			// Parts keep their values between frames, so each branch rewrites every pivot it
			// moves. The hidden pose sets body pitch to π/4, hat pitch to 2π/5 and both legs to
			// 3π/2.
			if (creature2.isHidden()) {
				this.hat.setRotationPoint(-1.0F, 16.0F, -3.0F);
				this.hat.rotateAngleX = 1.2566371F;
				this.hat.rotateAngleY = 0.0F;
				this.body.setRotationPoint(0.0F, 18.0F, 0.0F);
				this.body.rotateAngleX = 0.7853982F;
				this.waist.setRotationPoint(-1.0F, 21.0F, 6.0F);
				this.leftLeg.setRotationPoint(-2.5F, 22.0F, 2.0F);
				this.leftLeg.rotateAngleX = 4.712389F;
				this.rightLeg.setRotationPoint(0.5F, 22.0F, 2.0F);
				this.rightLeg.rotateAngleX = 4.712389F;
				this.leftArm.rotateAngleX = 5.811947F;
				this.leftArm.setRotationPoint(-2.49F, 17.0F, -4.0F);
				this.rightArm.rotateAngleX = 5.811947F;
				this.rightArm.setRotationPoint(0.51F, 17.0F, -4.0F);
				break pose;
			}
			// Walking pose: pivots return to their constructor values, the body pitches to π/2 and
			// the hat copies it; hat yaw is left as it was.
			this.body.setRotationPoint(0.0F, 14.0F, 2.0F);
			this.body.rotateAngleX = 1.5707964F;
			this.hat.setRotationPoint(-1.0F, 14.0F, -3.0F);
			this.hat.rotateAngleX = this.body.rotateAngleX;
			this.waist.setRotationPoint(-1.0F, 12.0F, 8.0F);
			this.leftLeg.setRotationPoint(-2.5F, 16.0F, 7.0F);
			this.rightLeg.setRotationPoint(0.5F, 16.0F, 7.0F);
			this.leftArm.setRotationPoint(-2.5F, 16.0F, -4.0F);
			this.rightArm.setRotationPoint(0.5F, 16.0F, -4.0F);
			// Left leg and right arm swing together while the other pair runs π behind. With
			// limbSwing 0 and limbSwingAmount 0.5, the left leg gets cos(0)·1.4·0.5 = 0.7 and the
			// right leg -0.7 radians.
			this.leftLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
			this.rightLeg.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount;
			this.leftArm.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount;
			this.rightArm.rotateAngleX = MathHelper.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
			if (disabled)
				throw null;
		}

		// Roll applies in both poses. Each part reads the shake at its own offset, and only the
		// head adds the head tilt.
		this.head.rotateAngleZ = creature2.getHeadTilt(partialTicks) + creature2.getShakeAngle(partialTicks, 0.0F);
		this.hat.rotateAngleZ = creature2.getShakeAngle(partialTicks, -0.08F);
		this.body.rotateAngleZ = creature2.getShakeAngle(partialTicks, -0.16F);
		this.waist.rotateAngleZ = creature2.getShakeAngle(partialTicks, -0.2F);
	}
}
