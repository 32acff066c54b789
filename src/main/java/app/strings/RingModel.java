/*
 * Animates a core cube surrounded by twelve small bar segments arranged in three rings of four,
 * with radii 9, 7 and 5 at heights near −2, 2 and 11. setRotationAngles steps a ring angle by one
 * radian per segment, with each ring having its own starting angle and spin rate driven by age,
 * and also bobs each segment's height. render poses everything, then draws the core and then every
 * segment.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class RingModel extends ModelBase {
   public static boolean assertionsDisabled;
   private static final long KEY = Bootstrap3.forClass(0xf3c0977027681353L ^ 0x120af670fb61d5deL,
         0xfbdfff0950c13c9cL ^ 0xbb3aa50e380ba758L, MethodHandles.lookup().lookupClass())
         .deriveKey(0x3988d8e2dcef59fdL ^ 0x39880e6fd04453d0L);
   /**
    * Slots 0–3, 4–7 and 8–11 form the outer, middle and inner rings.
    */
   private ModelPart[] segments = new ModelPart[12];
   private ModelPart core;

   public RingModel() {
      super();

      for(int i = 0; i < this.segments.length; ++i) {
         this.segments[i] = new ModelPart(this, 0, 16);
         this.segments[i].addBox(0.0F, 0.0F, 0.0F, 2, 8, 2);
         if (assertionsDisabled) {
            throw null;
         }
      }

      this.core = new ModelPart(this, 0, 0);
      this.core.addBox(-4.0F, -4.0F, -4.0F, 8, 8, 8);
   }

   @Override
   public void setRotationAngles(float limbSwing, float distanceMoved, float age, float rotHead, float rotPitch, float sizeScale, Entity2 entity) {
      // With mode 0 and age 0, the outer ring's segments sit at angles 0, 1, 2 and 3 rad, so the
      // first one is at X=9 and Z=0.
      float angle = age * 3.1415927F * -0.1F;
      // a non-zero mode places only the first segment of each ring
      int mode = Flags.getLoopMode();

      for(int i = 0; i < 4; ++i) {
         this.segments[i].rotationPointY = -2.0F + MathHelper.fastCos((float)(i * 2 + age) * 0.25F);
         this.segments[i].rotationPointX = MathHelper.fastCos(angle) * 9.0F;
         this.segments[i].rotationPointZ = MathHelper.fastSin(angle) * 9.0F;
         ++angle;
         if (mode != 0) {
            break;
         }
      }

      // When mode is non-zero the angle is not reset, and the next ring continues from the
      // previous angle plus one.
      if (mode == 0) {
         // The middle ring starts at π/4 and turns at +0.03π per age unit, which is opposite to
         // the outer ring's −0.1π.
         angle = 0.7853982F + age * 3.1415927F * 0.03F;
      }

      for(int i = 4; i < 8; ++i) {
         this.segments[i].rotationPointY = 2.0F + MathHelper.fastCos((float)(i * 2 + age) * 0.25F);
         this.segments[i].rotationPointX = MathHelper.fastCos(angle) * 7.0F;
         this.segments[i].rotationPointZ = MathHelper.fastSin(angle) * 7.0F;
         ++angle;
         if (mode != 0) {
            break;
         }
      }

      if (mode == 0) {
         angle = 0.47123894F + age * 3.1415927F * -0.05F;
      }

      for(int i = 8; i < 12; ++i) {
         this.segments[i].rotationPointY = 11.0F + MathHelper.fastCos(((float)i * 1.5F + age) * 0.5F);
         this.segments[i].rotationPointX = MathHelper.fastCos(angle) * 5.0F;
         this.segments[i].rotationPointZ = MathHelper.fastSin(angle) * 5.0F;
         ++angle;
         if (mode != 0) {
            // Returning here also skips the core's yaw and pitch update below, so in a non-zero
            // mode the core keeps its previous angles.
            return;
         }
      }

      // The head angles are converted from degrees to radians, and only the core turns with the
      // head.
      this.core.rotateAngleY = rotHead / 57.295776F;
      this.core.rotateAngleX = rotPitch / 57.295776F;
   }

   @Override
   public void render(Entity2 entity, float limbSwing, float distanceMoved, float age, float rotHead, float rotPitch, float sizeScale) {
      this.setRotationAngles(limbSwing, distanceMoved, age, rotHead, rotPitch, sizeScale, entity);
      // Segments that were not moved in a non-zero mode are still drawn at their previous
      // positions.
      this.core.renderPart(sizeScale);

      for(int i = 0; i < this.segments.length; ++i) {
         this.segments[i].renderPart(sizeScale);
         if (assertionsDisabled) {
            throw null;
         }
      }
   }
}
