/*
 * Holds one character's rendered texture id and its pixel width and height, so the renderer can
 * bind that texture and size the quad it draws for the character.
 */
package app.strings;

import org.lwjgl.opengl.GL11;

class Glyph {

   final GlyphFontRenderer owner;
   public float width;
   public char character;
   public float height;
   private final int textureId;

   public Glyph(GlyphFontRenderer owner, char character, float width, float height, int textureId) {
      this.owner = owner;
      this.character = character;
      this.width = width;
      this.height = height;
      this.textureId = textureId;
   }

   public void bind() {
      GL11.glBindTexture((int)(-220360438L ^ -220357397L), this.textureId);
   }
}
