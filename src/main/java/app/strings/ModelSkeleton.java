/*
 * Builds five parts around a shared pivot height of 4: a base slab tilted a quarter turn about X
 * and four equal walls. The walls sit at x ±11 and z ±9 and are turned about Y to face outward by
 * position. render draws each of the five parts in index order at the given scale.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelSkeleton extends ModelBase {

    public static boolean assertionsDisabled;
    private static final long seed = Bootstrap3.create(0x167618548be498ceL, 0x3b9f8ae00efc8226L, MethodHandles.lookup().lookupClass()).scale(0x8c8395ae65f9L);
    public ModelPart[] parts = new ModelPart[5];

    public ModelSkeleton() {
        this.parts[0] = new ModelPart(this, 0, 8);
        this.parts[1] = new ModelPart(this, 0, 0);
        this.parts[2] = new ModelPart(this, 0, 0);
        this.parts[3] = new ModelPart(this, 0, 0);
        this.parts[4] = new ModelPart(this, 0, 0);
        int length = 24;
        int height = 6;
        int width = 20;
        int pivotY = 4;
        // With these sizes the base box spans x -12 to 12, y -8 to 8 and z -3 to 1. Because the
        // sizes are even, the integer halving loses nothing.
        this.parts[0].addBoxF(-length / 2, -width / 2 + 2, -3.0F, length, width - 4, 4, 0.0F);
        this.parts[0].setRotationPoint(0.0F, pivotY, 0.0F);
        // Each wall box spans x -10 to 10, y -7 to -1 and z -1 to 1 around its pivot.
        this.parts[1].addBoxF(-length / 2 + 2, -height - 1, -1.0F, length - 4, height, 2, 0.0F);
        this.parts[1].setRotationPoint(-length / 2 + 1, pivotY, 0.0F);
        this.parts[2].addBoxF(-length / 2 + 2, -height - 1, -1.0F, length - 4, height, 2, 0.0F);
        this.parts[2].setRotationPoint(length / 2 - 1, pivotY, 0.0F);
        this.parts[3].addBoxF(-length / 2 + 2, -height - 1, -1.0F, length - 4, height, 2, 0.0F);
        this.parts[3].setRotationPoint(0.0F, pivotY, -width / 2 + 1);
        this.parts[4].addBoxF(-length / 2 + 2, -height - 1, -1.0F, length - 4, height, 2, 0.0F);
        this.parts[4].setRotationPoint(0.0F, pivotY, width / 2 - 1);
        this.parts[0].rotateAngleX = 1.5707964F;
        this.parts[1].rotateAngleY = 4.712389F;
        this.parts[2].rotateAngleY = 1.5707964F;
        // parts[4] keeps a Y rotation of 0.
        this.parts[3].rotateAngleY = 3.1415927F;

    }
    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        long key = seed ^ 0x798d84c94804L;
        int index = 0;
        // The loop bound of 5 matches the array length set at construction.
        while (index < 5) {
            this.parts[index].renderPart(scale);
            index++;
        }

    }

}
