/*
 * Poses a biped from an armor stand's stored pose angles. setRotationAngles converts the head,
 * body, arm and leg pose vectors from degrees to radians on the matching parts and resets the head
 * and leg pivots. It then copies the head's rotation onto body. The constructors pass an expand
 * value and texture values up to RenderContext.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelBiped extends RenderContext {
    private static final long animSeedBiped = Bootstrap3.create(0xc38fb148dc371c0cL ^ 0x3172ab60f2fa49eeL, 0xfc186f7bcaba5d15L ^ 0xfdf197803d1a537aL, MethodHandles.lookup().lookupClass()).scale(0x90bff9dec3eea9b6L ^ 0x90bf8ae4285cc963L);

    public static boolean assertionsDisabled;

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        long seed = ModelBiped.animSeedBiped ^ (0x577f2c092cc1bac2L ^ 0x577f5735bde1c138L);
        // A zero branch value makes the ArmorStand check run, and any other entity leaves all
        // parts untouched; a nonzero value skips the check, so the entity must then be an
        // ArmorStand or the cast fails.
        int tm = Flags.animationBranch();
        if (tm == 0) {
            if (!(entity instanceof ArmorStand))
                return;
            if (assertionsDisabled)
                throw null;
        }

        ArmorStand posed = (ArmorStand) entity;
        // 0.017453292 is π/180, which turns pose degrees into radians: a head pose X of 90 gives
        // about 1.5708.
        head.rotateAngleX = 0.017453292F * posed.getHeadPose().getX();
        head.rotateAngleY = 0.017453292F * posed.getHeadPose().getY();
        head.rotateAngleZ = 0.017453292F * posed.getHeadPose().getZ();
        head.setRotationPoint(0, 1, 0);
        neck.rotateAngleX = 0.017453292F * posed.getBodyPose().getX();
        neck.rotateAngleY = 0.017453292F * posed.getBodyPose().getY();
        neck.rotateAngleZ = 0.017453292F * posed.getBodyPose().getZ();

        rightArm.rotateAngleX = 0.017453292F * posed.getRightArmPose().getX();
        rightArm.rotateAngleY = 0.017453292F * posed.getRightArmPose().getY();
        rightArm.rotateAngleZ = 0.017453292F * posed.getRightArmPose().getZ();
        leftArm.rotateAngleX = 0.017453292F * posed.getLeftArmPose().getX();
        leftArm.rotateAngleY = 0.017453292F * posed.getLeftArmPose().getY();
        leftArm.rotateAngleZ = 0.017453292F * posed.getLeftArmPose().getZ();

        rightLeg.rotateAngleX = 0.017453292F * posed.getRightLegPose().getX();
        rightLeg.rotateAngleY = 0.017453292F * posed.getRightLegPose().getY();
        rightLeg.rotateAngleZ = 0.017453292F * posed.getRightLegPose().getZ();
        // Leg pivots are set on every call, so they don't keep values from an earlier pose.
        rightLeg.setRotationPoint(1.9F, 11, 0);
        leftLeg.rotateAngleX = 0.017453292F * posed.getLeftLegPose().getX();
        leftLeg.rotateAngleY = 0.017453292F * posed.getLeftLegPose().getY();
        leftLeg.rotateAngleZ = 0.017453292F * posed.getLeftLegPose().getZ();
        leftLeg.setRotationPoint(-1.9F, 11, 0);
        // Runs last, so body takes head's final angles and its (0, 1, 0) pivot rather than the
        // body pose applied to neck.
        copyAngles(head, body);
    }

    public ModelBiped(float expand) {
        this(expand, (int) ((long) 541759141 ^ 541759205), (int) ((long) -51245730 ^ -51245698));
    }

    protected ModelBiped(float expand, int texX, int texY) {
        super(expand, 0.0F, texX, texY);
    }

    /**
     * Gives an unexpanded biped: expand 0 with the one-argument constructor's texture values.
     */
    public ModelBiped() {
        this(0.0f);
    }
}
