/*
 * Builds a five-box model on one 64 by 64 texture and poses it each time render runs:
 * setRotationAngles turns body and tail from the look angles and carries both legs around the
 * tail's vertical axis, then every part is drawn.
 */
package app.strings;

public class HumanoidModel extends ModelBase
{
  public ModelPart tail;
  public ModelPart head;
  public ModelPart body;
  public ModelPart leftLeg;
  public ModelPart rightLeg;

  public HumanoidModel()
  {
    // Each box gets inflation scale - 0.5, half a unit smaller per side; offset sets the pivot
    // heights to body 4, legs 6 (4 + 9 - 7), tail 13 and head 24.
    float offset = 4.0F;
    float scale = 0.0F;
    this.body = new ModelPart(this, 0, 0).setTextureSize(64, 64);
    this.body.addBoxF(-4.0F, -8.0F, -4.0F, 8, 8, 8, scale - 0.5F);
    this.body.setRotationPoint(0.0F, 0.0F + offset, 0.0F);
    this.leftLeg = new ModelPart(this, 32, 0).setTextureSize(64, 64);
    this.leftLeg.addBoxF(-1.0F, 0.0F, -1.0F, 12, 2, 2, scale - 0.5F);
    this.leftLeg.setRotationPoint(0.0F, 0.0F + offset + 9.0F - 7.0F, 0.0F);
    this.rightLeg = new ModelPart(this, 32, 0).setTextureSize(64, 64);
    this.rightLeg.addBoxF(-1.0F, 0.0F, -1.0F, 12, 2, 2, scale - 0.5F);
    this.rightLeg.setRotationPoint(0.0F, 0.0F + offset + 9.0F - 7.0F, 0.0F);
    this.tail = new ModelPart(this, 0, 16).setTextureSize(64, 64);
    this.tail.addBoxF(-5.0F, -10.0F, -5.0F, 10, 10, 10, scale - 0.5F);
    this.tail.setRotationPoint(0.0F, 0.0F + offset + 9.0F, 0.0F);
    this.head = new ModelPart(this, 0, 36).setTextureSize(64, 64);
    this.head.addBoxF(-6.0F, -12.0F, -6.0F, 12, 12, 12, scale - 0.5F);
    this.head.setRotationPoint(0.0F, 0.0F + offset + 20.0F, 0.0F);
  }

  @Override
  public void setRotationAngles(float par1, float par2, float par3, float par4, float par5, float par6, Entity2 par7Entity)
  {
    super.setRotationAngles(par1, par2, par3, par4, par5, par6, par7Entity);
    // Dividing by 57.295776 (180 over pi) turns the degree inputs par4 and par5 into radians.
    this.body.rotateAngleY = (par4 / 57.295776F);
    this.body.rotateAngleX = (par5 / 57.295776F);
    this.tail.rotateAngleY = (par4 / 57.295776F * 0.25F);
    // The tail turns by a quarter of the body yaw, and its sine and cosine put the leg pivots on a
    // radius-5 circle: at yaw 0 the left pivot is at x 5 and the right at x -5, replacing the
    // constructor's x of 0 on every call.
    float sin = MathHelper.fastSin(this.tail.rotateAngleY);
    float cos = MathHelper.fastCos(this.tail.rotateAngleY);
    this.leftLeg.rotateAngleZ = 1.0F;
    this.rightLeg.rotateAngleZ = -1.0F;
    this.leftLeg.rotateAngleY = (0.0F + this.tail.rotateAngleY);
    this.rightLeg.rotateAngleY = (3.1415927F + this.tail.rotateAngleY);
    this.leftLeg.rotationPointX = (cos * 5.0F);
    this.leftLeg.rotationPointZ = (-sin * 5.0F);
    this.rightLeg.rotationPointX = (-cos * 5.0F);
    this.rightLeg.rotationPointZ = (sin * 5.0F);
  }

  @Override
  public void render(Entity2 par1Entity, float par2, float par3, float par4, float par5, float par6, float par7)
  {
    setRotationAngles(par2, par3, par4, par5, par6, par7, par1Entity);
    this.tail.renderPart(par7);
    this.head.renderPart(par7);
    this.body.renderPart(par7);
    this.leftLeg.renderPart(par7);
    this.rightLeg.renderPart(par7);
  }
}
