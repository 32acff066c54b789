/*
 * Armor-stand style biped that adds four extra parts, head2, rightArm3, leftArm2 and legs, to
 * ModelBiped's limbs. The constructor rebuilds head, neck, arms and legs with the given expand
 * value and creates the extra parts. setRotationAngles first lets ModelBiped apply the stand's
 * pose. It then sets arm and base visibility, re-seats the leg pivots and gives the three extra
 * parts the body pose. render draws the parent model, then draws the extra parts inside one pushed
 * matrix, at half size when showModel is set.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelHumanoid extends ModelBiped {
    public ModelPart legs;
    public ModelPart head2;
    public ModelPart rightArm3;
    public ModelPart leftArm2;
    public static boolean assertionsDisabled;
    private static final long animSeedHumanoid = Bootstrap3.create(0x77c906ca5b918612L ^ 0x85efc6afe1093827L, 0xbeaad1790133d7a5L ^ 0x708147e7a716a367L, MethodHandles.lookup().lookupClass()).scale(0x99ff4a49fb0441beL ^ 0x99ff4019aa9e27ebL);

    public ModelHumanoid() {
        this(0.0F);
    }

    @Override
    public void updateSwing(float swingProgress) {
        // Saves the caller's leftArm visibility and forces a fixed value while super.updateSwing
        // runs, so leftArm.showModel comes back as it was once that call returns.
        boolean wasShown = leftArm.showModel;
        leftArm.showModel = (int) ((long) 355835369 ^ 355835368) != 0;
        super.updateSwing(swingProgress);
        leftArm.showModel = wasShown;
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        long seed = ModelHumanoid.animSeedHumanoid ^ (0xf3c8a56ab95a9425L ^ 0xf3c8b7faca3392f0L);
        super.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        // Each path below pops this matrix exactly once before leaving; an added return must pop
        // too, or the matrix stack stays unbalanced.
        GlStateManager.pushMatrix();

        boolean flag = showModel;
        if (flag) {
            if (assertionsDisabled)
                throw null;
            float divisor = 2.0F;
            // Half size first, then a shift of 24*scale; with scale 0.0625 that is 1.5 units in Y,
            // applied after the halving.
            GlStateManager.scale(1.0F / divisor, 1.0F / divisor, 1.0F / divisor);
            GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
            head2.renderPart(scale);
            rightArm3.renderPart(scale);
            leftArm2.renderPart(scale);
            legs.renderPart(scale);
            GlStateManager.popMatrix();
            return;
        }
        // Otherwise the 0.2 offset applies only to a crouching entity.
        flag = entity.isSneaking();
        if (assertionsDisabled)
            throw null;

        if (flag) {
            // This translation is in raw units, not multiplied by scale, and stays in effect only
            // until the popMatrix below.
            GlStateManager.translate(0.0F, 0.2F, 0.0F);
            if (assertionsDisabled)
                throw null;
        }

        head2.renderPart(scale);
        rightArm3.renderPart(scale);
        leftArm2.renderPart(scale);
        legs.renderPart(scale);
        GlStateManager.popMatrix();
    }

    public ModelHumanoid(float expand) {
        // The parts assigned below replace any head, neck, arm and leg parts that the superclass
        // chain set up.
        super(expand, (int) ((long) -1042059686 ^ -1042059750), (int) ((long) 488203699 ^ 488203763));
        head = new ModelPart(this, (int) ((long) -551295156 ^ -551295156), (int) ((long) -1043255445 ^ -1043255445));
        head.addBoxF(-1, -7, -1, (int) ((long) 1579149406 ^ 1579149404), (int) ((long) -400265505 ^ -400265512), (int) ((long) 1422183535 ^ 1422183533), expand);
        head.setRotationPoint(0, 0, 0);
        neck = new ModelPart(this, (int) ((long) 1202348321 ^ 1202348321), (int) ((long) 1790748042 ^ 1790748048));
        neck.addBoxF(-6, 0, -1.5F, (int) ((long) 1172790861 ^ 1172790849), (int) ((long) 1585179976 ^ 1585179979), (int) ((long) -1533407586 ^ -1533407587), expand);
        neck.setRotationPoint(0, 0, 0);
        leftArm = new ModelPart(this, (int) ((long) 1975685832 ^ 1975685840), (int) ((long) 1927185806 ^ 1927185806));
        leftArm.addBoxF(-2, -2, -1, (int) ((long) -284063579 ^ -284063577), (int) ((long) 1072229671 ^ 1072229675), (int) ((long) -1033702415 ^ -1033702413), expand);
        leftArm.setRotationPoint(-5, 2, 0);
        rightArm = new ModelPart(this, (int) ((long) 436884560 ^ 436884592), (int) ((long) -1821116751 ^ -1821116767));
        // rightArm and rightLeg get mirror set before their boxes are added, unlike their left
        // counterparts.
        rightArm.mirror = (int) ((long) -1326000211 ^ -1326000212) != 0;
        rightArm.addBoxF(0, -2, -1, (int) ((long) -1476181848 ^ -1476181846), (int) ((long) -1656343191 ^ -1656343195), (int) ((long) 153796093 ^ 153796095), expand);
        rightArm.setRotationPoint(5, 2, 0);
        leftLeg = new ModelPart(this, (int) ((long) -1921816194 ^ -1921816202), (int) ((long) -1321535748 ^ -1321535748));
        leftLeg.addBoxF(-1, 0, -1, (int) ((long) -2109586533 ^ -2109586535), (int) ((long) -1657990206 ^ -1657990199), (int) ((long) -1914857868 ^ -1914857866), expand);
        // Legs pivot at Y 12 here; setRotationAngles puts them back to 12 after ModelBiped moves
        // them to 11.
        leftLeg.setRotationPoint(-1.9F, 12, 0);
        rightLeg = new ModelPart(this, (int) ((long) -98603590 ^ -98603630), (int) ((long) 515499895 ^ 515499879));
        rightLeg.mirror = (int) ((long) 1128315207 ^ 1128315206) != 0;
        rightLeg.addBoxF(-1, 0, -1, (int) ((long) 582114098 ^ 582114096), (int) ((long) 379855725 ^ 379855718), (int) ((long) -1429791163 ^ -1429791161), expand);
        rightLeg.setRotationPoint(1.9F, 12, 0);
        head2 = new ModelPart(this, (int) ((long) 1970966418 ^ 1970966402), (int) ((long) 1023531601 ^ 1023531601));
        head2.addBoxF(-3, 3, -1, (int) ((long) 113783844 ^ 113783846), (int) ((long) -1877486890 ^ -1877486895), (int) ((long) -1021621002 ^ -1021621004), expand);
        head2.setRotationPoint(0, 0, 0);
        // head2's visibility is fixed here, and nothing in this class changes it later.
        head2.showModel = (int) ((long) 829883459 ^ 829883458) != 0;
        rightArm3 = new ModelPart(this, (int) ((long) -1045738321 ^ -1045738337), (int) ((long) -1768910305 ^ -1768910321));
        rightArm3.addBoxF(1, 3, -1, (int) ((long) 731563567 ^ 731563565), (int) ((long) 1354164806 ^ 1354164801), (int) ((long) -2142182290 ^ -2142182292), expand);
        rightArm3.setRotationPoint(0, 0, 0);
        leftArm2 = new ModelPart(this, (int) ((long) -381529190 ^ -381529190), (int) ((long) -465255452 ^ -465255468));
        leftArm2.addBoxF(-4, 10, -1, (int) ((long) -1073586595 ^ -1073586603), (int) ((long) -42719653 ^ -42719655), (int) ((long) 414577275 ^ 414577273), expand);
        leftArm2.setRotationPoint(0, 0, 0);
        legs = new ModelPart(this, (int) ((long) 1670877594 ^ 1670877594), (int) ((long) -904283056 ^ -904283024));
        legs.addBoxF(-6, 11, -6, (int) ((long) -1418563255 ^ -1418563259), (int) ((long) -60393835 ^ -60393836), (int) ((long) 1503006200 ^ 1503006196), expand);
        legs.setRotationPoint(0, 12, 0);
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        long seed = ModelHumanoid.animSeedHumanoid ^ (0xecff3cf1da9fee4aL ^ 0xecff69d6a98d2e32L);
        int tm = Flags.animationBranch();
        // ModelBiped's pass runs first and repeats the same guard, so with a zero branch value a
        // non-ArmorStand entity is left unposed by both.
        super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        if (tm == 0) {
            if (!(entity instanceof ArmorStand))
                return;
            if (assertionsDisabled)
                throw null;
        }

        ArmorStand posed = (ArmorStand) entity;
        // Both arms share the stand's hasArms result, so they are shown or hidden together.
        rightArm.showModel = posed.hasArms();
        leftArm.showModel = posed.hasArms();
        // the base is shown inverted to the flag unless the alternate branch is active
        boolean showBase = posed.hasNoBase();
        if (tm != 0 || !showBase) {
            if (assertionsDisabled)
                throw null;
        }
        // Example: branch 0 with hasNoBase true gives showBase false and hides legs; a nonzero
        // branch keeps it true and shows them.
        if (tm == 0)
            showBase = !showBase;
        legs.showModel = showBase;
        // Must follow the super call, which sets Y to 11; this puts the legs back to 12, matching
        // the constructor.
        rightLeg.setRotationPoint(1.9F, 12, 0);
        leftLeg.setRotationPoint(-1.9F, 12, 0);
        // head2, rightArm3 and leftArm2 all take the body pose in radians, so they turn together
        // with neck.
        head2.rotateAngleX = 0.017453292F * posed.getBodyPose().getX();
        head2.rotateAngleY = 0.017453292F * posed.getBodyPose().getY();
        head2.rotateAngleZ = 0.017453292F * posed.getBodyPose().getZ();
        rightArm3.rotateAngleX = 0.017453292F * posed.getBodyPose().getX();
        rightArm3.rotateAngleY = 0.017453292F * posed.getBodyPose().getY();
        rightArm3.rotateAngleZ = 0.017453292F * posed.getBodyPose().getZ();
        leftArm2.rotateAngleX = 0.017453292F * posed.getBodyPose().getX();
        leftArm2.rotateAngleY = 0.017453292F * posed.getBodyPose().getY();
        leftArm2.rotateAngleZ = 0.017453292F * posed.getBodyPose().getZ();

        float leftArm2X = (posed.getRightLegPose().getX() + posed.getLeftLegPose().getX()) / 2.0F;
        float leftArm2Y = (posed.getRightLegPose().getY() + posed.getLeftLegPose().getY()) / 2.0F;
        float leftArm2Z = (posed.getRightLegPose().getZ() + posed.getLeftLegPose().getZ()) / 2.0F;
        legs.rotateAngleX = 0;
        // The base only yaws, opposite to the entity's yaw: a yaw of 90 gives about -1.5708 rad,
        // with X and Z held at zero.
        legs.rotateAngleY = 0.017453292F * -entity.yaw;
        legs.rotateAngleZ = 0;
    }
}
