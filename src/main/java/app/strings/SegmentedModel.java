/*
 * Builds a model from eight 8 by 8 slabs, one unit thick and stacked at heights 16 to 23, plus a
 * 4-unit cube core. Each frame it moves the slabs' rotation points by the squish interpolated
 * between ticks, and render then draws the core and every slab at the given scale.
 */
package app.strings;

/**
 * A cube cut into eight stacked slices around a core. The slices spread apart while the
 * slime-like entity squishes (renderExtra reads its squish between ticks).
 */
public class SegmentedModel extends ModelBase {
    public ModelPart[] segments = new ModelPart[8];
    public ModelPart core;

    public SegmentedModel() {
        for (int i = 0; i < this.segments.length; ++i) {
            // Each slab takes a two-row band of the texture, so slab 3 starts at row 6.
            int textureY = i * 2;
            this.segments[i] = new ModelPart(this, 0, textureY);
            this.segments[i].addBox(-4.0F, 16 + i, -4.0F, 8, 1, 8);
        }
        this.core = new ModelPart(this, 0, 16);
        this.core.addBox(-2.0F, 18.0F, -2.0F, 4, 4, 4);
    }

    @Override
    public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
        SlimeEntity slime = (SlimeEntity) entity;
        float squish = slime.prevSquish + (slime.squish - slime.prevSquish) * partialTicks;
        if (squish < 0.0F) {
            squish = 0.0F;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            // The offset works out to (i - 4) × squish × 1.7. At squish 1, slab 0 moves by -6.8,
            // slab 4 stays put and slab 7 moves by 5.1.
            this.segments[i].rotationPointY = (float) (-(4 - i)) * squish * 1.7F;
        }
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.core.renderPart(scale);
        for (ModelPart segment : this.segments) {
            segment.renderPart(scale);
        }
    }
}
