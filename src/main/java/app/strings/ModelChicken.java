/*
 * Builds a model from multi-box parts whose pivots shift by yOffset and whose texture size is
 * supplied, then poses and draws it on each render. Body yaw and pitch follow the look angles, the
 * tail gets a fixed pivot and tilt, and the two wings swing in opposite phase from the movement
 * inputs.
 */
package app.strings;

public class ModelChicken extends ModelBase {
  public ModelPart head;
  public ModelPart body;
  public ModelPart leftLeg;
  public ModelPart rightWing;
  public ModelPart leftWing;
  public ModelPart tail;

  public ModelChicken(float scale, float yOffset, int textureWidth, int textureHeight)
  {
    this.body = new ModelPart(this).setTextureSize(textureWidth, textureHeight);
    this.body.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);
    this.body.setTextureOffset(0, 0)
      .addBoxF(-4.0F, -10.0F, -4.0F, 8, 10, 8, scale);

    this.leftLeg = new ModelPart(this).setTextureSize(textureWidth, textureHeight);
    this.leftLeg.setRotationPoint(0.0F, yOffset - 2.0F, 0.0F);
    this.leftLeg.setTextureOffset(8, 0)
      .addBoxF(-1.0F, -1.0F, -6.0F, 2, 4, 2, scale);

    // leftLeg is attached to body as a child, and render does not draw it on its own.
    this.body.addChild(this.leftLeg);
    this.head = new ModelPart(this).setTextureSize(textureWidth, textureHeight);
    this.head.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);
    this.head.setTextureOffset(16, 20)
      .addBoxF(-4.0F, 0.0F, -3.0F, 8, 12, 6, scale);

    // The second head box reuses the same corner but is 18 tall with 0.5 extra inflation, taking
    // its texture from row 38.
    this.head.setTextureOffset(0, 38)
      .addBoxF(-4.0F, 0.0F, -3.0F, 8, 18, 6, scale + 0.5F);
    this.tail = new ModelPart(this).setTextureSize(textureWidth, textureHeight);

    this.tail.setRotationPoint(0.0F, 0.0F + yOffset + 2.0F, 0.0F);
    this.tail.setTextureOffset(44, 22)
      .addBoxF(-8.0F, -2.0F, -2.0F, 4, 8, 4, scale);

    this.tail.setTextureOffset(44, 22)
      .addBoxF(4.0F, -2.0F, -2.0F, 4, 8, 4, scale);
    this.tail.setTextureOffset(40, 38)
      .addBoxF(-4.0F, 2.0F, -2.0F, 8, 4, 4, scale);

    this.leftWing = new ModelPart(this, 0, 22).setTextureSize(textureWidth, textureHeight);
    this.leftWing.setRotationPoint(-2.0F, 12.0F + yOffset, 0.0F);
    this.leftWing.addBoxF(-2.0F, 0.0F, -2.0F, 4, 12, 4, scale);
    this.rightWing = new ModelPart(this, 0, 22).setTextureSize(textureWidth, textureHeight);
    // mirror is set only on the right wing, which otherwise shares the left wing's texture offset
    // and box.
    this.rightWing.mirror = true;
    this.rightWing.setRotationPoint(2.0F, 12.0F + yOffset, 0.0F);
    this.rightWing.addBoxF(-2.0F, 0.0F, -2.0F, 4, 12, 4, scale);
  }

  public ModelChicken(float scale) {
    // Uses no vertical shift and a 64 by 64 texture.
    this(scale, 0.0F, 64, 64);
  }

  @Override
  public void render(Entity2 par1Entity, float par2, float par3, float par4, float par5, float par6, float par7)
  {
    setRotationAngles(par2, par3, par4, par5, par6, par7, par1Entity);
    this.body.renderPart(par7);
    this.head.renderPart(par7);
    this.leftWing.renderPart(par7);
    this.rightWing.renderPart(par7);
    this.tail.renderPart(par7);
  }

  @Override
  public void setRotationAngles(float par1, float par2, float par3, float par4, float par5, float par6, Entity2 par7Entity)
  {
    this.body.rotateAngleY = (par4 / 57.295776F);
    this.body.rotateAngleX = (par5 / 57.295776F);
    // These assignments replace the tail pivot set in the constructor with fixed values, so once
    // posed the tail no longer depends on yOffset.
    this.tail.rotationPointY = 3.0F;
    this.tail.rotationPointZ = -1.0F;
    this.tail.rotateAngleX = -0.75F;
    // The wing angle is cos(par1 * 0.6662) * 0.7 * par2; the right wing adds pi, which negates the
    // cosine, so with par1 0 and par2 1 the wings get 0.7 and -0.7 radians.
    this.leftWing.rotateAngleX = (MathHelper.fastCos(par1 * 0.6662F) * 1.4F * par2 * 0.5F);
    this.rightWing.rotateAngleX = (MathHelper.fastCos(par1 * 0.6662F + 3.1415927F) * 1.4F * par2 * 0.5F);
    this.leftWing.rotateAngleY = 0.0F;
    this.rightWing.rotateAngleY = 0.0F;
  }
}
