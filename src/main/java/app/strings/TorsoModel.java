/*
 * Extends ModelChicken with extra boxes hung off its inherited parts, and gives the inherited left
 * leg a sway tuned to each entity. The constructor hangs a small pelvis box under leftLeg and a
 * chest, neck, beak, wattle chain under body, so each piece moves with its parent.
 * setRotationAngles runs the superclass pose first, then overrides the left leg's angles and
 * offsets.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TorsoModel extends ModelChicken {
	public boolean sneaking;
	private ModelPart pelvis;
	private static final long keyStamp = Bootstrap3.create(0x9E7AEC9EC18F0D3BL ^ 0x49C91EF5887BAFFBL, 0x0E21950A265AFCE7L ^ 0x05F9284D5417E3E7L, MethodHandles.lookup().lookupClass()).scale(0xA06863944CA2EB16L ^ 0xA06871EC238BC2B5L);
	private ModelPart chest;
	public static boolean disabled = false;

	public TorsoModel(float scaleFactor) {
		super(scaleFactor, 0.0F, 64, 128);
		this.pelvis = new ModelPart(this).setTextureSize(64, 128);
		this.pelvis.setRotationPoint((float) ((long) 48170368 ^ 48170368L), -2.0F, (float) ((long) -185516860 ^ -185516860L));
		this.pelvis.setTextureOffset(0, 0)
				.addBoxF(0.0F, 3.0F, -6.75F, 1, 1, 1, -0.25F);
		this.leftLeg.addChild(this.pelvis);
		this.chest = new ModelPart(this).setTextureSize(64, 128);
		this.chest.setRotationPoint(-5.0F, -10.03125F, -5.0F);
		this.chest.setTextureOffset(0, 64)
				.addBox(0.0F, 0.0F, 0.0F, 10, 2, 10);
		this.body.addChild(this.chest);
		// Each link is a child of the one before, so tilts add up: neck -3° pitch and 1.5° roll,
		// beak -6° and 3°, wattle -12° and 6°.
		ModelPart neck = new ModelPart(this).setTextureSize(64, 128);
		neck.setRotationPoint(1.75F, -4.0F, 2.0F);
		neck.setTextureOffset(0, 76).addBox(0.0F, 0.0F, 0.0F,
			7, 4, 7);
		neck.rotateAngleX = -0.05235988F;
		neck.rotateAngleZ = 0.02617994F;
		this.chest.addChild(neck);
		ModelPart beak = new ModelPart(this).setTextureSize(64, 128);
		beak.setRotationPoint(1.75F, -4.0F, 2.0F);
		beak.setTextureOffset(0, 87).addBox(0.0F, 0.0F, 0.0F,
			4, 4, 4);
		beak.rotateAngleX = -0.10471976F;
		beak.rotateAngleZ = 0.05235988F;
		neck.addChild(beak);
		ModelPart wattle = new ModelPart(this).setTextureSize(64, 128);
		wattle.setRotationPoint(1.75F, -2.0F, 2.0F);
		wattle.setTextureOffset(0, 95).addBoxF(0.0F, 0.0F, 0.0F,
			1, 2, 1, 0.25F);
		wattle.rotateAngleX = -0.20943952F;
		wattle.rotateAngleZ = 0.10471976F;
		beak.addChild(wattle);
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
		long k = keyStamp ^ 0xE8F21BEF5B0A0A6EL ^ 0xE8F23ADD10069E59L;
		super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		// Offsets go back to zero on every call, so the sneaking offsets below vanish once
		// sneaking turns off.
		this.leftLeg.offsetZ = this.leftLeg.offsetY = this.leftLeg.offsetX = 0.0F;
		// f ranges over 0..0.09 in steps of 0.01. For id 17, f is 0.07; ids that are multiples of
		// 10 give f 0, which fixes pitch at 0 and roll at 2.5°. Java's % keeps a negative id's
		// sign, so f turns negative.
		float f = 0.01F * (float) (entity.getEntityId() % 10);
		this.leftLeg.rotateAngleX = MathHelper.fastSin(entity.ticksExisted * f) * 4.5F * 3.1415927F / 180.0F;
		this.leftLeg.rotateAngleY = 0.0F;
		this.leftLeg.rotateAngleZ = MathHelper.fastCos(entity.ticksExisted * f) * 2.5F * 3.1415927F / 180.0F;
		if (!this.sneaking)
			return;
		if (disabled)
			throw null;
		// Sneaking replaces only the pitch and offsets, so the swaying roll remains.
		this.leftLeg.rotateAngleX = -0.9F;
		this.leftLeg.offsetZ = -0.09375F;
		if (disabled)
			throw null;
		this.leftLeg.offsetY = 0.1875F;
	}
}
