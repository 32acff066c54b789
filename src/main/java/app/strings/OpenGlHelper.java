package app.strings;

import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GLContext;

/**
 * Texture units, texture combiner constants and framebuffer calls, straight onto LWJGL's GL13
 * and GL30.
 */
public class OpenGlHelper {
   public static final int defaultTexUnit = GL13.GL_TEXTURE0;
   public static final int textureUnit = defaultTexUnit;
   public static final int lightmapTexUnit = GL13.GL_TEXTURE1;
   public static final int lightmapTexture = lightmapTexUnit;
   public static final int lightmapUnit = lightmapTexUnit;
   public static final int overlayTexUnit = GL13.GL_TEXTURE2;

   public static final int GL_COMBINE = GL13.GL_COMBINE;
   public static final int GL_INTERPOLATE = GL13.GL_INTERPOLATE;
   public static final int GL_PRIMARY_COLOR = GL13.GL_PRIMARY_COLOR;
   public static final int GL_CONSTANT = GL13.GL_CONSTANT;
   public static final int GL_PREVIOUS = GL13.GL_PREVIOUS;
   public static final int GL_COMBINE_RGB = GL13.GL_COMBINE_RGB;
   public static final int GL_SOURCE0_RGB = GL13.GL_SOURCE0_RGB;
   public static final int GL_SOURCE1_RGB = GL13.GL_SOURCE1_RGB;
   public static final int GL_SOURCE2_RGB = GL13.GL_SOURCE2_RGB;
   public static final int GL_OPERAND0_RGB = GL13.GL_OPERAND0_RGB;
   public static final int GL_OPERAND1_RGB = GL13.GL_OPERAND1_RGB;
   public static final int GL_OPERAND2_RGB = GL13.GL_OPERAND2_RGB;
   public static final int GL_COMBINE_ALPHA = GL13.GL_COMBINE_ALPHA;
   public static final int GL_SOURCE0_ALPHA = GL13.GL_SOURCE0_ALPHA;
   public static final int GL_SOURCE1_ALPHA = GL13.GL_SOURCE1_ALPHA;
   public static final int GL_OPERAND0_ALPHA = GL13.GL_OPERAND0_ALPHA;
   public static final int GL_OPERAND1_ALPHA = GL13.GL_OPERAND1_ALPHA;

   public static final int GL_FRAMEBUFFER = GL30.GL_FRAMEBUFFER;
   public static final int GL_RENDERBUFFER = GL30.GL_RENDERBUFFER;
   public static final int GL_COLOR_ATTACHMENT0 = GL30.GL_COLOR_ATTACHMENT0;
   public static final int GL_DEPTH_ATTACHMENT = GL30.GL_DEPTH_ATTACHMENT;
   public static final int FRAMEBUFFER_COMPLETE = GL30.GL_FRAMEBUFFER_COMPLETE;
   public static final int INCOMPLETE_ATTACHMENT = GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT;
   public static final int MISSING_ATTACHMENT = GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT;
   public static final int INCOMPLETE_DRAW_BUFFER = GL30.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER;
   public static final int INCOMPLETE_READ_BUFFER = GL30.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER;

   /** Picks the client-side unit that the texture coordinate array calls act on. */
   public static void setActiveTexture(int unit) {
      GL13.glClientActiveTexture(unit);
   }

   /** Sets the lightmap coordinates (block light, sky light) that the next vertices use. */
   public static void setLightmapCoords(int unit, float x, float y) {
      GL13.glMultiTexCoord2f(unit, x, y);
   }

   public static void setLightmap(int unit, int x, int y) {
      setLightmapCoords(unit, (float)x, (float)y);
   }

   public static boolean isFramebufferEnabled() {
      ContextCapabilities caps = GLContext.getCapabilities();
      return caps.OpenGL30;
   }

   public static void bindFramebuffer(int target, int framebuffer) {
      GL30.glBindFramebuffer(target, framebuffer);
   }

   public static void bindRenderbuffer(int target, int renderbuffer) {
      GL30.glBindRenderbuffer(target, renderbuffer);
   }

   public static int genFramebuffers() {
      return GL30.glGenFramebuffers();
   }

   public static int genRenderbuffers() {
      return GL30.glGenRenderbuffers();
   }

   public static void deleteFramebuffers(int framebuffer) {
      GL30.glDeleteFramebuffers(framebuffer);
   }

   public static void deleteRenderbuffers(int renderbuffer) {
      GL30.glDeleteRenderbuffers(renderbuffer);
   }

   public static void renderbufferStorage(int target, int internalFormat, int width, int height) {
      GL30.glRenderbufferStorage(target, internalFormat, width, height);
   }

   public static void framebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {
      GL30.glFramebufferTexture2D(target, attachment, textureTarget, texture, level);
   }

   public static void framebufferRenderbuffer(int target, int attachment, int renderbufferTarget, int renderbuffer) {
      GL30.glFramebufferRenderbuffer(target, attachment, renderbufferTarget, renderbuffer);
   }

   public static int checkFramebufferStatus(int target) {
      return GL30.glCheckFramebufferStatus(target);
   }

   /** The GL vendor, renderer and version, for crash reports. */
   public static String describe() {
      return GL11.glGetString(GL11.GL_RENDERER) + " GL version " + GL11.glGetString(GL11.GL_VERSION) + ", " + GL11.glGetString(GL11.GL_VENDOR);
   }
}
