/*
 * Builds a six-part open box model in the constructor and draws it in render. Each part is a thin
 * cube with its own texture offset, hung on a rotation point at height lift and turned into place.
 * render shifts only the inner floor by its third argument before drawing every part at the given
 * scale.
 */
package app.strings;

/** The minecart's open box: a floor and four walls, drawn around the rail point. */
public class SpiderModel extends ModelBase {
    /**
     * Index 0 is the outer floor, 1 and 2 the ends, 3 and 4 the long walls, and 5 the inner floor;
     * render draws them in that order.
     */
    public ModelPart[] sides = new ModelPart[6];

    public SpiderModel() {
        int width = 20;
        int depth = 8;
        int length = 16;
        int lift = 4;
        this.sides[0] = new ModelPart(this, 0, 10);
        this.sides[1] = new ModelPart(this, 0, 0);
        this.sides[2] = new ModelPart(this, 0, 0);
        this.sides[3] = new ModelPart(this, 0, 0);
        this.sides[4] = new ModelPart(this, 0, 0);
        this.sides[5] = new ModelPart(this, 44, 10);
        // floor, lying flat
        this.sides[0].addCube(-width / 2, -length / 2, -1.0F, width, length, 2, 0.0F);
        this.sides[0].setRotationPoint(0.0F, lift, 0.0F);
        this.sides[0].rotateAngleX = (float) Math.PI / 2.0F;
        // the two ends
        this.sides[1].addCube(-width / 2 + 2, -depth - 1, -1.0F, width - 4, depth, 2, 0.0F);
        // With width 20, each end is 16 wide (x from -8 to 8) and stands at x -9 or 9, one block
        // in from the floor's edges; turns of 270 and 90 degrees set the ends across the box.
        this.sides[1].setRotationPoint(-width / 2 + 1, lift, 0.0F);
        this.sides[1].rotateAngleY = (float) Math.PI * 3.0F / 2.0F;
        this.sides[2].addCube(-width / 2 + 2, -depth - 1, -1.0F, width - 4, depth, 2, 0.0F);
        this.sides[2].setRotationPoint(width / 2 - 1, lift, 0.0F);
        this.sides[2].rotateAngleY = (float) Math.PI / 2.0F;
        // the two long walls
        this.sides[3].addCube(-width / 2 + 2, -depth - 1, -1.0F, width - 4, depth, 2, 0.0F);
        this.sides[3].setRotationPoint(0.0F, lift, -length / 2 + 1);
        this.sides[3].rotateAngleY = (float) Math.PI;
        this.sides[4].addCube(-width / 2 + 2, -depth - 1, -1.0F, width - 4, depth, 2, 0.0F);
        this.sides[4].setRotationPoint(0.0F, lift, length / 2 - 1);
        // the inner floor, a little above the outer one
        this.sides[5].addCube(-width / 2 + 2, -length / 2 + 1, -1.0F, width - 4, length - 2, 1, 0.0F);
        this.sides[5].setRotationPoint(0.0F, lift, 0.0F);
        this.sides[5].rotateAngleX = -(float) Math.PI / 2.0F;
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // the third argument lifts the inner floor (the renderer passes -0.1)
        this.sides[5].rotationPointY = 4.0F - ageInTicks;
        for (ModelPart side : this.sides) {
            side.renderPart(scale);
        }
    }
}
