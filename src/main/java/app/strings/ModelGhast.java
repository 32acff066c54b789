package app.strings;

import java.util.Random;

/** A big floating cube with nine tentacles hanging under it that sway with the entity's age. */
public class ModelGhast extends ModelBase {
    public ModelPart body;
    public ModelPart[] tentacles = new ModelPart[9];

    public ModelGhast() {
        this.body = new ModelPart(this, 0, 0);
        this.body.addBox(-8.0F, -8.0F, -8.0F, 16, 16, 16);
        this.body.rotationPointY = 17.6F;
        // tentacle lengths vary from 2 to 8, the same for every ghast
        Random random = new Random(1660L);
        for (int i = 0; i < this.tentacles.length; ++i) {
            this.tentacles[i] = new ModelPart(this, 0, 0);
            float x = ((float) (i % 3) - (float) (i / 3 % 2) * 0.5F + 0.25F) / 2.0F * 2.0F - 1.0F;
            float z = ((float) (i / 3) / 2.0F * 2.0F - 1.0F);
            int length = random.nextInt(7) + 2;
            this.tentacles[i].addBox(-1.0F, 0.0F, -1.0F, 2, length, 2);
            this.tentacles[i].rotationPointX = x * 5.0F;
            this.tentacles[i].rotationPointZ = z * 5.0F;
            this.tentacles[i].rotationPointY = 24.6F;
        }
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
        for (int i = 0; i < this.tentacles.length; ++i) {
            this.tentacles[i].rotateAngleX = 0.2F * MathHelper.sin(ageInTicks * 0.3F + (float) i) + 0.4F;
        }
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        GlStateManager.pushMatrix();
        GlStateManager.translate(0.0F, 0.6F, 0.0F);
        this.body.renderPart(scale);
        for (ModelPart tentacle : this.tentacles) {
            tentacle.renderPart(scale);
        }
        GlStateManager.popMatrix();
    }
}
