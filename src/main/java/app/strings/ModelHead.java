/*
 * Extends WalkingLegsModel so that the sitting flag comes from the entity's state before each
 * extra render, and builds replacement arms and legs as thin boxes unless the skirt flag is
 * passed. renderExtra must update sitting before delegating so the superclass draws with the
 * current value.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelHead extends WalkingLegsModel {
	private static final long stringKey2 = Bootstrap3.create(0xd9460ad5ebb77e02L ^ 0x4ce29566ff85e6d8L, 0x883b4ff1e4615e40L ^ 0xf27b73d62bbdcf40L, MethodHandles.lookup().lookupClass()).scale(0x7dc85f9501f92542L ^ 0x7dc8403b65837cf1L);

	@Override

	public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks) {
		final long keyMix = stringKey2 ^ (0xd0232168f13d281eL ^ 0xd02306d8a2189c0aL);
		final int flags = Flags.value();

		// The cast assumes every entity rendered here implements BiomeTypeC; any other entity
		// throws ClassCastException.
		int state = ((BiomeTypeC) entity).getState();
		if (flags != 0) {
			// When flags are set, only a state of exactly 1 counts as sitting; for example, state
			// 3 sits without flags but becomes 0 with them.
			state = state == (-1351375212 ^ -1351375211) ? (1635320147 ^ 1635320146) : (-511403425 ^ -511403425);
		}
		sitting = (state & 1) != 0;

		super.renderExtra(entity, limbSwing, limbSwingAmount, ageInTicks);
	}

	public ModelHead() {
		// The defaults are no inflation and the skirt flag off, so this constructor always builds
		// the limbs.
		this(0.0F, (-1008509991 ^ -1008509991) != 0);
	}

	public ModelHead(float f, boolean showJellyfishSkirt) {
		super(f, 0.0f, -2113130711 ^ -2113130647, -748943384 ^ -748943416);
		final long keyMix = stringKey2 ^ (0x9852820b5909b649L ^ 0x9852a1f303ff9a2dL);
		// With the skirt flag set, nothing after this runs, not even the left leg's pivot reset.
		if (showJellyfishSkirt) {
			return;
		}
		rightArm = new ModelPart(this, 855325274 ^ 855325298, -1832237086 ^ -1832237070);
		rightArm.addBoxF(-1.0F, -2.0F, -1.0F, -1774912451 ^ -1774912449, -1374415355 ^ -1374415351, -480523678 ^ -480523680, f);
		rightArm.setRotationPoint(-5.0F, 2.0F, 0.0F);

		// The left arm uses the same texture offset as the right arm and sets mirror instead, and
		// the legs repeat this pattern.
		leftArm = new ModelPart(this, -2129523426 ^ -2129523402, 1467234914 ^ 1467234930);
		leftArm.mirror = (-1828256204 ^ -1828256203) != 0;
		leftArm.addBoxF(-1.0F, -2.0F, -1.0F, -852088768 ^ -852088766, -198102604 ^ -198102600, -970398413 ^ -970398415, f);
		leftArm.setRotationPoint(5.0F, 2.0F, 0.0F);


		rightLeg = new ModelPart(this, 41090894 ^ 41090894, -87373194 ^ -87373210);
		rightLeg.addBoxF(-1.0F, 0.0F, -1.0F, 719169720 ^ 719169722, 1498152874 ^ 1498152870, -709299202 ^ -709299204, f);
		rightLeg.setRotationPoint(-2.0F, 12.0F, 0.0F);

		leftLeg = new ModelPart(this, 418769100 ^ 418769100, -1345874192 ^ -1345874208);
		leftLeg.mirror = (268288200 ^ 268288201) != 0;
		leftLeg.addBoxF(-1.0F, 0.0F, -1.0F, -1126510644 ^ -1126510642, -1710413019 ^ -1710413015, 424068534 ^ 424068532, f);
		leftLeg.setRotationPoint(2.0F, 12.0F, 0.0F);
	}
}
