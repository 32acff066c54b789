/*
 * Bird-like model whose body carries two ears and whose torso carries two wings, each wing
 * carrying a tip. setRotationAngles chooses between two poses. When the entity's checkLoadedFlag
 * is set it uses a fixed, upside-down, folded pose. Otherwise it uses a flapping pose driven by
 * ageInTicks. render poses the model first and then draws the two root parts, body and torso. The
 * constructor builds the whole part tree, and every part used in posing is assigned there.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelBird extends ModelBase {
    private ModelPart rightWingTip;
    private ModelPart leftWing;
    private ModelPart leftWingTip;
    private ModelPart rightWing;
    private ModelPart torso;
    private ModelPart body;

    public static boolean assertionsDisabled;
    private static final long animSeedBird = Bootstrap3.create(0x15c37c7f9bc11588L ^ 0x24f854536de65749L, 0x815ef9299407cc83L ^ 0x790e55f4cb4b646cL, MethodHandles.lookup().lookupClass()).scale(0xaf0d1ac70cfa82fdL ^ 0xaf0d695250039356L);

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        long seed = ModelBird.animSeedBird ^ (0xf1ac90339921e545L ^ 0xf1ac8f0414e8cc01L);
        int tm = Flags.animationBranch();
        float degreesPerRadian;
        // Casts without a check, so the entity passed must be an EntitySquid.
        if (((EntitySquid) entity).checkLoadedFlag()) {
            degreesPerRadian = 57.295776F;
            // Dividing by 57.295776, the degrees per radian, converts to radians; with netHeadYaw
            // 30 the folded yaw is 3.1416 - 0.5236 ≈ 2.618.
            body.rotateAngleX = headPitch / 57.295776F;
            body.rotateAngleY = 3.1415927F - netHeadYaw / 57.295776F;
            // Rolling body by π around Z turns it upside down, and torso gets a π pitch to match.
            body.rotateAngleZ = 3.1415927F;
            body.setRotationPoint(0, -2, 0);
            leftWing.setRotationPoint(-3, 0, 3);
            rightWing.setRotationPoint(3, 0, 3);
            torso.rotateAngleX = 3.1415927F;
            leftWing.rotateAngleX = -0.15707964F;
            leftWing.rotateAngleY = -1.2566371F;
            leftWingTip.rotateAngleY = -1.7278761F;
            // The right side mirrors the left: the same X tilt, with the Y angle negated on both
            // the wing and the tip.
            rightWing.rotateAngleX = leftWing.rotateAngleX;
            rightWing.rotateAngleY = -leftWing.rotateAngleY;
            rightWingTip.rotateAngleY = -leftWingTip.rotateAngleY;
            // With a zero branch value the folded pose is final; otherwise control falls through
            // and the flying pose below overwrites these values.
            if (tm == 0)
                return;
        }
        degreesPerRadian = 57.295776F;
        body.rotateAngleX = headPitch / 57.295776F;
        body.rotateAngleY = netHeadYaw / 57.295776F;
        body.rotateAngleZ = 0.0F;
        // Pivots are reset here because parts keep whatever the folded branch last wrote.
        body.setRotationPoint(0, 0, 0);
        leftWing.setRotationPoint(0, 0, 0);
        rightWing.setRotationPoint(0, 0, 0);
        // Torso pitch bobs around π/4 (0.785) by up to 0.15 using fastCos of ageInTicks*0.1; a
        // fastCos result of 1 gives 0.935.
        torso.rotateAngleX = 0.7853982F + MathHelper.fastCos(ageInTicks * 0.1F) * 0.15F;
        torso.rotateAngleY = 0.0F;
        // Wing yaw is fastCos(ageInTicks*1.3) scaled by π/4, so a result of 1 gives about 0.785.
        // The tips bend half as far, about 0.393, and the right side takes the negated values.
        leftWing.rotateAngleY = MathHelper.fastCos(ageInTicks * 1.3F) * 3.1415927F * 0.25F;
        rightWing.rotateAngleY = -leftWing.rotateAngleY;
        leftWingTip.rotateAngleY = leftWing.rotateAngleY * 0.5F;
        rightWingTip.rotateAngleY = -leftWing.rotateAngleY * 0.5F;
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        // Only body and torso are drawn directly; ears, wings and tips are attached beneath them
        // in the constructor.
        body.renderPart(scale);
        torso.renderPart(scale);
    }

    public ModelBird() {
        textureOffsetX = (int) ((long) -522315221 ^ -522315157);
        textureOffsetY = (int) ((long) 303050023 ^ 303050087);
        body = new ModelPart(this, (int) ((long) 604556186 ^ 604556186), (int) ((long) -152522896 ^ -152522896));
        body.addBox(-3, -3, -3, (int) ((long) 155623285 ^ 155623283), (int) ((long) 1156796095 ^ 1156796089), (int) ((long) -2125816875 ^ -2125816877));
        ModelPart leftEar = new ModelPart(this, (int) ((long) -2094326202 ^ -2094326178), (int) ((long) -1888696702 ^ -1888696702));
        leftEar.addBox(-4, -6, -2, (int) ((long) 2061203487 ^ 2061203484), (int) ((long) 241555888 ^ 241555892), (int) ((long) 1344990911 ^ 1344990910));
        body.addChild(leftEar);
        ModelPart rightEar = new ModelPart(this, (int) ((long) 875524774 ^ 875524798), (int) ((long) -1431657922 ^ -1431657922));
        rightEar.mirror = (int) ((long) 86434951 ^ 86434950) != 0;
        rightEar.addBox(1, -6, -2, (int) ((long) 2110423826 ^ 2110423825), (int) ((long) -1159764410 ^ -1159764414), (int) ((long) 2071000017 ^ 2071000016));
        body.addChild(rightEar);
        torso = new ModelPart(this, (int) ((long) 976114108 ^ 976114108), (int) ((long) -301395710 ^ -301395694));
        torso.addBox(-3, 4, -3, (int) ((long) -1008193945 ^ -1008193951), (int) ((long) -675631578 ^ -675631574), (int) ((long) 1956235783 ^ 1956235777));
        // setTextureOffset is chained, and the part it returns receives a second box on torso.
        torso.setTextureOffset((int) ((long) 951901907 ^ 951901907), (int) ((long) -1253383208 ^ -1253383174)).addBox(-5, 16, 0, (int) ((long) -766525180 ^ -766525170), (int) ((long) 813939496 ^ 813939502), (int) ((long) -1191118051 ^ -1191118052));
        leftWing = new ModelPart(this, (int) ((long) -1663813602 ^ -1663813580), (int) ((long) 712921806 ^ 712921806));
        leftWing.addBox(-12, 1, 1.5F, (int) ((long) 383737162 ^ 383737152), (int) ((long) -1671012357 ^ -1671012373), (int) ((long) 1242912751 ^ 1242912750));
        leftWingTip = new ModelPart(this, (int) ((long) 325974184 ^ 325974192), (int) ((long) 2046415763 ^ 2046415747));
        // The tip pivots at x -12, the same x the left wing box starts from, so it hinges at that
        // end of the wing.
        leftWingTip.setRotationPoint(-12, 1, 1.5F);
        leftWingTip.addBox(-8, 1, 0, (int) ((long) -1410281488 ^ -1410281480), (int) ((long) -1416209668 ^ -1416209680), (int) ((long) 1216551330 ^ 1216551331));
        rightWing = new ModelPart(this, (int) ((long) -836149958 ^ -836150000), (int) ((long) -2059400307 ^ -2059400307));
        rightWing.mirror = (int) ((long) 1285431577 ^ 1285431576) != 0;
        rightWing.addBox(2, 1, 1.5F, (int) ((long) -40182029 ^ -40182023), (int) ((long) -1148612447 ^ -1148612431), (int) ((long) -2008506998 ^ -2008506997));
        rightWingTip = new ModelPart(this, (int) ((long) -1062187822 ^ -1062187830), (int) ((long) -1651763048 ^ -1651763064));
        rightWingTip.mirror = (int) ((long) -441386063 ^ -441386064) != 0;
        rightWingTip.setRotationPoint(12, 1, 1.5F);
        rightWingTip.addBox(0, 1, 0, (int) ((long) -1640074756 ^ -1640074764), (int) ((long) -126240286 ^ -126240274), (int) ((long) -1102823639 ^ -1102823640));
        // Links the wings under torso and each tip under its wing, after all boxes and pivots are
        // in place.
        torso.addChild(leftWing);
        torso.addChild(rightWing);
        leftWing.addChild(leftWingTip);
        rightWing.addChild(rightWingTip);
    }
}
