/*
 * Renders text in OpenGL by drawing each character of a java.awt Font into its own texture, once
 * per style, and drawing textured quads at half scale. The constructors build plain, bold and
 * italic glyph arrays through loadGlyphs, which also fills the shared colour table. drawString,
 * drawStringWithShadow and drawCenteredString all pass through drawStringInternal, which walks the
 * text, switches glyph array, colour and line flags when it meets a marker character, and advances
 * x by each glyph's width less its 8-pixel padding. getWidth and getHeight repeat the same marker
 * parsing to measure text. Some string constants come from an encrypted table, reached through
 * method-handle call sites that are linked once and then cached.
 */
package app.strings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public final class GlyphFontRenderer {
   /**
    * Base key: each method XORs it with its own constant, and the result is the seed argument
    * handed to the string lookups.
    */
   private static final long seed = Bootstrap3.create(0x2f620107990c0ba0L ^ 0x5b7aef9d3223df8eL, 0x8c0678b53a17f178L ^ 0x2cebcc73657f6cb2L, MethodHandles.lookup().lookupClass()).scale(0x76cdacf0c1681687L ^ 0x76cd57f62b8fa470L);
   private static final String[] encryptedStrings;
   private static final int one = 1;
   /**
    * Like the other two glyph arrays, it is indexed directly by char value and holds one glyph per
    * code from 0 up to the size given to the constructor.
    */
   private final Glyph[] glyphsItalic;
   /**
    * Per-thread entries, keyed by thread id, each holding the cipher, key factory and IV that
    * decryptString reuses.
    */
   private static final Map threadCiphers = new HashMap((int)(1797123476L ^ 1797123481L));
   /**
    * Filled lazily alongside encryptedStrings; a null slot means that entry has not been decrypted
    * yet.
    */
   private static final String[] decryptedStrings;
   private final Glyph[] glyphsPlain;
   private final boolean antiAlias;
   /**
    * Only consulted when antiAlias is on, as one of the rendering hints in loadGlyphs.
    */
   private final boolean fractionalMetrics;
   private static boolean assertionsOff;
   /**
    * Packed RGB ints read by drawStringInternal with an index from the colour-code lookup, plus 16
    * on the shadow pass.
    */
   private final int[] colorTable = new int[(int)(-734029183L ^ -734029151L)];
   private final Font font;
   private final Glyph[] glyphsBold;

   // decrypts the string table that decryptString reads from
   static {
      try {
         // The DES key depends only on seed, so the table decrypts the same way on every run.
         long key = seed ^ (0xc0d2917d962b90f6L ^ 0xc0d2b9f209750624L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)(1180567372L ^ 1180567374L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)(1765947682L ^ 1765947690L)];
         keyBytes[(int)(-1461437324L ^ -1461437324L)] = (byte)((int)(key >>> (int)(-2089684630L ^ -2089684654L)));

         // Byte 0 takes the key's top bits; each later byte first shifts the key further left, by
         // a multiple of i, and then keeps its top bits.
         for(int i = (int)(385177196L ^ 385177197L); i < (int)(971914853L ^ 971914861L); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (int)(-149607231L ^ -149607223L) >>> (int)(795309031L ^ 795309023L)));
            if (assertionsOff) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(401527837L ^ 401527829L)]));
         String[] strings = new String[(int)(1791311701L ^ 1791311703L)];
         int count = (int)(-1751052216L ^ -1751052216L);
         String data = "";
         int dataLength = "".length();
         int chunkLength = (int)(-1172180131L ^ -1172180107L);
         int offset = (int)(-346572860L ^ 346572859L);

         // The first chunk uses the starting length; after that, each chunk's length is read from
         // the character that follows the previous chunk, and the loop stops once the offset
         // reaches the data length.
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char back to exactly one byte, so the ciphertext round-trips
            // through the String unchanged.
            strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= dataLength) {
               break;
            }

            chunkLength = data.charAt(offset);
         }

         encryptedStrings = strings;
         decryptedStrings = new String[(int)(1240188803L ^ 1240188801L)];
      } catch (Throwable thrown) {
         // rethrow passes the original throwable on without wrapping it, and any failure here
         // aborts class initialisation.
         throw rethrow(thrown);
      }
   }

   private void uploadTexture(int textureID, BufferedImage image) {
      long key = seed ^ (0xe05e4424f9c2aae6L ^ 0xe05e3f5d5f42d969L);
      // getRGB fills the array row by row from the top-left, one packed ARGB int per pixel.
      int[] rgbaData = new int[image.getWidth() * image.getHeight()];
      image.getRGB((int)(-932674483L ^ -932674483L), (int)(-1642516930L ^ -1642516930L), image.getWidth(), image.getHeight(), rgbaData, (int)(-507911997L ^ -507911997L), image.getWidth());
      ByteBuffer buffer = BufferUtils.createByteBuffer(image.getWidth() * image.getHeight() * (int)(-93165729L ^ -93165733L));
      int y = (int)(1182552737L ^ 1182552737L);

      while(true) {
         if (y < image.getHeight()) {
            int x = (int)(1007179359L ^ 1007179359L);

            while(true) {
               if (x >= image.getWidth()) {
                  break;
               }

               int pixel = rgbaData[y * image.getWidth() + x];
               // Each pixel is split into channel bytes by shift and mask, written in the order
               // glTexImage2D reads them; the third byte written is the int's lowest byte.
               buffer.put((byte)(pixel >> (int)(-336447255L ^ -336447239L) & (int)(-1602930493L ^ -1602930628L)));
               buffer.put((byte)(pixel >> (int)(1134419176L ^ 1134419168L) & (int)(604775299L ^ 604775292L)));
               buffer.put((byte)(pixel & (int)(312799588L ^ 312799643L)));
               buffer.put((byte)(pixel >> (int)(2055677884L ^ 2055677860L) & (int)(1461420121L ^ 1461420198L)));
               ++x;
               if (assertionsOff) {
                  throw null;
               }
            }

            ++y;
            if (assertionsOff) {
               throw null;
            }

            continue;
         }

         // flip moves the read position back to the start; without it glTexImage2D would start
         // reading at the end of the written data.
         buffer.flip();
         // The texture must be bound first, because glTexParameteri and glTexImage2D act on
         // whichever texture is currently bound.
         RenderState.bindTexture(textureID);
         GL11.glTexParameteri((int)(-1695265680L ^ -1695268463L), (int)(1464720183L ^ 1464726326L), (int)(-625773916L ^ -625781596L));
         GL11.glTexParameteri((int)(765780926L ^ 765783647L), (int)(1952424474L ^ 1952418330L), (int)(-296493010L ^ -296499666L));
         GL11.glTexImage2D((int)(1796960234L ^ 1796956683L), (int)(1996685787L ^ 1996685787L), (int)(-72098191L ^ -72104071L), image.getWidth(), image.getHeight(), (int)(-912639774L ^ -912639774L), (int)(14575405L ^ 14581285L), (int)(-2141725761L ^ -2141728834L), buffer);
         return;
      }
   }

   /**
    * Uses the same marker rules as drawStringInternal: a character right after the marker is
    * skipped, and the marker switches glyph arrays by the next character's position in a decrypted
    * code string.
    */
   public float getHeight(String text) {
      long key = seed ^ (0xf50bb2145f138e0dL ^ 0xf50ba07398207529L);
      float maxHeight = 0.0F;
      Glyph[] glyphs = this.glyphsPlain;
      int i = (int)(159158481L ^ 159158481L);

      for (int len = text.length(); i < len; ++i) {
         char character = text.charAt(i);
         // At i = 0 there is no previous character, so a fixed value takes its place.
         int previousChar = i > 0 ? (int)text.charAt(i - (int)(-1468356316L ^ -1468356315L)) : (int)(-611633611L ^ -611633637L);
         if (previousChar != (int)(957782383L ^ 957782472L)) {
            if (character == (int)(1077846784L ^ 1077846951L) && i + 1 < len) {
               int glyphIndex = this.linkDecryptA((int)(1032535431L ^ 1032536239L), 0x25ff83fe3f5c53d9L ^ 0x6692fd077376333aL ^ key).indexOf(text.toLowerCase(Locale.ENGLISH).charAt(i + (int)(-966622492L ^ -966622491L)));
               if (glyphIndex == (int)(743695703L ^ 743695686L)) {
                  glyphs = this.glyphsBold;
                  continue;
               }

               if (glyphIndex == (int)(-1288200493L ^ -1288200505L)) {
                  glyphs = this.glyphsItalic;
                  continue;
               }

               if (glyphIndex == (int)(-1863637252L ^ -1863637271L)) {
                  glyphs = this.glyphsPlain;
               }

               continue;
            }

            // Characters above the bound are ignored rather than looked up in the glyph array.
            if (character <= (int)(386284658L ^ 386284685L)) {
               maxHeight = Math.max(maxHeight, (float)glyphs[character].height);
            }
         }
      }

      // Heights are stored at full texture size while drawing runs at 0.5 scale, so the maximum is
      // halved and then 2 is taken off; a tallest glyph of 20 gives 20 / 2 − 2 = 8, and empty text
      // gives −2.
      return maxHeight / 2.0F - 2.0F;
   }

   /**
    * The first pass is drawn 0.5 units right and down, and the translation is then undone; the
    * second pass passes false (x ^ x is 0), so it draws as plain text over the first.
    */
   public void drawStringWithShadow(String text, float x, float y, int color) {
      boolean flag = (boolean)((int)(1898097668L ^ 1898097669L) != 0);
      GL11.glTranslated(0.5D, 0.5D, 0.0D);
      this.drawStringInternal(text, x, y, color, flag);
      GL11.glTranslated(-0.5D, -0.5D, 0.0D);
      this.drawStringInternal(text, x, y, color, (boolean)((int)(337706533L ^ 337706533L) != 0));
   }

   // 16 text colours followed by their darker shadow variants
   private void initColorTable() {
      long key = seed ^ (0x9ea31d9c0007e593L ^ 0x9ea31046129a47ebL);

      int i;
      for(i = (int)(1749032653L ^ 1749032653L); i < (int)(-1417945953L ^ -1417945921L); ++i) {
         // Fields are pulled out of the index by shift and mask: one scales a value added to every
         // channel, and the other three scale red, green and blue separately.
         int colorValue = (i >> (int)(-669628539L ^ -669628538L) & (int)(-1990799391L ^ -1990799392L)) * (int)(609998619L ^ 609998670L);
         int red = (i >> (int)(795885282L ^ 795885280L) & (int)(-756353543L ^ -756353544L)) * (int)(593232579L ^ 593232489L) + colorValue;
         int green = (i >> (int)(-282508164L ^ -282508163L) & (int)(1776915528L ^ 1776915529L)) * (int)(1643631710L ^ 1643631860L) + colorValue;
         int blue = (i >> (int)(-746063073L ^ -746063073L) & (int)(-953667545L ^ -953667546L)) * (int)(1590847058L ^ 1590847224L) + colorValue;
         // One index gets 85 extra red, which shifts that entry's hue away from the plain bit
         // pattern.
         if (i == (int)(48519951L ^ 48519945L)) {
            red += 85;
         }

         // From the second block onward, every channel is divided by the same factor, so each
         // shadow entry keeps its text colour's hue at lower brightness.
         if (i >= (int)(1830580478L ^ 1830580462L)) {
            red /= (int)(661636541L ^ 661636537L);
            green /= (int)(173287135L ^ 173287131L);
            blue /= (int)(1706331558L ^ 1706331554L);
         }

         // Each channel is masked and shifted into its own byte of one int; blue, with no shift,
         // lands in the lowest byte, matching how drawStringInternal unpacks it.
         this.colorTable[i] = (red & (int)(-1374318293L ^ -1374318124L)) << (int)(-57801600L ^ -57801584L) | (green & (int)(1807252325L ^ 1807252378L)) << (int)(1409337445L ^ 1409337453L) | blue & (int)(716060926L ^ 716060673L);
         if (assertionsOff) {
            throw null;
         }
      }

   }

   private void drawLine(Vector2f start, Vector2f end, float width) {
      // The GL capability is turned off only around the immediate-mode line and is turned back on
      // afterwards, so glyph drawing continues with the state it expects.
      GL11.glDisable((int)(-1114133600L ^ -1114134975L));
      GL11.glLineWidth(width);
      GL11.glBegin((int)(625897932L ^ 625897933L));
      GL11.glVertex2f(start.x, start.y);
      GL11.glVertex2f(end.x, end.y);
      GL11.glEnd();
      GL11.glEnable((int)(789673382L ^ 789674055L));
   }

   public float getWidth(String text) {
      long key = seed ^ (0x81461d3f4600712cL ^ 0x8146185caca17611L);
      float length = 0.0F;
      Glyph[] glyphs = this.glyphsPlain;
      int i = (int)(287422332L ^ 287422332L);

      for (int len = text.length(); i < len; ++i) {
         char character = text.charAt(i);
         int previousChar = i > 0 ? (int)text.charAt(i - (int)(-412591914L ^ -412591913L)) : (int)(2061016386L ^ 2061016428L);
         if (previousChar != (int)(1124637340L ^ 1124637243L)) {
            // A marker with a following character switches styles and adds no width; a marker as
            // the last character falls through and is measured like any other character.
            if (character == (int)(-3439387L ^ -3439550L) && i + 1 < len) {
               int glyphIndex = this.linkDecryptB((int)(1597031172L ^ 1597043560L), 0x9a50b08446b49c5eL ^ 0xc69dff1716354de1L ^ key).indexOf(text.toLowerCase(Locale.ENGLISH).charAt(i + (int)(-726872438L ^ -726872437L)));
               if (glyphIndex == (int)(-1490122785L ^ -1490122802L)) {
                  glyphs = this.glyphsBold;
                  continue;
               }

               if (glyphIndex == (int)(-317443734L ^ -317443714L)) {
                  glyphs = this.glyphsItalic;
                  continue;
               }

               if (glyphIndex == (int)(1791774171L ^ 1791774158L)) {
                  glyphs = this.glyphsPlain;
               }

               continue;
            }

            if (character <= (int)(1020902629L ^ 1020902426L)) {
               // Each texture width includes the 8 pixels of padding added in loadGlyphs, so 8 is
               // removed and the rest halved to match half-scale drawing; a 24-pixel glyph adds
               // (24 − 8) / 2 = 8.
               length += ((float)glyphs[character].width - 8.0F) / 2.0F;
            }
         }
      }

      // The final 2 pads the total, so an empty string measures 2.
      return length + 2.0F;
   }

   public void drawString(String text, float x, float y, int color) {
      this.drawStringInternal(text, x, y, color, (boolean)((int)(-5477368L ^ -5477368L) != 0));
   }

   /**
    * All three styles load eagerly and each glyph creates its own GL texture, so a GL context must
    * be current on this thread while the renderer is constructed.
    */
   public GlyphFontRenderer(Font font, int size, boolean antiAlias) {
      this.font = font;
      this.fractionalMetrics = (boolean)((int)(-362901323L ^ -362901324L) != 0);
      this.antiAlias = antiAlias;
      this.glyphsPlain = this.loadGlyphs(new Glyph[size], (int)(-293349432L ^ -293349432L));
      this.glyphsBold = this.loadGlyphs(new Glyph[size], (int)(-1829529390L ^ -1829529389L));
      this.glyphsItalic = this.loadGlyphs(new Glyph[size], (int)(876582172L ^ 876582174L));
   }

   public GlyphFontRenderer(Font font, boolean antiAlias) {
      this(font, (int)(1121705607L ^ 1121705863L), antiAlias);
   }

   /**
    * Decodes one-, two- and three-byte UTF-8-style sequences into chars; sizing the char array to
    * the byte count is enough because each char uses at least one byte.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = (int)(-1535390544L ^ -1535390544L);
      char[] chars = new char[bytes.length];

      int i;
      for(i = (int)(-1212017243L ^ -1212017243L); i < bytes.length; ++i) {
         int v;
         if ((v = (int)bytes[i] & (int)(-660928795L ^ -660928998L)) < (int)(-1935137156L ^ -1935137092L)) {
            chars[count++] = (char)v;
            if (assertionsOff) {
               throw null;
            }
         } else if (v < (int)(127101240L ^ 127101400L)) {
            chars[count++] = (char)((char)(v & (int)(-459453934L ^ -459453939L)) << (int)(192226258L ^ 192226260L) | (char)(bytes[++i] & (int)(283571451L ^ 283571396L)));
         } else if (i < bytes.length - (int)(-236546076L ^ -236546074L)) {
            chars[count++] = (char)((char)((char)(v & (int)(-1051014268L ^ -1051014261L)) << (int)(-1826380880L ^ -1826380868L) | (char)(bytes[++i] & (int)(-771590659L ^ -771590718L)) << (int)(-502785387L ^ -502785389L) | (char)(bytes[++i] & (int)(-1178381626L ^ -1178381575L))));
         }
      }

      return new String(chars, (int)(-1055794850L ^ -1055794850L), count);
   }

   private Glyph[] loadGlyphs(Glyph[] glyphs, int style) {
      long key = seed ^ (0xc75066642a61fab1L ^ 0xc7505766dfbf9f58L);
      // Runs once for each style, so the colour table is rebuilt three times with the same values.
      this.initColorTable();
      Font font = this.font.deriveFont(style);
      // A small scratch image exists only to get a Graphics2D whose font metrics size each glyph
      // image.
      BufferedImage img = new BufferedImage((int)(-1188374088L ^ -1188374087L), (int)(-1272816106L ^ -1272816105L), (int)(-1186917263L ^ -1186917261L));
      Graphics2D g = (Graphics2D)img.getGraphics();
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics();

      for(int i = (int)(191618094L ^ 191618094L); i < glyphs.length; ++i) {
         char c = (char)i;
         Rectangle2D charBounds = fm.getStringBounds(String.valueOf(c), g);
         // 8 pixels of padding are added to every glyph's width; getWidth and drawStringInternal
         // take that 8 off again when advancing.
         float charWidth = (float)charBounds.getWidth() + 8.0F;
         float charHeight = (float)charBounds.getHeight();
         BufferedImage bufferedImage = new BufferedImage(MathHelper.ceilDouble((double)charWidth), MathHelper.ceilDouble((double)charHeight), (int)(-217291314L ^ -217291316L));
         Graphics2D bufferedGraphics = (Graphics2D)bufferedImage.getGraphics();
         bufferedGraphics.setFont(font);
         // The fill colour's alpha argument is x ^ x = 0, so the background stays transparent and
         // only the white text pixels show in the texture.
         bufferedGraphics.setColor(new Color((int)(1852741353L ^ 1852741142L), (int)(1704355476L ^ 1704355435L), (int)(-1804311999L ^ -1804311874L), (int)(1205160218L ^ 1205160218L)));
         bufferedGraphics.fillRect((int)(-1062078298L ^ -1062078298L), (int)(868844838L ^ 868844838L), bufferedImage.getWidth(), bufferedImage.getHeight());
         bufferedGraphics.setColor(Color.WHITE);
         if (this.antiAlias) {
            bufferedGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            bufferedGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            bufferedGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            bufferedGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, this.fractionalMetrics ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
         }

         // Drawing at the ascent puts the baseline that far down, so tall glyphs start at the
         // image's top edge.
         bufferedGraphics.drawString(String.valueOf(c), (int)(-1000980016L ^ -1000980012L), fm.getAscent());
         // Every char of every style gets its own texture id; nothing in this code deletes these
         // textures.
         int textureID = GL11.glGenTextures();
         this.uploadTexture(textureID, bufferedImage);
         glyphs[i] = new Glyph(this, c, (float)bufferedImage.getWidth(), (float)bufferedImage.getHeight(), textureID);
      }

      return glyphs;
   }

   public GlyphFontRenderer(Font font, int size) {
      this(font, size, (boolean)((int)(-132753474L ^ -132753473L) != 0));
   }

   private static String decryptString(int index, long seed) {
      try {
         // The index arrives XORed with bits of seed and a constant, so it only resolves to the
         // right slot when the matching seed is passed in.
         index = index ^ (int)(seed & (0x226a3ff961811606L ^ 0x226a3ff9618169f9L)) ^ (int)(556911693L ^ 556899702L);
         // Each slot is decrypted at most once; later calls return the cached string directly.
         if (decryptedStrings[index] == null) {
            Object[] cachedEntry = null;

            try {
               // Cipher instances keep state between init and doFinal, so each thread keeps and
               // reuses its own set.
               Long threadID = Thread.currentThread().getId();
               cachedEntry = (Object[])threadCiphers.get(threadID);
               if (cachedEntry == null) {
                  cachedEntry = new Object[(int)(-1887546891L ^ -1887546890L)];
                  cachedEntry[(int)(-56483559L ^ -56483559L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cachedEntry[(int)(4004226L ^ 4004227L)] = SecretKeyFactory.getInstance("DES");
                  cachedEntry[(int)(258798557L ^ 258798559L)] = new IvParameterSpec(new byte[(int)(460775001L ^ 460774993L)]);
                  threadCiphers.put(threadID, cachedEntry);
               }
            } catch (Exception ex) {
               throw new RuntimeException("", ex);
            }

            // The DES key is derived from the seed argument with the same byte-spreading loop the
            // static initialiser uses.
            byte[] keyBytes = new byte[(int)(-191386063L ^ -191386055L)];
            keyBytes[(int)(777805266L ^ 777805266L)] = (byte)((int)(seed >>> (int)(-726166188L ^ -726166164L)));

            int i;
            for(i = (int)(-1321125326L ^ -1321125325L); i < (int)(955089565L ^ 955089557L); ++i) {
               keyBytes[i] = (byte)((int)(seed << i * (int)(25020365L ^ 25020357L) >>> (int)(14409202L ^ 14409162L)));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory)cachedEntry[(int)(1248007655L ^ 1248007654L)]).generateSecret(keySpec);
            ((Cipher)cachedEntry[(int)(-2036374374L ^ -2036374374L)]).init((int)(-1071534301L ^ -1071534303L), key, (IvParameterSpec)cachedEntry[(int)(1581512302L ^ 1581512300L)]);
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = decodeModifiedUtf8(((Cipher)cachedEntry[(int)(1128976710L ^ 1128976710L)]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // links a call site whose target resolves through bootstrapString
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
      MutableCallSite callSite = new MutableCallSite(methodType);

      try {
         // asCollector packs the call's arguments into one Object[], and insertArguments fixes
         // lookup, call site and name in front, so bootstrapString receives (lookup, site, name,
         // args).
         MethodHandle handle = bootstrapHandleB().asCollector(Object[].class, methodType.parameterCount());
         Object[] leading = new Object[(int)(1461622981L ^ 1461622982L)];
         leading[(int)(-386577025L ^ -386577025L)] = lookup;
         leading[(int)(-981254000L ^ -981253999L)] = callSite;
         leading[(int)(-1610670221L ^ -1610670223L)] = name;
         // explicitCastArguments adapts the Object result to the call site's declared type so
         // setTarget accepts it.
         callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)(-1945691771L ^ -1945691771L), leading), methodType));
      } catch (Exception ex) {
         throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), ex);
      }

      if (assertionsOff) {
         throw null;
      }

      return callSite;
   }

   public void drawCenteredString(String text, float x, float y, int color) {
      // getWidth and getHeight both return half-scale units, so subtracting half of each centres
      // the text on (x, y).
      this.drawStringInternal(text, x - this.getWidth(text) / 2.0F, y - this.getHeight(text) / 2.0F, color, (boolean)((int)(673922917L ^ 673922917L) != 0));
   }

   /**
    * Draws one quad that maps the whole texture, from texture corner (0,0) at (x, y) round to
    * (1,0) at the top right; its size is in texture pixels, and the caller's 0.5 scale halves it
    * on screen.
    */
   private void drawGlyph(char character, Glyph[] glyphs, float x, float y) {
      Glyph glyph = glyphs[character];
      glyph.bind();
      GL11.glBegin((int)(632541293L ^ 632541290L));
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2d((double)x, (double)y);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2d((double)x, (double)(y + (float)glyph.height));
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex2d((double)(x + (float)glyph.width), (double)(y + (float)glyph.height));
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex2d((double)(x + (float)glyph.width), (double)y);
      GL11.glEnd();
   }

   // decrypts the requested string once and then binds the call site to that constant
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String methodName, Object[] methodArgs) {
      String value = decryptString(((Integer)methodArgs[(int)(2082466496L ^ 2082466496L)]).intValue(), ((Long)methodArgs[(int)(-652363662L ^ -652363661L)]).longValue());
      // dropArguments makes the constant handle ignore the int and long arguments, so later calls
      // through this site return the string without calling decryptString again.
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)(1971443878L ^ 1971443876L)];
      dropped[(int)(1064197224L ^ 1064197224L)] = int.class;
      dropped[(int)(1585752238L ^ 1585752239L)] = long.class;
      callSite.setTarget(MethodHandles.dropArguments(constant, (int)(-690318356L ^ -690318356L), dropped));
      return value;
   }

   public GlyphFontRenderer(Font font) {
      this(font, (int)(-681722539L ^ -681722795L));
   }

   private void drawStringInternal(String text, float x, float y, int color, boolean shadow) {
      long key = seed ^ (0x62d8a4d360f9480L ^ 0x62d93adffc425b2L);
      // This is a reference comparison with the literal; the length check below returns on any
      // empty string.
      if (text == "") {
         return;
      }

      int blendSource = text.length();
      if (blendSource == 0) {
         return;
      }

      // Push and pop bracket the 0.5 scale so it doesn't affect later drawing.
      GL11.glPushMatrix();
      RenderState.scale(0.5D, 0.5D, 1.0D);
      RenderState.enableBlend();
      blendSource = (int)(-1956314393L ^ -1956314651L);

      RenderState.blendFunc(blendSource, (int)(-21160779L ^ -21160010L));
      // Coordinates shift by −2 and then +0.5 and are doubled to undo the 0.5 scale; x = 10
      // becomes (10 − 2 + 0.5) × 2 = 15 scaled units, which is 7.5 on screen.
      x -= 2.0F;
      y -= 2.0F;
      x += 0.5F;
      y += 0.5F;
      x *= 2.0F;
      y *= 2.0F;
      Glyph[] currentGlyph = this.glyphsPlain;
      int underline = (int)(1258241290L ^ 1258241290L);
      boolean strikethrough = (boolean)((int)(801762228L ^ 801762228L) != 0);
      boolean obfuscated = (boolean)((int)(-1556626627L ^ -1556626627L) != 0);
      int length = text.length();
      int divisor = shadow ? (int)(1238445842L ^ 1238445846L) : (int)(-1485372323L ^ -1485372324L);

      // On the shadow pass the RGB channels are divided by a larger divisor to darken them; alpha
      // comes from a shifted, masked field of color and is never darkened.
      double scale = 255.0D * divisor;
      Color c = new Color(color);
      GL11.glColor4d((double)c.getRed() / scale, (double)c.getGreen() / scale, (double)c.getBlue() / scale, (double)(color >> (int)(60978464L ^ 60978488L) & (int)(-61957043L ^ -61956942L)) / 255.0D);

      for (int i = (int)(-19532985L ^ -19532985L); i < length; ++i) {
         char character = text.charAt(i);
         int previousChar = i > 0 ? (int)text.charAt(i - (int)(-447859216L ^ -447859215L)) : (int)(-53826195L ^ -53826237L);
         // A character right after the marker is the format code handled in the previous
         // iteration, so it is not drawn.
         if (previousChar == (int)(122918362L ^ 122918269L)) {
            continue;
         }

         // The marker's next character is looked up in a decrypted code string, and its position
         // decides whether it sets a colour, a style flag or a reset.
         if (character == (int)(1017384651L ^ 1017384556L) && i + 1 < length) {
            int code = linkDecryptC((int)(-1582430373L ^ -1582400909L), 0x7b78b5fd8ceee98L ^ 0x44dafe219a1cc46dL ^ key).indexOf(text.toLowerCase(Locale.ENGLISH).charAt(i + (int)(1774636602L ^ 1774636603L)));
            if (code < (int)(66941818L ^ 66941802L)) {
               obfuscated = (boolean)((int)(-484586942L ^ -484586942L) != 0);
               strikethrough = (boolean)((int)(1791356895L ^ 1791356895L) != 0);
               underline = (int)(-362409223L ^ -362409223L);
               currentGlyph = this.glyphsPlain;
               // An unknown or out-of-range code is replaced by a fixed colour index.
               if (code < 0 || code > (int)(-672510764L ^ -672510757L)) {
                  code = (int)(-171282830L ^ -171282819L);
               }

               // shadow colours are stored after the 16 text colours
               if (shadow) {
                  code += 16;
               }

               int colorCode = this.colorTable[code];
               GL11.glColor4d((double)(colorCode >> (int)(1944066845L ^ 1944066829L)) / 255.0D, (double)(colorCode >> (int)(317495013L ^ 317495021L) & (int)(65067060L ^ 65067211L)) / 255.0D, (double)(colorCode & (int)(-1479895774L ^ -1479895587L)) / 255.0D, (double)(color >> (int)(-88617051L ^ -88617027L) & (int)(-1318661950L ^ -1318662083L)) / 255.0D);
            } else if (code == (int)(1645199260L ^ 1645199244L)) {
               obfuscated = (boolean)((int)(-928991296L ^ -928991295L) != 0);
            } else if (code == (int)(-1595774431L ^ -1595774416L)) {
               currentGlyph = this.glyphsBold;
            } else if (code == (int)(-848940098L ^ -848940116L)) {
               strikethrough = (boolean)((int)(1172685828L ^ 1172685829L) != 0);
            } else if (code == (int)(-1494465271L ^ -1494465254L)) {
               underline = (int)(-369116071L ^ -369116072L);
            } else if (code == (int)(1920216655L ^ 1920216667L)) {
               currentGlyph = this.glyphsItalic;
            } else if (code == (int)(-1928533290L ^ -1928533309L)) {
               obfuscated = (boolean)((int)(-866926250L ^ -866926250L) != 0);
               strikethrough = (boolean)((int)(-1143423382L ^ -1143423382L) != 0);
               underline = (int)(1188712789L ^ 1188712789L);
               currentGlyph = this.glyphsPlain;
               // The reset code restores white at full strength, or grey at 0.25 of each channel
               // on the shadow pass.
               GL11.glColor4d(1.0D * (shadow ? 0.25D : 1.0D), 1.0D * (shadow ? 0.25D : 1.0D), 1.0D * (shadow ? 0.25D : 1.0D), (double)(color >> (int)(-609773151L ^ -609773127L) & (int)(2108741924L ^ 2108742107L)) / 255.0D);
            }

            continue;
         }

         // Characters above the bound have no glyph to draw and add no advance.
         if (character > (int)(-1554866799L ^ -1554866834L)) {
            continue;
         }

         if (obfuscated) {
            character = (char)(character + (int)(168237277L ^ 168237276L));
         }

         this.drawGlyph(character, currentGlyph, x, y);
         Glyph glyph = currentGlyph[character];
         if (strikethrough) {
            // Strikethrough runs at half the glyph height and underline 15 units above the glyph's
            // bottom edge, both 3 units thick.
            this.drawLine(new Vector2f(0.0F, (float)glyph.height / 2.0F), new Vector2f((float)glyph.width, (float)glyph.height / 2.0F), 3.0F);
         }

         if (underline != 0) {
            this.drawLine(new Vector2f(0.0F, (float)glyph.height - 15.0F), new Vector2f((float)glyph.width, (float)glyph.height - 15.0F), 3.0F);
         }

         // Advance by the texture width less its 8-pixel padding; a 24-wide glyph moves x by 16
         // scaled units, which is 8 on screen.
         x += (float)glyph.width - 8.0F;
      }

      // Restores the matrix, blending, texture binding 0 (x ^ x) and a white colour, so later
      // drawing is neither scaled nor tinted.
      GL11.glPopMatrix();
      RenderState.disableBlend();
      RenderState.bindTexture((int)(1212858449L ^ 1212858449L));
      GL11.glColor4d(1.0D, 1.0D, 1.0D, 1.0D);
   }

   /**
    * The erased generic cast lets any Throwable, checked or not, be thrown undeclared; the
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links the call site on first use and caches it in slot 0; a linking error is cached instead,
    * so every later call rethrows that same error.
    */
   private static String linkDecryptA(int num, long l) {
      LinkageUtil linked = LinkageUtil.METHOD_CACHE.get(0);
      if (linked == null) {
         try {
            linked = LinkageUtil.store(0, LinkageUtil.site(bootstrapHandleA(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageUtil.store(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) String type, which decryptType supplies and
         // site checks against the linked target.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(num, l);
      } catch (Throwable thrown) {
         throw LinkageUtil.throwException(thrown);
      }
   }

   /**
    * Looks up the bootstrap method once and caches the handle, or the resulting linkage error, in
    * slot 1.
    */
   private static MethodHandle bootstrapHandleA() {
      LinkageUtil linked = LinkageUtil.METHOD_CACHE.get(1);
      if (linked == null) {
         try {
            linked = LinkageUtil.store(1, MethodHandles.lookup().findStatic(GlyphFontRenderer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageUtil.store(1, null, LinkageUtil.methodError(error));
         } catch (LinkageError error) {
            linked = LinkageUtil.store(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, params);
   }

   private static MethodType decryptType() {
      Class<?>[] params = {Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, params);
   }

   /**
    * Same as linkDecryptA but uses slot 2.
    */
   private static String linkDecryptB(int num, long l) {
      LinkageUtil linked = LinkageUtil.METHOD_CACHE.get(2);
      if (linked == null) {
         try {
            linked = LinkageUtil.store(2, LinkageUtil.site(bootstrapHandleA(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageUtil.store(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(num, l);
      } catch (Throwable thrown) {
         throw LinkageUtil.throwException(thrown);
      }
   }

   /**
    * Caches the handle that bootstrap wraps in slot 3, using the signature from
    * stringBootstrapType.
    */
   private static MethodHandle bootstrapHandleB() {
      LinkageUtil linked = LinkageUtil.METHOD_CACHE.get(3);
      if (linked == null) {
         try {
            linked = LinkageUtil.store(3, MethodHandles.lookup().findStatic(GlyphFontRenderer.class, "", stringBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageUtil.store(3, null, LinkageUtil.methodError(error));
         } catch (LinkageError error) {
            linked = LinkageUtil.store(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType stringBootstrapType() {
      Class<?>[] params = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, params);
   }

   /**
    * Same as linkDecryptA but uses slot 4; slots 0 to 4 fill the five-entry cache.
    */
   private static String linkDecryptC(int num, long l) {
      LinkageUtil linked = LinkageUtil.METHOD_CACHE.get(4);
      if (linked == null) {
         try {
            linked = LinkageUtil.store(4, LinkageUtil.site(bootstrapHandleA(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkageUtil.store(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(num, l);
      } catch (Throwable thrown) {
         throw LinkageUtil.throwException(thrown);
      }
   }

   // caches each linked call site or method handle, or the error raised while linking it
   private static final class LinkageUtil {
      static final AtomicReferenceArray<LinkageUtil> METHOD_CACHE = new AtomicReferenceArray<LinkageUtil>(5);
      final Object target;
      final LinkageError ex;

      LinkageUtil(Object target, LinkageError ex) {
         this.target = target;
         this.ex = ex;
      }

      static LinkageUtil store(int cacheKey, Object target, LinkageError e) {
         // compareAndSet only fills an empty slot, so if two threads link at once the first entry
         // stored wins and both return it.
         METHOD_CACHE.compareAndSet(cacheKey, null, new LinkageUtil(target, e));
         return METHOD_CACHE.get(cacheKey);
      }

      /**
       * A cached failure is thrown again on every access rather than retrying the link.
       */
      Object get() {
         if (this.ex != null) {
            throw this.ex;
         } else {
            return this.target;
         }
      }

      /**
       * Errors pass through as they are, and any other throwable becomes a BootstrapMethodError;
       * the result must be a CallSite whose target type equals the requested type in arguments[2].
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap taking at least two parameters with Lookup first; the result goes
       * through identity on the class in arguments[2], which casts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective failure into the matching linkage error: a LinkageError cause is
       * returned as it is, otherwise the exception type picks IllegalAccessError,
       * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError as the default.
       */
      static LinkageError methodError(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError n = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               n = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               n = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               n = new NoSuchFieldError(e.getMessage());
            }

            // Chains the underlying cause, or the exception itself when it has none.
            n.initCause(e.getCause() == null ? e : e.getCause());
            return n;
         }
      }

      static <T extends Throwable> RuntimeException throwException(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
