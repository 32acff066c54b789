/*
 * Builds and animates a model of a central block, two side blocks and three more parts.
 * setRotationAngles sways two of those parts with ageInTicks and aims the central block from the
 * view angles. renderExtra, given an OrbitingFireMob, aims the two side blocks from its per-index
 * yaw and pitch. render calls setRotationAngles itself, then draws.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TailedModel extends ModelBase {

	private ModelPart[] bodyParts;

	private ModelPart[] tailParts;
	private static final long keyStamp = Bootstrap3.create(0xEDC3A0DED916984CL ^ 0xD96CBAC49FF4260FL, 0xC264861268B289B5L ^ 0x9B3D95CE29CBCABEL, MethodHandles.lookup().lookupClass()).scale(0x7739189D37EE0FCAL ^ 0x7739AFD514C640E7L);
	public static boolean disabled = false;

	public TailedModel(float sizeAdjust) {
		this.textureOffsetX = 64;
		this.textureOffsetY = 64;
		this.tailParts = new ModelPart[3];
		tailParts[0] = new ModelPart(this, 0, 16);
		tailParts[0].addBoxF(-10.0F, 3.9F, -0.5F,
			20, 3, 3, sizeAdjust);
		// The 64 and 64 set just above serve as this part's texture size.
		tailParts[1] = new ModelPart(this).setTextureSize(this.textureOffsetX, this.textureOffsetY);
		tailParts[1].setRotationPoint(-2.0F, 6.9F, -0.5F);
		tailParts[1].setTextureOffset(0, 22).addBoxF(0.0F, 0.0F, 0.0F, 3, 10, 3, sizeAdjust);
		// Three identical 11×2×2 bars, 2.5 apart in y, are hung on the 3×10×3 post.
		tailParts[1].setTextureOffset(24, 22).addBoxF(-4.0F, 1.5F, 0.5F, 11, 2, 2, sizeAdjust);
		tailParts[1].setTextureOffset(24, 22).addBoxF(-4.0F, 4.0F, 0.5F, 11, 2, 2, sizeAdjust);
		tailParts[1].setTextureOffset(24, 22).addBoxF(-4.0F, 6.5F, 0.5F, 11, 2, 2, sizeAdjust);
		tailParts[2] = new ModelPart(this, 12, 22);
		tailParts[2].addBoxF(0.0F, 0.0F, 0.0F, 3, 6, 3, sizeAdjust);
		this.bodyParts = new ModelPart[3];
		bodyParts[0] = new ModelPart(this, 0, 0);
		bodyParts[0].addBoxF(-4.0F, -4.0F, -4.0F, 8, 8, 8, sizeAdjust);
		bodyParts[1] = new ModelPart(this, 32, 0);
		bodyParts[1].addBoxF(-4.0F, -4.0F, -4.0F, 6, 6, 6, sizeAdjust);
		bodyParts[1].rotationPointX = -8.0F;
		bodyParts[1].rotationPointY = 4.0F;
		bodyParts[2] = new ModelPart(this, 32, 0);
		bodyParts[2].addBoxF(-4.0F, -4.0F, -4.0F, 6, 6, 6, sizeAdjust);
		bodyParts[2].rotationPointX = 10.0F;
		bodyParts[2].rotationPointY = 4.0F;
	}

	@Override
	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		long k = keyStamp ^ 0x36AAA9E8F215745FL ^ 0x36AAD0C33145F0CFL;
		int flag = Flags.secondaryMode();
		setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		ModelPart[] parts = bodyParts;
		int count = parts.length;
		int index = 0;

		// a non-zero flag stops each loop after its first part and keeps the body parts for the second loop
		while (true) {
			if (index >= count) {
				parts = tailParts;
				count = parts.length;
				break;
			}
			ModelPart part = parts[index];

			part.renderPart(scale);
			++index;
			if (flag != 0)
				break;
		}

		for (index = 0; index < count; ++index) {
			ModelPart part = parts[index];

			part.renderPart(scale);
			if (flag != 0)
				break;
		}

	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
		// rot runs from -1 to 1, so the tailParts[1] pitch ranges over 0.015π..0.115π and the
		// tailParts[2] pitch over 0.165π..0.365π.
		float rot = MathHelper.fastCos(ageInTicks * 0.1F);
		tailParts[1].rotateAngleX = (0.065F + 0.05F * rot) * 3.1415927F;
		// tailParts[2] hangs 10 units along tailParts[1]'s pitch from the same start pivot. With
		// rot 1 the angle is 0.361, which puts it at y ≈ 16.25, z ≈ 3.03.
		tailParts[2].setRotationPoint(-2.0F, 6.9F + MathHelper.fastCos(tailParts[1].rotateAngleX) * 10.0F,
			-0.5F + MathHelper.fastSin(tailParts[1].rotateAngleX) * 10.0F);
		tailParts[2].rotateAngleX = (0.265F + 0.1F * rot) * 3.1415927F;
		bodyParts[0].rotateAngleY = netHeadYaw / 57.295776F;
		bodyParts[0].rotateAngleX = headPitch / 57.295776F;
	}

	@Override
	public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
		long k = keyStamp ^ 0xB8EF64AF29113A11L ^ 0xB8EF68EB0307640AL;
		OrbitingFireMob refrigerator = (OrbitingFireMob) entity;

		// Only indexes 1 and 2 are set here, from entries 0 and 1; yaw is taken relative to the
		// body yaw. bodyParts[0] is aimed in setRotationAngles.
		for (int o = 1; o < 3; ++o) {
			this.bodyParts[o].rotateAngleY = (refrigerator.getYawAt(o - 1) - entity.bodyYaw) / 57.295776F;
			this.bodyParts[o].rotateAngleX = refrigerator.getPitchAt(o - 1) / 57.295776F;
			if (disabled)
				throw null;
		}

	}
}
