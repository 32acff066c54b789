/*
 * Static helpers for immediate-mode drawing, plus the hit tests the panel screen uses to route
 * mouse input. The hit tests share one convention: a point is inside when it is at or past the
 * left and top edges but strictly before the right and bottom edges, and a null panel or widget is
 * never inside. isInsideBounds covers a widget's whole content area, while isInsidePage stops at a
 * fixed strip below the top edge. The drawing helpers unpack a packed int color into channel
 * floats before handing it to GL state calls.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import org.lwjgl.opengl.GL11;

public class RenderUtil {
   private static final long key = Bootstrap3.create(0x897891261b69487aL ^ 0x5548f3ac5e95ba13L, 0x3f1ab70f9df3390bL ^ 0x5a89295ff2a9ca6L, MethodHandles.lookup().lookupClass()).scale(0x7a00bc85f9ea05c2L ^ 0x7a004f804a0f5a07L);
   private static boolean assertionsOff;

   /**
    * Passes x, then top + height, then y, then top to DrawHelper.fillRect, so the argument order
    * here, not the parameter names, decides which edges fillRect receives.
    */
   public static void drawRect(int x, int y, int top, int height, int color) {
      DrawHelper.fillRect(x, top + height, y, top, color);
   }

   /**
    * Ends with opaque white and blending left on. Texturing is enabled and then disabled, so it
    * ends disabled. resetGl differs only in turning blending off.
    */
   public static void resetColorState() {
      GlStateHelper.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateHelper.enableBlend();
      GlStateHelper.enableTexture2D();
      GlStateHelper.disableTexture2D();
   }

   /**
    * Returns its argument unchanged, and every catch in this class rethrows through it.
    */
   private static PayloadException unwrapException(PayloadException exception) {
      return exception;
   }

   // only the header strip of the panel counts
   public static boolean isInsidePage(int mouseX, int mouseY, Panel panel) {
      long mask = key ^ (0x7b27894646b2ee8fL ^ 0x7b27e10dcafbef7cL);
      // With a nonzero flag the block below is skipped, so value and bound stay mouseX and the
      // panel's left edge, and only the final test decides.
      int flag = Flags.getFlag();

      try {
         if (panel == null) {
            return (int)((long)1293013110 ^ 1293013110) != 0;
         }
      } catch (PayloadException e) {
         throw unwrapException(e);
      }

      int value = mouseX;
      int bound = panel.getPosX();

      if (flag == 0) {
         try {
            if (value < bound) {
               return (int)((long)-729045498 ^ -729045498) != 0;
            }
         } catch (PayloadException e) {
            throw unwrapException(e);
         }

         if (assertionsOff) {
            throw null;
         }

         value = mouseX;
         // The right edge is exclusive: with posX 100 and width 120, mouseX 219 passes and 220
         // fails.
         bound = panel.getPosX() + panel.getWidth();
         if (assertionsOff) {
            throw null;
         }

         try {
            if (value >= bound) {
               return (int)((long)-729045498 ^ -729045498) != 0;
            }
         } catch (PayloadException e) {
            throw unwrapException(e);
         }

         if (assertionsOff) {
            throw null;
         }

         value = mouseY;
         bound = panel.getPosY();
         if (assertionsOff) {
            throw null;
         }

         try {
            if (value < bound) {
               return (int)((long)-729045498 ^ -729045498) != 0;
            }
         } catch (PayloadException e) {
            throw unwrapException(e);
         }

         if (assertionsOff) {
            throw null;
         }

         value = mouseY;
         if (assertionsOff) {
            throw null;
         }

         // The strip's bottom is a fixed offset below posY, independent of the panel's height, so
         // a point in the body under the header is rejected.
         bound = panel.getPosY() + (int)((long)-2047521326 ^ -2047521342);
         if (assertionsOff) {
            throw null;
         }
      }

      // On the full path this rejects y at or past the strip's bottom. On the flag path it returns
      // true only for mouseX left of posX.
      if (value >= bound) {
         return (int)((long)-729045498 ^ -729045498) != 0;
      }

      int result = (int)((long)1851808330 ^ 1851808331);
      if (assertionsOff) {
         throw null;
      }

      return result != 0;
   }

   /**
    * Half-open on both axes: with x 10 and width 5, pointX 10 through 14 is inside and 15 is not.
    * A zero or negative width or height leaves every point outside.
    */
   public static boolean isInsideRect(int pointX, int pointY, int x, int y, int width, int height) {
      long mask = key ^ (0x7296fc06843ef418L ^ 0x7296b71defdbf84aL);

      try {
         if (pointX < x || pointX >= x + width) {
            return (int)((long)-770820220 ^ -770820220) != 0;
         }

         if (assertionsOff) {
            throw null;
         }

         if (pointY < y) {
            return (int)((long)-770820220 ^ -770820220) != 0;
         }

         if (assertionsOff) {
            throw null;
         }

         if (pointY >= y + height) {
            return (int)((long)-770820220 ^ -770820220) != 0;
         }

         if (assertionsOff) {
            throw null;
         }

         int result = (int)((long)-1100603866 ^ -1100603865);
         if (assertionsOff) {
            throw null;
         }

         return result != 0;
      } catch (PayloadException e) {
         throw unwrapException(e);
      }
   }

   public static void drawTexture(ResourceIdentifier texture, float x, float y, float width, float height, int color) {
      // Each channel is one byte of the packed color, shifted down, masked and divided by 255, so
      // 255 becomes 1.0 and 128 about 0.5.
      float alpha = (float)(color >> (int)((long)-929217290 ^ -929217298) & (int)((long)5770541 ^ 5770706)) / 255.0F;
      float red = (float)(color >> (int)((long)318642158 ^ 318642174) & (int)((long)-1100409917 ^ -1100410052)) / 255.0F;
      float green = (float)(color >> (int)((long)-754451446 ^ -754451454) & (int)((long)1610144281 ^ 1610144486)) / 255.0F;
      float blue = (float)(color & (int)((long)709729388 ^ 709729427)) / 255.0F;
      // The push and pop cover only the matrix. The bound texture, color and enabled blending stay
      // set afterwards until something like resetGl restores them.
      GL11.glPushMatrix();
      GameClient.getRenderEngine().getTextureManager().bindTexture(texture);
      GlStateHelper.color(red, green, blue, alpha);
      GlStateHelper.enableBlend();
      GlStateHelper.blendFunc((int)((long)1009684804 ^ 1009685062), (int)((long)1880815260 ^ 1880815007));
      // Samples from texture coordinate 0,0 and passes width and height as the drawn size, the
      // region size and the texture size alike.
      DrawHelper.drawTexturedRegion(x, y, 0.0F, 0.0F, width, height, width, height, width, height);
      GL11.glPopMatrix();
   }

   public static void resetGl() {
      GlStateHelper.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateHelper.disableBlend();
      GlStateHelper.enableTexture2D();
      GlStateHelper.disableTexture2D();
   }

   public static void drawLine(int startX, int endX, int y, int lineWidth, int color) {
      float alpha = (float)(color >> (int)((long)1743673718 ^ 1743673710) & (int)((long)1386443565 ^ 1386443730)) / 255.0F;
      float red = (float)(color >> (int)((long)-1430754739 ^ -1430754723) & (int)((long)44832610 ^ 44832669)) / 255.0F;
      float green = (float)(color >> (int)((long)731530623 ^ 731530615) & (int)((long)-7430836 ^ -7430733)) / 255.0F;
      float blue = (float)(color & (int)((long)495415444 ^ 495415403)) / 255.0F;
      // Only red, green and blue reach glColor3f. The color and the line width stay set after the
      // call.
      GL11.glColor3f(red, green, blue);
      GL11.glLineWidth((float)lineWidth);
      GL11.glBegin((int)((long)-1745104730 ^ -1745104731));
      // Both vertices share y, so the segment is horizontal; startX greater than endX covers the
      // same span.
      GL11.glVertex2d((double)startX, (double)y);
      GL11.glVertex2d((double)endX, (double)y);
      GL11.glEnd();
   }

   /**
    * Same tests as isInsidePage but over the whole widget: the vertical extent comes from
    * getContentHeight, so a point anywhere in the body counts.
    */
   public static boolean isInsideBounds(int mouseX, int mouseY, Widget widget) {
      long mask = key ^ (0x5986f171622cdb71L ^ 0x5986de6f3cb7cbddL);

      try {
         if (widget == null) {
            return (int)((long)1694598136 ^ 1694598136) != 0;
         }
      } catch (PayloadException e) {
         throw unwrapException(e);
      }

      try {
         if (mouseX < widget.getPosX()) {
            return (int)((long)1995280825 ^ 1995280825) != 0;
         }

         if (mouseX >= widget.getPosX() + widget.getWidth()) {
            return (int)((long)1995280825 ^ 1995280825) != 0;
         }

         if (assertionsOff) {
            throw null;
         }

         if (mouseY < widget.getPosY()) {
            return (int)((long)1995280825 ^ 1995280825) != 0;
         }

         if (assertionsOff) {
            throw null;
         }

         if (mouseY >= widget.getPosY() + widget.getContentHeight()) {
            return (int)((long)1995280825 ^ 1995280825) != 0;
         }

         if (assertionsOff) {
            throw null;
         }

         int result = (int)((long)-777430764 ^ -777430763);
         if (assertionsOff) {
            throw null;
         }

         return result != 0;
      } catch (PayloadException e) {
         throw unwrapException(e);
      }
   }
}
