package app.strings;

/**
 * A stand that wears armour: the humanoid model reads the pose of its head, body and each limb in
 * degrees, whether it shows arms and whether its base plate is hidden.
 */
public class ArmorStand extends LivingEntity {
    private Vector3f headPose = new Vector3f(0.0F, 0.0F, 0.0F);
    private Vector3f bodyPose = new Vector3f(0.0F, 0.0F, 0.0F);
    private Vector3f leftArmPose = new Vector3f(0.0F, 0.0F, 0.0F);
    private Vector3f rightArmPose = new Vector3f(0.0F, 0.0F, 0.0F);
    private Vector3f leftLegPose = new Vector3f(0.0F, 0.0F, 0.0F);
    private Vector3f rightLegPose = new Vector3f(0.0F, 0.0F, 0.0F);
    private boolean arms;
    private boolean noBase;

    public ArmorStand(World world) {
        super(world);
    }

    public Vector3f getHeadPose() {
        return this.headPose;
    }

    public Vector3f getBodyPose() {
        return this.bodyPose;
    }

    public Vector3f getLeftArmPose() {
        return this.leftArmPose;
    }

    public Vector3f getRightArmPose() {
        return this.rightArmPose;
    }

    public Vector3f getLeftLegPose() {
        return this.leftLegPose;
    }

    public Vector3f getRightLegPose() {
        return this.rightLegPose;
    }

    public boolean hasArms() {
        return this.arms;
    }

    public boolean hasNoBase() {
        return this.noBase;
    }
}
