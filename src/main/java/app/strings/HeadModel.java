/*
 * Adds one 8x8x8 head box to whatever ModelSegment builds and draws, and keeps that box turned
 * like the inherited body part. setRotationAngles copies body's angles only after super has run,
 * and render draws the head after super's render, because the head is never attached as a child.
 */
package app.strings;

public class HeadModel extends ModelSegment {
    /**
     * Texture offset evaluates to (32,0).
     */
    private final ModelPart head = new ModelPart(this, (int) ((0x197fa6dc & 0xffffffffL) ^ (0x197fa6fc & 0xffffffffL)), (int) ((0x894defa3 & 0xffffffffL) ^ (0x894defa3 & 0xffffffffL)));

    public HeadModel() {
        // The four arguments evaluate to 0, 0, 64 and 64.
        super((int) ((0x4e74dc3c & 0xffffffffL) ^ (0x4e74dc3c & 0xffffffffL)), (int) ((0xcc8885a3 & 0xffffffffL) ^ (0xcc8885a3 & 0xffffffffL)), (int) ((0x36466e7d & 0xffffffffL) ^ (0x36466e3d & 0xffffffffL)), (int) ((0x45c42e1d & 0xffffffffL) ^ (0x45c42e5d & 0xffffffffL)));
        // An 8x8x8 box from (-4,-8,-4), centred on the pivot in x and z and rising 8 above it,
        // with an extra 0.25 argument.
        this.head.addBoxF(-4.0F, -8.0F, -4.0F, (int) ((0xc49cab7e & 0xffffffffL) ^ (0xc49cab76 & 0xffffffffL)), (int) ((0x68d9b875 & 0xffffffffL) ^ (0x68d9b87d & 0xffffffffL)), (int) ((0x37b2313b & 0xffffffffL) ^ (0x37b23133 & 0xffffffffL)), 0.25F);
        this.head.setRotationPoint(0.0F, 0.0F, 0.0F);
    }

    @Override
    public void setRotationAngles(float swing, float swingAmount, float ageInTicks, float yaw, float pitch, float scale, Entity2 entity) {
        super.setRotationAngles(swing, swingAmount, ageInTicks, yaw, pitch, scale, entity);
        // Runs after super so the head picks up the body angles from this call rather than from
        // the previous frame.
        this.head.rotateAngleY = this.body.rotateAngleY;
        this.head.rotateAngleX = this.body.rotateAngleX;
    }

    @Override
    public void render(Entity2 entity, float swing, float swingAmount, float ageInTicks, float yaw, float pitch, float scale) {
        super.render(entity, swing, swingAmount, ageInTicks, yaw, pitch, scale);
        // The head is drawn separately because it is not a child of any inherited part.
        this.head.renderPart(scale);
    }
}
