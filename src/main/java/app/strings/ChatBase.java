/*
 * Draws 2D screen primitives through a shared tessellator: textured quads whose texture
 * coordinates come from pixel positions, solid and outlined rectangles, vertical gradients, thin
 * lines and text. Every draw fetches RenderTessellator.getDefault(), starts a batch on its
 * VertexBuilder, adds four corners and then calls process, and that begin, add, process order must
 * hold. The solid and gradient draws switch texturing off and blending on through GlStateHelper
 * and switch them back after process. A static initializer builds the three ResourceLocation
 * constants from strings it decrypts with DES and turns into text with decodeChars, rethrowing any
 * failure out of class initialization.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatBase {
    /**
     * Long computed once at class load from Bootstrap3.create and scale; the static initializer
     * XORs it with a constant to get the long its DES key bytes are cut from.
     */
    private static final long cipherKey = Bootstrap3.create(0x567bd4180704e10fL ^ 0x325243757a65a660L,
            0x136bf21ba2eea1bbL ^ 0x741baddd033f2c50L, MethodHandles.lookup().lookupClass())
        .scale(0xcd4eea6f90861122L ^ 0xcd4e8207b4196a4cL);
    /**
     * Assigned only in the static initializer, from one entry of the decoded string array; if that
     * block throws, none of the three locations is set and class initialization fails.
     */
    public static final ResourceLocation widgetTexture;
    public static final ResourceLocation menuBackground;
    private static boolean assertionsDisabled;
    public static final ResourceLocation auxiliaryTexture;
    /**
     * Depth given to every vertex of the instance draws (textured rects, regions, the level
     * gradient); the static draws use 0 instead.
     */
    protected float zLevel;

    static {
        // Decrypts the names of the texture locations above.
        try {
            long key = cipherKey ^ (0x71196c58c4920356L ^ 0x71191373e8bbceeeL);
            Cipher decryptor = null;
            // CBC with PKCS5 padding means each ciphertext segment must be a whole number of
            // 8-byte DES blocks, and doFinal strips the padding from the result.
            decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)1233158637 ^ 1233158639);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Fills the key array from the long: the first byte comes from one unsigned shift, and
            // each later byte from shifting left by a multiple of its index and then unsigned
            // right, so each index takes a different slice of the long.
            byte[] keyBytes = new byte[(int)((long)322874528 ^ 322874536)];
            keyBytes[(int)((long)-86850993 ^ -86850993)] = (byte)(int)(key >>> (int)((long)-647312604 ^ -647312612));
            int keyIndex = (int)((long)20312084 ^ 20312085);

            while (keyIndex < (int)((long)1981941789 ^ 1981941781)) {
               keyBytes[keyIndex] = (byte)(int)(
                  key << keyIndex * (int)((long)308209554 ^ 308209562) >>> (int)((long)1810199464 ^ 1810199440)
               );
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Prepares the cipher with the mode value, a secret built from keyBytes through
            // DESKeySpec and SecretKeyFactory, and an IV array.
            decryptor.init(
               mode,
               keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int)((long)-651485306 ^ -651485298)])
            );
            // Decrypted names are stored here in source order, with out counting how many have
            // been written.
            String[] decoded = new String[(int)((long)-715242705 ^ -715242708)];
            int out = (int)((long)314444789 ^ 314444789);
            String src = "";
            int srcLength = "".length();
            // chunk holds the length of the next encrypted segment; after each segment the
            // character at the new position supplies the following length, so the source is read
            // as length-prefixed segments.
            int chunk = (int)((long)832945196 ^ 832945156);
            int pos = (int)((long)-2028364322 ^ 2028364321);

            while (true) {
               pos++;
               // Takes chunk characters starting just after the length character; ISO-8859-1 maps
               // each char up to 0xFF to one byte, so the ciphertext bytes come back unchanged.
               String block = src.substring(pos, pos + chunk);
               int unusedMask = (int)((long)672228928 ^ -672228929);
               if (assertionsDisabled) {
                  throw null;
               }

               // intern makes each decoded name the canonical String instance for its value.
               String value = decodeChars(decryptor.doFinal(block.getBytes("ISO-8859-1"))).intern();
               if (assertionsDisabled) {
                  throw null;
               }

               decoded[out++] = value;
               // Stops once the position reaches the end of the source; otherwise the character
               // there is read as the next segment's length.
               if ((pos += chunk) >= srcLength) {
                  break;
               }

               chunk = src.charAt(pos);
               if (assertionsDisabled) {
                  throw null;
               }
            }

            String[] strings = decoded;
            if (assertionsDisabled) {
               throw null;
            }

            // Each constant reads a fixed index of the decoded array, so the order of segments in
            // the source decides which name each location receives.
            menuBackground = new ResourceLocation(strings[(int)((long)68042000 ^ 68042000)]);
            widgetTexture = new ResourceLocation(strings[(int)((long)678552261 ^ 678552263)]);
            auxiliaryTexture = new ResourceLocation(strings[(int)((long)-1674871304 ^ -1674871303)]);
         } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the cipher and encoding calls leave the static
            // block undeclared; the throw keyword only satisfies the compiler, as rethrow never
            // returns.
            throw rethrow(thrown);
         }

   }

   /**
    * Turns bytes into chars with a variable-length scheme: the masked lead byte falls into one of
    * three ranges that decide whether one, two or three bytes form a char. chars is sized to the
    * byte count, the most chars possible, and count tracks how many were filled, so only that
    * prefix becomes the String.
    */
   private static String decodeChars(byte[] bytes) {
        int count = (int)((long)-1676784899 ^ -1676784899);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int)((long)-1474634005 ^ -1474634005);

        while (index < length) {
            int value;
            // Lowest range: the masked lead byte is the char by itself.
            if ((value = (int)((long)349010045 ^ 349010050) & bytes[index]) < (int)((long)-1979796957 ^ -1979796765)) {
                chars[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int)((long)-91113176 ^ -91113016)) {
                // Middle range: masked low bits of the lead byte are shifted up and ORed with
                // masked bits of the next byte; index moves once here and again at the bottom of
                // the loop, consuming two bytes.
                char high = (char)((char)(value & (int)((long)1204743965 ^ 1204743938)) << (int)((long)89499254 ^ 89499248));
                index++;
                char ch = (char)(
                        high | (char)(bytes[index] & (int)((long)-1356825322 ^ -1356825303)));
                chars[count++] = ch;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int)((long)-2134565777 ^ -2134565779)) {
                // Three-part char: lead bits shifted highest, the second byte's bits shifted into
                // the middle, the third byte's masked bits in the lowest place.
                char high = (char)((char)(value & (int)((long)-279246339 ^ -279246350)) << (int)((long)-1667149626 ^ -1667149622));
                index++;
                char mid = (char)(high
                        | (char)(bytes[index] & (int)((long)1608281270 ^ 1608281225)) << (int)((long)166274857 ^ 166274863));
                index++;
                char ch = (char)(mid | (char)(bytes[index] & (int)((long)26624975 ^ 26625008)));
                chars[count++] = ch;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte sequences leave the tail of chars
        // unfilled.
        return new String(chars, (int)((long)1105146986 ^ 1105146986), count);
   }

   /**
    * Draws a textured rectangle from a 256x256 texture.  Args : x, y, textureX, textureY, width, height
    */
   public void drawTexturedModalRect(float x, float y, int textureX, int textureY, int width, int height)
   {
      // 0.00390625 is 1/256, turning a pixel position on the 256-pixel texture into a 0 to 1
      // coordinate; for textureX 32 and width 16 the quad samples u from 0.125 to 0.1875.
      float uScale = 0.00390625F;
      float vScale = 0.00390625F;
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      worldRenderer.beginDefault();
      // Corners go bottom-left, bottom-right, top-right, top-left, each paired with the matching
      // texture corner, so the image is drawn upright and unflipped.
      worldRenderer.addVertexWithUV((double)(x + 0.0F), (double)(y + (float)height), (double)this.zLevel, (double)((float)(textureX + (int)((long)1936300543 ^ 1936300543)) * uScale), (double)((float)(textureY + height) * vScale));
      worldRenderer.addVertexWithUV((double)(x + (float)width), (double)(y + (float)height), (double)this.zLevel, (double)((float)(textureX + width) * uScale), (double)((float)(textureY + height) * vScale));
      worldRenderer.addVertexWithUV((double)(x + (float)width), (double)(y + 0.0F), (double)this.zLevel, (double)((float)(textureX + width) * uScale), (double)((float)(textureY + (int)((long)1724810823 ^ 1724810823)) * vScale));
      worldRenderer.addVertexWithUV((double)(x + 0.0F), (double)(y + 0.0F), (double)this.zLevel, (double)((float)(textureX + (int)((long)-686048965 ^ -686048965)) * uScale), (double)((float)(textureY + (int)((long)865990026 ^ 865990026)) * vScale));
      tessellator.process();
   }

   /**
    * Same computation as drawTexturedModalRect: a 1/256-scaled textured quad at zLevel with the
    * identical vertex order.
    */
   public void drawTexturedQuad(float x, float y, int textureX, int textureY, int width, int height)
   {
      float uScale = 0.00390625F;
      float vScale = 0.00390625F;
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      worldRenderer.beginDefault();
      worldRenderer.addVertexWithUV((double)(x + 0.0F), (double)(y + (float)height), (double)this.zLevel, (double)((float)(textureX + (int)((long)-1169400028 ^ -1169400028)) * uScale), (double)((float)(textureY + height) * vScale));
      worldRenderer.addVertexWithUV((double)(x + (float)width), (double)(y + (float)height), (double)this.zLevel, (double)((float)(textureX + width) * uScale), (double)((float)(textureY + height) * vScale));
      worldRenderer.addVertexWithUV((double)(x + (float)width), (double)(y + 0.0F), (double)this.zLevel, (double)((float)(textureX + width) * uScale), (double)((float)(textureY + (int)((long)-1690441203 ^ -1690441203)) * vScale));
      worldRenderer.addVertexWithUV((double)(x + 0.0F), (double)(y + 0.0F), (double)this.zLevel, (double)((float)(textureX + (int)((long)-1876430205 ^ -1876430205)) * uScale), (double)((float)(textureY + (int)((long)-457729137 ^ -457729137)) * vScale));
      tessellator.process();
   }

   public static void drawGradientRect(int startX, int startY, int endX, int endY, int topColor, int bottomColor)
   {
      // Each packed color is split into four channels, each shifted and masked out of the int and
      // divided by 255 to land in 0 to 1; a channel byte of 128 becomes about 0.502.
      float startAlpha = (float)(topColor >> (int)((long)620348205 ^ 620348213) & (int)((long)-774183161 ^ -774182920)) / 255.0F;
      float startRed = (float)(topColor >> (int)((long)-710556677 ^ -710556693) & (int)((long)117931861 ^ 117931946)) / 255.0F;
      float startGreen = (float)(topColor >> (int)((long)1946492029 ^ 1946492021) & (int)((long)1656975206 ^ 1656975257)) / 255.0F;
      float startBlue = (float)(topColor & (int)((long)1152062298 ^ 1152062373)) / 255.0F;
      float endAlpha = (float)(bottomColor >> (int)((long)-2035903426 ^ -2035903450) & (int)((long)457234570 ^ 457234549)) / 255.0F;
      float endRed = (float)(bottomColor >> (int)((long)-1555086775 ^ -1555086759) & (int)((long)-935042251 ^ -935042102)) / 255.0F;
      float endGreen = (float)(bottomColor >> (int)((long)-558786872 ^ -558786880) & (int)((long)-1531816738 ^ -1531816927)) / 255.0F;
      float endBlue = (float)(bottomColor & (int)((long)1669582243 ^ 1669582172)) / 255.0F;
      // Texturing and the alpha test go off and blending on for the untextured quad; the four
      // calls after process restore them.
      GlStateHelper.disableTexture2D();
      GlStateHelper.enableBlend();
      GlStateHelper.disableAlpha();
      GlStateHelper.tryBlendFuncSeparate((int)((long)890030241 ^ 890031011), (int)((long)-1015949695 ^ -1015949950), (int)((long)-1991880860 ^ -1991880859), (int)((long)312649829 ^ 312649829));
      // Sets the shade model used for the per-vertex colors below; the shadeModel call after
      // process sets a different value back.
      GlStateHelper.shadeModel((int)((long)1345917164 ^ 1345916397));
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      worldRenderer.beginDefault();
      // setColor applies to the vertices added after it, so the two corners at startY take
      // topColor and the two at endY take bottomColor.
      worldRenderer.setColor(startRed, startGreen, startBlue, startAlpha);
      worldRenderer.addVertex((double)endX, (double)startY, (double)0.0D);
      worldRenderer.addVertex((double)startX, (double)startY, (double)0.0D);
      worldRenderer.setColor(endRed, endGreen, endBlue, endAlpha);
      worldRenderer.addVertex((double)startX, (double)endY, (double)0.0D);
      worldRenderer.addVertex((double)endX, (double)endY, (double)0.0D);
      tessellator.process();
      GlStateHelper.shadeModel((int)((long)-2046123061 ^ -2046116149));
      GlStateHelper.disableBlend();
      GlStateHelper.enableAlpha();
      GlStateHelper.enableTexture2D();
   }

   /**
    * The x values are ordered so the fixed offset added below lands on the larger one, then a thin
    * rectangle with fixed offsets on endX and y is handed to drawRect; for startX 50 and endX 10
    * the span starts at 10 and runs past 50.
    */
   protected void drawHorizontalLine(int startX, int endX, int y, int color)
   {
      long key = cipherKey ^ (0x6a6328b16b55e15cL ^ 0x6a631a8b37b7f05bL);
      int temp;

      if (endX < startX)
      {
         temp = startX;
         startX = endX;
         endX = temp;
      }

      this.drawRect(startX, y, endX + (int)((long)1090195785 ^ 1090195784), y + (int)((long)-893036706 ^ -893036705), color);
   }

   /**
    * Moves x left by a share of the width that getStringWidth measures, then draws at the shifted
    * position.
    */
   public void drawCenteredString(FontRenderer3 fontRenderer, String text, float x, float y, int color) {
		fontRenderer.drawString(text, x - fontRenderer.getStringWidth(text) / (int) ((long)-159647162 ^ -159647164), y, color);
	}

	public static void drawRect(float startX, float startY, float endX, float endY, int color) {
      long key = cipherKey ^ (0xb38bcfb46064a66cL ^ 0xb38b92bbb7e081f6L);
		float temp;
      // Swapping is gated on Flags.primaryState: only when it returns zero are the x and y pairs
      // compared and possibly swapped.
      int state = Flags.primaryState();
      int cmp;
      // Orders the corners so that the start coordinates are the smaller ones.
      xBlock: {
         xSwap: {
            try {
               // cmp is -1, 0 or 1 like a comparison; the swap runs only when startX is smaller,
               // so afterwards startX holds the larger value, e.g. 10 and 50 become 50 and 10. A
               // filled quad covers the same area in either order.
               cmp = startX < endX ? -1 : (startX == endX ? 0 : 1);
               if (state != 0) {
                  break xBlock;
               }

               if (cmp >= 0) {
                  break xSwap;
               }
            } catch (PayloadException failure) {
               throw unwrap(failure);
            }

            if (assertionsDisabled) {
               throw null;
            }

            temp = startX;
            startX = endX;
            endX = temp;
         }

         cmp = startY < endY ? -1 : (startY == endY ? 0 : 1);
      }

      yBlock: {
         ySwap: {
            try {
               if (state != 0) {
                  break yBlock;
               }

               if (cmp >= 0) {
                  break ySwap;
               }
            } catch (PayloadException failure) {
               throw unwrap(failure);
            }

            if (assertionsDisabled) {
               throw null;
            }

            temp = startY;
            startY = endY;
            endY = temp;
         }

         // Once both comparisons are done, cmp is reused to hold the alpha channel byte.
         cmp = color >> (int)((long)-1684199656 ^ -1684199680) & (int)((long)-651846611 ^ -651846446);
      }

      float alpha = (float)cmp / 255.0F;
		float red = (float)(color >> (int) ((long)176492590 ^ 176492606) & (int) ((long)-824262549 ^ -824262508)) / 255.0F;
		float green = (float)(color >> (int) ((long)1048048739 ^ 1048048747) & (int) ((long)-1286274202 ^ -1286274151)) / 255.0F;
		float blue = (float)(color & (int) ((long)-1108666844 ^ -1108666661)) / 255.0F;
		RenderTessellator tesselator = RenderTessellator.getDefault();
		VertexBuilder worldRenderer = tesselator.getData();
		// Blending on and texturing off for a flat-colored quad; both are reversed after process.
		GlStateHelper.enableBlend();
		GlStateHelper.disableTexture2D();
		GlStateHelper.tryBlendFuncSeparate((int) ((long)1541460032 ^ 1541460802), (int) ((long)1660546589 ^ 1660546334), (int) ((long)-1013863665 ^ -1013863666), (int) ((long)217156005 ^ 217156005));
		GlStateHelper.color(red, green, blue, alpha);
		worldRenderer.beginDefault();
		// Same bottom-left, bottom-right, top-right, top-left order as the textured draws, with
		// the color taken from GlStateHelper.color rather than set per vertex.
		worldRenderer.addVertex(startX, endY, 0.0D);
		worldRenderer.addVertex(endX, endY, 0.0D);
		worldRenderer.addVertex(endX, startY, 0.0D);
		worldRenderer.addVertex(startX, startY, 0.0D);
		tesselator.process();
		GlStateHelper.enableTexture2D();
		GlStateHelper.disableBlend();
	}

	/**
	 * Passes x straight to drawString, unlike drawCenteredString, which shifts it by the text
	 * width first.
	 */
	public void drawStringAt(FontRenderer3 fontRenderer, String text, int x, float y, int color) {
		fontRenderer.drawString(text, x, y, color);
	}

   /**
    * Returns its argument unchanged, so throw unwrap(failure) rethrows the same PayloadException.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   /**
    * Same corner comparison and color unpacking as drawRect, but with no Flags check, so the swaps
    * depend only on the coordinates.
    */
   public static void drawRectOutline(float startX, float startY, float endX, float endY, int color) {
      long key = cipherKey ^ (0x65670e594666f8d1L ^ 0x6567262c496c1162L);
      int cmp;
      float temp;
      xBlock: {
         xSwap: {
            try {
               cmp = startX < endX ? -1 : (startX == endX ? 0 : 1);
               if (cmp >= 0) {
                  break xSwap;
               }
            } catch (PayloadException failure) {
               throw unwrap(failure);
            }

            if (assertionsDisabled) {
               throw null;
            }

            temp = startX;
            startX = endX;
            endX = temp;
         }

         cmp = startY < endY ? -1 : (startY == endY ? 0 : 1);
      }

      yBlock: {
         ySwap: {
            try {
               if (cmp >= 0) {
                  break ySwap;
               }
            } catch (PayloadException failure) {
               throw unwrap(failure);
            }

            if (assertionsDisabled) {
               throw null;
            }

            temp = startY;
            startY = endY;
            endY = temp;
         }

         cmp = color >> (int)((long)805446396 ^ 805446372) & (int)((long)-1624905984 ^ -1624905729);
      }

      float alpha = (float)cmp / 255.0F;
      float red = (float)(color >> (int)((long)219224994 ^ 219225010) & (int)((long)140554269 ^ 140554466)) / 255.0F;
      float green = (float)(color >> (int)((long)-1544969841 ^ -1544969849) & (int)((long)-455176767 ^ -455176898)) / 255.0F;
      float blue = (float)(color & (int)((long)-1479441150 ^ -1479440899)) / 255.0F;
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      GlStateHelper.enableBlend();
      GlStateHelper.disableTexture2D();
      GlStateHelper.tryBlendFuncSeparate(
         (int)((long)-738116691 ^ -738117457), (int)((long)-603544551 ^ -603543782), (int)((long)-933967613 ^ -933967614), (int)((long)-1643902054 ^ -1643902054)
      );
      GlStateHelper.color(red, green, blue, alpha);
      // Begins the batch with an explicit mode instead of beginDefault, so the same four corners
      // are drawn in that mode rather than the default one drawRect uses.
      worldRenderer.begin((int)((long)-1321832025 ^ -1321832027));
      worldRenderer.addVertex((double)startX, (double)endY, 0.0);
      worldRenderer.addVertex((double)endX, (double)endY, 0.0);
      worldRenderer.addVertex((double)endX, (double)startY, 0.0);
      worldRenderer.addVertex((double)startX, (double)startY, 0.0);
      tessellator.process();
      GlStateHelper.enableTexture2D();
      GlStateHelper.disableBlend();
   }

   /**
    * Texture coordinates come straight from the region's getLeft, getRight, getTop and getBottom,
    * so the region fixes which part of the bound texture shows while width and height only size
    * the quad on screen.
    */
   public void drawRegion(int leftEdge, int topEdge, ConfigSource2 region, int width, int height)
   {
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      worldRenderer.beginDefault();
      worldRenderer.addVertexWithUV((double)(leftEdge + (int)((long)1113585789 ^ 1113585789)), (double)(topEdge + height), (double)this.zLevel, (double)region.getLeft(), (double)region.getBottom());
      worldRenderer.addVertexWithUV((double)(leftEdge + width), (double)(topEdge + height), (double)this.zLevel, (double)region.getRight(), (double)region.getBottom());
      worldRenderer.addVertexWithUV((double)(leftEdge + width), (double)(topEdge + (int)((long)-2101709652 ^ -2101709652)), (double)this.zLevel, (double)region.getRight(), (double)region.getTop());
      worldRenderer.addVertexWithUV((double)(leftEdge + (int)((long)-723712640 ^ -723712640)), (double)(topEdge + (int)((long)1335459701 ^ 1335459701)), (double)this.zLevel, (double)region.getLeft(), (double)region.getTop());
      tessellator.process();
   }

   public static void drawScaledTexturedRect(float x, float y, float u, float v, float uWidth, float vHeight, float width, float height, float tileWidth, float tileHeight)
   {
      // Scaling by the tile size lets u, v and their spans be given in pixels; with tileWidth 64,
      // u 16 and uWidth 16 the quad samples 0.25 to 0.5. Screen size is separate, so the region
      // can stretch, and a tile size of 0 gives infinite scale factors.
      float uScale = 1.0F / tileWidth;
      float vScale = 1.0F / tileHeight;
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      worldRenderer.beginDefault();
      worldRenderer.addVertexWithUV((double)x, (double)(y + height), 0.0D, (double)(u * uScale), (double)((v + vHeight) * vScale));
      worldRenderer.addVertexWithUV((double)(x + width), (double)(y + height), 0.0D, (double)((u + uWidth) * uScale), (double)((v + vHeight) * vScale));
      worldRenderer.addVertexWithUV((double)(x + width), (double)y, 0.0D, (double)((u + uWidth) * uScale), (double)(v * vScale));
      worldRenderer.addVertexWithUV((double)x, (double)y, 0.0D, (double)(u * uScale), (double)(v * vScale));
      tessellator.process();
   }

   public static void drawCustomSizedTexturedRect(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight)
   {
      // Width and height serve as both the screen size and the texture span, so there is no
      // stretching; with textureWidth 128, u 32 and width 64 the quad samples 0.25 to 0.75.
      float uScale = 1.0F / textureWidth;
      float vScale = 1.0F / textureHeight;
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      worldRenderer.beginDefault();
      worldRenderer.addVertexWithUV((double)x, (double)(y + height), 0.0D, (double)(u * uScale), (double)((v + (float)height) * vScale));
      worldRenderer.addVertexWithUV((double)(x + width), (double)(y + height), 0.0D, (double)((u + (float)width) * uScale), (double)((v + (float)height) * vScale));
      worldRenderer.addVertexWithUV((double)(x + width), (double)y, 0.0D, (double)((u + (float)width) * uScale), (double)(v * vScale));
      worldRenderer.addVertexWithUV((double)x, (double)y, 0.0D, (double)(u * uScale), (double)(v * vScale));
      tessellator.process();
   }

   /**
    * Same gradient as drawGradientRect, but an instance method, so every vertex sits at zLevel
    * instead of 0.
    */
   protected void drawGradientRectAtLevel(int left, int top, int right, int bottom, int startColor, int endColor)
   {
      float startAlpha = (float)(startColor >> (int)((long)-1289129794 ^ -1289129818) & (int)((long)-1044313039 ^ -1044312882)) / 255.0F;
      float startRed = (float)(startColor >> (int)((long)-432712533 ^ -432712517) & (int)((long)-604536947 ^ -604536974)) / 255.0F;
      float startGreen = (float)(startColor >> (int)((long)-562524124 ^ -562524116) & (int)((long)-1644195731 ^ -1644195694)) / 255.0F;
      float startBlue = (float)(startColor & (int)((long)759257230 ^ 759257201)) / 255.0F;
      float endAlpha = (float)(endColor >> (int)((long)-189151243 ^ -189151251) & (int)((long)942156160 ^ 942156159)) / 255.0F;
      float endRed = (float)(endColor >> (int)((long)1843813644 ^ 1843813660) & (int)((long)611159260 ^ 611159075)) / 255.0F;
      float endGreen = (float)(endColor >> (int)((long)-1296668042 ^ -1296668034) & (int)((long)-260920419 ^ -260920478)) / 255.0F;
      float endBlue = (float)(endColor & (int)((long)747551194 ^ 747551013)) / 255.0F;
      GlStateHelper.disableTexture2D();
      GlStateHelper.enableBlend();
      GlStateHelper.disableAlpha();
      GlStateHelper.tryBlendFuncSeparate((int)((long)-1199864963 ^ -1199865729), (int)((long)1433026200 ^ 1433025947), (int)((long)-1864894406 ^ -1864894405), (int)((long)-675816531 ^ -675816531));
      GlStateHelper.shadeModel((int)((long)696427812 ^ 696432677));
      RenderTessellator tessellator = RenderTessellator.getDefault();
      VertexBuilder worldRenderer = tessellator.getData();
      worldRenderer.beginDefault();
      worldRenderer.setColor(startRed, startGreen, startBlue, startAlpha);
      worldRenderer.addVertex((double)right, (double)top, (double)this.zLevel);
      worldRenderer.addVertex((double)left, (double)top, (double)this.zLevel);
      worldRenderer.setColor(endRed, endGreen, endBlue, endAlpha);
      worldRenderer.addVertex((double)left, (double)bottom, (double)this.zLevel);
      worldRenderer.addVertex((double)right, (double)bottom, (double)this.zLevel);
      tessellator.process();
      GlStateHelper.shadeModel((int)((long)53338214 ^ 53345638));
      GlStateHelper.disableBlend();
      GlStateHelper.enableAlpha();
      GlStateHelper.enableTexture2D();
   }

   /**
    * The y values are ordered so the fixed offset on startY lands on the smaller one, then
    * drawRect gets a rectangle whose width comes from the fixed offset added to x.
    */
   protected void drawVerticalLine(int x, int startY, int endY, int color)
   {
      long key = cipherKey ^ (0x698a47bc0deddd6L ^ 0x698c4db6eeccc06L);
      int temp;

      if (endY < startY)
      {
         temp = startY;
         startY = endY;
         endY = temp;
      }

      this.drawRect(x, startY + (int)((long)1607748361 ^ 1607748360), x + (int)((long)1032031529 ^ 1032031528), endY, color);
   }

   /**
    * The cast to the type parameter is erased, so any Throwable, checked or not, is thrown without
    * a throws clause at the call site; the RuntimeException return type only lets callers write
    * throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
