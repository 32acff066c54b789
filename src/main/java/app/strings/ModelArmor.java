/*
 * Builds three box parts (hood, shoulder and cloak) on a 64 by 64 texture, each with a fixed
 * pivot. On each call, animate copies the hood's X rotation onto the shoulder and then renders all
 * three parts at 0.0625 scale.
 */
package app.strings;

public class ModelArmor extends ModelBase {
    public ModelPart hood = new ModelPart(this, 0, 0).setTextureSize(64, 64);
    public ModelPart shoulder;
    public ModelPart cloak;
    public static boolean assertionsDisabled;

    public ModelArmor() {
        this.hood.addBoxF(0.0F, -5.0F, -14.0F, 14, 5, 14, 0.0F);
        this.hood.rotationPointX = 1.0F;
        this.hood.rotationPointY = 7.0F;
        this.hood.rotationPointZ = 15.0F;
        this.shoulder = new ModelPart(this, 0, 0).setTextureSize(64, 64);
        this.shoulder.addBoxF(-1.0F, -2.0F, -15.0F, 2, 4, 1, 0.0F);
        this.shoulder.rotationPointX = 8.0F;
        this.shoulder.rotationPointY = 7.0F;
        this.shoulder.rotationPointZ = 15.0F;
        this.cloak = new ModelPart(this, 0, 19).setTextureSize(64, 64);
        this.cloak.addBoxF(0.0F, 0.0F, 0.0F, 14, 10, 14, 0.0F);
        this.cloak.rotationPointX = 1.0F;
        this.cloak.rotationPointY = 6.0F;
        this.cloak.rotationPointZ = 1.0F;
    }

    public void animate() {
        // The shoulder takes the hood's tilt here, before rendering, so the two parts always tilt
        // together.
        this.shoulder.rotateAngleX = this.hood.rotateAngleX;
        this.hood.renderPart(0.0625F);
        this.shoulder.renderPart(0.0625F);
        this.cloak.renderPart(0.0625F);
    }

}
