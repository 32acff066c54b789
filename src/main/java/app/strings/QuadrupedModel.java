/*
 * Builds a head, a body, a rear box and eight long legs, four per side, and animates the legs in a
 * staggered walking gait. The constructor fixes boxes and pivots at height 15; setRotationAngles
 * first assigns base spread angles and then adds swing and lift terms driven by par1 and par2, and
 * render runs that before drawing all eleven parts.
 */
package app.strings;

public class QuadrupedModel extends ModelBase
{
  public ModelPart body;
  public ModelPart head;
  public ModelPart neck;
  public ModelPart leg1Left;
  public ModelPart leg1Right;
  public ModelPart leg2Left;
  public ModelPart leg2Right;
  public ModelPart leg3Left;
  public ModelPart leg3Right;
  public ModelPart leg4Left;
  public ModelPart leg4Right;

  public QuadrupedModel()
  {
    float scale = 0.0F;
    int pivotY = 15;
    this.head = new ModelPart(this, 32, 4);
    this.head.addBoxF(-4.0F, -4.0F, -8.0F, 8, 8, 8, scale);
    this.head.setRotationPoint(0.0F, pivotY, -3.0F);
    this.body = new ModelPart(this, 0, 0);
    this.body.addBoxF(-3.0F, -3.0F, -3.0F, 6, 6, 6, scale);
    this.body.setRotationPoint(0.0F, pivotY, 0.0F);
    this.neck = new ModelPart(this, 0, 12);
    this.neck.addBoxF(-5.0F, -4.0F, -6.0F, 10, 8, 12, scale);
    this.neck.setRotationPoint(0.0F, pivotY, 9.0F);
    // Left legs span x -15 to 1 and right legs -1 to 15, so each reaches outward from its pivot at
    // x -4 or 4; the pivots step from z 2 down to -1 from the first pair to the fourth.
    this.leg1Left = new ModelPart(this, 18, 0);
    this.leg1Left.addBoxF(-15.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg1Left.setRotationPoint(-4.0F, pivotY, 2.0F);
    this.leg1Right = new ModelPart(this, 18, 0);
    this.leg1Right.addBoxF(-1.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg1Right.setRotationPoint(4.0F, pivotY, 2.0F);
    this.leg2Left = new ModelPart(this, 18, 0);
    this.leg2Left.addBoxF(-15.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg2Left.setRotationPoint(-4.0F, pivotY, 1.0F);
    this.leg2Right = new ModelPart(this, 18, 0);
    this.leg2Right.addBoxF(-1.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg2Right.setRotationPoint(4.0F, pivotY, 1.0F);
    this.leg3Left = new ModelPart(this, 18, 0);
    this.leg3Left.addBoxF(-15.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg3Left.setRotationPoint(-4.0F, pivotY, 0.0F);
    this.leg3Right = new ModelPart(this, 18, 0);
    this.leg3Right.addBoxF(-1.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg3Right.setRotationPoint(4.0F, pivotY, 0.0F);
    this.leg4Left = new ModelPart(this, 18, 0);
    this.leg4Left.addBoxF(-15.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg4Left.setRotationPoint(-4.0F, pivotY, -1.0F);
    this.leg4Right = new ModelPart(this, 18, 0);
    this.leg4Right.addBoxF(-1.0F, -1.0F, -1.0F, 16, 2, 2, scale);
    this.leg4Right.setRotationPoint(4.0F, pivotY, -1.0F);
  }

  @Override
  public void setRotationAngles(float par1, float par2, float par3, float par4, float par5, float par6, Entity2 par7Entity)
  {
    // par4 and par5 are degrees; dividing by 57.295776 (180 over pi) gives radians for head yaw
    // and pitch.
    this.head.rotateAngleY = (par4 / 57.295776F);
    this.head.rotateAngleX = (par5 / 57.295776F);
    // spreadZ is pi / 4: the first and fourth pairs tilt by the full amount and the middle pairs
    // by 0.74 of it, left and right with opposite signs.
    float spreadZ = 0.7853982F;
    this.leg1Left.rotateAngleZ = (-spreadZ);
    this.leg1Right.rotateAngleZ = spreadZ;
    this.leg2Left.rotateAngleZ = (-spreadZ * 0.74F);
    this.leg2Right.rotateAngleZ = (spreadZ * 0.74F);
    this.leg3Left.rotateAngleZ = (-spreadZ * 0.74F);
    this.leg3Right.rotateAngleZ = (spreadZ * 0.74F);
    this.leg4Left.rotateAngleZ = (-spreadZ);
    this.leg4Right.rotateAngleZ = spreadZ;
    float spreadOffset = -0.0F;
    // spreadY is pi / 8, so pairs one and four fan by pi / 4 and pairs two and three by pi / 8,
    // with the front two pairs turned opposite to the back two; spreadOffset is negative zero and
    // adds nothing.
    float spreadY = 0.3926991F;
    this.leg1Left.rotateAngleY = (spreadY * 2.0F + spreadOffset);
    this.leg1Right.rotateAngleY = (-spreadY * 2.0F - spreadOffset);
    this.leg2Left.rotateAngleY = (spreadY * 1.0F + spreadOffset);
    this.leg2Right.rotateAngleY = (-spreadY * 1.0F - spreadOffset);
    this.leg3Left.rotateAngleY = (-spreadY * 1.0F + spreadOffset);
    this.leg3Right.rotateAngleY = (spreadY * 1.0F - spreadOffset);
    this.leg4Left.rotateAngleY = (-spreadY * 2.0F + spreadOffset);
    this.leg4Right.rotateAngleY = (spreadY * 2.0F - spreadOffset);
    // Swing runs at double the walk frequency with phases 0, pi, pi / 2 and 3 pi / 2, so each pair
    // moves at its own point in the cycle; with par1 0 and par2 1, swing1 is -0.4, swing2 is 0.4
    // and swing3 and swing4 are about 0.
    float swing1 = -(MathHelper.fastCos(par1 * 0.6662F * 2.0F + 0.0F) * 0.4F) * par2;
    float swing2 = -(MathHelper.fastCos(par1 * 0.6662F * 2.0F + 3.1415927F) * 0.4F) * par2;
    float swing3 = -(MathHelper.fastCos(par1 * 0.6662F * 2.0F + 1.5707964F) * 0.4F) * par2;
    float swing4 = -(MathHelper.fastCos(par1 * 0.6662F * 2.0F + 4.712389F) * 0.4F) * par2;
    // Lift runs at single frequency through abs, so it is never negative while par2 is at or above
    // zero; at par1 0 and par2 1, lift1 and lift2 are about 0 while lift3 and lift4 are 0.4. A
    // par2 of 0 zeroes every swing and lift, leaving only the base spread.
    float lift1 = Math.abs(MathHelper.fastSin(par1 * 0.6662F + 0.0F) * 0.4F) * par2;
    float lift2 = Math.abs(MathHelper.fastSin(par1 * 0.6662F + 3.1415927F) * 0.4F) * par2;
    float lift3 = Math.abs(MathHelper.fastSin(par1 * 0.6662F + 1.5707964F) * 0.4F) * par2;
    float lift4 = Math.abs(MathHelper.fastSin(par1 * 0.6662F + 4.712389F) * 0.4F) * par2;
    // The base angles are reassigned above on every call before these additions, so the offsets do
    // not build up across frames; each right leg gets the negated value to mirror its left
    // partner.
    this.leg1Left.rotateAngleY += swing1;
    this.leg1Right.rotateAngleY += -swing1;
    this.leg2Left.rotateAngleY += swing2;
    this.leg2Right.rotateAngleY += -swing2;
    this.leg3Left.rotateAngleY += swing3;
    this.leg3Right.rotateAngleY += -swing3;
    this.leg4Left.rotateAngleY += swing4;
    this.leg4Right.rotateAngleY += -swing4;
    this.leg1Left.rotateAngleZ += lift1;
    this.leg1Right.rotateAngleZ += -lift1;
    this.leg2Left.rotateAngleZ += lift2;
    this.leg2Right.rotateAngleZ += -lift2;
    this.leg3Left.rotateAngleZ += lift3;
    this.leg3Right.rotateAngleZ += -lift3;
    this.leg4Left.rotateAngleZ += lift4;
    this.leg4Right.rotateAngleZ += -lift4;
  }

  @Override
  public void render(Entity2 par1Entity, float par2, float par3, float par4, float par5, float par6, float par7)
  {
    setRotationAngles(par2, par3, par4, par5, par6, par7, par1Entity);
    this.head.renderPart(par7);
    this.body.renderPart(par7);
    this.neck.renderPart(par7);
    this.leg1Left.renderPart(par7);
    this.leg1Right.renderPart(par7);
    this.leg2Left.renderPart(par7);
    this.leg2Right.renderPart(par7);
    this.leg3Left.renderPart(par7);
    this.leg3Right.renderPart(par7);
    this.leg4Left.renderPart(par7);
    this.leg4Right.renderPart(par7);
  }
}
